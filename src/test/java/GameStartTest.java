import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void titleLeadsToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals(0, phone.num("screenState"));
        phone.await("the curtain", 10000, () -> phone.is("uiDirty"));
        phone.awaitScreen(2);
        assertEquals(0, phone.num("menuSelection"));
    }
}
