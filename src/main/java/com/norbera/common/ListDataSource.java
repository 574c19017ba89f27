package com.norbera.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//-----------------------------------------------
// The ListDataSource class is used to provide the
// TableView with data for the Exhibitor tables.
public class ListDataSource extends DataSource
{
    // Class members
    protected String headerFieldName;
    protected boolean bUseHeaders = false;

    private final String tableName = "exhibitors";
    private final String catType = "categoryType";

    private AlphaCompare alphaCompare = new AlphaCompare();
    private AlphaCompare2 alphaCompare2 = new AlphaCompare2();
    private NumCompare numCompare = new NumCompare();

    protected ArrayList<String> rowDataIDsList = null;
    protected ArrayList<TableData> rowDataList = null;
    private ArrayList<ExhibitorListItem> rowDataByLocList = null;

    protected ArrayList<TableData> sectionData = null;
    protected ArrayList<ArrayList<String>> rowDataIDs = null;
    protected ArrayList<ArrayList<TableData>> rowData = null;


    //-----------------------------------------------------------
    // Constructor
    public ListDataSource(String tableNameStr, String headerFieldNameStr, boolean bUseSelectorSetFlag, Context context)
    {
        super(tableNameStr, context, bUseSelectorSetFlag);

        headerFieldName = headerFieldNameStr;
        // A null header field name throws here; an empty one selects the flat list layout.
        bUseHeaders = (headerFieldName.length() > 0);

        if (bUseHeaders)
        {
            sectionData = new ArrayList<TableData>();
            rowDataIDs = new ArrayList<ArrayList<String>>();
            rowData = new ArrayList<ArrayList<TableData>>();
        }
        else
        {
            rowDataIDsList = new ArrayList<String>();
            rowDataList = new ArrayList<TableData>();

            rowDataByLocList = new ArrayList<ExhibitorListItem>();
        }
    }


    //----------------------------------------------------------
    // Override to update the data for this particular table
    @Override
    public void Update()
    {
        // The order matters: old data is cleared, the id lists are rebuilt, and then InitTableData
        // sizes the row caches to match the new ids.
        ClearData();

        if (mSearching) UpdateFromSearch();
        else UpdateFromQuery();

        InitTableData();
    }

    //----------------------------------------------------------
    // Clean up after ourselves
    @Override
    public void ClearData()
    {
        if (bUseHeaders)
        {
            sectionData.clear();

            for (int i=0; i < rowDataIDs.size(); i++)
            {
                rowDataIDs.get(i).clear();
            }
            rowDataIDs.clear();
        }
        else
        {
            rowDataIDsList.clear();
            rowDataByLocList.clear();
        }
        ClearTableData();
    }


    //----------------------------------------------------------
    // Get the number of sections for the view controller
    public int GetNumSections()
    {
        if (!bUseHeaders) return 1;
        else return sectionData.size();
    }


    //----------------------------------------------------------
    // Get the section data for the specified section
    public TableData GetSection(int section)
    {
        if (!bUseHeaders || section < 0 || section >= sectionData.size()) return null;

        return sectionData.get(section);
    }


    //----------------------------------------------------------
    // Get the row type for the specified row in specified section
    // (1 for text only sections, 0 otherwise)
    public int GetRowType(int section, int row)
    {
        if (!bUseHeaders) return 0;

        if (section < 0 || section >= sectionData.size()) return 0;

        if (sectionData.get(section).Get(catType).equals("text")) return 1;

        return 0;
    }


    //----------------------------------------------------------
    // Get the number of rows for the specified section
    public int GetNumRows(int section)
    {
        // In the flat layout a row is one exhibitor location, not one exhibitor, so an exhibitor
        // at "12,14" counts as two rows.
        if (!bUseHeaders) return rowDataByLocList.size();

        if (section < 0 || section >= rowDataIDs.size()) return 0;

        return rowDataIDs.get(section).size();
    }


