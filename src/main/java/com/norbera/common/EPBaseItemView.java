/*
 * Abstract base for a list row: the constructor stores six flags and then calls Build, which lays
 * out a top divider, an image column and a text block supplied by the subclass, a row of optional
 * status icons, an arrow image on the right and a small age label. Build places these children
 * with RelativeLayout rules that refer to fixed ids. The status icons start invisible, and later
 * calls show or hide them by tag through SetIconInvisibleByTag or SetIconGoneByTag, while
 * SetTextById fills text views by id. A click on the row opens a detail view for this row's table
 * and the given tid.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public   abstract  class  EPBaseItemView extends RelativeLayout implements EPListItemHandler{
	
	 /**
	  * Fixed ids that Build gives to the children, so that the positioning rules can refer to
	  * sibling views. The two divider ids are protected so subclasses can anchor their own views
	  * to the dividers.
	  */
	 private static int IMAGE_LAYOUT_ID    = 1001;
     private static int TEXT_LAYOUT_ID     = 1002;
     private static int CARROT_LAYOUT_ID   = 1003;
     private static int ICON_LAYOUT_ID     = 1004; 
     private static int AGE_LAYOUT_ID      = 1005;
     protected static int DIVIDER_TOP_LAYOUT_ID = 1006;
     protected static int DIVIDER_BOT_LAYOUT_ID = 1007;
     
     
     /**
      * Passed to the detail launcher in OnListItemClick through GetTable. Nothing in this class
      * assigns it, so it stays empty unless a subclass sets it.
      */
     protected String table = "";
     protected String id    = "";
     /**
      * Row height in dp. Build reads it from inside the super constructor, so a subclass that
      * changes it in its own constructor or initializer does so after the row height is already
      * set.
      */
     protected int itemHeight=85;
     
     
     /**
      * The first five flags choose which icons GetIconsLayout creates. bCarrot also makes the
      * divider gray and gives the arrow view its image and padding.
      */
     private boolean bStar;
     private boolean bNote;
     private boolean bSched;
     private boolean bCredit;
     private boolean bMessage;
     private boolean bCarrot;
     
     protected EPListItemHandler handler;
	
	public EPBaseItemView(Context context, EPListItemHandler clickHandler,
            boolean bStar, boolean bNote, boolean bSched, boolean bCredit,
            boolean bMessage, boolean bCarrot) {
		 super(context);
		 this.handler = clickHandler;
         this.bStar = bStar;
         this.bNote = bNote;
         this.bSched = bSched;
         this.bCredit = bCredit;
         this.bMessage = bMessage;
         this.bCarrot = bCarrot;
		 
		 // Build runs inside this constructor, so the subclass overrides it calls (GetImageLayout,
		 // GetTextLayout, GetImageWidth) run before the subclass's own field initializers, and
		 // those fields are still at their default values.
		 Build(context);
	}
	
	protected void Build(Context context){
		 // set height for each row
       AbsListView.LayoutParams params = 
    		   new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, EPUtility.DP(itemHeight));
       // The params are AbsListView.LayoutParams because the row is placed in a list view. The
       // default height becomes DP(85).
       setLayoutParams(params);
       
      //add topDivider
       LinearLayout dividerTopLv = GetDividerLv(context);
       dividerTopLv.setId(DIVIDER_TOP_LAYOUT_ID);
       // The top divider is 1 pixel tall and inset 25dp on each side.
       RelativeLayout.LayoutParams dividerParamsTop = 
               new RelativeLayout.LayoutParams(
                     LayoutParams.MATCH_PARENT, 
                     1);
       dividerParamsTop.setMargins(EPUtility.DP(25), 0, EPUtility.DP(25), EPUtility.DP(5));
       dividerParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
       
       addView(dividerTopLv, dividerParamsTop);
       
     // add image
       RelativeLayout imageLv = GetImageLayout(context);
       imageLv.setId(IMAGE_LAYOUT_ID);
       RelativeLayout.LayoutParams imageParams = 
               new RelativeLayout.LayoutParams(
                     EPUtility.DP(GetImageWidth()), 
                     LayoutParams.MATCH_PARENT);
       imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
       // The image column starts under the divider and fills the rest of the row height.
       imageParams.addRule(RelativeLayout.BELOW, DIVIDER_TOP_LAYOUT_ID);
       imageParams.setMargins(EPUtility.DP(5), 0, 0, EPUtility.DP(5)); 
       addView(imageLv, imageParams); 
       
     // add icons layout
       LinearLayout iconsLv = GetIconsLayout(context);
       iconsLv.setId(ICON_LAYOUT_ID);
       RelativeLayout.LayoutParams iconParams = 
               new RelativeLayout.LayoutParams(
                     LayoutParams.WRAP_CONTENT, 
                     LayoutParams.WRAP_CONTENT); 
       // The icons are anchored LEFT_OF the arrow even though the arrow is added later.
       // RelativeLayout resolves ids when it lays out, so the order of the addView calls does not
       // matter.
       iconParams.addRule(RelativeLayout.LEFT_OF, CARROT_LAYOUT_ID);
       iconParams.addRule(RelativeLayout.BELOW, DIVIDER_TOP_LAYOUT_ID); 
       
     
       addView(iconsLv, iconParams); 
     // add carrot layout         
       ImageView carrotLayout = GetCarrotIv(context);
       carrotLayout.setId(CARROT_LAYOUT_ID);
       RelativeLayout.LayoutParams carrotParams = 
               new RelativeLayout.LayoutParams(
                     LayoutParams.WRAP_CONTENT,
                     LayoutParams.WRAP_CONTENT);
       carrotParams.addRule(RelativeLayout.CENTER_VERTICAL);
       carrotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       addView(carrotLayout, carrotParams);
       
       TextView ageTv = GetAgeTv(context);
       ageTv.setId(AGE_LAYOUT_ID);
       RelativeLayout.LayoutParams ageParams = 
               new RelativeLayout.LayoutParams(
                     LayoutParams.WRAP_CONTENT, 
                     LayoutParams.WRAP_CONTENT);
       // The age label sits at the bottom of the row, just left of the icon strip.
       ageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       ageParams.addRule(RelativeLayout.LEFT_OF, ICON_LAYOUT_ID);
       addView(ageTv, ageParams);
       
     // add text layout
       LinearLayout textLayout = GetTextLayout(context); 
       textLayout.setId(TEXT_LAYOUT_ID);
       RelativeLayout.LayoutParams textParams = 
               new RelativeLayout.LayoutParams(
                     LayoutParams.WRAP_CONTENT, 
                     LayoutParams.WRAP_CONTENT);
       textParams.setMargins(0, 0, EPUtility.DP(15), 0);
       // RelativeLayout keeps only one rule per verb, so each LEFT_OF call replaces the one before
       // it and only LEFT_OF the age view applies. The age view sits left of the icons and the
       // icons left of the arrow, so the text still stays clear of all three.
       textParams.addRule(RelativeLayout.RIGHT_OF, IMAGE_LAYOUT_ID);
       textParams.addRule(RelativeLayout.LEFT_OF, ICON_LAYOUT_ID);
       textParams.addRule(RelativeLayout.LEFT_OF, CARROT_LAYOUT_ID);
       textParams.addRule(RelativeLayout.LEFT_OF, AGE_LAYOUT_ID);
       addView(textLayout, textParams);
  
       
   }
	
	protected LinearLayout GetDividerLv(Context context){
		LinearLayout dividerLv = new LinearLayout(context);
		if(bCarrot){
			dividerLv.setBackgroundColor(Color.LTGRAY);
		}
		else{
    		dividerLv.setBackgroundColor(Color.TRANSPARENT);
    	}
		return dividerLv;
	}
	
	/**
	 * Icons are added left to right in a fixed order: new message, message, credit, schedule,
	 * star, note. Each one carries a tag that the tag-based setters use to find it.
	 */
	protected LinearLayout GetIconsLayout(Context context){
		 int padding5 = EPUtility.DP(5);
         LinearLayout iconsLv = new LinearLayout(context);
         
         iconsLv.setPadding(padding5, 0, 0, padding5);
         iconsLv.setOrientation(LinearLayout.HORIZONTAL);
         if(bMessage)
         {
             // With bMessage both message icons are created, and both start invisible. Callers
             // show whichever applies by using the tags "newmsg" or "msg".
             ImageView newMsgIv = GetIconIv(context,
                   "mini_messagenew@2x", "newmsg");
             iconsLv.addView(newMsgIv);
             
             ImageView msgIv = GetIconIv(context,
                   "mini_message@2x", "msg");
             iconsLv.addView(msgIv);
         }
         
         if(bCredit)
         {
             ImageView creditIv = GetIconIv(context,
                   "mini_credit@2x", "credit");
             iconsLv.addView(creditIv);
         }
         
         if(bSched)
         {
             ImageView schedIv = GetIconIv(context,
                   "mini_schedule@2x", "schedule");
             iconsLv.addView(schedIv);
         }
         
         if(bStar)
         {
             ImageView starIv = GetIconIv(context,
                   "mini_star@2x", "star");
             iconsLv.addView(starIv);
         }
         
         if(bNote)
         {
             ImageView noteIv = GetIconIv(context,
                   "mini_note@2x", "note");
             iconsLv.addView(noteIv);
         }
         
         return iconsLv;
	}
	
	private ImageView GetCarrotIv(Context context){
		int padding10 = EPUtility.DP(10);
        ImageView carrotIv = new ImageView(context);
        if(bCarrot){
        	carrotIv.setBackgroundColor(Color.TRANSPARENT);
        	carrotIv.setMinimumHeight(EPUtility.DP(16));
        	carrotIv.setMinimumWidth(EPUtility.DP(16));
        	// Images are loaded by name through ApplicationData.GetBitmap.
        	carrotIv.setImageBitmap(ApplicationData.GetBitmap("detaildisclosurebutton@2x", context));
        	carrotIv.setPadding(padding10, padding10, 0, padding10);
        }
        
        return carrotIv;
	}
	
	/**
	 * Returns an empty 12sp label with 5dp padding on every side. Its text is set later through
	 * the AGE_LAYOUT_ID id.
	 */
	protected TextView GetAgeTv(Context context){
        int padding5 = EPUtility.DP(5);
        TextView timeTv = new TextView(context);
        timeTv.setPadding(padding5, padding5, padding5, padding5);
        timeTv.setTextSize(12);
        return timeTv;
	}
	
	private ImageView GetIconIv(Context context, String imageName, String name){
		ImageView iv = new ImageView(context);
        iv.setTag(name);
        // Each icon is created invisible rather than gone, so it keeps its 18dp slot in the strip
        // until a setter changes it.
        iv.setVisibility(View.INVISIBLE);
        int p3 = EPUtility.DP(3);
        int p18 = EPUtility.DP(18);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(p18, p18));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setBackgroundColor(Color.TRANSPARENT);
        // The 3dp right padding spaces the icons apart inside their 18dp squares.
        iv.setPadding(0, 0, p3, 0);
        iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));
        return iv;
	}
	
	/**
	 * INVISIBLE keeps the icon's space, so the icons beside it do not shift. An unknown tag does
	 * nothing. findViewWithTag matches tags with equals and returns the first match.
	 */
	protected void SetIconInvisibleByTag(String tagName, boolean bInvisible){
		ImageView iv = findViewWithTag(tagName);
		if(iv != null){
			if(bInvisible)
    			iv.setVisibility(View.INVISIBLE);
    		else
    			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unlike the invisible variant, GONE collapses the slot, so the icons to its right move over.
	 */
	protected void SetIconGoneByTag(String tagName, boolean bGone){
		ImageView iv = findViewWithTag(tagName);
		if(iv != null){
			if(bGone)
    			iv.setVisibility(View.GONE);
    		else
    			iv.setVisibility(View.VISIBLE);
		}
	}
	
	 protected void SetTextById(int textViewId, String text)
     {
           // An unknown id does nothing. If the id belongs to a view that is not a TextView, the
           // cast throws ClassCastException.
           TextView tv = findViewById(textViewId);
           if(tv != null)
           {
                 
                 tv.setText(text);
           
           }
     }	
	
	public String GetTable(){
		return table;
	}
	
	/**
	 * The id comes from the caller's tid, not from this row's id field, and the table from
	 * GetTable.
	 */
	public void OnListItemClick(Activity activity, String tid){
		NorbeRaLaunchFactory.LaunchDetailViewActivity(activity,
                this.GetTable(), 
                tid);
	}
	
	protected abstract void Fill(Context context, Bundle extras);
	protected abstract LinearLayout GetTextLayout(Context context);
	protected abstract RelativeLayout GetImageLayout(Context context);
	protected abstract int GetImageWidth();
}
