// Stand-in for QuickAction of the QuickAction popup library (net.londatiga.android), which no
// registry reached here serves: a popup at the anchor that lists the added items, icon and title,
// and reports a tap on one to the listener. Written from this app's calls only.
package net.londatiga.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout items;
	private final PopupWindow popup;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		items.setBackgroundColor(0xFFFFFFFF);
		popup = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = items.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.title);
		item.setTextColor(0xFF000000);
		item.setPadding(16, 16, 16, 16);
		item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.actionId);
				}
				popup.dismiss();
			}
		});
		items.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void setAnimStyle(int animStyle) {
		// The stand-in's popup has no animations, so the style is not kept.
	}
}
