/*
 * Runs one stage of a knife-throwing game: a target body spins in a Box2D world while knives are
 * fired upward one at a time, and each knife either sticks to the target or strikes a stuck knife
 * or block, which ends the attempt. show builds the world, the actors and every overlay panel;
 * render then steps physics and, once a round has started, calls update, updateJoint and
 * updateImage in that order. The contact listener only queues joint definitions in jointDefArray,
 * and updateJoint creates them after the step. When every knife has hit, gameFinish breaks the
 * target and raises level, and gameInit rebuilds the world for the next stage. A failed throw
 * leads to gameRevive while canRevive is set, otherwise to gameOver and the clear panel.
 */
package com.solmevia.knifeim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.ixmelix.gengine.control.ControlAllAds;
import com.solmevia.knifeim.Assets;
import com.solmevia.knifeim.AudioManager;
import com.solmevia.knifeim.Data;
import com.solmevia.knifeim.FlurryManager;
import com.solmevia.knifeim.MyGame;
import com.solmevia.knifeim.PlatformManager;
import com.solmevia.knifeim.actor.Coin;
import com.solmevia.knifeim.actor.Knife;
import com.solmevia.knifeim.actor.ShowNumber;
import com.solmevia.knifeim.actor.Target;
import com.solmevia.knifeim.actor.ZoomButton;
import com.solmevia.knifeim.spine.BossSpine;
import com.solmevia.knifeim.spine.ChipsSpine;
import com.solmevia.knifeim.spine.CoinSpine;
import com.solmevia.knifeim.spine.ShalouSpine;
import com.solmevia.knifeim.spine.ShowSpineActor;
import com.solmevia.knifeim.spine.TargetSpine;

import java.io.PrintStream;

public class GameScreen extends WithOptionScreen{
	/**
	 * Pixels per Box2D metre; every body/actor conversion multiplies or divides by it, e.g. the
	 * target centre at 550 px sits at 1.1 m.
	 */
	private static final float RATE = 500;
	/**
	 * Collision category bits combined by the four filters built in initBody; a fixture pair
	 * collides only when each mask contains the other's category.
	 */
	private static final short COLL = 0x0001;
	private static final short KNIFE = 0x0002;
	private static final short TARGET = 0x0004;
	private static final short RANGE = 0x0008;
	private static final short COIN = 0x0010;
   
    /**
     * index is the knife waiting to be fired; hit_num counts knives that stuck, and updateJoint
     * ends the stage when it equals knife_num; score carries over from stage to stage, because
     * only show resets it.
     */
    private int knife_num,block_num,coin_num,index,score,hit_num;
    /**
     * time drives the speed cycle in update; begin_speed and target_speed are the two ends of that
     * cycle and cur_speed is the value reached in the current frame.
     */
    private float shift_time,target_speed,begin_speed,cur_speed;
	/**
	 * isGamePause only stops world.step; update still runs, which is what lets the revive
	 * countdown tick. isGameFinish keeps gameOver and gameFinish from running twice.
	 */
	private boolean isGameStart, isGameFinish, isGamePause, isBoss;

    private World world;
	/**
	 * isStopShot blocks knifeShoot and a repeated failure while the revive panel is pending;
	 * canRevive picks gameRevive over gameOver and is cleared after the first revive offer.
	 */
	private boolean isStopShot,canRevive;
    private Body outside_rangeBody,targetBody,blockBodys[],coinBodys[];
    private Knife knifes[],blocks[];
    private Target target;
    private Coin coins[];
    private ShowSpineActor knife_hitSpine;
    private Body knifeBodys[];
    /**
     * Filters swapped onto knife fixtures as a knife moves from waiting to flying, to inside the
     * range ring, to stuck, or to bounced off.
     */
    private Filter coll_filter;
    private Filter begin_filter;
    private Filter in_filter;
    private Filter block_filter;
    private float time;
    private Image x_image;
    private Label chanceLabel;
    private ChipsSpine chipsSpine;
    private TargetSpine targetSpine;
    private CoinSpine coinSpines[];
    private BossSpine bossSpine;
    private ShalouSpine revive_shalouSpine;
    private Image bg;
    private Stage bg_stage;
    /**
     * Pool of target skin indices not yet used in this screen session; getBossNum draws from it
     * without repeats.
     */
    private Array<Integer> bossNumArray;
    /**
     * existFixtureArray holds fixtures whose actor updateImage copies from the body. flyBodyArray
     * holds bodies flung when the target breaks. jointDefArray holds joints queued from the
     * contact callback.
     */
    private Array<Fixture> existFixtureArray;
    private Array<Body> flyBodyArray;
    private Array<JointDef> jointDefArray;
    /**
     * Stage number; show reads it, setLevel sets it before the screen is shown, and gameFinish
     * raises it before gameInit builds the next stage.
     */
    private int level = 1;
    private Group passCleanGroup,finishGroup,clearGroup,reviveGroup,pre_rateGroup,rateGroup,newKnifeGroup;
    
    private OrthographicCamera box2dCamera;
    private Box2DDebugRenderer box2dRenderer;
    private Label scoreLabel,stageLabel,clear_stageTextLabel,clear_stageNumLabel,clear_scoreLabel,revive_stageLabel,coinLabel;
    private ZoomButton clear_restartButton,clear_replayButton,clear_videoButton,clear_backButton,revive_continueButton,revive_nothanksButton,
    	pre_rate_yesButton,pre_rate_noButton,rate_rateButton,rate_closeButton, newKnife_equipButton, newKnife_closeButton;
    private Image clear_knifeImage, clear_storeImage,revive_continueText,pre_rateImage, pre_rate_boardImage, rate_boardImage, 
    	rate_textImage, coin_image, newKnife_boardImage, newKnife_knife, newKnife_unlock_textImage;
    private ShowNumber clear_replayNumber;
    private Label revive_stageNumLabel, revive_scoreLabel, revive_countDownLabel, newKnife_titlelabel;
    /**
     * Seconds left on the revive panel; revive_is_countDown decides whether update decrements it.
     */
    private float revive_countDown;
    private boolean revive_is_countDown;
    
    private ShowSpineActor newKnife_effect;
    /**
     * Index into boss_knifes_unlock; the matching texture is knifes[newKnife_num + 32].
     */
    private int newKnife_num;
    /**
     * Coins picked up in this session, 10 per coin; they are added to the stored total only in
     * gameOver.
     */
    private int get_coin_num;
    
    /**
     * begin_coin, cur_coin and coin_time drive the animated coin counter at the end of render.
     */
    int begin_coin;
    int cur_coin;
    float coin_time;
    
    
    public GameScreen(MyGame myGame, SpriteBatch batch) {
		super(myGame, batch);
	} 
    
	@Override
	public void render(float delta) {
		super.render(delta);
		
		bg_stage.act();
		bg_stage.draw();
		
		stage.act();
		
		// Fixed 1/60 s step whatever delta is; while the revive panel pauses the game the bodies
		// freeze, but actors keep animating.
		if (!isGamePause) world.step(1 / 60f, 6, 2);
		box2dCamera.update();

        // Runs after the step so that joints queued by contact callbacks during the step are
        // created now, and actors copy the bodies' final poses.
        if(isGameStart){
            update(delta);
            updateJoint();
            updateImage();
        }
        stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// reward returned from the video on the clear screen
		if (Data.instance.adBackType == 3) {
			Data.instance.adBackType = 0;
			Data.instance.addCoinNum(50);
			// Restarts the counter animation from the value now shown, so the label climbs to the
			// new total over one second instead of jumping.
			begin_coin = cur_coin;
			coin_time = 0f;
		}
		
		// animate the coin counter towards the stored coin amount
		if (coin_time <= 1f) {
			coin_time += delta;
			// Fraction of the one-second animation, eased with exp10Out; e.g. going from 100 to
			// 200, at 0.5 s the eased value is about 0.97 and the label shows 196. Once coin_time
			// passes 1, a is held at 1 so the last frame shows the exact total.
			float a = coin_time/1f;
			if (a < 1f) {
				a = Interpolation.exp10Out.apply(a);
			} else {
				a = 1f;
			}
			cur_coin = (int)(begin_coin + (Data.instance.getCoinNum()-begin_coin)*a);
			coinLabel.setText("" + cur_coin);
		}
	}
	
