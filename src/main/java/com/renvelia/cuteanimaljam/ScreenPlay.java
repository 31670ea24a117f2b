/*
 * Runs the play screen of a grid game in which animals are linked together by touch. loadResources
 * queues the music and, when no record is stored yet, a guide atlas, and assignResources then
 * builds the whole scene: a 7x7 grid of animals, a Line that links them, a countdown time bar, a
 * sand-clock item, UFO and ice effects, a first-run guide and three overlay groups (time-up, new
 * record, pause). The ready/go animation clears isReadyGo, and only then does the time bar
 * advance; when the bar reaches its zero event, the score is compared with the stored record and
 * one result overlay opens. Any touch release goes through releaseAnimals to the Line, restart()
 * resets all state and drops fresh animals in, and changeScreen disposes this screen and returns
 * to the start screen. Many actors are reached with getRoot().findActor by name, so those names
 * must stay unique and the actors must be on the stage before the lookups run.
 */
package com.renvelia.cuteanimaljam;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.after;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState.AnimationStateListener;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.renvelia.utils.MyActor.CutoutRoundRect;
import com.renvelia.utils.MyActor.MyImageButton;
import com.renvelia.utils.MyActor.ParticleEffectActor;
import com.renvelia.utils.MyActor.SpineActor;
import com.renvelia.utils.MyActor.TimeBar;
import com.renvelia.utils.MyActor.TimeBar.InsertEvent;
import com.renvelia.utils.MyGame;
import com.renvelia.utils.MyScreen;
import com.renvelia.utils.MyShader;
import com.renvelia.utils.MyShapeActor.ColorBackground;
import com.renvelia.utils.MyShapeActor.SunLight;

/**
 * Animal and Line are built with a reference to this screen, and the grid, effect, shader and
 * state fields are public.
 */
public final class ScreenPlay extends MyScreen {

	/**
	 * The grid and line layout use these offsets from the frame, with tile as the cell size.
	 */
	public final byte backgroundOffX = 8;
	public final byte backgroundOffY = 120;
	/**
	 * Edge of one grid cell in world units; seven cells make the 896-unit grid height that restart
	 * uses to drop animals in from above.
	 */
	public final short tile = 128;

	public SkeletonRenderer renderer;

	private ShapeRenderer shapeRenderer;
	/**
	 * Grid cells, where index i sits in column i % 7 and row i / 7, counted from the bottom; index
	 * 9, for example, is column 2, row 1.
	 */
	public Animal[] animals;
	/**
	 * Two reusable ice effects; an animal's iceIndex points into this array, and restart treats a
	 * negative iceIndex as "no ice".
	 */
	public SpineActor[] ices;
	public Image callUFO;
	public UFO ufo;
	public ShaderProgram outlineShader = null;
	public ShaderProgram brightnessShader = null;
	public Line line;

	public SkeletonData pandaSkeletonData;
	public SkeletonData foxSkeletonData;
	public SkeletonData rabbitSkeletonData;
	public SkeletonData tigerSkeletonData;
	public SkeletonData hippoSkeletonData;

	private Group newRecordGroup;
	private Group timeUpGroup;
	private Group escGroup;
	
	private CuteAnimalJam cuteAnimalJam;
	private TimeBar timeBar;
	
	private Label nowScoreLabel;
	private Label topScoreLabel;
	private Label sandClockNumLabel;
	private Label recordLabel;
	private Label newRecordLabel;
	private Label scoreLabel;

	/**
	 * True while the first-run guide is shown; keyDown and releaseAnimals ignore input while it is
	 * set.
	 */
	private boolean isGuide;

	/**
	 * Running score, capped at 9999999 in addScore.
	 */
	private int score;
	/**
	 * Sand clocks held by the player, shown clamped to 99; the stored preference value may be
	 * larger.
	 */
	private int sandClockNum;
	private int record;

	/**
	 * True while the ready/go animation plays; the time bar does not advance while it is set.
	 */
	public boolean isReadyGo;
	/**
	 * act only polls for idle animals while this is false, and sets it back to true just before
	 * ufo.fly().
	 */
	public boolean isAnimalsActionFinished;

	public ScreenPlay(CuteAnimalJam cuteAnimalJam, String resourcesDir) {
		super(resourcesDir);
		this.cuteAnimalJam = cuteAnimalJam;
	}

	/**
	 * dispose runs first, and the play-screen reference is cleared so the next game builds a new
	 * ScreenPlay; the start screen is created only once and then reused.
	 */
	private void changeScreen() {
		dispose();
		cuteAnimalJam.screenPlay = null;
		if (cuteAnimalJam.screenStart == null) {
			cuteAnimalJam.screenStart = new ScreenStart(cuteAnimalJam, "screenstart");
		}
		cuteAnimalJam.setScreen(cuteAnimalJam.screenStart);
	}

	@Override
	protected void loadResources(String resourcesDir) {
		super.loadResources(resourcesDir);

		// The desktop build loads the music from a different path, and assignResources must fetch
		// it with the same path as here.
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			// desktop
			MyGame.assetManager.load("./bin/music.mp3", Music.class);
		} else {
			// other platforms
			MyGame.assetManager.load("music.mp3", Music.class);
		}

