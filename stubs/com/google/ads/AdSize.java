// Stand-in for the old ad SDK's AdSize (not served by any registry): a plain size value.
package com.google.ads;

public class AdSize {
	/**
	 * SMART_BANNER is the only size here and has no width or height, whereas the SDK's AdSize
	 * offers several sizes with dimensions.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
