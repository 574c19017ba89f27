/*
 * Tests the session screen built from the sample agenda. It checks the order of row regions
 * (banner, ad, title, location, handouts, speakers, exhibitor, description, media, sub-sessions,
 * comments), row texts, and what each tap does: CME credit, schedule with alarms, like, comment,
 * and the links to speakers, media and map. A second test checks how row positions shift when
 * parts of a session are missing, and that rows are recounted when the screen resumes. Row
 * positions in both tests depend on Regions, because each row is built from its region.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionViewActivityTest
{
	private Context context;
	private StandInServer server;

	@Before
	public void SetUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		EventFixture.LoadSampleEvent(context);
		server = EventFixture.StartServer();
	}

	@After
	public void TearDown()
	{
		if (server != null)
			server.stop();
	}

	/**
	 * Builds the launch intent through NorbeRaLaunchFactory from an agenda URN, as the app does.
	 */
	private SessionViewActivity Launch(String id)
	{
		return Robolectric.buildActivity(SessionViewActivity.class,
			NorbeRaLaunchFactory.CreateIntent(context, "urn:norbera:all:agenda:id:" + id, null)).setup().get();
	}

	private static ListView List(SessionViewActivity a)
	{
		return (ListView) a.definesListView.BuildView(a);
	}

	private static View Row(SessionViewActivity a, int pos)
	{
		// Each row is built fresh through the adapter with no recycled view, so a row captured
		// earlier is not redrawn by later calls.
		return List(a).getAdapter().getView(pos, null, List(a));
	}

	/** The texts of a row, each followed by "|". */
	private static String Text(View v)
	{
		// Differs from NowActivityTest.Text: each text ends with "|", so empty texts still leave a
		// marker, and the result is not trimmed.
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += Text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static String Regions(SessionViewActivity a)
	{
		String s = "";
		// Each position's region as text with "Region" taken out, space-separated. Its length
		// matches NumDefinesListViewItems.
		for (int pos = 0; pos < a.NumDefinesListViewItems(); pos++)
			s += String.valueOf(a.GetRegion(pos)).replace("Region", "") + " ";
		return s.trim();
	}

	private static void CheckRows(SessionViewActivity a, String... texts)
	{
		for (int pos = 0; pos < texts.length; pos++)
		{
			String text = Text(Row(a, pos));
			// contains() means an expected "" accepts any row, such as the ad row. The message
			// names the position and the actual text.
			assertTrue(pos + ": " + text, text.contains(texts[pos]));
		}
	}

	@Test
	public void SessionShowsItsRowsAndAnswersTaps() throws Exception
	{
		EventFixture.SignIn(context, "u1", "Ann", "Lee", "visible");
		ApplicationData.GetUserProfile().AddComment(context, "u1", "agenda", "1", "1700000000", "Great talk");
		SessionViewActivity a = Launch("1");
		// The two trailing Unknown entries are the comment rows: a "Comments" header with the
		// count, then the single comment.
		assertEquals("Banner Ad Title Location Handouts Speaker Speaker Exhibitor Description Media Media Media"
			+ " SubSession SubSession SubSession Unknown Unknown", Regions(a));
		CheckRows(a, "Keynote|", "", "Opening Keynote|", "Hall A|", "Schedule|", "Ann Lee|", "Bob Martin|", "Acme Labs|",
			"Welcome to the conference", "", "Keynote Slides|", "Keynote Video|", "Sub-sessions|", "Audience Q&A|",
			"Demo Hour|", "Comments|1|", "Ann Lee|Great talk|");

		// The ad: its feed arrives for a later drawing of the row, then its image.
		EventFixture.WaitFor(() -> AdData.GetAdXml(a, null) != null);
		ViewGroup ad = (ViewGroup) Row(a, 1);
		// The ad row is redrawn after its feed arrives; its background comes from the feed, and
		// its image is fetched after that.
		assertEquals(Color.parseColor("#E8F0F8"), ((ColorDrawable) ad.getBackground()).getColor());
		EventFixture.WaitFor(() -> ((ImageView) ad.getChildAt(0)).getDrawable() != null);

		ViewGroup handouts = (ViewGroup) Row(a, 4);
		// The credit tag asks before claiming. The positive button claims, and a relaunched
		// session shows the claim selected.
		handouts.findViewWithTag("credit").performClick();
		assertEquals("Claim CME credit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Back on the session the claimed credit shows; Cancel on its removal keeps it.
		View credit = Row(Launch("1"), 4).findViewWithTag("credit");
		credit.performClick();
		// Cancelling the removal dialog leaves the credit selected, and the next tap again asks
		// about removal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(credit.isSelected());
		credit.performClick();
		assertEquals("Remove CME credit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Signed out, the queue of started activities is drained first, so the next started one is
		// the login page that the credit tap opens.
		EventFixture.SignIn(context, "", "", "", "");
		while (shadowOf(a).getNextStartedActivity() != null);
		handouts.findViewWithTag("credit").performClick();
		assertEquals("urn:norbera:all:webview:link:login_login.html", shadowOf(a).getNextStartedActivity().getDataString());

		// Schedule: the item and its alarm, and each time the remote schedule's sessions.
		View schedule = handouts.findViewWithTag("schedule");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		int before = alarms.getScheduledAlarms().size();
		int toasts = ShadowToast.shownToastCount();
		// Scheduling stores the item and adds exactly one alarm at once. A toast later reports the
		// remote schedule, which also schedules sessions 2 and 5.
		schedule.performClick();
		assertTrue(SessionViewActivity.ScheduleSessionExists("1") && schedule.isSelected());
		assertEquals(before + 1, alarms.getScheduledAlarms().size());
		EventFixture.WaitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertTrue(SessionViewActivity.ScheduleSessionExists("2") && SessionViewActivity.ScheduleSessionExists("5"));
		before = alarms.getScheduledAlarms().size();
		// Unscheduling removes the item and exactly one alarm, followed by a second toast.
		schedule.performClick();
		assertFalse(SessionViewActivity.ScheduleSessionExists("1") || schedule.isSelected());
		assertEquals(before - 1, alarms.getScheduledAlarms().size());
		EventFixture.WaitFor(() -> ShadowToast.shownToastCount() == toasts + 2);

		View like = handouts.findViewWithTag("like");
		like.performClick();
		assertTrue(SessionViewActivity.LikeExists("1") && like.isSelected());
		like.performClick();
		assertFalse(SessionViewActivity.LikeExists("1") || like.isSelected());

		EventFixture.SignIn(context, "u2", "", "", "visible");
		// A user with no name gets a dialog, with message string 283, instead of the comment
		// screen.
		handouts.findViewWithTag("comment").performClick();
		assertEquals(EPLocal.GetString(283), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Taps on a speaker, an exhibitor, a media item, a sub-session, the comment and the location.
		String[][] taps = { { "5", "speakers:id:1" }, { "7", "exhibitors:id:1" }, { "10", "keynote.pdf" }, { "13", "S.uid=4" }, { "16", "S.tid=1" } };
		while (shadowOf(a).getNextStartedActivity() != null);
		// Each pair is a row position and a text expected in the URI of the intent that a tap on
		// that row starts.
		for (String[] tap : taps)
		{
			int pos = Integer.parseInt(tap[0]);
			List(a).performItemClick(Row(a, pos), pos, pos);
			String intent = shadowOf(a).getNextStartedActivity().toUri(0);
			assertTrue(intent, intent.contains(tap[1]));
		}
		((ViewGroup) Row(a, 3)).getChildAt(1).performClick();
		// Child 1 of the location row opens the map at the session's location.
		assertEquals("urn:norbera:all:mapview:agenda_location:Hall A", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void RowPositionsFollowTheSessionsParts() throws Exception
	{
		// No description and no sub-sessions, but a comment: media start at the description's place.
		ApplicationData.GetUserProfile().AddComment(context, "u1", "agenda", "2", "1700000000", "Hi");
		// Session 2 has no description and no sub-sessions but does have a comment, so its region
		// list has 12 entries.
		SessionViewActivity panel = Launch("2");
		assertEquals("Banner Ad Title Location Handouts Speaker Speaker Speaker Exhibitor Media Media Unknown Unknown", Regions(panel));
		// The description position is 9 even without a description row, and media start at that
		// same position.
		assertEquals(9, panel.GetDescriptionPos());
		assertEquals(9, panel.GetMediaPos(0));
		// Rows 11 and 12 are both comment rows, and row 12 maps to comment index 1.
		assertTrue(panel.CommentPos(11) && panel.CommentPos(12));
		assertEquals(1, panel.GetCommentIndex(12));

		// A sub-session: its own banner above the category, its parent at the end.
		SessionViewActivity sub = Launch("3");
		assertEquals("Banner Banner Ad Title Location Handouts Speaker Description SubSession SubSession", Regions(sub));
		// A sub-session has 10 session cells: two banners, with the parent session's rows at the
		// end.
		assertEquals(10, sub.GetNumSessionCells());
		CheckRows(sub, "Sub-session|", "Keynote|", "", "Demo Hour|", "Hall A|", "Schedule|", "Ann Lee|",
			"Live demos", "Main Session|", "Opening Keynote|");

		// A first comment added on another screen adds its two rows when the session comes back.
		sub.onPause();
		ApplicationData.GetUserProfile().AddComment(context, "u1", "agenda", "3", "1700000000", "Hi");
		// A comment added while the screen is paused adds the header and one comment row on
		// resume, so the list's own count goes from 10 to 12.
		sub.onResume();
		// the list's own count: a count that changes after the notice makes the next layout throw
		assertEquals(12, List(sub).getCount());
	}
}
