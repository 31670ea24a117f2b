/*
 * Builds and runs a game's start menu as a libGDX scene2d screen. loadResources queues the
 * background music; assignResources then builds every actor: the background, a Spine bee flying a
 * looping zigzag, a falling leaf, the menu buttons, a hidden settings overlay, a daily sign-in
 * reward dialog and a hidden rank overlay from initRankGroup. The settings buttons flip the static
 * isMusicPlay and isSoundPlay flags and start or stop the shared music asset. The sign-in reward
 * reads and writes the "date", "duration" and "sandClockNum" preferences. The play button calls
 * changeScreen, which disposes this screen before switching to the play screen.
 */
package com.renvelia.cuteanimaljam;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.renvelia.utils.MyActor.MyImageButton;
import com.renvelia.utils.MyActor.SpineActor;
import com.renvelia.utils.MyGame;
import com.renvelia.utils.MyScreen;
import com.renvelia.utils.MyShapeActor.ColorBackground;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ScreenStart extends MyScreen {
	
	/**
	 * Game object used to switch screens and to reach its handler and channel.
	 */
	private CuteAnimalJam cuteAnimalJam;
	/**
	 * One SkeletonRenderer shared by the bee and the shop Spine actors.
	 */
	private SkeletonRenderer renderer;
	/**
	 * Shared by every ColorBackground overlay; disposed and cleared in dispose.
	 */
	private ShapeRenderer shapeRenderer;
	/**
	 * Settings overlay: hidden at first, shown by the setting button, hidden again by its cancel
	 * button or the back key.
	 */
	private Group settingGroup;
	/**
	 * Rank overlay built by initRankGroup; hidden at first and closed by its quit button or the
	 * back key.
	 */
	public Group rankGroup;
	/**
	 * Stored sand clock total read just before today's reward is added to it.
	 */
	private int sandClockNumBefore;
	/**
	 * Friend arrays hold 21 slots filled in initRankGroup at index 20 - i, so index 0 is the top
	 * row of the list.
	 */
	public Image[] friendIconImages, friendNameImages, globalIconImages, globalNameImages;
	public Label[] friendScores, globalScores;
	/**
	 * myFriendRank starts as "999k+" and sits in the bottom row of the friend list.
	 */
	public Label myGlobalRank, myFriendRank;
	private SpineActor bee;
	
	/**
	 * resourcesDir goes to the superclass and is also the path prefix for the Spine skeletons
	 * loaded in assignResources.
	 */
	public ScreenStart(CuteAnimalJam game, String resourcesDir){
		super(resourcesDir);
		this.cuteAnimalJam = game;
	}
	/**
	 * Disposes this screen first, then clears the game's reference to it. The play screen is
	 * created only when none exists yet and is reused otherwise.
	 */
	private void changeScreen() {
		dispose();
		cuteAnimalJam.screenStart = null;
		if(cuteAnimalJam.screenPlay == null){
			cuteAnimalJam.screenPlay = new ScreenPlay(cuteAnimalJam, "screenplay");
		}
		cuteAnimalJam.setScreen(cuteAnimalJam.screenPlay);
	}
	/**
	 * The music path differs between desktop and other platforms; every later assetManager.get
	 * must use the same branch, or the lookup fails for an asset that was never loaded.
	 */
	@Override
	protected void loadResources(String path) {
		super.loadResources(path);
		if(Gdx.app.getType() == ApplicationType.Desktop){
			CuteAnimalJam.assetManager.load("./bin/music.mp3", Music.class);
		}else {
			CuteAnimalJam.assetManager.load("music.mp3", Music.class);
		}
	}
	/**
	 * Builds the whole scene. The order of the addActor calls below sets the draw order and which
	 * actor a touch reaches first.
	 */
	@Override
	public void assignResources() {
		super.assignResources();
		shapeRenderer = new ShapeRenderer();
		renderer = new SkeletonRenderer();
		// The skeleton textures are drawn with straight alpha, not premultiplied blending.
		renderer.setPremultipliedAlpha(false);
		TextureAtlas textureAtlas = getTextureAtlas("start_0");
		TextureAtlas textureUIAtlas = getTextureAtlas("start_1");
		Image background = new Image(textureAtlas.findRegion("bg"));
		// Raised by offY so the background starts at the bottom margin.
		background.setY(CuteAnimalJam.offY);
		bee = new SpineActor(textureAtlas, resourcesDir + "mifeng", renderer, true);
		// The bee flies over the buttons, so it must not take their touches.
		bee.setTouchable(Touchable.disabled);
		Image beeTitle;
		final MyImageButton shareButton;
		if(MyGame.isChinese){
			beeTitle = new Image(textureUIAtlas.findRegion("biaoti"));
			shareButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("xiongmao_pre"), textureAtlas.findRegion("xiongmao"));
		}else{
			beeTitle = new Image(textureUIAtlas.findRegion("biaotiyin"));
			shareButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("share_pre"), textureAtlas.findRegion("share"));
		}
		// touchDown returns true so that scene2d sends the matching touchUp to this listener; the
		// action then fires on release, as in every button listener below.
		shareButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				cuteAnimalJam.handler.share();
			}
		});
		MyImageButton rankButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("paihangbang_pre"), textureAtlas.findRegion("paihangbang"));
		rankButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				cuteAnimalJam.handler.rank();
			}
		});
		MyImageButton settingButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("shezhi_pre"), textureAtlas.findRegion("shezhi"));
		Image playFrame = new Image(textureAtlas.findRegion("kaishikuang"));
		Image ropeLeft = new Image(textureAtlas.findRegion("bangzi"));
		Image ropeRight = new Image(textureAtlas.findRegion("bangzi"));
		// free vertical space left between the title, the two buttons and the play frame
		float delta = (CuteAnimalJam.worldHeight - CuteAnimalJam.offY * 2f - 623 - 182 - 182 - 160) / 3f;
		beeTitle.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight - CuteAnimalJam.offY - 10, Align.center | Align.top);
		// 91 is half of the 182 button height, so the button's top lands 37 units above the
		// title's bottom minus half a gap.
		rankButton.setPosition(CuteAnimalJam.worldWidth / 2, beeTitle.getY() + 37 - delta / 2f - 91, Align.center);
		// Centers are one button height plus one gap apart.
		settingButton.setPosition(CuteAnimalJam.worldWidth / 2, rankButton.getY(Align.center) - delta - 182, Align.center);
		// The frame's top sits one full gap below the setting button's bottom edge.
		playFrame.setPosition(CuteAnimalJam.worldWidth / 2, settingButton.getY(Align.center) - 91 - delta, Align.center | Align.top);
		// Pinned to the bottom-right corner inside the screen margins.
		shareButton.setPosition(CuteAnimalJam.worldWidth - CuteAnimalJam.offX, CuteAnimalJam.offY, Align.bottomRight);
		// The ropes start a fifth of the setting button's height above its bottom and are inset 84
		// units from each side of the rank button.
		ropeLeft.setPosition(rankButton.getX() + 84, settingButton.getY() + settingButton.getHeight() / 5, Align.bottomLeft);
		ropeRight.setPosition(rankButton.getX(Align.right) - 84, ropeLeft.getY(), Align.bottomRight);
		MyImageButton playButton;
		if(CuteAnimalJam.isChinese){
			playButton = new MyImageButton(getSound("button"),textureAtlas.findRegion("xinyouxi_pre"), textureAtlas.findRegion("xinyouxi"));
		}else{
			playButton = new MyImageButton(getSound("button"),textureAtlas.findRegion("play_pre"), textureAtlas.findRegion("play"));
		}
		// Centered on the frame with a one-unit nudge right and down.
		playButton.setPosition(playFrame.getX(Align.center) + 1, playFrame.getY(Align.center) - 1, Align.center);
		playButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The screen disposes itself from inside its own touch listener.
				changeScreen();
			}
		});
		settingButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				settingGroup.setVisible(true);
			}
		});
		final Image edgeLeft1 = new Image(textureAtlas.findRegion("zuo1"));
		final Image edgeLeft2 = new Image(textureAtlas.findRegion("zuo2"));
		final Image edgeRight1 = new Image(textureAtlas.findRegion("you1"));
		final Image edgeRight2 = new Image(textureAtlas.findRegion("you2"));
		edgeLeft1.setTouchable(Touchable.disabled);
		edgeLeft2.setTouchable(Touchable.disabled);
		edgeRight1.setTouchable(Touchable.disabled);
		edgeRight2.setTouchable(Touchable.disabled);
		// The four edge images hang from the top corners inside the margins; the 4, 14 and 15
		// offsets fit the second layer under the first.
		edgeLeft1.setPosition(CuteAnimalJam.offX, CuteAnimalJam.worldHeight - CuteAnimalJam.offY, Align.topLeft);
		edgeLeft2.setPosition(edgeLeft1.getX() + 4, edgeLeft1.getY(Align.top), Align.topLeft);
		edgeRight1.setPosition(CuteAnimalJam.worldWidth - CuteAnimalJam.offX, edgeLeft1.getY(Align.top), Align.topRight);
		edgeRight2.setPosition(edgeRight1.getX(Align.right) - 14, edgeRight1.getY(Align.top) - 15, Align.topRight);
		// the bee flies across three rows, wobbling vertically along a sine curve
		MoveByAction actionTop = new MoveByAction(){
			@Override
			protected void update(float percent) {
				super.update(percent);
				// Y is recomputed from X on every frame, so the bee bobs 7 units up and down, one
				// full wave every 2π / 0.03, about 209 units of x. The 175 offset matches
				// actionSetTop, so the row starts without a jump.
				bee.setY((float) (edgeRight1.getY(Align.top) - 175 + 7 * Math.sin(bee.getX() * 0.03)));
			}
		};
		// Moves left across the play width plus 50 more units in 2 s with fade easing; the middle
		// row moves the same distance right.
		actionTop.setAmount(-(CuteAnimalJam.worldWidth - CuteAnimalJam.offX * 2) - 50, 0);
		actionTop.setDuration(2f);
		actionTop.setInterpolation(Interpolation.fade);
		MoveByAction actionCenter = new MoveByAction(){
			@Override
			protected void update(float percent) {
				super.update(percent);
				bee.setY((float) (edgeRight1.getY(Align.top) - 547 + 7 * Math.sin(bee.getX() * 0.03)));
			}
		};
		actionCenter.setAmount((CuteAnimalJam.worldWidth - CuteAnimalJam.offX * 2) + 50, 0);
		// The middle and bottom rows copy duration and easing from actionTop, so changing
		// actionTop changes all three rows.
		actionCenter.setDuration(actionTop.getDuration());
		actionCenter.setInterpolation(actionTop.getInterpolation());
		MoveByAction actionBottom = new MoveByAction(){
			@Override
			protected void update(float percent) {
				super.update(percent);
				bee.setY((float) (edgeRight1.getY(Align.top) - 883 + 7 * Math.sin(bee.getX() * 0.03)));
			}
		};
		actionBottom.setAmount(-(CuteAnimalJam.worldWidth - CuteAnimalJam.offX * 2) - 50, 0);
		actionBottom.setDuration(actionTop.getDuration());
		actionBottom.setInterpolation(actionTop.getInterpolation());
		// Start points for each pass: the top and bottom rows begin 20 units in from the right
		// edge and the middle row 6 units in from the left. Their Y offsets, 175, 547 and 883,
		// match the wobble baselines.
		MoveToAction actionSetTop = Actions.moveTo(CuteAnimalJam.worldWidth - CuteAnimalJam.offX - 20, edgeRight1.getY(Align.top) - 175);
		MoveToAction actionSetCenter = Actions.moveTo(CuteAnimalJam.offX + 6, edgeRight1.getY(Align.top) - 547);
		MoveToAction actionSetBottom = Actions.moveTo(CuteAnimalJam.worldWidth - CuteAnimalJam.offX - 20, edgeRight1.getY(Align.top) - 883);
		// The bee is mirrored for the rightward middle pass, and reset mirrors it back before the
		// bottom pass.
		RunnableAction flipX = Actions.run(new Runnable(){
			@Override
			public void run() {
				bee.skeleton.setFlipX(true);
			}
		});
		RunnableAction reset = Actions.run(new Runnable(){
			@Override
			public void run() {
				bee.skeleton.setFlipX(false);
			}
		});
		// Order per loop: jump to top, fly left, jump to center and flip, fly right, jump to
		// bottom and unflip, fly left. Actions.forever restarts the whole sequence each time it
		// ends.
		RepeatAction action = Actions.forever(Actions.sequence(actionSetTop, actionTop, Actions.parallel(actionSetCenter,flipX), actionCenter, Actions.parallel(actionSetBottom, reset), actionBottom));
		bee.addAction(action);
		
		//设置界面
		settingGroup = new Group();
		settingGroup.setVisible(false);
		Image settingFrame = new Image(textureUIAtlas.findRegion("kuang"));
		// Checked means muted, so the initial checked state is the inverse of the flag.
		MyImageButton musicButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("music_pre"), textureAtlas.findRegion("music_pre"), textureAtlas.findRegion("music"));
		// Built with no click sound; its listener plays the click itself after toggling the flag.
		MyImageButton soundButton = new MyImageButton(textureAtlas.findRegion("sound_pre"), textureAtlas.findRegion("sound_pre"), textureAtlas.findRegion("sound"));
		MyImageButton cancelButton = new MyImageButton(getSound("button"), textureAtlas.findRegion("x"), textureAtlas.findRegion("x_pre"));
		final ColorBackground settingBackground = new ColorBackground(shapeRenderer);
		musicButton.setChecked(!CuteAnimalJam.isMusicPlay);
		soundButton.setChecked(!CuteAnimalJam.isSoundPlay);
		soundButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The flag is the source of truth; the checked state is set from it and not
				// toggled on its own.
				CuteAnimalJam.isSoundPlay = !CuteAnimalJam.isSoundPlay;
				soundButton.setChecked(!CuteAnimalJam.isSoundPlay);
				playSound("button");
			}
		});
		musicButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Turning music off stops the shared asset; turning it on sets looping and plays
				// it, using the same path branch as loadResources.
				CuteAnimalJam.isMusicPlay = !CuteAnimalJam.isMusicPlay;
				musicButton.setChecked(!CuteAnimalJam.isMusicPlay);
				if(!MyGame.isMusicPlay){
					if(Gdx.app.getType() == ApplicationType.Desktop){
						MyGame.assetManager.get("./bin/music.mp3", Music.class).stop();
					}else {
						MyGame.assetManager.get("music.mp3", Music.class).stop();
					}
				}else{
					if(Gdx.app.getType() == ApplicationType.Desktop){
						MyGame.assetManager.get("./bin/music.mp3", Music.class).setLooping(true);
						MyGame.assetManager.get("./bin/music.mp3", Music.class).play();
					}else {
						MyGame.assetManager.get("music.mp3", Music.class).setLooping(true);
						MyGame.assetManager.get("music.mp3", Music.class).play();
					}
				}
			}
		});
		cancelButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				settingGroup.setVisible(false);
			}
		});
		// Full-screen size lets the background cover the whole menu while the overlay is open.
		settingGroup.setSize(getWidth(), getHeight());
		settingFrame.setPosition(settingGroup.getWidth() / 2, settingGroup.getHeight() / 2, Align.center);
		// Music sits 100 units in from the frame's left edge and sound 100 in from its right edge,
		// sharing one Y; the cancel button is centered on the frame's top-right corner.
		musicButton.setPosition(settingFrame.getX() + 100, settingFrame.getY(Align.center), Align.center | Align.left);
		soundButton.setPosition(settingFrame.getX(Align.right) - 100, musicButton.getY(), Align.bottomRight);
		cancelButton.setPosition(settingFrame.getX(Align.right), settingFrame.getY(Align.top), Align.center);
		// Background is added first so the frame and buttons draw over it.
		settingGroup.addActor(settingBackground);
		settingGroup.addActor(settingFrame);
		settingGroup.addActor(musicButton);
		settingGroup.addActor(soundButton);
		settingGroup.addActor(cancelButton);
		
		addActor(background);
		// The hit test uses the skeleton's current attachment bounds, not the actor's size.
		SpineActor shop = new SpineActor(textureAtlas, resourcesDir + "shop", renderer, true){
			private SkeletonBounds bounds = new SkeletonBounds();
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Honors a disabled touchable state like the default hit test does.
				if (touchable && getTouchable() != Touchable.enabled) return null;
				// Recomputes the axis-aligned box from the skeleton's current pose, so the tap
				// area follows the animation.
				bounds.update(skeleton, true);
				// Bounds are shifted into local coordinates by subtracting the actor's position;
				// for example minX 300 with getX 250 makes the tap area start at local x = 50.
				return x >= bounds.getMinX() - getX() && x < bounds.getMinX()-getX() + bounds.getWidth() && y >= bounds.getMinY() - getY() && y < bounds.getMinY()-getY() + bounds.getHeight() ? this : null;
			}
		};
		// Centered on x = 810 with its top at 567 plus offY.
		shop.setPosition(810 - shop.getWidth() / 2, 567 - shop.getHeight() + MyGame.offY);
		shop.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Reacts on press; the default touchDown returns false, so no touchUp reaches this
				// listener afterwards.
				playSound("button");
				openShop();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		addActor(shop);
		addActor(edgeLeft2);
		addActor(edgeRight2);
		addActor(ropeLeft);
		addActor(ropeRight);
		addActor(beeTitle);
		addActor(rankButton);
		addActor(settingButton);
		addActor(playFrame);
		addActor(playButton);
		// Non-Chinese text labels sit on the setting and rank buttons and are untouchable so taps
		// reach the buttons.
		if(!CuteAnimalJam.isChinese){
			Image setting = new Image(textureAtlas.findRegion("s"));
			Image ranking = new Image(textureAtlas.findRegion("ranking"));
			setting.setTouchable(Touchable.disabled);
			ranking.setTouchable(Touchable.disabled);
			setting.setPosition(settingButton.getX() + 181, settingButton.getY() + settingButton.getHeight() - 146);
			ranking.setPosition(rankButton.getX() + 185, rankButton.getY() + rankButton.getHeight() - 146);
			addActor(setting);
			addActor(ranking);
		}
		addActor(bee);
		addActor(edgeLeft1);
		addActor(edgeRight1);
		addActor(shareButton);
		// An extra button is added only for the QIHU channel.
		if(cuteAnimalJam.channel == CuteAnimalJam.Channel.QIHU){
			Image qiHuButton = new Image(getTexture("login.png"));
			qiHuButton.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					playSound("button");
					cuteAnimalJam.handler.bbs();
					return super.touchDown(event, x, y, pointer, button);
				}
			});
			qiHuButton.setPosition(MyGame.offX + 50, MyGame.worldHeight - MyGame.offY - 50, Align.center);
			addActor(qiHuButton);
		}
		final Image leaf;
		// The language picks both the leaf image and the shop's looping animation, "1" or "2".
		if(MyGame.isChinese){
			leaf = new Image(textureAtlas.findRegion("quguanggao"));
			shop.animationState.setAnimation(0, "1", true);
		}else{
			leaf = new Image(textureAtlas.findRegion("remove"));
			shop.animationState.setAnimation(0, "2", true);
		}
		leaf.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				playSound("button");
				// Pulses the leaf to 1.1 and back over 0.1 s each, then calls removeAds, 0.2 s
				// after the tap.
				leaf.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f,0.1f), Actions.scaleTo(1, 1,0.1f),Actions.run(new Runnable() {
					@Override
					public void run() {
						removeAds();
					}
				})));
				return super.touchDown(event, x, y, pointer, button);
			}	
		});
		// Centered origin makes the pulse and swing pivot around the leaf's middle.
		leaf.setOrigin(Align.center);
		leaf.setPosition(0, playFrame.getY());
		// x is the horizontal swing distance; y is the drop, the play height plus one leaf height.
		float x = getWidth() - 2 * MyGame.offX - leaf.getWidth();
		float y = getHeight() - 2 * MyGame.offY + leaf.getHeight();
		// Each loop puts the leaf back at the top-left before it falls again.
		MoveToAction topPosition = Actions.moveTo(0, getHeight() - MyGame.offY);
		// 12 s matches the two 6 s swings that run beside it.
		MoveByAction dropAction = Actions.moveBy(0, -y, 12);
		// swing right and back while falling
		SequenceAction sequenceAction = Actions.sequence(Actions.rotateTo(-45), Actions.parallel(Actions.moveBy(x, 0, 6),Actions.rotateBy(30,6)),Actions.rotateBy(0)
														,Actions.parallel(Actions.moveBy(-x, 0, 6),Actions.rotateBy(-30,6)),Actions.rotateBy(0)
				);
		// Scales the intro duration so the intro moves at the same speed as the 6-second swing of
		// x. For example, a play width of 720 with a 120-wide leaf gives x = 600 and an
		// introDuration of 7.2 s.
		float introDuration = 6 * (getWidth() - 2 * MyGame.offX) / x;
		// The intro crosses the whole play width while a bounce eases it down 100 units.
		MoveByAction startLeft = Actions.moveBy(getWidth() - 2 * MyGame.offX, 0, introDuration);
		MoveByAction startDown = Actions.moveBy(0, -100, introDuration,Interpolation.bounce);
		ParallelAction start = Actions.parallel(startLeft, startDown);
		// Each loop ends when both the 12 s drop and the 12 s swing sequence finish.
		RepeatAction repeat = Actions.forever(Actions.sequence(topPosition,Actions.parallel(Actions.sequence(dropAction), Actions.sequence(sequenceAction))));
		// The intro runs once before the endless loop.
		leaf.addAction(Actions.sequence(start,repeat));
		addActor(leaf);
		// Added after the leaf so the open settings overlay covers it.
		addActor(settingGroup);

		// daily sign-in reward, granted on the first start or when the last start was yesterday
		Calendar calendar = Calendar.getInstance();
		// Calendar.add handles month and year boundaries when stepping back a day.
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateYesterday = dateFormat.format(calendar.getTime());
		String dateToday = dateFormat.format(new Date());
		String date = MyGame.prefs.getString("date", null);
		// A null date means the first start ever. A date equal to yesterday continues the streak;
		// any older date starts it again at day one. A restart on the same day finds today's date
		// and shows no reward. Both sides use the same yyyy-MM-dd pattern.
		if(!dateToday.equals(date)){
			// For example, a stored duration of 3 with yesterday's date gives 4; any other stored
			// date gives 1.
			int duration = dateYesterday.equals(date) ? MyGame.prefs.getInteger("duration", 0) + 1 : 1;
			Group rewardGroup = new Group();
			// Named so the quit listener can find the group through the stage root.
			rewardGroup.setName("rewardGroup");
			rewardGroup.setSize(getWidth(), getHeight());
			final ColorBackground rewardBackground = new ColorBackground(shapeRenderer);
			final Image rewardFrame = new Image(textureUIAtlas.findRegion("kuang"));
			rewardFrame.setPosition(rewardGroup.getWidth() / 2, rewardGroup.getHeight() / 2, Align.center);
			Image rewardDescribe;
			if(MyGame.isChinese){
				rewardDescribe = new Image(textureUIAtlas.findRegion("qiandao"));
			}else{
				rewardDescribe = new Image(textureUIAtlas.findRegion("qiandaoyin"));
			}
			rewardDescribe.setPosition(rewardGroup.getWidth() / 2, rewardGroup.getHeight() / 2, Align.center);
			final MyImageButton quit = new MyImageButton(getSound("button"), textureAtlas.findRegion("x"), textureAtlas.findRegion("x_pre"));
			quit.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The group is hidden, not removed.
					getRoot().findActor("rewardGroup").setVisible(false);
				}
			});
			quit.setPosition(rewardFrame.getX(Align.right), rewardFrame.getY(Align.top), Align.center);
			// Shows the streak length in days.
			Label label = new Label("" + duration, new LabelStyle(getBitmapFont(getTextureAtlas("start_1"), "record_small"),Color.WHITE));
			label.setPosition(rewardDescribe.getX() + 228, rewardDescribe.getY() + 251);
			label.setAlignment(Align.bottom, Align.center);
			label.setSize(68, 45);
			label.setFontScale(0.7f);
			// The cast truncates. Duration 1 gives 11^0.2 - 0.316 + 0.692, about 1.99, so 1;
			// duration 2 gives 48^0.2 - 0.447 + 0.692, about 2.41, so 2; duration 3 gives about
			// 2.74, so 2.
			int sandClockNum = (int) (Math.pow(duration * duration * duration + duration * 10 * duration, 0.2) - Math.pow(0.1 * duration, 0.5) + 0.692);
			Label sandClockCount = new Label("" + sandClockNum, new LabelStyle(getBitmapFont(getTextureAtlas("start_1"), "record_small"),Color.WHITE));
			sandClockCount.setPosition(rewardDescribe.getX() + 278, rewardDescribe.getY() + 16);
			sandClockCount.setAlignment(Align.bottom, Align.left);
			sandClockCount.setSize(280, 50);
			rewardGroup.addActor(rewardBackground);
			rewardGroup.addActor(rewardFrame);
			rewardGroup.addActor(rewardDescribe);
			rewardGroup.addActor(quit);
			rewardGroup.addActor(label);
			rewardGroup.addActor(sandClockCount);
			addActor(rewardGroup);
			// The label shows only today's reward, while the stored total adds it to the earlier
			// sum.
			sandClockNumBefore = MyGame.prefs.getInteger("sandClockNum", 0);
			sandClockNum += sandClockNumBefore;
			MyGame.prefs.putInteger("sandClockNum", sandClockNum);
			MyGame.prefs.putInteger("duration", duration);
			// Storing today's date stops a reward on a second start the same day; flush writes all
			// three values to disk.
			MyGame.prefs.putString("date", dateToday);
			MyGame.prefs.flush();
		}
		// Called after the reward dialog so the rank overlay draws above it.
		initRankGroup();
		// Music starts only when enabled, using the same path branch as loadResources.
		if(MyGame.isMusicPlay){
			if(Gdx.app.getType() == ApplicationType.Desktop){
				MyGame.assetManager.get("./bin/music.mp3", Music.class).setLooping(true);
				MyGame.assetManager.get("./bin/music.mp3", Music.class).play();
			}else{
				MyGame.assetManager.get("music.mp3", Music.class).setLooping(true);
				MyGame.assetManager.get("music.mp3", Music.class).play();
			}
		}

	}
	/**
	 * Builds the rank overlay, hidden until shown elsewhere, with friend and global tabs in scroll
	 * panes between a top and bottom bar; the global tab starts selected.
	 */
	public void initRankGroup(){
		rankGroup = new Group();
		rankGroup.setSize(getWidth(), getHeight());
		rankGroup.setVisible(false);
		ColorBackground rankBackground = new ColorBackground(shapeRenderer, new Color(1.0f, 0.796f, 0.463f, 1));
		TextureAtlas textureAtlas = getTextureAtlas("start_1");
		Image topImage = new Image(textureAtlas.findRegion("shangbian"));
		Image bottomImage = new Image(textureAtlas.findRegion("xiabian"));
		final MyImageButton bFriend = new MyImageButton(getSound("button"), textureAtlas.findRegion("haoyou_pre"), textureAtlas.findRegion("haoyou"), textureAtlas.findRegion("haoyou"));
		final MyImageButton bGlobal = new MyImageButton(getSound("button"), textureAtlas.findRegion("shijie_pre"), textureAtlas.findRegion("shijie"), textureAtlas.findRegion("shijie"));
		MyImageButton quit = new MyImageButton(getSound("button"), textureAtlas.findRegion("paihbfanghui_pre"), textureAtlas.findRegion("paihbfanghui"));
		MyImageButton challenge = new MyImageButton(getSound("button"), textureAtlas.findRegion("shequ_pre"), textureAtlas.findRegion("shequ"));
		topImage.setPosition(MyGame.worldWidth / 2, MyGame.worldHeight - MyGame.offY, Align.center | Align.top);
		bottomImage.setPosition(MyGame.worldWidth / 2, MyGame.offY, Align.center | Align.bottom);
		// Tab buttons sit 30 units inside the margins, 7 above the top bar's center; quit and
		// challenge sit 7 below the bottom bar's center.
		bFriend.setPosition(MyGame.worldWidth - MyGame.offX - 30, topImage.getY(Align.center) + 7, Align.center | Align.right);
		bGlobal.setPosition(MyGame.offX + 30, bFriend.getY(Align.center), Align.center | Align.left);
		quit.setPosition(MyGame.worldWidth - MyGame.offX - 30, bottomImage.getY(Align.center) - 7, Align.center | Align.right);
		challenge.setPosition(MyGame.offX + 30, quit.getY(Align.center), Align.center | Align.left);
		Group groupFriend = new Group();
		// 21 rows times 138 units each gives 2898.
		float h = 2898;
		groupFriend.setSize(rankGroup.getWidth(), h);
		friendIconImages = new Image[21]; friendNameImages = new Image[21]; 
		friendScores = new Label[21];
		Group groupGlobal = new Group();
		groupGlobal.setSize(groupFriend.getWidth(), groupFriend.getHeight());
		globalIconImages = new Image[21]; globalNameImages = new Image[21];
		globalScores = new Label[21];
		// rows are built bottom-up, so the array index is mirrored
		for(int i = 0; i < 21; i++){
			// The line region is cropped to span from x = offX + 184 to 30 units short of the
			// right margin; for example worldWidth 720 with offX 0 gives 506.
			Image line = new Image(new TextureRegion(textureAtlas.findRegion("xian"), 0, 0, (int)(MyGame.worldWidth - MyGame.offX - 30 - (MyGame.offX + 30 + 124 + 30)), 7));
			line.setPosition(MyGame.offX + 30 + 124 + 30, i * 138);
			groupFriend.addActor(line);
			// Row i = 0 is the bottom of the group and fills index 20; i = 20 is the top row and
			// fills index 0.
			friendIconImages[20 - i] = new Image();
			friendIconImages[20 - i].setSize(121, 121);
			friendIconImages[20 - i].setPosition(line.getX(), line.getY(Align.top) + 5);
			groupFriend.addActor(friendIconImages[20 - i]);
			friendNameImages[20 - i] = new Image();
			friendNameImages[20 - i].setSize(MyGame.worldWidth - MyGame.offX - line.getX() - 121 - 30, 55);
			// The name sits 7 above the line, beside the icon with a 30-unit gap; the score sits 7
			// above the name.
			friendNameImages[20 - i].setPosition(line.getX() + 121 + 30, line.getY(Align.top) + 7);
			groupFriend.addActor(friendNameImages[20 - i]);
			friendScores[20 - i] = new Label("", new LabelStyle(getBitmapFont(getTextureAtlas("start_1"), "score"), Color.WHITE));
			friendScores[20 - i].setSize(MyGame.worldWidth - MyGame.offX - line.getX() - 121 - 30, 55);
			friendScores[20 - i].setPosition(line.getX() + 121 + 30, friendNameImages[20 - i].getY(Align.top) + 7);
			groupFriend.addActor(friendScores[20 - i]);
			// Rows 1 to 17 show 21 - i, so 20 at the bottom up to 4; rows 18 to 20 get medal
			// images instead, and row 0 holds the player's own rank.
			if(i <= 17 && i >= 1){
				Label numLabel = new Label("" + (21 - i), new LabelStyle(getBitmapFont(getTextureAtlas("start_1"),"rank"), Color.WHITE));
				numLabel.setSize(124, 121);
				// Shifting up 60 - 25 from the icon's bottom centers the rank number against the
				// icon.
				numLabel.setPosition(MyGame.offX + 30,  line.getY(Align.top) + 5 + 60 - 25);
				numLabel.setAlignment(Align.bottom, Align.center);
				groupFriend.addActor(numLabel);
			}
			if(i == 0){
				myFriendRank = new Label("999k+", new LabelStyle(getBitmapFont(getTextureAtlas("start_1"), "rank"), Color.WHITE));
				myFriendRank.setSize(124, 121);
				myFriendRank.setPosition(MyGame.offX + 30, line.getY(Align.top) + 5 + 60 - 25);
				myFriendRank.setAlignment(Align.bottom, Align.center);
				groupFriend.addActor(myFriendRank);
			}
			if(i == 18){
				Image third = new Image(textureAtlas.findRegion("3"));
				third.setPosition(MyGame.offX + 30, line.getY(Align.top) + 5);
				groupFriend.addActor(third);
			}
			if(i == 19){
				Image second = new Image(textureAtlas.findRegion("2"));
				second.setPosition(MyGame.offX + 30, line.getY(Align.top) + 5);
				groupFriend.addActor(second);
			}
			if(i == 20){
				Image first = new Image(textureAtlas.findRegion("1"));
				first.setPosition(MyGame.offX + 30, line.getY(Align.top) + 5);
				groupFriend.addActor(first);
			}
		}
		// The global list only draws lines and medals, 131 units apart, using the uncropped line
		// region.
		for(int i = 0; i < 21; i++){
			Image line = new Image(textureAtlas.findRegion("xian"));
			line.setPosition(MyGame.offX + 30 + 124 + 30, i * 131);
			groupGlobal.addActor(line);
			if(i == 18){
				Image third = new Image(textureAtlas.findRegion("3"));
				third.setPosition(MyGame.offX + 30, i * 131 + 5);
				groupGlobal.addActor(third);
			}
			if(i == 19){
				Image second = new Image(textureAtlas.findRegion("2"));
				second.setPosition(MyGame.offX + 30, i * 131 + 5);
				groupGlobal.addActor(second);
			}
			if(i == 20){
				Image first = new Image(textureAtlas.findRegion("1"));
				first.setPosition(MyGame.offX + 30, i * 131 + 5);
				groupGlobal.addActor(first);
			}
		}
		ScrollPane friendsScrollPane = new ScrollPane(groupFriend);
		friendsScrollPane.layout();
		// The pane fills the height between the top bar's bottom and the bottom bar's top.
		friendsScrollPane.setSize(groupFriend.getWidth(), topImage.getY() - bottomImage.getY(Align.top));
		friendsScrollPane.setPosition(rankGroup.getWidth() / 2, bottomImage.getY(Align.top), Align.center | Align.bottom);
		friendsScrollPane.setName("friendScrollPane");
		// The global pane shows first, matching bGlobal being checked below.
		friendsScrollPane.setVisible(false);
		ScrollPane globalScrollPane = new ScrollPane(groupGlobal);
		globalScrollPane.layout();
		globalScrollPane.setSize(friendsScrollPane.getWidth(), friendsScrollPane.getHeight());
		globalScrollPane.setPosition(friendsScrollPane.getX(), friendsScrollPane.getY());
		globalScrollPane.setName("globalScrollPane");

		bGlobal.setChecked(true);
		bFriend.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Panes are found by name, so the names set above must match.
				bFriend.setChecked(true);
				rankGroup.findActor("friendScrollPane").setVisible(true);
				rankGroup.findActor("globalScrollPane").setVisible(false);
				bGlobal.setChecked(false);
			}
		});
		bGlobal.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				bGlobal.setChecked(true);
				rankGroup.findActor("friendScrollPane").setVisible(false);
				rankGroup.findActor("globalScrollPane").setVisible(true);
				bFriend.setChecked(false);
			}
		});	
		quit.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				rankGroup.setVisible(false);
			}
		});
		challenge.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
		});
		rankGroup.addActor(rankBackground);
		rankGroup.addActor(friendsScrollPane);
		rankGroup.addActor(globalScrollPane);
		rankGroup.addActor(topImage);
		rankGroup.addActor(bottomImage);
		rankGroup.addActor(bFriend);
		rankGroup.addActor(bGlobal);
		rankGroup.addActor(quit);
		rankGroup.addActor(challenge);
		
		// Added last, so the open rank overlay draws above every other actor and takes touches
		// first.
		addActor(rankGroup);
	}
	@Override
	public boolean keyDown(int keycode) {
		// The back key closes the settings overlay first, then the rank overlay, and only with
		// neither open calls handler.quit. Returning false leaves the key unconsumed.
		if(isLoadingFinish && keycode == Input.Keys.BACK){
			if(settingGroup.isVisible()){
				settingGroup.setVisible(false);
			}else if(rankGroup.isVisible()){
				rankGroup.setVisible(false);
			}else{
				cuteAnimalJam.handler.quit();
			}
		}
		return false;
	}
	private void openShop(){
	}

	private void removeAds() {
		System.out.println("ScreenStart.removeAds()PPPPPPPPPPPPPPP");
	}
	@Override
	public void dispose() {
		super.dispose();
		renderer = null;
		bee = null;
		settingGroup = null;
		shapeRenderer.dispose();
		shapeRenderer = null;
	}
}
