/*
 * Opens the in-game menu with 0 during a match, changes the volume from its settings page, resumes
 * the same match, then leaves to the main menu from the fourth entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MiniMenuTest {
    @Test
    public void miniMenuKeepsTheMatchAndItsSettingsAndEndsIt() throws Exception {
        Phone phone = Phone.startMatch(0);
        int star = phone.num("playerIndex");

        phone.press(Phone.KEY_0);
        phone.awaitScreen(6);
        assertEquals(3, phone.num("subScreen"));
        assertTrue(phone.is("inGameMenu"));
        phone.press(Phone.KEY_8);
        phone.press(Phone.KEY_5);
        phone.awaitScreen(6);
        assertEquals(0, phone.num("subScreen"));
        assertTrue(phone.is("inGameMenu"));
        phone.press(Phone.KEY_6);
        // The default level 5 plus one step gives 60, which is kept when going back to the in-game
        // menu.
        assertEquals(60, phone.num("volume"));
        phone.press(Phone.KEY_0);
        phone.awaitScreen(6);
        assertEquals(3, phone.num("subScreen"));
        assertEquals(60, phone.num("volume"));

        phone.press(Phone.KEY_5);
        phone.awaitPersonsTurn();
        assertEquals(star, phone.num("playerIndex"));
        assertEquals(0, phone.num("variantIndex"));
        // Resuming keeps the same star and a person's turn, and clears the in-game flag.
        assertFalse(phone.is("inGameMenu"));

        phone.press(Phone.KEY_0);
        phone.awaitScreen(6);
        phone.press(Phone.KEY_8, 3);
        phone.press(Phone.KEY_5);
        phone.awaitScreen(2);
        assertFalse(phone.is("inGameMenu"));
    }
}
