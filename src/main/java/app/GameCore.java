/*
 * Holds shared static state for the program: startup, a registry of glyph sets by id, a stack of
 * saved screens, hooks that a replacement instance can override, and Base64 coding. startApp calls
 * start on instance, whose run initializes once and then passes control to the MIDlet's startGame.
 * pushScreen and popScreen must be paired: push saves the shown screen and raises depth, and pop
 * restores it and lowers depth.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.CharImages;
import unnamed.GameMidlet;

public class GameCore implements Runnable {

	public static MIDlet midlet;
	public static int gameId = 3774;
	public static Settings settings;
	private static Hashtable scenes = new Hashtable();
	/**
	 * Holds screens saved by pushScreen and screens queued by setScreen while depth is above zero,
	 * and gives them back newest first.
	 */
	private static Stack displayStack = new Stack();
	/**
	 * initialize may replace this object; dispatchCanvas, dispatchCommand and openConnection
	 * always use the current value, while a run already in progress stays on its own object.
	 */
	public static GameCore instance = new GameCore();
	public static boolean started = false;
	private static Displayable current;
	private static int depth;
	private static boolean displayed;

	public static void initialize() {
		settings = new Settings();
		String profiles = System.getProperty("microedition.profiles");
		// This branch runs only when the profile string contains a '2', and any failure to load
		// the class keeps the default object.
		if (profiles != null && profiles.indexOf("2") >= 0) {
			try {
				instance = (GameCore) Class.forName("a.a").newInstance();
			} catch (Throwable e) {
				// keep the default instance if the subclass cannot be loaded
			}
		}
		Assets.init();
		Timer.init(10);
		GameLogic.init(8);
	}

	public static void resetState() {
		Assets.reset();
		loadPrimary(3);
	}

	public static void registerScene(int id, CharImages scene) {
		scenes.put(new Integer(id), scene);
	}

	public static CharImages getScene(int id) {
		return (CharImages) scenes.get(new Integer(id));
	}

	public static void setScreen(Displayable screen) {
		displayed = true;
		// At depth zero the screen is shown at once. Otherwise it waits on the stack until a later
		// popScreen reaches it.
		if (depth == 0) {
			current = screen;
			Display.getDisplay(midlet).setCurrent(screen);
		} else {
			displayStack.push(screen);
		}
	}

	public static void pushScreen(Displayable screen) {
		Display display = Display.getDisplay(midlet);
		Displayable top;

		// Polls every half second so the saved screen is never an Alert; an Alert with no timeout
		// holds this loop until the user dismisses it.
		while ((top = display.getCurrent()) instanceof Alert) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		if (top != null) {
			displayStack.push(top);
		}
		current = screen;
		display.setCurrent(screen);
		depth++;
	}

	public static void popScreen() {
		Display display = Display.getDisplay(midlet);
		current = null;
		if (!displayStack.empty()) {
			current = (Displayable) displayStack.pop();

			// A stacked Alert is shown over the entry below it, so that entry is popped as well.
			// An Alert with nothing below it makes the second pop throw EmptyStackException.
			if (current instanceof Alert) {
				Alert previous = (Alert) current;
				current = (Displayable) displayStack.pop();
				display.setCurrent(previous, current);
			} else {
				display.setCurrent(current);
			}
		}
		// depth drops even when the stack was empty; current is then null and the display is left
		// as it was.
		depth--;
	}

	public static boolean dispatchCanvas(Canvas canvas) {
		return instance.handleCanvas(canvas);
	}

	public static boolean dispatchCommand(String cmd) {
		return instance.handleCommand(cmd);
	}

	public static void showError(String message, Throwable e) {
		Alert alert = new Alert("error", message, null, AlertType.ERROR);

		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert);
	}

	public static DataInputStream openStream(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static StreamConnection openConnection() throws IOException {
		return instance.createConnection();
	}

	public boolean handleCanvas(Canvas canvas) {
		return false;
	}

	public boolean handleCommand(String cmd) {
		return false;
	}

	public void start() {
		// A repeat call runs on the caller's thread. The first call starts a new thread so
		// startApp can return.
		if (started) {
			run();
		} else {
			new Thread(this).start();
		}
	}

	public void run() {
		if (!started) {
			started = true;
			initialize();
			resetState();
		}
		// This cast holds only when GameMidlet's constructor set midlet.
		GameMidlet midlet = (GameMidlet) GameCore.midlet;

		try {
			midlet.startGame();
		} catch (Throwable e) {
			showError(e.getMessage(), e);
		}
	}

	public StreamConnection createConnection() throws IOException {
		return new Connection();
	}

	public static void loadPrimary(int id) {
		int index = (int) settings.getValue((short) 1, (short) 200, 1L, false);
		Config.apply(id, index, false);
	}

	private static final char[] ALPHABET = new char[64];

	/**
	 * Maps each char code below 128 to its six-bit value, or to 0xff for chars outside the
	 * alphabet.
	 */
	private static final byte[] DECODE_TABLE;

	static {
		int i = 0;

		for (char c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}

		for (char c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}

		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';

		DECODE_TABLE = new byte[128];

		for (i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = (byte) 0xff;
		}

		for (i = 0; i < 64; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	public static String encodeBase64(byte[] data, int start, int length) {
		// Output positions at or past finalLen get '='. For 4 bytes, finalLen is 6 and out holds 8
		// chars, so the text ends in "==".
		int finalLen = (4 * length + 2) / 3; // ceiling(4*n/3)
		char[] out = new char[((length + 2) / 3) * 4]; // ceiling(n/3)*4

		int chunkLen = 0;
		int i = start;

		while (i < length + start) {
			int b1;
			int b2 = 0;
			int b3 = 0;

			b1 = data[i++] & 0xFF;

			if (i < length + start) {
				b2 = data[i++] & 0xFF;
			}

			if (i < length + start) {
				b3 = data[i++] & 0xFF;
			}

			int c1 = b1 >> 2;
			// Splits the 24 bits into four six-bit indexes; a missing b2 or b3 stays 0.
			int c2 = ((b1 << 4) & 0x3F) | (b2 >> 4);
			int c3 = ((b2 << 2) & 0x3F) | (b3 >> 6);
			int c4 = b3 & 0x3F;

			out[chunkLen++] = ALPHABET[c1];
			out[chunkLen++] = ALPHABET[c2];
			out[chunkLen] = chunkLen < finalLen ? ALPHABET[c3] : '=';
			chunkLen++;
			out[chunkLen] = chunkLen < finalLen ? ALPHABET[c4] : '=';
			chunkLen++;
		}

		return new String(out);
	}

	public static byte[] decodeBase64(final String str) {
		char[] chars = str.toCharArray();
		int slen = chars.length;

		if (slen % 4 != 0) {
			throw new IllegalArgumentException("slen%4!=0.");
		}

		// Padding is dropped before sizing: 8 chars ending in "==" leave slen 6, so dlen is 4.
		while (slen > 0 && chars[slen - 1] == '=') {
			slen--;
		}

		int dlen = slen * 3 / 4;
		byte[] dest = new byte[dlen];

		for (int i = 0, j = 0; i < slen;) {

			int c1 = DECODE_TABLE[chars[i++]];
			int c2 = DECODE_TABLE[chars[i++]];
			// In a short last group, absent chars read as 'A', which has the value 0, and the j <
			// dlen checks skip the bytes they would form.
			int c3 = DECODE_TABLE[i < slen ? chars[i++] : 'A'];
			int c4 = DECODE_TABLE[i < slen ? chars[i++] : 'A'];

			int b1 = (c1 << 2 | c2 >> 4);
			int b2 = (c2 << 4 | c3 >> 2);
			int b3 = ((c3 & 0x03) << 6 | c4);

			dest[j++] = (byte) b1;

			if (j < dlen) {
				dest[j++] = (byte) b2;
			}

			if (j < dlen) {
				dest[j++] = (byte) b3;
			}
		}

		return dest;
	}

	public static void loadSecondary(int id) {
		int index = (int) settings.getValue((short) 1, (short) 300, 2L, false);
		Config.apply(id, index, true);
	}
}
