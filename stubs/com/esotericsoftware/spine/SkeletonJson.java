// Stand-in for the Spine runtime (com.esotericsoftware.spine): only what this game calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Reads skeleton JSON in Spine's layout: "skeleton" (width, height), "slots", the "default" skin of
 * region attachments, and "animations" with their timelines and "events".
 */
public class SkeletonJson {
	private final TextureAtlas atlas;

	public SkeletonJson(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	/**
	 * Only the size, the slots, the default skin and the animations are read, and animations key
	 * only attachments, unlike Spine, which also reads bones and their timelines.
	 */
	public SkeletonData readSkeletonData(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		SkeletonData data = new SkeletonData();
		JsonValue skeleton = root.get("skeleton");
		if (skeleton != null) {
			data.width = skeleton.getFloat("width", 0);
			data.height = skeleton.getFloat("height", 0);
		}
		JsonValue skin = root.get("skins") == null ? null : root.get("skins").get("default");
		for (JsonValue slot = root.getChild("slots"); slot != null; slot = slot.next) {
			String slotName = slot.getString("name");
			data.slotNames.add(slotName);
			data.setupAttachments.add(slot.getString("attachment", null));
			ObjectMap<String, SkeletonData.RegionAttachment> attachments = new ObjectMap<String, SkeletonData.RegionAttachment>();
			for (JsonValue map = skin == null || skin.get(slotName) == null ? null : skin.get(slotName).child; map != null; map = map.next) {
				attachments.put(map.name, readAttachment(map, file));
			}
			data.skin.add(attachments);
		}
		for (JsonValue map = root.getChild("animations"); map != null; map = map.next) {
			data.animations.add(readAnimation(map, data));
		}
		return data;
	}

	/**
	 * Each attachment is built as a region whatever its "type" says, unlike Spine, which also
	 * reads meshes, bounding boxes and other kinds.
	 */
	private SkeletonData.RegionAttachment readAttachment(JsonValue map, FileHandle file) {
		String path = map.getString("path", map.name);
		TextureRegion region = atlas.findRegion(path);
		if (region == null) {
			throw new GdxRuntimeException("Region not found in atlas: " + path + " (" + file + ")");
		}
		SkeletonData.RegionAttachment attachment = new SkeletonData.RegionAttachment();
		attachment.region = region;
		attachment.x = map.getFloat("x", 0);
		attachment.y = map.getFloat("y", 0);
		attachment.width = map.getFloat("width", region.getRegionWidth());
		attachment.height = map.getFloat("height", region.getRegionHeight());
		attachment.rotation = map.getFloat("rotation", 0);
		attachment.scaleX = map.getFloat("scaleX", 1);
		attachment.scaleY = map.getFloat("scaleY", 1);
		return attachment;
	}

	private Animation readAnimation(JsonValue map, SkeletonData data) {
		Array<Event> events = new Array<Event>();
		for (JsonValue event = map.getChild("events"); event != null; event = event.next) {
			events.add(new Event(event.getString("name"), event.getFloat("time", 0)));
		}
		Array<Animation.AttachmentKey> keys = new Array<Animation.AttachmentKey>();
		for (JsonValue slot = map.getChild("slots"); slot != null; slot = slot.next) {
			int index = data.slotNames.indexOf(slot.name, false);
			if (index < 0) {
				throw new GdxRuntimeException("Slot not found: " + slot.name);
			}
			for (JsonValue key = slot.getChild("attachment"); key != null; key = key.next) {
				keys.add(new Animation.AttachmentKey(index, key.getFloat("time", 0), key.getString("name", null)));
			}
		}
		return new Animation(map.name, lastKeyTime(map), events, keys);
	}

	/** The animation's length: the largest "time" of any key in its timelines. */
	private float lastKeyTime(JsonValue map) {
		float time = map.has("time") ? map.getFloat("time") : 0;
		for (JsonValue child = map.child; child != null; child = child.next) {
			time = Math.max(time, lastKeyTime(child));
		}
		return time;
	}
}
