/*
 * Tests the speaker list screen: sort order, the A–Z section index, row layout, filter popover,
 * search overlay, and filters kept per table across screens. Filters of different kinds (like,
 * note, field) narrow the list together, while values of one field are alternatives. Launch, Text,
 * Find, Rows and NextUri are also used by the exhibitor and media list tests.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeakerListViewActivityTest
{
	private Context context;

	@Before
	public void SetUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		EventFixture.LoadSampleEvent(context);
	}

	/** Launches the screen of a URN as the app does. */
	static <T extends Activity> T Launch(Class<T> c, String urn)
	{
		return Robolectric.buildActivity(c, NorbeRaLaunchFactory.CreateIntent(RuntimeEnvironment.getApplication(), urn, null)).setup().get();
	}

	/** The texts under a view, each followed by "|". */
	static String Text(View v)
	{
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += Text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The first view under v of that class whose text or hint starts with the prefix. */
	static <T extends View> T Find(View v, Class<T> c, String prefix)
	{
		// With a prefix, v is read as a TextView, so a prefix only makes sense for TextView types.
		// A null text or hint becomes "null" through string concatenation.
		if (c.isInstance(v) && (prefix == null || (((TextView) v).getText() + "").startsWith(prefix) || (((TextView) v).getHint() + "").startsWith(prefix)))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T found = Find(((ViewGroup) v).getChildAt(i), c, prefix);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first text of each row of a list, "/" between rows. */
	static String Rows(ListView lv)
	{
		String s = "";
		for (int i = 0; i < lv.getCount(); i++)
			s += (i > 0 ? "/" : "") + Text(lv.getAdapter().getView(i, null, lv)).replaceAll("^\\|+", "").split("\\|")[0];
		return s;
	}

	static String NextUri(Activity a)
	{
		Intent next = shadowOf(a).getNextStartedActivity();
		// Action and data string separated by a space, compared whole in the assertions.
		return next.getAction() + " " + next.getDataString();
	}

	@Test
	public void ListsSpeakersInOrderWithSectionsAndLaunchesOne()
	{
		SpeakerListViewActivity a = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers:filter:");
		ListView lv = (ListView) a.definesListView.BuildView(a);
		// The list is ordered by last name regardless of case, as "adams" shows between Diaz and
		// Lee.
		assertEquals("Eve adams/Carla Diaz/Ann Lee/Bob Martin/David Okafor/Frank Zhou", Rows(lv));

		SectionIndexer indexer = (SectionIndexer) lv.getAdapter();
		String sections = "";
		for (Object section : indexer.getSections())
			sections += section;
		// Sections are a leading space followed by A to Z, 27 in all, so index 26 is 'Z'.
		assertEquals(" ABCDEFGHIJKLMNOPQRSTUVWXYZ", sections);
		// Section 'D' starts at row 1, Carla Diaz.
		assertEquals(1, indexer.getPositionForSection(sections.indexOf('D')));
		assertEquals(sections.indexOf('Z'), indexer.getSectionForPosition(5));

		// a row's texts end left of its icons (1004), its arrow (1003) and its age label (1005)
		View row = lv.getAdapter().getView(3, null, lv);
		// The row is laid out at an exact 320 by 85 dp, so the positions compared below are real.
		row.measure(View.MeasureSpec.makeMeasureSpec(EPUtility.DP(320), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(EPUtility.DP(85), View.MeasureSpec.EXACTLY));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		for (int id = 1003; id <= 1005; id++)
			assertTrue(id + "", row.findViewById(1002).getRight() <= row.findViewById(id).getLeft());

		// Row 1 is Carla Diaz, speaker 3.
		lv.performItemClick(null, 1, 1);
		assertEquals("android.intent.action.VIEW urn:norbera:all:speakers:id:3", NextUri(a));

		SpeakerListViewActivity keynote = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers:filter:metaid1=keynote");
		assertEquals("Carla Diaz/Ann Lee", Rows((ListView) keynote.definesListView.BuildView(keynote)));
	}

	@Test
	public void LikeAndNoteFiltersNarrowTheListAndTheActionBarClearsThem()
	{
		UserProfile up = ApplicationData.GetUserProfile();
		up.Add("speakers", "like", "1", "0", "store", "1");
		up.Add("speakers", "like", "3", "0", "store", "3");
		up.Add("speakers", "note", "3", "", "store", "a note");
		up.Add("speakers", "note", "4", "", "store", "a note");
		SpeakerListViewActivity a = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers:filter:");
		View root = a.findViewById(android.R.id.content);
		ListView lv = (ListView) a.definesListView.BuildView(a);
		EPPopoverView popover = Find(root, EPPopoverView.class, null);

		root.findViewWithTag("results:filter").performClick();
		assertEquals(View.VISIBLE, popover.getVisibility());
		popover.findViewWithTag("like").performClick();
		// Likes on speakers 1 and 3 leave two rows. Adding the note filter keeps only speaker 3,
		// who has both a like and a note.
		assertEquals("Carla Diaz/Ann Lee", Rows(lv));
		popover.findViewWithTag("note").performClick();
		assertEquals("Carla Diaz", Rows(lv));

		// The bar lists the active filters, and its second child clears them all, bringing back
		// all six speakers.
		TextView barText = Find(root, TextView.class, "Filtered by: Favorites, Notes");
		assertTrue(barText.isShown());
		((ViewGroup) barText.getParent()).getChildAt(1).performClick();
		assertEquals(6, lv.getAdapter().getCount());
		assertTrue(!barText.isShown());
	}

	@Test
	public void SearchOverlayFindsByNameAndOrganisationAndLaunchesThePick()
	{
		SpeakerListViewActivity a = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers:filter:");
		Find(a.findViewById(android.R.id.content), TextView.class, "Search speakers").performClick();
		View overlay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText field = Find(overlay, EditText.class, null);
		ListView results = Find(overlay, ListView.class, null);

		field.setText("Diaz");
		assertEquals("Carla Diaz", Rows(results));
		field.setText("Acme");
		// "Acme" matches by organisation, and the results have their own order.
		assertEquals("Ann Lee/Eve adams", Rows(results));

		// Picking a result closes the overlay and opens speaker 5.
		results.performItemClick(null, 1, 1);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("android.intent.action.VIEW urn:norbera:all:speakers:id:5", NextUri(a));
	}

	@Test
	public void FiltersAreKeptPerTableAndReappliedAndValuesOfAFieldAreAlternatives()
	{
		UserProfile up = ApplicationData.GetUserProfile();
		up.Add("speakers", "like", "1", "0", "store", "1");
		SpeakerListViewActivity a = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers::");
		EPPopoverView popover = Find(a.findViewById(android.R.id.content), EPPopoverView.class, null);
		ListView lv = (ListView) a.definesListView.BuildView(a);
		popover.findViewWithTag("metaid1=keynote").performClick();
		popover.findViewWithTag("metaid1=panel").performClick();
		// Two values of metaid1 widen the list to speakers with either value. Adding like narrows
		// it to the liked one, and dropping keynote leaves no row.
		assertEquals("Carla Diaz/Ann Lee/Bob Martin", Rows(lv));
		popover.findViewWithTag("like").performClick();
		assertEquals("Ann Lee", Rows(lv));
		popover.findViewWithTag("metaid1=keynote").performClick();
		assertEquals("", Rows(lv));

		// A filter URN's screen keeps its own selector beside the kept field filters.
		SpeakerListViewActivity keynote = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers:filter:metaid1=keynote");
		// The kept panel and like filters alone give no row; with this URN's keynote selector
		// added, the liked keynote speaker shows.
		assertEquals("Ann Lee", Rows((ListView) keynote.definesListView.BuildView(keynote)));

		// A later screen of the table shows the kept filters, with the likes added since.
		up.Add("speakers", "like", "2", "0", "store", "2");
		// A new screen of the table restores the kept filters, and a like stored since counts, so
		// only Bob Martin matches panel plus like.
		SpeakerListViewActivity b = Launch(SpeakerListViewActivity.class, "urn:norbera:all:speakers::");
		View root = b.findViewById(android.R.id.content);
		assertTrue(((CheckBox) Find(root, EPPopoverView.class, null).findViewWithTag("like")).isChecked());
		lv = (ListView) b.definesListView.BuildView(b);
		assertEquals("Bob Martin", Rows(lv));
		((ViewGroup) Find(root, TextView.class, "Filtered by: Favorites, panel").getParent()).getChildAt(1).performClick();
		// Clearing through the bar drops both the like and the panel filter, bringing back all six
		// speakers.
		assertEquals(6, lv.getAdapter().getCount());
	}
}
