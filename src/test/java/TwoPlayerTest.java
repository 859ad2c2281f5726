/*
 * Two people, named one after the other, play against each other until one dies, which returns to
 * the main menu without a celebration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayerTest {
    @Test
    public void twoPeopleTakeTurnsUntilTheFirstDeath() throws Exception {
        Phone phone = Phone.start();
        phone.steadyDice();
        phone.openMenu(2);
        phone.awaitScreen(4);
        phone.press(Phone.KEY_4);
        assertEquals(0, phone.num("playerIndex"));
        phone.press(Phone.KEY_5);
        phone.enterName();
        phone.awaitScreen(5);
        // After the first name, name entry opens again for nameSlot 1, the second person.
        assertEquals(1, phone.num("nameSlot"));
        phone.enterName();
        phone.awaitPersonsTurn();
        String first = phone.get("enteredName").toString().trim();
        String second = phone.get("secondName").toString().trim();
        assertTrue(first.length() == 1 && second.length() == 1);
        // Both names are typed with the same keys, yet they must differ.
        assertNotEquals(first, second);
        assertFalse(phone.is("secondPlayerTurn"));

        phone.set("bulletsLeft", 5);
        phone.press(Phone.KEY_5);
        phone.await("the second person's turn", 30000, () -> phone.is("secondPlayerTurn")
                && phone.num("screenState") == 3 && !phone.is("uiDirty"));
        // A survived pull passes the turn to the second person, not to a star, and variantIndex
        // stays 0.
        assertFalse(phone.is("starTurn"));
        assertEquals(0, phone.num("variantIndex"));
        phone.awaitPersonsTurn();
        phone.set("bulletsLeft", 0);
        phone.press(Phone.KEY_5);
        phone.await("the death line", 10000, () -> phone.is("showWarning"));
        phone.awaitScreen(2);
        assertFalse(phone.is("celebrating") || phone.is("celebrationReady"));
    }
}
