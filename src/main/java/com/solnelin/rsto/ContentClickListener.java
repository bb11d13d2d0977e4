/*
 * Toggles the main activity's controls on a tap on the optimizer content, ignoring taps while the
 * fragment is locked.
 */
package com.solnelin.rsto;

import android.view.View;

/*package*/ class ContentClickListener implements View.OnClickListener {

	final OptimizerFragment fragment;

	/* package */ContentClickListener(final OptimizerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (!fragment.locked)
			((MainActivity) fragment.getActivity()).toggleControls();
	}
}
