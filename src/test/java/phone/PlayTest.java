/*
 * Plays levels through keys and through direct calls into the board, checking movement, tile
 * rules, monsters, scores and lives. Most tests reach a level with toLevel and play, then freeze
 * the game loop and set ghostCount to 0. Each frame is then one explicit tick, with no monster in
 * the way. Positions count 500 per cell, so Phone.cell divides by 500. Tests that change the board
 * write into the game's own arrays, which the next tick reads.
 */
package phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 12 to 16, and the rules of moving, tiles, monsters and lives they rest on. */
public class PlayTest {
    private final Phone phone = Phone.start();

    @After
    public void stop() {
        phone.stop();
    }

    private String pageTitle() {
        return (String) phone.get("BoardLogic.pageTitle");
    }

    private Object ghost(int index) {
        return ((Object[]) phone.get("BoardLogic.ghosts"))[index];
    }

    @Test
    public void playingTheFirstLevelWithTheKeys() {
        // Before 5 the level waits with its prompt; 5 opens the first help page, state 6, and 5
        // again starts play, state 0.
        phone.toLevel(0);
        assertEquals("Press 5...", phone.get("BoardLogic.menuText"));
        phone.press('5');
        assertEquals(6, phone.getInt("BoardLogic.screenState"));
        assertEquals("HELP", pageTitle());
        phone.press('5');
        assertEquals(0, phone.getInt("BoardLogic.screenState"));
        int points = phone.getInt("Board.remainingItems");
        // 2 sets Fony running on the unfrozen game loop; the first point eaten gives 10, so the
        // score is polled.
        phone.press('2').waitFor("a point eaten", () -> phone.getInt("BoardLogic.score") >= 10);
        // The score text is updated apart from the score, so it is awaited as well.
        phone.waitFor("the score line", () -> phone.get("BoardLogic.scoreText").equals("Your score: " + phone.getInt("BoardLogic.score")));
        // # starts the hint timer; later, 7 opens the eating help page.
        phone.press('#');
        assertTrue(phone.getInt("BoardLogic.hintTimer") > 0);
        assertTrue(phone.getInt("Board.remainingItems") < points);
        phone.press('7');
        assertEquals(6, phone.getInt("BoardLogic.screenState"));
        assertEquals("EATING", pageTitle());
        phone.press('5');
        assertEquals(0, phone.getInt("BoardLogic.screenState"));
        int camera = phone.getInt("BoardLogic.modeIndex");
        // * steps the camera through five modes and wraps: from 4 it goes to 0.
        phone.press('*');
        assertEquals((camera + 1) % 5, phone.getInt("BoardLogic.modeIndex"));
        // Holding 3 keeps turn direction 2; a full press and release clears it to 0.
        phone.hold('3');
        assertEquals(2, phone.getInt("BoardLogic.turnDirection"));
        phone.press('3');
        assertEquals(0, phone.getInt("BoardLogic.turnDirection"));
    }

