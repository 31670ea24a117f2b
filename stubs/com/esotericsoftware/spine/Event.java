// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

/** An event key of an animation, handed to the listeners when a track passes its time. */
public class Event {
	final String name;
	final float time;

	Event(String name, float time) {
		this.name = name;
		this.time = time;
	}

	@Override
	public String toString() {
		return name;
	}
}
