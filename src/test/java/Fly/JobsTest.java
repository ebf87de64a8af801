/*
 * One test a job of ../shared/JOBS.md, in the order a player meets them, on one phone.
 */
package Fly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Tests run in name order, job01 to job10, on one phone started once, so each job begins with the
 * screen and the statics the job before it left behind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	@BeforeClass
	public static void startPhone() {
		Phone.start();
	}

	@Test
	public void job01Start() throws Exception {
		// The splash is a MenuScreen, and waiting for it avoids racing the emulator thread that
		// shows the first screen.
		Phone.waitFor(() -> Phone.current() instanceof MenuScreen);
		MenuScreen splash = (MenuScreen) Phone.current();
		// Polls the splash's painted text until the countdown reads 9, so the key press below
		// lands while the splash is still counting.
		Phone.waitFor(() -> Phone.paint(splash::paint).contains("按键继续(9)"));
		splash.keyPressed(LoopCanvas.FIRE);
		// A key press drops the countdown to 1 or less instead of letting it run down.
		assertTrue((Integer) Phone.field(splash, "countdown") <= 1);
		GameScreen g = Phone.game();
		// The splash still paints its loading text once the game screen is up.
		assertTrue(Phone.paint(splash::paint).contains("载入中，请等待...."));

		// the board, the pieces at their four airports and the bottom-left corner icon
		String screen = Phone.paint(g::paint);
		// Phone.paint records each image as "@x,y" followed by a newline, and matching the newline
		// keeps "@22,22" from also matching a longer coordinate such as "@22,220".
		for (String at : new String[] { "@120,120", "@22,22", "@218,22", "@218,218", "@22,218", "@1,239" })
			assertTrue(at, screen.contains(at + "\n"));
		// The menu command toggles the menu: the first press opens it and the second closes it, so
		// job02 starts with it hidden.
		Phone.press(g, "菜单");
		Phone.press(g, "菜单");
	}

	@Test
	public void job02GameMenu() throws Exception {
		GameScreen g = Phone.game();
		Phone.press(g, "菜单");
		assertTrue(g.menu.isShown());
		g.keyPressed(LoopCanvas.DOWN);
		assertEquals(1, Phone.field(g.menu, "selectedIndex"));
		g.keyPressed(LoopCanvas.UP);
		assertEquals(0, Phone.field(g.menu, "selectedIndex"));
		Phone.press(g, "菜单");
		assertFalse(g.menu.isShown());
		// Closing the menu leaves the screen idle, because no game has been started yet.
		assertEquals(LoopCanvas.STATE_IDLE, g.getState());

		// A tap near the bottom-left corner icon opens the menu.
		g.pointerPressed(4, 236);
		assertTrue(g.menu.isShown());
		// a tap on another row moves the selection there
		int row = (g.menu.height - 2) / 5;
		g.pointerPressed(g.menu.x + 10, g.menu.y + 1 + 2 * row + row / 2);
		assertEquals(2, Phone.field(g.menu, "selectedIndex"));
		g.pointerPressed(236, 236);
		assertFalse(g.menu.isShown());

		// Game key B opens the menu and game key A closes it.
		g.keyPressed(LoopCanvas.KEY_GAME_B);
		assertTrue(g.menu.isShown());
		g.keyPressed(LoopCanvas.KEY_GAME_A);
		assertFalse(g.menu.isShown());
	}

	@Test
	public void job03NewGame() throws Exception {
		GameScreen g = Phone.game();
		PlayerSelectForm f = Phone.open(g, GameScreen.NEW_GAME, PlayerSelectForm.class);
		// The form's first item is the character choice and its second is the difficulty.
		Choice men = (Choice) f.get(0);
		assertEquals("萍萍", men.getString(3));
		assertTrue(men.getImage(3) != null);
		men.setSelectedIndex(3, true);
		((Choice) f.get(1)).setSelectedIndex(1, true);
		Phone.press(f, "确定");
		// Confirming stores the choices in the static fields of GameBoard, which the board and the
		// later jobs read.
		assertEquals(3, GameBoard.humanPlayer);
		assertEquals(1, GameBoard.difficulty);
		Phone.waitFor(() -> Phone.current() == g);
		assertEquals(LoopCanvas.STATE_RUNNING, g.getState());
		Phone.waitFor(() -> Phone.paint(g::paint).contains("唐唐走棋"));
	}

	@Test
	public void job04Play() throws Exception {
		// count the phone's vibrations
		Device phone = DeviceFactory.getDevice();
		// The proxy counts the vibrate calls and passes every call, with its arguments, on to the
		// real device, whose result it returns.
		int[] buzz = { 0 };
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { Device.class }, (proxy, m, args) -> {
					if (m.getName().equals("vibrate"))
						buzz[0]++;
					return m.invoke(phone, args);
				}));
		GameScreen g = Phone.newGame(0, 0);
		// A frame delay of 1 keeps the game loop's waits short.
		g.setFrameDelay(1);
		GameBoard b = Phone.board(g);
		Player human = b.getPlayers()[0];
		// the first move the human is asked for is a 6 with all pieces at the airport
		Phone.waitFor(() -> Phone.asked(human));
		assertEquals(6, human.getMoveState());
		assertTrue(Phone.piece(human, 0).getSelected());
		Phone.waitFor(() -> buzz[0] > 0);
		// The real device is put back once a vibration has been seen, so later jobs do not run
		// through the proxy.
		DeviceFactory.setDevice(phone);
		// The highlight moves from piece 0 to 1 to 2 and then back to 1.
		g.keyPressed(LoopCanvas.RIGHT);
		g.keyPressed(LoopCanvas.RIGHT);
		g.keyPressed(LoopCanvas.LEFT);
		assertTrue(Phone.piece(human, 1).getSelected());
		g.keyPressed(LoopCanvas.UP);
		// With a 6, piece 1 leaves the airport onto step 2, while piece 0 stays at 0.
		Phone.waitFor(() -> Phone.piece(human, 1).getStep() == 2);
		assertEquals(0, Phone.piece(human, 0).getStep());

		boolean[] turns = new boolean[4];
		// Records each player index seen as the current player and presses UP whenever the human
		// is asked, so the game never waits on the human; the wait ends once all four players have
		// had a turn.
		Phone.waitFor(() -> {
			turns[(Integer) Phone.field(b, "currentPlayer")] = true;
			if (Phone.asked(human))
				g.keyPressed(LoopCanvas.UP);
			return turns[0] && turns[1] && turns[2] && turns[3];
		});
	}

	@Test
	public void job05GameOverAndScore() throws Exception {
		GameScreen g = Phone.newGame(0, 0);
		g.setFrameDelay(1);
		GameBoard b = Phone.board(g);
		Player human = b.getPlayers()[0];
		// The nickname set here is expected to fill the score form's name field.
		GameBoard.nickname = "老王";
		// Plays the human's moves with UP until the game ends and the score form appears.
		Phone.waitFor(() -> {
			if (Phone.asked(human))
				g.keyPressed(LoopCanvas.UP);
			return Phone.current() instanceof ScoreSubmitForm;
		});
		assertTrue(((String) Phone.field(b, "msg")).endsWith("获胜"));
		ScoreSubmitForm f = (ScoreSubmitForm) Phone.current();
		assertEquals("您的得分:" + b.getScore() + "分", ((StringItem) f.get(0)).getText());
		TextField name = (TextField) f.get(1);
		assertEquals("老王", name.getString());
		assertEquals(8, name.getMaxSize());
		// An empty name is listed under the default player name, first in the ranking, with the
		// game's score.
		name.setString("");
		Phone.press(f, "确定");
		Phone.waitFor(() -> Phone.current() instanceof ScoreboardCanvas);
		ScoreboardCanvas s = (ScoreboardCanvas) Phone.current();
		assertTrue(Phone.paint(s::paint).contains("玩家\n" + b.getScore() + "\n1\n"));
		Phone.press(s, "确定");
	}

	@Test
	public void job06Ranking() throws Exception {
		GameScreen g = Phone.game();
		// The higher score goes first, so the painted lines read name, score and rank for 9000 at
		// rank 1 and then 8000 at rank 2.
		g.submitScore("甲", 8000);
		g.submitScore("乙", 9000);
		CatMID.getDisplay().setCurrent(g);
		Phone.waitFor(() -> Phone.current() == g);
		ScoreboardCanvas s = Phone.open(g, GameScreen.RANKING, ScoreboardCanvas.class);
		assertTrue(Phone.paint(s::paint).contains("乙\n9000\n1\n甲\n8000\n2\n"));
		// DOWN and UP keep the ranking shown, while FIRE and the confirm command each return to
		// the game.
		s.keyPressed(LoopCanvas.DOWN);
		s.keyPressed(LoopCanvas.UP);
		assertTrue(Phone.current() == s);
		s.keyPressed(LoopCanvas.FIRE);
		Phone.waitFor(() -> Phone.current() == g);
		Phone.press(Phone.open(g, GameScreen.RANKING, ScoreboardCanvas.class), "确定");
		Phone.waitFor(() -> Phone.current() == g);
	}

	@Test
	public void job07Help() throws Exception {
		GameScreen g = Phone.game();
		HelpForm h = Phone.open(g, GameScreen.HELP, HelpForm.class);
		String text = ((StringItem) h.get(0)).getText();
		assertTrue(text.contains("【规则】") && text.contains("【操作】"));
		Phone.press(h, "了解");
		Phone.waitFor(() -> Phone.current() == g);
	}

	@Test
	public void job08SaveAndContinue() throws Exception {
		GameScreen g = Phone.newGame(2, 0);
		g.setFrameDelay(1);
		GameBoard b = Phone.board(g);
		Player human = b.getPlayers()[2];
		// play on until the human is asked to move with a piece already out
		Phone.waitFor(() -> {
			if (!Phone.asked(human))
				return false;
			if (human.countActivePieces() > 0)
				return true;
			g.keyPressed(LoopCanvas.UP);
			return false;
		});
		byte[] midTurn = Phone.saved(b);
		// The snapshot taken above is what continuing restores below, and the move made after
		// returning here is not restored.
		Phone.open(g, GameScreen.RANKING, ScoreboardCanvas.class).keyPressed(LoopCanvas.FIRE);
		Phone.waitFor(() -> Phone.current() == g);
		g.keyPressed(LoopCanvas.UP);
		Phone.waitFor(() -> human.getMoveState() == 0);

		// the records are read back at start
		GameBoard.humanPlayer = 0;
		// Building a GameScreen reads the records back, restoring humanPlayer to 2 from the reset
		// value 0.
		new GameScreen(CatMID.instance).terminate();
		assertEquals(2, GameBoard.humanPlayer);

		// Continuing brings back the board byte for byte as it was in the snapshot.
		Phone.choose(g, GameScreen.CONTINUE_GAME);
		assertArrayEquals(midTurn, Phone.saved(b));
		assertEquals(LoopCanvas.STATE_RUNNING, g.getState());
	}

	@Test
	public void job09Pause() throws Exception {
		GameScreen g = Phone.newGame(0, 0);
		// Opening the help screen over a running game pauses it, and returning resumes it.
		HelpForm h = Phone.open(g, GameScreen.HELP, HelpForm.class);
		Phone.waitFor(() -> g.getState() == LoopCanvas.STATE_PAUSED);
		assertTrue(Phone.paint(g::paint).contains("暂停中"));
		Phone.press(h, "了解");
		Phone.waitFor(() -> g.isShown() && g.getState() == LoopCanvas.STATE_RUNNING);

		// MIDletAccess drives the MIDlet's lifecycle as the phone would: pauseApp pauses the game
		// at once and startApp resumes it.
		MIDletAccess phone = MIDletBridge.getMIDletAccess(CatMID.instance);
		phone.pauseApp();
		assertEquals(LoopCanvas.STATE_PAUSED, g.getState());
		assertTrue(Phone.paint(g::paint).contains("暂停中"));
		phone.startApp();
		assertEquals(LoopCanvas.STATE_RUNNING, g.getState());
	}

	@Test
	public void job10Exit() throws Exception {
		GameScreen g = Phone.game();
		GameBoard.nickname = "再见";
		Phone.choose(g, GameScreen.EXIT);
		assertNull(CatMID.instance);
		assertEquals(LoopCanvas.STATE_EXITED, g.getState());
		// The nickname set before exiting comes back from the records after it is cleared here.
		GameBoard.nickname = "";
		g.loadRecords();
		assertEquals("再见", GameBoard.nickname);
	}
}
