/*
 * A libGDX Stage that doubles as a Screen and loads its own asset folder into the shared
 * MyGame.assetManager. The constructor resolves the folder, takes input, shows the shared loading
 * actor and queues every font, sound, atlas, music and texture file. Each render polls the manager
 * until loading ends; then assignResources removes the loading actor and sets linear filtering,
 * and later frames just act and draw. Getters rebuild asset keys from resourcesDir, so they must
 * match the load paths. dispose stops sounds, disposes actors that declare Disposable and clears
 * the whole shared manager.
 */
package com.renvelia.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;

public class MyScreen extends Stage implements Screen {
	public boolean isLoadingFinish = false;

	/**
	 * Ends in "/": screenDir "game" gives "game/" on Android and "./bin/game/" on desktop. Every
	 * getter builds its keys from this value.
	 */
	public String resourcesDir;// 当前界面的资源目录
	
	public MyScreen(String screenDir) {
		super(new FillViewport(MyGame.worldWidth, MyGame.worldHeight));
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			resourcesDir = "./bin/" + screenDir + "/";
		} else {
			resourcesDir = screenDir + "/";
		}
		// Runs during construction, before a subclass's own field initializers, and only queues
		// the loads.
		loadResources(resourcesDir);
	}
	public void drawLoading() {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		act();
		draw();
		// update() loads one step per call and returns true once the queue is empty; the flag then
		// flips, so later frames skip this path.
		if (MyGame.assetManager.update()) {// 完成资源加载
			assignResources();// 赋值各类资源
			isLoadingFinish = true;
		}
	}

	@Override
	public void resize(int width, int height) {
		// false leaves the camera where it is instead of centring it.
		getViewport().update(width, height, false);// 更新视口大小
	}

	@Override
	public void render(float delta) {
		if (isLoadingFinish) {
			act();
			draw();
		} else {
			drawLoading();
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// 停止所有声音
		for (Sound sound : MyGame.assetManager.getAll(Sound.class, new Array<Sound>())) {
			sound.stop();
		}
		// 释放所有直接实现Disposable接口的对象
		for (Actor actor : getActors()) {
			// getInterfaces lists only interfaces the actor's own class declares, so an actor that
			// inherits Disposable from a superclass is not disposed here.
			Class<?>[] interfaces = actor.getClass().getInterfaces();
			for (int i = 0, n = interfaces.length; i < n; i++) {
				if (interfaces[i] == Disposable.class) {
					((Disposable) actor).dispose();
					break;
				}
			}
		}
		// Unloads every asset in the shared manager, so the next screen must queue its own.
		MyGame.assetManager.clear();// 从内存中清除所有已加载的资源
		super.dispose();
	}

	// 资源总加载
	protected void loadResources(String resourcesDir) {
		isLoadingFinish = false;
		// Input and back-key handling move to this screen as soon as it is built.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		// The shared loading actor stays on this stage until assignResources removes it.
		super.addActor(MyGame.loadingScreen);
		// 加载字体
		FileHandle[] handles = Gdx.files.internal(resourcesDir + "fnt/").list();
		for (FileHandle file : handles) {
			// file + "" gives the handle's path, which becomes the asset key that the getters
			// rebuild, such as game/fnt/score.fnt.
			if (file.extension().matches("fnt"))
				MyGame.assetManager.load(file + "", BitmapFont.class);
		}
		// 加载音效
		handles = Gdx.files.internal(resourcesDir + "sound/").list();
		for (FileHandle file : handles) {
			// On desktop only mp3 files are queued; elsewhere every file in the folder is.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if (file.extension().matches("mp3"))
					MyGame.assetManager.load(file + "", Sound.class);
			} else {
				MyGame.assetManager.load(file + "", Sound.class);
			}
		}
		// 加载图集
		handles = Gdx.files.internal(resourcesDir + "atlas/").list();
		for (FileHandle file : handles) {
			if (file.extension().matches("atlas"))
				MyGame.assetManager.load(file + "", TextureAtlas.class);
		}
		// 加载背景音乐
		handles = Gdx.files.internal(resourcesDir + "music/").list();
		for (FileHandle file : handles) {
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if (file.extension().matches("mp3"))
					MyGame.assetManager.load(file + "", Music.class);
			} else {
				MyGame.assetManager.load(file + "", Music.class);
			}
		}
		// 加载纹理图片
		handles = Gdx.files.internal(resourcesDir + "texture/").list();
		for (FileHandle file : handles) {
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if (file.extension().matches("jpg") || file.extension().matches("png"))
					MyGame.assetManager.load(file + "", Texture.class);
			} else {
				MyGame.assetManager.load(file + "", Texture.class);
			}
		}
	}

	// 赋值各类资源
	public void assignResources() {
		// 完成资源总加载
		MyGame.assetManager.finishLoading();
		// 去掉loading画面
		MyGame.loadingScreen.remove();
		// 滤波设置
		for (Texture texture : MyGame.assetManager.getAll(Texture.class, new Array<Texture>())) {
			// Linear min and mag filtering smooths scaled textures; font page textures get the
			// same below.
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		for (BitmapFont bitmapFont : MyGame.assetManager.getAll(BitmapFont.class, new Array<BitmapFont>())) {
			bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	// 获取音效；播放音效
	public void playSound(String fileName) {
		// Keys assume an .mp3 file; a name with no loaded asset makes AssetManager.get throw.
		if (MyGame.isSoundPlay)
			MyGame.assetManager.get(resourcesDir + "sound/" + fileName + ".mp3", Sound.class).play();
	}

	public void playSound(String fileName, float volume) {
		if (MyGame.isSoundPlay)
			MyGame.assetManager.get(resourcesDir + "sound/" + fileName + ".mp3", Sound.class).play(volume);
	}
	
	// 设置背景音乐；播放音乐
	public void playMusic(String fileName) {
		if (MyGame.isMusicPlay) {
			// Looping is set before play so the track repeats.
			MyGame.assetManager.get(resourcesDir + "music/" + fileName + ".mp3", Music.class).setLooping(true);
			MyGame.assetManager.get(resourcesDir + "music/" + fileName + ".mp3", Music.class).play();
		}
	}

	public Sound getSound(String fileName) {
		return MyGame.assetManager.get(resourcesDir + "sound/" + fileName + ".mp3", Sound.class);
	}
	
	public Music getMusic(String fileName) {
		return MyGame.assetManager.get(resourcesDir + "music/" + fileName + ".mp3", Music.class);
	}

	// 获取各种资源
	public TextureAtlas getTextureAtlas(String fileName) {
		return MyGame.assetManager.get(resourcesDir + "atlas/" + fileName + ".atlas", TextureAtlas.class);
	}

	public BitmapFont getBitmapFont(String fileName) {
		return MyGame.assetManager.get(resourcesDir + "fnt/" + fileName + ".fnt", BitmapFont.class);
	}
    
	public BitmapFont getBitmapFont(TextureAtlas atlas, String fileName) {
		// Builds a new font outside the asset manager, from the .fnt in resourcesDir itself (not
		// fnt/) and the atlas region of the same name, so clear() in dispose does not release it.
		return new BitmapFont(Gdx.files.internal(resourcesDir + fileName + ".fnt"), atlas.findRegion(fileName));
	}

	public Texture getTexture(String fileName) {
		// Unlike the other getters, fileName must include its extension, such as "bg.png".
		return MyGame.assetManager.get(resourcesDir + "texture/" + fileName, Texture.class);
	}
}
