/*
 * Runs the game as a MIDlet that owns one display, three screens (splash, menu, play) and a
 * background loop thread. The first startApp loads saved data, builds the board and shows either
 * the splash or an activation screen. It then creates the remaining canvases and starts the loop,
 * which aims for one update every 50 ms on whichever screen screenState selects and steps any
 * vibration pattern. Later startApp calls only resume. The static methods let other classes switch
 * screens, request vibration, pause or exit, and they need display and midlet, which only the
 * first startApp sets.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fony3DFruities extends MIDlet implements Runnable {
    public static Display display = null;
    private static SplashCanvas splashCanvas = null;
    private static MenuCanvas menuCanvas = null;
    public static BoardLogic playCanvas = null;
    public static Board board = null;
    /**
     * Starts at -1, which matches no case, so the loop updates nothing until a screen is chosen.
     */
    static int screenState = -1;
    private static MIDlet midlet = null;
    static final Random random = new Random();
    private static boolean running = false;
    private static Thread gameThread = null;
    /**
     * vibrateDelay counts loop frames rather than milliseconds, while vibrateLength is in
     * milliseconds.
     */
    private static int vibrateLength = 0;
    private static int vibratePause = 0;
    private static int vibrateDelay = 0;
    private static int vibrateCount = 0;
    private static double vibrateStart = 0.0D;
    static final GameStorage globals = new GameStorage();
    static final MusicPlayer sound = new MusicPlayer();
    private static boolean firstStart = true;
    /**
     * Sum of the milliseconds by which slow frames exceeded 66 ms, kept until it is large enough
     * to trigger one extra update.
     */
    private static long frameLag = 0L;

    @Override
    protected void startApp() {
        if (firstStart) {
            GameData.load();
            display = Display.getDisplay(this);
            board = new Board();
            ActivationCanvas.checkActivation();
            if (ActivationCanvas.activated) {
                showMenu();
            } else {
                display.setCurrent(new ActivationCanvas());
            }
            // These canvases are built after the first screen is shown, and the loop thread that
            // first uses them starts only afterwards.
            menuCanvas = new MenuCanvas();
            playCanvas = new BoardLogic();
            midlet = this;
            // The thread starts last, so its first pass sees every canvas already built.
            gameThread = new Thread(this);
            running = true;
            gameThread.start();
        } else {
            resumeGame();
        }

        firstStart = false;
    }

    /**
     * Requests are ignored while GameData.vibrationOn is false; a new request replaces any pattern
     * still running but keeps its pending delay.
     */
    public static void setVibration(int lengthMs, int pauseMs, int repeats) {
        if (GameData.vibrationOn) {
            vibrateLength = lengthMs;
            vibratePause = pauseMs;
            vibrateCount = repeats;
        }

    }

    public static void showLevel(int level, int stage, int score, int lives) {
        // The game is reset before the play canvas is shown, and the level starts only once it is
        // current.
        BoardLogic.resetGame();
        setScreen(2);
        BoardLogic.startLevel(level, stage, score, lives);
        Utils.applyMode(false);
    }

    public static void showMenu() {
        splashCanvas = new SplashCanvas();
        setScreen(0);
    }

    public static void showMenuCanvas(boolean fromSplash) {
        MenuCanvas.resetState();
        // Each call shows a newly built MenuCanvas, after its static state has been reset.
        menuCanvas = null;
        menuCanvas = new MenuCanvas();
        setScreen(1);
        if (!fromSplash) {
            Utils.applyMode(true);
        } else {
            // Coming from the splash, its canvas is released because it will not be shown again.
            splashCanvas = null;
        }

    }

    /**
     * 0 is the splash, 1 the menu, 2 play; any other value shows nothing new and the loop updates
     * nothing.
     */
    private static void setScreen(int screenId) {
        screenState = screenId;
        switch (screenState) {
            case 0:
                display.setCurrent(splashCanvas);
                break;
            case 1:
                display.setCurrent(menuCanvas);
                MenuCanvas.resetPositions(true);
                break;
            case 2:
                display.setCurrent(playCanvas);
        }

    }

    @Override
    public void run() {
        while (running) {
            long currentTime = System.currentTimeMillis();

            switch (screenState) {
                case 0:
                    splashCanvas.waitFrame();
                    break;
                case 1:
                    menuCanvas.updateFrame(true);
                    break;
                case 2:
                    playCanvas.tick(true);
                    break;
            }

            updateVibration();

            // Time taken by this frame. For example, a 20 ms frame sleeps 30 ms, keeping the 50 ms
            // period.
            long ticks = System.currentTimeMillis() - currentTime;
            if (ticks < 50L) {
                try {
                    Thread.sleep(50L - ticks);
                } catch (Exception ex) {
                    Utils.log("Fony3D run: " + ex);
                }
            } else if (ticks > 66L) {
                // accumulate lag from slow frames and run an extra update once it exceeds a frame
                frameLag += ticks - 66L;
                // Clamps the running total so it never goes below zero.
                if (frameLag < 0L) {
                    frameLag = 0L;
                }

                // For example, three 90 ms frames add 24 each. After the third the total is 72,
                // which exceeds 66, so one extra update runs and the total resets.
                if (frameLag > 66L) {
                    frameLag = 0L;

                    switch (screenState) {
                        case 0:
                            splashCanvas.waitFrame();
                            break;
                        case 1:
                            // The catch-up pass calls the same update with false, where the
                            // regular pass uses true.
                            menuCanvas.updateFrame(false);
                            break;
                        case 2:
                            playCanvas.tick(false);
                    }

                    updateVibration();
                }
            }
        }

    }

    private static void updateVibration() {
        // After each pulse the wait is vibratePause frames plus the pulse length in 50 ms frames.
        // For example, a length of 200 with a pause of 2 waits 2 + 4 = 6 frames.
        if (vibrateCount > 0) {
            if (vibrateDelay > 0) {
                --vibrateDelay;
            } else {
                display.vibrate(vibrateLength);
                vibrateStart = System.currentTimeMillis();
                --vibrateCount;
                if (vibrateCount > 0) {
                    vibrateDelay = vibratePause + vibrateLength / 50;
                }
            }

            // Turns the motor off once the pulse length has passed. This check runs only while
            // repeats were left at the start of the call.
            if (System.currentTimeMillis() - vibrateStart > vibrateLength) {
                display.vibrate(0);
            }
        }

    }

    @Override
    protected void pauseApp() {
        pauseGame(true);
    }

    public static void pauseGame(boolean paused) {
        // Saves and stops when the phone pauses the MIDlet or the current displayable is hidden; a
        // level is saved only when BoardLogic.screenState is zero.
        if (paused || !display.getCurrent().isShown()) {
            // The in-game menu is opened only when the play screen is active and BoardLogic
            // reports state 0.
            if (screenState == 2 && BoardLogic.screenState == 0) {
                BoardLogic.openMenu();
            }

            Utils.stopAll();
        }

    }

    public static void resumeGame() {
        // The splash needs no resume; the menu and play resume through Utils with different flags.
        switch (screenState) {
            case 0:
                return;
            case 1:
                Utils.applyMode(true);
                return;
            case 2:
                Utils.applyMode(false);
        }

    }

    @Override
    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    public static void exitApp() {
        // Depends on midlet, which the first startApp sets.
        midlet.notifyDestroyed();
    }

    public static void showDemoAlert() {
        Alert alert = new Alert("DEMO", "Tuto úroveň nelze spustit v DEMO módu... Hru je potřeba aktivovat.", null, AlertType.WARNING);
        // With a FOREVER timeout, the warning stays until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
}
