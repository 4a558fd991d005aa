package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/** The turning target the knives are thrown at. */
public class Target extends Image {
	public Target(TextureRegion region) {
		super(region);
	}
}
