/*
 * Holds one speaker row read from a cursor. Init copies the columns and resets the cached full
 * name and the split media list. GetName and GetNumMedia build their values lazily from those
 * fields. The mediaid column is a comma-separated list of ids, exposed by index or as a quoted,
 * comma-joined string. Init never sets active, country or degree, so they stay "".
 */
package com.norbera.common;

import android.database.Cursor;

public class SpeakerData extends TableData
{
  /**
   * Split form of media. It stays null until GetNumMedia splits it.
   */
  private String[] mediaList;
  private String idVal = "";
  private String first = "";
  private String last = "";
  private String title = "";
  private String org = "";
  private String desc = "";
  private String email = "";
  private String image = "";
  private String url = "";
  private String active = "";
  private String country = "";
  private String degree = "";
  private String media = "";
  private String mediaListStr = "";
  /**
   * Cached "first last"; an empty value means not built yet.
   */
  private String name = "";

  @Override
  public boolean Init(Cursor cursor)
  {
    idVal = cursor.getString(cursor.getColumnIndex("personid"));
    first = cursor.getString(cursor.getColumnIndex("firstname"));
    last = cursor.getString(cursor.getColumnIndex("lastname"));
    title = cursor.getString(cursor.getColumnIndex("title"));
    org = cursor.getString(cursor.getColumnIndex("org"));
    desc = cursor.getString(cursor.getColumnIndex("description"));
    email = cursor.getString(cursor.getColumnIndex("email"));
    image = cursor.getString(cursor.getColumnIndex("image"));
    url = cursor.getString(cursor.getColumnIndex("url"));
    media = cursor.getString(cursor.getColumnIndex("mediaid"));
    
    // Reset so an object reused for another row does not keep the previous speaker's name or
    // media.
    name = "";
    mediaList = null;

    // A row without a personid counts as failed.
    return idVal != null && !idVal.equals("");
  }

  @Override
  String GetId() 
  { 
    return idVal; 
  }
  String GetName() 
  {
    // Built once. "Ada" and "Lee" give "Ada Lee". With both parts empty the result is " ", whose
    // length 1 still counts as cached.
    if (name.length() == 0)
    {
      name = first;
      name = name + " ";
      name = name + last;
    }
  
    return name; 
  }
  String GetFirstName() { return first; }
  String GetLastName() { return last; }
  @Override
  String GetTitle() { return title; }
  String GetOrg() { return org; }
  String GetDescription() { return desc; }
  String GetEmail() { return email; }
  String GetImage() { return image; }
  String GetURL() { return url; }
  String GetActive() { return active; }
  String GetCountry() { return country; }
  String GetDegree() { return degree; }
  
  String GetMedia( int index )
  {
    // -1 returns the raw comma string. Only GetNumMedia fills mediaList, so before it runs every
    // other index returns "".
    if ( index == -1 )
    {
      return media;
    }
    else if (mediaList != null && index < mediaList.length)
    {
      return mediaList[index];
    }
    else
      return "";
  }
  
  String GetMedia()
  {
    // Rebuilt on every call. Media "a,b" gives "'a','b'".
    mediaListStr = "";
    for (int idx = 0; idx < GetNumMedia(); ++idx)
    {
      if (idx > 0)
        mediaListStr += ",";

      mediaListStr += "'";
      mediaListStr += GetMedia(idx);
      mediaListStr += "'";
    }
    
    return mediaListStr;
  }
  
  /**
   * Splits lazily and then caches the result until the next Init.
   */
  int GetNumMedia()
  {
    int retVal = 0;
    // Null or empty media counts as 0. String.split drops trailing empty parts, so "a,b," counts
    // 2.
    if (media == null || media.length() == 0)
      retVal = 0;
    else
    {
      if (mediaList == null)
      {
        mediaList = media.split(",");
        retVal = mediaList.length;
      }
      else
      {
        retVal = mediaList.length;
      }
    }

    return retVal;
  }
}
