package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * DefinesSpeakerView	ListView Cell  (row) for Speaker List 
 * This a class defines the layout and functionality of the view object
 * Acts as a base class for other speaker views
 */
public class DefinesSpeakerView extends DefinesImageView implements DownloadLibraryHandler
{	
	private static final int	BG_IMG_VIEW = 100;
	static final int			ICON_IMG_VIEW = 101;
	private static final int	NAME_TEXT_VIEW = 102;
	private static final int 	TITLE_TEXT_VIEW = 103;
	private static final int 	ORG_TEXT_VIEW = 104;
	
	private static final int	ICON_IMG_FG_VIEW = 105;
	private static final int	ACCESSORY_VIEW = 106;
	/**
	 * This id must not collide with the other child ids, because all lookups go through
	 * findViewById on the same wrapper.
	 */
	private static final int	MONOGRAM_VIEW = 10100;
	
	private String				first = "";
	private String				last = "";
	private String				name = "";
	private String				title = "";
	private String				subTitle = "";

	private boolean				message = false;
	private boolean				note = false;
	private boolean 			like = false;

	private ImageView			bgIv = null;
	private ImageView			iconIv = null;
	
	private LinearLayout		horLayout = null;

	private String				iconImg = "";
	private String				iconImgFg = "";

	private TextView			nameTv = null;
	private TextView			titleTv = null;
	private TextView			subtitleTv = null;

	private DownloadLibrary 	imageLibrary = null;

	private String				url = "";
	private int 				defaultSpeakerImgRes = 0;
	private String				defaultSpeakerImgStr = "";

	private DefinesSpeakerViewHandler handler = null;
	
	private boolean				bMonogram = false;

	private ImageView.ScaleType	scaleType = ImageView.ScaleType.CENTER_CROP;

	//Must update iconWidth/iconHeight to set ImageView ICON_IMG_VIEW LayoutParams width/height properly
	private int 				iconWidth = 70;
	private int 				iconHeight = 85;

