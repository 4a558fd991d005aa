/*
 * Stand-in for the Spine runtime, which is not served for libGDX 0.9.9: the members the game's spine
 * actors call. Its data is a plain JSON file: an image, where it sits against the skeleton's
 * position, and each animation's length in seconds. A playing animation draws the image.
 */
package com.esotericsoftware.spine;

public class AnimationStateData {
    final SkeletonData data;

    public AnimationStateData(SkeletonData data) {
        this.data = data;
    }
}
