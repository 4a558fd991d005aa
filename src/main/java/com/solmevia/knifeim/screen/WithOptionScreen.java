/*
 * Base for the screens. show builds two new stages on the shared batch and the shared panels;
 * subclasses add their own actors after calling super.show, and their render calls super.render to
 * clear the screen before drawStages. Panels open through open, which raises the cover and then
 * the panel, and close through closePanel, which drops the cover only when no panel is left
 * showing. Input goes to the ui stage first, so an open panel and its cover take touches before
 * the game stage sees them.
 */
package com.solmevia.knifeim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.solmevia.knifeim.Assets;
import com.solmevia.knifeim.MyGame;
import com.solmevia.knifeim.actor.ZoomButton;

/**
 * A 480x800 screen with a game stage and a ui stage over it, both made fresh on each show, and
 * the panels every screen shares on the ui stage: the cover that dims and blocks what is under a
 * panel, the option panel with its credits, and the popup for too few coins.
 */
public abstract class WithOptionScreen implements Screen {
	protected final MyGame myGame;
	protected final SpriteBatch batch;
	protected Stage stage, ui_stage;
	protected Image cover;
	protected Group optionGroup, credits, coinGroup;

	public WithOptionScreen(MyGame myGame, SpriteBatch batch) {
		this.myGame = myGame;
		this.batch = batch;
	}

	/** Where this screen's input goes while it shows: the ui stage first, then the game stage. */
	public InputProcessor getInputProcessor() {
		// A new multiplexer on each call, built from the stages current at that moment, so it has
		// to be fetched after show.
		return new InputMultiplexer(ui_stage, stage);
	}

	public boolean loadingAssets() {
		return Assets.instance.loadingPublic();
	}

	protected void drawStages(float delta) {
		stage.act(delta);
		stage.draw();
		ui_stage.act(delta);
		ui_stage.draw();
	}

	@Override
	public void show() {
		stage = new Stage(480, 800, true, batch);
		ui_stage = new Stage(480, 800, true, batch);

		cover = new Image(Assets.instance._public.cover);
		// Three screen widths and three heights centred on the view, so the dimming still fills a
		// window whose aspect leaves bars beyond 480x800.
		cover.setBounds(-480, -800, 1440, 2400);
		// A listener that handles touches makes the ui stage report them as handled, so the
		// multiplexer keeps them from the game stage.
		cover.addListener(new ClickListener());
		cover.setVisible(false);
		ui_stage.addActor(cover);

		// The ui stage has to exist before panels are built, since each panel adds itself to it.
		optionGroup = panel("OPTIONS");
		ZoomButton creditsButton = new ZoomButton(new Button.ButtonStyle(new TextureRegionDrawable(Assets.instance._public.credits_image), null, null));
		creditsButton.setPosition(240 - creditsButton.getWidth() / 2, 340);
		optionGroup.addActor(creditsButton);
		creditsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The cover is already up from the option panel, so only credits needs raising
				// above it.
				credits.toFront();
				credits.setVisible(true);
			}
		});

		credits = panel("CREDITS");
		Label text = new Label("KNIFEIM\nby Solmevia\n\nmade with libGDX", new Label.LabelStyle(Assets.instance.font_32, null));
		text.setPosition(240 - text.getWidth() / 2, 290);
		credits.addActor(text);

		coinGroup = panel("NOT ENOUGH COINS");
	}

	/** A hidden panel on the ui stage: a board with a title and a close button. */
	private Group panel(String title) {
		final Group group = new Group();
		Image board = new Image(Assets.instance.game.bg_orange);
		board.setPosition(240 - board.getWidth() / 2, 420 - board.getHeight() / 2);
		group.addActor(board);
		Label label = new Label(title, new Label.LabelStyle(Assets.instance.font_32, null));
		label.setPosition(240 - label.getWidth() / 2, board.getTop() - 70 - label.getHeight());
		group.addActor(label);
		ZoomButton close = new ZoomButton(new Button.ButtonStyle(new TextureRegionDrawable(Assets.instance.game.rate_close), null, null));
		close.setZoomIn();
		// The close button sits 10 units inside the board's top-right corner.
		close.setPosition(board.getRight() - 10 - close.getWidth(), board.getTop() - 10 - close.getHeight());
		group.addActor(close);
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				closePanel(group);
			}
		});
		group.setVisible(false);
		ui_stage.addActor(group);
		return group;
	}

	/** Hides a panel; the cover goes with the last panel open. */
	private void closePanel(Group group) {
		group.setVisible(false);
		for (Actor actor : ui_stage.getActors()) {
			// The panel just hidden no longer counts; with options and credits both open, closing
			// credits finds options visible and keeps the cover.
			if ((actor == optionGroup || actor == credits || actor == coinGroup) && actor.isVisible()) {
				return;
			}
		}
		cover.setVisible(false);
	}

	private void open(Group group) {
		// Cover first, panel second, so the panel ends up above the cover and stays clickable.
		cover.toFront();
		cover.setVisible(true);
		group.toFront();
		group.setVisible(true);
	}

	protected void showOptionGroup() {
		open(optionGroup);
	}

	public void showCoinLostGroup() {
		open(coinGroup);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {
		for (Stage each : new Stage[] {stage, ui_stage}) {
			each.setViewport(480, 800, true);
			// Needs show to have run, since the stages are made there; the camera is put back on
			// the centre of the 480x800 world.
			each.getCamera().position.set(240, 400, 0);
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
