/*
 * Runs a four-player turn game on a fixed-size screen: it loads the board images and places four
 * Player objects at the corners of a square around the screen centre. update is called once per
 * tick and drives each turn in order: start the spinner with the current player's caption, hand
 * the rolled value to startTurn, then call advanceTurn each tick until it returns true. After
 * that, either the game ends and a message is shown for 16 ticks, or play passes to the next index
 * unless hasExtraTurn is true. The static humanPlayer and difficulty fields are shared with the
 * player-selection form.
 */
package Fly;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBoard
{

	private Image	border;
	private Image	grid_;
	private int		score	= 0;
	private int		msgTicks	= 0;
	private boolean		gameOver	= false;
	private boolean		is_started	= false;
	private String		msg				= "";
	static String	nickname			= "";
	private Font		text	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Spinner		spinner	  = null;

	private Player[]	player_	= new Player[4];
	private Image		img_cat;
	private Image		img_pig;
	private Image		img_dog;
	private Image		img_girl;
	private Image		img_g0;
	private int			currentPlayer;
	
	private Player		player	= null;
	
	public static int		humanPlayer = 0;
	public static int		difficulty = 0;
	

	public GameBoard()
	throws Exception
	{
		border = Image.createImage("/tk.png");
		grid_ = Image.createImage("/bk.png");
		
		img_cat = Image.createImage("/cat.png");
		img_pig = Image.createImage("/pig.png");
		img_dog = Image.createImage("/dog.png");
		img_girl = Image.createImage("/girl.png");
		img_g0 = Image.createImage("/g0.png");
		
		spinner = new Spinner();
		
		// dw=85 with a 240x240 screen gives w=h=120, so the players sit at (35,35), (205,35),
		// (205,205) and (35,205), clockwise from top-left.
		int dw = 85, w = LoopCanvas.SCREEN_WIDTH / 2, h = LoopCanvas.SCREEN_HEIGHT / 2;
		player_[0] = new Player(w - dw, h - dw, img_dog, img_g0, "唐唐", 0);
		player_[1] = new Player(w + dw, h - dw, img_pig, img_g0, "皮皮", 1);
		player_[2] = new Player(w + dw, h + dw, img_cat, img_g0, "歪歪", 2);
		player_[3] = new Player(w - dw, h + dw, img_girl, img_g0, "萍萍", 3);
	}

	Player[] getPlayers()
	{
		return player_;
	}

	void drawMessage(String s, Graphics dc)
	{
		int	cx = LoopCanvas.SCREEN_WIDTH / 2;
		int	cy = LoopCanvas.SCREEN_HEIGHT / 2;
		
		dc.drawImage(border, cx, cy, Graphics.HCENTER | Graphics.VCENTER);

		// Text starts 3 pixels inside the top-left corner of the centred border image.
		int	x = cx - ((border.getWidth() >> 1) - 3);
		int	y = cy - ((border.getHeight() >> 1) - 3);
		
		dc.setColor(0);
		Font	old = dc.getFont();
		
		dc.setFont(text);
		dc.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
		dc.setFont(old);
	}

	int getScore()
	{
		return score;
	}

	void reset()
	{
		currentPlayer = 0;
		gameOver = false;
		spinner.reset();
		for (int i = 0; i < player_.length; ++i)
			player_[i].reset();
			
		player = null;
	}

	/**
	 * Unlike reset, this also zeroes the score and sets is_started, which save needs before it
	 * will write anything.
	 */
	void restartGame()
	{
		score = 0;
		currentPlayer = 0;
		gameOver = false;
		spinner.reset();
		is_started = true;
		for (int i = 0; i < player_.length; ++i)
			player_[i].reset();
			
		player = null;
	}

	/**Advances the game by one time tick.
	 * Returns true once the game is over and the final message has expired.
	 */
	boolean update(GameScreen cvs)
	{
		// While a message is counting down, nothing else advances in that tick.
		if (msgTicks > 0)
			msgTicks--;
		else if (gameOver)
			return true;
		else if (player == null)
		{
			// tick returns 0 both while spinning and when idle; start ignores calls while already
			// spinning, so only the first zero result actually starts a roll.
			int i = spinner.tick();
			if (i == 0)
				spinner.start(player_[currentPlayer].getName() + "走棋");
			else
			{
				player = player_[currentPlayer];
				// The last argument is true for computer-controlled players.
				player.startTurn(i, player_, currentPlayer != humanPlayer);
				
				if (currentPlayer == humanPlayer)
					cvs.onHumanTurn();
					
				spinner.requestStop();
			}
		}
		else if (player.advanceTurn(player_, currentPlayer != humanPlayer, this))
		{
			if (player.allFinished())
			{
				gameOver = true;
				msgTicks = 16;
				msg = player.getName() + "获胜";
				computeScore();
			}
			else
			{
				if (!player.hasExtraTurn())
				{
					// Indices wrap from 3 back to 0.
					if (currentPlayer + 1 < player_.length)
						currentPlayer++;
					else
						currentPlayer = 0;
				}
				player = null;
			}
		}
		return false;
	}

	void drawBoard(Graphics dc)
	{
		dc.setColor(0);
		dc.fillRect(0, 0, LoopCanvas.SCREEN_WIDTH,
					 LoopCanvas.SCREEN_HEIGHT);
		dc.drawImage(grid_, LoopCanvas.SCREEN_WIDTH / 2,
					 LoopCanvas.SCREEN_HEIGHT / 2,
					 Graphics.HCENTER | Graphics.VCENTER);

		dc.setFont(text);

		// Draw the players:
		for (int i = 0; i < player_.length; ++i)
			player_[i].paintPieces(dc);

		// The resting face is drawn only during the human's active turn, because hideFace is true
		// for computer turns and between turns.
		spinner.paint(dc, currentPlayer != humanPlayer || player == null);
			

		// A pending message takes precedence over the game-over text.
		if (msgTicks > 0 && msg.length() > 0)
			drawMessage(msg, dc);
		else if (gameOver)
			drawMessage("游戏结束", dc);
	}

	void handlePointer(int x, int y)
	{
		if (currentPlayer != humanPlayer)
			return;

		// With no active turn, input ends the roll early; requestStop still lets the spinner run
		// on for 8 ticks.
		if (player == null)
			spinner.requestStop();
		else
			player.selectPieceAt(x, y);
	}

	void handleKey(int key)
	{
		if (currentPlayer != humanPlayer)
			return;

		if (player == null)
			spinner.requestStop();
		else
		{
			// Key 0 selects the previous piece and key 1 the next; any other value calls
			// selectFirst, whose argument is always false here because only the human's turn
			// reaches this point.
			if ( key == 0 )
			{
				player.selectNextPiece(-1);
			}
			else if ( key == 1 )
			{
				player.selectNextPiece(1);
			}
			else
			{
				player.selectFirst(currentPlayer != humanPlayer);
			}
		}
	}

	private void computeScore()
	{
		// Sums each other player's progress minus the human's progress. For example, a human at 10
		// and others at 4, 6 and 8 give -6-4-2 = -12, plus 50 if the human has finished all
		// pieces.
		score = 0;

		int	s = player_[humanPlayer].getProgress();

		for (int i = 0; i < player_.length; i++)
			if (i != humanPlayer)
				score += player_[i].getProgress() - s;
		if (player_[humanPlayer].allFinished())
			score += 50;
	}

	void save(DataOutputStream out)
	throws Exception
	{
		// Writes nothing unless a started game is in the middle of a turn, so the stream may be
		// empty.
		if (gameOver || !is_started || player == null)
			return;

		out.writeInt(currentPlayer);
		for (int i = 0; i < player_.length; i++)
			player_[i].save(out);
	}

	void load(DataInputStream in)
	throws Exception
	{
		// Reads in the same order save writes: currentPlayer first, then each player in array
		// order.
		currentPlayer = in.readInt();
		for (int i = 0; i < player_.length; i++)
			player_[i].load(in);

		// A positive move state means a turn was in progress. That player becomes active again,
		// and the spinner shows the 1-based roll it holds.
		if (player_[currentPlayer].getMoveState() > 0)
		{
			player = player_[currentPlayer];
			spinner.setIndex(player.getMoveState());
		}
	}
}
