/*
 * Full-screen MIDP canvas that loads every game image, the background MIDI player and saved
 * progress when built, then passes painting and most input to a GameScreen. Its run loop, which
 * the MIDlet starts on a separate thread, calls repaint without pause. Each paint clears a 240x320
 * area, lets the screen draw and calls playMusic unless GameState.state is 5. In state 3 this
 * class handles input itself as a five-button menu whose choices set GameState.state to 9, 7 or
 * 14, toggle GameState.soundOn or end the MIDlet. States 15 and 16 drop key presses and pointer
 * presses and releases, and all other states forward them to the screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class CannonCanvas extends Canvas implements Runnable {
    /**
     * Built in the constructor with this canvas as its argument; it receives paint and out-of-menu
     * input, and loadImages sets its unitWidth and unitHeight.
     */
    private GameScreen screen;
    private MIDlet midlet;
    SettingsStore recordStore;
    Image[] backButtons;
    Image menuBackground;
    Image logoImage;
    Image splashImage;
    Image aboutUsImage;
    Image selectImage;
    Image boxSelected;
    Image[] levelImages;
    Image soundOnImage;
    Image sound1Image;
    Image sound2Image;
    Image soundOffImage;
    Image aboutUsButton;
    Image aboutUsPressed;
    Image[] arrowImages;
    Image bottomImage;
    Image playImage;
    Image playPressed;
    Image[][] powerImages;
    Image exitImage;
    Image exitPressed;
    Image helpImage;
    Image helpPressed;
    Image powerBackground;
    Image helpBackground;
    Image lockImage;
    Image rightImage;
    Image congratsImage;

    boolean[] buttonFlags = new boolean[5];

    Image[] bgImages;

    Image[] nestImages;

    Image[] birdImages;
    /**
     * Loaded from the same file names as pankSprites: three frames for each of the eight bird
     * indexes.
     */
    private Image[][] pankFrames;
    Image[][] pankSprites;

    /**
     * Two font strips, each cut into ten glyph images by loadFonts.
     */
    Image[][] fontImages;

    /**
     * One byte per grid cell.
     */
    byte[] levelData = new byte[ROWS * COLUMNS];
    int activeFrame;

    /**
     * Menu highlight for state 3: 0 is none, 1 exit, 2 to 4 the buttons that lead to states 9, 7
     * and 14, and 5 the sound toggle; it starts on 2.
     */
    int selectedButton = 2;

    static final int ROWS = 14;
    static final int COLUMNS = 11;
    /**
     * Passed to nextInt as the bound for each cell's random offset in loadImages.
     */
    static final int MAX_OFFSET = 99;

    /**
     * Indexed [column][row], with COLUMNS arrays of ROWS cells each; points has the same shape and
     * is built in the same loop.
     */
    Tile[][] cells;
    int startRow;
    Point2[][] points;

    Vector2 cannonPosition;
    Vector2 giftPosition;

    int counter;

    /**
     * Created from /bg.mid in the constructor; if creation fails it stays null, and playMusic and
     * stopMusic swallow the exceptions that follow.
     */
    private Player music;

    int stage = 1;
    int unlockedLevels = 1;
    int coins = 0;
    int bestScore = 0;

    /**
     * loadImages replaces this with -1 plus half a cell width, so the grid begins half a cell to
     * the right of -1.
     */
    float gridOffsetX = -0.83f;
    float gridOffsetY = 0.73f;

    Image dialogBox;

    Image powerLockImage;
    Image gameplayLock;

    Image congratsImages[], replayImages[], nextLevelImages[], menuTextImages[];
    Image gameOverImages[], continueImages[];

    /**
     * The store is seeded before it is read, and loadImages runs before the player is created;
     * image errors are caught inside loadImages, so they do not stop the player from being made.
     */
    public CannonCanvas(SantaGiftCannon m) {
        midlet = m;
        setFullScreenMode(true);
        this.screen = new GameScreen(this);

        recordStore = new SettingsStore();
        int nRecords = recordStore.size();
        // A new store gets one record, one unlocked level and a best score of 0, so the getters
        // below have values to return.
        if (nRecords == 0) {

            recordStore.add("1");
            recordStore.setUnlockedLevels("1");
            recordStore.setBestScore("0");

        }

        unlockedLevels = recordStore.getUnlockedLevels();
        bestScore = recordStore.getBestScore();

        try {
            loadImages();
            this.music = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
        } catch (MediaException ignored) {
        } catch (IOException ignored) {
        } catch (Exception e) {
            System.out.println("!!!!!!!!!1111" + e);
        }

    }

    /**
     * The platform calls this when the canvas leaves the screen. Only states 5 and 11 do anything:
     * state 5 starts or stops the music to match GameState.soundOn, and state 11 stops it. Every
     * other case leaves GameState.state unchanged.
     */
    protected final void hideNotify() {
        try {
            switch (GameState.state) {
                case 3:
                    GameState.state = 3;
                    break;

                case 5:
                    GameState.state = 5;
                    if (GameState.soundOn) {
                        this.playMusic();
                        break;
                    }
                    try {
                        stopMusic();
                    } catch (Exception e) {
                    }
                    break;

                case 7:
                    GameState.state = 7;
                    break;

                case 9:
                    GameState.state = 9;
                    break;

                case 10:
                    GameState.state = 10;
                    break;

                case 11:
                    stopMusic();
                    GameState.state = 11;
                    break;

                case 13:
                    GameState.state = 13;
                    break;

                case 14:
                    GameState.state = 14;
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * loadImage returns null for a missing file instead of throwing. A later use of a null image,
     * such as the first bird's width or a font strip, throws into the catch below and skips the
     * rest of the setup, including the grid and the switch to state 0.
     */
    private void loadImages() {

        try {

            selectImage = loadImage("select.png");

            aboutUsButton = loadImage("about-us0.png");
            exitImage = loadImage("exit0.png");
            helpImage = loadImage("help0.png");
            playImage = loadImage("play0.png");

            aboutUsImage = loadImage("aboutus.jpg");

            soundOnImage = loadImage("soundon_0.png");
            sound1Image = loadImage("sound1.png");
            sound2Image = loadImage("sound2.png");
            soundOffImage = loadImage("soundoff_0.png");

            logoImage = loadImage("logo.jpg");

            boxSelected = loadImage("box_sel.png");

            splashImage = loadImage("splash.jpg");

            menuBackground = loadImage("menu.jpg");

            bgImages = new Image[1];

            bgImages[0] = loadImage("bg2.jpg");

            birdImages = new Image[8];

            for (int index = 0; index < birdImages.length; index++) {
                birdImages[index] = loadImage("bird" + index + ".png");
            }

            pankFrames = new Image[8][3];
            pankSprites = new Image[8][3];

            // The bird count also bounds this loop, which fits the eight rows of both pank arrays;
            // bird 3, frame 2 loads "pank3 (2).png".
            for (int index = 0; index < birdImages.length; index++) {
                for (int frame = 0; frame < 3; ++frame) {
                    pankFrames[index][frame] = loadImage("pank" + index + " (" + (frame + 1) + ").png");
                    pankSprites[index][frame] = loadImage("pank" + index + " (" + (frame + 1) + ").png");
                }
            }

            congratsImages = new Image[1];
            congratsImages[0] = loadImage("congrats3.png");

            gameOverImages = new Image[1];
            gameOverImages[0] = loadImage("gameover3.png");

            // Six groups of eight frames, named from two digits: group 3, frame 5 loads
            // power35.png.
            powerImages = new Image[6][];

            for (int group = 0; group < powerImages.length; group++) {

                powerImages[group] = new Image[8];

                for (int frame = 0; frame < powerImages[group].length; frame++) {
                    powerImages[group][frame] = loadImage("power" + group + frame + ".png");
                }
            }

            exitPressed = loadImage("exit1.png");
            playPressed = loadImage("play1.png");
            aboutUsPressed = loadImage("about-us1.png");
            helpPressed = loadImage("help1.png");

            backButtons = new Image[2];
            backButtons[0] = loadImage("back.png");
            backButtons[1] = loadImage("back_0.png");

            powerBackground = loadImage("power.jpg");
            helpBackground = loadImage("help.jpg");

            lockImage = loadImage("lock.png");

            arrowImages = new Image[2];
            arrowImages[0] = loadImage("arrow.png");
            arrowImages[1] = loadImage("down1.png");
            bottomImage = loadImage("bottom.png");
            congratsImage = loadImage("Congratulations.png");
           
            nestImages = new Image[1];

            nestImages[0] = loadImage("nest_1.png");

            levelImages = new Image[2];
            levelImages[0] = loadImage("level0.png");
            levelImages[1] = loadImage("level1.png");
            replayImages = new Image[2];
            replayImages[0] = loadImage("replay0.png");
            replayImages[1] = loadImage("replay1.png");

            nextLevelImages = new Image[2];
            nextLevelImages[0] = loadImage("nextlevel0.png");
            nextLevelImages[1] = loadImage("nextlevel1.png");

            menuTextImages = new Image[2];
            menuTextImages[0] = loadImage("menu_text.png");
            menuTextImages[1] = loadImage("menu_text1.png");

            continueImages = new Image[2];
            continueImages[0] = loadImage("continue0.png");
            continueImages[1] = loadImage("continue1.png");

            dialogBox = loadImage("dialogbox.jpg");



            powerLockImage = loadImage("powerlock1.png");

            gameplayLock = loadImage("gameplaylock.png");

            rightImage = loadImage("right.png");

            cannonPosition = new Vector2(0.0f, -0.75f);
            giftPosition = new Vector2(0.0f, -0.9f);

            giftPosition.kind = 1;
            cannonPosition.kind = 1;

            // The cell size comes from the first bird image: a bird 24 pixels wide gives 48/240 =
            // 0.2, plus 0.016, so each column is 0.216 units.
            screen.unitWidth = widthToUnits(birdImages[0].getWidth()) + 0.016f;
            screen.unitHeight = heightToUnits(birdImages[0].getHeight());

            gridOffsetX = -1.0f + screen.unitWidth / 2;
            startRow = 22;

            points = new Point2[COLUMNS][];
            cells = new Tile[COLUMNS][];

            for (int i = 0; i < COLUMNS; i++) {
                cells[i] = new Tile[ROWS];
                points[i] = new Point2[ROWS];

                for (int j = 0; j < ROWS; j++) {
                    points[i][j] = new Point2(0.0f, 0.0f);

                    // only the first three rows start filled with a random tile
                    if (j > 2) {
                        cells[i][j] = new Tile(0);
                    } else {
                        // Adding 1 keeps these tiles off the value 0 given to the lower rows.
                        cells[i][j] = new Tile(GameState.random.nextInt(8) + 1);
                    }

                    cells[i][j].offset = GameState.random.nextInt(MAX_OFFSET);
                }

            }
            loadFonts();

            // This runs only if nothing above threw, so a failed load leaves GameState.state as it
            // was.
            GameState.state = 0;
            unlockedLevels = recordStore.getUnlockedLevels();

        } catch (Exception ex) {
            System.out.println("err - " + ex);
        }
    }

    public static void checkSoundFlag() {
        try {
            boolean bool = GameState.soundOn;
        } catch (Exception ex) {

        }
    }

    /**
     * A player left in PREFETCHED is deallocated, closed and rebuilt from the resource before it
     * starts, and start is skipped if the player is already STARTED. With sound off nothing
     * happens, and any exception, including one from a null player, is swallowed.
     */
    public final void playMusic() {
        try {

            if (GameState.soundOn) {
                if (this.music != null && this.music.getState() == Player.PREFETCHED) {
                    this.music.deallocate();
                    this.music.close();
                    this.music = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                }
                if (this.music.getState() != Player.STARTED) {
                    this.music.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called when the MIDlet pauses and on hide in states 5 and 11; a null player or a failed stop
     * is ignored.
     */
    public final void stopMusic() {
        try {
            this.music.stop();
        } catch (Exception ex) {
        }
    }

    public static void checkSoundFlagIndex(int index) {
        try {
            boolean bool = GameState.soundOn;
        } catch (Exception ex) {

        }
    }

    // cuts each font strip into ten equally wide glyphs
    private void loadFonts() {
        this.fontImages = new Image[2][10];

        for (int strip = 0; strip < fontImages.length; strip++) {
            Image stripImage = loadImage("fontstrip" + strip + ".png");

            for (int glyph = 0; glyph < fontImages[strip].length; glyph++) {
                // Glyph g starts at width*g/10 and is width/10 wide. For a 205-pixel strip, glyph
                // 9 starts at 184 and is 20 pixels wide, so the strip's last pixel column is never
                // used; transform 0 leaves the glyph unrotated.
                fontImages[strip][glyph] = Image.createImage(stripImage, stripImage.getWidth() * glyph / fontImages[strip].length, 0, stripImage.getWidth() / fontImages[strip].length, stripImage.getHeight(), 0);
            }
        }
    }

    /**
     * The slash makes the name resolve from the jar root. On any failure the name is printed and
     * null is returned, so callers must cope with null images.
     */
    static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Exception ex) {
            System.out.println(" images    " + name);
            return null;
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Type 2 marks a release; state 3 goes to this class's menu, states 15 and 16 ignore the
     * touch, and every other state passes it to the screen.
     */
    public final void pointerReleased(int x, int y) {
        if (GameState.state != 15 && GameState.state != 16) {

            if (GameState.state == 3) {
                handleTouch(2, x, y);
            } else {
                this.screen.handlePointer(2, x, y);
            }
        }

    }

    /**
     * Type 1 marks a press and follows the same routing as pointerReleased.
     */
    public final void pointerPressed(int x, int y) {
        if (GameState.state != 15 && GameState.state != 16) {

            if (GameState.state == 3) {
                handleTouch(1, x, y);
            } else {
                this.screen.handlePointer(1, x, y);
            }
        }

    }

    /**
     * Music is retried on every frame outside state 5, so once GameState.soundOn is set it starts
     * on the next paint.
     */
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        this.screen.paint(g);
        if (GameState.state != 5) {
            try {
                this.playMusic();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs on the thread the MIDlet starts. It requests a repaint after each zero-length sleep
     * with no frame limit, and an interrupt only restarts the inner loop.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    Thread.sleep(0L);
                    this.repaint();
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    // pixel sizes to normalized units on a 240x320 screen
    static float widthToUnits(int pixels) {
        // The full 240-pixel width maps to 2.0 units: 60 pixels give 120/240 = 0.5.
        float units = pixels << 1;
        units /= 240.0F;
        return units;
    }

    /**
     * The same scale over a height of 320 pixels: 80 pixels give 160/320 = 0.5.
     */
    static float heightToUnits(int pixels) {
        float units = pixels << 1;
        units /= 320.0F;
        return units;
    }

    protected final void keyPressed(int keyCode) {
        // The game action is found before the state check; state 3 uses both the key code and the
        // action, while other states get only the raw key code.
        int gameAction = this.getGameAction(keyCode);

        if (GameState.state != 15 && GameState.state != 16) {

            if (GameState.state == 3) {
                handleGameAction(keyCode, gameAction);
            } else {
                this.screen.keyPressed(keyCode);
            }
        }

    }

    protected final void keyReleased(int keyCode) {
        // Unlike presses, releases go to the screen in every state, including 15 and 16.
        this.screen.keyReleased(keyCode);
    }

    /**
     * Fixed-position dialog for a 240x320 screen: a black 205x110 frame, a red-orange panel inset
     * by 5 pixels and a blue 56x32 Ok box. Anchor 0 places the text by its top-left corner.
     */
    public static void drawNotEnoughCoins(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(21, 90, 205, 110);
        g.setColor(204, 51, 0);
        g.fillRect(26, 95, 195, 100);
        g.setColor(51, 204, 255);
        g.fillRect(96, 150, 56, 32);
        g.setColor(0, 0, 0);
        g.drawString("Not Enough Coins.", 40, 110, 0);
        g.drawString("Ok", 110, 160, 0);
    }

    private boolean handleTouch(int eventType, int x, int y) {
        // A press (type 1) only sets the highlight. Each test overwrites the one before, so where
        // regions overlap the later test wins, and a touch outside every region leaves 0. The
        // method always returns true.
        selectedButton = 0;

        // exit
        if (isTouchInside(0.72f, -0.8f, -0.8f, 0.9f, x, y, 0.05f)) {
            selectedButton = 1;
        }
        if (isTouchInside(-0.3f, 0.45f, -0.8f, 0.9f, x, y, 0.05f)) {
            selectedButton = 2;
        }
        if (isTouchInside(0.3f, 0.0f, -0.7f, 0.9f, x, y, 0.05f)) {
            selectedButton = 3;
        }
        if (isTouchInside(-0.3f, -0.45f, -0.5f, 0.9f, x, y, 0.05f)) {
            selectedButton = 4;
        }
        // Sound
        if (isTouchInside(-0.72f, -0.8f, -0.8f, 0.9f, x, y, 0.05f)) {
            selectedButton = 5;
        }

        // act on release only
        if (eventType == 2) {
            // On release the chosen button acts and the highlight resets to 0, so no button stays
            // lit after the finger lifts.
            switch (selectedButton) {
                case 1:
                    midlet.notifyDestroyed();
                    break;
                case 2:
                    GameState.state = 9;
                    break;
                case 3:
                    GameState.state = 7;
                    break;
                case 4:
                    GameState.state = 14;
                    break;
                case 5:
                    GameState.soundOn = !GameState.soundOn;
                    break;
            }
            selectedButton = 0;
        }
        return true;
    }

    // compares in normalized units with a fixed tolerance
    private boolean isTouchInside(float buttonX, float buttonY, float buttonWidth, float buttonHeight, float x, float y, float fuzzyWidth) {
        // A hit needs x within screen.toUnitsX(buttonWidth) + 0.05 of the converted buttonX, and y
        // within screen.toUnitsY(0.9f) + 0.05 of the converted buttonY.
        if (Math.abs(x - screen.toUnitsX(buttonX)) <= screen.toUnitsX(buttonWidth) + 0.05f && Math.abs(y - screen.toUnitsY(buttonY)) <= screen.toUnitsY(0.9f) + 0.05f) {
            return true;
        }
        return false;
    }

   
    /**
     * Keyboard path for the state 3 menu: UP and DOWN move the highlight and FIRE acts on it like
     * a touch release. The difference is that a highlight of 1 starts state 9 instead of exiting,
     * and the highlight then becomes 1.
     */
    public final void handleGameAction(int keyCode, int gameAction) {
        switch (gameAction) {

            case Canvas.UP:

                // Up from 2 or below wraps to 5, and down from 5 wraps to 2. Keys cycle over 2 to 5, and
                // exit (1) is reached only by touch or key code -7.
                if (selectedButton > 2) {
                    selectedButton--;
                } else {
                    selectedButton = 5;
                }

                break;


            case Canvas.DOWN:

                if (selectedButton != 5) {
                    selectedButton++;
                } else {
                    selectedButton = 2;
                }

                break;

            case Canvas.FIRE:
                switch (selectedButton) {
                    case 1:
                    case 2:
                        GameState.state = 9;
                        selectedButton = 1;
                        break;
                    case 3:

                        GameState.state = 7;
                        break;
                    case 4:
                        GameState.state = 14;
                        break;
                    case 5:
                        GameState.soundOn = !GameState.soundOn;
                        break;
                }

                break;



        }


        // This check runs after the switch for every game action, so key code -7 ends the MIDlet
        // even if it also maps to an action.
        if (keyCode == -7) {
            this.midlet.notifyDestroyed();
        }
    }

    /**
     * The URL goes to the platform through the MIDlet; any failure is ignored and the result of
     * platformRequest is not used.
     */
    public final void openUrl(String url) {
        try {
            this.midlet.platformRequest(url);
        } catch (Exception ex) {
        }
    }
}
