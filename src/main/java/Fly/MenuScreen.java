/*
 * Splash screen that counts down from 10 inside tick, repainting at each half-second step; a key
 * or a tap cuts the count to 1 so it ends on the next step. Then it loads a second image with a
 * loading message, stops its loop with terminate and has CatMID start the game.
 */
package Fly;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends LoopCanvas {
	private Image splashImage = null;

	private int countdown = 10;

	public void tick() {
		try {
			// The whole countdown runs within one tick call, sleeping 500 ms per step; 10 steps
			// take about 5 seconds.
			while (countdown > 0) {
				countdown--;
				Thread.sleep(500);

				repaint();
				serviceRepaints();
			}

			// If loading fails, the catch still falls through to terminate and startGame, so the
			// game starts anyway.
			splashImage = Image.createImage("/st.png");
			repaint();
			serviceRepaints();
		} catch (Exception e) {
		}

		terminate();

		CatMID.startGame();
	}

	public MenuScreen(CatMID midlet) {
		super(midlet);

		try {
			splashImage = Image.createImage("/mt.png");
			beginUpdate();
		} catch (Exception e) {
		}
	}

	protected void paint(Graphics g) {
		int width = SCREEN_WIDTH;
		int height = SCREEN_HEIGHT;

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);

		if (splashImage != null) {
			g.drawImage(splashImage, width >> 1, height >> 1, Graphics.HCENTER
					| Graphics.VCENTER);

			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			g.setFont(font);

			if (countdown <= 0)
				drawShadowText("载入中，请等待....", 11, height - font.getHeight()
						- 2, g);
			else
				drawShadowText("按键继续(" + countdown + ")", 4, height
						- font.getHeight() - 2, g);
		}
	}

	protected void keyPressed(int keyCode) {
		// Setting 1 rather than 0 lets the loop run one more step, so the count still ends through
		// the normal decrement.
		if (countdown > 1)
			countdown = 1;
	}

	protected void pointerPressed(int x, int y) {
		if (countdown > 1)
			countdown = 1;
	}

	/**
	 * Draws white offset one pixel down and right, then black on top, so the text has a shadow
	 * against the image.
	 */
	private void drawShadowText(String string, int x, int y, Graphics g) {
		g.setColor(0xffffff);
		g.drawString(string, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		g.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
