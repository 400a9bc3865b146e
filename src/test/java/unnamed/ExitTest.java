/*
 * Starts the MIDlet with no descriptor and waits for the menu state 8, then checks that choosing
 * exit ends the MIDlet after its cleanup and that no connection opens without Connection-URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static unnamed.Emulator.*;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Config;
import app.GameCore;

/** Leaving the game, with the MIDlet started without a descriptor. */
public class ExitTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start(null);
        awaitState(8);
    }

    @Test
    public void exitEndsTheMidletAfterItsCleanup() {
        assertNotNull(MIDletBridge.getMIDletContext(GameCore.midlet));
        // Three DOWN presses from the first entry reach the last entry, the exit label; SELECT
        // (-5) then chooses it.
        press(-2, -2, -2);
        await(() -> game().getMenuLabel().equals("\u96e2\u958b"));
        press(-5);
        await(() -> MIDletBridge.getMIDletContext(GameCore.midlet) == null);
        assertEquals(null, field(GameCore.midlet, "game"));
        // Cleanup must have nulled the game and recorded index 2 under id 4 as a secondary config
        // before the context went away.
        assertEquals(new Integer(2), ((Hashtable) field(new Config(), "secondary")).get(new Integer(4)));
    }

    @Test
    public void openConnectionFailsWithoutItsAttribute() {
        try {
            GameCore.openConnection();
            fail("opened a connection the descriptor does not name");
        } catch (Exception expected) {
        }
    }
}
