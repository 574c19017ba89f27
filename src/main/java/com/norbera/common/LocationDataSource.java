/*
 * Finds map images and map pins for records that sit in rooms, on behalf of subclasses bound to
 * one table. GetMapFiles and GetViewablePins choose their ids in a fixed order: search results
 * first, then the metafilter list, then the where-in list, and otherwise all maps or the user's
 * liked items. Room lookups, URN building and region queries go through protected hooks that
 * return empty defaults here. Pins are built by GetLocationInfoForRoomName, which merges the
 * table's records with the maps table's coordinates and the user profile's note and like marks.
 */
package com.norbera.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationDataSource extends DataSource {
	
	/**
	 * Count of MapFilesData slots the constructor puts in mapFilesDataList.
	 */
	private final int mapInfoListSize = 31;
	/**
	 * UpdatePathInMapInfoList casts each of its first cnt entries to MapFilesData, which the
	 * constructor's prefilled entries satisfy.
	 */
	protected ArrayList<TableData> mapFilesDataList = new ArrayList<TableData>();
	/**
	 * GetLocationInfoForRoomName reads and fills only entry 0 of this list.
	 */
	protected ArrayList<TableData> searchTableData = new ArrayList<TableData>();
	private final int MAX_SEARCH_LOCATION_RESULTS = 100;
	/**
	 * Column of tableName that GetLocationInfoForRoomName matches exactly against a room name.
	 */
	protected String locationFieldName = "";

	public LocationDataSource(String tableNameStr, Context callerContext, boolean bUseSelectorSetFlag) {
		super(tableNameStr, callerContext, bUseSelectorSetFlag);
		for (int idx = 0; idx < mapInfoListSize; idx++) {
			mapFilesDataList.add(new MapFilesData());
		}
	}

	/**
	 * Appends one MapInfo per map file to mapInfoList. It returns false when a search or filter is
	 * active but yields no ids, rooms or map names. A non-null mapName skips the map-name lookup,
	 * but an active filter must still resolve to at least one room.
	 */
	public boolean GetMapFiles(ArrayList<MapInfo> mapInfoList, String mapName) {
		mFiltering = (((whereInList != null) && (whereInList.size() > 0)) || ((metafilterList != null) && (metafilterList.size() > 0)));

		// get the list of rooms to restrict the search to
		boolean bGetAllMaps = true;
		ArrayList<String> idList = null;
		if (mSearching) {
			if (searchIdList.size() == 0) {
				return false;
			}
			idList = searchIdList;
			bGetAllMaps = false;
		} else if (mFiltering) {
			if (metafilterList != null && metafilterList.size() > 0)
				idList = metafilterList;
			else if (whereInList != null && whereInList.size() > 0)
				idList = whereInList;
			else
				return false;
			bGetAllMaps = false;
		}

		ArrayList<String> locList = new ArrayList<String>();
		// In this class GetLocationsFromIds returns 0 without filling locList, so a restricted
		// request returns false here unless a subclass overrides it.
		if (!bGetAllMaps) {
			GetLocationsFromIds(idList, locList);
			if (locList.size() == 0) {
				return false;
			}
		}
		
		MapFilesTable mapFilesTable = (MapFilesTable)ApplicationData.GetTable(context, "mapfiles");
		MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
		ArrayList<String> mapNames = new ArrayList<String>();
		
		if (mapName != null) {
			// get map info from specific map name
			mapNames.add(mapName);
		} else {
			if (bGetAllMaps) {
				mapFilesTable.GetAllMapNames(mapNames);
			} else {
				mapsTable.GetMapNamesForLocations(locList, mapNames);
			}
			if (mapNames.size() == 0) {
				return false;
			}
		}
		// cnt tells UpdatePathInMapInfoList how many leading entries of mapFilesDataList are
		// valid.
		int cnt = mapFilesTable.GetMapFilesForMapNamesBasedOnTable(mapNames, TableNameToFilterMapsBy(), mapFilesDataList);
		UpdatePathInMapInfoList(mapFilesDataList, cnt, mapInfoList);
		return true;
	}

	protected String TableNameToFilterMapsBy() {
		return null;
	}

	/**
	 * Returns true when pins were found. In the liked-items case, the result counts any entries
	 * that were already in locationInfoList.
	 */
	public boolean GetViewablePins(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		boolean retVal = false;

		if (mSearching) {
			// get the search results
			if (searchIdList.size() != 0) {
				retVal = GetLocationsFromIdList(searchIdList, region, mapNameList, locationInfoList);
			}
		} else {
			if (metafilterList != null && metafilterList.size() > 0) {
				// filter for room pins
				retVal = GetLocationsFromIdList(metafilterList, region, mapNameList, locationInfoList);
			} else if (whereInList != null && whereInList.size() > 0) {
				// filter for room pins
				retVal = GetLocationsFromIdList(whereInList, region, mapNameList, locationInfoList);
			} else {
				// get starred items only
				GetViewableStars(region, mapNameList, locationInfoList);
				if (locationInfoList.size() > 0) {
					retVal = true;
				}
			}
		}

		return retVal;
	}

	public boolean GetViewableStars(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		ArrayList<String> starList = new ArrayList<String>();
		ArrayList<String> tempList = new ArrayList<String>();
		UserProfile up = ApplicationData.GetUserProfile();
		// tempList receives output that this method never reads.
		up.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "like", starList, tempList);
	
		return (starList.size() > 0) ? GetLocationsFromIdList(starList, region, mapNameList, locationInfoList) : false;
	}

	/**
	 * Splits region into an xRegions by yRegions grid and adds at most one pin per cell. For
	 * example, xLen 100 with 3 columns gives deltaX 33.33, so the cells start at x+0, x+33 and
	 * x+66 and are 33 wide after truncation. When divideCenter is set, the cell at index
	 * xRegions/2, yRegions/2 is split 2 by 2 instead. The recursive call passes false, so
	 * splitting goes only one level deep.
	 */
	public boolean GetSubRegionLocations(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList, int xRegions, int yRegions, boolean divideCenter) {
		float deltaX = (float)(region.xLen) / (float)xRegions;
		float deltaY = (float)(region.yLen) / (float)yRegions;
		
		for (int i = 0; i < xRegions; i++) {
			for (int j = 0; j < yRegions; j++ ) {
				LocationRegion lr = new LocationRegion((int)(region.x + i * deltaX), (int)(region.y + j * deltaY), (int)deltaX, (int)deltaY);
				if (divideCenter && i == xRegions / 2 && j == yRegions / 2) {
					GetSubRegionLocations(lr, mapNameList, locationInfoList, 2, 2, false);
				} else {
					GetViewableItem(lr, mapNameList, locationInfoList);
				}
			}
		}
		return (locationInfoList.size() > 0);
	}

	/**
	 * Adds a pin for the first room in the region that has no pin yet, so repeated calls over
	 * overlapping cells do not duplicate rooms. It returns true even if building that pin's info
	 * fails.
	 */
	public boolean GetViewableItem(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		boolean retVal = true;
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> locList = new ArrayList<String>();
		
		GetLocationsFromRegion(region, mapNameList, idList, locList);

		if (locList.size() > 0) {
			int index;
			// find the first room that has no pin yet
			for (index = 0; index < locList.size(); index++) {
				if (!RoomNameInLocList(locList.get(index), locationInfoList)) break;
			}
			if (index >= locList.size()) {
				retVal = false;
			} else {
				LocationInfo locInfo = new LocationInfo();
				if (GetLocationInfoForRoomName(locList.get(index), locInfo)) {
					locationInfoList.add(locInfo);
				}
				retVal = true;
			}
		} 
		else retVal = false;
		return retVal;
	}

	protected int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> locList) {
		return 0;
	}

	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameList, ArrayList<String> idList, ArrayList<String> locList) {
		return false;
	}

	/**
	 * With several rooms in the region, picks the one nearest the region's centre by Euclidean
	 * distance. For example, with centre (50,50), a room at (53,54) is at distance 5. Strict <
	 * keeps the first room on ties. Rooms 1000000 or more away are never picked.
	 */
	public boolean GetLocationMapInfo(LocationRegion region, String mapName, MapsData mapsData) {
		MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
		ArrayList<String> locList = new ArrayList<String>();
		if (mapsTable.GetLocationsFromRegion(region, mapName, locList)) {
			if (locList.size() == 1) {
				return mapsTable.GetItemFromRoomname(locList.get(0), mapsData);
			} else {
				// find the map item that is closest to the center of the region
				float curMinDist = 1000000.0f;
				int curMinDistIndex = -1;
				int centerX = region.x + region.xLen / 2;
				int centerY = region.y + region.yLen / 2;

				for (int idx = 0; idx < locList.size(); idx++) {
					MapsData md = new MapsData();
					mapsTable.GetItemFromRoomname(locList.get(idx), md);
					float xd = md.GetMapX() - centerX;
					float yd = md.GetMapY() - centerY;
					float dist = (float)Math.sqrt(xd * xd + yd * yd);
					if (dist < curMinDist) {
						curMinDist = dist;
						curMinDistIndex = idx;
					}
				}
				if (curMinDistIndex != -1) {
					return mapsTable.GetItemFromRoomname(locList.get(curMinDistIndex), mapsData);
				}
			}
		}
		return false;
	}

	public boolean GetLocationInfo(LocationRegion region, String mapName, LocationInfo locInfo) {
		MapsData md = new MapsData();
		if (GetLocationMapInfo(region, mapName, md)) {
			if (!GetLocationInfoForRoomName(md.GetRoomName(), locInfo)) {
				// Only the exhibitors table falls back to the map entry's own title and id when no
				// record matches the room. Other tables report failure.
				if (tableName.equals("exhibitors")) {
					locInfo.title = md.GetTitle();
					locInfo.location = ""; 
					locInfo.link = "";
					locInfo.table = "maps";
					locInfo.tid = md.GetId();
					locInfo.scheduled = false;
					locInfo.starred = false;
					locInfo.cme = false;
					locInfo.note = false;
					// Coordinates are copied only when both are set. Otherwise x and y keep
					// whatever locInfo already held.
					if (md.GetMapX() != -1 && md.GetMapY() != -1) {
						locInfo.x = md.GetMapX() + "";
						locInfo.y =  md.GetMapY() + "";
					}
				} else return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Passes the map name back through mapName[0]. It succeeds only when the rooms map to exactly
	 * one name, and leaves the array untouched otherwise.
	 */
	boolean GetMapNameFromLocations(ArrayList<String> locationList, String[] mapName) {
		MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
		ArrayList<String> mapNames = new ArrayList<String>();
		mapsTable.GetMapNamesForLocations(locationList, mapNames);
		if (mapNames.size() == 1) {
			mapName[0] = mapNames.get(0);
			return true;
		}
		return false;
	}

	/**
	 * Appends to mapInfoList without clearing it.
	 */
	public boolean UpdatePathInMapInfoList(ArrayList<TableData> mapFilesDataList, int cnt, ArrayList<MapInfo> mapInfoList) {
		for (int idx = 0; idx < cnt; idx++ ) {
			MapFilesData mfd = (MapFilesData)mapFilesDataList.get(idx);
	
			final String proofDoesNotMatch = "0";
			String path = mfd.GetMapPath();
			String proof_version = mfd.GetProofVersion();

			// Proof version "0" outside an event gives the relative path "event_images/<path>".
			// Otherwise the absolute URL is built from defines, for example path hall.png and
			// version 3 give ROOT_DOMAIN + "doc/clients/ORG/PROJECT/event_images/hall.png?3". The
			// query string changes whenever the version does.
			if (proof_version.equals(proofDoesNotMatch) && (!ApplicationData.IsEvent(context))) {
				path = "event_images/" + path;
			} else {
				path = ApplicationData.GetDefine(context, "ROOT_DOMAIN");
				path += "doc/clients/";
				path += ApplicationData.GetDefine(context, "EP_ORG_NAME");
				path += "/";
				path += ApplicationData.GetDefine(context, "EP_PROJECT_NAME");
				path += "/event_images/";
				path += mfd.GetMapPath();
				path += "?";
				path += proof_version;
			}
			mapInfoList.add(new MapInfo(mfd.GetMapName(), path, mfd.GetWidth(), mfd.GetHeight()));
		}
		return true;
	}

	/**
	 * Fills locInfo for the records whose locationFieldName equals roomName, up to 100 of them.
	 * With no match it returns false and leaves locInfo untouched.
	 */
	protected boolean GetLocationInfoForRoomName(String roomName, LocationInfo locInfo) {
		boolean ret = false;
		ArrayList<String> search_fields = new ArrayList<String>();
		search_fields.add(locationFieldName);
		ArrayList<String> search_terms = new ArrayList<String>();
		String sRoomName = EPUtility.ConditionSearchTermForQuery(roomName);
		search_terms.add(sRoomName);
		ArrayList<String> resultsList = new ArrayList<String>();

		NorbeRaTable epTable = ApplicationData.GetTable(context, tableName);

		int cnt = epTable.GetExactTableSearch(search_fields, search_terms, resultsList, MAX_SEARCH_LOCATION_RESULTS, 0);
		if (cnt > 0) {
			if (cnt == 1) {
				// A failed record load returns false before locInfo is changed.
				if (!epTable.GetTableData(resultsList.get(0), searchTableData.get(0))) {
					return false;
				}
				// only one location was found, use that info
				locInfo.tid = searchTableData.get(0).GetId();	// we are sending the tid of the table we are indexing by,  i.e. id (index 0)
				locInfo.title = searchTableData.get(0).GetTitle();
				locInfo.link = CreateURNFromIdList(locInfo.tid);

				UserProfile up = ApplicationData.GetUserProfile();
				locInfo.note = up.ItemExists(tableName, "note", searchTableData.get(0).GetId());
				locInfo.starred = up.ItemExists(tableName, "like", searchTableData.get(0).GetId());
			
	        MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
			MapsData md = new MapsData();
			mapsTable.GetItemFromRoomname(roomName, md);
			if (md.GetMapX() != -1 && md.GetMapY() != -1) {
				locInfo.x = md.GetMapX() + "";
				locInfo.y = md.GetMapY() + "";
			}
			locInfo.location = md.GetRoomName();
			} else {
				// more than one item at this location, return multiple item info summary
				locInfo.title = cnt + " " + MultipleLocationsTitleName();
				locInfo.location = roomName;
		        MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
				MapsData md = new MapsData();
				mapsTable.GetItemFromRoomname(roomName, md);
				if (md.GetMapX() != -1 && md.GetMapY() != -1) {
					locInfo.x = md.GetMapX() + "";
					locInfo.y = md.GetMapY() + "";
				}
				locInfo.tid = resultsList.get(0);	// the id of one item at this location
				String idListStr = "";
				for (int idx = 0; idx < cnt; idx++) {
					if (idx > 0) {
						idListStr += "|";
					}
					idListStr += resultsList.get(idx);
				}
				locInfo.link = CreateURNFromIdList(idListStr);
				UserProfile up = ApplicationData.GetUserProfile();
				locInfo.note = up.ItemExistsAtLeastOne(tableName, "note", resultsList);
				locInfo.starred = up.ItemExistsAtLeastOne(tableName, "like", resultsList);
			}
			
			ret = true;			
		}
		return ret;
	}

	/**
	 * Default hook that returns an empty link. Subclasses build the link from one id or a
	 * "|"-joined id list.
	 */
	protected String CreateURNFromIdList(String ids) {
		return "";
	}

	protected String MultipleLocationsTitleName() { return "";}

	/**
	 * Linear scan comparing each pin's location with equals.
	 */
	protected boolean RoomNameInLocList(String roomName, ArrayList<LocationInfo> locationInfoList) {
		for (int idx = 0; idx < locationInfoList.size(); idx++) {
			if ((locationInfoList.get(idx)).location.equals(roomName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each entry the hook puts in idList1 is a comma-joined group of record ids that share one
	 * pin, for example "7,9". The limit -1 keeps empty fields, so "7,9," yields ["7","9",""]. A
	 * group is marked noted or liked if any id in it is. The hook must fill every parallel list to
	 * at least cnt entries.
	 */
	protected boolean GetLocationsFromIdList(ArrayList<String> idList, LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		UserProfile up = ApplicationData.GetUserProfile();
		
		ArrayList<String> idList1 = new ArrayList<String>();
		
		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<String> xList = new ArrayList<String>();
		ArrayList<String> yList = new ArrayList<String>();
		ArrayList<String> roomNameList = new ArrayList<String>();
		// whereInList is passed as a second restriction, alongside the ids chosen by the caller.
		int cnt = GetLocationInfoFromRegionWhereIn(region, idList, whereInList, idList1, titleList, xList, yList, mapNameList, roomNameList);
		
		for (int idx = 0; idx < cnt; idx++) {
			String [] array = idList1.get(idx).split(",", -1);
			ArrayList<String> splitIdList = new ArrayList<String>(Arrays.asList(array));

			// location pins carry no scheduled or CME flags
			boolean bScheduled = false;
			boolean bCme = false;

			boolean bNote = up.ItemExistsAtLeastOne(tableName, "note", splitIdList);
			boolean bLike = up.ItemExistsAtLeastOne(tableName, "like", splitIdList);

			String urn = CreateURNFromIdList(idList1.get(idx));	

			locationInfoList.add(new LocationInfo(titleList.get(idx), "", urn, roomNameList.get(idx), xList.get(idx), yList.get(idx), tableName, idList1.get(idx), bLike, bNote, bScheduled, bCme));
			}
		return cnt > 0;
	}
		
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn1, ArrayList<String> whereIn2, ArrayList<String> idList1, ArrayList<String> titleList, ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapNameList, ArrayList<String> roomNameList) {
		return 0;
	}

}
