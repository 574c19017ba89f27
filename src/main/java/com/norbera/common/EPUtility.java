package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: dp to pixels, caption overrides, URNs of the form
 * urn:norbera:all:<module>:<type>:<value>[|<value>...], search terms, and the event's dates
 * ("yyyy-MM-dd") and times ("HH:MM").
 */
public class EPUtility
{
	private static final String URN_PREFIX = "urn:norbera:all:";

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which rounds
	 * to 5.
	 */
	public static int DP(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * The define of that key when the settings hold one, else the given caption.
	 */
	public static String CaptionOverride(Context context, String key, String defaultCaption)
	{
		String caption = ApplicationData.GetDefine(context, key);
		// A define replaces the caption only when it is not empty.
		return caption.length() > 0 ? caption : defaultCaption;
	}

	public static boolean IsURN(String url)
	{
		return url != null && url.startsWith("urn:");
	}

	public static boolean IsHTTP(String url)
	{
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Only values in int range count. "3000000000", "1.5" and null all give false.
	 */
	public static boolean IsNumber(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * True when urn is urn:norbera:all:<table>:<type>:...; the values after it, split at "|",
	 * go to the list.
	 */
	public static boolean ParseURN(String urn, String table, String type, ArrayList<String> list)
	{
		// The type must be followed by a colon, so a URN that ends right after the type does not
		// match.
		String prefix = URN_PREFIX + table + ":" + type + ":";
		if (urn == null || !urn.startsWith(prefix))
			return false;

		AddValues(urn.substring(prefix.length()), list);
		return true;
	}

	/**
	 * Splits urn:norbera:all:<activity>:<type>:<values> into activity[0] = activity, type[0] = type
	 * and the values, split at "|", in keyList.
	 */
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> keyList)
	{
		if (urn == null || !urn.startsWith(URN_PREFIX))
			return false;

		// The limit of 3 keeps any colons in the values: "a:b:c:d" gives a, b and "c:d".
		String[] parts = urn.substring(URN_PREFIX.length()).split(":", 3);
		// Both an activity and a type are required. A URN with no values part still succeeds and
		// adds nothing to keyList.
		if (parts.length < 2)
			return false;

		activity[0] = parts[0];
		type[0] = parts[1];
		if (parts.length > 2)
			AddValues(parts[2], keyList);
		return true;
	}

	private static void AddValues(String values, ArrayList<String> list)
	{
		// Empty values are skipped, so "a||b|" adds a and b. Duplicates are kept, and the list is
		// appended to, not cleared.
		for (String value : values.split("\\|"))
		{
			if (value.length() > 0)
				list.add(value);
		}
	}

	/**
	 * Makes a term safe inside an SQL string literal and an FTS MATCH: trims it, doubles single
	 * quotes and drops double quotes and stars.
	 */
	public static String ConditionSearchTermForQuery(String term)
	{
		// Trims first, so " it's* " becomes "it''s".
		return term.trim().replace("\"", "").replace("*", "").replace("'", "''");
	}

	/**
	 * "09:30" gives 570.
	 */
	public static int GetTimeInMinutesFromTime(String time)
	{
		// Hours and minutes are not range-checked, so "25:90" gives 1590. Input with no colon, or
		// with a part that is not a number, throws.
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * Minutes since midnight to "HH:MM", for example 585 gives "09:45".
	 */
	public static String TsiTo24HourTime(int minutes)
	{
		// The hour keeps counting past a day, so 1500 gives "25:00".
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * "yyyy-MM-dd HH:mm" in the device's zone to epoch milliseconds; 0 when it does not parse.
	 */
	public static long GetTimeMs(Context context, String dateTime)
	{
		try
		{
			// Parses in the device's default zone. A fresh formatter per call is used because
			// SimpleDateFormat is not thread-safe. A null or malformed input ends in the catch.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime).getTime();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static boolean InFuture(Context context, String dateTime)
	{
		// An unparsable date gives 0, so it is never in the future.
		return GetTimeMs(context, dateTime) > System.currentTimeMillis();
	}

	/**
	 * "HH:MM" in the device's 12 or 24 hour style; the input as given when it does not parse.
	 */
	public static String GetLocalizedTime2(Context context, String time)
	{
		try
		{
			Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
			// Follows the device's 12/24-hour setting, so "14:05" may show as "2:05 PM".
			return DateFormat.getTimeFormat(context).format(date);
		}
		catch (Exception e)
		{
			return time;
		}
	}

	/**
	 * "2026-12-14" gives "Monday, Dec 14"; the input as given when it does not parse.
	 */
	public static String ConvertDateToDayOfWeekPlusShortDate(Context context, String date)
	{
		try
		{
			Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			// Parsing uses Locale.US so the digits always read, while the day and month names
			// follow the device's language.
			return new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(day);
		}
		catch (Exception e)
		{
			return date;
		}
	}
}
