package com.renvelia.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Actors shared by the screens: Spine skeletons, buttons with a click sound, particle effects, the
 * guide's cut-out cover and the time bar.
 */
public class MyActor {
	/**
	 * Shows a Spine skeleton at the actor's position and scale. While visible its animation state
	 * runs; the actor takes the skeleton's size.
	 */
	public static class SpineActor extends Actor {
		public SkeletonRenderer renderer;
		public boolean isLoop;
		public Skeleton skeleton;
		public AnimationState animationState;
		public AnimationStateData animationStateData;

		public SpineActor() {
		}

		public SpineActor(TextureAtlas atlas, String path, SkeletonRenderer renderer) {
			this(atlas, path, renderer, true);
		}

		public SpineActor(TextureAtlas atlas, String path, SkeletonRenderer renderer, boolean loop) {
			this.renderer = renderer;
			this.isLoop = loop;
			init(new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(path + ".json")));
		}

		// 播放数据中的第一个动画
		public void init(SkeletonData skeletonData) {
			skeleton = new Skeleton(skeletonData);
			animationStateData = new AnimationStateData(skeletonData);
			animationState = new AnimationState(animationStateData);
			setSize(skeletonData.getWidth(), skeletonData.getHeight());
			animationState.setAnimation(0, skeletonData.getAnimations().first(), isLoop);
		}

		public void setMix(AnimationStateData data, String from, String to, float duration) {
			data.setMix(from, to, duration);
		}

		/** The actor hides itself each time its animation completes. */
		public void setPlayOnce() {
			animationState.addListener(new AnimationState.AnimationStateListener() {
				@Override
				public void event(int trackIndex, Event event) {
				}

				@Override
				public void complete(int trackIndex, int loopCount) {
					setVisible(false);
				}

				@Override
				public void start(int trackIndex) {
				}

				@Override
				public void end(int trackIndex) {
				}
			});
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			if (isVisible()) {
				animationState.update(delta);
				animationState.apply(skeleton);
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			skeleton.getColor().set(getColor()).a *= parentAlpha;
			skeleton.setPosition(getX(), getY());
			skeleton.getRootBone().setScaleX(getScaleX());
			skeleton.getRootBone().setScaleY(getScaleY());
			skeleton.updateWorldTransform();
			renderer.draw(batch, skeleton);
		}
	}

	/**
	 * An ImageButton of up, down and checked regions whose sound plays on press while sound is on.
	 */
	public static class MyImageButton extends ImageButton {
		public MyImageButton(Sound sound, TextureRegion up, TextureRegion down) {
			this(sound, up, down, null);
		}

		public MyImageButton(TextureRegion up, TextureRegion down, TextureRegion checked) {
			this(null, up, down, checked);
		}

