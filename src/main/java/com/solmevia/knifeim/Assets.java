/*
 * Holds every texture region, spine skeleton, sound and font the game uses in one shared instance,
 * grouped into public fields that screens read directly. The first call to loadingPublic() queues
 * all images and audio in a libGDX AssetManager, and each call moves the loading on. The call on
 * which loading ends fills every field, reads the spine data, builds the fonts and marks the set
 * loaded. The fields stay null until then, so nothing may read them before loadingPublic() has
 * returned true.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * The game's art, sounds, spine data and fonts. loadingPublic() loads them a step per frame and
 * gives true once all are ready.
 */
public class Assets {
	public static final Assets instance = new Assets();

	public static class Public {
		/** 0 is the block knife, 1-31 the player's knives, 32-35 the boss knives. */
		public TextureRegion[] knifes = new TextureRegion[36];
		/**
		 * Each region comes from images/<name>.png through region(), where the name is the field's
		 * name without any "_image" suffix, for example coin_image from "coin".
		 */
		public TextureRegion coin_image, store_image, button_green, button_yellow, back_image, exit_yes, exit_no,
			cover, play_image, option_image, credits_image, cell, cell_selected;
	}

	public static class Game {
		/**
		 * bgs[i] comes from images/bg<i>.png, with i from 0 to 3.
		 */
		public TextureRegion[] bgs = new TextureRegion[4];
		/**
		 * balls[i] comes from images/ball<i>.png. Both the load loop and the fill loop run over
		 * this array's length, 19, so resizing it changes which files are loaded.
		 */
		public TextureRegion[] balls = new TextureRegion[19];
		/**
		 * Ten 16x24 cells cut from the coin_numbers strip.
		 */
		public TextureRegion[] coin_numbers = new TextureRegion[10];
		public TextureRegion x_image, restart_image, button_orange, replay_image, video_image, continue_text, bg_green2,
			continue_image, bg_red, nothanks_image, bg_orange, pre_rate_image, rate_board, rate_image, rate_close,
			equip_image, unlock_text, title_image;
	}

	public static class GameSpine {
		/**
		 * ballData[i] is read from spine/ball<i>.json, one per ball texture.
		 */
		public SkeletonData[] ballData = new SkeletonData[19];
		public SkeletonData chipsData, knife_hitData, coinData, bossData, shalouData;
	}

	public static class PublicSpine {
		public SkeletonData knife_effect_upData;
	}

	public static class GameAudio {
		public Music music_fight;
		public Sound sound_stab, sound_stab_fail, sound_coin, sound_broken, sound_broken_special;
	}

	public final Public _public = new Public();
	public final Game game = new Game();
	public final GameSpine gameSpine = new GameSpine();
	public final PublicSpine _publicSpine = new PublicSpine();
	public final GameAudio gameAudio = new GameAudio();
	/**
	 * Scaled copies of libGDX's default font, drawn about 32, 48, 100 and 220 px tall.
	 */
	public BitmapFont font_32, font_48, font_100, font_220;

	/**
	 * Each name maps to sounds/<name>.wav when queued, and must match the paths fetched by hand at
	 * the end of loadingPublic().
	 */
	private static final String[] SOUNDS = {"stab", "stab_fail", "coin", "broken", "broken_special"};
	/**
	 * Created on the first loadingPublic() call and kept afterwards, and it owns the loaded
	 * textures and audio.
	 */
	private AssetManager manager;
	/**
	 * Set only once every field is filled.
	 */
	private boolean loaded;

	private Assets() {
	}

	private static String image(String name) {
		return "images/" + name + ".png";
	}

	private TextureRegion region(String name) {
		// The texture must already be loaded in manager, or get throws. The region covers the
		// whole texture.
		return new TextureRegion(manager.get(image(name), Texture.class));
	}

	private static SkeletonData spine(String name) {
		// Read straight from the internal files rather than through manager, so each call blocks
		// until its JSON is parsed.
		return new SkeletonJson().readSkeletonData(Gdx.files.internal("spine/" + name + ".json"));
	}

	private static BitmapFont font(float size) {
		// libGDX's built-in 15 px font, scaled
		BitmapFont font = new BitmapFont();
		// Example: size 48 gives a scale of 3.2, so the 15 px font draws about 48 px tall.
		font.setScale(size / 15f);
		return font;
	}

