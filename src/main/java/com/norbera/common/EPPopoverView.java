package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The filter popover: one toggle per filter. "like" and "note" narrow the table to the items the
 * user profile holds as liked / noted; a "<field>=<value>" filter is a selector on the table. The
 * states are kept per table, so every screen of a table and every return to it sees the same
 * filters.
 */
public class EPPopoverView extends LinearLayout
{
	/**
	 * Weak keys keep the states only while the table object lives; a new table object starts with
	 * every filter off.
	 */
	private static WeakHashMap<NorbeRaTable, HashMap<String, Boolean>> filterStates = new WeakHashMap<NorbeRaTable, HashMap<String, Boolean>>();

	private String table;
	private ArrayList<String> names;
	private ArrayList<String> labels;
	private ArrayList<CheckBox> toggles = new ArrayList<CheckBox>();

	public EPPopoverView(Context context, ArrayList<String> names, ArrayList<String> labels, ArrayList<String> icons, ArrayList<Boolean> states, int numFixed, String table, final PopoverViewHandler handler)
	{
		super(context);
		this.table = table;
		this.names = names;
		this.labels = labels;

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		int padding = EPUtility.DP(8);
		setPadding(padding, padding, padding, padding);
		setVisibility(View.GONE);

		for (int idx = 0; idx < names.size(); ++idx)
		{
			// A line separates the fixed filters from the rest, drawn only when 0 < numFixed < the
			// number of names.
			if (idx == numFixed && idx > 0)
			{
				View line = new View(context);
				line.setBackgroundColor(Color.LTGRAY);
				addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}

			CheckBox toggle = new CheckBox(context);
			toggle.setTag(names.get(idx));
			toggle.setText(labels.get(idx));
			// states may be shorter than names; filters without an entry start unchecked.
			toggle.setChecked(idx < states.size() && states.get(idx));
			// icons and labels need one entry per name.
			toggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, ApplicationData.GetDrawableResource(icons.get(idx), context), 0);
			toggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click has already flipped the checkbox, so isChecked gives the new
					// state.
					handler.PopoverButtonPress((String) v.getTag(), ((CheckBox) v).isChecked());
				}
			});
			addView(toggle);
			toggles.add(toggle);
		}
	}

	private static HashMap<String, Boolean> GetStates(Context context, String table)
	{
		NorbeRaTable t = ApplicationData.GetTable(context, table);
		HashMap<String, Boolean> states = filterStates.get(t);
		if (states == null)
		{
			states = new HashMap<String, Boolean>();
			filterStates.put(t, states);
		}
		return states;
	}

	private static boolean IsOn(HashMap<String, Boolean> states, String name)
	{
		Boolean state = states.get(name);
		// Safe unboxing: an unknown name counts as off.
		return state != null && state;
	}

	static void FillFilters(Context context, String table, ArrayList<String> names, ArrayList<String> labels, ArrayList<String> icons, ArrayList<Boolean> states)
	{
		FillFilters(context, table, names, labels, icons, states, false);
	}

	/**
	 * Adds the states of the given filters and, when showSecondary, one filter per value of the
	 * table's filterable fields.
	 */
	static void FillFilters(Context context, String table, ArrayList<String> names, ArrayList<String> labels, ArrayList<String> icons, ArrayList<Boolean> states, boolean showSecondary)
	{
		if (showSecondary)
		{
			NorbeRaTable t = ApplicationData.GetTable(context, table);
			for (String field : t.FilterableFieldList())
			{
				ArrayList<String> values = new ArrayList<String>();
				t.GetIndexValues(field, values);
				for (String value : values)
				{
					// Example: field "track" with value "x" gives the filter "track=x", labelled
					// "x".
					names.add(field + "=" + value);
					labels.add(value);
					icons.add("");
				}
			}
		}

		HashMap<String, Boolean> kept = GetStates(context, table);
		// Only names beyond the current length of states are added, so entries the caller already
		// gave keep their positions.
		for (int idx = states.size(); idx < names.size(); ++idx)
			states.add(IsOn(kept, names.get(idx)));
	}

	/**
	 * Sets a filter and applies it to the table; true when its state changed.
	 */
	boolean ButtonPress(Context context, String buttonName, boolean state)
	{
		HashMap<String, Boolean> kept = GetStates(context, table);
		// Compared before the put, so pressing with the same state again reports no change.
		boolean bChanged = IsOn(kept, buttonName) != state;
		kept.put(buttonName, state);

		// like and note are recomputed together; a field filter recomputes only its own field.
		if (buttonName.equals("like") || buttonName.equals("note"))
			ApplyProfileFilters(context, kept);
		else if (buttonName.contains("="))
			ApplySelector(context, kept, buttonName.substring(0, buttonName.indexOf('=')));

		// The toggles are set from the kept states, so every toggle shows the stored value.
		SetToggles(kept);
		return bChanged;
	}

	/**
	 * Narrows the table to the liked and/or noted items (both: the items in both lists).
	 */
	private void ApplyProfileFilters(Context context, HashMap<String, Boolean> kept)
	{
		NorbeRaTable t = ApplicationData.GetTable(context, table);
		// Stays null while neither filter is on, and then the where-in is cleared.
		ArrayList<String> ids = null;
		for (String type : new String[] { "like", "note" })
		{
			if (!IsOn(kept, type))
				continue;

			ArrayList<String> typeIds = new ArrayList<String>();
			ApplicationData.GetUserProfile().GetDistinctFieldArrayFromTypeOrderedByTs(table, type, typeIds, new ArrayList<String>());
			// With both on, only ids in both lists remain: like [1,2] and note [2,3] give [2].
			if (ids == null)
				ids = typeIds;
			else
				ids.retainAll(typeIds);
		}

		if (ids == null)
			t.ClearWhereIn();
		else
			t.SetWhereIn(ids);
	}

	/**
	 * One selector per field; several values of a field are alternatives ("a;b").
	 */
	private void ApplySelector(Context context, HashMap<String, Boolean> kept, String field)
	{
		NorbeRaTable t = ApplicationData.GetTable(context, table);
		String value = "";
		// HashMap order, so the order of the values in "a;b" is not fixed.
		for (Map.Entry<String, Boolean> entry : kept.entrySet())
		{
			// The prefix includes "=", so field "a" does not pick up "ab=x".
			if (entry.getValue() && entry.getKey().startsWith(field + "="))
				value += (value.length() > 0 ? ";" : "") + entry.getKey().substring(field.length() + 1);
		}

		// Cleared first, so turning off the last value of a field leaves no selector.
		t.ClearSelector(field);
		if (value.length() > 0)
			t.AddSelector(field, value);
	}

	private void SetToggles(HashMap<String, Boolean> kept)
	{
		for (CheckBox toggle : toggles)
			toggle.setChecked(IsOn(kept, (String) toggle.getTag()));
	}

	boolean FilterActive()
	{
		HashMap<String, Boolean> kept = GetStates(getContext(), table);
		for (String name : names)
		{
			// Only this popover's names count, not other filters kept for the table.
			if (IsOn(kept, name))
				return true;
		}
		return false;
	}

	/**
	 * The prefix followed by the captions of the active filters; the prefix alone when none is.
	 */
	String GetCurrentFilterString(String prefix)
	{
		HashMap<String, Boolean> kept = GetStates(getContext(), table);
		String captions = "";
		for (int idx = 0; idx < names.size(); ++idx)
		{
			if (IsOn(kept, names.get(idx)))
				captions += (captions.length() > 0 ? ", " : "") + labels.get(idx);
		}
		// Example: prefix "Filter: " with "A" and "B" on gives "Filter: A, B".
		return prefix + captions;
	}

	void ClearAllFilters(Context context)
	{
		HashMap<String, Boolean> kept = GetStates(context, table);
		NorbeRaTable t = ApplicationData.GetTable(context, table);
		for (String name : names)
		{
			// Only this popover's filters are forgotten, but the where-in is cleared in any case.
			kept.remove(name);
			if (name.contains("="))
				t.ClearSelector(name.substring(0, name.indexOf('=')));
		}
		t.ClearWhereIn();
		SetToggles(kept);
	}

	/**
	 * Applies the kept states of this popover's filters to the table again (the likes and notes
	 * may have changed) and shows them on the toggles.
	 */
	void UpdateFilterState(Context context)
	{
		HashMap<String, Boolean> kept = GetStates(context, table);
		ApplyProfileFilters(context, kept);
		for (String name : names)
		{
			// A field with several values is applied once per name, each time with the same
			// result.
			if (name.contains("="))
				ApplySelector(context, kept, name.substring(0, name.indexOf('=')));
		}
		SetToggles(kept);
	}

	void Show()
	{
		// Toggles visibility: a second call hides the popover again.
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
