/*
 * Holds one side's four pieces and drives its turn. startTurn takes the die value and either
 * highlights a first piece for a human or, for the computer, scores every legal piece with
 * evaluateMove and launches the best one; a human picks and launches a piece with selectPieceAt,
 * selectNextPiece and selectFirst. advanceTurn is then polled until it returns true: it waits for
 * the moving piece, gathers other players' pieces on its landing step into hitPieces, and keeps
 * updating those until all are done. save and load handle moveState and each piece's step,
 * finished and selected flags in the same order.
 */
package Fly;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 飞行棋玩家
 */
public class Player {
	// 玩家的名字
	private String name;

	// 机场中可以放飞机的四个点的中心坐标
	private int startX, startY;

	// 当前需要移动的步数
	private int moveState = 0;

	// 玩家代表的颜色图片
	private Image pieceImage;

	/**
	 * True when the current roll is 6, as set in startTurn and load.
	 */
	private boolean extraTurn = false;

	// 玩家使用的四个飞机
	private Piece[] pieces = { null, null, null, null };

	/* 被本玩家杀掉的玩家的飞机 */
	private Piece[] hitPieces = { null, null, null, null };

	// 当前被选中的飞机
	private Piece selectedPiece = null;

	public Player(int x, int y, Image pImg, Image finishedImg, String name, int color) {
		this.startX = x;
		this.startY = y;
		this.name = name;
		this.pieceImage = pImg;

		// Each color adds 20 to the home step and 13 board steps on a 52-step loop; color 3 gives
		// start step 41 and finish step (50+39)%52 = 37.
		int homeStep = 60 + color * 20;
		int startStep = 2 + color * 13;
		int finishStep = (50 + color * 13) % 52;

		// The four pieces sit 13 units diagonally from the airport centre, one in each corner.
		int offset = 13;
		pieces[0] = new Piece(pImg, finishedImg, x - offset, y - offset, startStep,
				finishStep, homeStep);
		pieces[1] = new Piece(pImg, finishedImg, x + offset, y - offset, startStep,
				finishStep, homeStep);
		pieces[2] = new Piece(pImg, finishedImg, x + offset, y + offset, startStep,
				finishStep, homeStep);
		pieces[3] = new Piece(pImg, finishedImg, x - offset, y + offset, startStep,
				finishStep, homeStep);
	}

	boolean allFinished() {
		for (int i = 0; i < pieces.length; ++i) {
			if (!pieces[i].isFinished())
				return false;
		}
		return true;
	}

	// 把命中该步数的piece放到备用数组中，并返回命中的piece数量
	int collectHitPieces(int step, boolean mayHit, Piece excl, Piece[] bak) {
		int index = 0;
		int count = 0;

		if (bak != null) {
			// 确定备用数组中可以存储结果的起始位置
			for (; index < bak.length && bak[index] != null; ++index) {
			}
		}

		for (int i = 0; i < pieces.length; ++i) {
			if (pieces[i] == excl)
				continue;
			if (pieces[i].checkHit(step, mayHit)) {
				if ((bak != null) && ((index + count) < bak.length))
					bak[index + count] = pieces[i];
				++count;
			}
		}
		return count;
	}

