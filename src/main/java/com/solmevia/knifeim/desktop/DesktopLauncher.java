/*
 * Runs the game in a desktop window of 480 by 800, the same size as the world that every screen's
 * stages use.
 */
package com.solmevia.knifeim.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.solmevia.knifeim.MyGame;

public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Knifeim";
		config.width = 480;
		config.height = 800;
		config.useGL20 = true;
		new LwjglApplication(new MyGame(), config);
	}
}
