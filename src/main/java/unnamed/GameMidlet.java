/*
 * Runs the game as a MIDlet: startApp goes through GameCore.instance.start, and its run calls
 * startGame, which builds the game, its screen and the loop thread only once. destroyApp and
 * shutdown dispose of the game and drop both references, so a later startGame builds new ones.
 */
package unnamed;

import app.GameCore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    private Display display;
    private GameScreen gameLoop;
    private MemoryGame game;
    private boolean initialized;

    public void initDisplay() {
        this.display = Display.getDisplay(this);
    }

    public void startGame() throws MIDletStateChangeException {
        // startApp runs again on resume after pauseApp; the running game then carries on.
        if (this.game != null) {
            return;
        }
        if (!this.initialized) {
            this.initialized = true;
            this.initDisplay();
        }

        this.game = new MemoryGame();
        this.gameLoop = new GameScreen(this, this.game);
        GameCore.setScreen(this.gameLoop);
        this.game.showSplash();
        new Thread(this.gameLoop).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameCore.setScreen(null);
        this.game.dispose();
        this.game = null;
        this.gameLoop = null;
        System.gc();
        // Unlike shutdown, destroyApp also clears the screen and calls loadSecondary.
        GameCore.loadSecondary(4);
    }

    public final void shutdown() {
        this.game.dispose();
        this.game = null;
        this.gameLoop = null;
        System.gc();
    }

    @Override
    public void startApp() throws MIDletStateChangeException {
        GameCore.instance.start();
    }

    public GameMidlet() {
        // This must run before startApp, because GameCore's display calls and the cast in run rely
        // on midlet.
        GameCore.midlet = this;
    }
}
