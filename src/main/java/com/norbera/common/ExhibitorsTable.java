package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The "exhibitors" table. An exhibitor's "type" is its category, one of the exhibitor
 * categories file; "location" is a comma list of booths.
 */
public class ExhibitorsTable extends NorbeRaTable
{
	ExhibitorsTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);

		// The three field lists are always extended together, one entry each per data field, so
		// they stay the same length.
		tablePrimaryKey = "id";
		tableOrderField = "title";
		tableSearchField = "title";
		tableSearchFields.add("title");
		tableFilterableFieldList.add("metaid1");

		AddTable("exhibitors");
		AddTable("exhibitors_metadata1_index");

		tablePrimaryDataFieldList.add("id");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	}

	private ExhCategoriesXml GetCategoriesXml()
	{
		return ApplicationData.GetExhCategoriesXml(ApplicationData.GetCurrentContext());
	}

	/**
	 * The category names in the order of the categories file.
	 */
	int GetCategoriesByPosition(ArrayList<String> categoryList)
	{
		// Clears the list first, then returns its new size.
		categoryList.clear();
		ExhCategoriesXml categoriesXml = GetCategoriesXml();
		for (int idx = 0; idx < categoriesXml.GetNumCategories(); idx++)
			categoryList.add(categoriesXml.GetTypeName(idx));
		return categoryList.size();
	}

	/**
	 * The categories of the file (in its order) that at least one of the ids has.
	 */
	int GetCategoriesFromIds(ArrayList<String> categoryList, ArrayList<String> ids)
	{
		ArrayList<String> types = new ArrayList<String>();
		for (String id : ids)
			types.add(GetCategoryById(id));

		GetCategoriesByPosition(categoryList);
		// retainAll keeps the file's order: file categories A, B, C with ids of types C and A give
		// A, C.
		categoryList.retainAll(types);
		return categoryList.size();
	}

	String GetCategoryById(String id)
	{
		ArrayList<String> types = new ArrayList<String>();
		// Only the first row counts; an id with no row gives "".
		epDatabase.GetList("SELECT type FROM " + GetTableName() + " WHERE id = ?", new String[] { id }, types, true);
		return types.size() > 0 ? types.get(0) : "";
	}

	/**
	 * "preview" or "text" as the categories file says; "text" for a category it does not name.
	 */
	String GetCategoryType(String category)
	{
		ExhCategoriesXml categoriesXml = GetCategoriesXml();
		for (int idx = 0; idx < categoriesXml.GetNumCategories(); idx++)
		{
			if (categoriesXml.GetTypeName(idx).equals(category))
				return categoriesXml.GetType(idx);
		}
		return "text";
	}

	/**
	 * The exhibitor's booths, one entry each.
	 */
	int GetLocationsFromId(String id, ArrayList<String> locList)
	{
		ArrayList<String> values = new ArrayList<String>();
		// Only the first row's location is split. locList is cleared even when the id has no row.
		epDatabase.GetList("SELECT location FROM " + GetTableName() + " WHERE id = ?", new String[] { id }, values, true);
		locList.clear();
		if (values.size() > 0)
		{
			for (String loc : values.get(0).split(","))
			{
				if (loc.trim().length() > 0)
					locList.add(loc.trim());
			}
		}
		return locList.size();
	}

	/**
	 * Ids, location lists and category types of the exhibitors that pass the selectors and,
	 * when whereIn is not null, are in it; ordered by title.
	 */
	void GetIdsLocationsCatTypes(ArrayList<String> ids, ArrayList<String> locs, ArrayList<String> catTypes, ArrayList<String> whereIn)
	{
		// The query sits in a one-element array so the helpers can append to it in place.
		String query[] = {""};
		SelectId(tablePrimaryKey, query);
		// Columns are then read by position: the id first, then location and type.
		query[0] += ", a.location, a.type";
		FromSelected(query);
		WhereSelectors(query, true);

		String[] args = null;
		if (whereIn != null)
		{
			args = whereIn.toArray(new String[0]);
			// This must match WhereSelectors, which adds WHERE only when a selector is set.
			// Otherwise the IN clause would open a second WHERE.
			query[0] += SelectorsEmpty() ? " WHERE " : " AND ";
			query[0] += "a.id IN (" + Placeholders(args.length) + ")";
		}
		// The IN clause has to be added before GROUP BY and ORDER BY.
		GroupBy(query);
		query[0] += " ORDER BY UPPER(a.title)";

		Cursor cursor = epDatabase.GetCursor(query[0], args);
		while (cursor.moveToNext())
		{
			ids.add(cursor.getString(0));
			locs.add(cursor.isNull(1) ? "" : cursor.getString(1));
			// A NULL type becomes "", which GetCategoryType maps to "text".
			catTypes.add(GetCategoryType(cursor.isNull(2) ? "" : cursor.getString(2)));
		}
		epDatabase.CloseCursor(cursor);
	}

	@Override
	public TableData CreateDataObject()
	{
		return new ExhibitorData();
	}
}
