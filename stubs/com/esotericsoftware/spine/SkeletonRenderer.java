// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;

/** Draws each slot's region at the skeleton's position, scaled by the root bone. */
public class SkeletonRenderer {
	private boolean premultipliedAlpha;
	private final Color previous = new Color();

	public void setPremultipliedAlpha(boolean premultipliedAlpha) {
		this.premultipliedAlpha = premultipliedAlpha;
	}

	public void draw(Batch batch, Skeleton skeleton) {
		int srcFunc = batch.getBlendSrcFunc(), dstFunc = batch.getBlendDstFunc();
		if (premultipliedAlpha) {
			batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		previous.set(batch.getColor());
		batch.setColor(previous.r * skeleton.color.r, previous.g * skeleton.color.g, previous.b * skeleton.color.b,
				previous.a * skeleton.color.a);
		float scaleX = skeleton.rootBone.worldScaleX, scaleY = skeleton.rootBone.worldScaleY;
		for (int i = 0; i < skeleton.attachments.length; i++) {
			SkeletonData.RegionAttachment a = skeleton.getAttachment(i);
			if (a == null) {
				continue;
			}
			float x = skeleton.x + a.x * scaleX, y = skeleton.y + a.y * scaleY;
			// Each region turns only by its own rotation, negated when flipped, with no bone
			// placement, unlike Spine, which places regions through their bones.
			batch.draw(a.region, x - a.width / 2, y - a.height / 2, a.width / 2, a.height / 2, a.width, a.height,
					a.scaleX * scaleX, a.scaleY * scaleY, skeleton.flipX ? -a.rotation : a.rotation);
		}
		batch.setColor(previous);
		batch.setBlendFunction(srcFunc, dstFunc);
	}
}
