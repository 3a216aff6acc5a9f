package com.mellenor.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect at the next measure pass; this setter does not request a new layout by itself.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// inside a ScrollView the grid is given no height limit and would show one row:
		// an AT_MOST limit makes it measure every row
		if (expanded)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