    //----------------------------------------------------------
    // Get the row data for the specified row
    public TableData GetRowData(int row, int section)
    {
        TableData rowData2 = null;

        if (!bUseHeaders)
        {
            // The section argument is ignored here, because the flat layout has a single section.
            if (row < rowDataList.size())
            {
                // check if we've already set the data for this row
                if (rowDataList.get(row) == null) rowDataList.set(row, GetItemDataByIndex(row));
                rowData2 = rowDataList.get(row);
            }
        }
        else
        {
            if (section >= 0 && section < rowData.size() && row >= 0 && row < rowData.get(section).size())
            {
                // check if we've already set the data for this row
                if (rowData.get(section).get(row) == null)
                {
                    rowData.get(section).set(row, GetItemData(rowDataIDs.get(section).get(row), section));
                }
                rowData2 = rowData.get(section).get(row);
            }
        }

        return rowData2;
    }


    //----------------------------------------------------------
    // Get the TableData for a particular item of this section
    protected TableData GetItemData(String idStr, int section)
    {
        ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context, tableName);
        ExhibitorData data = new ExhibitorData();
        exhibitorsTable.GetTableDataMainOnly(idStr, data);

        // need to check locations
        ArrayList<String> locList = new ArrayList<String>();
        exhibitorsTable.GetLocationsFromId(idStr, locList);
        // All of the exhibitor's locations are attached here, unlike the flat layout, which gives
        // each row one location.
        data.SetLoc(locList);

        // add the category type to the data
        data.Set(catType, sectionData.get(section).Get(catType));

        // check for a note
        if (!NoteGet(idStr).equals("")) data.Set("Note", "1");

        // check for a like
        if (LikeExists(idStr)) data.Set("Like", "1");

