/*
 * The single callback PageRotator makes after each hide or show.
 */
package com.solnelin.rsto.util;

/**
 * Told by {@link PageRotator} when the controls are shown or hidden.
 */
public interface ControlsListener {

	void onControlsVisibilityChanged(boolean visible);
}
