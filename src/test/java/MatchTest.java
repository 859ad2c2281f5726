/*
 * Single-player matches driven through Phone: a survived pull that lets the star die and brings
 * the next star, a person's death, a duel against a star picked by hand, and name entry at its
 * edges. Outcomes are forced by writing bulletsLeft just before the pull: 1 for a pull the person
 * survives, 0 for one that kills.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class MatchTest {
    @Test
    public void igraStarDiesAndTheNextStarComes() throws Exception {
        Phone phone = Phone.startMatch(0);
        int first = phone.num("firstStar");
        assertEquals(first, phone.num("playerIndex"));
        assertEquals(0, phone.num("variantIndex"));
        phone.set("bulletsLeft", 1);
        phone.press(Phone.KEY_5);
        phone.await("the survivor's line", 10000, () -> phone.is("showLine2"));
        phone.awaitStarsTurn();
        assertEquals(first, phone.num("variantIndex"));
        phone.await("the celebration", 40000, () -> phone.is("celebrating"));
        phone.awaitPersonsTurn();
        int next = phone.num("playerIndex");
        assertNotEquals(first, next);
        boolean[] met = (boolean[]) phone.get("starsMet");
        // starsMet is indexed from 0 while playerIndex counts stars from 1, so star 3 is recorded
        // at starsMet[2].
        assertTrue(met[first - 1] && met[next - 1]);
        assertEquals(1, phone.num("winCount"));
        assertEquals(0, phone.num("variantIndex"));
        phone.set("bulletsLeft", 1);
        phone.press(Phone.KEY_5);
        phone.awaitStarsTurn();
        assertEquals(next, phone.num("variantIndex"));
    }

    @Test
    public void playersDeathLeadsToTheMainMenu() throws Exception {
        Phone phone = Phone.startMatch(0);
        phone.set("bulletsLeft", 0);
        phone.press(Phone.KEY_STAR);
        phone.await("the death line", 10000, () -> phone.is("showWarning"));
        phone.awaitScreen(2);
        assertFalse(phone.is("celebrating"));
        assertFalse(phone.is("celebrationReady"));
    }

    @Test
    public void duelAgainstAChosenStarEndsAtTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.steadyDice();
        phone.openMenu(1);
        phone.awaitScreen(4);
        assertEquals(1, phone.num("playerIndex"));
        phone.press(Phone.KEY_4);
        // The chooser wraps over stars 1 to 4: 4 from star 1 goes to 4, and 6 twice from 4 goes 4,
        // 1, 2.
        assertEquals(4, phone.num("playerIndex"));
        phone.press(Phone.KEY_6, 2);
        assertEquals(2, phone.num("playerIndex"));
        phone.press(Phone.KEY_5);
        phone.enterName();
        phone.awaitPersonsTurn();
        phone.set("bulletsLeft", 1);
        phone.press(Phone.KEY_5);
        phone.awaitStarsTurn();
        assertEquals(2, phone.num("variantIndex"));
        phone.await("the celebration", 40000, () -> phone.is("celebrating"));
        phone.awaitScreen(2);
        // A duel ends at the main menu after its one win, so no win is counted and no bonus is
        // loaded.
        assertEquals(0, phone.num("winCount"));
        assertFalse(phone.is("bonusesLoaded"));
    }

    @Test
    public void longestNameWithTheLongestShortPromptPlaysOn() throws Exception {
        Phone phone = Phone.start();
        phone.openMenu(0);
        phone.awaitScreen(5);
        phone.press(Phone.KEY_2, 4);
        phone.press(Phone.KEY_5, 12);
        phone.press(Phone.KEY_8, 4);
        // Four presses of 2 reach the top row, as in enterName, and each of the twelve presses of
        // 5 types one character there.
        assertEquals(12, phone.get("firstName").toString().trim().length());
        // Every draw lands on prompt 2, стреляй!!!, the longest one that is not scrolled.
        phone.set("random", new Random() {
            public int nextInt() {
                return 2;
            }
        });
        phone.press(Phone.KEY_5);
        phone.await("the prompt", 10000, () -> phone.is("messageVisible"));
        assertEquals(2, phone.num("textIndex"));
        phone.awaitPersonsTurn();
        // The fixed source is replaced before the pull, since draws that never change could not
        // end a redraw that must differ from the last one.
        phone.steadyDice();
        phone.set("bulletsLeft", 1);
        phone.press(Phone.KEY_5);
        phone.awaitStarsTurn();
    }

    @Test
    public void nameStartingWithASpaceIsRefused() throws Exception {
        Phone phone = Phone.start();
        phone.openMenu(0);
        phone.awaitScreen(5);
        assertEquals(0, phone.num("typedLength"));
        phone.press(Phone.KEY_8, 4);
        phone.press(Phone.KEY_5);
        // Nothing here flips a flag, so the pause gives the refused confirm time to act before
        // checking that the game stayed on name entry with the curtain open.
        Thread.sleep(500);
        assertEquals(5, phone.num("screenState"));
        assertFalse(phone.is("uiDirty"));
        phone.press(Phone.KEY_2, 4);
        phone.press(Phone.KEY_5);
        assertEquals(1, phone.num("typedLength"));
        assertEquals("9", phone.get("firstName").toString().trim());
        // The keys that confirm a one-character name in enterName left the empty name on screen 5;
        // once one character is typed, they lead to the match.
        phone.press(Phone.KEY_8, 4);
        phone.press(Phone.KEY_5);
        phone.awaitScreen(3);
    }
}
