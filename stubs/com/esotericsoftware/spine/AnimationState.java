/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/**
 * Plays one animation at a time, on track 0.
 */
public class AnimationState {
	private final AnimationStateData data;
	private final Array<AnimationStateListener> listeners = new Array<AnimationStateListener>();
	private String current;
	private boolean loop;
	private float time, duration;
	private int loops;

	public AnimationState(AnimationStateData data) {
		this.data = data;
	}

	public void setAnimation(int trackIndex, String name, boolean loop) {
		Float seconds = data.data.animations.get(name);
		if (seconds == null) {
			throw new IllegalArgumentException("Animation not found: " + name);
		}
		current = name;
		this.loop = loop;
		duration = seconds;
		time = 0;
		loops = 0;
	}

	public void update(float delta) {
		if (current == null) {
			return;
		}
		time += delta;
		if (time >= duration) {
			loops++;
			if (loop) {
				time -= duration;
			} else {
				// A finished one-shot animation is dropped, so nothing draws, whereas Spine keeps
				// posing its last frame.
				current = null;
			}
			for (AnimationStateListener listener : listeners) {
				listener.complete(0, loops);
			}
		}
	}

	public void apply(Skeleton skeleton) {
		skeleton.playing = current != null;
		skeleton.progress = current == null || loop || duration <= 0 ? 0 : time / duration;
	}

	public void addListener(AnimationStateListener listener) {
		listeners.add(listener);
	}
}
