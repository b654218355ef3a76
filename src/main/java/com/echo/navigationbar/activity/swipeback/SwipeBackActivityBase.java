package com.echo.navigationbar.activity.swipeback;

/**
 * Contract for activities that can be closed by a swipe gesture.
 */
public interface SwipeBackActivityBase {

	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	SwipeBackLayout getSwipeBackLayout();

	/**
	 * Turns swipe-to-close on or off for this activity.
	 */
	void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	void scrollToFinishActivity();

}
