/*
 * Tests the comment thread screen on the sample event, signed in as user u1 (Ann Lee) with a local
 * sync server running. Posting adds rows locally and uploads them. A second user's reply, sent
 * straight to the sync URL through Post, arrives after a "disc" sync. Long-press menus cover
 * deleting and marking as spam, and taps on the header cell and on a poster's photo start other
 * screens. Helpers find the message field and its send button inside the activity's own layout.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EPCommentingActivityTest
{
	/**
	 * The context and the shared profile are taken when the test instance is created, which
	 * happens before SetUp signs in.
	 */
	private Context context = RuntimeEnvironment.getApplication();
	private UserProfile up = ApplicationData.GetUserProfile();
	private StandInServer server;

	@Before
	public void SetUp() throws Exception
	{
		// Order matters: the event data is loaded first, then the server is started, and the
		// preferences written by SignIn take effect for every screen opened afterwards.
		EventFixture.LoadSampleEvent(context);
		server = EventFixture.StartServer();
		EventFixture.SignIn(context, "u1", "Ann", "Lee", "");
	}

	@After
	public void TearDown()
	{
		server.stop();
	}

	@Test
	public void ThreadShowsPostsAndReceivesComments() throws Exception
	{
		up.AddComment(context, "u1", "agenda", "1", "1700000000", "First");
		EPCommentingActivity activity = Open("agenda", "1");
		BaseAdapter adapter = activity.GetListViewAdapter();
		// (?s) lets "." cross line breaks, because a row's texts can contain them (see "MARKED AS
		// SPAM\nBuy now" below).
		assertTrue(Row(adapter, 0).matches("(?s).*Ann Lee.*First.*"));

		// Sending an empty message must not add a row, so the count stays at the single comment
		// stored before.
		Send(activity, "");
		assertEquals(1, adapter.getCount());
		Send(activity, "Hello");
		assertEquals(2, adapter.getCount());
		assertTrue(Row(adapter, 1).contains("Hello"));
		// Another user gets it from the server and answers.
		EventFixture.WaitFor(() -> Post("").contains("\"val\":\"Hello\""));
		// The reply's idx and ts are one minute past the current UTC second, so it sorts after
		// "Hello". For example, 1000 becomes "1060". The wait above, a Post with no items, ensures
		// the server already holds Ann's upload before Bob answers.
		String ts = String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC) + 60);
		Post("{\"perm\":\"disc\",\"table\":\"agenda\",\"type\":\"comment\",\"tid\":\"1\",\"idx\":\"" + ts
				+ "\",\"oper\":\"store\",\"val\":\"Hi Ann\",\"ts\":\"" + ts + "\"}");
		// The reply comes in through a "disc" sync running in the background, so the adapter count
		// is polled until its third row appears.
		up.Sync(context, "disc");
		EventFixture.WaitFor(() -> adapter.getCount() == 3);
		assertTrue(Row(adapter, 2).matches("(?s).*Bob Stone.*Hi Ann.*"));

		// The item cell below the header opens the session.
		Content(activity).getChildAt(1).performClick();
		// Child 0 of the content is the header; child 1 is the item cell, and its tap starts an
		// activity carrying the thread's tid as "uid".
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));
	}

	@Test
	public void OwnCommentCanBeDeletedAndAnyMarkedAsSpam() throws Exception
	{
		// A thread of another table than the sessions.
		up.AddComment(context, "u1", "speakers", "2", "1700000000", "Mine");
		up.AddComment(context, "u2", "speakers", "2", "1700000100", "Buy now");
		EPCommentingActivity activity = Open("speakers", "2");
		BaseAdapter adapter = activity.GetListViewAdapter();

		// Row 1 is u2's comment because its later timestamp sorts it second. On another user's
		// comment the long-press menu offers exactly one item, which marks it as spam.
		adapter.getView(1, null, null).performLongClick();
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Row(adapter, 1).contains("MARKED AS SPAM\nBuy now"));

		// Item 0 on the user's own comment deletes it, leaving only u2's comment at row 0.
		adapter.getView(0, null, null).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, adapter.getCount());
		assertTrue(Row(adapter, 0).contains("Buy now"));

		// A tap on the photo opens that user's messaging.
		((ViewGroup) adapter.getView(0, null, null)).getChildAt(0).performClick();
		// Child 0 of a row is the photo; the started intent's data is the messaging URN of the
		// comment's author.
		assertEquals("urn:norbera:all:messaging:id:u2", shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void ProfileWithoutNameGetsDialogInsteadOfPosting()
	{
		// Blank first and last names replace the ones set in SetUp. Sending then opens a dialog
		// and stores nothing, so the list stays empty.
		EventFixture.SignIn(context, "u1", "", "", "");
		EPCommentingActivity activity = Open("agenda", "1");
		Send(activity, "Hello");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, activity.GetListViewAdapter().getCount());
	}

	private EPCommentingActivity Open(String table, String tid)
	{
		// The "table" and "tid" extras select which item's thread is shown.
		Intent intent = new Intent(context, EPCommentingActivity.class).putExtra("table", table).putExtra("tid", tid);
		return Robolectric.buildActivity(EPCommentingActivity.class, intent).setup().get();
	}

	private static ViewGroup Content(EPCommentingActivity activity)
	{
		// The first child of android.R.id.content is the root of the activity's own layout,
		// excluding the window decor.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String Row(BaseAdapter adapter, int row)
	{
		return NowActivityTest.Text(adapter.getView(row, null, null));
	}

	private static void Send(EPCommentingActivity activity, String text)
	{
		// The first EditText found depth-first is the message field, and the send button is taken
		// as the second child of the field's parent.
		EditText messageEt = NowActivityTest.Find(Content(activity), EditText.class);
		messageEt.setText(text);
		((ViewGroup) messageEt.getParent()).getChildAt(1).performClick();
	}

	/** A "disc" sync of user u2 (Bob Stone) sending the given items; returns the answer. */
	private String Post(String items) throws Exception
	{
		// The body is a sync request as user u2 in "disc" mode, with the given JSON objects
		// spliced into the items array. An empty string sends no items and only reads back.
		HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationData.GetDefine(context, "EP_SYNC_URL")).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(("{\"user\":{\"id\":\"u2\",\"first\":\"Bob\",\"last\":\"Stone\"},\"mode\":\"disc\",\"since\":\"0\",\"items\":["
				+ items + "]}").getBytes("UTF-8"));
		// The whole response is read and decoded as UTF-8, and callers search it for the JSON of
		// expected items.
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

}
