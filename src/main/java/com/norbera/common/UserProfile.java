/*
 * Keeps the user's profile items, item comments and a directory of other users in a private SQLite
 * database, and exchanges changes with a sync server. Local writes go through AddWithPermForUser
 * and Remove. These delete rows of perms that stay on the device, and store or mark rows of sent
 * perms with sent=0. Sync queues SyncNow on one background thread, which posts the unsent rows of
 * the mode, marks them sent=1, stores the users and items the server returns with sent=1 and saves
 * the answer's ts as the next since. Registered handlers hear sync results on the main thread and
 * MergeItems results on the caller's thread.
 */
package com.norbera.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The user's profile: items keyed by (perm, table, type, tid, idx) with an oper ("store" or
 * "remove") and a value, the comments of items and the user directory, in the database
 * "userprofile.db". The signed-in user is read from the preferences "userprofile" on every call.
 * Perms "priv" and "nto" leave the device with the "normal" sync, "disc" with the "disc" sync;
 * "privt" and "nfrom" never leave it.
 */
public class UserProfile
{
	/**
	 * The five primary-key columns of items; every args array used with it must list perm, table,
	 * type, tid and idx in that order.
	 */
	private static final String KEY_WHERE = "perm=? AND tbl=? AND type=? AND tid=? AND idx=?";
	/**
	 * Written as an SQL list to follow IN, and also searched as plain text for "'perm'" in
	 * AddWithPermForUser, so each name needs its quotes.
	 */
	private static final String SENT_PERMS = "('priv','nto','disc')";

