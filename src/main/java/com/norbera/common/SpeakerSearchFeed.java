/*
 * Supplies speaker results to a "now" feed for search queries. SetSearchTerm runs a table search
 * on last name, first name and description, storing matches in a preallocated list. Rows are then
 * served with a banner at row 0 and speakers from row 1. Image and speaker-view updates ask the
 * feed handler to refresh, but only while the feed is not in use.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SpeakerSearchFeed 
	extends NowFeedClass
	implements NowFeedInterface, ImageReceivedCallback, 
		DefinesSpeakerViewHandler
{
	private String searchTerm = "";
	private int timeInterval = 0;

	private int numSpeakers = 0;
	/**
	 * Preallocated result objects that GetTableSearch fills; row r of the feed reads entry r - 1.
	 */
	protected ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
	protected SpeakerTable speakerTable = null;

	/**
	 * Creates 30 empty SpeakerData entries up front so the search has objects to fill.
	 */
	SpeakerSearchFeed(Activity parent, NowFeedHandler handler)
	{
		super(parent, handler);

		speakerTable = (SpeakerTable) ApplicationData.GetTable(parent, "speakers");
		for (int i = 0; i < 30; i++)
			speakerDataList.add(new SpeakerData());
	}

	@Override
	public void SetSearchTerm(Context context, String term)
	{
		searchTerm = term;
		// The search runs as soon as the term is set, and numSpeakers is updated before any row
		// count is asked for.
		GetMatchingSpeakers(context);
	}

	protected int GetMatchingSpeakers(Context context) {
		if (ApplicationData.EP_DEBUG)
			Log.i("SpeakerSearchFeed", "Searching"); 
			
		// Adding matching speakers to array	
		String fields[] = new String[3];
		String values[] = new String[3];

		fields[0] = "lastname";
		fields[1] = "firstname";
		fields[2] = "description";

		values[0] = searchTerm;
		values[1] = searchTerm;
		values[2] = searchTerm;

		String order[] = new String[2];
		order[0] = "lastname";
		order[1] = "firstname";
		
		numSpeakers = speakerTable.GetTableSearch(fields, values, order, speakerDataList);

		return numSpeakers;
	}

    public int GetFirstTimerInterval()
    {
        return 0;
    }

    public int GetTimerInterval()
    {
        return timeInterval;
    }

    @Override
    public boolean RespondsToQueryType(NowFeedQueryType queryType)
    {
       // Only search queries are answered; other query types skip this feed.
       return queryType == NowFeedQueryType.NowFeedQuerySearch;
    }

    public View GetBannerView(Context context)
    {
		String title;
		title = ApplicationData.GetLayoutTitle(context, "Speakers");

		// A missing layout title, or the plain default "Speakers", is replaced by the localized
		// speakers caption.
		if (title.length() == 0 || title.equals("Speakers"))
			title = EPLocal.GetString(115);

        return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_speaker", title);
    }

	@Override
	public void setHandler(NowFeedHandler handler){
		this.nowFeedHandler = handler;	
	}

    @Override
    public int GetNumItems(Context context)
	{
        // One extra row for the banner, so 3 matches give 4 rows. With no matches the feed has no
        // rows at all, not even a banner.
        return numSpeakers > 0 ? numSpeakers + 1 : 0;
    }

    // Row 0 is the banner, speakers start at row 1
    @Override
    public void Selected(final Activity parent, Context context, int row, String caller)
	{
        // Row 0 is the banner and does nothing when selected.
        if (row != 0) {
			SpeakerData speakerData = (SpeakerData)speakerDataList.get(row - 1);
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(parent, speakerData.GetId(), null);
        }
    }

    @Override
    public View GetView(NowActivity parent, Context context, int row, String caller)
	{
        View view;
        if(row == 0)
		{
            view = GetBannerView(context);

        } else {
			SpeakerData speakerData = (SpeakerData)speakerDataList.get(row - 1);

			view = NorbeRaViewFactory.CreateSpeakerCellView(parent, speakerData,
                    this);
        }

        return view;
    }

	@Override
    protected void TimerUpdate(Context context) {
	}

	//------------------------------------------------------------------------------
	// ImageReceivedCallback
	//------------------------------------------------------------------------------
    @Override
    public void onImageReceived(Activity caller, ImageDisplayer imageView)
    {
        // Refreshes the feed only while it is not in use, so a redraw is not forced in the middle
        // of an interaction.
        if(InUse() == false)
        {
            if (ApplicationData.EP_DEBUG)
                 Log.i("SpeakerSearchFeed", "onImageReceived"); 
        	
            nowFeedHandler.NowFeedUpdate(this);
        }
    }

    //------------------------------------------------------------------------------
	// DefinesSpeakerViewHandler
	//------------------------------------------------------------------------------
	@Override
	public void OnDefinesSpeakerViewUpdate(String url) {
		if (InUse() == false) {
			nowFeedHandler.NowFeedUpdate(this);
		}
	}

	@Override
    // Implement DefinesSpeakerViewHandler image failed callback
	public void OnDefinesSpeakerViewUpdateFailed(String url) {
	}

	@Override
	// Implement DefinesSpeakerViewHandler speaker image click callback
	public void OnDefinesSpeakerImageClick() {
	}
}
