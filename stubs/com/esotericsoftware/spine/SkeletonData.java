// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/** What SkeletonJson reads: the size, the slots with their default-skin regions, the animations. */
public class SkeletonData {
	float width, height;
	final Array<String> slotNames = new Array<String>();
	/** Each slot's attachment in the setup pose, or null. */
	final Array<String> setupAttachments = new Array<String>();
	/** The default skin: per slot index, the region attachments by name. */
	final Array<ObjectMap<String, RegionAttachment>> skin = new Array<ObjectMap<String, RegionAttachment>>();
	final Array<Animation> animations = new Array<Animation>();

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public Array<Animation> getAnimations() {
		return animations;
	}

	/** Returns null when there is no animation of that name. */
	public Animation findAnimation(String animationName) {
		for (Animation animation : animations) {
			if (animation.name.equals(animationName)) {
				return animation;
			}
		}
		return null;
	}

	/** A region drawn centred on (x, y) from the root, rotated by rotation degrees. */
	static class RegionAttachment {
		TextureRegion region;
		float x, y, width, height, rotation, scaleX = 1, scaleY = 1;
	}
}
