/*
 * Draws each screen of a word-stacking game on a fixed 176x208 area and turns key presses into
 * calls on the MemoryGame logic, choosing behaviour from the integer that logic.getState()
 * returns. run, as the Runnable body, polls that state every 300 ms, drives the timed transitions
 * (splash timeout, countdowns after a round is won or lost, leaving the app) and requests
 * repaints. paint reads the same state and draws the matching screen. The story-message screens
 * step messageIndex on each paint and raise pausePending on their last step, which run consumes to
 * move on or stop. Text for the play field and tips is drawn from CharImages glyph images rather
 * than a Font.
 */
package unnamed;

import app.GameCore;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameScreen extends FullCanvas implements Runnable {
    /**
     * Height kept free at the bottom of the 208-pixel area; paint draws the info image there,
     * starting at y = gameAreaHeight = 208 - 41 = 167.
     */
    private static int footerHeight = 41;
    /**
     * Play-field height that drawBottomImage measures from, so a y of 0 there means resting on y
     * 167.
     */
    public static int gameAreaHeight = 208 - footerHeight;
    public static int idleLimit = 20000000;
    private GameMidlet midlet;
    private MemoryGame logic;
    private CharImages glyphs;
    /**
     * -1 means no countdown is running; run sets it to 5 in states 3 and 5 and lowers it once per
     * pass, and state 2 resets it to -1.
     */
    private int countdown;
    /**
     * Set to 40 by paint each time it draws state 11; keyPressed clamps scrollOffset to
     * scrollLimit - 1.
     */
    private int scrollLimit;
    private int scrollOffset = 0;
    /**
     * Page of the tutorial text, kept between 1 and 3 by keyPressed and reset to 1 when the
     * tutorial is left.
     */
    private int tutorialPage = 1;
    /**
     * Which line of a story message is shown; paint or the message drawers raise it by one per
     * frame, and value 0 selects empty text.
     */
    private int messageIndex = 0;
    /**
     * Raised by a message drawer when it reaches the index past its last line; run clears it and
     * then moves on or stops.
     */
    private boolean pausePending = false;
    private Image logoImage;
    /**
     * Lowered once per state-14 paint; run ends the splash when it drops below 0, so the logo
     * lasts about 16 paints.
     */
    private int logoTimer;

    public GameScreen(GameMidlet midlet, MemoryGame logic) {
        this.midlet = midlet;
        this.logic = logic;
        this.countdown = -1;
        this.glyphs = new CharImages();
        // loadLogo swallows any exception, so construction goes on when the image can't be loaded
        // and logoImage stays null.
        this.loadLogo();
        this.logoTimer = 15;
    }

    private void loadLogo() {
        try {
            this.logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
        }
    }

    @Override
    public final void keyRepeated(int keyCode) {
        // A held key repeats as fresh presses, so cursor moves and scrolling continue while the
        // key stays down.
        this.keyPressed(keyCode);
    }

    @Override
    public final void keyPressed(int keyCode) {
        // The state is read once and each branch accepts only the keys that screen uses; keys not
        // listed are ignored.
        int state = this.logic.getState();
        if (state == 2) {
            // Key codes -1 to -4 are the Nokia arrow keys, and -5, -6 and -7 are the soft keys.
            if (keyCode == 8 || keyCode == KEY_NUM5 || keyCode == -6 || keyCode == -7 || keyCode == -5) {
                // Any confirm key leaves the TIPS screen that paint draws for state 2.
                this.logic.startRound();
            }
        } else if (state == 15) {
            // State 15 is drawn like the menu (state 8) but here confirm selects and up/down
            // scroll, with no left/right moves.
            switch (keyCode) {
                case -7:
                case -6:
                case -5:
                case 8:
                case KEY_NUM5:
                    this.logic.selectTile();
                    break;
                case -2:
                case KEY_NUM8:
                    this.logic.scrollDown();
                    break;
                case -1:
                case KEY_NUM2:
                    this.logic.scrollUp();
                    break;
            }
        } else if (state == 9 || state == 4) {
            if (keyCode == 8 || keyCode == KEY_NUM5 || keyCode == -7 || keyCode == -5) {
                // Resetting messageIndex makes the next story screen start again from its first
                // line.
                this.messageIndex = 0;
                this.logic.restartRound();
            } else if (keyCode == -6) {
                this.logic.openMenu();
            }
        } else if (state != 8 && state != 1) {
            if (state != 10 && state != 12) {
                if (state == 11) {
                    switch (keyCode) {
                        case -7:
                        case -6:
                        case -5:
                        case 8:
                        case KEY_NUM5:
                            this.scrollOffset = 0;
                            // Any confirm key leaves the tutorial, resetting both the scroll and
                            // the page so the next visit starts at page 1.
                            this.logic.returnToMenu();
                            this.tutorialPage = 1;
                            break;
                        case -2:
                        case KEY_NUM8:
                            // Scrolls by 3 and clamps at scrollLimit - 1; with scrollLimit 40 the
                            // steps from 0 go 3, 6 and on to 39, then stay at 39.
                            this.scrollOffset = (this.scrollOffset < this.scrollLimit - 1 ? this.scrollOffset + 3 : this.scrollLimit - 1);
                            // The page also moves forward, no further than page 3; repaint shows
                            // it at once instead of waiting for run's next pass.
                            if (this.tutorialPage < 3) {
                                ++this.tutorialPage;
                                this.repaint();
                            }
                            break;
                        case -1:
                        case KEY_NUM2:
                            // Scrolls back by 3 and stops at 0; from 39 it takes thirteen presses.
                            this.scrollOffset = (this.scrollOffset > 0 ? this.scrollOffset - 3 : 0);
                            if (this.tutorialPage > 1) {
                                --this.tutorialPage;
                                this.repaint();
                            }
                    }

                } else if (state == 6 || state == 7) {
                    // On the end screens (states 6 and 7) confirm restarts the MIDlet by calling
                    // shutdown and then startApp; a state-change failure is only printed.
                    if (keyCode == 8 || keyCode == KEY_NUM5 || keyCode == -7 || keyCode == -5) {
                        try {
                            this.midlet.shutdown();
                            this.midlet.startApp();
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                    }

                    if (keyCode == -6) {
                        this.logic.openMenu();
                    }
                }
            } else {
                // States 10 and 12 (the score box and the credits text): confirm returns to the
                // menu with the scroll reset, and up/down only move scrollOffset.
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 8:
                    case KEY_NUM5:
                        this.scrollOffset = 0;
                        this.logic.returnToMenu();
                        break;
                    case -2:
                    case KEY_NUM8:
                        this.scrollOffset = (this.scrollOffset < this.scrollLimit - 1 ? this.scrollOffset + 3 : this.scrollLimit - 1);
                        break;
                    case -1:
                    case KEY_NUM2:
                        this.scrollOffset = (this.scrollOffset > 0 ? this.scrollOffset - 3 : 0);
                }
            }
        } else {
            // Menu and play field share one key map; the -6 key opens the menu only from state 1,
            // so on the menu itself it does nothing.
            switch (keyCode) {
                case -7:
                case -5:
                case 8:
                case KEY_NUM5:
                    this.logic.selectTile();
                    break;
                case -6:
                    if (state == 1) {
                        this.logic.openMenu();
                    }
                    break;
                case -4:
                case KEY_NUM6:
                    this.logic.moveCursorRight();
                    break;
                case -3:
                case KEY_NUM4:
                    this.logic.moveCursorLeft();
                    break;
                case -2:
                case KEY_NUM8:
                    this.logic.scrollDown();
                    break;
                case -1:
                case KEY_NUM2:
                    this.logic.scrollUp();
            }
        }

    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    @Override
    public final void paint(Graphics g) {
        try {
            // Read once per frame so every branch below draws from one consistent state even if
            // the logic thread changes it mid-paint.
            int state = this.logic.getState();
            Font font;
            String label;
            if (state == 14) {
                // Centres the logo on 176x208; lowering logoTimer here ties the splash length to
                // the number of paints rather than to clock time.
                g.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                --this.logoTimer;
            }

            if (state == 8) {
                g.drawImage(this.logic.getMenuImage(), 0, 0, 0);
                g.setColor(255, 0, 0);
                font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(font);
                label = this.logic.getMenuLabel();
                // Centres the label within 175 pixels; a label 60 pixels wide starts at x (175 -
                // 60) / 2 = 57.
                g.drawString(label, (175 - font.stringWidth(label)) / 2, 170, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 0);
            } else if (state == 15) {
                g.drawImage(this.logic.getMenuImage(), 0, 0, 0);
                g.setColor(255, 0, 0);
                font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(font);
                label = this.logic.getMenuLabel();
                g.drawString(label, (175 - font.stringWidth(label)) / 2, 170, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 0);
            } else if (state == 10) {
                g.setColor(80, 80, 80);
                g.fillRect(40, 40, 70, 70);
                g.setColor(16777215);
                // rightBound is an absolute x, so words wrap once they would pass x 70, giving a
                // 30-pixel line starting at x 40.
                this.drawWrappedText(g, "Hi score", 40, 40, 70, 70);
            } else if (state == 12) {
                g.setColor(121, 173, 176);
                g.fillRect(0, 0, 176, 208);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                g.setColor(255, 0, 0);
                // Credit lines are placed at fixed positions 20 pixels apart, without measuring
                // their width.
                g.drawString("英猴救美 1.1 版本(c)", 22, 40, 0);
                g.setColor(0, 0, 0);
                g.drawString("2004 Example Studio Co.", 30, 60, 0);
                g.drawString("版權所有，不得轉載。", 12, 80, 0);
            } else if (state == 11) {
                g.setColor(121, 173, 176);
                g.fillRect(0, 0, 176, 208);
                g.setColor(0, 0, 0);
                // Set before the tutorial is drawn so keyPressed has a limit to clamp scrollOffset
                // against.
                this.scrollLimit = 40;
                this.drawTutorial(g);
            } else if (state != 9 && state != 4) {
                if (state == 2) {
                    String hint = this.logic.getHint();
                    g.setColor(16777215);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(10027008);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawString("TIPS", 88, 10, Graphics.TOP | Graphics.HCENTER);
                    // The hint wraps between x 20 and x 108 and drawing stops once a wrapped line
                    // would start below y 208.
                    this.drawWrappedText(g, hint, 20, 45, 108, 208);
                } else {
                    if (state == 1) {
                        Image boxImage = this.logic.getBoxImage();
                        Image monkeyImage = this.logic.getMonkeyImage();
                        Image bossImage = this.logic.getBossImage();
                        Image infoImage = this.logic.getInfoImage();
                        int stackY = this.logic.getStackY();
                        int scrollY = this.logic.getScrollY();
                        int cursor = this.logic.getCursor();
                        Vector tiles = this.logic.getTiles();
                        g.setColor(31, 202, 231);
                        g.fillRect(0, 0, 176, gameAreaHeight);
                        // Shifts the whole play field down by scrollY so the stacks scroll; the
                        // shift is undone after the stacks so the score rings and footer stay
                        // fixed.
                        g.translate(0, scrollY);
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        Vector words = this.logic.getSelected();

                        for (int i = 0; i < words.size(); ++i) {
                            // Element 0 is drawn highest: with 3 words and 20-pixel boxes, word 0
                            // spans boxHeight + 40 to boxHeight + 60 and word 2 sits at boxHeight.
                            int boxBottom = MemoryGame.boxHeight + (words.size() - 1 - i) * boxImage.getHeight();
                            int boxTop = MemoryGame.boxHeight + (words.size() - i) * boxImage.getHeight();
                            // The player's column is centred on x 45 and the opponent's on x 131;
                            // the text rectangles below are centred near the same x.
                            drawBottomImage(g, boxImage, 45, boxBottom);
                            // The word is centred in the box's screen rectangle, whose top is
                            // pushed 4 pixels down.
                            this.drawCenteredText(g, (String) words.elementAt(i), 27, gameAreaHeight - boxTop + 4, 64, gameAreaHeight - boxBottom);
                        }

                        // words now holds the opponent's list, which the boss position below also
                        // depends on.
                        words = this.logic.getOpponentSelected();

                        for (int i = 0; i < words.size(); ++i) {
                            int boxBottom = MemoryGame.boxHeight + (words.size() - 1 - i) * boxImage.getHeight();
                            int boxTop = MemoryGame.boxHeight + (words.size() - i) * boxImage.getHeight();
                            drawBottomImage(g, boxImage, 131, boxBottom);
                            this.drawCenteredText(g, (String) words.elementAt(i), 59, gameAreaHeight - boxTop + 4, 208, gameAreaHeight - boxBottom);
                        }

                        drawBottomImage(g, this.logic.getStartImage(), 0, 0);
                        // With the graphics already shifted by scrollY, this image lands at screen
                        // y 2 * scrollY - 5.
                        g.drawImage(this.logic.getFinishImage(), 0, -5 + scrollY, Graphics.TOP | Graphics.LEFT);
                        // The monkey rests at the height the logic reports in stackY.
                        drawBottomImage(g, monkeyImage, 45, stackY);
                        // The boss rests on top of the opponent's stack: boxHeight plus one box
                        // height per opponent word.
                        drawBottomImage(g, bossImage, 131, MemoryGame.boxHeight + words.size() * boxImage.getHeight());
                        g.translate(0, -scrollY);
                        g.setColor(14802712);
                        // Three nested arcs one pixel apart form a thick ring, with the
                        // completed-round count centred inside; the failure count gets a matching
                        // ring on the right.
                        g.drawArc(1, 1, 20, 20, 0, 360);
                        g.drawArc(2, 2, 18, 18, 0, 360);
                        g.drawArc(3, 3, 16, 16, 0, 360);
                        drawCenteredText(g, String.valueOf(this.logic.getCompletedRounds()), 1, 4, 21, 22);
                        g.setColor(10098661);
                        g.drawArc(155, 1, 20, 20, 0, 360);
                        g.drawArc(156, 2, 18, 18, 0, 360);
                        g.drawArc(157, 3, 16, 16, 0, 360);
                        drawCenteredText(g, String.valueOf(this.logic.getFailures()), 160, 4, 170, 22);
                        g.drawImage(infoImage, 0, gameAreaHeight, 0);
                        // The footer shows the tile under the cursor only when tiles exist, so an
                        // empty vector never reaches elementAt.
                        if (tiles.size() > 0) {
                            this.drawCenteredText(g, (String) tiles.elementAt(cursor), 0, 170, 176, 208);
                        }

                        // Asks for garbage collection after each play-field frame.
                        System.gc();
                    } else if (state == 3) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, 176, 208);
                        g.setColor(0);
                        g.drawString("~~YOU WIN~~", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
                    } else if (state == 5) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, 176, 208);
                        g.setColor(0);
                        g.drawString("~~YOU LOSE~~", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
                    } else if (state == 7) {
                        g.setColor(255, 210, 214);
                        g.fillRect(0, 0, 176, 208);
                        g.drawImage(this.logic.getWinImage(), 21, 0, Graphics.TOP | Graphics.LEFT);
                        // Limits later drawing in this frame to y 160 and below, the band where
                        // the message line is drawn.
                        g.setClip(0, 160, 176, 208);
                        // drawSuccessMessage advances messageIndex itself, so paint does not
                        // increment it for state 7.
                        this.drawSuccessMessage(g);
                    } else if (state == 6) {
                        g.setColor(252, 250, 1);
                        g.fillRect(0, 0, 176, 208);
                        g.drawImage(this.logic.getGameOverImage(), 21, 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 160, 176, 208);
                        this.drawCheerMessage(g);
                    }
                }
            } else {
                // Levels 0, 1 and 2 get their own background colour; any other level keeps the
                // colour currently set.
                int level = this.logic.getLevel();
                if (level == 0) {
                    g.setColor(251, 215, 207);
                } else if (level == 1 || level == 2) {
                    g.setColor(179, 153, 153);
                }

                g.fillRect(0, 0, 176, 208);
                g.drawImage(this.logic.getWinImage(), 21, 0, Graphics.TOP | Graphics.LEFT);
                this.drawMessage(g);
                ++this.messageIndex;
            }

            // Blank out anything outside the 176x208 play area
            g.setColor(16777215);
            // On a 176x208 display these widths and heights are 0, and fillRect then draws
            // nothing.
            g.fillRect(176, 0, this.getWidth() - 176, this.getHeight());
            g.fillRect(0, 208, this.getWidth(), this.getHeight() - 208);
        } catch (Exception e) {
            // A failure part-way through leaves the frame partly drawn; the next repaint starts
            // over.
            e.printStackTrace();
        }

    }

    /**
     * Two passes: the first loads glyphs and sums their widths, the second draws them from the
     * centred start. A 'j' is counted and drawn one pixel to the left so it tucks under the
     * previous glyph. '\r' is skipped and its array slot stays null. Example: left 0, right 176,
     * total width 30 gives startX 88 - 15 = 73.
     */
    private void drawCenteredText(Graphics g, String text, int left, int top, int right, int bottom) {
        Image spaceGlyph = this.glyphs.getGlyph(' ');
        int totalWidth = 0;
        Image[] glyphImages = new Image[text.length()];

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch != '\r') {
                glyphImages[i] = this.glyphs.getGlyph(ch);
                totalWidth += ch == 'j' ? glyphImages[i].getWidth() - 1 : glyphImages[i].getWidth();
            }
        }

        int startX = (left + right) / 2 - totalWidth / 2;
        // The space glyph's height serves as the line height for vertical centring.
        int startY = (top + bottom) / 2 - spaceGlyph.getHeight() / 2;

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch != '\r') {
                if (ch == 'j') {
                    g.drawImage(glyphImages[i], startX - 1, startY, 0);
                    startX += glyphImages[i].getWidth() - 1;
                } else {
                    g.drawImage(glyphImages[i], startX, startY, 0);
                    startX += glyphImages[i].getWidth();
                }
            }
        }

    }

    /**
     * Splits the text on spaces (char 32), measures each word and moves to a new line at x1, one
     * space-glyph height lower, when the word would pass rightBound. Drawing stops when a wrap
     * would start a line below y2. A space glyph follows every word, the last one included.
     */
    private void drawWrappedText(final Graphics g, final String text, final int x1, final int y1, final int rightBound, final int y2) {
        final String[] words = StringSplitter.split(text, 32);
        int cursorX = x1;
        int cursorY = y1;
        final Image spaceGlyph = this.glyphs.getGlyph(' ');
        for (int wordIndex = 0; wordIndex < words.length; ++wordIndex) {
            int wordWidth = 0;
            boolean isNewline = false;
            final Image[] glyphs = new Image[words[wordIndex].length()];
            for (int charIndex = 0; charIndex < words[wordIndex].length(); ++charIndex) {
                char ch = words[wordIndex].charAt(charIndex);
                if (ch == '\r') {
                    continue;
                }
                if (ch == '\n') {
                    isNewline = true;
                }
                else {
                    glyphs[charIndex] = this.glyphs.getGlyph(ch);
                    // After a '\n' the remaining glyphs are still loaded but not counted, so only
                    // the part before the first newline decides whether the word wraps.
                    if (isNewline) {
                        continue;
                    }
                    wordWidth += ((ch == 'j') ? (glyphs[charIndex].getWidth() - 1) : glyphs[charIndex].getWidth());
                }
            }
            // A word wider than the whole line is still drawn on its new line and runs past
            // rightBound.
            if (cursorX + wordWidth > rightBound) {
                cursorX = x1;
                cursorY += spaceGlyph.getHeight();
                // Only wraps made here are checked against y2; line breaks from '\n' below are
                // not.
                if (cursorY > y2) {
                    break;
                }
            }
            for (int charIndex = 0; charIndex < words[wordIndex].length(); ++charIndex) {
                char ch = words[wordIndex].charAt(charIndex);
                if (ch == '\r') {
                    continue;
                }
                if (ch == '\n') {
                    // A newline inside a word restarts at x1 on the next line, and the rest of the
                    // word continues from there.
                    cursorX = x1;
                    cursorY += spaceGlyph.getHeight();
                }
                else if (ch == 'j') {
                    g.drawImage(glyphs[charIndex], cursorX - 1, cursorY, 0);
                    cursorX += glyphs[charIndex].getWidth() - 1;
                }
                else {
                    g.drawImage(glyphs[charIndex], cursorX, cursorY, 0);
                    cursorX += glyphs[charIndex].getWidth();
                }
            }
            g.drawImage(spaceGlyph, cursorX, cursorY, 0);
            cursorX += spaceGlyph.getWidth();
        }
    }

    // Draws an image centred on x (or at the left edge for x == 0), resting at height y above the footer
    private static void drawBottomImage(Graphics g, Image image, int x, int y) {
        // With gameAreaHeight 167, an image 20 wide and 30 high at x 45, y 0 is drawn at (35,
        // 137).
        g.drawImage(image, x == 0 ? 0 : x - image.getWidth() / 2, gameAreaHeight - y - image.getHeight(), 0);
    }

    @Override
    public final void run() {
        try {
            // Each pass ends with a repaint and a 300 ms sleep unless a branch breaks out, which
            // ends the loop for good.
            while (true) {
                int state = this.logic.getState();
                if (state == 14) {
                    // Waits for paint to run logoTimer below 0, then hands over to the logic and
                    // drops the logo image.
                    if (this.logoTimer < 0) {
                        this.logic.finishSplash();
                        logoImage = null;
                    }
                } else if (state == 2) {
                    this.countdown = -1;
                } else {
                    if (state == 3) {
                        // The first pass sets 5 and the following passes count down to 0; the
                        // seventh pass calls advanceRound, about 1.8 s after entering state 3, and
                        // sets -1 so the cycle can start again.
                        if (this.countdown < 0) {
                            this.countdown = 5;
                        } else if (this.countdown == 0) {
                            this.logic.advanceRound();
                            --this.countdown;
                        } else {
                            --this.countdown;
                        }
                    } else if (state != 9 && state != 4) {
                        if (state == 5) {
                            // Same countdown as for state 3, ending in retryRound instead.
                            if (this.countdown < 0) {
                                this.countdown = 5;
                            } else if (this.countdown == 0) {
                                this.logic.retryRound();
                                --this.countdown;
                            } else {
                                --this.countdown;
                            }
                        } else if (state == 6) {
                            // Once the cheer message has shown its last line, wait 10 s and leave
                            // the loop; after that run drives no more transitions or repaints.
                            if (this.pausePending) {
                                this.messageIndex = 0;
                                this.pausePending = false;

                                try {
                                    Thread.sleep(10000L);
                                } catch (InterruptedException e) {
                                }
                                break;
                            }

                            // State 6 gets an extra repaint request on top of the one at the end
                            // of the pass.
                            this.repaint();
                        } else if (state == 7) {
                            // Same as state 6 for the success message, but without the extra
                            // repaint.
                            if (this.pausePending) {
                                this.messageIndex = 0;
                                this.pausePending = false;

                                try {
                                    Thread.sleep(10000L);
                                } catch (InterruptedException e) {
                                }
                                break;
                            }
                        } else if (state == 13) {
                            // Destroys the app state, asks GameCore to load secondary 4, and only
                            // then tells the platform the MIDlet is finished.
                            this.midlet.destroyApp(false);
                            GameCore.loadSecondary(4);
                            this.midlet.notifyDestroyed();
                            break;
                        }
                    } else {
                        // Coming from -1 the countdown becomes 0; a value left above 1 is lowered
                        // towards 1 and is never used to fire an action in this state.
                        if (this.countdown < 0) {
                            this.countdown = 0;
                        } else if (this.countdown > 1) {
                            --this.countdown;
                        }

                        // When the story's last line has been reached, the index resets for the
                        // next story and the logic advances to the next round.
                        if (this.pausePending) {
                            this.messageIndex = 0;
                            this.pausePending = false;
                            this.logic.advanceRound();
                        }
                    }
                }

                this.repaint();

                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawTutorial(Graphics g) {
        // Lines are placed 17 pixels apart.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        // The text runs on across pages, so page 2 continues the sentence that ends page 1 and
        // page 3 holds one closing line.
        if (this.tutorialPage == 1) {
            g.setColor(255, 0, 0);
            g.drawString("你的任務", 5, 10, 0);
            g.setColor(0, 0, 0);
            g.drawString("快快拯救Beauti公主!讓她", 5, 27, 0);
            g.drawString("脫離異星生物的魔掌", 5, 44, 0);
            g.drawString("吧!", 5, 61, 0);
            g.setColor(255, 0, 0);
            g.drawString("遊戲說明", 5, 86, 0);
            g.setColor(0, 0, 0);
            g.drawString("把'詞語積木'重新順序", 5, 103, 0);
            g.drawString("排列，合組成意思完", 5, 120, 0);
            g.drawString("整的句子。用左(<)、", 5, 137, 0);
            g.drawString("右(>)方向鍵或4、6數字", 5, 154, 0);
            g.drawString("鍵去選取'詞語積木'。", 5, 171, 0);
            g.drawString("按'中間'鍵或5數字鍵確", 5, 188, 0);
        } else if (this.tutorialPage == 2) {
            g.setColor(0, 0, 0);
            g.drawString("定你的選擇。若組合句", 5, 10, 0);
            g.drawString("子的意思不連貫，積木", 5, 27, 0);
            g.drawString("便會下墜，你必須重", 5, 44, 0);
            g.drawString("新開始遊戲。", 5, 61, 0);
            g.drawString("若你搶先於敵人把積", 5, 78, 0);
            g.drawString("木堆至最頂點，你便勝", 5, 95, 0);
            g.drawString("出! 只要勝出十次，你", 5, 112, 0);
            g.drawString("便升往另一層，同時你", 5, 129, 0);
            g.drawString("會獲得一個獎賞，有助", 5, 146, 0);
            g.drawString("拯救Beauti公主。若你", 5, 163, 0);
            g.drawString("的敵人搶先組合成十句", 5, 180, 0);
        } else if (this.tutorialPage == 3) {
            // Page 3 sets no colour of its own and draws in the colour paint last set.
            g.drawString("句子，遊戲便會結束。", 5, 10, 0);
        }

    }

    private void drawMessage(Graphics g) {
        // The level chooses which story sequence is drawn; levels other than 0, 1 and 2 draw no
        // message.
        switch (this.logic.getLevel()) {
            case 0:
                this.drawKidnapMessage(g);
                return;
            case 1:
                this.drawMapMessage(g);
                return;
            case 2:
                this.drawPraiseMessage(g);
            default:
        }
    }

    private void drawKidnapMessage(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        g.setColor(0, 0, 0);
        String text = "";
        // Index 1 to 8 selects one line; 9 raises pausePending and shows empty text, as do 0 and
        // values above 9.
        switch (this.messageIndex) {
            case 1:
                text = "不得了! ";
                break;
            case 2:
                text = "Beauti 公主被擄走了! ";
                break;
            case 3:
                text = "異星國國王 Ali 應允議 ";
                break;
            case 4:
                text = "和條款 - 若我們的英文";
                break;
            case 5:
                text = "水平證實較異星國的子";
                break;
            case 6:
                text = "民優勝，則 Beauti 公主";
                break;
            case 7:
                text = "可以重拾自由。你敢於";
                break;
            case 8:
                text = "接受這項挑戰嗎?";
                break;
            case 9:
                // With no break, control falls into default, which leaves text empty.
                this.pausePending = true;
            default:
                break;
        }

        g.drawString(text, 5, 170, 0);
    }

    private void drawMapMessage(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        g.setColor(0, 0, 0);
        String text = "";
        // Lines are shown for index 1 to 10; index 11 raises pausePending with empty text.
        switch (this.messageIndex) {
            case 1:
                text = "Savi ，你真聰明!";
                break;
            case 2:
                text = "緊記把贏取回來的地圖";
                break;
            case 3:
                text = "好好收藏，不要讓 Jupi ";
                break;
            case 4:
                text = "得知。你若失去了地圖，";
                break;
            case 5:
                text = "便找不到 Ali 擄禁 Beauti";
                break;
            case 6:
                text = "公主的所在地。";
                break;
            case 7:
                text = "另一個挑戰者， ";
                break;
            case 8:
                text = "Geni 博士也出現了!";
                break;
            case 9:
                text = "千萬要小心! Geni 博士";
                break;
            case 10:
                text = "較 Jupi 更機靈聰敏。";
                break;
            case 11:
                this.pausePending = true;
                break;
            default:
                break;
        }

        g.drawString(text, 5, 170, 0);
    }

    private void drawPraiseMessage(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        g.setColor(0, 0, 0);
        String text = "";
        // Lines are shown for index 1 to 10; index 11 raises pausePending with empty text.
        switch (this.messageIndex) {
            case 1:
                text = "Savi ，你真棒!";
                break;
            case 2:
                text = "配備了香蕉手槍可以";
                break;
            case 3:
                text = "奮勇殺敵。可惜的";
                break;
            case 4:
                text = "Beauti 公主給嚇壞了...";
                break;
            case 5:
                text = "她不可能跟國王 Ali 對";
                break;
            case 6:
                text = "玩一整天的。 Savi ，是";
                break;
            case 7:
                text = "時候展示你的真功夫了，";
                break;
            case 8:
                text = "讓 Ali 見識一下我們的";
                break;
            case 9:
                text = "英語有多好吧!";
                break;
            case 10:
                text = "準備好了嗎? 開始!";
                break;
            case 11:
                this.pausePending = true;
                break;
            default:
                break;
        }

        g.drawString(text, 5, 170, 0);
    }

    private void drawSuccessMessage(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        g.setColor(0, 0, 0);
        String text = "";
        // Lines are shown for index 1 to 5; index 5 falls through to default, which only breaks,
        // and index 6 raises pausePending with empty text.
        switch (this.messageIndex) {
            case 1:
                text = "恭喜恭喜! 你成功了!";
                break;
            case 2:
                text = "Beauti 公主終於回復自";
                break;
            case 3:
                text = "由。我們真的以你為";
                break;
            case 4:
                text = "傲，你很努力學習英語";
                break;
            case 5:
                text = "呢! Savi ，你棒極了!";
            default:
                break;
            case 6:
                this.pausePending = true;
        }

        g.drawString(text, 5, 170, 0);
        // This drawer advances messageIndex itself and wraps 6 back to 0, so paint calls alone
        // keep cycling through the message.
        this.messageIndex = this.messageIndex == 6 ? 0 : this.messageIndex + 1;
    }

    private void drawCheerMessage(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        g.setColor(0, 0, 0);
        String text = "";
        // Lines are shown for index 1 to 4; index 5 raises pausePending and falls through to
        // default with empty text.
        switch (this.messageIndex) {
            case 1:
                text = "Savi ，抖擻精神，";
                break;
            case 2:
                text = "不要氣餒!";
                break;
            case 3:
                text = "下回再接再勵吧!";
                break;
            case 4:
                text = "我們全力支持你呢!";
                break;
            case 5:
                this.pausePending = true;
            default:
                break;

        }

        // The index advances before the already chosen text is drawn, so this frame still shows
        // the line for the previous index.
        ++this.messageIndex;
        g.drawString(text, 5, 170, 0);
    }
}