    @Test
    public void fonyRunsTheGridTurningOnlyWhereItIsOpenAndStopsAtHoles() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        // start (3,6) heading up; left of (3,5) is a hole, left of (3,4) is open, above it a hole
        phone.press('2').tick(5).press('4').tick(6);
        // After 11 frames Fony is still on column 3 (1500 = 3 × 500): the left turn waits at (3,5)
        // because that side is a hole.
        assertEquals(1500, phone.getInt("Player.posX"));
        assertEquals(10, phone.getInt("BoardLogic.score"));
        // Ten more frames bring him to (3,4), where the left turn is taken, direction 4.
        phone.tick(10);
        assertEquals(20, phone.getInt("BoardLogic.score"));
        assertEquals(4, phone.getInt("Player.direction"));
        phone.tick(20);
        // Twenty frames later he stands on (2,4), where he stops and his direction reads 40.
        assertEquals(30, phone.getInt("BoardLogic.score"));
        assertArrayEquals(new int[]{2, 4}, phone.cell());
        assertEquals(40, phone.getInt("Player.direction"));
        // 8: a stopped Fony turns back and runs; a running one stops
        phone.press('8').tick(10);
        // After turning back he runs one cell right to (3,4); the second 8 stops him there,
        // direction 20.
        assertArrayEquals(new int[]{3, 4}, phone.cell());
        phone.press('8').tick(5);
        assertArrayEquals(new int[]{3, 4}, phone.cell());
        assertEquals(20, phone.getInt("Player.direction"));
    }

    @Test
    public void arrowsHolesAndOwnedTilesDecideWhoMayEnter() {
        phone.toLevel(0).freeze();
        // A one-row board of five cells lets canMoveTo be checked cell by cell; it takes column,
        // row, direction and whether the mover is Fony.
        phone.set("Board.board", new int[][]{{31, 8, 9, 0, 2}});
        assertFalse((Boolean) phone.call("Board.canMoveTo", null, 0, 0, 3, true)); // against the arrow
        assertTrue((Boolean) phone.call("Board.canMoveTo", null, 0, 0, 1, true));
        assertTrue((Boolean) phone.call("Board.canMoveTo", null, 0, 0, 40, false)); // from the side
        assertFalse((Boolean) phone.call("Board.canMoveTo", null, 1, 0, 2, true)); // monsters only
        assertTrue((Boolean) phone.call("Board.canMoveTo", null, 1, 0, 2, false));
        assertTrue((Boolean) phone.call("Board.canMoveTo", null, 2, 0, 2, true)); // Fony only
        assertFalse((Boolean) phone.call("Board.canMoveTo", null, 2, 0, 2, false));
        // A cell holding 0 refuses even Fony, while 2 lets a monster in.
        assertFalse((Boolean) phone.call("Board.canMoveTo", null, 3, 0, 0, true));
        assertTrue((Boolean) phone.call("Board.canMoveTo", null, 4, 0, 2, false));
    }

    @Test
    public void aTeleportCarriesFonyToTheOtherTeleportOfItsColour() {
        phone.toLevel(1).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        // On level 2, Fony placed on (4,1) heading up reaches the teleport within 11 frames; its
        // help page opens first.
        phone.place(4, 1, 1).tick(11);
        assertEquals(6, phone.getInt("BoardLogic.screenState"));
        assertEquals("TELEPORT", pageTitle());
        // With the page closed, 20 frames carry him to (4,8).
        phone.press('5').tick(20);
        assertArrayEquals(new int[]{4, 8}, phone.cell());
    }

    @Test
    public void aJumpTileCarriesFonyOverTheNextCell() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        // a jump tile before the hole at (3,3): Fony lands on (3,2)
        ((int[][]) phone.get("Board.board"))[4][3] = 7;
        // Running up from (3,6) for 21 frames takes him onto the jump tile in row 4; he is in the
        // air and the tile's help page opens.
        phone.press('2').tick(21);
        assertTrue((Boolean) phone.get("Player.falling"));
        assertEquals("JUMP TILE", pageTitle());
        phone.press('5').tick(20);
        assertFalse((Boolean) phone.get("Player.falling"));
        // Adding half a cell, 250, before dividing rounds to the nearest row, so a Y just short of
        // 1000 still counts as row 2.
        assertEquals(2, (phone.getInt("Player.posY") + 250) / 500);
        assertEquals(3, phone.getInt("Player.posX") / 500);
    }

    @Test
    public void bonusPointsGiveFiftyATimedEffectAndTheirHelpOnce() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        // 10 for the point Fony stands on, 50 for the bonus
        phone.place(2, 3, 4).tick(11);
        // 60 is 10 for the point plus 50 for the bonus; the effect's indicator starts and its help
        // page opens.
        assertEquals(60, phone.getInt("BoardLogic.score"));
        assertEquals(1, phone.getInt("BoardLogic.indicatorType"));
        assertEquals(6, phone.getInt("BoardLogic.screenState"));
        assertEquals("EATING", pageTitle());
        // The second bonus again gives 10 plus 50, 120 in all, and no help page opens this time.
        phone.press('5').place(4, 3, 2).tick(11);
        assertEquals(120, phone.getInt("BoardLogic.score"));
        assertEquals(0, phone.getInt("BoardLogic.screenState"));
        int left = phone.getInt("BoardLogic.indicatorTimer");
        // The effect lasts at most 250 frames, some already spent; ticking the rest ends it.
        assertTrue(left > 200 && left <= 250);
        phone.tick(left);
        assertEquals(0, phone.getInt("BoardLogic.indicatorType"));
    }

    @Test
    public void aMonsterCostsALifeUnlessFonyHasTheEatingBonus() {
        phone.toLevel(0).play().freeze();
        // The hit leaves 2 lives and starts Fony's timer, during which the monster on him costs
        // nothing.
        phone.monsterOnFony();
        assertEquals(2, phone.getInt("BoardLogic.lives"));
        assertTrue(phone.getInt("Player.timer") > 0);
        phone.tick(1);
        assertEquals(2, phone.getInt("BoardLogic.lives"));

        phone.set("Player.timer", 0);
        // showIndicator(1, 250) sets the effect a bonus sets; the same contact now scores 250 and
        // puts the monster in state 1.
        phone.call("BoardLogic.showIndicator", null, 1, 250);
        int score = phone.getInt("BoardLogic.score");
        phone.tick(1);
        assertEquals(2, phone.getInt("BoardLogic.lives"));
        assertEquals(score + 250, phone.getInt("BoardLogic.score"));
        assertEquals(1, Phone.field(ghost(0), "state"));
    }

    @Test
    public void anExtraLifeEvery2500PointsUpToSeven() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.score", 2400);
        // 2400 + 200 passes 2500, so lives go from 3 to 4; 2600 + 100 passes no further multiple,
        // so they stay 4.
        phone.call("Board.addScore", null, 200);
        assertEquals(4, phone.getInt("BoardLogic.lives"));
        phone.call("Board.addScore", null, 100);
        assertEquals(4, phone.getInt("BoardLogic.lives"));
        phone.set("BoardLogic.lives", 7);
        // At 7 lives, passing 5000 adds none.
        phone.call("Board.addScore", null, 2500);
        assertEquals(7, phone.getInt("BoardLogic.lives"));
    }

    @Test
    public void aFonyLetterAppearsAtFivePointsLeftOnAChosenStage() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        ((short[][]) phone.get("GameData.pieces"))[0] = new short[]{0, 1, 2, 3};
        phone.set("GameData.piece", new short[4]);
        Object board = phone.get("Fony3DFruities.board");
        int[][] cells = (int[][]) phone.get("Board.board");
        // Points are collected cell by cell until 5 remain; the letter is then active on a target
        // cell.
        for (int row = 0; row < cells.length && phone.getInt("Board.remainingItems") > 5; row++) {
            for (int col = 0; col < cells.length && phone.getInt("Board.remainingItems") > 5; col++) {
                phone.call("Board.collectCell", board, col, row);
            }
        }
        assertTrue((Boolean) phone.get("Board.fonyActive"));
        int[] letter = (int[]) phone.get("Board.fonyTarget");
        int score = phone.getInt("BoardLogic.score");
        phone.call("Board.collectCell", board, letter[0], letter[1]);
        // The letter is worth 750 and marks piece 0 collected; it isn't one of the points, which
        // stay at 5.
        assertEquals(score + 750, phone.getInt("BoardLogic.score"));
        assertEquals(1, ((short[]) phone.get("GameData.piece"))[0]);
        assertEquals(5, phone.getInt("Board.remainingItems"));
    }

    @Test
    public void finishingALevelUnlocksTheNextAndInDemoOnlyTheFirstGoesOn() {
        phone.toLevel(0).play().freeze();
        phone.set("BoardLogic.ghostCount", 0);
        phone.eatEveryPoint();
        // With no monsters and every point eaten, the level ends in state 5 and the next level is
        // marked visited.
        assertEquals(5, phone.getInt("BoardLogic.screenState"));
        assertEquals("Level finished!", phone.get("BoardLogic.menuText"));
        assertTrue(((boolean[][]) phone.get("GameData.visited"))[0][1]);
        phone.press('5').waitFor("level 2", () -> phone.getInt("BoardLogic.screenState") == 1);
        // 5 goes on to the second level, stage index 1, which waits in state 1 like the first.
        assertEquals(1, phone.getInt("BoardLogic.stageIndex"));
        // the first help page showed once, on level 1
        phone.press('5');
        // One 5 here starts play directly, state 0, as no help page opens.
        assertEquals(0, phone.getInt("BoardLogic.screenState"));
        // The new level runs on the game loop again, so it is frozen again and its monsters
        // removed.
        phone.freeze();
        phone.set("BoardLogic.ghostCount", 0);
        phone.eatEveryPoint();
        // Finishing level 2 in demo ends in state 3 with the buy text instead of going on.
        assertEquals(3, phone.getInt("BoardLogic.screenState"));
        assertEquals("Zakupte plnou verzi", phone.get("BoardLogic.menuText"));
    }
}
