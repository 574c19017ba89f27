/*
 * Tests the search on the "now" screen: typed text filters the list, a matching speaker appears
 * under a "Speakers" header row, and a tap opens that speaker's URN. Find and Text are depth-first
 * view helpers that other tests also call.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NowActivityTest
{
	@Test
	public void SearchListsMatchingSpeakersAndTapLaunchesOne() throws Exception
	{
		EventFixture.LoadSampleEvent(RuntimeEnvironment.getApplication());
		NowActivity activity = Robolectric.buildActivity(NowActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		EditText searchEt = Find(root, EditText.class);
		ListView lv = Find(root, ListView.class);

		searchEt.setText("mar");
		// "mar" yields two rows: the section header and the one matching speaker.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Speakers", Text(lv.getAdapter().getView(0, null, lv)));
		assertTrue(Text(lv.getAdapter().getView(1, null, lv)).contains("Bob Martin"));

		Shadows.shadowOf(lv).performItemClick(1);
		assertEquals("urn:norbera:all:speakers:id:2",
				Shadows.shadowOf(activity).getNextStartedActivity().getData().toString());

		searchEt.setText("xyz");
		// With no match, not even the header row remains.
		assertEquals(0, lv.getAdapter().getCount());
	}

	static <T extends View> T Find(View v, Class<T> type)
	{
		// The view itself is checked before its children, so the first match in depth-first order
		// is returned, or null if none is found.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T found = Find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static String Text(View v)
	{
		// Texts are joined with single spaces in depth-first order. Trimming drops the separator
		// left after a view that has no text of its own.
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			text += (text.length() > 0 ? " " : "") + Text(((ViewGroup) v).getChildAt(i));
		return text.trim();
	}
}
