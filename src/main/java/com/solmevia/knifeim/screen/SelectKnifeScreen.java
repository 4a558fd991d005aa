/*
 * Rebuilds the knife grid on each show: one cell per knife index from 1 up, six to a row, skipping
 * boss knives that are still locked. Each cell's background image is named with its knife index
 * and kept in cells, so markEquipped can swap the backgrounds whenever the equipped knife changes.
 */
package com.solmevia.knifeim.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.solmevia.knifeim.Assets;
import com.solmevia.knifeim.Data;
import com.solmevia.knifeim.MyGame;
import com.solmevia.knifeim.actor.ZoomButton;

/** The knives a player can use, the boss knives once unlocked; a tap equips one. */
public class SelectKnifeScreen extends WithOptionScreen {
	private final Array<Image> cells = new Array<Image>();

	public SelectKnifeScreen(MyGame myGame, SpriteBatch batch) {
		super(myGame, batch);
	}

	@Override
	public void show() {
		super.show();
		// Emptied so that cells from an earlier show are not marked again.
		cells.clear();
		stage.addActor(new Image(Assets.instance.game.bgs[1]));
		Label title = new Label("KNIVES", new Label.LabelStyle(Assets.instance.font_48, null));
		title.setPosition(240 - title.getWidth() / 2, 720);
		stage.addActor(title);

		int shown = 0;
		// Index 0 never gets a cell; from index 32 on, entry i - 32 of the unlock list decides, so
		// knife 33 checks entry 1.
		for (int i = 1; i < Assets.instance._public.knifes.length; i++) {
			if (i >= 32 && !Data.instance.boss_knifes_unlock[i - 32].is()) {
				continue;
			}
			final int knife = i;
			Group cell = new Group();
			// shown counts only the cells placed, so skipped knives leave no gaps: the eighth
			// cell, shown = 7, sits at x 90, y 555.
			cell.setBounds(15 + shown % 6 * 75, 630 - shown / 6 * 75, 70, 70);
			Image back = new Image(Assets.instance._public.cell);
			back.setName("" + knife);
			cells.add(back);
			cell.addActor(back);
			Image image = new Image(Assets.instance._public.knifes[knife]);
			image.setScale(0.4f);
			// At 0.4 scale about its lower-left corner the picture keeps 0.4 of its size, so
			// subtracting 0.2 of it centres it on 35, the middle of the 70-unit cell.
			image.setPosition(35 - image.getWidth() * 0.2f, 35 - image.getHeight() * 0.2f);
			cell.addActor(image);
			cell.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Data.instance.setCurKnife(knife);
					markEquipped();
				}
			});
			stage.addActor(cell);
			shown++;
		}
		markEquipped();

		ZoomButton back = new ZoomButton(new Button.ButtonStyle(new TextureRegionDrawable(Assets.instance._public.back_image), null, null));
		back.setZoomIn();
		back.setPosition(10, 790 - back.getHeight());
		stage.addActor(back);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.setScreen(myGame.mainScreen, 1);
			}
		});
	}

	private void markEquipped() {
		for (Image cell : cells) {
			// Names are compared with the equipped index as text; if that knife has no cell, no
			// cell is marked.
			boolean equipped = cell.getName().equals("" + Data.instance.getCurKnife());
			cell.setDrawable(new TextureRegionDrawable(equipped ? Assets.instance._public.cell_selected : Assets.instance._public.cell));
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		drawStages(delta);
	}
}
