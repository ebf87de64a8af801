/*
 * Provides an abstract canvas that starts its own thread on construction and runs a frame loop
 * driven by the state byte. While RUNNING, each frame calls the subclass tick(), or animates and
 * repaints the menu when one is shown, then sleeps out the rest of frameDelay. beginUpdate moves
 * IDLE to RUNNING, pause moves RUNNING to PAUSED, resume reverses it, deactivate drops to IDLE,
 * and terminate ends the loop. Key and pointer input go to the menu first. A menu opened while the
 * loop is stopped starts it temporarily and restores the earlier state once the menu closes.
 */
package Fly;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**Canvas supporting thread-based animation loop.
 */
public abstract class LoopCanvas
extends Canvas
implements Runnable
{
	protected Thread	thread = null;

	/**
	 * Of these states, READY and RESUMED are referred to only by canTransition.
	 */
	public static final byte STATE_IDLE = 0, STATE_RUNNING = 1,
		STATE_PAUSED = 2, STATE_READY = 3, STATE_RESUMED = 4,
		STATE_EXITED = 5;

	public final static int SCREEN_WIDTH = 240;
	public final static int SCREEN_HEIGHT = 240;
	/**
	 * Negative key codes are compared directly against the codes passed to key handlers.
	 */
	public final static int	UP = -1;
	public final static int	DOWN = -2;
	public final static int	LEFT = -3;
	public final static int	RIGHT = -4;
	public final static int	FIRE = -5;
	
	public final static int	KEY_GAME_A	= 22;
	public final static int	KEY_GAME_B	= 21;

	protected byte	state = STATE_IDLE;
	/**
	 * EXITED here means there is no earlier state to restore.
	 */
	protected byte	pendingState = STATE_EXITED;

	/**
	 * Milliseconds per frame. A value of zero or less while RUNNING stops the loop.
	 */
	protected int	frameDelay = 50;

	private long	lastUpdate = 0;
	
	protected Menu	menu;
	protected MIDlet	midlet;
	
	private boolean	repaintNeeded = false;
	
	public LoopCanvas(MIDlet _midlet)
	{
		midlet = _midlet;

		// The thread starts before any subclass constructor body runs; because state is IDLE, it
		// only sleeps until beginUpdate.
		thread = new Thread(this);
		thread.start();
	}
	
	byte getState()
	{
		return state;
	}
	
	void setFrameDelay(int delay)
	{
		frameDelay = delay;
	}

	protected abstract void tick();

	/**Makes the given displayable the current one.
	 */
	void show(Displayable d)
	{
		Display	display = Display.getDisplay(midlet);
		display.setCurrent(d);
	}
		
	public void run()
	{
		long	timeStart =System.currentTimeMillis(), timeEnd;
		
		while (state != STATE_EXITED)
		{
			try
			{
				// Idle or paused frames do no work and sleep frameDelay, or 50 ms if that is not
				// positive.
				if (state != STATE_RUNNING)
				{
					repaintNeeded = false;

					if (frameDelay > 0)
						Thread.sleep(frameDelay);
					else
						Thread.sleep(50);
				}
				else
				{
					// A shown menu suspends game ticks:
					if (menu == null || !menu.isShown())
					{
						tick();
					}
					else
					{
						menu.animate();

						repaint(menu.x, menu.y, menu.x + menu.width,
						 menu.y + menu.height);
					}

					// Wait out the rest of the frame delay:
					if (frameDelay	> 0)
					{
						// For example, with frameDelay 50 and a tick taking 20 ms, the loop sleeps
						// the remaining 30 ms.
						timeEnd = System.currentTimeMillis();
						if (timeEnd - timeStart < frameDelay)
							Thread.sleep(frameDelay - (timeEnd - timeStart));
						timeStart = System.currentTimeMillis();
					}
					else
						state = STATE_EXITED;
				}
			}
			catch (Exception y)
			{
				// An exception is printed and the loop continues with the next frame.
				y.printStackTrace();
			}
		}
		
		repaintNeeded = false;
		
		thread = null;
	}
		
	boolean beginUpdate()
	{
		if (state != STATE_IDLE)
			return false;
		
		state = STATE_RUNNING;

		return true;
	}
	
	protected void paint(Graphics dc)
	{
		if (menu != null)
			menu.paint(dc, state);
	}
			
	protected int handleKey(int key)
	{
		if (menu == null)
			return 0;
			
		int	result = menu.handleKey(key);
		
		// For example, a paused game whose menu opens stores PAUSED in pendingState and resumes so
		// the menu can animate; when the menu closes, pause() runs and pendingState returns to
		// EXITED.
		if (menu.isShown())
		{
			if (state != STATE_RUNNING)
			{
				pendingState = state;
				if (state == STATE_IDLE)
					beginUpdate();
				else
					resume();
			}
		}
		else if (pendingState != STATE_EXITED)
		{
			switch (pendingState)
			{
			case STATE_IDLE:
				deactivate();
				break;
			case STATE_PAUSED:
				pause();
				break;
			}
			
			pendingState = STATE_EXITED;
		}
		
		// A zero result skips repainting. UP or a closed menu repaints the whole screen; otherwise
		// only the area from the menu's origin is repainted.
		if (result == 0)
			return 0;
		else if (result == UP || !menu.isShown())
			repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		else
			repaint(menu.x, menu.y, menu.x + menu.width,
			 menu.y + menu.height);

		return result;
	}
	
	/**
	 * Only checks a transition and changes nothing. Target states not listed, such as RUNNING and
	 * EXITED, are always allowed.
	 */
	boolean canTransition(byte nextState)
	{
		switch (nextState)
		{
		case STATE_IDLE:
			if (state != STATE_RUNNING && state != STATE_PAUSED)
				return false;
			break;
		case STATE_PAUSED:
			if (state != STATE_RUNNING)
				return false;
			break;
		case STATE_READY:
			if (state != STATE_IDLE)
				return false;
			break;
		case STATE_RESUMED:
			if (state != STATE_PAUSED)
				return false;
			break;
		}
		
		return true;
	}
		
	boolean resume()
	{
		if (state != STATE_PAUSED)
			return false;
		
		state = STATE_RUNNING;
	
		return true;
	}

	boolean deactivate()
	{
		if (state == STATE_IDLE)
	 		return false;
			
		state = STATE_IDLE;	
		repaintNeeded = true;
		
		return true;
	}

	boolean pause()
	{
		if (state != STATE_RUNNING)
			return false;
		
		state = STATE_PAUSED;
		repaintNeeded = true;
		
		return true;
	}
	
	/**
	 * The loop tests state at the top of each pass, so the thread stops after the current frame.
	 */
	void terminate()
	{
		state = STATE_EXITED;
	}
	
	protected void hideNotify()
	{
		pause();
	}
	
	protected void showNotify()
	{
		resume();
	}
	
	/**
	 * Edges count as inside: with x=10 and w=20, both tx=10 and tx=30 pass.
	 */
	protected static boolean	isInsideRect(int x, int y, int w, int h,
	 int tx, int ty)
	{
		if (tx < x || ty < y)
			return false;
		if (tx > x + w || ty > y + h)
			return false;
		
		return true;
	}	
	
	/**
	 * Applies the same menu routing, state restoring and repaint rules as handleKey, for taps.
	 */
	protected int	handlePointer(int x, int y)
	{
		if (menu == null)
			return 0;
			
		int	result = menu.handlePointer(x, y);
		
		if (menu.isShown())
		{
			if (state != STATE_RUNNING)
			{
				pendingState = state;
				if (state == STATE_IDLE)
					beginUpdate();
				else
					resume();
			}
		}
		else if(pendingState != STATE_EXITED)
		{
			switch (pendingState)
			{
			case STATE_IDLE:
				deactivate();
				break;
			case STATE_PAUSED:
				pause();
				break;
			}
			
			pendingState = STATE_EXITED;
		}
		
		if (result == 0)
			return 0;
		else if (result == UP || !menu.isShown())
			repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		else
			repaint(menu.x, menu.y, menu.x + menu.width,
			 menu.y + menu.height);
			
		return result;
	}
}
