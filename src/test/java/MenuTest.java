/*
 * Main-menu behaviour through Phone: the six-item carousel wrapping, the settings page with its
 * bounds and its persistence across a restart on the same record store, topic pages that return to
 * their topic, and the exit question.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void carouselWrapsAtBothEnds() throws Exception {
        Phone phone = Phone.start();
        phone.awaitScreen(2);
        phone.press(Phone.KEY_4);
        // 4 from item 0 wraps to item 5, and 6 from 5 wraps back to 0; 8 also steps forward.
        assertEquals(5, phone.num("menuSelection"));
        phone.press(Phone.KEY_6);
        assertEquals(0, phone.num("menuSelection"));
        phone.press(Phone.KEY_8);
        assertEquals(1, phone.num("menuSelection"));
    }

    @Test
    public void settingsAreSavedAndShownAfterANewStart() throws Exception {
        Phone phone = Phone.start();
        phone.openMenu(3);
        phone.awaitScreen(6);
        assertEquals(0, phone.num("subScreen"));
        assertEquals(5, phone.num("volumeLevel"));
        phone.press(Phone.KEY_6, 6);
        // Level 5 plus six presses stops at 10, not 11, and volume is ten times the level; eleven
        // presses of 4 then stop at 0.
        assertEquals(10, phone.num("volumeLevel"));
        assertEquals(100, phone.num("volume"));
        phone.press(Phone.KEY_4, 11);
        assertEquals(0, phone.num("volumeLevel"));
        phone.press(Phone.KEY_6, 3);
        phone.press(Phone.KEY_8);
        // After 8, presses of 6 no longer raise the level but turn vibrationEnabled off.
        phone.press(Phone.KEY_6);
        assertFalse(phone.is("vibrationEnabled"));
        phone.press(Phone.KEY_0);
        phone.awaitScreen(2);

        Phone again = phone.restart();
        // Level 3 differs from the default 5 seen above, so it was read back from the saved
        // settings.
        assertEquals(3, again.num("volumeLevel"));
        assertEquals(30, again.num("volume"));
        assertEquals(0, again.num("vibrationOption"));
        again.openMenu(3);
        again.awaitScreen(6);
        assertEquals(3, again.num("volumeLevel"));
    }

    @Test
    public void topicPagesRunAndReturnToTheirTopic() throws Exception {
        Phone phone = Phone.start();
        phone.openMenu(4);
        phone.awaitScreen(6);
        assertEquals(1, phone.num("subScreen"));
        phone.press(Phone.KEY_8, 2);
        phone.press(Phone.KEY_5);
        assertEquals(6, phone.num("subScreen"));
        phone.press(Phone.KEY_0);
        assertEquals(61, phone.num("subScreen"));
        phone.press(Phone.KEY_5);
        assertEquals(1, phone.num("subScreen"));
        // Leaving a page returns to its topic list with the cursor still on the topic opened, item
        // 2 after two presses of 8.
        assertEquals(2, phone.num("menuItem"));
        phone.press(Phone.KEY_0);
        phone.awaitScreen(2);
    }

    @Test
    public void exitQuestionNoReturnsAndYesEndsTheMidlet() throws Exception {
        Phone phone = Phone.start();
        phone.openMenu(5);
        phone.awaitScreen(6);
        assertEquals(2, phone.num("subScreen"));
        phone.press(Phone.KEY_8);
        phone.press(Phone.KEY_5);
        // 8 then 5 picks the second answer, which returns to the main menu with the MIDlet still
        // current.
        phone.awaitScreen(2);
        assertSame(Ruletko.getInstance(), MIDletBridge.getCurrentMIDlet());
        phone.press(Phone.KEY_5);
        // The carousel still points at item 5, so 5 reopens the exit question with the cursor back
        // on item 0, where 5 ends the MIDlet.
        phone.awaitScreen(6);
        assertEquals(0, phone.num("menuItem"));
        phone.press(Phone.KEY_5);
        phone.await("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != Ruletko.getInstance());
        assertNotSame(Ruletko.getInstance(), MIDletBridge.getCurrentMIDlet());
        assertTrue(phone.num("volume") > 0);
    }
}
