/*
 * Drives the activation screen's items with real key presses on a fresh emulated phone. Each test
 * gets its own phone from the field initializer, and @After stops it. A test moves the cursor with
 * UP and DOWN from the screen's starting item and fires. It then checks which menu object
 * ActivationCanvas holds, comparing by identity since the menus are static fields read through
 * Phone. Changes that come later, such as the splash or the SMS send, are polled with waitFor.
 * Plain key handling is checked right after press, which returns once the display has run the
 * posted events.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** Jobs 2 to 5: the items of the activation screen, on fresh record stores. */
public class ActivationTest {
    /**
     * A new Phone per test starts on new in-memory record stores, so activation and settings never
     * carry over between tests.
     */
    private final Phone phone = Phone.start();

    @After
    public void stop() {
        phone.stop();
    }

    private Object menu(String name) {
        return phone.get("ActivationCanvas." + name);
    }

    @Test
    public void tryShowsTheSplashThenTheMenuInDemoMode() {
        // FIRE on the starting item is Try; the switch to the splash is awaited rather than
        // checked at once.
        phone.press(Phone.FIRE).waitFor("the splash", () -> "SplashCanvas".equals(phone.screen()));
        assertEquals(1, phone.getInt("SplashCanvas.stage"));
        phone.press('1').waitFor("the striped splash", () -> phone.getInt("SplashCanvas.stage") == 2);
        // A tap anywhere leaves the striped splash, and on a first start the menu canvas opens on
        // the touch hint.
        phone.tap(10, 10).waitFor("the menu", () -> "MenuCanvas".equals(phone.screen()));
        assertSame(phone.get("MenuCanvas.menuTouchHint"), phone.get("MenuCanvas.currentMenu"));
        assertFalse((Boolean) phone.get("ActivationCanvas.activated"));
    }

    @Test
    public void buySendsTheSmsAndTellsHowToSendItByHandWhenSendingFails() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The SMS send is seen only as printed text, so System.out goes to a buffer; the finally
        // puts it back even when waitFor times out.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.press(Phone.DOWN, Phone.FIRE);
            assertSame(menu("noticeTexts"), menu("currentMenu"));
            phone.press(Phone.FIRE);
            assertSame(menu("buyMenu"), menu("currentMenu"));
            phone.press(Phone.FIRE).waitFor("the SMS", () -> printed.toString().contains("LW GAME"));
        } finally {
            System.setOut(out);
        }
        // The expected line joins the fixed number with the game id that ActivationCanvas holds;
        // the printed buffer is the failure message.
        assertTrue(printed.toString(), printed.toString().contains("SMS to 9030930: LW GAME " + menu("gameId")));
        assertSame(menu("mainMenu"), menu("currentMenu"));

        // a phone without network tries a while, then fails: the text for sending it by hand
        ConnectorDelegate noNetwork = (ConnectorDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ConnectorDelegate.class}, (proxy, method, args) -> {
                    // Every connection the game opens for the sms scheme waits 500 ms and then
                    // fails with an IOException.
                    Phone.pause(500);
                    throw new IOException("no network");
                });
        // The proxy replaces the sms connector until the finally removes it, so later tests are
        // not affected.
        ImplFactory.registerGCF("sms", noNetwork);
        try {
            phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
            // The failing send takes at least half a second, so the how-to menu is awaited.
            phone.waitFor("the how-to text", () -> menu("currentMenu") == menu("howToBuyMenu"));
        } finally {
            ImplFactory.unregistedGCF("sms", noNetwork);
        }
        String text = String.join(" ", (String[]) menu("wrappedLines"));
        // Joining the wrapped lines with spaces lets the check find the message even where the
        // wrap split it between words.
        assertTrue(text, text.contains("LW GAME " + menu("gameId")) && text.contains("7603"));
        phone.press(Phone.FIRE);
        assertSame(menu("mainMenu"), menu("currentMenu"));
        assertFalse((Boolean) menu("activated"));
    }

    @Test
    public void aWrongCodeIsRefusedAndFireGoesBackToTheList() {
        Object canvas = phone.current();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertSame(menu("activateMenu"), menu("currentMenu"));
        // 9 typed and then UP: the digit wraps from 9 to 0.
        phone.press('9', Phone.UP);
        assertEquals("0", Phone.field(canvas, "enteredCode"));
        // DOWN turns the 0 back into 9, and RIGHT adds a second digit that starts at 0.
        phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals("90", Phone.field(canvas, "enteredCode"));
        // LEFT moves the cursor back, and typing 9 ends with both digits 9.
        phone.press(Phone.LEFT, '9');
        assertEquals("99", Phone.field(canvas, "enteredCode"));
        // a generated code has no digit 8 or 9, so 99 is always wrong
        phone.press(Phone.FIRE);
        assertSame(menu("wrongCodeMenu"), menu("currentMenu"));
        phone.press(Phone.FIRE);
        assertSame(menu("mainMenu"), menu("currentMenu"));

        // After the refused code, the entered code is back at a single 0 and the phone is still
        // not activated.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals("0", Phone.field(canvas, "enteredCode"));
        assertFalse((Boolean) menu("activated"));
    }

    @Test
    public void exitEndsTheMidlet() {
        // UP from the starting item reaches Exit; ended() turns true once the emulator's current
        // MIDlet is no longer the game.
        phone.press(Phone.UP, Phone.FIRE).waitFor("the end of the MIDlet", phone::ended);
    }
}