		public MyImageButton(final Sound sound, TextureRegion up, TextureRegion down, TextureRegion checked) {
			super(new TextureRegionDrawable(up), new TextureRegionDrawable(down),
					checked == null ? null : new TextureRegionDrawable(checked));
			if (sound != null) {
				addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if (MyGame.isSoundPlay) {
							sound.play();
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * A particle effect read from a file with its images from the atlas. Showing it starts it
	 * over; once complete it hides itself, so each completion is seen once.
	 */
	public static class ParticleEffectActor extends Actor implements Disposable {
		private final ParticleEffect effect = new ParticleEffect();

		public ParticleEffectActor(String path, TextureAtlas atlas) {
			effect.load(Gdx.files.internal(path), atlas);
			setTouchable(Touchable.disabled);
			setVisible(false);
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				effect.reset();
			}
		}

		public boolean isComplete() {
			return effect.isComplete();
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			if (isVisible()) {
				effect.setPosition(getX(), getY());
				effect.update(delta);
				if (isComplete()) {
					setVisible(false);
				}
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			effect.draw(batch);
		}

		@Override
		public void dispose() {
			effect.dispose();
		}
	}

	/**
	 * Dims the whole world but a rounded rectangle at (x, y, width, height), cut out through the
	 * stencil buffer. While isSolid the rectangle is dimmed too.
	 */
	public static class CutoutRoundRect extends Actor implements Disposable {
		public boolean isSolid;
		private final ShapeRenderer shapeRenderer;
		private final float radius = 24;

		public CutoutRoundRect(float x, float y, float width, float height, ShapeRenderer shapeRenderer) {
			this.shapeRenderer = shapeRenderer;
			setBounds(x, y, width, height);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			MyShapeActor.begin(shapeRenderer, batch);
			Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
			Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
			if (!isSolid) {
				// 只写模板：圆角矩形处记为1
				Gdx.gl.glColorMask(false, false, false, false);
				Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 1, 0xFF);
				Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_REPLACE, GL20.GL_REPLACE);
				float x = getX(), y = getY(), w = getWidth(), h = getHeight();
				shapeRenderer.rect(x + radius, y, w - 2 * radius, h);
				shapeRenderer.rect(x, y + radius, w, h - 2 * radius);
				shapeRenderer.circle(x + radius, y + radius, radius);
				shapeRenderer.circle(x + w - radius, y + radius, radius);
				shapeRenderer.circle(x + radius, y + h - radius, radius);
				shapeRenderer.circle(x + w - radius, y + h - radius, radius);
				shapeRenderer.flush();
				Gdx.gl.glColorMask(true, true, true, true);
			}
			Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 1, 0xFF);
			Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
			shapeRenderer.setColor(0, 0, 0, 0.6f * parentAlpha);
			shapeRenderer.rect(0, 0, MyGame.worldWidth, MyGame.worldHeight);
			shapeRenderer.flush();
			Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
			MyShapeActor.end(shapeRenderer, batch);
		}

		/** The ShapeRenderer is the screen's: this actor holds nothing else to release. */
		@Override
		public void dispose() {
		}
	}

	/**
	 * A bar that runs down over duration seconds; value is its length in pixels now. Each insert
	 * event runs once when the remaining time reaches its time.
	 */
	public static class TimeBar extends Actor {
		public float duration;
		public float value;
		private float time;
		private float backward, backwardSpeed;
		private final TextureRegion bar;
		private final TextureRegion shown;
		private final Array<InsertEvent> events = new Array<InsertEvent>();

		public TimeBar(float duration, TextureRegion bar) {
			this.duration = duration;
			this.bar = bar;
			shown = new TextureRegion(bar);
			setSize(bar.getRegionWidth(), bar.getRegionHeight());
			restart();
		}

		public void addInsertEvent(InsertEvent event) {
			event.armed = event.time < time;
			events.add(event);
		}

		/** Gives amount of time back over seconds; events then fire again when reached. */
		public void setBackward(float amount, float seconds) {
			backward = amount;
			backwardSpeed = amount / seconds;
		}

		public void restart() {
			time = duration;
			backward = 0;
			for (InsertEvent event : events) {
				event.armed = true;
			}
			value = getWidth();
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			if (backward > 0) {
				float step = Math.min(backward, backwardSpeed * delta);
				backward -= step;
				time = Math.min(duration, time + step);
				if (backward <= 0) {
					for (InsertEvent event : events) {
						event.armed = event.time < time;
					}
				}
			} else {
				time = Math.max(0, time - delta);
				for (InsertEvent event : events) {
					if (event.armed && time <= event.time) {
						event.armed = false;
						event.run();
					}
				}
			}
			value = getWidth() * time / duration;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			shown.setRegion(bar, 0, 0, (int) value, bar.getRegionHeight());
			batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
			batch.draw(shown, getX(), getY(), (int) value, getHeight());
			batch.setColor(1, 1, 1, 1);
		}

		public abstract static class InsertEvent {
			private final float time;
			private boolean armed = true;

			public InsertEvent(float time) {
				this.time = time;
			}

			protected abstract void run();
		}
	}
}