	/**
	* Constructor that assigns the view parent and handler
	*
	* @param       	Parent view context
	* @param        Handler for managing events and commands
	*/
	public DefinesSpeakerView(Context context, DefinesSpeakerViewHandler speakerHandler)
	{
		super(context, null);
		handler = speakerHandler;

		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

		defaultSpeakerImgStr = "default_speaker_w";
		// The placeholder portrait depends on the theme: only a background that parses to exactly
		// white gets "default_speaker". Any other color, including near-white, gets the "_w"
		// variant.
		if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.WHITE)
			defaultSpeakerImgStr = "default_speaker";
	}
	
	/**
	* Set the basic parameters shown in the cell
	*
	* @param       	Given name
	* @param        Last name
	* @param        Title 
	* @param        Organization
	* @param        Note mini icon visible
	* @param        Like mini icon visible
	* @param        Message mini icons visible
	* @see          BuildViewFromTags
	*/
	public void SetParameters(String firstName, String lastName, String title, String org, 
			boolean note, boolean like, boolean msg)
	{
		first = firstName;
		last = lastName;
		// The full name is built before trimming, so an empty last name leaves no trailing space,
		// because SetName trims it. first and last themselves are stored untrimmed here.
		SetName(first + " " + last);
		SetTitle(title);
		SetSubTitle(org);
		message = msg;
		this.note = note;
		this.like = like;
	}
	
	public void SetMonogram(boolean val)
	{
		bMonogram = val;
	}

	/**
	* Name of the background image for the cell, empty for none
	*
	* @return       Name of the image file for the background source
	* @see          BuildViewFromTags
	*/
	protected String GetCellBackground()
	{
		return("");
	}
	
	/**
	* Set the full name of the person
	*
	* @param        Person's name
	*/
	public void SetName(String value) 
	{
		// A null argument keeps the previous value rather than clearing it. The same rule holds
		// for all the setters below.
		if (value != null)
			name = value.trim();
	}
	
    /**
     * Sets the given name of the person
	 *
	 * @param value contains the name
     */
    public void SetFirstName(String value)
	{
		if (value != null)
			first = value.trim();
    }
	
    /**
     * Sets the last name of the person
	 *
	 * @param value contains the name
     */
    public void SetLastName(String value)
	{
		if (value != null)
			last = value.trim();
	}

	/**
	* Set the title for the speaker or person item in the cell
	*
	* @param        Title string
	*/
	public void SetTitle(String value)
	{
		if (value != null)
			title = value.trim();
	}

	/**
	* Set the sub title for the speaker or person item in the cell
	*
	* @param        Title string
	*/
	public void SetSubTitle(String value)
	{
		if (value != null)
			subTitle = value.trim();
	}

	/**
	 * Sets the icon image for the DefinesSpeakerView ListView Cell 
	 *
	 * @param img
	 */
	protected void SetIconImage(String img)
	{
		if (img != null)
			iconImg = img;
	}

	/**
	 * Sets the foreground image drawn over the icon of the DefinesSpeakerView ListView Cell 
	 *
	 * @param iconImgFg  name of the image in the asset images
	 */
	protected void SetForegroundDrawable(String iconImgFg)
	{
		if (iconImgFg != null)
			this.iconImgFg = iconImgFg;
	}

	/**
	 * Mini icons are switched with INVISIBLE rather than GONE, so the remaining icons keep their
	 * positions. They are found by the tag given in AddMiniIcon; an unknown tag is ignored.
	 */
	public static void SetMiniIcon(View v, boolean val, String name)
	{
		ImageView iv = v.findViewWithTag(name);
		if(iv != null)
		{
			if (val)
				iv.setVisibility(View.VISIBLE);
			else
				iv.setVisibility(View.INVISIBLE);
		}
	}

	public ImageView AddMiniIcon(Context context, LinearLayout layout,
			String imageName, String name, boolean visible)
	{
		ImageView iv = new ImageView(context);
		iv.setTag(name);
		
		if (visible)
			iv.setVisibility(View.VISIBLE);
		else
			iv.setVisibility(View.INVISIBLE);
			
		// Each mini icon is an 18 dp square with 3 dp right padding, which spaces the icons in the
		// row.
		int p3  = EPUtility.DP(3);
		int p18  = EPUtility.DP(18);

		iv.setLayoutParams(new ViewGroup.LayoutParams(p18, p18));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);     
		iv.setPadding(0,0,p3,0);
		iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));
		layout.addView(iv);
		return(iv);		
	}

	protected ImageView BuildIconImageView(Context context, ImageView iv, String img)
	{
		// The requested name is remembered so the download callbacks can pass it with the new URL
		// and update this view's image.
		url = img;
		iv.setBackgroundColor(Color.TRANSPARENT);
		// The placeholder is resolved here, where a Context is available, and kept for the failure
		// callback.
		defaultSpeakerImgRes = ApplicationData.GetDrawableResource(defaultSpeakerImgStr, context);

		DefinesImageView definesImageView = new DefinesImageView();
		if(!definesImageView.BuildImageView(context, img, iv, storeImages, 
				defaultSpeakerImgRes, null, this, false))
		{
			if(ApplicationData.EP_DEBUG) 
				Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed " + img);
		}
		
		return(iv);
	}
	/**
	 * Creates the associated image for the view
	 *
	 * @param Parent context
	 * @return image object
	 * @see BuildViewFromTags
	 */
	protected ImageView CreateIconImage(Context context, String img)
	{
		ImageView iv = new ImageView(context);
		BuildIconImageView(context, iv, img);
		
		return(iv);
	}

	/**
	 * Fills the tagged child views of the ListView Cell with the current values.
	 * Shows either the icon image or, in monogram mode while the image is not local yet, the monogram.
	 *
	 * @param v ListView Cell container
	 */
	public View BuildViewFromTags(Context context, View v) 
	{
		ImageView iv = v.findViewById(BG_IMG_VIEW);
		if (iv != null)
		{
			int resID = ApplicationData.GetDrawableResource(GetCellBackground(), context);
			iv.setImageResource(resID);
		}

		// In monogram mode the photo is shown only once the library reports it as local. Until
		// then the download is queued and the monogram is shown in the icon's place. Without
		// monogram mode the icon view is always filled and may show the placeholder while loading.
		if(bMonogram)
		{
			// The library is fetched again here because Destroy clears the field, and a recycled
			// cell can be rebuilt after that.
			imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
			
			DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
			if(item != null && item.GetLocal())
			{
				ImageView iv2 = v.findViewById(ICON_IMG_VIEW);
				if (iv2 != null)
				{
					iv2.setVisibility(View.VISIBLE);
					// Decoding large bitmaps can throw OutOfMemoryError. Catching it keeps the row
					// usable with whatever image was set last, instead of crashing the list.
					try
					{	
						// The placeholder is set before the real image is requested, so a reused
						// cell never briefly shows the previous speaker. The value is the one
						// resolved by the last BuildIconImageView call, and 0 before any.
						iv2.setImageResource(defaultSpeakerImgRes);
						BuildIconImageView(context, iv2, iconImg);
						iv2.setScaleType(scaleType);
					}
					catch (OutOfMemoryError e)
					{
						if(ApplicationData.EP_DEBUG) 
							Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
					}
					catch (Exception e)
					{
						if(ApplicationData.EP_DEBUG) 
							Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
					}
				}
				View mv = v.findViewById(MONOGRAM_VIEW);
				if (mv != null)
				{
					// Only one of icon and monogram is visible at a time. Each branch hides the
					// other with GONE so it takes no space in the centered icon column.
					mv.setVisibility(View.GONE);
				}
			}
			else
			{
				// An empty image name is never queued, so a speaker without a photo keeps the
				// monogram permanently.
				if(iconImg.length() > 0)
					imageLibrary.AddItem(iconImg);
				View mv = v.findViewById(MONOGRAM_VIEW);
				if (mv != null)
				{
					// A throwaway monogram instance only fills the existing MONOGRAM_VIEW through
					// its tags. The view created in BuildView is reused.
					DefinesMonogramView monogramView = new DefinesMonogramView(context);
					monogramView.SetName(first, last);
					monogramView.BuildViewFromTags(mv);
				}
				
				ImageView iv2 = v.findViewById(ICON_IMG_VIEW);
				if (iv2 != null)
				{
					iv2.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			ImageView iv2 = v.findViewById(ICON_IMG_VIEW);
			if (iv2 != null)
			{
				try
				{
					iv2.setImageResource(defaultSpeakerImgRes);
					BuildIconImageView(context, iv2, iconImg);
					iv2.setScaleType(scaleType);
				}
				catch (OutOfMemoryError e)
				{
					if(ApplicationData.EP_DEBUG) 
						Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
				}
				catch (Exception e)
				{
					if(ApplicationData.EP_DEBUG) 
						Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
				}
			}
		}

		ImageView iv3 = v.findViewById(ICON_IMG_FG_VIEW);
		if (iv3 != null)
		{
			try
			{
				// Foreground images are read from the "images/" folder of the assets, so
				// SetForegroundDrawable takes a bare file name.
				iv3.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/"+ iconImgFg, context));
			}
			catch (OutOfMemoryError e)
			{
				if(ApplicationData.EP_DEBUG) 
					Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if(ApplicationData.EP_DEBUG) 
					Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
		}

		TextView tv = v.findViewById(NAME_TEXT_VIEW);
		if (tv != null)
			tv.setText(name);

		TextView tv2 = v.findViewById(TITLE_TEXT_VIEW);
		if (tv2 != null)
			tv2.setText(title);

		TextView tv3 = v.findViewById(ORG_TEXT_VIEW);
		if (tv3 != null)
			tv3.setText(subTitle);

		return (v);
	}

	/**
	* Creates the view hierarchy of the cell and fills it with the current values
	* @param       	Parent view context
	* @return       cell view
	* @see          BuildViewFromTags
	*/
	@Override
	public View BuildView(Context context)  
	{	
		int p3  = EPUtility.DP(3);
		int p5  = EPUtility.DP(5);
		
		int w = EPUtility.DP(iconWidth);
		int tW = EPUtility.DP(80);
		int h =  EPUtility.DP(iconHeight); 
		int tH =  EPUtility.DP(95);
		int w_fg = EPUtility.DP(30);
		int h_fg =  EPUtility.DP(30);
		
		int p15 = EPUtility.DP(15);

		// Outer layout for the parent view
		//RelativeLayout allows a background image
		RelativeLayout relLayout = new RelativeLayout(context);
	    relLayout.setBackgroundColor(Color.TRANSPARENT);
	    relLayout.setMinimumWidth(EPUtility.DP(100));

		// A background view is created only when a subclass returns a non-empty name from
		// GetCellBackground.
		if (!GetCellBackground().equals(""))
		{
			bgIv = new ImageView(context);
			bgIv.setId(BG_IMG_VIEW);
		}

		LinearLayout iconLayout = new LinearLayout(context);	
		// The 80x95 dp frame centers the icon, whose default size is 70x85 dp, leaving a 5 dp
		// margin on each side.
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(tW, tH));		
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
	    iconLayout.setGravity(Gravity.CENTER);

		//The icon image
		iconIv = new ImageView(context);
		iconIv.setMinimumWidth(w);
		iconIv.setMinimumHeight(h);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		iconIv.setId(ICON_IMG_VIEW);	
	    iconIv.setScaleType(scaleType);

		iconIv.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
		    { 
				handler.OnDefinesSpeakerImageClick();
		    } 
		});
		iconLayout.addView(iconIv);
		
		DefinesMonogramView monogramView = new DefinesMonogramView(context);
		View v = monogramView.BuildView(context);
		v.setId(MONOGRAM_VIEW);
		v.setVisibility(View.GONE);
		
		iconLayout.addView(v);	
		relLayout.addView(iconLayout);
		
		if (!iconImgFg.equals(""))
		{
			// The foreground badge layout is as tall as the icon and gravity-bottom-right, so a 30
			// dp badge sits in the icon's lower right corner, inset 3 dp.
			LinearLayout iconFgLayout = new LinearLayout(context);	
			iconFgLayout.setLayoutParams(new ViewGroup.LayoutParams(tW, h));		
			iconFgLayout.setPadding(0, 0, p3, p3);
			iconFgLayout.setBackgroundColor(Color.TRANSPARENT);
			iconFgLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

			ImageView iconFgIv = new ImageView(context);
			iconFgIv.setMinimumWidth(w_fg);
			iconFgIv.setMinimumHeight(h_fg);
			iconFgIv.setLayoutParams(new LinearLayout.LayoutParams(w_fg, h_fg));
		    iconFgIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconFgIv.setId(ICON_IMG_FG_VIEW);
			iconFgLayout.addView(iconFgIv);

			relLayout.addView(iconFgLayout);
		}
		
		
		// RelativeLayout draws later children on top. Adding the background after the icon layouts
		// places it above them, and before the texts and mini icons, which stay above it.
		if (!GetCellBackground().equals(""))
		{
			relLayout.addView(bgIv);
		}

		LinearLayout verLayout = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		verLayout.setLayoutParams(layoutParams);
		// The left padding moves the text column past the icon. With iconWidth 70 it is
		// DP(70)+DP(15), which is DP(85).
		verLayout.setPadding(w + p15, 0, p15, 0);
		verLayout.setOrientation(LinearLayout.VERTICAL);
	
	    nameTv = new TextView(context);
	    nameTv.setPadding(0, p5, p3, p3);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		nameTv.setText(name);
	    nameTv.setId(NAME_TEXT_VIEW);
	    nameTv.setBackgroundColor(Color.TRANSPARENT);
	    nameTv.setSingleLine();
	    nameTv.setEllipsize(TextUtils.TruncateAt.END);
	    nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(nameTv);
		
	    titleTv = new TextView(context);
	    titleTv.setPadding(0, 0, p3, 0);
	    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    titleTv.setTextColor(Color.GRAY);
	    titleTv.setText(title);
	    titleTv.setId(TITLE_TEXT_VIEW);
	    titleTv.setSingleLine();
	    titleTv.setEllipsize(TextUtils.TruncateAt.END);
	    titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(titleTv);
	
	    subtitleTv = new TextView(context);
	    subtitleTv.setPadding(0, 0, p3, p3);
	    subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    subtitleTv.setTextColor(Color.GRAY);
	    subtitleTv.setText(subTitle);
	    subtitleTv.setId(ORG_TEXT_VIEW);
	    subtitleTv.setSingleLine();
	    subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
	    subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		verLayout.addView(subtitleTv);
				
		//Horizontal LinearLayout
		horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		layoutParams = new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT);
		horLayout.setLayoutParams(layoutParams);
		
		//Accessory image is pushed to the right edge of the screen by its padding
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    
		ImageView iv_access = new ImageView(context);
		
		iv_access.setId(ACCESSORY_VIEW);
	    iv_access.setBackgroundColor(Color.TRANSPARENT);
	    // The left padding pushes the disclosure image to DP(20) from the screen's right edge
	    // whatever the row width. The top value roughly centers it: at density 2, tH is 190 and
	    // (190-22)/2 is 84 px.
	    iv_access.setPadding(metrics.widthPixels - EPUtility.DP(20),(tH - 22) / 2, 0, 0);
	    iv_access.setImageBitmap(ApplicationData.GetBitmap("detaildisclosurebutton@2x", context));
		relLayout.addView(iv_access);

		LinearLayout miniLayout = new LinearLayout(context);
		miniLayout.setGravity(Gravity.RIGHT);
		miniLayout.setPadding(0, p3, 0, 0);
		// The mini icon row is 120 dp wide and right-aligned. With all four 18 dp icons visible it
		// still fits.
		miniLayout.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(120), LinearLayout.LayoutParams.WRAP_CONTENT));
		miniLayout.setOrientation(LinearLayout.HORIZONTAL);		
		AddMiniIcon(context, miniLayout, "mini_messagenew@2x", "newmsg", message);
		AddMiniIcon(context, miniLayout, "mini_message@2x", "msg", message);
		AddMiniIcon(context, miniLayout, "mini_star@2x", "like", like);
		AddMiniIcon(context, miniLayout, "mini_note@2x", "note", note);
		relLayout.addView(miniLayout);


		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
		
		//Wrapper LinearLayout for  the sub layouts
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
	    wrapper.addView(relLayout);
	    // The wrapper carries this object as its tag, so a list adapter can get the cell's owner
	    // back from a recycled row.
	    wrapper.setTag(this);
	    
		// Values are applied through the ids set above. BuildViewFromTags can therefore refill any
		// row built with this layout without creating views again.
		return BuildViewFromTags(context, wrapper);
	}

	/**
	 * Refreshes the icon and the texts and returns the horizontal layout.
	 */
	public View ReuseView(Context context) 
	{
		// Refreshes the image and the three texts with the current values, without building the
		// hierarchy again.
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		
		return(horLayout);
	}

	/**
	 * The image is updated first, then the handler is told. The handler is optional and may be
	 * null.
	 */
	@Override
	public void DownloadLibraryUpdate(Context context, String newUrl)
	{
		DefinesImageView.DownloadLibraryUpdate(url, newUrl, iconIv,
				imageLibrary, this);

		if (handler != null)
			handler.OnDefinesSpeakerViewUpdate(newUrl);
	}

	/**
	 * If a download fails, the placeholder is restored through defaultSpeakerImgRes before the
	 * handler is notified.
	 */
	@Override
	public void DownloadLibraryUpdateFailed(String newUrl, boolean bNoSpace)
	{
		DefinesImageView.DownloadLibraryUpdateFailed(url, newUrl, iconIv,
				defaultSpeakerImgRes, imageLibrary, this);

		if (handler != null)
			handler.OnDefinesSpeakerViewUpdateFailed(newUrl);
	}
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val)
	{
	}
	
	/**
	 * This drops references to views and the library so a discarded cell does not keep them alive.
	 * BuildViewFromTags can still run later because it fetches the library again.
	 */
	public void Destroy()
	{
		bgIv = null;
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
	}
	
	/**
	 * The scale type takes effect at the next BuildView or BuildViewFromTags. It is not applied to
	 * existing views here.
	 */
	@Override
	public void SetScaleType(ImageView.ScaleType scaleType)
	{
		this.scaleType = scaleType; 
	}
	
	public void Refresh()
	{
		iconIv.invalidate();
		// Only a subclass with a cell background has a background view.
		if (bgIv != null)
			bgIv.invalidate();
	}
}
