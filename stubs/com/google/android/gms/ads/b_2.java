/*
 * Stand-in for the ad service's request: it only holds the test devices it was built with.
 */
package com.google.android.gms.ads;

import java.util.List;

public class b_2 {

	/** The id that stands for the emulator as a test device. */
	public static final String a = "emulator";

	final List<String> testDevices;

	b_2(final List<String> testDevices) {
		this.testDevices = testDevices;
	}
}
