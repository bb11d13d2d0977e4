package com.solnelin.rsto;

/*package*/ class AutoHideTask implements Runnable {

	final MainActivity activity;

	/*package*/ AutoHideTask(final MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The flag is read when the task runs, not when it is posted, so disabling auto-hide also
	 * cancels an already scheduled hide.
	 */
	@Override
	public void run() {
		// only if auto-hide is enabled
		if (MainActivity.autoHideEnabled) {
			activity.controlsHider.hide();
		}
	}
}
