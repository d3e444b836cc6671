/*
 * Hands the MIDlet lifecycle to one GameCanvas built in the constructor. startApp starts the
 * canvas only once initialized is set, then makes it the current screen. pauseApp calls the
 * canvas's hideNotify, and destroyApp signals notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point of the application; passes the MIDlet lifecycle on to the game canvas.
 */
public class MainMid extends MIDlet {

	private GameCanvas canvas = null;
	
	boolean initialized = false;
	
	Display display;
	


	public MainMid() {
		initialized = false;
		this.display = Display.getDisplay(this);
		this.canvas = new GameCanvas(this);
		this.initialized = true;
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	protected void pauseApp() {
		this.canvas.hideNotify();
	}

	protected void startApp() throws MIDletStateChangeException {
		if (this.initialized) {
			this.canvas.start();
		}
		display.setCurrent(this.canvas);
	}

}
