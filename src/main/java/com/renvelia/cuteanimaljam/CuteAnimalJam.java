/*
 * Sets up a 912×1600 world, opens the start screen, and builds a loading overlay. The overlay is a
 * centred image followed by three copies of a small texture, and exactly one copy shows at a time,
 * stepping left, middle, right every 0.15 seconds. These overrides fill worldWidth, worldHeight
 * and loadingScreen, which come from MyGame. dispose releases both screens and the two loading
 * textures before handing off to the base class.
 */
package com.renvelia.cuteanimaljam;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.renvelia.utils.MyGame;

public final class CuteAnimalJam extends MyGame
{
	public IActivityRequestHandler		handler		= null;
	public ScreenStart					screenStart	= null;
	public ScreenPlay					screenPlay	= null;

	public Channel						channel		= Channel.DEFAULT;

	/**
	 * Both are created only in initLoadingScreen, so both stay null until it runs; they are
	 * released in dispose.
	 */
	private Texture						loadingTexture, dianTexture;

	public CuteAnimalJam(IActivityRequestHandler handler)
	{
		this.handler = handler;
	}

	@Override
	protected void setWorldSize()
	{
		worldWidth = 912;
		worldHeight = 1600;
	}

	@Override
	public void setStartScreen()
	{
		screenStart = new ScreenStart(this, "screenstart");

		super.setScreen(screenStart);
	}

	@Override
	public void dispose()
	{
		// 设置为null防止意外调用
		if (screenStart != null)
		{
			screenStart.dispose();
			screenStart = null;
		}

		if (screenPlay != null)
		{
			screenPlay.dispose();
			screenPlay = null;
		}

		// The two textures are created together, so a non-null loadingTexture stands for both.
		if (loadingTexture != null)
		{
			loadingTexture.dispose();
			dianTexture.dispose();
		}

		super.dispose();
	}

	@Override
	public void initLoadingScreen()
	{
		loadingScreen = new Group();
		loadingScreen.setSize(worldWidth, worldHeight);

		loadingTexture = new Texture(Gdx.files.internal("loading/loading.png"));
		loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final Image loadingImage = new Image(loadingTexture);

		dianTexture = new Texture(Gdx.files.internal("loading/dian.png"));
		dianTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final Image left = new Image(dianTexture);
		final Image middle = new Image(dianTexture);
		final Image right = new Image(dianTexture);

		loadingImage.setPosition(worldWidth / 2 - loadingImage.getWidth() / 2, worldHeight / 2 - loadingImage.getHeight() / 2);

		// The dots run in a row 10 units apart, bottom-aligned with the image: left sits at the
		// image's right edge + 10, middle at +20 plus one dot width, right at +30 plus two widths.
		left.setPosition(loadingImage.getX(Align.right) + 10, loadingImage.getY());
		middle.setPosition(loadingImage.getX(Align.right) + 20 + left.getWidth(), loadingImage.getY());
		right.setPosition(loadingImage.getX(Align.right) + 30 + left.getWidth() * 2, loadingImage.getY());

		// Only left starts visible; each runnable hides the dot now shown and reveals the next,
		// which keeps exactly one visible.
		left.setVisible(true);
		middle.setVisible(false);
		right.setVisible(false);
		final Action leftToMiddle = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				left.setVisible(false);
				middle.setVisible(true);
			}
		});
		final Action middleToRight = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				middle.setVisible(false);
				right.setVisible(true);
			}
		});
		final Action rightToLeft = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				right.setVisible(false);
				left.setVisible(true);
			}
		});
		final float interval = 0.15f;
		// The whole cycle runs as a single action on left. Each step waits 0.15 s, so one
		// left→middle→right→left loop takes 0.45 s and repeats until the actor is removed.
		left.addAction(Actions.forever(Actions.sequence(Actions.delay(interval, leftToMiddle), Actions.delay(interval, middleToRight), Actions
			.delay(interval, rightToLeft))));

		loadingScreen.addActor(loadingImage);
		loadingScreen.addActor(left);
		loadingScreen.addActor(middle);
		loadingScreen.addActor(right);
	}

	public enum Channel
	{
		QIHU, DEFAULT
	}
}
