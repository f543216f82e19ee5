/*
 * Walks the main menu in demo mode, entered through Try, and checks what each item changes in the
 * game's static state and in its record stores. Stored behaviour is checked across Phone.restart,
 * which starts a new run on the same record stores, so a value read afterwards must have been
 * saved. Some tests set game state directly, such as visited levels, scores or help flags, through
 * Phone's reflective get, set and call. That reaches cases that key presses alone would take long
 * to set up.
 */
package phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 to 11 and the menu's Exit, in demo mode through Try. */
public class MenuTest {
    /**
     * Not final, because restart returns a new Phone that replaces it.
     */
    private Phone phone = Phone.start();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void theFirstStartAsksTheLanguageAndLaterStartsSkipIt() {
        // On new stores, Try shows the touch hint and FIRE the language pick.
        phone.tryDemo();
        assertTrue(phone.showing("menuTouchHint"));
        phone.press(Phone.FIRE);
        assertTrue(phone.showing("menuLanguagePick"));
        // The second language switches the texts and stores 1 in record store 2.
        phone.choose(2);
        assertTrue(phone.showing("menuSoundChoice"));
        assertEquals("Hlavní menu", ((String[]) phone.get("GameTexts.mainMenuItems"))[0]);
        assertEquals(1, phone.record(2));

        // The stored language lets the next start skip the hint and the language pick and keep
        // those texts.
        phone = phone.restart();
        phone.tryDemo();
        assertTrue(phone.showing("menuSoundChoice"));
        assertEquals("Zvuky", ((String[]) phone.get("GameTexts.soundOptions"))[0]);
    }

    @Test
    public void soundsOnTakesTheStoredVolumeOrFifty() {
        phone.toMenu();
        assertTrue(phone.showing("menuMain"));
        // toMenu chooses Sounds On, which takes 50 while no volume is stored.
        assertEquals(50, phone.getInt("GameData.volume"));
        // Settings, Sounds, Silent stores a volume of 20 in record store 4.
        phone.choose(2).choose(1).choose(3);
        assertEquals(20, phone.record(4));

        phone = phone.restart();
        phone.toMenu();
        // Sounds On on the next start takes the stored 20 instead of 50.
        assertEquals(20, phone.getInt("GameData.volume"));
        phone = phone.restart();
        // Sounds Off sets volume 0 and stores that too.
        phone.tryDemo().choose(1);
        assertTrue(phone.showing("menuMain"));
        assertEquals(0, phone.getInt("GameData.volume"));
        assertEquals(0, phone.record(4));
    }

    @Test
    public void newGameOffersVisitedLevelsAndDemoStartsOnlyTheFirstTwo() {
        phone.toMenu().choose(1);
        assertTrue(phone.showing("menuNewGame"));
        // on the level row, up goes only to a visited level
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.UP);
        // Only level 0 is visited at first, so UP stays on 0.
        assertEquals(0, phone.getInt("MenuCanvas.stageIndex"));
        boolean[][] visited = (boolean[][]) phone.get("GameData.visited");
        // get returns the game's own array, so marking entries changes the menu at once: levels 1
        // and 2 of environment 0 and level 0 of environment 1.
        visited[0][1] = true;
        visited[0][2] = true;
        visited[1][0] = true;
        phone.press(Phone.UP, Phone.UP);
        // Two UPs step over the visited levels, 0 to 1 to 2.
        assertEquals(2, phone.getInt("MenuCanvas.stageIndex"));
        phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        // Stage index 2, the third level, is refused in demo with an alert.
        phone.waitFor("the DEMO alert", () -> "Alert".equals(phone.screen()));

        phone.dismiss().waitFor("the menu", () -> "MenuCanvas".equals(phone.screen()));
        phone.press(Phone.RIGHT, Phone.UP);
        // Environment 1, level 0, is visited yet refused too.
        assertEquals(1, phone.getInt("MenuCanvas.levelIndex"));
        assertEquals(0, phone.getInt("MenuCanvas.stageIndex"));
        phone.press(Phone.LEFT, Phone.FIRE);
        phone.waitFor("the DEMO alert", () -> "Alert".equals(phone.screen()));

