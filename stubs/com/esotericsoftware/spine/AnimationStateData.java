/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

public class AnimationStateData {
	final SkeletonData data;

	public AnimationStateData(SkeletonData data) {
		this.data = data;
	}
}
