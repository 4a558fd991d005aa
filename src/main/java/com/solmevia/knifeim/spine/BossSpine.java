/*
 * Plays the boss skeleton's one animation, named animation, once without looping when show is
 * called.
 */
package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonData;

public class BossSpine extends ShowSpineActor {
	public BossSpine(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		super(polygonBatch, data);
	}

	public void show() {
		show("animation", false);
	}
}
