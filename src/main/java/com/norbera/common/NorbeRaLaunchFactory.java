/*
 * EPUtility.ParseURNForTypeAndActivity splits a URN into an activity, a type and keys, and
 * CreateIntent uses these to pick the target. Only Start adds the launchHashCodes extras and
 * catches a missing target. Intents taken straight from CreateIntent, as the message notification
 * does, never carry them. Most Launch helpers just build a URN from the prefix and go through
 * LaunchURN, so one code path decides every target.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Navigation. URNs of the app's own screens start them explicitly with the extras they read;
 * every other URN (detail pages, map, notes, web, login, near me, messaging, share, credit) is
 * started as ACTION_VIEW with the URN as data, and media items open their URL.
 */
public class NorbeRaLaunchFactory
{
	/**
	 * LaunchDetailViewActivity(activity, "speakers", "42") builds
	 * "urn:norbera:all:speakers:id:42".
	 */
	private static final String URN_PREFIX = "urn:norbera:all:";
	private static final String LOGIN_URN = "urn:norbera:all:webview:link:login_login.html";

	// Extras added to every launch made between SetLaunchHashCodes and ClearLaunchHashCodes
	private static HashMap<String, String> launchHashCodes = new HashMap<String, String>();

	/**
	 * The map is static, so a value set here reaches launches from every screen until it is
	 * cleared. Setting the same key again overwrites the earlier value.
	 */
	static void SetLaunchHashCodes(String key, String value)
	{
		launchHashCodes.put(key, value);
	}

	static void ClearLaunchHashCodes()
	{
		launchHashCodes.clear();
	}

	static Intent CreateIntent(Context context, String urn, Bundle extras)
	{
		// One-element arrays act as out-parameters that the parser fills.
		String activity[] = { "" };
		String type[] = { "" };
		ArrayList<String> keyList = new ArrayList<String>();
		EPUtility.ParseURNForTypeAndActivity(urn, activity, type, keyList);

		Intent intent;
		if (activity[0].equals("agenda") && type[0].equals("id") && keyList.size() > 0)
		{
			intent = new Intent(context, SessionViewActivity.class);
			intent.putExtra("uid", keyList.get(0));
		}
		else if (activity[0].equals("speakers") && !type[0].equals("id"))
		{
			intent = new Intent(context, SpeakerListViewActivity.class);
		}
		else if (activity[0].equals("expo") || activity[0].equals("old_exhibitors"))
		{
			intent = new Intent(context, ExhibitorListViewActivity.class);
		}
		else if (activity[0].equals("media") && type[0].equals("type"))
		{
			intent = new Intent(context, SlidesListActivity.class);
		}
		else if (activity[0].equals("now"))
		{
			intent = new Intent(context, NowActivity.class);
		}
		else
		{
			// Returns early, so these intents get no "url" extra; the URN itself is the intent's
			// data.
			return AddExtras(new Intent(Intent.ACTION_VIEW, Uri.parse(urn)), extras);
		}

		// Each explicit screen receives the full URN under "url".
		intent.putExtra("url", urn);
		return AddExtras(intent, extras);
	}

	private static Intent AddExtras(Intent intent, Bundle extras)
	{
		// Caller extras are added last, so a caller key named "uid" or "url" replaces the value
		// set above.
		if (extras != null)
			intent.putExtras(extras);
		return intent;
	}

	private static void Start(Activity activity, Intent intent)
	{
		// Added after the caller's extras, so a launch hash code overrides a caller extra of the
		// same name.
		for (Map.Entry<String, String> entry : launchHashCodes.entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());

		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// A URN with no screen to handle it does nothing, and is logged only in debug builds.
			if (ApplicationData.EP_DEBUG) Log.e("NorbeRaLaunchFactory", "No screen for " + intent);
		}
	}

	static void LaunchURN(Activity activity, String urn)
	{
		LaunchURN(activity, urn, null);
	}

	static void LaunchURN(Activity activity, String urn, Bundle extras)
	{
		Start(activity, CreateIntent(activity, urn, extras));
	}

	static void LaunchDetailViewActivity(Activity activity, String table, String tid)
	{
		LaunchURN(activity, URN_PREFIX + table + ":id:" + tid);
	}

	static void LaunchSessionViewActivity(Activity activity, String id, Bundle extras)
	{
		LaunchURN(activity, URN_PREFIX + "agenda:id:" + id, extras);
	}

	static void LaunchSpeakerViewActivity(Activity activity, String id, Bundle extras)
	{
		LaunchSpeakerViewActivity(activity, id, "speakers", extras);
	}

	static void LaunchSpeakerViewActivity(Activity activity, String id, String table, Bundle extras)
	{
		LaunchURN(activity, URN_PREFIX + table + ":id:" + id, extras);
	}

	static void LaunchExhibitorViewActivity(Activity activity, String id, Bundle extras)
	{
		LaunchURN(activity, URN_PREFIX + "exhibitors:id:" + id, extras);
	}

	static void LaunchEPCommentingActivity(Activity activity, String myId, String table, String tid)
	{
		Intent intent = new Intent(activity, EPCommentingActivity.class);
		intent.putExtra("table", table);
		intent.putExtra("tid", tid);
		// Going through Start gives this explicit launch the launch hash codes too.
		Start(activity, intent);
	}

	static void LaunchMediaItem(Activity activity, MediaData mediaData)
	{
		Start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(mediaData.GetURL())));
	}

	static void LaunchExternalWebActivity(Activity activity, Context context, String url)
	{
		Start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	static void LaunchEPWebActivity(Activity activity, String urn, String errorPage)
	{
		LaunchURN(activity, urn);
	}

	static void LaunchMapEPWebIntent(Activity activity, String urn)
	{
		LaunchURN(activity, urn);
	}

	static void LaunchNotesActivity(Activity activity, Context context, String table, String type, String uid)
	{
		LaunchURN(activity, URN_PREFIX + table + ":" + type + ":" + uid);
	}

	static void LaunchSessionsNearMeActivity(Activity activity, Context context, String date, String start, String stop, String loc)
	{
		// The four values are joined with "|". ("D", "09:00", "10:00", "Hall A") yields
		// "urn:norbera:all:nearme:agenda:D|09:00|10:00|Hall A".
		LaunchURN(activity, URN_PREFIX + "nearme:agenda:" + date + "|" + start + "|" + stop + "|" + loc);
	}

	static void LaunchUserProfileLogin(Activity activity)
	{
		// Does nothing when the user is already logged in.
		if (!ApplicationData.GetUserProfile().IsLoggedIn())
			LaunchURN(activity, LOGIN_URN);
	}

	/** Sends the new like to the server with the profile's sync. */
	static void LaunchLikeOperation(Activity activity, Context context, String uid)
	{
		ApplicationData.GetUserProfile().Sync(context, "normal");
	}

	static void LaunchUnLikeOperation(Activity activity, Context context, String uid)
	{
		// Requests the same "normal" sync as a like does.
		ApplicationData.GetUserProfile().Sync(context, "normal");
	}

	static void LaunchSearchOverlay(Activity activity, String table, String hint)
	{
		// A dialog is shown directly rather than an intent started, so the launch hash codes do
		// not apply.
		new SearchOverlay(activity, table, hint).show();
	}
}
