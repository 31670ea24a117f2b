// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

/** The root bone: its scale, set by the caller, scales every attachment drawn. */
public class Bone {
	float scaleX = 1, scaleY = 1;
	float worldScaleX = 1, worldScaleY = 1;

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
