/*
 * Holds process-wide state behind static getters. onCreate stores the instance, loads the settings
 * into defines, copies the flags into the public fields and resets every cache. Tables,
 * notification managers and category files are then created on first request under the class lock
 * and reused, and all tables share one database made with the first of them. Bitmap, drawable and
 * define lookups read the assets, resources and settings directly, with no caching.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The application object. onCreate reads the settings file of the assets and sets up what the
 * static calls of every screen need: the user profile, the sync manager and its background run,
 * and empty caches for the tables, the category files and the managers, which are created on first
 * use.
 */
public class ApplicationData extends Application
{
	/**
	 * Static so that code without the instance can test it; false until onCreate reads EP_DEBUG.
	 */
	public static boolean EP_DEBUG = false;

	/**
	 * onCreate overwrites each of these fields with its setting, so a key the file lacks leaves ""
	 * or false rather than these defaults.
	 */
	public String EP_BACKGROUND_COLOR = "#FFFFFF";
	public String EP_FOREGROUND_COLOR = "#000000";
	public String EP_SESSION_FILTER_URN = "";
	public String EP_SUBSESSION_TITLE = "";
	public boolean EP_HIDE_SCHEDULE_BUTTON = false;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS = false;
	public boolean EP_HIDE_ALL_NOTE_HANDOUTS = false;
	public boolean EP_HIDE_NEAR_ME = false;
	public boolean EP_ENABLE_SESSION_FILTERING = false;

	private static ApplicationData app = null;
	private static Properties defines = new Properties();
	private static NorbeRaDatabase database = null;
	private static HashMap<String, NorbeRaTable> tables = new HashMap<String, NorbeRaTable>();
	private static UserProfile userProfile = null;
	private static EPConnectDataMgr connectDataMgr = null;
	private static AgendaNotificationMgr agendaNotificationMgr = null;
	private static MessageNotificationMgr messageNotificationMgr = null;
	private static ExhCategoriesXml exhCategoriesXml = null;
	private static CategoriesXml categoriesXml = null;
	private static MapsXml mapsXml = null;

	private DownloadLibrary imageLibrary = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first so the static getters that rely on app work for the objects created further
		// down in onCreate.
		app = this;

		// When the asset is missing or unreadable the error is logged and defines stays empty, so
		// every GetDefine gives "" and every flag is false.
		defines = new Properties();
		try
		{
			InputStream in = getAssets().open("settings.properties");
			defines.load(in);
			in.close();
		}
		catch (Exception e)
		{
			Log.e("ApplicationData", "settings.properties: " + e.getLocalizedMessage());
		}

		// Only the exact text "true" turns a flag on, after trimming; "TRUE" or "1" leave it
		// false.
		EP_DEBUG = GetDefine(this, "EP_DEBUG").equals("true");
		EP_BACKGROUND_COLOR = GetDefine(this, "EP_BACKGROUND_COLOR");
		EP_FOREGROUND_COLOR = GetDefine(this, "EP_FOREGROUND_COLOR");
		EP_SESSION_FILTER_URN = GetDefine(this, "EP_SESSION_FILTER_URN");
		EP_SUBSESSION_TITLE = GetDefine(this, "EP_SUBSESSION_TITLE");
		EP_HIDE_SCHEDULE_BUTTON = GetDefine(this, "EP_HIDE_SCHEDULE_BUTTON").equals("true");
		EP_HIDE_ALL_LIKE_HANDOUTS = GetDefine(this, "EP_HIDE_ALL_LIKE_HANDOUTS").equals("true");
		EP_HIDE_ALL_NOTE_HANDOUTS = GetDefine(this, "EP_HIDE_ALL_NOTE_HANDOUTS").equals("true");
		EP_HIDE_NEAR_ME = GetDefine(this, "EP_HIDE_NEAR_ME").equals("true");
		EP_ENABLE_SESSION_FILTERING = GetDefine(this, "EP_ENABLE_SESSION_FILTERING").equals("true");

		// Every static cache starts empty, so each start of the application works on its own files.
		database = null;
		// Keyed by table name; GetTable fills it.
		tables = new HashMap<String, NorbeRaTable>();
		agendaNotificationMgr = null;
		messageNotificationMgr = null;
		exhCategoriesXml = null;
		categoriesXml = null;
		mapsXml = null;

