/*
 * Runs the game's menu screens on an MIDP Canvas. Behind the menu it draws an animated backdrop: a
 * drifting, pulsing sun with turning rays, snow particles, a wobbling quad that highlights the
 * selected entry, and an isometric preview of the chosen level. Nearly all state is static and
 * shared. currentMenu points at one of the GameTexts arrays, where entry 0 is the title, entry 1
 * is body text (or "" for a plain list), and the later entries are items picked by menuCursor.
 * Each frame, updateFrame requests a repaint, waits until paint clears repaintPending, then
 * advances the animation. Keys and pointer gestures go through keyPressed or handleKey, which move
 * the cursor or scroll. Select runs activateSelection, which switches screens and writes settings
 * through GameData and GameStorage.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    /**
     * Handshake flag between updateFrame and paint. updateFrame sets it before repaint and spins
     * until the end of paint clears it. activateSelection also clears it after launching a level,
     * so a waiting frame loop is released.
     */
    private static boolean repaintPending;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Half the side of the square that bounds the sun's arcs. It is the diagonal of the screen
     * enlarged by 30 px on each axis, so the rays reach every corner while the sun centre stays
     * near the screen.
     */
    private static int diagonal;
    private static int sunDiameter;
    /**
     * Centre of the sun in screen pixels, as floats so the 3 px steps along rayAngle accumulate
     * without truncation. updateFrame moves it, and paint only reads it.
     */
    private static float[] sunCenter;
    /**
     * Rotation of the ray pattern in degrees, lowered by one on every paint so the rays turn
     * steadily regardless of how the sun travels.
     */
    private static int sunAngle;
    /**
     * Direction in degrees in which the sun centre travels. 0 points right and 90 points up,
     * because updateFrame subtracts the sine from y.
     */
    private static int rayAngle;
    /**
     * Turn added to rayAngle on each update. It is re-rolled from random.nextInt() % 4, so it lies
     * between -3 and 3, and a negative value bends the path the other way.
     */
    private static int rayStep;
    /**
     * Pulse phase, stepped by pulseDir and kept bouncing between 0 and 40. It sets both the glow
     * ray width and how strongly the glow takes on the theme colour.
     */
    private static int pulse;
    private static int pulseDir;
    /**
     * The current theme colour starts at white and eases toward targetColorR/G/B in updateFrame.
     * All menu shades are derived from it.
     */
    private static int colorR = 255;
    private static int colorG = 255;
    private static int colorB = 255;
    private static int targetColorR = 200;
    private static int targetColorG = 200;
    private static int targetColorB = 200;
    /**
     * Shades recomputed on every paint: light is 4/5 and dark is 3/5 of the theme colour, e.g. 200
     * gives 160 and 120.
     */
    private static int lightR;
    private static int lightG;
    private static int lightB;
    private static int darkR;
    private static int darkG;
    private static int darkB;
    /**
     * Screen centre, used to anchor the preview image, the signature slots and the title.
     */
    private static int centerX;
    private static int centerY;
    /**
     * Preview image size: 9/10 of the screen width and 2/3 of that as height, e.g. 240 gives 216
     * by 144.
     */
    private static int mapImageWidth;
    private static int mapImageHeight;
    private static Image mapImage = null;
    /**
     * Shares the game's single Random instance, so menu animation draws from the same sequence as
     * the rest of the program.
     */
    private static Random random = Fony3DFruities.random;
    /**
     * Target corners of the highlight quad around the selected label: 1 is top-left, 2 top-right,
     * 3 bottom-right and 4 bottom-left. Each sits a few random pixels outside the label box.
     */
    private static int targetX1;
    private static int targetY1;
    private static int targetX2;
    private static int targetY2;
    private static int targetX3;
    private static int targetY3;
    private static int targetX4;
    private static int targetY4;
    /**
     * Current corners of the highlight quad. updateFrame moves each one a fifth of the way toward
     * its target on every frame.
     */
    private static float posX1;
    private static float posY1;
    private static float posX2;
    private static float posY2;
    private static float posX3;
    private static float posY3;
    private static float posX4;
    private static float posY4;
    /**
     * Top-left of the selected label and its size in the bold medium font. resetPositions sets
     * them, and updateFrame uses them to pick new corner targets.
     */
    private static int baseX;
    private static int baseY;
    private static int textWidth;
    private static int textHeight;
    /**
     * Selected environment: the first index into GameData.layouts and visited, and also a palette
     * index on the new-game screen.
     */
    static int levelIndex;
    /**
     * Selected level within the environment, the second index into GameData.layouts. It is shown
     * to the user as stageIndex + 1.
     */
    static int stageIndex;
    private static String[] environmentNames;
    /**
     * RGB triples the theme colour drifts between. With four entries, setTargetColor(levelIndex)
     * covers environments 0 to 3.
     */
    static final int[][] palette;
    private static String[] menuTouchHint;
    private static String[] menuLanguagePick;
    private static String[] menuSoundChoice;
    static String[] menuMain;
    private static String[] menuNewGame;
    private static String[] menuSettings;
    private static String[] menuHelp;
    private static String[] menuCodeEntry;
    private static String[] menuScores;
    private static String[] menuExit;
    private static String[] menuVolumeSetup;
    private static String[] menuVibrationSetup;
    private static String[] menuCameraSetup;
    private static String[] menuResolutionSetup;
    private static String[] menuLanguageSetup;
    private static String[] menuClearSave;
    private static String[] menuIngameHelpSetup;
    private static String[] menuBackgroundSetup;
    static String[] menuSignature;
    /**
     * Position handed to GameData.insertScore when the signature screen is confirmed.
     */
    static int pendingScore;
    /**
     * Seven indices into GameTexts.charset forming the name being entered. packSignature turns
     * them into the long stored with a score.
     */
    static int[] signatureLetters;
    static int signatureCursor;
    /**
     * The screen shown now. Code compares it by reference against the menu fields, so it must be
     * one of those same array objects for a screen to be recognised.
     */
    static String[] currentMenu;
    /**
     * Cached wrap of currentMenu[1]. null means paint wraps the text again on the next frame, so
     * screen switches set it to null.
     */
    private static String[] wrappedLines;
    /**
     * Index of the first wrapped line drawn. Scroll keys keep it between 0 and the last line.
     */
    private static int lineScroll;
    /**
     * Selected item number, starting at 1. Its label is currentMenu[menuCursor + 1], and the
     * largest valid value is currentMenu.length - 2.
     */
    private static int menuCursor;
    private static Font fontSmall;
    private static Font fontSmallBold;
    private static Font fontMedium;
    private static Font fontMediumBold;
    private static Font fontLarge;
    /**
     * Width of a large bold 'M' and the large line height, used to space the signature characters
     * and the lines around the active slot.
     */
    private static int charWidthM;
    private static int lineHeightLarge;
    /**
     * Digits typed so far for each hidden code, compared with codeA and codeB prefix by prefix.
     * Any mismatch empties them.
     */
    private String codeInputA;
    private String codeA;
    private String codeInputB;
    private String codeB;

    /**
     * Largest pointer movement in pixels still counted as a tap. It is also the trail radius given
     * to Utils.drawPointer.
     */
    static int touchSlop = 12;
    /**
     * Start and latest point of the current pointer gesture. -5 in pressX marks that no press is
     * active.
     */
    private int pressX;
    private int pressY;
    private int dragX;
    private int dragY;

    /**
     * Picks the first screen. With no language stored (GameData.language -1), touch devices first
     * see the touch hint and others go straight to the language list. A stored language goes
     * directly to the sound question.
     */
    public MenuCanvas() {
        codeInputA = "";
        codeA = "369";
        codeInputB = "";
        codeB = "24328";
        pressX = -5;
        pressY = -5;
        dragX = -5;
        dragY = -5;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The slop is the screen diagonal divided by 35, e.g. 240 by 320 gives 400 / 35, truncated
        // to 11. BoardLogic.touchRadius gets the same value.
        BoardLogic.touchRadius = touchSlop = (int) ((float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / 35F);

        // loadStrings must run before initLayout and resetPositions, which read the menu arrays.
        // initLayout leaves currentMenu at menuSoundChoice, so the start menu is chosen afterwards.
        if (GameData.language == -1) {
            loadStrings();
            initLayout();
            if (hasPointerEvents()) {
                currentMenu = menuTouchHint;
            } else {
                currentMenu = menuLanguagePick;
            }
        } else {
            loadStrings();
            initLayout();
            currentMenu = menuSoundChoice;
        }
        // Passing true places the highlight corners directly around the first item instead of
        // easing them in from the zeros initLayout left behind.
        resetPositions(true);
    }

    /**
     * Derives the screen-size-dependent geometry, starts the snow and renders the level preview.
     * It needs screenWidth, screenHeight and the menu arrays set beforehand.
     */
    private static void initLayout() {
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        new Snow(screenWidth, screenHeight);

        // Example for 240 by 320: the square root of 270² + 350² is about 442, so diagonal is 442
        // and the arc box is 884 px wide, centred on the sun.
        sunDiameter = (diagonal = (int) Math.sqrt((screenWidth + 30) * (screenWidth + 30) + (screenHeight + 30) * (screenHeight + 30))) << 1;
        sunCenter = new float[]{screenWidth >> 1, screenHeight >> 1};
        mapImageHeight = ((mapImageWidth = screenWidth * 9 / 10) << 1) / 3;

        // Must follow the preview size assignment above, because the preview image is created at
        // mapImageWidth by mapImageHeight.
        renderLevelImage();
        currentMenu = menuSoundChoice;
        // Corners start at 0. Callers then call resetPositions, which sets new targets and, with
        // true, new positions.
        posX1 = posY1 = posX2 = posY2 = posX3 = posY3 = posX4 = posY4 = targetX1 = targetY1 = targetX2 = targetY2 = targetX3 = targetY3 = targetX4 = targetY4 = 0;
    }

    /**
     * Binds each menu field to the current GameTexts arrays, so it must run again after
     * GameTexts.loadTexts switches language. It also resets the score and hint text BoardLogic
     * shows.
     */
    private static void loadStrings() {
        environmentNames = GameTexts.environmentNames;
        menuTouchHint = GameTexts.optionHints;
        menuLanguagePick = GameTexts.languageNames;
        menuSoundChoice = GameTexts.soundOptions;
        menuMain = GameTexts.mainMenuItems;
        menuNewGame = GameTexts.gameMenuItems;
        menuSettings = GameTexts.settingsMenuItems;
        menuHelp = GameTexts.helpMenu;
        menuCodeEntry = GameTexts.aboutMenu;
        menuScores = GameTexts.highScoreMenu;
        menuExit = GameTexts.exitMenu;
        menuVolumeSetup = GameTexts.soundsMenu;
        menuVibrationSetup = GameTexts.vibrationsMenu;
        menuCameraSetup = GameTexts.cameraMenu;
        menuResolutionSetup = GameTexts.resolutionMenu;
        menuLanguageSetup = GameTexts.languageMenu;
        menuClearSave = GameTexts.clearDataMenu;
        menuIngameHelpSetup = GameTexts.ingameHelpMenu;
        menuBackgroundSetup = GameTexts.backgroundMenu;
        menuSignature = GameTexts.signatureMenu;

        // Score text shown by BoardLogic starts at zero in the current language.
        BoardLogic.scoreText = GameTexts.scoreLabel + ": " + "0";
        BoardLogic.menuText = GameTexts.pressFiveHint;
    }

    /**
     * Draws one frame from the shared state: background sun, then either the level preview or the
     * menu list with its highlight, then the title, and finally the pointer trail. A change in
     * width is treated as a resize.
     */
    protected final void paint(Graphics g) {
        // A resize is detected by width alone. All size-dependent values are rebuilt here, the
        // same way the constructor and initLayout build them.
        if (getWidth() != screenWidth) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            BoardLogic.touchRadius = touchSlop = (int) ((float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / 35F);
            resetPositions(true);
            centerX = screenWidth >> 1;
            centerY = screenHeight >> 1;
            Snow.screenWidth = screenWidth;
            Snow.screenHeight = screenHeight;
            sunDiameter = (diagonal = (int) Math.sqrt((screenWidth + 30) * (screenWidth + 30) + (screenHeight + 30) * (screenHeight + 30))) << 1;
            sunCenter = new float[]{screenWidth >> 1, screenHeight >> 1};
            mapImageHeight = ((mapImageWidth = screenWidth * 9 / 10) << 1) / 3;
            renderLevelImage();
        }

        lightR = colorR * 4 / 5;
        lightG = colorG * 4 / 5;
        lightB = colorB * 4 / 5;
        darkR = colorR * 3 / 5;
        darkG = colorG * 3 / 5;
        darkB = colorB * 3 / 5;

        // White background first. Every later layer is drawn over it, and the sun arcs cover most
        // of the screen.
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Top-left of the arc bounding box, so arcs of sunDiameter are centred on the sun.
        int sx = (int) sunCenter[0] - diagonal;
        int sy = (int) sunCenter[1] - diagonal;
        int rayEnd = 0;
        sunAngle--;
        // Glow ray width grows with the pulse: pulse 0 gives 2 degrees and pulse 40 gives 12.
        // arcStart backs off half of that, so each ray stays centred on sunAngle.
        int pulseCapped = (pulse >> 2) + 2;
        int arcStart = sunAngle - (pulseCapped >> 1);
        // Glow colour blends from white at pulse 0 to the theme colour at pulse 40. For example,
        // colorR 200 at pulse 20 gives 255 - 20 * 55 / 40 = 228.
        int glowR = 255 - pulse * (255 - colorR) / 40;
        int glowG = 255 - pulse * (255 - colorG) / 40;
        int glowB = 255 - pulse * (255 - colorB) / 40;

        g.setColor(glowR, glowG, glowB);
        // Eight arcs 45 degrees apart form the rays.
        for (rayEnd = 0; rayEnd < 8; rayEnd++) {
            g.fillArc(sx, sy, sunDiameter, sunDiameter, rayEnd * 45 + arcStart, pulseCapped);
        }

        g.setColor(lightR, lightG, lightB);
        // A second set of thin 4-degree rays, offset 20 degrees, sits between the glow rays in the
        // light shade.
        arcStart = 20 + sunAngle;
        for (rayEnd = 0; rayEnd < 8; rayEnd++) {
            g.fillArc(sx, sy, sunDiameter, sunDiameter, rayEnd * 45 + arcStart, 4);
        }

        g.setColor(colorR, colorG, colorB);
        // Three filled discs of 40, 32 and 24 px, in theme, light and dark shades, form the sun's
        // body.
        g.fillArc((int) sunCenter[0] - 20, (int) sunCenter[1] - 20, 40, 40, 0, 360);
        g.setColor(lightR, lightG, lightB);
        g.fillArc((int) sunCenter[0] - 16, (int) sunCenter[1] - 16, 32, 32, 0, 360);
        g.setColor(darkR, darkG, darkB);
        g.fillArc((int) sunCenter[0] - 12, (int) sunCenter[1] - 12, 24, 24, 0, 360);
        // rayEnd is reused here as the menu length, the bound of the item loop below.
        rayEnd = currentMenu.length;

        // On the new-game screen the level preview replaces the list. menuCursor 2 selects the
        // environment and 3 the level. The up and down arrows show only while the index can still
        // move, up to 3 environments and 5 levels.
        if (currentMenu == menuNewGame) {
            // The preview replaces the item list. Entries 3 and 4 are the environment and level
            // rows, so entry menuCursor + 1 is the highlighted label drawn between the chevrons.
            g.drawImage(mapImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            g.setFont(fontMediumBold);
            g.setColor(darkR, darkG, darkB);
            // The label ends at 12/13 of the height. The arrows use the same anchor.
            g.drawString("<<< " + currentMenu[menuCursor + 1] + " >>>", centerX, screenHeight * 12 / 13, Graphics.HCENTER | Graphics.BOTTOM);
            g.setFont(fontSmallBold);
            if (menuCursor == 2) {
                if (levelIndex < 3) {
                    g.drawString("/\\", centerX, screenHeight * 11 / 13, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (levelIndex > 0) {
                    g.drawString("\\/", centerX, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if (menuCursor == 3) {
                if (stageIndex < 5) {
                    g.drawString("/\\", centerX, screenHeight * 11 / 13, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (stageIndex > 0) {
                    g.drawString("\\/", centerX, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            // Snow falls over the preview but under the text header.
            Snow.drawParticles(g, lightR, lightG, lightB);
            g.setColor(0);
            g.setFont(fontSmallBold);
            // Top-left header repeats the environment name and the level number counted from 1.
            g.drawString(GameTexts.environmentLabel + ": " + environmentNames[levelIndex], 5, 5, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameTexts.levelLabel + ": " + (stageIndex + 1), 5, fontSmallBold.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
        } else {
            Snow.drawParticles(g, lightR, lightG, lightB);
            // Starts at 1 because entry 0 is the title, drawn last so it stays on top. Every entry
            // except the selected one is drawn as plain text.
            for (int i = 1; i < rayEnd; i++) {
                if (i != menuCursor + 1) {
                    if (i == 1) {
                        // A non-empty entry 1 is body text, wrapped once and cached. On the frame
                        // that does the wrapping nothing is drawn yet, and the text appears on the
                        // next paint.
                        if (currentMenu[i] != "") {
                            if (wrappedLines != null) {
                                g.setColor(0);
                                g.setFont(fontSmall);
                                int cols = 0;
                                int rows = wrappedLines.length;
                                // Drawing starts at lineScroll. cols counts the rows after it and
                                // sets each row's vertical offset.
                                for (int row = lineScroll; row < rows; row++) {
                                    // A row is drawn only while it stays above the slot of item 2,
                                    // which begins at three slot heights, less one medium line of
                                    // margin. Rows further down are skipped until the text is
                                    // scrolled.
                                    if (wrappedLines[row] != null && (screenHeight / 13 << 1) + fontMediumBold.getHeight() + cols * fontSmall.getHeight() < screenHeight / (currentMenu.length + 1) * 3 - fontMedium.getHeight()) {
                                        g.drawString(wrappedLines[row], screenWidth / 2, (screenHeight / 13 << 1) + fontSmall.getHeight() + cols * fontSmall.getHeight(), Graphics.HCENTER | Graphics.TOP);
                                    }
                                    cols++;
                                }

                            } else {
                                // Wraps to 6/7 of the screen width, the same width enterCode and
                                // showDefaultMenu use.
                                wrappedLines = wrapText(currentMenu[i], screenWidth * 6 / 7);
                            }
                        }
                    } else {
                        g.setFont(fontMedium);
                        g.setColor(darkR, darkG, darkB);
                        // Unselected items sit at x = 1/5 width and y = slot * (i + 1), where a
                        // slot is the height over length + 1. For example, 320 px with 7 entries
                        // gives 40 px slots, so entry 2 is at 120.
                        g.drawString(currentMenu[i], screenWidth / 5, screenHeight / (currentMenu.length + 1) * (i + 1), Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    // The selected entry gets the moving quad in two layers, and its bold label is
                    // moved left to 1/15 width, which is where resetPositions puts baseX.
                    g.setColor(lightR, lightG, lightB);
                    int ax = (int) posX1;
                    int ay = (int) posY1;
                    int bx = (int) posX2;
                    int by = (int) posY2;
                    int cx = (int) posX3;
                    int cy = (int) posY3;
                    int dx = (int) posX4;
                    int dy = (int) posY4;
                    // These two triangles form a border: on each side they take the higher or
                    // lower of the two corners and push it out by 2 px. They are filled in the
                    // light shade before the inner quad.
                    g.fillTriangle((ay < dy ? ax : dx) - 2, Math.min(ay, dy) - 2, (by < cy ? bx : cx) + 2, Math.min(by, cy) - 2, (cy > by ? cx : bx) + 2, Math.max(cy, by) + 2);
                    g.fillTriangle((ay < dy ? ax : dx) - 2, Math.min(ay, dy) - 2, (dy > ay ? dx : ax) - 2, Math.max(dy, ay) + 2, (cy > by ? cx : bx) + 2, Math.max(cy, by) + 2);
                    // The inner quad uses the theme colour moved 2/5 of the way toward white, e.g.
                    // 200 becomes 200 + 110 / 5 = 222.
                    g.setColor(colorR + (255 - colorR << 1) / 5, colorG + (255 - colorG << 1) / 5, colorB + (255 - colorB << 1) / 5);
                    // The quad is split along its 1–3 diagonal into triangles 1-2-3 and 1-4-3.
                    g.fillTriangle(ax, ay, bx, by, cx, cy);
                    g.fillTriangle(ax, ay, dx, dy, cx, cy);
                    g.setColor(lightR, lightG, lightB);
                    g.setFont(fontMediumBold);
                    g.drawString(currentMenu[menuCursor + 1], screenWidth / 15, screenHeight / (currentMenu.length + 1) * (i + 1), Graphics.LEFT | Graphics.TOP);
                }
            }

            // Signature entry lays the seven characters out charWidthM apart and shifts them so the
            // one under signatureCursor sits at centerX. The three line pairs above and below mark
            // that slot, narrowing outward from 1/2 to 1/8 of an 'M'.
            if (currentMenu == menuSignature) {
                g.setColor(colorR, colorG, colorB);
                g.drawLine(centerX - (charWidthM >> 3), centerY + 5, centerX + (charWidthM >> 3), centerY + 5);
                g.drawLine(centerX - (charWidthM >> 3), centerY - lineHeightLarge - 5, centerX + (charWidthM >> 3), centerY - lineHeightLarge - 5);
                g.setColor(lightR, lightG, lightB);
                g.drawLine(centerX - (charWidthM >> 2), centerY + 3, centerX + (charWidthM >> 2), centerY + 3);
                g.drawLine(centerX - (charWidthM >> 2), centerY - lineHeightLarge - 3, centerX + (charWidthM >> 2), centerY - lineHeightLarge - 3);
                g.setColor(darkR, darkG, darkB);
                g.drawLine(centerX - (charWidthM >> 1), centerY + 1, centerX + (charWidthM >> 1), centerY + 1);
                g.drawLine(centerX - (charWidthM >> 1), centerY - lineHeightLarge - 1, centerX + (charWidthM >> 1), centerY - lineHeightLarge - 1);
                g.setFont(fontLarge);
                g.setColor(darkR, darkG, darkB);
                for (int j = 0; j < 7; j++) {
                    // Each signatureLetters entry indexes GameTexts.charset, and the key handlers keep
                    // it within 0..tableCount-1.
                    g.drawString(String.valueOf(GameTexts.charset[signatureLetters[j]]), centerX + charWidthM * (j - signatureCursor), centerY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // The title is drawn last in half-brightness theme colour with the large font, 1/20 of
            // the height from the top.
            g.setColor(colorR >> 1, colorG >> 1, colorB >> 1);
            g.setFont(fontLarge);
            g.drawString(currentMenu[0], centerX, screenHeight / 20, Graphics.HCENTER | Graphics.TOP);
        }
        // The pointer trail is drawn only while a press is active. pointerReleased sets pressX
        // back to -5.
        if (pressX != -5) {
            Utils.drawPointer(pressX, pressY, dragX, dragY, touchSlop, g);
        }
        // Clearing the flag releases updateFrame's wait loop, so the next animation step starts
        // only after this frame has been drawn.
        repaintPending = false;
    }

    /**
     * Sets only the target. paletteIndex must be below palette.length, and the visible colour
     * reaches the target over the following frames.
     */
    private static void setTargetColor(int paletteIndex) {
        targetColorR = palette[paletteIndex][0];
        targetColorG = palette[paletteIndex][1];
        targetColorB = palette[paletteIndex][2];
    }

    /**
     * One frame step. With paintNow it repaints and blocks until paint has finished, and without
     * it, it skips drawing. Either way it then advances the highlight corners, the sun's path, the
     * pulse and the colour.
     */
    public final void updateFrame(boolean paintNow) {
        repaintPending = true;
        if (paintNow) {
            repaint();
        } else {
            // Without a paint nothing would clear the flag, so it is cleared here to skip the
            // wait.
            repaintPending = false;
        }
        // Polls every millisecond until paint clears the flag. An exception from the sleep just
        // ends the wait.
        try {
            do {
                if (!repaintPending) {
                    break;
                }
                Thread.sleep(1L);
            } while (true);
        } catch (Exception exception) {
        }
        // Each coordinate closes a fifth of its remaining distance per frame. Once within 1 px, a
        // new target is picked 2 to screenWidth/16 + 1 px outside the label box in that corner's
        // direction, e.g. 2 to 16 px for a width of 240.
        if (Math.abs(posX1 - targetX1) >= 1.0F) {
            posX1 -= (posX1 - targetX1) / 5F;
        } else {
            targetX1 = baseX - (2 + random.nextInt(screenWidth >> 4));
        }
        if (Math.abs(posY1 - targetY1) >= 1.0F) {
            posY1 -= (posY1 - targetY1) / 5F;
        } else {
            targetY1 = baseY - (2 + random.nextInt(screenHeight >> 4));
        }
        if (Math.abs(posX2 - targetX2) >= 1.0F) {
            posX2 -= (posX2 - targetX2) / 5F;
        } else {
            targetX2 = baseX + textWidth + (2 + random.nextInt(screenWidth >> 4));
        }
        if (Math.abs(posY2 - targetY2) >= 1.0F) {
            posY2 -= (posY2 - targetY2) / 5F;
        } else {
            targetY2 = baseY - (2 + random.nextInt(screenHeight >> 4));
        }
        if (Math.abs(posX3 - targetX3) >= 1.0F) {
            posX3 -= (posX3 - targetX3) / 5F;
        } else {
            targetX3 = baseX + textWidth + (2 + random.nextInt(screenWidth >> 4));
        }
        if (Math.abs(posY3 - targetY3) >= 1.0F) {
            posY3 -= (posY3 - targetY3) / 5F;
        } else {
            targetY3 = baseY + textHeight + (2 + random.nextInt(screenHeight >> 4));
        }
        if (Math.abs(posX4 - targetX4) >= 1.0F) {
            posX4 -= (posX4 - targetX4) / 5F;
        } else {
            targetX4 = baseX - (2 + random.nextInt(screenWidth >> 4));
        }
        if (Math.abs(posY4 - targetY4) >= 1.0F) {
            posY4 -= (posY4 - targetY4) / 5F;
        } else {
            targetY4 = baseY + textHeight + (2 + random.nextInt(screenHeight >> 4));
        }

        // Vertical bounce: more than 30 px past the top while heading up (0 to 180), or past the
        // bottom while heading down, the angle is negated. Otherwise the path turns by rayStep.
        if (sunCenter[1] < -30.0F && rayAngle > 0 && rayAngle < 180) {
            rayAngle = -rayAngle;
        } else if (sunCenter[1] > screenHeight + 30 && rayAngle < 360 && rayAngle > 180) {
            rayAngle = -rayAngle;
        } else {
            rayAngle = Utils.normalizeDegrees(rayAngle + rayStep, true);
        }
        // Horizontal bounce mirrors the angle with 180 - angle. Because this step also turns by
        // rayStep in its else branch, a frame without bounces turns by twice rayStep.
        if (sunCenter[0] < -30.0F && rayAngle > 90 && rayAngle < 270) {
            rayAngle = 180 - rayAngle;
        } else if (sunCenter[0] > screenWidth + 30 && (rayAngle < 90 || rayAngle > 270)) {
            rayAngle = 180 - rayAngle;
        } else {
            rayAngle = Utils.normalizeDegrees(rayAngle + rayStep, true);
        }
        // At either end of the pulse the direction reverses and a new turn rate is rolled, so the
        // sun's path bends differently on every half cycle.
        if (pulse >= 40) {
            pulseDir = -1;
            rayStep = random.nextInt() % 4;
        }
        if (pulse <= 0) {
            pulseDir = 1;
            rayStep = random.nextInt() % 4;
            // On the new-game screen setTargetColor(levelIndex) has already fixed the colour, so a
            // random palette change is skipped.
            if (currentMenu != menuNewGame) {
                // Re-rolls until the palette entry differs from the current target. This ends only
                // while palette holds at least two different colours. The new-game screen keeps
                // the environment's colour instead.
                int tc = random.nextInt(palette.length);
                for (; targetColorR == palette[tc][0] && targetColorG == palette[tc][1] && targetColorB == palette[tc][2]; tc = random.nextInt(palette.length)) {
                }
                setTargetColor(tc);
            }
        }
        pulse += pulseDir;

        // The sun moves 3 px per frame. Sine is subtracted from y because screen y grows downward,
        // which makes 90 degrees point up.
        double moveAngle = Math.toRadians(rayAngle);
        sunCenter[0] = (float) (sunCenter[0] + Math.cos(moveAngle) * 3D);
        sunCenter[1] = (float) (sunCenter[1] - Math.sin(moveAngle) * 3D);

        // Each channel moves an eighth of the difference, using an arithmetic shift. From above it
        // stops within 7 of the target, because small positive differences shift to 0. From below
        // it keeps stepping by at least 1 until it arrives.
        colorR -= colorR - targetColorR >> 3;
        colorG -= colorG - targetColorG >> 3;
        colorB -= colorB - targetColorB >> 3;
    }

    /**
     * Runs the selected item of the current screen. Branches are chosen by reference comparison of
     * currentMenu and then by menuCursor, which starts at 1. Most items only switch currentMenu,
     * while settings items also update GameData and persist through GameStorage.
     */
    private static void activateSelection() {
        if (currentMenu == menuTouchHint) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuLanguagePick;
                    break;
                default:
                    break;
            }
            // The touch hint's item 1 leads to the language list. Any other item keeps the hint.
            resetPositions(true);
        } else if (currentMenu == menuLanguagePick) {
            // Choosing here loads the texts for index 0 or 1, stores the index in slot 2 and sets
            // GameData.language. The strings and layout are then rebuilt.
            switch (menuCursor) {
                case 1:
                    GameTexts.loadTexts(0);
                    GameData.language = 0;
                    GameStorage.saveInt(2, 0);
                    break;
                case 2:
                    GameTexts.loadTexts(1);
                    GameData.language = 1;
                    GameStorage.saveInt(2, 1);
                    break;
                default:
                    break;
            }
            // The arrays are bound again even when no language item matched, and initLayout moves
            // currentMenu to the sound question.
            loadStrings();
            initLayout();
            currentMenu = menuSoundChoice;
            resetPositions(true);
        } else if (currentMenu == menuSoundChoice) {
            switch (menuCursor) {
                // Storage slot 4 holds GameData.volume. Utils.setMode(true) is called after each
                // change.
                case 1:
                    GameData.volume = 0;
                    Utils.setMode(true);
                    GameStorage.saveInt(4, 0);
                    currentMenu = menuMain;
                    resetPositions(true);
                    break;
                case 2:
                    GameData.volume = 50;
                    // Sound on: the volume defaults to 50, but a stored value other than 0 and -1
                    // replaces it. The loaded value is then written back unchanged.
                    int result = GameStorage.loadInt(4);
                    if (result != 0 && result != -1) {
                        GameData.volume = result;
                    }
                    GameStorage.saveInt(4, result);
                    Utils.setMode(true);
                    currentMenu = menuMain;
                    resetPositions(true);
                    break;
            }
        } else if (currentMenu == menuMain) {
            switch (menuCursor) {
                case 1:
                    // Entries 3 and 4 of the new-game menu are overwritten with the current
                    // environment and level labels before it is shown.
                    menuNewGame[3] = GameTexts.environmentLabel + ": " + environmentNames[levelIndex];
                    menuNewGame[4] = GameTexts.levelLabel + ": " + (stageIndex + 1);
                    renderLevelImage();
                    currentMenu = menuNewGame;
                    // false swaps the corner pairs, so the highlight flips in from its old spot.
                    // keyPressed skips its own second resetPositions for exactly this item.
                    resetPositions(false);
                    // The new-game screen takes its theme colour from the palette entry of the
                    // current environment.
                    setTargetColor(levelIndex);
                    break;
                case 2:
                    currentMenu = menuSettings;
                    break;
                case 3:
                    currentMenu = menuHelp;
                    break;
                case 4:
                    currentMenu = menuCodeEntry;
                    break;
                case 5:
                    updateScoreText();
                    currentMenu = menuScores;
                    break;
                case 6:
                    currentMenu = menuExit;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuNewGame) {
            switch (menuCursor) {
                case 1:
                    // Start is allowed for every level when ActivationCanvas.activated is set, and
                    // otherwise only for the first two levels of environment 0. Either way the
                    // menu is left on the main screen for when play returns.
                    if (ActivationCanvas.activated) {
                        Fony3DFruities.showLevel(levelIndex, stageIndex, 0, 3);
                        GameData.initPieces();
                        currentMenu = menuMain;
                        menuCursor = 1;
                        resetPositions(true);
                        // Releases any updateFrame still waiting for a paint, because the display
                        // now belongs to the game.
                        repaintPending = false;
                    } else if (levelIndex == 0 && stageIndex < 2) {
                        Fony3DFruities.showLevel(levelIndex, stageIndex, 0, 3);
                        GameData.initPieces();
                        currentMenu = menuMain;
                        menuCursor = 1;
                        resetPositions(true);
                        repaintPending = false;
                    } else {
                        // Any other level shows the demo alert and leaves the menu as it is.
                        Fony3DFruities.showDemoAlert();
                    }
                    break;
                case 2:
                    // Select on the environment row moves to the level row, and select on the
                    // level row moves back to Start. The cursor is kept afterwards because of the
                    // final check in this method.
                    menuCursor = 3;
                    break;
                case 3:
                    menuCursor = 1;
                    break;
                case 4:
                    currentMenu = menuMain;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuSettings) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuVolumeSetup;
                    break;
                case 2:
                    currentMenu = menuVibrationSetup;
                    break;
                case 3:
                    currentMenu = menuCameraSetup;
                    break;
                case 4:
                    currentMenu = menuResolutionSetup;
                    break;
                case 5:
                    currentMenu = menuLanguageSetup;
                    break;
                case 6:
                    currentMenu = menuClearSave;
                    break;
                case 7:
                    currentMenu = menuIngameHelpSetup;
                    break;
                case 8:
                    currentMenu = menuBackgroundSetup;
                    break;
                case 9:
                    currentMenu = menuMain;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuHelp) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuMain;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuCodeEntry) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuMain;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuScores) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuMain;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuExit) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuMain;
                    break;
                case 2:
                    Fony3DFruities.exitApp();
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuVolumeSetup) {
            switch (menuCursor) {
                case 1:
                    GameData.volume = 100;
                    GameStorage.saveInt(4, 100);
                    Utils.setMode(true);
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameData.volume = 50;
                    GameStorage.saveInt(4, 50);
                    Utils.setMode(true);
                    currentMenu = menuSettings;
                    break;
                case 3:
                    GameData.volume = 20;
                    GameStorage.saveInt(4, 20);
                    Utils.setMode(true);
                    currentMenu = menuSettings;
                    break;
                case 4:
                    GameData.volume = 0;
                    GameStorage.saveInt(4, 0);
                    Utils.setMode(true);
                    currentMenu = menuSettings;
                    break;
                case 5:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuVibrationSetup) {
            switch (menuCursor) {
                case 1:
                    GameData.vibrationOn = false;
                    // Boolean settings are stored as -1 for false and 1 for true: slot 3 here,
                    // slot 34 for the background.
                    GameStorage.saveInt(3, -1);
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameData.vibrationOn = true;
                    GameStorage.saveInt(3, 1);
                    currentMenu = menuSettings;
                    break;
                case 3:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuCameraSetup) {
            switch (menuCursor) {
                case 1:
                    // Slot 5 stores GameData.cameraMode (0 to 4).
                    GameData.cameraMode = 0;
                    GameStorage.saveInt(5, 0);
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameData.cameraMode = 1;
                    GameStorage.saveInt(5, 1);
                    currentMenu = menuSettings;
                    break;
                case 3:
                    GameData.cameraMode = 2;
                    GameStorage.saveInt(5, 2);
                    currentMenu = menuSettings;
                    break;
                case 4:
                    GameData.cameraMode = 3;
                    GameStorage.saveInt(5, 3);
                    currentMenu = menuSettings;
                    break;
                case 5:
                    GameData.cameraMode = 4;
                    GameStorage.saveInt(5, 4);
                    currentMenu = menuSettings;
                    break;
                case 6:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuResolutionSetup) {
            switch (menuCursor) {
                case 1:
                    // Slot 6 stores GameData.resolution, from 100 down to 50 in steps of 10.
                    GameData.resolution = 100;
                    GameStorage.saveInt(6, 100);
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameData.resolution = 90;
                    GameStorage.saveInt(6, 90);
                    currentMenu = menuSettings;
                    break;
                case 3:
                    GameData.resolution = 80;
                    GameStorage.saveInt(6, 80);
                    currentMenu = menuSettings;
                    break;
                case 4:
                    GameData.resolution = 70;
                    GameStorage.saveInt(6, 70);
                    currentMenu = menuSettings;
                    break;
                case 5:
                    GameData.resolution = 60;
                    GameStorage.saveInt(6, 60);
                    currentMenu = menuSettings;
                    break;
                case 6:
                    GameData.resolution = 50;
                    GameStorage.saveInt(6, 50);
                    currentMenu = menuSettings;
                    break;
                case 7:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuLanguageSetup) {
            switch (menuCursor) {
                case 1:
                    GameTexts.loadTexts(0);
                    GameStorage.saveInt(2, 0);
                    loadStrings();
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameTexts.loadTexts(1);
                    GameStorage.saveInt(2, 1);
                    loadStrings();
                    currentMenu = menuSettings;
                    break;
                case 3:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuClearSave) {
            switch (menuCursor) {
                case 1:
                    currentMenu = menuSettings;
                    break;
                case 2:
                    // Clearing the save marks every environment and level as not visited. It then
                    // reopens only the first level of the first environment and saves that board
                    // and slot 1. The ten high scores are reset to zero with the default
                    // signature, the selection goes back to 0/0, and all help flags are cleared.
                    int rows = GameData.layouts.length;
                    int cols = GameData.layouts[0].length;
                    int row = 0;
                    for (; row < rows; row++) {
                        for (int col = 0; col < cols; col++) {
                            GameData.visited[row][col] = false;
                        }
                    }

                    GameData.visited[0][0] = true;
                    GameStorage.saveBoard(0);
                    GameStorage.saveInt(1, 0);
                    // New arrays replace the old ones, so any other holder of the old scores or
                    // signatures keeps the old values.
                    GameData.scores = new int[10];
                    GameData.signatures = new long[10];
                    for (row = 0; row < 10; row++) {
                        GameData.scores[row] = 0;
                        GameData.signatures[row] = 40051316202540L;
                    }
                    GameData.saveScores();
                    levelIndex = stageIndex = 0;
                    // Always 25 help flags, the same count the in-game help screen sets and
                    // clears.
                    for (row = 0; row < 25; row++) {
                        GameData.helpShown[row] = false;
                    }
                    GameStorage.saveFlags();
                    currentMenu = menuSettings;
                    break;
            }
        } else if (currentMenu == menuIngameHelpSetup) {
            switch (menuCursor) {
                case 1:
                    for (int i = 0; i < 25; i++) {
                        GameData.helpShown[i] = false;
                    }
                    GameStorage.saveFlags();
                    currentMenu = menuSettings;
                    break;
                case 2:
                    for (int i = 0; i < 25; i++) {
                        GameData.helpShown[i] = true;
                    }
                    GameStorage.saveFlags();
                    currentMenu = menuSettings;
                    break;
                case 3:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuBackgroundSetup) {
            switch (menuCursor) {
                case 1:
                    GameData.backgroundOn = false;
                    GameStorage.saveInt(34, -1);
                    currentMenu = menuSettings;
                    break;
                case 2:
                    GameData.backgroundOn = true;
                    GameStorage.saveInt(34, 1);
                    currentMenu = menuSettings;
                    break;
                case 3:
                    currentMenu = menuSettings;
                    break;
                default:
                    break;
            }
        } else if (currentMenu == menuSignature) {
            switch (menuCursor) {
                case 1:
                    // Stores the packed seven-character entry at pendingScore.
                    GameData.insertScore(pendingScore, packSignature());
                    GameData.saveScores();
                    currentMenu = menuMain;
                    break;
            }
        }
        // On the new-game screen the environment and level rows stay selected after select.
        // Every other case restarts at the first entry with no scroll and rewraps the body text.
        if (currentMenu != menuNewGame || menuCursor != 2 && menuCursor != 3) {
            menuCursor = 1;
            lineScroll = 0;
            wrappedLines = null;
        }
    }

    // Packs the seven selected characters as two-decimal-digit groups, first character highest.
    private static long packSignature() {
        long val = 0L;
        // Power p of 100 weights letter 6 - p, so the first letter is the highest pair. For
        // example, letters 1, 2, 0, 0, 0, 0, 3 give 1 * 10^12 + 2 * 10^10 + 3. The powers are
        // exact in double because they stay far below 2^53.
        for (int p = 6; p >= 0; p--) {
            double pw = 1.0D;
            for (int i = p; i > 0; i--) {
                pw *= 100D;
            }
            val += signatureLetters[6 - p] * pw;
        }
        return val;
    }

    /**
     * Draws layouts[levelIndex][stageIndex] into a new mutable image as an isometric diamond. Cell
     * corner (row, col) maps to x = (size + col - row) * stepX and y = (col + row) * stepY. It
     * reads the sizes computed by initLayout or paint.
     */
    private static void renderLevelImage() {
        Graphics g = (mapImage = Image.createImage(mapImageWidth, mapImageHeight)).getGraphics();
        int[][] figure = GameData.layouts[levelIndex][stageIndex];
        int size = GameData.layouts[levelIndex][stageIndex][0].length;
        // Half a cell pitch per axis, so the diamond spans the image. For example, 216 by 144 with
        // an 8-cell grid gives stepX 13 and stepY 9, and cell (0,0) has its top corner at (104,
        // 0).
        int stepX = mapImageWidth / size >> 1;
        int stepY = mapImageHeight / size >> 1;

        g.setColor(0xffffff);
        g.fillRect(0, 0, mapImageWidth, mapImageHeight);
        // A black frame is drawn when the display reports fewer than three alpha levels.
        if (Fony3DFruities.display.numAlphaLevels() < 3) {
            g.setColor(0);
            g.drawRect(0, 0, mapImageWidth - 1, mapImageHeight - 1);
        }

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Value 0 is an empty cell and is left white.
                if (figure[row][col] == 0) {
                    continue;
                }
                // Cell values are grouped by tens: 30s are grey, 20s are coloured by their units
                // digit, and everything else starts dark grey, with individual colours for 6 to
                // 14.
                if (figure[row][col] / 10 == 3) {
                    g.setColor(0x888888);
                } else if (figure[row][col] / 10 == 2) {
                    switch (figure[row][col] % 10) {
                        case 0:
                            g.setColor(0xff0000);
                            break;

                        case 1:
                            g.setColor(65280);
                            break;

                        case 2:
                            g.setColor(255);
                            break;

                        case 3:
                            g.setColor(0xffff00);
                            break;

                        case 4:
                            g.setColor(65535);
                            break;

                        case 5:
                            g.setColor(0xff00ff);
                            break;

                        case 9:
                            g.setColor(0x222222);
                            break;
                    }
                } else {
                    g.setColor(0x555555);
                    switch (figure[row][col]) {
                        case 6:
                            g.setColor(5596791);
                            break;

                        case 7:
                            g.setColor(3377203);
                            break;

                        case 8:
                            g.setColor(13421772);
                            break;

                        case 9:
                            g.setColor(8947746);
                            break;

                        case 10:
                            g.setColor(3372970);
                            break;

                        case 11:
                            g.setColor(6684723);
                            break;

                        case 12:
                            g.setColor(6697745);
                            break;

                        case 13:
                            g.setColor(6697864);
                            break;

                        case 14:
                            g.setColor(6715221);
                            break;
                    }
                }

                // The cell diamond is filled as two triangles, top-right-left and
                // bottom-right-left, sharing the left-right diagonal.
                g.fillTriangle((size + (col - row)) * stepX, (col + row) * stepY, (size + (col + 1 - row)) * stepX, (col + 1 + row) * stepY, (size + (col - (row + 1))) * stepX, (col + (row + 1)) * stepY);
                g.fillTriangle((size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY, (size + (col + 1 - row)) * stepX, (col + 1 + row) * stepY, (size + (col - (row + 1))) * stepX, (col + (row + 1)) * stepY);
                // Every 20s cell first gets a black double outline. The switch below redraws it in
                // a darker tint for 20 to 25, while 26 to 28 keep the black.
                if (figure[row][col] / 10 == 2) {
                    drawTileEdges(g, 0, col, row, stepX, stepY, size);
                    drawTileEdgesThick(g, 0, col, row, stepX, stepY, size);
                }
                switch (figure[row][col]) {
                    case 6:
                        drawTileEdges(g, 5609915, col, row, stepX, stepY, size);
                        break;

                    case 7:
                        drawTileEdges(g, 6750054, col, row, stepX, stepY, size);
                        break;

                    case 8:
                        drawTileEdges(g, 14522777, col, row, stepX, stepY, size);
                        break;

                    case 9:
                        drawTileEdges(g, 13421670, col, row, stepX, stepY, size);
                        break;

                    case 10:
                        drawTileEdges(g, 8965375, col, row, stepX, stepY, size);
                        break;

                    case 11:
                        drawTileEdges(g, 14483626, col, row, stepX, stepY, size);
                        break;

                    case 12:
                        drawTileEdges(g, 14518340, col, row, stepX, stepY, size);
                        break;

                    case 13:
                        drawTileEdges(g, 14501119, col, row, stepX, stepY, size);
                        break;

                    case 14:
                        drawTileEdges(g, 10074965, col, row, stepX, stepY, size);
                        break;

                    case 20:
                        drawTileEdges(g, 0x990000, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 0x990000, col, row, stepX, stepY, size);
                        break;

                    case 21:
                        drawTileEdges(g, 39168, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 39168, col, row, stepX, stepY, size);
                        break;

                    case 22:
                        drawTileEdges(g, 153, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 153, col, row, stepX, stepY, size);
                        break;

                    case 23:
                        drawTileEdges(g, 0x990000, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 0x990000, col, row, stepX, stepY, size);
                        break;

                    case 24:
                        drawTileEdges(g, 39321, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 39321, col, row, stepX, stepY, size);
                        break;

                    case 25:
                        drawTileEdges(g, 10027161, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 10027161, col, row, stepX, stepY, size);
                        break;

                    case 29:
                        drawTileEdges(g, 0, col, row, stepX, stepY, size);
                        drawTileEdgesThick(g, 0, col, row, stepX, stepY, size);
                        break;

                    // Values 31 to 34 each add a darker triangle from two diamond corners to the
                    // midpoint of a side, one orientation per value.
                    case 31:
                        g.setColor(0x666666);
                        g.fillTriangle((size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY, ((size + (col + 1 - row)) * stepX + (size + (col - row)) * stepX) / 2, ((col + 1 + row) * stepY + (col + row) * stepY) / 2, (size + (col - (row + 1))) * stepX, (col + (row + 1)) * stepY);
                        break;

                    case 32:
                        g.setColor(0x666666);
                        g.fillTriangle(((size + (col + 1 - (row + 1))) * stepX + (size + (col + 1 - row)) * stepX) / 2, ((col + 1 + (row + 1)) * stepY + (col + 1 + row) * stepY) / 2, (size + (col - row)) * stepX, (col + row) * stepY, (size + (col - (row + 1))) * stepX, (col + (row + 1)) * stepY);
                        break;

                    case 33:
                        g.setColor(0x666666);
                        g.fillTriangle(((size + (col + 1 - (row + 1))) * stepX + (size + (col - (row + 1))) * stepX) / 2, ((col + 1 + (row + 1)) * stepY + (col + (row + 1)) * stepY) / 2, (size + (col - row)) * stepX, (col + row) * stepY, (size + (col + 1 - row)) * stepX, (col + 1 + row) * stepY);
                        break;

                    case 34:
                        g.setColor(0x666666);
                        g.fillTriangle(((size + (col - (row + 1))) * stepX + (size + (col - row)) * stepX) / 2, ((col + (row + 1)) * stepY + (col + row) * stepY) / 2, (size + (col + 1 - row)) * stepX, (col + 1 + row) * stepY, (size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY);
                        break;
                }
            }

        }

        mapImage = Utils.replaceColor(mapImage, -1, 0xffffff);
    }

    /**
     * Outlines a cell diamond just inside its fill: four lines from the left, top, bottom and
     * right corners, inset 3 px horizontally and 2 or 3 px vertically. It uses the same corner
     * formula as renderLevelImage.
     */
    private static void drawTileEdges(Graphics g, int rgb, int col, int row, int stepX, int stepY, int size) {
        g.setColor(rgb);
        g.drawLine((size + (col - (row + 1))) * stepX + 3, (col + (row + 1)) * stepY, (size + (col - row)) * stepX, (col + row) * stepY + 2);
        g.drawLine((size + (col - row)) * stepX, (col + row) * stepY + 2, (size + (col + 1 - row)) * stepX - 3, (col + 1 + row) * stepY);
        g.drawLine((size + (col - (row + 1))) * stepX + 3, (col + (row + 1)) * stepY, (size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY - 3);
        g.drawLine((size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY - 3, (size + (col + 1 - row)) * stepX - 3, (col + 1 + row) * stepY);
    }

    /**
     * Same outline inset about twice as far (6 px horizontally, 4 or 5 vertically), so together
     * with drawTileEdges it forms a double line.
     */
    private static void drawTileEdgesThick(Graphics g, int rgb, int col, int row, int stepX, int stepY, int size) {
        g.setColor(rgb);
        g.drawLine((size + (col - (row + 1))) * stepX + 6, (col + (row + 1)) * stepY, (size + (col - row)) * stepX, (col + row) * stepY + 4);
        g.drawLine((size + (col - row)) * stepX, (col + row) * stepY + 4, (size + (col + 1 - row)) * stepX - 6, (col + 1 + row) * stepY);
        g.drawLine((size + (col - (row + 1))) * stepX + 6, (col + (row + 1)) * stepY, (size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY - 5);
        g.drawLine((size + (col + 1 - (row + 1))) * stepX, (col + 1 + (row + 1)) * stepY - 5, (size + (col + 1 - row)) * stepX - 6, (col + 1 + row) * stepY);
    }

    /**
     * Fits the highlight to the label of the selected item. currentMenu, menuCursor and the bold
     * medium font must be set, and the screen must be at least 16 px each way, because
     * Random.nextInt rejects a bound of 0.
     */
    public static void resetPositions(boolean init) {
        baseX = screenWidth / 15;
        // Matches paint's row position for entry menuCursor + 1: the slot height times menuCursor
        // + 2.
        baseY = screenHeight / (currentMenu.length + 1) * (menuCursor + 2);

        String text = currentMenu[menuCursor + 1];
        textWidth = fontMediumBold.stringWidth(text);
        textHeight = fontMediumBold.getHeight();

        // New targets sit 0 to size/16 - 1 px outside the label box. updateFrame's later targets
        // keep at least 2 px.
        targetX1 = baseX - random.nextInt(screenWidth >> 4);
        targetY1 = baseY - random.nextInt(screenHeight >> 4);
        targetX2 = baseX + textWidth + random.nextInt(screenWidth >> 4);
        targetY2 = baseY - random.nextInt(screenHeight >> 4);
        targetX3 = baseX + textWidth + random.nextInt(screenWidth >> 4);
        targetY3 = baseY + textHeight + random.nextInt(screenHeight >> 4);
        targetX4 = baseX - random.nextInt(screenWidth >> 4);
        targetY4 = baseY + textHeight + random.nextInt(screenHeight >> 4);

        // true places the corners directly at fresh random spots, which is used on screen changes.
        if (init) {
            posX1 = baseX - random.nextInt(screenWidth >> 4);
            posY1 = baseY - random.nextInt(screenHeight >> 4);
            posX2 = baseX + textWidth + random.nextInt(screenWidth >> 4);
            posY2 = baseY - random.nextInt(screenHeight >> 4);
            posX3 = baseX + textWidth + random.nextInt(screenWidth >> 4);
            posY3 = baseY + textHeight + random.nextInt(screenHeight >> 4);
            posX4 = baseX - random.nextInt(screenWidth >> 4);
            posY4 = baseY + textHeight + random.nextInt(screenHeight >> 4);
        } else {
            // false swaps the top pair with the bottom pair. The quad then appears to flip
            // vertically as the corners ease toward the new label.
            float tmpX1 = posX1;
            float tmpY1 = posY1;
            float tmpX2 = posX2;
            float tmpY2 = posY2;
            posX1 = posX4;
            posY1 = posY4;
            posX2 = posX3;
            posY2 = posY3;
            posX4 = tmpX1;
            posY4 = tmpY1;
            posX3 = tmpX2;
            posY3 = tmpY2;
        }
    }

    // Splits text into lines no wider than maxWidth; a '\247' character forces a line break.
    public static String[] wrapText(String text, int maxWidth) {
        // Greedy word wrap measured with the small font. It runs two passes over the words, one to
        // count lines and one to fill them.
        int maxLength = text.length();
        int m = 1;
        int wordIndex = 0;
        int lineWidth = 0;
        int n = 1;
        int currentLine = 0;

        // Each space or break marker ends a word, so the count is separators + 1. Consecutive
        // spaces leave empty (null) word slots.
        for (int i = 0; i < maxLength; i++) {
            if (text.charAt(i) == ' ') {
                m++;
            } else if (text.charAt(i) == '\247') {
                m++;
            }
        }
        String words[] = new String[m];

        for (int i = 0; i < maxLength; i++) {
            if (text.charAt(i) == ' ') {
                wordIndex++;
            } else if (text.charAt(i) == '\247') {
                wordIndex++;
                // The marker becomes its own word only if a space follows it, as in
                // updateScoreText's "\247 " prefix. Otherwise the following characters are
                // appended to it.
                words[wordIndex] = "\247";
            } else if (words[wordIndex] != null) {
                words[wordIndex] = words[wordIndex] + text.charAt(i);
            } else {
                words[wordIndex] = "" + text.charAt(i);
            }
        }

        // The first pass counts lines using the same fit test as the second pass, so the array
        // below is big enough.
        int wordLength = words.length;
        for (int j = 0; j < wordLength; j++) {
            if (words[j] == "\247") {
                n++;
                lineWidth = 0;
            } else if (j == 0) {
                String s = words[j] + " ";
                lineWidth += fontSmall.stringWidth(s);
            } else {
                String s = words[j] + " ";
                if (lineWidth + fontSmall.stringWidth(s) <= maxWidth) {
                    s = words[j] + " ";
                    lineWidth += fontSmall.stringWidth(s);
                } else {
                    n++;
                    s = words[j] + " ";
                    lineWidth = 0 + fontSmall.stringWidth(s);
                }
            }
        }

        // One spare slot, so trailing entries may stay null. paint skips null rows.
        String wrappedText[] = new String[n + 1];
        for (int j = 0; j < wordLength; j++) {
            // A break starts a new line holding a single space, and later words are joined onto
            // it.
            if (words[j] == "\247") {
                currentLine++;
                wrappedText[currentLine] = " ";
                lineWidth = 0;
            } else {
                // Empty slots from repeated spaces are drawn as a single space.
                if (words[j] == null) {
                    words[j] = " ";
                }
                if (j == 0) {
                    wrappedText[currentLine] = words[j];
                    String s = words[j] + " ";
                    lineWidth += fontSmall.stringWidth(s);
                } else {
                    String s = words[j] + " ";
                    // A word fits if its width plus a trailing space keeps the line within
                    // maxWidth. For example, with 100 px and words of 40 px each, two fit on a
                    // line and the third wraps.
                    if (lineWidth + fontSmall.stringWidth(s) <= maxWidth) {
                        wrappedText[currentLine] = wrappedText[currentLine] + " " + words[j];
                        s = words[j] + " ";
                        lineWidth += fontSmall.stringWidth(s);
                    } else {
                        currentLine++;
                        wrappedText[currentLine] = words[j];
                        s = words[j] + " ";
                        lineWidth = 0 + fontSmall.stringWidth(s);
                    }
                }
            }
        }

        return wrappedText;
    }

    private static boolean isWalkable(int row, int col) {
        // True only for an in-range environment (row) and level (col) whose visited flag is set,
        // i.e. a level the player may select.
        if (row >= GameData.layoutCount || row < 0) {
            return false;
        }
        if (col >= GameData.visited[row].length || col < 0) {
            return false;
        } else {
            return GameData.visited[row][col];
        }
    }

    /**
     * Moves to the neighbouring environment. If the same level is not open there but that
     * environment's first level is, it steps stageIndex down to the nearest open level, e.g. from
     * level 5 to level 2. The preview, colour and labels are then refreshed.
     */
    private static void moveLevel(boolean forward) {
        if (forward) {
            if (isWalkable(levelIndex + 1, stageIndex)) {
                levelIndex++;
            } else if (isWalkable(levelIndex + 1, 0)) {
                // The loop ends because level 0 was just checked as open in this environment.
                for (levelIndex++; !isWalkable(levelIndex, stageIndex); stageIndex--) {
                }
            }
        } else if (isWalkable(levelIndex - 1, stageIndex)) {
            levelIndex--;
        } else if (isWalkable(levelIndex - 1, 0)) {
            for (levelIndex--; !isWalkable(levelIndex, stageIndex); stageIndex--) {
            }
        }

        // The preview, theme colour and new-game labels must follow the index change, because
        // paint only redraws the cached image.
        renderLevelImage();
        setTargetColor(levelIndex);
        menuNewGame[3] = GameTexts.environmentLabel + ": " + environmentNames[levelIndex];
        menuNewGame[4] = GameTexts.levelLabel + ": " + (stageIndex + 1);
    }

    /**
     * Forward moves only onto an open level of the same environment. Backward goes down to 0
     * without a check.
     */
    private static void moveStage(boolean forward) {
        if (forward) {
            if (isWalkable(levelIndex, stageIndex + 1)) {
                stageIndex++;
            }
        } else if (stageIndex > 0) {
            stageIndex--;
        }
        renderLevelImage();
        menuNewGame[4] = GameTexts.levelLabel + ": " + (stageIndex + 1);
    }

    /**
     * Drops the menu arrays and the preview image and restores the animation defaults.
     * Constructing MenuCanvas again reloads them.
     */
    public static void resetState() {
        repaintPending = true;
        mapImage = null;
        environmentNames = null;
        menuLanguagePick = null;
        menuSoundChoice = null;
        menuMain = null;
        menuNewGame = null;
        menuSettings = null;
        menuHelp = null;
        menuCodeEntry = null;
        menuScores = null;
        menuExit = null;
        menuVolumeSetup = null;
        menuVibrationSetup = null;
        menuCameraSetup = null;
        menuResolutionSetup = null;
        menuLanguageSetup = null;
        menuSignature = null;
        currentMenu = null;
        wrappedLines = null;
        lineScroll = 0;
        menuCursor = 1;
        sunAngle = 0;
        rayAngle = 0;
        rayStep = 0;
        pulse = 20;
        pulseDir = 1;
        colorR = 255;
        colorG = 255;
        colorB = 255;
        targetColorR = 200;
        targetColorG = 200;
        targetColorB = 200;
    }

    /**
     * Rebuilds the high-score body text in GameTexts.highScoreMenu. Each of the ten entries is
     * unpacked into seven charset characters and prefixed with the break marker, so wrapText puts
     * each entry on its own line.
     */
    public static void updateScoreText() {
        menuScores = GameTexts.highScoreMenu;
        String text = "";
        char chars[] = new char[7];
        long digits[] = null;
        for (int i = 0; i < 10; i++) {
            digits = splitDigits(GameData.signatures[i]);
            for (int k = 0; k < 7; k++) {
                try {
                    // digits[k] holds letter 6 - k, so writing chars[6 - k] restores the order
                    // packSignature packed.
                    chars[6 - k] = GameTexts.charset[(int) digits[k]];
                } catch (Exception exception) {
                    // If a pair does not index the charset, the entry falls back to the default
                    // signature digits and its score becomes zero before the text is built.
                    k = 0;
                    digits = splitDigits(40051316202540L);
                    GameData.scores[i] = 0;
                    Utils.log("Error: " + k + "; " + (int) digits[k]);
                }
            }

            String timeText = new String(chars);
            // Each line reads as position, name, score and the points label.
            text = text + "\247 " + (i + 1) + ".) " + timeText + " - " + GameData.scores[i] + " " + GameTexts.pointsLabel;
        }

        // Writes into entry 1 of the shared GameTexts array, so the scores screen shows this text
        // as its body.
        menuScores[1] = text;
    }

    /**
     * Inverse of packSignature: digits[p] is the base-100 digit at 100^p. For example, 10^12 + 2 *
     * 10^10 + 3 gives digits[0] = 3, digits[5] = 2 and digits[6] = 1.
     */
    public static long[] splitDigits(long longNum) {
        long digits[] = new long[7];
        for (int p = 6; p >= 0; p--) {
            long pw = 1L;
            for (int i = p; i > 0; i--) {
                pw *= 100L;
            }
            digits[p] = longNum / pw % 100L;
        }
        return digits;
    }

    /**
     * Keys are matched both as keypad characters ('2', '8', '4', '6', '5' are codes 50, 56, 52,
     * 54, 53) and as Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE. Codes -6 and -7 skip all
     * navigation but still reach the code entry checks at the end.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            int action = getGameAction(keyCode);
            // On the new-game screen, up and down change the environment or level when the cursor
            // is on those rows. Left and right move the cursor, wrapping between item 1 and the
            // last item.
            if (currentMenu == menuNewGame) {
                if (keyCode == 50 || action == 1) {
                    switch (menuCursor) {
                        case 2:
                            moveLevel(true);
                            break;

                        case 3:
                            moveStage(true);
                            break;
                    }
                } else if (keyCode == 56 || action == 6) {
                    switch (menuCursor) {
                        case 2:
                            moveLevel(false);
                            break;

                        case 3:
                            moveStage(false);
                            break;
                    }
                } else if (keyCode == 52 || action == 2) {
                    if (menuCursor > 1) {
                        menuCursor--;
                    } else if (menuCursor <= 1) {
                        menuCursor = currentMenu.length - 2;
                    }
                } else if (keyCode == 54 || action == 5) {
                    if (menuCursor < currentMenu.length - 2) {
                        menuCursor++;
                    } else if (menuCursor >= currentMenu.length - 2) {
                        menuCursor = 1;
                    }
                }
            } else if (currentMenu == menuSignature) {
                // Up and down cycle the letter at the cursor through 0 to tableCount - 1 with
                // wraparound. Left and right move the cursor from 0 to 6 without wrapping.
                if (keyCode == 50 || action == 1) {
                    signatureLetters[signatureCursor] = signatureLetters[signatureCursor] > 0 ? signatureLetters[signatureCursor] - 1 : GameData.tableCount - 1;
                } else if (keyCode == 56 || action == 6) {
                    signatureLetters[signatureCursor] = signatureLetters[signatureCursor] < GameData.tableCount - 1 ? signatureLetters[signatureCursor] + 1 : 0;
                } else if (keyCode == 52 || action == 2) {
                    signatureCursor = signatureCursor > 0 ? signatureCursor - 1 : signatureCursor;
                } else if (keyCode == 54 || action == 5) {
                    signatureCursor = signatureCursor < 6 ? signatureCursor + 1 : signatureCursor;
                }
            } else if (keyCode == 50 || action == 1) {
                // Screens with body text treat up and down as scrolling. Lists move the cursor
                // with wraparound and flip the highlight to the new item.
                if (currentMenu[1] != "") {
                    lineScroll = lineScroll > 0 ? lineScroll - 1 : lineScroll;
                } else {
                    if (menuCursor > 1) {
                        menuCursor--;
                    } else if (menuCursor <= 1) {
                        menuCursor = currentMenu.length - 2;
                    }
                    resetPositions(false);
                    showDefaultMenu();
                }
            } else if (keyCode == 56 || action == 6) {
                if (currentMenu[1] != "") {
                    lineScroll = wrappedLines != null && lineScroll < wrappedLines.length - 1 ? lineScroll + 1 : lineScroll;
                } else {
                    if (menuCursor < currentMenu.length - 2) {
                        menuCursor++;
                    } else if (menuCursor >= currentMenu.length - 2) {
                        menuCursor = 1;
                    }
                    resetPositions(false);
                    showDefaultMenu();
                }
            } else {
                // Keys other than the arrows may leave the hidden about screen, as showDefaultMenu
                // decides.
                showDefaultMenu();
            }
            if (keyCode == 53 || action == 8) {
                // Choosing new game from menuMain has already called resetPositions(false),
                // which swaps the top and bottom corners. A second call here would swap them back,
                // so this case skips it.
                if (currentMenu == menuMain && menuCursor == 1) {
                    activateSelection();
                } else {
                    activateSelection();
                    resetPositions(false);
                }
                showDefaultMenu();
            }
        }
        // Every key, digit or not, is checked against the hidden codes while the matching screen
        // is shown. A non-digit empties that code's input.
        if (currentMenu == menuCodeEntry) {
            enterCode(keyCode);
        }
        if (currentMenu == GameTexts.hiddenAboutMenu) {
            enterSecretCode(keyCode);
        }
    }

    /**
     * Maps the keypad codes 48 to 57 ('0' to '9') to their digits. Any other code gives -1.
     */
    private static int keyToDigit(int key) {
        int digit = -1;
        switch (key) {
            case 48:
                digit = 0;
                break;

            case 49:
                digit = 1;
                break;

            case 50:
                digit = 2;
                break;

            case 51:
                digit = 3;
                break;

            case 52:
                digit = 4;
                break;

            case 53:
                digit = 5;
                break;

            case 54:
                digit = 6;
                break;

            case 55:
                digit = 7;
                break;

            case 56:
                digit = 8;
                break;

            case 57:
                digit = 9;
                break;
        }
        return digit;
    }

    /**
     * Adds one digit and compares the numbers typed so far with the same-length prefix of codeA.
     * On any mismatch the input is emptied. A full match switches to the hidden about screen and
     * wraps its text at once.
     */
    private void enterCode(int keyCode) {
        int digit = keyToDigit(keyCode);
        if (digit < 0) {
            codeInputA = "";
            return;
        }
        codeInputA = (new StringBuffer()).append(codeInputA).append(digit).toString();
        int codeLength = codeInputA.length();
        if (Integer.parseInt(codeInputA) != Integer.parseInt(codeA.substring(0, codeLength))) {
            codeInputA = "";
            return;
        }
        if (codeLength == codeA.length()) {
            lineScroll = 0;
            menuCodeEntry = GameTexts.hiddenAboutMenu;
            currentMenu = menuCodeEntry;
            wrappedLines = wrapText(menuCodeEntry[1], screenWidth * 6 / 7);
            codeInputA = "";
        }
    }

    /**
     * Same prefix matching against codeB, but only on the hidden about screen. A full match calls
     * GameStorage.resetProgress and shows the hidden text under the scores field.
     */
    private void enterSecretCode(int keyCode) {
        int digit = keyToDigit(keyCode);
        if (digit < 0) {
            codeInputB = "";
            return;
        }
        codeInputB = (new StringBuffer()).append(codeInputB).append(digit).toString();
        int codeLength = codeInputB.length();
        if (Integer.parseInt(codeInputB) != Integer.parseInt(codeB.substring(0, codeLength))) {
            codeInputB = "";
            return;
        }
        if (codeLength == codeB.length()) {
            Utils.log("AAAA");
            GameStorage.resetProgress();
            lineScroll = 0;
            menuScores = GameTexts.hiddenAboutMenu;
            currentMenu = menuScores;
            wrappedLines = wrapText(menuScores[1], screenWidth * 6 / 7);
            codeInputB = "";
        }
    }

    /**
     * Returns from the hidden about screen to the normal one whenever no digits of the second code
     * are pending. Navigation calls it after cursor moves and other keys.
     */
    private void showDefaultMenu() {
        if (currentMenu == GameTexts.hiddenAboutMenu && codeInputB == "") {
            lineScroll = 0;
            menuCodeEntry = GameTexts.aboutMenu;
            currentMenu = menuCodeEntry;
            wrappedLines = wrapText(menuCodeEntry[1], screenWidth * 6 / 7);
            codeInputA = "";
        }
    }

    /**
     * Returning to the foreground resumes the game, except on the three first-run screens shown
     * before settings exist.
     */
    protected final void showNotify() {
        if (currentMenu != menuTouchHint && currentMenu != menuLanguagePick && currentMenu != menuSoundChoice) {
            Fony3DFruities.resumeGame();
        }
    }

    /**
     * Leaving the foreground always pauses the game.
     */
    protected final void hideNotify() {
        Fony3DFruities.pauseGame(false);
    }

    public final void pointerDragged(int x, int y) {
        dragX = x;
        dragY = y;
    }

    /**
     * A press starts both the gesture and the trail at the same point.
     */
    public final void pointerPressed(int x, int y) {
        dragX = x;
        dragY = y;
        pressX = x;
        pressY = y;
    }

    /**
     * Turns a finished gesture into one key: a tap becomes select, and a swipe becomes a direction
     * key.
     */
    public final void pointerReleased(int x, int y) {
        boolean swipe = true;
        // A tap must stay within touchSlop on both axes. Otherwise the gesture counts as a swipe.
        if (Math.abs(x - pressX) <= touchSlop && Math.abs(y - pressY) <= touchSlop) {
            swipe = false;
        }
        // The tap goes through keyPressed with '5', which both navigation and code entry read.
        if (!swipe && pressX != -5) {
            keyPressed(53);
        }
        if (swipe && pressX != -5) {
            // On the about screens swipes map to eight directions, so digit codes can be entered
            // by touch. A swipe counts as horizontal if dx exceeds twice dy and as vertical if dy
            // exceeds twice dx. Anything between is a diagonal mapped to 1, 3, 7 or 9.
            if (currentMenu == GameTexts.hiddenAboutMenu || currentMenu == menuCodeEntry) {
                if (Math.abs(x - pressX) > 2 * Math.abs(y - pressY)) {
                    if (x < pressX) {
                        handleKey(52);
                    } else {
                        handleKey(54);
                    }
                } else if (2 * Math.abs(x - pressX) < Math.abs(y - pressY)) {
                    if (y < pressY) {
                        handleKey(50);
                    } else {
                        handleKey(56);
                    }
                } else if (y < pressY) {
                    if (x < pressX) {
                        handleKey(49);
                    } else {
                        handleKey(51);
                    }
                } else if (x < pressX) {
                    handleKey(55);
                } else {
                    handleKey(57);
                }
            } else if (Math.abs(x - pressX) > Math.abs(y - pressY)) {
                // Elsewhere only four directions exist, chosen by the larger axis. A swipe up
                // sends '2', which moves up.
                if (x < pressX) {
                    handleKey(52);
                } else {
                    handleKey(54);
                }
            } else if (y < pressY) {
                handleKey(50);
            } else {
                handleKey(56);
            }
        }
        // Ending the press hides the pointer trail on the next paint.
        pressX = -5;
        pressY = -5;
    }

    /**
     * Follows the same steps as keyPressed for the keys that swipes produce.
     */
    private void handleKey(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            int action = getGameAction(keyCode);
            if (currentMenu == menuNewGame) {
                if (keyCode == 50 || action == 1) {
                    switch (menuCursor) {
                        case 2:
                            moveLevel(true);
                            break;

                        case 3:
                            moveStage(true);
                            break;
                    }
                } else if (keyCode == 56 || action == 6) {
                    switch (menuCursor) {
                        case 2:
                            moveLevel(false);
                            break;

                        case 3:
                            moveStage(false);
                            break;
                    }
                } else if (keyCode == 52 || action == 2) {
                    if (menuCursor > 1) {
                        menuCursor--;
                    } else if (menuCursor <= 1) {
                        menuCursor = currentMenu.length - 2;
                    }
                } else if (keyCode == 54 || action == 5) {
                    if (menuCursor < currentMenu.length - 2) {
                        menuCursor++;
                    } else if (menuCursor >= currentMenu.length - 2) {
                        menuCursor = 1;
                    }
                }
            } else if (currentMenu == menuSignature) {
                if (keyCode == 50 || action == 1) {
                    signatureLetters[signatureCursor] = signatureLetters[signatureCursor] > 0 ? signatureLetters[signatureCursor] - 1 : GameData.tableCount - 1;
                } else if (keyCode == 56 || action == 6) {
                    signatureLetters[signatureCursor] = signatureLetters[signatureCursor] < GameData.tableCount - 1 ? signatureLetters[signatureCursor] + 1 : 0;
                } else if (keyCode == 52 || action == 2) {
                    signatureCursor = signatureCursor > 0 ? signatureCursor - 1 : signatureCursor;
                } else if (keyCode == 54 || action == 5) {
                    signatureCursor = signatureCursor < 6 ? signatureCursor + 1 : signatureCursor;
                }
            } else if (keyCode == 50 || action == 1) {
                if (currentMenu[1] != "") {
                    lineScroll = lineScroll > 0 ? lineScroll - 1 : lineScroll;
                } else {
                    if (menuCursor > 1) {
                        menuCursor--;
                    } else if (menuCursor <= 1) {
                        menuCursor = currentMenu.length - 2;
                    }
                    resetPositions(false);
                    showDefaultMenu();
                }
            } else if (keyCode == 56 || action == 6) {
                if (currentMenu[1] != "") {
                    lineScroll = wrappedLines != null && lineScroll < wrappedLines.length - 1 ? lineScroll + 1 : lineScroll;
                } else {
                    if (menuCursor < currentMenu.length - 2) {
                        menuCursor++;
                    } else if (menuCursor >= currentMenu.length - 2) {
                        menuCursor = 1;
                    }
                    resetPositions(false);
                    showDefaultMenu();
                }
            } else {
                showDefaultMenu();
            }
            if (keyCode == 53 || action == 8) {
                if (currentMenu == menuMain && menuCursor == 1) {
                    activateSelection();
                } else {
                    activateSelection();
                    resetPositions(false);
                }
                showDefaultMenu();
            }
        }
        if (currentMenu == menuCodeEntry) {
            enterCode(keyCode);
        }
        if (currentMenu == GameTexts.hiddenAboutMenu) {
            enterSecretCode(keyCode);
        }
    }

    static {
        repaintPending = true;
        sunAngle = 0;
        rayAngle = 0;
        rayStep = 0;
        // Pulse starts midway and rising, the same values resetState restores.
        pulse = 20;
        pulseDir = 1;
        levelIndex = 0;
        stageIndex = 0;
        environmentNames = null;
        // Four RGB targets for the theme colour.
        palette = (new int[][]{
            {
                255, 0, 50
            }, {
                255, 170, 0
            }, {
                220, 100, 50
            }, {
                220, 255, 0
            }
        });
        menuTouchHint = null;
        menuLanguagePick = null;
        menuSoundChoice = null;
        menuMain = null;
        menuNewGame = null;
        menuSettings = null;
        menuHelp = null;
        menuCodeEntry = null;
        menuScores = null;
        menuExit = null;
        menuVolumeSetup = null;
        menuVibrationSetup = null;
        menuCameraSetup = null;
        menuResolutionSetup = null;
        menuLanguageSetup = null;
        menuClearSave = null;
        menuIngameHelpSetup = null;
        menuBackgroundSetup = null;
        menuSignature = null;
        pendingScore = 0;
        // Seven letter indices, all 0 at first.
        signatureLetters = new int[7];
        signatureCursor = 0;
        // menuMain is still null here, and the constructor sets the real start screen.
        currentMenu = menuMain;
        wrappedLines = null;
        lineScroll = 0;
        menuCursor = 1;
        // Fonts are fetched once. The small ones measure and draw body text, and the medium bold
        // one sizes the highlight quad.
        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The width of a large bold 'M' and the large line height size the signature slots.
        charWidthM = (fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)).charWidth('M');
        lineHeightLarge = fontLarge.getHeight();
    }
}
