import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.DeviceInfo;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;

/**
 * AppCanvas serves as the foundation for the Canvas
 * drawing surface used throughout the MIDlet.
 */
public abstract class AppCanvas extends Canvas implements
	KeyListener, TrackwheelListener, GlobalEventListener, SystemListener2
{
	/** Care about trackwheel clicks and/or rolls */
	public static boolean consumeEvents = false;
	public static boolean hasSoftKeys = true;
	public static boolean trackwheelAsKeys = false;
	public static boolean manualClipping = true;
	public static int screenHeight = 240;
	public static int screenWidth = 320;
	public static int deviceModel = 88;
	public static int deviceCode = 8800;
	public static String deviceName = null;
	public static boolean showFps = false;
	static int logCapacity = 4;
	static Vector logLines = new Vector(logCapacity);
	static long lastFrameTime = 0;
	public static boolean backgrounded = false;
	public Image backBuffer = null;
	public Graphics backGraphics = null;
	
	public static long showEventId = -1270659756336956134l;
	public static long hideEventId = -8246942408779309615l;
	public static long ignoredEventId = 945659952435832745l;
	public static boolean backlightOff = false;
	
	/**
	 * Represents the amount of "Volume" in our program, set between
	 * 0 and 100.
	 */
	public static int volume = 100;
	
	/**
	 * The last character that was pressed
	 */
	public static char lastChar;
	
	/**
	 * Time of the last multitap key press.
	 */
	static long lastKeyTime = 0;
	
	/**
	 * The last character produced by multitap
	 */
	private static char lastKeyChar = (char)0;
	
	/**
	 * A 2D Array that stores all the letters mapped to each button
	 * for multitap input.
	 */
	final static char[][] multiTapChars = {
		{'Q','W'},
		{'E','R','1'},
		{'T','Y','2'},
		{'U','I','3'},
		{'O','P'},
		{'A','S'},
		{'D','F','4'},
		{'G','H','5'},
		{'J','K','6'},
		{'L'},
		{'Z','X'},
		{'C','V','7'},
		{'B','N','8'},
		{'M','9'},
		{' ','0'}
	};
	
	/**
	 * The index of the multitap group most recently pressed.
	 */
	private static int multiTapIndex = 0;
	public static long keyDownTime = -1;
	static int suppressFirstKey = 3;
	public static boolean altHeld = false;
	public static boolean softKeysSwapped = false;
	/**
	 * All bits set means all four 16-bit slots start out free.
	 */
	public static long keyHistoryA = 0xFFFFFFFFFFFFFFFFl;
	public static long keyHistoryB = 0xFFFFFFFFFFFFFFFFl;
	public static long keyHistoryC = 0xFFFFFFFFFFFFFFFFl;

	/**
	 * Creates a new AppCanvas, configures it for the detected device
	 * and registers it for key, trackwheel, system and global events.
	 */
	public AppCanvas() {
		
		super();
		
		deviceName = DeviceInfo.getDeviceName();
		// The device name must start with at least four digits, otherwise parseInt or substring
		// throws and construction fails. Model 91 is remapped first, so it takes the 82 branch and
		// every later 82 check.
		deviceModel = Integer.parseInt( deviceName.substring( 0, 2 ) );
		deviceCode = Integer.parseInt( deviceName.substring( 0, 4 ) );
		if( deviceModel == 91 ) { // Treated like the 82xx models
			deviceModel = 82;
		}
		if( deviceModel == 87 ) {
			hasSoftKeys = false;
			trackwheelAsKeys = false;
			manualClipping = true;
		}
		else if( deviceModel == 83 ) {
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else if( deviceModel == 81 ) {
			consumeEvents = true;
			screenHeight = 260;
			screenWidth = 240;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = true;
		}
		else if( deviceName.equals( "9020" ) ||
			deviceModel == 97 || deviceCode == 9360 ) {
			screenHeight = 360;
			screenWidth = 480;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = true;
			consumeEvents = true;
		}
		else if( deviceName.equals( "9000" ) ) {
			screenHeight = 320;
			screenWidth = 480;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else if( deviceModel == 90 ) {
			screenHeight = 320;
			screenWidth = 480;
			hasSoftKeys = false;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else if( deviceModel == 89 ) {
			screenHeight = 360;
			screenWidth = 480;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = true;
			consumeEvents = true;
		}
		else if( deviceModel == 82 ) {
			screenHeight = 320;
			screenWidth = 240;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else if( deviceModel == 96 ) {
			screenHeight = 360;
			screenWidth = 480;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else if( deviceModel == 85 || deviceCode == 9300 ) {
			screenHeight = 240;
			screenWidth = 320;
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = false;
			consumeEvents = true;
		}
		else {
			/*
			 * Screen device unknown, default to device canvas size.
			 */
			screenHeight = this.getHeight();
			screenWidth = this.getWidth();
			hasSoftKeys = true;
			trackwheelAsKeys = false;
			manualClipping = true;
		}
		
		// The back buffer is sized from the values chosen above, so the branches must run first.
		backBuffer = Image.createImage( screenWidth, screenHeight );
		
		
		
		// Add key listeners
		Application.getApplication().addKeyListener( this );
		Application.getApplication().addTrackwheelListener( this );
		Application.getApplication().addSystemListener( this );
		Application.getApplication().addGlobalEventListener( this );
		
		
	} // end of constructor AppCanvas



	// <editor-fold defaultstate="collapsed" desc=" SystemListener2 Methods ">
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#batteryGood()
	 */
	public void batteryGood() {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#batteryLow()
	 */
	public void batteryLow() {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#batteryStatusChange(int)
	 */
	public void batteryStatusChange( int status ) {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#powerOff()
	 */
	public void powerOff() {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#powerUp()
	 */
	public void powerUp() {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#backlightStateChange(boolean)
	 */
	public void backlightStateChange(boolean on) {
	    // Marking backgrounded makes handleBackKey swallow the next -7 once.
	    if (!on) {
	        backlightOff = true;
	        hideNotify();
	        backgrounded = true;
	    }
	    else {
	        if (on) {
	            backlightOff = false;
	        }
	        if (on && Application.getApplication().isForeground()) {
	            // Re-arms the first-key suppression in keyDown before the canvas is shown again.
	            suppressFirstKey = 3;
	            showNotify();
	        }
	    }
	} // end of method backlightStateChange
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#cradleMismatch(boolean)
	 */
	public void cradleMismatch(boolean mismatch) {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#fastReset()
	 */
	public void fastReset() {}
	
	
	
	/**
	 * @see net.rim.device.api.system.SystemListener2#powerOffRequested(int)
	 */
	public void powerOffRequested(int token) {
		if (deviceModel == 83) {
			hideNotify();
			showNotify();
		}
	}
	
	
	
	public void usbConnectionStateChange(int state) {
		if ((deviceModel == 90 ||
				deviceModel == 82 ||
				deviceModel == 85 ||
				deviceModel == 81 ||
				deviceModel == 93) &&
			state == 1 && Application.getApplication().isForeground()) {
			hideNotify();
			showNotify();
		}
	}
	
	
	
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc=" Canvas Overrides ">
	
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint( Graphics graphics ) {
		
		// The overlay is drawn on the front Graphics after the blit, so it never ends up in the
		// back buffer.
		try {
			// Brief pause between frames
			Thread.sleep( 2 );
		} catch( Throwable e ) {}
		// Obtain the graphics object of the back buffer
		backGraphics = backBuffer.getGraphics();
		// Paint to the backGraphics object via the overridable method
		paintContent( backGraphics );
		// Paint the back buffer on the front
		graphics.drawImage( backBuffer, 0, 0, 0 );
		if( showFps ) {
			AppCanvas.drawFpsOverlay( graphics );
		}
	}
	
	
	/**
	 * Paints content on our Canvas
	 *
	 * @param graphics Graphics object.
	 */
	protected void paintContent( Graphics graphics ) {}
	
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc=" GlobalEventListener Methods ">
	
	public void eventOccurred(long guid, int data0, int data1, Object obj0, Object obj1) {
		// The order of these checks matters. On 81 and 82 every event that gets past the first
		// checks goes to handleSystemKey, so the show and hide GUIDs below are never tested for
		// those models.
		if (backlightOff && (deviceModel == 93 || deviceModel == 97)) {
			return;  // Don't try to paint if the backlight is off.
		}
		if (isSuspended() && !Application.getApplication().isForeground()) {
			return;
		}
		if (deviceModel == 81 && guid == 4624362102524391658l &&
			data0 == 0 && data1 == 0) {
			showNotify();
			return;
		}
		else if (deviceModel == 81 || deviceModel == 82) {
			if (guid == ignoredEventId && data0 == 0 && data1 == 0)
				return;
			else {
				handleSystemKey(data0, data1, Application.getApplication().isForeground());
				return;
			}
		}
		if (guid == showEventId) {
			showNotify();
			return;
		}
		else if (guid == hideEventId) {
			if (Application.getApplication().isForeground()) {
				hideNotify();
			}
			return;
		}
		else if (data0 == 1) {
            if (Application.getApplication().isForeground()) {
                hideNotify();
            }
            return;
		}
		else if (data0 == 2 || data0 == 0) {
		    if ((deviceModel == 93 || deviceModel == 97)
		        && (!Application.getApplication().isForeground() || (deviceModel != 93 && deviceModel != 97))) {
		        return;
		    }
		}
		else {
		    return;
		}
		showNotify();
	} // end of method eventOccurred
	
	
	
	public static boolean isSuspended() {
		return false;
	} // end of function isSuspended
	// </editor-fold>
	
	
	
	public final void handleSystemKey(int data0, int data1, boolean hasForeground) {
		// This hides regardless of hasForeground. Showing happens only for models 81 and 82, and
		// only in the foreground.
		if (data0 == 1 && data1 == 0) {
			hideNotify();
			return;
		}
		else if (deviceModel == 81 || deviceModel == 82) {
			if (	(data0 == 0 && data1 == 0) ||
					(data0 == 2 && data1 == 0) ||
					(data0 == 2 && data1 == 1)
				) {
				if (hasForeground) {
					showNotify();
					return;
				}
			}
			else if ((data0 == 0 && data1 == 0) || (data0 == 2 && data1 == 0)) {
				if (hasForeground) {
					showNotify();
				}
			}
		}
	} // end of function handleSystemKey
	
	// <editor-fold defaultstate="collapsed" desc=" TrackwheelListener Methods ">
	
	/*
	 * (non-Javadoc)
	 * @see net.rim.device.api.system.TrackwheelListener#trackwheelClick(int, int)
	 */
	public boolean trackwheelClick(final int status, final int time) {
		// When trackwheelAsKeys is set, a click acts as 5 and rolls act as 2 (up) or 8 (down). A
		// roll of 0 sends nothing.
		if (trackwheelAsKeys) {
			keyPressed(Canvas.KEY_NUM5);
			return true;
		}
		return consumeEvents;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see net.rim.device.api.system.TrackwheelListener#trackwheelRoll(int, int, int)
	 */
	public boolean trackwheelRoll(final int amount, final int status, final int time) {
		if (trackwheelAsKeys) {
			if (amount < 0) {
				keyPressed(Canvas.KEY_NUM2);
			}
			else if (amount > 0) {
				keyPressed(Canvas.KEY_NUM8);
			}
		}
		return consumeEvents;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see net.rim.device.api.system.TrackwheelListener#trackwheelUnclick(int, int)
	 */
	public boolean trackwheelUnclick(final int status, final int time) {
		keyReleased(Canvas.KEY_NUM5);
		return consumeEvents;
	}
	
	// </editor-fold>
	
	
	
	/**
	 * Converts the BlackBerry key to the key code used by the canvas.
	 *
	 * @param keyCode BlackBerry key code
	 *
	 * @return mapped key code
	 */
	static int mapKeycode( int keyCode ) {
		// Escape becomes -7 and 4098 becomes -6. 18 becomes 2001, which handleBackKey sends to
		// background, and 17 becomes 2000, which is swallowed. Other keys pass through unchanged.
		final int key = Keypad.key( keyCode );
		if( key == Keypad.KEY_ESCAPE ) {
			return -7;
		}
		else if( key == 18 ) {
			return 2001;
		}
		else if( key == 4098 ) {
			return -6;
		}
		else if( key == 17 ) {
			return 2000;
		}
		else {
			return key;
		}
	}
	
	
	
	/**
	 * Method used to handle keydown events for volume.
	 */
	public final boolean handleVolumeKey( final int key ) {
		// Steps are 10 percent and are clamped. At volume 95, 4096 gives 100.
		if( key == 4096 ) {
			volumeUp( 10 );
			return true;
		}
		else if( key == 4097 ) {
			volumeDown( 10 );
			return true;
		}
		else {
			return false;
		}
	} // end of method handleVolumeKey
	
	
	
	/**
	 * Method used to handle keydown events for back keys.
	 */
	public static boolean handleBackKey(final int key) {
		// Returning true consumes the key, so keyDown sends no keyPressed.
		if ((deviceModel == 85 || deviceModel == 93) && key == 273)
			return true;
		else if( key == 2001 ) {
			Application.getApplication().requestBackground();
			return true;
		}
		else if( key == 2000 ) {
			return true;
		}
		else if (key == -7 && backgrounded && deviceModel != 83 &&
                deviceCode != 9780 && deviceModel != 97) {
		    backgrounded = false;
		    return true;
		}
		else {
			return false;
		}
	} // end of method handleBackKey
	
	
	
	/**
	 * Method used to handle keyup events for menu keys.
	 */
	public final boolean handleMenuKey(int key) {
		if (deviceModel == 85 && key == 273) {
            hideNotify();
            showNotify();
            return true;
		}
		else if (key == 2001) {
			return true;
		}
		else if (key == 2000) {
			return true;
		}
		else {
			return false;
		}
	} // end of method handleMenuKey
	
	
	
	/**
	 * Increase the volume by a specific percentage.
	 *
	 * @param percent amount to add
	 */
	public static void volumeUp( final int percent ) {
		volume += percent;
		if( volume > 100 ) {
			volume = 100;
		}
	}
	
	
	/**
	 * Decrease the volume by a specific percentage.
	 *
	 * @param percent amount to subtract
	 */
	public static void volumeDown( final int percent ) {
		volume -= percent;
		if( volume < 0 ) {
			volume = 0;
		}
	}

	/**
	 * Only the first char of a group selects the group, so a char that starts no group is returned
	 * unchanged. A press within 1500 ms of the last one steps through the group. For example, 'E'
	 * three times quickly gives 'E', 'R', '1', and a fourth gives 'E' again.
	 */
	private static char cycleMultiTap(char current) {
		int n = 0;
		int largeGroup = -1;
		final long timeNow = System.currentTimeMillis();
		// The first character of each group identifies the key
		for (int i = 0; i < 15; i++) {
			if (current == multiTapChars[i][n]) {
				largeGroup = i;
			}
		}
		if (largeGroup == -1) {
			return current;
		}
		multiTapIndex = largeGroup;
		// If more than 1500 ms have passed, the cycle restarts at the pressed char.
		if (timeNow - lastKeyTime >= 1500) {
			lastKeyChar = current;
			lastKeyTime = timeNow;
			return current;
		}
		else {
			int currentPos;
			// Find the previous character within the group
			for (currentPos = 0; currentPos < multiTapChars[largeGroup].length - 1
					&& lastKeyChar != multiTapChars[largeGroup][currentPos]; currentPos++) {}
			final int nxt;
			if (currentPos >= multiTapChars[largeGroup].length - 1) {
				nxt = 0; // Get next element or wrap around
			}
			else {
				nxt = currentPos + 1;
			}
			lastKeyChar = multiTapChars[largeGroup][nxt]; // Load char
			lastKeyTime = timeNow;
			return multiTapChars[largeGroup][nxt]; // Return result
		}
	} // end of function cycleMultiTap



	// <editor-fold defaultstate="collapsed" desc=" KeyChecks Methods ">
	
	/**
	 * @see net.rim.device.api.system.KeyListener#keyDown(int, int)
	 */
	public boolean keyDown( final int keyCode, final int time ) {
	    // Every key is recorded in the history before the volume, back or suppression checks.
	    recordKeyDown(keyCode);
		lastChar = Keypad.map( keyCode );
		altHeld = Keypad.status( keyCode ) == 1;
		if (altHeld)
			lastChar = Keypad.getUnaltedChar( lastChar );
		// The return value is not used.
		Keypad.key( keyCode );
		
		// Take care of multitap
		if( deviceModel == 81 || deviceModel == 82 ) {
			lastChar = cycleMultiTap( lastChar );
		}
		
		int key = mapKeycode( keyCode );
		int oldKey = key;
		// Any positive value drops the first key after start or after the backlight returns, but
		// only when it maps to -7. The counter is reset on every key, so later keys pass.
		if (suppressFirstKey > 0) {
            suppressFirstKey = 0;
            if (oldKey == -7)
                return false;
		}
		if( key != -1 ) {
			if( handleVolumeKey( key ) ) {
				// apply the new volume to every player
				try {
					// Volume is kept in 0..100, the range VolumeControl.setLevel takes. Any
					// exception, such as a player without that control, stops the loop for the
					// remaining players.
					for( int i = 0; SoundManager.players != null && i < SoundManager.players.length; i++ ) {
						// get the player
						final Controllable levelManager = (Controllable)SoundManager.players[ i ];
						// grab the control
						final VolumeControl volume = (VolumeControl)levelManager.getControl( "VolumeControl" );
						volume.setLevel( AppCanvas.volume );
					}
				}
				catch( final Exception e ) {}
			}
			else if( handleBackKey( key ) ) {} // no-op
			else {
				// handle game actions
				if (key == -7)
					keyDownTime = System.currentTimeMillis();
				key = mapKeyToGame( key );
				keyPressed( key );
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * @see net.rim.device.api.system.KeyListener#keyUp(int, int)
	 */
	public boolean keyUp( final int keyCode, final int time ) {
		int key = mapKeycode( keyCode );
		if( key != -1 ) {
			if( handleVolumeKey( key ) ) { recordKeyUp(keyCode); }
			else if( handleBackKey( key ) ) { recordKeyUp(keyCode); }
			else {
				// handle game actions
				if (key == -7) {
					keyDownTime = -1;
				}
				key = mapKeyToGame( key );
				recordKeyUp(keyCode);
				keyReleased( key );
			}
			// keyUp reports the event as consumed only when handleMenuKey does not claim the key.
			if( !handleMenuKey( key ) ) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/** 
	 * @see net.rim.device.api.system.KeyListener#keyChar(char, int, int)
	 */
	public boolean keyChar( final char character, final int keyCode, final int time ) {
		return consumeEvents;
	}
	
	
	
	/** 
	 * @see net.rim.device.api.system.KeyListener#keyRepeat(int, int)
	 */
	public boolean keyRepeat( final int keyCode, final int time ) {
		if (mapKeycode(keyCode) == -7) {
			if (keyDownTime != -1 &&
				System.currentTimeMillis() - keyDownTime > 1500) {
				Application.getApplication().requestBackground();
			}
		}
		return consumeEvents;
	}
	
	
	
	/** 
	 * @see net.rim.device.api.system.KeyListener#keyStatus(int, int)
	 */
	public boolean keyStatus( final int keyCode, final int time ) {
		return consumeEvents;
	}
	
	// </editor-fold>
	
	
	
	/**
	 * Takes a BlackBerry keycode and maps it to a suiting Canvas.KEY_*
	 * value when applicable.
	 *
	 * @param keyCode BlackBerry keycode
	 *
	 * @return Canvas.KEY_*
	 */
	protected static int mapKeyToGame(final int keyCode) {
		if (keyCode == 8) {
			return -9;
		}
		else {
			switch( keyCode ) {
				case 1:
					return Canvas.KEY_NUM1;
				case 2:
					return Canvas.KEY_NUM4;
				case 5:
					return Canvas.KEY_NUM6;
				case 6:
					return Canvas.KEY_NUM8;
				// When soft keys are not swapped, 36 falls through to the 71 check. When that
				// check also fails, it falls to default and is mapped by character below.
				case 36:
					if (softKeysSwapped)
						return -7;
				case 71:
					if (!hasSoftKeys && !softKeysSwapped)
						return Canvas.KEY_POUND;
				default:
					break;
			}
			// Codes not matched above are mapped by their character. Anything unmatched is
			// returned unchanged.
			switch (Keypad.map( keyCode, 257 )) {
				case '#':
					if (!hasSoftKeys && !softKeysSwapped)
						return -6;
					else
						return Canvas.KEY_POUND;
				case '*':
					return Canvas.KEY_STAR;
				case '0':
					return Canvas.KEY_NUM0;
				case '1':
					return Canvas.KEY_NUM1;
				case '2':
					return Canvas.KEY_NUM2;
				case '3':
					return Canvas.KEY_NUM3;
				case '4':
					return Canvas.KEY_NUM4;
				case '5':
					return Canvas.KEY_NUM5;
				case '6':
					return Canvas.KEY_NUM6;
				case '7':
					return Canvas.KEY_NUM7;
				case '8':
					return Canvas.KEY_NUM8;
				case '9':
					return Canvas.KEY_NUM9;
				case '@':
					if (!hasSoftKeys && !softKeysSwapped)
						return -7;
					else
						return keyCode;
				case 10:
					if (softKeysSwapped)
						return -6;
				default:
					return keyCode;
			}
		}
	} // end of method mapKeyToGame



	public int getGameAction(int keyCode) {
		if (deviceModel == 81 || deviceModel == 82) {
			// On 81 and 82, 0 yields no game action and 5 is FIRE, overriding the platform
			// mapping.
			if (keyCode == Canvas.KEY_NUM0) {
				return 0;
			}
			else if (keyCode == Canvas.KEY_NUM5)
				return FIRE;
		}
		return super.getGameAction(keyCode);
	}



	/**
	 * Draw a sprite on the canvas.
	 *
	 * @param graphics Graphics instance.
	 * @param image    Image data.
	 * @param x_src    X position within the loaded Image to read from.
	 * @param y_src    Y position within the loaded Image to read from.
	 * @param width    The width of the image to read from the loaded Image.
	 * @param height   The height of the image to read from the loaded Image.
	 * @param transform Transformation used to manipulate the source image.
	 * @param x_dest   X position where the source image should be drawn to.
	 * @param y_dest   Y position where the source image should be drawn to.
	 * @param anchor   Anchor point for the x and y destination coordinates.
	 */
	public static void drawSprite( final Graphics graphics, final Image image, final int x_src, final int y_src,
		final int width, final int height, final int transform,
		final int x_dest, final int y_dest, final int anchor ) {

		if (manualClipping == false)  {
			// No manual clipping: draw the region directly
			graphics.drawRegion( image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			return;
		}

		// With manual clipping, an untransformed region is drawn by clipping to the destination
		// rectangle and drawing the whole image shifted by -x_src and -y_src, so only the
		// requested region shows. The old clip is restored afterwards.
		if( transform == Sprite.TRANS_NONE ) {
			
			int x_dest_use = x_dest;
			int anchor_use = anchor;
			
			// If anchor is top / center, calculate the upper-left point and clear the anchor
			if( anchor == ( Graphics.HCENTER | Graphics.TOP ) ) {
				// Align the anchor to be with the left 
				x_dest_use = x_dest - ( width / 2 );
				anchor_use = 0;
			}
			
			// Backup the clip state
			final int oldClipX = graphics.getClipX();
			final int oldClipY = graphics.getClipY();
			final int oldClipW = graphics.getClipWidth();
			final int oldClipH = graphics.getClipHeight();
			// Set the state to reflect the separate source sprite (NOT the master sheet)
			AppCanvas.clipTo( graphics, x_dest_use, y_dest, width, height );
			// Use the with optional anchor support
			graphics.drawImage( image, x_dest_use - x_src, y_dest - y_src, anchor_use );
			// Reset the clip state
			graphics.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
		}
		else {
			// Leave untouched
			graphics.drawRegion( image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
		}
		
	}



	/**
	 * Clip the area to the specific region.
	 *
	 * @param graphics Graphics instance.
	 * @param x_clip X position of the clip rectangle.
	 * @param y_clip Y position of the clip rectangle.
	 * @param w_clip Width of the clip rectangle.
	 * @param h_clip Height of the clip rectangle.
	 */
	public static void clipTo( final Graphics graphics, final int x_clip, final int y_clip,
		final int w_clip, final int h_clip ) {

		// Intersect with the current clip
		final int old_x = graphics.getClipX();
		final int old_y = graphics.getClipY();
		final int old_w = graphics.getClipWidth();
		final int old_h = graphics.getClipHeight();
		// Intersects the new rectangle with the current clip. Old clip 0,0,320,240 and request
		// 300,10,40,20 give 300,10,20,20. Width or height is zero or negative when they do not
		// overlap.
		graphics.setClip( Math.max( old_x, x_clip ), Math.max( old_y, y_clip ),
			Math.min( old_x + old_w, x_clip + w_clip ) - 
			Math.max( old_x, x_clip ),
			Math.min( old_y + old_h, y_clip + h_clip ) - 
			Math.max( old_y, y_clip ) );
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Graphics#drawRGB(int[], int, int, int, int, int, int, boolean)
	 */
	static public void drawPixels( final Graphics g, final int[] rgbData, final int offset, final int scanlength, final int x, final int y,
		final int width, final int height, final boolean processAlpha ) {
			if( x >= 0 && y >= 0 ) {
				g.drawRGB( rgbData, offset, scanlength, x, y, width, height, processAlpha );
			}
			else {
				// Negative coordinates: translate and draw at the origin
				g.translate( x, y );
				g.drawRGB( rgbData, offset, scanlength, 0, 0, width, height, processAlpha );
				g.translate( -x, -y );
			}
	} // end of function drawPixels



	public static void drawFpsOverlay( final Graphics graphics ) {
		// The delta spans from the end of the previous overlay call. On the first call
		// lastFrameTime is 0, so the reading is 0. A 40 ms delta shows 25, and a 0 delta is
		// treated as 1 ms.
		final long deltaTime = System.currentTimeMillis() - lastFrameTime;
		
		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipW = graphics.getClipWidth();
		final int oldClipH = graphics.getClipHeight();
		final int oldColor = graphics.getColor();
		final Font oldFont = graphics.getFont();
		
		final Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		
		// The clip is one text row high per log line, with at least one row, so the full-screen
		// fill below blackens only that strip.
		graphics.setClip( 0, 0, screenWidth, ( smallFont.getHeight() + 2 ) * ( logLines.size() == 0 ? 1 : logLines.size() ) );
		
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, screenWidth, screenHeight );
		
		graphics.setFont( smallFont );
		graphics.setColor( 0xFFFFFF );
		
		if( logLines.size() > 0 ) {
			for( int i = 0; i < logLines.size(); i++ ) {
				graphics.drawString(
					(String)logLines.elementAt( i ), 
					0, ( smallFont.getHeight() + 2 ) * i, 0 );
			}
		}
		
		graphics.setColor( 0x0000AA );
		
		// Draw the rectangle
		final int widthsub = screenWidth / 5;
		graphics.fillRect( screenWidth - widthsub, 0,
				screenWidth, smallFont.getHeight() + 2 );
		
		// Draw the text
		graphics.setColor( 0xFFFF00 );
		graphics.drawString(
				"FPS: "
				+ ( 1000L / 
							( deltaTime == 0 ? 1 : deltaTime ) ),
				screenWidth - widthsub + 2, 0, 0 );
		
		// Clip, color and font are restored so the caller's Graphics state is unchanged.
		graphics.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
		graphics.setColor( oldColor );
		graphics.setFont( oldFont );
		
		lastFrameTime = System.currentTimeMillis();
		
	} // end of function drawFpsOverlay



	/**
	 * Free slots (0xFFFF) are skipped, so a char whose value is 0xFFFF can never be found. Returns
	 * the lowest matching slot, or -1.
	 */
	private static short indexOfChar( char c, long keyHistory, boolean toLower ) {
		for( short i = 0; i < (short)4; i++ ) {
			if( toLower ) {
				if( (short)(int)( ( keyHistory >> ( i * 16 ) ) & 0x000000000000FFFFl ) != (short)-1 &&
					Character.toLowerCase( c ) == Character.toLowerCase( (char)(int)( ( keyHistory >> ( i * 16 ) ) & 0x000000000000FFFFl ) ) ) {
					return i;
				}
			}
			else {
				if( (short)(int)( ( keyHistory >> ( i * 16 ) ) & 0x000000000000FFFFl ) != (short)-1 &&
					c == (char)(int)( ( keyHistory >> ( i * 16 ) ) & 0x000000000000FFFFl ) ) {
					return i;
				}
			}
		}
		return -1;
	}

	private static void recordKeyDown( int keyCode ) {
		char c = Keypad.map( keyCode );
		recordChar( c );
	}

	/**
	 * Each key history long holds four 16-bit char slots, and a slot holding 0xFFFF is free. C
	 * holds the chars currently down: they are added here and cleared again on release. A only
	 * ever gains chars, up to four distinct ones. Once a long has no free slot, further chars are
	 * dropped silently.
	 */
	private static void recordChar( char c ) {
		short freeIndexC, freeIndexA;
		if( ( freeIndexC = findFreeSlot( keyHistoryC ) ) != -1 ) {
			// Add it to keyHistoryC
			if( indexOfChar( c, keyHistoryC, false ) == -1 ) {
				if( freeIndexC == 0 ) {
					// Each mask keeps every slot but the target one. For slot 1,
					// 0xFFFFFFFF0000FFFF clears bits 16 to 31 before the char is ORed in at shift
					// 16.
					keyHistoryC = ( keyHistoryC & 0xFFFFFFFFFFFF0000L ) | ( (long)c << 0l );
				}
				else if( freeIndexC == 1 ) {
					keyHistoryC = ( keyHistoryC & 0xFFFFFFFF0000FFFFL ) | ( (long)c << 16l );
				}
				else if( freeIndexC == 2 ) {
					keyHistoryC = ( keyHistoryC & 0xFFFF0000FFFFFFFFL ) | ( (long)c << 32l );
				}
				else if( freeIndexC == 3 ) {
					keyHistoryC = ( keyHistoryC & 0x0000FFFFFFFFFFFFL ) | ( (long)c << 48l );
				}
			}
		}
		if( ( freeIndexA = findFreeSlot( keyHistoryA ) ) == -1 ) {
			return;
		}
		else if( indexOfChar( c, keyHistoryA, false ) == -1 ) {
			// Add it to keyHistoryA
			if( freeIndexA == 0 ) {
				keyHistoryA = ( keyHistoryA & 0xFFFFFFFFFFFF0000L ) | ( (long)c << 0l );
				return;
			}
			else if( freeIndexA == 1 ) {
				keyHistoryA = ( keyHistoryA & 0xFFFFFFFF0000FFFFL ) | ( (long)c << 16l );
				return;
			}
			else if( freeIndexA == 2 ) {
				keyHistoryA = ( keyHistoryA & 0xFFFF0000FFFFFFFFL ) | ( (long)c << 32l );
				return;
			}
			else if( freeIndexA == 3 ) {
				keyHistoryA = ( keyHistoryA & 0x0000FFFFFFFFFFFFL ) | ( (long)c << 48l );
				return;
			}
		}
	} // end of method recordChar

	private static void recordKeyUp( int keyCode ) {
		char c = Keypad.map( keyCode );
		releaseChar( c );
	}

	/**
	 * Frees the slot in C that holds c, then stores c in the first free slot of B. Once B's four
	 * slots are filled, later releases are not recorded.
	 */
	private static void releaseChar( char c ) {
		short freeIndexC, freeIndexB;
		if( ( freeIndexC = indexOfChar( c, keyHistoryC, false ) ) != -1 ) {
			// Mark the keyHistoryC slot as free
			if( freeIndexC == 0 ) {
				keyHistoryC = ( keyHistoryC & 0xFFFFFFFFFFFF0000L ) | ( 0xFFFFl << 0l );
			}
			else if( freeIndexC == 1 ) {
				keyHistoryC = ( keyHistoryC & 0xFFFFFFFF0000FFFFL ) | ( 0xFFFFl << 16l );
			}
			else if( freeIndexC == 2 ) {
				keyHistoryC = ( keyHistoryC & 0xFFFF0000FFFFFFFFL ) | ( 0xFFFFl << 32l );
			}
			else if( freeIndexC == 3 ) {
				keyHistoryC = ( keyHistoryC & 0x0000FFFFFFFFFFFFL ) | ( 0xFFFFl << 48l );
			}
		}
		if( ( freeIndexB = findFreeSlot( keyHistoryB ) ) == -1 ) {
			return;
		}
		else if( indexOfChar( c, keyHistoryC, false ) == -1 ) {
			// Add it to keyHistoryB
			if( freeIndexB == 0 ) {
				keyHistoryB = ( keyHistoryB & 0xFFFFFFFFFFFF0000L ) | ( (long)c << 0l );
				return;
			}
			else if( freeIndexB == 1 ) {
				keyHistoryB = ( keyHistoryB & 0xFFFFFFFF0000FFFFL ) | ( (long)c << 16l );
				return;
			}
			else if( freeIndexB == 2 ) {
				keyHistoryB = ( keyHistoryB & 0xFFFF0000FFFFFFFFL ) | ( (long)c << 32l );
				return;
			}
			else if( freeIndexB == 3 ) {
				keyHistoryB = ( keyHistoryB & 0x0000FFFFFFFFFFFFL ) | ( (long)c << 48l );
				return;
			}
		}
	} // end of method releaseChar

	/**
	 * Returns the lowest free slot (0 to 3), or -1 when all four slots hold chars.
	 */
	private static short findFreeSlot( long keyHistory ) {
		for( short i = 0; i < (short)4; i++ ) {
			if( (short)(int)( ( keyHistory >> ( i * 16 ) ) & 0x000000000000FFFFl ) == (short)-1 ) {
				return i;
			}
		}
		return -1;
	}
} // end of class AppCanvas
