/*
 * Builds the bar once in the constructor, a text filling the free width and an icon button at the
 * end, and BuildView hands out that same layout. UpdateActionBar re-reads the handler's hidden
 * flag, height, text and icon, so it must be called again whenever any of them changes.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Thin bar under the header with the handler's text (the active filters) and a button that calls
 * ActionBarButtonPressed; hidden while the handler says so.
 */
public class DefinesActionBarView extends DefinesView
{
	private Context context;
	private DefinesActionBarViewHandler handler;
	private LinearLayout layout;
	private TextView textTv;
	private ImageView buttonIv;

	public DefinesActionBarView(Context context, DefinesActionBarViewHandler handler)
	{
		this.context = context;
		this.handler = handler;

		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.LTGRAY);
		int padding = EPUtility.DP(8);
		layout.setPadding(padding, 0, padding, 0);

		textTv = new TextView(context);
		textTv.setTextColor(Color.BLACK);
		textTv.setSingleLine(true);
		// Width 0 with weight 1 lets the text take all the room the button leaves; single line
		// keeps long filter text from growing the bar.
		layout.addView(textTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		buttonIv = new ImageView(context);
		buttonIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DefinesActionBarView.this.handler.ActionBarButtonPressed();
			}
		});
		layout.addView(buttonIv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Run here so the first build already shows the handler's state.
		UpdateActionBar();
	}

	void UpdateActionBar()
	{
		if (handler.ActionBarHidden())
		{
			// GONE rather than INVISIBLE, so the hidden bar takes no room and the text, height and
			// icon are left as they were.
			layout.setVisibility(View.GONE);
			return;
		}

		layout.setVisibility(View.VISIBLE);
		// The height comes from the handler on every update, so a change in ActionBarHeight shows
		// up at the next call.
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP(handler.ActionBarHeight())));
		textTv.setText(handler.ActionBarText());
		// An icon name the resources lack gives 0, so the button shows no image.
		buttonIv.setImageResource(ApplicationData.GetDrawableResource(handler.ActionBarIcon(), context));
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
