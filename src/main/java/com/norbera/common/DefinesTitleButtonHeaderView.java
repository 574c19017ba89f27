package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen header: the title, a back button ("HomeButton") unless the screen is the task root, and
 * buttons on the right by slot, each tagged so that the listener (the activity) can tell them apart.
 */
public class DefinesTitleButtonHeaderView extends DefinesView
{
	/**
	 * Slot index for SetButtonImg and SetImg; it must be below the length of rightButtons.
	 */
	public static final int BUTTON_RIGHT_1 = 0;

	private static final int HEADER_HEIGHT = 44;

	private RelativeLayout layout;
	private TextView titleTv;
	/**
	 * One slot only; a higher position throws ArrayIndexOutOfBoundsException.
	 */
	private ImageView[] rightButtons = new ImageView[1];

	public DefinesTitleButtonHeaderView(Context context, View.OnClickListener listener, boolean isRoot)
	{
		layout = new RelativeLayout(context);
		// The header sets its own fixed height, so parents that keep a child's params leave it at
		// 44 dp.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GetHeight()));
		layout.setBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));

		titleTv = new TextView(context);
		titleTv.setTextColor(Color.WHITE);
		// setTextSize without a unit is in sp, so the title follows the font scale, unlike the dip
		// text of the rows.
		titleTv.setTextSize(18);
		titleTv.setSingleLine(true);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(titleTv, titleParams);

		if (!isRoot)
		{
			TextView backTv = new TextView(context);
			backTv.setText("Back");
			backTv.setTextColor(Color.WHITE);
			backTv.setTextSize(14);
			backTv.setGravity(Gravity.CENTER);
			// The listener tells the back button apart from the right-hand buttons by this tag.
			backTv.setTag("HomeButton");
			backTv.setOnClickListener(listener);
			// As wide as the header is high.
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(GetHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout.addView(backTv, backParams);
		}

		for (int idx = 0; idx < rightButtons.length; ++idx)
		{
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setOnClickListener(listener);
			// Hidden until SetButtonImg gives the slot an image and a tag.
			iv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(GetHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
			ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(iv, ivParams);
			rightButtons[idx] = iv;
		}
	}

	/** Height of the header in pixels. */
	int GetHeight()
	{
		// 44 dp; at 3 pixels per dp that is 132 px.
		return EPUtility.DP(HEADER_HEIGHT);
	}

	void SetButtonImg(Context context, String tag, String img, int position)
	{
		ImageView iv = rightButtons[position];
		// The listener identifies the slot by this tag, so the tag is set before the slot is
		// shown.
		iv.setTag(tag);
		iv.setImageResource(ApplicationData.GetDrawableResource(img, context));
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes the image of a slot and keeps its tag; a slot that has none gets the filter tag.
	 */
	void SetImg(Context context, String img, int position)
	{
		// A slot that was never set has a null tag and becomes the filter button.
		Object tag = rightButtons[position].getTag();
		SetButtonImg(context, tag == null ? "results:filter" : tag.toString(), img, position);
	}

	void SetTitle(String title)
	{
		titleTv.setText(title);
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
