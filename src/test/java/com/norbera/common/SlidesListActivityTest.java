/*
 * Tests the media list for a type URN: only pdf and video items appear. A row's image shows the
 * placeholder until the image library has fetched it, and the list then redraws with the real
 * image. A tap on a row opens the item's URL.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SlidesListActivityTest
{
	@Test
	public void ListsOnlyTheUrnTypesAndOpensTheTappedItem() throws Exception
	{
		EventFixture.LoadSampleEvent(RuntimeEnvironment.getApplication());
		SlidesListActivity a = SpeakerListViewActivityTest.Launch(SlidesListActivity.class, "urn:norbera:all:media:type:pdf|video");
		ListView lv = SpeakerListViewActivityTest.Find(a.findViewById(android.R.id.content), ListView.class, null);
		// The "pdf|video" URN keeps two items; other media types in the sample event do not
		// appear.
		assertEquals("Keynote Video/Panel Handout", SpeakerListViewActivityTest.Rows(lv));
		// The second row has no image view at all.
		assertNull(Image(lv.getAdapter().getView(1, null, lv)));

		// A media item's image: the placeholder while it can't be had, then the image once a row
		// has fetched it and the list has redrawn.
		int placeholder = ApplicationData.GetDrawableResource("default_image", a);
		DownloadLibraryItem item = ApplicationData.Get(a).GetImageLibrary(a).GetItem("images/media2.png");
		// With no server running, the first fetch ends without an image, and the row keeps the
		// placeholder resource.
		EventFixture.WaitFor(() -> !item.bRunning);
		assertEquals(placeholder, shadowOf(Image(lv.getChildAt(0)).getDrawable()).getCreatedFromResId());
		StandInServer server = EventFixture.StartServer();
		try
		{
			// Once the server is up, drawing row 0 again still gives the placeholder but starts a
			// fetch. The row shown in the list changes once the fetch ends and the list redraws.
			assertEquals(placeholder, shadowOf(Image(lv.getAdapter().getView(0, null, lv)).getDrawable()).getCreatedFromResId());
			EventFixture.WaitFor(() -> shadowOf(Image(lv.getChildAt(0)).getDrawable()).getCreatedFromResId() != placeholder);
		}
		finally
		{
			// Stopped in finally, so a failed wait does not leave the port in use for later tests.
			server.stop();
		}

		lv.performItemClick(null, 1, 1);
		assertEquals("android.intent.action.VIEW https://example.org/panel.pdf", SpeakerListViewActivityTest.NextUri(a));
	}

	private static ImageView Image(View v)
	{
		return SpeakerListViewActivityTest.Find(v, ImageView.class, null);
	}
}
