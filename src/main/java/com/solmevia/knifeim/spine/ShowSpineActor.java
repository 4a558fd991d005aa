/*
 * Wraps a skeleton and its animation state as a scene2d actor: act advances and poses it each
 * frame, and draw renders it with a separate polygon batch. show sets track 0, so a new call
 * replaces the running animation.
 */
package com.solmevia.knifeim.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/** An actor that plays one spine skeleton's animations at its position. */
public class ShowSpineActor extends Actor {
	private static final SkeletonRenderer renderer = new SkeletonRenderer();
	private final PolygonSpriteBatch polygonBatch;
	protected final Skeleton skeleton;
	protected final AnimationState state;

	public ShowSpineActor(PolygonSpriteBatch polygonBatch, SkeletonData data) {
		this.polygonBatch = polygonBatch;
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
	}

	public void show(String animation, boolean loop) {
		state.setAnimation(0, animation, loop);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		state.update(delta);
		state.apply(skeleton);
	}

	/** Draws with the polygon batch, in the stage batch's place and transform. */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Only one batch may draw at a time, so the stage's batch is ended here and begun again
		// after, letting later actors draw.
		batch.end();
		skeleton.setPosition(getX(), getY());
		// Copying both matrices draws the skeleton in the stage's camera and in any parent group's
		// transform.
		polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		polygonBatch.setTransformMatrix(batch.getTransformMatrix());
		polygonBatch.begin();
		renderer.draw(polygonBatch, skeleton);
		polygonBatch.end();
		batch.begin();
	}
}
