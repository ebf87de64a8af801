package Fly;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a game piece on the board
public class Piece {
	////////////////////////////////////////////////////////////////
	// Constantes
	////////////////////////////////////////////////////////////////
	private static final int FIELDS = 52; // number of steps on the outer track
	/**
	 * Selects which field pair computePosition writes: the drawn position, the animation target,
	 * or the animation origin.
	 */
	private static final int COMPUTE_POSITION = 0;
	private static final int COMPUTE_FROM = 1;
	private static final int COMPUTE_TARGET = 2;
	private static final int CENTER_X = 120;
	private static final int CENTER_Y = 120;
	private static final int ANCHOR = Graphics.HCENTER | Graphics.VCENTER;

	// Variables
	private Image image;
	private Image finishedImage;
	private int posX; // position in pixel
	private int posY; // position in pixel
	/**
	 * 0 means the piece waits at home. 1..52 are outer track fields. From homeStep up to homeStep
	 * + 5 is the player's lane towards the centre.
	 */
	private int step; // step counter
	private int startStep; // first step of the player
	private int finalStep; // last step of the player
	private int homeStep;
	private int fromX; // position at the start of the move animation
	private int fromY;
	private int targetX; // position at the end of the move animation
	private int targetY;
	private int homeX; // position in pixel when waiting in the habitat
	private int homeY;
	private int timer;

	private boolean finished = false;
	private boolean selected = false;
	private boolean moving = false;

	////////////////////////////////////////////////////////////////
	// Constructeurs
	////////////////////////////////////////////////////////////////
	public Piece(Image image, Image finishedImage, int posX, int posY,
			int startStep, int finalStep, int homeStep) {
		this.image = image;
		this.finishedImage = finishedImage;
		this.posX = posX;
		this.homeX = posX; // same position as the posX
		this.posY = posY;
		this.homeY = posY;
		this.startStep = startStep;
		this.finalStep = finalStep;
		this.homeStep = homeStep;
	}

	// ---------------------------------------------------------------------------
	void reset() {
		step = 0;
		timer = 0;
		finished = false;
		selected = false;
		posX = homeX;
		posY = homeY;

		moving = false;
	}

	boolean isFinished() {
		return (finished);
	}

	void setFinished(boolean finished) {
		this.finished = finished;
		if (this.finished) {
			step = 0;
			posX = homeX;
			posY = homeY;
		}
	}

