// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

/** One pose of a SkeletonData: position, flip, colour, root bone and each slot's attachment. */
public class Skeleton {
	final SkeletonData data;
	final Bone rootBone = new Bone();
	final String[] attachments;
	final Color color = new Color(1, 1, 1, 1);
	float x, y;
	boolean flipX;

	public Skeleton(SkeletonData data) {
		this.data = data;
		attachments = new String[data.slotNames.size];
		setToSetupPose();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public Bone getRootBone() {
		return rootBone;
	}

	public Color getColor() {
		return color;
	}

	/** Resolves the root bone's world scale, mirrored when the skeleton is flipped. */
	public void updateWorldTransform() {
		rootBone.worldScaleX = flipX ? -rootBone.scaleX : rootBone.scaleX;
		rootBone.worldScaleY = rootBone.scaleY;
	}

	/** Back to the setup pose: unscaled root and each slot's setup attachment. */
	public void setToSetupPose() {
		rootBone.scaleX = rootBone.scaleY = 1;
		updateWorldTransform();
		for (int i = 0; i < attachments.length; i++) {
			attachments[i] = data.setupAttachments.get(i);
		}
	}

	/** The region attachment slot i shows now, or null. */
	SkeletonData.RegionAttachment getAttachment(int i) {
		return attachments[i] == null ? null : data.skin.get(i).get(attachments[i]);
	}
}
