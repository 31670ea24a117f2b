// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

/** The skeleton data an AnimationState plays. */
public class AnimationStateData {
	private final SkeletonData skeletonData;

	public AnimationStateData(SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonData getSkeletonData() {
		return skeletonData;
	}

	/** This stand-in switches animations without blending: it only checks that both exist. */
	public void setMix(String fromName, String toName, float duration) {
		if (skeletonData.findAnimation(fromName) == null || skeletonData.findAnimation(toName) == null) {
			throw new IllegalArgumentException("Animation not found: " + fromName + " or " + toName);
		}
	}
}