	public void show(){
		// Builds every actor, body and panel for a fresh run; stage, ui_stage, cover and the
		// option groups come from the superclass.
		super.show();
		// Separate 480x800 stage for the background, so the camera rotation used on boss stages
		// does not turn it.
		bg_stage = new Stage(480, 800, false, batch);
		
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown (InputEvent event, int keycode) {

			// Only the platform's back key takes this path; every key is then handed to the
			// default InputListener handling, whose result is returned.
			if(keycode == PlatformManager.instance.getBackKey()){
			PrintStream out = System.out;
			out.println("stage");
			  // System.out is never null, so this branch is not taken
			  if(out == null){
				  // Closes the topmost overlay in a fixed order: credits, options, pre-rate, rate,
				  // new knife, revive, coin panel, then leaves for the main screen from the clear
				  // panel once it accepts touches.
				  if (credits.isVisible()) {
					  credits.setVisible(false);
					  optionGroup.toFront();
				  } else if (optionGroup.isVisible()) {
					  optionGroup.setVisible(false);
					  cover.setVisible(false);
				  } else if(pre_rateGroup.isVisible()){
					  if (newKnifeGroup.isVisible()) {
						  newKnifeGroup.toFront();
					  } else {
						  cover.setVisible(false);
					  }
					  pre_rateGroup.setVisible(false);
				  } else if(rateGroup.isVisible()){
					  if (newKnifeGroup.isVisible()) {
						  newKnifeGroup.toFront();
					  } else {
						  cover.setVisible(false);
					  }
					  rateGroup.setVisible(false);
				  } else if (newKnifeGroup.isVisible()) {
					  // Walks newKnife_num down in the same way as the new-knife close button.
					  if (newKnife_num > 0) {
						  newKnife_num--;
						  if (!Data.instance.boss_knifes_unlock[newKnife_num].is()) {
							  Data.instance.boss_knifes_unlock[newKnife_num].set(true);
							  newKnife_knife.setDrawable(new TextureRegionDrawable(Assets.instance._public.knifes[newKnife_num + 32]));
						  } else {
							  cover.setVisible(false);
							  newKnifeGroup.setVisible(false);
						  }
					  } else {
						  cover.setVisible(false);
						  newKnifeGroup.setVisible(false);
					  }
				  } else if (reviveGroup.isVisible()) {
					  revive_is_countDown = false;
					  cover.setVisible(false);
					  reviveGroup.setVisible(false);
					  gameOver();
	    		  } else if (coinGroup.isVisible()) {
	    			  cover.setVisible(false);
	    			  coinGroup.setVisible(false);
				  } else if (clearGroup.isVisible() && clearGroup.getTouchable() == Touchable.enabled) {
					  myGame.setScreen(myGame.mainScreen, 1);
	    		  } 
			  }
			}
			return super.keyDown(event, keycode);
			}
			});
		
		// Virtual 480x800 viewport with the aspect ratio kept and the camera centred on it;
		// initWorld later copies this viewport into the Box2D camera, so it must be set first.
		stage.setViewport(480, 800, true);
		stage.getCamera().position.set(240, 400, 0);
		
		boolean viewIsWidth;
		// True when the screen is relatively wider than 480:800, e.g. 1440x1920 gives 3.0 against
		// 2.4, so the background is widened to 1440*800/1920 = 600 units; 1080x1920 gives 2.25
		// against 2.4, and the width stays 480.
		if(Gdx.graphics.getWidth()/480f>=Gdx.graphics.getHeight()/800f){
			viewIsWidth = true;
		}else{
			viewIsWidth = false;
		}
		
		// A touch anywhere on the game stage fires a knife; knifeShoot itself checks whether a
		// throw is allowed.
		stage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				System.out.println("stage: touch down");
				knifeShoot();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		// Per-run counters; gameInit resets index and hit_num again for later stages but leaves
		// score and get_coin_num.
		index = 0;
		hit_num = 0;
		score = 0;
		get_coin_num = 0;
		
		isGameStart = false;
		isGameFinish = false;
		isGamePause = false;
		isStopShot = false;
		
		// A revive is offered only when no revive has been used yet; the replay button raises the
		// revive count, so a replayed run gets no revive offer.
		if(Data.instance.getReviveTimes() == 0){
			canRevive = true;
		}else{
			canRevive = false;
		}
		
		knife_num = Data.instance.getKnifeNum(level);
		
		// Weighted pick of 0 to 3 blocks: num is 0 to 100 inclusive and is compared with the
		// running sums of getBlockProp. With props {50,30,15}, num 40 gives 0 blocks, 70 gives 1,
		// 90 gives 2 and 97 gives 3.
		int num = MathUtils.random(0, 100);
		System.out.println(Data.instance.getBlockProp(level)[0]);
		 if(num <= Data.instance.getBlockProp(level)[0]){
			block_num = 0;
		}else if(num <= Data.instance.getBlockProp(level)[0] + Data.instance.getBlockProp(level)[1]){
			block_num = 1;
		}else if(num <= Data.instance.getBlockProp(level)[0] + Data.instance.getBlockProp(level)[1] + Data.instance.getBlockProp(level)[2]){
			block_num = 2;
		}else{
			block_num = 3;
		}
		
		// Same cumulative pick for 0 to 3 coins, using getCoinProp.
		num = MathUtils.random(0, 100);
		if(num <= Data.instance.getCoinProp(level)[0]){
			coin_num = 0;
		}else if(num <= Data.instance.getCoinProp(level)[0] + Data.instance.getCoinProp(level)[1]){
			coin_num = 1;
		}else if(num <= Data.instance.getCoinProp(level)[0] + Data.instance.getCoinProp(level)[1] + Data.instance.getCoinProp(level)[2]){
			coin_num = 2;
		}else{
			coin_num = 3;
		}
		
		// getBossPro is a percentage, turned into a probability for randomBoolean.
		isBoss = MathUtils.randomBoolean(Data.instance.getBossPro(level)/100f);

		// time starts far beyond any shift window, so update leaves the speed alone until
		// gameStart resets time to 0. The shift time is stored in milliseconds and converted to
		// seconds here.
		time = 10000f;
		begin_speed = Data.instance.getSpeed(level);
		cur_speed = begin_speed;
		shift_time = Data.instance.getShiftTime(level)/1000f;
		target_speed = Data.instance.getShiftSpeed(level);

        // Fills the skin pool with 0 to 18 except 14, giving 18 entries.
        bossNumArray = new Array<Integer>();
        for(int i = 0; i < 19 ; i ++){
            if(i != 14){
                bossNumArray.add(i);
            }
        }
		
		// One of four background textures at random, then centred on the 480x800 view.
		bg = new Image(Assets.instance.game.bgs[MathUtils.random(0, 3)]);
		if(viewIsWidth){
			bg.setWidth(Gdx.graphics.getWidth()*800/Gdx.graphics.getHeight());
		}else{
			bg.setWidth(480f);
		}
		bg.setPosition(240f-bg.getWidth()/2, 400f-bg.getHeight()/2);
		bg_stage.addActor(bg);
		
		// Holds every per-stage actor, so gameInit can drop them all with one clear and fade the
		// new set in together.
		passCleanGroup = new Group();
		stage.addActor(passCleanGroup);
		
		// Knives start transparent and drawn 15 px below their bodies; knifePrepare fades in only
		// the knife at index and lifts it by those 15 px.
		knifes = new Knife[knife_num];
        for(int i = 0 ; i < knifes.length; i ++){
    		knifes[i] = new Knife(Assets.instance._public.knifes[Data.instance.getCurKnife()]);
    		knifes[i].setOrigin(knifes[i].getWidth()/2, knifes[i].getHeight()/2);
    		knifes[i].setScale(0.8f);
    		knifes[i].getColor().a = 0f;
    		knifes[i].setTag("knife");
    		passCleanGroup.addActor(knifes[i]);
    	}
		// Blocks use the first knife texture and carry the tag "block", which the contact listener
		// uses to tell them from thrown knives.
		blocks = new Knife[block_num];
        for(int i = 0 ; i < blocks.length; i ++){
    		blocks[i] = new Knife(Assets.instance._public.knifes[0]);
    		blocks[i].setOrigin(blocks[i].getWidth()/2, blocks[i].getHeight()/2);
    		blocks[i].setScale(0.8f);
    		blocks[i].setTag("block");
    		passCleanGroup.addActor(blocks[i]);
    	}
		
		// The chips skin, target image and target spine all use ball_num; skins 10 and above get
		// no coins.
		int ball_num = getBossNum();
		if(ball_num>=10){
			coin_num = 0;
		}
		
		chipsSpine = new ChipsSpine(myGame.polygonBatch,Assets.instance.gameSpine.chipsData);
		passCleanGroup.addActor(chipsSpine);
		chipsSpine.setSkin(ball_num);
		
		target = new Target(Assets.instance.game.balls[ball_num]);
		target.setOrigin(target.getWidth()/2, target.getHeight()/2);
		passCleanGroup.addActor(target);
		
		targetSpine = new TargetSpine(myGame.polygonBatch,Assets.instance.gameSpine.ballData[ball_num]);
		passCleanGroup.addActor(targetSpine);
		// gameInit is handed to targetSpine.Complete, and nothing else in this class calls
		// gameInit, so the next stage is built only through this callback.
		targetSpine.Complete(new Runnable() {
			@Override
			public void run() {
				gameInit();
			}
		});
		
		knife_hitSpine = new ShowSpineActor(myGame.polygonBatch,Assets.instance.gameSpine.knife_hitData);
		stage.addActor(knife_hitSpine);
		
		// coins[i] and coinSpines[i] are paired by index; the contact listener plays a coin's
		// spine when that coin is collected.
		coins = new Coin[coin_num];
        for(int i = 0 ; i < coins.length; i ++){
        	coins[i] = new Coin(Assets.instance._public.coin_image);
    		coins[i].setOrigin(coins[i].getWidth()/2, coins[i].getHeight()/2);
    		passCleanGroup.addActor(coins[i]);
    	}
        
        coinSpines = new CoinSpine[coin_num];
        for(int i = 0 ; i < coinSpines.length; i ++){
        	coinSpines[i] = new CoinSpine(myGame.polygonBatch, Assets.instance.gameSpine.coinData);
        	coins[i].setCoinSpine(coinSpines[i]);
        	passCleanGroup.addActor(coinSpines[i]);
    	}
        
        // Placed on ui_stage, so the boss effect is not turned by the game stage's camera.
        bossSpine = new BossSpine(myGame.polygonBatch, Assets.instance.gameSpine.bossData);
        bossSpine.setPosition(0,0);
        ui_stage.addActor(bossSpine);

		// These arrays must exist before initBody fills them; existFixtureArray order is knives,
		// then blocks, then coins.
		existFixtureArray = new Array<Fixture>();
		flyBodyArray = new Array<Body>();
		jointDefArray = new Array<JointDef>();
		
		// initWorld creates the world and its contact listener; initBody needs that world and the
		// actors built above, since fixtures store them as user data.
		initWorld();
		initBody();
		
		finishGroup = new Group();
		ui_stage.addActor(finishGroup);
		
		Label.LabelStyle scoreStyle = new Label.LabelStyle();
		scoreStyle.font = Assets.instance.font_32;
		
		Label.LabelStyle scoreStyle2 = new Label.LabelStyle();
		scoreStyle2.font = Assets.instance.font_48;
		
		// HUD in the top-left corner: the stage label 10 px below the top edge and the score just
		// beneath it.
		scoreLabel = new Label(score+"", scoreStyle2);
		scoreLabel.setAlignment(Align.left);
		finishGroup.addActor(scoreLabel);
		
		stageLabel = new Label("STAGE "+level, scoreStyle);
		stageLabel.setAlignment(Align.left);
		stageLabel.setPosition(15, 800-stageLabel.getHeight()-10);
		
		scoreLabel.setPosition(stageLabel.getX(), stageLabel.getY()-scoreLabel.getHeight());
		finishGroup.addActor(stageLabel);

		// Keeps the counter animation off; only a reward or a replay resets coin_time.
		coin_time = 10000;
		cur_coin = Data.instance.getCoinNum();
		begin_coin = cur_coin;
		coin_image = new Image(Assets.instance._public.coin_image);
		// Places the coin icon at the top-right, the right-aligned amount 10 px to its left, and
		// then moves the icon to line up vertically with the label's centre.
		coin_image.setPosition(480-10-coin_image.getWidth(),0);
		ui_stage.addActor(coin_image);

		Label.LabelStyle coinStyle = new Label.LabelStyle();
		coinStyle.font = Assets.instance.font_32;
		coinStyle.fontColor = Color.valueOf("eedd15");
		coinLabel = new Label("" + cur_coin, coinStyle);
		coinLabel.setAlignment(Align.right);
		coinLabel.setPosition(coin_image.getX()-10-coinLabel.getWidth(), 800-10-coinLabel.getHeight());
		coin_image.setPosition(480-10-coin_image.getWidth(), coinLabel.getY()-coinLabel.getHeight()/2+coin_image.getHeight()/2);
		ui_stage.addActor(coinLabel);
		
		x_image = new Image(Assets.instance.game.x_image);
		// Places the remaining-knives marker 30 px right of the waiting knife. Boss stages turn
		// the camera 180 degrees, and the knife sits on the centre line x = 240, so only y is
		// mirrored: a knife at 190 px is shown at 610.
		if(isBoss){
			x_image.setPosition(knifeBodys[0].getPosition().x*RATE+30, 800-knifeBodys[0].getPosition().y*RATE-x_image.getHeight()/2);
		}else{
			x_image.setPosition(knifeBodys[0].getPosition().x*RATE+30, knifeBodys[0].getPosition().y*RATE-x_image.getHeight()/2);
		}
		finishGroup.addActor(x_image);
		
		// Knives left to throw, knife_num minus index.
		chanceLabel = new Label((knife_num-index)+"", scoreStyle2);
		chanceLabel.setAlignment(Align.left);
		chanceLabel.setPosition(x_image.getRight()+10, x_image.getY()+x_image.getHeight()/2-chanceLabel.getHeight()/2);
		finishGroup.addActor(chanceLabel);
		
		// The clear panel starts one full screen below the view; gameOver slides it up by 800 to y
		// = 0.
		clearGroup = new Group();
		clearGroup.setY(-800);
		ui_stage.addActor(clearGroup);
		clearGroup.setVisible(false);
		
		clear_stageTextLabel = new Label("STAGE", scoreStyle);
		clear_stageTextLabel.setPosition(240-clear_stageTextLabel.getWidth()/2, 700-clear_stageTextLabel.getHeight());
		clearGroup.addActor(clear_stageTextLabel);
		
		Label.LabelStyle clear_stageNumStyle = new Label.LabelStyle();
		clear_stageNumStyle.font = Assets.instance.font_100;
		clear_stageNumLabel = new Label(""+level, clear_stageNumStyle);
		clear_stageNumLabel.setPosition(240-clear_stageNumLabel.getWidth()/2, clear_stageTextLabel.getY()-5-clear_stageNumLabel.getHeight());
		clear_stageNumLabel.setAlignment(Align.center);
		clearGroup.addActor(clear_stageNumLabel);
		
		clear_scoreLabel = new Label("SCORE "+score, scoreStyle);
		clear_scoreLabel.setPosition(240-clear_scoreLabel.getWidth()/2, clear_stageNumLabel.getY()-5-clear_scoreLabel.getHeight());
		clear_scoreLabel.setAlignment(Align.center);
		clearGroup.addActor(clear_scoreLabel);
		
		clear_knifeImage = new Image(Assets.instance._public.knifes[Data.instance.getCurKnife()]);
		// The knife image is turned -90 degrees, so its width becomes its height on screen; the
		// layout uses getWidth for that reason, and the store icon is offset by half width plus
		// half height to sit just right of it.
		clear_knifeImage.setPosition(240-clear_knifeImage.getWidth()/2, clear_scoreLabel.getY()-100-clear_knifeImage.getWidth());
		clear_knifeImage.setOrigin(clear_knifeImage.getWidth()/2, clear_knifeImage.getHeight()/2);
		clear_knifeImage.setRotation(-90);
		clearGroup.addActor(clear_knifeImage);
		clear_knifeImage.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			myGame.setScreen(myGame.selectKnifeScreen, 1);
			}
    	});
		clear_storeImage = new Image(Assets.instance._public.store_image);
		clear_storeImage.setPosition(clear_knifeImage.getX()+clear_knifeImage.getWidth()/2+clear_knifeImage.getHeight()/2, clear_knifeImage.getY()+clear_knifeImage.getHeight()/2-clear_storeImage.getHeight()/2);
		clearGroup.addActor(clear_storeImage);
		clear_storeImage.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			myGame.setScreen(myGame.selectKnifeScreen, 1);
			}
    	});
		
		ImageTextButton.ImageTextButtonStyle clear_restartStyle = new ImageTextButton.ImageTextButtonStyle();
		NinePatch patch = new NinePatch(Assets.instance._public.button_green,1,1,1,1);
		patch.setMiddleWidth(272);
		patch.setMiddleHeight(93);
		clear_restartStyle.up = new Image(patch).getDrawable();
		clear_restartStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.restart_image);
		clear_restartStyle.font = Assets.instance.font_32;
		clear_restartButton = new ZoomButton("STAGE 1", clear_restartStyle, 0, 0, 0, -16);
		clear_restartButton.setPosition(240-clear_restartButton.getWidth()/2, clear_scoreLabel.getY()-115-clear_restartButton.getHeight());
		clearGroup.addActor(clear_restartButton);
		// Starts over at stage 1 and clears the revive count, so the next run may be offered a
		// revive again.
		clear_restartButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			Data.instance.resetReviveTimes();
    			myGame.gameScreen.setLevel(1);
    			myGame.setScreen(myGame.gameScreen, 1);
			}
    	});
		
		ImageTextButton.ImageTextButtonStyle clear_replayStyle = new ImageTextButton.ImageTextButtonStyle();
		clear_replayStyle.up = new TextureRegionDrawable(Assets.instance.game.button_orange);
		clear_replayStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.replay_image);
		clear_replayStyle.font = Assets.instance.font_32;
		clear_replayButton = new ZoomButton("STAGE "+level, clear_replayStyle, 0, 0, 0, -16);
		clear_replayButton.setPosition(240-clear_replayButton.getWidth()/2, clear_restartButton.getY()-10-clear_replayButton.getHeight());
		clearGroup.addActor(clear_replayButton);
		clear_replayButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			// A replay costs 100 * 2^reviveTimes coins: 100, then 200, then 400. On success
    			// the revive count rises and the same level restarts; without enough coins the
    			// coin-shortage panel opens.
    			if (Data.instance.spendCoin((int)Math.pow(2,Data.instance.getReviveTimes())*100)) {
    				begin_coin = cur_coin;
    				// With coin_time at 1, render runs the counter once more, and since the
    				// fraction is then past 1 it snaps the label to the reduced total.
    				coin_time = 1f;
    				Data.instance.addReviveTimes();
    				myGame.gameScreen.setLevel(level);
    				myGame.setScreen(myGame.gameScreen, 1);
    			} else {
    				showCoinLostGroup();
    			}
			}
    	});
		// Shows the replay price; gameOver sets it to the current price.
		clear_replayNumber = new ShowNumber(Assets.instance.game.coin_numbers, 1);
		clear_replayNumber.setPosition(clear_replayButton.getX()+182, clear_replayButton.getY()+53);
		clear_replayNumber.setTouchable(Touchable.disabled);
		clearGroup.addActor(clear_replayNumber);
		clear_replayNumber.setNumber(100);
		
		ImageButton.ImageButtonStyle clear_videoStyle = new ImageButton.ImageButtonStyle();
		NinePatch patch2 = new NinePatch(Assets.instance._public.button_yellow,1,1,1,1);
		patch2.setMiddleWidth(272);
		patch2.setMiddleHeight(93);
		clear_videoStyle.up = new Image(patch2).getDrawable();
		clear_videoStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.video_image);
		clear_videoButton = new ZoomButton(clear_videoStyle);
		clear_videoButton.setPosition(240-clear_videoButton.getWidth()/2, clear_replayButton.getY()-10-clear_videoButton.getHeight());
		
		clearGroup.addActor(clear_videoButton);
		clear_videoButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
				Gdx.app.error("tester", "VIDEO1");

				ControlAllAds.showPopupInApp();
				// adBackType 3 is read in render, which adds 50 coins. The button then goes, so
				// each clear panel gives the video reward once.
				Data.instance.adBackType = 3;
				clear_videoButton.setVisible(false);
			}
    	});
		
		// Back-to-menu button, kept hidden and transparent until gameOver fades it in.
		Button.ButtonStyle clear_backStyle = new Button.ButtonStyle();
		clear_backStyle.up = new TextureRegionDrawable(Assets.instance._public.back_image);
		clear_backButton = new ZoomButton(clear_backStyle);
		clear_backButton.setZoomIn();
		clear_backButton.setPosition(10, 790-clear_backButton.getHeight());
		clear_backButton.getColor().a = 0;
		clear_backButton.setVisible(false);
		ui_stage.addActor(clear_backButton);
		clear_backButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			myGame.setScreen(myGame.mainScreen, 1);
			}
    	});
		
		reviveGroup = new Group();
		ui_stage.addActor(reviveGroup);
		reviveGroup.setVisible(false);
		
		revive_stageLabel = new Label("STAGE", scoreStyle);
		revive_stageLabel.setPosition(240-revive_stageLabel.getWidth()/2, 710);
		reviveGroup.addActor(revive_stageLabel);
		
		Label.LabelStyle revive_stageNumStyle = new Label.LabelStyle();
		revive_stageNumStyle.font = Assets.instance.font_100;
		revive_stageNumLabel = new Label(""+level, revive_stageNumStyle);
		revive_stageNumLabel.setPosition(240-revive_stageNumLabel.getWidth()/2, revive_stageLabel.getY()-5-revive_stageNumLabel.getHeight());
		revive_stageNumLabel.setAlignment(Align.center);
		reviveGroup.addActor(revive_stageNumLabel);
		
		revive_scoreLabel = new Label("SCORE "+score, scoreStyle);
		revive_scoreLabel.setPosition(240-revive_scoreLabel.getWidth()/2, revive_stageNumLabel.getY()-5-revive_scoreLabel.getHeight());
		revive_scoreLabel.setAlignment(Align.center);
		reviveGroup.addActor(revive_scoreLabel);
		
		revive_continueText = new Image(Assets.instance.game.continue_text);
		revive_continueText.setPosition(240-revive_continueText.getWidth()/2, revive_scoreLabel.getY()-10-revive_continueText.getHeight());
		reviveGroup.addActor(revive_continueText);
		
		Label.LabelStyle revive_countDownStyle = new Label.LabelStyle();
		revive_countDownStyle.font = Assets.instance.font_220;
		revive_countDownStyle.fontColor = Color.valueOf("eedd15");
		// Starts at 11 so the first value shown is (int)10.99 = 10; update turns the label to a
		// second colour below 6 and ends the game below 1.
		revive_countDown = 11;
		revive_is_countDown = false;
		revive_countDownLabel = new Label("" + (int)revive_countDown , revive_countDownStyle);
		revive_countDownLabel.setAlignment(Align.center);
		revive_countDownLabel.setPosition(240-revive_countDownLabel.getWidth()/2, revive_continueText.getY()-revive_countDownLabel.getHeight());
		reviveGroup.addActor(revive_countDownLabel);
		
		revive_shalouSpine = new ShalouSpine(myGame.polygonBatch, Assets.instance.gameSpine.shalouData);
		revive_shalouSpine.setPosition(revive_countDownLabel.getRight() + 60, revive_countDownLabel.getY()+40);
		reviveGroup.addActor(revive_shalouSpine);
		// The ShalouSpine animation starts now, while its panel is still hidden.
		revive_shalouSpine.show();
		
		ImageButton.ImageButtonStyle revive_continueStyle = new ImageButton.ImageButtonStyle();
		revive_continueStyle.up = new TextureRegionDrawable(Assets.instance.game.bg_green2);
		revive_continueStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.continue_image);
		revive_continueButton = new ZoomButton(revive_continueStyle);
		revive_continueButton.setPosition(32, revive_countDownLabel.getY()-revive_continueButton.getHeight());
		reviveGroup.addActor(revive_continueButton);
		revive_continueButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			// Stops the countdown and sets adBackType 1; update picks that value up on a later
    			// frame and calls gameResume, and until then the panel stays up with the countdown
    			// frozen.
    			revive_is_countDown = false;
    			Data.instance.adBackType = 1;

				Gdx.app.error("tester", "VIDEO4");

				ControlAllAds.showPopupInApp();
			}
    	});
		
		ImageButton.ImageButtonStyle revive_nothanksStyle = new ImageButton.ImageButtonStyle();
		revive_nothanksStyle.up = new TextureRegionDrawable(Assets.instance.game.bg_red);
		revive_nothanksStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.nothanks_image);
		revive_nothanksButton = new ZoomButton(revive_nothanksStyle);
		revive_nothanksButton.setPosition(revive_continueButton.getRight()+30, revive_continueButton.getY());
		reviveGroup.addActor(revive_nothanksButton);
		revive_nothanksButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			// Declining the revive goes straight to gameOver, as the countdown does when it
    			// runs out.
    			revive_is_countDown = false;
    			cover.setVisible(false);
				reviveGroup.setVisible(false);
				gameOver();
			}
    	});
		
		// Asks whether the player will rate; yes opens the rate panel, no closes it.
		pre_rateGroup = new Group();
		ui_stage.addActor(pre_rateGroup);
		pre_rateGroup.setVisible(false);
		
		pre_rate_boardImage = new Image(Assets.instance.game.bg_orange);
        pre_rate_boardImage.setPosition(240-pre_rate_boardImage.getWidth()/2, 420-pre_rate_boardImage.getHeight()/2);
        pre_rateGroup.addActor(pre_rate_boardImage);

		pre_rateImage = new Image(Assets.instance.game.pre_rate_image);
        pre_rateImage.setPosition(pre_rate_boardImage.getX()+pre_rate_boardImage.getWidth()/2-pre_rateImage.getWidth()/2, pre_rate_boardImage.getTop()-20-pre_rateImage.getHeight());
        pre_rateGroup.addActor(pre_rateImage);
		
        ImageButton.ImageButtonStyle pre_rate_yesStyle = new ImageButton.ImageButtonStyle();
        pre_rate_yesStyle.up = new TextureRegionDrawable(Assets.instance._public.exit_yes);
        pre_rate_yesButton = new ZoomButton(pre_rate_yesStyle);
        pre_rate_yesButton.setPosition(pre_rate_boardImage.getX()+25, pre_rate_boardImage.getY()+30);
        pre_rateGroup.addActor(pre_rate_yesButton);
        pre_rate_yesButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			pre_rateGroup.setVisible(false);
    			rateGroup.toFront();
    			rateGroup.setVisible(true);
			}
    	});
        
        ImageButton.ImageButtonStyle pre_rate_noStyle = new ImageButton.ImageButtonStyle();
        pre_rate_noStyle.up = new TextureRegionDrawable(Assets.instance._public.exit_no);
        pre_rate_noButton = new ZoomButton(pre_rate_noStyle);
        pre_rate_noButton.setPosition(pre_rate_boardImage.getRight() - 25 - pre_rate_noButton.getWidth(), pre_rate_yesButton.getY());
        pre_rateGroup.addActor(pre_rate_noButton);
        pre_rate_noButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			// The cover stays up when the new-knife panel is also open; that panel is then
    			// brought to the front instead.
    			if (newKnifeGroup.isVisible()) {
    				newKnifeGroup.toFront();
    			} else {
	    			cover.setVisible(false);
    			}
	    		pre_rateGroup.setVisible(false);
			}
    	});
		
		rateGroup = new Group();
		ui_stage.addActor(rateGroup);
		rateGroup.setVisible(false);
		
		rate_boardImage = new Image(Assets.instance.game.bg_orange);
        rate_boardImage.setPosition(240-rate_boardImage.getWidth()/2, 420-rate_boardImage.getHeight()/2);
        rateGroup.addActor(rate_boardImage);
        
        rate_textImage = new Image(Assets.instance.game.rate_board);
        rate_textImage.setPosition(rate_boardImage.getX()+rate_boardImage.getWidth()/2-rate_textImage.getWidth()/2, rate_boardImage.getTop()-rate_textImage.getHeight()-35);
        rateGroup.addActor(rate_textImage);
        
        ImageButton.ImageButtonStyle rate_rateStyle = new ImageButton.ImageButtonStyle();
        rate_rateStyle.up = new TextureRegionDrawable(Assets.instance._public.button_green);
        rate_rateStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.rate_image);
        rate_rateButton = new ZoomButton(rate_rateStyle);
        rate_rateButton.setPosition(rate_boardImage.getX()+rate_boardImage.getWidth()/2-rate_rateButton.getWidth()/2, rate_boardImage.getY()+35);
        rateGroup.addActor(rate_rateButton);
        rate_rateButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
				if (newKnifeGroup.isVisible()) {
					newKnifeGroup.toFront();
				} else {
	    			cover.setVisible(false);
				}
	    		rateGroup.setVisible(false);
	    		PlatformManager.instance.rate();
			}
    	});
        
        Button.ButtonStyle rate_closeStyle = new Button.ButtonStyle();
        rate_closeStyle.up = new TextureRegionDrawable(Assets.instance.game.rate_close);
        rate_closeButton = new ZoomButton(rate_closeStyle);
        rate_closeButton.setZoomIn();
        rate_closeButton.setPosition(rate_boardImage.getRight()-10-rate_closeButton.getWidth(), rate_boardImage.getTop()-10-rate_closeButton.getHeight());
        rateGroup.addActor(rate_closeButton);
        rate_closeButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			if (newKnifeGroup.isVisible()) {
    				newKnifeGroup.toFront();
    			} else {
	    			cover.setVisible(false);
    			}
	    		rateGroup.setVisible(false);
			}
    	});
        
        // Shows an unlocked boss knife; boss knife textures start at index 32 of the knife
        // textures, one per boss_knifes_unlock entry.
        newKnifeGroup = new Group();
		ui_stage.addActor(newKnifeGroup);
		newKnifeGroup.setVisible(false);

		newKnife_boardImage = new Image(Assets.instance.game.bg_orange);
		newKnife_boardImage.setPosition(240-newKnife_boardImage.getWidth()/2, 420-newKnife_boardImage.getHeight()/2);
		newKnifeGroup.addActor(newKnife_boardImage);

		newKnife_titlelabel = new Label("NEW KNIFE!", scoreStyle);
		newKnife_titlelabel.setPosition(newKnife_boardImage.getX()+newKnife_boardImage.getWidth()/2-newKnife_titlelabel.getWidth()/2,
										newKnife_boardImage.getY()+newKnife_boardImage.getHeight()-newKnife_titlelabel.getHeight()-25);
		newKnifeGroup.addActor(newKnife_titlelabel);

		newKnife_num = 0;
		newKnife_knife = new Image(Assets.instance._public.knifes[newKnife_num + 32]);
		newKnife_knife.setPosition(newKnife_boardImage.getX()+newKnife_boardImage.getWidth()/2-newKnife_knife.getWidth()/2,
								   newKnife_boardImage.getY()+newKnife_boardImage.getHeight()-220);
		newKnife_knife.setOrigin(newKnife_knife.getWidth()/2, newKnife_knife.getHeight()/2);
		newKnife_knife.setRotation(-90);
		newKnifeGroup.addActor(newKnife_knife);

		newKnife_effect = new ShowSpineActor(myGame.polygonBatch, Assets.instance._publicSpine.knife_effect_upData);
		newKnife_effect.setPosition(newKnife_boardImage.getX()+newKnife_boardImage.getWidth()/2, newKnife_knife.getY()+newKnife_knife.getHeight()/2 - 5);
		newKnifeGroup.addActor(newKnife_effect);
		newKnife_effect.show("animation", true);

		newKnife_unlock_textImage = new Image(Assets.instance.game.unlock_text);
		newKnife_unlock_textImage.setPosition(newKnife_boardImage.getX()+newKnife_boardImage.getWidth()/2-newKnife_unlock_textImage.getWidth()/2,
											  newKnife_boardImage.getY()+160);
		newKnifeGroup.addActor(newKnife_unlock_textImage);

		ImageButton.ImageButtonStyle newKnife_equipStyle = new ImageButton.ImageButtonStyle();
		newKnife_equipStyle.up = new TextureRegionDrawable(Assets.instance._public.button_green);
		newKnife_equipStyle.imageUp = new TextureRegionDrawable(Assets.instance.game.equip_image);
		newKnife_equipButton = new ZoomButton(newKnife_equipStyle);
		newKnife_equipButton.setPosition(newKnife_boardImage.getX()+newKnife_boardImage.getWidth()/2-newKnife_equipButton.getWidth()/2, newKnife_boardImage.getY()+35);
		newKnifeGroup.addActor(newKnife_equipButton);
		newKnife_equipButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
				// Equips the knife shown, then steps newKnife_num down one. A lower knife still
				// locked is unlocked and shown next; one already unlocked, or reaching index 0,
				// closes the panel. E.g. from 2: knife 34 is equipped, then 33 is shown if it was
				// locked.
				Data.instance.setCurKnife(newKnife_num + 32);
				if (newKnife_num > 0) {
					newKnife_num--;
					if (!Data.instance.boss_knifes_unlock[newKnife_num].is()) {
						Data.instance.boss_knifes_unlock[newKnife_num].set(true);
						newKnife_knife.setDrawable(new TextureRegionDrawable(Assets.instance._public.knifes[newKnife_num + 32]));
					} else {
						cover.setVisible(false);
						newKnifeGroup.setVisible(false);
					}
				} else {
					cover.setVisible(false);
					newKnifeGroup.setVisible(false);
				}
			}
    	});

		Button.ButtonStyle newKnife_closeStyle = new Button.ButtonStyle();
		newKnife_closeStyle.up = new TextureRegionDrawable(Assets.instance.game.rate_close);
		newKnife_closeButton = new ZoomButton(newKnife_closeStyle);
		newKnife_closeButton.setZoomIn();
		newKnife_closeButton.setPosition(newKnife_boardImage.getRight()-10-newKnife_closeButton.getWidth(), newKnife_boardImage.getTop()-10-newKnife_closeButton.getHeight());
		newKnifeGroup.addActor(newKnife_closeButton);
		newKnife_closeButton.addListener(new ClickListener(){
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
				// Close follows the same step-down as equip but leaves the current knife
				// unchanged.
				if (newKnife_num > 0) {
					newKnife_num--;
					if (!Data.instance.boss_knifes_unlock[newKnife_num].is()) {
						Data.instance.boss_knifes_unlock[newKnife_num].set(true);
						newKnife_knife.setDrawable(new TextureRegionDrawable(Assets.instance._public.knifes[newKnife_num + 32]));
					} else {
						cover.setVisible(false);
						newKnifeGroup.setVisible(false);
					}
				} else {
					cover.setVisible(false);
					newKnifeGroup.setVisible(false);
				}
			}
    	});

		AudioManager.instance.play(Assets.instance.gameAudio.music_fight);
		
		// Unlike gameInit, the first stage of a run starts at once, with no drop-in animation.
		gameStart();
		
		// Analytics events through FlurryManager: a first-play event only while this level's
		// firstIn flag is unset, and a play event every time.
		if(!Data.instance.firstIn[level-1].is()){
			FlurryManager.instance.log("Level", "level_FirstPlay", "level_FirstPlay_" + level);
		}
		FlurryManager.instance.log("Level", "level_play", "level_play_" + level);

		if (isBoss) {
			bossSpine.show();
			// The stage camera is kept between runs, so its current up vector decides the turn: a
			// boss stage ends upside down and any other stage ends upright.
			if (stage.getCamera().up.y > 0) {
				stage.getCamera().rotate(stage.getCamera().direction, 180);
			} else {
				stage.getCamera().rotate(stage.getCamera().direction, 0);
			}
		} else {
			if (stage.getCamera().up.y > 0) {
				stage.getCamera().rotate(stage.getCamera().direction, 0);
			} else {
				stage.getCamera().rotate(stage.getCamera().direction, 180);
			}
		}

	}
	
	@Override
	public void dispose() {
		super.dispose();
		world.dispose();
		if (box2dRenderer != null) box2dRenderer.dispose();
	}

	private void initWorld(){
    	
    	// Gravity of -9.8 m/s² pulls loose knives, blocks and coins down once they are free.
    	world = new World(new Vector2(0, -9.8f), true);
    	// The listener reads getUserData().getClass() on both fixtures, so every fixture needs
    	// user data: initBody sets actors, or "range" for the ring. It only sets filters, effects
    	// and counters, and queues joints; creating joints is left to updateJoint because Box2D
    	// locks the world during callbacks.
    	world.setContactListener(new ContactListener(){
			@Override
			public void beginContact(Contact contact) {
				Fixture fixtureA = contact.getFixtureA();
                Fixture fixtureB = contact.getFixtureB();
                // Two fixtures tagged "knife": fixture B is switched to coll_filter, which
                // collides only with COLL bodies, and gets a small off-centre impulse (whose wake
                // flag wakes it again) so it tips and falls. The hit effect plays at the first
                // contact point in pixels.
                if(fixtureA.getUserData().getClass().equals(Knife.class) && fixtureB.getUserData().getClass().equals(Knife.class) ){
                    if(((Knife)fixtureA.getUserData()).getTag().equals("knife") && ((Knife)fixtureB.getUserData()).getTag().equals("knife")){
                        fixtureB.setFilterData(coll_filter);
                        fixtureB.getBody().setAwake(false);
                        fixtureB.getBody().applyLinearImpulse(0, -0.01f, 0, 0.4f, true);
                        knife_hitSpine.setPosition(contact.getWorldManifold().getPoints()[0].x*RATE, contact.getWorldManifold().getPoints()[0].y*RATE);
                        knife_hitSpine.show("animation", false);
                        System.out.println("Over 1");
            			// gameRevive sets isStopShot at once, so a further clash during the revive
            			// delay does not open a second panel or end the game.
            			if(!isStopShot){
            				if(canRevive){
            					gameRevive();
            				}else{
            					gameOver();
            				}
        				}
                        AudioManager.instance.play(Assets.instance.gameAudio.sound_stab_fail);
                    }else if(((Knife)fixtureA.getUserData()).getTag().equals("block") && ((Knife)fixtureB.getUserData()).getTag().equals("knife")){
                    	fixtureB.setFilterData(coll_filter);
                    	fixtureB.getBody().setAwake(false);
                    	fixtureB.getBody().applyLinearImpulse(0, -0.01f, 0, 0.4f, true);
                    	knife_hitSpine.setPosition(contact.getWorldManifold().getPoints()[0].x*RATE, contact.getWorldManifold().getPoints()[0].y*RATE);
                        knife_hitSpine.show("animation", false);
                        System.out.println("Over 2");
                        if(!isStopShot){
            				if(canRevive){
            					gameRevive();
            				}else{
            					gameOver();
            				}
        				}
                        AudioManager.instance.play(Assets.instance.gameAudio.sound_stab_fail);
                    }
                }
                // Coins are sensors, so a knife passes through them. The visibility check counts
                // each coin once, 10 per coin; the label shows the stored total plus the amount
                // collected, which is saved only in gameOver.
                if(fixtureA.getUserData().getClass().equals(Coin.class) && fixtureB.getUserData().getClass().equals(Knife.class) ){
                	Coin coin = (Coin)fixtureA.getUserData();
                	if(coin.isVisible()){
                		coin.setVisible(false);
                		coin.getCoinSpine().setPosition(fixtureA.getBody().getPosition().x*RATE, fixtureA.getBody().getPosition().y*RATE);
                		coin.getCoinSpine().show();
                		get_coin_num += 10;
                		coinLabel.setText("" + (Data.instance.getCoinNum()+get_coin_num));
                		AudioManager.instance.play(Assets.instance.gameAudio.sound_coin);
                	}
                }
                // A knife entering the 120 px ring switches to in_filter (category COLL), so later
                // knives collide with it. A prismatic joint along the vertical axis through the
                // target centre is queued, with collideConnected so that the knife still touches
                // the target and the Target branch below fires.
                if(fixtureA.getUserData().getClass().equals(Knife.class) && fixtureB.getUserData().equals("range")){
                    fixtureA.setFilterData(in_filter);
                    
                    PrismaticJointDef jointDef = new PrismaticJointDef();
        			jointDef.initialize(fixtureA.getBody(), targetBody, targetBody.getPosition(), new Vector2(0, 1));
        			jointDef.collideConnected = true;
        			jointDefArray.add(jointDef);
                }
                // Knife meets target: it scores, switches to block_filter so that it only collides
                // with later knives, and queues a weld at the knife's centre. Its body joins
                // flyBodyArray, to be flung when the target breaks.
                if(fixtureA.getUserData().getClass().equals(Knife.class) && fixtureB.getUserData().getClass().equals(Target.class)){
                	hit();
                	
                	fixtureA.setFilterData(block_filter);
                	
                	WeldJointDef jointDef = new WeldJointDef();
        			jointDef.initialize(fixtureA.getBody(), fixtureB.getBody(), fixtureA.getBody().getPosition());
        			jointDefArray.add(jointDef);
        			flyBodyArray.add(fixtureA.getBody());
                	AudioManager.instance.play(Assets.instance.gameAudio.sound_stab);
                }
                System.out.println(fixtureA.getUserData() + " + " + fixtureB.getUserData());
			}

			@Override
			public void endContact(Contact contact) {
				
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
				
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
				
			}
    	});
    	
    	// The debug renderer is made once and survives the world being rebuilt in gameInit;
    	// box2dCamera covers the same view in metres, 480/500 = 0.96 by 800/500 = 1.6.
    	if (box2dRenderer == null) box2dRenderer = new Box2DDebugRenderer();
    	box2dCamera = new OrthographicCamera();
		box2dCamera.setToOrtho(false, stage.getCamera().viewportWidth/RATE, stage.getCamera().viewportHeight/RATE);
		box2dCamera.position.set(stage.getCamera().position.x/RATE, stage.getCamera().position.y/RATE, 0);
    }
    
    private void initBody(){
//    	target body
    	BodyDef bodyDef = new BodyDef();
        // Kinematic target at (240, 550) px = (0.48, 1.1) m; it is turned only by the angular
        // velocity set in gameStart and update, and gravity does not act on it.
        bodyDef.position.set(480/2/RATE,550/RATE);
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        targetBody = world.createBody(bodyDef);

        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(40f/RATE);

        FixtureDef targetDef = new FixtureDef();
        targetDef.density = 0.5f;
        targetDef.friction = 0f;
        targetDef.restitution = 0f;
        targetDef.shape = circleShape;
        targetDef.filter.categoryBits = TARGET;
        targetBody.createFixture(targetDef).setUserData(target);
        // The target actor is centred on the body; both spines are anchored at the bottom centre
        // of the target image.
        target.setPosition(targetBody.getPosition().x*RATE-target.getWidth()/2, targetBody.getPosition().y*RATE-target.getHeight()/2);
        targetSpine.setPosition(target.getX()+target.getWidth()/2, target.getY());
        chipsSpine.setPosition(target.getX()+target.getWidth()/2, target.getY());
        target.setRotation(targetBody.getAngle());

        circleShape.dispose();

//    	range sensor around the target
        outside_rangeBody = world.createBody(bodyDef);

        CircleShape rangeShape = new CircleShape();
        rangeShape.setRadius(120f/RATE);

        FixtureDef rangeDef = new FixtureDef();
        // A sensor only reports overlaps, so the ring triggers the range branch of the contact
        // listener without pushing knives.
        rangeDef.isSensor = true;
        rangeDef.shape = rangeShape;
        rangeDef.filter.categoryBits = RANGE;

        outside_rangeBody.createFixture(rangeDef).setUserData("range");

        rangeShape.dispose();
        
        
        // A waiting or flying knife collides with stuck knives and blocks, the target, the ring
        // and coins.
        begin_filter = new Filter();
        begin_filter.categoryBits = KNIFE;
        begin_filter.maskBits = COLL|TARGET|RANGE|COIN;
        
        // Stuck knives and blocks (COLL) collide only with knives, so they ignore the target they
        // are welded to, the ring and coins.
        block_filter = new Filter();
        block_filter.categoryBits = COLL;
        block_filter.maskBits = KNIFE;
        
        // A knife inside the ring counts as COLL, so later knives collide with it, and it still
        // meets the target and coins.
        in_filter = new Filter();
        in_filter.categoryBits = COLL;
        in_filter.maskBits = KNIFE|TARGET|COIN;
        
        // A bounced knife collides only with COLL bodies, so it falls past the target, ring and
        // coins.
        coll_filter = new Filter();
        coll_filter.categoryBits = KNIFE;
        coll_filter.maskBits = COLL;
//    	Knife
        bodyDef.position.set(480/2/RATE,190/RATE);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        PolygonShape knifeShape = new PolygonShape();
        Vector2[] knifeVertices = {new Vector2(-10f/RATE,-80f/RATE),new Vector2(10f/RATE,-80f/RATE),new Vector2(10f/RATE,30f/RATE),new Vector2(0f/RATE,80f/RATE),new Vector2(-10f/RATE,30f/RATE)};
        knifeShape.set(knifeVertices);
        
        FixtureDef knifeDef = new FixtureDef();
        knifeDef.density = 1;
        knifeDef.friction = 1;
        knifeDef.restitution = 0.1f;
        knifeDef.shape = knifeShape;

        MassData massData = new MassData();
        massData.center.set(0, 100/RATE);
        
        knifeBodys = new Body[knife_num];
        for(int i = 0 ; i < knifeBodys.length; i ++){
        	knifeBodys[i] = world.createBody(bodyDef);
        	knifeBodys[i].setMassData(massData);
        	// Knives stay inactive until knifeShoot activates them, so the stacked bodies at the
        	// launch point neither simulate nor collide; updateImage skips inactive bodies,
        	// leaving the waiting actors to their own actions.
        	knifeBodys[i].setActive(false);
        	Fixture f = knifeBodys[i].createFixture(knifeDef);
        	f.setUserData(knifes[i]);
        	f.setFilterData(begin_filter);
        	existFixtureArray.add(f);
        	// Actors sit 15 px below their bodies; knifePrepare's 15 px lift lines them up before
        	// launch.
        	knifes[i].setPosition(knifeBodys[i].getPosition().x*RATE-knifes[i].getWidth()/2, knifeBodys[i].getPosition().y*RATE-knifes[i].getHeight()/2-15);
            knifes[i].setRotation(knifeBodys[i].getAngle());
        }
        
        // Blocks are placed 120° apart: for block i the target is turned to i*120°, the block is
        // put 40+80 px straight below the centre (target radius plus half a knife) and welded. The
        // weld keeps that pose in the target's frame, so block 1 ends up 120° from block 0.
        targetBody.setTransform(targetBody.getPosition(), 0);
        
        blockBodys = new Body[block_num];
        
        for(int i = 0 ; i < blockBodys.length; i ++){
        	targetBody.setTransform(targetBody.getPosition(), i*MathUtils.degreesToRadians*120);
            bodyDef.position.set(targetBody.getPosition().x,targetBody.getPosition().y-40/RATE-80/RATE);
            blockBodys[i] = world.createBody(bodyDef);
            blockBodys[i].setMassData(massData);
            Fixture f = blockBodys[i].createFixture(knifeDef);
            f.setUserData(blocks[i]);
            f.setFilterData(block_filter);
            existFixtureArray.add(f);
            WeldJointDef jointDef = new WeldJointDef();
			jointDef.initialize(targetBody, blockBodys[i], targetBody.getPosition());
            world.createJoint(jointDef);
            blocks[i].setPosition(blockBodys[i].getPosition().x*RATE-blocks[i].getWidth()/2, blockBodys[i].getPosition().y*RATE-blocks[i].getHeight()/2-15);
            blocks[i].setRotation(blockBodys[i].getAngle());
            // Blocks are listed for flinging; gameFinish pushes every body in flyBodyArray.
            flyBodyArray.add(blockBodys[i]);
        }

    	knifeShape.dispose();
    	
    	
//    	Coin
    	bodyDef.type = BodyDef.BodyType.DynamicBody;
    	PolygonShape coinShape = new PolygonShape();
		// 36 px sensor squares that collide with knives and COLL bodies and never push them.
		coinShape.setAsBox(18/RATE, 18/RATE);
        
        FixtureDef coinDef = new FixtureDef();
        coinDef.density = 1;
        coinDef.friction = 0;
        coinDef.restitution = 0;
        coinDef.shape = coinShape;
        coinDef.filter.categoryBits = COIN;
        coinDef.filter.maskBits = COLL|KNIFE;
        coinDef.isSensor = true;
        
        targetBody.setTransform(targetBody.getPosition(), 0);
        coinBodys = new Body[coin_num];
        for(int i = 0 ; i < coinBodys.length; i ++){
        	targetBody.setTransform(targetBody.getPosition(), i*MathUtils.degreesToRadians*120);
            // Coins use the same 120° slots but sit above the centre at 120+18 px, just outside
            // the ring, so coin 0 is opposite block 0.
            bodyDef.position.set(targetBody.getPosition().x,targetBody.getPosition().y+120/RATE+18/RATE);
            coinBodys[i] = world.createBody(bodyDef);
            Fixture f = coinBodys[i].createFixture(coinDef);
            f.setUserData(coins[i]);
            existFixtureArray.add(f);
            WeldJointDef jointDef = new WeldJointDef();
			jointDef.initialize(targetBody, coinBodys[i], targetBody.getPosition());
            world.createJoint(jointDef);
            flyBodyArray.add(coinBodys[i]);
        }
        coinShape.dispose();
        
        // A random starting angle of 0 to 360 degrees turns the whole welded layout, so each stage
        // begins at a different orientation.
        targetBody.setTransform(targetBody.getPosition(), MathUtils.random(0, 360)*MathUtils.degreesToRadians);
    }
    
    private void update(float delta){
    	// Speed cycle over shift_time seconds: the first half ramps cur_speed from begin_speed to
    	// target_speed, the second half ramps it back, and then time resets to 0. With shift_time
    	// 2, begin 1 and target 3, the speed is 2 at 0.5 s, 3 at 1 s and 2 again at 1.5 s. The
    	// angular velocity is -3 times the speed, clockwise.
    	if(time <= shift_time/2){
        	time += delta;
        	float a = time/(shift_time/2);
        	if(a < 1){
        		a = Interpolation.linear.apply(a);
        	}else{
        		a = 1f;
        	}
        	cur_speed = begin_speed+(target_speed-begin_speed)*a;
        	// Once the target breaks, its body is destroyed: only a target still shown is turned.
        	if (target.isVisible()) targetBody.setAngularVelocity(cur_speed*-3);
        }else if(time > shift_time/2 && time <= shift_time){
        	time += delta;
        	// Progress through the second half, e.g. 1.5 s into a 2 s cycle gives (1.5-1)/(2-1) =
        	// 0.5.
        	float a = (time-shift_time/2)/(shift_time-shift_time/2);
        	if(a < 1){
        		a = Interpolation.linear.apply(a);
        	}else{
        		a = 1f;
        	}
        	// Restarting time here repeats the cycle. When shift_time is 0, gameStart never resets
        	// time, so neither branch runs and the target keeps begin_speed.
        	if(a >= 1){
        		time = 0f;
        	}
        	cur_speed = target_speed-(target_speed-begin_speed)*a;
        	if (target.isVisible()) targetBody.setAngularVelocity(cur_speed*-3);
        }
    	
    	// Counts down only while the revive panel is up and not interrupted; running out hides the
    	// panel and ends the game, as the no-thanks button does.
    	if (revive_is_countDown && reviveGroup.isVisible()) {
    		revive_countDown -= delta;
    		revive_countDownLabel.setText(""+(int)revive_countDown);
    		if (revive_countDown < 6) {
    			revive_countDownLabel.setColor(Color.valueOf("f52332"));
    		}
    		if (revive_countDown < 1) {
    			revive_is_countDown = false;
    			cover.setVisible(false);
				reviveGroup.setVisible(false);
				gameOver();
    		}
    	}
    	// Set by the revive continue button; consumed once here so that gameResume runs a single
    	// time.
    	if (Data.instance.adBackType == 1) {
    		Data.instance.adBackType = 0;
    		gameResume();
    	}
    }
    
    private void updateJoint(){
    	// Creates the joints queued during the step. Once isGameFinish is set, by gameFinish
    	// (which has destroyed the target body) or by gameOver, queued joints are dropped.
    	for(JointDef jointDef : jointDefArray){
    		if(!isGameFinish){
    			world.createJoint(jointDef);
    		}
		}
    	jointDefArray.clear();
    	
    	// Checked after the joints are made; gameFinish returns early when isGameFinish is already
    	// set.
    	if(hit_num == knife_num){
    		gameFinish();
    	}
    }
    
    private void updateImage(){
    	// Copies each active body's pose to its actor, converting metres to pixels and radians to
    	// degrees, e.g. a body at (0.48, 0.38) m puts the actor's centre at (240, 190) px.
    	for(Fixture f : existFixtureArray){
    		if(f.getBody().isActive()){
    			Actor a = (Actor) f.getUserData();
    			Body b = f.getBody();
    			a.setPosition(b.getPosition().x*RATE-a.getWidth()/2, b.getPosition().y*RATE-a.getHeight()/2);
            	a.setRotation(b.getAngle()*MathUtils.radiansToDegrees);
    		}
    	}
    	// The broken target's body is destroyed, so its angle is read only while it is shown.
    	if (target.isVisible()) target.setRotation(targetBody.getAngle()*MathUtils.radiansToDegrees);
    }
    
    private void gameStart(){
    	// Starts the spin at begin_speed and prepares the knife at index; time is reset only when
    	// there is a shift cycle to run.
    	isGameStart = true;
    	
    	targetBody.setAngularVelocity(-3*begin_speed);
    	if(shift_time > 0){
    		time = 0;
    	}
    	
    	knifePrepare();
    }
    
    private void gameInit(){
    	
    	// Disposing the world frees every body and joint from the previous stage; new ones are
    	// made by initWorld and initBody below.
    	world.dispose();
    	
    	// Only the per-stage counters reset; score, get_coin_num and canRevive carry over, and
    	// level was already raised by gameFinish.
    	index = 0;
    	hit_num = 0;

		isGameStart = false;
		isGameFinish = false;
		
		knife_num = Data.instance.getKnifeNum(level);
		
		int num = MathUtils.random(0, 100);
		System.out.println(Data.instance.getBlockProp(level)[0]);
		 if(num <= Data.instance.getBlockProp(level)[0]){
			block_num = 0;
		}else if(num <= Data.instance.getBlockProp(level)[0] + Data.instance.getBlockProp(level)[1]){
			block_num = 1;
		}else if(num <= Data.instance.getBlockProp(level)[0] + Data.instance.getBlockProp(level)[1] + Data.instance.getBlockProp(level)[2]){
			block_num = 2;
		}else{
			block_num = 3;
		}
		
		num = MathUtils.random(0, 100);
		if(num <= Data.instance.getCoinProp(level)[0]){
			coin_num = 0;
		}else if(num <= Data.instance.getCoinProp(level)[0] + Data.instance.getCoinProp(level)[1]){
			coin_num = 1;
		}else if(num <= Data.instance.getCoinProp(level)[0] + Data.instance.getCoinProp(level)[1] + Data.instance.getCoinProp(level)[2]){
			coin_num = 2;
		}else{
			coin_num = 3;
		}
		
		isBoss = MathUtils.randomBoolean(Data.instance.getBossPro(level)/100f);

		time = 10000f;
		begin_speed = Data.instance.getSpeed(level);
		cur_speed = begin_speed;
		shift_time = Data.instance.getShiftTime(level)/1000f;
		target_speed = Data.instance.getShiftSpeed(level);
		
		// Removes the previous stage's actors; knife_hitSpine lives directly on the stage and so
		// survives.
		passCleanGroup.clear();
		
		knifes = new Knife[knife_num];
        for(int i = 0 ; i < knifes.length; i ++){
    		knifes[i] = new Knife(Assets.instance._public.knifes[Data.instance.getCurKnife()]);
    		knifes[i].setOrigin(knifes[i].getWidth()/2, knifes[i].getHeight()/2);
    		knifes[i].setScale(0.8f);
    		knifes[i].getColor().a = 0f;
    		knifes[i].setTag("knife");
    		passCleanGroup.addActor(knifes[i]);
    	}
		blocks = new Knife[block_num];
        for(int i = 0 ; i < blocks.length; i ++){
    		blocks[i] = new Knife(Assets.instance._public.knifes[0]);
    		blocks[i].setOrigin(blocks[i].getWidth()/2, blocks[i].getHeight()/2);
    		blocks[i].setScale(0.8f);
    		blocks[i].setTag("block");
    		passCleanGroup.addActor(blocks[i]);
    	}
		
		int ball_num = getBossNum();
		if(ball_num>=10){
			coin_num = 0;
		}
		
		chipsSpine = new ChipsSpine(myGame.polygonBatch,Assets.instance.gameSpine.chipsData);
		passCleanGroup.addActor(chipsSpine);
		chipsSpine.setSkin(ball_num);
		
		target = new Target(Assets.instance.game.balls[ball_num]);
		target.setOrigin(target.getWidth()/2, target.getHeight()/2);
		passCleanGroup.addActor(target);
		
		targetSpine = new TargetSpine(myGame.polygonBatch,Assets.instance.gameSpine.ballData[ball_num]);
		passCleanGroup.addActor(targetSpine);
		// The new target spine gets the same callback, so each later stage is built the same way.
		targetSpine.Complete(new Runnable() {
			@Override
			public void run() {
				gameInit();
			}
		});
		
		coins = new Coin[coin_num];
        for(int i = 0 ; i < coins.length; i ++){
        	coins[i] = new Coin(Assets.instance._public.coin_image);
    		coins[i].setOrigin(coins[i].getWidth()/2, coins[i].getHeight()/2);
    		passCleanGroup.addActor(coins[i]);
    	}
        
        coinSpines = new CoinSpine[coin_num];
        for(int i = 0 ; i < coinSpines.length; i ++){
        	coinSpines[i] = new CoinSpine(myGame.polygonBatch, Assets.instance.gameSpine.coinData);
        	coins[i].setCoinSpine(coinSpines[i]);
        	passCleanGroup.addActor(coinSpines[i]);
    	}
		
		existFixtureArray.clear();
		flyBodyArray.clear();
		jointDefArray.clear();
		initWorld();
		initBody();
		// One step lets the welds pull blocks and coins into their slots, and updateImage then
		// places their actors before the group fades in.
		world.step(1 / 60f, 6, 2);
		updateImage();
		
		// The group drops in from 100 px above with a bounce over 0.5 s; only then does gameStart
		// run, so isGameStart stays false meanwhile and touches cannot fire.
		passCleanGroup.getColor().a = 0;
		passCleanGroup.setY(100);
		passCleanGroup.addAction(Actions.sequence(
				Actions.parallel(Actions.fadeIn(0.5f),Actions.moveBy(0, -100, 0.5f, Interpolation.bounceOut)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						gameStart();
						if(isBoss){
							// Marker and count are placed again for the new knife layout, mirrored
							// in y on boss stages as in show.
							x_image.setPosition(knifeBodys[0].getPosition().x*RATE+30, 800-knifeBodys[0].getPosition().y*RATE-x_image.getHeight()/2);
						}else{
							x_image.setPosition(knifeBodys[0].getPosition().x*RATE+30, knifeBodys[0].getPosition().y*RATE-x_image.getHeight()/2);
						}
						chanceLabel.setPosition(x_image.getRight()+10, x_image.getY()+x_image.getHeight()/2-chanceLabel.getHeight()/2);
						x_image.addAction(Actions.fadeIn(0.5f,Interpolation.pow2Out));
						chanceLabel.setText(""+(knife_num-index));
						chanceLabel.addAction(Actions.fadeIn(0.5f,Interpolation.pow2Out));
					}
				})));
		stageLabel.setText("STAGE "+level);

		// Same camera turn as in show: upside down for a boss stage, upright otherwise.
		if (isBoss) {
			bossSpine.show();
			if (stage.getCamera().up.y > 0) {
				stage.getCamera().rotate(stage.getCamera().direction, 180);
			} else {
				stage.getCamera().rotate(stage.getCamera().direction, 0);
			}
		} else {
			if (stage.getCamera().up.y > 0) {
				stage.getCamera().rotate(stage.getCamera().direction, 0);
			} else {
				stage.getCamera().rotate(stage.getCamera().direction, 180);
			}
		}
    }
    
    private void gameRevive(){
    	
    	canRevive = false;
    	System.out.println("revive");
    	isStopShot = true;
    	
    	reviveGroup.addAction(Actions.sequence(
    			Actions.delay(0.5f),
    			Actions.run(new Runnable() {
					@Override
					public void run() {
						cover.toFront();
						cover.setVisible(true);
						reviveGroup.toFront();
						reviveGroup.getColor().a = 0f;
						reviveGroup.setVisible(true);
						coin_image.toFront();
						coinLabel.toFront();
						revive_scoreLabel.setText("SCORE "+score);
						revive_stageNumLabel.setText(""+level);
						revive_is_countDown = true;
						isGamePause = true;
					}
				}),
				Actions.fadeIn(0.5f)));
    }
    
    private void gameResume(){
    	
    	cover.setVisible(false);
		reviveGroup.setVisible(false);
    	isGamePause = false;
    	isStopShot = false;
    	// Steps back to the knife that failed and reuses it. With 5 knives and the third failing,
    	// index drops from 3 to 2, knifeBodys[2] is reset, and the label shows 5-2 = 3.
    	if(index >0)index--;
    	
		knifeBodys[index].setAngularVelocity(0);
		knifeBodys[index].setLinearVelocity(0,0);
		// The failed body returns to the launch line at 150 px with its first filter. updateImage
		// runs while the body is still active so that its actor follows it, and only then is the
		// body deactivated.
		knifeBodys[index].setTransform(new Vector2(480/2/RATE,150/RATE), 0);
		knifeBodys[index].getFixtureList().get(0).setFilterData(begin_filter);
		updateImage();
		knifeBodys[index].setActive(false);


    	// knifeShoot fades these out after the last throw; they are restored because a knife is
    	// available again.
    	x_image.getColor().a = 1f;
    	chanceLabel.getColor().a = 1f;
    	chanceLabel.setText(""+(knife_num-index));
    	
    }
    
    private void gameOver(){
    	// Runs once per stage. The clear panel ignores touches until its slide-in ends; the back
    	// key checks the same flag.
    	if(!isGameFinish){
    		if(!Data.instance.firstIn[level-1].is()){
    			Data.instance.firstIn[level-1].set(true);
    		}
    		clearGroup.setTouchable(Touchable.disabled);
    		isGameFinish = true;
    		clear_scoreLabel.setText("SCORE "+score);
    		// A new best score or stage is saved and its label switches colour.
    		if(score > Data.instance.getHighScore()){
    			Data.instance.setHighScore(score);
    			clear_scoreLabel.setColor(Color.valueOf("9cf745"));
    		}
    		clear_stageNumLabel.setText(""+level);
    		if(level > Data.instance.getHighStage()){
    			Data.instance.setHighStage(level);
    			clear_stageNumLabel.setColor(Color.valueOf("9cf745"));
    		}
    		// Saves the coins collected during the run, and sets the replay price for the next
    		// attempt.
    		Data.instance.addCoinNum(get_coin_num);

    		clear_replayNumber.setNumber((int)Math.pow(2,Data.instance.getReviveTimes())*100);
    		if(clear_replayButton.getLabel() != null)clear_replayButton.getLabel().setText("STAGE "+level);
    		FlurryManager.instance.log("Tools", "combo_"+score);
    		
			// Fades the HUD, then the stage actors, then slides the clear panel up by 800 with
			// swingOut over 0.5 s, enables its touches, and then checks the new-knife unlock and
			// the rate prompt.
			finishGroup.addAction(Actions.sequence(
					Actions.fadeOut(0.5f,Interpolation.pow2Out),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							passCleanGroup.addAction(
									Actions.fadeOut(0.5f,Interpolation.pow2Out));
							clearGroup.addAction(Actions.sequence(Actions.visible(true), Actions.moveBy(0, 800, 0.5f,Interpolation.swingOut), 
									Actions.touchable(Touchable.enabled),
									Actions.run(new Runnable() {
				    					@Override
				    					public void run() {

				    						// One boss knife is unlocked per six levels after
				    						// level 6: index (level-1)/6 - 1, capped at the last
				    						// entry. Level 7 gives 0, level 12 gives 0, level 13
				    						// gives 1.
				    						if (level > 6 && !Data.instance.boss_knifes_unlock[Math.min((level-1)/6-1, Data.instance.boss_knifes_unlock.length-1)].is()) {
				    							Data.instance.boss_knifes_unlock[Math.min((level-1)/6-1, Data.instance.boss_knifes_unlock.length-1)].set(true);
				    							newKnife_num = Math.min((level-1)/6-1, Data.instance.boss_knifes_unlock.length-1);
				    							newKnife_knife.setDrawable(new TextureRegionDrawable(Assets.instance._public.knifes[newKnife_num + 32]));

				    							cover.toFront();
									    		cover.setVisible(true);
				    							newKnifeGroup.toFront();
			    								newKnifeGroup.addAction(
												Actions.sequence(
			    										Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(0.5f)));
				    						}
				    						
				    						// The pre-rate panel appears on the first gameOver
				    						// with isRate unset and sets that flag; later calls
				    						// only increment the interrupt counter. When the
				    						// new-knife panel also opens, pre-rate is brought to
				    						// the front above it.
				    						if(Data.instance.isRate.is()){
				    							Data.instance.addInterrupt();
				    							if (Data.instance.getInterrupt() % 3 == 0) {
				    							}
				    						}else{
				    							Data.instance.isRate.set(true);
				    							cover.toFront();
									    		cover.setVisible(true);
									    		pre_rateGroup.toFront();
			    								pre_rateGroup.addAction(
												Actions.sequence(
			    										Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(0.5f)));
				    						}
					    				}
				    				})));
							clear_backButton.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.5f)));
					}
				})
				));
    	}
    }
    
    private void gameFinish(){
    	// Breaks the target once per stage: hides its image and plays one of two break animations,
    	// picked one time in ten by random(0, 9) == 0.
    	if(!isGameFinish){
    		isGameFinish = true;
    		target.setVisible(false);

    		if(MathUtils.random(0, 9) == 0){
    			targetSpine.brokenOther();
    		}else{
    			targetSpine.broken();
    		}
    		
    		if (isBoss) {
    			AudioManager.instance.play(Assets.instance.gameAudio.sound_broken_special);
    		} else {
    			AudioManager.instance.play(Assets.instance.gameAudio.sound_broken);
    		}
    		
    		// Destroying the target body also destroys its joints, so welded knives, blocks and
    		// coins become free dynamic bodies. Each gets a random force of -2 to 2 in x and 0 to
    		// 4 in y and falls under gravity.
    		world.destroyBody(targetBody);
    		for(Body b : flyBodyArray){
    			b.applyForceToCenter(MathUtils.random(-2f, 2f), MathUtils.random(0f, 4f), true);
    		}
    		
    		if(!Data.instance.firstIn[level-1].is()){
    			Data.instance.firstIn[level-1].set(true);
    			FlurryManager.instance.log("Level", "level_FistWin", "level_FirstWin_"+level);
    		}
    		FlurryManager.instance.log("Level", "level_win", "level_win_" + level);
    		
    		// Level is raised here, before the target spine's callback runs gameInit, so the
    		// rebuilt stage uses the new level; the play events are logged for that new level.
    		level ++;
    		if(!Data.instance.firstIn[level-1].is()){
    			FlurryManager.instance.log("Level", "level_FirstPlay", "level_FirstPlay_" + level);
    		}
    		FlurryManager.instance.log("Level", "level_play", "level_play_" + level);
    	}
    }
    
    private void knifePrepare(){
    	// Lifts the waiting knife 15 px while it fades in over 0.5 s, undoing the offset set in
    	// initBody.
    	knifes[index].addAction(Actions.parallel(Actions.moveBy(0, 15, 0.5f),Actions.fadeIn(0.5f)));
    }
    
    private void knifeShoot(){
    	// A throw needs a knife left, a started round that is not finished and no revive pending.
    	if(index <= knife_num-1 &&isGameStart && !isGameFinish && !isStopShot){
        	knifeBodys[index].setActive(true);
        	// A force, not an impulse, is applied; Box2D clears forces after each step, so it acts
        	// for the next step only.
        	knifeBodys[index].applyForceToCenter(0, 5, true);
        	index++;

        	chanceLabel.setText(""+(knife_num-index));

	    	// Readies the next knife; after the last throw the marker and count fade out.
	    	if(index <= knife_num-1){
	        	knifePrepare();
	        }else{
	        	x_image.addAction(Actions.fadeOut(0.5f,Interpolation.pow2Out));
				chanceLabel.addAction(Actions.fadeOut(0.5f,Interpolation.pow2Out));
				
	        }
    	}
    }
    
    private void hit(){
    	System.out.println("hit");
    	// Bumps the target image 8 px up and back over 0.1 s and plays the chips effect; hit_num
    	// drives stage completion and score drives the HUD.
    	target.addAction(Actions.sequence(Actions.moveBy(0, 8, 0.05f,Interpolation.pow3In),
    			Actions.moveBy(0, -8, 0.05f,Interpolation.pow3In)));
    	chipsSpine.show();
    	
    	hit_num ++;
    	score ++;
    	scoreLabel.setText(""+score);
    }
    
    private int getBossNum(){

        // Returns a random skin from the pool and removes it, so the 18 skins come up once each in
        // random order. When the pool is empty it returns 14 and refills it, so 14 appears once
        // every 19 stages.
        int num = 14;
        if(bossNumArray.size <= 0){
            for(int i = 0 ; i < 19 ; i ++){
                if(i != 14){
                    bossNumArray.add(i);
                }
            }
        }else{
            int rand = MathUtils.random(0, bossNumArray.size-1);
            num = bossNumArray.get(rand);
            bossNumArray.removeIndex(rand);
            System.out.println("test1: " + bossNumArray.size);
        }
        return num;
    }
	
	/**
	 * show reads level, so this must be called before the screen is shown, as the clear panel
	 * buttons do.
	 */
	public void setLevel(int level){
		this.level = level;
	}
	
	public int getLevel(){
		return level;
	}

	@Override
	public InputProcessor getInputProcessor() {
		// ui_stage comes first, so overlay buttons take a touch before the game stage's
		// touch-to-shoot listener sees it; touches that no UI actor handles fall through and fire
		// a knife.
		return new InputMultiplexer(ui_stage, stage);
	}

	@Override
	public boolean loadingAssets() {
		// Reports whether the shared assets are loaded, by delegating to Assets.loadingPublic.
		return Assets.instance.loadingPublic();
	}


}
