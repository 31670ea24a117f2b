/*
 * Implements one grid tile of the match game as a Spine-animated actor. When the pointer enters
 * the tile, it extends, backtracks or resets the chain held in the screen's Line, and its
 * linkCount selects both its animation and a colored outline drawn through a shared framebuffer
 * with the screen's outline shader. When the tile is cleared, playParticleEffect either breaks its
 * ice or hides it and shows a score label, then drops the tiles above it and respawns it above the
 * grid with a random type. When the particle effect completes, a pooled star flies to the score
 * image, and hiding the star adds its score. Grid math uses 128-unit cells whose origin is 8 and
 * 120 units from the frame image.
 */
package com.renvelia.cuteanimaljam;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.renvelia.utils.MyActor;
import com.renvelia.utils.MyWidget;

/**
 * A tile in the grid; the screen's animals array holds seven entries per row, so index % 7 picks
 * the column this tile's drop and movement checks inspect.
 */
public final class Animal extends MyActor.SpineActor implements Disposable {
    private ScreenPlay screen = null;
    private Line line = null;

    private Animation animationSleep;
    private Animation animationAwake;
    private Animation animationLaugh;
    private Animation animationLaughLoop;

    /**
     * One framebuffer, texture and region are shared by every Animal, so each glowing tile renders
     * into the same 150x150 target in turn during draw.
     */
    private static FrameBuffer glowBuffer = null;
    private static Texture glowTexture = null;
    private static TextureRegion fboRegion = null;
    private static ShaderProgram shader = null;
    /**
     * Outline color chosen from linkCount in draw and passed to the shader's color uniform.
     */
    private float shaderR;
    private float shaderG;
    private float shaderB;

    /**
     * Index into screen.ices for the ice covering this tile, or -1 when it has none.
     */
    public byte iceIndex = -1;

    /**
     * Set false by changeState and true by the animation listener once a track completes.
     */
    public boolean isAnimationComplete = false;
    public boolean isPlayedParticleEffect = false;
    public boolean isSetIceAndUFO = false;
    public boolean hasUFO = false;

    /**
     * Star burst shown where the tile was cleared; its completion starts the flying star and, if
     * hasUFO, the UFO.
     */
    public MyActor.ParticleEffectActor particle;
    /**
     * Score the next star carries, computed in playParticleEffect as linkCount * level.
     */
    private short scoreBuf;
    private static Pool<Star> starPool;
    public Label scoreLabel;

    public enum AnimalType {PANDA, FOX, RABBIT, TIGER, HIPPO}

    public AnimalType type;
    /**
     * Chain weight of this tile: 0 when unlinked, raised each time the chain passes through or
     * loops back over it; drives both changeState and the glow color.
     */
    public byte linkCount;
    /**
     * Slot of this tile in screen.animals.
     */
    public byte index;

