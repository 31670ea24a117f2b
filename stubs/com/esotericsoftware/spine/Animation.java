// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/**
 * A named animation: its length (the last key time), its events and its attachment keys. Bone
 * timelines are read only for their key times.
 */
public class Animation {
	final String name;
	final float duration;
	final Array<Event> events;
	/** Per slot index, the attachment keys: times and names (null hides the slot). */
	final Array<AttachmentKey> attachmentKeys;

	Animation(String name, float duration, Array<Event> events, Array<AttachmentKey> attachmentKeys) {
		this.name = name;
		this.duration = duration;
		this.events = events;
		this.attachmentKeys = attachmentKeys;
	}

	public String getName() {
		return name;
	}

	/** Sets each keyed slot's attachment to its last key at or before time. */
	void apply(Skeleton skeleton, float time) {
		for (AttachmentKey key : attachmentKeys) {
			if (key.time <= time) {
				skeleton.attachments[key.slot] = key.attachment;
			}
		}
	}

	static class AttachmentKey {
		final int slot;
		final float time;
		final String attachment;

		AttachmentKey(int slot, float time, String attachment) {
			this.slot = slot;
			this.time = time;
			this.attachment = attachment;
		}
	}
}