	void reset() {
		selectedPiece = null;
		extraTurn = false;
		moveState = 0;
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i].reset();
		}
	}

	boolean hasExtraTurn() {
		return extraTurn;
	}

	String getName() {
		return name;
	}

	Image getImage() {
		return pieceImage;
	}

	/**
	 * 如果当前没有飞机选择，并且将要移动的步数为0，或者如果有飞机选择，而且飞机更新执行完毕，则计算结果，否则继续更新
	 * 
	 * @param emulateComputer 是否是电脑模拟程序
	 * @return 如果计算完毕以返回真，否则返回假
	 */
	boolean advanceTurn(Player[] players, boolean emulateComputer,
			GameBoard game) {
		// True when no hit piece is still animating.
		boolean finished = true;
		for (int i = 0; i < hitPieces.length; ++i) {
			if (hitPieces[i] != null)
				finished = false;
		}

		// With nothing selected and no hitPieces, the turn ends once moveState is 0; otherwise it
		// waits for a human to launch a piece.
		if ((selectedPiece == null) && finished) {
			if (moveState == 0) // 如果移动点数为0
				return true; // 返回真
		} else {
			// An update that returns true counts as still moving, so hitPieces keep updating and
			// the turn goes on.
			if ((selectedPiece == null) || selectedPiece.update()) {
				if (!finished) {
					for (int i = 0; i < hitPieces.length; ++i) {
						if ((hitPieces[i] != null) && !hitPieces[i].update())
							hitPieces[i] = null;
					}
				}
				return false;
			} else {
				// The moving piece has landed, so other players' pieces on its step are gathered
				// into hitPieces.
				int step = selectedPiece.getStep();
				if (step == 0) { // 飞机还在机场
					return true;
				}
				int count = 0;

				for (int i = 0; i < players.length; ++i) {
					if (players[i] == this)
						continue;

					// 非零难度下电脑只攻击人类玩家
					if ((GameBoard.difficulty != 0) && emulateComputer
							&& (i != GameBoard.humanPlayer))
						continue;

					count += players[i].collectHitPieces(step, true,
							selectedPiece, hitPieces);
				}
				// With selectedPiece cleared, later calls only update hitPieces until all are null,
				// and then the first branch returns true.
				selectedPiece = null;
				if (count == 0) // 如果没有被杀掉的点
					return true; // 返回真
			}

			if (!finished) {
				for (int i = 0; i < hitPieces.length; ++i) {
					if ((hitPieces[i] != null) && !hitPieces[i].update())
						hitPieces[i] = null;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Scores a computer move. The base is the distance gained, wrapping at 52, or for an airport
	 * piece moveState*4, then doubled. Hits on human pieces multiply it by 3 times their count;
	 * reaching the finish step quadruples it, a move inside the home lane halves it, and a roll
	 * larger than the steps left doubles it. Example: a piece at step 10 moving to 16 scores 6,
	 * and one human piece there makes it 18.
	 */
	int evaluateMove(Player[] players, Piece p, int step) {
		int value = 0;
		if (p.getStep() == 0)
			value = moveState * 4;
		else
			value = step - p.getStep();
		if (value < 0)
			value += 52;

		if (p.getStep() == 0)
			value *= 2;

		if (GameBoard.difficulty == 0) {
			for (int j = 0; j < players.length; ++j) {
				// At difficulty 0 computer opponents count as targets too; the human is counted
				// below at every difficulty.
				if ((players[j] == this) || (j == GameBoard.humanPlayer))
					continue;

				int count = players[j].collectHitPieces(step, false, p,
						null);
				if (count > 0) {
					value *= 2;
					value *= count;
				}
			}
		}

		int count = players[GameBoard.humanPlayer].collectHitPieces(step,
				false, p, null);
		if (count > 0) {
			value *= 3;
			value *= count;
		}

		if (step == p.getFinishStep()) {
			value *= 4;
		} else if (p.isInHomeLane()) {
			value /= 2;
		} else {
			if (moveState > p.getStepsToEnd()) {
				value *= 2;
			}
		}
		return value;
	}

	/**
	 * Counts pieces on the board, leaving out finished ones and those still at the airport (step
	 * 0).
	 */
	int countActivePieces() {
		int count = 0;
		for (int i = 0; i < pieces.length; ++i) {
			if (pieces[i].isFinished() || (pieces[i].getStep() == 0))
				continue;
			++count;
		}
		return count;
	}

	/**
	 * 
	 * @param moveState
	 * @param players
	 * @param emulateComputer
	 *            是否是电脑模拟
	 * @return 是电脑模拟或没有可移动的棋子时返回假，否则返回真
	 */
	boolean startTurn(int moveState, Player[] players, boolean emulateComputer) {
		// A roll other than 6 with no piece on the board ends the turn at once, before moveState
		// is stored.
		extraTurn = moveState == 6;
		if ((moveState != 6) && (countActivePieces() == 0)) {
			return false;
		}

		for (int i = 0; i < hitPieces.length; ++i) {
			hitPieces[i] = null;
		}
		this.moveState = moveState;

		selectedPiece = null;
		// For a human only the first eligible piece is highlighted, and moveState is kept for
		// selectFirst to use.
		if (!emulateComputer) {
			for (int i = 0; i < pieces.length; ++i) {
				if (pieces[i].isFinished())
					continue;
				if ((pieces[i].getStep() == 0) && (this.moveState != 6))
					continue;
				pieces[i].setSelected(true);
				break;
			}
		} else {
			int maxRewardValue = 0;
			int p = 0;

			// 选择最有利的移动方案
			for (int i = 0; i < pieces.length; ++i) {
				if (pieces[i].isFinished())
					continue;
				if ((this.moveState != 6) && (pieces[i].getStep() == 0))
					continue;
				int step = pieces[i].getStepAfter(this.moveState);
				if (selectedPiece == null) {
					selectedPiece = pieces[i];
					maxRewardValue = evaluateMove(players, pieces[i], step);
					p = pieces[i].getStepsToEnd();
				} else {
					int value = evaluateMove(players, pieces[i], step);
					if (maxRewardValue < value) {
						maxRewardValue = value;
						selectedPiece = pieces[i];
						p = pieces[i].getStepsToEnd();
					} else if (maxRewardValue == value) {
						int p1 = pieces[i].getStepsToEnd();
						if (p > p1) {
							p = p1;
							maxRewardValue = value;
							selectedPiece = pieces[i];
						}
					}
				}
			}
			// Starting the chosen piece with the roll and zeroing moveState lets advanceTurn take
			// over on the next poll.
			selectedPiece.setTimer(this.moveState);
			this.moveState = 0;
		}
		return !emulateComputer;
	}

	/**
	 * Tapping the piece that is already highlighted launches it through selectFirst; tapping
	 * another eligible piece moves the highlight to it.
	 */
	void selectPieceAt(int x, int y) {
		int oldSelected = -1;

		for (int i = 0; i < pieces.length; ++i) {
			if (pieces[i].getSelected()) {
				oldSelected = i;
				break;
			}
		}

		for (int i = 0; i < pieces.length; ++i) {
			if (((pieces[i].getStep() != 0) || (moveState == 6))
					&& !pieces[i].isFinished()
					&& pieces[i].containsPoint(x, y)) {
				if (pieces[i].getSelected()) {
					selectFirst(false);
					break;
				} else {
					pieces[i].setSelected(true);
				}
				if (oldSelected >= 0)
					pieces[oldSelected].setSelected(false);
				break;
			}
		}
	}

	/**
	 * Steps the highlight by direction up to four times, wrapping at either end, and stops at the
	 * first piece that may move; if none may move, nothing stays highlighted.
	 */
	void selectNextPiece(int direction) {
		int i = 0;
		for (i = 0; i < pieces.length; ++i) {
			if (pieces[i].getSelected()) {
				break;
			}
		}

		if (i >= pieces.length)
			i = 0;

		pieces[i].setSelected(false);
		for (int j = 0; j < 4; ++j) {
			i += direction;
			if (i < 0)
				i = pieces.length - 1;
			else if (i >= pieces.length)
				i = 0;

			if (((pieces[i].getStep() != 0) || (moveState == 6))
					&& !pieces[i].isFinished()) {
				pieces[i].setSelected(true);
				break;
			}
		}
	}

	/**
	 * Launches the highlighted piece with the pending roll; it does nothing for the computer or
	 * when no roll is pending.
	 */
	void selectFirst(boolean emulateComputer) {
		if (emulateComputer || (moveState <= 0))
			return;

		int i = 0;
		for (i = 0; i < pieces.length; ++i) {
			if (pieces[i].getSelected()) {
				break;
			}
		}

		pieces[i].setSelected(false);
		pieces[i].setTimer(moveState);
		selectedPiece = pieces[i];
		moveState = 0;
	}

	void paintPieces(Graphics g) {
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i].paint(g);
		}
	}

	/**
	 * Each airport piece counts 100, each piece on the board adds its remaining steps, and
	 * finished pieces add nothing.
	 */
	int getProgress() {
		int progress = 0;
		for (int i = 0; i < pieces.length; ++i) {
			if (pieces[i].isFinished())
				continue;

			if (pieces[i].getStep() == 0)
				progress += 100;
			else
				progress += pieces[i].getStepsLeft();
		}
		return progress;
	}

	int getMoveState() {
		return moveState;
	}

	void save(DataOutputStream out) throws Exception {
		out.writeInt(moveState);
		for (int i = 0; i < pieces.length; ++i) {
			out.writeInt(pieces[i].getStep());
			out.writeBoolean(pieces[i].isFinished());
			out.writeBoolean(pieces[i].getSelected());
		}
	}

	void load(DataInputStream in) throws Exception {
		moveState = in.readInt();
		// A saved roll of 6 restores extraTurn, as startTurn would have set it.
		if (moveState == 6)
			extraTurn = true;
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i].setStep(in.readInt());
			pieces[i].setFinished(in.readBoolean());
			pieces[i].setSelected(in.readBoolean());
		}
	}
}
