package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.AnimationStateListener;
import com.esotericsoftware.spine.SkeletonData;

/** The target breaking apart when its stage is cleared. */
public class TargetSpine extends ShowSpineActor {
	public TargetSpine(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		super(polygonBatch, data);
	}

	/** Runs the runnable when a break animation ends. */
	public void Complete(final Runnable runnable) {
		state.addListener(new AnimationStateListener() {
			@Override
			public void complete(int trackIndex, int loopCount) {
				runnable.run();
			}
		});
	}

	public void broken() {
		show("broken", false);
	}

	public void brokenOther() {
		show("broken2", false);
	}
}
