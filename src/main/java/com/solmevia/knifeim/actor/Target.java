/*
 * Shows a target's texture region as a plain scene2d image, adding nothing.
 */
package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Target extends Image {
	public Target(TextureRegion region) {
		super(region);
	}
}
