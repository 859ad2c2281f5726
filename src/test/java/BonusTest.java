/*
 * Plays a whole run through Phone: three wins over stars not yet met, each giving a bonus that is
 * taken once, shows as active and is then gone, and a fourth win that shows the victory and
 * returns to the main menu. Key 0 is pressed during the celebration and during each bonus sequence
 * to check that it is ignored there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusTest {
    /**
     * The three arrays run in parallel on bonusIndex: bonus 0 is taken with key 1 and read through
     * friendMode and friendActive, and bonus 2 with key 3 and zalMode.
     */
    private static final int[] KEYS = {Phone.KEY_1, Phone.KEY_2, Phone.KEY_3};
    private static final String[] MODES = {"friendMode", "po50Mode", "zalMode"};
    private static final String[] ACTIVE = {"friendActive", "po50Active", "zalActive"};

    @Test
    public void eachWinGivesABonusThatIsUsedUpThenTheFinalIsWon() throws Exception {
        Phone phone = Phone.startMatch(0);
        boolean[] met = new boolean[5];
        met[phone.num("playerIndex")] = true;
        for (int win = 1; win <= 3; ++win) {
            phone.beatTheStar();
            phone.press(Phone.KEY_0);
            assertFalse("0 waits while the celebration plays", phone.is("inGameMenu"));
            phone.awaitPersonsTurn();
            int star = phone.num("playerIndex");
            assertFalse("a star met before", met[star]);
            met[star] = true;
            int bonus = phone.num("bonusIndex");
            String sprite = "hasSprite" + bonus;
            assertTrue(((boolean[]) phone.get("bonusShown"))[bonus]);
            assertTrue(phone.is(sprite) && phone.is("bonusBlinking"));
            // unlockedSlots is offset by one from bonusIndex, so bonus 0 unlocks slot 1.
            assertTrue(((boolean[]) phone.get("unlockedSlots"))[bonus + 1]);

            phone.set("bulletsLeft", 5);
            phone.press(KEYS[bonus]);
            phone.await("the bonus sequence", 10000, () -> phone.is(ACTIVE[bonus]) && !phone.is("uiDirty"));
            phone.press(Phone.KEY_0);
            assertFalse("0 waits while a bonus sequence plays", phone.is("inGameMenu"));
            assertFalse(phone.is(sprite));
            assertFalse(((boolean[]) phone.get("unlockedSlots"))[bonus + 1]);
            phone.awaitStarsTurn();
            assertFalse(phone.is(MODES[bonus]) || phone.is(ACTIVE[bonus]));
            assertEquals(star, phone.num("variantIndex"));
            assertEquals(0, phone.num("menuCursor"));

            phone.awaitPersonsTurn();
            phone.press(KEYS[bonus]);
            // A key that does nothing leaves no flag to wait for, so a fixed pause has to do.
            Thread.sleep(300);
            assertFalse(phone.is(MODES[bonus]) || phone.is("uiDirty"));
        }
        assertEquals(3, phone.num("winCount"));
        phone.beatTheStar();
        phone.await("победа", 20000, () -> phone.is("victoryShown"));
        phone.awaitScreen(2);
    }
}
