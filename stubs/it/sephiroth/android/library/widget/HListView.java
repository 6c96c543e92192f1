// Stand-in for the HListView library widget: a plain framework ListView.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HListView extends ListView {
	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
