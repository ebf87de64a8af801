/*
 * Simulates a die: six square faces are cut from a horizontal image strip whose height sets the
 * face size. start begins shaking for a random number of ticks, with a random face chosen on each
 * tick. Then requestStop freezes the face for 8 more ticks, after which tick returns the 1-based
 * value once and the spinner is idle again.
 */
package Fly;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spinner
{
	private Image[]		faces			= new Image[6];
	private int			cur_num		= 0;
	private int			ext_time	= 0;
	private int			interval	= 0;
	private boolean		is_shaking	= false;
	private boolean		is_stopping	= false;
	private Random		rand;
	private String		caption		= "";

	public Spinner()
	throws Exception
	{
		Image bmp = Image.createImage("/sz.png");
		
		rand = new Random(System.currentTimeMillis());
		int w = bmp.getHeight();
		// Cut the strip into one square image per face.
		for (int i = 0; i < faces.length; ++i)
		{
			faces[i] = Image.createImage(w, w);
			Graphics dc = faces[i].getGraphics();
			dc.drawImage(bmp, -i * w, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	void setIndex(int v)
	{
		// Rolls are 1-based while cur_num indexes faces, so a roll of 3 selects faces[2].
		cur_num = v - 1;
	}

	void reset()
	{
		is_shaking = false;
		is_stopping = false;
		ext_time = 0;
		interval = 0;
	}

	/**Returns the rolled value (1-based) once the spinner has stopped,
	 * otherwise 0.
	 */
	int tick()
	{
		int result = 0;
		
		if (!is_shaking)
			result = 0;
		else if (is_stopping)
		{
			if (ext_time > 0)
				ext_time--;
			else
			{
				result = 1 + cur_num;
				is_stopping = false;
				is_shaking = false;
			}
		}
		else
		{
			// Shifting makes the value non-negative; taking it modulo 7 gives 0 to 6, and 6 maps
			// to the last face, so that face comes up with probability 2 in 7.
			int tm = (rand.nextInt() >>> 1) % (faces.length + 1);
			
			cur_num = (tm < faces.length ? tm : faces.length - 1);
			
			if (interval > 0)
				interval--;
			else
				requestStop();
		}
		
		return result;
	}

	void start(String s)
	{
		if (is_shaking)
			return;

		ext_time = 0;
		caption = s;
		is_stopping = false;
		is_shaking = true;
		// The remainder can be negative, so interval ranges from 1 to 19.
		interval = 10 + rand.nextInt() % 10;
	}

	boolean isSpinning()
	{
		return is_shaking;
	}

	int getIndex()
	{
		return cur_num;
	}

	void requestStop()
	{
		if (!is_shaking)
			return;
		
		is_stopping = true;
		// The face stays fixed during these 8 ticks because only the shaking branch picks new
		// faces.
		ext_time = 8;
	}

	void paint(Graphics dc, boolean hideFace)
	{
		int x = 120;
		int y = 120;
		
		if (!is_shaking)
		{
			if (!hideFace)
				dc.drawImage(faces[cur_num], x + 118, y - 118, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			dc.setColor(0x00FFFFFF);
			// While shaking, an 80x60 box around the screen centre shows the caption above the
			// current face.
			dc.fillRect(x - 36, y - 30, 80, 60);
			dc.setColor(0);
			dc.drawRect(x - 36, y - 30, 79, 59);
			dc.drawImage(faces[cur_num], x, y + 6, Graphics.HCENTER | Graphics.VCENTER);
			dc.setColor(0);
			dc.drawString(caption, x - 34, y - 28, Graphics.TOP | Graphics.LEFT);
		}
	}
}
