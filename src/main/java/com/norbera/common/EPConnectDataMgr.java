package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Background sync manager. It registers itself with the UserProfile when it is constructed, and it
 * turns profile updates into message notifications and session alarms.
 */
public class EPConnectDataMgr extends EPDataManager implements
		UserProfileHandler {

	private HashMap<String,ArrayList<String>> activeAlarms = new HashMap<String,ArrayList<String>>();	
	public EPConnectDataMgr(){
		ApplicationData.GetUserProfile().Register(this);
	}
	
	@Override
	public void Run(Context context) { 
		
		UserProfile up = ApplicationData.GetUserProfile();
		
		// "normal" is synced before "disc", one after the other.
		up.Sync(context, "normal");
       	up.Sync(context, "disc");
	}

	public void AgendaAlarm(Context context, String id, String date,
        String sessionTime, String title, String desc){
		// Integer.valueOf throws if the define is missing or not numeric.
		int numMinutesUntilStart = Integer.valueOf(ApplicationData.GetDefine(context,
                "EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));

		// Generate alert as defined by prefs.
		// --
		int startTime = EPUtility.GetTimeInMinutesFromTime(sessionTime);
		// The alert time is the start minus the lead time. For example, a start of 600 minutes
		// with 15 minutes lead gives 585, which is 09:45. No wraparound to the previous day is
		// done here.
		String notificationTime = EPUtility.TsiTo24HourTime(startTime
		                         - numMinutesUntilStart);

		String alarmDateTime = date + " " + notificationTime;

		// Alarms whose time has already passed are skipped.
		if (EPUtility.InFuture(context,alarmDateTime)) {
		       String urn = "urn:norbera:all:agenda:id:" + id;
		
		       long utc = EPUtility.GetTimeMs(context, alarmDateTime);
		
		       Bundle extras = new Bundle();
		       extras.putString("title", title);
		       extras.putString("desc", desc);
		       extras.putString("urn", urn);
                       extras.putString("id", id);
		
		       CreateAlarm(context,id,extras, utc);
       }
	}
	
	public void OnReceiveBroadcast(Context context, Bundle extras){
		AgendaNotificationMgr agendaNotMgr = ApplicationData.GetAgendaNotificationMgr(context);
		agendaNotMgr.AgendaNotification(
	                                  context, 
	                                  extras.getString("id"),
	                                  extras.getString("title"), 
	                                  extras.getString("desc"),
	                                  extras.getString("urn"));
	}
	//implements UserProfileHandler
	@Override
	public void UserProfileUpdate(Context context, UserProfileItem item) {   
		if (item.GetTable().equals("message")
		        && item.GetOper().equals("store") == true) {
			// Determine (via the UserProfile) if this incoming message has
			// already been served up....
			// if not, then we fire off a status bar notification
			// ---------------------------------------------------------- 
			UserProfile up = ApplicationData.GetUserProfile();
			// The "notified" record, keyed by tid and idx, makes sure each incoming message causes
			// a notification at most once.
			boolean bAlreadyNotified = up.ItemExistsWithPerm("priv", "message", "notified",
			                   item.GetTid(), item.GetIdx());

			if (   (item.GetPerm().equals("nfrom") == true)
			    && (bAlreadyNotified == false)) {

				// Use UserProfile to get the User data
				// ------------------------------------
				UserData userData = new UserData();

				// get name from the OTHER participant in the message...
				// -----------------------------------------------------
				if (up.GetUserDataFromId(item.GetTid(), userData)
				        && (up.IsMyId(userData.GetId()) == false)) {
					String name = userData.GetName();

					// Blank names are skipped, and no "notified" record is stored for them, so
					// they are checked again on the next update.
					if (!name.equals("") && !name.equals(" ")) {

						String msg 		= item.GetVal();
						String urn  	= "urn:norbera:all:messaging:id:";
						urn += userData.GetId();
						Bitmap bmp = GetUserIcon(context, userData.GetImage());


						MessageNotificationMgr msgNotMgr = ApplicationData.GetMessageNotificationMgr(context);
						msgNotMgr.MessageNotification(context, name, msg, bmp, urn);

						
						// The record is written only after the notification has been sent.
						up.AddWithPerm("priv", "message", "notified", item.GetTid(),
						                   item.GetIdx(), "store", "true");
					}
				}
			}
		}

		else if (item.GetTable().equals("agenda") && item.GetType().equals("schedule")){

			AgendaTable pAgenda = (AgendaTable) ApplicationData.GetTable(context,  "agenda");
			AgendaData ad = new AgendaData();

			// A store needs the session's data for its alarm; a remove cancels the alarm even when
			// the agenda no longer holds the session.
			if(pAgenda != null){
				if(item.GetOper().equals("store"))
				{
					if(pAgenda.GetTableData(item.GetTid(), ad))
					{

						// This map records stored alarms for PrintCurrentAlarms. Removes take
						// their entries out of it.
						AddActiveAlarm(activeAlarms,ad.GetId(),ad.GetTitle(),ad.GetDate() + " " + ad.GetStart());
						
						AgendaAlarm(context,ad.GetId(),ad.GetDate(),ad.GetStart(),ad.GetTitle(),ad.GetDesc());
					}
				}else if(item.GetOper().equals("remove")){
					RemoveAlarm(context,item.GetTid());
					activeAlarms.remove(item.GetTid());
				}
			}
		}
	}

	//implements UserProfileHandler
	@Override
	public void UserProfileSyncSuccess() {
		if(ApplicationData.EP_DEBUG){
			Log.i("EPConnectDataManager","An EPConnectMgr background update completed");
		}		
	}

	//implements UserProfileHandler
	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
		if(ApplicationData.EP_DEBUG){
			Log.e("EPConnectDataManager","An EPConnectMgr background update failed");
		}		
	}

	public Bitmap GetUserIcon(Context context, String img){
			
		// We need to check the image library to see if we have downloaded the 
	 	// requested image... otherwise start the download
	 	//----------------------------------------------------------------------
		ApplicationData appData = ApplicationData.Get(context);
    	DownloadLibrary dlLibrary = appData.GetImageLibrary(context);
    	DownloadLibraryItem item = dlLibrary.GetItem(img);
    	
    	// If the image is not stored locally this returns null and starts a download, so the first
    	// notification for a user has no icon.
    	if(item != null){
    		if(item.GetLocal()){
				File file = new File(item.GetFilePath());
				if (file.exists() == true && !file.isDirectory()) {
					return BitmapFactory.decodeFile(item.GetFilePath());
				}
    		}else{
    			item.Download(context);
    		}
    	}
    	return null;		
	}
	
	private void AddActiveAlarm(HashMap<String, ArrayList<String>> hashMap, String id, String title, String dateTime){
		ArrayList<String> list = new ArrayList<String>();
		list.add(title);
		list.add(dateTime);
		hashMap.put(id, list);
	}
	
	public String PrintCurrentAlarms(Context context){
		String output = "<br>";
		if(activeAlarms != null){
			output += AlarmCounter(context, activeAlarms);
			output += "<br>";
		}
		
		return output;
	}
	
	/**
	 * Builds an HTML listing. It expects every value list to hold the title at index 0 and the
	 * time at index 1, which is the layout AddActiveAlarm writes.
	 */
	public String AlarmCounter(Context context,HashMap<String,ArrayList<String>>hashMap){
		String message = "";
		if(hashMap.size() == 0){
			message += "There are no session alarms.<br>";
		}else
		{
			if(hashMap.size() == 1){
				message += "There is one session alarm:<br>";
			}else
			{
				message += "There are " + hashMap.size() + " session alarms:<br>";
			}			
			for(Map.Entry<String,ArrayList<String>> entry : hashMap.entrySet()){
				message += "&nbsp;&nbsp; id:    "+entry.getKey()+"<br>";
				message += "&nbsp;&nbsp; title: "+entry.getValue().get(0)+"<br>";
				message += "&nbsp;&nbsp; time:  "+entry.getValue().get(1)+"<br>";
				message += "<br>";
			}			
		}		
		return message;
	}	
}
