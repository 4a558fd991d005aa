/*
 * Plays the hourglass skeleton's animation on a loop, so it keeps turning as long as the actor is
 * acted on.
 */
package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonData;

/** The hourglass beside the revive countdown, turning until the prompt closes. */
public class ShalouSpine extends ShowSpineActor {
	public ShalouSpine(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		super(polygonBatch, data);
	}

	public void show() {
		show("animation", true);
	}
}
