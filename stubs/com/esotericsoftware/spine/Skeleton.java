/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

public class Skeleton {
	final SkeletonData data;
	float x, y;
	/** Set by AnimationState.apply: whether an animation plays, and how far a one-shot one is. */
	boolean playing;
	float progress;

	public Skeleton(SkeletonData data) {
		this.data = data;
	}

	/** The stand-in draws one image for every skin. */
	public void setSkin(String skin) {
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
