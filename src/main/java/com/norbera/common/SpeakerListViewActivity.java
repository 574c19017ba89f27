/*
 * Shows the speaker list screen: a header, filter action bar, search bar and an alphabet-indexed
 * list of speakers, with a filter popover drawn over them. The activity reads its title and an
 * optional filter URN from the intent in BeforeActivityCreated, then builds its views in
 * SetHandler. It applies the URN's selector set to the shared speaker table on every resume and
 * removes it in onDestroy. Rows are built on demand from the table by position. Each filter
 * change, whether from the popover, the action bar's clear button or a resume, refreshes the
 * adapter, the header's filter button image and the action bar together.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SpeakerListViewActivity extends NorbeRaActivity 
		implements
		DefinesIndexedListViewHandler, 
		EPListItemHandler, 
		DefinesSearchBarViewHandler, 
		PopoverViewHandler, 
		DefinesActionBarViewHandler,
		AbsListView.OnScrollListener 
{

	// the result set index start points for each letter of alphabet
	private ArrayList<Integer> indexArray = new ArrayList<Integer>();
	/**
	 * Built from the table's unfiltered, name-ordered cursor; answers the fast-scroll section and
	 * position lookups below.
	 */
	private AlphabetIndexer alphaIndexer;

	protected String title = "";
	/**
	 * Set to true on each scroll callback and false when the scroll state changes.
	 */
	private boolean bLoadImages = true;
	
	/**
	 * Default search hint; GetHint lets a caption override replace it.
	 */
	protected String hint = EPLocal.GetString(335);
	/**
	 * Name of the table this screen reads from; it is passed to table lookup, URN parsing,
	 * filters, the user profile and launches.
	 */
	protected String table = "speakers";
	
	private DefinesEPPopoverView popover = null;
	private DefinesActionBarView actionBar = null;

	private DefinesSearchBarView searchBar = null;
	
	// Child selector url info
	boolean bUseSelectorSet = false;
	/**
	 * Filled only when the launching URN carries a filter for this table (bUseSelectorSet).
	 */
	private SelectorSet selectorSet = new SelectorSet();

	protected DefinesListView definesListView = null;
	private CustomIndexedViewAdapter listViewAdapter = null;
	protected SpeakerTable speakerTable = null;

	/**
	 * Returns the activity's own URN-based selector set when one was parsed, otherwise the table's
	 * global set.
	 */
	SelectorSet GetSelectorSet() {
		return bUseSelectorSet ? selectorSet : speakerTable.GetGlobalSelectorSet();
	}

	/**
	 * Also stores the table in the field, so later callers can use speakerTable directly.
	 */
	protected SpeakerTable GetSpeakersTable(Context context) {
		speakerTable = (SpeakerTable) ApplicationData.GetTable(this, table);
		return speakerTable;
	}

	/**
	 * Resolves the title once and caches it; later calls return the cached value unless it is
	 * still empty.
	 */
	protected String GetTitle() {
		// Fallback order: the intent's "title" extra, then the layout title for "Speakers", then
		// the caption override whose default is the localized string.
		if (title.equals("")) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				title = extras.getString("title");
			}

			// getString returns null for a missing key, so this normalises it before the equals
			// checks.
			if (title == null) {
				title = "";
			}

			if (title.equals("")) {
				title = ApplicationData.GetLayoutTitle(this, "Speakers");
			}

			if (title.equals("")) {
				title = EPUtility.CaptionOverride(this, "EP_CAPTION_SPEAKER", EPLocal.GetString(115));
			}
		}

		return title;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// A missing extras bundle throws here. It is only logged, and title and urn keep their
		// previous values.
		try {
			Bundle extras = getIntent().getExtras();
			title = extras.getString("title");
			urn = extras.getString("url");

			if (title == null) {
				title = "";
			}

			if (urn == null) {
				urn = "";
			}
		}
		catch (Exception ex) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("SpeakerListViewActivity", "BeforeActivityCreated: " + ex.getLocalizedMessage());
			}
		}

		// Runs after the try, so the title falls back even when reading the extras failed.
		title = GetTitle();

		speakerTable = GetSpeakersTable(this);
		ArrayList<String> selectorStringList = new ArrayList<String>();
		// ParseURN succeeds only when the URN names this table with a filter. The selector set is
		// then built from the URN, limited to the table's filterable fields (metaid1, metaid2).
		if (EPUtility.ParseURN(urn, table, "filter", selectorStringList)) {
			bUseSelectorSet = true;
			selectorSet.initWithURN(urn, speakerTable.FilterableFieldList());
		}
		
		ApplicationData.Get(this).GetImageLibrary(this);

		indexArray.add(0);
		// Must come after GetSpeakersTable, which assigns speakerTable.
		alphaIndexer = speakerTable.GetAlphabetIndexer();

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The table object comes from ApplicationData, so this screen's override is put back on
		// every resume and removed again in onDestroy.
		if (bUseSelectorSet) {
			SelectorSet selectorSets[] = new SelectorSet[1];
			selectorSets[0] = selectorSet;
			speakerTable.SetOverrideSelectorSet(selectorSets);
		}
		else {
			speakerTable.ClearOverrideSelectorSet();
		}

		// popover and actionBar are created in SetHandler, so this relies on the views having been
		// built before the first resume.
		popover.GetPopover().UpdateFilterState(this);
		SetFilterButton();
		actionBar.UpdateActionBar();

		// Counts rows under the selector state applied just above, before the adapter is told to
		// redraw.
		speakerTable.GetSpeakerListCount();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {		
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int chapterId) {
	}

	//==================================================================
	// DefinesListView
	//==================================================================
	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	/**
	 * Stacks the header, action bar, search bar and list vertically inside a relative layout. The
	 * popover is added to the relative layout last, so it draws above the stack.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		boolean bShowSecondaryFilters = true;
		int color = Color.parseColor(ApplicationData.Get(this).EP_BACKGROUND_COLOR);
		DefinesRelativeView relLayout = new DefinesRelativeView(this);
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		
		// Must be created before the popover, which is positioned using this header's height.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, this);

		actionBar = new DefinesActionBarView(this, this);
		verLayout.AddDefinesView(actionBar, this);
		searchBar = new DefinesSearchBarView(this, this, false);
		searchBar.SetHint(GetHint());
		searchBar.SetFocus(false);
		verLayout.AddDefinesView(searchBar, this);

		// The list view is created by the caller; here it is only configured and given this
		// activity as its row handler.
		definesListView = (DefinesListView) definesView;
		definesListView.SetBackgroundColor(color);
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesListView.SetScrollFast(true);
		verLayout.AddDefinesView(definesListView, this);
		
		relLayout.AddDefinesView(verLayout, this);

		ArrayList<String> filters = new ArrayList<String>();
		filters.add("like");
		filters.add("note");

		ArrayList<String> captions = new ArrayList<String>();
		captions.add(EPLocal.GetString(310));
		captions.add(EPLocal.GetString(145));

		ArrayList<String> icons = new ArrayList<String>();
		icons.add("menu_star");
		icons.add("menu_note");
		
		ArrayList<Boolean> values = new ArrayList<Boolean>();
		
		// Secondary filters appear only when the screen was not opened with a URN filter.
		if (!bUseSelectorSet)
			bShowSecondaryFilters = true;
		else
			bShowSecondaryFilters = false;

		// Fills the filter lists for this table before the popover is built from them; values
		// starts empty.
		EPPopoverView.FillFilters(this, table, filters, captions, icons, values, bShowSecondaryFilters);

		popover = new DefinesEPPopoverView(this, filters, captions, icons, values, 2, resultsHeaderView.GetHeight(), table, this);
		relLayout.AddDefinesView(popover, this);

		// Runs after the popover exists, because the button image depends on whether a filter is
		// active.
		SetFilterButton();

		return relLayout;
	}
	
	/**
	 * Builds a new item view for each row. The row's speaker id comes from the table's sorted id
	 * list at rowPosition, then its main fields are loaded into a fresh SpeakerData.
	 */
	@Override
	public View DefinesListViewItemView(View convertView, int rowPosition) {
		SpeakerTable speakerTable;
		speakerTable = (SpeakerTable) ApplicationData.GetTable(this, table);

		SpeakerData speakerData = new SpeakerData();
		speakerTable.GetTableDataMainOnly(speakerTable.GetSpeakerListItem(rowPosition), speakerData);

		boolean bNote = false;
		boolean bLike = false;

		UserProfileItem userProfileItem = ApplicationData.GetUserProfile().GetItem(table, "note", speakerData.GetId());

		// A note counts only when a profile item exists and its value is non-empty; an empty saved
		// note shows no note mark.
		if (userProfileItem != null) {
			if (!userProfileItem.GetVal().equals(""))
				bNote = true;
			else
				bNote = false;
		}

		// A like needs only the existence of the profile item, with no value check.
		bLike = ApplicationData.GetUserProfile().ItemExists(table, "like", speakerData.GetId());

		Bundle data = new Bundle();
		data.putString("firstname", speakerData.GetFirstName());
		data.putString("lastname", speakerData.GetLastName());
		data.putString("title", speakerData.GetTitle());
		data.putString("subtitle", speakerData.GetOrg());
		data.putString("image", speakerData.GetImage());
		data.putBoolean("like", bLike);
		data.putBoolean("note", bNote);

		SpeakerItemView itemView = new SpeakerItemView(this, null, true, true, false, true, false, true);
		itemView.Fill(this, data);
		return itemView;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int rowPosition) {
		// Uses the same positional lookup as row building, so the click opens the speaker shown in
		// that row.
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, speakerTable.GetSpeakerListItem(rowPosition), table, null);
	}

	//==========================================================
	// Adapter
	//==========================================================
	// CustomIndexedViewAdapter is a customized adapter to implement indexed scroller
	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null)
			listViewAdapter = new CustomIndexedViewAdapter(this);
			
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return speakerTable.GetSpeakerListCount();
	}

	@Override
	public int DefinesIndexedListViewPositionForSection(int index) {
		// Section 1 is "A" in the indexer's alphabet (section 0 is the leading space). So
		// getPositionForSection(1) gives the first row whose last name sorts under A.
		return alphaIndexer.getPositionForSection(index);
	}

	@Override
	public int DefinesIndexedListViewSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] DefinesIndexedListViewSections() {
		return alphaIndexer.getSections();
	}

	// =====================================================================
	// EPListItem handler
	//======================================================================
	@Override
	public void OnListItemClick(Activity activity, String id) {
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(activity, id, null);
	}

	@Override
	public void OnListItemImageClick() {
	}

	/**
	 * A finished image download redraws the list so rows pick up the newly available picture.
	 */
	@Override
	public void OnListItemImageUpdate(String url) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnListItemImageUpdateFailed(String url) {
		// No implementation
	}

	protected String GetHint() {
		return EPUtility.CaptionOverride(this, "EP_CAPTION_QK_SPEAKERS", hint);
	}

	@Override
	public int OnSearchBarButtonClick(String buttonName, String searchTerm) {
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm) {
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String searchTerm) {
		// The search bar does no inline search: selecting it opens the search overlay for this
		// table with the same hint.
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, table, GetHint());
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view's tag. The filter button opens the popover, and the home button
		// goes to the base class.
		if (view.getTag().equals("results:filter")) {
			popover.GetPopover().Show();
			SetFilterButton();
			NorbeRaActivity.DidYouKnow(this, "FilterClick", EPLocal.GetString(295));
		}
		else if (view.getTag().equals("HomeButton")) {
			super.onClick(view);
		}
	}

	// =====================================================================
	// Popover Handler
	// =====================================================================
	void SetFilterButton() {
		// Swaps the header's right-hand button between the filter-on and filter-off images, based
		// on the popover's current filter state.
		if (popover.GetPopover().FilterActive())
			resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		else
			resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
	}

	@Override
	public boolean PopoverButtonPress(String name, boolean checked) {
		// The popover applies the change first, so the list refresh, button image and action bar
		// that follow all see the new filter state.
		boolean rtnVal = popover.GetPopover().ButtonPress(this, name, checked);

		GetListViewAdapter().notifyDataSetChanged();

		SetFilterButton();
		actionBar.UpdateActionBar();
		
		return rtnVal;
	}

	public void SearchOverlayItemSelected(String id) {
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, id, table, null);
	}

	//=========================================================================
	// Lifecycle
	//=========================================================================
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the table handle and undoes this screen's override and where-in restrictions,
		// since the table object is shared through ApplicationData.
		speakerTable.ClearHandle();

		if (bUseSelectorSet) {
			speakerTable.ClearOverrideSelectorSet();
		}
		
		speakerTable.ClearWhereIn();
	}

	//=========================================================================
	// DefinesActionBarViewHandler
	//=========================================================================
	@Override
	public boolean ActionBarHidden() {
		// The action bar is created in SetHandler before the popover, so popover can still be null
		// when this is asked. The bar is hidden until a filter is active.
		return (popover == null || popover.GetPopover().FilterActive() != true);
	}

	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarIcon() {
		return "button_filter_off_xml";
	}

	@Override
	public String ActionBarText() {
		// Prefix such as "Filter: " that the popover extends with the names of the active filters.
		String filterLabel = EPLocal.GetString(257);
		filterLabel += ": ";
		return popover.GetCurrentFilterString(filterLabel);
	}

	@Override
	public void ActionBarButtonPressed() {
		// Clears every filter, then updates the popover's state before refreshing the button, list
		// and bar, so they all show the unfiltered state.
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		GetListViewAdapter().notifyDataSetChanged();
		actionBar.UpdateActionBar();
	}

	// =====================================================================
	// OnScrollListener methods
	//======================================================================
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		bLoadImages = true;
		// The adapter is notified on every scroll callback, not only when scrolling stops.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		bLoadImages = false;
	}
}
