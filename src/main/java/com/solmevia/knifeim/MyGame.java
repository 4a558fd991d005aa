/*
 * Creates the three screens with one shared SpriteBatch and holds a PolygonSpriteBatch for them.
 * Screen changes are deferred: setScreen(screen, type) only records the target. Each render() then
 * asks that screen to load its assets, and the switch, along with the input, happens on the frame
 * its loading finishes. Until the first screen is shown, render clears the frame to black.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.solmevia.knifeim.screen.GameScreen;
import com.solmevia.knifeim.screen.MainScreen;
import com.solmevia.knifeim.screen.SelectKnifeScreen;
import com.solmevia.knifeim.screen.WithOptionScreen;

/** The game: its three screens, the batches they share, and the switch between screens. */
public class MyGame extends Game {
	public GameScreen gameScreen;
	public MainScreen mainScreen;
	public SelectKnifeScreen selectKnifeScreen;
	public PolygonSpriteBatch polygonBatch;
	/**
	 * The pending screen. A new request made before it loads replaces it.
	 */
	private WithOptionScreen nextScreen;

	@Override
	public void create() {
		SpriteBatch batch = new SpriteBatch();
		polygonBatch = new PolygonSpriteBatch();
		gameScreen = new GameScreen(this, batch);
		mainScreen = new MainScreen(this, batch);
		selectKnifeScreen = new SelectKnifeScreen(this, batch);
		// The main screen is only queued here, and it appears on the first frame its assets report
		// ready.
		setScreen(mainScreen, 0);
	}

	/**
	 * Shows the screen once its assets are loaded, and gives it the input. Every switch is a cut,
	 * whatever the type.
	 */
	public void setScreen(WithOptionScreen screen, int type) {
		nextScreen = screen;
	}

	@Override
	public void render() {
		// loadingAssets() is called once per frame until it returns true. libGDX's setScreen then
		// hides the old screen and shows the new one.
		if (nextScreen != null && nextScreen.loadingAssets()) {
			WithOptionScreen screen = nextScreen;
			// Cleared before the switch, so a screen's show() can itself queue another screen.
			nextScreen = null;
			setScreen(screen);
			Gdx.input.setInputProcessor(screen.getInputProcessor());
		}
		// With no screen yet, super.render() draws nothing, so the frame is cleared here.
		if (getScreen() == null) {
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		super.render();
	}
}
