/*
 * Builds one list row for a speaker on top of EPBaseItemView, supplying its own image area and
 * three-line text area. The image area stacks an icon ImageView and a hidden monogram view, each
 * found again later by a fixed view id. Fill reads the row from a Bundle and sets the name, title
 * and organisation texts plus the like, note and message icons. In monogram mode, a locally stored
 * image is shown if present; otherwise the download is queued and initials are shown. Outside
 * monogram mode, the icon is always shown through DefinesImageView, with a default speaker image
 * chosen by the background colour. The download and image callbacks here do nothing.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SpeakerItemView extends EPBaseItemView implements 
  DownloadLibraryHandler 
{
  
  /**
   * Ids that Fill uses with findViewById. They must stay distinct within one row.
   */
  private static int MONOGRAM_VIEW = 11001;
  protected static int ICON_IMG_VIEW = 11002;
  private static int NAME_TEXT_VIEW = 11003;
  private static int TITLE_TEXT_VIEW = 11004;
  private static int ORG_TEXT_VIEW = 11005;
  
  //  Use CENTER_CROP for the icon image view. We want it to look nice even if the image isn't a 
  //  perfect square. CENTER_INSIDE scales so that the longest side matches and then centers the short side.
  //  CENTER_CROP matches the shortest side and crops the longest side..
  private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;  //  This is important
  private boolean bMonogram = false;
  /**
   * Passed to BuildImageView as its storage flag.
   */
  private boolean bStoreImages = true;
  private DownloadLibrary imageLibrary;
  /**
   * Resolved from defaultSpeakerImgStr inside BuildIconImageView, so it is 0 until that method
   * first runs.
   */
  private int defaultSpeakerImgRes = 0;
  private String defaultSpeakerImgStr = "";

  //======================================================================================================
  //-------------------------------------------------------------------------
  public SpeakerItemView( Context c, EPListItemHandler h, boolean showHeart, boolean showStickyNote,
                          boolean showMsgReceived, boolean showCarrot, boolean isMonogram, boolean storeImages ) 
  { 
    super(c,h,showHeart, showStickyNote, false, false, showMsgReceived, showCarrot);
    bMonogram = isMonogram;
    bStoreImages = storeImages;
    imageLibrary = ApplicationData.Get(c).GetImageLibrary( c );
    
    // Uses the "_w" default image unless the background colour parses to exactly white.
    defaultSpeakerImgStr = "default_speaker_w";
    
    if ( Color.parseColor(ApplicationData.Get(c).EP_BACKGROUND_COLOR) == Color.WHITE )
    {
      defaultSpeakerImgStr = "default_speaker";
    }
  }
  
  /**
   * The width reported to the base class. GetImageLayout below sizes its own views at 75dp.
   */
  @Override
  protected int GetImageWidth()
  {
    // Custom image view width
    return 70;
  }
  
  @Override
  protected RelativeLayout GetImageLayout( Context c )
  {
   // A 75x75 dp square holding the icon and, over it, the monogram.
   int w = EPUtility.DP( 75 );
   int h = EPUtility.DP( 75 );
 
   // Main Layout
   RelativeLayout imageRv = new RelativeLayout(c);
   imageRv.setGravity(Gravity.CENTER);
   imageRv.setLayoutParams(new RelativeLayout.LayoutParams(w, h ));
   
   // Icon Wrapper
  LinearLayout iconWrapper = new LinearLayout(c);
  iconWrapper.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
  iconWrapper.setGravity(Gravity.CENTER);
  
  // Add Icon Wrapper to the main layout
  imageRv.addView( iconWrapper );
   
   // Setup and Add Icon Image to the wrapper
   ImageView iconIv = new ImageView( c );
   iconIv.setPadding( 0, 0, 0, 0);
   iconIv.setMinimumWidth( w);
   iconIv.setMinimumHeight( h);
   iconIv.setLayoutParams( new LinearLayout.LayoutParams( w, h ));
   iconIv.setId( ICON_IMG_VIEW );
   iconIv.setScaleType( ImageView.ScaleType.CENTER_CROP );
   // Image taps go to the list item handler when one is set.
   iconIv.setOnClickListener( new View.OnClickListener() {
     
     @Override
     public void onClick(View v) 
     {
       if ( handler != null )
       {
         handler.OnListItemImageClick();
       }
     }
   });
   
   // Add Icon to the wrapper
   iconWrapper.addView( iconIv );
   
   // Monogram
   DefinesMonogramView monogramView = new DefinesMonogramView( c );
   // Built once and hidden. Fill fills it per row through BuildViewFromTags.
   View v = monogramView.BuildView( c );
   v.setId( MONOGRAM_VIEW );
   v.setVisibility( View.GONE );

   // Add Monogram to main layout
   imageRv.addView( v );
   
   return imageRv;
   

  }

  //-------------------------------------------------------------------------
  @Override
  protected void Fill( Context c, Bundle b )
  {
    // A missing key gives null. In monogram mode "image" must be present, because its length is
    // read below.
    String firstname = b.getString( "firstname" );
    String lastname = b.getString( "lastname" );
    String title = b.getString( "title" );
    String subtitle = b.getString( "subtitle" );
    String iconImg = b.getString("image");
    boolean bLike = b.getBoolean( "like" );
    boolean bNote = b.getBoolean( "note" );
    boolean bNewMsg = b.getBoolean( "newmsg" );
    boolean bMsg = b.getBoolean( "msg" );

    SetTextById( NAME_TEXT_VIEW, firstname + " " + lastname );
    SetTextById( TITLE_TEXT_VIEW, title );
    SetTextById( ORG_TEXT_VIEW, subtitle );
    
    // Star and note are made invisible and keep their space. The message icons are set to gone and
    // collapse.
    SetIconInvisibleByTag( "star", !bLike );
    SetIconInvisibleByTag( "note", !bNote );
    SetIconGoneByTag( "newmsg", !bNewMsg );
    SetIconGoneByTag( "msg", !bMsg );
    
    if ( bMonogram )
    {
      imageLibrary = ApplicationData.Get(c).GetImageLibrary( c );
      // Only an item already stored locally is shown as a picture. Anything else falls back to the
      // monogram.
      DownloadLibraryItem item = imageLibrary.GetItem( iconImg );
      
      if (item != null && item.GetLocal() ) 
      {
        ImageView iconIv = findViewById( ICON_IMG_VIEW );
        if ( iconIv != null )
        {
          iconIv.setVisibility(View.VISIBLE );
          try
          {
            // Shows the default first, then BuildIconImageView replaces it. An OutOfMemoryError or
            // other exception is logged in debug builds only, and the icon keeps whatever it
            // already shows.
            iconIv.setImageResource(defaultSpeakerImgRes);
            BuildIconImageView(c, iconIv, iconImg);
            iconIv.setScaleType( scaleType );
          }
          catch (OutOfMemoryError e)
          {
            if (ApplicationData.EP_DEBUG == true)
              Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
          }
          catch ( Exception e )
          {
            if (ApplicationData.EP_DEBUG == true)
              Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
          }
        }
        
        View mv = findViewById( MONOGRAM_VIEW );
        if ( mv != null )
          mv.setVisibility( View.GONE );
        
      }
      else
      {
        // Queues the image for download when a name is given. This row still shows the monogram
        // and hides the icon until a later Fill finds the item stored locally.
        if ( iconImg.length() > 0 )
          imageLibrary.AddItem( iconImg );
        
        View mv = findViewById( MONOGRAM_VIEW );
        if ( mv != null )
        {
          DefinesMonogramView monogramView = new DefinesMonogramView( c );
          monogramView.SetName( firstname, lastname );
          monogramView.BuildViewFromTags( mv );
        }
        
        // Hide Icon
        ImageView iconIv = findViewById( ICON_IMG_VIEW );
        if ( iconIv != null )
        {
          iconIv.setVisibility( View.GONE );
        }
      }
    }
    else
    {
      // Outside monogram mode the monogram is always hidden and the icon always shown.
      View mv = findViewById( MONOGRAM_VIEW );
      if ( mv != null )
        mv.setVisibility( View.GONE );
      
      ImageView iconIv = findViewById( ICON_IMG_VIEW );
      if ( iconIv != null )
      {
        try
        {
          iconIv.setVisibility( View.VISIBLE );
          iconIv.setImageResource(defaultSpeakerImgRes);
          BuildIconImageView(c, iconIv, iconImg);
          iconIv.setScaleType( scaleType );
        }
        catch (OutOfMemoryError e)
        {
          if (ApplicationData.EP_DEBUG == true)
            Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
        }
        catch ( Exception e )
        {
          if (ApplicationData.EP_DEBUG == true)
            Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
        }
      }
    }
  }
  
  protected ImageView BuildIconImageView(Context c, ImageView iv, String imgUrl)
  {
    // Resolves the default image resource on every call. The lookup takes the string chosen in the
    // constructor.
    defaultSpeakerImgRes   = ApplicationData.GetDrawableResource(defaultSpeakerImgStr , c);
    DefinesImageView definesImageView = new DefinesImageView();
    
    // A false result is only logged, and iv is returned either way.
    if ( definesImageView.BuildImageView( c, imgUrl, iv, bStoreImages, defaultSpeakerImgRes, null, this, false ) == false)
    {
      if (ApplicationData.EP_DEBUG == true)
        Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed " + imgUrl);
    }
    return (iv);
  }

  //-------------------------------------------------------------------------
  @Override
  protected LinearLayout GetTextLayout( Context c ) 
  {
    // Padding is 5dp on three sides and 20dp on the right.
    int dp5 = EPUtility.DP( 5 );
    int dp20 = EPUtility.DP( 20 );
    
    // Main Layout
    LinearLayout verLayout = new LinearLayout(c);
    verLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ));
    verLayout.setPadding( dp5, dp5, dp20, dp5 );
    verLayout.setOrientation( LinearLayout.VERTICAL );
    

    // Name
    TextView nameTv = new TextView( c );
    // Name at 18dip in the foreground colour. Title and organisation below are 14dip gray. All
    // three are single-line and truncated at the end.
    nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
    nameTv.setTextColor(Color.parseColor( ApplicationData.Get( c ).EP_FOREGROUND_COLOR ) );
    nameTv.setId( NAME_TEXT_VIEW);
    nameTv.setBackgroundColor(Color.TRANSPARENT);
    nameTv.setSingleLine();
    nameTv.setEllipsize( TextUtils.TruncateAt.END );
    nameTv.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ));
    verLayout.addView( nameTv );
    
    // Title / Job Role
    TextView titleTv = new TextView( c );
    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
    titleTv.setTextColor( Color.GRAY );
    titleTv.setId( TITLE_TEXT_VIEW );
    titleTv.setSingleLine();
    titleTv.setEllipsize( TextUtils.TruncateAt.END );
    titleTv.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ));
    verLayout.addView( titleTv );

    // Subtitle
    TextView subtitleTv = new TextView( c );
    subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
    subtitleTv.setTextColor(Color.GRAY );
    subtitleTv.setId( ORG_TEXT_VIEW);
    subtitleTv.setSingleLine();
    subtitleTv.setEllipsize( TextUtils.TruncateAt.END );
    subtitleTv.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ));
    verLayout.addView( subtitleTv );
 
    
    return verLayout;
 
  }

  /**
   * Download progress, failure, completion and error callbacks are all ignored here.
   */
  @Override
  public void DownloadLibraryUpdatePercent(String imgUrl, int bytesRead) 
  {
  }

  @Override
  public void DownloadLibraryUpdateFailed(String imgUrl, boolean bFull) 
  {
  }

  @Override
  public void DownloadLibraryUpdate(Context c, String imgUrl) 
  {
  }

  /**
   * Image update and click callbacks for the item are ignored too. Image taps are forwarded by the
   * listener set in GetImageLayout instead.
   */
  @Override
  public void OnListItemImageUpdate(String url) 
  {
  }

  @Override
  public void OnListItemImageUpdateFailed(String url) 
  {
  }

  @Override
  public void OnListItemImageClick() 
  {
    
  }

  @Override
  public void DownloadLibraryAuthenticationError(String uri) {
  }

  @Override
  public void DownloadLibraryPermissionError(String fileName) {
  }
}
