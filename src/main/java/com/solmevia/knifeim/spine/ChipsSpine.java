/*
 * Picks the chips' skin by number, ball followed by the number, so 3 selects ball3, and plays
 * their animation once.
 */
package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonData;

/** Chips that fly off the target at each hit, in the target's skin. */
public class ChipsSpine extends ShowSpineActor {
	public ChipsSpine(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		super(polygonBatch, data);
	}

	public void setSkin(int ball) {
		skeleton.setSkin("ball" + ball);
	}

	public void show() {
		show("animation", false);
	}
}
