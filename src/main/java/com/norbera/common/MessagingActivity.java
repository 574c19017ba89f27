/*
 * The screen's data flows in one direction. SetHandler first calls GetMessages, so mapDataList is
 * filled before the list first asks NumDefinesListViewItems for its row count. Then
 * DefinesListViewItemView builds each row from the subclass hooks, all indexed by the same item
 * position. The send button, a long press and a photo tap all hand control back to the subclass.
 * Between onResume and onPause a successful profile sync fetches the messages again and refreshes
 * the rows, while UpdateList also scrolls to the bottom.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of a message thread screen: header, the item cell of CreateCellView on top, the list of
 * messages in mapDataList and a message bar at the bottom. The subclass supplies the messages and
 * everything shown about them through the display hooks, and acts on sends, deletes and spam
 * marks. While shown, the screen is registered with the user profile for its sync callbacks.
 */
public abstract class MessagingActivity extends NorbeRaActivity
	implements UserProfileHandler, DefinesListViewHandler
{
	/**
	 * Opaque ARGB background for the rows that ItemIsMyMessage marks as the user's own.
	 */
	private static final int MY_MESSAGE_COLOR = 0xFFDCEBFA;

	protected DefinesListView definesListView = null;
	/**
	 * Its size is the row count that NumDefinesListViewItems reports.
	 */
	protected ArrayList<Map<String,String>> mapDataList = new ArrayList<Map<String,String>>();
	/**
	 * Stays "" until BeforeActivityCreated runs. A subclass that overrides that method without
	 * calling it keeps it empty.
	 */
	protected String myId = "";
	/**
	 * Read by GetTitle only once, while SetHandler builds the header, so it must be set before
	 * onCreate reaches SetHandler.
	 */
	protected String title = "";
	// Maps the names the screen uses ("msg", "userid", "ts") to the keys of the message maps.
	protected Map<String,String> valAdapterMap = new HashMap<String,String>();

	/**
	 * Created on first use by GetListViewAdapter and reused after that.
	 */
	private CustomViewAdapter listViewAdapter = null;

	/**
	 * These defaults are set before any subclass constructor runs, so a subclass can replace them
	 * there.
	 */
	public MessagingActivity()
	{
		valAdapterMap.put("msg", "val");
		valAdapterMap.put("userid", "userid");
		valAdapterMap.put("ts", "ts");
	}

	public abstract boolean CanDeleteMsg();
	public abstract boolean CanMarkAsSpam();
	public abstract DefinesView CreateCellView();
	public abstract void DefinesMessageBarKeyboardShow();
	public abstract String FirstNameToDisplay(int item);
	public abstract int GetMessages();
	public abstract boolean ItemIsMyMessage(int item);
	public abstract String LastNameToDisplay(int item);
	public abstract void MarkAsSpam(int item);
	public abstract boolean MessageBarSingleLine();
	public abstract int MessageMaxCharacters();
	public abstract String MessageToDisplay(int item);
	public abstract String NameToDisplay(int item);
	public abstract void OnMessageBarButtonClick(String buttonName, String msg);
	public abstract void OnProfileImageClick(int item);
	public abstract boolean PhotoPositionLeft(int item);
	public abstract String PhotoToDisplay(int item);
	public abstract void RemoveMessage(int item);
	/**
	 * Checked on every long press before the action sheet is built.
	 */
	public abstract boolean ShowActionSheet();
	/**
	 * Epoch seconds of the message, or "-1" for one that was just sent.
	 */
	public abstract String TimeStamp(int item);

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Runs before SetHandler, so the id is ready when GetMessages and the row hooks first run.
		myId = ApplicationData.GetUserProfile().GetMyId();
		return true;
	}

	public String GetTitle()
	{
		return title;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered only while the screen is in the foreground, so the sync callbacks below fire
		// only then.
		ApplicationData.GetUserProfile().Register(this);
	}

	@Override
	public void onPause()
	{
		// Unregistering before super.onPause stops callbacks as soon as the screen starts to leave
		// the foreground.
		ApplicationData.GetUserProfile().UnRegister(this);
		super.onPause();
	}

	@Override
	protected boolean HasHandler()
	{
		// Makes NorbeRaActivity.onCreate create a list definition and pass it to SetHandler.
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// Called before the list is built so that the row count is right at the first layout. Its
		// return value is not used.
		GetMessages();

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(GetTitle());

		// May be null, in which case the layout has no item cell.
		final DefinesView cellView = CreateCellView();

		// The cast holds only because NorbeRaActivity makes a plain DefinesListView. A subclass
		// that also implements DefinesExpListViewHandler would receive another type here.
		definesListView = (DefinesListView) definesView;
		definesListView.SetHandler(this);

		// The list takes the height that header, cell and message bar leave.
		return new DefinesView()
		{
			@Override
			public View BuildView(Context context)
			{
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				// Color.parseColor throws IllegalArgumentException when the configured colour
				// string is malformed.
				layout.setBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
				layout.addView(resultsHeaderView.BuildView(context));
				if (cellView != null)
					layout.addView(cellView.BuildView(context));
				layout.addView(definesListView.BuildView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
				layout.addView(BuildMessageBar(context));
				return layout;
			}
		};
	}

	private View BuildMessageBar(Context context)
	{
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);

		final EditText messageEt = new EditText(context);
		messageEt.setSingleLine(MessageBarSingleLine());
		// The length filter caps typed and pasted text alike; a maximum of 0 accepts no input.
		messageEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MessageMaxCharacters()) });
		messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The hook runs only when the field gains focus, not on later taps while it
				// already has focus.
				if (hasFocus)
					DefinesMessageBarKeyboardShow();
			}
		});
		bar.addView(messageEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		Button sendBtn = new Button(context);
		sendBtn.setText("Send");
		sendBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The text goes to the hook as typed, and an empty string is passed too. The field
				// is cleared right after, so the hook must use its msg argument rather than read
				// the field.
				OnMessageBarButtonClick("send", messageEt.getText().toString());
				messageEt.setText("");
			}
		});
		bar.addView(sendBtn);

		return bar;
	}

	/**
	 * Offers delete (own messages) and mark as spam, as far as the subclass allows them.
	 */
	private void OpenActionSheet(final int item)
	{
		final ArrayList<String> actions = new ArrayList<String>();
		// Deleting is offered only for the user's own messages, and only when the subclass allows
		// deletes.
		if (CanDeleteMsg() && ItemIsMyMessage(item))
			actions.add("Delete");
		if (CanMarkAsSpam())
			actions.add("Mark as spam");
		// When no action applies, no dialog opens.
		if (actions.size() == 0)
			return;

		new AlertDialog.Builder(this).setItems(actions.toArray(new String[0]),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The chosen index is mapped back through the labels. Own message with both
					// actions allowed gives ["Delete", "Mark as spam"], so which = 1 calls
					// MarkAsSpam, while a stranger's message gives only ["Mark as spam"] at index
					// 0.
					if (actions.get(which).equals("Delete"))
						RemoveMessage(item);
					else
						MarkAsSpam(item);
				}
			}).show();
	}

	public void UpdateList()
	{
		// Needs definesListView, which SetHandler sets, so call it only after onCreate. The scroll
		// shows the newest message at the bottom.
		GetListViewAdapter().notifyDataSetChanged();
		definesListView.ScrollToBottom();
	}

	//==================================================================
	// DefinesListViewHandler
	//==================================================================
	@Override
	public View DefinesListViewItemView(View hintView, final int item)
	{
		// Pixel sizes for the 5 dp padding and the 50 dp square photo.
		int p5 = EPUtility.DP(5);
		int p50 = EPUtility.DP(50);
		int fgColor = Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR);

		// NameToDisplay comes first: the first and last name hooks give the names of the last
		// user it found, so they are asked only when it found this one.
		String name = NameToDisplay(item);
		String first = name.length() > 0 ? FirstNameToDisplay(item) : "";
		String last = name.length() > 0 ? LastNameToDisplay(item) : "";

		String ts = TimeStamp(item);
		String time = "just now";
		// "-1" shows "just now". Any other value is seconds, so it is multiplied by 1000 for
		// Date's milliseconds; "1000" becomes 1000000 ms. A value that is not a number throws
		// NumberFormatException.
		if (!ts.equals("-1"))
			time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(Long.parseLong(ts) * 1000L));

		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setPadding(p5, p5, p5, p5);
		if (ItemIsMyMessage(item))
			rowLayout.setBackgroundColor(MY_MESSAGE_COLOR);

		View photoV;
		String img = PhotoToDisplay(item);
		// With no photo a monogram is drawn from the first and last names, which are "" when
		// NameToDisplay found no user.
		if (img.length() > 0)
		{
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			new DefinesImageView().BuildImageView(this, img, iv, true,
					ApplicationData.GetDrawableResource("default_speaker", this), null, null, false);
			photoV = iv;
		}
		else
		{
			DefinesMonogramView monogramView = new DefinesMonogramView(this);
			monogramView.SetName(first, last);
			photoV = monogramView.BuildView(this);
		}
		// Gives image and monogram the same fixed 50 dp square.
		photoV.setLayoutParams(new LinearLayout.LayoutParams(p50, p50));
		photoV.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OnProfileImageClick(item);
			}
		});

		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(p5, 0, p5, 0);

		TextView nameTv = new TextView(this);
		nameTv.setText(name);
		nameTv.setTypeface(Typeface.DEFAULT_BOLD);
		nameTv.setTextColor(fgColor);
		textLayout.addView(nameTv);

		TextView msgTv = new TextView(this);
		msgTv.setText(MessageToDisplay(item));
		msgTv.setTextColor(fgColor);
		textLayout.addView(msgTv);

		TextView timeTv = new TextView(this);
		timeTv.setText(time);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		timeTv.setTextColor(Color.GRAY);
		textLayout.addView(timeTv);

		// Weight 1 with zero width makes the text take all the width the photo leaves.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		// The subclass picks the photo side for each row.
		if (PhotoPositionLeft(item))
		{
			rowLayout.addView(photoV);
			rowLayout.addView(textLayout, textParams);
		}
		else
		{
			rowLayout.addView(textLayout, textParams);
			rowLayout.addView(photoV);
		}

		rowLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if (ShowActionSheet())
					OpenActionSheet(item);
				// Returning true consumes the long press even when no sheet opens, so no click
				// follows it.
				return true;
			}
		});

		return rowLayout;
	}

	/**
	 * Row taps do nothing; rows react only to long presses and photo taps.
	 */
	@Override
	public void DefinesListViewOnItemClick(View view, int position)
	{
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// One instance is returned on every call, so notifyDataSetChanged always reaches the same
		// adapter.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		return mapDataList.size();
	}

	//==================================================================
	// UserProfileHandler
	//==================================================================
	@Override
	public void UserProfileUpdate(Context context, UserProfileItem upi)
	{
	}

	@Override
	public void UserProfileSyncSuccess()
	{
		// Fetches the messages again, then redraws the rows. Unlike UpdateList it does not scroll.
		GetMessages();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg)
	{
	}
}
