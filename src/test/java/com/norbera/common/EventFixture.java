package com.norbera.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.robolectric.Shadows;

import stubs.StandInServer;

/**
 * What the host does for a test or a run: the sample event's data, the stand-in server and the
 * signed-in user.
 */
public class EventFixture
{
	/** Runs stubs/sample-event.sql on the event database that the app has opened. */
	public static void LoadSampleEvent(Context context) throws Exception
	{
		// Opening a table makes the app create event.db, and the statements below need that file
		// to exist.
		ApplicationData.GetTable(context, "speakers");
		String sql = new String(Files.readAllBytes(new File("stubs/sample-event.sql").toPath()), StandardCharsets.UTF_8);
		// Splits on a semicolon at the end of a line, so a semicolon inside a line stays part of
		// its statement.
		ExecSQL(context, sql.split(";\\s*\n"));
	}

	/** Runs statements on the event database, as a new download of the event would change it. */
	public static void ExecSQL(Context context, String... statements)
	{
		// A separate connection with no transaction: each statement applies on its own, and a
		// failing one leaves the earlier ones in place.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("event.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String statement : statements)
		{
			// Blank pieces, such as the one after the last ";", are skipped.
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		}
		db.close();
	}

	/** The stand-in server on the port of the ROOT_DOMAIN setting, serving stubs/www. */
	public static StandInServer StartServer() throws Exception
	{
		// Uri.getPort gives -1 when the setting names no port.
		int port = Uri.parse(ApplicationData.GetDefine(null, "ROOT_DOMAIN")).getPort();
		StandInServer server = new StandInServer(new File("stubs/www"), port);
		server.start();
		return server;
	}

	public static void SignIn(Context context, String id, String first, String last, String state)
	{
		// commit writes synchronously, so the next call already sees the new user; the image and
		// every unset field become empty.
		context.getSharedPreferences("userprofile", Context.MODE_PRIVATE).edit()
			.putString("myid", id).putString("first", first).putString("last", last)
			.putString("image", "").putString("state", state).commit();
	}

	/** Runs the main looper until the condition holds (background work ends there), 10 s at most. */
	public static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// At most 500 rounds of 20 ms each, which is 10 s; idling the main looper lets callbacks
		// posted by background work run.
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		Assert.assertTrue(condition.call());
	}
}
