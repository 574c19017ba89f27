/*
 * Shows exhibitors grouped by category in an expandable list, with a header, an action bar, a
 * search bar and a filter popover. BeforeActivityCreated reads the title and URN from the intent.
 * The URN picks one of three modes: a fixed list of IDs, a filter carried in the URN, or the
 * default of every category. In the ID-list mode the groups are built once from the given IDs. In
 * the other modes RunExpensiveOperation rebuilds the per-category ID lists on resume and after
 * each filter change. The list adapter calls back into this class for group counts, item counts
 * and views, all read from expoList.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ExhibitorListViewActivity extends NorbeRaActivity implements DefinesExpListViewHandler, DownloadLibraryHandler, View.OnClickListener, PopoverViewHandler, DefinesSearchBarViewHandler, DefinesActionBarViewHandler {
	String uid = "";		
	/**
	 * Default search hint; SetHandler may replace it with a caption override, and the final value
	 * is also passed to the search overlay.
	 */
	String hint = EPLocal.GetString(397);
	private String title = "";
	protected DefinesExpListView definesExpListView = null;
	private ExpListAdapter expListViewAdapter = null;
	DefinesSearchBarView searchBar = null;
		
	/**
	 * One inner list of exhibitor IDs per list group, in group order; the adapter callbacks index
	 * it by groupPosition and childPosition.
	 */
	private ArrayList<ArrayList<String>> expoList = new ArrayList<ArrayList<String>>();
	
	/**
	 * Set only when the URN is expo/id with at least one key; it then turns off the search bar,
	 * the popover and the background rebuild.
	 */
	boolean bUseIdList = false;	
	ArrayList<String> whereInList = null;
	ArrayList<String> categoryList = null;	
	/**
	 * Set when the URN is an old_exhibitors filter; selectorSet then replaces the table's global
	 * selector set.
	 */
	boolean bUseSelectorSet = false;
	SelectorSet selectorSet = new SelectorSet();
	
	private DefinesEPPopoverView popover = null;
	private DefinesActionBarView actionBar = null;
	
	/**
	 * True while the background rebuild runs, so NumDefinesExpListViewItems reports empty groups
	 * instead of a half-filled expoList.
	 */
	boolean runningExpensiveOperation = false;
	
	DefinesAdView adView = null;
	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesSpeakerView speakerView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	
	/**
	 * Returns the URN-derived selector set in filter mode, otherwise the table's global one, so
	 * RunExpensiveOperation edits whichever set applies.
	 */
	SelectorSet GetSelectorSet() { return bUseSelectorSet ? selectorSet : exhibitorsTable.GetGlobalSelectorSet(); }
	
	@Override
	public void ExpensiveOperationFinished(boolean success, Bundle savedInstanceState)
	{
		// Clears the running flag before notifying, so the refreshed adapter sees the real item
		// counts.
		DismissProgressBar();
		runningExpensiveOperation = false;
		if(ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity", "ExpensiveOperationFinished");
		GetExpListViewAdapter().notifyDataSetChanged();
	}	
	
	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState) { return false; }
	@Override
	protected boolean RunExpensiveOperation(Bundle savedInstanceState)
	{		
		// In ID-list mode expoList was already built by BeforeActivityCreated and is left alone.
		if(!bUseIdList)
		{
			runningExpensiveOperation = true;			
			if(ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity", "RunExpensiveOperation");
			exhibitorsTable = (ExhibitorsTable ) ApplicationData.GetTable(this, "exhibitors");			
			
			if(ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity", "Clear");
			// expoList is rebuilt from scratch on each run rather than appended to.
			expoList.clear();
			
			// Fill in info
			int num = exhCategoriesXml.GetNumCategories();
			// For each category, a "type" selector is added, the matching IDs are read and copied,
			// and the selector is cleared again. The clear stops one category's filter from
			// leaking into the next query. Each pass appends one inner list, so group N of
			// expoList matches category N of exhCategoriesXml.
			for(int idx = 0; idx < num; ++idx)
			{	
				String category = exhCategoriesXml.GetTypeName(idx);
				GetSelectorSet().Add("type", category); 
				ArrayList<String> list = exhibitorsTable.GetUpperIdList("title");
				ArrayList<String> array = new ArrayList<String>(list);
				GetSelectorSet().Clear("type");				
				expoList.add(array);
			}			
			if(ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity", "RunExpensiveOperation Complete");
		}
		// Returns false in every case.
		return false;
	}
	
    // BeforeActivityCreated()
    //   URN is parsed and if expo/id is detected, only those exhibitors will be shown in the list
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
    	Bundle extras = getIntent().getExtras();
    	
    	// Get title
    	title = extras.getString("title");
    	// Title falls back in order: intent extra, layout title for "Exhibitors", then the
    	// exhibitor caption override with a localized default.
    	if(title == null) title = "";
		if(title.equals("")) title = ApplicationData.GetLayoutTitle(this, "Exhibitors"); 
		if(title.equals("")) title = EPUtility.CaptionOverride(this, "EP_CAPTION_EXHIBITOR", EPLocal.GetString(45)); 

    	urn = extras.getString("url");
    	if(urn == null) urn = "";
    	
    	// Get table
    	exhibitorsTable = (ExhibitorsTable ) ApplicationData.GetTable(this, "exhibitors");
    	
    	// Parse URN
		String activity[] = new String[1];
		String type[] = new String[1];
    	ArrayList<String> keyList = new ArrayList<String>();
        if(EPUtility.ParseURNForTypeAndActivity(urn, activity, type, keyList) == true) 
        { 
        	if(activity[0].equals("old_exhibitors") && type[0].equals("filter"))
        	{
        		// Use SelectorSet list and display it
        		bUseSelectorSet = true;
        		// The filter is read from the URN against the table's filterable fields; onResume
        		// later installs it as the table's override.
        		selectorSet.initWithURN(urn, exhibitorsTable.FilterableFieldList());
        	}else if(activity[0].equals("expo") && type[0].equals("id"))
        	{
        		// Only display exhibitors with IDs in keyList. Search bar and filter button are hidden.
        		if(keyList.size() > 0)
        		{
        			// The keys are copied in order into whereInList; an empty key list leaves the
        			// default category mode in place.
        			bUseIdList = true;
        			if(whereInList == null) whereInList = new ArrayList<String>();
        			whereInList.clear();
        			for(int idx = 0; idx < keyList.size(); ++idx)
        				whereInList.add(keyList.get(idx));        			
        		}
        	}
        }	
        
        if(bUseIdList)
        {
        	expoList.clear();
        	categoryList = new ArrayList<String>();
        	// Fills categoryList with the categories of the given IDs; one empty inner list is
        	// then made per category, so group indexes match categoryList.
        	exhibitorsTable.GetCategoriesFromIds(categoryList, whereInList);
        	for(int idx = 0; idx < categoryList.size(); ++idx)
        	{
        		ArrayList<String> temp = new ArrayList<String> ();
        		expoList.add(temp);
        	}
        	// Each ID is put into every group whose name equals its category. For example IDs
        	// [a,b,c] with categories [X,Y], where a and c are X and b is Y, give [[a,c],[b]]. An
        	// ID whose category is not in categoryList goes into no group.
        	for(int idx = 0; idx < whereInList.size(); ++idx)
        	{
        		// Find what category this id lines up with
        		String category = exhibitorsTable.GetCategoryById(whereInList.get(idx));
        		for(int cdx = 0; cdx < categoryList.size(); ++cdx)
        		{
        			if(category.equals(categoryList.get(cdx))) { expoList.get(cdx).add(whereInList.get(idx)); }
        		}
        	}
        }
    	return true;
    }
    
    ExhibitorsTable exhibitorsTable = null;
    ExhCategoriesXml exhCategoriesXml = null;
    
    // BuildActivityAfterViewsCreated()
    // 	loads the exhibitors table and categories in advance
	@Override
	protected boolean BuildActivityAfterViewsCreated()
    {
		// Reloads the table and the category XML after the views exist; the category-mode
		// callbacks read exhCategoriesXml.
		exhibitorsTable = (ExhibitorsTable ) ApplicationData.GetTable(this, "exhibitors");
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());		
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int num) { }
    
    @Override
	public void onPause() {
		super.onPause();
        // Removes the URN filter override while paused; onResume puts it back.
        if(bUseSelectorSet) exhibitorsTable.ClearOverrideSelectorSet();
	}  
    
    @Override
	public void onResume() {
		super.onResume();		
        if(bUseSelectorSet)
        {
    		SelectorSet[] array = {selectorSet};
        	// Installs this screen's own selector set as the table override; otherwise any
        	// leftover override is cleared, so queries use the global filters.
        	exhibitorsTable.SetOverrideSelectorSet(array);
        }else exhibitorsTable.ClearOverrideSelectorSet();
        if(definesExpListView != null) definesExpListView.RestoreExpand();	
		GetExpListViewAdapter().notifyDataSetChanged();
		SetFilterButton();
		if(popover != null) popover.GetPopover().UpdateFilterState(this);
		
		// Only category and filter modes rebuild their data on each resume, so changes made by
		// other screens show up.
		if(!bUseIdList)
		{
			RunExpensiveOperationInThread(null);
			actionBar.UpdateActionBar();
		}
	}
 
    @Override
    protected boolean HasHandler() { return true; }

    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
		DefinesRelativeView relLayout = new DefinesRelativeView(this);
        DefinesLinearView verLayout = new DefinesLinearView(this, false);
        verLayout.SetWidthWrap(false);
        verLayout.SetHeightWrap(false);

		// Vertical stack: header, action bar, optional search bar, separator, then the list given
		// by the caller; the popover is placed on top of the stack in the outer relative layout.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
        resultsHeaderView.SetTitle(title);
        
        verLayout.AddDefinesView(resultsHeaderView, this);
        
        actionBar = new DefinesActionBarView(this, this);
        verLayout.AddDefinesView(actionBar, this);
        if(!bUseIdList)
        {
	        searchBar = new DefinesSearchBarView(this, this, false);
	        searchBar.SetFocus(false); 
			hint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_EXHIBITORS", hint);
	        searchBar.SetHint(hint);
	        verLayout.AddDefinesView(searchBar, this);
        }
        
        verLayout.AddDefinesView(new DefinesSeparatorView(this), this);
        
        definesExpListView = (DefinesExpListView)definesView;
        definesExpListView.SetHandler(this);
        verLayout.AddDefinesView(definesExpListView, this);
        definesExpListView.HideDividers();
        
        relLayout.AddDefinesView(verLayout, this);
        
        // Build the filter popover
        ArrayList<String> nameList = new ArrayList<String>();
        // Like and note are the first two filters; FillFilters adds the remaining filters for
        // "exhibitors" and fills stateList.
        nameList.add("like"); nameList.add("note");
        ArrayList<String> labelList = new ArrayList<String>();
        labelList.add(EPLocal.GetString(310));
        labelList.add(EPLocal.GetString(145));
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_star"); iconList.add("menu_note");
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
        
    	boolean bShowSecondaryFilters = true;
		// disable if filter is present
    	if(urn.length()>0 && !urn.equals("urn:norbera:all:old_exhibitors::")) { bShowSecondaryFilters = false; }
    	EPPopoverView.FillFilters(this, "exhibitors", nameList, labelList, iconList, stateList, bShowSecondaryFilters);
    	
        if(!bUseIdList)
        {
	        // The popover is made only outside ID-list mode, so popover stays null there and code
	        // that uses it checks bUseIdList or null first.
	        popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, 
	        		2, resultsHeaderView.GetHeight(), "exhibitors", this);
	        relLayout.AddDefinesView(popover, this);
	        SetFilterButton();
        }
        
		return relLayout;
    }
    
	@Override
	public ExpListAdapter GetExpListViewAdapter() { 
		// The adapter is created lazily, so the callbacks can reach it before or after SetHandler
		// runs.
		if(expListViewAdapter == null) expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter; 
	}

	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
	{
		String uid = "";
		// Out-of-range positions leave uid empty, which sends the row to the plain text view.
		if(expoList != null && expoList.size() > groupPosition && expoList.get(groupPosition).size() > childPosition)
			uid = expoList.get(groupPosition).get(childPosition);
		
		String catType;
		// The category type comes from categoryList in ID-list mode and from the category XML by
		// index otherwise, matching how expoList was grouped.
		if(bUseIdList)
		{
			catType = exhibitorsTable.GetCategoryType(categoryList.get(groupPosition));
		}else 
		{
			catType = exhCategoriesXml.GetType(groupPosition);
		}
		
		View view;
		
		// "preview" categories get an image row with locations loaded separately; any other type,
		// or an empty uid, gets a text-only row. Both rows show whether a note or a like exists.
		if(catType.equals("preview") && !uid.equals(""))
		{
			ExhibitorData exhibitorData = new ExhibitorData();			
			exhibitorsTable.GetTableDataMainOnly(uid, exhibitorData);
			ArrayList<String> locList = new ArrayList<String>();
			exhibitorsTable.GetLocationsFromId(uid, locList);
			exhibitorData.SetLoc(locList);
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this, exhibitorData.GetImg(), exhibitorData.GetTitle(), exhibitorData.GetLoc(), !NoteGet(uid).equals(""), LikeExists(uid));
		}else 
		{
			ExhibitorData exhibitorData = new ExhibitorData();
			exhibitorsTable.GetTableData(uid, exhibitorData);
			view = NorbeRaViewFactory.CreateExhibitorTextView(this, exhibitorData.GetTitle(), exhibitorData.GetLoc(), !NoteGet(uid).equals(""), LikeExists(uid));
		}
		// Each row is wrapped with a separator below it, since SetHandler hid the list's own
		// dividers.
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.addView(view);
		linLayout.addView(new DefinesSeparatorView(this).BuildView(this));
		
		return linLayout;
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		// Opens the detail screen for the exhibitor at the clicked position.
		String uid = expoList.get(groupPosition).get(childPosition);
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, uid, null);
	}

	@Override
	public int NumDefinesExpListViewGroupItems() 
	{ 
		if(bUseIdList)
		{
			return categoryList.size();
		}else 
		{
			// Category mode reloads the category XML on each call, so the group count follows the
			// current XML.
			exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
	    	return exhCategoriesXml.GetNumCategories();			
		}
	}

	@Override
	public int NumDefinesExpListViewItems(int groupIndex) 
	{ 
		// Don't display items while the expensive operation is running
		if(!runningExpensiveOperation && expoList.size() > groupIndex)
				return expoList.get(groupIndex).size(); 
		return 0;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded)
	{		
		// Don't display empty groups
		View view;
		// An empty group becomes a tagged filler view. A recycled view carrying that tag, or no
		// view at all, is swapped for a fresh group view before filling, so a filler is never
		// filled.
		if(NumDefinesExpListViewItems(groupIndex) == 0)
		{
			view = new FrameLayout(this);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			view.setTag("hidden");
		}else
		{	
            if(v == null || (v.getTag() != null && v.getTag().equals("hidden"))) 
            	v = NorbeRaViewFactory.CreateGroupView(getBaseContext(), isExpanded);
            if(bUseIdList)
            { view = NorbeRaViewFactory.FillGroupView(getBaseContext(), v, categoryList.get(groupIndex), "", isExpanded); 
            }else view = NorbeRaViewFactory.FillGroupView(getBaseContext(), v, exhCategoriesXml.GetTypeName(groupIndex), "", isExpanded); 
		}
        return view;        
	}

	@Override
	public void onClick(View v) 
	{		
		final Context context = this.getBaseContext();
		// The filter tag is only handled when the popover exists; "HomeButton" goes to the
		// superclass.
		if(!bUseIdList && v.getTag().equals("results:filter")) 
		{
			popover.GetPopover().Show();
			SetFilterButton();
			DidYouKnow(context, "FilterClick", EPLocal.GetString(295));
		}else if(v.getTag().equals("HomeButton")) super.onClick(v);
	}

    public static boolean NoteAdd(String uid)                 { return ApplicationData.GetUserProfile().Add("exhibitors", "note", uid, "", "store", uid); }
    public static boolean NoteRemove(String uid)              { return ApplicationData.GetUserProfile().Remove("exhibitors", "note", uid);  }    	
    /**
     * Returns an empty string when no note is stored, so callers test for "" to know whether a
     * note exists.
     */
    public static String  NoteGet(String uid)                 { UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", uid); return item == null ? "" : item.GetVal();  }
    /**
     * A like is stored with the value "0"; only its presence matters to LikeExists.
     */
    public static boolean LikeAdd(String uid)                 { return ApplicationData.GetUserProfile().Add("exhibitors", "like", uid, "0", "store", uid); }
    public static boolean LikeRemove(String uid)              { return ApplicationData.GetUserProfile().Remove("exhibitors", "like", uid); }    
    public static boolean LikeExists(String uid)              { return ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", uid); }    
        
	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{ 
		// A finished library download refreshes the list so downloaded media can show.
		GetExpListViewAdapter().notifyDataSetChanged();
		if(ApplicationData.EP_DEBUG) Log.i("ExhibitorListViewActivity", "Library Update");
	}
	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {}
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {}	
	@Override
	public void DownloadLibraryAuthenticationError(String url) {} 
	@Override
	public void DownloadLibraryPermissionError(String url) {}
	
	
	void SetFilterButton()	
	{
		if(!bUseIdList)
		{
			Context context = this.getBaseContext();
			// The header's right button shows the "on" image while any popover filter is active.
			if(popover.GetPopover().FilterActive()) resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			else                            		resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}
	
	@Override
	public boolean PopoverButtonPress(String buttonName, boolean state)
	{
		boolean bStateChanged = popover.GetPopover().ButtonPress(this, buttonName, state);
		SetFilterButton();
		// The list is emptied and redrawn before the rebuild starts, so stale results are not
		// shown under the new filter.
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		RunExpensiveOperationInThread(null);
		actionBar.UpdateActionBar();
		// Groups are expanded again so the rebuilt results are visible without tapping.
		definesExpListView.ExpandAll();
		return bStateChanged;
	}

	@Override
	public int OnSearchBarButtonClick(String buttonName, String searchTerm) { return 0; }
	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm)                 { return 0; }
	@Override
	public void OnSearchBarSelect(String searchTerm)                        { NorbeRaLaunchFactory.LaunchSearchOverlay(this, "exhibitors", hint); }
	public void SearchOverlayItemSelected(String uid)                       { NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, uid, null); }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes any ID restriction left on the shared table.
		exhibitorsTable.ClearWhereIn();
	}
	
	@Override
	public void ActionBarButtonPressed()
	{
		// Clears every filter, then redoes the same steps as PopoverButtonPress: update the
		// button, empty the list, expand, rerun the rebuild.
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		exhibitorsTable = (ExhibitorsTable ) ApplicationData.GetTable(this, "exhibitors");
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		definesExpListView.ExpandAll();
		actionBar.UpdateActionBar();
		RunExpensiveOperationInThread(null);
	}
	
	@Override
	public boolean ActionBarHidden() { return popover == null || !popover.GetPopover().FilterActive(); }
	
	@Override
	public int ActionBarHeight() { return 45; }
	
	@Override
	public String ActionBarIcon() { return "button_filter_off_xml"; }
	
	@Override
	public String ActionBarText()
	{
		if(bUseIdList) return "";
		String msg = EPLocal.GetString(257);
		msg = msg + ": ";
		// The popover adds the current filter description after the localized prefix and ": ".
		return popover.GetCurrentFilterString(msg);
	}
}
