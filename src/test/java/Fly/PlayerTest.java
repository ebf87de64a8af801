/*
 * Tests Player's turns on four players built without images, with player 3 as the human. Positions
 * are set by writing a player record with Phone.writePlayer and loading it, and a computer turn is
 * played by calling advanceTurn until it returns true. The static humanPlayer and difficulty are
 * reset before each test, since the tests change them.
 */
package Fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest {
	Player[] players = new Player[4];

	@Before
	public void fourPlayers() {
		for (int i = 0; i < 4; i++)
			players[i] = new Player(40, 40, null, null, "p" + i, i);
		GameBoard.humanPlayer = 3;
		GameBoard.difficulty = 0;
	}

	/** Sets the roll and the pieces' steps through Player.load, as the records do. */
	static void put(Player p, int roll, int... steps) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Phone.writePlayer(new DataOutputStream(bytes), roll, steps);
		p.load(Phone.in(bytes));
	}

	static int step(Player p, int i) throws Exception {
		return Phone.piece(p, i).getStep();
	}

	/** A computer's turn played out; true when it gives another turn. */
	boolean turn(int who, int roll) {
		Player p = players[who];
		// True lets the computer pick its own piece, and advanceTurn returns true once the move
		// has been played out.
		p.startTurn(roll, players, true);
		while (!p.advanceTurn(players, true, null))
			;
		return p.hasExtraTurn();
	}

	@Test
	public void aSixTakesOffAndGivesAnotherTurnOtherRollsWithNoPieceOutPass() throws Exception {
		// A 3 with every piece at the airport passes, while a 6 launches piece 0 onto its start
		// field, 15, and gives another turn.
		assertFalse(turn(1, 3));
		assertEquals(0, players[1].countActivePieces());
		assertTrue(turn(1, 6));
		assertEquals(15, step(players[1], 0));
		assertEquals(1, players[1].countActivePieces());
	}

	@Test
	public void theHumanPicksAMovablePieceAndLaunchesIt() throws Exception {
		Player human = players[3];
		put(human, 0, 0, 20, 0, 30);
		assertTrue(human.startTurn(3, players, false));
		assertTrue(Phone.piece(human, 1).getSelected());
		// Trace: piece 1 goes to 3, skipping airport piece 2, then back to 1, and -1 returns it to
		// 3.
		human.selectNextPiece(1); // the airport piece 2 is passed over with a 3
		assertTrue(Phone.piece(human, 3).getSelected());
		human.selectNextPiece(1);
		assertTrue(Phone.piece(human, 1).getSelected());
		human.selectNextPiece(-1);
		human.selectPieceAt(40 - 13, 40 - 13); // an airport piece: nothing
		assertTrue(Phone.piece(human, 3).getSelected());
		human.selectPieceAt(180, 165); // the highlighted piece, on field 30: launched
		while (!human.advanceTurn(players, false, null))
			;
		assertEquals(37, step(human, 3)); // 33 is its colour: on by 4
		assertEquals(20, step(human, 1));
	}

	@Test
	public void aLandingSendsOthersHomeAtHardOnlyTheHumans() throws Exception {
		// Player 0 moves from 3 with a 4 onto field 7, where players 1 and 3 each have a piece; at
		// difficulty 0 both are sent home, at difficulty 1 only the human's.
		put(players[0], 0, 3);
		put(players[1], 0, 7);
		put(players[3], 0, 7);
		turn(0, 4);
		assertEquals(7, step(players[0], 0));
		assertEquals(0, step(players[1], 0));
		assertEquals(0, step(players[3], 0));

		GameBoard.difficulty = 1;
		put(players[0], 0, 3);
		put(players[1], 0, 7);
		put(players[3], 0, 7);
		turn(0, 4);
		assertEquals(7, step(players[1], 0));
		assertEquals(0, step(players[3], 0));
	}

	@Test
	public void theComputerPrefersAHitAndTheFinish() throws Exception {
		put(players[0], 0, 20, 3);
		put(players[3], 0, 7);
		// Given a 4, the computer moves piece 1 from 3 onto the human's 7 rather than moving piece
		// 0; with pieces on 20 and 61, it moves the one on 61 home.
		turn(0, 4);
		assertEquals(7, step(players[0], 1));
		assertEquals(20, step(players[0], 0));

		put(players[0], 0, 20, 61);
		turn(0, 4);
		assertTrue(Phone.piece(players[0], 1).isFinished());
		assertEquals(20, step(players[0], 0));
	}
}
