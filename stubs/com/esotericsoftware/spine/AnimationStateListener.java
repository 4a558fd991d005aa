/* Stand-in for the Spine runtime (see SkeletonJson). */
package com.esotericsoftware.spine;

public interface AnimationStateListener {
	/** An animation reached its end: each loop of a looping one, once for a one-shot one. */
	void complete(int trackIndex, int loopCount);
}