		// A stored record of 0, which is also the default when nothing is stored, turns on the
		// guide; the guide atlas is queued only in that case, and assignResources reads it only
		// when isGuide is set.
		record = MyGame.prefs.getInteger("record", 0);
		if (record == 0) {
			// guide
			isGuide = true;
			MyGame.assetManager.load(resourcesDir + "guide.atlas", TextureAtlas.class);
		} else {
			isGuide = false;
		}

	}

	@Override
	public void assignResources() {
		super.assignResources();

		// Both flags start true: the ready/go sequence is about to play, and no UFO wait is
		// pending yet.
		isAnimalsActionFinished = true;
		isReadyGo = true;

		MyShader myShader = new MyShader();
		outlineShader = myShader.getShader("outline");
		brightnessShader = myShader.getShader("");

		shapeRenderer = new ShapeRenderer();
		renderer = new SkeletonRenderer();
		TextureAtlas atlas = getTextureAtlas("play");

		Image backgroundU = new Image(atlas.findRegion("shang"));
		Image backgroundD = new Image(atlas.findRegion("xia"));
		backgroundD.setY(CuteAnimalJam.offY);
		// The upper background's top-left corner is placed one world height above the bottom of
		// the lower background.
		backgroundU.setPosition(0, backgroundD.getY() + CuteAnimalJam.worldHeight, Align.top | Align.left);
		Image leafImage = new Image(atlas.findRegion("shuye"));
		Image recordImage = new Image(atlas.findRegion("jilu"));
		Image frameImage = new Image(atlas.findRegion("kuang0"));
		frameImage.setName("frameImage");
		Image frameMiddleImage0 = new Image(atlas.findRegion("kuang1"));
		Image frameMiddleImage1 = new Image(atlas.findRegion("kuang1"));
		Image frameMiddleImage2 = new Image(atlas.findRegion("kuang1"));
		TextureRegion fRegion = new TextureRegion(atlas.findRegion("kuang1"));
		fRegion.flip(false, true);
		Image frameMiddleImage3 = new Image(fRegion);
		Image frameTopImage = new Image(atlas.findRegion("kuang2"));
		Image timeImage = new Image(atlas.findRegion("shijiantiao"));
		timeImage.setName("timeImage");

		leafImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight - CuteAnimalJam.offY, Align.center);
		recordImage.setPosition(CuteAnimalJam.offX + 5, CuteAnimalJam.worldHeight - 8 - CuteAnimalJam.offY,
				Align.top | Align.left);
		// After the top-aligned placement, recordImage.getY() is its bottom edge. h is a third of
		// the vertical space left between offY and that edge once the 1082-unit frame is taken
		// out; for example, with 1382 units free, h is 100 and the frame sits 100 above offY.
		float h = (recordImage.getY() - CuteAnimalJam.offY - 1082) / 3;

		frameImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.offY + h, Align.bottom);
		// The middle frame pieces are stacked upward from 120 units (1106 - 986) above the frame's
		// base.
		frameMiddleImage0.setPosition(frameImage.getX(Align.center), frameImage.getY() + 1106 - 986, Align.bottom);
		frameMiddleImage1.setPosition(frameMiddleImage0.getX(Align.center), frameMiddleImage0.getY(Align.top), Align.bottom);
		frameMiddleImage2.setPosition(frameMiddleImage0.getX(Align.center), frameMiddleImage1.getY(Align.top), Align.bottom);
		// The fourth piece is the vertically flipped copy, pulled down 128 units so that it
		// overlaps the third.
		frameMiddleImage3.setPosition(frameMiddleImage0.getX(Align.center), frameMiddleImage2.getY(Align.top) - 128, Align.bottom);
		frameTopImage.setPosition(frameImage.getX(Align.center), frameImage.getY() + 1082, Align.top);
		// The time bar's image hangs 18 units below the top edge of the frame's top piece.
		timeImage.setPosition(CuteAnimalJam.worldWidth / 2, -18 + frameTopImage.getY(Align.top),
				Align.top);

		line = new Line(renderer, this);
		// The Line's origin is the grid's bottom-left corner, the same origin the animal positions
		// are computed from.
		line.setPosition(backgroundOffX + frameImage.getX(), backgroundOffY + frameImage.getY());

		topScoreLabel = new Label("" + record,
				new Label.LabelStyle(getBitmapFont(atlas, "score"), Color.WHITE));
		topScoreLabel.setPosition(recordImage.getX() + 113 + 30, recordImage.getY() + 12 + 29);
		topScoreLabel.setAlignment(Align.bottom, Align.center);
		topScoreLabel.setSize(184, 37);
		score = 0;

		Image scoreImage = new Image(atlas.findRegion("dangqian"));
		scoreImage.setName("scoreImage");
		scoreImage.setPosition(CuteAnimalJam.worldWidth - CuteAnimalJam.offX - 5,
				CuteAnimalJam.worldHeight - 8 - CuteAnimalJam.offY, Align.topRight);
		nowScoreLabel = new Label("" + score, new Label.LabelStyle(getBitmapFont(atlas, "score"), Color.WHITE));

		nowScoreLabel.setPosition(scoreImage.getX() + 144, scoreImage.getY() + 40);
		nowScoreLabel.setAlignment(Align.bottom, Align.center);
		nowScoreLabel.setSize(184, 37);

		// Actors draw in the order they are added, so the frame parts come before the line, and
		// the line before the animals added later.
		addActor(backgroundU);
		addActor(backgroundD);
		addActor(recordImage);
		addActor(scoreImage);

		if (!MyGame.isChinese) {
			Image recordEnglish = new Image(atlas.findRegion("best_e"));
			Image scoreEnglish = new Image(atlas.findRegion("score_e"));
			recordEnglish.setPosition(recordImage.getX() + 45.5f, recordImage.getY() + 35.5f);
			scoreEnglish.setPosition(scoreImage.getX() + 49.2f, scoreImage.getY() + 40.2f);

			addActor(recordEnglish);
			addActor(scoreEnglish);
		}

		addActor(nowScoreLabel);
		addActor(topScoreLabel);
		addActor(frameMiddleImage0);
		addActor(frameMiddleImage1);
		addActor(frameMiddleImage2);
		addActor(frameMiddleImage3);
		addActor(frameTopImage);
		addActor(frameImage);
		addActor(line);
		addActor(timeImage);
		addActor(leafImage);

		// The time bar's act looks up "timeImage" and "timeParticles" by name every frame, and
		// both are on the stage before the stage first acts.
		initTimebar(atlas, timeImage.getX(Align.center), timeImage.getY(Align.center));

		// Hiding the effect rewinds track 0 to time 0, so the next showing plays from the start.
		SpineActor scoreEffect = new SpineActor(atlas, resourcesDir + "jifenpaitexiao", renderer, false) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) {
					animationState.getCurrent(0).setTime(0);
				}
			}
		};
		scoreEffect.setPlayOnce();
		scoreEffect.setTouchable(Touchable.disabled);
		scoreEffect.setName("scoreEffect");
		scoreEffect.setVisible(false);
		scoreEffect.setPosition(scoreImage.getX(Align.center) + 162 + 45, scoreImage.getY(Align.center) + 116 - 39, Align.center);

		addActor(scoreEffect);

		// Each skeleton is parsed once here from the play atlas and kept in a public field.
		pandaSkeletonData = new SkeletonJson(atlas)
				.readSkeletonData(Gdx.files.internal(resourcesDir + "xiongmao.json"));
		foxSkeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(resourcesDir + "huli.json"));
		rabbitSkeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(resourcesDir + "tuzi.json"));
		tigerSkeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(resourcesDir + "laohu.json"));
		hippoSkeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(resourcesDir + "hema.json"));

		// A 7x7 grid gives 49 cells.
		animals = new Animal[49];

		for (byte i = 0; i < animals.length; i++) {

			animals[i] = new Animal(this, renderer, false);
			// Each animal is centered in its cell: origin plus column*128 plus 64. For i = 9 that
			// is 320 across and 192 up from the grid corner.
			animals[i].setPosition(backgroundOffX + frameImage.getX() + i % 7 * tile + 64,
					backgroundOffY + frameImage.getY() + i / 7 * tile + 64, Align.center);
			animals[i].index = i;
			addActor(animals[i]);
		}
		ices = new SpineActor[2];
		for (byte i = 0, j = (byte) ices.length; i < j; i++) {
			ices[i] = new SpineActor(atlas, resourcesDir + "bingkuai", renderer, false);
			ices[i].setVisible(false);
			ices[i].setTouchable(Touchable.disabled);
			addActor(ices[i]);
		}
		// Any Spine event on ice 0's animation hides it; the other callbacks are left empty.
		ices[0].animationState.addListener(new AnimationStateListener() {

			@Override
			public void event(int trackIndex, Event event) {
				ices[0].setVisible(false);

			}

			@Override
			public void complete(int trackIndex, int loopCount) {
			}

			@Override
			public void start(int trackIndex) {
			}

			@Override
			public void end(int trackIndex) {
			}
		});
		// Same handling for the second ice.
		ices[1].animationState.addListener(new AnimationStateListener() {

			@Override
			public void event(int trackIndex, Event event) {
				ices[1].setVisible(false);

			}

			@Override
			public void complete(int trackIndex, int loopCount) {
			}

			@Override
			public void start(int trackIndex) {
			}

			@Override
			public void end(int trackIndex) {
			}
		});

		// Particles and score labels are added after every animal and ice, so they draw above all
		// tiles.
		for (byte i = 0; i < animals.length; i++) {
			addActor(animals[i].particle);
			addActor(animals[i].scoreLabel);
		}

		// The UFO call spinner turns -20 degrees every 0.1 s, 200 degrees per second, forever;
		// restart adds this action again because it clears all actions.
		callUFO = new Image(atlas.findRegion("zhuan"));
		callUFO.setVisible(false);
		callUFO.setOrigin(Align.center);
		callUFO.addAction(forever(rotateBy(-20, .1f)));
		callUFO.setTouchable(Touchable.disabled);
		addActor(callUFO);

		// The ready image starts its action now and shows the go image when it finishes; go stays
		// hidden until then.
		Image readyImage = new Image(atlas.findRegion("ready"));
		Image goImage = new Image(atlas.findRegion("go"));
		readyImage.setTouchable(Touchable.disabled);
		goImage.setTouchable(Touchable.disabled);
		readyImage.setName("readyImage");
		goImage.setName("goImage");
		readyImage.setOrigin(Align.center);
		goImage.setOrigin(Align.center);
		readyImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight / 2, Align.center);
		goImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight / 2, Align.center);
		goImage.setVisible(false);
		readyImage.setScale(2);
		goImage.setScale(2);
		readyImage.addAction(getReadyGoAction());
		addActor(readyImage);
		addActor(goImage);

		// When shown, each praise image resets its scale to 2 and its color to white, which undoes
		// the alpha left by its last fadeOut. It then shrinks to 1 over 0.3 s and grows to 3 while
		// fading over 0.3 s. It looks itself up by its own name, so that name must be unique on
		// the stage.
		class PraiseImage extends Image {
			public PraiseImage(TextureRegion region) {
				super(region);
			}

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					getRoot().findActor(getName()).setScale(2);
					getRoot().findActor(getName()).setColor(Color.WHITE);
					getRoot().findActor(getName()).addAction(sequence(scaleTo(1, 1, .3f),
							parallel(scaleTo(3, 3, .3f), Actions.fadeOut(.3f))));
				}
			}
		}

		Image goodImage = new PraiseImage(atlas.findRegion("good"));
		Image greatImage = new PraiseImage(atlas.findRegion("great"));
		Image excellentImage = new PraiseImage(atlas.findRegion("excellent"));

		goodImage.setName("goodImage");
		greatImage.setName("greatImage");
		excellentImage.setName("excellentImage");
		goodImage.setOrigin(Align.center);
		greatImage.setOrigin(Align.center);
		excellentImage.setOrigin(Align.center);
		goodImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight / 2, Align.center);
		greatImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight / 2, Align.center);
		excellentImage.setPosition(CuteAnimalJam.worldWidth / 2, CuteAnimalJam.worldHeight / 2, Align.center);
		goodImage.setVisible(false);
		greatImage.setVisible(false);
		excellentImage.setVisible(false);

		goodImage.setTouchable(Touchable.disabled);
		greatImage.setTouchable(Touchable.disabled);
		excellentImage.setTouchable(Touchable.disabled);

		addActor(goodImage);
		addActor(greatImage);
		addActor(excellentImage);

		// The item box and the UFO beams are placed relative to the frame, so they must come after
		// the frame is positioned.
		initItem(atlas, frameImage.getX(), frameImage.getY());
		initUFO(atlas, frameImage.getY(), frameTopImage.getY(Align.top));

		// Same rewind-on-hide pattern as scoreEffect.
		SpineActor crossEffect = new SpineActor(atlas, resourcesDir + "faguang", renderer, false) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) {
					animationState.getCurrent(0).setTime(0);
				}
			}
		};
		crossEffect.setPlayOnce();
		crossEffect.setName("crossEffect");
		crossEffect.setTouchable(Touchable.disabled);
		crossEffect.setVisible(false);
		addActor(crossEffect);

		// initEscGroup reads "frameImage" by name immediately, so it must run after frameImage has
		// been added.
		initTimeUpGroup(atlas);
		initNewRecordGroup(atlas);
		initEscGroup(atlas);

		// Outside the guide, ice and UFO are placed at once; in guide mode this call is skipped
		// here.
		if (!isGuide) {
			line.setIceAndUFO();
		} else {
			// The empty group is sized to the screen and added above the grid, so in scene2d hit
			// testing it catches touches that would otherwise reach the animals; guideClose is
			// added after it and stays clickable.
			final Group guideGroup = new Group();
			TextureAtlas guideAtlas = MyGame.assetManager.get(resourcesDir + "guide.atlas", TextureAtlas.class);
			// The 256x256 cutout begins 64 units left of and below animal 1's center, so it covers
			// the 2x2 block of cells 1, 2, 8 and 9.
			final CutoutRoundRect guideFrame = new CutoutRoundRect(animals[1].getX(Align.center) - 64,
					animals[1].getY(Align.center) - 64, 256, 256, shapeRenderer);
			guideFrame.isSolid = true;
			final Image guideHand = new Image(guideAtlas.findRegion("hand"));
			// The hand starts with its tip at animal 1's center.
			guideHand.setPosition(guideFrame.getX() + 64, guideFrame.getY() + 64, Align.top);
			guideHand.setVisible(false);
			final Image guideBackground = new Image(guideAtlas.findRegion("kuang"));
			final Image guideDialog = new Image(guideAtlas.findRegion("shuoming1"));
			final MyImageButton guideClose = new MyImageButton(getSound("button"), atlas.findRegion("x"),
					atlas.findRegion("x_pre"));

			guideBackground.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
			guideDialog.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
			guideClose.setPosition(guideBackground.getX(Align.right), guideBackground.getY(Align.top), Align.center);
			// touchDown returns true so that touchUp is delivered. touchUp advances the guide by
			// one step on each press: a hidden hand means the first press, animals[9].linkCount of
			// 3 or more means the last press, and anything else means the middle press.
			guideClose.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					guideBackground.setVisible(false);
					guideDialog.setVisible(false);
					guideClose.setVisible(false);
					// First press: the hand demonstrates a closed loop 1 -> 8 -> 9 -> 2 -> 1.
					// Index + 7 is the cell above and + 1 the cell to the right, so the moves are
					// up, right, down, left, 128 units each.
					if (!guideHand.isVisible()) {
						guideHand.setVisible(true);
						guideFrame.isSolid = false;
						// Each run step draws a segment from the last linked animal to the next
						// one, pushes that animal and bumps its linkCount; the hand moves 0.5 s
						// between steps.
						guideHand.addAction(sequence(run(new Runnable() {

							@Override
							public void run() {
								line.link.add(animals[1]);
								animals[1].linkCount++;
								animals[1].changeState(animals[1].linkCount);
							}
						}), moveBy(0, 128, .5f), run(new Runnable() {

							@Override
							public void run() {
								line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(),
										animals[8].getArrayPositionX(), animals[8].getArrayPositionY());
								line.link.add(animals[8]);
								animals[8].linkCount++;
								animals[8].changeState(animals[8].linkCount);
							}
						}), moveBy(128, 0, .5f), run(new Runnable() {

							@Override
							public void run() {
								line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(),
										animals[9].getArrayPositionX(), animals[9].getArrayPositionY());
								line.link.add(animals[9]);
								animals[9].linkCount++;
								animals[9].changeState(animals[9].linkCount);

							}
						}), moveBy(0, -128, .5f), run(new Runnable() {

							@Override
							public void run() {
								line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(),
										animals[2].getArrayPositionX(), animals[2].getArrayPositionY());
								line.link.add(animals[2]);
								animals[2].linkCount++;
								animals[2].changeState(animals[2].linkCount);

							}
						}), moveBy(-128, 0, .5f), run(new Runnable() {

							@Override
							public void run() {
								line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(),
										animals[1].getArrayPositionX(), animals[1].getArrayPositionY());
								line.link.add(animals[1]);
								animals[1].linkCount++;
								animals[1].changeState(animals[1].linkCount);
								// Closing the loop bumps the other three tiles again, leaving all
								// four at linkCount 2.
								animals[2].linkCount++;
								animals[2].changeState(animals[2].linkCount);
								animals[8].linkCount++;
								animals[8].changeState(animals[8].linkCount);
								animals[9].linkCount++;
								animals[9].changeState(animals[9].linkCount);
								guideBackground.setVisible(true);
								guideDialog.setVisible(true);
								guideClose.setVisible(true);
							}
						})));
						// The dialog image is swapped while the dialog is hidden, so it is ready
						// when the last demo step shows it again.
						guideDialog.setDrawable(new TextureRegionDrawable(MyGame.assetManager
								.get(resourcesDir + "guide.atlas", TextureAtlas.class).findRegion("shuoming2")));
					} else if (animals[9].linkCount >= 3) {
						guideGroup.remove();
						guideFrame.dispose();
						guideFrame.remove();
						guideHand.remove();
						guideBackground.remove();
						guideDialog.remove();
						guideClose.remove();
						// The guide atlas is unloaded only after every actor that uses it has been
						// removed.
						MyGame.assetManager.unload(resourcesDir + "guide.atlas");
						isGuide = false;
						System.out.println("!!!!!ScreenPlay.assignResources().new InputListener() {...}.touchUp()"
								+ isGuide);
						// With isGuide now false, the demo's link goes through the same release
						// path as a player's touch.
						releaseAnimals();
					} else {
						// Second press: the hand moves diagonally from animal 1 to animal 9 and
						// links them. This raises 1, 2 and 9 to linkCount 3, while 8 stays at 2.
						guideHand.addAction(sequence(moveBy(128, 128, .5f), run(new Runnable() {

							@Override
							public void run() {
								line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(),
										animals[9].getArrayPositionX(), animals[9].getArrayPositionY());
								line.link.add(animals[9]);

								animals[1].linkCount++;
								animals[1].changeState(animals[1].linkCount);
								animals[2].linkCount++;
								animals[2].changeState(animals[2].linkCount);
								animals[9].linkCount++;
								animals[9].changeState(animals[9].linkCount);

								guideBackground.setVisible(true);
								guideDialog.setVisible(true);
								guideClose.setVisible(true);
							}
						})));
						guideDialog.setDrawable(new TextureRegionDrawable(MyGame.assetManager
								.get(resourcesDir + "guide.atlas", TextureAtlas.class).findRegion("shuoming3")));
					}

				}

			});
			guideFrame.setTouchable(Touchable.disabled);
			guideBackground.setTouchable(Touchable.disabled);
			guideDialog.setTouchable(Touchable.disabled);
			guideHand.setTouchable(Touchable.disabled);

			// The four demo tiles are forced to one type and then re-centered on their cells,
			// using their width and height as read after setType.
			animals[1].setType(Animal.AnimalType.PANDA);
			animals[2].setType(Animal.AnimalType.PANDA);
			animals[8].setType(Animal.AnimalType.PANDA);
			animals[9].setType(Animal.AnimalType.PANDA);
			animals[1].setPosition(guideFrame.getX() + 64 - animals[1].getWidth() / 2,
					guideFrame.getY() + 64 - animals[1].getHeight() / 2);
			animals[2].setPosition(guideFrame.getX() + 64 - animals[2].getWidth() / 2 + 128,
					guideFrame.getY() + 64 - animals[2].getHeight() / 2);
			animals[8].setPosition(guideFrame.getX() + 64 - animals[8].getWidth() / 2,
					guideFrame.getY() + 64 - animals[8].getHeight() / 2 + 128);
			animals[9].setPosition(guideFrame.getX() + 64 - animals[9].getWidth() / 2 + 128,
					guideFrame.getY() + 64 - animals[9].getHeight() / 2 + 128);

			// Added last, the guide actors draw and take input above everything else.
			guideGroup.setSize(getWidth(), getHeight());
			addActor(guideGroup);
			addActor(guideFrame);
			addActor(guideBackground);
			addActor(guideDialog);
			addActor(guideHand);
			addActor(guideClose);
		}

		// Music plays only when the music setting is on, and it loops.
		if (MyGame.isMusicPlay) {
			if (Gdx.app.getType() == ApplicationType.Desktop) {
				// desktop
				MyGame.assetManager.get("./bin/music.mp3", Music.class).setLooping(true);
				MyGame.assetManager.get("./bin/music.mp3", Music.class).play();
			} else {
				// other platforms
				MyGame.assetManager.get("music.mp3", Music.class).setLooping(true);
				MyGame.assetManager.get("music.mp3", Music.class).play();
			}
		}

	}

	/**
	 * Makes four beam images: left halves use the atlas region as is, and right halves are
	 * horizontally flipped copies meeting at the screen's center line. The bottom pair hangs down
	 * from 50 above the frame's base, and the top pair rises from 50 below the frame's top.
	 */
	private void initUFO(TextureAtlas atlas, float bottom, float top) {
		TextureRegion d = new TextureRegion(atlas.findRegion("guang"));
		d.flip(true, false);
		Image bottomR = new Image(d);
		Image bottomL = new Image(atlas.findRegion("guang"));
		bottomL.setPosition(MyGame.worldWidth / 2, bottom + 50, Align.topRight);
		bottomR.setPosition(MyGame.worldWidth / 2, bottom + 50, Align.topLeft);

		TextureRegion u = new TextureRegion(atlas.findRegion("guang"));
		u.flip(true, false);
		Image topR = new Image(u);
		Image topL = new Image(atlas.findRegion("guang"));
		topL.setPosition(MyGame.worldWidth / 2, top - 50, Align.bottomRight);
		topR.setPosition(MyGame.worldWidth / 2, top - 50, Align.bottomLeft);

		topL.setName("ufoTopL");
		topR.setName("ufoTopR");
		bottomL.setName("ufoBottomL");
		bottomR.setName("ufoBottomR");

		topL.setTouchable(Touchable.disabled);
		topR.setTouchable(Touchable.disabled);
		bottomL.setTouchable(Touchable.disabled);
		bottomR.setTouchable(Touchable.disabled);

		// The override shows and hides the four beam images by name. The UFO is therefore hidden
		// only after the beams are added below; otherwise findActor would return null.
		ufo = new UFO(atlas, resourcesDir + "feidie", renderer) {
			// the light beams are shown and hidden together with the UFO
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				getRoot().findActor("ufoTopL").setVisible(visible);
				getRoot().findActor("ufoTopR").setVisible(visible);
				getRoot().findActor("ufoBottomL").setVisible(visible);
				getRoot().findActor("ufoBottomR").setVisible(visible);
			}
		};
		addActor(ufo);
		addActor(topL);
		addActor(topR);
		addActor(bottomL);
		addActor(bottomR);
		// The UFO starts hidden; it is hidden only after the beams are added, because its
		// setVisible override looks them up by name.
		ufo.setVisible(false);
	}

	/**
	 * The particles follow the bar: each frame they are placed at timeImage's left edge plus
	 * value, at its vertical center. This happens even during ready/go, but the bar itself only
	 * advances once isReadyGo is false.
	 */
	private void initTimebar(TextureAtlas atlas, float x, float y) {
		timeBar = new TimeBar(200, atlas.findRegion("shijiantiao0")) {
			@Override
			public void act(float delta) {
				getRoot().findActor("timeParticles").setPosition(
						getRoot().findActor("timeImage").getX(Align.left) + value,
						getRoot().findActor("timeImage").getY(Align.center), Align.center);
				if (!isReadyGo) {
					super.act(delta);
				}
			}
		};
		timeBar.setPosition(x, y, Align.center);
		// The event at 10 starts the countdown sound; restart and the sand clock stop it.
		timeBar.addInsertEvent(new InsertEvent(10) {

			@Override
			protected void run() {
				playSound("count_down");

			}
		});
		// The event at 0 ends the round. Only a strictly higher score counts as a record; the old
		// record goes into recordLabel before it is overwritten, and flush writes the new value to
		// preferences.
		timeBar.addInsertEvent(new InsertEvent(0) {
			@Override
			protected void run() {
				getRoot().findActor("timeParticles").setVisible(false);
				if (score > record) {
					recordLabel.setText(record + "");
					newRecordLabel.setText(score + "");
					newRecordGroup.setVisible(true);
					record = score;
					MyGame.prefs.putInteger("record", record);
					MyGame.prefs.flush();
				} else {
					scoreLabel.setText("" + score);
					timeUpGroup.setVisible(true);
				}
			}

		});

		addActor(timeBar);
		ParticleEffectActor timeParticles = new ParticleEffectActor(resourcesDir + "time.pl", atlas);
		timeParticles.setName("timeParticles");
		timeParticles.setVisible(true);
		addActor(timeParticles);
	}

	/**
	 * Builds the sand-clock item: a small icon in the item frame, plus a large copy that plays in
	 * mid-screen when the item is used.
	 */
	private void initItem(TextureAtlas atlas, float x, float y) {
		Image itemFrame = new Image(atlas.findRegion("daojukuang"));
		final Image iconSandClock = new Image(atlas.findRegion("shalou"));
		iconSandClock.setName("iconSandClock");

		SunLight sunLight = new SunLight(shapeRenderer);
		addActor(sunLight);
		final Image sandClockImage = new Image(atlas.findRegion("shalou"));
		sandClockImage.setVisible(false);
		sandClockImage.setName("sandClockImage");
		sandClockImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		sandClockImage.setOrigin(Align.center);
		sandClockImage.setTouchable(Touchable.disabled);

		itemFrame.setPosition(x + 22, y + 14);
		iconSandClock.setOrigin(Align.center);
		iconSandClock.setScale(.32f);
		// The icon is drawn at 0.32 scale and grows to 0.4 while pressed.
		iconSandClock.setPosition(itemFrame.getX(Align.right) - 46, itemFrame.getY() + 46, Align.center);

		iconSandClock.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				playSound("button");
				getRoot().findActor("iconSandClock").setScale(.4f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Actor sandClockActor = getRoot().findActor("sandClockImage");
				getRoot().findActor("iconSandClock").setScale(.32f);
				// A use needs at least one clock and no animation already running on the large
				// clock, so repeated taps during the effect do nothing.
				if (sandClockNum > 0 && sandClockActor.getActions().size < 1) {
					sandClockActor.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
					sandClockActor.setColor(Color.WHITE);
					sandClockActor.setVisible(true);
					sandClockActor.setScale(.1f);
					// The clock grows to 1.5 while turning 5 x 72 = 360 degrees in 0.5 s, shows
					// the sun light, then fades while rising 30 units over 0.3 s.
					sandClockActor.addAction(sequence(
							parallel(scaleTo(1.5f, 1.5f, .5f), repeat(5, rotateBy(72, .1f))), run(new Runnable() {

								@Override
								public void run() {
									getRoot().findActor("sunLight").setVisible(true);
								}
							}), parallel(Actions.fadeOut(.3f), moveBy(0, 30, .3f)), run(new Runnable() {

								@Override
								public void run() {
									// The countdown sound is stopped as time is added, and
									// setBackward is given a tenth of the bar's duration and 0.5.
									getSound("count_down").stop();
									playSound("addTime");
									getRoot().findActor("sandClockImage").setVisible(false);
									timeBar.setBackward(timeBar.duration * .1f, .5f);
									getRoot().findActor("sunLight").setVisible(false);
									// The count is re-read from preferences before decrementing,
									// so the stored value drops by one and not the clamped display
									// value. With 150 stored, for example, 149 is saved and the
									// label still shows 99.
									sandClockNum = MyGame.prefs.getInteger("sandClockNum", 0) - 1;
									MyGame.prefs.putInteger("sandClockNum", sandClockNum);
									MyGame.prefs.flush();
									sandClockNum = sandClockNum < 99 ? sandClockNum : 99;
									sandClockNumLabel.setText(sandClockNum + "");
								}
							})));
				}
			}

		});

		// The label shows at most 99; the stored count is left unchanged.
		sandClockNum = MyGame.prefs.getInteger("sandClockNum", 0);
		sandClockNum = sandClockNum >= 99 ? 99 : sandClockNum;
		sandClockNumLabel = new Label("" + sandClockNum,
				new Label.LabelStyle(getBitmapFont(atlas, "record_small"), Color.WHITE));
		sandClockNumLabel.setAlignment(Align.center, Align.center);
		sandClockNumLabel.setFontScale(.5f);
		sandClockNumLabel.setSize(42, 42);
		// The count sits 77 units above the item frame's base.
		sandClockNumLabel.setPosition(itemFrame.getX(), 56 + itemFrame.getY() + 21);

		addActor(itemFrame);
		addActor(iconSandClock);
		addActor(sandClockImage);
		addActor(sandClockNumLabel);

	}

	/**
	 * Children are looked up only when the group is shown, so hiding it before any child is added
	 * is fine.
	 */
	private void initNewRecordGroup(TextureAtlas atlas) {
		// Showing the group plays the record sound and restarts both effects; hiding it stops the
		// sound.
		newRecordGroup = new Group() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					playSound("xinjilu");
					newRecordGroup.findActor("effect_0").setVisible(true);
					newRecordGroup.findActor("effect_1").setVisible(true);
				} else {
					getSound("xinjilu").stop();
				}

			}
		};
		newRecordGroup.setVisible(false);
		newRecordGroup.setSize(getWidth(), getHeight());

		Image frameL = new Image(atlas.findRegion("xjl0"));
		TextureRegion r = new TextureRegion(atlas.findRegion("xjl0"));
		r.flip(true, false);
		Image frameR = new Image(r);
		frameL.setPosition(getWidth() / 2, getHeight() / 2, Align.right);
		frameR.setPosition(getWidth() / 2, getHeight() / 2, Align.left);

		ColorBackground background = new ColorBackground(shapeRenderer);

		// Showing this effect rewinds its current track to the start.
		SpineActor effect_0 = new SpineActor(atlas, resourcesDir + "xinjilu", renderer, true) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					animationState.getCurrent(0).setTime(0);
				}
			}
		};
		effect_0.setPosition(getWidth() / 2, frameL.getY() + 320 + 80);
		effect_0.setName("effect_0");

		// Showing this effect sets track 0 to animation "2" without looping, at 0.4 speed.
		SpineActor effect_1 = new SpineActor(atlas, resourcesDir + "xinjilu", renderer, false) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					animationState.setAnimation(0, "2", false);
					animationState.setTimeScale(.4f);
				}
			}
		};
		effect_1.setPosition(getWidth() / 2, frameL.getY() + 350 + 80);
		effect_1.setName("effect_1");
		effect_0.setVisible(false);
		effect_1.setVisible(false);

		Image word;
		if (MyGame.isChinese) {
			word = new Image(atlas.findRegion("xjl2"));
			word.setPosition(frameL.getX() + 290, frameL.getY() + 150);
		} else {
			word = new Image(atlas.findRegion("xjl3"));
			word.setPosition(frameL.getX() + 290 + 6, frameL.getY() + 150);
		}

		recordLabel = new Label("", new Label.LabelStyle(getBitmapFont(atlas, "record_small"), Color.WHITE));
		// The label spans from 5 units right of the caption to x = 613, and it is 71 units tall.
		recordLabel.setSize(613 - (word.getX(Align.right) + 5), 71);
		recordLabel.setPosition(word.getX(Align.right) + 5, word.getY() - 2);
		recordLabel.setAlignment(Align.bottom, Align.center);
		
		newRecordLabel = new Label("", new Label.LabelStyle(getBitmapFont(atlas, "record"), Color.WHITE));
		newRecordLabel.setSize(420, 85);
		// The new score label is centered horizontally, 120 units below effect_0.
		newRecordLabel.setPosition(getWidth() / 2 - newRecordLabel.getWidth() / 2, effect_0.getY() - 120);
		newRecordLabel.setAlignment(Align.bottom, Align.center);

		MyImageButton restart = new MyImageButton(getSound("button"), atlas.findRegion("shuaxinchonglai_pre"),
				atlas.findRegion("shuaxinchonglai"));
		MyImageButton exit = new MyImageButton(getSound("button"),
				atlas.findRegion("shuaxinfanhui_pre"), atlas.findRegion("shuaxinfanhui"));

		// The restart button's right edge is 280 left of center, and the exit button's left edge
		// is 280 right of center.
		restart.setPosition(getWidth() / 2 - 280, frameL.getY() + 130, Align.bottomRight);
		exit.setPosition(getWidth() / 2 + 280, frameL.getY() + 130);

		restart.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The group is hidden before restart so that act goes back to updating the whole
				// stage.
				newRecordGroup.setVisible(false);
				restart();
			}
		});
		exit.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				changeScreen();
			}
		});

		newRecordGroup.addActor(background);
		newRecordGroup.addActor(frameL);
		newRecordGroup.addActor(frameR);
		newRecordGroup.addActor(effect_0);
		newRecordGroup.addActor(effect_1);
		newRecordGroup.addActor(word);
		newRecordGroup.addActor(recordLabel);
		newRecordGroup.addActor(newRecordLabel);
		newRecordGroup.addActor(restart);
		newRecordGroup.addActor(exit);

		addActor(newRecordGroup);
	}

	/**
	 * Builds the time-up overlay; showing it plays the time-up sound and hiding it stops the
	 * sound.
	 */
	private void initTimeUpGroup(TextureAtlas atlas) {
		timeUpGroup = new Group() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					playSound("timeup");
				} else {
					getSound("timeup").stop();
				}

			}
		};
		timeUpGroup.setVisible(false);
		timeUpGroup.setSize(getWidth(), getHeight());

		Image timeUpFrameU = new Image(atlas.findRegion("xiaokuang"));
		TextureRegion timeUpR = new TextureRegion(atlas.findRegion("xiaokuang"));
		// Flipped on both axes, the same frame piece forms the lower half below the center line.
		timeUpR.flip(true, true);
		Image timeUpFrameD = new Image(timeUpR);
		timeUpFrameU.setPosition(getWidth() / 2, getHeight() / 2, Align.bottom);
		timeUpFrameD.setPosition(getWidth() / 2, getHeight() / 2, Align.top);

		ColorBackground timeUpBackground = new ColorBackground(shapeRenderer);

		MyImageButton timeUpRestart = new MyImageButton(getSound("button"), atlas.findRegion("chongxinanniu_u"),
				atlas.findRegion("chongxinanniu_d"));
		MyImageButton timeUpExit = new MyImageButton(getSound("button"), atlas.findRegion("fanhuianniu_pre"),
				atlas.findRegion("fanhuianniu"));

		Image timeUp = new Image(atlas.findRegion("timeup"));
		timeUp.setPosition(getWidth() / 2, getHeight() / 2 + 20, Align.center);

		timeUpRestart.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				timeUpGroup.setVisible(false);
				restart();
			}
		});
		timeUpExit.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				changeScreen();
			}
		});

		// w is a sixth of the width left in 627 units once both buttons are taken out; with two
		// 200-unit buttons, w is about 37.8. The buttons sit w to each side of center.
		float w = (627 - timeUpRestart.getWidth() - timeUpExit.getWidth()) / 6;
		timeUpRestart.setPosition(getWidth() / 2 - w, timeUpFrameD.getY() + 23, Align.bottomRight);
		timeUpExit.setPosition(getWidth() / 2 + w, timeUpFrameD.getY() + 23);

		Image word;
		if (MyGame.isChinese) {
			word = new Image(atlas.findRegion("fenshu"));
			word.setPosition(timeUp.getX() + 44, timeUp.getY() + 117);
		} else {
			word = new Image(atlas.findRegion("score_g"));
			word.setPosition(timeUp.getX() + 43, timeUp.getY() + 115);
		}

		// Filled with the final score by the time bar's zero event.
		scoreLabel = new Label("", new Label.LabelStyle(getBitmapFont(atlas, "record_small"), Color.WHITE));
		scoreLabel.setAlignment(Align.bottom, Align.center);
		scoreLabel.setSize(345, 80);
		scoreLabel.setPosition(timeUp.getX() + 265, timeUp.getY() + 125);
		
		timeUpGroup.addActor(timeUpBackground);
		timeUpGroup.addActor(timeUpFrameU);
		timeUpGroup.addActor(timeUpFrameD);
		timeUpGroup.addActor(timeUp);
		timeUpGroup.addActor(timeUpRestart);
		timeUpGroup.addActor(timeUpExit);
		timeUpGroup.addActor(word);
		timeUpGroup.addActor(scoreLabel);
		

		addActor(timeUpGroup);

	}

	/**
	 * The pause button stays on the main stage, and the overlay it opens holds close, restart and
	 * exit.
	 */
	private void initEscGroup(TextureAtlas atlas) {
		escGroup = new Group();
		escGroup.setVisible(false);
		escGroup.setSize(getWidth(), getHeight());

		Image escFrameU = new Image(atlas.findRegion("xiaokuang"));
		TextureRegion r = new TextureRegion(atlas.findRegion("xiaokuang"));
		r.flip(true, true);
		Image escFrameD = new Image(r);

		ColorBackground escBackground = new ColorBackground(shapeRenderer);

		escFrameU.setPosition(escGroup.getWidth() / 2, escGroup.getHeight() / 2, Align.bottom);
		escFrameD.setPosition(escGroup.getWidth() / 2, escGroup.getHeight() / 2, Align.top);

		MyImageButton escButton = new MyImageButton(getSound("button"), atlas.findRegion("lv"),
				atlas.findRegion("huang"), atlas.findRegion("huang"));
		escButton.setName("escButton");
		// Positioned 723 across and 17 up from the frame's corner, found by name.
		escButton.setPosition(getRoot().findActor("frameImage").getX() + 723,
				getRoot().findActor("frameImage").getY() + 17);
		escButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				escGroup.setVisible(true);
			}
		});

		MyImageButton closeButton = new MyImageButton(getSound("button"), atlas.findRegion("x"),
				atlas.findRegion("x_pre"));
		closeButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				((MyImageButton) getRoot().findActor("escButton")).setChecked(false);
				escGroup.setVisible(false);
			}
		});
		MyImageButton restartButton = new MyImageButton(getSound("button"),
				atlas.findRegion("chongxinanniu_u"), atlas.findRegion("chongxinanniu_d"));
		restartButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				((MyImageButton) getRoot().findActor("escButton")).setChecked(false);
				escGroup.setVisible(false);
				restart();
			}
		});

		MyImageButton exitButton = new MyImageButton(getSound("button"),
				atlas.findRegion("fanhuianniu_pre"), atlas.findRegion("fanhuianniu"));
		exitButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				changeScreen();
			}
		});

		closeButton.setPosition(escFrameU.getX(Align.right), escFrameU.getY(Align.top), Align.center);
		// Same button spacing as in the time-up overlay.
		float w = (627 - restartButton.getWidth() - exitButton.getWidth()) / 6;
		restartButton.setPosition(getWidth() / 2 - w, getHeight() / 2, Align.right);
		exitButton.setPosition(getWidth() / 2 + w, getHeight() / 2, Align.left);

		addActor(escButton);
		// The group is added after the pause button, so the overlay covers it.
		addActor(escGroup);
		escGroup.addActor(escBackground);
		escGroup.addActor(escFrameU);
		escGroup.addActor(escFrameD);
		escGroup.addActor(closeButton);
		escGroup.addActor(restartButton);
		escGroup.addActor(exitButton);
	}

	/**
	 * Resets a round in place. Actions are cleared on the stage's direct children only, which also
	 * removes the spinner's forever action, so it is added again below.
	 */
	private void restart() {
		for (Actor actor : getActors()) {
			actor.clearActions();
		}
		getSound("count_down").stop();
		// Holds the time bar still until the new go animation finishes.
		isReadyGo = true;
		// The ready and go images end at alpha 0 and scale 3, so color and scale are restored
		// before reuse.
		getRoot().findActor("readyImage").setColor(Color.WHITE);
		getRoot().findActor("goImage").setColor(Color.WHITE);
		getRoot().findActor("readyImage").setScale(2);
		getRoot().findActor("goImage").setScale(2);
		getRoot().findActor("readyImage").setVisible(false);
		getRoot().findActor("goImage").setVisible(false);
		getRoot().findActor("goodImage").setVisible(false);
		getRoot().findActor("greatImage").setVisible(false);
		getRoot().findActor("excellentImage").setVisible(false);
		getRoot().findActor("timeParticles").setVisible(true);
		timeBar.restart();
		score = 0;
		nowScoreLabel.setFontScale(1, 1);
		nowScoreLabel.setText("" + score);
		topScoreLabel.setText("" + record);
		callUFO.setVisible(false);
		callUFO.addAction(forever(rotateBy(-20, .1f)));
		ices[0].setVisible(false);
		ices[1].setVisible(false);
		ufo.setVisible(false);
		getRoot().findActor("sunLight").setVisible(false);
		getRoot().findActor("sandClockImage").setVisible(false);
		line.clearLines();
		line.clearLinesBuf();
		line.link.clear();
		line.linkBuf.clear();
		// Each animal drops its ice and UFO flags, gets a random type, and is placed 896 units,
		// one grid height, above its cell. It falls into place in 0.7 s and then squashes to
		// 0.8x1.2 and back.
		for (byte i = 0; i < animals.length; i++) {
			if (animals[i].iceIndex >= 0) {
				ices[animals[i].iceIndex].setVisible(false);
				animals[i].iceIndex = -1;
			}
			if (animals[i].hasUFO) {
				animals[i].hasUFO = false;
			}
			animals[i].linkCount = 0;
			animals[i].isSetIceAndUFO = false;
			animals[i].particle.setVisible(false);
			animals[i].scoreLabel.setVisible(false);
			animals[i].setVisible(true);
			animals[i].switchRandomType();
			animals[i].setPosition(backgroundOffX + getRoot().findActor("frameImage").getX() + i % 7 * tile + tile / 2,
					backgroundOffY + getRoot().findActor("frameImage").getY() + 896 + i / 7 * tile + tile / 2, Align.center);
			animals[i].addAction(sequence(moveBy(0, -896, .7f), scaleTo(.8f, 1.2f, .1f), scaleTo(1, 1, .1f)));
		}
		// after() waits for animals[48]'s drop actions. All drops share one timing, so the last
		// cell landing means the grid is settled; then ready/go restarts and ice and UFO are
		// placed.
		animals[48].addAction(after(run(new Runnable() {

			@Override
			public void run() {

				getRoot().findActor("readyImage").setVisible(true);
				getRoot().findActor("readyImage").addAction(getReadyGoAction());
				animals[48].clearActions();
				line.setIceAndUFO();
			}
		})));

	}

	/**
	 * "Ready" plays the sound, shrinks from 2 to 1 in 0.3 s, then grows to 3 while fading over 0.3
	 * s; "go" repeats this and finally clears isReadyGo, 1.2 s in all.
	 */
	private SequenceAction getReadyGoAction() {
		return sequence(run(new Runnable() {

			@Override
			public void run() {
				playSound("readygo");
			}
		}), scaleTo(1, 1, .3f), parallel(scaleTo(3, 3, .3f), Actions.fadeOut(.3f)), run(new Runnable() {

			@Override
			public void run() {
				getRoot().findActor("readyImage").setVisible(false);
				getRoot().findActor("goImage").setVisible(true);
				getRoot().findActor("goImage")
						.addAction(sequence(scaleTo(1, 1, .3f), parallel(scaleTo(3, 3, .3f), Actions.fadeOut(.3f)),
								Actions.run(new Runnable() {

									@Override
									public void run() {
										getRoot().findActor("goImage").setVisible(false);
										isReadyGo = false;
									}
								})));
			}
		}));
	}

	@Override
	public void act() {
		if (isLoadingFinish) {

			// While any overlay is visible, only the overlays act, with delta capped at 1/30 s, so
			// the grid, the time bar and all other actions stay frozen.
			if (newRecordGroup.isVisible() || timeUpGroup.isVisible() || escGroup.isVisible()) {
				newRecordGroup.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
				timeUpGroup.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
				escGroup.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			} else {
				super.act();
				// Waits for a visible UFO with nothing in linkBuf and the flag cleared; the scan
				// stops at the first animal whose actor or score label still has actions. Reaching
				// the last index means all 49 are idle, so the UFO flies once and the flag blocks
				// further calls.
				if (ufo != null && ufo.isVisible() && !isAnimalsActionFinished && line.linkBuf.size == 0) {
					for (byte i = 0, j = (byte) (animals.length); i < j; i++) {
						if (animals[i].scoreLabel.getActions().size >= 1 || animals[i].getActions().size >= 1) {
							break;
						}
						if (i == j - 1) {
							isAnimalsActionFinished = true;
							ufo.fly();
						}
					}
				}
			}
		} else {
			// While assets load, only the base screen acts; the fields used above are not built
			// yet.
			super.act();
		}

	}

	/**
	 * Back toggles the pause overlay, but only after loading, outside the guide and while no
	 * result overlay is shown; the key is never reported as handled.
	 */
	@Override
	public boolean keyDown(int keyCode) {
		if (isLoadingFinish && !isGuide && !timeUpGroup.isVisible() && !newRecordGroup.isVisible()
				&& keyCode == Input.Keys.BACK) {
			if (escGroup.isVisible()) {
				((MyImageButton) getRoot().findActor("escButton")).setChecked(false);
				escGroup.setVisible(false);
			} else {
				escGroup.setVisible(true);
			}
		}
		return false;
	}

	/**
	 * Every touch release on the screen ends the current link before normal input handling.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		releaseAnimals();
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	/**
	 * The null check covers calls before assignResources has built the line. When linkBuf still
	 * holds animals, the current link goes to clearLine; otherwise the link is moved into linkBuf,
	 * emptied, and clearLinkBuf runs.
	 */
	protected void releaseAnimals(){
		if (!isGuide && line != null) {
			if (line.linkBuf.size >= 1) {
				System.out.println("ScreenPlay.touchUp()");
				line.clearLine(line.link);
			} else {
				System.out.println("kkkkkkkkkkScreenPlay.touchUp()");
				line.linkBuf.addAll(line.link);
				line.link.clear();
				line.clearLinkBuf();
			}
		}
	}

	/**
	 * Disposes the ShapeRenderer and both shaders created in assignResources, then drops
	 * references; the animals array stays, with every slot set to null.
	 */
	@Override
	public void dispose() {
		super.dispose();
		shapeRenderer.dispose();
		shapeRenderer = null;

		renderer = null;

		for (int i = 0; i < animals.length; i++) {
			animals[i] = null;
		}

		ices[0] = null;
		ices[1] = null;
		callUFO = null;
		ufo = null;
		outlineShader.dispose();
		outlineShader = null;
		brightnessShader.dispose();
		brightnessShader = null;
		line = null;
		pandaSkeletonData = null;
		foxSkeletonData = null;
		rabbitSkeletonData = null;
		tigerSkeletonData = null;
		hippoSkeletonData = null;
		newRecordGroup = null;
		timeUpGroup = null;
		escGroup = null;
		timeBar = null;
		nowScoreLabel = null;
		topScoreLabel = null;
		sandClockNumLabel = null;
		recordLabel = null;
		newRecordLabel = null;
		scoreLabel = null;

	}

	/**
	 * The parameter shadows the field: score is this gain and this.score the total, capped at
	 * 9999999. A single gain of 20 or more starts the score effect unless it is already showing,
	 * and the label is shown at 1.5x for 0.08 s.
	 */
	public void addScore(short score) {
		this.score += score;
		this.score = this.score < 9999999 ? this.score : 9999999;
		if (score >= 20 && !getRoot().findActor("scoreEffect").isVisible()) {

			playSound("jifenpaitexiao", .5f);
			getRoot().findActor("scoreEffect").setVisible(true);
		}
		nowScoreLabel.setText("" + this.score);
		nowScoreLabel.addAction(sequence(run(new Runnable() {

			@Override
			public void run() {
				nowScoreLabel.setFontScale(1.5f, 1.5f);
			}
		}), Actions.delay(.08f, run(new Runnable() {

			@Override
			public void run() {
				nowScoreLabel.setFontScale(1, 1);
			}
		}))));
	}

	@Override
	public void resume() {
		// On platforms other than iOS, each animal is reset on resume; the null checks cover a
		// resume before assignResources and after dispose.
		if (Gdx.app.getType() != ApplicationType.iOS) {
			if (animals != null) {
				for (Animal animal : animals) {
					if (animal != null) {
						animal.reset();
					}
				}
			}

		}

	}
}
