/*
 * Stand-in for the Spine runtime, which is not served for libGDX 0.9.9: the members the game's spine
 * actors call. Its data is a plain JSON file: an image, where it sits against the skeleton's
 * position, and each animation's length in seconds. A playing animation draws the image.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SkeletonRenderer {
    /**
     * Draws the data's image while an animation plays; a one-shot animation grows and fades out.
     */
    public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        if (!skeleton.playing) {
            return;
        }
        SkeletonData data = skeleton.data;
        float scale = 1 + skeleton.progress / 2;
        batch.setColor(1, 1, 1, 1 - skeleton.progress);
        batch.draw(data.region, skeleton.x + data.x * scale, skeleton.y + data.y * scale, data.width * scale, data.height * scale);
        batch.setColor(1, 1, 1, 1);
    }
}
