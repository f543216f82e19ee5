/*
 * Checks that a fresh start shows the activation screen with visited records, board and logic
 * present and activation unset, and that a restart shows that screen again, still unactivated.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the start loads the records, builds the board and runs the activation check. */
public class StartTest {
    @Test
    public void anUnactivatedGameShowsTheActivationScreenAtEveryStart() {
        Phone phone = Phone.start();
        assertEquals("ActivationCanvas", phone.screen());
        assertNotNull(phone.get("GameData.visited"));
        assertNotNull(phone.get("Fony3DFruities.board"));
        assertNotNull(phone.get("BoardLogic.pacman"));
        assertFalse((Boolean) phone.get("ActivationCanvas.activated"));

        // The returned phone replaces the first one, so the final stop call goes to the restarted
        // instance.
        phone = phone.restart();
        assertEquals("ActivationCanvas", phone.screen());
        assertFalse((Boolean) phone.get("ActivationCanvas.activated"));
        phone.stop();
    }
}
