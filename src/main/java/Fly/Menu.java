/*
 * Draws and drives a pop-up menu of strings, and a bar image at the bottom of the screen while the
 * menu is closed. The constructor loads the images, then sizes and places the box from the widest
 * item. handleKey and handlePointer change the shown flag and the selection. They return -1 while
 * the menu stays open, 0 while it is closed, or the 1-based selected index when a choice closes
 * it. animate must run once per frame to advance the arrow bounce and count down the wave that
 * paint draws over the selected item.
 */
package Fly;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provide a menu layout with a list of <tt>String</tt> elements. Its graphics
 * are loaded by the constructor; use the <tt>toggle, moveUp, moveDown</tt>
 * methods to change its state. Check <tt>isShown</tt> method to determine whether the menu
 * is opened or closed. Selected item is stored inside the Menu, and the user should not need
 * to keep track of it explicitly.
 */
public class Menu
{
	private String[] items = null;
	private Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	public int x, y;
	public int width, height;
	
	private Image tileImage;
	private Image arrowImage = null;
	private Image leftImage = null;
	private Image middleImage = null;
	private Image altRightImage = null;
	private Image rightImage = null;
	private int lineHeight;
	
	private int animDuration = 12; // number of frames to animate item selection
	/**
	 * animate steps arrowIndex through these values each frame and wraps at the end. The negative
	 * offsets pull both arrows up to 4 pixels toward the text and back again.
	 */
	private int[] arrowOffsets = { 0, -1, -2, -3, -4, -3, -2, -1, 0 };
	private int arrowIndex = 0;
	private int animTimer = 0;
	
	private int selectedIndex = 0;
	/**
	 * paint scales these vertical offsets by animTimer/animDuration, so the wave flattens to
	 * nothing as the timer runs down.
	 */
	private int[] waveOffsets = { 6, 4, 0, -4, -6, -4, 0, 6 };
	
	private boolean shown = false;

	public static final int ALIGN_CENTER		= 0;
	public static final int ALIGN_BOTTOM_LEFT	= 1;
	public static final int ALIGN_BOTTOM_RIGHT	= 2;
	public static final int ALIGN_TOP_LEFT		= 3;
	public static final int ALIGN_TOP_RIGHT		= 4;
	
	/**
	 * All sizes and placements assume a 240 x 240 screen. An align value outside the ALIGN
	 * constants leaves x and y at 0.
	 */
	public Menu( String[] items, boolean isShowRight, int align ) throws Exception
	{
		this.items = items;

		tileImage = Image.createImage( "/mbk.png" );
		arrowImage = Image.createImage( "/msl.png" );
		leftImage =  Image.createImage( "/mm.png" );		
		if (isShowRight) {
			altRightImage =  	Image.createImage( "/mps.png" );
		}
		middleImage =  		Image.createImage( "/mpl.png" );	
		rightImage =  		Image.createImage( "/mrs.png" );	
			
		int maxItemWidth = 0;

		for ( int i = 0; i < this.items.length; ++i )
		{
			// An empty item counts as 0 pixels wide and never calls stringWidth.
			int w = this.items[i].length() > 0 ? font.stringWidth( this.items[i] ) : 0;

			if ( maxItemWidth < w ) maxItemWidth = w;
		}

		// The extra width leaves room for an arrow on each side. For example, an 80-pixel item
		// with a 10-pixel arrow gives 80 + 26 = 106.
		width = maxItemWidth + ( arrowImage.getWidth() + 16 );
		lineHeight = font.getHeight() + 6;
		// The two extra pixels are the frame lines above and below the rows, which start at y + 1.
		height = ( lineHeight * this.items.length ) + 2;
		
		switch (align) {
			case ALIGN_BOTTOM_LEFT:
				x = 0;
				y = LoopCanvas.SCREEN_HEIGHT - height;
				break;
			case ALIGN_BOTTOM_RIGHT:
				x = LoopCanvas.SCREEN_WIDTH - width ;
				y = LoopCanvas.SCREEN_HEIGHT - height;
				break;
			case ALIGN_TOP_LEFT:
				x = 0;
				y = 0;
				break;
			case ALIGN_TOP_RIGHT:
				x = LoopCanvas.SCREEN_WIDTH - width ;
				y = 0;
				break;
			case ALIGN_CENTER:
				// On the assumed 240-pixel screen, a 106-pixel menu gives x = (240 - 106) >> 1 =
				// 67.
				x = (LoopCanvas.SCREEN_WIDTH - width) >> 1;
				y = (LoopCanvas.SCREEN_HEIGHT - height) >> 1;
				break;
		}
	}

