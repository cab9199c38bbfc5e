package com.selvovel.iphone.slide.unlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The unlock slider. The layout sets its direction; opening it is the unlock.
 */
public class MultiDirectionSlidingDrawer extends SlidingDrawer {
	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
