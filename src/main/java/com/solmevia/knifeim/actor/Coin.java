/*
 * The image and its effect are kept apart: the constructor takes only the region, and the
 * CoinSpine stays null until setCoinSpine attaches it.
 */
package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.solmevia.knifeim.spine.CoinSpine;

/** A coin on the target, with the effect that plays when a knife takes it. */
public class Coin extends Image {
	private CoinSpine coinSpine;

	public Coin(TextureRegion region) {
		super(region);
	}

	public CoinSpine getCoinSpine() {
		return coinSpine;
	}

	public void setCoinSpine(CoinSpine coinSpine) {
		this.coinSpine = coinSpine;
	}
}