	boolean isShown()
	{
		return this.shown;
	}

	int toggle()
	{
		if ( this.shown )
		{
			this.shown = false;
			// The result is 1-based so that handleKey can keep 0 for "closed, nothing chosen".
			return this.selectedIndex + 1;
		}
		else
		{
			this.shown = true;
			// Opening restarts the arrow bounce and cancels any wave left over from the last time
			// the menu was open.
			this.arrowIndex = 0;
			this.animTimer = 0;
			return -1;
		}
	}

	void moveUp()
	{
		if ( --this.selectedIndex < 0 ) this.selectedIndex = this.items.length - 1;
		// Every move restarts the wave on the newly selected item.
		this.animTimer = animDuration;
	}

	void moveDown()
	{
		if ( ++this.selectedIndex >= this.items.length ) this.selectedIndex = 0;
		this.animTimer = animDuration;
	}

	void animate()
	{
		if ( !this.shown ) return;
		
		if ( this.arrowIndex + 1 < this.arrowOffsets.length )
			++this.arrowIndex;
		else
			this.arrowIndex = 0;

		if ( this.animTimer > 0 ) --this.animTimer;
	}

	int handleKey( int key )
	{
		switch ( key )
		{
			case LoopCanvas.FIRE:
				// FIRE acts only while the menu is open. It closes the menu and passes on the
				// chosen 1-based index.
				if ( isShown() ) return toggle();

				break;

			case LoopCanvas.DOWN:
				// down key
				if ( isShown() )
				{
					moveDown();
					return (-1);
				}

				break;

			case LoopCanvas.UP:
				// up key
				if ( isShown() )
				{
					moveUp();
					return (-1);
				}
				break;

			// This is the one key that can open the menu. It returns -1 on opening and the
			// selection on closing.
			case LoopCanvas.KEY_GAME_B:
				// open or close the menu
				return toggle();

			case LoopCanvas.KEY_GAME_A:
				// close the menu
				if ( isShown() )
				{
					// The toggle result is dropped, so A closes the menu without making a choice.
					toggle();
					return -1;
				}
				break;
		}

		// While open, the menu takes every other key by returning -1. While closed it returns 0.
		return isShown() ? -1 : 0;
	}

