/*
 * Runs every screen of the game on a 240 by 320 pixel canvas. Each paint call times the frame,
 * advances play by the elapsed milliseconds and draws the state that GameState.state names, while
 * the pointer and key handlers change that state and the shared CannonCanvas fields. In play the
 * gift is aimed from the bottom bar, moves one millisecond per step, bounces off the side walls,
 * and settles in the nearest empty grid cell once it touches a bird or reaches the top row.
 * Settling pops a group of three or more of one kind, or the square a bought power covers, then
 * pops every bird no longer joined to the top row for coins. The level ends when no bird remains
 * or a bird settles at row 12 or below. Layouts are kept in canvas.levelData so replay can restore
 * them, and results are saved through canvas.recordStore.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every state and runs the input of every state but the menu's (3), which CannonCanvas
 * runs itself. States: 15 loading, 0 logo, 16 splash, 3 menu, 7 help, 14 about, 9 level select,
 * 5 play, 13 power shop, 11 pause, 10 result. Positions are in units: x -1..1 left to right,
 * y 1..-1 top to bottom; images are drawn centred on them.
 */
public final class GameScreen {
    private CannonCanvas canvas;

    /**
     * Cell spacing in units: loadLevel uses it to place cell centres, and step uses it to round
     * the gift to a cell and to keep the gift half a cell from the side walls.
     */
    float unitWidth;
    float unitHeight;

    /**
     * -1 matches no state, so the first painted frame counts as a state change and sets
     * stateStart.
     */
    private int shownState = -1;
    private long stateStart;
    /**
     * Time of the current frame; pop stamps it into popTimes, and paintPlay measures the pop
     * animation against it.
     */
    private long now;

    private int score;
    private boolean won;

    // aim in degrees, 15 (right) to 165 (left); turning is 1 or -1 while LEFT or RIGHT is held
    private float aim = 90;
    private int turning;
    /**
     * While flying, step moves the gift by speedX and speedY units each millisecond; settle clears
     * the flag.
     */
    private boolean flying;
    private float speedX;
    private float speedY;

    // the bought power, -1 while none
    private int power = -1;
    private int shopSelection;
    /**
     * While set, the shop shows the coin message, and input only dismisses it.
     */
    private boolean notEnoughCoins;
    /**
     * Index of the dialog button chosen by keys; openDialog resets it to 0.
     */
    private int dialogSelection;

    /**
     * Kind and time of the bird last popped from each cell, so that paintPlay can still animate it
     * after the cell is empty.
     */
    private int[][] popKinds = new int[CannonCanvas.COLUMNS][CannonCanvas.ROWS];
    private long[][] popTimes = new long[CannonCanvas.COLUMNS][CannonCanvas.ROWS];

