/*
 * Builds the title screen each time it is shown. On the fresh stages from the base class it stacks
 * the background, the title, the records, the coin count and the equipped knife, then three
 * buttons that start level 1, open the knife screen or open the options panel. Every actor is
 * placed in the fixed 480x800 world, centred on x = 240.
 */
package com.solmevia.knifeim.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.solmevia.knifeim.Assets;
import com.solmevia.knifeim.Data;
import com.solmevia.knifeim.MyGame;
import com.solmevia.knifeim.actor.ZoomButton;

/** The title screen: records, coins, the equipped knife, play, the knife screen and options. */
public class MainScreen extends WithOptionScreen {
	public MainScreen(MyGame myGame, SpriteBatch batch) {
		super(myGame, batch);
	}

	@Override
	public void show() {
		// Must come first: it creates the stages and panels that the rest of show adds to.
		super.show();
		// Added first so it is drawn behind everything else.
		stage.addActor(new Image(Assets.instance.game.bgs[0]));

		Image title = new Image(Assets.instance.game.title_image);
		title.setPosition(240 - title.getWidth() / 2, 640);
		stage.addActor(title);

		Label.LabelStyle style = new Label.LabelStyle(Assets.instance.font_32, null);
		Label records = new Label("BEST SCORE " + Data.instance.getHighScore() + "   STAGE " + Data.instance.getHighStage(), style);
		records.setPosition(240 - records.getWidth() / 2, 590);
		stage.addActor(records);
		Label coins = new Label("" + Data.instance.getCoinNum(), new Label.LabelStyle(Assets.instance.font_32, Color.valueOf("eedd15")));
		// Right-aligned 10 units in from the right and top edges: the right edge lands at 470 and
		// the top at 790.
		coins.setPosition(470 - coins.getWidth(), 800 - 10 - coins.getHeight());
		stage.addActor(coins);

		// The equipped knife index picks the picture from the knife table.
		Image knife = new Image(Assets.instance._public.knifes[Data.instance.getCurKnife()]);
		knife.setPosition(240 - knife.getWidth() / 2, 390);
		stage.addActor(knife);

		ImageButton.ImageButtonStyle playStyle = new ImageButton.ImageButtonStyle();
		playStyle.up = new TextureRegionDrawable(Assets.instance._public.button_green);
		playStyle.imageUp = new TextureRegionDrawable(Assets.instance._public.play_image);
		ZoomButton play = new ZoomButton(playStyle);
		play.setPosition(240 - play.getWidth() / 2, 250);
		stage.addActor(play);
		play.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// the same start as the clear panel's restart
				Data.instance.resetReviveTimes();
				myGame.gameScreen.setLevel(1);
				myGame.setScreen(myGame.gameScreen, 1);
			}
		});

		ZoomButton knives = new ZoomButton(new Button.ButtonStyle(new TextureRegionDrawable(Assets.instance._public.store_image), null, null));
		// The knife and option buttons flank x = 240 with a 20-unit gap: this one ends at 230, the
		// next starts at 250.
		knives.setPosition(240 - 10 - knives.getWidth(), 130);
		stage.addActor(knives);
		knives.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.setScreen(myGame.selectKnifeScreen, 1);
			}
		});

		ZoomButton options = new ZoomButton(new Button.ButtonStyle(new TextureRegionDrawable(Assets.instance._public.option_image), null, null));
		options.setPosition(250, 130);
		stage.addActor(options);
		options.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The panel and its cover go on the ui stage, which takes touches first, so this
				// screen's buttons are blocked until the panel closes.
				showOptionGroup();
			}
		});
	}

	@Override
	public void render(float delta) {
		// Clears to black first, then draws the game stage and the ui stage over it.
		super.render(delta);
		drawStages(delta);
	}
}
