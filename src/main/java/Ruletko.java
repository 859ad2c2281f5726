import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: keeps the running instance for getInstance() and shows the one game canvas.
 */
public final class Ruletko extends MIDlet {
    private static Ruletko instance;
    private RouletteCanvas canvas;

    public Ruletko() {
        // Set in the constructor, so getInstance() answers before startApp runs; a later
        // construction replaces it.
        instance = this;
    }

    public static Ruletko getInstance() {
        return instance;
    }

    protected void startApp() {
        // startApp runs again after a pause; keeping the canvas keeps its state.
        if (canvas == null) {
            canvas = new RouletteCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean bl) {
        notifyDestroyed();
    }
}
