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

    float unitWidth;
    float unitHeight;

    private int shownState = -1;
    private long stateStart;

    public GameScreen(CannonCanvas canvas) {
        this.canvas = canvas;
    }

    float toUnitsX(float x) {
        return (x + 1) * 120;
    }

    float toUnitsY(float y) {
        return (1 - y) * 160;
    }

    private void draw(Graphics g, Image image, float x, float y) {
        g.drawImage(image, (int) toUnitsX(x), (int) toUnitsY(y), Graphics.HCENTER | Graphics.VCENTER);
    }

    private boolean isInside(Image image, float x, float y, int px, int py) {
        return Math.abs(px - toUnitsX(x)) <= image.getWidth() / 2 && Math.abs(py - toUnitsY(y)) <= image.getHeight() / 2;
    }

    private void showMenu() {
        canvas.selectedButton = 2;
        GameState.state = 3;
    }

    public void paint(Graphics g) {
        long now = System.currentTimeMillis();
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
        }
    }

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
            canvas.stopMusic();
        }
    }

    // back button, shown in help, about, level select and the power shop
    private void paintBack(Graphics g) {
        draw(g, canvas.backButtons[canvas.buttonFlags[4] ? 1 : 0], 0.72f, -0.8f);
    }

    private void goBack() {
        if (GameState.state == 13) {
            GameState.state = 5;
        } else {
            showMenu();
        }
    }

    public void handlePointer(int type, int x, int y) {
        boolean onBack = isInside(canvas.backButtons[0], 0.72f, -0.8f, x, y);
        switch (GameState.state) {
            case 7:
            case 14:
                if (type == 2 && onBack) {
                    goBack();
                }
                break;
        }
        canvas.buttonFlags[4] = type == 1 && onBack;
    }

    public void keyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        switch (GameState.state) {
            case 7:
            case 14:
                if (keyCode == -7 || action == Canvas.FIRE) {
                    goBack();
                }
                break;
        }
    }

    public void keyReleased(int keyCode) {
    }
}
