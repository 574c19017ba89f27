/*
 * Presents a full-screen dialog that searches one table as the user types. Each change of the
 * trimmed term refills two parallel lists, ids and titles, from the table's search fields. The
 * titles back the list view, and a tap maps its position to the id at the same index.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Search over one table: a search field and the titles of the items the table finds for it. A
 * pick closes the overlay and goes to the activity's SearchOverlayItemSelected.
 */
public class SearchOverlay extends Dialog
{
	private Activity activity;
	private NorbeRaTable table;
	/**
	 * Kept index-aligned with titleList; an entry goes into both lists or into neither.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public SearchOverlay(Activity activity, String tableName, String hint)
	{
		// The light no-title theme, with the window layout set to match parent below, makes the
		// overlay fill the screen.
		super(activity, android.R.style.Theme_Light_NoTitleBar);
		this.activity = activity;
		table = ApplicationData.GetTable(activity, tableName);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		EditText searchField = new EditText(activity);
		searchField.setHint(hint);
		searchField.setSingleLine(true);
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Because of the trim, a term made only of spaces clears the results instead of
				// searching.
				Search(s.toString().trim());
			}
		});
		layout.addView(searchField);

		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titleList);
		ListView resultsLv = new ListView(activity);
		resultsLv.setAdapter(adapter);
		resultsLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The id is read before dismiss; the activity must be a NorbeRaActivity or the
				// cast below fails.
				String uid = idList.get(position);
				dismiss();
				((NorbeRaActivity) SearchOverlay.this.activity).SearchOverlayItemSelected(uid);
			}
		});
		layout.addView(resultsLv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void Search(String term)
	{
		idList.clear();
		titleList.clear();
		// An empty term leaves both lists cleared, so the list shows nothing.
		if (term.length() > 0)
		{
			ArrayList<String> ids = new ArrayList<String>();
			table.GetItemIdsFromSearch(term, table.tableSearchFields, ids);
			// An item found by two of the searches (a speaker by name and by organisation) is listed once.
			for (String id : new LinkedHashSet<String>(ids))
			{
				// The set keeps the order in which ids were first found: ids [a, b, a] are visited
				// as a, b. An id whose data fails to load is left out of both lists.
				TableData data = table.CreateDataObject();
				if (table.GetTableData(id, data))
				{
					idList.add(id);
					titleList.add(table.GetTitleFromData(data));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
