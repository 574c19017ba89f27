package com.norbera.common;

/**
 * One user-profile record: the key (perm, table, type, tid, idx), the operation ("store" or
 * "remove") and the value.
 */
public class UserProfileItem
{
	private String perm;
	private String table;
	private String type;
	private String tid;
	private String idx;
	private String oper;
	private String val;

	/**
	 * Values are kept as given, with no check. There are no setters, so an item never changes once
	 * built.
	 */
	UserProfileItem(String perm, String table, String type, String tid, String idx, String oper, String val)
	{
		this.perm = perm;
		this.table = table;
		this.type = type;
		this.tid = tid;
		this.idx = idx;
		this.oper = oper;
		this.val = val;
	}

	String GetIdx() { return idx; }
	String GetOper() { return oper; }
	String GetPerm() { return perm; }
	String GetTable() { return table; }
	String GetTid() { return tid; }
	String GetType() { return type; }
	String GetVal() { return val; }
}
