/*
 * Starts the MIDlet once for the class, with a descriptor that sets attribute 1-200 and points
 * Connection-URL at a loopback server socket, waits for the menu state 8 and remembers the screen
 * shown then. Each test drives one static GameCore job and checks the display or the returned
 * value. After every test that screen is made current again, so screens set by one test do not
 * leak into the next.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.Emulator.awaitState;
import static unnamed.Emulator.field;
import static unnamed.Emulator.start;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.CharImages;

/** The hub's jobs, with the MIDlet started from a descriptor in MicroEmulator headless. */
public class GameCoreTest {

	/**
	 * Takes the one connection that openConnectionTalksToTheDescriptorsAddress opens; port 0 lets
	 * the system pick a free port.
	 */
	private static ServerSocket echo;
	private static Displayable game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// The socket is bound first because its port must be written into the descriptor before
		// start.
		echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		start("1-200: 2\nConnection-URL: socket://127.0.0.1:" + echo.getLocalPort() + "\n");
		awaitState(8);
		game = display().getCurrent();
	}

	private static Display display() {
		return Display.getDisplay(GameCore.midlet);
	}

	@After
	public void showTheGameAgain() {
		display().setCurrent(game);
		// setCurrent may take effect later on the emulator, so wait until the game is actually
		// shown.
		await(() -> display().getCurrent() == game);
	}

	@Test
	public void settingsReadTheDescriptorAndLoadPrimaryAppliesThem() {
		assertEquals(2L, GameCore.settings.getValue((short) 1, (short) 200, 1L, false));
		// Key 201 is absent from the descriptor, so the default 3000 comes back.
		assertEquals(3000L, GameCore.settings.getValue((short) 1, (short) 201, 3000L, false));
		// Index 2 must have been recorded under id 3 in the primary table; the new Config only
		// gives field() a class to read the static from.
		assertEquals(new Integer(2), ((Hashtable) field(new Config(), "primary")).get(new Integer(3)));
	}

	@Test
	public void openConnectionTalksToTheDescriptorsAddress() throws Exception {
		StreamConnection connection = GameCore.openConnection();
		// accept returns the socket the connection opened above has already reached.
		try (Socket peer = echo.accept()) {
			OutputStream out = connection.openOutputStream();
			out.write("ping".getBytes());
			out.flush();
			InputStream in = peer.getInputStream();
			// The peer echoes the four bytes, so reading them back through the connection proves
			// both directions reach the descriptor's address.
			peer.getOutputStream().write(in.readNBytes(4));
			assertArrayEquals("ping".getBytes(), connection.openDataInputStream().readNBytes(4));
		} finally {
			connection.close();
		}
	}

	@Test
	public void screenStackRestoresAndShowsAlertsOverTheScreenBelow() throws Exception {
		Form pushed = new Form("pushed");
		GameCore.pushScreen(pushed);
		await(() -> display().getCurrent() == pushed);
		GameCore.popScreen();
		await(() -> display().getCurrent() == game);

		GameCore.pushScreen(pushed);
		await(() -> display().getCurrent() == pushed);
		Form later = new Form("later");
		Alert alert = new Alert("note");
		alert.setTimeout(300);
		// While pushed is on top the test expects setScreen to change only what lies beneath;
		// sleeping 200 ms, under the alert's 300 ms timeout, checks pushed is still current.
		GameCore.setScreen(later);
		GameCore.setScreen(alert);
		Thread.sleep(200);
		assertSame(pushed, display().getCurrent());
		GameCore.popScreen();
		// After the pop the test expects the alert first, then later once the alert's timeout
		// passes.
		await(() -> display().getCurrent() == alert);
		await(() -> display().getCurrent() == later);
	}

	@Test
	public void sceneRegistryKeepsScenesById() {
		CharImages scene = new CharImages();
		GameCore.registerScene(7, scene);
		assertSame(scene, GameCore.getScene(7));
		// An id never registered gives null.
		assertNull(GameCore.getScene(8));
	}

	@Test
	public void hooksGoThroughTheReplaceableInstance() {
		// The default instance reports the game canvas as not handled.
		assertFalse(GameCore.dispatchCanvas((Canvas) game));
		GameCore previous = GameCore.instance;
		// Replacing the static instance redirects both dispatch calls to these overrides; finally
		// puts the previous instance back so later tests see the default hooks.
		GameCore.instance = new GameCore() {
			public boolean handleCanvas(Canvas canvas) {
				return canvas == game;
			}

			public boolean handleCommand(String cmd) {
				return cmd.equals("go");
			}
		};
		try {
			assertTrue(GameCore.dispatchCanvas((Canvas) game));
			assertTrue(GameCore.dispatchCommand("go"));
		} finally {
			GameCore.instance = previous;
		}
	}

	@Test
	public void showErrorPutsUpAnAlertThatStays() {
		GameCore.showError("broken", new RuntimeException());
		await(() -> display().getCurrent() instanceof Alert);
		Alert alert = (Alert) display().getCurrent();
		assertEquals("broken", alert.getString());
		// FOREVER keeps the alert up until dismissed; the After hook then shows the game again.
		assertEquals(Alert.FOREVER, alert.getTimeout());
	}

	@Test
	public void openStreamReadsOnlyItsRange() throws Exception {
		// Offset 1 and length 3 over {1,2,3,4,5} cover 2, 3, 4: asking for 5 bytes yields only
		// those three, and one more read must throw EOFException.
		DataInputStream in = GameCore.openStream(new byte[] {1, 2, 3, 4, 5}, 1, 3);
		assertArrayEquals(new byte[] {2, 3, 4}, in.readNBytes(5));
		try {
			in.readByte();
			throw new AssertionError("read past the range");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void base64RoundTripsEveryTailAndRefusesUnpaddedInput() {
		byte[] data = {(byte) 0xff, 0, 'a', 'b', 'c', (byte) 0x80, 'd', 'e'};
		// Starts 0 and 1 with lengths 0 to 6 give every length modulo 3, so each padding case is
		// checked against java.util.Base64, including the high-bit bytes 0xff and 0x80.
		for (int start = 0; start < 2; start++) {
			for (int length = 0; length <= 6; length++) {
				byte[] range = java.util.Arrays.copyOfRange(data, start, start + length);
				String encoded = GameCore.encodeBase64(data, start, length);
				assertEquals(Base64.getEncoder().encodeToString(range), encoded);
				assertArrayEquals(range, GameCore.decodeBase64(encoded));
			}
		}
		try {
			// Three characters is not a multiple of four, so decoding must throw
			// IllegalArgumentException.
			GameCore.decodeBase64("YWJ");
			throw new AssertionError("decoded a length that is not a multiple of 4");
		} catch (IllegalArgumentException expected) {
		}
	}
}
