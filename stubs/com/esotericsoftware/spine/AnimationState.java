// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/**
 * Plays animations on tracks in time. A looping entry calls complete each time it goes round; a
 * non-looping one calls complete at its end, and on the next update leaves the track empty unless
 * its time was set back or a queued entry follows. Events fire as the track passes their time.
 */
public class AnimationState {
	private final AnimationStateData data;
	private final Array<TrackEntry> tracks = new Array<TrackEntry>();
	private final Array<AnimationStateListener> listeners = new Array<AnimationStateListener>();
	private float timeScale = 1;

	public AnimationState(AnimationStateData data) {
		this.data = data;
	}

	public AnimationStateData getData() {
		return data;
	}

	public void addListener(AnimationStateListener listener) {
		listeners.add(listener);
	}

	public void setTimeScale(float timeScale) {
		this.timeScale = timeScale;
	}

	/** The entry playing on the track, or null when the track is empty. */
	public TrackEntry getCurrent(int trackIndex) {
		return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
	}

	public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
		Animation animation = data.getSkeletonData().findAnimation(animationName);
		if (animation == null) {
			throw new IllegalArgumentException("Animation not found: " + animationName);
		}
		return setAnimation(trackIndex, animation, loop);
	}

	public TrackEntry setAnimation(int trackIndex, Animation animation, boolean loop) {
		TrackEntry entry = new TrackEntry(animation, loop);
		setCurrent(trackIndex, entry);
		return entry;
	}

	/** Queues the animation to start delay seconds after the last queued entry ends (0: at its end). */
	public TrackEntry addAnimation(int trackIndex, Animation animation, boolean loop, float delay) {
		TrackEntry last = getCurrent(trackIndex);
		if (last == null) {
			return setAnimation(trackIndex, animation, loop);
		}
		while (last.next != null) {
			last = last.next;
		}
		TrackEntry entry = new TrackEntry(animation, loop);
		entry.delay = delay <= 0 ? Math.max(0, last.animation.duration + delay) : delay;
		last.next = entry;
		return entry;
	}

	public void update(float delta) {
		delta *= timeScale;
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry entry = tracks.get(i);
			if (entry == null) {
				continue;
			}
			float last = entry.time;
			entry.time += delta;
			float end = entry.animation.duration;
			fireEvents(i, entry, last);
			boolean complete = entry.loop ? end > 0 && (int) (last / end) < (int) (entry.time / end) : last < end && entry.time >= end;
			if (complete) {
				for (int l = 0; l < listeners.size; l++) {
					listeners.get(l).complete(i, end > 0 ? (int) (entry.time / end) : 1);
				}
			}
			if (tracks.get(i) != entry) {
				continue; // a listener set another animation
			}
			if (entry.next != null && entry.time >= entry.next.delay) {
				TrackEntry next = entry.next;
				next.time = entry.time - next.delay;
				setCurrent(i, next);
			} else if (!entry.loop && entry.next == null && last >= end && entry.time >= end) {
				setCurrent(i, null);
			}
		}
	}

	/** Sets the slots' attachments keyed by each track's animation at its time. */
	public void apply(Skeleton skeleton) {
		for (TrackEntry entry : tracks) {
			if (entry != null) {
				entry.animation.apply(skeleton, entry.loop && entry.animation.duration > 0 ? entry.time % entry.animation.duration : entry.time);
			}
		}
	}

	private void fireEvents(int trackIndex, TrackEntry entry, float last) {
		float end = entry.animation.duration;
		for (int e = 0; e < entry.animation.events.size; e++) {
			Event event = entry.animation.events.get(e);
			boolean passed;
			if (entry.loop && end > 0) {
				float from = last % end, to = entry.time % end;
				boolean wrapped = (int) (last / end) < (int) (entry.time / end);
				passed = wrapped ? event.time >= from || event.time < to : event.time >= from && event.time < to;
			} else {
				passed = event.time >= last && event.time < entry.time;
			}
			if (passed) {
				for (int l = 0; l < listeners.size; l++) {
					listeners.get(l).event(trackIndex, event);
				}
			}
		}
	}

	private void setCurrent(int trackIndex, TrackEntry entry) {
		while (tracks.size <= trackIndex) {
			tracks.add(null);
		}
		if (tracks.get(trackIndex) != null) {
			for (int l = 0; l < listeners.size; l++) {
				listeners.get(l).end(trackIndex);
			}
		}
		tracks.set(trackIndex, entry);
		if (entry != null) {
			for (int l = 0; l < listeners.size; l++) {
				listeners.get(l).start(trackIndex);
			}
		}
	}

	public static class TrackEntry {
		final Animation animation;
		final boolean loop;
		float time, delay;
		TrackEntry next;

		TrackEntry(Animation animation, boolean loop) {
			this.animation = animation;
			this.loop = loop;
		}

		public Animation getAnimation() {
			return animation;
		}

		public void setTime(float time) {
			this.time = time;
		}
	}

	public interface AnimationStateListener {
		void event(int trackIndex, Event event);

		void complete(int trackIndex, int loopCount);

		void start(int trackIndex);

		void end(int trackIndex);
	}
}
