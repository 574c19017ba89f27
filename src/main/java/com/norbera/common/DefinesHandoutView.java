/*
 * Lays the buttons out in one horizontal row, equally weighted, in the order the Add calls are
 * made. A tap passes the button's type, its current state read from the selected flag, and its
 * generated view id to the handler, and the state it returns is applied to the same button.
 * SetState is the one place the look is set, so the selected flag, background and text colour stay
 * in step.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of handout buttons. Each button is a word tagged with its type; state 1 shows it
 * highlighted. A tap asks the handler, which returns the state to show.
 */
public class DefinesHandoutView extends DefinesView
{
	/**
	 * ARGB with a leading FF, so the highlight is fully opaque.
	 */
	private static final int ON_COLOR = 0xFF2E7BCF;

	private LinearLayout layout = null;
	private DefinesHandoutViewHandler handler = null;
	private int fgColor = Color.BLACK;

	public DefinesHandoutView(Context context, DefinesHandoutViewHandler handler)
	{
		this.handler = handler;
		// Read once, so each button in state 0 shows the foreground setting.
		fgColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(EPUtility.DP(5), EPUtility.DP(5), EPUtility.DP(5), EPUtility.DP(5));
	}

	void AddComment(Context context, boolean enabled, boolean hasComment)
	{
		// The comment button has only two states, decided by hasComment.
		AddButton(context, "comment", "Comment", enabled, hasComment ? 1 : 0);
	}

	void AddCredit(Context context, boolean enabled, int state)
	{
		AddButton(context, "credit", "Credit", enabled, state);
	}

	void AddLike(Context context, boolean enabled, int state)
	{
		AddButton(context, "like", "Like", enabled, state);
	}

	void AddMap(Context context, boolean enabled)
	{
		// Map and Near me always start in state 0.
		AddButton(context, "map", "Map", enabled, 0);
	}

	void AddNearMe(Context context, boolean enabled)
	{
		AddButton(context, "nearme", "Near me", enabled, 0);
	}

	void AddNotes(Context context, boolean enabled, int state)
	{
		AddButton(context, "notes", "Notes", enabled, state);
	}

	void AddSchedule(Context context, boolean enabled, int state)
	{
		AddButton(context, "schedule", "Schedule", enabled, state);
	}

	void AddShare(Context context, boolean enabled, int state)
	{
		AddButton(context, "share", "Share", enabled, state);
	}

	private void AddButton(final Context context, final String type, String word, boolean enabled, int state)
	{
		TextView button = new TextView(context);
		button.setText(word);
		button.setTag(type);
		// generateViewId gives each button a fresh id, which the handler receives to tell buttons
		// apart.
		button.setId(View.generateViewId());
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		button.setSingleLine(true);
		button.setPadding(0, EPUtility.DP(8), 0, EPUtility.DP(8));
		button.setEnabled(enabled);
		// Must follow setEnabled, because SetState reads isEnabled to choose grey text.
		SetState(button, state);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The selected flag is the state source, and SetState selects only state 1, so the
				// handler always receives 0 or 1. Example: a Like shown in state 1 is tapped, the
				// handler gets 1, and if it returns 0 the button turns plain.
				SetState((TextView) v, handler.OnHandoutButtonClick(context, type, v.isSelected() ? 1 : 0, v.getId()));
			}
		});
		// Width wrap_content with weight 1 shares the leftover width equally among the buttons.
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * State 1: white on the highlight colour; state 0: the foreground colour on none; grey when
	 * disabled.
	 */
	private void SetState(TextView button, int state)
	{
		button.setSelected(state == 1);
		button.setBackgroundColor(state == 1 ? ON_COLOR : Color.TRANSPARENT);
		// Example: enabled in state 1 gives white on the highlight; disabled in state 1 gives grey
		// text on the highlight, as the background ignores enablement.
		button.setTextColor(!button.isEnabled() ? Color.GRAY : state == 1 ? Color.WHITE : fgColor);
	}

	@Override
	public View BuildView(Context context)
	{
		return layout;
	}
}