		// The sync manager registers itself with the profile, so the profile comes first.
		userProfile = new UserProfile(this);
		connectDataMgr = new EPConnectDataMgr();
		EPAlarmReceiver.ScheduleRun(this);
	}

	/**
	 * Returns the instance stored by onCreate whatever context is passed, and null before onCreate
	 * has run.
	 */
	public static ApplicationData Get(Context context)
	{
		return app;
	}

	public static Context GetCurrentContext()
	{
		return app;
	}

	/**
	 * A key that the settings file does not hold gives "".
	 */
	public static String GetDefine(Context context, String key)
	{
		// Trimming matters because Properties keeps trailing spaces of a value: "EP_DEBUG=true  "
		// still reads as "true".
		return defines.getProperty(key, "").trim();
	}

	public static String GetLayoutTitle(Context context, String layoutName)
	{
		// Example: layoutName "Favorites" looks up the key LAYOUT_TITLE_Favorites.
		return GetDefine(context, "LAYOUT_TITLE_" + layoutName);
	}

	/**
	 * title is an out parameter of length at least one; it always receives the title, possibly "",
	 * and the result is true only when one is set.
	 */
	public static boolean GetFavoritesTitle(Context context, String[] title)
	{
		title[0] = GetLayoutTitle(context, "Favorites");
		return title[0].length() > 0;
	}

	public static boolean IsEvent(Context context)
	{
		return GetDefine(context, "EP_IS_EVENT").equals("true");
	}

	public String GetDomain(Context context)
	{
		return GetDefine(context, "ROOT_DOMAIN");
	}

	/**
	 * Synchronized so two threads asking for the same name get one table object and one shared
	 * database.
	 */
	public static synchronized NorbeRaTable GetTable(Context context, String tableName)
	{
		NorbeRaTable table = tables.get(tableName);
		if (table == null)
		{
			if (database == null)
				database = new NorbeRaDatabase(app);

			// Any name other than these seven gives null and nothing is cached, so a later call
			// for it tries again.
			if (tableName.equals("speakers"))
				table = new SpeakerTable(database, tableName);
			else if (tableName.equals("agenda"))
				table = new AgendaTable(database, tableName);
			else if (tableName.equals("media"))
				table = new MediaTable(database, tableName);
			else if (tableName.equals("org"))
				table = new OrgTable(database, tableName);
			else if (tableName.equals("exhibitors"))
				table = new ExhibitorsTable(database, tableName);
			else if (tableName.equals("maps"))
				table = new MapsTable(database, tableName);
			else if (tableName.equals("mapfiles"))
				table = new MapFilesTable(database, tableName);

			if (table != null)
				tables.put(tableName, table);
		}
		return table;
	}

	public static UserProfile GetUserProfile()
	{
		return userProfile;
	}

	public static EPConnectDataMgr GetEPConnectDataManager()
	{
		return connectDataMgr;
	}

	/**
	 * Created once per process run, after onCreate has reset it to null.
	 */
	public static synchronized AgendaNotificationMgr GetAgendaNotificationMgr(Context context)
	{
		if (agendaNotificationMgr == null)
			agendaNotificationMgr = new AgendaNotificationMgr();
		return agendaNotificationMgr;
	}

	public static synchronized MessageNotificationMgr GetMessageNotificationMgr(Context context)
	{
		if (messageNotificationMgr == null)
			messageNotificationMgr = new MessageNotificationMgr();
		return messageNotificationMgr;
	}

	/**
	 * Each screen gets its own manager, because the manager reports to that screen.
	 */
	public static RemoteScheduleManager GetRemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean flag)
	{
		return new RemoteScheduleManager(activity, handler, flag);
	}

	/**
	 * Held on the instance rather than statically, so it is reached through Get(context).
	 */
	public synchronized DownloadLibrary GetImageLibrary(Context context)
	{
		if (imageLibrary == null)
			imageLibrary = new DownloadLibrary(this);
		return imageLibrary;
	}

	public static synchronized ExhCategoriesXml GetExhCategoriesXml(Context context)
	{
		if (exhCategoriesXml == null)
			exhCategoriesXml = new ExhCategoriesXml(app);
		return exhCategoriesXml;
	}

	public static synchronized CategoriesXml GetCategoriesXml(Context context)
	{
		if (categoriesXml == null)
			categoriesXml = new CategoriesXml(app);
		return categoriesXml;
	}

	public static synchronized MapsXml GetMapsXml(Context context)
	{
		if (mapsXml == null)
			mapsXml = new MapsXml(app);
		return mapsXml;
	}

	/**
	 * Reads assets/images/<name>.png; null when there is no such image.
	 */
	public static Bitmap GetBitmap(String name, Context context)
	{
		// Example: "logo" reads assets/images/logo.png.
		return GetBitmapFromAssetImages("images/" + name + ".png", context);
	}

	public static Bitmap GetBitmapFromAssetImages(String path, Context context)
	{
		// Stays null when the asset cannot be opened, and decodeStream also returns null for data
		// that is not an image; the path is logged only in debug.
		Bitmap bitmap = null;
		try
		{
			InputStream in = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (Exception e)
		{
			if (EP_DEBUG)
				Log.e("ApplicationData", "GetBitmapFromAssetImages: " + path);
		}
		return bitmap;
	}

	/**
	 * The drawable resource of that name, 0 for "" or an unknown name.
	 */
	public static int GetDrawableResource(String name, Context context)
	{
		if (name == null || name.length() == 0)
			return 0;
		// getIdentifier returns 0 when the package has no drawable of that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
