package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builders of the ready-made rows and cells that the screens put in their lists.
 */
public class NorbeRaViewFactory
{
	/**
	 * The ad row: the ad image (w x h pixels) centred on its background colour; its download ends
	 * at the handler.
	 */
	static View CreateAdCell(Context context, String img, String url, int bgColor, int w, int h, boolean flag, DownloadLibraryHandler handler)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(bgColor);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// w and h go straight to the layout params, so they are pixels, not dp.
		layout.addView(iv, new LinearLayout.LayoutParams(w, h));
		// The default_image drawable is the placeholder. The url and flag arguments play no part
		// in the cell.
		new DefinesImageView().BuildImageView(context, img, iv, true, ApplicationData.GetDrawableResource("default_image", context), null, handler, false);
		return layout;
	}
	/**
	 * The title row of the commented item; a tap goes to the handler.
	 */
	static DefinesView CreateCellView(Context context, String table, String tid, final DefinesCellViewHandler handler)
	{
		// Stays empty when the table is unknown or has no row for tid, so the row still shows and
		// can be tapped.
		String title = "";
		NorbeRaTable epTable = ApplicationData.GetTable(context, table);
		if (epTable != null)
		{
			TableData data = epTable.CreateDataObject();
			if (epTable.GetTableData(tid, data))
				title = epTable.GetTitleFromData(data);
		}

		DefinesTitleView titleView = new DefinesTitleView(context);
		titleView.SetTitle(title);
		// The listener is set on the view that BuildView returns, and the title view itself is
		// what goes back to the caller.
		titleView.BuildView(context).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				handler.OnCellViewClick();
			}
		});
		return titleView;
	}
	/**
	 * Exhibitor cell with its image (downloaded through the image library; the handler hears when
	 * it arrives) beside the text cell.
	 */
	static View CreateExhibitorPreviewView(Context context, DownloadLibraryHandler handler, String img, String title, String loc, boolean note, boolean like)
	{
		return CreatePreviewView(context, new DefinesImageView(), handler, img, CreateExhibitorTextView(context, title, loc, note, like));
	}
	/**
	 * The image (loaded by imageView, with the placeholder until it arrives) beside the text cell.
	 */
	private static View CreatePreviewView(Context context, DefinesImageView imageView, DownloadLibraryHandler handler, String img, View textView)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding only: the text cell beside the image brings its own 8 dp on every side.
		int padding = EPUtility.DP(8);
		layout.setPadding(padding, 0, 0, 0);

		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.BuildImageView(context, img, iv, true, ApplicationData.GetDrawableResource("default_image", context), null, handler, false);
		// A 60 dp square; CENTER_INSIDE shrinks larger images to fit and leaves smaller ones at
		// their own size.
		layout.addView(iv, new LinearLayout.LayoutParams(EPUtility.DP(60), EPUtility.DP(60)));

		// Width 0 with weight 1 gives the text cell all the width the image leaves.
		layout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return layout;
	}
	/**
	 * Cell of a title, a second line (location, media type) and the like / note marks.
	 */
	static View CreateExhibitorTextView(Context context, String title, String loc, boolean note, boolean like)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = EPUtility.DP(8);
		layout.setPadding(padding, padding, padding, padding);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextSize(16);
		titleTv.setTypeface(null, Typeface.BOLD);
		textLayout.addView(titleTv);
		TextView locTv = new TextView(context);
		locTv.setText(loc);
		locTv.setTextSize(13);
		textLayout.addView(locTv);
		// The text column takes the width that the marks at the right end leave.
		layout.addView(textLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		// Both marks are 18 dp squares at the right end, like before note.
		int size = EPUtility.DP(18);
		if (like)
		{
			ImageView likeIv = new ImageView(context);
			// The tag lets this mark be found later in the built cell with findViewWithTag.
			likeIv.setTag("like");
			likeIv.setImageBitmap(ApplicationData.GetBitmap("mini_star@2x", context));
			layout.addView(likeIv, new LinearLayout.LayoutParams(size, size));
		}
		if (note)
		{
			ImageView noteIv = new ImageView(context);
			noteIv.setTag("note");
			noteIv.setImageBitmap(ApplicationData.GetBitmap("mini_note@2x", context));
			layout.addView(noteIv, new LinearLayout.LayoutParams(size, size));
		}
		return layout;
	}
	/**
	 * Group header of an expandable list: a title and a subtitle, filled by FillGroupView.
	 */
	static View CreateGroupView(Context context, boolean isExpanded)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.rgb(235, 235, 235));
		int padding = EPUtility.DP(8);
		layout.setPadding(EPUtility.DP(36), padding, padding, padding);

		TextView titleTv = new TextView(context);
		// FillGroupView finds the two text views by the tags "title" and "subtitle"; keep them in
		// step.
		titleTv.setTag("title");
		titleTv.setTextSize(15);
		titleTv.setTypeface(null, Typeface.BOLD);
		layout.addView(titleTv);
		TextView subtitleTv = new TextView(context);
		subtitleTv.setTag("subtitle");
		subtitleTv.setTextSize(12);
		layout.addView(subtitleTv);
		return layout;
	}
	/**
	 * Same banner with no count.
	 */
	static View CreateIconBannerCellView(Context context, String icon, String title)
	{
		return CreateIconBannerCellView(context, icon, title, "");
	}
	/**
	 * A dark banner row: the icon (a drawable name), the title and, when not empty, the count at
	 * the right.
	 */
	static View CreateIconBannerCellView(Context context, String icon, String title, String count)
	{
		int p5 = EPUtility.DP(5);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#1D2321"));
		layout.setPadding(EPUtility.DP(15), p5, EPUtility.DP(15), p5);
		ImageView iv = new ImageView(context);
		iv.setImageResource(ApplicationData.GetDrawableResource(icon, context));
		layout.addView(iv, new LinearLayout.LayoutParams(EPUtility.DP(20), EPUtility.DP(20)));
		// The title has weight 1 and fills the row, pushing the count to the right end. An empty
		// count still adds a view, holding only its 10 dp left padding.
		String[] texts = { title, count };
		for (int x = 0; x < texts.length; x++)
		{
			TextView tv = new TextView(context);
			tv.setText(texts[x]);
			tv.setTextColor(Color.WHITE);
			// Sizes in dp do not follow the user's font scale, unlike the plain setTextSize calls,
			// which use sp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setPadding(EPUtility.DP(10), 0, 0, 0);
			layout.addView(tv, new LinearLayout.LayoutParams(x == 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, x == 0 ? 1 : 0));
		}
		return layout;
	}
	/**
	 * Same cell without the like and note marks.
	 */
	static View CreateMediaCell(Context context, MediaData data, boolean flag, DefinesImageViewHandler handler)
	{
		return CreateMediaCell(context, data, flag, false, false, handler);
	}
	/**
	 * Media cell: the title, the media type and the like / note marks, beside the item's image when
	 * it has one (the handler hears when it arrives).
	 */
	static View CreateMediaCell(Context context, MediaData data, boolean flag, boolean like, boolean note, DefinesImageViewHandler handler)
	{
		View textView = CreateExhibitorTextView(context, data.GetTitle(), data.GetType(), note, like);
		// Without an image the text cell comes back alone, with no 60 dp image slot.
		if (data.GetImage().length() == 0)
			return textView;
		// The handler goes to the image view itself, so no download handler is passed.
		return CreatePreviewView(context, new DefinesImageView(context, handler), null, data.GetImage(), textView);
	}
	/**
	 * A session row: title, then date and times, then location.
	 */
	static View CreateSessionCellView(Context context, AgendaData data)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(EPUtility.DP(15), EPUtility.DP(8), EPUtility.DP(15), EPUtility.DP(8));
		// Example: the short date, two spaces, then "start - stop" in local time format.
		String when = EPUtility.ConvertDateToDayOfWeekPlusShortDate(context, data.GetDate()) + "  "
			+ EPUtility.GetLocalizedTime2(context, data.GetStart()) + " - " + EPUtility.GetLocalizedTime2(context, data.GetStop());
		String[] lines = { data.GetTitle(), when, data.GetLocation() };
		for (int x = 0; x < lines.length; x++)
		{
			TextView tv = new TextView(context);
			tv.setText(lines[x]);
			// The title line is 16 dp in the foreground colour; the date and location lines are
			// gray at 14 dp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, x == 0 ? 16 : 14);
			tv.setTextColor(x == 0 ? Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR) : Color.GRAY);
			layout.addView(tv);
		}
		return layout;
	}
	static View CreateSpeakerCellView(NowActivity parent, SpeakerData data, DefinesSpeakerViewHandler handler)
	{
		DefinesSpeakerView speakerView = new DefinesSpeakerView(parent, handler);
		speakerView.SetParameters(data.GetFirstName(), data.GetLastName(), data.GetTitle(), data.GetOrg(), false, false, false);
		speakerView.SetIconImage(data.GetImage());
		return speakerView.BuildView(parent);
	}
	static View FillGroupView(Context context, View v, String title, String subtitle, boolean isExpanded)
	{
		((TextView) v.findViewWithTag("title")).setText(title);
		TextView subtitleTv = v.findViewWithTag("subtitle");
		subtitleTv.setText(subtitle);
		// GONE lets the header shrink to the title alone. A reused header shows the subtitle again
		// once it has text.
		subtitleTv.setVisibility(subtitle.length() > 0 ? View.VISIBLE : View.GONE);
		return v;
	}
	/**
	 * Fills a view of DefinesMessageItemView.BuildView with the sender's name and photo, the text
	 * and its time.
	 */
	static View FillMessageItemView(Context context, View v, MessageInfo info, Object unknown)
	{
		((TextView) v.findViewById(DefinesMessageItemView.NAME_VIEW)).setText(info.name);
		((TextView) v.findViewById(DefinesMessageItemView.TEXT_VIEW)).setText(info.val);
		((TextView) v.findViewById(DefinesMessageItemView.TIME_VIEW)).setText(
			DateUtils.formatDateTime(context, info.ts * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		ImageView iv = v.findViewById(DefinesMessageItemView.PHOTO_VIEW);
		// default_speaker is the placeholder. No handler is passed, so nothing is told when the
		// photo arrives.
		new DefinesImageView().BuildImageView(context, info.img, iv, true, ApplicationData.GetDrawableResource("default_speaker", context), null, null, false);
		return v;
	}
	/** A divider line; the caller gives its size. */
	static LinearLayout GetDividerLv(Context context)
	{
		// No size is set here; the layout params the caller adds it with decide its thickness.
		LinearLayout divider = new LinearLayout(context);
		divider.setBackgroundColor(Color.LTGRAY);
		return divider;
	}
}
