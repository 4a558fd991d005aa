/*
 * A scene2d image with one text tag that callers read to tell knife kinds apart. The tag is null
 * until setTag is called.
 */
package com.solmevia.knifeim.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/** A knife, tagged "knife" when it is thrown or "block" when it sits on the target from the start. */
public class Knife extends Image {
	private String tag;

	public Knife(TextureRegion region) {
		super(region);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
