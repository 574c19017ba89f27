package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every screen. onCreate runs the template: BeforeActivityCreated (false ends the screen),
 * then, when the screen has a handler, SetHandler wraps the list definition the framework made and
 * its result becomes the content, then BuildActivityAfterViewsCreated and the optional expensive
 * operation on a background thread.
 */
public abstract class NorbeRaActivity extends Activity implements View.OnClickListener
{
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	protected String urn = "";

	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A false result finishes the screen before any view is built or any later step runs.
		if (!BeforeActivityCreated(savedInstanceState))
		{
			finish();
			return;
		}

		if (HasHandler())
		{
			DefinesView list;
			// A screen that implements DefinesExpListViewHandler gets the expandable list. Every
			// other screen gets the plain list.
			if (this instanceof DefinesExpListViewHandler)
				list = new DefinesExpListView(this);
			else
				list = new DefinesListView(this);

			// The default SetHandler returns the list itself; an override may wrap it in a larger
			// layout.
			DefinesView content = SetHandler(list);
			setContentView(content.BuildView(this));
		}

		// Runs after the content view exists. When HasHandler is false, it runs with no content
		// view set.
		BuildActivityAfterViewsCreated();

		if (ExpensiveOperationExists(savedInstanceState))
			RunExpensiveOperationInThread(savedInstanceState);
	}

	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return true;
	}

	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	protected boolean HasHandler()
	{
		return false;
	}

	protected DefinesView SetHandler(DefinesView definesView)
	{
		return definesView;
	}

	public void CallDidYouKnow(Context context, int index)
	{
	}

	/**
	 * Shows the tip once per key; the keys already shown are kept in the preferences.
	 */
	public static void DidYouKnow(Context context, String key, String message)
	{
		// The key is marked as shown before the toast appears, so each tip appears at most once
		// even if the toast is cut short.
		SharedPreferences prefs = context.getSharedPreferences("didyouknow", Context.MODE_PRIVATE);
		if (prefs.getBoolean(key, false))
			return;

		prefs.edit().putBoolean(key, true).apply();
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	protected boolean ExpensiveOperationExists(Bundle savedInstanceState)
	{
		return false;
	}

	protected boolean RunExpensiveOperation(Bundle savedInstanceState)
	{
		return true;
	}

	/**
	 * Shows the progress indicator, runs RunExpensiveOperation on a new thread and then reports
	 * to ExpensiveOperationFinished on the main thread.
	 */
	protected void RunExpensiveOperationInThread(final Bundle savedInstanceState)
	{
		// An indicator that is already shown is reused, so overlapping runs share one dialog.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "", "", true);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// This runs off the main thread and must not touch views. The result is handed
				// back on the main thread.
				final boolean bSuccess = RunExpensiveOperation(savedInstanceState);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ExpensiveOperationFinished(bSuccess, savedInstanceState);
					}
				});
			}
		}).start();
	}

	public void ExpensiveOperationFinished(boolean success, Bundle savedInstanceState)
	{
		// Overrides must call this, or the progress indicator stays on screen.
		DismissProgressBar();
	}

	protected void DismissProgressBar()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected boolean IsRoot()
	{
		return isTaskRoot();
	}

	public void SearchOverlayItemSelected(String uid)
	{
	}

	public boolean ShowScheduleFilterOption()
	{
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// The literal comes first in the comparison, so a view without a tag is simply ignored.
		if ("HomeButton".equals(v.getTag()))
			finish();
	}
}
