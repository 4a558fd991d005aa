/*
 * Plays the target's break animations once and runs a callback when the animation state reports
 * completion.
 */
package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonData;

/** The target breaking apart when its stage is cleared. */
public class TargetSpine extends ShowSpineActor {
	public TargetSpine(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		super(polygonBatch, data);
	}

	/** Runs the runnable when a break animation ends. */
	public void Complete(Runnable runnable) {
		// Each call adds another listener and none is removed, so two calls run both runnables.
		state.addListener((trackIndex, loopCount) -> runnable.run());
	}

	public void broken() {
		show("broken", false);
	}

	public void brokenOther() {
		show("broken2", false);
	}
}
