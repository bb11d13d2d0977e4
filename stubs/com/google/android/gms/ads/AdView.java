/*
 * Stand-in for the ad service's banner: a plain view that takes the ad request and fetches no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The last request given to load, null until one is. */
	public AdRequest request;

	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(final AdRequest request) {
		this.request = request;
	}
}
