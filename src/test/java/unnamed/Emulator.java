/*
 * Launches the MIDlet through MicroEmulator's Headless entry point with the system class loader,
 * so the tests see the same static GameCore fields the MIDlet sets. Tests then read game state and
 * private fields by reflection, send key codes through the bridge's display access, and wait in a
 * polling loop that names the last game state when it times out.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.GameCore;

/**
 * Starts the real MIDlet in MicroEmulator headless, as the host does, and sends keys to the
 * screen on its display. Each test class runs in a JVM of its own.
 */
public final class Emulator {

    public static GameMidlet start(String descriptor) throws Exception {
        List<String> args = new ArrayList<>(List.of("--appclassloader", "system"));
        // A null descriptor passes no --propertiesjad, as ExitTest and GameTest start.
        if (descriptor != null) {
            File jad = File.createTempFile("game", ".jad");
            // The temporary jad is removed when the JVM exits.
            jad.deleteOnExit();
            try (FileWriter out = new FileWriter(jad)) {
                out.write(descriptor);
            }
            args.add("--propertiesjad");
            args.add(jad.getPath());
        }
        // The MIDlet class name goes last, after the options.
        args.add("unnamed.GameMidlet");
        Headless.main(args.toArray(new String[0]));
        // game is set before startGame puts it on the splash (state 14), so wait for that too.
        await(() -> GameCore.midlet != null && game() != null && game().getState() != 0);
        return (GameMidlet) GameCore.midlet;
    }

    public static MemoryGame game() {
        // Reads the MIDlet's private game field; it is null before the game is made and, as
        // ExitTest checks, after exit.
        return (MemoryGame) field(GameCore.midlet, "game");
    }

    public static void press(int... keys) {
        for (int key : keys) {
            // Each code is sent as a press only; no release follows.
            MIDletBridge.getMIDletAccess(GameCore.midlet).getDisplayAccess().keyPressed(key);
        }
    }

    public static void awaitState(int state) {
        await(() -> game() != null && game().getState() == state);
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + (game() == null ? "none" : game().getState()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the wait rather than ending it quietly.
                throw new AssertionError(e);
            }
        }
    }

    public static Object field(Object target, String name) {
        try {
            // getDeclaredField searches only the object's own class, so inherited fields are not
            // found; a static field reads through any instance.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike field, lets reflection exceptions reach the test.
     */
    public static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
