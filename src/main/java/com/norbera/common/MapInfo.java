package com.norbera.common;

/**
 * A map: its name, the path or URL of its image and the image's size.
 */
public class MapInfo
{
	public String mapName;
	public String path;
	public int width;
	public int height;

	public MapInfo(String mapName, String path, int width, int height)
	{
		this.mapName = mapName;
		this.path = path;
		this.width = width;
		this.height = height;
	}
}
