/*
 * Stand-in for the ad service's request and its builder: it only holds the test devices it was
 * built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	/** The id that stands for the emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final List<String> testDevices;

	AdRequest(final List<String> testDevices) {
		this.testDevices = testDevices;
	}

	/** Collects test devices for the request. */
	public static class Builder {

		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(final String testDevice) {
			testDevices.add(testDevice);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
