import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

public class GameStartTest {
    @Test
    public void titleLeadsToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals(0, phone.num("screenState"));
        phone.await("the curtain", 10000, () -> phone.is("uiDirty"));
        phone.awaitScreen(2);
        assertEquals(0, phone.num("menuSelection"));
        // The top panel (160x100 at 40,80) shows whole: its last row ends in the panel's colour.
        Thread.sleep(500);
        int[] screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData();
        // On the 240-wide screen, (40,80) is the panel's top-left pixel and (199,179) its
        // bottom-right one: 40+160-1 and 80+100-1.
        assertEquals(Integer.toHexString(screen[80 * 240 + 40]), Integer.toHexString(screen[179 * 240 + 199]));
    }
}
