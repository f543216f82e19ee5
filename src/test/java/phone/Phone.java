package phone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: starts the MIDlet in headless MicroEmulator, as Headless does, on record stores of
 * the test's own (kept across a restart), presses the phone's keys and reads the game's state
 * through the class loader that MicroEmulator loaded the MIDlet with.
 */
public final class Phone {
    /**
     * Negative codes for the emulated device's navigation and soft keys; digit keys are pressed as
     * their chars, for example '5'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * These in-memory stores are handed on by restart, so stored values survive it the way they do
     * on a phone.
     */
    public final RecordStoreManager records;
    /**
     * Game classes must be read through this loader: the emulator's classes hold the statics the
     * running game uses.
     */
    private ClassLoader game;

    private Phone(RecordStoreManager records) {
        this.records = records;
    }

    /** A new phone with empty record stores. */
    public static Phone start() {
        return start(new MemoryRecordStoreManager());
    }

    public static Phone start(RecordStoreManager records) {
        Phone phone = new Phone(records);
        try {
            Headless host = new Headless();
            // Headless keeps its emulator in a private field, so reflection reaches it to set the
            // test's record stores.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(host);
            // Set before initMIDlet, so the MIDlet opens these stores.
            emulator.setRecordStoreManager(records);
            List params = new ArrayList();
            params.add("src.Fony3DFruities");
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Right after initMIDlet the current MIDlet is the game, so its loader is the game's
        // loader.
        phone.game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // The first screen is shown asynchronously after start.
        phone.waitFor("a screen", () -> phone.current() != null);
        return phone;
    }

    /**
     * Try on the activation screen, both splash pictures skipped, then on a first start the touch
     * hint and the language (English), and Sounds On: the main menu.
     */
    public Phone toMenu() {
        tryDemo();
        // The touch hint and the language pick show only while no language is stored.
        if (showing("menuTouchHint")) {
            press(FIRE);
        }
        if (showing("menuLanguagePick")) {
            press(FIRE);
        }
        // Item 2 of the sound choice: Sounds On.
        return choose(2);
    }

    /** Try on the activation screen and both splash pictures skipped: the menu canvas. */
    public Phone tryDemo() {
        press(FIRE).waitFor("the splash", () -> "SplashCanvas".equals(screen()));
        // '1' skips each splash picture; the first moves the splash to stage 2.
        press('1').waitFor("the striped splash", () -> getInt("SplashCanvas.stage") == 2);
        return press('1').waitFor("the menu", () -> "MenuCanvas".equals(screen()));
    }

    /** New game, the level of the first environment (0 based, marked visited) and Run game. */
    public Phone toLevel(int stage) {
        toMenu();
        ((boolean[][]) get("GameData.visited"))[0][stage] = true;
        choose(1);
        if (stage > 0) {
            // Right twice to the stage row, up once per stage, left twice back; for stage 2 that
            // is right, right, up, up, left, left, fire.
            press(RIGHT, RIGHT);
            for (int i = 0; i < stage; i++) {
                press(UP);
            }
            press(LEFT, LEFT);
        }
        // Board state 1 is the loaded level waiting for 5.
        return press(FIRE).waitFor("the level", () -> "BoardLogic".equals(screen()) && getInt("BoardLogic.screenState") == 1);
    }

    /** 5 on "Press 5...", and 5 again to close the first help page when it opens. */
    public Phone play() {
        press('5');
        // State 6 is a help page, shown while that page has not yet been seen.
        if (getInt("BoardLogic.screenState") == 6) {
            press('5');
        }
        return this;
    }

    /** Stops the game loop from driving the level, so that the test runs its frames with tick. */
    public Phone freeze() {
        set("Fony3DFruities.screenState", -1);
        // The loop may be inside a frame; the pause lets it see -1 before the test moves anything.
        pause(200);
        return this;
    }

    /** Runs frames of the level as the game loop does, without waiting for the screen. */
    public Phone tick(int frames) {
        for (int i = 0; i < frames; i++) {
            // The play canvas is the target, as the game loop passes it.
            call("BoardLogic.tick", get("Fony3DFruities.playCanvas"), false);
        }
        return this;
    }

    /** The phone pauses the MIDlet, for a call for example, and later resumes it. */
    public Phone pauseApp() {
        MIDletBridge.getMIDletAccess().pauseApp();
        return this;
    }

    public Phone resumeApp() {
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /** True while the game's music player holds a started track. */
    public boolean musicPlaying() {
        // sound is the game's player object; playing is read through its class chain.
        return (Boolean) field(get("Fony3DFruities.sound"), "playing");
    }

    /** A monster put on Fony while he stands still on (3,4) of the first level. */
    public Phone monsterOnFony() {
        set("BoardLogic.ghostCount", 1);
        set("Player.timer", 0);
        // Direction 10 is none of the four headings listed on place.
        place(3, 4, 10);
        Object ghost = ((Object[]) get("BoardLogic.ghosts"))[0];
        // 1500, 2000 is cell (3,4) at 500 units per cell, Fony's own spot.
        call("FruitSprite.setPosition", ghost, 1500, 2000);
        call("FruitSprite.pauseFor", ghost, 50);
        return tick(1);
    }

    /** With the help pages already seen, every point of the level eaten as Fony's steps eat them. */
    public Phone eatEveryPoint() {
        // Help pages are marked seen, so no help page stops the level when its last point goes.
        java.util.Arrays.fill((boolean[]) get("GameData.helpShown"), true);
        Object board = get("Fony3DFruities.board");
        int[][] cells = (int[][]) get("Board.board");
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells.length; col++) {
                // collectCell takes the column first, then the row.
                call("Board.collectCell", board, col, row);
            }
        }
        return this;
    }

