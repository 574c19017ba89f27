/*
 * Checks the speaker, media and exhibitor tables and the list and location data sources against
 * the sample event that SetUp loads before each test, reading each table through
 * ApplicationData.GetTable and asserting ids, counts and text of that data.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
	private Context context;

	@Before
	public void SetUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new application, so every test starts from the sample
		// event as loaded here.
		EventFixture.LoadSampleEvent(context);
	}

	private static ArrayList<String> List(String... values)
	{
		return new ArrayList<String>(Arrays.asList(values));
	}

	private static ArrayList<String> SpeakerIds(SpeakerTable table)
	{
		ArrayList<String> ids = new ArrayList<String>();
		// Reads by position up to the count, so the ids follow the current where-in list and
		// selectors.
		for (int position = 0; position < table.GetSpeakerListCount(); position++)
			ids.add(table.GetSpeakerListItem(position));
		return ids;
	}

	@Test
	public void SpeakerOrderAndWhereIn()
	{
		SpeakerTable table = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
		// by last name whatever its case, then first name
		assertEquals(List("5", "3", "1", "2", "4", "6"), SpeakerIds(table));

		table.SetWhereIn(List("6", "1"));
		// Results keep the table's order, not the list's: 6 and 1 come back as 1 and 6.
		assertEquals(List("1", "6"), SpeakerIds(table));
		table.SetWhereIn(new ArrayList<String>());
		// An empty where-in list shows no speaker, while ClearWhereIn lifts the limit again.
		assertEquals(0, table.GetSpeakerListCount());
		table.ClearWhereIn();
		assertEquals(6, table.GetSpeakerListCount());

		// a selector on an index table joins it; the override set replaces the global one
		SelectorSet set = new SelectorSet();
		set.initWithURN("urn:norbera:all:speakers:filter:metaid1=keynote|title=x", table.FilterableFieldList());
		table.SetOverrideSelectorSet(new SelectorSet[] { set });
		// initWithURN keeps only fields in FilterableFieldList; 3 and 1 come back in the table's
		// speaker order.
		assertEquals(List("3", "1"), SpeakerIds(table));
		table.ClearOverrideSelectorSet();
		assertEquals(6, table.GetSpeakerListCount());

		SpeakerData data = new SpeakerData();
		assertTrue(table.GetTableDataMainOnly("1", data));
		assertEquals("Ann Lee", table.GetTitleFromData(data));
		// GetMedia gives the row's media ids in single quotes.
		assertEquals("'1'", data.GetMedia());
		// the object filled again holds the media of its new row
		assertTrue(table.GetTableDataMainOnly("3", data));
		assertEquals("'3'", data.GetMedia());
		// An empty id finds no row.
		assertFalse(table.GetTableDataMainOnly("", data));
	}

	@Test
	public void SpeakerNameAndOrgSearch()
	{
		SpeakerTable table = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
		ArrayList<String> ids = new ArrayList<String>();
		assertEquals(1, table.GetItemIdsFromSearch("lee", null, ids));
		assertEquals(List("1"), ids);
		// no name starts with "acme": the org search finds both Acme speakers
		assertEquals(2, table.GetItemIdsFromSearch("Acme", null, ids));
		// After each call ids holds only that search's results: "lee" gave 1, "Acme" gives 1 and
		// 5.
		assertEquals(List("1", "5"), ids);
		// an org term of two letters is not searched
		assertEquals(0, table.GetItemIdsFromSearch("ac", null, ids));
	}

	@Test
	public void MediaTypeSelectorAlternatives()
	{
		MediaTable table = (MediaTable) ApplicationData.GetTable(context, "media");
		table.AddSelector("mediatype", "pdf;video");
		// "pdf;video" matches either type, so media 2 and 3 both count.
		assertEquals(2, table.GetMediaListCount());
		assertEquals("2", table.GetMediaListItem(0));
		assertEquals("3", table.GetMediaListItem(1));
		assertEquals("", table.GetMediaListItem(2));

		// as SessionViewActivity finds a session's slides among its media
		ArrayList<TableData> list = new ArrayList<TableData>();
		list.add(new MediaData());
		table.AddSelector("mediatype", "xpub");
		// With the xpub selector only media 2 of "'2','1'" passes, and the first entry of list
		// then has its title.
		assertEquals(1, table.GetListFromIds("'2','1'", list, true));
		assertEquals("Keynote Slides", list.get(0).GetTitle());
		assertEquals(0, table.GetListFromIds("3", list, true));
		table.ClearSelector("mediatype");
		// Clearing the selector brings back all six media.
		assertEquals(6, table.GetMediaListCount());
	}

	@Test
	public void ExhibitorCategoriesFromIds()
	{
		ExhibitorsTable table = (ExhibitorsTable) ApplicationData.GetTable(context, "exhibitors");
		ArrayList<String> categories = new ArrayList<String>();
		// in the order of the categories file, not of the ids
		assertEquals(2, table.GetCategoriesFromIds(categories, List("5", "2")));
		assertEquals(List("Platinum Sponsors", "Exhibitors"), categories);
		assertEquals("Exhibitors", table.GetCategoryById("5"));
		assertEquals("preview", table.GetCategoryType("Platinum Sponsors"));
		// A category the table does not know falls back to "text".
		assertEquals("text", table.GetCategoryType("Unknown"));
	}

	@Test
	public void ListDataSourceSectionsAndLocations()
	{
		// Profile items of type like and note show up as the Like and Note extra values of the
		// rows.
		ApplicationData.GetUserProfile().Add("exhibitors", "like", "2", "", "store", "1");
		ApplicationData.GetUserProfile().Add("exhibitors", "note", "1", "", "store", "Ask about demos");

		ListDataSource grouped = new ListDataSource("exhibitors", "category", false, context);
		grouped.Update();
		// the empty "Startups" category has no section
		assertEquals(2, grouped.GetNumSections());
		assertEquals("Platinum Sponsors", grouped.GetSection(0).Get("category"));
		assertEquals("2", grouped.GetSection(0).Get("ChildCount"));
		assertEquals("4", grouped.GetSection(1).Get("ChildCount"));
		assertEquals(1, grouped.GetRowType(1, 0));
		TableData acme = grouped.GetRowData(0, 0);
		assertEquals("Acme Labs", acme.GetTitle());
		// Note reads "1" rather than the note text, and this row has no Like.
		assertEquals("1", acme.Get("Note"));
		assertEquals("", acme.Get("Like"));
		// The second Platinum Sponsors row joins its booths with a comma and a space, and its Like
		// is the "1" stored above.
		assertEquals("102, 104", ((ExhibitorData) grouped.GetRowData(1, 0)).GetLoc());
		assertEquals("1", grouped.GetRowData(1, 0).Get("Like"));

		// flat: one row per booth, an empty one first, numbers, then mixed booths by their number
		EventFixture.ExecSQL(context, "UPDATE exhibitors SET location = '' WHERE id = '5'");
		ListDataSource flat = new ListDataSource("exhibitors", "", false, context);
		flat.Update();
		ArrayList<String> locations = new ArrayList<String>();
		for (int row = 0; row < flat.GetNumRows(0); row++)
			locations.add(((ExhibitorData) flat.GetRowData(row, 0)).GetLoc());
		// 12 before 101 shows numbers compare by value, and 12A follows 12.
		assertEquals(List("", "12", "12A", "101", "102", "104", "B2"), locations);
	}

	@Test
	public void LocationDataSourceMaps()
	{
		LocationDataSource source = new LocationDataSource("exhibitors", context, false);
		ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
		// A null map name asks for every map; two come back.
		assertTrue(source.GetMapFiles(maps, null));
		assertEquals(2, maps.size());
		assertEquals("http://127.0.0.1:8765/doc/clients/norbera/conference/event_images/level1.png?3", maps.get(0).path);
		maps.clear();
		assertTrue(source.GetMapFiles(maps, "level2"));
		assertEquals(1, maps.size());
		assertEquals(800, maps.get(0).width);

		// booths 101 (200,300) and 102 (240,300) are in the region; 102 is nearer its centre
		MapsData room = new MapsData();
		assertTrue(source.GetLocationMapInfo(new LocationRegion(150, 250, 200, 100), "level1", room));
		assertEquals("102", room.GetRoomName());
		// A region with no booth gives false.
		assertFalse(source.GetLocationMapInfo(new LocationRegion(0, 0, 10, 10), "level1", room));

		String[] mapName = new String[1];
		// One known booth among the locations is enough; mapName is a one-element array filled
		// with the map's name.
		assertTrue(source.GetMapNameFromLocations(List("Hall A", "101"), mapName));
		assertEquals("level1", mapName[0]);
		// Neither Hall A nor Room 201 leads to a map.
		assertFalse(source.GetMapNameFromLocations(List("Hall A", "Room 201"), mapName));
	}
}