	void paint( Graphics g, int state )
	{
        // Defaults
        final int width_f = LoopCanvas.SCREEN_WIDTH;
        final int height_f = LoopCanvas.SCREEN_HEIGHT;
		
		if ( !this.shown )
		{
			// draw closed menu
			g.drawImage( this.leftImage, 1, height_f - 1, Graphics.LEFT | Graphics.BOTTOM );
			
			switch (state) {
				case LoopCanvas.STATE_IDLE:
					g.drawImage( this.middleImage,  width_f - 1, height_f - 1, Graphics.RIGHT | Graphics.BOTTOM );
					break;
				case LoopCanvas.STATE_RUNNING:
					// altRightImage exists only when isShowRight was passed. Without it, the
					// running state draws nothing on the right.
					if (altRightImage != null ) {
					g.drawImage( this.altRightImage,  width_f - 1, height_f - 1, Graphics.RIGHT | Graphics.BOTTOM );
					} 
					break;
				case LoopCanvas.STATE_PAUSED:
					g.drawImage( this.middleImage,  width_f - 1, height_f - 1, Graphics.RIGHT | Graphics.BOTTOM );
					break;
			}
		}
		else
		{
			// draw opened menu
			g.drawImage( this.middleImage, 1, height_f - 1, Graphics.LEFT | Graphics.BOTTOM );
			g.drawImage( this.rightImage, width_f - 1, height_f - 1, Graphics.RIGHT | Graphics.BOTTOM );

			//frame
			int x = this.x;
			final int y = this.y;
			g.setColor( 0x3f3f3f );
			// The shadow is filled 2 pixels down and right before the frame, so the frame is drawn
			// on top of it.
			g.fillRect( x + 2, y + 2, width, height );
			
			g.setColor( 0x000000 );
			g.drawRect( x, y, width - 1, height - 1 );

			//items
			x = x + 1;
			int ly = y + 1;
			g.setFont( this.font );

			for ( int i = 0; i < this.items.length; ++i )
			{
				// Rows are inset by one pixel inside the frame, so each is width - 2 wide.
				this.drawItem( x, ly, width - 2, lineHeight, g, i == this.selectedIndex, this.items[i] );
				ly += lineHeight;
			}

			// animate the selected string
			// -----------------------------
			if ( this.animTimer > 0 )
			{
				final String ANIMATED_STR = this.items[this.selectedIndex];
				int sLen = ANIMATED_STR.length();
				if ( sLen <= 0 ) return;

				final int STRING_WIDTH = this.font.stringWidth( ANIMATED_STR );
				// The string is centred the same way as in drawItem, so the wave lands where
				// drawItem left out the text.
				x += ( ( width - 2 ) - STRING_WIDTH ) >> 1;

				final int STRING_HEIGHT = this.font.getHeight();
				ly = y + 1 + ( lineHeight * this.selectedIndex );
				ly += ( lineHeight - STRING_HEIGHT ) >> 1;

				// animTimer starts at animDuration and is above 0 here, so ai runs from 0 to 11 as
				// the animation plays.
				int ai = this.animDuration - this.animTimer;				
				sLen -= 1;

				for ( int i = 0; i < ANIMATED_STR.length(); ++i )
				{
					int ii = 0;

					if ( i > 0 )
					{
						// This spreads the characters across the wave. For a 5-character string,
						// sLen is 4 and the indices are 0, 7/4=1, 3, 5, 7. A one-character string
						// never gets here, so sLen is never used as a divisor of 0.
						ii = (( this.waveOffsets.length - 1 ) * i) / sLen;
					}

					// Adding ai shifts the phase each frame, so the wave moves along the string.
					ii = ( ii + ai ) % this.waveOffsets.length;
					// Example: an offset of 6 with animTimer 6 gives 6*6/12 = 3 pixels.
					final int Y_OFFSET = ( this.waveOffsets[ii] * this.animTimer ) / this.animDuration;
					
					g.setColor( 0xffffff );
					// A white copy at +1,+1 sits under the red character, the same shadow style
					// drawItem uses.
					g.drawChar( ANIMATED_STR.charAt( i ), x + 1, ly + Y_OFFSET + 1, Graphics.LEFT | Graphics.TOP );

					g.setColor( 0xaf0000 );
					g.drawChar( ANIMATED_STR.charAt( i ), x, ly + Y_OFFSET, Graphics.LEFT | Graphics.TOP );

					x += font.charWidth( ANIMATED_STR.charAt( i ) );
				}
			}
		}
	}

