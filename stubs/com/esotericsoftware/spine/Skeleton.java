/*
 * Stand-in for the Spine runtime, which is not served for libGDX 0.9.9: the members the game's spine
 * actors call. Its data is a plain JSON file: an image, where it sits against the skeleton's
 * position, and each animation's length in seconds. A playing animation draws the image.
 */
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
