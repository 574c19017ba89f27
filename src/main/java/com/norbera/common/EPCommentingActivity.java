/*
 * Shows the comment thread for one item, which is identified by the table and tid read from the
 * intent extras. GetMessages loads the comments into mapDataList through UserProfile and puts a
 * marker in front of any comment flagged as spam. Posting, removing and marking a comment all
 * write through UserProfile, then reload and refresh the list; posting and removing also sync the
 * "disc" channel. The remaining methods answer the list's callbacks for each row: text, name,
 * photo, timestamp and whether the message is the user's own. UserProfileUpdate reloads the list
 * only for updates to this item's comments.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class EPCommentingActivity extends MessagingActivity 
                               implements DefinesCellViewHandler 
{
    /**
     * table and tid are filled from the extras and are never null after BeforeActivityCreated,
     * which matters because the comparisons and string building below call methods on them.
     */
    protected String   table = "";
    protected String   tid   = "";
    protected String   first   = "";
    protected String   last   = "";

    
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        super.BeforeActivityCreated(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
              // A missing key leaves null, which is replaced with an empty string. If there are no
              // extras at all, both keep their initial empty values.
              table = extras.getString("table");
              if(table == null)
                    table = "";
              
              tid = extras.getString("tid");
              if(tid == null)
                    tid = "";
        } 
        
        title = EPLocal.GetString(325);
        return true;
    }
    
    
    public String GetTitle()
    {
          return title;
    }
    
  
    public int GetMessages()
    {
           UserProfile up = ApplicationData.GetUserProfile();
           // The count returned is the one GetComments reports. The spam pass below only edits
           // text and does not change that count.
           int messagesFound = up.GetComments(this,            // Context              
                                                             table,
                                                             tid, 
                                                             mapDataList); 
           // Deal with spam...
           //----------------------------------------------------------------- 
           // Create a list of items that have been marked...
           int idx;
           int idx2;
           ArrayList<String> spamTsList = new ArrayList<String>();
           // Spam flags are stored with type "spam" for this table and tid, and their "idx" values
           // are timestamps that match each comment's "ts". For example, a flag with ts "1200"
           // turns a comment whose val is "hi" into "MARKED AS SPAM\nhi". The nested loop compares
           // every flag with every row.
           if(up.FindItemsByTableTypeAndId(table, "spam", tid, "idx", spamTsList) > 0)
           {
                // We found an item... so we will alter each item in mapDataList
                // and notate...
                //-------------------------------------------------------------
                for(idx = 0;idx < spamTsList.size();idx++)
                {
                      for(idx2 = 0; idx2 < mapDataList.size();idx2++)
                      {
                           if(   spamTsList.get(idx).equals(   mapDataList.get(idx2).get("ts"))   )
                           {
                                // Indicate that this item has been marked as SPAM....
                                //-------------------------------------------------------------------
                        	   String msg = "MARKED AS SPAM\n";
                        	    
                                msg = msg + mapDataList.get(idx2).get("val");
                                mapDataList.get(idx2).put("val", msg);
                           }
                      } 
                }    
           }
           
           return messagesFound;
    }
    
    public String MessageToDisplay(int item)
    {  
           // valAdapterMap maps the logical key "msg" to the column that holds the text in each
           // row map.
           return mapDataList.get(item).get(valAdapterMap.get("msg"));
    }
 
    public boolean ShowActionSheet()
    {
           return true;
    }

    public void DefinesMessageBarKeyboardShow()
    {

    }
     
    public void OnMessageBarButtonClick(String buttonName, String msg)
    {
    	// An empty message is ignored, so no dialog appears and nothing is stored.
    	if(msg.length() > 0)
		{
		    boolean bShowMessage = false;   
		    String message = "";            
		    
		    // First validate that the user has a full name --then instruct the user to enter it..
			// Also check to see if the user is "hidden" - in any case they are not visible to others...
			// therefore...
			UserProfile up = ApplicationData.GetUserProfile();
			UserData userData = new UserData();
			// If the lookup of the user's own data fails, no warning is set and the comment is
			// posted anyway.
			if(up.GetUserDataFromId(up.GetMyId(), userData))
			{
			    String myName = userData.GetName();
			    String state  = userData.GetState();    
			    
			    // A blank name is checked first. The hidden state is only checked when a name
			    // exists, so the user sees at most one warning.
			    if(myName.trim().equals(""))
			    {
				    message = EPLocal.GetString(479) + " " + EPLocal.GetString(283);
				    bShowMessage = true;
			    }
			    
			    else
			    {
			   	 	if(state.equals("hide"))
			   	 	{
					    message = EPLocal.GetString(479) + " " + EPLocal.GetString(459);
					    bShowMessage = true;
			   	 	}
			    }
			}
			
			if(bShowMessage)
	        {
	                // The dialog has only a button that closes it. The comment is not posted in
	                // this branch.
	                AlertDialog alertDialog =  new AlertDialog.Builder(this).create();
	                alertDialog.setTitle(EPLocal.GetString(41));
	              	alertDialog.setMessage(message);
	              	alertDialog.setButton(EPLocal.GetString(82), 
	              	new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    }
	              	}); 
	              	alertDialog.show();
	        } 
	        else 
			{
		        // add this comment to the local data table --and synch....
		        String ts = UserProfile.GetTime(this);
			    // The timestamp that ts holds identifies the comment in both the permission record
			    // and the local table, and RemoveMessage and MarkAsSpam later use that same value.
			    // The list is reloaded and refreshed before Sync is called.
			    up.AddWithPermForUser(myId, "disc", table, "comment", tid, ts, "store", msg);
			    up.AddComment(this, myId, table, tid, ts, msg);
			    GetMessages();
			    UpdateList();
			    up.Sync(this, "disc");
			}	    
		}
    }
   
    public DefinesView CreateCellView()
    {
          return NorbeRaViewFactory.CreateCellView(this, table, tid, this);
    }
    
    public void OnCellViewClick(){
           // The URN has the form "urn:norbera:all:<table>:id:<tid>". It is also sent as the "url"
           // extra, with tid as "userid".
           String urn = "urn:norbera:all:";
           urn += table;
           urn += ":id:";
           urn += tid;
           Intent intent = NorbeRaLaunchFactory.CreateIntent(this, urn, null);
           intent.putExtra("url", urn);
           intent.putExtra("userid", tid);
           this.startActivityForResult(intent, 0);
    }
    
    public String NameToDisplay(int item)
    {
    	// The name is first and last joined by one space. It stays empty when the lookup fails.
    	String name = "";
    	UserData userData = new UserData();
		UserProfile up = ApplicationData.GetUserProfile();
		first = last = "";
		
		if(up.GetUserDataFromId(mapDataList.get(item).get("userid"), userData))
		{
			// These fields keep the most recently looked-up user, and are empty when the lookup
			// fails. FirstNameToDisplay and LastNameToDisplay ignore their index and return this
			// value, so they depend on NameToDisplay being called first for the same item.
			first = userData.GetFirst();
			last  = userData.GetLast(); 
			name = userData.GetFirst() + " " + userData.GetLast();
		}
	    return name;
    }
 
    public String PhotoToDisplay(int item)
    {
    	// Returns an empty image name when the user lookup fails.
    	String imageName = "";
    	UserData userData = new UserData();
		UserProfile up = ApplicationData.GetUserProfile();
		
		if(up.GetUserDataFromId(mapDataList.get(item).get("userid"), userData))
			imageName = userData.GetImage();
    	
    	return imageName;
    }
    
    public boolean PhotoPositionLeft(int item)
    {
           return true; 
    }
    
    public boolean ItemIsMyMessage(int item)
    {
    	String messageUserId = mapDataList.get(item).get(valAdapterMap.get("userid"));
    	// myId comes from the parent class. A row with no user id gives null, so this returns
    	// false.
    	return myId.equals(messageUserId);
    }
    
    public boolean CanMarkAsSpam()
    {
           return true;
    }
    
    public boolean CanDeleteMsg()
    {
           return true;
    }
    
	public void RemoveMessage(int item)
    {
          // Grab the user id and timestamp from the selected item -- 
          // then remove the comment from the local data table and
          // synch ... 
          //---------------------------------------------------------------
          String      messageUserId = mapDataList.get(item).get(valAdapterMap.get("userid"));
          // The row's timestamp identifies the comment. A "remove" record is written for sync, the
          // local copy is deleted, and then the list is reloaded and synced.
          String      ts      = mapDataList.get(item).get(valAdapterMap.get("ts"));
          UserProfile up      = ApplicationData.GetUserProfile();
          up.AddWithPerm("disc", table, "comment", tid, ts, "remove", "");
          up.RemoveComment(this, messageUserId, table, tid, ts);
          GetMessages();
          UpdateList();
          up.Sync(this, "disc");
    }
    
    
    public void MarkAsSpam(int item)
    { 
          // Grab the user id and timestamp from the selected item -- 
          // then flag the comment as spam in the UserProfile
          //--------------------------------------------------------------- 
          String messageUserId = mapDataList.get(item).get(valAdapterMap.get("userid"));
          String ts      = mapDataList.get(item).get(valAdapterMap.get("ts"));
          
          UserProfile up = ApplicationData.GetUserProfile();
          // The flag is stored under type "spam" with the comment's ts as its key, which is
          // exactly what GetMessages looks for. As a result, the reload marks the row as spam.
          // This path refreshes the adapter directly and does not sync.
          up.AddWithPerm("privt", table, "spam", tid, ts, "store", messageUserId);
          GetMessages();
          GetListViewAdapter().notifyDataSetChanged();    

    }
    
    
    public String  TimeStamp(int item)
    {
	 	String ts = mapDataList.get(item).get(valAdapterMap.get("ts"));
	    UserProfile up = ApplicationData.GetUserProfile();
		// Both values go through Integer.valueOf, so an empty or non-numeric timestamp throws
		// NumberFormatException.
		int tsLast = Integer.valueOf(up.GetLastLocalTs());
		int tss    = Integer.valueOf(ts);
	    
		// Own messages newer than the last sync within the past hour get "-1"
		if( (tss > tsLast)   &&    (tsLast > 0))
		{
			   // The one-hour window is measured from the last sync time, not from the message's
			   // own time. For example, with last sync at 1000, message at 1050 and now at 2000,
			   // the gap is 1000, which is under 3600, so the user's own message shows "-1".
			   if(Math.abs((EPTime.GetTimeSec(this, EPTime.LOC_UTC) - tsLast)) < 3600L )
		       {
			   		if(ItemIsMyMessage(item) == true)
			   		{
			   			ts = "-1";
			   		}
		       }
		}		
    	return ts;
    }
    

    public boolean MessageBarSingleLine()
    {
           return false;
    }
    

    public int MessageMaxCharacters()
    {
           // Caps the message bar at 500 characters.
           return 500;
    }
    
    
    public void UserProfileUpdate(Context context, UserProfileItem upi)
    {
    	// Only updates that match this table, type "comment" and this tid cause a reload. The
    	// parent still receives every update afterwards.
    	if(      (upi.GetTable().equals(table))
    		  && (upi.GetType().equals("comment"))  // comment
    		  && (upi.GetTid().equals(tid)))  // specific item id
    	{
    		  GetMessages();
    		  GetListViewAdapter().notifyDataSetChanged();
    		  
    		  DefinesListView definesLv = definesListView.GetDefinesListView();
    		  // After the reload, the list is scrolled to its end.
    		  definesLv.ScrollToBottom();
    	} 
    	
    	super.UserProfileUpdate(context, upi);
    	
    }
    
    public String FirstNameToDisplay(int item)
    {
    	return first;
    }
    
    
    public String LastNameToDisplay(int item)
    {
    	return last;
    }
    
    public void OnProfileImageClick(int item)
    {
        // Tapping a commenter's photo opens the messaging screen for that commenter's user id.
        String messageUserId = mapDataList.get(item).get(valAdapterMap.get("userid"));
        NorbeRaLaunchFactory.LaunchURN(this, 
                                    "urn:norbera:all:messaging:id:" + messageUserId);

    }    

}
