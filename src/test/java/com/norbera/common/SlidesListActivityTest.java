package com.norbera.common;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidesListActivityTest
{
	@Test
	public void ListsOnlyTheUrnTypesAndOpensTheTappedItem() throws Exception
	{
		EventFixture.LoadSampleEvent(RuntimeEnvironment.getApplication());
		SlidesListActivity a = SpeakerListViewActivityTest.Launch(SlidesListActivity.class, "urn:norbera:all:media:type:pdf|video");
		ListView lv = SpeakerListViewActivityTest.Find(a.findViewById(android.R.id.content), ListView.class, null);
		assertEquals("Keynote Video/Panel Handout", SpeakerListViewActivityTest.Rows(lv));
		assertEquals("Keynote Video|video|", SpeakerListViewActivityTest.Text(lv.getAdapter().getView(0, null, lv)));

		lv.performItemClick(null, 1, 1);
		assertEquals("android.intent.action.VIEW https://example.org/panel.pdf", SpeakerListViewActivityTest.NextUri(a));
	}
}
