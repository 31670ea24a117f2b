package com.renvelia.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Actors drawn with the screen's ShapeRenderer between two halves of the stage's batch.
 */
public class MyShapeActor {
	/** Ends the batch and starts filled shapes, blended, in the batch's coordinates. */
	static void begin(ShapeRenderer shapeRenderer, Batch batch) {
		batch.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
	}

	static void end(ShapeRenderer shapeRenderer, Batch batch) {
		shapeRenderer.end();
		batch.begin();
	}

	/**
	 * Fills the whole world behind a panel. It is touchable, so nothing under an open panel gets
	 * the touches.
	 */
	public static class ColorBackground extends Actor {
		private final ShapeRenderer shapeRenderer;

		public ColorBackground(ShapeRenderer shapeRenderer) {
			// 默认半透明深色，面板更醒目
			this(shapeRenderer, new Color(0, 0, 0, 0.6f));
		}

		public ColorBackground(ShapeRenderer shapeRenderer, Color color) {
			this.shapeRenderer = shapeRenderer;
			setColor(color);
			setBounds(0, 0, MyGame.worldWidth, MyGame.worldHeight);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			begin(shapeRenderer, batch);
			shapeRenderer.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
			shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());
			end(shapeRenderer, batch);
		}
	}

	/**
	 * Yellow rays turning round the centre of the world, behind the sand clock while one is used.
	 */
	public static class SunLight extends Actor {
		private final ShapeRenderer shapeRenderer;
		private static final int RAYS = 12;

		public SunLight(ShapeRenderer shapeRenderer) {
			this.shapeRenderer = shapeRenderer;
			setName("sunLight");
			setVisible(false);
			setTouchable(Touchable.disabled);
			setBounds(0, 0, MyGame.worldWidth, MyGame.worldHeight);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			rotateBy(delta * 30);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			begin(shapeRenderer, batch);
			shapeRenderer.setColor(1, 0.9f, 0.3f, 0.5f * parentAlpha);
			float cx = getX() + getWidth() / 2, cy = getY() + getHeight() / 2, r = getWidth() / 2;
			float half = 180f / RAYS / 2;
			for (int i = 0; i < RAYS; i++) {
				float a = getRotation() + i * 360f / RAYS;
				shapeRenderer.triangle(cx, cy, cx + r * MathUtils.cosDeg(a - half), cy + r * MathUtils.sinDeg(a - half),
						cx + r * MathUtils.cosDeg(a + half), cy + r * MathUtils.sinDeg(a + half));
			}
			end(shapeRenderer, batch);
		}
	}
}
