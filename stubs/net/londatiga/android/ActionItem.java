// Stand-in for ActionItem of the QuickAction popup library (net.londatiga.android), which no
// registry reached here serves: one menu entry, written from this app's calls only.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
