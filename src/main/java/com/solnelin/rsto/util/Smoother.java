/*
 * Writes each value into a ring buffer of n slots, where next wraps and count stops at n, so only
 * filled slots are averaged. Each kept value is compared with the newest value, not with the
 * others: kept 359 and new 1 make 359 count as -1, for a mean of 0.
 */
package com.solnelin.rsto.util;

/**
 * Mean of the last n values. Kept values more than 180 away from the new one count as that value
 * -/+ 360, so headings across north are smoothed as angles.
 */
public class Smoother {

	private final float[] values;
	private int count = 0;
	private int next = 0;

	public Smoother() {
		this(3);
	}

	public Smoother(final int n) {
		values = new float[n];
	}

	public float smooth(final float value) {
		values[next] = value;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}

		float sum = 0;
		boolean moved = false;
		for (int i = 0; i < count; i++) {
			float v = values[i];
			if (v - value > 180) {
				v -= 360;
				moved = true;
			} else if (value - v > 180) {
				v += 360;
				moved = true;
			}
			sum += v;
		}
		float mean = sum / count;
		// a moved mean is brought back into 0..360
		if (moved) {
			// Float % keeps the sign, so the extra +360 is needed: a mean of -2 becomes (-2 + 360)
			// % 360 = 358.
			mean = (mean % 360 + 360) % 360;
		}
		return mean;
	}
}
