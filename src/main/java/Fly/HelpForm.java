/*
 * Shows a read-only text page holding one StringItem and a single command; any command returns the
 * display to the screen passed in as last.
 */
package Fly;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener {

	private Displayable returnScreen;

	private StringItem helpItem;

	public HelpForm(Displayable last, String name, String help) {

		super("帮助");
		returnScreen = last;
		try {
			addHelpItem(name, help);
		} catch (Exception e) {
			// A failure only prints a trace; the form still exists with whatever had been
			// appended.
			e.printStackTrace();
		}
	}

	private void addHelpItem(String name, String help) throws Exception {
		helpItem = new StringItem(name, help);

		this.setCommandListener(this);
		this.addCommand(new Command("了解", Command.ITEM, 1));
		append(helpItem);
	}

	public void commandAction(Command c, Displayable next) {
		CatMID.getDisplay().setCurrent(returnScreen);
	}
}
