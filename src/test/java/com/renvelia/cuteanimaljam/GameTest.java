package com.renvelia.cuteanimaljam;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.renvelia.cuteanimaljam.desktop.DesktopLauncher;
import com.renvelia.utils.MyScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the real game in an LWJGL3 window, joined as DesktopLauncher joins it, from stored
 * preferences; the test's steps run on a second thread and reach the game through its render
 * thread and the screen's own input.
 */
public abstract class GameTest {
	protected DesktopLauncher launcher = new DesktopLauncher();
	protected CuteAnimalJam game;
	private Throwable failure;
	private static Thread render;
	private boolean touching;

	protected interface Steps {
		void run() throws Exception;
	}

	/** Stores prefs, runs the game and the steps, and ends the game unless the steps did. */
	protected void play(Map<String, ?> prefs, Steps steps) throws Throwable {
		Preferences stored = new Lwjgl3Preferences(new Lwjgl3FileHandle(new File("prefs", "CuteAnimalJam"), FileType.Local));
		stored.clear();
		stored.put(prefs);
		stored.flush();
		game = launcher.game;
		Thread thread = new Thread(() -> {
			try {
				// Gdx.app is this game's once it has a screen
				for (long end = System.currentTimeMillis() + 30000; game.getScreen() == null && System.currentTimeMillis() < end;) {
					Thread.sleep(20);
				}
				waitUntil(() -> loaded(game.screenStart));
				steps.run();
			} catch (Throwable t) {
				failure = t;
			}
			Gdx.app.postRunnable(() -> Gdx.app.exit());
		});
		thread.setDaemon(true);
		Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
		config.setPreferencesConfig("prefs/", FileType.Local);
		thread.start();
		render = Thread.currentThread();
		new Lwjgl3Application(game, config);
		thread.join(10000);
		if (failure != null) {
			throw failure;
		}
	}

	/** Runs the call on the render thread and waits for its result. */
	protected static <T> T gl(Callable<T> call) throws Exception {
		if (Thread.currentThread() == render) {
			return call.call();
		}
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!gl(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(30);
		}
	}

	protected static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			gl(() -> null);
		}
	}

	private static InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	private static Vector2 screen(float x, float y) {
		return ((Stage) input()).stageToScreenCoordinates(new Vector2(x, y));
	}

	/** Touches down and up at a point of the world, as a tap in the window. */
	protected static void tap(float x, float y) throws Exception {
		gl(() -> {
			Vector2 p = screen(x, y);
			input().touchDown((int) p.x, (int) p.y, 0, 0);
			return input().touchUp((int) p.x, (int) p.y, 0, 0);
		});
		frames(2);
	}

	protected static void key(int keycode) throws Exception {
		gl(() -> input().keyDown(keycode));
		frames(2);
	}

	/** Touches down on a board cell unless touching, drags over the cells, letting frames pass, and may lift. */
	protected void drag(boolean release, int... cells) throws Exception {
		for (int cell : cells) {
			boolean down = !touching;
			touching = true;
			gl(() -> {
				Animal animal = game.screenPlay.animals[cell];
				Vector2 p = screen(animal.getX(Align.center), animal.getY(Align.center));
				return down ? input().touchDown((int) p.x, (int) p.y, 0, 0) : input().touchDragged((int) p.x, (int) p.y, 0);
			});
			frames(2);
		}
		if (release) {
			touching = false;
			gl(() -> input().touchUp(0, 0, 0, 0));
		}
	}

	/** Opens the play screen with the start screen's play button and waits for it to load. */
	protected void openPlay() throws Exception {
		tap(456, 182);
		waitUntil(() -> loaded(game.screenPlay) && game.getScreen() == game.screenPlay);
	}

	/** A private field of the game's own classes, as the player sees its effect on the screen. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
	}

	protected static boolean loaded(MyScreen screen) {
		return screen != null && screen.isLoadingFinish;
	}
}
