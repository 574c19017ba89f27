package com.norbera.common;

/**
 * View and click counters of an item, stored as profile items of type "viewed" / "clicked" whose
 * value is the count.
 */
public class UserProfileHelper
{
	public static void IncrementClicked(UserProfile up, String perm, String table, String id)
	{
		Increment(up, perm, table, "clicked", id);
	}

	public static void IncrementViewed(UserProfile up, String perm, String table, String id)
	{
		Increment(up, perm, table, "viewed", id);
	}

	private static void Increment(UserProfile up, String perm, String table, String type, String id)
	{
		int count = 0;
		// Reads the newest stored count of any perm; none means 0, so the first call stores "1".
		// The stored value must parse as an int.
		UserProfileItem item = up.GetItem(table, type, id);
		if (item != null)
			count = Integer.parseInt(item.GetVal());
		up.AddWithPerm(perm, table, type, id, "0", "store", String.valueOf(count + 1));
	}
}
