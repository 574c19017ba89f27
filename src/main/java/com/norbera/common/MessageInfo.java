package com.norbera.common;

/**
 * What a message row shows: the sender's name and photo, the text and its time (seconds, UTC).
 */
public class MessageInfo
{
	String val = "";
	String name = "";
	String img = "";
	int ts = 0;

	public MessageInfo()
	{
	}

	/**
	 * Only val, name, img and ts are kept; the other arguments are not stored.
	 */
	void Init(String val, String name, String first, String last, String img, int ts, int col, boolean newMsg, boolean hasRead, boolean b1, boolean b2)
	{
		this.val = val;
		this.name = name;
		this.img = img;
		this.ts = ts;
	}
}
