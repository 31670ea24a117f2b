/*
 * Drives the start screen through taps at screen coordinates and key presses, each test first
 * starting the game through play with a preference map. The reward tests seed "date" with day, so
 * the stored date reads as today, yesterday or three days back, then check the streak and sand
 * clock totals written back. Other tests cover the loading dots, the settings toggles, the rank
 * tabs, the swap between start and play screens, the order of the back key before quitting, and
 * animations that run on their own.
 */
package com.renvelia.cuteanimaljam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renvelia.utils.MyActor.SpineActor;
import com.renvelia.utils.MyGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StartScreenTest extends GameTest {
	/**
	 * Formats today moved by offset days in the same yyyy-MM-dd form the tests compare with the
	 * stored "date"; day(-1) is yesterday and day(0) is today.
	 */
	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** A returning player: today's reward already taken. */
	static final Map<String, Object> RETURNING = Map.of("date", day(0), "duration", 3, "record", 100);

	/**
	 * Looks the reward panel up by actor name under the start screen's root, so it gives null when
	 * the screen never added one, as on a second start the same day.
	 */
	private Group reward() {
		return game.screenStart.getRoot().findActor("rewardGroup");
	}

	/**
	 * Keeps only the direct Label children, in child order; the reward tests read the first as the
	 * streak day and the second as the sand clocks given, e.g. ["7", "3"] when a stored 4 becomes
	 * 7.
	 */
	private List<String> labels(Group group) {
		List<String> texts = new ArrayList<String>();
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) {
				texts.add(((Label) actor).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void loadingGroupShowsOneDotAtATimeUntilTheScreenIsBuilt() throws Throwable {
		play(RETURNING, () -> {
			tap(456, 182);
			// Counts the visible children of the loading group while it sits on the play screen's
			// stage and loading has not finished; the image plus one dot gives 2.
			int dots = gl(() -> {
				assertSame(game.screenPlay, MyGame.loadingScreen.getStage());
				assertFalse(game.screenPlay.isLoadingFinish);
				int visible = 0;
				for (Actor actor : MyGame.loadingScreen.getChildren()) {
					visible += actor.isVisible() ? 1 : 0;
				}
				return visible;
			});
			assertEquals("the loading image and one dot", 2, dots);
			waitUntil(() -> loaded(game.screenPlay));
			assertNull(gl(() -> MyGame.loadingScreen.getStage()));
		});
	}

	@Test
	public void firstStartGivesDayOneRewardStoresItAndXClosesIt() throws Throwable {
		// With nothing stored, the streak starts at day 1, one sand clock is given and today is
		// stored; (806, 1040) is the close button, which also closes settings further down.
		play(Collections.emptyMap(), () -> {
			assertTrue(gl(() -> reward().isVisible()));
			assertEquals(List.of("1", "1"), gl(() -> labels(reward())));
			assertEquals(day(0), MyGame.prefs.getString("date"));
			assertEquals(1, MyGame.prefs.getInteger("duration"));
			assertEquals(1, MyGame.prefs.getInteger("sandClockNum"));
			tap(806, 1040);
			assertFalse(gl(() -> reward().isVisible()));
		});
	}

	@Test
	public void startTheDayAfterGrowsTheStreakAndAddsToTheSandClocks() throws Throwable {
		// A start the day after a 6-day streak makes it 7 and gives 3 sand clocks, so 4 becomes 7.
		play(Map.of("date", day(-1), "duration", 6, "sandClockNum", 4), () -> {
			assertEquals(List.of("7", "3"), gl(() -> labels(reward())));
			assertEquals(7, MyGame.prefs.getInteger("duration"));
			assertEquals(7, MyGame.prefs.getInteger("sandClockNum"));
		});
	}

	@Test
	public void startAfterMissedDaysBeginsTheStreakAgainAndKeepsLargeTotals() throws Throwable {
		// Three days back resets duration to 1 but keeps the clocks already held: 200 plus one
		// gives 201.
		play(Map.of("date", day(-3), "duration", 6, "sandClockNum", 200), () -> {
			assertEquals(List.of("1", "1"), gl(() -> labels(reward())));
			assertEquals(day(0), MyGame.prefs.getString("date"));
			assertEquals(1, MyGame.prefs.getInteger("duration"));
			assertEquals(201, MyGame.prefs.getInteger("sandClockNum"));
		});
	}

	@Test
	public void secondStartTheSameDayShowsNoReward() throws Throwable {
		// On the same day the panel is not built at all, so reward() is null rather than hidden.
		play(RETURNING, () -> assertNull(gl(() -> reward())));
	}

	@Test
	public void settingsTurnMusicAndSoundOffAndOnAndXClosesThem() throws Throwable {
		play(RETURNING, () -> {
			Music music = gl(() -> MyGame.assetManager.get("./bin/music.mp3", Music.class));
			assertTrue(gl(() -> music.isPlaying()));
			// (456, 504) opens settings; (286, 800) toggles music, seen both on the playing state
			// and on isMusicPlay, and (626, 800) toggles isSoundPlay.
			tap(456, 504);
			Group settings = field(game.screenStart, "settingGroup");
			assertTrue(gl(() -> settings.isVisible()));
			tap(286, 800);
			assertFalse(gl(() -> music.isPlaying()));
			tap(286, 800);
			assertTrue(gl(() -> music.isPlaying() && MyGame.isMusicPlay));
			tap(626, 800);
			assertFalse(MyGame.isSoundPlay);
			tap(626, 800);
			assertTrue(MyGame.isSoundPlay);
			tap(806, 1040);
			assertFalse(gl(() -> settings.isVisible()));
		});
	}

	@Test
	public void playOpensThePlayScreenAndItsExitBuildsANewStartScreen() throws Throwable {
		play(RETURNING, () -> {
			// Only one of the two screens exists at a time: opening play clears screenStart, and
			// the two taps that leave play build a fresh start screen and clear screenPlay.
			openPlay();
			assertNull(game.screenStart);
			tap(768, 182);
			tap(594, 800);
			waitUntil(() -> loaded(game.screenStart) && game.getScreen() == game.screenStart);
			assertNull(game.screenPlay);
		});
	}

	@Test
	public void rankPanelOpensOnGlobalSwitchesTabsAndReturnCloses() throws Throwable {
		play(RETURNING, () -> {
			tap(456, 837);
			Group rank = game.screenStart.rankGroup;
			assertTrue(gl(() -> rank.isVisible() && rank.findActor("globalScrollPane").isVisible()
					&& !rank.findActor("friendScrollPane").isVisible()));
			tap(752, 1517);
			assertTrue(gl(() -> rank.findActor("friendScrollPane").isVisible() && !rank.findActor("globalScrollPane").isVisible()));
			tap(160, 1517);
			assertTrue(gl(() -> rank.findActor("globalScrollPane").isVisible()));
			tap(752, 83);
			assertFalse(gl(() -> rank.isVisible()));
		});
	}

	@Test
	public void shareAndBbsReachTheHandlerAndBackClosesPanelsBeforeItQuits() throws Throwable {
		// Slot 0 counts share, slot 1 counts quit and slot 2 counts bbs; each override still calls
		// the desktop version.
		int[] calls = new int[3];
		launcher = new com.renvelia.cuteanimaljam.desktop.DesktopLauncher() {
			@Override
			public void share() {
				calls[0]++;
				super.share();
			}

			@Override
			public void bbs() {
				calls[2]++;
				super.bbs();
			}

			@Override
			public void quit() {
				calls[1]++;
				super.quit();
			}
		};
		// the community button is the game-center channel's only
		launcher.game.channel = CuteAnimalJam.Channel.QIHU;
		play(RETURNING, () -> {
			tap(822, 90);
			assertEquals(1, calls[0]);
			tap(50, 1550);
			assertEquals(1, calls[2]);
			tap(456, 504);
			// Back closes the open settings, then the open rank panel, without reaching quit; only
			// a back with no panel open calls quit, once.
			key(Input.Keys.BACK);
			assertFalse(gl(() -> ((Group) field(game.screenStart, "settingGroup")).isVisible()));
			tap(456, 837);
			key(Input.Keys.BACK);
			assertFalse(gl(() -> game.screenStart.rankGroup.isVisible()));
			assertEquals(0, calls[1]);
			gl(() -> game.screenStart.keyDown(Input.Keys.BACK));
			assertEquals(1, calls[1]);
		});
	}

	@Test
	public void beeLeafAndShopRunOnTheirOwn() throws Throwable {
		play(RETURNING, () -> {
			SpineActor bee = field(game.screenStart, "bee");
			// The leaf is taken as the actor added just before settingGroup, so this lookup
			// depends on the stage's add order.
			Actor leaf = gl(() -> game.screenStart.getActors().get(game.screenStart.getActors().indexOf(field(game.screenStart, "settingGroup"), true) - 1));
			float[] before = gl(() -> new float[] { bee.getX(), leaf.getX() });
			frames(20);
			assertTrue(gl(() -> bee.getX() != before[0] && leaf.getX() != before[1]));
			// The shop is the first SpineActor other than the bee; its track 0 animation is "1" in
			// Chinese and "2" otherwise.
			String shop = gl(() -> {
				for (Actor actor : game.screenStart.getActors()) {
					if (actor instanceof SpineActor && actor != bee) {
						return ((SpineActor) actor).animationState.getCurrent(0).getAnimation().getName();
					}
				}
				return null;
			});
			assertEquals(MyGame.isChinese ? "1" : "2", shop);
		});
	}
}
