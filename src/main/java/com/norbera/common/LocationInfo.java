/*
 * A plain holder of public fields for one map pin. It is filled either field by field after the
 * empty constructor or all at once by the full constructor.
 */
package com.norbera.common;

/**
 * A map pin: what it shows, where it is and the marks of its item.
 */
public class LocationInfo
{
	public String title = "";
	public String subtitle = "";
	public String link = "";
	public String location = "";
	/**
	 * Coordinates are held as strings and default to empty.
	 */
	public String x = "";
	public String y = "";
	public String table = "";
	public String tid = "";
	/**
	 * The four flags default to false. They mark the item as starred, as having a note, as
	 * scheduled, or as cme.
	 */
	public boolean starred = false;
	public boolean note = false;
	public boolean scheduled = false;
	public boolean cme = false;

	public LocationInfo()
	{
	}

	public LocationInfo(String title, String subtitle, String link, String location, String x, String y, String table, String tid, boolean starred, boolean note, boolean scheduled, boolean cme)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.link = link;
		this.location = location;
		this.x = x;
		this.y = y;
		this.table = table;
		this.tid = tid;
		this.starred = starred;
		this.note = note;
		this.scheduled = scheduled;
		this.cme = cme;
	}
}
