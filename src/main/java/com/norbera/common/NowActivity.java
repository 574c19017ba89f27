/*
 * Shows the Now screen: a single-line search field above one list whose positions are split across
 * the feeds in the order they were added, each feed taking as many consecutive positions as its
 * GetNumItems reports. Typing passes the term to the feeds that answer searches and refreshes the
 * list, and scrolling marks every feed in use until the list is idle again. While the screen is
 * resumed, each feed gets timer callbacks on the main thread at its own interval, and all pending
 * callbacks are dropped on pause.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The Now screen: a search field over one list that shows the rows of every feed in turn. The
 * search term goes to the feeds that answer searches; feeds redraw through NowFeedUpdate and get
 * TimerUpdate at their own intervals while the screen is shown.
 */
public class NowActivity extends NorbeRaActivity
	implements NowFeedHandler, DefinesListViewHandler
{
	/**
	 * The order of this list is the order of the feeds' rows in the list view.
	 */
	private ArrayList<NowFeedInterface> feeds = new ArrayList<NowFeedInterface>();
	private CustomViewAdapter listViewAdapter = null;
	/**
	 * Bound to the main looper, so TimerUpdate runs on the UI thread and may touch views.
	 */
	private Handler timerHandler = new Handler(Looper.getMainLooper());

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// The feed gets this activity both as its screen and as the handler that its NowFeedUpdate
		// calls reach.
		feeds.add(new SpeakerSearchFeed(this, this));
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR));

		EditText searchEt = new EditText(this);
		searchEt.setSingleLine(true);
		searchEt.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				SetSearchTerm(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});
		layout.addView(searchEt);

		ListView lv = new ListView(this);
		lv.setAdapter(GetListViewAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefinesListViewOnItemClick(view, position);
			}
		});
		// The feeds hold back their redraws while the list is being scrolled.
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				for (NowFeedInterface feed : feeds)
					((NowFeedClass) feed).SetInUse(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		layout.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(layout);
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		for (NowFeedInterface feed : feeds)
		{
			int seconds = feed.GetFirstTimerInterval();
			// A first interval of 0 falls back to the regular interval; if that is 0 too,
			// StartTimer schedules nothing for this feed.
			if (seconds == 0)
				seconds = feed.GetTimerInterval();
			StartTimer(feed, seconds);
		}
	}

	@Override
	public void onPause()
	{
		// Passing null removes every pending timer runnable, which ends each feed's chain until
		// onResume starts it again.
		timerHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	private void StartTimer(final NowFeedInterface feed, int seconds)
	{
		// Zero or a negative value means no timer, and this is also where a repeating chain stops.
		if (seconds <= 0)
			return;

		timerHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				((NowFeedClass) feed).TimerUpdate(NowActivity.this);
				// Each tick schedules the next one with the feed's regular interval, read again on
				// every tick.
				StartTimer(feed, feed.GetTimerInterval());
			}
		}, seconds * 1000L);
	}

	private void SetSearchTerm(String term)
	{
		for (NowFeedInterface feed : feeds)
		{
			if (feed.RespondsToQueryType(NowFeedQueryType.NowFeedQuerySearch))
				feed.SetSearchTerm(this, term);
		}
		// Redraws so the list recounts the feeds' rows under the new term.
		GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * The feed that shows the list position, with the feed's own row in row[0].
	 */
	private NowFeedInterface FeedForPosition(int position, int[] row)
	{
		// Walks the feeds, subtracting each one's count: with counts 3 and 5, position 4 misses
		// the first feed (4 is not below 3), becomes 1 and lands in the second. A position past
		// the total returns null.
		row[0] = position;
		for (NowFeedInterface feed : feeds)
		{
			int numItems = feed.GetNumItems(this);
			if (row[0] < numItems)
				return feed;
			row[0] -= numItems;
		}
		return null;
	}

	//==================================================================
	// NowFeedHandler
	//==================================================================
	@Override
	public void NowFeedUpdate(NowFeedInterface feed)
	{
		GetListViewAdapter().notifyDataSetChanged();
	}

	//==================================================================
	// DefinesListViewHandler
	//==================================================================
	@Override
	public View DefinesListViewItemView(View hintView, int position)
	{
		int[] row = new int[1];
		NowFeedInterface feed = FeedForPosition(position, row);
		return feed.GetView(this, this, row[0], "NowActivity");
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position)
	{
		int[] row = new int[1];
		NowFeedInterface feed = FeedForPosition(position, row);
		if (feed != null)
			feed.Selected(this, this, row[0], "NowActivity");
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// Created once, so the adapter set on the list is the same one that later
		// notifyDataSetChanged calls reach.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		// The same sum that FeedForPosition walks, so every position below this total maps to a
		// feed.
		int numItems = 0;
		for (NowFeedInterface feed : feeds)
			numItems += feed.GetNumItems(this);
		return numItems;
	}
}
