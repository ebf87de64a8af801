package Fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PieceTest {
	/** A piece of the first colour: start field 2, last track field 50, home lane 60 to 65. */
	static Piece at(int step) {
		Piece p = new Piece(null, null, 22, 22, 2, 50, 60);
		p.setStep(step);
		return p;
	}

	/** Moves the piece by the roll and plays the move out, as a turn does. */
	static int move(Piece p, int roll) {
		p.setTimer(roll);
		while (p.update())
			;
		return p.getStep();
	}

	@Test
	public void takesOffAndJumpsOnItsOwnColour() {
		Piece p = at(0);
		assertEquals(2, move(p, 6));
		assertEquals(10, move(p, 4)); // 6 is its colour: on by 4
		assertEquals(9, move(at(3), 6));
		assertEquals(30, move(at(15), 3)); // the 16th field after the start: on by 12
		// the track wraps from 52 to 1 for a colour that starts at 15
		Piece q = new Piece(null, null, 0, 0, 15, 11, 80);
		q.setStep(50);
		assertEquals(2, move(q, 4));
	}

	@Test
	public void turnsIntoTheHomeLaneBouncesBackAndFinishes() {
		assertEquals(61, move(at(48), 4));
		assertEquals(63, move(at(63), 4)); // 64, 65, back to 64, 63
		Piece p = at(62);
		assertEquals(0, move(p, 3));
		assertTrue(p.isFinished());
		for (int roll = 1; roll <= 6; ++roll) // the computer's forecast: on, onto 50 unjumped, or up the lane
			assertEquals(move(at(47), roll), at(47).getStepAfter(roll));
	}
}
