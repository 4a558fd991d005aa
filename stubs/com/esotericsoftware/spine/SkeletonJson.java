/*
 * Stand-in for the Spine runtime, which is not served for libGDX 0.9.9: the members the game's spine
 * actors call. Its data is a plain JSON file: an image, where it sits against the skeleton's
 * position, and each animation's length in seconds. A playing animation draws the image.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class SkeletonJson {
	/**
	 * Reads {"image": path, "x": .., "y": .., "animations": {name: seconds}}; without x and y the
	 * image is centred on the skeleton's position.
	 */
	public SkeletonData readSkeletonData(FileHandle file) {
		JsonValue json = new JsonReader().parse(file);
		// Each call loads its own Texture from an internal path, whereas Spine takes regions from
		// the atlas given to SkeletonJson.
		TextureRegion region = new TextureRegion(new Texture(Gdx.files.internal(json.getString("image"))));
		ObjectMap<String, Float> animations = new ObjectMap<String, Float>();
		for (JsonValue animation = json.get("animations").child(); animation != null; animation = animation.next()) {
			animations.put(animation.name(), animation.asFloat());
		}
		return new SkeletonData(region, json.getFloat("x", -region.getRegionWidth() / 2f),
				json.getFloat("y", -region.getRegionHeight() / 2f), animations);
	}
}