	private Context context;
	/**
	 * Opened once here and shared by the calling threads and the sync thread, which also writes to
	 * it.
	 */
	private SQLiteDatabase db;
	/**
	 * Every notification loop walks a copy of this list, so a handler may Register or UnRegister
	 * inside its callback without breaking the loop.
	 */
	private ArrayList<UserProfileHandler> handlers = new ArrayList<UserProfileHandler>();
	// One thread, so syncs run one after the other in the order asked.
	private ExecutorService syncThread = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		// Daemon threads never keep the JVM from exiting, so a queued or running sync does not
		// hold it open.
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "UserProfileSync");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Creates the three tables when missing; CREATE TABLE IF NOT EXISTS leaves an existing table's
	 * columns as they are, so a changed column list here does not reach a database file that
	 * already exists.
	 */
	UserProfile(Context context)
	{
		this.context = context;
		db = context.openOrCreateDatabase("userprofile.db", Context.MODE_PRIVATE, null);
		// The key makes each (perm, tbl, type, tid, idx) one row that later writes replace; ts
		// gets numeric text, which INTEGER affinity stores as a number, so ORDER BY ts and MAX(ts)
		// compare numerically; sent is 0 for changes still to send and 1 for rows the server has.
		db.execSQL("CREATE TABLE IF NOT EXISTS items (perm TEXT, tbl TEXT, type TEXT, tid TEXT, idx TEXT, oper TEXT, val TEXT, ts INTEGER, userid TEXT, sent INTEGER, PRIMARY KEY (perm, tbl, type, tid, idx))");
		// A comment is identified by author, item and its ts, so two comments of one author on one
		// item need different ts values.
		db.execSQL("CREATE TABLE IF NOT EXISTS comments (userid TEXT, tbl TEXT, tid TEXT, ts INTEGER, val TEXT, PRIMARY KEY (userid, tbl, tid, ts))");
		db.execSQL("CREATE TABLE IF NOT EXISTS users (id TEXT PRIMARY KEY, name TEXT, first TEXT, last TEXT, image TEXT, state TEXT)");
	}

	private SharedPreferences Prefs()
	{
		return context.getSharedPreferences("userprofile", Context.MODE_PRIVATE);
	}

	/**
	 * Gives the EPTime seconds for LOC_UTC as a decimal string; this is the ts of every local
	 * write and the value kept as lastts.
	 */
	public static String GetTime(Context context)
	{
		return String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
	}

	/** Seconds of the last successful sync, "0" before any. */
	String GetLastLocalTs()
	{
		// Written only at the end of a SyncNow that got a valid answer.
		return Prefs().getString("lastts", "0");
	}

	String GetMyId()
	{
		// An empty id means nobody is signed in; IsMyId, IsLoggedIn and SyncNow all depend on
		// that.
		return Prefs().getString("myid", "");
	}

	boolean IsMyId(String id)
	{
		String myId = GetMyId();
		// The length check keeps an empty id from matching while nobody is signed in: myid "" and
		// id "" give false.
		return myId.length() > 0 && myId.equals(id);
	}

	boolean IsLoggedIn()
	{
		return GetMyId().length() > 0;
	}

	/** The signed-in user from the preferences, anyone else from the users the sync brought. */
	boolean GetUserDataFromId(String id, UserData userData)
	{
		// For the signed-in user the preferences win over any users row of the same id.
		if (IsMyId(id))
		{
			SharedPreferences prefs = Prefs();
			userData.Set(id, prefs.getString("first", ""), prefs.getString("last", ""), prefs.getString("image", ""), prefs.getString("state", ""));
			return true;
		}
		// Other users come only from rows SyncNow stored; before the first sync nothing is found
		// and userData is left as it was.
		Cursor c = db.query("users", new String[] {"first", "last", "image", "state"}, "id=?", new String[] {id}, null, null, null);
		boolean bFound = c.moveToFirst();
		if (bFound)
			userData.Set(id, c.getString(0), c.getString(1), c.getString(2), c.getString(3));
		c.close();
		return bFound;
	}

	boolean Add(String table, String type, String tid, String idx, String oper, String val)
	{
		// priv rows go out with the normal sync.
		return AddWithPerm("priv", table, type, tid, idx, oper, val);
	}

	boolean AddWithPerm(String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		// The row is stamped with the signed-in id, "" when nobody is signed in.
		return AddWithPermForUser(GetMyId(), perm, table, type, tid, idx, oper, val);
	}

	/**
	 * "store" writes the item; "remove" deletes it when its perm never leaves the device, else keeps
	 * it as a removal to be sent. True when something changed.
	 */
	boolean AddWithPermForUser(String userId, String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		String[] key = new String[] {perm, table, type, tid, idx};
		// Quoting perm makes the text search exact: "privt" gives "'privt'", absent from the list,
		// so its row is deleted and nothing is kept, while "priv" falls through and is stored as a
		// pending removal, even when no row of that key existed.
		if (oper.equals("remove") && !SENT_PERMS.contains("'" + perm + "'"))
			return db.delete("items", KEY_WHERE, key) > 0;

		Cursor c = db.query("items", new String[] {"oper", "val"}, KEY_WHERE, key, null, null, null);
		// Same oper and val returns false without touching the row, so its ts and sent flag stay
		// and an already sent value is not queued again.
		boolean bSame = c.moveToFirst() && c.getString(0).equals(oper) && c.getString(1).equals(val);
		c.close();
		if (bSame)
			return false;

		// sent=0 queues the change for the next sync; the replace folds several unsent changes of
		// one key into the latest.
		StoreItem(new UserProfileItem(perm, table, type, tid, idx, oper, val), GetTime(context), userId, 0);
		return true;
	}

	/**
	 * Writes the item over the one of the same key; sent is 1 for what the server already has.
	 */
	private void StoreItem(UserProfileItem item, String ts, String userId, int sent)
	{
		ContentValues values = new ContentValues();
		values.put("perm", item.GetPerm());
		values.put("tbl", item.GetTable());
		values.put("type", item.GetType());
		values.put("tid", item.GetTid());
		values.put("idx", item.GetIdx());
		values.put("oper", item.GetOper());
		values.put("val", item.GetVal());
		values.put("ts", ts);
		values.put("userid", userId);
		values.put("sent", sent);
		// REPLACE deletes the row of the same key and inserts this one, so every column, including
		// userid, ts and sent, takes the new values.
		db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Removes every stored item of (table, type, tid), whatever its perm and idx. */
	boolean Remove(String table, String type, String tid)
	{
		String[] args = new String[] {table, type, tid};
		// First, rows of perms that never leave the device are deleted outright.
		int count = db.delete("items", "tbl=? AND type=? AND tid=? AND perm NOT IN " + SENT_PERMS, args);

		ContentValues values = new ContentValues();
		values.put("oper", "remove");
		values.put("val", "");
		values.put("ts", GetTime(context));
		values.put("sent", 0);
		// Then stored rows of sent perms become pending removals with an empty val and a new ts;
		// rows already holding "remove" keep their old ts. The count sums both steps: one privt
		// row deleted plus one priv row updated gives 2 and true.
		count += db.update("items", values, "tbl=? AND type=? AND tid=? AND oper='store' AND perm IN " + SENT_PERMS, args);
		return count > 0;
	}

	UserProfileItem GetItem(String table, String type, String tid)
	{
		UserProfileItem item = null;
		// Only stored rows count; the newest by ts across all perms and idx wins, and which of
		// several rows with the same ts comes back is not set by the query. Null when none.
		Cursor c = db.query("items", new String[] {"perm", "idx", "val"}, "tbl=? AND type=? AND tid=? AND oper='store'",
				new String[] {table, type, tid}, null, null, "ts DESC", "1");
		if (c.moveToFirst())
			item = new UserProfileItem(c.getString(0), table, type, tid, c.getString(1), "store", c.getString(2));
		c.close();
		return item;
	}

	private boolean Exists(String where, String[] args)
	{
		// Pending removals do not count, so a key whose last change was a removal reads as absent.
		Cursor c = db.query("items", new String[] {"tid"}, where + " AND oper='store'", args, null, null, null, "1");
		boolean bFound = c.moveToFirst();
		c.close();
		return bFound;
	}

	boolean ItemExists(String table, String type, String tid)
	{
		return Exists("tbl=? AND type=? AND tid=?", new String[] {table, type, tid});
	}

	boolean ItemExistsAtLeastOne(String table, String type, ArrayList<String> tids)
	{
		// One query per tid, stopping at the first hit; an empty list gives false.
		for (String tid : tids)
		{
			if (ItemExists(table, type, tid))
				return true;
		}
		return false;
	}

	boolean ItemExistsWithPerm(String perm, String type, String tid)
	{
		// Matches any table and idx.
		return Exists("perm=? AND type=? AND tid=?", new String[] {perm, type, tid});
	}

	boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx)
	{
		return Exists(KEY_WHERE, new String[] {perm, table, type, tid, idx});
	}

	/** The values of column `field` of the stored items of (table, type, tid); returns their count. */
	int FindItemsByTableTypeAndId(String table, String type, String tid, String field, ArrayList<String> list)
	{
		int count = 0;
		// All columns are fetched so field may name any of them; an unknown name gives index -1,
		// the loop never runs and 0 comes back. Results are appended to list, oldest ts first.
		Cursor c = db.query("items", null, "tbl=? AND type=? AND tid=? AND oper='store'", new String[] {table, type, tid}, null, null, "ts");
		int column = c.getColumnIndex(field);
		while (column >= 0 && c.moveToNext())
		{
			list.add(c.getString(column));
			count++;
		}
		c.close();
		return count;
	}

	/** Distinct tids of the stored items (tids) with their latest ts (timestamps), newest first. */
	void GetDistinctFieldArrayFromTypeOrderedByTs(String table, String type, ArrayList<String> tids, ArrayList<String> timestamps)
	{
		// Grouping keeps one row per tid with its largest ts: tid A at ts 100 and 300 and B at 200
		// give A with 300, then B with 200. Both lists are appended to, position for position.
		Cursor c = db.rawQuery("SELECT tid, MAX(ts) AS last FROM items WHERE tbl=? AND type=? AND oper='store' GROUP BY tid ORDER BY last DESC",
				new String[] {table, type});
		while (c.moveToNext())
		{
			tids.add(c.getString(0));
			timestamps.add(c.getString(1));
		}
		c.close();
	}

	/**
	 * Stores or removes one item per tid as syncModes says, then hands every merged item to the
	 * registered handlers.
	 */
	void MergeItems(String user, String perm, String table, String type, String[] tids, String idx, String[] vals, String[] syncModes)
	{
		ArrayList<UserProfileItem> items = new ArrayList<UserProfileItem>();
		for (int i = 0; i < tids.length; i++)
		{
			// Any mode other than "store" gets an empty val, and the mode is passed on as the
			// oper.
			String val = syncModes[i].equals("store") ? vals[i] : "";
			// Each merged item goes through AddWithPerm, so a changed one is stored with sent=0
			// under the signed-in id and a removal of a device-only perm deletes its row.
			AddWithPerm(perm, table, type, tids[i], idx, syncModes[i], val);
			items.add(new UserProfileItem(perm, table, type, tids[i], idx, syncModes[i], val));
		}
		// Handlers hear every item after all are stored, on the calling thread, including items
		// AddWithPerm found unchanged.
		for (UserProfileItem item : items)
		{
			for (UserProfileHandler handler : new ArrayList<UserProfileHandler>(handlers))
				handler.UserProfileUpdate(context, item);
		}
	}

	void AddComment(Context context, String userId, String table, String tid, String ts, String msg)
	{
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("tbl", table);
		values.put("tid", tid);
		values.put("ts", ts);
		values.put("val", msg);
		// A comment with the same author, item and ts replaces the earlier text; nothing here
		// queues it for sending.
		db.insertWithOnConflict("comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void RemoveComment(Context context, String userId, String table, String tid, String ts)
	{
		// Only the comment with exactly this author, item and ts is removed.
		db.delete("comments", "userid=? AND tbl=? AND tid=? AND ts=?", new String[] {userId, table, tid, ts});
	}

	/** Fills list with the comments of the item (keys val, userid, ts), oldest first. */
	int GetComments(Context context, String table, String tid, ArrayList<Map<String,String>> list)
	{
		// The list is cleared first, so the count returned is also its size.
		list.clear();
		Cursor c = db.query("comments", new String[] {"val", "userid", "ts"}, "tbl=? AND tid=?", new String[] {table, tid}, null, null, "ts");
		while (c.moveToNext())
		{
			Map<String,String> comment = new HashMap<String,String>();
			comment.put("val", c.getString(0));
			comment.put("userid", c.getString(1));
			comment.put("ts", c.getString(2));
			list.add(comment);
		}
		c.close();
		return list.size();
	}

	void Register(UserProfileHandler handler)
	{
		// Registering the same handler twice keeps one entry, so it is called once per event.
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	void UnRegister(UserProfileHandler handler)
	{
		handlers.remove(handler);
	}

	/**
	 * Sends the unsent items of the mode to the sync server and stores what it answers, on the sync
	 * thread; the handlers hear of it on the main thread. While nobody is signed in nothing is sent:
	 * the sync fails and the items wait.
	 */
	void Sync(final Context context, final String syncType)
	{
		// Returns at once; the single thread runs queued syncs one at a time.
		syncThread.execute(new Runnable()
		{
			public void run()
			{
				SyncNow(context, syncType);
			}
		});
	}

	private void SyncNow(final Context context, String syncType)
	{
		// Callbacks are posted to the main looper whatever thread runs this.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The HTTP status when the server answered with another, else -1.
		final int[] errCode = new int[] {-1};
		try
		{
			// Throwing sends the run to the failure path with errCode -1; unsent rows keep sent=0
			// and wait.
			if (!IsLoggedIn())
				throw new IOException("Nobody is signed in");
			SharedPreferences prefs = Prefs();
			JSONObject user = new JSONObject();
			user.put("id", GetMyId());
			for (String key : new String[] {"first", "last", "image", "state"})
				user.put(key, prefs.getString(key, ""));

			// "disc" sends only disc rows; any other syncType sends priv and nto rows.
			String perms = syncType.equals("disc") ? "('disc')" : "('priv','nto')";
			// Holds the key, oper and val of each posted row so that only rows still holding that
			// same change are marked sent.
			ArrayList<String[]> sentKeys = new ArrayList<String[]>();
			JSONArray items = new JSONArray();
			Cursor c = db.query("items", new String[] {"perm", "tbl", "type", "tid", "idx", "oper", "val", "ts"},
					"sent=0 AND perm IN " + perms, null, null, null, "ts");
			while (c.moveToNext())
			{
				JSONObject item = new JSONObject();
				item.put("perm", c.getString(0)).put("table", c.getString(1)).put("type", c.getString(2))
					.put("tid", c.getString(3)).put("idx", c.getString(4)).put("oper", c.getString(5))
					.put("val", c.getString(6)).put("ts", c.getString(7));
				items.put(item);
				sentKeys.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)});
			}
			c.close();

			JSONObject request = new JSONObject();
			// since is kept per mode, as since_<syncType>, and is "0" before that mode's first
			// success.
			request.put("user", user).put("mode", syncType).put("since", prefs.getString("since_" + syncType, "0")).put("items", items);

			HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationData.GetDefine(context, "EP_SYNC_URL")).openConnection();
			// A connect or read timeout of 15 s throws, which ends in the failure path.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			// A status other than 200 keeps its code for the failure handlers; nothing is marked
			// sent.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				errCode[0] = conn.getResponseCode();
				throw new IOException(conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				body.write(buffer, 0, n);
			in.close();
			conn.disconnect();
			// A body that is not a JSON object throws here, before anything is marked sent.
			JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));

			// What was sent is marked, unless it changed in the meantime.
			ContentValues sent = new ContentValues();
			sent.put("sent", 1);
			for (String[] key : sentKeys)
				db.update("items", sent, KEY_WHERE + " AND oper=? AND val=?", key);

			// users and items are required; each user replaces the directory row of its id, and
			// its name is "first last" trimmed, so first "Ann" and last "" give "Ann".
			JSONArray users = answer.getJSONArray("users");
			for (int i = 0; i < users.length(); i++)
			{
				JSONObject u = users.getJSONObject(i);
				UserData userData = new UserData();
				userData.Set(u.getString("id"), u.optString("first"), u.optString("last"), u.optString("image"), u.optString("state"));
				ContentValues values = new ContentValues();
				values.put("id", userData.GetId());
				values.put("name", userData.GetName());
				values.put("first", userData.GetFirst());
				values.put("last", userData.GetLast());
				values.put("image", userData.GetImage());
				values.put("state", userData.GetState());
				db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}

			final ArrayList<UserProfileItem> received = new ArrayList<UserProfileItem>();
			JSONArray answerItems = answer.getJSONArray("items");
			for (int i = 0; i < answerItems.length(); i++)
			{
				JSONObject it = answerItems.getJSONObject(i);
				UserProfileItem item = new UserProfileItem(it.getString("perm"), it.getString("table"), it.getString("type"),
						it.getString("tid"), it.getString("idx"), it.getString("oper"), it.optString("val"));
				String userId = it.optString("userid");
				// For comment items idx carries the comment's ts; a removal deletes the comment of
				// that item and ts whoever wrote it.
				if (item.GetType().equals("comment"))
				{
					if (item.GetOper().equals("store"))
						AddComment(context, userId, item.GetTable(), item.GetTid(), item.GetIdx(), item.GetVal());
					else
						db.delete("comments", "tbl=? AND tid=? AND ts=?", new String[] {item.GetTable(), item.GetTid(), item.GetIdx()});
				}
				// Every received item, comments included, is stored with sent=1 so it is not
				// posted back, and it replaces any local unsent change of the same key; a missing
				// ts takes the local time.
				StoreItem(item, it.optString("ts", GetTime(context)), userId, 1);
				received.add(item);
			}
			// commit writes synchronously on the sync thread before the handlers are told; the
			// answer's ts is required.
			prefs.edit().putString("since_" + syncType, answer.getString("ts")).putString("lastts", GetTime(context)).commit();

			mainHandler.post(new Runnable()
			{
				public void run()
				{
					// The handlers are copied when this runs on the main thread, not when the sync
					// ends; every item is delivered before any success call, which comes even when
					// nothing was received.
					ArrayList<UserProfileHandler> listeners = new ArrayList<UserProfileHandler>(handlers);
					for (UserProfileItem item : received)
					{
						for (UserProfileHandler handler : listeners)
							handler.UserProfileUpdate(context, item);
					}
					for (UserProfileHandler handler : listeners)
						handler.UserProfileSyncSuccess();
				}
			});
		}
		catch (final Exception e)
		{
			// Logged only when EP_DEBUG is set; the handlers hear of every failure either way.
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Sync " + syncType + ": " + e);
			mainHandler.post(new Runnable()
			{
				public void run()
				{
					// Catching Exception routes JSON, network and runtime errors alike here, each
					// reported to every handler with the saved status or -1.
					for (UserProfileHandler handler : new ArrayList<UserProfileHandler>(handlers))
						handler.UserProfileSyncFailure(errCode[0], e.toString());
				}
			});
		}
	}
}
