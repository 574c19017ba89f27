/*
 * Shows a list of media items from the "media" table, narrowed by a set of media types and by the
 * filters in a popover. BeforeActivityCreated reads the optional "url" and "title" extras. It
 * fills typeList either from the URN or with a fixed set of eleven types, then calls LoadContent
 * to apply them as the "mediatype" selector. SetHandler builds the screen from top to bottom
 * (header, search bar, action bar, separator, list) and adds the filter popover over that stack.
 * Rows and item counts are read per position from mediaTable. onResume, popover presses and the
 * action bar's clear button each run the same refresh: reload content, notify the adapter, then
 * update the header filter button and the action bar. onResume and the action bar callbacks
 * dereference popover and actionBar, which only SetHandler assigns, so SetHandler must run before
 * them.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SlidesListActivity extends NorbeRaActivity implements DefinesListViewHandler, 
    View.OnClickListener,
    PopoverViewHandler,
    DefinesSearchBarViewHandler,
    DefinesImageViewHandler,
  DefinesActionBarViewHandler
{
  private DefinesListView definesListView = null;
  private BaseAdapter listViewAdapter = null;
  /**
   * URN taken from the "url" extra, or "" when the extra is absent. When it parses, it supplies
   * the media types to show.
   */
  private String url = "";
  /**
   * Media type names that LoadContent joins into the "mediatype" selector. It is built once, in
   * BeforeActivityCreated.
   */
  private ArrayList<String> typeList = null;
  private MediaTable mediaTable = null;
  private String title = "";
  /**
   * Search bar hint. The same text is passed to the search overlay.
   */
  private String hint = "";
  private DefinesSearchBarView searchBar = null;
  /**
   * Holds the filter state. Its FilterActive decides the header button image and whether the
   * action bar is shown.
   */
  private DefinesEPPopoverView popover = null;
  protected DefinesActionBarView actionBar = null;

  @Override
  protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
  {
    Bundle extras;

    /* Setup table handles */
    mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
    typeList = new ArrayList<String>();
    
    // Uses the "EP_CAPTION_QK_MEDIA" caption override when one exists, with localized string 314
    // as the fallback.
    hint = EPUtility.CaptionOverride(this, 
                                     "EP_CAPTION_QK_MEDIA", 
                                     EPLocal.GetString(314));
    
    // getExtras returns null when the activity was started without extras. That path falls to the
    // else branch and shows every default type.
    extras = getIntent().getExtras();
    if (extras != null)
    {
      // A missing key returns null, so url and title are normalized to "" and the equals checks
      // below cannot throw.
      url = extras.getString("url");
      if (url == null)
        url = "";

      title = extras.getString("title");
      if (title == null)
        title = "";

      /* Without a media type filter in the URN, show all types */
      if (url == null || url.equals("") || !EPUtility.ParseURN(url, "media", "type", typeList))
      {
        // The eleven default types, used when url is empty or ParseURN returns false.
        typeList.add("xpub");
        typeList.add("pdf");
        typeList.add("int/html");
        typeList.add("video");
        typeList.add("youtube");
        typeList.add("book");
        typeList.add("amazon");
        typeList.add("ad");
        typeList.add("message");
        typeList.add("html");
        typeList.add("ext/html");
      }
    }
    else
    {
      // The same eleven types as above, for the no-extras case. Edit both lists together so the
      // two paths stay alike.
      typeList.add("xpub");
      typeList.add("pdf");
      typeList.add("int/html");
      typeList.add("video");
      typeList.add("youtube");
      typeList.add("book");
      typeList.add("amazon");
      typeList.add("ad");
      typeList.add("message");
      typeList.add("html");
      typeList.add("ext/html");
    }
 
    // Applies the selector before any views exist, so the first count the list asks for already
    // reflects typeList.
    LoadContent();

    // Title fallback chain: the "title" extra, then the layout title for "Slides", then localized
    // string 59.
    if (title.equals(""))
      title = ApplicationData.GetLayoutTitle(this, "Slides");
    if (title.equals(""))
      title = EPLocal.GetString(59);
    
    return (true);
  }

  private void LoadContent()
  {
    /* Build the media type selector from the type list */
    String media_sel = "";
    // Joins the types with ";". For example, ["pdf", "video"] gives "pdf;video".
    for (int idx = 0; idx < typeList.size(); ++idx)
    {
      if (idx != 0)
        media_sel = media_sel + ";";

      media_sel = media_sel + typeList.get(idx);
    }
    // An empty typeList adds no selector at all.
    if (media_sel.length() > 0)
      mediaTable.AddSelector("mediatype", media_sel);
        
    // The count call is timed and its result discarded. The elapsed milliseconds are logged only
    // when EP_DEBUG is true.
    long ts = System.currentTimeMillis();
    mediaTable.GetMediaListCount();
    if (ApplicationData.EP_DEBUG == true)
      Log.i("SlidesListActivity", "Get List Count took: " + (System.currentTimeMillis() - ts) + "ms"); 
  }

  @Override
  protected boolean BuildActivityAfterViewsCreated(){
    return true;
  }

  @Override
  public void CallDidYouKnow(Context context, int resource) 
  {
  }

  @Override 
  public void onResume() {
     super.onResume();
     // onPause clears the table handle, so content is reloaded here before the adapter is told to
     // redraw.
     LoadContent();
     GetListViewAdapter().notifyDataSetChanged();
     // Resyncs the popover's filter state before SetFilterButton and UpdateActionBar read
     // FilterActive.
     popover.GetPopover().UpdateFilterState( this );
     SetFilterButton();
     actionBar.UpdateActionBar();
  }
  
  @Override 
  public void onPause() {
     super.onPause();
     // Paired with the LoadContent call in onResume.
     mediaTable.ClearHandle();
  }
  
  @Override
  protected boolean HasHandler() 
  {
    return true;
  }

  @Override
  protected DefinesView SetHandler(DefinesView definesView) 
  {
    // A vertical stack inside a relative layout. The popover is added to the relative layout after
    // the stack, not into the stack itself.
    DefinesRelativeView relLayout = new DefinesRelativeView(this);
    DefinesLinearView verLayout = new DefinesLinearView(this, false);
    verLayout.SetWidthWrap(false);

    // The header must exist before the popover, which takes resultsHeaderView.GetHeight() as an
    // argument below.
    resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
    resultsHeaderView.SetTitle(title);
    verLayout.AddDefinesView(resultsHeaderView, this);
    
    searchBar = new DefinesSearchBarView(this, this, false);
    searchBar.SetFocus(false);
    searchBar.SetHint(hint);
    verLayout.AddDefinesView( searchBar, this );
    
    actionBar = new DefinesActionBarView( this, this );
    verLayout.AddDefinesView( actionBar , this);
    
    DefinesSeparatorView separator = new DefinesSeparatorView(this);
    verLayout.AddDefinesView(separator, this);

    // The base class supplies the list view. It is cast to DefinesListView, and this activity
    // becomes its handler for rows, clicks and counts.
    definesListView = (DefinesListView)definesView;
    definesListView.SetHandler(this);
    verLayout.AddDefinesView(definesListView, this);
    relLayout.AddDefinesView(verLayout, this);
    
    // Four index-aligned lists describing the popover buttons. Entry i of each list belongs to the
    // same button.
    ArrayList<String> nameList = new ArrayList<String>();
    ArrayList<String> labelList = new ArrayList<String>();
    ArrayList<String> imageList = new ArrayList<String>();
    ArrayList<Boolean> valueList = new ArrayList<Boolean>();

    // "like" and "note" come first. FillFilters then receives all four lists for the "media"
    // filters, including valueList, which is still empty at this point.
    nameList.add("like");
    labelList.add( EPLocal.GetString(310) );
    imageList.add("menu_star");
    
    nameList.add("note");
    labelList.add( EPLocal.GetString(145) );
    imageList.add("menu_note");
    
    EPPopoverView.FillFilters(this, "media", nameList, labelList, imageList, valueList);

    popover = new DefinesEPPopoverView( this, nameList, labelList, imageList, 
                                        valueList, 2, resultsHeaderView.GetHeight(), "media", this);
    relLayout.AddDefinesView(popover, this);
    
    // The first call that can set the image. Earlier calls do nothing because popover is still
    // null.
    SetFilterButton();
    
    return (relLayout);
  }

  public boolean ShowScheduleFilterOption() 
  {
    //  No Schedule Filter for Slides List
    return (false);
  }
  
  /**
   * The recycled view v is not reused. Each call loads the main-only data for the position, checks
   * the user profile for like and note flags, and wraps a fresh media cell in a new
   * RelativeLayout.
   */
  @Override
  public View DefinesListViewItemView(View v, int position) 
  {
    MediaData mediaData = new MediaData();
    mediaTable.GetTableDataMainOnly(mediaTable.GetMediaListItem(position), mediaData);
 
    boolean bNote = ApplicationData.GetUserProfile().ItemExists("media", "note", mediaData.GetId()); 
    boolean bLike = ApplicationData.GetUserProfile().ItemExists("media", "like", mediaData.GetId());
    
    RelativeLayout relLayout = new RelativeLayout(this);
    View mediaCellView = NorbeRaViewFactory.CreateMediaCell(this,
                                                               mediaData, 
                                               false,
                                                               bLike, 
                                                               bNote, 
                                               this /* Handler for Image */);
    relLayout.addView(mediaCellView);
    
    return(relLayout);
  }

  @Override
  public void DefinesListViewOnItemClick(View view, int position) 
  {
    // Unlike the row builder, this loads the full record via GetTableData. It then increments the
    // "privt" viewed count for the item's id before launching it.
    MediaData mediaData = new MediaData();
    mediaTable.GetTableData(mediaTable.GetMediaListItem(position), mediaData);
 
    /* Increment the content event count in user profile */
    UserProfileHelper.IncrementViewed( ApplicationData.GetUserProfile(), 
                                       "privt", "media", mediaData.GetId());

    NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);
  }

  @Override
  public BaseAdapter GetListViewAdapter() 
  {
    // Created once and reused by every refresh in this class.
    if (listViewAdapter == null)
    {
      listViewAdapter = new CustomViewAdapter(this);
    }

    return (listViewAdapter);
  }

  @Override
  public int NumDefinesListViewItems() 
  {
    // Reflects whatever selector LoadContent last applied.
    return (mediaTable.GetMediaListCount());
  }
  
  void SetFilterButton()
  {
    /* Set image for results list header filter button */
    if (popover != null)
    {
      // Chooses the "on" or plain filter image for the right-1 slot tagged "results:filter".
      // onClick matches that same tag.
      if (popover.GetPopover().FilterActive())
        resultsHeaderView.SetButtonImg(this, 
                                       "results:filter", 
                                       "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
      else
        resultsHeaderView.SetButtonImg(this, 
                                       "results:filter", 
                                       "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    }
  }

  @Override
  public boolean PopoverButtonPress(String name, boolean value) 
  {
    // The popover handles the press itself. This class then runs the usual refresh and returns the
    // popover's result.
    boolean bVal = popover.GetPopover().ButtonPress(this, name, value);
    LoadContent();
    GetListViewAdapter().notifyDataSetChanged();
    SetFilterButton();
    actionBar.UpdateActionBar();

    return(bVal);
  }

  @Override
  public void onClick(View v) 
  {
    // Only two tags are handled. "results:filter" opens the popover and may show the filtering
    // hint. "HomeButton" goes to the base class. Any other tag is ignored.
    if(v.getTag().equals("results:filter"))
    {
      popover.GetPopover().Show();
      
      //  Can Call Did You Know? : FILTERING: Showing the popover
      NorbeRaActivity.DidYouKnow( this, "FilterClick", EPLocal.GetString(295));
    }
    else if(v.getTag().equals("HomeButton"))
    {
      super.onClick(v);
    }

  }
  //======================================================================
  // Interface for DefinesSearchBarViewHandler
  //======================================================================
  @Override
  public int OnSearchBarButtonClick(String button, String searchTerm) 
  {
    // Button clicks and key input in the search bar are not handled. Selecting the bar opens the
    // search overlay instead.
    return(0);
  }

  @Override
  public int OnSearchBarButtonKeyInput(String searchTerm) 
  {
    return(0);
  }

  @Override
  public void OnSearchBarSelect(String searchTerm) 
  {
    NorbeRaLaunchFactory.LaunchSearchOverlay(this, "media", hint);
  }
  
  public void SearchOverlayItemSelected(String uid)
  {
    // Looks the "media" table up again into a local variable instead of using the field, then
    // launches the chosen uid.
    MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
    MediaData mediaData = new MediaData();
    mediaTable.GetTableData(uid, mediaData);
    NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);
  }

  //========================================================================================================
  // DefinesImageViewHandler
  //========================================================================================================
  @Override
  public void OnDefinesImageViewUpdate(String imageName) 
  {
    // A row image finished loading, so the rows are redrawn.
    GetListViewAdapter().notifyDataSetChanged();
  }

  @Override
  public void OnDefinesImageViewUpdateFailed(String imageName) 
  {
    
  }

  @Override
  public void ActionBarButtonPressed() 
  {
    // Clears every filter, then runs the same refresh as a popover press.
    popover.ClearAllFilters(this);
    popover.UpdateFilterState( this );
    SetFilterButton();
    LoadContent();
    GetListViewAdapter().notifyDataSetChanged();
    actionBar.UpdateActionBar();
  }

  @Override
  public boolean ActionBarHidden() 
  { 
    // Hidden while the popover is not built yet or no filter is active.
    return ( popover == null || !popover.GetPopover().FilterActive());
  }

  @Override
  public int ActionBarHeight() 
  { 
    return 45; 
  }

  @Override
  public String ActionBarIcon() 
  { 
    return "button_filter_off_xml";
  }

  @Override
  public String ActionBarText() 
  {
    String msg;
    msg = EPLocal.GetString(257);
    msg = msg + ": ";
    // Passes the label and ": " to the popover, which builds the rest of the action bar text from
    // the current filters.
    msg = popover.GetCurrentFilterString( msg );
    return msg;
  }

}