    public GameScreen(CannonCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Turns a unit x into pixels across 240: -1 gives 0, 0 gives 120, 1 gives 240.
     */
    float toUnitsX(float x) {
        return (x + 1) * 120;
    }

    /**
     * Turns a unit y into pixels down 320: 1 gives 0, -0.9 gives 304, -1 gives 320.
     */
    float toUnitsY(float y) {
        return (1 - y) * 160;
    }

    private void draw(Graphics g, Image image, float x, float y) {
        g.drawImage(image, (int) toUnitsX(x), (int) toUnitsY(y), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * True when the pixel lies in the image's rectangle centred on the unit position; the back
     * button at (0.72, -0.8), for example, is centred near pixel (206, 288).
     */
    private boolean isInside(Image image, float x, float y, int px, int py) {
        return Math.abs(px - toUnitsX(x)) <= image.getWidth() / 2 && Math.abs(py - toUnitsY(y)) <= image.getHeight() / 2;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void showMenu() {
        canvas.selectedButton = 2;
        GameState.state = 3;
    }

    private void openDialog(int state) {
        dialogSelection = 0;
        GameState.state = state;
    }

    public void paint(Graphics g) {
        // The cap of 50 ms means the first frame, while now is still 0, or a long stall advances
        // play by at most 50 ms.
        int elapsed = (int) Math.min(System.currentTimeMillis() - now, 50);
        now = System.currentTimeMillis();
        // counter ticks every 40 ms and drives the idle hop; activeFrame cycles 0..7 every 100 ms
        // and animates the powers.
        canvas.counter = (int) (now / 40);
        canvas.activeFrame = (int) (now / 100 % 8);
        // Any state change restarts stateStart, which times the 2000 ms logo and splash screens.
        if (shownState != GameState.state) {
            shownState = GameState.state;
            stateStart = now;
        }
        switch (GameState.state) {
            case 0:
                draw(g, canvas.logoImage, 0, 0);
                if (now - stateStart > 2000) {
                    GameState.state = 16;
                }
                break;
            case 16:
                draw(g, canvas.splashImage, 0, 0);
                if (now - stateStart > 2000) {
                    showMenu();
                }
                break;
            case 3:
                paintMenu(g);
                break;
            case 7:
                draw(g, canvas.helpBackground, 0, 0);
                paintBack(g);
                break;
            case 14:
                draw(g, canvas.aboutUsImage, 0, 0);
                paintBack(g);
                break;
            case 9:
                paintLevels(g);
                paintBack(g);
                break;
            // Only play advances the aim and the gift, so they stay frozen in pause, result and
            // shop.
            case 5:
                step(elapsed);
                paintPlay(g);
                break;
            // Result and pause draw their dialog over the frozen play field.
            case 10:
            case 11:
                paintPlay(g);
                paintDialog(g);
                break;
            case 13:
                paintShop(g);
                paintBack(g);
                if (notEnoughCoins) {
                    CannonCanvas.drawNotEnoughCoins(g);
                }
                break;
        }
    }

    // the 3x3 grid of level boxes (index 0..8), shared by the power shop's 3x2 grid
    private float boxX(int index) {
        // Index % 3 picks the column, giving x -0.6, 0 or 0.6; index 4 sits at x 0.
        return (index % 3 - 1) * 0.6f;
    }

    private float boxY(int index) {
        // index / 3 is integer division done before the scaling, so rows sit at y 0.5, 0.05 and
        // -0.4, and index 4 is at 0.05.
        return 0.5f - index / 3 * 0.45f;
    }

    /**
     * Returns the first of the first count boxes whose rectangle, sized like the given image,
     * holds the pixel, or -1 if none does.
     */
    private int boxAt(Image box, int count, int x, int y) {
        for (int index = 0; index < count; index++) {
            if (isInside(box, boxX(index), boxY(index), x, y)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Draws the decimal digits rightwards from a top-left pixel, each spaced by the width of glyph
     * 0; 120 draws glyphs 1, 2 and 0.
     */
    private void drawNumber(Graphics g, Image[] glyphs, int value, int x, int y) {
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            g.drawImage(glyphs[digits.charAt(i) - '0'], x + i * glyphs[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Level n sits in box n - 1. The selected level is highlighted, and it shows its pressed image
     * while a pointer press holds buttonFlags[0].
     */
    private void paintLevels(Graphics g) {
        for (int level = 1; level <= 9; level++) {
            float x = boxX(level - 1);
            float y = boxY(level - 1);
            if (level == canvas.selectedButton) {
                draw(g, canvas.boxSelected, x, y);
            }
            draw(g, canvas.levelImages[canvas.buttonFlags[0] && level == canvas.selectedButton ? 1 : 0], x, y);
            draw(g, canvas.fontImages[0][level], x, y);
            // Levels above unlockedLevels get a lock and levels below it a tick, so the newest
            // unlocked level gets neither.
            if (level > canvas.unlockedLevels) {
                draw(g, canvas.lockImage, x, y);
            } else if (level < canvas.unlockedLevels) {
                draw(g, canvas.rightImage, x + 0.15f, y - 0.1f);
            }
        }
    }

    private void paintPlay(Graphics g) {
        draw(g, canvas.bgImages[0], 0, 0);
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                Tile tile = canvas.cells[c][r];
                Point2 point = canvas.points[c][r];
                if (tile.kind > 0) {
                    // the idle hop: one pixel up for 5 ticks of every 99
                    int hop = (canvas.counter + tile.offset) % CannonCanvas.MAX_OFFSET < 5 ? 1 : 0;
                    g.drawImage(canvas.birdImages[tile.kind - 1], (int) toUnitsX(point.x), (int) toUnitsY(point.y) - hop, Graphics.HCENTER | Graphics.VCENTER);
                } else if (now - popTimes[c][r] < 300) {
                    draw(g, canvas.pankSprites[popKinds[c][r] - 1][(int) (now - popTimes[c][r]) / 100], point.x, point.y);
                }
            }
        }
        draw(g, canvas.bottomImage, 0, -0.9f);
        drawNumber(g, canvas.fontImages[0], score, 50, 296);
        drawNumber(g, canvas.fontImages[1], canvas.coins, 140, 296);
        // The power button shows the lock until a power is bought, then animates until that power
        // is used.
        draw(g, power < 0 ? canvas.gameplayLock : canvas.powerImages[power][canvas.activeFrame], -0.8f, -0.9f);
        draw(g, canvas.menuTextImages[0], 0.8f, -0.9f);
        Vector2 cannon = canvas.cannonPosition;
        Vector2 gift = canvas.giftPosition;
        draw(g, canvas.nestImages[0], cannon.x, cannon.y);
        if (cannon.kind > 0) {
            draw(g, canvas.birdImages[cannon.kind - 1], cannon.x, cannon.y);
        }
        // The arrow is offset cos/4 units across and sin*3/16 units up, which is 30 pixels on
        // either axis, so it stays 30 pixels from the gift in the aim direction; at 90 degrees it
        // sits straight above.
        double radians = Math.toRadians(aim);
        draw(g, canvas.arrowImages[0], gift.x + (float) Math.cos(radians) / 4, gift.y + (float) Math.sin(radians) * 3 / 16);
        draw(g, canvas.birdImages[gift.kind - 1], gift.x, gift.y);
    }

    private void paintShop(Graphics g) {
        draw(g, canvas.powerBackground, 0, 0);
        for (int i = 0; i < 6; i++) {
            float x = boxX(i);
            float y = boxY(i);
            if (i == shopSelection) {
                draw(g, canvas.selectImage, x, y);
            }
            draw(g, canvas.powerImages[i][canvas.activeFrame], x, y);
            // The price 10 * (i + 1) is the one buy charges, drawn 20 pixels left of the box
            // centre and 26 pixels below it.
            drawNumber(g, canvas.fontImages[1], 10 * (i + 1), (int) toUnitsX(x) - 20, (int) toUnitsY(y) + 26);
            // Power i stays locked until more than i levels are unlocked; the tick marks the power
            // bought and not yet used.
            if (i >= canvas.unlockedLevels) {
                draw(g, canvas.powerLockImage, x, y);
            } else if (i == power) {
                draw(g, canvas.rightImage, x + 0.15f, y - 0.1f);
            }
        }
    }

    // power i costs 10 * (i + 1) coins and is locked while i >= unlockedLevels
    private void buy(int index) {
        // A locked power is ignored, with no message.
        if (index >= canvas.unlockedLevels) {
            return;
        }
        // Too few coins only sets the flag and leaves the shop open; power 1 costs 20, so 15 coins
        // are refused.
        if (canvas.coins < 10 * (index + 1)) {
            notEnoughCoins = true;
        } else {
            // Buying replaces any power not yet used and returns straight to play.
            canvas.coins -= 10 * (index + 1);
            power = index;
            GameState.state = 5;
        }
    }

    /**
     * Returns the canvas's own image arrays from top to bottom, with the menu button always last,
     * so act can tell them apart by identity. Next level is offered only after a win below stage
     * 9.
     */
    private Image[][] dialogButtons() {
        if (GameState.state == 11) {
            return new Image[][] {canvas.continueImages, canvas.menuTextImages};
        }
        if (won && canvas.stage < 9) {
            return new Image[][] {canvas.replayImages, canvas.nextLevelImages, canvas.menuTextImages};
        }
        return new Image[][] {canvas.replayImages, canvas.menuTextImages};
    }

    /**
     * Buttons are spaced 0.25 units apart from y -0.05, which puts them at pixels 168, 208 and
     * 248.
     */
    private float dialogY(int index) {
        return -0.05f - index * 0.25f;
    }

    private void paintDialog(Graphics g) {
        draw(g, canvas.dialogBox, 0, 0);
        if (GameState.state == 10) {
            // A win at stage 9 shows its own title; the score and the best score follow at fixed
            // pixels.
            draw(g, won ? (canvas.stage == 9 ? canvas.congratsImage : canvas.congratsImages[0]) : canvas.gameOverImages[0], 0, 0.55f);
            drawNumber(g, canvas.fontImages[0], score, 80, 94);
            drawNumber(g, canvas.fontImages[0], canvas.bestScore, 80, 118);
        }
        Image[][] buttons = dialogButtons();
        for (int i = 0; i < buttons.length; i++) {
            // A button shows frame 1 while a pointer presses it or while the keys select it.
            draw(g, buttons[i][canvas.buttonFlags[i] || i == dialogSelection ? 1 : 0], 0, dialogY(i));
        }
    }

    /**
     * Continue resumes the paused game as it was, replay reloads the stored layout, next level
     * generates a new one, and any other button (the menu) goes to the menu.
     */
    private void act(Image[] button) {
        if (button == canvas.continueImages) {
            GameState.state = 5;
        } else if (button == canvas.replayImages) {
            loadLevel();
        } else if (button == canvas.nextLevelImages) {
            startLevel(canvas.stage + 1);
        } else {
            showMenu();
        }
    }

    // a new random layout of rows 0..level+1, kept in levelData for replay
    private void startLevel(int level) {
        canvas.stage = level;
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                // Each cell gets a random hop offset, so the birds do not all hop together.
                canvas.cells[c][r].offset = GameState.random.nextInt(CannonCanvas.MAX_OFFSET);
                // Rows up to level + 1 are filled with kinds 1..8, so level 1 fills rows 0, 1 and
                // 2; levelData is indexed c * ROWS + r.
                canvas.levelData[c * CannonCanvas.ROWS + r] = (byte) (r <= level + 1 ? GameState.random.nextInt(8) + 1 : 0);
            }
        }
        loadLevel();
    }

    /**
     * Restores the layout from levelData and resets score and gift, leaving coins, power and
     * unlocks untouched, then enters play.
     */
    private void loadLevel() {
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                canvas.cells[c][r].kind = canvas.levelData[c * CannonCanvas.ROWS + r];
                // Cell centres are recomputed on each load: columns step right from gridOffsetX
                // and rows step down from gridOffsetY.
                canvas.points[c][r].x = canvas.gridOffsetX + c * unitWidth;
                canvas.points[c][r].y = canvas.gridOffsetY - r * unitHeight;
            }
        }
        score = 0;
        flying = false;
        canvas.giftPosition.x = 0;
        canvas.giftPosition.y = -0.9f;
        // Gift and cannon take kinds that are still on the grid, so every shot has a bird it can
        // match.
        canvas.giftPosition.kind = randomKind();
        canvas.cannonPosition.kind = randomKind();
        GameState.state = 5;
    }

    /**
     * Cells out of range count as empty, which lets step, settle and mark probe neighbours past
     * the edges.
     */
    private boolean isOccupied(int c, int r) {
        return c >= 0 && c < CannonCanvas.COLUMNS && r >= 0 && r < CannonCanvas.ROWS && canvas.cells[c][r].kind > 0;
    }

    // the kind of a random bird on the grid, 0 once the grid is empty
    private int randomKind() {
        int birds = 0;
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                birds += isOccupied(c, r) ? 1 : 0;
            }
        }
        // One occupied cell is picked uniformly, so each kind is chosen in proportion to how many
        // birds of it remain.
        int pick = birds > 0 ? GameState.random.nextInt(birds) : 0;
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                // pick is tested before it is decremented: with pick 1, the first occupied cell
                // fails and the second is returned.
                if (isOccupied(c, r) && pick-- == 0) {
                    return canvas.cells[c][r].kind;
                }
            }
        }
        // settle treats this 0 as the level being won.
        return 0;
    }

