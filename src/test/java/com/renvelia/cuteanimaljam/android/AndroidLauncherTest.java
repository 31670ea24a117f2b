/*
 * Runs the Android launcher under Robolectric and checks the game-center requests it sends for
 * rank, share, bbs and quit, the end of the session on destroy, and the share callback activity.
 * Each test calls the launcher, idles the main looper, then reads the requests one by one with
 * Matrix.answerNext, passing the answer to feed back and checking the function_code of the request
 * it returns. A null return is taken as no further request.
 */
package com.renvelia.cuteanimaljam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.renvelia.cuteanimaljam.android.wxapi.WXEntryActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.renvelia.utils.MyGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
	/**
	 * A successful login answer: errno 0, an access token, and the user's id and name nested under
	 * it.
	 */
	private static final String LOGIN = "{\"errno\":0,\"data\":{\"access_token\":\"token\",\"user_login_res\":{\"data\":"
			+ "{\"accessinfo\":{\"user_me\":{\"id\":\"42\",\"name\":\"player\"}}}}}}";
	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher launcher;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		// create() runs on the GL thread, which gets no surface here: the host's preferences only
		MyGame.prefs = Gdx.app.getPreferences("CuteAnimalJam");
		MyGame.prefs.clear();
		// The record 1234 is the value the upload and share requests are expected to carry.
		MyGame.prefs.putInteger("record", 1234);
		MyGame.prefs.flush();
	}

	private static int code(Intent request) {
		return request.getIntExtra("function_code", 0);
	}

	/**
	 * Runs the tasks waiting on the main looper, so work the launcher posted there has run before
	 * the test reads its requests.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rankLogsInThenUploadsTheRecordAndShowsFriendRanking() {
		launcher.rank();
		idle();
		assertEquals("需要登录才能执行此操作哦~", ShadowToast.getTextOfLatestToast());
		// Rank needs a login: the login request 257 comes first, then upload 516 with the stored
		// record, then the friend ranking 527.
		assertEquals(257, code(Matrix.answerNext(LOGIN)));
		Intent upload = Matrix.answerNext("{}");
		assertEquals(516, code(upload));
		assertEquals("1234", upload.getStringExtra("score"));
		assertEquals(527, code(Matrix.answerNext(null)));
		assertNull(Matrix.answerNext(null));
	}

	@Test
	public void cancelledOrBrokenLoginResumesNothingAndAsksAgain() {
		// A refused, empty or unreadable login answer stops at the login request, and the next
		// rank asks for a login again.
		for (String answer : new String[] { "{\"errno\":-1}", "{}", "not json" }) {
			launcher.rank();
			idle();
			assertEquals(257, code(Matrix.answerNext(answer)));
			assertNull(Matrix.answerNext(null));
		}
	}

	@Test
	public void shareAfterLoginAddsTenSandClocksOnlyWhenItSucceeds() {
		MyGame.prefs.putInteger("sandClockNum", 5).flush();
		launcher.share();
		idle();
		Matrix.answerNext(LOGIN);
		// Only a share answer with status true adds ten sand clocks, so 5 becomes 15.
		Intent share = Matrix.answerNext("{\"status\":true}");
		assertEquals(2069, code(share));
		assertTrue(share.getStringExtra("share_desc").contains("1234"));
		assertEquals(15, MyGame.prefs.getInteger("sandClockNum"));
		launcher.share();
		idle();
		// The login is kept, so this answer goes straight to the second share request.
		Matrix.answerNext("{\"status\":false}");
		assertEquals(15, MyGame.prefs.getInteger("sandClockNum"));
	}

	@Test
	public void bbsAfterLoginOpensTheCommunity() {
		launcher.bbs();
		idle();
		Matrix.answerNext(LOGIN);
		assertEquals(2049, code(Matrix.answerNext(null)));
	}

	@Test
	public void quitKeepsTheGameOnZeroAndDisposesItOtherwise() {
		HiddenScreen screen = new HiddenScreen();
		((Game) launcher.getApplicationListener()).setScreen(screen);
		MyGame.assetManager = new AssetManager();
		// An answer of which 0 and an unreadable answer both leave the game running; which 1
		// disposes it, seen as the screen being hidden.
		for (String answer : new String[] { "{\"which\":0}", "not json" }) {
			launcher.quit();
			idle();
			assertEquals(2050, code(Matrix.answerNext(answer)));
			assertFalse(screen.hidden);
		}
		launcher.quit();
		idle();
		Matrix.answerNext("{\"which\":1}");
		assertTrue(screen.hidden);
	}

	@Test
	public void destroyEndsTheSdkSession() {
		launcher.rank();
		idle();
		// Destroying the activity leaves no request waiting, not even the login that rank asked
		// for.
		controller.pause().stop().destroy();
		assertNull(Matrix.answerNext(null));
	}

	@Test
	public void wxEntryHandsTheShareCallbackToTheSdkAndFinishes() {
		// The callback's extras go on to the SDK in request 2070, and the activity then finishes
		// itself.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("result", "ok")).create().get();
		Intent callback = Matrix.answerNext(null);
		assertEquals(2070, code(callback));
		assertEquals("ok", callback.getStringExtra("result"));
		assertTrue(entry.isFinishing());
	}

	/** A screen that notes when the game hides it, which Game.dispose does. */
	private static class HiddenScreen extends ScreenAdapter {
		boolean hidden;

		@Override
		public void hide() {
			hidden = true;
		}
	}
}