	private void drawItem( int x, int y, int w, int h, Graphics g, boolean selected, String message )
	{
		// background
		g.setColor(0xdcb09c);
		g.fillRect(x, y, w, h);
		
		final int TILE_WIDTH = tileImage.getWidth();
		final int TILE_COUNT = w / TILE_WIDTH;
		// Only whole tiles are drawn. The leftover width is split evenly on both sides.
		int tx =  x + ( ( w - ( TILE_WIDTH * TILE_COUNT ) ) >> 1);
		final int ty = y + ( h >> 1 );
		
		for (int i = 0 ; i < TILE_COUNT; i++) {
			g.drawImage( this.tileImage, tx,ty, Graphics.LEFT | Graphics.VCENTER );
			tx += TILE_WIDTH;
		}
		
		final int TEXT_WIDTH = message.length() > 0 ? this.font.stringWidth( message ) : 0;
		int textX = x + ( ( w - TEXT_WIDTH ) >> 1 );
		final int TEXT_HEIGHT = this.font.getHeight();
		int textY = y + ( ( h - TEXT_HEIGHT ) >> 1 );

		if ( !selected ) {
			g.setColor( 0xffe6e6 );
			g.drawLine( x, y + 1, x, y + h - 2 );
			g.drawLine( x + 1, y, x + w - 2, y );
			
			g.setColor( 0x785a5a );
			g.drawLine( x + 1, y + h - 1, x + w - 2, y + h - 1 );
			g.drawLine( x + w - 1, y + 1, x + w - 1, y + h - 2 );
		}
		else
		{
			// draw selected item graphics
			// -----------------------------
			final int ICON_WIDTH_HALF = arrowImage.getWidth() / 2;
			final int ICON_HEIGHT_HALF = arrowImage.getHeight();

			int xl = ( textX - 5 - this.arrowOffsets[this.arrowIndex] ) - ICON_WIDTH_HALF;
			int yl = y + ( h >> 1 ) - ( ICON_HEIGHT_HALF / 2 );
			int xr = ( textX + TEXT_WIDTH + 5 + this.arrowOffsets[this.arrowIndex] );

			// Each clip is half the image width wide. The left arrow shows the left half of the
			// image, and the right arrow is drawn shifted left so its right half shows.
			g.setClip( xl, yl, ICON_WIDTH_HALF, ICON_HEIGHT_HALF);
			g.drawImage( this.arrowImage, xl, yl, Graphics.LEFT | Graphics.TOP );

			g.setClip( xr, yl, ICON_WIDTH_HALF, ICON_HEIGHT_HALF);
			g.drawImage( this.arrowImage, xr - ICON_WIDTH_HALF, yl, Graphics.LEFT | Graphics.TOP );

			// ----
			g.setClip( 0, 0, LoopCanvas.SCREEN_WIDTH, LoopCanvas.SCREEN_HEIGHT );
		}

		// draw string
		// ----------------
		if ( !selected || this.animTimer < 2 )
		{
			// A selected item's text is drawn here only when the wave is over or on its last
			// frame. At animTimer 1 the scaled offsets round to 0, so this text and the wave
			// overlap exactly.
			g.setColor( 0xffffff );
			g.drawString( message, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP );

			g.setColor( selected ? 0xbf0000 : 0x000000 );
			g.drawString( message, textX, textY, Graphics.LEFT | Graphics.TOP );
		}
	}

	protected int handlePointer( int px, int py )
	{
		if ( this.shown )
		{
			// The hit test uses the same row layout as paint: rows start at y + 1 and are
			// lineHeight tall.
			int ly = y + 1;
			int x = this.x;

			for( int i = 0; i < items.length; ++i )
			{
				// Tapping a different row only moves the selection and does not restart the wave.
				// Tapping the row already selected closes the menu with its index.
				if ( LoopCanvas.isInsideRect( x, ly, width, lineHeight, px, py ) )
				{
					// check if the selected index was tapped
					if ( i == this.selectedIndex ) return toggle();
					this.selectedIndex = i;

					return -1;
				}

				ly += lineHeight;
			}

			// While open, a tap outside every row is still taken by the menu.
			return -1;
		}

		return 0;
	}
	
	/**
	 * This is true only when the clip origin equals the menu's x and y.
	 */
	boolean isClipAtOrigin(Graphics graphics) {		
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		
		if ( (clipX == x) 
			&&	(clipY == y) ){
				return true;
			
		}else  {
			return false;
		}
	}
}
