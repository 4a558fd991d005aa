/*
 * Scales a scene2d button about its centre on touch: it shrinks to 0.9 while pressed, or grows to
 * 1.1 after setZoomIn, and eases back to 1 on release, each over 0.1 seconds. The two extra
 * constructors add a fixed picture, and optionally a label, as children placed from the button's
 * preferred size.
 */
package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A button that shrinks while it is pressed, or grows after setZoomIn(). Its picture is centred,
 * or kept left beside a centred label; each can be moved by an offset.
 */
public class ZoomButton extends Button {
	private Label label;
	private float pressedScale = 0.9f;

	public ZoomButton(ButtonStyle style) {
		super(style);
		// The size comes from the style's background, and the origin has to be set after it so the
		// scaling pivots on the centre.
		setSize(getPrefWidth(), getPrefHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);
		// Without transform a Button ignores its scale, so the press actions would have no visible
		// effect.
		setTransform(true);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				addAction(Actions.scaleTo(pressedScale, pressedScale, 0.1f));
				// Returning true keeps the touch, which is what makes touchUp arrive.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				addAction(Actions.scaleTo(1, 1, 0.1f));
			}
		});
	}

	public ZoomButton(ImageButton.ImageButtonStyle style) {
		this((ButtonStyle) style);
		Image image = new Image(style.imageUp);
		// Centres the picture: a 200-wide button and a 60-wide picture give x = 70.
		image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
		addActor(image);
	}

	public ZoomButton(String text, ImageTextButton.ImageTextButtonStyle style, float imageX, float imageY, float labelX, float labelY) {
		this((ButtonStyle) style);
		Image image = new Image(style.imageUp);
		// The picture sits 20 units in from the left edge plus imageX, centred vertically plus
		// imageY.
		image.setPosition(20 + imageX, (getHeight() - image.getHeight()) / 2 + imageY);
		addActor(image);
		label = new Label(text, new Label.LabelStyle(style.font, style.fontColor == null ? Color.WHITE : style.fontColor));
		label.setPosition((getWidth() - label.getWidth()) / 2 + labelX, (getHeight() - label.getHeight()) / 2 + labelY);
		addActor(label);
	}

	public void setZoomIn() {
		// The listener reads this field at each touch, so it may be set at any time after
		// construction.
		pressedScale = 1.1f;
	}

	/** The label of a button made with text, else null. */
	public Label getLabel() {
		return label;
	}
}