	boolean getSelected() {
		return (selected);
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	// check if an other piece hits this piece
	boolean checkHit(int hitStep, boolean mayHit) {
		if ((step == 0) || finished)
			return (false); // in home or finish, can't move

		if (step != hitStep)
			return (false); // not the same position -> no hit

		if (mayHit)
			startMove(0);

		return (true);
	}

	int getStep() {
		return (step);
	}

	// get the end step;
	int getFinishStep() {
		return (homeStep + 5);
	}

	boolean isInHomeLane() {
		return (step >= homeStep);
	}

	// set the active step
	void setStep(int step) {
		this.step = step;
		computePosition(COMPUTE_POSITION);
	}

	// return the number if stepts a piece must make until it is finished
	int getStepsLeft() {
		if (step >= homeStep)
			return ((homeStep + 5) - step);
		return (getStepsToEnd() + 6);
	}

	/**
	 * finalStep must lie in 1..52, because the loop only stops when s lands on it, wrapping from
	 * 52 back to 1.
	 */
	int getStepsToEnd() {
		if (this.step > homeStep) // already finished
			return (100);
		else if (this.step >= homeStep) // in final lane
			return (0);
		else { // count steps to final step
			int c = 0;
			int s = this.step;
			while (s != finalStep) {
				if (++s > FIELDS)
					s -= FIELDS;
				c++;
			}
			return (c);
		}
	}

	// get the step after adding delta to actual step
	int getStepAfter(int delta) {
		// step not set yet
		if (step == 0 ) return(startStep);
		
		int s = step + delta;
		// a roll past finalStep goes up the lane: the step after finalStep is homeStep
		int toEnd = getStepsToEnd();
		if (step < homeStep && delta > toEnd)
			s = homeStep + delta - toEnd - 1;

		if (s < homeStep) {

			if (s > FIELDS)
				s -= FIELDS;

			int k = s - startStep;
			if (k < 0)
				k += FIELDS;
			if (k == 16) // jump 12 steps ahead
				s += 12;
			else if ((k % 4) == 0 && s != finalStep)
				// every fourth step but finalStep: jump 4 steps ahead
				s += 4;
			if (s > FIELDS) {
				s -= FIELDS;
			}
			
		} else if (s > homeStep + 5) {
			// overshot the finish: turn back
			s = (homeStep+5)*2 - s;
			
		}

		
		return (s);
	}

	// returns true if piece is currently animated
	boolean update() {
		if (moving) {
			// animate the move between the two positions
			if (timer > 0) {
				timer--;
				if (timer <= 10) {
					posX = targetX + (fromX - targetX) * timer / 10;
					posY = targetY + (fromY - targetY) * timer / 10;
				}
				return (true);
			}

			moving = false;
			return (false);
		}

		if (timer == 0)
			return (false);

		if (finished) {
			if (timer < 20)
				timer++;
			else // finish animation done
			{
				timer = 0;
				posX = homeX;
				posY = homeY;
				step = 0;
			}
		} else {
			// After finalStep the piece leaves the outer track and enters its lane at homeStep.
			if (step == finalStep) {
				step = homeStep;
				timer--;
			} else {
				// Wrap 52 to 1 only on the outer track, so lane steps (60 and up) are never
				// reduced.
				if (++step > FIELDS && step < homeStep)
					step -= FIELDS;

				if (--timer == 0) {
					int i = 0;
					if (step == homeStep + 5) {
						finished = true;
						timer = 1;
					} else if (step >= homeStep || step == finalStep) {
						if (step > homeStep + 5) // overshot the finish
							step = (homeStep + 5) * 2 - step; // turn back
					} else {
						// check if the current step is a jump step
						i = step - startStep;
						if (i < 0)
							i += FIELDS;

						if (i == 16) {
							// Snap to the landing field first, so the jump animation starts from
							// there.
							computePosition(COMPUTE_POSITION);
							step += 12; // jump
							if (step > FIELDS)
								step -= FIELDS;
							startMove(step);

							return (true);
						}

						if ((i % 4) == 0) {
							computePosition(COMPUTE_POSITION);
							step += 4; // jump
							if (step > FIELDS)
								step -= FIELDS;
							startMove(step);
							return (true);
						}
					}
				}
			}

			computePosition(COMPUTE_POSITION);
		}

		return (true);
	}

	boolean containsPoint(int x, int y) {
		return (LoopCanvas.isInsideRect(posX - 8, posY - 8, 16, 16, x, y));
	}

	// compute the position of the piece on the field
	void computePosition(int fix) {
		int cx = CENTER_X;
		int cy = CENTER_Y;
		int px = homeX;
		int py = homeY;
		int lw = 15; // width of a field

		if (this.step > 0) {
			if (this.step < 5) {
				py = cy - 3 * lw;
				px = cx - 7 * lw + (step - 1) * lw;
			} else if (this.step < 9) {
				px = cx - 3 * lw;
				py = cy - 4 * lw - (step - 5) * lw;
			} else if (this.step < 15) {
				py = cy - 7 * lw;
				px = cx - 2 * lw + (step - 9) * lw;
			} else if (this.step < 18) {
				px = cx + 3 * lw;
				py = cy - 6 * lw + (step - 15) * lw;
			} else if (this.step < 22) {
				py = cy - 3 * lw;
				px = cx + 4 * lw + (step - 18) * lw;
			} else if (this.step < 28) {
				px = cx + 7 * lw;
				py = cy - 2 * lw + (step - 22) * lw;
			} else if (this.step < 31) {
				py = cy + 3 * lw;
				px = cx + 6 * lw - (step - 28) * lw;
			} else if (this.step < 35) {
				px = cx + 3 * lw;
				py = cy + 4 * lw + (step - 31) * lw;
			} else if (this.step < 41) {
				py = cy + 7 * lw;
				px = cx + 2 * lw - (step - 35) * lw;
			} else if (this.step < 44) {
				px = cx - 3 * lw;
				py = cy + 6 * lw - (step - 41) * lw;
			} else if (this.step < 48) {
				py = cy + 3 * lw;
				px = cx - 4 * lw - (step - 44) * lw;
			} else if (this.step < 53) {
				px = cx - 7 * lw;
				py = cy + 2 * lw - (step - 48) * lw;
			} else if (step < 71) {
				/* lanes towards the center */
				py = cy;
				if (step > 65) {
					px = cx - (step - 64) * lw;
				} else {
					px = cx - 6 * lw + (step - 60) * lw;
				}
			} else if (step < 91) {
				px = cx;
				if (step > 85) {
					py = cy - (step - 84) * lw;
				} else {
					py = cy - 6 * lw + (step - 80) * lw;
				}
			} else if (step < 111) {
				py = cy;
				if (step > 105) {
					px = cx + (step - 104) * lw;
				} else {
					px = cx + 6 * lw - (step - 100) * lw;
				}
			} else if (step < 131) {
				px = cx;
				if (step > 125) {
					py = cy + (step - 124) * lw;
				} else {
					py = cy + 6 * lw - (step - 120) * lw;
				}
			}
		}

		switch (fix) {
		case COMPUTE_POSITION:
			posX = px;
			posY = py;
			break;
		case COMPUTE_FROM:
			fromX = px;
			fromY = py;
			break;
		case COMPUTE_TARGET:
			targetX = px;
			targetY = py;
			break;
		}
	}

	/**
	 * The current pixel position becomes the animation origin and the new step's position becomes
	 * the target. update() interpolates between the two, so the piece appears to travel from where
	 * it stood.
	 */
	private void startMove(int step) {
		// move the piece to the next position

		// set target and from position
		fromX = posX;
		fromY = posY;
		this.step = step;
		computePosition(COMPUTE_TARGET);
		moving = true;
		timer = 12;
	}

	// set the number of steps the piece still has to walk
	void setTimer(int timer) {
		// special case: move piece from home position to start position
		if (step == 0) {
			startMove(startStep);
			return;
		}

		this.timer = timer;
		computePosition(COMPUTE_POSITION);
	}

	void paint(Graphics g) {
		int px = posX;
		int py = posY;
		int r;

		if (finished) {
			r = timer - 10;
			// Bobs the finished piece up by 0, 2 or 4 pixels as the timer changes.
			py -= ((r % 3) * 2);
		}

		if (selected) {
			// draw field color marker
			g.setColor(0xffffff);
			g.fillRect(px - 8, py - 8, 16, 16);

			g.setColor(0xff0000);
			g.drawRect(px - 8, py - 8, 15, 15);
		}

		g.drawImage(image, px, py, ANCHOR); // draw image

		if (finished) {
			g.drawImage(finishedImage, px, py, ANCHOR); // draw image
		}

	}

}
