/*
 * Its corner is at x, y, and it spans to x + xLen and y + yLen.
 */
package com.norbera.common;

/**
 * A rectangle in map pixels.
 */
public class LocationRegion
{
	public int x;
	public int y;
	public int xLen;
	public int yLen;

	public LocationRegion(int x, int y, int xLen, int yLen)
	{
		this.x = x;
		this.y = y;
		this.xLen = xLen;
		this.yLen = yLen;
	}
}