    /**
     * dx grows to the right and dy grows upwards, both in pixels from the gift.
     */
    private void aimAt(int x, int y) {
        float dx = x - toUnitsX(canvas.giftPosition.x);
        float dy = toUnitsY(canvas.giftPosition.y) - y;
        double best = -Double.MAX_VALUE;
        // CLDC has no atan2: the degree whose direction is closest wins
        for (int degrees = 15; degrees <= 165; degrees++) {
            double radians = Math.toRadians(degrees);
            // The projection is largest for the angle in range nearest the touch, so a touch below
            // the gift ends at one end of the range. Tapping (120, 100) with the gift at (120,
            // 304) gives dx 0, dy 204 and an aim of 90.
            double along = dx * Math.cos(radians) + dy * Math.sin(radians);
            if (along > best) {
                best = along;
                aim = degrees;
            }
        }
    }

    private void shoot() {
        // A new shot is ignored while one is flying.
        if (!flying) {
            flying = true;
            double radians = Math.toRadians(aim);
            // 0.4 pixels a millisecond
            speedX = (float) Math.cos(radians) * 0.4f / 120;
            speedY = (float) Math.sin(radians) * 0.4f / 160;
        }
    }

    // moves the gift one millisecond at a time
    private void step(int elapsed) {
        // Aim turns 0.1 degree a millisecond while a key is held, which is 5 degrees in a capped
        // 50 ms frame, and stays within 15..165.
        aim = Math.max(15, Math.min(165, aim + turning * elapsed * 0.1f));
        Vector2 gift = canvas.giftPosition;
        // The loop stops as soon as settle clears flying, so a settled gift moves no further in
        // that frame.
        for (int ms = 0; ms < elapsed && flying; ms++) {
            gift.x += speedX;
            gift.y += speedY;
            // The gift bounces half a cell from either side; requiring outward motion keeps it
            // from flipping back while it is still past the edge.
            if (Math.abs(gift.x) > 1 - unitWidth / 2 && gift.x * speedX > 0) {
                speedX = -speedX;
            }
            // Both values round to the nearest cell; only the column is clamped, so the r <= 0
            // test can still detect the top.
            int c = clamp((int) Math.floor((gift.x - canvas.gridOffsetX) / unitWidth + 0.5f), 0, CannonCanvas.COLUMNS - 1);
            int r = (int) Math.floor((canvas.gridOffsetY - gift.y) / unitHeight + 0.5f);
            // The gift settles on reaching row 0 or above, or when its cell or a neighbour in any
            // of the four directions holds a bird.
            if (r <= 0 || isOccupied(c, r) || isOccupied(c - 1, r) || isOccupied(c + 1, r) || isOccupied(c, r - 1) || isOccupied(c, r + 1)) {
                settle();
            }
        }
    }

