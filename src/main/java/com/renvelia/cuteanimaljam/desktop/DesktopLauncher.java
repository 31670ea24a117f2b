package com.renvelia.cuteanimaljam.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renvelia.cuteanimaljam.CuteAnimalJam;
import com.renvelia.cuteanimaljam.IActivityRequestHandler;

/**
 * Desktop start: a window of half the 912 x 1600 world on the default channel. The game-center
 * requests (share, bbs) are served only on Android; here they are logged.
 */
public class DesktopLauncher implements IActivityRequestHandler {
	public final CuteAnimalJam game = new CuteAnimalJam(this);

	public static void main(String[] args) {
		new Lwjgl3Application(new DesktopLauncher().game, config());
	}

	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Cute Animal Jam");
		config.setWindowedMode(456, 800);
		config.setResizable(false);
		// 与Android相同：8位模板缓冲，2倍多重采样
		config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 2);
		return config;
	}

	@Override
	public void rank() {
		if (game.screenStart != null && game.screenStart.rankGroup != null) {
			game.screenStart.rankGroup.setVisible(true);
		}
	}

	@Override
	public void share() {
		Gdx.app.log("DesktopLauncher", "share() is served by the Android game center only");
	}

	@Override
	public void bbs() {
		Gdx.app.log("DesktopLauncher", "bbs() is served by the Android game center only");
	}

	@Override
	public void quit() {
		Gdx.app.exit();
	}
}
