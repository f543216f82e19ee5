/*
 * Runs one level of the 3D maze game on an M3G scene and draws its HUD on top. startLevel builds
 * the world from the board, player and ghosts, then the game loop calls tick once per frame: it
 * waits for paint to finish, advances the current screen state and eases the camera toward its
 * targets. Most state is static and shared with Board, Player, FruitSprite and Fony3DFruities, so
 * startLevel must run before tick, which reads animations, pacman and ghosts. screenState selects
 * what tick updates and what paint overlays. Key and pointer events go through one dispatch that
 * turns presses into player moves, menu changes or state changes.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.World;

/**
 * A full-screen Canvas whose instance fields only track the pointer and the arrow flash;
 * everything the game logic shares is static.
 */
public final class BoardLogic extends Canvas {
	/**
	 * Set true by tick before it asks for a repaint and cleared at the end of paint, so tick can
	 * wait until the frame is drawn; saveScore also clears it.
	 */
	private static boolean frameWait = true;
	private static int levelIndex = 0;
	private static int stageIndex = 0;
	private static Graphics3D graphics3D = Graphics3D.getInstance();
	private static World world = new World();
	private static Camera camera = new Camera();
	private static Group worldGroup = new Group();
	private static Group tiltGroup = new Group();
	private static Background background = new Background();
	private static Light light = new Light();
	static Vector animations = null;
	private static int mazeWidth;
	private static int mazeCenter;
	/**
	 * World units per maze cell. Positions divisible by 500 lie exactly on a cell centre, and
	 * adding 250 before dividing rounds to the nearest cell.
	 */
	private static final int CELL_SIZE = 500;
	private static float maxDistance;
	/**
	 * Nested assignments set mazeWidth, mazeCenter, maxDistance and farLimit at class load from
	 * stage 0 of level 0. With layout rows 11 entries long: mazeWidth = 500 * 10 = 5000,
	 * mazeCenter = 2500, maxDistance = distance(2500, 2500) ≈ 3535.5 (centre to corner) and
	 * farLimit ≈ 7071. startLevel recomputes the same four values for the chosen stage.
	 */
	private static float farLimit = (maxDistance = distance((float) (mazeCenter = (mazeWidth = CELL_SIZE
			* (GameData.layouts[levelIndex][stageIndex][0].length - 1)) >> 1), (float) mazeCenter)) * 2.0F;
	/**
	 * Actual camera values (cameraX/Y, yawAngle, pitchAngle) are eased each tick in applyCamera
	 * toward the target fields that the per-state camera methods set.
	 */
	private static float cameraX = mazeCenter;
	private static float cameraY = mazeCenter;
	private static float targetX = mazeCenter;
	private static float targetY = mazeCenter;
	private static float yawAngle = 0.0F;
	private static float targetYaw = 0.0F;
	private static float pitchAngle = 45.0F;
	private static float targetPitch = 45.0F;
	/**
	 * Camera distance along its local z axis; larger negative values zoom further out.
	 */
	private static float cameraZ = -(mazeWidth >> 1);
	private static int modeIndex = 0;
	private static float[] zoomLevels;
	/**
	 * Zoom per camera mode, indexed by modeIndex. zoomCount is the array length, 5, which bounds
	 * the * key cycle and matches the 0 to 4 range the menu gives GameData.cameraMode.
	 */
	private static int zoomCount = (zoomLevels = new float[]{-2560.0F, -1280.0F, -1600.0F, -3840.0F, -1800.0F}).length;
	/**
	 * Look-around request: 0 none, 1 and 2 turn the view 80 degrees to either side, 3 looks
	 * behind. Keys 1, 3 and 5 or a drag set it; releasing clears it.
	 */
	private static int turnDirection = 0;
	private static float pitchSpeed = 0.25F;
	/**
	 * Sway velocity and acceleration for the idle and menu cameras: each tick cameraZ moves by
	 * swayOffset and swayOffset by swaySpeed, which flips sign as cameraZ crosses its centre, so
	 * the zoom oscillates.
	 */
	private static int swayOffset = -100;
	private static int swaySpeed = 2;
	static int score = 0;
	private static int lives = 3;
	private static float bgCropX = 0.0F;
	private static float bgCropY = 0.0F;
	private static int canvasWidth;
	private static int canvasHeight;
	static Player pacman = null;
	static FruitSprite[] ghosts = null;
	static GlowGroup[] teleporters = null;
	static int teleporterCount = 0;
	private static Image heartImage = Utils.loadImage("/res/heart.p");
	static int ghostCount;
	/**
	 * indicatorTimer counts down the ticks of the active timed effect, whose indicatorType indexes
	 * indicatorPaths; indicatorScale turns the remaining ticks into the bar length in pixels.
	 */
	private static int indicatorTimer = 0;
	private static float indicatorScale;
	static int indicatorType = 0;
	private static String[] indicatorPaths = {null, "/res/indicator_eating.p", "/res/indicator_fear.p", "/res/indicator_ghost.p",
			"/res/indicator_timeSlowdown.p", "/res/indicator_timeShift.p", "/res/indicator_safety.p",
			"/res/indicator_blink.p", "/res/indicator_rush.p", "/res/indicator_invulnerability.p"};
	private static Image indicatorImage;
	private static Image livesImage;
	private static Image scoreImage;
	/**
	 * screenState values: 0 play, STATE_LEVEL_INFO (1) level banner, 2 pause menu,
	 * STATE_GAME_OVER, STATE_STAGE_DONE and STATE_TEXT_PAGE. tick, paint and the key handlers all
	 * branch on it.
	 */
	private static final byte STATE_GAME_OVER = 3;
	private static final byte STATE_STAGE_DONE = 5;
	private static final byte STATE_TEXT_PAGE = 6;
	static final byte STATE_LEVEL_INFO = 1;
	private static int[] pacmanPos;
	private static int[] ghostPos;
	private static int nearestGhost;
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static Font titleFont;
	private static int lineHeight;
	static String scoreText;
	/**
	 * Level colour channels stored at a quarter of the palette values, so shifting left by 1 or 2
	 * gives brighter shades in paint.
	 */
	private static int colorR;
	private static int colorG;
	private static int colorB;
	static int screenState;
	static String menuText;
	private static Image menuImage;
	private static int hintTimer;
	private static Image hintImage;
	/**
	 * The menu and text panel is three quarters of the canvas in each dimension, centred, with
	 * panelTop its top edge. Example: 240x320 gives a 180x240 panel with panelTop = 160 - 120 =
	 * 40.
	 */
	private static int panelWidth;
	private static int panelHeight;
	private static int panelTop;
	private static int centerX;
	private static int centerY;
	private static Image menuPanel;
	private static int menuSelection;
	private static int menuCount;
	private static String[] menuItems;
	private static int menuItemHeight;
	private static String pageTitle;
	private static String[] pageLines;
	private static int pageLineCount;
	private static int pageScroll;
	private static int visibleLines;
	/**
	 * The top sixth of the panel holds the title; body text uses the other five sixths of the
	 * height, and lines wrap at five sixths of the width.
	 */
	private static final int PANEL_USABLE = 5;
	private static final int PANEL_DIVISOR = 6;
	/**
	 * Scene point the camera circles while a text page is open.
	 */
	private static float savedX;
	private static float savedY;
	private static Image2D backgroundImage;
	private static Image offscreenImage;
	private static Graphics offscreenGraphics;
	private static Image arrowLeft;
	private static Image arrowRight;
	private static Image arrowUp;
	private static Image arrowDown;
	private static int buttonSize;
	/**
	 * Arguments of the last openPage call, kept so paint can rebuild the page after a size change.
	 */
	private static String[] pendingPages;
	private static float pendingX;
	private static float pendingY;
	private boolean hasPointer = hasPointerEvents();
	static int touchRadius = MenuCanvas.touchSlop;
	/**
	 * -5 marks no drag in progress: pointerPressed stores a press here only when it hit no button,
	 * and paint draws the drag pointer only while pressX holds a real value.
	 */
	private int pressX = -5;
	private int pressY = -5;
	private int lastX = -5;
	private int lastY = -5;
	private int flashTimer = 0;
	private int flashDirection = 0;
	/**
	 * Pixels a pointer may move from the press point and still count as a tap rather than a drag.
	 */
	private static int dragThreshold = 12;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		lineHeight = smallFont.getHeight();
		scoreText = ": 0";
		// Before any level loads the state is the level banner with an empty text box, coloured
		// from palette row 0.
		screenState = STATE_LEVEL_INFO;
		menuText = "";
		menuImage = makeTextImage(largeFont, menuText);
	}

	/**
	 * Sizes the HUD from the full-screen canvas and builds the camera rig: the camera sits in
	 * tiltGroup, which carries pitch about x and a 600-unit offset along y, and tiltGroup sits in
	 * worldGroup, which carries yaw and pan. applyCamera then only moves these two groups and the
	 * camera's z.
	 */
	public BoardLogic() {
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		centerX = canvasWidth >> 1;
		centerY = canvasHeight >> 1;
		panelWidth = canvasWidth * 3 >> 2;
		panelHeight = canvasHeight * 3 >> 2;
		panelTop = centerY - (panelHeight >> 1);
		// Rows of body text that fit in five sixths of the panel; a 240-pixel panel with 15-pixel
		// lines holds 200 / 15 = 13 rows.
		visibleLines = panelHeight * PANEL_USABLE / PANEL_DIVISOR / lineHeight;
		createOffscreen(GameData.resolution);
		camera.setPerspective(60.0F, (float) canvasWidth / (float) canvasHeight, 50.0F, 500000.0F);
		camera.setOrientation(180.0F, 1.0F, 0.0F, 0.0F);
		camera.setTranslation(0.0F, 0.0F, cameraZ);
		tiltGroup.addChild(camera);
		tiltGroup.setOrientation(pitchAngle, 1.0F, 0.0F, 0.0F);
		tiltGroup.setTranslation(0.0F, -600.0F, 0.0F);
		worldGroup.addChild(tiltGroup);
		world.addChild(worldGroup);
		world.setActiveCamera(camera);
		light.setMode(Light.AMBIENT);
		light.setIntensity(2.0F);
		world.addChild(light);
	}

	/**
	 * Draws the 3D world, then the 2D layers in order: score box, lives, effect bar,
	 * remaining-items hint, banner text, pause menu or text page, touch buttons and drag pointer.
	 */
	protected final void paint(Graphics graphics) {
		// A size change is detected by width alone. All derived layout, the offscreen buffer and
		// the aspect ratio are recomputed, and an open menu or text page is rebuilt at the new
		// size.
		if (getWidth() != canvasWidth) {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			centerX = canvasWidth >> 1;
			centerY = canvasHeight >> 1;
			panelWidth = canvasWidth * 3 >> 2;
			panelHeight = canvasHeight * 3 >> 2;
			panelTop = centerY - (panelHeight >> 1);
			visibleLines = panelHeight * PANEL_USABLE / PANEL_DIVISOR / lineHeight;
			createOffscreen(GameData.resolution);
			camera.setPerspective(60.0F, (float) canvasWidth / (float) canvasHeight, 50.0F, 500000.0F);
			if (screenState == 2 || screenState == STATE_TEXT_PAGE) {
				Graphics panelGraphics;
				(panelGraphics = (menuPanel = Image.createImage(panelWidth, panelHeight)).getGraphics()).setColor(16777215);
				panelGraphics.fillRect(0, 0, panelWidth, panelHeight);
				panelGraphics.setColor(0);
				panelGraphics.drawRect(0, 0, panelWidth - 1, panelHeight - 1);
				menuPanel = Utils.replaceColor(menuPanel, -1, 255 - (255 - MenuCanvas.palette[levelIndex][2] >> 2)
						+ (255 - (255 - MenuCanvas.palette[levelIndex][1] >> 2) << 8) + (255
								- (255 - MenuCanvas.palette[levelIndex][0] >> 2) << 16) - 939524096);

				if (screenState == 2) {
					menuCount = menuItems.length;
				}

				menuItemHeight = panelHeight / (menuCount + 1);
				if (screenState == STATE_TEXT_PAGE) {
					pageScroll = 0;
					pageTitle = pendingPages[0];
					pageLines = MenuCanvas.wrapText(pendingPages[1], panelWidth * PANEL_USABLE / PANEL_DIVISOR);
					savedX = pendingX;
					savedY = pendingY;
					pageLineCount = pageLines.length;
				}
			}
		}

		// Renders into the offscreen image when one exists, otherwise straight to the screen.
		// releaseTarget in finally frees the target even when rendering throws, and the failure is
		// only logged.
		try {
			if (offscreenImage == null) {
				graphics3D.bindTarget(graphics, true, 0);
			} else {
				graphics3D.bindTarget(offscreenGraphics, true, 0);
			}

			graphics3D.render(world);
		} catch (Exception ex) {
			Utils.log("paint: " + ex);
		} finally {
			if (graphics3D != null) {
				graphics3D.releaseTarget();
			}
		}

		// drawImage does not scale, so a reduced-resolution frame appears smaller and centred on
		// black. Example: 240x320 at resolution 50 renders into 120x160.
		if (offscreenImage != null) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			graphics.drawImage(offscreenImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}

		graphics.drawImage(scoreImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.setFont(smallFont);
		graphics.setColor(0, 0, 0);
		graphics.drawString(scoreText, 3, 3, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(livesImage, canvasWidth - 3, 2, Graphics.RIGHT | Graphics.TOP);
		// Progress bar for the timed effect along the bottom: three grey rows, the same rows
		// overdrawn in level colour up to indicatorScale * indicatorTimer pixels, then a
		// two-rectangle frame.
		if (indicatorTimer > 0) {
			graphics.setColor(2236962);
			graphics.drawLine(0, canvasHeight - 5, canvasWidth, canvasHeight - 5);
			graphics.setColor(4473924);
			graphics.drawLine(0, canvasHeight - 4, canvasWidth, canvasHeight - 4);
			graphics.setColor(6710886);
			graphics.drawLine(0, canvasHeight - 3, canvasWidth, canvasHeight - 3);
			// Shifting the quarter-value channels back gives three shades; with a palette channel
			// of 200, colorR is 50 and the three rows use 200, 100 and 50.
			graphics.setColor(colorR << 2, colorG << 2, colorB << 2);
			graphics.drawLine(1, canvasHeight - 5, (int) (indicatorScale * indicatorTimer), canvasHeight - 5);
			graphics.setColor(colorR << 1, colorG << 1, colorB << 1);
			graphics.drawLine(1, canvasHeight - 4, (int) (indicatorScale * indicatorTimer), canvasHeight - 4);
			graphics.setColor(colorR, colorG, colorB);
			graphics.drawLine(1, canvasHeight - 3, (int) (indicatorScale * indicatorTimer), canvasHeight - 3);
			graphics.setColor(0);
			graphics.drawRect(0, canvasHeight - 7, canvasWidth - 1, 6);
			graphics.setColor(4473924);
			graphics.drawRect(1, canvasHeight - 6, canvasWidth - 3, 4);
			// The effect icon shows for 10 ticks, then hides for 10, as indicatorTimer falls.
			if (indicatorTimer % 20 < 10) {
				graphics.drawImage(indicatorImage, canvasWidth - 1, 16, Graphics.RIGHT | Graphics.TOP);
			}
		}

		// hintTimer counts down here once per painted frame, not in tick; showHint starts it at
		// 50.
		if (hintTimer > 0) {
			--hintTimer;
			graphics.drawImage(hintImage, 0, lineHeight + 3, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(colorR, colorG, colorB);
			graphics.setFont(smallFont);
			graphics.drawString(GameTexts.pointsRemainingLabel + ": " + Board.remainingItems, 3, lineHeight + 6, Graphics.LEFT | Graphics.TOP);
		}

		if (menuImage != null) {
			graphics.drawImage(menuImage, centerX, centerY, Graphics.HCENTER | Graphics.TOP);
			graphics.setFont(largeFont);
			graphics.setColor(colorR, colorG, colorB);
			graphics.drawString(menuText, centerX, centerY + 3, Graphics.HCENTER | Graphics.TOP);
		}

		// Rows sit in slots of menuItemHeight starting one slot below panelTop, so row i is at
		// panelTop + (i + 1) * menuItemHeight.
		if (screenState == 2) {
			graphics.drawImage(menuPanel, centerX, panelTop, Graphics.HCENTER | Graphics.TOP);
			graphics.setFont(smallFont);
			for (int item = 0; item < menuCount; ++item) {
				if (item != menuSelection) {
					graphics.setColor(0);
					graphics.drawString(menuItems[item], centerX, panelTop + menuItemHeight + menuItemHeight * item, Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.setColor(0);
					// Rows 0, 5 and the last get > label <, the others < label >. The bracketed
					// string is drawn in black, then the bare label in red over it, both centred,
					// so only the brackets stay black.
					if (menuSelection == 0 || menuSelection == 5 || menuSelection == menuCount - 1) {
						graphics.drawString("> " + menuItems[item] + " <", centerX, panelTop + menuItemHeight + menuItemHeight * item, Graphics.HCENTER | Graphics.TOP);
					} else {
						graphics.drawString("< " + menuItems[item] + " >", centerX, panelTop + menuItemHeight + menuItemHeight * item, Graphics.HCENTER | Graphics.TOP);
					}

					graphics.setColor(16711680);
					graphics.drawString(menuItems[item], centerX, panelTop + menuItemHeight + menuItemHeight * item, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}

		if (screenState == STATE_TEXT_PAGE) {
			graphics.drawImage(menuPanel, centerX, panelTop, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(colorR << 1, colorG << 1, colorB << 1);
			if (titleFont.stringWidth(pageTitle) > panelWidth) {
				graphics.setFont(smallFont);
			} else {
				graphics.setFont(titleFont);
			}

			graphics.drawString(pageTitle, centerX, panelTop + 3, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(0);
			graphics.setFont(smallFont);
			// Lines are drawn from pageScroll on, below the top sixth. A page shorter than
			// visibleLines indexes past pageLines; the caught exception just leaves those rows
			// empty.
			for (int line = 0; line < visibleLines; ++line) {
				try {
					graphics.drawString(pageLines[pageScroll + line], centerX, panelTop + panelHeight / PANEL_DIVISOR + line * lineHeight, Graphics.HCENTER | Graphics.TOP);
				} catch (Exception e) {
				}
			}
		}

		// With a pointer, the bottom corners get circles (the menu and tile-help areas of
		// pointerPressed) as a 2-pixel red ring around a white fill, followed by the four arrow
		// icons.
		if (hasPointer) {
			graphics.setColor(16711680);
			graphics.fillArc(-touchRadius - 2, canvasHeight - touchRadius - 2, (touchRadius << 1) + 4, (touchRadius << 1) + 4, 0, 360);
			graphics.setColor(16711680);
			graphics.fillArc(canvasWidth - touchRadius - 2, canvasHeight - touchRadius - 2, (touchRadius << 1) + 4, (touchRadius << 1) + 4, 0, 360);
			graphics.setColor(16777215);
			graphics.fillArc(-touchRadius, canvasHeight - touchRadius, touchRadius << 1, touchRadius << 1, 0, 360);
			graphics.fillArc(canvasWidth - touchRadius, canvasHeight - touchRadius, touchRadius << 1, touchRadius << 1, 0, 360);
			if (flashTimer != 0) {
				graphics.setColor(16777215);
				// The flash shrinks as tick counts flashTimer down from 10; with buttonSize 20 the
				// radius goes from 80 to 8 in steps of 8. flashDirection picks its place: 0 top, 1
				// bottom, 2 left, 3 right.
				int radius = flashTimer * (buttonSize << 2) / 10;
				switch (flashDirection) {
				case 0:
					graphics.fillArc((canvasWidth >> 1) - radius, (buttonSize << 1) - radius + 3, radius << 1, radius << 1, 0, 360);
					break;
				case 1:
					graphics.fillArc((canvasWidth >> 1) - radius, canvasHeight - (buttonSize << 1) - radius - 3, radius << 1, radius << 1, 0, 360);
					break;
				case 2:
					graphics.fillArc((buttonSize << 1) - radius + 3, (canvasHeight >> 1) - radius, radius << 1, radius << 1, 0, 360);
					break;
				case 3:
					graphics.fillArc(canvasWidth - (buttonSize << 1) - radius - 3, (canvasHeight >> 1) - radius, radius << 1, radius << 1, 0, 360);
				}
			}

			graphics.drawImage(arrowLeft, 2, canvasHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
			graphics.drawImage(arrowRight, canvasWidth - 1, canvasHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
			graphics.drawImage(arrowUp, canvasWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(arrowDown, canvasWidth >> 1, canvasHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (pressX != -5) {
			Utils.drawPointer(pressX, pressY, lastX, lastY, MenuCanvas.touchSlop, graphics);
		}

		// Releases the wait in tick once the whole frame is drawn.
		frameWait = false;
	}

	/**
	 * Replaces the scene with a new level and stage. resetGame zeroes level, stage and score and
	 * detaches the old nodes, so the caller's values are assigned only after it. board.startLevel
	 * then fills the board, and the player, ghosts and board node are attached to the world.
	 */
	public static void startLevel(int level, int stage, int currentScore, int currentLives) {
		Fony3DFruities.board.clearLevel();
		resetGame();
		levelIndex = level;
		stageIndex = stage;
		score = currentScore;
		lives = currentLives;
		frameWait = true;
		animations = null;
		// Same derivation as the static initialiser, now for the selected stage; the camera pan
		// starts on the new maze centre.
		mazeWidth = CELL_SIZE * (GameData.layouts[levelIndex][stageIndex][0].length - 1);
		mazeCenter = mazeWidth >> 1;
		cameraX = mazeCenter;
		cameraY = mazeCenter;
		targetX = mazeCenter;
		targetY = mazeCenter;
		yawAngle = 0.0F;
		targetYaw = 0.0F;
		pitchAngle = 45.0F;
		targetPitch = 45.0F;
		maxDistance = distance(mazeCenter, mazeCenter);
		farLimit = maxDistance * 2.0F;
		cameraX = mazeCenter;
		cameraY = mazeCenter;
		targetX = mazeCenter;
		targetY = mazeCenter;
		cameraZ = -(mazeWidth >> 1);
		// Camera mode comes from the saved setting; the * key may change modeIndex later without
		// saving it.
		modeIndex = GameData.cameraMode;
		turnDirection = 0;
		pitchSpeed = 0.25F;
		swayOffset = -100;
		swaySpeed = 2;
		bgCropX = 0.0F;
		bgCropY = 0.0F;
		ghosts = null;
		ghostCount = 0;
		// Quarter-value level colour used for HUD text and frames.
		colorR = MenuCanvas.palette[levelIndex][0] >> 2;
		colorG = MenuCanvas.palette[levelIndex][1] >> 2;
		colorB = MenuCanvas.palette[levelIndex][2] >> 2;
		screenState = STATE_LEVEL_INFO;
		// The level starts on the banner; tick only runs the idle camera until fire switches to
		// play.
		menuText = GameTexts.pressFiveHint;
		menuImage = makeTextImage(largeFont, menuText);
		Fony3DFruities.board.startLevel(levelIndex, stageIndex);
		animations = new Vector();
		// ghosts was cleared above, so board.startLevel must already have assigned pacman
		// and ghosts. Otherwise addChild and ghosts.length below fail on null.
		world.addChild(pacman);
		ghostCount = ghosts.length;

		for (int ghostIndex = 0; ghostIndex < ghostCount; ++ghostIndex) {
			world.addChild(ghosts[ghostIndex]);
		}

		world.addChild(Fony3DFruities.board);
		// Either a repeated texture background in RGB format, or a flat level colour built as
		// 0xRRGGBB from palette [0], [1] and [2].
		if (GameData.backgroundOn) {
			backgroundImage = null;
			backgroundImage = new Image2D(Image2D.RGB, Utils.loadImage("/res/background_" + Board.fruitNames[levelIndex] + ".p"));
			background.setImage(backgroundImage);
			background.setImageMode(Background.REPEAT, Background.REPEAT);
			world.setBackground(background);
		} else {
			backgroundImage = null;
			background.setImage(null);
			background.setImageMode(Background.BORDER, Background.BORDER);
			int bgColor = MenuCanvas.palette[levelIndex][2] + (MenuCanvas.palette[levelIndex][1] << 8) + (MenuCanvas.palette[levelIndex][0] << 16);
			background.setImage(null);
			background.setColor(bgColor);
			world.setBackground(background);
		}

		makeLivesIcon(lives);
		buildScoreLabel();
		// Touch arrow icons are rebuilt per level: buttonSize is two thirds of touchRadius and
		// each icon is a square of side 4 * buttonSize + 5. Example: touchRadius 30 gives
		// buttonSize 20 and 85x85 icons with a black disc of diameter 84 under a white disc of 80
		// inset by 2.
		if (Fony3DFruities.playCanvas.hasPointer) {
			Image iconImage;
			Graphics iconGraphics;
			(iconGraphics = (iconImage = Image.createImage(((buttonSize = (touchRadius << 1) / 3) << 2) + 5, (buttonSize << 2) + 5)).getGraphics()).setColor(16711680);
			iconGraphics.fillRect(0, 0, (buttonSize << 2) + 5, (buttonSize << 2) + 5);
			iconGraphics.setColor(0);
			iconGraphics.fillArc(0, 0, (buttonSize << 2) + 4, (buttonSize << 2) + 4, 0, 360);
			iconGraphics.setColor(16777215);
			iconGraphics.fillArc(2, 2, buttonSize << 2, buttonSize << 2, 0, 360);
			iconGraphics.setColor(0);
			// Left-pointing triangle: tip at (buttonSize, 2 * buttonSize + 2), base at x = 3 *
			// buttonSize from y = buttonSize to 3 * buttonSize + 4. The other three icons mirror
			// or rotate it on the same disc.
			iconGraphics.fillTriangle((buttonSize << 1) - buttonSize, (buttonSize << 1) + 2, (buttonSize << 1) + buttonSize, buttonSize,
					(buttonSize << 1) + buttonSize, (buttonSize << 2) + 4 - buttonSize);
			// Red fills the area outside the disc; two Utils.replaceColor passes remap first the
			// red and then the white pixels.
			arrowLeft = Utils.replaceColor(Utils.replaceColor(iconImage, -65536, 16777215), -1, -1996488705);
			Image rightImage;
			Graphics rightGraphics;
			(rightGraphics = (rightImage = Image.createImage((buttonSize << 2) + 5, (buttonSize << 2) + 5)).getGraphics()).setColor(16711680);
			rightGraphics.fillRect(0, 0, (buttonSize << 2) + 5, (buttonSize << 2) + 5);
			rightGraphics.setColor(0);
			rightGraphics.fillArc(0, 0, (buttonSize << 2) + 4, (buttonSize << 2) + 4, 0, 360);
			rightGraphics.setColor(16777215);
			rightGraphics.fillArc(2, 2, buttonSize << 2, buttonSize << 2, 0, 360);
			rightGraphics.setColor(0);
			rightGraphics.fillTriangle((buttonSize << 1) + buttonSize + 4, (buttonSize << 1) + 2, (buttonSize << 1) - buttonSize + 4,
					buttonSize, (buttonSize << 1) - buttonSize + 4, (buttonSize << 2) + 4 - buttonSize);
			arrowRight = Utils.replaceColor(Utils.replaceColor(rightImage, -65536, 16777215), -1, -1996488705);
			Image upImage;
			Graphics upGraphics;
			(upGraphics = (upImage = Image.createImage((buttonSize << 2) + 5, (buttonSize << 2) + 5)).getGraphics()).setColor(16711680);
			upGraphics.fillRect(0, 0, (buttonSize << 2) + 5, (buttonSize << 2) + 5);
			upGraphics.setColor(0);
			upGraphics.fillArc(0, 0, (buttonSize << 2) + 4, (buttonSize << 2) + 4, 0, 360);
			upGraphics.setColor(16777215);
			upGraphics.fillArc(2, 2, buttonSize << 2, buttonSize << 2, 0, 360);
			upGraphics.setColor(0);
			upGraphics.fillTriangle((buttonSize << 1) + 2, (buttonSize << 1) - buttonSize, buttonSize, (buttonSize << 1) + buttonSize,
					(buttonSize << 2) + 4 - buttonSize, (buttonSize << 1) + buttonSize);
			arrowUp = Utils.replaceColor(Utils.replaceColor(upImage, -65536, 16777215), -1, -1996488705);
			Image downImage;
			Graphics downGraphics;
			(downGraphics = (downImage = Image.createImage((buttonSize << 2) + 5, (buttonSize << 2) + 5)).getGraphics()).setColor(16711680);
			downGraphics.fillRect(0, 0, (buttonSize << 2) + 5, (buttonSize << 2) + 5);
			downGraphics.setColor(0);
			downGraphics.fillArc(0, 0, (buttonSize << 2) + 4, (buttonSize << 2) + 4, 0, 360);
			downGraphics.setColor(16777215);
			downGraphics.fillArc(2, 2, buttonSize << 2, buttonSize << 2, 0, 360);
			downGraphics.setColor(0);
			downGraphics.fillTriangle((buttonSize << 1) + 2, (buttonSize << 1) + buttonSize + 4, buttonSize,
					(buttonSize << 1) - buttonSize + 4, (buttonSize << 2) + 4 - buttonSize, (buttonSize << 1) - buttonSize + 4);
			arrowDown = Utils.replaceColor(Utils.replaceColor(downImage, -65536, 16777215), -1, -1996488705);
		}

		// The pan target starts on the player, so the first ticks glide from the maze centre to
		// the player.
		pacmanPos = Player.getPosition();
		targetX = pacmanPos[0];
		targetY = pacmanPos[1];
	}

	/**
	 * Draws count hearts right-aligned at 9-pixel steps into a strip one step wider than needed.
	 * Example: 3 lives give a 36-pixel strip with heart right edges at 36, 27 and 18; 0 lives give
	 * an empty 9-pixel strip.
	 */
	private static void makeLivesIcon(int count) {
		heartImage.getWidth();
		int iconWidth = 9 * (count + 1);
		int height = heartImage.getHeight();
		Image lifeImage;
		Graphics lifeGraphics;
		(lifeGraphics = (lifeImage = Image.createImage(iconWidth, height)).getGraphics()).setColor(16777215);
		lifeGraphics.fillRect(0, 0, iconWidth, height);

		for (int life = 0; life < count; ++life) {
			lifeGraphics.drawImage(heartImage, iconWidth - life * 9, 0, Graphics.RIGHT | Graphics.TOP);
		}

		livesImage = Utils.replaceColor(lifeImage, -1, 16777215);
	}

	/**
	 * Rebuilds scoreText and its framed box; call it after every change to score. The box is
	 * string width + 8 by lineHeight + 4, so the text paint draws at (3, 3) sits inside the frame.
	 */
	public static void buildScoreLabel() {
		scoreText = GameTexts.yourScoreLabel + ": " + score;
		int labelWidth = smallFont.stringWidth(scoreText) + 8;
		int labelHeight = lineHeight + 4;
		Graphics scoreGraphics;
		(scoreGraphics = (scoreImage = Image.createImage(labelWidth, labelHeight)).getGraphics()).setColor(16777215);
		scoreGraphics.fillRect(0, 0, labelWidth, labelHeight);
		scoreGraphics.setColor(colorR, colorG, colorB);
		scoreGraphics.drawRect(0, 0, labelWidth - 1, labelHeight - 1);
		// The white fill becomes the full level colour, with Integer.MIN_VALUE adding the top bit
		// of the value.
		scoreImage = Utils.replaceColor(scoreImage, -1,
				MenuCanvas.palette[levelIndex][2] + (MenuCanvas.palette[levelIndex][1] << 8) + (MenuCanvas.palette[levelIndex][0] << 16) + Integer.MIN_VALUE);
	}

	/**
	 * Visible on ticks whose last digit is 5 to 9, hidden on 0 to 4: a 10-tick blink.
	 */
	private static void blinkPacman(int tick) {
		if (tick % 10 >= 5) {
			pacman.setRenderingEnable(true);
		} else {
			pacman.setRenderingEnable(false);
		}
	}

	/**
	 * One game-loop step. With repaint true it asks for a repaint and sleeps in 1 ms steps until
	 * paint clears frameWait, so logic never runs ahead of drawing; with false the wait is
	 * skipped. It then runs the state logic and, in every state, animations, teleporters, floor
	 * scroll and the camera transforms.
	 */
	public final void tick(boolean repaint) {
		frameWait = true;
		if (repaint) {
			repaint();
		} else {
			frameWait = false;
		}

		try {
			while (frameWait) {
				Thread.sleep(1L);
			}
		} catch (Exception ex) {
			Utils.log("run: " + ex);
		}

		// Counts the touch-arrow flash down once per tick.
		if (flashTimer != 0) {
			--flashTimer;
		}

		switch (screenState) {
		// Play: blink the player during indicator types 3 and 9 or the hit timer, count the
		// indicator down, move the player and ghosts, check hits, then set the camera targets.
		case 0:
			if (!Player.hidden) {
				if (indicatorType == 3 || indicatorType == 9) {
					blinkPacman(indicatorTimer);
				}

				if (Player.timer != 0) {
					blinkPacman(Player.timer);
				}
			}

			// Counts the indicator down and clears it on the tick it reaches zero. indicatorType 5
			// also restores the player state.
			if (indicatorTimer > 0 && --indicatorTimer == 0) {
				if (indicatorType == 5) {
					pacman.restoreState();
				}

				resetIndicator();
			}

			pacman.update();
			resolveGhostCollisions();
			// During indicator types 3 and 9 and while Player.timer runs, no ghost collisions are
			// checked. Those same conditions drive the blinking above.
			if (indicatorType != 3 && indicatorType != 9 && Player.timer == 0) {
				checkPacmanCollisions();
			}

			updateCameraFollow();
			// When the hit timer ends, the player becomes visible again unless it stands exactly
			// on a cell centre whose tile is 11, matching the rule in resetIndicator.
			if (Player.timer > 0) {
				--Player.timer;
				if (Player.timer == 0) {
					if (pacmanPos[0] % 500 == 0 && pacmanPos[1] % 500 == 0) {
						if (Board.board[pacmanPos[1] / 500][pacmanPos[0] / 500] != 11) {
							pacman.setRenderingEnable(true);
						} else {
							pacman.setRenderingEnable(false);
						}
					} else {
						pacman.setRenderingEnable(true);
					}
				}
			}
			break;
		case STATE_LEVEL_INFO:
			updateScreen();
			break;
		case 2:
			updateScreen();
			break;
		case STATE_GAME_OVER:
			updateScreen();
			break;
		case STATE_STAGE_DONE:
			updateScreen();

			// On the stage-done screen only ghosts with a non-zero state keep updating.
			for (int index = 0; index < ghostCount; ++index) {
				if (ghosts[index].state != 0) {
					ghosts[index].update();
				}
			}
			break;
		case STATE_TEXT_PAGE:
			updateScreen();
		}

		updateAnimations();
		updateTeleporters();
		Board.scrollFloor();
		applyCamera();
	}

	/**
	 * Advances every SpriteAnimation by one frame per tick; tick calls it in every screen state,
	 * so animations keep playing behind menus.
	 */
	private static void updateAnimations() {
		int size = animations.size();

		for (int index = 0; index < size; ++index) {
			((SpriteAnimation) animations.elementAt(index)).advance();
			// An animation is dropped once frameIndex passes frameCount. size is re-read after
			// removal so the bound follows the shrinking vector, and index stays on the slot that
			// the next animation moves into.
			if (((SpriteAnimation) animations.elementAt(index)).frameIndex > ((SpriteAnimation) animations.elementAt(index)).frameCount) {
				Fony3DFruities.board.removeChild((SpriteAnimation) animations.elementAt(index));
				((SpriteAnimation) animations.elementAt(index)).sprite = null;
				animations.removeElementAt(index);
				size = animations.size();
				--index;
			}
		}
	}

	/**
	 * GlowGroup.updateOffsets runs once before each teleporter applies its transforms; a level
	 * without teleporters skips both.
	 */
	private static void updateTeleporters() {
		if (teleporterCount != 0) {
			GlowGroup.updateOffsets();

			for (int index = 0; index < teleporterCount; ++index) {
				teleporters[index].applyTransforms();
			}
		}

	}

	/**
	 * Keeps ghosts from heading for overlapping spots before they move. Each round reads every
	 * ghost's target; for each pair where the later ghost overlaps an earlier one, the later ghost
	 * re-picks, and if they still overlap both re-pick. A final pass over all pairs repeats the
	 * round if any overlap remains.
	 */
	private static void resolveGhostCollisions() {
		// Shared player position for FruitSprite, refreshed before any target is queried.
		FruitSprite.playerX = Player.posX;
		FruitSprite.playerY = Player.posY;
		int[][] positions = new int[ghostCount][2];
		boolean resolved = false;
		int attempts = 100;

		// Re-pick ghost targets until none overlap, giving up after 100 rounds.
		while (!resolved) {
			resolved = true;

			int gi;
			for (gi = 0; gi < ghostCount; ++gi) {
				positions[gi] = ghosts[gi].getTargetPosition();
			}

			for (gi = 1; gi < ghostCount; ++gi) {
				for (int gj = 0; gj < gi; ++gj) {
					if (isOverlapping(positions[gi][0], positions[gi][1], positions[gj][0], positions[gj][1])) {
						ghosts[gi].chooseNewDirection(true);
						positions[gi] = ghosts[gi].getTargetPosition();
					}

					if (isOverlapping(positions[gi][0], positions[gi][1], positions[gj][0], positions[gj][1])) {
						ghosts[gi].chooseNewDirection(true);
						positions[gi] = ghosts[gi].getTargetPosition();
						ghosts[gj].chooseNewDirection(true);
						positions[gj] = ghosts[gj].getTargetPosition();
					}
				}
			}

			for (gi = 1; gi < ghostCount; ++gi) {
				for (int gj = 0; gj < gi; ++gj) {
					if (isOverlapping(positions[gi][0], positions[gi][1], positions[gj][0], positions[gj][1])) {
						resolved = false;
					}
				}
			}

			// After 100 rounds the loop stops even if overlaps remain; with zero or one ghost the
			// pair loops are empty and the first round ends it.
			if (--attempts <= 0) {
				resolved = true;
			}
		}

		// Every ghost then updates once, whether or not all overlaps were resolved.
		for (int gi = 0; gi < ghostCount; ++gi) {
			ghosts[gi].update();
		}

	}

	/**
	 * Sets play camera targets by modeIndex; applyCamera eases toward them. Each branch also eases
	 * cameraZ by a fraction of its gap to a mode-specific zoom: by a fifth, -2560 heading for
	 * -1280 becomes -2304.
	 */
	private static void updateCameraFollow() {
		pacmanPos = Player.getPosition();
		// Mode 2 looks from the maze centre toward the player. dist is 0 at the centre and 1 at a
		// corner, so the zoom target runs from three times zoomLevels[2] (-4800) at the centre to
		// once (-1600) at a corner, and pitch eases a quarter of the way toward dist * 85 degrees.
		if (modeIndex == 2) {
			targetYaw = -Utils.angleBetween(pacmanPos[0], pacmanPos[1], mazeCenter, mazeCenter) + 180.0F;
			float dist = distance(pacmanPos[0] - mazeCenter, pacmanPos[1] - mazeCenter) / maxDistance;
			cameraZ -= (cameraZ - (zoomLevels[modeIndex] + 2.0F * (1.0F - dist) * zoomLevels[modeIndex])) / 5.0F;
			targetPitch = pitchAngle - (pitchAngle - dist * 85.0F) / 4.0F;
		} else if (modeIndex == 3) {
			targetYaw += 0.75F;
			cameraZ -= (cameraZ - zoomLevels[modeIndex]) / 5.0F;
			targetPitch = 45.0F;
		} else if (modeIndex == 4) {
			int nearest = nearestGhost;
			int[] nearPos = ghosts[nearestGhost].getPosition();
			float nearDist = farLimit;
			if (ghosts[nearestGhost].state != 1) {
				nearDist = distance(pacmanPos[0] - nearPos[0], pacmanPos[1] - nearPos[1]);
			}

			float candidate = nearDist;

			int index;
			for (index = 0; index < ghostCount; ++index) {
				if (ghosts[index].state != 1) {
					int[] other = ghosts[index].getPosition();
					if ((candidate = distance(pacmanPos[0] - other[0], pacmanPos[1] - other[1])) < nearDist * 9.0F / 10.0F) {
						nearDist = candidate;
						nearest = index;
						nearestGhost = index;
					}
				}
			}

			// candidate holds the last distance measured in the loop, or the starting nearDist
			// when none was measured; when it equals farLimit, nearDist is re-measured to the
			// stored nearestGhost.
			if (candidate == farLimit) {
				nearest = nearestGhost;
				index = nearest;
				int[] fallback = ghosts[index].getPosition();
				nearDist = distance(pacmanPos[0] - fallback[0], pacmanPos[1] - fallback[1]);
			}

			int[] target = ghosts[nearest].getPosition();
			targetYaw = -Utils.normalizeAngle(Utils.angleBetween(pacmanPos[0], pacmanPos[1], target[0], target[1]) + 180.0F, false);
			// ratio is the ghost distance as a fraction of farLimit: a close ghost gives a pitch
			// near 85 degrees and a zoom near zoomLevels[4]; at half of farLimit the zoom target
			// doubles and the pitch is 42.5.
			float ratio = nearDist / farLimit;
			cameraZ -= (cameraZ - (zoomLevels[modeIndex] + ratio * 2.0F * zoomLevels[modeIndex])) / 5.0F;
			targetPitch = (1.0F - ratio) * 85.0F;
		} else {
			targetYaw = Player.getAngle();
			switch (turnDirection) {
			case 1:
				targetYaw = Utils.normalizeAngle(targetYaw - 80.0F, false);
				break;
			case 2:
				targetYaw = Utils.normalizeAngle(targetYaw + 80.0F, false);
				break;
			case 3:
				targetYaw = Utils.normalizeAngle(targetYaw + 180.0F, false);
				cameraZ -= (cameraZ - zoomLevels[modeIndex] * 2.0F) / 10.0F;
			}

			// Player.direction of 10 or more (a direction scaled by 10, as done on a hit below)
			// lowers pitch to 40 degrees and zooms to twice the distance. Otherwise pitch is 60
			// degrees at the base zoom.
			if (Player.direction >= 10) {
				targetPitch = pitchAngle - (pitchAngle - 40.0F) / 5.0F;
				cameraZ -= (cameraZ - zoomLevels[modeIndex] * 2.0F) / 20.0F;
			} else {
				targetPitch = pitchAngle - (pitchAngle - 60.0F) / 5.0F;
				cameraZ -= (cameraZ - zoomLevels[modeIndex]) / 20.0F;
			}
		}

		targetX = pacmanPos[0];
		targetY = pacmanPos[1];
	}

	/**
	 * Non-play states: choose the camera behaviour, then call advanceAnimation on every ghost.
	 */
	private static void updateScreen() {
		pacmanPos = Player.getPosition();
		switch (screenState) {
		case STATE_LEVEL_INFO:
			updateIdleCamera();
			break;
		case 2:
			// With the camera row selected the play camera runs, so a change of camera mode shows
			// at once behind the menu.
			if (menuSelection != 3) {
				updateIdleCamera();
			} else {
				updateCameraFollow();
			}
			break;
		case STATE_GAME_OVER:
			updateMenuCamera(pacmanPos[0], pacmanPos[1]);
			break;
		case STATE_STAGE_DONE:
			updateMenuCamera(pacmanPos[0], pacmanPos[1]);
			break;
		case STATE_TEXT_PAGE:
			updateMenuCamera(savedX, savedY);
		}

		for (int index = 0; index < ghostCount; ++index) {
			ghosts[index].advanceAnimation();
		}

	}

	/**
	 * Used by game over, stage done and text pages. cameraZ swings around zoomLevels[0] with a
	 * velocity clamped to +/-40 that flips sign each time it crosses. Pitch bobs between 35 and 55
	 * degrees at 0.25 per tick.
	 */
	private static void updateMenuCamera(float px, float py) {
		++targetYaw;
		targetX = px;
		targetY = py;
		cameraZ += swayOffset;
		swayOffset += swaySpeed;
		if (swayOffset > 40) {
			swayOffset = 40;
		}

		if (swayOffset < -40) {
			swayOffset = -40;
		}

		if (cameraZ <= zoomLevels[0]) {
			swaySpeed = 2;
		}

		if (cameraZ >= zoomLevels[0]) {
			swaySpeed = -2;
		}

		targetPitch += pitchSpeed;
		if (targetPitch >= 55.0F) {
			pitchSpeed = -0.25F;
		}

		if (targetPitch <= 35.0F) {
			pitchSpeed = 0.25F;
		}

	}

	/**
	 * Circles the maze centre for the level banner and the menu. Sways like updateMenuCamera, but
	 * around -(3/4 of mazeWidth) with velocity clamped to +/-90; with mazeWidth 5000 the centre is
	 * -3750.
	 */
	private static void updateIdleCamera() {
		++targetYaw;
		targetX = mazeCenter;
		targetY = mazeCenter;
		cameraZ += swayOffset;
		swayOffset += swaySpeed;
		if (swayOffset > 90) {
			swayOffset = 90;
		}

		if (swayOffset < -90) {
			swayOffset = -90;
		}

		if (cameraZ <= -(mazeWidth * 3 >> 2)) {
			swaySpeed = 2;
		}

		if (cameraZ >= -(mazeWidth * 3 >> 2)) {
			swaySpeed = -2;
		}

		targetPitch += pitchSpeed;
		if (targetPitch >= 55.0F) {
			pitchSpeed = -0.25F;
		}

		if (targetPitch <= 35.0F) {
			pitchSpeed = 0.25F;
		}

	}

	/**
	 * Eases the camera toward its targets and writes the M3G transforms: yaw and pitch close a
	 * fifth of their gap per tick, pan a quarter. worldGroup takes pan and yaw, tiltGroup the
	 * pitch, the camera only its z.
	 */
	private static void applyCamera() {
		// Unwraps yaw so the ease takes the short way round: with yaw 350 and target 10 the gap of
		// 340 exceeds 180, yaw becomes -10 and then eases up to 10.
		while (yawAngle - targetYaw > 180.0F) {
			yawAngle -= 360.0F;
		}

		while (yawAngle - targetYaw < -180.0F) {
			yawAngle += 360.0F;
		}

		yawAngle -= (yawAngle - targetYaw) / 5.0F;
		pitchAngle -= (pitchAngle - targetPitch) / 5.0F;
		cameraX -= (cameraX - targetX) / 4.0F;
		cameraY -= (cameraY - targetY) / 4.0F;
		worldGroup.setTranslation(cameraX, cameraY, -300.0F);
		worldGroup.setOrientation(yawAngle, 0.0F, 0.0F, 1.0F);
		camera.setTranslation(0.0F, 0.0F, cameraZ);
		tiltGroup.setOrientation(pitchAngle, 1.0F, 0.0F, 0.0F);
		// The background crop follows the remaining yaw and pitch gaps, so the repeated image
		// scrolls while the view turns and stops once the camera catches up.
		bgCropX -= (yawAngle - targetYaw) / 3.0F;
		bgCropY += pitchAngle - targetPitch;
		background.setCrop((int) bgCropX, (int) bgCropY, canvasWidth, canvasHeight);
	}

	/**
	 * Length of the vector (dx, dy).
	 */
	public static float distance(float dx, float dy) {
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * Hit test shaped as a cross of two rectangles: within 266 on one axis and 133 on the other,
	 * against a 500-unit cell. Offsets (200, 100) overlap; (200, 150) do not, since 150 fails the
	 * first test and 200 the second.
	 */
	private static boolean isOverlapping(int x1, int y1, int x2, int y2) {
		return (Math.abs(x1 - x2) < 266 && Math.abs(y1 - y2) < 133) || (Math.abs(y1 - y2) < 266 && Math.abs(x1 - x2) < 133);
	}

	/**
	 * Runs only while the player is not warping and not rising (fallSpeed >= 0), and only against
	 * ghosts in state 0 while the player is not hidden. A hit drops or bounces the ghost, spends
	 * indicator 5, or costs a life.
	 */
	private static void checkPacmanCollisions() {
		if (Player.warpState == 0 && Player.fallSpeed >= 0) {
			pacmanPos = Player.getPosition();

			for (int index = 0; index < ghostCount; ++index) {
				if (ghosts[index].state == 0) {
					ghostPos = ghosts[index].getPosition();
					if (isOverlapping(pacmanPos[0], pacmanPos[1], ghostPos[0], ghostPos[1]) && !Player.hidden) {
						// With indicator 1, or while the player moves vertically: if
						// Player.falling is false the ghost drops and scores 250; if it is true
						// the ghost only hops, and only when fallSpeed exceeds 30.
						if (indicatorType == 1 || Player.fallSpeed != 0 || Player.falling) {
							if (!Player.falling) {
								ghosts[index].startDrop();
								Fony3DFruities.board.spawnBonusSprite(2, pacmanPos[0], pacmanPos[1]);
								Board.addScore(250);
								buildScoreLabel();
								Fony3DFruities.setVibration(25, 0, 1);
							} else if (Player.fallSpeed > 30) {
								ghosts[index].startHop();
								Fony3DFruities.setVibration(25, 0, 1);
							}
						} else if (indicatorType == 5) {
							resetIndicator();
							pacman.restoreState();
						} else {
							// Losing a life starts the Player.TIME_LIMITS[2] blink timer. The
							// direction is scaled by 10 unless it already is or the nearest tile
							// (+250 rounds to the closest cell) is 7.
							Player.timer = Player.TIME_LIMITS[2];
							if (Player.direction < 10 && Board.board[(pacmanPos[1] + 250) / 500][(pacmanPos[0] + 250) / 500] != 7) {
								Player.direction *= 10;
							}

							--lives;
							makeLivesIcon(lives);
							// At zero lives the game switches to the game-over screen, and a
							// later fire press saves the score.
							if (lives <= 0) {
								Utils.playTrack(3, 1);
								screenState = STATE_GAME_OVER;
								menuText = GameTexts.scoreLabel + ": " + score;
								menuImage = makeTextImage(largeFont, menuText);
								Fony3DFruities.setVibration(10, 0, 3);
							} else {
								Fony3DFruities.setVibration(10, 0, 2);
							}

							Fony3DFruities.board.spawnBonusSprite(1, pacmanPos[0], pacmanPos[1]);
						}
					}
				}
			}

		}
	}

	/**
	 * Grants a life each time the score crosses a multiple of 2500, up to 7 lives. It compares the
	 * stored score with newScore, so it must run before score takes the new value. Example: 2400
	 * to 2650 gives 0 against 1 and one life; a jump past several multiples still grants only one.
	 */
	public static void onScoreChanged(int newScore) {
		if (score / 2500 != newScore / 2500 && lives < 7) {
			++lives;
			makeLivesIcon(lives);
			Fony3DFruities.board.spawnBonusSprite(4, pacmanPos[0], pacmanPos[1]);
		}

	}

	public static void finishStage() {
		// Outside the first stage of the first level, a copy that is not activated ends on the
		// game-over screen instead of stage done. The next stage is still marked as visited.
		if (!ActivationCanvas.activated && (stageIndex > 0 || levelIndex > 0)) {
			Utils.playTrack(3, 1);
			screenState = STATE_GAME_OVER;
			menuText = "Zakupte plnou verzi";
			menuImage = makeTextImage(largeFont, menuText);
			Fony3DFruities.setVibration(10, 0, 3);
			markStageComplete();
		} else {
			// Normal end: stage-done banner, menu-camera sway reset, progress saved and every
			// ghost dropped.
			menuText = GameTexts.levelFinishedText;
			menuImage = makeTextImage(largeFont, menuText);
			screenState = STATE_STAGE_DONE;
			pitchSpeed = 0.25F;
			swayOffset = -40;
			swaySpeed = 2;
			markStageComplete();
			Fony3DFruities.setVibration(5, 0, 3);
			releaseGhosts();
		}
	}

	/**
	 * Ends any timed effect: clears type and timer, resets FruitSprite.nearDist to 1000 and the
	 * ghost scale to 20, and shows the player unless it is exactly on a cell centre whose tile is
	 * 11.
	 */
	private static void resetIndicator() {
		indicatorType = 0;
		indicatorTimer = 0;
		FruitSprite.nearDist = 1000;
		if (pacmanPos[0] % 500 == 0 && pacmanPos[1] % 500 == 0 && Board.board[pacmanPos[1] / 500][pacmanPos[0] / 500] == 11) {
			pacman.setRenderingEnable(false);
		} else {
			pacman.setRenderingEnable(true);
		}

		FruitSprite.setScale(20);
	}

	/**
	 * Snaps each ghost down to a multiple of FruitSprite.step on both axes; with step 50, x 1234
	 * becomes 1200.
	 */
	public static void alignGhosts() {
		int step = FruitSprite.step;

		for (int index = 0; index < ghostCount; ++index) {
			int[] pos = ghosts[index].getPosition();
			ghosts[index].setPosition(pos[0] / step * step, pos[1] / step * step);
		}

	}

	/**
	 * Starts effect type for duration ticks, clearing any previous effect first. The bar maps
	 * duration to canvasWidth - 2 pixels: width 240 and duration 200 give 1.19 pixels per tick.
	 * type indexes indicatorPaths, whose entry 0 has no image.
	 */
	public static void showIndicator(int type, int duration) {
		resetIndicator();
		indicatorImage = Utils.loadImage(indicatorPaths[type]);
		indicatorScale = (float) (canvasWidth - 2) / duration;
		indicatorTimer = duration;
		indicatorType = type;
		Fony3DFruities.setVibration(5, 5, 1);
	}

	/**
	 * Pauses every ghost for six times the current FruitSprite.scale.
	 */
	public static void pauseGhosts() {
		for (int index = 0; index < ghostCount; ++index) {
			ghosts[index].pauseFor(FruitSprite.scale * 6);
		}

	}

	public static void releaseGhosts() {
		for (int index = 0; index < ghostCount; ++index) {
			ghosts[index].startDrop();
		}

	}

	/**
	 * Picks the ghost farthest from the player, skipping ghosts on tiles 7
	 * and 8, and swaps places with it. If there is no such ghost, the player moves to
	 * Board.findNearestCell instead.
	 */
	public static void swapWithFarthestGhost() {
		// bestDist starts at 0, so a ghost at exactly the player's position is never picked.
		int nearestIndex = -1;
		float bestDist = 0.0F;

		for (int index = 0; index < ghostCount; ++index) {
			int[] gp = ghosts[index].getPosition();
			int tile;
			// Ghost position rounded to the nearest cell; ghosts on tiles 7 or 8 are skipped.
			if ((tile = Board.board[(gp[1] + 250) / 500][(gp[0] + 250) / 500]) != 7 && tile != 8) {
				float dist = distance(pacmanPos[0] - gp[0], pacmanPos[1] - gp[1]);
				if (dist > bestDist) {
					bestDist = dist;
					nearestIndex = index;
				}
			}
		}

		if (nearestIndex == -1) {
			int[] pos = Board.findNearestCell((pacmanPos[0] + 250) / 500, (pacmanPos[1] + 250) / 500, true);
			pacman.setPosition(pos[0] * 500, pos[1] * 500);
		} else {
			// The ghost moves to the player's cell and takes the player's direction, divided by 10
			// if stored scaled; the player moves to the ghost's old cell and takes the ghost
			// heading times 10. Both cells get bonus sprite 7.
			int heading = ghosts[nearestIndex].heading;

			int[] cell;
			(cell = ghosts[nearestIndex].getPosition())[0] = (cell[0] + 250) / 500;
			cell[1] = (cell[1] + 250) / 500;
			ghosts[nearestIndex].setPosition((pacmanPos[0] + 250) / 500 * 500, (pacmanPos[1] + 250) / 500 * 500);
			int dir = Player.direction;
			ghosts[nearestIndex].setHeading(dir < 10 ? dir : dir / 10);
			pacman.setPosition(cell[0] * 500, cell[1] * 500);
			pacman.setDirection(heading * 10);
			pacmanPos = Player.getPosition();
			Fony3DFruities.board.spawnBonusSprite(7, pacmanPos[0], pacmanPos[1]);
			int[] target = ghosts[nearestIndex].getPosition();
			Fony3DFruities.board.spawnBonusSprite(7, target[0], target[1]);
		}

	}

	/**
	 * Drops every ghost in state 0 that overlaps (x, y) by isOverlapping.
	 */
	public static void releaseGhostsAt(int x, int y) {
		for (int index = 0; index < ghostCount; ++index) {
			if (ghosts[index].state == 0) {
				ghostPos = ghosts[index].getPosition();
				if (isOverlapping(x, y, ghostPos[0], ghostPos[1])) {
					ghosts[index].startDrop();
				}
			}
		}

	}

	/**
	 * Unlocks the next stage of this level, or the first stage of the next level after the last
	 * one; after the final stage of the final level nothing is unlocked. Progress is saved in
	 * every case.
	 */
	private static void markStageComplete() {
		if (stageIndex + 1 < GameData.visited[levelIndex].length) {
			GameData.visited[levelIndex][stageIndex + 1] = true;
		} else if (levelIndex + 1 < GameData.visited.length) {
			GameData.visited[levelIndex + 1][0] = true;
		}

		GameStorage.saveBoard(0);
	}

	/**
	 * Framed box drawn behind a text: string width + 8 by font height + 4, outlined in the level
	 * colour, with the white fill remapped to the full level colour. paint draws the string 3
	 * pixels into it.
	 */
	private static Image makeTextImage(Font font, String text) {
		int width = font.stringWidth(text) + 8;
		int height = font.getHeight() + 4;
		Image textImage;
		Graphics textGraphics;
		(textGraphics = (textImage = Image.createImage(width, height)).getGraphics()).setColor(16777215);
		textGraphics.fillRect(0, 0, width, height);
		textGraphics.setColor(colorR, colorG, colorB);
		textGraphics.drawRect(0, 0, width - 1, height - 1);
		return Utils.replaceColor(textImage, -1,
				MenuCanvas.palette[levelIndex][2] + (MenuCanvas.palette[levelIndex][1] << 8) + (MenuCanvas.palette[levelIndex][0] << 16) + Integer.MIN_VALUE);
	}

	/**
	 * Shows the remaining-items count for 50 painted frames; # cannot restart it until hintTimer
	 * is back at 0.
	 */
	private static void showHint() {
		hintTimer = 50;
		hintImage = makeTextImage(smallFont, GameTexts.pointsRemainingLabel + ": " + Board.remainingItems);
	}

	/**
	 * Detaches the board, player, ghosts, teleporters and animations and resets all per-game
	 * state, including level, stage and score. Each removal has its own try, so a failure, such as
	 * teleporters still null before the first level, is logged and the rest still runs.
	 */
	public static void resetGame() {
		frameWait = true;
		levelIndex = 0;
		stageIndex = 0;

		int length;
		int index;
		try {
			world.removeChild(Fony3DFruities.board);
		} catch (Exception ex) {
			Utils.log("removeLevel: " + ex);
		}

		try {
			world.removeChild(pacman);
		} catch (Exception ex) {
			Utils.log("removePacman: " + ex);
		}

		try {
			for (index = 0; index < ghostCount; ++index) {
				world.removeChild(ghosts[index]);
				ghosts[index] = null;
			}
		} catch (Exception ex) {
			Utils.log("removeMonsters: " + ex);
		}

		try {
			length = teleporters.length;

			for (index = 0; index < length; ++index) {
				Fony3DFruities.board.removeChild(teleporters[index]);
				teleporters[index] = null;
			}
		} catch (Exception ex) {
			Utils.log("removeTelep: " + ex);
		}

		try {
			while (animations.size() > 0) {
				Fony3DFruities.board.removeChild((SpriteAnimation) animations.elementAt(0));
				animations.removeElementAt(0);
			}
		} catch (Exception ex) {
			Utils.log("removeAS: " + ex);
		}

		animations = null;
		// These camera values use the previous mazeCenter and mazeWidth; startLevel recomputes
		// them afterwards.
		cameraX = mazeCenter;
		cameraY = mazeCenter;
		targetX = mazeCenter;
		targetY = mazeCenter;
		yawAngle = 0.0F;
		targetYaw = 0.0F;
		pitchAngle = 45.0F;
		targetPitch = 45.0F;
		cameraZ = -(mazeWidth >> 1);
		modeIndex = 0;
		turnDirection = 0;
		pitchSpeed = 0.25F;
		swayOffset = -100;
		swaySpeed = 2;
		score = 0;
		bgCropX = 0.0F;
		bgCropY = 0.0F;
		ghosts = null;
		teleporters = null;
		teleporterCount = 0;
		ghostCount = 0;
		indicatorTimer = 0;
		indicatorType = 0;
		livesImage = null;
		scoreImage = null;
		scoreText = GameTexts.scoreLabel + ": 0";
		screenState = STATE_LEVEL_INFO;
		menuText = GameTexts.pressFiveHint;
		menuImage = makeTextImage(largeFont, menuText);
		hintTimer = 0;
		hintImage = null;
		nearestGhost = 0;
		menuPanel = null;
	}

	/**
	 * Continues to the next stage, or the next level's first stage, keeping score and lives; after
	 * the last stage of the last level it goes to score saving.
	 */
	private static void nextStage() {
		if (stageIndex < GameData.visited[levelIndex].length - 1) {
			Fony3DFruities.showLevel(levelIndex, stageIndex + 1, score, lives);
		} else if (levelIndex < GameData.visited.length - 1) {
			Fony3DFruities.showLevel(levelIndex + 1, 0, score, lives);
		} else {
			saveScore();
		}

	}

	/**
	 * Applies left (forward false), right or fire (forward true) to the selected pause-menu row,
	 * then refreshes the labels. Rows: 0 resume, 1 volume, 2 vibration, 3 camera mode, 4
	 * resolution, 5 tile help, 6 save settings and leave through saveScore.
	 */
	private static void handleMenuAction(boolean forward) {
		switch (menuSelection) {
		case 0:
			// Settings are saved under storage keys 3 to 6. The camera mode is copied from
			// modeIndex because the * key changes modeIndex without touching GameData.cameraMode.
			GameStorage.saveInt(3, GameData.vibrationOn ? 1 : -1);
			GameStorage.saveInt(4, GameData.volume);
			GameData.cameraMode = modeIndex;
			GameStorage.saveInt(5, GameData.cameraMode);
			GameStorage.saveInt(6, GameData.resolution);
			closeMenu();
			break;
		case 1:
			// Volume cycles 0, 20, 50, 100 and back; any other value is left unchanged.
			if (forward) {
				switch (GameData.volume) {
				case 0:
					GameData.volume = 20;
					break;
				case 20:
					GameData.volume = 50;
					break;
				case 50:
					GameData.volume = 100;
					break;
				case 100:
					GameData.volume = 0;
				}
			} else {
				switch (GameData.volume) {
				case 0:
					GameData.volume = 100;
					break;
				case 20:
					GameData.volume = 0;
					break;
				case 50:
					GameData.volume = 20;
					break;
				case 100:
					GameData.volume = 50;
				}
			}

			Utils.setMode(false);
			break;
		case 2:
			GameData.vibrationOn = !GameData.vibrationOn;
			break;
		// Camera mode wraps through 0 to 4 and takes effect at once through modeIndex.
		case 3:
			if (forward) {
				GameData.cameraMode = GameData.cameraMode < 4 ? GameData.cameraMode + 1 : 0;
			} else {
				GameData.cameraMode = GameData.cameraMode > 0 ? GameData.cameraMode - 1 : 4;
			}

			modeIndex = GameData.cameraMode;
			break;
		case 4:
			// Resolution steps by 10 between 50 and 100 with wraparound; the offscreen buffer is
			// rebuilt straight away.
			if (forward) {
				switch (GameData.resolution) {
				case 50:
					GameData.resolution = 60;
					break;
				case 60:
					GameData.resolution = 70;
					break;
				case 70:
					GameData.resolution = 80;
					break;
				case 80:
					GameData.resolution = 90;
					break;
				case 90:
					GameData.resolution = 100;
					break;
				case 100:
					GameData.resolution = 50;
				}
			} else {
				switch (GameData.resolution) {
				case 50:
					GameData.resolution = 100;
					break;
				case 60:
					GameData.resolution = 50;
					break;
				case 70:
					GameData.resolution = 60;
					break;
				case 80:
					GameData.resolution = 70;
					break;
				case 90:
					GameData.resolution = 80;
					break;
				case 100:
					GameData.resolution = 90;
				}
			}

			createOffscreen(GameData.resolution);
			break;
		case 5:
			// Closes the menu first; openPage then switches to the text page.
			closeMenu();
			openPage(GameTexts.tileHelpEntries[0], pacmanPos[0], pacmanPos[1]);
			break;
		case 6:
			GameStorage.saveInt(3, GameData.vibrationOn ? 1 : -1);
			GameStorage.saveInt(4, GameData.volume);
			GameData.cameraMode = modeIndex;
			GameStorage.saveInt(5, GameData.cameraMode);
			GameStorage.saveInt(6, GameData.resolution);
			saveScore();
		}

		refreshMenuItems();
	}

	/**
	 * Resets all seven labels to their headings, then replaces only the selected row with its
	 * current value. Example: row 1 with volume 50 shows soundsMenu[3]. Resolution labels run
	 * backwards: 100 is resolutionMenu[2], 50 is [7].
	 */
	private static void refreshMenuItems() {
		menuItems = new String[]{GameTexts.resumeLabel, GameTexts.soundsMenu[0], GameTexts.vibrationsMenu[0], GameTexts.cameraMenu[0],
				GameTexts.resolutionMenu[0], GameTexts.mainMenuItems[4], GameTexts.exitMenu[0]};
		String label = "";
		switch (menuSelection) {
		case 0:
			return;
		case 1:
			switch (GameData.volume) {
			case 0:
				label = GameTexts.soundsMenu[5];
				break;
			case 20:
				label = GameTexts.soundsMenu[4];
				break;
			case 50:
				label = GameTexts.soundsMenu[3];
				break;
			case 100:
				label = GameTexts.soundsMenu[2];
			}

			menuItems[1] = label;
			return;
		case 2:
			menuItems[2] = GameData.vibrationOn ? GameTexts.vibrationsMenu[3] : GameTexts.vibrationsMenu[2];
			return;
		case 3:
			menuItems[3] = GameTexts.cameraMenu[GameData.cameraMode + 2];
			return;
		case 4:
			switch (GameData.resolution) {
			case 50:
				label = GameTexts.resolutionMenu[7];
				break;
			case 60:
				label = GameTexts.resolutionMenu[6];
				break;
			case 70:
				label = GameTexts.resolutionMenu[5];
				break;
			case 80:
				label = GameTexts.resolutionMenu[4];
				break;
			case 90:
				label = GameTexts.resolutionMenu[3];
				break;
			case 100:
				label = GameTexts.resolutionMenu[2];
			}

			menuItems[4] = label;
		}

	}

	/**
	 * Opens the pause menu: a panel tinted from the level palette, selection on row 0, rows spaced
	 * panelHeight / (rows + 1), so 7 rows in a 240-pixel panel get 30 pixels each. tick then only
	 * runs updateScreen, which halts play.
	 */
	public static void openMenu() {
		Graphics panelGraphics;
		(panelGraphics = (menuPanel = Image.createImage(panelWidth, panelHeight)).getGraphics()).setColor(16777215);
		panelGraphics.fillRect(0, 0, panelWidth, panelHeight);
		panelGraphics.setColor(0);
		panelGraphics.drawRect(0, 0, panelWidth - 1, panelHeight - 1);
		menuPanel = Utils.replaceColor(menuPanel, -1, 255 - (255 - MenuCanvas.palette[levelIndex][2] >> 2)
				+ (255 - (255 - MenuCanvas.palette[levelIndex][1] >> 2) << 8)
				+ (255 - (255 - MenuCanvas.palette[levelIndex][0] >> 2) << 16) - 939524096);
		menuSelection = 0;
		refreshMenuItems();
		menuCount = menuItems.length;
		menuItemHeight = panelHeight / (menuCount + 1);
		screenState = 2;
	}

	/**
	 * Returns to play; text pages close here too, since they share menuPanel.
	 */
	private static void closeMenu() {
		menuPanel = null;
		pageLines = null;
		screenState = 0;
	}

	/**
	 * Below 100 percent the 3D view renders into a smaller image; at 100 both fields stay null and
	 * paint binds to the screen. Example: 240x320 at 70 gives 168x224.
	 */
	private static void createOffscreen(int percent) {
		offscreenImage = null;
		offscreenGraphics = null;
		if (percent != 100) {
			offscreenGraphics = (offscreenImage = Image.createImage(canvasWidth * percent / 100, canvasHeight * percent / 100)).getGraphics();
		}

	}

	/**
	 * Leaves the level for the menu canvas. A high score opens signature entry with a suggested
	 * signature; otherwise the main menu shows.
	 */
	private static void saveScore() {
		Fony3DFruities.showMenuCanvas(false);
		if (GameData.isHighScore(score)) {
			MenuCanvas.currentMenu = MenuCanvas.menuSignature;
			MenuCanvas.pendingScore = score;
			MenuCanvas.signatureLetters = new int[7];
			int[] digits = new int[10];

			// digits[i] counts how many stored signatures equal signatures[i], ignoring the value
			// 40051316202540L.
			for (int index = 0; index < 10; ++index) {
				int count = 0;

				for (int other = 0; other < 10; ++other) {
					if (GameData.signatures[index] == GameData.signatures[other] && GameData.signatures[index] != 40051316202540L) {
						++count;
					}
				}

				digits[index] = count;
			}

			int best = 0;
			int bestCount = 0;

			// The most frequent signature wins; >= lets later entries win ties.
			for (int index = 0; index < digits.length; ++index) {
				if (digits[index] >= bestCount) {
					best = index;
					bestCount = digits[index];
				}
			}

			long[] split;
			// Outside the range 0 to 40404040404040L, or equal to the ignored value, a fixed
			// default is split instead.
			if (GameData.signatures[best] != 40051316202540L && GameData.signatures[best] >= 0L && GameData.signatures[best] <= 40404040404040L) {
				split = MenuCanvas.splitDigits(GameData.signatures[best]);
			} else {
				split = MenuCanvas.splitDigits(40244024402440L);
			}

			for (int index = 0; index < split.length; ++index) {
				// Digits are copied in reverse order, so signatureLetters[0] receives the last element
				// of split.
				MenuCanvas.signatureLetters[index] = (int) split[split.length - index - 1];
			}

			MenuCanvas.signatureCursor = 0;
			MenuCanvas.resetPositions(true);
		} else {
			MenuCanvas.currentMenu = MenuCanvas.menuMain;
			MenuCanvas.resetPositions(true);
		}

		// Releases a tick that may be waiting for a paint.
		frameWait = false;
	}

	/**
	 * Opens a text page: pages[0] is the title and pages[1] the body, wrapped to five sixths of
	 * the panel width; the camera circles (px, py) while it shows.
	 */
	public static void openPage(String[] pages, float px, float py) {
		pendingPages = pages;
		pendingX = px;
		pendingY = py;
		Graphics panelGraphics;
		(panelGraphics = (menuPanel = Image.createImage(panelWidth, panelHeight)).getGraphics()).setColor(16777215);
		panelGraphics.fillRect(0, 0, panelWidth, panelHeight);
		panelGraphics.setColor(0);
		panelGraphics.drawRect(0, 0, panelWidth - 1, panelHeight - 1);
		menuPanel = Utils.replaceColor(menuPanel, -1, 255 - (255 - MenuCanvas.palette[levelIndex][2] >> 2)
				+ (255 - (255 - MenuCanvas.palette[levelIndex][1] >> 2) << 8)
				+ (255 - (255 - MenuCanvas.palette[levelIndex][0] >> 2) << 16) - 939524096);
		pageScroll = 0;
		pageTitle = pages[0];
		pageLines = MenuCanvas.wrapText(pages[1], panelWidth * PANEL_USABLE / PANEL_DIVISOR);
		savedX = px;
		savedY = py;
		pageLineCount = pageLines.length;
		screenState = STATE_TEXT_PAGE;
	}

	/**
	 * Opens help for the tile nearest the player: cell holds its column, row and a help-entry
	 * index, and the camera centres on that cell.
	 */
	private static void openStageInfo() {
		int[] cell = Board.findNearestTile(pacmanPos[0], pacmanPos[1]);
		openPage(GameTexts.tileHelpEntries[cell[2]], CELL_SIZE * cell[0], CELL_SIZE * cell[1]);
	}

	/**
	 * Platform callbacks when the canvas is shown or hidden, used to resume and pause the game.
	 */
	protected final void showNotify() {
		Fony3DFruities.resumeGame();
	}

	protected final void hideNotify() {
		Fony3DFruities.pauseGame(false);
	}

	/**
	 * Key codes -6 and -7 open the pause menu during play. Other keys are read both as key codes
	 * (KEY_NUM0 to KEY_NUM9, * and #) and as game actions, so keypad digits and navigation keys
	 * act alike.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			if (screenState == 0) {
				openMenu();
			}
		} else if (keyCode == -7) {
			if (screenState == 0) {
				openMenu();
			}
		} else {
			int gameAction = super.getGameAction(keyCode);
			if (screenState == 0) {
				// Left and right (4, 6) go through queueTurn; up (2) and down (8) through turn.
				if (keyCode == 52 || gameAction == 2) {
					pacman.queueTurn(1);
				}

				if (keyCode == 54 || gameAction == 5) {
					pacman.queueTurn(2);
				}

				if (keyCode == 50 || gameAction == 1) {
					// Up normally calls turn(0). With indicator 7 or 8 active, the player not
					// falling and the direction not scaled by 10, it slides (7) or pushes forward
					// (8), and the push ends indicator 8.
					if (Player.direction >= 10 || Player.falling || indicatorType != 7 && indicatorType != 8) {
						pacman.turn(0);
					} else {
						switch (indicatorType) {
						case 7:
							pacman.slide();
							break;
						case 8:
							pacman.pushForward();
							resetIndicator();
							break;
						default:
							break;
						}
					}
				}

				// Down is ignored while Player.pushing is set.
				if ((keyCode == 56 || gameAction == 6) && !Player.pushing) {
					pacman.turn(3);
				}

				if (keyCode == 55 || keyCode == 57) {
					openStageInfo();
				}
			} else if (screenState == 2) {
				if (keyCode == 52 || gameAction == 2) {
					handleMenuAction(false);
				}

				if (keyCode == 54 || gameAction == 5) {
					handleMenuAction(true);
				}

				if (keyCode == 50 || gameAction == 1) {
					menuSelection = menuSelection > 0 ? menuSelection - 1 : menuCount - 1;
				}

				if (keyCode == 56 || gameAction == 6) {
					menuSelection = menuSelection < menuCount - 1 ? menuSelection + 1 : 0;
				}

				refreshMenuItems();
			} else if (screenState == STATE_TEXT_PAGE) {
				if (keyCode == 50 || gameAction == 1) {
					// Scrolling stays between 0 and pageLineCount - visibleLines; a page shorter
					// than the panel cannot scroll down.
					pageScroll = pageScroll > 0 ? pageScroll - 1 : pageScroll;
				}

				if (keyCode == 56 || gameAction == 6) {
					pageScroll = pageScroll < pageLineCount - visibleLines ? pageScroll + 1 : pageScroll;
				}

			}

			// * cycles the camera mode in any state without saving it; menu row 0 and the fire
			// handlers after game over and stage done store it.
			if (keyCode == 42) {
				modeIndex = modeIndex < zoomCount - 1 ? modeIndex + 1 : 0;
			}

			// # adds cell markers and starts the remaining-items hint, only during play and after
			// the previous hint has expired.
			if (keyCode == 35 && screenState == 0 && hintTimer == 0) {
				Fony3DFruities.board.addCellMarkers();
				showHint();
			}

			// 1 and 3 hold a side look until keyReleased clears it.
			if (keyCode == 49) {
				turnDirection = 1;
			}

			if (keyCode == 51) {
				turnDirection = 2;
			}

			// 5 or fire: look back in play, act on the menu row, save the score after game over,
			// continue after stage done, close a text page, or start play from the level banner.
			if (keyCode == 53 || gameAction == 8) {
				switch (screenState) {
				case 0:
					turnDirection = 3;
					break;
				case 2:
					handleMenuAction(true);
					break;
				case STATE_GAME_OVER:
					GameData.cameraMode = modeIndex;
					GameStorage.saveInt(5, GameData.cameraMode);
					saveScore();
					break;
				case STATE_STAGE_DONE:
					GameData.cameraMode = modeIndex;
					GameStorage.saveInt(5, GameData.cameraMode);
					nextStage();
					break;
				case STATE_TEXT_PAGE:
					closeMenu();
					break;
				case STATE_LEVEL_INFO:
					menuImage = null;
					menuText = "";
					screenState = 0;
					Board.showBonusMessage(0);
				}
			}

			// 0 also opens the pause menu during play.
			if (keyCode == 48 && screenState == 0) {
				openMenu();
			}

		}
	}

	/**
	 * Clears a look-around only if the released key set it, so letting go of 1 while 3 holds its
	 * look keeps the right-hand view.
	 */
	protected final void keyReleased(int keyCode) {
		if (keyCode != -6 && keyCode != -7) {
			int gameAction = super.getGameAction(keyCode);
			if (keyCode == 49 && turnDirection == 1) {
				turnDirection = 0;
			}

			if (keyCode == 51 && turnDirection == 2) {
				turnDirection = 0;
			}

			if ((keyCode == 53 || gameAction == 8) && turnDirection == 3) {
				turnDirection = 0;
			}

		}
	}

	/**
	 * A drag beyond dragThreshold from the press point looks around by the dominant axis: right 2,
	 * left 1, down 3, up back to 0; returning within the threshold also resets it. A drag that
	 * began on a button (pressX -5) only updates lastX and lastY.
	 */
	public final void pointerDragged(int x, int y) {
		boolean moved = !(Math.abs(x - pressX) <= dragThreshold && Math.abs(y - pressY) <= dragThreshold);
		if (moved && pressX != -5) {
			if (Math.abs(x - pressX) > Math.abs(y - pressY)) {
				if (x > pressX) {
					turnDirection = 2;
				} else {
					turnDirection = 1;
				}
			} else if (y > pressY) {
				turnDirection = 3;
			} else {
				turnDirection = 0;
			}
		}

		if (!moved) {
			turnDirection = 0;
		}

		lastX = x;
		lastY = y;
	}

	/**
	 * Hit-tests the screen buttons: bottom corners (menu on the right, tile help through key 7 on
	 * the left) and arrow areas 4 * touchRadius wide on each edge midpoint, reaching 4 *
	 * touchRadius inward. The tests are independent, so a press in two areas fires both. Example:
	 * touchRadius 20 on 240x320 makes the up area x 80 to 160, y below 80.
	 */
	public final void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
		boolean handled = false;
		// Corner buttons: bottom-right opens the menu, bottom-left shows tile help.
		if (y > canvasHeight - (touchRadius << 1)) {
			if (x > canvasWidth - (touchRadius << 1)) {
				handleTouchKey(-7);
				handled = true;
			} else if (x < touchRadius << 1) {
				handleTouchKey(55);
				handled = true;
			}
		}

		if (Math.abs(x - (canvasWidth >> 1)) <= touchRadius << 1) {
			if (y < touchRadius << 2) {
				handleTouchKey(50);
				flashDirection = 0;
				flashTimer = 10;
				handled = true;
			} else if (y >= canvasHeight - (touchRadius << 2)) {
				handleTouchKey(56);
				flashDirection = 1;
				flashTimer = 10;
				handled = true;
			}
		}

		if (Math.abs(y - (canvasHeight >> 1)) <= touchRadius << 1) {
			if (x < touchRadius << 2) {
				handleTouchKey(52);
				flashDirection = 2;
				flashTimer = 10;
				handled = true;
			} else if (x >= canvasWidth - (touchRadius << 2)) {
				handleTouchKey(54);
				flashDirection = 3;
				flashTimer = 10;
				handled = true;
			}
		}

		// A press on no button starts a drag or tap here; a button press leaves pressX at -5, so
		// the release does not fire as well.
		if (!handled) {
			pressX = x;
			pressY = y;
			return;
		}

		pressX = -5;
		pressY = -5;
	}

	/**
	 * A release within dragThreshold of the press acts as key 5. After a button press pressX is
	 * -5, so only a release near (-5, -5) would still count as a tap. Any look-around ends here.
	 */
	public final void pointerReleased(int x, int y) {
		boolean moved = !(Math.abs(x - pressX) <= dragThreshold && Math.abs(y - pressY) <= dragThreshold);
		if (!moved) {
			handleTouchKey(53);
		}

		turnDirection = 0;
		pressX = -5;
		pressY = -5;
	}

	/**
	 * Same dispatch as keyPressed for the codes the touch areas send, so buttons, taps and keys
	 * share one set of effects.
	 */
	private void handleTouchKey(int keyCode) {
		if (keyCode == -6) {
			if (screenState == 0) {
				openMenu();
			}
		} else if (keyCode == -7) {
			if (screenState == 0) {
				openMenu();
			}
		} else {
			int gameAction = super.getGameAction(keyCode);
			if (screenState == 0) {
				if (keyCode == 52 || gameAction == 2) {
					pacman.queueTurn(1);
				}

				if (keyCode == 54 || gameAction == 5) {
					pacman.queueTurn(2);
				}

				if (keyCode == 50 || gameAction == 1) {
					if (Player.direction >= 10 || Player.falling || indicatorType != 7 && indicatorType != 8) {
						pacman.turn(0);
					} else {
						switch (indicatorType) {
						case 7:
							pacman.slide();
							break;
						case 8:
							pacman.pushForward();
							resetIndicator();
							break;
						default:
							break;
						}
					}
				}

				if ((keyCode == 56 || gameAction == 6) && !Player.pushing) {
					pacman.turn(3);
				}

				if (keyCode == 55 || keyCode == 57) {
					openStageInfo();
				}
			} else if (screenState == 2) {
				if (keyCode == 52 || gameAction == 2) {
					handleMenuAction(false);
				}

				if (keyCode == 54 || gameAction == 5) {
					handleMenuAction(true);
				}

				if (keyCode == 50 || gameAction == 1) {
					menuSelection = menuSelection > 0 ? menuSelection - 1 : menuCount - 1;
				}

				if (keyCode == 56 || gameAction == 6) {
					menuSelection = menuSelection < menuCount - 1 ? menuSelection + 1 : 0;
				}

				refreshMenuItems();
			} else if (screenState == STATE_TEXT_PAGE) {
				if (keyCode == 50 || gameAction == 1) {
					pageScroll = pageScroll > 0 ? pageScroll - 1 : pageScroll;
				}

				if (keyCode == 56 || gameAction == 6) {
					pageScroll = pageScroll < pageLineCount - visibleLines ? pageScroll + 1 : pageScroll;
				}

			}

			if (keyCode == 42) {
				modeIndex = modeIndex < zoomCount - 1 ? modeIndex + 1 : 0;
			}

			if (keyCode == 35 && screenState == 0 && hintTimer == 0) {
				Fony3DFruities.board.addCellMarkers();
				showHint();
			}

			if (keyCode == 49) {
				turnDirection = 1;
			}

			if (keyCode == 51) {
				turnDirection = 2;
			}

			if (keyCode == 53 || gameAction == 8) {
				switch (screenState) {
				case 0:
					turnDirection = 3;
					break;
				case STATE_LEVEL_INFO:
					menuImage = null;
					menuText = "";
					screenState = 0;
					Board.showBonusMessage(0);
					break;
				case 2:
					handleMenuAction(true);
					break;
				case STATE_GAME_OVER:
					GameData.cameraMode = modeIndex;
					GameStorage.saveInt(5, GameData.cameraMode);
					saveScore();
					break;
				case STATE_STAGE_DONE:
					GameData.cameraMode = modeIndex;
					GameStorage.saveInt(5, GameData.cameraMode);
					nextStage();
					break;
				case STATE_TEXT_PAGE:
					closeMenu();
					break;
				default:
					break;
				}
			}

			if (keyCode == 48 && screenState == 0) {
				openMenu();
			}

		}
	}
}
