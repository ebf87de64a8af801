/*
 * Builds a form with two exclusive choices, player and difficulty, both preset from GameBoard's
 * static fields. The single command writes both selected indices back to those fields and returns
 * to the menu through the game screen.
 */
package Fly;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class PlayerSelectForm
extends Form
implements CommandListener
{

	private ChoiceGroup		choice_men;
	private ChoiceGroup		choice_difficulty;
	private Player[]		player;
	private GameScreen		game;

	public PlayerSelectForm(Player[] players, GameScreen screen)
	{
		super("新游戏");

		try
		{
			game = screen;
			player = players;
			choice_men = new ChoiceGroup("选择玩家", Choice.EXCLUSIVE);

			// Entries are appended in array order, so a choice index equals the player index.
			for (int i = 0; i < player.length; i++)
				choice_men.append(player[i].getName(), player[i].getImage());
			choice_men.setSelectedIndex(GameBoard.humanPlayer, true);

			choice_difficulty = new ChoiceGroup("选择难度", Choice.EXCLUSIVE);
			// Difficulty is stored as the entry index: 0 for the first entry, 1 for the second.
			choice_difficulty.append("一般", null);
			choice_difficulty.append("困难", null);
			choice_difficulty.setSelectedIndex(GameBoard.difficulty, true);

			setCommandListener(this);
			addCommand(new Command("确定", Command.STOP, 1));
			
			append(choice_men);
			append(choice_difficulty);
		}
		catch (Exception e)
		{
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		GameBoard.difficulty = choice_difficulty.getSelectedIndex();
		GameBoard.humanPlayer = choice_men.getSelectedIndex();
		game.returnToMenu();
	}
}
