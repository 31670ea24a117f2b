// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

/** The world-coordinate box around every region the skeleton draws now (rotation left aside). */
public class SkeletonBounds {
	private float minX, minY, maxX, maxY;

	public void update(Skeleton skeleton, boolean updateAabb) {
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		float scaleX = skeleton.rootBone.worldScaleX, scaleY = skeleton.rootBone.worldScaleY;
		for (int i = 0; i < skeleton.attachments.length; i++) {
			SkeletonData.RegionAttachment a = skeleton.getAttachment(i);
			if (a == null) {
				continue;
			}
			float halfWidth = Math.abs(a.width * a.scaleX * scaleX) / 2, halfHeight = Math.abs(a.height * a.scaleY * scaleY) / 2;
			float x = skeleton.x + a.x * scaleX, y = skeleton.y + a.y * scaleY;
			minX = Math.min(minX, x - halfWidth);
			minY = Math.min(minY, y - halfHeight);
			maxX = Math.max(maxX, x + halfWidth);
			maxY = Math.max(maxY, y + halfHeight);
		}
		if (minX > maxX) {
			minX = minY = maxX = maxY = 0;
		}
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getWidth() {
		return maxX - minX;
	}

	public float getHeight() {
		return maxY - minY;
	}
}
