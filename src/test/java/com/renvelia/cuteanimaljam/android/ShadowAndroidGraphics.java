package com.renvelia.cuteanimaljam.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no EGL: this stands in for the device's answer that GL 2.0 is there. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
