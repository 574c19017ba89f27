package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The event database ("event.db"). When it has no tables yet, the schema of assets/schema.sql
 * (statements ending with ";" at the end of a line) is created.
 */
public class NorbeRaDatabase
{
	private SQLiteDatabase database = null;

	NorbeRaDatabase(Context context)
	{
		// Kept in the app's private storage.
		database = context.openOrCreateDatabase("event.db", Context.MODE_PRIVATE, null);

		// Android adds its own "android_metadata" table to every database.
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata'", null);
		cursor.moveToFirst();
		int numTables = cursor.getInt(0);
		cursor.close();

		// A database that already has tables is left exactly as it is; schema.sql is read only for
		// an empty one.
		if (numTables == 0)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("schema.sql"), StandardCharsets.UTF_8));
				String statement = "";
				String line;
				while ((line = reader.readLine()) != null)
				{
					statement += line + "\n";
					// A statement ends at a line whose trimmed text ends with ";". Statements
					// spanning several lines are joined, and text after the last ";" is never
					// executed.
					if (line.trim().endsWith(";"))
					{
						database.execSQL(statement);
						statement = "";
					}
				}
				reader.close();
			}
			catch (Exception e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("NorbeRaDatabase", "schema.sql: " + e.getLocalizedMessage());
			}
		}
	}

	void CloseCursor(Cursor cursor)
	{
		cursor.close();
	}

	Cursor GetCursor(String query)
	{
		return GetCursor(query, null);
	}

	Cursor GetCursor(String query, String[] args)
	{
		return database.rawQuery(query, args);
	}

	int GetList(String query, ArrayList<String> list)
	{
		// This overload always empties the list first.
		return GetList(query, null, list, true);
	}

	/**
	 * Adds the first column of each row to the list, after emptying it when clear is set.
	 * Returns the number of rows read.
	 */
	int GetList(String query, ArrayList<String> list, boolean clear)
	{
		return GetList(query, null, list, clear);
	}

	int GetList(String query, String[] args, ArrayList<String> list, boolean clear)
	{
		if (clear)
			list.clear();

		Cursor cursor = database.rawQuery(query, args);
		int count = 0;
		while (cursor.moveToNext())
		{
			String value = cursor.getString(0);
			// A NULL first column is stored as "".
			list.add(value == null ? "" : value);
			count++;
		}
		cursor.close();
		return count;
	}
}
