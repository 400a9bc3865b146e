/*
 * Runs a word-ordering race. Each round draws an unused entry from the level's line data, splits
 * it at a "#" token into an ordered answer list and a hint, and shuffles the answers into tiles.
 * The player moves a cursor and stacks tiles, while a WordPicker opponent started on its own
 * thread fills its own stack. A worker thread started by initialize calls updateGame about every
 * 400 ms while state is 1; that call applies wrong-pick penalties and decides who finished. The
 * int state field drives the flow: public methods change it, and getters expose images, stacks,
 * scroll and counters for drawing.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MemoryGame implements Runnable {
    /**
     * Indexed by menuIndex; selectTile maps indices 0 to 3 to state changes, and getMenuLabel
     * replaces entry 0 with other text while state is 15.
     */
    private static final String[] menuLabels = { "\u958b\u59cb",
            "\u8aaa\u660e", "\u904a\u6232\u7248\u672c", "\u96e2\u958b" };

    /**
     * Indexed by level, 0 to 2.
     */
    private static final String[] bossImagePaths = { "/pig.png", "/doc.png",
            "/king-boss.png" };

    private static final String[] levelFilePaths = { "/lvl0.txt", "/lvl1.txt",
            "/lvl2.txt" };

    /**
     * Entries 0 to 2 follow the level; entry 3 is loaded only once the level passes the last one.
     */
    private static final String[] winImagePaths = { "/win000.png",
            "/win001.png", "/win002.png", "/winend.png" };

    /**
     * Taken from the box image height in initialize; prepareRound uses it as the base of the stack
     * and of contentHeight.
     */
    public static int boxHeight;

    private Image menuImage;

    private Image monkeyImage;

    private Image bossImage;

    private Image startImage;

    private Image finishImage;

    private Image winImage;

    private Image gameOverImage;

    private Image boxImage;

    private Image infoImage;

    private Image defaultBossImage;

    /**
     * True while the player's newest pick is wrong; it blocks cursor moves and picks until
     * updateGame clears the stack.
     */
    private boolean locked = false;

    /**
     * Penalty and delay counters use -1 for idle; a penalty counts 3 down to 0, with the delay
     * adding wait ticks between steps.
     */
    private int leftPenalty = -1;

    private int rightPenalty = -1;

    private int leftDelay = -1;

    private int rightDelay = -1;

    private int state;

    private int menuIndex;

    private int level;

    private int completedRounds;

    private int failures;

    /**
     * Vector of String[] token lines read from the level file; prepareRound casts each element.
     */
    private Vector levelData;

    private String[] answers;

    private String hint;

    private Vector tiles;

    private Vector selected;

    private int cursor;

    /**
     * Indices of entries already played on this level, so randomUnusedIndex does not repeat them;
     * loadLevel empties it.
     */
    private Vector usedIndices;

    private boolean inMenu = false;

    private int scrollY;

    /**
     * Height of the player's stack in pixels; it starts at boxHeight and grows by one box per
     * pick.
     */
    private int stackY;

    private int contentHeight;

    private WordPicker opponent;

    private Random random;

    private Thread gameThread;

    /**
     * State saved by openMenu and restored by closeMenu.
     */
    private int stateBeforeMenu;

    private void loadLevel(int level) {
        this.level = level;
        try {
            bossImage = Image.createImage(bossImagePaths[this.level]);
            defaultBossImage = bossImage;
            startImage = Image.createImage("/start.png");
            finishImage = Image.createImage("/finish.png");
            winImage = Image.createImage(winImagePaths[this.level]);
            levelData = new TextResource(levelFilePaths[this.level])
                    .readLines();
        } catch (IOException e) {
            e.printStackTrace();
        }
        completedRounds = 0;
        failures = 0;
        // Dropping the old list before System.gc lets it be reclaimed before the new one is
        // allocated.
        usedIndices = null;
        System.gc();
        usedIndices = new Vector();
    }

    public final void showSplash() {
        state = 14;
    }

    public final void finishSplash() {
        initialize();
    }

    /**
     * Must run before any round: prepareRound needs boxImage, monkeyImage and random. boxHeight is
     * read only after boxImage is loaded.
     */
    private void initialize() {
        try {
            monkeyImage = Image.createImage("/monkey.png");
            boxImage = Image.createImage("/box.png");
            infoImage = Image.createImage("/inte.png");
            menuImage = Image.createImage("/menu.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadLevel(0);
        state = 8;
        boxHeight = boxImage.getHeight();
        random = new Random(new Date().getTime());
        gameThread = new Thread(this);
        gameThread.start();
        inMenu = false;
    }

    /**
     * run compares the current thread with gameThread, so clearing the field ends its loop at the
     * next check.
     */
    private void stopWorker() {
        gameThread = null;
        if (opponent != null) {
            opponent.stop();
        }
    }

    public final void dispose() {
        stopWorker();
        usedIndices = null;
        monkeyImage = null;
        bossImage = null;
        startImage = null;
        finishImage = null;
        winImage = null;
        gameOverImage = null;
        boxImage = null;
        infoImage = null;
        opponent = null;
        levelData = null;
        answers = null;
        tiles = null;
        selected = null;
        defaultBossImage = null;
        gameThread = null;
        System.gc();
    }

    public final int getState() {
        return state;
    }

    public final void returnToMenu() {
        state = inMenu ? 15 : 8;
    }

    /**
     * Needs answers from a prior prepareRound; the opponent gets the same answer order and the
     * level.
     */
    public final void startRound() {
        opponent = new WordPicker(answers, level);
        state = 1;
        new Thread(opponent).start();
        System.gc();
    }

    /**
     * advanceRound, retryRound and restartRound each draw a fresh entry and set state 2.
     */
    public final void advanceRound() {
        prepareRound();
        state = 2;
    }

    public final void retryRound() {
        prepareRound();
        state = 2;
    }

    public final void restartRound() {
        prepareRound();
        state = 2;
        System.gc();
    }

    public final void scrollUp() {
        if (state == 8 || state == 15) {
            // Wraps upward: for example, menuIndex 0 becomes 4 - 1 = 3.
            menuIndex = ((menuIndex > 0) ? menuIndex : menuLabels.length) - 1;
        } else {
            // Outside the menu states, these calls scroll by 5 pixels, clamped by clampScroll.
            scrollY += 5;
            clampScroll();
        }
    }

    public final void scrollDown() {
        if (state == 8 || state == 15) {
            menuIndex = (menuIndex >= menuLabels.length - 1) ? 0
                    : menuIndex + 1;
        } else {
            scrollY -= 5;
            clampScroll();
        }
    }

    public final void moveCursorLeft() {
        if (state == 1 && !locked) {
            cursor = wrapIndex(cursor - 1);
        }
    }

    public final void moveCursorRight() {
        if (state == 1 && !locked) {
            cursor = wrapIndex(cursor + 1);
        }
    }

    public final void selectTile() {
        if (state == 1) {
            if (!locked && !tiles.isEmpty()) {
                selected.addElement(tiles.elementAt(cursor));
                // A wrong pick locks input at once, so no later pick joins it.
                locked = !answers[selected.size() - 1].equals(selected.lastElement());
                // After removal, the same cursor index points at the following tile; wrapIndex
                // sends it to 0 if it ran past the end.
                tiles.removeElementAt(cursor);
                cursor = wrapIndex(cursor);
                stackY += boxImage.getHeight();
                scrollY -= boxImage.getHeight();
                clampScroll();
            }
            return;
        }
        // Index 0 either closes the menu (state 15) or goes to state 9; 1, 2 and 3 go to states
        // 11, 12 and 13.
        switch (menuIndex) {
        case 0: {
            if (state == 15) {
                menuImage = null;
                closeMenu();
                break;
            }
            menuImage = null;
            System.gc();
            state = 9;
            break;
        }
        case 3: {
            state = 13;
            break;
        }
        case 1: {
            state = 11;
            break;
        }
        case 2: {
            state = 12;
            break;
        }
        }
    }

    /**
     * Needs levelData to hold an unused entry with more than one token, and each such entry must
     * contain "#". Entries skipped for length are not marked used. Example: tokens {a, b, c, #, x,
     * y} give answers a, b, c and hint "x y ".
     */
    private void prepareRound() {
        String[] entry;
        int index;
        do {
            index = randomUnusedIndex(levelData.size());
            entry = (String[]) levelData.elementAt(index);
        } while (entry.length <= 1);
        usedIndices.addElement(new Integer(index));
        int separator = 0;
        while (!entry[separator].equals("#")) {
            separator++;
        }
        answers = new String[separator];
        for (int j = 0; j < separator; j++) {
            answers[j] = entry[j];
        }
        hint = "";
        for (int j = separator + 1; j < entry.length; j++) {
            hint += entry[j] + " ";
        }
        shuffleTiles();
        selected = new Vector();
        cursor = 0;
        scrollY = 0;
        // Example: 4 answers, a 20-pixel box and a 50-pixel monkey give 80 + 20 + 40 = 140.
        contentHeight = answers.length * boxImage.getHeight() + boxHeight
                + monkeyImage.getHeight() * 4 / 5;
        stackY = boxHeight;
        // A penalty cut short by the end of the last round does not carry over.
        leftPenalty = rightPenalty = leftDelay = rightDelay = -1;
        bossImage = defaultBossImage;
    }

    /**
     * Builds a random permutation of answers into tiles. Slots start at -1, and index starts at
     * -1, so the first draw is always forced. Each later draw repeats until it hits an index not
     * yet taken.
     */
    private void shuffleTiles() {
        int length = answers.length;
        tiles = new Vector();
        Vector assigned = new Vector();
        for (int i = 0; i < length; i++) {
            assigned.addElement(new Integer(-1));
        }
        int index = -1;
        for (int i = 0; i < length; i++) {
            while (assigned.contains(new Integer(index))) {
                index = randomIndex(length);
            }
            assigned.setElementAt(new Integer(index), i);
            tiles.addElement(answers[index]);
        }
    }

    /**
     * Past the end wraps to 0 and below 0 wraps to the last tile; with no tiles, 0 stays 0.
     */
    private int wrapIndex(int index) {
        return (index >= tiles.size()) ? 0
                : (index < 0) ? tiles.size() - 1 : index;
    }

    /**
     * nextInt() % bound may be negative, so negative results are drawn again rather than negated;
     * bound must be above 0.
     */
    private int randomUnusedIndex(int bound) {
        int result;
        do {
            result = random.nextInt() % bound;
        } while (result < 0 || usedIndices.contains(new Integer(result)));
        return result;
    }

    private int randomIndex(int bound) {
        int result = -1;
        while (result < 0) {
            result = random.nextInt() % bound;
        }
        return result;
    }

    /**
     * The upper limit is checked first, so content shorter than the game area ends at 0. Example:
     * content 140, finish 30, area 100 gives at most 70.
     */
    private void clampScroll() {
        if (scrollY + GameScreen.gameAreaHeight > contentHeight
                + finishImage.getHeight()) {
            scrollY = contentHeight + finishImage.getHeight()
                    - GameScreen.gameAreaHeight;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    private void updateGame() {
        if (state != 1) {
            return;
        }
        // selectTile locks input at a wrong pick, so only the newest pick can be wrong and it is
        // checked against the answer at the same position. The lock lasts about 11 ticks: the
        // penalty is set to 3, then each step down to 0 waits two ticks, and at 0 the stack is
        // cleared, tiles reshuffled and input unlocked.
        if (selected.size() > 0
                && !answers[selected.size() - 1]
                        .equals(selected.lastElement())) {
            locked = true;
            if (leftDelay >= 0) {
                leftDelay--;
            } else if (leftPenalty < 0) {
                leftPenalty = 3;
            } else {
                if (leftPenalty == 0) {
                    selected.removeAllElements();
                    shuffleTiles();
                    scrollY = 0;
                    stackY = boxHeight;
                    locked = false;
                } else {
                    leftDelay = 1;
                }
                leftPenalty--;
            }
        }
        // The opponent is checked the same way but never locked; while its newest pick is wrong it
        // is given a cooldown of 1 every tick.
        Vector picked = opponent.getPicked();
        if (picked.size() > 0
                && !answers[picked.size() - 1].equals(picked.lastElement())) {
            opponent.setCooldown(1);
            if (rightDelay >= 0) {
                rightDelay--;
            } else if (rightPenalty < 0) {
                rightPenalty = 3;
            } else {
                if (rightPenalty == 0) {
                    picked.removeAllElements();
                } else {
                    // Penalty 3 shows the default image, 2 a 1x1 image and 1 the default again, so
                    // the boss flashes before its stack is cleared at 0.
                    bossImage = (rightPenalty % 2 == 0) ? Image
                            .createImage(1, 1) : defaultBossImage;
                    rightDelay = 1;
                }
                rightPenalty--;
            }
        }
        // The player is checked first and this returns, so if both sides finish on the same tick
        // the player wins the round; a full stack still locked by a wrong pick does not win.
        if (selected.size() == answers.length && !locked) {
            state = 3;
            locked = false;
            completedRounds++;
            if (completedRounds >= 10) {
                if (++level >= 3) {
                    try {
                        winImage = Image.createImage(winImagePaths[3]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    state = 7;
                } else {
                    loadLevel(level);
                    state = 4;
                }
            }
            opponent.stop();
            return;
        }
        // An opponent finish gives state 5; the 10th failure on a level gives state 6. loadLevel
        // resets failures to 0.
        if (picked.size() == answers.length) {
            locked = false;
            state = 5;
            failures++;
            if (failures >= 10) {
                try {
                    gameOverImage = Image.createImage("/game-over.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                state = 6;
            }
            opponent.stop();
        }
    }

    /**
     * Exceptions are printed inside the loop, so one failing tick does not stop the worker.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        while (thread == gameThread) {
            try {
                if (state == 1) {
                    updateGame();
                }
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final Image getBoxImage() {
        return boxImage;
    }

    public final Vector getSelected() {
        return selected;
    }

    public final Image getInfoImage() {
        return infoImage;
    }

    public final Image getBossImage() {
        return bossImage;
    }

    public final int getCursor() {
        return cursor;
    }

    public final Image getFinishImage() {
        return finishImage;
    }

    public final String getHint() {
        return hint;
    }

    public final Vector getTiles() {
        return tiles;
    }

    public final Image getMonkeyImage() {
        return monkeyImage;
    }

    public final int getStackY() {
        return stackY;
    }

    public final int getScrollY() {
        return scrollY;
    }

    public final Image getStartImage() {
        return startImage;
    }

    public final int getFailures() {
        return failures;
    }

    public final int getCompletedRounds() {
        return completedRounds;
    }

    public final Image getGameOverImage() {
        return gameOverImage;
    }

    public final Image getWinImage() {
        return winImage;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Valid only after startRound has created the opponent.
     */
    public final Vector getOpponentSelected() {
        return opponent.getPicked();
    }

    public final Image getMenuImage() {
        return menuImage;
    }

    public final String getMenuLabel() {
        return (menuIndex == 0 && state == 15) ? "\u7e7c\u7e8c"
                : menuLabels[menuIndex];
    }

    /**
     * The menu image is reloaded because selectTile clears it. The opponent is paused only when a
     * round is running (state 1).
     */
    public final void openMenu() {
        inMenu = true;
        try {
            menuImage = Image.createImage("/menu.png");
        } catch (Exception e) {
        }
        if (state == 1) {
            opponent.pause();
        }
        stateBeforeMenu = state;
        state = 15;
    }

    /**
     * The opponent resumes only when the restored state is 1, which matches the pause in openMenu.
     */
    private void closeMenu() {
        inMenu = false;
        state = stateBeforeMenu;
        if (state == 1) {
            opponent.resume();
        }
    }
}