        return data;
    }


    //----------------------------------------------------------
    // Get the TableData for a particular item of this section
    protected TableData GetItemDataByIndex(int index)
    {
        ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context, tableName);
        ExhibitorData data = new ExhibitorData();
        String idStr = rowDataByLocList.get(index).idStr;
        exhibitorsTable.GetTableDataMainOnly(idStr, data);

        // putting this one in by itself so no need to check on a comma separated list for locations here
        ArrayList<String> locList = new ArrayList<String>();
        locList.add(rowDataByLocList.get(index).loc);
        data.SetLoc(locList);

        // add the category type to the data
        data.Set(catType, "text");

        // check for a note
        if (!NoteGet(idStr).equals("")) data.Set("Note", "1");

        // check for a like
        if (LikeExists(idStr)) data.Set("Like", "1");

        return data;
    }


    //----------------------------------------------------------
    // Update the data for the grouped table
    protected void UpdateFromQuery()
    {
        if (!bUseHeaders)
        {
            UpdateList(false);
            return;
        }

        // get all the exhibitors in each position in 'list' context
        ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context, tableName);

        // it could be that we've got a list context with a where in list so add that to the filter
        if (whereInList != null) exhibitorsTable.SetWhereIn(whereInList);
        else exhibitorsTable.ClearWhereIn();

        // check for a specified selector set and set it in the exhibitors table
        if (bUseSelectorSet) exhibitorsTable.SetOverrideSelectorSet(curSelectorSet);

        // refresh each section in this grouped table
        ArrayList<String> categoryList = new ArrayList<String>();
        int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);
        for (int idx = 0; idx < numCategories; ++idx)
        {
            // Each category gets its own "type" selector, which is cleared after the id fetch so
            // the filters don't build up across passes.
            String category = categoryList.get(idx);

            // add filter for this category
            exhibitorsTable.AddSelector("type", category);

            // get all the exhibitors for this category
            ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");

            // clear this filter for next pass through
            exhibitorsTable.ClearSelector("type");

            // some categories could be empty
            if (tableIDList.size() == 0) continue;

            // need a copy of the id list returned by the table
            ArrayList<String> array = new ArrayList<String>(tableIDList);

            // ok, update the list of exhibitors for this position with the new array
            rowDataIDs.add(array);

            // add a header for this section
            ExhibitorData data = new ExhibitorData();

            data.Set(headerFieldName, category);

            // we need the child count for display on the list
            data.Set("ChildCount", "" + array.size());

            // the category type is needed to differentiate text only sections from normal sections
            String categoryType = exhibitorsTable.GetCategoryType(category);
            data.Set(catType, categoryType);

            // OK, add the category to the list
            sectionData.add(data);
        }
    }


    //----------------------------------------------------------
    // Update the data from the current search results
    protected void UpdateFromSearch()
    {
        if (!bUseHeaders)
        {
            UpdateList(true);
            return;
        }

        // An empty search result leaves no sections at all.
        if (searchIdList.size() == 0) return;

        ExhibitorsTable exhibitorsTable = (ExhibitorsTable) ApplicationData.GetTable(context, tableName);

        ArrayList<String> categoryList = new ArrayList<String>();
        int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);
        for (int idx = 0; idx < numCategories; ++idx)
        {
            String category = categoryList.get(idx);

            exhibitorsTable.AddSelector("type", category);
            ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");
            exhibitorsTable.ClearSelector("type");

            // check each id from this grouping to see if it's in the current search results
            int count = tableIDList.size();
            ArrayList<String> rowIDs = new ArrayList<String>();
            for (int idx2 = 0; idx2 < count; ++idx2)
            {
                if (IDInSearchResults(tableIDList.get(idx2)))
                {
                    rowIDs.add(tableIDList.get(idx2));
                }
            }

            // Categories with no search hits are dropped, so the section count can be smaller than
            // numCategories.
            if (rowIDs.size() > 0)
            {
                rowDataIDs.add(rowIDs);

                // add a header for this section
                ExhibitorData data = new ExhibitorData();

                data.Set(headerFieldName, category);
                data.Set("ChildCount", "" + rowIDs.size());

                // the category type is needed to differentiate text only sections from normal sections
                String categoryType = exhibitorsTable.GetCategoryType(category);
                data.Set(catType, categoryType);

                // OK, add the category to the list
                sectionData.add(data);
            }
        }
    }


    //----------------------------------------------------------
    // Update the data for all exhibitors or searched list only context (a plain old list)
    protected void UpdateList(boolean bUseSearch)
    {
        // get all the exhibitors for this event
        ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context, tableName);

        // check for a specified selector set and set it in the exhibitors table
        if (bUseSelectorSet) exhibitorsTable.SetOverrideSelectorSet(curSelectorSet);

        // get the exhibitors id list
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> locs = new ArrayList<String>();
        ArrayList<String> catTypes = new ArrayList<String>();
        exhibitorsTable.GetIdsLocationsCatTypes(ids, locs, catTypes, whereInList);

        // put the list data in order by location
        ArrangeByLocation(ids, locs, catTypes, bUseSearch);
    }


    // --------------------------------------------------------------------
    // Fill the by-location list with one item per exhibitor location and sort it by location
    protected void ArrangeByLocation(ArrayList<String> ids, ArrayList<String> locs, ArrayList<String> catTypes, boolean bUseSearch)
    {
        int count = ids.size();
        boolean bAlphanumeric = false;
        for (int i=0; i < count; i++)
        {
            // check if we only want search results returned
            if (bUseSearch && !IDInSearchResults(ids.get(i))) continue;

            // build the new item
            String location = locs.get(i);
            if (location.length() == 0)
            {
                ExhibitorListItem li = new ExhibitorListItem(ids.get(i), location, catTypes.get(i));
                rowDataByLocList.add(li);
            }
            else
            {
                String[] locArray = location.split(",");
                for (int j = 0; j < locArray.length; j++)
                {
                    ExhibitorListItem li = new ExhibitorListItem(ids.get(i), locArray[j], catTypes.get(i));
                    rowDataByLocList.add(li);
                }
            }

            // The number test runs on the full, unsplit location string. One non-numeric location
            // switches the whole list to the mixed comparator.
            if (!bAlphanumeric)
            {
                if (!EPUtility.IsNumber(location)) bAlphanumeric = true;
            }
        }


        // NumCompare parses every location as an int, so it is used only when every location
        // passed the number test.
        if (bAlphanumeric) Collections.sort(rowDataByLocList, alphaCompare2);
        else Collections.sort(rowDataByLocList, numCompare);
    }


    //----------------------------------------------------------
    // clear data
    protected void ClearTableData()
    {
        if (bUseHeaders)
        {
            // Each inner list is cleared before the outer list is emptied.
            for (int j = 0; j < rowData.size(); j++)
            {
                rowData.get(j).clear();
            }
            rowData.clear();
        }
        else
        {
            rowDataList.clear();
        }
    }


    //----------------------------------------------------------
    // init the row data lists with empty slots, filled in lazily by GetRowData
    protected void InitTableData()
    {
        // The caches are rebuilt from scratch, so their sizes always match the current id lists.
        ClearTableData();

        if (bUseHeaders)
        {
            // One null slot goes in per id, so GetRowData can use set() at any valid index.
            rowData.ensureCapacity(rowDataIDs.size());
            for (int j = 0; j < rowDataIDs.size(); j++)
            {
                ArrayList<TableData> rowDataTemp = new ArrayList<TableData>(rowDataIDs.get(j).size());
                for (int k = 0; k < rowDataIDs.get(j).size(); k++)
                {
                    rowDataTemp.add(null);
                }
                rowData.add(rowDataTemp);
            }
        }
        else if(!bUseHeaders)
        {
            int totalCount = rowDataByLocList.size();
            // set up table data list
            rowDataList.ensureCapacity(totalCount);
            for (int n = 0; n < totalCount; n++)
            {
                rowDataList.add(null);
            }
        }
    }


    // --------------------------------------------------------------------
    // Get the user profile note to see if there is one or not for this exhibitor
    protected String NoteGet(String uid)
    {
        UserProfileItem item = ApplicationData.GetUserProfile().GetItem(tableName, "note", uid);
        if (item != null) return item.GetVal();
        return "";
    }

    // --------------------------------------------------------------------
    // Check to see if this like exists in the user profile
    protected boolean LikeExists(String uid)
    {
        return ApplicationData.GetUserProfile().ItemExists(tableName, "like", uid);
    }



    // --------------------------------------------------------------------
    // Compare two locations for a sort (inner class)
    private class AlphaCompare implements Comparator<ExhibitorListItem>
    {
        @Override
        public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
        {
            return eli1.loc.compareTo(eli2.loc);
        }
    }


    // --------------------------------------------------------------------
    // Compare two locations for a sort (inner class)
    private class AlphaCompare2 implements Comparator<ExhibitorListItem>
    {
        @Override
        public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
        {
            int count1 = 0;
            while(count1 < eli1.loc.length())
            {
                if (!(eli1.loc.charAt(count1) >= '0' && eli1.loc.charAt(count1) <= '9'))
                    break;
                count1++;
            }

            // A location with no leading digits, empty or starting with a letter, is compared as
            // text; the second location is checked below.
            if (count1 == 0) return eli1.loc.compareToIgnoreCase(eli2.loc);

            int count2 = 0;
            while(count2 < eli2.loc.length())
            {
                if (!(eli2.loc.charAt(count2) >= '0' && eli2.loc.charAt(count2) <= '9'))
                    break;
                count2++;
            }

            if (count2 == 0) return eli1.loc.compareToIgnoreCase(eli2.loc);

            // ok, here we've got alphanumeric mixed strings.
            int n1 = Integer.parseInt(eli1.loc.substring(0, count1));
            int n2 = Integer.parseInt(eli2.loc.substring(0, count2));
            // If the leading numbers are equal, the suffixes are compared, ignoring case. An empty
            // suffix becomes "0", and '0' sorts before letters, so "12" comes before "12A", and
            // "12a" comes before "12B".
            if (n1 == n2)
            {
                // check for a simple number
                String s1 = eli1.loc.substring(count1, eli1.loc.length());
                if (s1.length() == 0) s1 = "0";

                String s2 = eli2.loc.substring(count2, eli2.loc.length());
                if (s2.length() == 0) s2 = "0";

                return s1.compareToIgnoreCase(s2);
            }

            // Different leading numbers never reach the suffix comparison.
            return n1 < n2 ? -1 : 1;
        }
    }


    // --------------------------------------------------------------------
    // Compare two locations for a sort (inner class)
    private class NumCompare implements Comparator<ExhibitorListItem>
    {
        @Override
        public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
        {
            // Integer.parseInt throws NumberFormatException on any location that isn't a plain
            // int.
            int loc1 = Integer.parseInt(eli1.loc);
            int loc2 = Integer.parseInt(eli2.loc);
            return loc1 == loc2 ? 0 : loc1 < loc2 ? -1 : 1;
        }
    }


    // --------------------------------------------------------------------
    // Class used to hold an individual item of data when indexing through the list by location
    private class ExhibitorListItem
    {
        public String loc;
        public String idStr;
        public String catType;

        public ExhibitorListItem(String idString, String locString, String type)
        {
            idStr = idString;
            loc = locString;
            catType = type;
        }
    }
}
