/*
 * All callers share one static frame.
 */
package com.telsario.camera;

import android.graphics.Bitmap;

/**
 * Stands in for the device camera: it hands the scan screen the frame the camera sees.
 * Nothing is in front of it until a test sets a frame.
 */
public class CameraStandIn {

	private static Bitmap frame;

	public static void setFrame(Bitmap bitmap) {
		frame = bitmap;
	}

	public static Bitmap takeFrame() {
		return frame;
	}
}