    public Object pacman() {
        return get("BoardLogic.pacman");
    }

    /** Puts Fony on a cell (column, row) heading in a direction (1 up, 2 right, 3 down, 4 left). */
    public Phone place(int column, int row, int direction) {
        // 500 position units per cell: cell (3,4) is (1500, 2000).
        call("Player.setPosition", pacman(), column * 500, row * 500);
        call("Player.setDirection", pacman(), direction);
        return this;
    }

    /** Fony's cell as {column, row}, when he stands on one. */
    public int[] cell() {
        // Integer division, so this is exact only on a cell; between cells it gives the lower one
        // for these positive positions.
        return new int[]{getInt("Player.posX") / 500, getInt("Player.posY") / 500};
    }

    /** Moves down from the first item of a menu to the given one and selects it. */
    public Phone choose(int item) {
        // Items count from 1, so choose(1) presses Fire only; the cursor must start on the first
        // item.
        for (int i = 1; i < item; i++) {
            press(DOWN);
        }
        return press(FIRE);
    }

    /** True while the menu canvas shows the given menu of MenuCanvas, for example "menuMain". */
    public boolean showing(String menu) {
        // Reference comparison: each menu is its own object held in MenuCanvas.
        return get("MenuCanvas.currentMenu") == get("MenuCanvas." + menu);
    }

    /** The int the game stores in the record store of that number. */
    public int record(int index) {
        // Null target, because loadInt is static.
        return ((Number) call("GameStorage.loadInt", null, index)).intValue();
    }

    /** Ends this run's game loop and starts the MIDlet again on the same record stores. */
    public Phone restart() {
        // stop clears only the running flag; the new start uses the same records.
        stop();
        return start(records);
    }

    public void stop() {
        set("Fony3DFruities.running", false);
    }

    public Displayable current() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Null until the MIDlet shows a display.
        return display == null ? null : display.getCurrent();
    }

    public String screen() {
        Displayable shown = current();
        return shown == null ? null : shown.getClass().getSimpleName();
    }

    /** Presses and releases each key, as the phone's keypad does. */
    public Phone press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            // Waited on, so the next key and the test's reads see this key already handled.
            handled(display);
        }
        return this;
    }

    /** Waits until the display has handled every event posted so far. */
    private static void handled(DisplayAccess display) {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events queued before it, so its countdown marks them done;
        // the wait is bounded at 5 seconds.
        display.getDisplay().callSerially(done::countDown);
        try {
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key and keeps it down. */
    public Phone hold(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        handled(display);
        return this;
    }

    /** The digits of a number as keypad presses, for example "25" for keys 2 and 5. */
    public Phone type(String digits) {
        for (char c : digits.toCharArray()) {
            // A char widens to its code: '2' is 50, the MIDP code of key 2.
            press(c);
        }
        return this;
    }

    /** Selects the Done command of the alert shown, as its soft key does. */
    public Phone dismiss() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // DISMISS_COMMAND is the command an Alert gets when it has no command of its own.
        display.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
        handled(display);
        return this;
    }

    public Phone tap(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        handled(display);
        return this;
    }

    public Class<?> gameClass(String className) {
        try {
            // Initialized in the game's loader, under the package src.
            return Class.forName("src." + className, true, game);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Field field(String path) {
        int dot = path.indexOf('.');
        try {
            // The class name comes before the first dot and the field name after it; only declared
            // fields of that class are found.
            Field field = gameClass(path.substring(0, dot)).getDeclaredField(path.substring(dot + 1));
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of the game, named as "Class.field". */
    public Object get(String path) {
        try {
            return field(path).get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    public void set(String path, Object value) {
        try {
            field(path).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** An instance field of a game object. */
    public static Object field(Object target, String name) {
        // Walks up the superclasses, so inherited fields are found too.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** True once the MIDlet has ended and MicroEmulator shows its launcher again. */
    public boolean ended() {
        // Once the MIDlet ends, the emulator's current MIDlet is its launcher.
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("src.Fony3DFruities");
    }

    /** Calls a static method of the game, named as "Class.method", on the object given or null. */
    public Object call(String path, Object target, Object... args) {
        int dot = path.indexOf('.');
        for (Class<?> c = gameClass(path.substring(0, dot)); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Matches by name and argument count only: the first method found with that count,
                // from the class upwards, is called.
                if (method.getName().equals(path.substring(dot + 1)) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + path);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public Phone waitFor(String what, Condition condition) {
        // The condition has 15 seconds to hold.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                // A condition that throws, for example on a value not set yet, counts as not
                // holding.
                if (condition.holds()) {
                    return this;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                // The message names the screen shown at the timeout.
                throw new AssertionError("timed out waiting for " + what + " on " + screen());
            }
            pause(20);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
