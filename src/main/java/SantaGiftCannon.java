/*
 * MIDlet entry point: on its first start it builds the CannonCanvas, shows it and runs it on a new
 * thread, and when paused it stops the background music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SantaGiftCannon extends MIDlet {

	private CannonCanvas gameCanvas;

	public boolean gamestart;

	public void startApp() {
		try {
			// The flag stops a later startApp, after a pause, from building a second canvas and
			// render thread.
			if (!this.gamestart) {
				this.gameCanvas = new CannonCanvas(this);
				Display.getDisplay(this).setCurrent(this.gameCanvas);
				new Thread(this.gameCanvas).start();
				this.gamestart = true;
			}
		} catch (Exception ex) {
		}
	}

	protected void pauseApp() {
		try {
			// Each case keeps the current state.
			switch (GameState.state) {
				case 3:
					GameState.state = 3;
					break;
				case 5:
					GameState.state = 5;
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
			try {
				this.gameCanvas.stopMusic();
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}
	}

	protected void destroyApp(boolean unconditional) {
	}

}
