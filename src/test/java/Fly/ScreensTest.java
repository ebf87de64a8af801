/*
 * Starts one phone for the whole class and works the game screen's parts directly: ranking
 * inserts, the records round trip, the score at game end, Menu's keys and taps, and the pause
 * around the menu. The tests share one game screen and its board in no fixed order, so each test
 * resets the board or the ranking it uses.
 */
package Fly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
	static GameScreen g;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		g = Phone.game();
	}

	@Test
	public void theRankingKeepsTheTopTenHighestFirst() throws Exception {
		String[] names = (String[]) Phone.field(g, "playerNames");
		int[] scores = (int[]) Phone.field(g, "scores");
		// Clears the ranking by blanking every name.
		Arrays.fill(names, "");
		g.submitScore("a", 50);
		g.submitScore("b", 30);
		g.submitScore("c", 20);
		g.submitScore("d", 30); // ahead of the older 30
		g.submitScore("", 25);
		assertArrayEquals(new String[] { "a", "d", "b", "玩家", "c", "", "", "", "", "" }, names);
		assertArrayEquals(new int[] { 50, 30, 30, 25, 20, 0, 0, 0, 0, 0 }, scores);
		// Five 40s fill the table to ten entries: 50, five 40s, 30, 30, 25, 20; then 19 is below
		// the last entry, so c stays tenth.
		for (int i = 0; i < 5; i++)
			g.submitScore("e", 40);
		g.submitScore("f", 19); // below a full table
		assertEquals("c", names[9]);
		assertEquals(20, scores[9]);

		// Cancelling a score form adds nothing, and the display returns to the game screen.
		Phone.press(new ScoreSubmitForm(g, 99), "取消");
		assertEquals(50, scores[0]);
		Phone.waitFor(() -> Phone.current() == g);
	}

	@Test
	public void theRecordsKeepSettingsRankingAndAGameInTheHumansTurn() throws Exception {
		GameBoard b = Phone.board(g);
		b.restartGame();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record starts with player 1 to move, with a 5 pending and pieces on 7, 0 and 30 and
		// one finished.
		out.writeInt(1);
		Phone.writePlayer(out, 0, 3);
		Phone.writePlayer(out, 5, 7, 0, 30, -1);
		Phone.writePlayer(out, 0);
		Phone.writePlayer(out, 0, 0, 40);
		b.load(Phone.in(bytes));
		GameBoard.humanPlayer = 1;
		GameBoard.difficulty = 1;
		GameBoard.nickname = "小明";
		g.submitScore("小明", 4242);
		byte[] midTurn = Phone.saved(b);

		// Resets every setting, the ranking names and the board, so loadRecords has to bring back
		// all of them.
		GameBoard.humanPlayer = 0;
		GameBoard.difficulty = 0;
		GameBoard.nickname = "";
		String[] names = (String[]) Phone.field(g, "playerNames");
		Arrays.fill(names, "");
		b.restartGame();
		g.loadRecords();
		assertEquals(1, GameBoard.humanPlayer);
		assertEquals(1, GameBoard.difficulty);
		assertEquals("小明", GameBoard.nickname);
		assertEquals("小明", names[0]);
		assertArrayEquals(midTurn, Phone.saved(b));
		CatMID.getDisplay().setCurrent(g);
		Phone.waitFor(() -> Phone.current() == g);
	}

	@Test
	public void theLastPieceHomeEndsTheGameWithTheHumansScore() throws Exception {
		GameBoard b = Phone.board(g);
		b.restartGame();
		GameBoard.humanPlayer = 0;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Player 0, the human, has a 1 pending, a piece on 64 and three pieces finished; key 2
		// then makes that last move.
		out.writeInt(0);
		Phone.writePlayer(out, 1, 64, -1, -1, -1);
		Phone.writePlayer(out, 0);
		Phone.writePlayer(out, 0, 10);
		Phone.writePlayer(out, 0);
		b.load(Phone.in(bytes));
		b.handleKey(2);
		int ticks = 0;
		// update returns true when the game ends, and the loop fails after 200 ticks.
		while (!b.update(g))
			assertTrue(++ticks < 200);
		assertEquals("唐唐获胜", Phone.field(b, "msg"));
		// the others' steps left less the human's, 50 more for winning: 400 + (300 + 20) + 400 + 50
		assertEquals(1170, b.getScore());
	}

	@Test
	public void theMenuAnswersKeysAndTaps() throws Exception {
		Menu m = new Menu(new String[] { "一", "二", "三" }, false, Menu.ALIGN_CENTER);
		int row = (m.height - 2) / 3;
		// While the menu is hidden, keys and taps return 0; key 21 opens it, -1 means the input
		// was used and nothing was chosen, and a 1-based item number means a choice.
		assertEquals(0, m.handleKey(LoopCanvas.DOWN));
		assertEquals(0, m.handlePointer(m.x + 5, m.y + 5));
		assertEquals(-1, m.handleKey(21));
		// UP from the first item wraps round to the last and starts a 12-tick animation, and FIRE
		// then chooses item 3.
		assertEquals(-1, m.handleKey(LoopCanvas.UP)); // round to the last item
		assertEquals(12, Phone.field(m, "animTimer"));
		assertEquals(3, m.handleKey(LoopCanvas.FIRE));
		assertFalse(m.isShown());

		m.handleKey(21);
		// The first tap selects the second row and the second tap chooses it, returning 2.
		assertEquals(-1, m.handlePointer(m.x + 5, m.y + 1 + row + row / 2));
		assertEquals(2, m.handlePointer(m.x + 5, m.y + 1 + row + row / 2));
		assertFalse(m.isShown());
		m.handleKey(21);
		// The tap at (0,0) leaves the menu open, which is why key 22 still returns -1 before it
		// closes the menu.
		assertEquals(-1, m.handlePointer(0, 0));
		assertEquals(-1, m.handleKey(22));
		assertFalse(m.isShown());
		assertEquals(0, m.handleKey(22));
	}

	@Test
	public void closingTheMenuBringsBackAPausedGameThatWaitsWhileItIsOpen() throws Exception {
		Object spinner = Phone.field(Phone.board(g), "spinner");
		Phone.Condition rolling = () -> (Boolean) Phone.field(spinner, "is_shaking");
		Phone.board(g).restartGame();
		g.beginUpdate();
		Phone.waitFor(rolling);
		g.pause();
		g.keyPressed(LoopCanvas.KEY_GAME_B);
		// Opening the menu over a paused game sets the state to running.
		assertEquals(LoopCanvas.STATE_RUNNING, g.getState());
		String roll = Phone.field(spinner, "interval") + " " + Phone.field(spinner, "ext_time") + rolling.holds();
		// a wave plays; the game stands still
		g.menu.moveDown();
		Phone.waitFor(() -> (Integer) Phone.field(g.menu, "animTimer") == 0);
		// The spinner's timing fields and rolling flag are unchanged after the menu animation
		// ends.
		assertEquals(roll, Phone.field(spinner, "interval") + " " + Phone.field(spinner, "ext_time") + rolling.holds());
		int row = (g.menu.height - 2) / 5, selected = (Integer) Phone.field(g.menu, "selectedIndex");
		// A tap on the row already selected chooses it, and the game goes back to paused.
		g.handlePointer(g.menu.x + 5, g.menu.y + 1 + selected * row + row / 2);
		assertEquals(LoopCanvas.STATE_PAUSED, g.getState());
		g.deactivate();
	}
}
