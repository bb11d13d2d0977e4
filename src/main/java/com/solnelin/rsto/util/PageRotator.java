/*
 * Keeps one visible flag and moves the anchor's system-UI visibility between the given flags when
 * hidden and 0 when shown, telling the listener after each change. toggle flips between the two,
 * and setup installs a system listener so that a change clearing every one of the flags while
 * hidden shows the controls again. setListener has to come before the first hide, show or toggle,
 * because both call the listener directly.
 */
package com.solnelin.rsto.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the controls: while hidden, the anchor carries the given system-UI flags.
 */
public class PageRotator {

	final View anchor;
	final int flags;
	ControlsListener listener;
	boolean visible = true;

	PageRotator(final View anchor, final int flags) {
		this.anchor = anchor;
		this.flags = flags;
	}

	public static PageRotator create(final Activity activity, final View anchor, final int flags) {
		return new PageRotator(anchor, flags);
	}

	/**
	 * When the system brings the bars back, for example on a touch while the navigation is hidden,
	 * the controls are shown again.
	 */
	public void setup() {
		anchor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(final int visibility) {
				// Only a visibility with none of the flags left counts: with flags 6, a visibility
				// of 2 still leaves the controls hidden.
				if (!visible && (visibility & flags) == 0) {
					show();
				}
			}
		});
	}

	public void setListener(final ControlsListener listener) {
		this.listener = listener;
	}

	public void hide() {
		visible = false;
		anchor.setSystemUiVisibility(flags);
		listener.onControlsVisibilityChanged(false);
	}

	public void show() {
		visible = true;
		anchor.setSystemUiVisibility(0);
		listener.onControlsVisibilityChanged(true);
	}

	public void toggle() {
		if (visible) {
			hide();
		} else {
			show();
		}
	}
}