    private void settle() {
        flying = false;
        Vector2 gift = canvas.giftPosition;
        int column = 0;
        int row = 0;
        // Distances are compared in pixels, with units scaled by 120 and 160, and only empty cells
        // are considered.
        float nearest = Float.MAX_VALUE;
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                float dx = (canvas.points[c][r].x - gift.x) * 120;
                float dy = (canvas.points[c][r].y - gift.y) * 160;
                if (!isOccupied(c, r) && dx * dx + dy * dy < nearest) {
                    nearest = dx * dx + dy * dy;
                    column = c;
                    row = r;
                }
            }
        }
        canvas.cells[column][row].kind = gift.kind;

        boolean[][] hit = new boolean[CannonCanvas.COLUMNS][CannonCanvas.ROWS];
        // count starts at 3, so a power always pops its square.
        int count = 3;
        if (power >= 0) {
            for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
                for (int r = 0; r < CannonCanvas.ROWS; r++) {
                    // Power p clears a square reaching p + 1 cells in each direction, so power 0
                    // covers 3x3 and power 1 covers 5x5; pop skips the empty cells in it.
                    hit[c][r] = Math.abs(c - column) <= power + 1 && Math.abs(r - row) <= power + 1;
                }
            }
            // A power is used up by a single shot.
            power = -1;
        } else {
            count = mark(hit, column, row, gift.kind);
        }
        // A group needs three birds, counting the new one, and each bird popped scores 10.
        if (count >= 3) {
            pop(hit, true, 10);
        }
        // Kind 0 lets mark follow birds of any kind from each top-row cell, so every bird still
        // hanging from the top gets marked.
        boolean[][] held = new boolean[CannonCanvas.COLUMNS][CannonCanvas.ROWS];
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            mark(held, c, 0, 0);
        }
        // Unmarked birds have fallen off: each scores 20 and adds a coin, so two loose birds give
        // 40 points and 2 coins.
        canvas.coins += pop(held, false, 20);

        gift.x = 0;
        gift.y = -0.9f;
        gift.kind = canvas.cannonPosition.kind;
        canvas.cannonPosition.kind = randomKind();
        if (canvas.cannonPosition.kind == 0) {
            won = true;
            // A win unlocks the next level, never lowering the count or passing 9, and saves it;
            // winning stage 3 with 3 unlocked makes 4.
            canvas.unlockedLevels = Math.min(9, Math.max(canvas.unlockedLevels, canvas.stage + 1));
            canvas.recordStore.setUnlockedLevels(String.valueOf(canvas.unlockedLevels));
        } else if (row >= 12) {
            won = false;
        } else {
            return;
        }
        // The best score is saved only when beaten, and then the result dialog opens.
        if (score > canvas.bestScore) {
            canvas.bestScore = score;
            canvas.recordStore.setBestScore(String.valueOf(score));
        }
        openDialog(10);
    }

    // marks the birds joined to (c, r), of that kind or of any kind for 0, and counts them
    private int mark(boolean[][] marks, int c, int r, int kind) {
        // The walk stops at empty or out-of-range cells, at cells already marked, and, when kind
        // is above 0, at other kinds, so each bird is counted once; the recursion grows as deep as
        // the group is large.
        if (!isOccupied(c, r) || marks[c][r] || (kind > 0 && canvas.cells[c][r].kind != kind)) {
            return 0;
        }
        marks[c][r] = true;
        return 1 + mark(marks, c - 1, r, kind) + mark(marks, c + 1, r, kind) + mark(marks, c, r - 1, kind) + mark(marks, c, r + 1, kind);
    }

    // pops the birds whose mark is the given one, shown by their pank frames, and counts them
    private int pop(boolean[][] marks, boolean marked, int points) {
        int count = 0;
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                // With marked true the marked birds pop, and with false the unmarked ones do.
                if (isOccupied(c, r) && marks[c][r] == marked) {
                    popKinds[c][r] = canvas.cells[c][r].kind;
                    // Stamping now starts the 300 ms pank animation in paintPlay.
                    popTimes[c][r] = now;
                    canvas.cells[c][r].kind = 0;
                    score += points;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Selection numbers are 2 play, 3 help, 4 about, 1 exit and 5 sound, and the selected button
     * shows its pressed image. Their pixel centres are play (84, 88), help (156, 160), about (84,
     * 232), exit (206, 288) and sound (34, 288).
     */
    private void paintMenu(Graphics g) {
        int selected = canvas.selectedButton;
        draw(g, canvas.menuBackground, 0, 0);
        draw(g, selected == 2 ? canvas.playPressed : canvas.playImage, -0.3f, 0.45f);
        draw(g, selected == 3 ? canvas.helpPressed : canvas.helpImage, 0.3f, 0);
        draw(g, selected == 4 ? canvas.aboutUsPressed : canvas.aboutUsButton, -0.3f, -0.45f);
        draw(g, selected == 1 ? canvas.exitPressed : canvas.exitImage, 0.72f, -0.8f);
        if (GameState.soundOn) {
            draw(g, selected == 5 ? canvas.sound1Image : canvas.soundOnImage, -0.72f, -0.8f);
        } else {
            draw(g, selected == 5 ? canvas.sound2Image : canvas.soundOffImage, -0.72f, -0.8f);
            // While sound is off, every menu frame stops the music.
            canvas.stopMusic();
        }
    }

    // back button, shown in help, about, level select and the power shop
    private void paintBack(Graphics g) {
        // The back button takes the exit button's place and shows as pressed while buttonFlags[4]
        // is set.
        draw(g, canvas.backButtons[canvas.buttonFlags[4] ? 1 : 0], 0.72f, -0.8f);
    }

    private void goBack() {
        // Back from the shop resumes play; every other screen returns to the menu with play
        // selected.
        if (GameState.state == 13) {
            GameState.state = 5;
        } else {
            showMenu();
        }
    }

    // type 1 is a press, 2 a release
    public void handlePointer(int type, int x, int y) {
        // Back counts only on the screens that show it, and not while the shop's coin message is
        // up.
        int state = GameState.state;
        boolean onBack = isInside(canvas.backButtons[0], 0.72f, -0.8f, x, y) && (state == 7 || state == 14 || state == 9 || state == 13 && !notEnoughCoins);
        // Every event clears all the pressed flags, so a release drops the pressed images.
        for (int i = 0; i < 5; i++) {
            canvas.buttonFlags[i] = false;
        }
        // A press on back shows it pressed, and a release there acts on it.
        canvas.buttonFlags[4] = type == 1 && onBack;
        if (type == 2 && onBack) {
            goBack();
        } else if (state == 9) {
            // A press selects the touched level and shows it pressed; a release starts it only if
            // it is unlocked, so a locked level is just selected.
            int level = boxAt(canvas.levelImages[0], 9, x, y) + 1;
            if (level > 0) {
                canvas.selectedButton = level;
                canvas.buttonFlags[0] = type == 1;
            }
            if (type == 2 && level > 0 && level <= canvas.unlockedLevels) {
                startLevel(level);
            }
        } else if (state == 13 && notEnoughCoins) {
            // the Ok button of drawNotEnoughCoins
            notEnoughCoins = !(type == 2 && x >= 96 && x <= 152 && y >= 150 && y <= 182);
        } else if (state == 13) {
            // A press moves the shop cursor; a release on a box buys that power.
            int index = boxAt(canvas.powerImages[0][0], 6, x, y);
            if (index >= 0) {
                shopSelection = index;
                if (type == 2) {
                    buy(index);
                }
            }
        } else if (state == 10 || state == 11) {
            // A press shows the touched button pressed, and its release runs it.
            Image[][] buttons = dialogButtons();
            for (int i = 0; i < buttons.length; i++) {
                if (isInside(buttons[i][0], 0, dialogY(i), x, y)) {
                    canvas.buttonFlags[i] = type == 1;
                    if (type == 2) {
                        act(buttons[i]);
                    }
                }
            }
        } else if (state == 5) {
            // A press on the power button opens the shop and a press on the pause button opens the
            // pause dialog; anywhere else a press aims and a release shoots, so one tap aims and
            // then fires.
            if (isInside(canvas.gameplayLock, -0.8f, -0.9f, x, y)) {
                if (type == 1) {
                    GameState.state = 13;
                }
            } else if (isInside(canvas.menuTextImages[0], 0.8f, -0.9f, x, y)) {
                if (type == 1) {
                    openDialog(11);
                }
            } else if (type == 1) {
                aimAt(x, y);
            } else {
                shoot();
            }
        }
    }

    public void keyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        // UP and DOWN move by 3, one row of the 3-wide box grids, while LEFT and RIGHT move by 1.
        int move = action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : action == Canvas.UP ? -3 : action == Canvas.DOWN ? 3 : 0;
        switch (GameState.state) {
            case 7:
            case 14:
                if (keyCode == -7 || action == Canvas.FIRE) {
                    goBack();
                }
                break;
            case 9:
                if (keyCode == -7) {
                    goBack();
                } else if (action == Canvas.FIRE && canvas.selectedButton >= 1 && canvas.selectedButton <= canvas.unlockedLevels) {
                    startLevel(canvas.selectedButton);
                } else if (move != 0) {
                    // The selection stays within 1..unlockedLevels: with 4 unlocked, DOWN from 2
                    // gives 5, which is clamped to 4.
                    canvas.selectedButton = clamp(canvas.selectedButton + move, 1, canvas.unlockedLevels);
                }
                break;
            case 13:
                if (notEnoughCoins) {
                    // While the coin message shows, FIRE dismisses it and every other key is
                    // ignored.
                    notEnoughCoins = action != Canvas.FIRE;
                } else if (keyCode == -7) {
                    goBack();
                } else if (action == Canvas.FIRE) {
                    buy(shopSelection);
                } else {
                    // The cursor can rest on a locked power, which buy then ignores.
                    shopSelection = clamp(shopSelection + move, 0, 5);
                }
                break;
            case 10:
            case 11:
                Image[][] buttons = dialogButtons();
                if (action == Canvas.FIRE) {
                    act(buttons[dialogSelection]);
                } else {
                    // move / 3 lets UP and DOWN step one button, while LEFT and RIGHT give -1 / 3
                    // and 1 / 3, both 0.
                    dialogSelection = clamp(dialogSelection + move / 3, 0, buttons.length - 1);
                }
                break;
            case 5:
                if (keyCode == -6) {
                    GameState.state = 13;
                } else if (keyCode == -7) {
                    openDialog(11);
                } else if (action == Canvas.FIRE) {
                    shoot();
                } else if (move == 1 || move == -1) {
                    // LEFT turns the aim toward 165, which is left, and RIGHT turns it toward 15;
                    // UP and DOWN do nothing in play.
                    turning = -move;
                }
                break;
        }
    }

    /**
     * Releasing any key stops the turning.
     */
    public void keyReleased(int keyCode) {
        turning = 0;
    }
}
