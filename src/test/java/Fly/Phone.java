/*
 * Test helper: starts Fly.CatMID on MicroEmulator's Headless host (large device, records kept in
 * memory) in the test's JVM, and drives and reads it as a player does.
 */
package Fly;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Consumer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

class Phone {
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet on its splash screen. */
	static void start() {
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", "Fly.CatMID" });
	}

	static Displayable current() {
		return CatMID.getDisplay().getCurrent();
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(2);
		}
	}

	/** The game screen, shown; a key cuts the splash short. */
	static GameScreen game() throws Exception {
		waitFor(() -> current() != null);
		if (current() instanceof MenuScreen)
			((MenuScreen) current()).keyPressed(LoopCanvas.FIRE);
		waitFor(() -> CatMID.game != null && current() == CatMID.game);
		return CatMID.game;
	}

	/** Opens the game menu with its command, selects item (GameScreen.NEW_GAME ...) and fires. */
	static void choose(GameScreen g, int item) throws Exception {
		press(g, "菜单");
		for (int i = 0; i < 5 && (Integer) field(g.menu, "selectedIndex") != item - 1; i++)
			g.keyPressed(LoopCanvas.DOWN);
		if (!g.menu.isShown() || (Integer) field(g.menu, "selectedIndex") != item - 1)
			throw new AssertionError("no menu item " + item);
		g.keyPressed(LoopCanvas.FIRE);
	}

	/** Chooses the menu item and waits for the screen it opens. */
	static <T> T open(GameScreen g, int item, Class<T> screen) throws Exception {
		choose(g, item);
		waitFor(() -> screen.isInstance(current()));
		return screen.cast(current());
	}

	/** 新游戏 with the given player and difficulty, back on the running game screen. */
	static GameScreen newGame(int player, int difficulty) throws Exception {
		GameScreen g = game();
		PlayerSelectForm f = open(g, GameScreen.NEW_GAME, PlayerSelectForm.class);
		((Choice) f.get(0)).setSelectedIndex(player, true);
		((Choice) f.get(1)).setSelectedIndex(difficulty, true);
		press(f, "确定");
		waitFor(() -> current() == g && g.getState() == LoopCanvas.STATE_RUNNING);
		return g;
	}

	static GameBoard board(GameScreen g) throws Exception {
		return (GameBoard) field(g, "game");
	}

	static Piece piece(Player p, int i) throws Exception {
		return ((Piece[]) field(p, "pieces"))[i];
	}

	/** True once the player has rolled and a piece is highlighted for it to move. */
	static boolean asked(Player p) throws Exception {
		for (int i = 0; i < 4; i++)
			if (p.getMoveState() > 0 && piece(p, i).getSelected())
				return true;
		return false;
	}

	/** Chooses the command with this label, as the phone's soft key does. */
	static void press(Displayable d, String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) d).commandAction((Command) c, d);
				return;
			}
		throw new AssertionError("no command " + label);
	}

	/**
	 * Paints a canvas (its paint method) on a 240 x 240 image; returns each string drawn and each
	 * image's "@x,y", one a line.
	 */
	static String paint(Consumer<Graphics> canvas) {
		J2SEMutableImage image = new J2SEMutableImage(240, 240);
		final StringBuffer seen = new StringBuffer();
		Graphics2D awt = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
		awt.setClip(0, 0, 240, 240);
		Graphics g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				seen.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}

			public void drawImage(Image i, int x, int y, int anchor) {
				seen.append('@').append(x).append(',').append(y).append('\n');
				super.drawImage(i, x, y, anchor);
			}
		};
		canvas.accept(g);
		return seen.toString();
	}

	/** The game as GameBoard.save writes it into the records. */
	static byte[] saved(GameBoard b) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.save(new DataOutputStream(out));
		return out.toByteArray();
	}

	/**
	 * Writes one player as Player.save does: its roll, then each piece's step, finished and
	 * highlighted flags. A negative step is a finished piece; with a roll, the first is highlighted.
	 */
	static void writePlayer(DataOutputStream out, int roll, int... steps) throws IOException {
		out.writeInt(roll);
		for (int i = 0; i < 4; i++) {
			int step = i < steps.length ? steps[i] : 0;
			out.writeInt(Math.max(step, 0));
			out.writeBoolean(step < 0);
			out.writeBoolean(roll > 0 && i == 0);
		}
	}

	static DataInputStream in(ByteArrayOutputStream bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
