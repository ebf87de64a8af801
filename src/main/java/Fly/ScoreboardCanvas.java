/*
 * Draws a scrollable score table: a header row, then one row per valid name starting at top_men,
 * with score and rank columns. Rank is the array position plus one, so the order of the arrays
 * passed in decides the ranking. UP and DOWN scroll; the command or any other key returns to the
 * canvas given at construction.
 */
package Fly;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**Canvas listing player names, their scores and ranks.
 */
public class ScoreboardCanvas
extends Canvas
implements CommandListener
{
	private int			top_men = 0;
	private int			men_count = 0;
	private String[]	names = null;
	private int[]		scores = null;
	private LoopCanvas	return_to = null;
	private Font		text = null;
	
	public ScoreboardCanvas(String[] men, int[] score, LoopCanvas return_cvs)
	{
		names = men;
		scores = score;

		// Count the number of names valid in the
		// array:
		men_count = 0;
		// Counting stops at the first empty name: {"A","B","",...} gives 2.
		while (men_count < men.length && men[men_count].length() > 0)
			men_count++;

		return_to = return_cvs;
		text = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		addCommand(new Command("确定", Command.STOP, 1));
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		CatMID.getDisplay().setCurrent(return_to);
	}
	
	protected void paint(Graphics dc)
	{
		// On a 240-wide screen, scoreX is 96 and rankX is 96 + 72 + 10 = 178.
		int scoreX = LoopCanvas.SCREEN_WIDTH * 2 / 5, rankX = scoreX + (LoopCanvas.SCREEN_WIDTH - scoreX) / 2 + 10;
		int s = 0, row_height = text.getHeight() + 1;
		int[] row_colors = {0x00EFEFFF, 0x00FFFFEF};
		
		dc.setFont(text);
		dc.setColor(0x00A6E6FF);
		dc.fillRect(0, s, LoopCanvas.SCREEN_WIDTH, row_height);
		dc.setColor(0);
		dc.drawString("姓名", 4, s + 1, Graphics.TOP | Graphics.LEFT);
		dc.drawString("积分", scoreX, s + 1, Graphics.TOP | Graphics.LEFT);
		dc.drawString("排名", rankX, s + 1, Graphics.TOP | Graphics.LEFT);
		s += row_height;
		
		for (int i = top_men; i < men_count; i++)
		{
			// Alternate row background colors:
			dc.setColor(row_colors[i % 2]);
			dc.fillRect(0, s, LoopCanvas.SCREEN_WIDTH, row_height);
			dc.setColor(0);
			dc.drawString(names[i], 4, s + 1, Graphics.TOP | Graphics.LEFT);
			dc.setColor(row_colors[i % 2]);
			// Refilling from the score column onward hides any part of a long name that runs into
			// it.
			dc.fillRect(scoreX - 2, s, LoopCanvas.SCREEN_WIDTH - scoreX + 2, row_height);
			dc.setColor(0);
			dc.drawString(scores[i] + "", scoreX, s + 1, Graphics.TOP | Graphics.LEFT);
			dc.drawString((i + 1) + "", rankX, s + 1, Graphics.TOP | Graphics.LEFT);
			s += row_height;
			if (s >= LoopCanvas.SCREEN_HEIGHT)
				break;
		}
		
		if (s < LoopCanvas.SCREEN_HEIGHT)
		{
			dc.setColor(0x00FFFFFF);
			// The unused area below the last row is cleared to white.
			dc.fillRect(0, s, LoopCanvas.SCREEN_WIDTH, LoopCanvas.SCREEN_HEIGHT);
		}
	}
	
	/**Scroll the scoreboard up.
	 */
	void scrollUp()
	{
		if (top_men > 0)
		{
			top_men--;
			repaint();
		}
	}
	
	/**Scroll the scoreboard down.
	 */
	void scrollDown()
	{
		int free_height = getHeight();
		int entry_height = text.getHeight() + 1;		
		// The rows that fit below the header are (height - row)/row. With height 240 and rows 20
		// high that is 11, so 15 names allow top_men up to 4.
		int top_limit = men_count - (free_height - entry_height) / entry_height;

		if (top_men < top_limit)
		{
			top_men++;
			repaint();
		}
	}
	
	protected void keyPressed(int key)
	{
		if (key == LoopCanvas.UP)
			scrollUp();
		else if (key == LoopCanvas.DOWN)
			scrollDown();
		else
			return_to.show(return_to);
	}
}
