package com.norbera.common;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The maps of assets/maps.xml and the rooms near each room:
 * <map name="..."><room name="..."><near>other room</near>...</room></map>.
 */
public class MapsXml
{
	/**
	 * Parallel lists, one entry per room in file order: the room's name, the index of its map
	 * among the map elements, and its nearby rooms.
	 */
	private ArrayList<String> roomNames = new ArrayList<String>();
	private ArrayList<Integer> roomMapIdx = new ArrayList<Integer>();
	private ArrayList<ArrayList<String>> roomsNearby = new ArrayList<ArrayList<String>>();

	MapsXml(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open("maps.xml");
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();

			NodeList maps = document.getElementsByTagName("map");
			for (int mapIdx = 0; mapIdx < maps.getLength(); mapIdx++)
			{
				// getElementsByTagName searches all descendants, so rooms nested deeper under a
				// map also count.
				NodeList rooms = ((Element) maps.item(mapIdx)).getElementsByTagName("room");
				for (int idx = 0; idx < rooms.getLength(); idx++)
				{
					Element room = (Element) rooms.item(idx);
					ArrayList<String> nearby = new ArrayList<String>();
					NodeList nearList = room.getElementsByTagName("near");
					for (int nearIdx = 0; nearIdx < nearList.getLength(); nearIdx++)
						nearby.add(nearList.item(nearIdx).getTextContent().trim());

					roomNames.add(room.getAttribute("name"));
					roomMapIdx.add(mapIdx);
					roomsNearby.add(nearby);
				}
			}
		}
		catch (Exception e)
		{
			// A missing or unreadable file leaves no rooms, so every lookup gives mapIdx -1.
			if (ApplicationData.EP_DEBUG) Log.e("MapsXml", "maps.xml: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Adds the rooms near location to locList and puts the index of its map in mapIdx[0] (-1
	 * when no map has that room); returns the number of nearby rooms.
	 */
	int GetLocationsNearby(String location, Integer[] mapIdx, ArrayList<String> locList)
	{
		// If a room name appears twice, only its first entry is used.
		int idx = roomNames.indexOf(location);
		if (idx < 0)
		{
			mapIdx[0] = -1;
			return 0;
		}

		mapIdx[0] = roomMapIdx.get(idx);
		// Appends to locList without clearing it.
		locList.addAll(roomsNearby.get(idx));
		return roomsNearby.get(idx).size();
	}
}
