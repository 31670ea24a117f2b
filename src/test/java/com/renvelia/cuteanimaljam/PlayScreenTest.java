/*
 * Drives the play screen through the real game window. Each test stores returning-player
 * preferences with its own record and sand-clock count, seeds MathUtils before opening play so the
 * board is known, and sets cell types once ready-go ends. It then taps, drags, presses keys or
 * advances the time bar, and checks labels, visibility, link state and stored preferences. Every
 * read of game state goes through gl(), so it happens on the render thread; private fields are
 * reached with field().
 */
package com.renvelia.cuteanimaljam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.renvelia.cuteanimaljam.Animal.AnimalType;
import com.renvelia.utils.MyActor.MyImageButton;
import com.renvelia.utils.MyActor.TimeBar;
import com.renvelia.utils.MyGame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PlayScreenTest extends GameTest {
	/**
	 * The shared RETURNING map is copied, not changed, so one test's record and sand-clock count
	 * never reach another. As the tests below show, record 0 brings up the guide and record 100
	 * does not.
	 */
	private static Map<String, Object> prefs(int record, int sandClocks) {
		Map<String, Object> prefs = new HashMap<String, Object>(StartScreenTest.RETURNING);
		prefs.put("record", record);
		prefs.put("sandClockNum", sandClocks);
		return prefs;
	}

	private ScreenPlay screen() {
		return game.screenPlay;
	}

	/** Seed 2 lands neither ice nor a UFO call on the first board. */
	@Override
	protected void openPlay() throws Exception {
		openPlay(2);
	}

	/** Opens the play screen with MathUtils seeded first, so the board and its ice and UFO are known. */
	private void openPlay(long seed) throws Exception {
		// The seed is set on the render thread before the play button is tapped, so the board
		// built when the screen loads follows it. The tests rely on seed 2 for no ice or UFO, seed
		// 7 for ice on cell 15 and seed 90 for the UFO mark on cell 31.
		gl(() -> {
			MathUtils.random.setSeed(seed);
			return null;
		});
		super.openPlay();
	}

	/** Waits for ready and go, then gives the cells their types. */
	private void ready(AnimalType type, int... cells) throws Exception {
		// The types are set only once isReadyGo is false, and all in one render-thread call, so no
		// frame runs between the first cell and the last.
		waitUntil(() -> !screen().isReadyGo);
		gl(() -> {
			for (int cell : cells) {
				screen().animals[cell].setType(type);
			}
			return null;
		});
	}

	/** The text of one of the play screen's labels. */
	private String label(String field) throws Exception {
		// The Label's text is copied to a String inside gl, so it is read on the render thread and
		// not while a frame is changing it.
		return gl(() -> ((Label) field(screen(), field)).getText().toString());
	}

	private String score() throws Exception {
		return label("nowScoreLabel");
	}

	private TimeBar timeBar() throws Exception {
		return field(screen(), "timeBar");
	}

	/** Lets the time bar's clock run on by seconds, as the frames would. */
	private void runTime(float seconds) throws Exception {
		// act(seconds) moves the bar in a single step, and time stops at 0, so runTime(200)
		// empties the 200-second bar at once. Every armed insert event at or above 0 then fires in
		// that one call, and the two frames let the screen react.
		TimeBar bar = timeBar();
		gl(() -> {
			bar.act(seconds);
			return null;
		});
		frames(2);
	}

	private float timeLeft() throws Exception {
		// value is width × time / duration, so dividing by the width and multiplying by the
		// duration gives seconds. For example, a bar showing half its width with a duration of 200
		// reads as 100 s left.
		TimeBar bar = timeBar();
		return gl(() -> bar.value / bar.getWidth() * bar.duration);
	}

	private boolean visible(String field) throws Exception {
		return gl(() -> ((Actor) field(screen(), field)).isVisible());
	}

	@Test
	public void firstGameGuideDemonstratesLoopAndDiagonalThenFreesTheBoard() throws Throwable {
		play(prefs(0, 0), () -> {
			openPlay();
			// The guide's button is taken as the stage's last actor. Each tap steps the guide, and
			// the test waits for the button to show again before checking the demonstration: first
			// a loop of five links where cells 1, 2, 8 and 9 are each counted twice, then cell 9
			// counted three times.
			Actor close = gl(() -> screen().getActors().peek());
			assertTrue(gl(() -> close.isVisible() && (boolean) field(screen(), "isGuide")));
			tap(816, 1010);
			waitUntil(() -> close.isVisible());
			assertEquals(5, (int) gl(() -> screen().line.link.size));
			for (int cell : new int[] { 1, 2, 8, 9 }) {
				assertEquals(2, (int) gl(() -> (int) screen().animals[cell].linkCount));
			}
			tap(816, 1010);
			waitUntil(() -> close.isVisible());
			assertEquals(3, (int) gl(() -> (int) screen().animals[9].linkCount));
			tap(816, 1010);
			// After the third tap the guide flag is off, the button has left the stage and the
			// line is empty, so the player now has the board.
			assertFalse(gl(() -> (boolean) field(screen(), "isGuide") || close.hasParent()));
			assertEquals(0, (int) gl(() -> screen().line.link.size));
		});
	}

	@Test
	public void laterGamesHaveNoGuideAndTheTimeBarRunsAfterReadyGo() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			assertFalse(gl(() -> (boolean) field(screen(), "isGuide")));
			assertTrue(gl(() -> screen().isReadyGo && screen().getRoot().findActor("readyImage").isVisible()));
			float full = timeLeft();
			waitUntil(() -> !screen().isReadyGo);
			// Ten frames of running time must leave less time than the full bar read during
			// ready-go.
			frames(10);
			assertTrue(timeLeft() < full);
			assertTrue(gl(() -> screen().getRoot().findActor("timeParticles").isVisible()));
		});
	}

	@Test
	public void linkingDrawsSegmentsStepsBackAndClearsTheChainForItsScore() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			ready(AnimalType.PANDA, 0, 1, 2, 3);
			ready(AnimalType.FOX, 4, 7, 8, 9, 10);
			drag(false, 0, 1, 2);
			assertEquals(2, (int) gl(() -> screen().line.getChildren().size));
			// Dragging back onto cell 1 removes the last segment and resets cell 2's count to 0.
			// Going forward again, the fox on cell 4 is not joined, so the link stays at four
			// pandas.
			drag(false, 1);
			assertEquals(1, (int) gl(() -> screen().line.getChildren().size));
			assertEquals(0, (int) gl(() -> (int) screen().animals[2].linkCount));
			drag(false, 2, 3, 4);
			assertEquals("a fox does not join pandas", 4, (int) gl(() -> screen().line.link.size));
			// With no cells, drag(true) only lifts the touch. The total of 12 matches four pandas
			// at 3 each.
			drag(true);
			waitUntil(() -> !screen().animals[3].isVisible());
			assertEquals("3", gl(() -> screen().animals[3].scoreLabel.getText().toString()));
			waitUntil(() -> score().equals("12"));
			// The cleared cell must come back visible with no actions left, which shows the board
			// is refilled.
			waitUntil(() -> screen().animals[3].isVisible() && screen().animals[3].getActions().size == 0);
		});
	}

	@Test
	public void closingALoopRaisesCountsAndSixOrMoreGiveAGood() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			ready(AnimalType.PANDA, 0, 1, 7, 8, 14, 15);
			// The path 7, 8, 1, 0, 7 closes a square back at cell 7. The expected total of 80 is
			// the four looped pandas at 8 twice each (64) plus cells 14 and 15 at 8 each (16).
			drag(false, 7, 8, 1, 0, 7);
			for (int cell : new int[] { 0, 1, 7, 8 }) {
				assertEquals(2, (int) gl(() -> (int) screen().animals[cell].linkCount));
			}
			drag(true, 14, 15);
			waitUntil(() -> !screen().animals[15].isVisible());
			// seven links: combo 8, each looped animal counted twice
			assertEquals("8x2", gl(() -> screen().animals[1].scoreLabel.getText().toString()));
			assertTrue(gl(() -> screen().getRoot().findActor("goodImage").isVisible()));
			waitUntil(() -> score().equals(String.valueOf(4 * 16 + 2 * 8)));
		});
	}

	@Test
	public void jumpingAwayEndsTheLinkAndStartsAnotherThere() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			ready(AnimalType.PANDA, 0, 1);
			// Moving onto cell 5 ends the two-panda chain, which then clears, and leaves a new
			// link holding only cell 5.
			drag(false, 0, 1, 5);
			assertSame(gl(() -> screen().animals[5]), gl(() -> screen().line.link.peek()));
			assertEquals(1, (int) gl(() -> screen().line.link.size));
			waitUntil(() -> !screen().animals[0].isVisible());
		});
	}

	@Test
	public void linkingAnIcedAnimalBreaksTheIceAndKeepsTheAnimal() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay(7);
			// With seed 7, ice 0 sits on cell 15. Linking through that cell hides the ice and
			// leaves the animal on the board with iceIndex -1.
			assertEquals(0, (int) gl(() -> (int) screen().animals[15].iceIndex));
			ready(AnimalType.HIPPO, 14, 15, 16);
			drag(true, 14, 15, 16);
			waitUntil(() -> !screen().ices[0].isVisible());
			assertTrue(gl(() -> screen().animals[15].isVisible() && screen().animals[15].iceIndex == -1));
			waitUntil(() -> score().equals("4"));
		});
	}

	@Test
	public void clearingTheMarkedAnimalSendsTheUfoThroughARowAndAColumn() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay(90);
			// With seed 90, cell 31 carries the mark and the call button shows. Once the UFO has
			// shown and hidden again, the score must reach 3 × 2 + 13 × 22 = 292.
			assertTrue(gl(() -> screen().animals[31].hasUFO && screen().callUFO.isVisible()));
			ready(AnimalType.TIGER, 30, 31, 32);
			drag(true, 30, 31, 32);
			waitUntil(() -> screen().ufo.isVisible());
			waitUntil(() -> !screen().ufo.isVisible());
			waitUntil(() -> score().equals(String.valueOf(3 * 2 + 13 * 22)));
		});
	}

	@Test
	public void sandClockGivesBackATenthOfTheTimeOnlyWhileAnyAreLeft() throws Throwable {
		play(prefs(100, 1), () -> {
			openPlay();
			waitUntil(() -> !screen().isReadyGo);
			// This leaves 100 of the 200 seconds. The stored count must reach 0 and its label must
			// read "0". A second tap, with none left, keeps the sand clock image hidden while the
			// time keeps running down.
			runTime(100);
			float before = timeLeft();
			tap(176, 180);
			// a tenth of the 200 back, less the 0.8 s the sand clock turns
			waitUntil(() -> MyGame.prefs.getInteger("sandClockNum") == 0 && timeLeft() > before + 18);
			assertEquals("0", label("sandClockNumLabel"));
			frames(60);
			float left = timeLeft();
			tap(176, 180);
			frames(20);
			assertFalse(gl(() -> screen().getRoot().findActor("sandClockImage").isVisible()));
			assertTrue(timeLeft() < left);
		});
	}

	@Test
	public void timeUpWithoutARecordShowsTheScoreAndRestartBeginsAgain() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			waitUntil(() -> !screen().isReadyGo);
			// A score of 0 is below the record of 100, so the plain time-up panel shows. Restart
			// sets value back to the full width, so exactly 200 seconds read again.
			runTime(200);
			assertTrue(visible("timeUpGroup"));
			assertEquals("0", label("scoreLabel"));
			tap(318, 623);
			assertFalse(visible("timeUpGroup"));
			assertTrue(gl(() -> screen().isReadyGo) && timeLeft() == 200);
		});
	}

	@Test
	public void timeUpAboveTheRecordShowsAndStoresTheNewRecordThenExits() throws Throwable {
		// A score of 2 beats the record of 1. The panel shows both numbers, the new record is
		// stored at once, and the tap returns to the start screen.
		play(prefs(1, 0), () -> {
			openPlay();
			ready(AnimalType.RABBIT, 0, 1);
			drag(true, 0, 1);
			waitUntil(() -> score().equals("2"));
			runTime(200);
			assertTrue(visible("newRecordGroup"));
			assertEquals("1", label("recordLabel"));
			assertEquals("2", label("newRecordLabel"));
			assertEquals(2, MyGame.prefs.getInteger("record"));
			tap(811, 660);
			waitUntil(() -> loaded(game.screenStart) && game.getScreen() == game.screenStart);
		});
	}

	@Test
	public void pauseOpensFromItsButtonOrBackAndClosesOrRestarts() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			MyImageButton pause = gl(() -> screen().getRoot().findActor("escButton"));
			// Tapping the pause button opens the panel and checks the button; tapping the panel's
			// close spot closes it and unchecks it. BACK opens and closes the panel the same way.
			// After ready-go, BACK followed by the restart spot starts the game again with a full
			// bar.
			tap(768, 182);
			assertTrue(visible("escGroup") && gl(() -> pause.isChecked()));
			tap(806, 1050);
			assertFalse(visible("escGroup") || gl(() -> pause.isChecked()));
			key(Input.Keys.BACK);
			assertTrue(visible("escGroup"));
			key(Input.Keys.BACK);
			assertFalse(visible("escGroup"));
			waitUntil(() -> !screen().isReadyGo);
			key(Input.Keys.BACK);
			tap(318, 800);
			assertFalse(visible("escGroup"));
			assertTrue(gl(() -> screen().isReadyGo) && timeLeft() == 200);
		});
	}

	/** The frame buffers this game holds, as libGDX keeps them for rebuilding. */
	private int frameBuffers() throws Exception {
		// Passing the class reads the static map, in which libGDX keeps each Application's managed
		// frame buffers.
		Map<Application, Array<GLFrameBuffer<?>>> buffers = field(GLFrameBuffer.class, "buffers");
		return gl(() -> buffers.get(Gdx.app).size);
	}

	@Test
	public void resumeRebuildsTheGlowBuffersAndTheGameGoesOn() throws Throwable {
		play(prefs(100, 0), () -> {
			openPlay();
			assertEquals("the animals share one glow buffer", 1, frameBuffers());
			ready(AnimalType.PANDA, 0, 1, 7, 8);
			drag(false, 0, 1, 8, 7, 0);
			// The glow buffer is read before pause and resume. Afterwards a different object must
			// hold it, while the count stays at one. The open loop survives the resume, and
			// lifting it scores 4 × 8 = 32.
			Object buffer = gl(() -> field(Animal.class, "glowBuffer"));
			gl(() -> {
				game.pause();
				game.resume();
				return null;
			});
			frames(5);
			assertNotSame(buffer, gl(() -> field(Animal.class, "glowBuffer")));
			assertEquals(1, frameBuffers());
			drag(true, 0);
			waitUntil(() -> score().equals(String.valueOf(4 * 8)));
		});
	}
}
