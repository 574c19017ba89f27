/*
 * Tests UserProfile's local item rules, merging and sync against a StandInServer on the loopback
 * address. Each test starts signed in as u1 with a handler whose callbacks append strings to
 * `heard`. Sync results arrive through those callbacks, so tests wait on `heard` before checking.
 * PostAs plays a second client by posting JSON straight to the sync endpoint. TearDown stops the
 * server only when a test started one.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest
{
	private Context context;
	private UserProfile up;
	private StandInServer server;
	/**
	 * Entries are "success", "failure <code>", or the seven item fields joined by spaces; callback
	 * order is kept, and one test compares the whole list.
	 */
	private final ArrayList<String> heard = new ArrayList<String>();

	@Before
	public void SetUp()
	{
		context = RuntimeEnvironment.getApplication();
		EventFixture.SignIn(context, "u1", "Ann", "Lee", "");
		up = ApplicationData.GetUserProfile();
		up.Register(new UserProfileHandler()
		{
			public void UserProfileSyncFailure(int errCode, String errMsg) { heard.add("failure " + errCode); }
			public void UserProfileSyncSuccess() { heard.add("success"); }
			public void UserProfileUpdate(Context context, UserProfileItem i)
			{
				// An empty value still leaves a trailing space, as in the "remove" entry expected
				// by the merge test.
				heard.add(i.GetPerm() + " " + i.GetTable() + " " + i.GetType() + " " + i.GetTid() + " " + i.GetIdx() + " " + i.GetOper() + " " + i.GetVal());
			}
		});
	}

	@After
	public void TearDown()
	{
		// Only the sync tests start a server, so for the other tests this stays null.
		if (server != null)
			server.stop();
	}

	/** Posts a sync request to the stand-in server as another client; returns the answer. */
	static String PostAs(String user, String items) throws Exception
	{
		return PostAs(user, "disc", items);
	}

	static String PostAs(String user, String mode, String items) throws Exception
	{
		// Uses the same endpoint the profile's sync reaches, so the post lands on the server the
		// test started.
		HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationData.GetDefine(null, "EP_SYNC_URL")).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		// The fixed name "Bob Ray" is what GetUserDataFromId later returns for u2. With "since" at
		// "0" every matching item counts as new. Callers pass comma-separated item objects, or ""
		// for none.
		out.write(("{\"user\":{\"id\":\"" + user + "\",\"first\":\"Bob\",\"last\":\"Ray\"},\"mode\":\"" + mode + "\",\"since\":\"0\",\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void WaitFor(ArrayList<String> list, String entry, int count) throws Exception
	{
		// Waits for at least `count` matches, then asserts exactly `count`, so an extra callback
		// that has already arrived fails the test.
		EventFixture.WaitFor(() -> list.stream().filter(entry::equals).count() >= count);
		assertEquals(count, list.stream().filter(entry::equals).count());
	}

	@Test
	public void StoreAndRemoveRules()
	{
		assertTrue(up.Add("speakers", "like", "7", "0", "store", "true"));
		assertFalse(up.Add("speakers", "like", "7", "0", "store", "true"));
		assertTrue(up.ItemExists("speakers", "like", "7"));
		// Items added through Add are expected under perm "priv".
		assertTrue(up.ItemExistsWithPerm("priv", "like", "7"));
		assertTrue(up.Add("speakers", "note", "7", "0", "store", "Good talk"));
		assertEquals("Good talk", up.GetItem("speakers", "note", "7").GetVal());

		assertTrue(up.Remove("speakers", "like", "7"));
		assertFalse(up.Remove("speakers", "like", "7"));
		assertFalse(up.ItemExists("speakers", "like", "7"));
		assertEquals(null, up.GetItem("speakers", "like", "7"));
		assertTrue(up.Add("speakers", "like", "7", "0", "store", "true"));
		assertTrue(up.ItemExists("speakers", "like", "7"));

		// A device-only item is gone after its removal.
		up.AddWithPerm("privt", "agenda", "spam", "3", "100", "store", "u2");
		ArrayList<String> idx = new ArrayList<String>();
		assertEquals(1, up.FindItemsByTableTypeAndId("agenda", "spam", "3", "idx", idx));
		assertEquals("100", idx.get(0));
		// A "remove" passed to AddWithPerm deletes the device-only item rather than storing it.
		assertTrue(up.AddWithPerm("privt", "agenda", "spam", "3", "100", "remove", ""));
		assertFalse(up.ItemExistsWithPerm("privt", "agenda", "spam", "3", "100"));
	}

	@Test
	public void MergeItemsStoresRemovesAndTellsHandlers()
	{
		up.MergeItems("user", "privt", "agenda", "schedule", new String[] {"1", "2"}, "0", new String[] {"9", "9"}, new String[] {"store", "store"});
		assertTrue(up.ItemExists("agenda", "schedule", "1") && up.ItemExists("agenda", "schedule", "2"));
		up.MergeItems("user", "privt", "agenda", "schedule", new String[] {"1"}, "0", new String[] {"9"}, new String[] {"remove"});
		assertFalse(up.ItemExists("agenda", "schedule", "1"));
		assertTrue(up.ItemExists("agenda", "schedule", "2"));
		// One callback per merged item, in call order; a remove carries an empty value.
		assertEquals("[privt agenda schedule 1 0 store 9, privt agenda schedule 2 0 store 9, privt agenda schedule 1 0 remove ]", heard.toString());
	}

	@Test
	public void CommentsAndMessagesTravelThroughTheServer() throws Exception
	{
		server = EventFixture.StartServer();
		String ts = UserProfile.GetTime(context);
		up.AddWithPermForUser("u1", "disc", "agenda", "comment", "1", ts, "store", "Hi from Ann");
		up.AddComment(context, "u1", "agenda", "1", ts, "Hi from Ann");
		up.Sync(context, "disc");
		WaitFor(heard, "success", 1);

		// u2 sends a disc comment on agenda 1 and an "nto" message to u1. In disc mode the server
		// answers with other users' disc items, which include Ann's comment.
		String answer = PostAs("u2", "{\"perm\":\"disc\",\"table\":\"agenda\",\"type\":\"comment\",\"tid\":\"1\",\"idx\":\"42\",\"oper\":\"store\",\"val\":\"Hi from Bob\"},"
				+ "{\"perm\":\"nto\",\"table\":\"message\",\"type\":\"message\",\"tid\":\"u1\",\"idx\":\"43\",\"oper\":\"store\",\"val\":\"Psst\"}");
		assertTrue(answer, answer.contains("Hi from Ann"));

		// The disc sync fetches Bob's comment. The normal sync fetches the message, which the
		// server rewrites as perm "nfrom", table "message", tid "u2". With the first sync that
		// makes three successes.
		up.Sync(context, "disc");
		up.Sync(context, "normal");
		WaitFor(heard, "success", 3);
		ArrayList<Map<String,String>> comments = new ArrayList<Map<String,String>>();
		assertEquals(2, up.GetComments(context, "agenda", "1", comments));
		assertEquals("u2", comments.get(0).get("userid"));
		assertEquals("Hi from Bob", comments.get(0).get("val"));
		UserData bob = new UserData();
		// The server's answer lists every user it has seen, so u2's name reaches the profile.
		assertTrue(up.GetUserDataFromId("u2", bob));
		assertEquals("Bob Ray", bob.GetName());
		assertTrue(heard.contains("disc agenda comment 1 42 store Hi from Bob"));
		assertTrue(heard.contains("nfrom message message u2 43 store Psst"));
		// A successful sync moves the last timestamp above zero; a failed one leaves "0".
		assertTrue(Integer.valueOf(up.GetLastLocalTs()) > 0);
	}

	@Test
	public void NothingGoesOutWhileNobodyIsSignedIn() throws Exception
	{
		server = EventFixture.StartServer();
		EventFixture.SignIn(context, "", "", "", "");
		up.Add("agenda", "like", "1", "0", "store", "true");
		up.Sync(context, "normal");
		WaitFor(heard, "failure -1", 1);
		String answer = PostAs("u2", "");
		// An empty id must never reach the server's user list.
		assertFalse(answer, answer.contains("\"id\":\"\""));
		assertFalse(up.GetUserDataFromId("", new UserData()));

		EventFixture.SignIn(context, "u1", "Ann", "Lee", "");
		up.Sync(context, "normal");
		WaitFor(heard, "success", 1);
		answer = PostAs("u1", "normal", "");
		// For a normal-mode request the server returns the user's own "priv" items from earlier
		// requests. So the like appears only if the second sync sent it under u1.
		assertTrue(answer, answer.contains("\"type\":\"like\""));
	}

	@Test
	public void SyncFailsWhenNothingListens() throws Exception
	{
		up.Add("speakers", "like", "7", "0", "store", "true");
		// No server is running here, so the sync is expected to fail with code -1.
		up.Sync(context, "normal");
		WaitFor(heard, "failure -1", 1);
		assertEquals("0", up.GetLastLocalTs());
	}
}
