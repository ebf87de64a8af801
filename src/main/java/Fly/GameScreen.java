/*
 * Runs the main game canvas: a menu sits over the game, and menu choices, the soft command
 * and corner taps all pass through keyPressed and handleAction, while tick advances the GameBoard
 * only when the menu is hidden. When GameBoard.update reports the game over, the score is taken,
 * the board is reset and a ScoreSubmitForm is shown. That form later calls submitScore, which
 * inserts the entry into the ten-slot ranking and shows the scoreboard. Key codes, the GameBoard
 * static settings, the ranking and the game state share one record, so loadRecords and saveRecords
 * must keep the same field order.
 */
package Fly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameScreen extends LoopCanvas implements CommandListener {
	public final static int NEW_GAME = 1;

	public final static int CONTINUE_GAME = 2;

	public final static int HELP = 3;

	public final static int RANKING = 4;

	public final static int EXIT = 5;

	private String menuItems[] = { "新游戏", "接着上次玩", "帮助", "排行榜", "退出" };

	/**
	 * The index of a matching code is what GameBoard.handleKey receives; loadRecords overwrites
	 * these values and saveRecords writes them back.
	 */
	private int keyCodes[] = { LEFT, RIGHT, UP };

	/**
	 * Holds the value of game.getScore() when a game ends, for the score form.
	 */
	private int lastScore = 0;

	private String recordStoreName = "flyqq";

	private GameBoard game = null;

	/**
	 * Parallel ranking arrays ordered highest score first; an empty name marks an unused slot,
	 * which insertScore relies on.
	 */
	private int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private String[] playerNames = { "", "", "", "", "", "", "", "", "", "" };

	// 21、22 为左下、右下图标对应的内部键值
	public void commandAction(Command c, Displayable s) {
		// A visible menu maps the command to key 22, otherwise to key 21, so it behaves the same
		// as tapping a corner icon.
		if (menu.isShown()) {
			keyPressed(KEY_GAME_A);
			keyReleased(KEY_GAME_A);
		} else {
			keyPressed(KEY_GAME_B);
			keyReleased(KEY_GAME_B);
		}
	}

	public GameScreen(CatMID midlet) {
		super(midlet);

		try {
			// Records load before game is created, so loadRecords skips game.load here and only
			// the settings and the ranking are restored.
			loadRecords();

			menu = new Menu(menuItems, false, Menu.ALIGN_CENTER);
			frameDelay = 60;
			game = new GameBoard();
			addCommand(new Command("菜单", Command.ITEM, 0));
			setCommandListener(this);
		} catch (Exception e) {
		}
	}

	protected void tick() {
		// While the menu is shown the game is frozen: no update and no repaint.
		if (menu.isShown())
			return;

		if (game.update(this)) {
			// Called before switching to the score form; returnToMenu later calls beginUpdate.
			deactivate();

			lastScore = game.getScore();
			game.reset();

			show(new ScoreSubmitForm(this, lastScore));

		}
		repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		// The board is skipped when menu.isClipAtOrigin returns true; super.paint runs last so
		// the menu is drawn on top.
		if (!menu.isClipAtOrigin(g))
			game.drawBoard(g);

		if (state == STATE_PAUSED) {
			game.drawMessage("暂停中", g);
		}
		super.paint(g);
	}

	private void showHelp() {
		show(new HelpForm(this, "", "【描述】\n"
				+ "飞行棋游戏的手机版本。\n"
				+ "【规则】\n"
				+ "玩家可以选择操纵四种颜色中的任何一方，每方有四个棋子，轮流走棋，"
				+ "投掷骰子得到1～6中的一个点，然后选择一个棋子移动该步数，当点数为6，"
				+ "可以从机场起飞一架飞机，并可以再投掷一次骰子，棋子的目的点为该方颜色，"
				+ "则可以跳到下一个同颜色格。目的位上有其他方的棋子，则把该棋子击落到机场。"
				+ "某方把全部棋子中央的目的地，则该方获胜，玩家的得分根据游戏结束时棋子的最"
				+ "后位置计算。\n" + "【操作】\n"
				+ "点击左下方图标弹出游戏菜单，游戏开始时用笔点击角色和难易度可以选择自己"
				+ "喜欢的角色和难度，游戏中点击自己选择的棋子，进行移动。\n" + "【提示】\n"
				+ "获取游戏攻略，查找更多信息请用手机访问：" + "http://wap.fly-game.example\n"
				+ "【客服】\n电话:000-00000000\nE-MAIL:service@fly-game.example\n"));
	}

	private void showPlayerSelect() {
		show(new PlayerSelectForm(game.getPlayers(), this));
	}

	void returnToMenu() {
		show(this);

		saveRecords();
		beginUpdate();
	}

	/**
	 * Called by GameBoard.update once the human's roll is taken: a short vibration tells the
	 * player to pick a piece.
	 */
	void onHumanTurn() {
		CatMID.getDisplay().vibrate(200);
	}

	protected void pointerPressed(int x, int y) {
		// The two 16-pixel squares at the bottom corners become keys 21 and 22; any other tap goes
		// to the menu first.
		int by = SCREEN_HEIGHT - 16;
		if (LoopCanvas.isInsideRect(0, by, 16, 16, x, y)) {
			keyPressed(KEY_GAME_B);
			keyReleased(KEY_GAME_B);
		} else if (LoopCanvas.isInsideRect(SCREEN_WIDTH - 16, by, 16, 16, x, y)) {
			keyPressed(KEY_GAME_A);
			keyReleased(KEY_GAME_A);
		} else {
			int op = super.handlePointer(x, y);
			handleAction(op);

			// Only when the menu handled nothing (op 0) does the tap reach the game, so a menu tap
			// never also moves a piece.
			if (op == 0)
				game.handlePointer(x, y);
		}
	}

	private void handleAction(int op) {
		switch (op) {
		case NEW_GAME:
		case CONTINUE_GAME:
			deactivate();
			long start = System.currentTimeMillis();
			long finish = System.currentTimeMillis();

			// Spins for about 300 ms before the game restarts.
			while (start + 300 > finish) {
				finish = System.currentTimeMillis();
			}
			game.restartGame();

			// Continue reloads the saved record into the freshly restarted game and resumes the
			// loop; a new game goes to player selection instead.
			if (op == CONTINUE_GAME) {
				loadRecords();
				beginUpdate();
			} else
				showPlayerSelect();
			break;

		case HELP:
			showHelp();
			break;

		case RANKING:
			// A null name skips insertion, so this only saves and shows the scoreboard.
			submitScore(null, 0);
			break;

		case EXIT:
			saveRecords();
			CatMID.exitApp();
			break;
		}
	}

	protected void keyPressed(int vkey) {
		int op = super.handleKey(vkey);

		handleAction(op);

		if (op != 0)
			return;

		switch (vkey) {
		case KEY_GAME_A:
			// Key 22 in state 0 starts a new game through player selection; in other states it
			// only repaints.
			switch (state) {
			case STATE_IDLE:
				game.restartGame();
				showPlayerSelect();
				break;
			}
			repaint();
			break;

		default:
			// Other keys are matched against keyCodes, and the game gets the index (0 to 2), not
			// the raw code; keys that do not match are ignored.
			for (int i = 0; i < keyCodes.length; ++i) {
				if (keyCodes[i] == vkey) {
					game.handleKey(i);
					break;
				}
			}
		}
	}

	public void submitScore(String name, int playerScore) {
		if (name != null) {
			if (name.length() == 0)
				name = "玩家";
			insertScore(playerScore, name);
		}
		saveRecords();
		show(new ScoreboardCanvas(playerNames, scores, this));
	}

	/**
	 * Stops at the first slot that is empty or holds a score not above the new one, shifts later
	 * entries down one place (dropping slot 9) and writes there, so ties go ahead of older equal
	 * scores. Example: with 50, 30, 20 and empty slots after them, inserting 30 stops at slot 1,
	 * moves 30 and 20 to slots 2 and 3, and stores the new 30 in slot 1. Returns -1 when all ten
	 * slots hold higher scores.
	 */
	private byte insertScore(int score, String name) {
		byte slot;
		for (slot = 0; slot < 10; ++slot) {
			if (playerNames[slot].length() == 0)
				break;

			if (score < scores[slot])
				continue;

			for (int j = 9; j > slot; j--) {
				scores[j] = scores[j - 1];
				playerNames[j] = playerNames[j - 1];
			}
			break;
		}
		if (slot < 10) {
			scores[slot] = score;
			playerNames[slot] = name;
		} else
			slot = -1;

		return slot;
	}

	void loadRecords() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);

			// Record ids start at 1; only the first record with data is read, and then the loop
			// breaks.
			for (int i = 1; i < recordStore.getNextRecordID(); i++) {
				if (recordStore.getRecordSize(i) <= 0)
					continue;

				byte[] buffer = recordStore.getRecord(i);

				if (buffer == null)
					continue;

				ByteArrayInputStream bin = new ByteArrayInputStream(buffer, 0,
						buffer.length);
				DataInputStream din = new DataInputStream(bin);
				// Fields are read in the order saveRecords writes them; a short record stops
				// reading partway, and fields read before the failure keep their new values.
				try {
					for (int j = 0; j < keyCodes.length; ++j) {
						keyCodes[j] = din.readInt();
					}
					GameBoard.nickname = din.readUTF();
					GameBoard.humanPlayer = din.readInt();
					GameBoard.difficulty = din.readInt();

					for (int j = 0; j < 10; ++j) {
						playerNames[j] = din.readUTF();
						scores[j] = din.readInt();
					}
					if (game != null)
						game.load(din);
				} catch (Exception e) {
				}
				din.close();
				break;
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	void saveRecords() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);

		try {
			try {
				for (int i = 0; i < keyCodes.length; ++i) {
					dout.writeInt(keyCodes[i]);
				}
				dout.writeUTF(GameBoard.nickname);
				dout.writeInt(GameBoard.humanPlayer);
				dout.writeInt(GameBoard.difficulty);

				for (int i = 0; i < 10; ++i) {
					dout.writeUTF(playerNames[i]);
					dout.writeInt(scores[i]);
				}
				game.save(dout);
				// The old store is deleted only after every field has been written, so the
				// reopened store holds just the new record.
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception e) {
			}
			dout.close();

			byte[] data = bout.toByteArray();

			RecordStore recordStore = RecordStore.openRecordStore(
					recordStoreName, true);

			try {
				recordStore.addRecord(data, 0, data.length);
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
