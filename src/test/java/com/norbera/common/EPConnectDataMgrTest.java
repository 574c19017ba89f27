/*
 * Tests EPConnectDataMgr.Run, which syncs the signed-in user's profile with the local server and
 * applies what comes back. Incoming messages become notifications, other users' comments are
 * stored, and the user's own items from another device are stored locally. Scheduled sessions set
 * wake-up alarms that EPAlarmReceiver turns into notifications. SetUp registers a profile handler
 * that appends "success" or "failure" to heard, and the tests wait on those entries because Run
 * finishes in the background. Reminders() separates session alarms from other scheduled alarms.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EPConnectDataMgrTest
{
	private Context context;
	private EPConnectDataMgr edm;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;
	private StandInServer server;
	/**
	 * Filled by the handler registered in SetUp, in the order callbacks arrive. Each Run is
	 * awaited as two more "success" entries.
	 */
	private final ArrayList<String> heard = new ArrayList<String>();

	@Before
	public void SetUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		EventFixture.SignIn(context, "u1", "Ann", "Lee", "");
		edm = ApplicationData.GetEPConnectDataManager();
		notifications = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Profile updates are ignored here; only the sync outcome is recorded.
		ApplicationData.GetUserProfile().Register(new UserProfileHandler()
		{
			public void UserProfileSyncFailure(int errCode, String errMsg) { heard.add("failure"); }
			public void UserProfileSyncSuccess() { heard.add("success"); }
			public void UserProfileUpdate(Context context, UserProfileItem item) { }
		});
	}

	@After
	public void TearDown()
	{
		// The server is null in tests that never start it, such as the reminder test.
		if (server != null)
			server.stop();
	}

	/** The session reminders set (the background-sync alarm is not one of them). */
	private ArrayList<ShadowAlarmManager.ScheduledAlarm> Reminders()
	{
		// Only RTC_WAKEUP alarms are kept, so this relies on every other alarm the app schedules
		// being of a different type.
		ArrayList<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			if (alarm.getType() == AlarmManager.RTC_WAKEUP)
				list.add(alarm);
		}
		return list;
	}

	@Test
	public void RunSyncsAndNotifiesAMessageOnce() throws Exception
	{
		server = EventFixture.StartServer();
		// u2 sends u1 a private "nto" message and a "disc" comment on agenda item 1; only the
		// message is expected to produce a notification.
		UserProfileTest.PostAs("u2", "{\"perm\":\"nto\",\"table\":\"message\",\"type\":\"message\",\"tid\":\"u1\",\"idx\":\"43\",\"oper\":\"store\",\"val\":\"Psst\"},"
				+ "{\"perm\":\"disc\",\"table\":\"agenda\",\"type\":\"comment\",\"tid\":\"1\",\"idx\":\"42\",\"oper\":\"store\",\"val\":\"Hi\"}");

		edm.Run(context);
		UserProfileTest.WaitFor(heard, "success", 2);
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("Bob Ray", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Psst", n.extras.getString(Notification.EXTRA_TEXT));
		ArrayList<Map<String,String>> comments = new ArrayList<Map<String,String>>();
		// GetComments fills the list and returns the count, so the synced comment is now stored
		// locally.
		assertEquals(1, ApplicationData.GetUserProfile().GetComments(context, "agenda", "1", comments));

		// A second Run receives nothing new, and the notification count must stay at one, so a
		// message already shown is not notified again.
		edm.Run(context);
		UserProfileTest.WaitFor(heard, "success", 4);
		assertEquals(1, notifications.size());
	}

	@Test
	public void ItemsOfTheUserFromAnotherDeviceComeDown() throws Exception
	{
		EventFixture.LoadSampleEvent(context);
		server = EventFixture.StartServer();
		// A shared prefix for private agenda items on session 1; each use appends the type and
		// value.
		String item = "{\"perm\":\"priv\",\"table\":\"agenda\",\"tid\":\"1\",\"idx\":\"0\",\"oper\":\"store\",\"type\":";
		UserProfileTest.PostAs("u1", item + "\"like\",\"val\":\"true\"}," + item + "\"note\",\"val\":\"Good\"}," + item + "\"schedule\",\"val\":\"1\"},"
				+ "{\"perm\":\"disc\",\"table\":\"agenda\",\"type\":\"comment\",\"tid\":\"1\",\"idx\":\"42\",\"oper\":\"store\",\"val\":\"Hi\"}");

		edm.Run(context);
		UserProfileTest.WaitFor(heard, "success", 2);
		UserProfile up = ApplicationData.GetUserProfile();
		// Like, note and schedule posted by the same user from elsewhere all land in the local
		// profile. The schedule also sets exactly one reminder at the time the assertion below
		// computes.
		assertTrue(up.ItemExists("agenda", "like", "1") && up.ItemExists("agenda", "schedule", "1"));
		assertEquals("Good", up.GetItem("agenda", "note", "1").GetVal());
		ArrayList<Map<String,String>> comments = new ArrayList<Map<String,String>>();
		assertEquals(1, up.GetComments(context, "agenda", "1", comments));
		assertEquals("u1", comments.get(0).get("userid"));
		assertEquals(1, Reminders().size());
		assertEquals(EPUtility.GetTimeMs(context, "2027-03-15 08:45"), Reminders().get(0).getTriggerAtMs());

		// Replacing "store" with "remove" turns the prefix into a removal of the schedule item.
		// After the next Run, both the item and its reminder are gone.
		UserProfileTest.PostAs("u1", item.replace("store", "remove") + "\"schedule\",\"val\":\"\"}");
		edm.Run(context);
		UserProfileTest.WaitFor(heard, "success", 4);
		assertFalse(up.ItemExists("agenda", "schedule", "1"));
		assertEquals(0, Reminders().size());
	}

	@Test
	public void ScheduledSessionGetsItsReminder() throws Exception
	{
		EventFixture.LoadSampleEvent(context);
		UserProfile up = ApplicationData.GetUserProfile();
		// Merges a schedule item directly, without the server, as a sync would deliver it; this
		// alone sets the session's reminder.
		up.MergeItems("user", "privt", "agenda", "schedule", new String[] {"1"}, "0", new String[] {"1"}, new String[] {"store"});
		assertEquals(1, Reminders().size());
		assertEquals(EPUtility.GetTimeMs(context, "2027-03-15 08:45"), Reminders().get(0).getTriggerAtMs());
		assertTrue(edm.PrintCurrentAlarms(context).contains("title: Opening Keynote"));

		// A reminder for a session long past is not added, so the count stays at one.
		edm.AgendaAlarm(context, "9", "2000-01-01", "10:00", "Long ago", "");
		assertEquals(1, Reminders().size());

		// The saved intent of the reminder's PendingIntent is delivered by hand, the way the alarm
		// would fire it. The receiver posts a notification titled with the session.
		Intent fired = Shadows.shadowOf(Reminders().get(0).operation).getSavedIntent();
		new EPAlarmReceiver().onReceive(context, fired);
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("Opening Keynote", n.extras.getString(Notification.EXTRA_TITLE));

		// the session has left the agenda since; its removal still cancels the alarm
		EventFixture.ExecSQL(context, "DELETE FROM agenda WHERE id = '1'");
		// Removal runs after the session row is deleted from the event database, and the reminder
		// must still be cancelled.
		up.MergeItems("user", "privt", "agenda", "schedule", new String[] {"1"}, "0", new String[] {"1"}, new String[] {"remove"});
		assertEquals(0, Reminders().size());
	}
}
