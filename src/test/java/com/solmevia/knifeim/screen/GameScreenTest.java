/*
 * Tests drive the running game by posting work to its render thread, and they poll every condition
 * there until it holds or 20 seconds pass. Helpers build on each other: play sets a level and
 * swaps in GameScreen, and throwKnife and tap feed touches to the current input processor.
 * knifeOnKnife and noThanks bring a run to the revive prompt and then to the clear panel. All
 * tests share one game and the Data singleton, so setUp resets coins and the rating flag, and each
 * test resets whatever else it relies on, such as revive times, boss-knife flags or the equipped
 * knife.
 */
package com.solmevia.knifeim.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.solmevia.knifeim.Assets;
import com.solmevia.knifeim.Data;
import com.solmevia.knifeim.MyGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game as the desktop host runs it: one LwjglApplication for all tests (under Xvfb), driven
 * through its input processor, GameScreen's state read by reflection.
 */
public class GameScreenTest {
	private static final Data data = Data.instance;
	private static MyGame game;
	private static LwjglApplication app;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeTrue("libGDX 0.9.9's natives exist for x86 only", System.getProperty("os.arch").matches("amd64|x86_64|x86|i386"));
		// the game's preferences go to a fresh home, which the backend reads once
		String home = System.getProperty("user.home");
		// Loading LwjglFiles while user.home points at the temporary directory fixes that
		// directory for the backend before any preference is written. The real home is then put
		// back for the rest of the JVM.
		System.setProperty("user.home", Files.createTempDirectory("knifeim").toString());
		Class.forName("com.badlogic.gdx.backends.lwjgl.LwjglFiles");
		System.setProperty("user.home", home);

		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		// The taps assume a 480 by 800 window: throwKnife touches (240, 700), and the boss test
		// checks that the counter lies inside these bounds.
		config.width = 480;
		config.height = 800;
		config.useGL20 = true;
		// With forceExit false, app.exit() in stop does not end the test JVM.
		config.forceExit = false;
		app = new LwjglApplication(game = new MyGame(), config);
		// Tests can only start once create() has put the main screen up.
		waitUntil(() -> game.getScreen() == game.mainScreen);
	}

	@AfterClass
	public static void stop() {
		if (app != null) {
			// app stays null when the assumption skipped the class, which is why it is checked
			// before exiting.
			app.exit();
		}
	}

	@Before
	public void setUp() throws Exception {
		run(() -> {
			// Every test starts with rating already handled and an empty bank; adding the negated
			// balance brings the coins to zero.
			data.isRate.set(true);
			data.addCoinNum(-data.getCoinNum());
		});
	}

	/** Runs on the game's thread and gives the result. */
	private static <T> T gl(Callable<T> call) throws Exception {
		// The task runs on the game thread at its next frame. get() rethrows the task's exceptions
		// wrapped in ExecutionException and fails after 20 seconds if the thread is stuck.
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Runs on the game's thread. */
	private static void run(Step step) throws Exception {
		gl(() -> {
			step.run();
			return null;
		});
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The condition runs on the game thread every 20 ms, and the deadline is checked only
		// after a false result, so a condition that already holds never sleeps.
		for (long end = System.currentTimeMillis() + 20000; !gl(condition); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField only sees fields of the runtime class itself, so inherited fields are
		// not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static void setFloat(String name, float value) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setFloat(game.gameScreen, value);
	}

	private static <T> T screen(String name) throws Exception {
		return field(game.gameScreen, name);
	}

	private static boolean visible(String group) throws Exception {
		return screen(group) != null && ((Actor) screen(group)).isVisible();
	}

	/** Touches the screen where the actor is, through the input processor the game set. */
	private static void tap(Callable<Actor> actor) throws Exception {
		run(() -> {
			Actor a = actor.call();
			// The actor's centre is mapped to stage coordinates and then to screen coordinates,
			// where y points down, so the input processor maps the touch back onto that actor.
			Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) v.x, (int) v.y, 0, 0);
			input.touchUp((int) v.x, (int) v.y, 0, 0);
		});
	}

	private static void throwKnife() throws Exception {
		// A single touchDown at the lower centre throws a knife; no touchUp is sent.
		gl(() -> Gdx.input.getInputProcessor().touchDown(240, 700, 0, 0));
	}

	/** Shows GameScreen at the level, with the random draws of show() seeded when seed is set. */
	private static void play(int level, Long seed) throws Exception {
		// The current stage is remembered so the wait can tell a fresh show() from the screen
		// already showing. The value is null when another screen is current.
		Object before = gl(() -> game.getScreen() == game.gameScreen ? game.gameScreen.stage : null);
		run(() -> {
			game.gameScreen.setLevel(level);
			if (seed != null) {
				// Seeding the shared MathUtils.random just before setScreen makes the draws taken
				// in show() repeatable.
				MathUtils.random.setSeed(seed);
			}
			game.setScreen(game.gameScreen, 1);
		});
		// A stage object different from the remembered one means show() has run again for this
		// level.
		waitUntil(() -> game.getScreen() == game.gameScreen && game.gameScreen.stage != before);
	}

	/** Turns the target at the speed; its speed swing is held off. */
	private static void turnTarget(float speed) throws Exception {
		run(() -> {
			// Setting time to 10000 is what holds the swing off; the velocity is then set directly
			// on the body.
			setFloat("time", 10000);
			((Body) screen("targetBody")).setAngularVelocity(speed);
		});
	}

	/** With the target stopped, a knife hits the one before it, or a block. */
	private static void knifeOnKnife() throws Exception {
		turnTarget(0);
		// The hit count is read before the throw, so the wait can tell when the first knife has
		// landed.
		int hits = gl(() -> (Integer) screen("hit_num"));
		throwKnife();
		// The first knife either sticks, raising hit_num by one, or ends the shot at once when it
		// meets a block or a stuck knife.
		waitUntil(() -> (Integer) screen("hit_num") == hits + 1 || (Boolean) screen("isStopShot") || (Boolean) screen("isGameFinish"));
		// If it stuck, a second throw at the stopped target lands on that knife.
		if (!gl(() -> (Boolean) screen("isStopShot") || (Boolean) screen("isGameFinish"))) {
			throwKnife();
		}
	}

	private static void waitForClearPanel() throws Exception {
		// The wait also requires the panel to be touchable, so that taps on its buttons take
		// effect.
		waitUntil(() -> visible("clearGroup") && ((Group) screen("clearGroup")).getTouchable() == Touchable.enabled);
	}

	/** A knife on a knife, then no thanks at the revive prompt: the clear panel. */
	private static void noThanks() throws Exception {
		knifeOnKnife();
		waitUntil(() -> visible("reviveGroup"));
		tap(() -> screen("revive_nothanksButton"));
		waitForClearPanel();
	}

	/** The angle from the target's centre to each stuck knife and block, 0 at the bottom. */
	private static boolean clearBelow(float degrees, String bodies) throws Exception {
		Vector2 centre = ((Body) screen("targetBody")).getPosition();
		Body[] list = screen(bodies);
		// Only the first index entries of knifeBodys are knives already stuck, while every block
		// counts.
		int count = bodies.equals("knifeBodys") ? (Integer) screen("index") : list.length;
		for (int i = 0; i < count; i++) {
			Vector2 p = list[i].getPosition();
			// atan2 gives -90 degrees for a body straight below. Adding 90 moves that to 0, and
			// +540, % 360, -180 fold the result into -180..180; for example, -90 gives 0 and 90
			// (straight above) gives -180.
			float angle = (MathUtils.atan2(p.y - centre.y, p.x - centre.x) * MathUtils.radiansToDegrees + 90 + 540) % 360 - 180;
			// A body within the given number of degrees of the bottom lies in the thrown knife's
			// path.
			if (Math.abs(angle) < degrees) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void startsOnTheMainScreenAndPlayOpensStageOneWithATurningTarget() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		run(() -> game.setScreen(game.mainScreen, 1));
		waitUntil(() -> game.getScreen() == game.mainScreen);
		// The desktop FlurryManager writes its events to standard output, so System.out is
		// captured while Play is tapped.
		System.setOut(new PrintStream(log, true));
		try {
			// Actor 5 of the main stage is used as the Play button, so this test depends on the
			// main screen's actor order.
			tap(() -> game.mainScreen.stage.getActors().get(5));
			waitUntil(() -> game.getScreen() == game.gameScreen && (Boolean) screen("isGameStart"));
		} finally {
			System.setOut(out);
		}

		assertEquals(1, game.gameScreen.getLevel());
		assertEquals(6, ((Object[]) screen("knifes")).length);
		float angle = gl(() -> ((Body) screen("targetBody")).getAngle());
		Thread.sleep(200);
		// After 200 ms the angle has changed, showing that the target turns on its own.
		assertTrue(gl(() -> ((Body) screen("targetBody")).getAngle()) != angle);
		assertTrue(log.toString(), log.toString().contains("Flurry: Level/level_play level_play_1"));
	}

	@Test
	public void eachKnifeScoresAndTheLastBreaksTheTargetForTheNextStage() throws Exception {
		play(1, null);
		for (int i = 1; i <= 6; i++) {
			// Each throw waits until no knife or block is within 40 degrees of the bottom, so the
			// knife can only stick, and the score then rises by one per knife.
			waitUntil(() -> clearBelow(40, "knifeBodys") && clearBelow(40, "blockBodys"));
			throwKnife();
			final int hits = i;
			waitUntil(() -> (Integer) screen("score") == hits);
		}
		// the break animation's end builds stage 2, with its 7 knives
		waitUntil(() -> ((Object[]) screen("knifes")).length == 7 && (Boolean) screen("isGameStart"));
		assertEquals(2, game.gameScreen.getLevel());
		// firstIn[0] is expected to be set once stage 1 has been cleared.
		assertTrue(data.firstIn[0].is());
	}

	@Test
	public void aKnifeOnAKnifeOffersOneReviveThenEndsTheRun() throws Exception {
		run(data::resetReviveTimes);
		play(1, null);
		knifeOnKnife();
		waitUntil(() -> visible("reviveGroup"));
		tap(() -> screen("revive_continueButton"));
		waitUntil(() -> !visible("reviveGroup") && !(Boolean) screen("isStopShot"));
		// index is still 1: the knife that stuck before the failed throw is kept after the revive.
		assertEquals(1, (int) gl(() -> (Integer) screen("index")));

		// With the one revive used, the next throw ends the run without another revive prompt.
		throwKnife();
		waitForClearPanel();
		assertFalse(visible("reviveGroup"));
		assertTrue(gl(() -> data.getHighScore() >= 1 && data.getHighStage() >= 1));
	}

	@Test
	public void noThanksOrTheCountdownEndTheRunAndTheFirstGameOverOffersRating() throws Exception {
		run(() -> {
			data.isRate.set(false);
			data.resetReviveTimes();
		});
		play(1, null);
		noThanks();
		// The rating prompt is checked after a 700 ms wait, since it shows after the clear panel.
		Thread.sleep(700);
		assertTrue(visible("pre_rateGroup"));

		play(1, null);
		knifeOnKnife();
		waitUntil(() -> visible("reviveGroup") && (Boolean) screen("revive_is_countDown"));
		// Cutting the countdown to 1.5 lets it run out without any tap.
		run(() -> setFloat("revive_countDown", 1.5f));
		waitForClearPanel();
		assertFalse(visible("reviveGroup"));
		Thread.sleep(700);
		// The second game over offers no rating, because the rating was already offered once.
		assertFalse(visible("pre_rateGroup"));
	}

	@Test
	public void coinsOnTheTargetPayTenEachAndAreBankedAtGameOver() throws Exception {
		// Coins on stage 1 are random, so the stage is replayed until at least one coin is
		// present.
		do {
			play(1, null);
		} while (((Object[]) screen("coins")).length == 0);
		// turn the target until a coin is below it, on the knife's way
		turnTarget(1);
		waitUntil(() -> {
			Vector2 centre = ((Body) screen("targetBody")).getPosition();
			Vector2 coin = ((Body[]) screen("coinBodys"))[0].getPosition();
			// The coin is below the centre when its atan2 angle is within 0.06 rad of -PI/2, and
			// the target is stopped in the same frame so the coin stays there.
			boolean below = Math.abs(MathUtils.atan2(coin.y - centre.y, coin.x - centre.x) + MathUtils.PI / 2) < 0.06f;
			if (below) {
				((Body) screen("targetBody")).setAngularVelocity(0);
			}
			return below;
		});
		throwKnife();
		// A coin hit counts 10 in the run, but the bank stays at 0 until the game ends.
		waitUntil(() -> (Integer) screen("get_coin_num") == 10);
		assertEquals(0, (int) gl(data::getCoinNum));

		noThanks();
		assertEquals(10, (int) gl(data::getCoinNum));
	}

	@Test
	public void clearPanelRestartsReplaysForDoublingCoinsGivesVideoCoinsAndLeaves() throws Exception {
		run(() -> {
			data.resetReviveTimes();
			data.addCoinNum(50);
		});
		play(2, null);
		noThanks();

		tap(() -> screen("clear_replayButton"));
		assertTrue(gl(() -> game.gameScreen.coinGroup.isVisible()));
		// The first replay tap opens coinGroup, whose third child is tapped before the video.
		tap(() -> game.gameScreen.coinGroup.getChildren().get(2));
		tap(() -> screen("clear_videoButton"));
		// Starting from the 50 coins banked in this test, the video brings the bank to 100.
		waitUntil(() -> data.getCoinNum() == 100);
		// the video gives its coins once per clear panel
		tap(() -> screen("clear_videoButton"));
		assertEquals(100, (int) gl(data::getCoinNum));
		tap(() -> screen("clear_replayButton"));
		waitUntil(() -> (Boolean) screen("isGameStart") && !visible("clearGroup"));
		assertEquals(2, game.gameScreen.getLevel());
		// The replay keeps level 2 and leaves the bank at 0, with getReviveTimes now at 1.
		assertEquals(0, (int) gl(data::getCoinNum));
		assertEquals(1, (int) gl(data::getReviveTimes));

		// one revive used: the run has no revive left, and the replay costs 200
		knifeOnKnife();
		waitForClearPanel();
		// The replay price is read from the private number field of the panel's number widget.
		assertEquals("200", field(screen("clear_replayNumber"), "number"));

		tap(() -> screen("clear_restartButton"));
		waitUntil(() -> game.gameScreen.getLevel() == 1 && (Boolean) screen("isGameStart"));
		// Restart returns to level 1 and sets revive times back to 0.
		assertEquals(0, (int) gl(data::getReviveTimes));

		noThanks();
		tap(() -> screen("clear_storeImage"));
		// The store image leads to the knife selection screen.
		waitUntil(() -> game.getScreen() == game.selectKnifeScreen);
	}

	@Test
	public void aBossKnifeUnlocksPastStageSixAndCanBeEquipped() throws Exception {
		run(() -> {
			// All boss knives start locked and knife 1 is equipped, so any unlock and any equip
			// can be seen.
			for (Data.Flag flag : data.boss_knifes_unlock) {
				flag.set(false);
			}
			data.setCurKnife(1);
			data.resetReviveTimes();
		});
		for (int level : new int[] {6, 13}) {
			play(level, null);
			noThanks();
			Thread.sleep(700);
			// The new-knife panel is expected after level 13's game over only, not after level
			// 6's.
			assertEquals(level == 13, visible("newKnifeGroup"));
		}
		assertTrue(data.boss_knifes_unlock[1].is());

		tap(() -> screen("newKnife_equipButton"));
		// The first equip takes knife 33 while the panel stays up with flag 0 set; the second
		// equip takes knife 32 and closes the panel.
		assertEquals(33, (int) gl(data::getCurKnife));
		assertTrue(data.boss_knifes_unlock[0].is() && visible("newKnifeGroup"));
		tap(() -> screen("newKnife_equipButton"));
		assertEquals(32, (int) gl(data::getCurKnife));
		assertFalse(visible("newKnifeGroup"));
	}

	@Test
	public void bossStagesTurnTheViewAndPlayTheBoss() throws Exception {
		play(5, null);
		assertTrue(screen("isBoss"));
		// The boss stage turns the camera so that its up vector points down, yet the x_image
		// counter must still fall inside the 480 by 800 window.
		assertTrue(gl(() -> game.gameScreen.stage.getCamera().up.y < 0));
		Image counter = screen("x_image");
		assertTrue(counter.getX() > 0 && counter.getRight() < 480 && counter.getY() > 0 && counter.getTop() < 800);
		play(1, null);
		// A normal stage brings the upright camera back.
		assertTrue(gl(() -> game.gameScreen.stage.getCamera().up.y > 0));
	}

	@Test
	public void theKnifeScreenEquipsAKnifeThatTheNextStageUses() throws Exception {
		run(() -> {
			for (Data.Flag flag : data.boss_knifes_unlock) {
				flag.set(false);
			}
			data.boss_knifes_unlock[0].set(true);
			game.setScreen(game.selectKnifeScreen, 1);
		});
		waitUntil(() -> game.getScreen() == game.selectKnifeScreen);
		// the background, the title, 31 knives, boss knife 32, the back button
		assertEquals(35, (int) gl(() -> game.selectKnifeScreen.stage.getActors().size));
		// Actors 2 to 32 are knives 1 to 31, so actor 6 equips knife 5.
		tap(() -> game.selectKnifeScreen.stage.getActors().get(6));
		assertEquals(5, (int) gl(data::getCurKnife));

		play(1, null);
		Image knife = ((Image[]) screen("knifes"))[0];
		// The first knife image on the new stage uses region 5 of the shared knife textures, the
		// knife just equipped.
		assertSame(Assets.instance._public.knifes[5], ((TextureRegionDrawable) knife.getDrawable()).getRegion());
	}

	@Test
	public void progressIsKeptForTheNextStart() throws Exception {
		run(() -> {
			data.addCoinNum(30);
			data.setCurKnife(7);
		});
		// A new LwjglPreferences on the same name reads back what Data saved, as a restart would,
		// including the isRate that setUp set.
		LwjglPreferences restarted = new LwjglPreferences("knifeim");
		assertEquals(30, restarted.getInteger("coins"));
		assertEquals(7, restarted.getInteger("curKnife"));
		assertTrue(restarted.getBoolean("isRate"));
	}

	/** A seed whose draws in show() are these for blocks and coins, then a target that takes coins. */
	private static long seed(int blockDraw, int coinDraw) {
		// Seeds are tried upward from 0 until the first draws match, in the order in which
		// GameScreen's show() is expected to take them.
		for (long seed = 0; ; seed++) {
			Random r = new Random(seed);
			// nextInt(101) gives 0 to 100, a roll against the level's percentage bands.
			if (r.nextInt(101) == blockDraw && r.nextInt(101) == coinDraw) {
				r.nextFloat(); // boss
				r.nextInt(4); // background
				if (r.nextInt(18) < 10) { // the target: its pool skips 14, and from 10 on takes no coins
					return seed;
				}
			}
		}
	}

	@Test
	public void blocksAndCoinsArePickedByTheLevelTablesOdds() throws Exception {
		// level 7's odds of 0, 1 and 2 are 0/40/40 for blocks, 30/40/20 for coins
		play(7, seed(80, 70));
		// The draws sit on band edges: a block draw of 80 closes the 0/40/40 bands and gives 2
		// blocks, while 81 gives 3. A coin draw of 70 closes the 30/40 bands and gives 1 coin,
		// while 71 gives 2.
		assertEquals(2, ((Object[]) screen("blocks")).length);
		assertEquals(1, ((Object[]) screen("coins")).length);
		play(7, seed(81, 71));
		assertEquals(3, ((Object[]) screen("blocks")).length);
		assertEquals(2, ((Object[]) screen("coins")).length);
		// Level 1 is expected to place no blocks.
		play(1, null);
		assertEquals(0, ((Object[]) screen("blocks")).length);
	}
}
