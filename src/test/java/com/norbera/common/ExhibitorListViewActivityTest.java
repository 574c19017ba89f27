/*
 * Tests the exhibitor list screen. It groups exhibitors by category and sets a preview image on
 * sponsor cells. A URN with an id list shows only those exhibitors and no filter button. The full
 * list screen builds its rows in the background and narrows them through a popover filter. Groups
 * renders an expandable list as one string so whole layouts can be compared.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListViewActivityTest
{
	/** Each group as "title:child/child" (a preview cell marked "*"), an empty group as "hidden". */
	private static String Groups(ExpandableListView lv)
	{
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		String s = "";
		for (int g = 0; g < ad.getGroupCount(); g++)
		{
			View group = ad.getGroupView(g, true, null, lv);
			// A group view tagged "hidden" is written as just "hidden". Others are written as
			// their first text plus ":", for example "Platinum Sponsors:".
			s += (g > 0 ? "|" : "") + ("hidden".equals(group.getTag()) ? "hidden" : SpeakerListViewActivityTest.Text(group).split("\\|")[0] + ":");
			for (int c = 0; c < ad.getChildrenCount(g); c++)
			{
				View child = ad.getChildView(g, c, false, null, lv);
				s += (c > 0 ? "/" : "") + SpeakerListViewActivityTest.Text(child).split("\\|")[0] + (SpeakerListViewActivityTest.Find(child, ImageView.class, null) != null ? "*" : "");
			}
		}
		return s;
	}

	@Test
	public void GroupsExhibitorsByCategoryAndShowsAnIdList() throws Exception
	{
		EventFixture.LoadSampleEvent(RuntimeEnvironment.getApplication());
		// The "id:3|1" URN lists exhibitors 3 and 1, each under its own category.
		ExhibitorListViewActivity ids = SpeakerListViewActivityTest.Launch(ExhibitorListViewActivity.class, "urn:norbera:all:expo:id:3|1");
		ExpandableListView idsLv = (ExpandableListView) ids.definesExpListView.BuildView(ids);
		assertEquals("Platinum Sponsors:Acme Labs*|Exhibitors:Initech", Groups(idsLv));
		assertTrue(ids.findViewById(android.R.id.content).findViewWithTag("results:filter") == null);

		ExhibitorListViewActivity a = SpeakerListViewActivityTest.Launch(ExhibitorListViewActivity.class, "urn:norbera:all:old_exhibitors::");
		ExpandableListView lv = (ExpandableListView) a.definesExpListView.BuildView(a);
		// The full list fills in the background, so the main looper runs until group 1 has
		// children.
		EventFixture.WaitFor(() -> lv.getExpandableListAdapter().getChildrenCount(1) > 0);
		assertEquals("Platinum Sponsors:Acme Labs*/Globex*|Exhibitors:Hooli/Initech/Umbrella Corp/Vandelay Industries|hidden", Groups(lv));
		// The id list keeps its own rows while another list screen builds its rows.
		assertEquals("Platinum Sponsors:Acme Labs*|Exhibitors:Initech", Groups(idsLv));

		// The packed position of group 1, child 0 is converted to the flat position the list
		// expects for a click; the first Exhibitors row opens exhibitor 5.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		assertEquals("android.intent.action.VIEW urn:norbera:all:exhibitors:id:5", SpeakerListViewActivityTest.NextUri(a));

		SpeakerListViewActivityTest.Find(a.findViewById(android.R.id.content), EPPopoverView.class, null).findViewWithTag("metaid1=software").performClick();
		// After the "metaid1=software" popover filter is applied, the Exhibitors group shrinks to
		// one row once the background rebuild ends.
		EventFixture.WaitFor(() -> lv.getExpandableListAdapter().getChildrenCount(1) == 1);
		assertEquals("Platinum Sponsors:Acme Labs*|Exhibitors:Hooli|hidden", Groups(lv));
	}
}
