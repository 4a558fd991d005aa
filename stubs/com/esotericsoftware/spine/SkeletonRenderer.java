/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SkeletonRenderer {
	/**
	 * Draws the data's image while an animation plays; a one-shot animation grows about the image's
	 * centre and fades out.
	 */
	public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
		if (!skeleton.playing) {
			return;
		}
		SkeletonData data = skeleton.data;
		float scale = 1 + skeleton.progress / 2;
		batch.setColor(1, 1, 1, 1 - skeleton.progress);
		batch.draw(data.region, skeleton.x + data.x + data.width * (1 - scale) / 2, skeleton.y + data.y + data.height * (1 - scale) / 2,
				data.width * scale, data.height * scale);
		batch.setColor(1, 1, 1, 1);
	}
}
