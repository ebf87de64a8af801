/*
 * Asks for a nickname after a game, showing the score and a text field filled in from
 * GameBoard.nickname. Confirming writes the entered text back to GameBoard.nickname, so it
 * becomes the default next time and is saved with the records, then passes it with the score to
 * GameScreen.submitScore. Cancelling just redisplays the game screen and records nothing.
 */
package Fly;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreSubmitForm extends Form implements CommandListener {
	private GameScreen game = null;

	private StringItem scoreItem;

	private TextField nameField;

	private Command okCommand;

	private int score;

	public ScoreSubmitForm(GameScreen game, int score) {
		super("上传积分");
		this.game = game;
		this.score = score;

		try {
			String message = "您的得分:" + this.score + "分";
			scoreItem = new StringItem("", message);

			// Nicknames are limited to 8 characters.
			nameField = new TextField("您的昵称:", GameBoard.nickname, 8,
					TextField.ANY);

			this.setCommandListener(this);
			okCommand = new Command("确定", Command.ITEM, 0);
			addCommand(okCommand);
			addCommand(new Command("取消", Command.ITEM, 1));

			append(scoreItem);
			append(nameField);
		} catch (Exception e) {
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		// Only the OK command is checked by identity; any other command takes the cancel branch.
		if (cmd == okCommand) {

			GameBoard.nickname = nameField.getString();
			game.submitScore(GameBoard.nickname, score);
		} else
			game.show(game);
	}
}