        phone.dismiss().waitFor("the menu", () -> "MenuCanvas".equals(phone.screen()));
        // back from level 3 of Orange to the highest visited level below it
        visited[1][1] = true;
        visited[1][2] = true;
        visited[0][2] = false;
        // With (0,2) unmarked, the highest visited stage of environment 0 at or below 2 is 1.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.LEFT, Phone.DOWN);
        assertEquals(0, phone.getInt("MenuCanvas.levelIndex"));
        assertEquals(1, phone.getInt("MenuCanvas.stageIndex"));
        phone.press(Phone.LEFT, Phone.FIRE);
        // Stage 1 of the first environment is allowed in demo: the game is in state 2 and the
        // board waits in state 1.
        phone.waitFor("the level", () -> "BoardLogic".equals(phone.screen()));
        assertEquals(2, phone.getInt("Fony3DFruities.screenState"));
        assertEquals(1, phone.getInt("BoardLogic.screenState"));
        assertEquals(1, phone.getInt("BoardLogic.stageIndex"));
    }

    @Test
    public void everySettingIsStoredAndHoldsAfterARestart() {
        // choose numbers items from 1; each pair opens a setting, picks one of its choices, and
        // the menu returns to Settings.
        phone.toMenu().choose(2);
        assertTrue(phone.showing("menuSettings"));
        phone.choose(1).choose(3); // Sounds: Silent
        phone.choose(2).choose(2); // Vibrations: On
        phone.choose(3).choose(4); // Camera: Rotary
        phone.choose(4).choose(3); // Resolution: 80 %
        phone.choose(5).choose(2); // Language: Čeština
        phone.choose(7).choose(2); // Ingame help: off
        phone.choose(8).choose(2); // Background: On
        assertTrue(phone.showing("menuSettings"));

        // The new run loads every setting from the record stores; Silent reads back as volume 20
        // and Čeština as language 1.
        phone = phone.restart();
        phone.toMenu();
        assertEquals(20, phone.getInt("GameData.volume"));
        assertTrue((Boolean) phone.get("GameData.vibrationOn"));
        assertEquals(3, phone.getInt("GameData.cameraMode"));
        assertEquals(80, phone.getInt("GameData.resolution"));
        assertEquals(1, phone.getInt("GameData.language"));
        assertTrue((Boolean) phone.get("GameData.backgroundOn"));
        // Turning the in-game help off marks every help page as already shown.
        for (boolean shown : (boolean[]) phone.get("GameData.helpShown")) {
            assertTrue(shown);
        }
    }

    @Test
    public void clearDataResetsProgressScoresAndHelpFlags() {
        phone.toMenu();
        ((boolean[][]) phone.get("GameData.visited"))[0][1] = true;
        phone.call("GameStorage.saveBoard", null, 0);
        phone.call("GameData.insertScore", null, 700, 1L);
        ((boolean[]) phone.get("GameData.helpShown"))[0] = true;
        phone.call("GameStorage.saveFlags", null);
        // Settings, item 6, choice 2 clears the data and returns to Settings.
        phone.choose(2).choose(6).choose(2);
        assertTrue(phone.showing("menuSettings"));

        phone = phone.restart();
        phone.toMenu();
        boolean[][] visited = (boolean[][]) phone.get("GameData.visited");
        // After clearing, only the first level stays visited, the top score is 0 and help shows
        // again.
        assertTrue(visited[0][0]);
        assertFalse(visited[0][1]);
        assertEquals(0, ((int[]) phone.get("GameData.scores"))[0]);
        assertFalse(((boolean[]) phone.get("GameData.helpShown"))[0]);
    }

    @Test
    public void helpScrollsAndAboutKeys369OpenTheHiddenAbout() {
        phone.toMenu().choose(3);
        assertTrue(phone.showing("menuHelp"));
        // wrappedLines stays null until the help text is wrapped, so it is awaited before
        // scrolling.
        phone.waitFor("the wrapped text", () -> phone.get("MenuCanvas.wrappedLines") != null);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.getInt("MenuCanvas.lineScroll"));
        // UP scrolls back, FIRE leaves help, and item 4 opens the code entry.
        phone.press(Phone.UP, Phone.FIRE).choose(4);
        assertTrue(phone.showing("menuCodeEntry"));
        // 3, 6, 9 open the hidden About without activating the game.
        phone.press('3', '6', '9');
        assertTrue(phone.get("MenuCanvas.currentMenu") == phone.get("GameTexts.hiddenAboutMenu"));
        assertFalse((Boolean) phone.get("ActivationCanvas.activated"));
    }

    @Test
    public void highestScoresListTheTenStoredEntries() {
        phone.toMenu();
        // a signature of seven characters: index 1 is 'A', 40 a space
        phone.call("GameData.insertScore", null, 4321, 1020304050607L);
        phone = phone.restart();
        phone.toMenu().choose(5);
        assertTrue(phone.showing("menuScores"));
        String text = ((String[]) phone.get("MenuCanvas.menuScores"))[1];
        assertTrue(text, text.contains("1.) ABCDEFG - 4321 points"));
        // The list has ten lines even with one stored score, so the tenth line is there.
        assertTrue(text, text.contains("10.) "));
    }

    @Test
    public void exitAsksAndYesEndsTheMidlet() {
        // Item 6 is Exit; its first choice goes back to the main menu and its second ends the
        // MIDlet.
        phone.toMenu().choose(6);
        assertTrue(phone.showing("menuExit"));
        phone.choose(1);
        assertTrue(phone.showing("menuMain"));
        phone.choose(6).choose(2).waitFor("the end of the MIDlet", phone::ended);
    }
}
