/*
 * Covers the end of a game and the settings that outlive it: game over with a top-ten score and
 * its signature, the in-game menu, music and vibration, and pausing the MIDlet. Where a value must
 * survive, the test calls Phone.restart, which stops the game loop and starts the MIDlet again on
 * the same record stores, so the new run reads what was saved. Level play is frozen where the test
 * needs exact frames, so a hit or a score happens on a tick the test runs itself.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 17 to 20: game over and signature, the in-game menu, music and vibration, pause. */
public class EndTest {
    private Phone phone = Phone.start();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void gameOverWithATopTenScoreStoresTheSignature() {
        // Freezing leaves monsterOnFony's single tick as the only frame; with one life left, that
        // hit ends the game.
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.score", 1230);
        phone.set("BoardLogic.lives", 1);
        phone.monsterOnFony();
        // State 3 with the score as menu text shows the hit took the last life.
        assertEquals(3, phone.getInt("BoardLogic.screenState"));
        int score = phone.getInt("BoardLogic.score");
        assertEquals("Score: " + score, phone.get("BoardLogic.menuText"));
        // 5 leaves the game over; the signature entry opens in the menu canvas, since 1230 ranks
        // among the stored scores.
        phone.press('5').waitFor("the signature", () -> "MenuCanvas".equals(phone.screen()) && phone.showing("menuSignature"));
        // The three RIGHTs and one LEFT move the cursor 0 to 1 to 2 to 3 and back to 2; UP and
        // DOWN change letters.
        phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, phone.getInt("MenuCanvas.signatureCursor"));
        // The expected signature is rebuilt from the letter indexes through the game's charset, so
        // the test doesn't depend on which letters the keys produced.
        int[] letters = (int[]) phone.get("MenuCanvas.signatureLetters");
        char[] charset = (char[]) phone.get("GameTexts.charset");
        StringBuilder signature = new StringBuilder();
        for (int letter : letters) {
            signature.append(charset[letter]);
        }
        phone.press(Phone.FIRE);
        assertTrue(phone.showing("menuMain"));

        // A new run reads the score list, proving the score and signature were written to the
        // record stores.
        phone = phone.restart();
        phone.toMenu().choose(5);
        String text = ((String[]) phone.get("MenuCanvas.menuScores"))[1];
        assertTrue(text, text.contains("1.) " + signature + " - " + score + " points"));
    }

    @Test
    public void theInGameMenuChangesAndStoresSettingsAndLeavesTheGame() {
        phone.toLevel(0).play();
        // 0 opens the in-game menu, state 2.
        phone.press('0');
        assertEquals(2, phone.getInt("BoardLogic.screenState"));
        // The four DOWN-and-arrow pairs change four settings, whose new values are checked next.
        phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT);
        assertEquals(100, phone.getInt("GameData.volume"));
        assertTrue((Boolean) phone.get("GameData.vibrationOn"));
        assertEquals(1, phone.getInt("GameData.cameraMode"));
        assertEquals(90, phone.getInt("GameData.resolution"));
        phone.press(Phone.DOWN, Phone.FIRE);
        // DOWN and FIRE on the next item open the help page, state 6; 5 and SOFT1 return to the
        // in-game menu.
        assertEquals(6, phone.getInt("BoardLogic.screenState"));
        assertEquals("HELP", phone.get("BoardLogic.pageTitle"));
        phone.press('5', Phone.SOFT1);
        assertEquals(2, phone.getInt("BoardLogic.screenState"));
        // FIRE resumes play, state 0, and the four settings are read back from record stores 4, 3,
        // 5 and 6.
        phone.press(Phone.FIRE);
        assertEquals(0, phone.getInt("BoardLogic.screenState"));
        assertEquals(100, phone.record(4));
        assertEquals(1, phone.record(3));
        assertEquals(1, phone.record(5));
        assertEquals(90, phone.record(6));
        // SOFT2, UP and FIRE leave the level; the main menu is awaited rather than checked at
        // once.
        phone.press(Phone.SOFT2, Phone.UP, Phone.FIRE);
        phone.waitFor("the main menu", () -> "MenuCanvas".equals(phone.screen()) && phone.showing("menuMain"));
    }

    @Test
    public void musicFollowsTheScreenAndVibrationOnlyWhileItIsOn() {
        phone.toMenu();
        // Track 0 plays in the menu, track 2 in the level and track 1 once the level is eaten up.
        assertEquals(0, phone.getInt("Utils.currentTrack"));
        assertTrue(phone.musicPlaying());
        // Settings, then Vibrations with choice 2 (on); the later run picks choice 1 there and
        // leaves it off.
        phone.choose(2).choose(2).choose(2).choose(9).choose(1).press(Phone.FIRE);
        phone.waitFor("the level", () -> "BoardLogic".equals(phone.screen()));
        assertEquals(2, phone.getInt("Utils.currentTrack"));
        assertTrue(phone.musicPlaying());
        phone.play().freeze();
        phone.monsterOnFony();
        // With vibration on, the hit vibrates for 10; in the run with it off, the length stays 0.
        assertEquals(10, phone.getInt("Fony3DFruities.vibrateLength"));
        // No monsters are left, so eating every point finishes the level and switches the track.
        phone.set("BoardLogic.ghostCount", 0);
        phone.eatEveryPoint();
        assertEquals(1, phone.getInt("Utils.currentTrack"));

        // Sounds Off at the start, Vibrations off: silent, and no vibration on a hit
        phone = phone.restart();
        phone.tryDemo().choose(1);
        assertFalse(phone.musicPlaying());
        phone.choose(2).choose(2).choose(1).choose(9).choose(1).press(Phone.FIRE).waitFor("the level", () -> "BoardLogic".equals(phone.screen()));
        assertFalse(phone.musicPlaying());
        phone.play().freeze();
        phone.monsterOnFony();
        assertEquals(0, phone.getInt("Fony3DFruities.vibrateLength"));
    }

    @Test
    public void pausingTheMidletOpensTheInGameMenuAndStopsTheMusic() {
        phone.toLevel(0).play();
        assertTrue(phone.musicPlaying());
        // pauseApp sends the game to the in-game menu and stops the music; startApp plays the
        // level's track 2 again.
        phone.pauseApp();
        assertEquals(2, phone.getInt("BoardLogic.screenState"));
        assertFalse(phone.musicPlaying());
        phone.resumeApp();
        assertTrue(phone.musicPlaying());
        assertEquals(2, phone.getInt("Utils.currentTrack"));
    }
}
