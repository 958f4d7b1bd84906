// Stand-in for the old ad SDK's AdView (not served by any registry): an empty view that
// takes the banner's place in the layout, loads nothing and shows nothing, so it measures to
// no height.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * The size and ad unit id are ignored here, whereas the SDK's AdView uses them to choose and
	 * request its banner.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
