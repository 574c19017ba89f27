/*
 * Shows one agenda session as a single scrolling list, one row per item: category banners, an ad,
 * the title, time and location, a row of handout buttons, speakers, exhibitors, the description,
 * media, sub-sessions and the latest comment. BeforeActivityCreated reads the session uid from the
 * intent, loads the agenda row and fills the speaker, org, media and sub-session lists and their
 * counts. The Get*Pos and *Pos helpers turn those counts into row boundaries, which
 * DefinesListViewItemView uses to build rows and DefinesListViewOnItemClick uses to react to taps.
 * The counts must be set before the list asks for rows, because every boundary is derived from
 * them. Handout buttons change like, note, credit and schedule items in the user profile through
 * public static helpers. Image-download, ad and schedule-sync callbacks redraw the list through
 * the shared adapter.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Each implemented interface is a callback route back into this screen: list rows, handout
 * buttons, ad data, speaker and image views, the image download library, the remote schedule
 * manager and plain button presses.
 */
public class SessionViewActivity extends BaseDetailActivity
    implements DefinesListViewHandler,
               DefinesHandoutViewHandler,
               AdDataHandler,
               DefinesSpeakerViewHandler,
               DefinesImageViewHandler,
               DownloadLibraryHandler,
               IcsManagerHandler,
               DefinesButtonPressHandler
{
    /**
     * Message codes handled by the static handler below; the handler ignores any other value of
     * msg.what.
     */
    public final static int MSG_SCHEDULE_ADDED         = 0;
    public final static int MSG_SCHEDULE_REMOVED       = 1;

    /**
     * Shared by every instance because it is static. It uses Handler's no-argument constructor, so
     * it is tied to the looper of the thread that first loads this class. The toast goes to
     * whatever context ApplicationData reports as current, not to a particular activity.
     */
    public static Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Each handled code shows one localized string as a long toast.
            switch( msg.what )
            {
                case MSG_SCHEDULE_ADDED:
                    Toast.makeText (ApplicationData.GetCurrentContext(), EPLocal.GetString(272), Toast.LENGTH_LONG).show(); 
                    break;
                case MSG_SCHEDULE_REMOVED:
                    Toast.makeText (ApplicationData.GetCurrentContext(), EPLocal.GetString(499), Toast.LENGTH_LONG).show(); 
                    break;                  
            }
        }
    };
    
    
    /**
     * The section a list position falls into, as worked out by GetRegion.
     */
    private enum Region
    {   
        AdRegion,
        BannerRegion,
        TitleRegion,
        LocationRegion,
        HandoutsRegion,
        SpeakerRegion,
        ExhibitorRegion,
        DescriptionRegion,
        MediaRegion,
        SubSessionRegion,
        
        /**
         * Returned by GetRegion when no tested section contains the position.
         */
        UnknownRegion,
        
        /**
         * Placed last, so its ordinal equals the number of entries declared before it.
         */
        NumRegions
    }
    
    /**
     * Filled by agendaTable.GetTableData in BeforeActivityCreated. Nearly every row and button
     * reads from it.
     */
    private AgendaData              agendaData = new AgendaData();
    private AgendaTable             agendaTable = null; 
    /**
     * Each list is presized with empty entries before a table call fills them, because the table
     * calls fill slots that already exist.
     */
    private ArrayList<TableData>    mediaDataList = new ArrayList<TableData>();
    private ArrayList<TableData>    speakerDataList = new ArrayList<TableData>();
    private ArrayList<TableData>    orgDataList = new ArrayList<TableData>(); 
    private ArrayList<TableData>    subSessionDataList = new ArrayList<TableData>();
    /**
     * Stays 0 until LoadSubSessionData sets it. It is 1 for a top-level session (the category
     * banner) and 2 for a sub-session (an extra sub-session title banner comes first). Every later
     * position is shifted by this value.
     */
    private int                     numCategoryBanners = 0;
    /**
     * numSpeakers and numOrg hold the counts the tables actually returned, so they match the
     * filled slots of their lists.
     */
    private int                     numSpeakers = 0;
    private int                     numOrg = 0;
    private int                     numMedia = 0;
    /**
     * numMedia and numSubSession each include one extra header row when they are non-zero. For
     * example, two media ids give numMedia = 3: one header row and two media rows.
     */
    private int                     numSubSession = 0;
    private int                     numComments = 0;
    
    /**
     * Set while the handout row is built, and only when the session location resolves on the maps
     * XML and has nearby locations.
     */
    private boolean                 bNearMeAvailable = false;

    /**
     * Copied from the agenda row. An empty string removes the description row and moves media up
     * by one position.
     */
    private String                  description = "";
    /**
     * True once the ad image is known to be local or AdDataUpdate has run. AdDataUpdate returns at
     * once when it is already true, so downloads are queued at most once.
     */
    private boolean                 adUpdated = false;
    /**
     * Only created lazily by the ad click handler. The ad row builds its own local AdData of the
     * same name.
     */
    private AdData                  adData = null;
    /**
     * Filled by MediaIdForSession and used by the "slides" and "mic" handout buttons respectively.
     */
    private MediaData               xpubMediaData = null;
    private MediaData               buyMediaData = null;
    
    private String                  activityTitle = "";
    /**
     * Session location string. It is assigned when the location row is built, and the map, near-me
     * and "loc" button code use it, so it stays empty until that row has been drawn.
     */
    private String                  loc = "";
    /**
     * Whether the location was found in the maps table. It is set when the handout row is built.
     */
    private boolean                 foundMapLocation = false;
    /**
     * Session id taken from the "uid" intent extra. It keys every profile item (like, note,
     * credit, schedule, comments) and is reassigned by the share button.
     */
    private String                  uid = "";
    /**
     * -1 means no ad has been picked yet. Once CreateAdView picks one, the same index is reused on
     * every redraw and by the ad click handler, so the shown ad and the tapped ad match.
     */
    private int                     adIndex = -1;
    
    /**
     * When true, the list ends with two extra rows: a comment banner and the latest comment.
     */
    private boolean                 bHasComment = false;
    
    /**
     * Holds only the newest comment, which is the last map returned by UserProfile.GetComments.
     * Keys read later are "val", "userid" and "ts".
     */
    private Map<String, String>     commentData = new HashMap<String, String>();
    
    /**
     * Created at the end of BeforeActivityCreated with this activity as its handler.
     * IcsManagerUpdated is its callback.
     */
    private RemoteScheduleManager   icsManager = null;
  
    ///////////////////////////////////////////////////////////////////////////////  
    // Helper Functions
    ///////////////////////////////////////////////////////////////////////////////
    public int GetCategoryPos( int pos ) {
        // Category banners start at position 0, so this is the identity. Every other start
        // position is chained from GetCategoryPos(0).
        return pos;
    }
    
    /**
     * Rows are laid out in this order: banners, ad, title, location, handouts, speakers,
     * exhibitors, optional description, media, sub-sessions, comment rows. Example: with 1 banner,
     * 2 speakers, 1 org, a non-empty description, numMedia 3, no sub-sessions and a comment, the
     * ad is at 1, title 2, location 3, handouts 4, speakers 5–6, exhibitor 7, description 8, media
     * 9–11, sub-sessions start and end at 12, comments 12–13, and there are 14 cells in total.
     */
    public int GetAdPos() {
        return GetCategoryPos(0) + numCategoryBanners;
    }
    
    public int GetTitlePos() {
        return GetAdPos() + 1;
    }
    
    public int GetLocationPos() {
        return GetTitlePos() + 1;
    }
    
    public int GetHandoutsPos() {
        return GetLocationPos() + 1;
    }
    
    public int GetSpeakerPos( int pos ) {
        return GetHandoutsPos() + 1 + pos;
    }
    
    public int GetExhibitorPos( int pos ) {
        return GetSpeakerPos(0) + numSpeakers + pos;
    }
    
    public int GetDescriptionPos() {
        return GetExhibitorPos(0) + numOrg;
    }
    
    public int GetMediaPos( int pos ) {
        // The description row takes one slot only when the text is non-empty. Otherwise media
        // starts exactly at the description position, and DescriptionPos reports false there.
        if( description.length() == 0 ) {
            return GetDescriptionPos() + pos;
        }
        else {
            return GetDescriptionPos() + 1 + pos;
        }
    }
    
    public int GetSubSessionPos( int pos ) {
        return GetMediaPos(0) + numMedia + pos;
    }
    
    public int GetCommentPos() { 
        return GetSubSessionPos(0) + numSubSession;
    }
    
    /**
     * Adds 2 rows (banner plus latest comment) when a comment exists, and none otherwise. This
     * value is the row count given to the list.
     */
    public int GetNumSessionCells() {
        if ( bHasComment == true ) {
            return GetCommentPos() + 2;
        } else {
            return GetCommentPos();
        }
    }
    
    /**
     * These index helpers give the offset inside a section. For media, sub-sessions and comments,
     * index 0 is the header or banner row, so the backing lists are read at index - 1.
     */
    public int GetSpeakerIndex( int pos ) {
        return pos - GetSpeakerPos(0);
    }
    
    public int GetSubSessionIndex( int pos ) {
        return pos - GetSubSessionPos(0);
    }
    
    public int GetExhibitorIndex( int pos ) {
        return pos - GetExhibitorPos(0);
    }
    
    public int GetMediaIndex( int pos ) {
        return pos - GetMediaPos(0);
    }
    
    
    public int GetCommentIndex( int pos ) { 
        return pos - GetCommentPos();
    }
    ///////////////////////////////////////////////////////////////////////////////
    // Position Checking Functions
    ///////////////////////////////////////////////////////////////////////////////    
    public boolean CategoryPos( int pos ) {
        // A half-open range [0, ad position), so it is empty when numCategoryBanners is 0.
        return pos >= GetCategoryPos(0) && pos < GetAdPos();
    }
    
    public boolean AdPos( int pos ) {
        return pos == GetAdPos();
    }
    
    public boolean TitlePos( int pos ) {
        return pos == GetTitlePos();
    }
    
    public boolean LocationPos( int pos ) {
        return pos == GetLocationPos();
    }
    
    public boolean HandoutsPos( int pos ) {
        return pos == GetHandoutsPos();
    }
    
    public boolean SpeakerPos( int pos ) {
        // Half-open ranges chained end to start, so a section whose count is 0 matches no
        // position.
        return pos >= GetSpeakerPos(0) && pos < GetExhibitorPos(0);
    }
    
    public boolean ExhibitorPos( int pos ) {
        return pos >= GetExhibitorPos(0) && pos < GetDescriptionPos();
    }
    
    public boolean DescriptionPos( int pos ) {
        // Needs both the exact position and non-empty text, because with an empty description this
        // position belongs to the first media row.
        return pos == GetDescriptionPos() && description.length() != 0;
    }
    
    public boolean MediaPos( int pos ) {
        return pos >= GetMediaPos(0) && pos < GetSubSessionPos(0);
    }
    
    public boolean SubSessionPos( int pos ) {
        return pos >= GetSubSessionPos(0) && pos < GetCommentPos();
    }
    
    public boolean CommentPos ( int pos ) {
        // Open-ended: any position at or past the comment start matches. For this reason it is the
        // last test in DefinesListViewItemView and in the click handler.
        return pos >= GetCommentPos();
        
    }
    
    /**
     * Returns the first match in this order. The sections do not overlap, so the order matters
     * only when counts are zero. Comment rows are not tested, so they come back as UnknownRegion.
     */
    public Region GetRegion( int pos ) {
        return
            AdPos(pos) ? Region.AdRegion :
            CategoryPos(pos) ? Region.BannerRegion :
            TitlePos(pos) ? Region.TitleRegion :
            LocationPos(pos) ? Region.LocationRegion :
            SpeakerPos(pos) ? Region.SpeakerRegion :
            SubSessionPos(pos) ? Region.SubSessionRegion :
            ExhibitorPos(pos) ? Region.ExhibitorRegion :
            HandoutsPos(pos) ? Region.HandoutsRegion :
            DescriptionPos(pos) ? Region.DescriptionRegion :
            MediaPos(pos) ? Region.MediaRegion : Region.UnknownRegion;
    }
    
    /**
     * Fills mediaData with the session's media item of the given mediatype and returns true when
     * the table reported at least one match. The caller's object is wrapped in a one-element list
     * because the table fills list slots.
     */
    boolean MediaIdForSession( String mediaType, MediaData mediaData ) {
        //
        // Create a temp list of media data we will use to get the media item by type.  We are creating a
        // list because that is the interface to the table.
        //
        boolean retval = false;
        
        // In large-data mode the lookup is skipped: the result is false and mediaData stays as the
        // caller created it.
        if ( ApplicationData.GetDefine(getBaseContext(), "EP_LARGE_DATA_MODE").equals("true") ) {
            retval = false;
        } else {
            // The single slot is the caller's own object, so a match fills xpubMediaData or
            // buyMediaData directly.
            ArrayList<TableData> tmpMediaDataList = new ArrayList<TableData>();
            tmpMediaDataList.add(mediaData);
        
            //
            // Get media from the database.
            //
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(SessionViewActivity.this, "media");
            // The mediatype selector is added only for this query and cleared straight after, so
            // later queries on the shared media table are not filtered by type.
            mediaTable.AddSelector("mediatype", mediaType);
            // The final true argument tells GetListFromIds to use the selector; the session's
            // media ids are the candidates.
            int ret = mediaTable.GetListFromIds(agendaData.GetMedia(), tmpMediaDataList, true);
            if( ret > 0 )
                retval = true;
            mediaTable.ClearSelector("mediatype");
        }
        return retval;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Local Data Loading
    /////////////////////////////////////////////////////////////////////////////
    protected void LoadSubSessionData()
    {
        // Runs only while the list is empty, so a second call keeps the data already loaded.
        if( subSessionDataList.size() == 0 )
        {
            // An empty parent id means this is a top-level session that may own sub-sessions.
            // Otherwise this is a sub-session, and the section shows its parent instead.
            if ( agendaData.GetParentId().equals("") == true ) {
                //
                // If we don't have a parent id, then we are a normal session and not a sub-session.
                // We need to add the first category for sub sessions and fill in the rest from the database.
                //
                SelectorSet selectors[] = new SelectorSet[1];
                subSessionDataList.clear();
                // One banner for a top-level session: the category banner at position 0.
                numCategoryBanners = 1;                
    
                // Presizes the list with the expected count plus one, matching the header row
                // added to the final count. Example: 3 sub-sessions give 4 empty slots.
                numSubSession = agendaData.GetNumSubSession();             
                if ( numSubSession > 0 ) {
                    numSubSession += 1;
                }
                for(int x = 0; x < numSubSession; x++) {
                    subSessionDataList.add(new AgendaData());
                }
                String secondaryOrdering;
                // Sub-sessions are ordered by title when the define says "Title", and by session
                // number otherwise.
                if (ApplicationData.GetDefine(SessionViewActivity.this, "EP_SUBSESSION_ORDERING").equals("Title") == true) {
                    secondaryOrdering = "title";
                } else {
                    secondaryOrdering = "sessnum";
                }
                // A one-slot selector set is put in place only around GetSubSessionList and
                // cleared right after, so other queries on the shared agenda table are unaffected.
                agendaTable.SetOverrideSelectorSet(selectors);
                // The count becomes what the table actually returned. The +1 below adds the header
                // row, so 0 results leave the section with no rows at all.
                numSubSession = agendaTable.GetSubSessionList(agendaData.GetId(), secondaryOrdering, subSessionDataList );
                agendaTable.ClearOverrideSelectorSet();
                if ( numSubSession > 0 ) {
                    numSubSession += 1;
                }
            } else {
                // Sub-session case: two banners (the sub-session title banner, then the category
                // banner) and a fixed two-row section made of a header and the parent session.
                subSessionDataList.clear();
                numCategoryBanners = 2;                
                numSubSession = 2;
                subSessionDataList.add(new AgendaData());
                subSessionDataList.add(new AgendaData());
                // Only slot 0 is loaded with the parent session. It is displayed as sub-session
                // index 1, because index 0 is the header.
                agendaTable.GetTableData(agendaData.GetParentId(), subSessionDataList.get(0));
            }
        }
    }
    
    /**
     * Builds the ad cell from the first group of the ad XML. It returns a blank View when there is
     * no XML, no items or no element at the chosen index.
     */
    public View CreateAdView( Context context, AdXml adXml ) {
        if( adXml != null )
        {
        
            // Number of ads in group 0. One of them is chosen below.
            int size = adXml.GetNumSubItems(0);
            
            //
            // Pick a random Item to display.
            //
            Random r = new Random();
            
            if( size > 0 ) {
                // The index is chosen only once per activity, so redraws keep showing the same ad.
                if( adIndex == -1 ) {
                    // nextInt(size) returns 0 to size-1. For example, 3 ads give index 0, 1 or 2.
                    // A single ad always uses 0.
                    if( size > 1 ) {
                        adIndex = r.nextInt( size );  
                    } else {
                        adIndex = 0;
                    }
                }
                //
                // GET the image from the element & make a view.
                //
                NorbeRaElement elem = adXml.GetElement(0,adIndex);
                // The URL sub-element is optional and defaults to an empty string. Img is read for
                // source, colour, width and height.
                if( elem != null )
                {
                    String url = "";
                    if( elem.GetSubElement("URL") != null )
                        url = elem.GetSubElement("URL").GetAttribute("s");
                    String id = elem.GetAttribute("id");
                    String img = elem.GetSubElement("Img").GetAttribute("s");
                    String color = elem.GetSubElement("Img").GetAttribute("c");
                    String width = elem.GetSubElement("Img").GetAttribute("w");
                    String height = elem.GetSubElement("Img").GetAttribute("h");
                    int colorVal = Color.WHITE;
                    
                    if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Color: " + color + "    Ad: " + elem.GetSubElement("Img").GetAttribute("s") );
                    
                    // The colour is parsed only when it starts with '#'. A malformed value is
                    // logged and falls back to white, the same as an empty or missing colour.
                    if( color != null && color.equals("") == false ) {
                        if( color.startsWith("#") ) {
                            try {
                                colorVal = Color.parseColor(color);
                            } catch( IllegalArgumentException exc ) {
                                if(ApplicationData.EP_DEBUG) Log.e("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage() );
                                colorVal = Color.WHITE;
                            }
                        }
                    }
                    
                    // Default width is the full display width in pixels; the default height is 80,
                    // which is passed through EPUtility.DP.
                    @SuppressWarnings("deprecation")
                    Display display = getWindowManager().getDefaultDisplay();
                    @SuppressWarnings("deprecation")
                    int w = display.getWidth();
                    int h = 80;
                    // Width and height from the XML override the defaults only when both are
                    // non-empty. Only h is passed through EPUtility.DP; w is used as given.
                    if( width != null && width.equals("") == false && height != null && height.equals("") == false ) {

                        w = Integer.parseInt(width);
                        h = Integer.parseInt(height);
                    }
                    
                    DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
                    
                    // If the image is already local, adUpdated is set so AdDataUpdate will not
                    // queue downloads for it.
                    DownloadLibraryItem item = imageLibrary.GetItem( img );
                    if( item != null && item.GetLocal() ) {
                        adUpdated = true;
                    }
                    
                    UserProfile up = ApplicationData.GetUserProfile();
                    // The view counter for this ad id goes up each time the cell is built,
                    // including on redraws.
                    UserProfileHelper.IncrementViewed(up, "privt", "ad", id );
                    
                    // The last argument registers this activity as the cell's callback target.
                    return NorbeRaViewFactory.CreateAdCell(this,img,url,colorVal,w, EPUtility.DP(h), true, this);
                }
            }
        }
        return new View(context);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // To storm this castle we must first construct it...
    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean BeforeActivityCreated(Bundle icicle)
    {
        // Sets up all data before views exist. It returns false when the agenda row for uid cannot
        // be loaded. All counts that the position helpers depend on are set here, in this order.
        String table = "agenda";
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, table);
        SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(SessionViewActivity.this, "speakers");
        MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(SessionViewActivity.this, "media");
        OrgTable orgTable = (OrgTable) ApplicationData.GetTable(this, "org");
        // A missing extras bundle or key is logged and swallowed, leaving uid empty. The agenda
        // lookup below then decides whether the screen opens.
        try
        {      
            Bundle extras = getIntent().getExtras();
            // The "title" extra, when present, replaces the header title; otherwise SetHandler
            // uses the session caption.
            uid = extras.getString("uid");
            if( extras.getString("title") != null ) 
                activityTitle = extras.getString("title");
        }
        catch(Exception e)
        {
            if(ApplicationData.EP_DEBUG) Log.e("SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage() );
        }
        
        
        //
        // Get the agenda item
        //
        
        if( agendaTable.GetTableData(uid, agendaData, true) == false ) {
            
            // Nothing else is loaded in this case, so all counts stay 0 and icsManager stays null.
            if(ApplicationData.EP_DEBUG) Log.e("SessionViewActivity", "Unable to get agenda data");
            return false;
        }
        else
        {
            // Must be set before any position is computed, since its length decides whether the
            // description row exists.
            description = agendaData.GetDesc();
            //
            // Get the speakers.  First create a list of speakers
            // the size of the number of items.
            //
            numSpeakers = agendaData.GetNumSpeaker();
            for( int x = 0; x < numSpeakers; x++ )
                speakerDataList.add(new SpeakerData());
            
            //
            // Populate the existing list with actual speaker data elements.
            //
            numSpeakers = speakerTable.GetListFromOrderedIds(agendaData.GetSpeaker(),speakerDataList,true);
            
            //
            // Do the same for the orgs.
            //
            numOrg = agendaData.GetNumOrg();
            // Orgs are filled the same way, but with the ordered flag off.
            for( int x = 0; x < numOrg; x++ )
                orgDataList.add(new OrgData());
            // numOrg becomes the number of orgs actually found, which sizes the exhibitor section.
            numOrg = orgTable.GetListFromIds(agendaData.GetOrg(), orgDataList,false);
            
            //
            // If there are sub-sessions, load them.
            //
            LoadSubSessionData();
            
            // Finally load the media elements...
            numMedia = agendaData.GetNumMedia();
            // One extra slot and row for the media header. Unlike speakers, numMedia is not
            // replaced by the table's return value, so the section is sized from the agenda's
            // media count.
            if( numMedia > 0 )
                numMedia++;
            for( int x = 0; x < numMedia; x++ )
                mediaDataList.add(new MediaData());
            // Media rows read slots 0 to numMedia-2, because row index 0 is the header.
            mediaTable.GetListFromOrderedIds(agendaData.GetMedia(), mediaDataList, false);
            
            // Check if the xpub (slides) media is available...
            xpubMediaData = new MediaData();
            // The boolean results are not kept. The "slides" and "mic" buttons launch whatever
            // these objects hold.
            MediaIdForSession("xpub", xpubMediaData);
           
            // Check if the "Buy" media is available...
            buyMediaData = new MediaData();
            MediaIdForSession("ext/html", buyMediaData);
                        
            // Also sets bHasComment and commentData, so the comment rows are known before the
            // first draw.
            numComments = FetchComments(table);
            
            // Created last, once uid and the agenda row are available.
            icsManager = ApplicationData.GetRemoteScheduleManager( this, this, true );
        }
 
        // Returning true lets activity creation continue; false on the failed-lookup path stops
        // it.
        return true;
    }
    
    // 
    //  - Get a list of comments.
    //  - Return the number of comments fetched.
    //  - Store data in commentData.
    //
    public int FetchComments(String table)
    {
        // Returns 0 and clears bHasComment when commenting is disabled or no comments come back.
        int rval = 0;
        
        // Commenting is gated by a define, and the same define decides whether the comment handout
        // button is shown.
        if( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true") )
        {
            ArrayList<Map<String, String>> msgList = new ArrayList<Map<String, String>>();
            UserProfile up = ApplicationData.GetUserProfile();
            // Comments are looked up by table name and session uid. Each comment is one string
            // map.
            up.GetComments(this, table, uid, msgList);
            
            if( msgList.size() > 0 )
            {
                // Only the last map is kept, and only that comment is shown. The total count is
                // still returned for the banner. Example: 5 comments give numComments 5 and show
                // the fifth.
                commentData = msgList.get(msgList.size()-1);
                bHasComment = true; 
                rval = msgList.size();
            } else {
                bHasComment = false;
            }
        } 
        else {
            bHasComment = false;
        }
        return rval;
    }
  
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // UI Components...
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public void CallDidYouKnow(Context context,int index) {
    }
    /////////////////////////////////////////////////////////////////////////////
    // Handler
    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView defLayout) {
        // The incoming layout must be a DefinesListView. It gets no separators, and this activity
        // supplies its rows.
        definesListView = (DefinesListView) defLayout;
        definesListView.SetSeparator(false);
        definesListView.SetHandler(this);
        
        
        // The header is added before the list, so it sits above the list in the vertical
        // container.
        DefinesLinearView verLayout = new DefinesLinearView(this,false);
        verLayout.SetWidthWrap(false);
        resultsHeaderView = new DefinesTitleButtonHeaderView(this,this, IsRoot());
        // If no "title" extra was passed, the caption override for sessions is used, with a
        // localized default.
        if(activityTitle.equals(""))
            activityTitle = EPUtility.CaptionOverride(this, "EP_CAPTION_SESSION", EPLocal.GetString(105));
        
        resultsHeaderView.SetTitle(activityTitle);
        
        verLayout.AddDefinesView(resultsHeaderView,this);
        verLayout.AddDefinesView(definesListView,this);
        
        return verLayout;
    }
    
    @Override
    public void onClick(View v)
    {      
        Context context = getBaseContext();
        // Buttons are told apart by their view tags. Tags other than these two are ignored.
        if(v.getTag().equals("results:filter")) {
            NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
            OnFilterClick();
        } else if( v.getTag().equals("HomeButton") ) {
            // The home button is handled by the base activity.
            super.onClick(v);
        }
    }
    
    public void OnFilterClick() {
        // The date selector is cleared on the shared agenda table before the filter screen opens.
        agendaTable.ClearSelector("date");
        String urn = ApplicationData.Get(this).EP_SESSION_FILTER_URN;
        // The filter screen is opened by URN. Afterwards the agenda table's cached data is
        // cleared.
        NorbeRaLaunchFactory.LaunchURN(this, urn);
        agendaTable.ClearTableData();
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // DefinesListView Support
    //////////////////////////////////////////////////////////////////////////////
    protected DefinesListView definesListView = null;
    /**
     * Created lazily by GetListViewAdapter, so every notifyDataSetChanged call reaches the same
     * adapter.
     */
    private BaseAdapter listViewAdapter = null;
    /**
     * These hold the last view built for each row type. They are replaced each time that row is
     * rebuilt.
     */
    private DefinesCategoryBannerView bannerView = null;
    private DefinesTitleView titleView = null; 
    private DefinesTimeLocCellView locationView = null;
    private DefinesHandoutView handoutView = null;
    private DefinesDescriptionView descriptionView = null;
    private DefinesMessageItemView messageItemView = null;
    
    /**
     * Builds a new view for every request and ignores hintView. The tests follow the section
     * order, with the open-ended comment test last, and any position left over gets a blank View.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View DefinesListViewItemView(View hintView, int position) {
        // Each branch sets this value, so the method always returns a view.
        View retval = null;
        if( CategoryPos( position ) ) {
            // With two banners (the sub-session case), position 0 is the sub-session title banner
            // and position 1 falls to the category banner below.
            if( numCategoryBanners > 1 && 
                 GetCategoryPos(position) == 0 ) {
                // Fixed banner colours are used for the sub-session title.
                String subsession_title = ApplicationData.Get(this).EP_SUBSESSION_TITLE;
                DefinesCategoryBannerView subBannerView = new DefinesCategoryBannerView(this, subsession_title, "#1D2321", "#FFFFFF" );
                retval = subBannerView.BuildView(this);
            } else {
                if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Category Cell: " + position );
                // An empty or null category gives a blank View, so the banner row still exists but
                // shows nothing.
                String category = agendaData.GetCategory();
                if( category != null && category.equals("") == false ) {
                    // The banner colour is looked up per category in the categories XML.
                    String color = ApplicationData.GetCategoriesXml(this).GetCategoryColor(category);
                    bannerView = new DefinesCategoryBannerView(this, category, color, "#FFFFFF" );
                    if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Banner     : " + category );
                    retval =bannerView.BuildView(this);
                } else {
                    retval = new View(this);
                }
            }
        } else if( AdPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Ad Cell: " + position);
            //
            // Get the ad XML, select which ad to display and create the view.
            //
            AdData adData = new AdData(this,this);
            // The ad URL is the app domain followed by the AD_URL define.
            String AD_URL = ApplicationData.Get(this).GetDomain( this );
            AD_URL += ApplicationData.GetDefine(this, "AD_URL");
            adData.Request( this,AD_URL);
            AdXml axml = AdData.GetAdXml(this, adData);
            retval = CreateAdView(this,axml);
        } else if( TitlePos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Title Cell: " + position);
            titleView = new DefinesTitleView(this);
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Title     : " + agendaData.GetTitle() );
            // The title is left-aligned.
            titleView.SetTitle(agendaData.GetTitle());
            titleView.SetGravity(Gravity.LEFT);
            retval = titleView.BuildView(this);
        } else if ( LocationPos( position) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Location Cell: " + position);
            // Start and stop times are localized separately. The date is shown as day of week plus
            // short date.
            locationView = new DefinesTimeLocCellView(this);
            String time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart());
            String endTimeStr  = EPUtility.GetLocalizedTime2(this, agendaData.GetStop());
            String dateStr = EPUtility.ConvertDateToDayOfWeekPlusShortDate(this,agendaData.GetDate());
            // Storing loc here is what lets the handout row and the map buttons find the location.
            loc = agendaData.GetLocation();
            String ses = agendaData.GetSessionNum();
            
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Time Start: " + time );
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Time End  : " + endTimeStr);
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Date      : " + dateStr );
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Location  : " + loc);
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Session   : " + ses);
            
            locationView.SetParameters(time,endTimeStr, dateStr, loc, ses,this);
            retval = locationView.BuildView(this);
        } else if( SpeakerPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Speaker Cell: " + position);
                       
            // Maps the row to its slot in speakerDataList, which is 0 for the first speaker row.
            int idx = GetSpeakerIndex(position);
            SpeakerData speakerData = (SpeakerData)speakerDataList.get(idx);

            boolean bNote = false;
            boolean bLike = false;
            
            // The note flag is true only when a note item exists and its value is non-empty. A
            // missing item leaves it false.
            UserProfileItem item = ApplicationData.GetUserProfile().GetItem("speakers", "note", speakerData.GetId()); 
            if( item != null ) {
                if( item.GetVal().equals("") == false ) {
                    bNote  = true;
                } else {
                    bNote  = false;
                }
            }
                       
            // The like flag is true when any like item exists for the speaker.
            bLike = ApplicationData.GetUserProfile().ItemExists("speakers", "like", speakerData.GetId());
            
            // The speaker cell reads these bundle keys. The org name is passed as the subtitle.
            Bundle attributes = new Bundle(); 
                      
            attributes.putString( "firstname", speakerData.GetFirstName());
            attributes.putString( "lastname", speakerData.GetLastName());
            attributes.putString( "title", speakerData.GetTitle());
            attributes.putString( "subtitle", speakerData.GetOrg());
            attributes.putString( "image", speakerData.GetImage());
            
            attributes.putBoolean( "like", bLike);
            attributes.putBoolean( "note", bNote);
            
            // The boolean arguments to the constructor are display options for the speaker cell.
            SpeakerItemView speakerItemView = new SpeakerItemView(this,null,true,true, false, true, false,true);
            speakerItemView.Fill(this, attributes);
            retval = speakerItemView;
        } else if( SubSessionPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "SubSession Cell: " + position);
            String bannerMsg;
            // Index 0 is the section header, and the rest read subSessionDataList at index - 1.
            // The header text depends on the case: for a top-level session it is the sub-session
            // title with "s" appended; for a sub-session it is the main-session caption above the
            // parent row.
            if (GetSubSessionIndex(position) == 0) {

                if(agendaData.GetParentId().equals("")) {
                    bannerMsg = ApplicationData.Get(this).EP_SUBSESSION_TITLE + "s";
                } else {
                    bannerMsg = EPUtility.CaptionOverride(this, "EP_MAIN_SESSION_TITLE", EPLocal.GetString(208));
                }

                // A header row with a clock icon and the chosen text.
                retval = NorbeRaViewFactory.CreateIconBannerCellView(this, "nav_clock", bannerMsg);
            } else {
                //
                // Display the regular image thing.
                //
                AgendaData tmpData = (AgendaData) subSessionDataList.get(GetSubSessionIndex(position)-1);
                // Each sub-session or parent row uses the same session cell as agenda lists.
                retval = NorbeRaViewFactory.CreateSessionCellView(this, tmpData);
            }
        } else if( ExhibitorPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Exhibitor Cell: " + position);
            // Exhibitor rows map directly onto orgDataList slots, starting at 0.
            int idx = GetExhibitorIndex(position);
            OrgData orgData = (OrgData)orgDataList.get(idx);
            
            boolean bNote = false;
            boolean bLike = false;
            
            UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", orgData.GetId()); 
            if( item != null ) {
                if( item.GetVal().equals("") == false ) {
                    bNote  = true;
                } else {
                    bNote  = false;
                }
            }
            
            bLike = ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", orgData.GetId());
            
            RelativeLayout rowLayout = new RelativeLayout(this);
            retval = rowLayout;
            
            // A one-pixel divider is pinned to the top of the row with 25 dp side margins and 5 px
            // bottom margin, and the preview view is added over it.
            LinearLayout divider = NorbeRaViewFactory.GetDividerLv(this);
            // Gives the divider a fixed id inside the relative layout.
            divider.setId(4210);
            RelativeLayout.LayoutParams dividerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
            dividerLayout.setMargins( EPUtility.DP(25), 0, EPUtility.DP(25), 5);
            dividerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rowLayout.addView( divider, dividerLayout );
            
            // The note and like flags follow the same rules as for speakers, using the
            // "exhibitors" section.
            View exhibitorView = 
                NorbeRaViewFactory.CreateExhibitorPreviewView(this,
                                                                 this,
                                                                 orgData.GetImage(),
                                                                 orgData.GetTitle(),
                                                                 orgData.GetLocation(),
                                                                 bNote, bLike);
            rowLayout.addView(exhibitorView);
        } else if( HandoutsPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Handout Cell: " + position);
            // The handout buttons are added in this fixed order. Each one is gated by a define or
            // app flag, and its state argument (0 or 1) gives its on or off look.
            handoutView = new DefinesHandoutView(this,this);
            
            // If this session is CME then enable the credit icon.
            if( ApplicationData.GetDefine(SessionViewActivity.this,"EP_CREDIT_TRACKING_ENABLED").equals("true") ) {
                // The credit button appears only when the session's first "metaid3" index entry
                // exists and is non-empty. Its state comes from whether a credit item is stored
                // for uid.
                ArrayList<String> tList = new ArrayList<String>();
                agendaTable.GetIndexList(agendaData.GetId(), "metaid3", tList);
                
                if( tList.size() > 0 &&
                    tList.get(0).length() > 0 )
                {
                    if( CreditSessionExists(uid) ) {
                        handoutView.AddCredit(this,true, 1);
                    } else {
                        handoutView.AddCredit(this,true, 0);
                    }
                }
            }            
            
            // The schedule button state comes from the stored schedule item, so IcsManagerUpdated
            // redraws it after a sync.
            if( ApplicationData.Get(SessionViewActivity.this).EP_HIDE_SCHEDULE_BUTTON == false ) {
                if( ScheduleSessionExists(uid) ) {
                    handoutView.AddSchedule(this,true, 1);
                } else {
                    handoutView.AddSchedule(this,true, 0);
                }
            }
            
            // The like button state comes from the stored like item.
            if( ApplicationData.Get(SessionViewActivity.this).EP_HIDE_ALL_LIKE_HANDOUTS == false ) {
                if( LikeExists(uid) ) {
                    handoutView.AddLike(this,true,1);
                } else {
                    handoutView.AddLike(this,true,0);
                }
            }
            
            // A note counts as present only when its stored value is non-empty.
            if( ApplicationData.Get(SessionViewActivity.this).EP_HIDE_ALL_NOTE_HANDOUTS == false ) {
                // NoteGet returns an empty string when no note item exists.
                String val = NoteGet(uid);
                if( val.equals("") ) {
                    handoutView.AddNotes(this,true,0);
                } else {
                    handoutView.AddNotes(this,true,1);
                }
            }
            
            // The location string is the key into the maps table. It is empty until the location
            // row has been built.
            MapsData mapData = new MapsData();
            MapsTable mapTable = (MapsTable) ApplicationData.GetTable(this, "maps");

            // The result is kept for the map and "loc" buttons.
            foundMapLocation = mapTable.GetTableData(loc, mapData);
            // The map button needs both a non-empty location and a maps-table match.
            if( loc.equals("") == false && foundMapLocation == true  )   
            {
                handoutView.AddMap(this, true);
            
                // One-element array used as an output slot for the map index.
                Integer mapIdx[] = new Integer[1];
                String startLoc = agendaData.GetLocation();
                ArrayList<String> textLocs = new ArrayList<String>();
                
                MapsXml mapXml = ApplicationData.GetMapsXml(this);
                if(mapXml != null) {  
                    if( ApplicationData.EP_DEBUG ) Log.i("AgendaNearMeActivity","loc=" + startLoc + " mapIndex=" + mapIdx[0] + "locList=" + textLocs );
                                
                    // Near-me is available only when at least one nearby location exists. A
                    // missing maps XML leaves the flag at its previous value.
                    if( mapXml.GetLocationsNearby(startLoc, mapIdx, textLocs) > 0 ) {
                        bNearMeAvailable = true;
                    } else {
                        bNearMeAvailable = false;
                    }
                }
            }
            
            if(ApplicationData.Get(SessionViewActivity.this).EP_HIDE_NEAR_ME == false)  { 
                // Near-me needs the same location checks as the map button, plus available nearby
                // locations.
                if( loc.equals("") == false && foundMapLocation == true && bNearMeAvailable == true )   
                {
                    handoutView.AddNearMe(this, bNearMeAvailable);
                }
            }
            
                // The share button is added only when its define is "true".
                if( ApplicationData.GetDefine(SessionViewActivity.this,"SHARE_HANDOUT_OPTION_ENABLED").equals("true") ) {
                    handoutView.AddShare(this,true,0);
                }
            
            // The comment button's state reflects whether a comment was fetched.
            if( ApplicationData.GetDefine (SessionViewActivity.this, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
                handoutView.AddComment(this,true,bHasComment);
            }
            
            // BuildView is called after every button has been added.
            retval = handoutView.BuildView(this);
        } else if( DescriptionPos( position ) ) {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Description Cell: " + position);
            // The row shows the stored description, which is non-empty here because DescriptionPos
            // required it.
            descriptionView = new DefinesDescriptionView(this);
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "    Description : " + agendaData.GetDesc() );
            descriptionView.SetDescription(description);
            retval = descriptionView.BuildView(this);
        } else if ( MediaPos( position ) ) {
            // Row index 0 is an empty group header. The other rows show media from slot index - 1.
            if (GetMediaIndex(position) == 0) {
                DefinesSeparatorView groupHeader = new DefinesSeparatorView( this );
                retval = groupHeader.BuildGroupHeaderNullView(this);
            } else {
                RelativeLayout rowLayout = new RelativeLayout(this);
                retval = rowLayout;
                
                
                LinearLayout divider = NorbeRaViewFactory.GetDividerLv(this);
                divider.setId(4210);
                RelativeLayout.LayoutParams dividerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
                dividerLayout.setMargins( EPUtility.DP(25), 0, EPUtility.DP(25), 5);
                dividerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rowLayout.addView( divider, dividerLayout );
                
                // Example: with numMedia 3, rows at media index 1 and 2 read slots 0 and 1.
                MediaData mediaData = ((MediaData)mediaDataList.get(GetMediaIndex(position)-1));
                if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Media Cell: " + position + " " + mediaData.GetName());
                
                // No extra listener is passed for the media cell.
                View mediaCellView = NorbeRaViewFactory.CreateMediaCell(this, mediaData, true, null);
                rowLayout.addView(mediaCellView);
            }
        } else if ( CommentPos(position)) {
            // Index 0 is a banner whose count text is the total number of comments. Index 1 shows
            // the single latest comment.
            if (GetCommentIndex(position) == 0) {
                retval = NorbeRaViewFactory.CreateIconBannerCellView(this, "tab_comments_sta_w", EPLocal.GetString(469), String.valueOf(numComments));
            } else {
                if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "User Comment Cell: " + position);
                messageItemView = new DefinesMessageItemView(this);
                // Built from commentData, which onResume refreshes.
                MessageInfo msgInfo = GetMessageInfo();
                retval = NorbeRaViewFactory.FillMessageItemView(this, messageItemView.BuildView(this), msgInfo, null);
            }
        } else {
            // Positions outside every section get an empty View.
            retval = new View(this);
        }

        // The list displays whatever view this returns, built fresh on each call.
        return retval;
    }
    
    /**
     * Turns commentData into display fields. Missing keys leave the empty defaults, so an empty
     * map still gives a valid MessageInfo.
     */
    private MessageInfo GetMessageInfo()
    {
        MessageInfo rval = new MessageInfo();
        
        String val = "";
        String name = "";
        String first = "";
        String last = "";
        String img = "";
        int ts = 0;
        // Colour -1, plus not-new and not-read flags, are fixed for this single preview row.
        int col = -1;
        boolean newMsg = false;
        boolean hasRead = false;
        
        String tmp = commentData.get("val"); 
        if( tmp != null ) 
        {
            // Text longer than 80 characters is cut to its first 80 and gets " ..." appended.
            // Example: a 100-character comment shows as 84 characters.
            if( tmp.length() > 80 ) {
                val = tmp.substring(0, 80);
                val += " ...";
            } else {
                val = tmp;
            }
        }
        
        //
        // Create a user data to get the mapped row.
        //
        UserData userData = new UserData();
        // Author names and image are filled only when the user profile knows the comment's user
        // id. Otherwise they stay empty.
        UserProfile up = ApplicationData.GetUserProfile();
        
        tmp = commentData.get("userid");
        if( tmp != null && up.GetUserDataFromId(tmp, userData) )
        {
            name = userData.GetName();
            first = userData.GetFirst();
            last = userData.GetLast();
            img = userData.GetImage();
        }
        
        // The timestamp is parsed as an int when present and stays 0 otherwise.
        tmp = commentData.get("ts");
        if( tmp != null )
            ts = Integer.valueOf(tmp);
        
        // Same field order as the declarations above, plus two trailing false flags.
        rval.Init(val,name,first,last,img,ts,col,newMsg, hasRead, false, false);
        
        return rval;
    }

    /**
     * Tap handling uses the same section tests as row building. Header rows (index 0 of media,
     * sub-sessions and comments) and the other sections do nothing.
     */
    @Override
    public void DefinesListViewOnItemClick(View view, int pos) {
        // Ad taps reuse adIndex, which CreateAdView picked, so the opened link belongs to the ad
        // shown.
        if( AdPos(pos) ) 
        {
            //
            // Find which ad to display
            //
            if(adData == null) adData = new AdData(this,this);
            // The AdData field is created on first tap and then reused for later taps.
            AdXml adXml = AdData.GetAdXml(this, adData);
            if(adXml != null) {
                NorbeRaElement elem = adXml.GetElement(0,adIndex);
                // Ads without a URL sub-element are not counted or opened.
                NorbeRaElement urlElem = elem.GetSubElement("URL");
                if( urlElem != null ) {
                    String url = urlElem.GetAttribute("s");
                    String id = elem.GetAttribute("id");
                    
                    // The click is counted before launching, against the same "privt"/"ad" key
                    // used for views.
                    UserProfileHelper.IncrementClicked(ApplicationData.GetUserProfile(), "privt", "ad", id );
                    
                    // HTTP links open in the external web activity, URNs go through the launch
                    // factory, and any other URL is ignored.
                    if( EPUtility.IsHTTP( url )) {
                        NorbeRaLaunchFactory.LaunchExternalWebActivity(this,this,url);
                    } else if( EPUtility.IsURN( url )) {
                        NorbeRaLaunchFactory.LaunchURN(this, url);
                    }
                }
            }
        }
        else if( SpeakerPos( pos ) ) 
        {
            // Speaker and exhibitor rows open their detail screens by the id in the matching list
            // slot.
            NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, speakerDataList.get(GetSpeakerIndex(pos)).GetId(), null );
        }
        else if( ExhibitorPos( pos ) )
        {
            NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, orgDataList.get(GetExhibitorIndex(pos)).GetId(), null );
        }
        else if( MediaPos( pos ) ) 
        {
            // Index 0 is the header; other rows launch the media item in slot idx - 1.
            int idx = GetMediaIndex(pos);
            if( idx != 0 ) {
                // Launch the media activity or display the attachment for the media.
                NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", uid);
                // The CURRENTID hash code holds the session uid only for the duration of this
                // launch and is cleared right after.
                NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData)mediaDataList.get(idx-1));
                NorbeRaLaunchFactory.ClearLaunchHashCodes();
            }
        } else if( SubSessionPos( pos ) ) {
            // Non-header sub-session rows open another session screen for that session's id. In
            // the sub-session case this opens the parent.
            int subSessionIndex = GetSubSessionIndex(pos);
            
            if( subSessionIndex != 0 ) {
                AgendaData tmpData = (AgendaData) subSessionDataList.get(subSessionIndex - 1);
                NorbeRaLaunchFactory.LaunchSessionViewActivity(this, tmpData.GetId(), null);
            }
        } else if( CommentPos( pos ) ) {
            // Only the comment row itself opens commenting, not the banner.
            if ( GetCommentIndex(pos) != 0 ) {
                NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
            }
        }
    }
    
    @Override
    public BaseAdapter GetListViewAdapter() {
        // Lazily created once and then reused for every later call.
        if( listViewAdapter == null )
            listViewAdapter = new CustomViewAdapter(this);
        
        return listViewAdapter;
    }
    
    @Override
    public int NumDefinesListViewItems() {
        // The row count comes from the same chain as the positions, so count and sections stay
        // consistent.
        return GetNumSessionCells();
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // DefinesHandoutViewHandler
    //////////////////////////////////////////////////////////////////////////////
    
    public int OnHandoutButtonClickLike(int curState, int viewId)
    {
        // The login screen is launched when profiles are enabled, whatever the like outcome.
        if( ApplicationData.GetDefine(SessionViewActivity.this, "EP_USERPROFILE_ENABLED").equals("true") )
            NorbeRaLaunchFactory.LaunchUserProfileLogin(this);   
        
        // curState 0 means not liked. The return value is the button's new state: 1 after a like
        // attempt and 0 after an unlike, even when the profile change returned false.
        if( curState == 0 ) {
            if( LikeAdd(uid) ) {
                NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), uid);
            }
            // The like operation is launched only when LikeAdd succeeded, but the button still
            // turns on.
            return 1;
        } else {
            // The unlike operation is launched only when LikeRemove succeeded, but the button
            // still turns off.
            if( LikeRemove(uid) ) {
                NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), uid);
            }
            return 0;
        }
    }
    
    /**
     * Asks before claiming credit. Confirming stores the credit item, syncs the profile and opens
     * the session's credit URN. Cancelling changes nothing.
     */
    public void ConfirmCreditAddDialog()
    {      
        String title, msg;
        
        // Caption and body text come from defines, not localized strings.
        title = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_CAPTION");
        msg = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_DLG_DESC");

        // The dialog is built on a translucent, no-title theme wrapper.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        builder.setMessage(msg)
        .setCancelable(true)
        .setTitle(title)
        .setPositiveButton( EPLocal.GetString(82), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The credit is stored first, so the synced profile already
                                    // contains it when the credit screen opens.
                                    CreditSessionAdd(uid);
                                    ApplicationData.GetUserProfile().Sync(SessionViewActivity.this, "normal");
                                    // The credit URN ends with the agenda row's id.
                                    String urn = "urn:norbera:all:agenda:credit:";
                                    urn += agendaData.GetId();
                                    NorbeRaLaunchFactory.LaunchURN(SessionViewActivity.this, urn);
                                }
                            }
                           )
         .setNegativeButton( EPLocal.GetString(13), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
         }
         );
        
      // The dialog is shown without waiting for an answer, so the caller returns before the user
      // decides.
      AlertDialog alert = builder.create();
      alert.show();  
    }
    
    /**
     * Mirrors ConfirmCreditAddDialog, but removes the credit item before syncing and opening the
     * same credit URN.
     */
    public void ConfirmCreditRemoveDialog()
    {
        String title, msg;
        
        title = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_REMOVE_TRACKING_CAPTION");
        msg = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_REMOVE_TRACKING_DLG_DESC");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        builder.setMessage(msg)
        .setCancelable(true)
        .setTitle(title)
        .setPositiveButton( EPLocal.GetString(82), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The removal happens before the sync, so the synced profile
                                    // no longer lists the credit.
                                    CreditSessionRemove(uid);
                                    ApplicationData.GetUserProfile().Sync(SessionViewActivity.this, "normal");
                                    String urn = "urn:norbera:all:agenda:credit:";
                                    urn += agendaData.GetId();
                                    NorbeRaLaunchFactory.LaunchURN(SessionViewActivity.this, urn);
                                }
                            }
                           )
         .setNegativeButton( EPLocal.GetString(13), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
         }
         );
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Returns the current state: the dialogs change the stored credit, and the screen shows the
     * stored state when it comes back.
     */
    private int OnHandoutButtonClickCredit(int curState, int viewId)
    {
        UserProfile up = ApplicationData.GetUserProfile();
        // Credits are claimed only by logged-in users. Logged-out users get a toast and, when
        // profiles are enabled, the login screen.
        if( up.IsLoggedIn() ) {
            if( curState == 0 ) {
                ConfirmCreditAddDialog();
            } else {
                ConfirmCreditRemoveDialog();
            }
        } else {
            // This message is a fixed English string, not one from EPLocal.
            Toast.makeText (this, "You must login to claim CME credits. See the Settings tab.", Toast.LENGTH_LONG).show();
            if( ApplicationData.GetDefine(SessionViewActivity.this, "EP_USERPROFILE_ENABLED").equals("true") )
                NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
        } 

        
        return curState;
    }
    
    /**
     * Returns 1 when the session ends up scheduled and 0 when it does not. A failed add leaves 0,
     * and a failed remove leaves 1, so the button shows the real stored state.
     */
    private int OnHandoutButtonClickSchedule(Context context, int curState, int viewId)
    {
        int result = 0;
        
        
        // curState 0 means the session is not scheduled yet.
        if( curState == 0 ) {
            if( ScheduleSessionAdd(context,uid) == false ) {
                if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity","Unable to schedule session: " + uid);
            } else {
                result = 1;
            } 
        } else {
            if( ScheduleSessionRemove(context,uid) == false ) {
                if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity","Unable to un-schedule session: " + uid);
                result = 1;
            } else {
                result = 0;
            }
        }
        
        // The remote schedule manager runs after either outcome. Its IcsManagerUpdated callback
        // refreshes the list.
        icsManager.Run(); 
        
        // As with likes, the login screen follows when profiles are enabled.
        if( ApplicationData.GetDefine(SessionViewActivity.this, "EP_USERPROFILE_ENABLED").equals("true") )
            NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
        
        return result;
    }
    
    /**
     * Always returns 0, so the comment button's own state is not changed here. It either warns
     * about a missing user name, sends the user to log in, or opens commenting.
     */
    private int OnHandoutButtonClickComment()
    {
        //
        // Check for a user name.
        //
        
        UserProfile up = ApplicationData.GetUserProfile();
        UserData userData = new UserData();
        // The name check runs only when the user's own record is found. Without a record, the flow
        // goes straight to the login checks.
        if( up.GetUserDataFromId(up.GetMyId(), userData) )
        {
            String name = userData.GetName();
            
            // A null or empty name shows an alert with one button that does nothing, and returns
            // before any launch.
            if( name == null || name.equals("") )
            {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                
                alertDialog.setTitle( EPLocal.GetString(41));
                alertDialog.setMessage( EPLocal.GetString(283));
                alertDialog.setButton( EPLocal.GetString(82), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        }); 
                alertDialog.show(); 
                return 0;
            }
         }
        
        // Logged-out users are sent to the login web page. The second check then fails, so
        // commenting is not opened in the same call.
        if( ApplicationData.GetUserProfile().IsLoggedIn() == false )
        {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess" );
    
        }
        
        if( ApplicationData.GetUserProfile().IsLoggedIn() == true )
        {
            NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
        }
        
        return 0;
    }

    /**
     * Only the "loc" press is handled. It opens the map when the location is non-empty and was
     * found in the maps table.
     */
    @Override
    public void OnButtonPress( String type ) {
        
        if (type.equals("loc") && loc.equals("") == false && foundMapLocation == true) {
            String urn = "urn:norbera:all:mapview:agenda_location:";
            urn+=loc;
            NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn);
        }
    }
    
    /**
     * Dispatches handout buttons by type. "schedule", "credit", "like" and "comment" return their
     * handler's result; every other type returns 0.
     */
    @Override
    public int OnHandoutButtonClick( Context context, String type, int curState, int viewId ) {
        if( type.equals("notes") ) {
            String[] title = new String[1];
            // A tip naming the favourites title is shown only when one is configured. After that
            // the notes screen opens.
            if(ApplicationData.GetFavoritesTitle(this, title)) {
                // Formats the localized template with the title, then prefixes another localized
                // string.
                String msg = String.format(EPLocal.GetString(500), title[0]);
                msg = String.format("%s %s", EPLocal.GetString(30), msg);
                NorbeRaActivity.DidYouKnow(SessionViewActivity.this, "LaunchNote", msg);
            }
            
            NorbeRaLaunchFactory.LaunchNotesActivity(this,getBaseContext(),"agenda","note", uid);
        } else if (type.equals("slides") ) {
            // Both buttons launch the MediaData filled by MediaIdForSession at load time.
            NorbeRaLaunchFactory.LaunchMediaItem(this, xpubMediaData);            
        } else if (type.equals("mic")) {
            NorbeRaLaunchFactory.LaunchMediaItem(this, buyMediaData);
        } else if( type.equals("share")) {
            // The share URN ends with the session id.
            String urn = "urn:norbera:all:";
                urn += "share:session:";
            // uid is overwritten with the agenda row's id before building the URN.
            uid = agendaData.GetId();
            urn+=uid;
            NorbeRaLaunchFactory.LaunchURN(this, urn, null);
        } else if( type.equals("schedule")) {
            return OnHandoutButtonClickSchedule(context,curState,viewId);
        } else if( type.equals("credit")) {
            return OnHandoutButtonClickCredit(curState,viewId);
        } else if( type.equals("like")) {
            return OnHandoutButtonClickLike(curState,viewId);
        } else if( type.equals("map") ) {
            if( ApplicationData.EP_DEBUG ) Log.i("ExhibitorViewActivity", "LaunchMapActivity: " + loc);
            String urn = "urn:norbera:all:mapview:agenda_location:";
            urn += loc;
            NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn);
        } else if( type.equals("nearme") ) {
            
            // Near-me passes the session date, start and stop times and the location.
            NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(this, getBaseContext(),  agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), loc);
        }else if( type.equals("comment") ) {
            return OnHandoutButtonClickComment();
        } else {
            if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "No handout button found");
        }
        return 0;
    }
    
    /**
     * These static helpers work on profile items keyed by section "agenda", a type and the uid.
     * Add also passes "0" and "store" and a value: the uid for notes and credits, "true" for
     * likes.
     */
    public static boolean NoteAdd( String uid ) {
        return ApplicationData.GetUserProfile().Add("agenda", "note", uid, "0", "store", uid);
    }
    
    public static boolean NoteRemove( String uid ) {
        return ApplicationData.GetUserProfile().Remove("agenda","note",uid);        
    }
    
    /**
     * Returns the stored note value, or an empty string when no note item exists. The handout row
     * relies on that.
     */
    public static String NoteGet( String uid ) {
        String val = "";
        UserProfileItem item = ApplicationData.GetUserProfile().GetItem("agenda", "note", uid);
        if( item != null ) {
            val = item.GetVal();
        }
        
        return val;
    }
    
    /**
     * Likes are stored with the value "true".
     */
    public static boolean LikeAdd( String uid ) {
        return ApplicationData.GetUserProfile().Add("agenda", "like", uid, "0", "store", "true");
    }
    
    public static boolean LikeRemove( String uid ) {
        return ApplicationData.GetUserProfile().Remove("agenda", "like", uid);
    }
    
    public static boolean LikeExists( String uid ) {
        return ApplicationData.GetUserProfile().ItemExists("agenda", "like", uid);
    }
    
    /**
     * Checks for a "comment" item in the "nfrom" section using the permission-aware lookup.
     */
    public static boolean NewComment( String uid ) {
        return ApplicationData.GetUserProfile().ItemExistsWithPerm("nfrom", "comment", uid);
    }
    
    /**
     * The credit item's stored value is the uid itself.
     */
    public static boolean CreditSessionAdd( String uid ) {
        return ApplicationData.GetUserProfile().Add("agenda", "credit", uid, "0", "store", uid);
    }
    
    public static boolean CreditSessionRemove( String uid ) {
        return ApplicationData.GetUserProfile().Remove("agenda", "credit", uid);
    }
    
    public static boolean CreditSessionExists( String uid ) {
        return ApplicationData.GetUserProfile().ItemExists("agenda", "credit", uid);
    }
    
    /**
     * Merges one schedule item per uid into the profile's "agenda"/"schedule" items in one call.
     * Every item gets the same UTC timestamp in seconds as its value, and the same sync mode. A
     * null list shows an error toast and returns false.
     */
    private static boolean ScheduleSessionSync(Context context, ArrayList<String> uidList, String action)
    {
        boolean rval = false;
        
        // An empty list still reaches MergeItems with empty arrays and returns true.
        if( uidList != null ) {
            String[] itemId = new String[uidList.size()];
            String[] valsList = new String[uidList.size()];
            String[] syncModeList = new String[uidList.size()];
            
            // The timestamp is taken once, so a batch shares it. Example: 3 uids at second 1000
            // give three items, each with value "1000".
            String ts = String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
            
            for(int x = 0; x < uidList.size(); x++) {
                itemId[x] = uidList.get(x);
                valsList[x] = ts;
                syncModeList[x] = action;
            
            }
            UserProfile up = ApplicationData.GetUserProfile();
            // Every item in the batch uses the action as its sync mode: "store" to add or "remove"
            // to delete.
            up.MergeItems("user","privt","agenda","schedule",itemId,"0",valsList,syncModeList );
            rval = true;
        } else {
             Toast.makeText (context, "Error: Invalid itinerary list.", Toast.LENGTH_SHORT).show();
        }
        return rval;
    }
    
    /**
     * Batch add: a localized toast, then the merge with mode "store". ScheduleSessionRemove below
     * does the same with mode "remove".
     */
    public static boolean ScheduleSessionAdd( Context context, ArrayList<String> uidList )
    {
        Toast.makeText (context, EPLocal.GetString(273), 2).show();
        return ScheduleSessionSync(context,uidList,"store");
    }

    public static boolean ScheduleSessionRemove( Context context, ArrayList<String> uidList )
    {
        Toast.makeText(context, EPLocal.GetString(274), 2 ).show();
        return ScheduleSessionSync(context,uidList,"remove");
    }
    
    /**
     * Single-session add. It loads the agenda row, sets an alarm from its date, start, title and
     * description, then stores the schedule item. Only the profile Add decides the return value.
     */
    public static boolean ScheduleSessionAdd( Context context, String uid ) {
        
        // The two time readings only feed the debug log of how long the agenda lookup took.
        long time1 = EPTime.GetTimeMs(context,EPTime.LOC_UTC);
        AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
        AgendaData agendaData = new AgendaData();
        // The return value is not checked; if the lookup finds nothing, the alarm is set from
        // whatever agendaData holds.
        agendaTable.GetTableData(uid, agendaData);
        long time2 = EPTime.GetTimeMs(context,EPTime.LOC_UTC);
        if( ApplicationData.EP_DEBUG ) Log.i("SessionViewActivity", "Get Agenda Data " + (time2 - time1) + " ms" );
        
        // 
        // Add an alarm.
        //
        EPConnectDataMgr edm = ApplicationData.GetEPConnectDataManager();
        // The alarm uses the session start on its date, and the title and description as its text.
        edm.AgendaAlarm(context,
                        agendaData.GetId(),
                        agendaData.GetDate(),
                        agendaData.GetStart(),
                        agendaData.GetTitle(),
                        agendaData.GetDesc());
        
        // The stored value is the uid, the same scheme used for credits and notes.
        return ApplicationData.GetUserProfile().Add("agenda", "schedule", uid, "0", "store", uid);
    }
    
    /**
     * Removes the alarm first, then the schedule item; the return value reflects only the item
     * removal.
     */
    public static boolean ScheduleSessionRemove( Context context, String uid ) {
        EPConnectDataMgr edm = ApplicationData.GetEPConnectDataManager();
        edm.RemoveAlarm(context,uid);
        return ApplicationData.GetUserProfile().Remove("agenda", "schedule", uid);
    }
    
    /**
     * The handout row reads this to set the schedule button state.
     */
    public static boolean ScheduleSessionExists( String uid ) {
        return ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", uid);     
    }
    
    /**
     * Runs once. The first call sets adUpdated and queues downloads for every ad image the library
     * doesn't have yet. Any later call, or a call after CreateAdView found the image local,
     * returns at once.
     */
    @Override
    public void AdDataUpdate(Context context) {
        // The flag is set before any work, so overlapping calls don't queue downloads twice.
        if( adUpdated == false )
            adUpdated = true;
        else
            return;
        AdXml adxml = AdData.GetAdXml(context, adData);
        if( adxml != null )
        {
            int size = adxml.GetNumSubItems(0);
            // Every ad in group 0 is checked, not just the one shown, so all of them become local.
            for( int x = 0; x < size; x++ ) {
                String img = adxml.GetElement(0, x).GetSubElement("Img").GetAttribute("s");
                DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
                DownloadLibraryItem dItem = imageLibrary.GetItem(img);
                // Images already in the library are skipped, whether downloaded or still pending.
                if( dItem == null )
                {
                    // A download starts only when the item was added.
                    if( imageLibrary.AddItem( img ) ) {
                        dItem = imageLibrary.GetItem(img);
                        dItem.Download(context);          
                    }
                }
            }
        }
    }

    @Override
    public void AdDataUpdateFailed()
    {  
    }
    
    //
    // Download Library Update
    //
    @Override
    public void OnDefinesSpeakerViewUpdate(String image) {
        // Redraws only when the finished image belongs to one of this session's speakers.
        boolean update = false;
        for(int x = 0; x < speakerDataList.size(); x++ ) {
            SpeakerData sData = (SpeakerData)speakerDataList.get(x);
            if( image.equals(sData.GetImage() ) )
                update = true;
        }
        if( update ) {
            GetListViewAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void OnDefinesSpeakerViewUpdateFailed(String image) {
    }
    
    @Override
    public void OnDefinesImageViewUpdate(String image) {
        // Any finished image view redraws the whole list.
        GetListViewAdapter().notifyDataSetChanged();
    }
    
    @Override
    public void OnDefinesImageViewUpdateFailed(String image) {
        
    }

    @Override
    public void DownloadLibraryUpdate(Context context, String id) {
        // Redraws when the downloaded id matches a speaker or org image. Other downloads are
        // ignored.
        boolean update = false;
        for(int x = 0; x < speakerDataList.size(); x++ ) {
            SpeakerData sData = (SpeakerData)speakerDataList.get(x);
            if( id.equals(sData.GetImage() ) )
                update = true;
        }
        for(int x = 0; x < orgDataList.size(); x++ ) {
            OrgData oData = (OrgData)orgDataList.get(x);
            if( id.equals(oData.GetImage() ) )
                update = true;
        }
        if( update ) {
            GetListViewAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void DownloadLibraryUpdatePercent(String id, int percent) {
        // Do Nothing
    }

    @Override
    public void DownloadLibraryUpdateFailed(String id, boolean space_issue) {
        // Do Nothing
    }

    @Override
    public void DownloadLibraryAuthenticationError(String id)
    {
        
    }

    @Override
    public void DownloadLibraryPermissionError(String id) {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Guarded because icsManager is set only when the agenda row loaded in
        // BeforeActivityCreated.
        if( icsManager != null ) 
            icsManager.onCreate();
    }
    
    //
    // IcsManagerHandler
    //
        @Override
        public void IcsManagerUpdated(boolean bSuccess) {
            // A successful sync redraws the list, so the handout row rereads the schedule state.
            // Failures change nothing.
            if( bSuccess == true ) {
            
                GetListViewAdapter().notifyDataSetChanged();
            }
        }

    /**
     * Paired with onResume: download callbacks reach this screen only while it is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
            
        DownloadLibrary imageLibrary = ApplicationData.Get(this).GetImageLibrary(this);
        // Unregistering stops DownloadLibraryUpdate from redrawing a paused screen.
        imageLibrary.UnRegister(this);
    }
    
    /**
     * Registers for image downloads, refreshes the comment count and redraws, then updates the
     * filter icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        DownloadLibrary imageLibrary = ApplicationData.Get(this).GetImageLibrary(this);
        // Registration is repeated on each resume because onPause removes it.
        imageLibrary.Register(this);
        
        // Comments are re-read on resume so a comment added elsewhere changes the row count, which
        // the adapter is then told of.
        numComments = FetchComments("agenda");
        
        GetListViewAdapter().notifyDataSetChanged();
        // set the filter icon state
        if (ApplicationData.Get(this).EP_ENABLE_SESSION_FILTERING) {
            // The plain filter icon shows when both the "metaid1" and "metaid2" selectors are
            // empty; the "filter on" icon shows when either is set.
            if (agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("")) {
                // The header view exists only after SetHandler has run, hence the null checks.
                if (resultsHeaderView != null) {  
                    resultsHeaderView.SetImg(SessionViewActivity.this, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
            } else {
                if (resultsHeaderView != null) {  
                    resultsHeaderView.SetImg(SessionViewActivity.this, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
            }
        }
    }
    
    /**
     * Repeats the filter icon update from onResume, so the icon matches the selectors when the
     * screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        // set the filter icon state
        if (ApplicationData.Get(this).EP_ENABLE_SESSION_FILTERING) {
            if (agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("")) {
                if (resultsHeaderView != null) {  
                    resultsHeaderView.SetImg(SessionViewActivity.this, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
            } else {
                if (resultsHeaderView != null) {  
                    resultsHeaderView.SetImg(SessionViewActivity.this, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
                }
            }
        }
    }

    public void OnDefinesMessageItemClick() {
        // Tapping the comment item opens commenting for this session, the same way tapping the
        // comment row does.
        NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
    }

    @Override
    public void OnDefinesSpeakerImageClick()
    {
        
    }

    /**
     * Tells the base activity which table the shown item comes from; it matches the name used to
     * load agendaTable.
     */
    @Override
    protected String GetTable()
    {
        return "agenda";
    }

    @Override
    protected String GetUid()
    {
        // The uid from the intent, unless the share button has since replaced it with the agenda
        // row's id.
        return uid;
    }
}
