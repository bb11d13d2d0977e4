/*
 * Flips the optimizer fragment's lock on a long press; returning true consumes the press, so no
 * tap toggle follows.
 */
package com.solnelin.rsto;

import android.view.View;

/*package*/ class ContentLongClickListener implements View.OnLongClickListener {

	final OptimizerFragment fragment;

	/* package */ContentLongClickListener(final OptimizerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		fragment.toggleLock();
		return true;
	}
}
