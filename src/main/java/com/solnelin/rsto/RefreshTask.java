package com.solnelin.rsto;

/**
 * For the triggered refresh, in case that no actual update arrives immediately.
 * 
 */
/*package*/ class RefreshTask implements Runnable {

	final OptimizerFragment fragment;

	/*package*/ RefreshTask(final OptimizerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The refresh redraws with scheduleRefresh false so it never queues another, and it uses the
	 * same guard as GpsListener so it is skipped once finishing.
	 */
	@Override
	public void run() {
		// show the last location again
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.updateFromLocation(fragment.lastLocation, false);
		}
	}
}
