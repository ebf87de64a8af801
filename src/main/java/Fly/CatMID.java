package Fly;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet keeps a static self-reference so screens can reach the display and start the game
 * without holding it themselves.
 */
public class CatMID extends MIDlet
{
	static CatMID	instance	= null;
	static GameScreen	game	= null;

	public CatMID()
	{
		super();

		instance = this;
	}

	public void startApp()
	{
		if (game == null)
		{
			LoopCanvas	m = new MenuScreen(this);
			m.show(m);
		}
		// Started again after pauseApp: a game still on the display resumes.
		else if (game.isShown())
			game.resume();
	}

	static Display getDisplay()
	{
		return Display.getDisplay(instance);
	}
	
	static void startGame()
	{
		game = new GameScreen(instance);
		game.show(game);
	}

	public void pauseApp()
	{
		// No game exists yet while the menu is shown.
		if (game != null)
			game.pause();
	}

	public void destroyApp(boolean unconditional) { }

	public static void exitApp()
	{
		// Assumes a game was started; calling this from the menu with no game would dereference
		// null.
		game.terminate();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