	public boolean loadingPublic() {
		// After loading, calls return at once without touching manager.
		if (loaded) {
			return true;
		}
		// Runs on the first call only, so later calls go straight to update().
		if (manager == null) {
			manager = new AssetManager();
			// Every name here needs an images/<name>.png and is read back by region() or split()
			// below. A name missing from this list makes manager.get throw there.
			String[] images = {"knifes", "coin", "store", "button_green", "button_yellow", "back", "exit_yes", "exit_no", "cover",
				"play", "option", "credits", "cell", "cell_selected", "bg0", "bg1", "bg2", "bg3", "coin_numbers", "x", "restart",
				"button_orange", "replay", "video", "continue_text", "bg_green2", "continue", "bg_red", "nothanks", "bg_orange",
				"pre_rate", "rate_board", "rate", "rate_close", "equip", "unlock_text", "title"};
			for (String name : images) {
				manager.load(image(name), Texture.class);
			}
			// Queues ball0 to ball18, one texture for each entry of game.balls.
			for (int i = 0; i < game.balls.length; i++) {
				manager.load(image("ball" + i), Texture.class);
			}
			manager.load("sounds/music_fight.wav", Music.class);
			for (String sound : SOUNDS) {
				manager.load("sounds/" + sound + ".wav", Sound.class);
			}
		}
		// update() loads a slice of the queue and returns true only once all of it is done. Until
		// then this call returns false and no field is set.
		if (!manager.update()) {
			return false;
		}

		// The strip is cut into 20x160 cells, and the first 36 cells of row 0 fill _public.knifes.
		// The image therefore needs at least 36 x 20 = 720 px of width, or arraycopy throws.
		TextureRegion[][] knifes = TextureRegion.split(manager.get(image("knifes"), Texture.class), 20, 160);
		System.arraycopy(knifes[0], 0, _public.knifes, 0, _public.knifes.length);
		_public.coin_image = region("coin");
		_public.store_image = region("store");
		_public.button_green = region("button_green");
		_public.button_yellow = region("button_yellow");
		_public.back_image = region("back");
		_public.exit_yes = region("exit_yes");
		_public.exit_no = region("exit_no");
		_public.cover = region("cover");
		_public.play_image = region("play");
		_public.option_image = region("option");
		_public.credits_image = region("credits");
		_public.cell = region("cell");
		_public.cell_selected = region("cell_selected");

		// bg0 to bg3.
		for (int i = 0; i < game.bgs.length; i++) {
			game.bgs[i] = region("bg" + i);
		}
		for (int i = 0; i < game.balls.length; i++) {
			game.balls[i] = region("ball" + i);
		}
		// The same cut with 16x24 cells: the first ten cells of row 0, which need 160 px of width.
		System.arraycopy(TextureRegion.split(manager.get(image("coin_numbers"), Texture.class), 16, 24)[0], 0, game.coin_numbers, 0, 10);
		game.x_image = region("x");
		game.restart_image = region("restart");
		game.button_orange = region("button_orange");
		game.replay_image = region("replay");
		game.video_image = region("video");
		game.continue_text = region("continue_text");
		game.bg_green2 = region("bg_green2");
		game.continue_image = region("continue");
		game.bg_red = region("bg_red");
		game.nothanks_image = region("nothanks");
		game.bg_orange = region("bg_orange");
		game.pre_rate_image = region("pre_rate");
		game.rate_board = region("rate_board");
		game.rate_image = region("rate");
		game.rate_close = region("rate_close");
		game.equip_image = region("equip");
		game.unlock_text = region("unlock_text");
		game.title_image = region("title");

		// The spine files are read only now, on the call where loading ends.
		for (int i = 0; i < gameSpine.ballData.length; i++) {
			gameSpine.ballData[i] = spine("ball" + i);
		}
		gameSpine.chipsData = spine("chips");
		gameSpine.knife_hitData = spine("knife_hit");
		gameSpine.coinData = spine("coin");
		gameSpine.bossData = spine("boss");
		gameSpine.shalouData = spine("shalou");
		_publicSpine.knife_effect_upData = spine("knife_effect_up");

		// Audio is fetched by the paths queued above, and a path spelled differently here throws.
		gameAudio.music_fight = manager.get("sounds/music_fight.wav", Music.class);
		gameAudio.sound_stab = manager.get("sounds/stab.wav", Sound.class);
		gameAudio.sound_stab_fail = manager.get("sounds/stab_fail.wav", Sound.class);
		gameAudio.sound_coin = manager.get("sounds/coin.wav", Sound.class);
		gameAudio.sound_broken = manager.get("sounds/broken.wav", Sound.class);
		gameAudio.sound_broken_special = manager.get("sounds/broken_special.wav", Sound.class);

		font_32 = font(32);
		font_48 = font(48);
		font_100 = font(100);
		font_220 = font(220);
		// Set last, so a throw above leaves loaded false and the next call fills the fields again.
		loaded = true;
		return true;
	}
}
