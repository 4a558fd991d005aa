/*
 * Keeps the actor's size in step with the number it shows and draws each digit's image left to
 * right.
 */
package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** A number drawn with digit images, spacing pixels apart. */
public class ShowNumber extends Actor {
	private final TextureRegion[] digits;
	private final float spacing;
	/**
	 * Empty until setNumber is called, so an unset actor draws nothing.
	 */
	private String number = "";

	public ShowNumber(TextureRegion[] digits, float spacing) {
		this.digits = digits;
		this.spacing = spacing;
	}

	public void setNumber(int number) {
		this.number = String.valueOf(number);
		// The width assumes every digit is as wide as digits[0]. Example: three digits 16 px wide
		// with spacing 2 give 3 x 18 - 2 = 52.
		setSize(this.number.length() * (digits[0].getRegionWidth() + spacing) - spacing, digits[0].getRegionHeight());
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Applies the actor's tint times the parent's alpha. The colour is reset to white
		// afterwards so later draws are not tinted.
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		float x = getX();
		for (int i = 0; i < number.length(); i++) {
			// Numbers must not be negative, since a '-' sign would give index -3.
			TextureRegion digit = digits[number.charAt(i) - '0'];
			batch.draw(digit, x, getY());
			x += digit.getRegionWidth() + spacing;
		}
		batch.setColor(1, 1, 1, 1);
	}
}
