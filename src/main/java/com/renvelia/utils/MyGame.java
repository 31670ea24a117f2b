package com.renvelia.utils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.Locale;

/**
 * A Game whose screens share one world size, one asset manager, one loading group and one set of
 * preferences. Subclasses give the world size, the loading group and the first screen.
 */
public abstract class MyGame extends Game {
	public static int worldWidth, worldHeight;
	// 窗口比例与世界不同时，FillViewport在两边各裁掉的宽度和高度
	public static float offX, offY;
	public static AssetManager assetManager;
	public static Group loadingScreen;
	public static Preferences prefs;
	public static boolean isChinese, isSoundPlay, isMusicPlay;

	@Override
	public void create() {
		setWorldSize();
		// FillViewport scales the world by the larger ratio and crops the rest: a 720 px wide
		// visible part of a 912 px world gives offX = 96.
		float scale = Math.max((float) Gdx.graphics.getWidth() / worldWidth, (float) Gdx.graphics.getHeight() / worldHeight);
		offX = (worldWidth - Gdx.graphics.getWidth() / scale) / 2;
		offY = (worldHeight - Gdx.graphics.getHeight() / scale) / 2;
		assetManager = new AssetManager();
		prefs = Gdx.app.getPreferences(getClass().getSimpleName());
		isChinese = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
		isSoundPlay = true;
		isMusicPlay = true;
		initLoadingScreen();
		setStartScreen();
	}

	@Override
	public void dispose() {
		super.dispose();
		assetManager.dispose();
	}

	protected abstract void setWorldSize();

	public abstract void setStartScreen();

	public abstract void initLoadingScreen();
}