    public Animal(final ScreenPlay screen, SkeletonRenderer skeletonRenderer, boolean loop) {
        renderer = skeletonRenderer;
        isLoop = loop;
        this.screen = screen;
        line = screen.line;

        shader = screen.outlineShader;

        // switchRandomType needs screen to be set, so it runs after the field assignments.
        switchRandomType();
        setOrigin(Align.center);

        // Stars are pooled with an initial capacity of 1 and at most 49 free stars kept; they
        // return to the pool when hidden.
        starPool = new Pool<Star>(1, 49) {
            protected Star newObject() {
                return new Star(Animal.this.screen.getTextureAtlas("play").findRegion("xing"));
            }
        };
        particle = new MyActor.ParticleEffectActor(Animal.this.screen.resourcesDir + "star.pl", this.screen.getTextureAtlas("play")) {
            // Polled completion check: the first time the burst reports complete, a star is
            // launched from the burst's center toward the score image.
            public boolean isComplete() {
                boolean isComplete = super.isComplete();
                if (isComplete) {
                    Star star = starPool.obtain();
                    star.score = scoreBuf;
                    star.setVisible(true);
                    star.setPosition(getX(Align.center), getY(Align.center), Align.center);
                    float endX = Animal.this.screen.getRoot().findActor("scoreImage").getX(Align.center) + 20;
                    float endY = Animal.this.screen.getRoot().findActor("scoreImage").getY(Align.center) - 15;
                    // The control point sits 175 units right of the start-end midpoint, so the
                    // star arcs sideways on its way to the score image.
                    float cp2x = (star.getX() + endX) / 2 + 175;
                    float cp2y = (star.getY() + endY) / 2;
                    MyWidget.BezierMoveToAction action = new MyWidget.BezierMoveToAction(new Vector2(star.getX(), star.getY()), new Vector2(cp2x, cp2y), new Vector2(endX, endY));
                    float length = action.bezier.approxLength(10);
                    // The duration scales with the curve length; for example, a curve about 500
                    // units long gives 500 * 0.2 / 250 = 0.4 seconds.
                    float duration = length * 0.2f / 250;
                    action.setDuration(duration);
                    // The final visible(false) triggers Star.setVisible, which adds the score and
                    // frees the star to the pool.
                    star.addAction(Actions.sequence(action, Actions.visible(false)));

                    if (hasUFO) {
                        Animal.this.screen.callUFO.setVisible(false);
                        hasUFO = false;
                        Animal.this.screen.ufo.setVisible(true);
                        Animal.this.screen.getRoot().findActor("crossEffect").setVisible(true);
                        Animal.this.screen.getRoot().findActor("crossEffect").setPosition(getX(Align.center), getY(Align.center));
                        Animal.this.screen.playSound("ufo");
                        Animal.this.screen.ufo.setFlyStartPoint(getArrayPositionX(), getArrayPositionY());
                        // Places the UFO at its start cell using the same 128-unit grid as
                        // getArrayPositionX/Y, shifted 11 units left.
                        Animal.this.screen.ufo.setPosition(Animal.this.screen.getRoot().findActor("frameImage").getX() + 8 + Animal.this.screen.ufo.startX * 128 - 11, Animal.this.screen.getRoot().findActor("frameImage").getY() + 120 + Animal.this.screen.ufo.startY * 128);
                        Animal.this.screen.releaseAnimals();
                        // Actions.after waits for the score label's current rise and fade to end
                        // before clearing isAnimalsActionFinished.
                        Animal.this.scoreLabel.addAction(Actions.after(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Animal.this.screen.isAnimalsActionFinished = false;
                            }
                        })));
                    }
                }
                return isComplete;
            }
        };

        scoreLabel = new Label("", new Label.LabelStyle(screen.getBitmapFont(screen.getTextureAtlas("play"), "num"), Color.WHITE));
        scoreLabel.setFontScale(0.6f);
        scoreLabel.setAlignment(Align.center);
        scoreLabel.setVisible(false);
        scoreLabel.setTouchable(Touchable.disabled);

        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Input is ignored during the ready phase, while the UFO flies, or while anything
                // in this tile's column is hidden, buffered or animating.
                if (!Animal.this.screen.isReadyGo && !Animal.this.screen.ufo.isVisible() && !isPrepareMoving()) {
                    // An empty chain starts with this tile unless it still belongs to the buffered
                    // chain being cleared.
                    if (line.link.size == 0) {
                        if (!line.linkBuf.contains(Animal.this, true)) {
                            line.link.add(Animal.this);
                            linkCount++;
                            changeState(linkCount);
                        }
                    } else {
                        if (line.link.peek() != Animal.this) {
                            // The pointer jumped to a tile that is not one of the eight neighbours
                            // of the chain's last tile (for example, last at (2,3) and this at
                            // (4,3) gives a difference of 2).
                            if (Math.abs(line.link.peek().getArrayPositionX() - getArrayPositionX()) > 1 || Math.abs(line.link.peek().getArrayPositionY() - getArrayPositionY()) > 1) {
                                boolean finish = false;
                                // finish is set if any tile in this tile's column is already in
                                // the chain; it blocks starting a new chain here.
                                for (int i = 0; i < 7; i++) {
                                    if (line.link.contains(Animal.this.screen.animals[index % 7 + i * 7], true)) {
                                        finish = true;
                                        break;
                                    }
                                }
                                // While a buffered chain is still pending, the live chain is
                                // cleared directly; otherwise it is moved into linkBuf and handed
                                // to clearLinkBuf.
                                if (line.linkBuf.size >= 1) {
                                    if (line.link.contains(Animal.this, true)) {
                                        line.clearLine(line.link);
                                    } else {
                                        line.clearLine(line.link);
                                        if (!finish && !line.linkBuf.contains(Animal.this, true)) {
                                            line.link.add(Animal.this);
                                            linkCount = 1;
                                            changeState(linkCount);
                                        }
                                    }
                                } else {
                                    line.linkBuf.addAll(line.link);
                                    line.clearLinkBuf();
                                    if (line.link.contains(Animal.this, true)) {
                                        line.link.clear();
                                    } else {
                                        line.link.clear();
                                        if (!finish) {
                                            line.link.add(Animal.this);
                                            linkCount = 1;
                                            changeState(linkCount);
                                        }
                                    }
                                }
                            } else {
                                // The neighbour case only links tiles of the same type, and never
                                // a tile still in the buffered chain.
                                if (!line.linkBuf.contains(Animal.this, true)) {
                                    if (line.link.size == 1) {
                                        if (line.link.peek().type == type) {
                                            line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(), getArrayPositionX(), getArrayPositionY());
                                            line.link.add(Animal.this);
                                            linkCount++;
                                            changeState(linkCount);
                                        }
                                    } else {
                                        if (line.link.peek().type == type) {
                                            // Moving back onto the second-to-last tile undoes the
                                            // last step. The undo removes the extra weight that a
                                            // loop added, walking back from that tile until it
                                            // reaches an earlier occurrence of the last tile or
                                            // the start of the chain, before popping the segment.
                                            if (line.link.get(line.link.size - 2) == Animal.this) {
                                                if (line.link.peek().linkCount > 1) {
                                                    for (int i = line.link.size - 2; i >= 0; i--) {
                                                        line.link.get(i).linkCount--;
                                                        line.link.get(i).changeState(line.link.get(i).linkCount);
                                                        if (line.link.get(i) == line.link.peek())
                                                            break;
                                                    }
                                                } else {
                                                    line.link.peek().linkCount--;
                                                    line.link.peek().changeState(line.link.peek().linkCount);
                                                }
                                                line.pop();
                                            } else {
                                                // Crossing a segment that is already drawn between
                                                // these two tiles ends the chain, in the same way as
                                                // a jump.
                                                if (hasLinked(line.link.peek(), Animal.this)) {
                                                    if (line.linkBuf.size >= 1) {
                                                        line.clearLine(line.link);
                                                    } else {
                                                        line.linkBuf.addAll(line.link);
                                                        line.link.clear();
                                                        line.clearLinkBuf();
                                                    }
                                                } else {
                                                    // Re-entering a tile already in the chain closes a
                                                    // loop. Every entry after this tile's most recent
                                                    // occurrence gains one weight; for example, in chain
                                                    // A,B,C,D returning to B, entries C and D go up, and
                                                    // B itself is raised by the append below.
                                                    if (linkCount > 0) {
                                                        for (int i = line.link.size - 1; i >= 0; i--) {
                                                            if (line.link.get(i) == Animal.this)
                                                                break;
                                                            line.link.get(i).linkCount++;
                                                            line.link.get(i).changeState(line.link.get(i).linkCount);
                                                        }
                                                    }
                                                    line.add(line.link.peek().getArrayPositionX(), line.link.peek().getArrayPositionY(), getArrayPositionX(), getArrayPositionY());
                                                    line.link.add(Animal.this);
                                                    linkCount++;
                                                    changeState(linkCount);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // The buffer the previous animal made is released before this one replaces it.
        if (glowBuffer != null) {
            glowBuffer.dispose();
        }
        // Each new Animal replaces the shared glow target. The region is flipped vertically
        // because framebuffer textures are stored upside down relative to sprite coordinates.
        glowBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 150, 150, false);
        glowTexture = glowBuffer.getColorBufferTexture();
        glowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fboRegion = new TextureRegion(glowTexture);
        fboRegion.flip(false, true);
    }

    /**
     * Looks up the four animations from the skeleton data currently held by animationStateData, so
     * it must run right after init has loaded the chosen type.
     */
    private void initState(SkeletonData skeletonData) {
        animationSleep = animationStateData.getSkeletonData().findAnimation("kaishi");
        animationAwake = animationStateData.getSkeletonData().findAnimation("zhengyan");
        animationLaugh = animationStateData.getSkeletonData().findAnimation("xiao");
        animationLaughLoop = animationStateData.getSkeletonData().findAnimation("xunhuan");
        // Blends from the laugh animation into its loop over one frame at 30 fps.
        setMix(animationStateData, "xiao", "xunhuan", 1 / 30f);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void event(int trackIndex, Event event) {

            }

            @Override
            public void complete(int trackIndex, int loopCount) {
                isAnimationComplete = true;
                if (line.linkBuf.size >= 1) {
                    if (Animal.this == line.linkBuf.peek()) {
                        line.clearLine(line.linkBuf);
                    }
                }
            }

            @Override
            public void start(int trackIndex) {

            }

            @Override
            public void end(int trackIndex) {

            }
        });

        // Every (re)initialised tile starts in the sleep animation.
        animationState.setAnimation(0, animationSleep, false);
    }

    /**
     * Maps a chain weight to an animation: 0 sleeps, 1 awakens, and 2 to 4 laugh once then loop.
     * Higher weights leave the current animation running, but still reset isAnimationComplete.
     */
    public void changeState(byte levelIndex) {
        isAnimationComplete = false;
        switch (levelIndex) {
            case 0:
                animationState.setAnimation(0, animationSleep, false);
                skeleton.setToSetupPose();
                break;
            case 1:
                animationState.setAnimation(0, animationAwake, false);
                skeleton.setToSetupPose();
                break;
            case 2:
            case 3:
            case 4:
                animationState.setAnimation(0, animationLaugh, false);
                animationState.addAnimation(0, animationLaughLoop, true, 0);
                skeleton.setToSetupPose();
                break;
        }
    }

    /**
     * Converts the tile's center into a column; for example, with the frame at x=0 and a center at
     * 8 + 2*128 + 64 = 328, (328 - 8) / 128 = 2.5, which the byte cast truncates to 2.
     */
    public byte getArrayPositionX() {
        return (byte) ((getX(Align.center) - 8 - screen.getRoot().findActor("frameImage").getX()) / 128);
    }

    /**
     * Row from the center, using the same 128-unit cells but with the grid origin 120 units above
     * the frame image's bottom.
     */
    public byte getArrayPositionY() {
        return (byte) ((getY(Align.center) - 120 - screen.getRoot().findActor("frameImage").getY()) / 128);
    }

    /**
     * Runs at most once until isPlayedParticleEffect is reset elsewhere. A frozen tile only shakes
     * and breaks its ice; an unfrozen tile is cleared and refilled.
     */
    public void playParticleEffect(final short level) {
        if (!isPlayedParticleEffect) {
            isPlayedParticleEffect = true;
            if (iceIndex >= 0) {
                // Six 0.03-second shakes whose offsets sum to zero (-17.5 + 35 - 28 + 21 - 17.5 +
                // 7 = 0), so the tile ends where it started.
                this.addAction(Actions.sequence(Actions.moveBy(-17.5f, 17.5f, 0.03f), Actions.moveBy(35, -35, 0.03f), Actions.moveBy(-28, 28, 0.03f), Actions.moveBy(21, -21, 0.03f), Actions.moveBy(-17.5f, 17.5f, 0.03f), Actions.moveBy(7, -7, 0.03f)));
                screen.ices[iceIndex].animationState.setAnimation(0, screen.ices[iceIndex].animationStateData.getSkeletonData().findAnimation("zhakai"), false);
                screen.ices[iceIndex].skeleton.setToSetupPose();
                iceIndex = -1;
            } else {
                setVisible(false);
                particle.setPosition(getX(Align.center), getY(Align.center));
                particle.setVisible(true);
                // Worked example: a level value of 10 with linkCount 3 stores 30 and shows "10x3";
                // a single link shows just "10".
                scoreBuf = (short) (linkCount * level);
                if (linkCount > 1) {
                    scoreLabel.setText(level + "x" + linkCount);
                } else {
                    scoreLabel.setText("" + level);
                }
                scoreLabel.setPosition(getX(Align.center), getY(Align.center));
                scoreLabel.setVisible(true);
                scoreLabel.setColor(1, 1, 1, 1);
                scoreLabel.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 128, 0.8f), Actions.delay(0.4f, Actions.fadeOut(0.4f))), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After the label finishes rising, lowerAnimals counts the tiles present
                        // in the rows below this one; the hidden tile itself is skipped by hit.
                        byte row = getArrayPositionY();
                        Actor actor;
                        byte lowerAnimals = 0;
                        byte emptyCount = 0;
                        for (int i = 0; i < row; i++) {
                            actor = screen.hit(Animal.this.getX(Align.center), Animal.this.screen.getRoot().findActor("frameImage").getY() + 120 + i * 128 + 64, true);
                            if (actor.getClass() == Animal.class) {
                                lowerAnimals++;
                            }
                        }

                        // From this row upward, hidden or empty cells add to emptyCount. Tiles
                        // above drop by the number of gaps beneath them, but only when every row
                        // below is filled (row == lowerAnimals).
                        for (byte i = row; i < 7; i++) {
                            actor = screen.hit(getX(Align.center), Animal.this.screen.getRoot().findActor("frameImage").getY() + 120 + i * 128 + 64, true);
                            if (actor.getClass() == Animal.class) {
                                if (row == lowerAnimals) {
                                    ((Animal) actor).setDrop(emptyCount);
                                }
                            } else {
                                emptyCount++;
                            }
                        }

                        setVisible(true);
                        switchRandomType();
                        // 896 is seven 128-unit rows, so the refilled tile starts just above the
                        // grid, raised by any gaps left below (row - lowerAnimals).
                        setPosition(8 + screen.getRoot().findActor("frameImage").getX() + getArrayPositionX() * 128 + 64, screen.getRoot().findActor("frameImage").getY() + 120 + 896 + (row - lowerAnimals) * 128 + 64, Align.center);
                        // Falls the number of rows it was raised plus the empty cells counted, at
                        // 0.1 seconds per cell, then squashes and settles. For example, at row 3
                        // with full rows below and only its own cell empty, it starts at row 7 and
                        // falls one cell to row 6.
                        Animal.this.addAction(Actions.sequence(Actions.moveBy(0, (row - lowerAnimals + emptyCount) * -128, (row - lowerAnimals + emptyCount) * 0.1f), Actions.scaleTo(0.8f, 1.2f, 0.1f), Actions.scaleTo(1, 1, 0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // A pending ice and UFO placement runs only after this tile has
                                // landed, and only once.
                                if (isSetIceAndUFO) {
                                    isSetIceAndUFO = false;
                                    screen.line.setIceAndUFO();
                                }
                            }
                        })));
                    }
                })));
            }
        }
    }

    /**
     * Drops the tile by number cells at 0.1 seconds per cell, with the same squash as a refilled
     * tile.
     */
    private void setDrop(byte number) {
        this.addAction(Actions.sequence(Actions.moveBy(0, number * -128, number * 0.1f), Actions.scaleTo(0.8f, 1.2f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
    }

    /**
     * Keeps the ice and the UFO marker centered on the tile whenever it moves, including during
     * shake and drop actions.
     */
    protected void positionChanged() {
        super.positionChanged();
        if (iceIndex >= 0) {
            screen.ices[iceIndex].setPosition(getX(Align.center), getY(Align.center), Align.center);
        }
        if (hasUFO) {
            screen.callUFO.setPosition(getX(Align.center), getY(Align.center), Align.center);
        }
    }

    /**
     * Each case stores the type and then rebuilds the skeleton and its animations for that type's
     * skeleton data.
     */
    public void setType(AnimalType type) {
        switch (type) {
            case PANDA:
                this.type = AnimalType.PANDA;
                init(screen.pandaSkeletonData);
                initState(screen.pandaSkeletonData);
                break;
            case FOX:
                this.type = AnimalType.FOX;
                init(screen.foxSkeletonData);
                initState(screen.foxSkeletonData);
                break;
            case RABBIT:
                this.type = AnimalType.RABBIT;
                init(screen.rabbitSkeletonData);
                initState(screen.rabbitSkeletonData);
                break;
            case TIGER:
                this.type = AnimalType.TIGER;
                init(screen.tigerSkeletonData);
                initState(screen.tigerSkeletonData);
                break;
            case HIPPO:
                this.type = AnimalType.HIPPO;
                init(screen.hippoSkeletonData);
                initState(screen.hippoSkeletonData);
                break;
        }
    }

    public void switchRandomType() {
        // MathUtils.random includes both bounds, so all five types are possible with equal chance.
        switch (MathUtils.random(0, 4)) {
            case 0:
                this.type = AnimalType.PANDA;
                init(screen.pandaSkeletonData);
                initState(screen.pandaSkeletonData);
                break;
            case 1:
                this.type = AnimalType.FOX;
                init(screen.foxSkeletonData);
                initState(screen.foxSkeletonData);
                break;
            case 2:
                this.type = AnimalType.RABBIT;
                init(screen.rabbitSkeletonData);
                initState(screen.rabbitSkeletonData);
                break;
            case 3:
                this.type = AnimalType.TIGER;
                init(screen.tigerSkeletonData);
                initState(screen.tigerSkeletonData);
                break;
            case 4:
                this.type = AnimalType.HIPPO;
                init(screen.hippoSkeletonData);
                initState(screen.hippoSkeletonData);
                break;
        }
    }

    /**
     * True when hitAnimal sits directly before or after any occurrence of linkAnimal in the chain,
     * meaning a segment between the two already exists.
     */
    private boolean hasLinked(Animal linkAnimal, Animal hitAnimal) {
        for (int i = 0, j = line.link.size; i < j; i++) {
            if (line.link.get(i) == linkAnimal) {
                if ((i - 1 >= 0 && line.link.get(i - 1) == hitAnimal)) {
                    return true;
                } else if ((i + 1 <= line.link.size - 1) && line.link.get(i + 1) == hitAnimal) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the seven entries sharing index % 7; any hidden tile, buffered tile or tile with a
     * running action blocks input on this tile.
     */
    public boolean isPrepareMoving() {
        for (int i = 0; i < 7; i++) {
            if (!screen.animals[i * 7 + index % 7].isVisible() || line.linkBuf.contains(screen.animals[i * 7 + index % 7], true) || screen.animals[i * 7 + index % 7].getActions().size >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Weights 0 and 1 draw normally. Higher weights first render the skeleton, scaled 1.1x, into
     * the shared framebuffer, then draw that image through the outline shader in the weight's
     * color beneath the normal skeleton.
     */
    public void draw(Batch batch, float parentAlpha) {
        switch (linkCount) {
            case 0:
            case 1:
                super.draw(batch, parentAlpha);
                return;
            case 2:// red
                shaderR = 1;
                shaderG = 0.165f;
                shaderB = 0.165f;
                break;
            case 3:// orange
                shaderR = 0.882f;
                shaderG = 0.4f;
                shaderB = 0.039f;
                break;
            case 4:// yellow
                shaderR = 1;
                shaderG = 0.898f;
                shaderB = 0.051f;
                break;
            case 5:// green
                shaderR = 0.196f;
                shaderG = 0.882f;
                shaderB = 0.039f;
                break;
            case 6:// cyan
                shaderR = 0.039f;
                shaderG = 0.882f;
                shaderB = 0.604f;
                break;
            case 7:// blue
                shaderR = 0.039f;
                shaderG = 0.813f;
                shaderB = 1f;
                break;
            default:// purple
                shaderR = 0.925f;
                shaderG = 0.282f;
                shaderB = 1f;
        }
        // The batch must end before the framebuffer binds, and the viewport is switched to the
        // world size while rendering into it.
        batch.end();
        glowBuffer.begin();
        Gdx.gl20.glViewport(0, 0, CuteAnimalJam.worldWidth, CuteAnimalJam.worldHeight);
        Gdx.gl20.glClearColor(1, 1, 1, 0.0f);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // Drawing at (10, 10) in the buffer and placing the region at getX() - 10, getY() - 10
        // keeps the glow aligned with the tile, with a 10-unit margin inside the 150x150 target.
        skeleton.setPosition(10, 10);
        skeleton.getRootBone().setScaleX(getScaleX() * 1.1f);
        skeleton.getRootBone().setScaleY(getScaleY() * 1.1f);
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        batch.end();
        glowBuffer.end();
        // Restores the screen viewport before drawing back into the default framebuffer.
        Gdx.gl20.glViewport(screen.getViewport().getScreenX(), screen.getViewport().getScreenY(), screen.getViewport().getScreenWidth(), screen.getViewport().getScreenHeight());
        batch.begin();
        batch.setShader(shader);
        // The uniform is set after setShader because the batch binds that program while drawing.
        shader.setUniformf("color", shaderR, shaderG, shaderB);
        batch.draw(fboRegion, getX() - 10, getY() - 10);
        batch.setShader(null);
        // Restores the actor's own scale and position so the normal pass, and the next frame's
        // animation, are unaffected by the glow pass.
        skeleton.getRootBone().setScaleX(getScaleX());
        skeleton.getRootBone().setScaleY(getScaleY());
        skeleton.setPosition(getX(), getY());
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
    }

    public void dispose() {
        particle.dispose();
        glowBuffer.dispose();
        glowTexture.dispose();
        shader.dispose();
    }

    /**
     * Recreates the shared glow framebuffer, texture and flipped region from scratch.
     */
    public void reset() {
        glowBuffer.dispose();
        glowTexture = null;
        fboRegion = null;
        glowBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 150, 150, false);
        glowTexture = glowBuffer.getColorBufferTexture();
        glowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fboRegion = new TextureRegion(glowTexture);
        fboRegion.flip(false, true);
    }

    /**
     * On hiding, ice with no animation on track 0 is hidden and detached; ice that is still
     * playing its break animation is left in place.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            if (iceIndex >= 0 && screen.ices[iceIndex].animationState.getCurrent(0) == null) {
                screen.ices[iceIndex].setVisible(false);
                iceIndex = -1;
            }
        }

    }

    /**
     * Star that flies to the score image. It is placed in the root just before the actor named
     * readyImage, so it draws beneath that actor.
     */
    private class Star extends Image {
        private short score;

        public Star(TextureRegion textureRegion) {
            super(textureRegion);
            setTouchable(Touchable.disabled);
            setOrigin(Align.center);
            Animal.this.screen.getRoot().addActorBefore(Animal.this.screen.getRoot().findActor("readyImage"), this);
        }

        /**
         * Hiding is the end of a flight: it credits the carried score to the screen and returns
         * the star to the pool.
         */
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            if (!visible) {
                Animal.this.screen.addScore(score);
                starPool.free(this);
            }
        }

        /**
         * Cancelling a star's actions hides it and frees it without crediting its score, since the
         * hide goes through super.
         */
        public void clearActions() {
            super.clearActions();
            super.setVisible(false);
            starPool.free(this);
        }
    }
}
