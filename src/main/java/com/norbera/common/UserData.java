package com.norbera.common;

/**
 * One entry of the user directory, filled by UserProfile.GetUserDataFromId. A state of "hide" is a
 * hidden profile.
 */
public class UserData
{
	String id = "";
	String name = "";
	String first = "";
	String last = "";
	String image = "";
	String state = "";

	public UserData() { }

	void Set(String id, String first, String last, String image, String state)
	{
		this.id = id;
		this.first = first;
		this.last = last;
		this.image = image;
		this.state = state;
		// The name is trimmed: first "Ann" with an empty last gives "Ann", and both empty give "".
		name = (first + " " + last).trim();
	}

	String GetFirst() { return first; }
	String GetId() { return id; }
	String GetImage() { return image; }
	String GetLast() { return last; }
	String GetName() { return name; }
	String GetState() { return state; }
}
