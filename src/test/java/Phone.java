import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game as a player has it: started through Ruletko in MicroEmulator (headless, the phone
 * stand-in, an in-memory record store), its keys pressed, its state read.
 */
final class Phone {
    static final int KEY_0 = 48;
    static final int KEY_1 = 49;
    static final int KEY_2 = 50;
    static final int KEY_3 = 51;
    static final int KEY_4 = 52;
    static final int KEY_5 = 53;
    static final int KEY_6 = 54;
    static final int KEY_8 = 56;
    static final int KEY_STAR = 42;

    final RouletteCanvas canvas;

    /**
     * Waits for a canvas other than previous, so a restart does not take the old canvas that is
     * still showing.
     */
    private Phone(RouletteCanvas previous) throws Exception {
        // A cold start of the emulator can be slow, hence the long limit.
        long end = System.currentTimeMillis() + 20000;
        Object current = null;
        while (System.currentTimeMillis() < end) {
            if (Ruletko.getInstance() != null) {
                current = Display.getDisplay(Ruletko.getInstance()).getCurrent();
                if (current instanceof RouletteCanvas && current != previous) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        if (!(current instanceof RouletteCanvas) || current == previous) {
            throw new AssertionError("the game did not start");
        }
        canvas = (RouletteCanvas) current;
    }

    static Phone start() throws Exception {
        // With the system class loader, Ruletko here is the same class the emulator runs, so
        // getInstance() sees the running MIDlet.
        Headless.main(new String[] {"-d", "ruletko/device.xml", "--appclassloader", "system", "Ruletko"});
        return new Phone(null);
    }

    /** A started game taken from the main menu's item n through name entry into a match. */
    static Phone startMatch(int item) throws Exception {
        Phone phone = start();
        phone.steadyDice();
        phone.openMenu(item);
        phone.enterName();
        phone.awaitPersonsTurn();
        return phone;
    }

    /** The game started again in the same emulator, on the same record store. */
    Phone restart() throws Exception {
        // Common keeps its instance private, so reflection reaches it to launch the MIDlet again.
        Field field = Common.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((Common) field.get(null)).initMIDlet(true);
        return new Phone(canvas);
    }

    /**
     * A key held for a few update steps, then let go, as a thumb does; held longer while the
     * update steps are slow, as on a cold start, so that one of them sees it.
     */
    void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        long pressed = System.currentTimeMillis();
        display.keyPressed(key);
        // Holds the key until an update step has begun after the press, so a slow loop still sees
        // it.
        await("an update step", 10000, () -> ((Long) get("lastTickTime")).longValue() > pressed);
        // 150 ms held and 150 ms released, so presses in a row read as separate presses.
        Thread.sleep(150);
        display.keyReleased(key);
        Thread.sleep(150);
    }

    void press(int key, int times) throws Exception {
        for (int i = 0; i < times; ++i) {
            press(key);
        }
    }

    Object get(String name) throws Exception {
        // Fields are found by name; a renamed field fails here with NoSuchFieldException.
        Field field = RouletteCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    int num(String name) throws Exception {
        // Taken as a Number, so byte, short, int or long fields all read.
        return ((Number) get(name)).intValue();
    }

    boolean is(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) throws Exception {
        Field field = RouletteCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void await(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // Names the screen and whatever covers it, to show where the wait stuck.
                throw new AssertionError("timed out waiting for " + what + " on screen " + num("screenState")
                        + (is("messageVisible") ? " with a message" : "") + (is("showingSprite") ? " with a shot" : "")
                        + (is("uiDirty") ? " behind the curtain" : ""));
            }
            Thread.sleep(20);
        }
    }

    /** Waits until screen n shows with the curtain open. */
    void awaitScreen(int n) throws Exception {
        await("screen " + n, 30000, () -> num("screenState") == n && !is("uiDirty"));
    }

    /** Waits until a person's turn can take keys: the prompt closed and nothing moving. */
    void awaitPersonsTurn() throws Exception {
        await("a person's turn", 30000, () -> num("screenState") == 3 && !is("uiDirty") && !is("starTurn")
                && !is("messageVisible") && !is("showingSprite") && !is("celebrating"));
    }

    /** Waits until the star's turn has loaded, the computer's side of игра and дуэль. */
    void awaitStarsTurn() throws Exception {
        await("the star's turn", 30000, () -> is("starTurn") && num("screenState") == 3 && !is("uiDirty"));
    }

    /** On a person's turn: the person survives the pull and the star dies on the next one. */
    void beatTheStar() throws Exception {
        awaitPersonsTurn();
        set("bulletsLeft", 1);
        press(KEY_5);
        awaitStarsTurn();
        await("the celebration", 40000, () -> is("celebrating"));
    }

    /** Opens carousel item n of the main menu with 5. */
    void openMenu(int item) throws Exception {
        awaitScreen(2);
        // The carousel wraps, so this ends only for an item from 0 to 5.
        while (num("menuSelection") != item) {
            press(KEY_6);
        }
        press(KEY_5);
    }

    /** Types one character on the top row of the name entry, then confirms the name. */
    void enterName() throws Exception {
        awaitScreen(5);
        press(KEY_2, 4);
        press(KEY_5);
        press(KEY_8, 4);
        press(KEY_5);
    }

    /**
     * A random source whose draws never end in 0 or 5, so the star always pulls with '*', and
     * whose draws alternate so that a redraw that must differ from the last one ends.
     */
    void steadyDice() throws Exception {
        set("random", new Random() {
            private int count;

            public int nextInt() {
                // Draws run 1, 2, 6, 7, 11, 12: always 1 or 2 modulo 5, and never the same twice
                // in a row.
                return 5 * (count / 2) + 1 + count++ % 2;
            }
        });
    }
}
