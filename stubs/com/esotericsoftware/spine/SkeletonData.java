/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

public class SkeletonData {
	/** The image as one quad, which is what a PolygonSpriteBatch draws. */
	final PolygonRegion region;
	final float width, height;
	final float x, y;
	final ObjectMap<String, Float> animations;

	SkeletonData(TextureRegion region, float x, float y, ObjectMap<String, Float> animations) {
		width = region.getRegionWidth();
		height = region.getRegionHeight();
		this.region = new PolygonRegion(region, new float[] {0, 0, width, 0, width, height, 0, height}, new short[] {0, 1, 2, 0, 2, 3});
		this.x = x;
		this.y = y;
		this.animations = animations;
	}
}
