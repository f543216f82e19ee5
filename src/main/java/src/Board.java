/*
 * Builds and runs the 3D board of a grid maze game on M3G. startLevel reads a numeric layout from
 * GameData and loads the model file. It then places a floor mesh and an optional pellet or bonus
 * sprite in each cell, 500 scene units apart, and creates the enemy sprites and teleporter groups
 * in BoardLogic. Layout codes are read by their tens digit: 0x floors, 1x special tiles, 2x
 * coloured glow tiles, 3x arrow tiles carrying a direction digit, and 8x/9x bonus pellets. Static
 * state such as board, cellNodes, remainingItems and the FONY fields is shared between the
 * instance methods that build, collect and clear the scene and the static helpers used for
 * movement checks and target searches. startLevel must run before collectCell, canMoveTo or the
 * searches, because they all index board and cellNodes.
 */
package src;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * One Group owns every board node: floor meshes, cell sprites, teleporter groups and effect
 * animations are all attached to it with super.addChild.
 */
public final class Board extends Group {
    // Bonus effect sprite paths.
    private static String[] bonusPaths = {
            "/res/bonus_eating.p",
            "/res/bonus_death.p",
            "/res/score+250.p",
            "/res/pointer.p",
            "/res/bonus_bonusLive.p",
            "/res/bonus_sleep.p",
            "/res/bonus_genocide.p",
            "/res/bonus_swap.p",
            "/res/bonus_ghost.p",
            "/res/bonus_fear.p",
            "/res/bonus_timeSlowdown.p",
            "/res/bonus_timeShift.p",
            "/res/bonus_safety.p",
            "/res/bonus_blink.p",
            "/res/bonus_rush.p",
            "/res/bonus_invulnerability.p",
    };
    // Board UV scroll (directional tiles animation).
    private static float scrollOffset = 0F;
    // World themes, used to pick the floor_*.p texture.
    static final String[] fruitNames = {
            "strawberry",
            "orange",
            "apple",
            "banana"
    };
    // Enemy model node ids per world.
    private static int[] fruitNodeIds = {
            156,
            224,
            292,
            360
    };
    // Current level tiles.
    static int[][] board = null;

    // Current board size.
    private static int boardSize = 11;
    // Pellets left.
    static int remainingItems = 0;
    // Pellet/powerup sprites on a board.
    private static Node[][] cellNodes = null;
    // Floor tile meshes.
    private static Node[][] floorMeshes = null;

    // Loaded stage.
    private static int currentWorld;
    /**
     * Stage index inside currentWorld; placeFonyTile compares it with
     * GameData.pieces[currentWorld] to decide whether this stage holds a FONY letter.
     */
    private static int currentStage;
    // A FONY letter is placed on the board.
    private static boolean fonyActive = false;
    // Cell of the placed FONY letter.
    private static int[] fonyTarget = null;
    // Placed letter.
    private static char fonyLetter;
    // Piece index.
    private static int fonyIndex;
    // Draws floor tiles without depth test on a back layer.
    private static boolean depthOverlay = true;
    //Scrolling arrow tile.
    private static Texture2D scrollTexture = null;

    public Board() {
        // Each call to loadWorld parses the model file again, so this scene is a separate copy
        // from the ones startLevel loads later.
        Group root = loadWorld();
        // Node 88 is the player model; it is detached from the loaded world before being handed to
        // Player.
        Node characterRoot = (Node) root.find(88);
        // An M3G node can have only one parent, so the model must leave the loaded World before
        // Player can attach it anywhere else.
        root.removeChild(characterRoot);
        // Player starts at cell 0,0 with the initial board size of 11; startLevel later moves it
        // to the layout's start cell through Player.startLevel.
        BoardLogic.pacman = new Player(characterRoot, 0, 0, boardSize);
    }

    /**
     * Returns the first World among the objects read from /res/models.3, or null if the array
     * holds none; a load exception is only printed.
     */
    private static World loadWorld() {
        World world = null;
        Object3D[] worlds = null;
        try {
            worlds = Loader.load("/res/models.3");
        } catch (Exception e) {
            System.out.println("Items loading error");
        }

        for (int i = 0, sizeA = worlds.length; i < sizeA; ++i) {
            if (worlds[i] instanceof World) {
                world = (World) worlds[i];
                break;
            }
        }
        return world;
    }

    /**
     * Rebuilds the scene for one stage. worldIndex must be 0 to 3, because the theme switch below
     * covers only those cases. The layout must be square, because the length of its first row sets
     * boardSize for both axes; for example, 11 columns give 11x11 node arrays.
     */
    public final void startLevel(int worldIndex, int stageIndex) {
        System.gc();
        currentWorld = worldIndex;
        currentStage = stageIndex;
        board = GameData.layouts[currentWorld][currentStage];
        fonyActive = false;
        remainingItems = 0;
        boardSize = GameData.layouts[currentWorld][currentStage][0].length;
        cellNodes = new Node[boardSize][boardSize];
        floorMeshes = new Node[boardSize][boardSize];
        Group sourceScene = loadWorld();
        // In the fresh copy, user ID 13 is the template mesh for every square floor tile and ID 19
        // the template for the glow tile.
        Mesh tileModel = (Mesh) sourceScene.find(13);
        Mesh glowTileMesh = (Mesh) sourceScene.find(19);

        // creating glow tile
        Image2D glowImage = new Image2D(Image2D.RGBA, Utils.loadImage("/res/teleport.p"));
        Texture2D glowTexture = new Texture2D(glowImage);
        // The glow tile gets alpha blending only when GameData.backgroundOn is set.
        Mesh glowTile = createTiledMesh(glowTileMesh, glowTexture, GameData.backgroundOn, false);

        Node fruitModel = null;
        Mesh colorFloorTile = null;
        // Each world index picks the matching entry of fruitNodeIds for the enemy model and of
        // fruitNames for the floor texture; for example, world 2 uses node 292 and
        // /res/floor_apple.p.
        switch (currentWorld) {
            case 0:
                fruitModel = (Node) sourceScene.find(fruitNodeIds[0]);
                colorFloorTile = createTiledMesh(tileModel, new Texture2D(new Image2D(Image2D.RGB, Utils.loadImage("/res/floor_" + fruitNames[0] + ".p"))), false, false);
                break;
            case 1:
                fruitModel = (Node) sourceScene.find(fruitNodeIds[1]);
                colorFloorTile = createTiledMesh(tileModel, new Texture2D(new Image2D(Image2D.RGB, Utils.loadImage("/res/floor_" + fruitNames[1] + ".p"))), false, false);
                break;
            case 2:
                fruitModel = (Node) sourceScene.find(fruitNodeIds[2]);
                colorFloorTile = createTiledMesh(tileModel, new Texture2D(new Image2D(Image2D.RGB, Utils.loadImage("/res/floor_" + fruitNames[2] + ".p"))), false, false);
                break;
            case 3:
                fruitModel = (Node) sourceScene.find(fruitNodeIds[3]);
                colorFloorTile = createTiledMesh(tileModel, new Texture2D(new Image2D(Image2D.RGB, Utils.loadImage("/res/floor_" + fruitNames[3] + ".p"))), false, false);
                break;
        }
        // With depthOverlay set, floor tiles neither test nor write depth and sit in layer -9. M3G
        // draws lower layers first, so pellets, fruits and the player always appear over the
        // floor.
        if (depthOverlay) {
            colorFloorTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
            colorFloorTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
            colorFloorTile.getAppearance(0).setLayer(-9);
        }
        // The templates are detached from the loaded scene so that the fruit model can be attached
        // to the enemy sprites.
        sourceScene.removeChild(tileModel);
        sourceScene.removeChild(fruitModel);
        sourceScene.removeChild(glowTile);
        // Collects each distinct tile code in the layout, so the optional sprites and tile meshes
        // below are built only for codes this stage uses.
        Vector tilesPresent = new Vector();
        for (int y = 0; y < boardSize; ++y) {
            for (int x = 0; x < boardSize; ++x) {
                // Codes are boxed because Vector holds objects; contains compares them with
                // equals, so each code is stored once.
                if (!tilesPresent.contains(new Integer(board[y][x]))) {
                    tilesPresent.addElement(new Integer(board[y][x]));
                }
            }
        }
        // pellet sprite
        Sprite3D defaultPellet = Utils.createSprite("/res/point.p", 150.0F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        // scrolling arrow tile floor
        scrollTexture = new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/unidirectionalTile.p")));
        Mesh directionalFloorTile = createTiledMesh(tileModel, scrollTexture, GameData.backgroundOn, false);
        if (depthOverlay) {
            directionalFloorTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
            directionalFloorTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
            directionalFloorTile.getAppearance(0).setLayer(-9);
        }
        Sprite3D eatingBonusSprite = null;
        Sprite3D ghostBonusSprite = null;
        Sprite3D fearBonusSprite = null;
        Sprite3D safetyBonusSprite = null;
        Sprite3D rushBonusSprite = null;

        Mesh pauseTile = null;
        Mesh jumpTile = null;
        Mesh onlyMonstersTile = null;
        Mesh onlyFonyTile = null;
        Mesh pulseTile = null;
        Mesh swapTile = null;
        Mesh changeXtile = null;
        // bonus pellet sprites, only for bonuses used on this level
        if (tilesPresent.contains(new Integer(80))) {
            eatingBonusSprite = Utils.createSprite("/res/point_bonus_eating.p", 250F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        }
        if (tilesPresent.contains(new Integer(84))) {
            ghostBonusSprite = Utils.createSprite("/res/point_bonus_ghost.p", 250F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        }
        if (tilesPresent.contains(new Integer(85))) {
            fearBonusSprite = Utils.createSprite("/res/point_bonus_fear.p", 250F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        }
        if (tilesPresent.contains(new Integer(88))) {
            safetyBonusSprite = Utils.createSprite("/res/point_bonus_safety.p", 250F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        }
        if (tilesPresent.contains(new Integer(90))) {
            rushBonusSprite = Utils.createSprite("/res/point_bonus_rush.p", 250F, 0F, 0F, 0F, CompositingMode.REPLACE, true);

        }
        // special tile meshes, only for tile types used on this level
        if (tilesPresent.contains(new Integer(6))) {
            pauseTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/stopTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                pauseTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                pauseTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                pauseTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(7))) {
            jumpTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/jumpTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                jumpTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                jumpTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                jumpTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(8))) {
            onlyMonstersTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/onlyMonstersTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                onlyMonstersTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                onlyMonstersTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                onlyMonstersTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(9))) {

            onlyFonyTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/onlyFonyTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                onlyFonyTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                onlyFonyTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                onlyFonyTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(10))) {
            pulseTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/sleepTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                pulseTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                pulseTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                pulseTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(13))) {
            swapTile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/swapTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                swapTile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                swapTile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                swapTile.getAppearance(0).setLayer(-9);
            }
        }
        if (tilesPresent.contains(new Integer(14))) {
            changeXtile = createTiledMesh(tileModel, new Texture2D(new Image2D(GameData.backgroundOn ? Image2D.RGBA : Image2D.RGB, Utils.loadImage("/res/blinkTile.p"))), GameData.backgroundOn, false);
            if (depthOverlay) {
                changeXtile.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                changeXtile.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
                changeXtile.getAppearance(0).setLayer(-9);
            }
        }

        // fruitGenerators collects {x, y} for every code-5 cell, one enemy each; glowTiles
        // collects {x, y, colour} for every 2x cell, one teleporter each.
        Vector fruitGenerators = new Vector();
        Vector glowTiles = new Vector();
        for (int y = 0; y < boardSize; ++y) {
            for (int x = 0; x < boardSize; ++x) {
                // The tens digit selects the tile family. For example, 34 gives 3 (arrow,
                // direction 4) and 85 gives 8 (bonus pellet, kind 5).
                switch (board[y][x] / 10) {
                    // Within this family only codes 10, 13 and 14 are placed, each as a pellet
                    // over its own special tile.
                    case 1:  // special tiles
                        switch (board[y][x]) {
                            case 14:
                                // point under item
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(changeXtile, x, y, 0);
                                break;
                            case 10:
                                // point under item  
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(pulseTile, x, y, 0);
                                break;
                            case 13:
                                // point under item 
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(swapTile, x, y, 0);
                                break;
                        }
                        break;
                    case 2:  // glowTile
                        // Each glow cell gets its own duplicate with a new Material and a REPLACE
                        // compositing mode, so tinting its ambient colour leaves the glowTile
                        // template and the other cells unchanged.
                        Mesh coloredGlowTile = (Mesh) glowTile.duplicate();
                        CompositingMode coloredCompositing = new CompositingMode();
                        coloredCompositing.setBlending(CompositingMode.REPLACE);
                        Appearance coloredAppearance = (Appearance) coloredGlowTile.getAppearance(0).duplicate();
                        Material coloredMaterial = new Material();
                        coloredAppearance.setMaterial(coloredMaterial);
                        coloredAppearance.setCompositingMode(coloredCompositing);
                        coloredGlowTile.setAppearance(0, coloredAppearance);
                        // tint by the colour index in the tile's last digit
                        switch (board[y][x] % 10) {
                            case 0:
                                glowTiles.addElement(new int[]{x, y, 0xFF0000});
                                coloredMaterial.setColor(Material.AMBIENT, 0xFF0000);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            case 1:
                                glowTiles.addElement(new int[]{x, y, 0x00FF00});
                                coloredMaterial.setColor(Material.AMBIENT, 0x00FF00);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            case 2:
                                glowTiles.addElement(new int[]{x, y, 0x0000FF});
                                coloredMaterial.setColor(Material.AMBIENT, 0x0000FF);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            case 3:
                                glowTiles.addElement(new int[]{x, y, 0xFFFF00});
                                coloredMaterial.setColor(Material.AMBIENT, 0xFFFF00);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            case 4:
                                glowTiles.addElement(new int[]{x, y, 0x00FFFF});
                                coloredMaterial.setColor(Material.AMBIENT, 0x00FFFF);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            case 5:
                                glowTiles.addElement(new int[]{x, y, 0xFF00FF});
                                coloredMaterial.setColor(Material.AMBIENT, 0xFF00FF);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                            // Colour digit 9 records colour 0 for the teleporter group but tints
                            // the floor a dark grey, 0x222222.
                            case 9:
                                glowTiles.addElement(new int[]{x, y, 0});
                                coloredMaterial.setColor(Material.AMBIENT, 0x222222);
                                placeFloorMesh(coloredGlowTile, x, y, 0);
                                break;
                        }
                        break;
                    // Code 1 is bare floor, 2 floor with a pellet, 4 the player start, 5 an enemy
                    // spawn with a pellet, 6, 7 and 9 special tiles with a pellet, and 8 a special
                    // tile without one. Code 0 places nothing, and canMoveTo treats it as a wall.
                    case 0:
                        switch (board[y][x]) {
                            case 5:
                                fruitGenerators.addElement(new int[]{x, y});
                                // point under fruit
                                placeCellNode(defaultPellet, x, y);
                                // falls through to the floor
                            case 1:
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 2:
                                // point on floor
                                placeCellNode(defaultPellet, x, y);
                                // and floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 4:
                                // The start cell gets plain floor but no pellet, so it adds
                                // nothing to remainingItems.
                                Player.startLevel(x, y, boardSize);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 6:
                                // point under item
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(pauseTile, x, y, 0);
                                break;
                            case 7:
                                // point under item
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(jumpTile, x, y, 0);
                                break;
                            case 8:
                                placeFloorMesh(onlyMonstersTile, x, y, 0);
                                break;
                            case 9:
                                // point under item
                                placeCellNode(defaultPellet, x, y);
                                // and tile
                                placeFloorMesh(onlyFonyTile, x, y, 0);
                                break;
                        }
                        break;
                    // Direction digit 1 gives 0 degrees, 2 gives 90, 3 gives 180 and 4 gives 270
                    // about the Z axis; arrow cells carry no pellet.
                    case 3:
                        // arrow tile rotated by its direction digit
                        placeFloorMesh(directionalFloorTile, x, y, (board[y][x] % 10 - 1) * 90);
                        break;
                    // Codes 80, 84, 85 and 88 are placed as their own bonus sprite over plain
                    // floor; each one counts toward remainingItems like an ordinary pellet.
                    case 8:
                        switch (board[y][x] % 10) {
                            case 0:
                                // point on floor
                                placeCellNode(eatingBonusSprite, x, y);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 4:
                                // point on floor
                                placeCellNode(ghostBonusSprite, x, y);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 5:
                                // point on floor
                                placeCellNode(fearBonusSprite, x, y);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                            case 8:
                                // point on floor
                                placeCellNode(safetyBonusSprite, x, y);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                        }
                        break;
                    // Of the 9x codes, only 90 is placed here, using the rush sprite.
                    case 9:
                        switch (board[y][x] % 10) {
                            case 0:
                                // point on floor
                                placeCellNode(rushBonusSprite, x, y);
                                // floor
                                placeFloorMesh(colorFloorTile, x, y, 0);
                                break;
                        }
                        break;
                }
            }
        }
        // enemy fruits
        try {
            // Drops the previous level's enemies. If the array is null, the exception from reading
            // its length is swallowed and a new array is built below.
            for (int i = 0, sizeC = BoardLogic.ghosts.length; i < sizeC; ++i) {
                BoardLogic.ghosts[i] = null;
            }
            BoardLogic.ghosts = null;
        } catch (Exception e) {
        }

        // One FruitSprite per spawn cell, in row-major scan order, each built from the world's
        // fruitModel.
        BoardLogic.ghosts = new FruitSprite[fruitGenerators.size()];
        for (int i = 0, sizeC = BoardLogic.ghosts.length; i < sizeC; ++i) {
            int[] pos = (int[]) fruitGenerators.elementAt(i);
            BoardLogic.ghosts[i] = new FruitSprite(fruitModel, pos[0], pos[1], boardSize);
        }

        try {
            for (int i = 0, sizeB = BoardLogic.teleporters.length; i < sizeB; ++i) {
                BoardLogic.teleporters[i] = null;
            }
            BoardLogic.teleporters = null;
        } catch (Exception e) {
        }
        // teleporterCount mirrors the array length. Each GlowGroup gets the glowTile template and
        // the recorded colour, and is placed at the cell origin; for example, cell (3,2) goes to
        // 1500, 1000.
        BoardLogic.teleporterCount = glowTiles.size();
        BoardLogic.teleporters = new GlowGroup[BoardLogic.teleporterCount];
        for (int i = 0, sizeB = BoardLogic.teleporterCount; i < sizeB; ++i) {
            int[] pos = (int[]) glowTiles.elementAt(i);
            BoardLogic.teleporters[i] = new GlowGroup(glowTile, pos[2]);
            BoardLogic.teleporters[i].setTranslation(pos[0] * 500, pos[1] * 500, 0F);
            super.addChild(BoardLogic.teleporters[i]);
        }
        System.gc();
    }

    /**
     * Removes every cell sprite and floor mesh from the group and nulls both arrays. Methods that
     * index them must not run again until the next startLevel.
     */
    public final void clearLevel() {
        fonyActive = false;
        board = null;
        remainingItems = 0;
        // If this runs before any startLevel, cellNodes is null and the resulting exception is
        // logged instead of thrown. The inner loops reuse the outer length as their bound, which
        // relies on the arrays being square.
        try {
            // removing from scene point sprite
            for (int i = 0, sizeB = cellNodes.length; i < sizeB; ++i) {
                for (int ii = 0; ii < sizeB; ++ii) {
                    if (cellNodes[i][ii] != null) {
                        super.removeChild(cellNodes[i][ii]);
                        cellNodes[i][ii] = null;
                    }
                }
            }
            cellNodes = null;
        } catch (Exception e) {
            Utils.log("rest 2: " + e);
        }
        try {
            for (int i = 0, sizeB = floorMeshes.length; i < sizeB; ++i) {
                for (int ii = 0; ii < sizeB; ++ii) {
                    if (floorMeshes[i][ii] != null) {
                        super.removeChild(floorMeshes[i][ii]);
                        floorMeshes[i][ii] = null;
                    }
                }
            }
            floorMeshes = null;
        } catch (Exception e) {
            Utils.log("rest 3: " + e);
        }
    }

    /**
     * Copies the template mesh and its first Appearance, then gives the copy a new CompositingMode
     * and the texture, so the template's own appearance is not altered. When blending is false,
     * the new mode keeps M3G's default REPLACE blending.
     */
    private static Mesh createTiledMesh(Mesh sourceMesh, Texture2D tileTexture, boolean blending, boolean depthWrite) {
        Mesh tiledMesh = (Mesh) sourceMesh.duplicate();
        Appearance tiledAppearance = (Appearance) tiledMesh.getAppearance(0).duplicate();
        CompositingMode compositingMode = new CompositingMode();
        if (blending) {
            compositingMode.setBlending(CompositingMode.ALPHA);
        }

        tiledAppearance.setCompositingMode(compositingMode);
        tiledAppearance.setTexture(0, tileTexture);
        tiledMesh.setAppearance(0, tiledAppearance);
        return tiledMesh;
    }

    /**
     * Cell (x, y) gets the mesh copy at x*500, y*500 and z 0, rotated angleZ degrees about Z. It
     * is stored at [y][x] so clearLevel can remove it. A null source mesh throws here, so every
     * code placed must have its optional mesh built from tilesPresent.
     */
    private void placeFloorMesh(Mesh sourceMesh, int x, int y, int angleZ) {
        floorMeshes[y][x] = (Mesh) sourceMesh.duplicate();
        floorMeshes[y][x].setTranslation(x * 500, y * 500, 0F);
        floorMeshes[y][x].setOrientation(angleZ, 0F, 0F, 1F);
        super.addChild(floorMeshes[y][x]);
    }

    /**
     * Cell sprites sit at z -150, off the floor plane. Each placement adds one to remainingItems,
     * which collectCell counts down to finish the stage.
     */
    private void placeCellNode(Node sourceNode, int x, int y) {
        cellNodes[y][x] = (Node) sourceNode.duplicate();
        cellNodes[y][x].setTranslation(x * 500, y * 500, -150F);
        super.addChild(cellNodes[y][x]);
        remainingItems++;
    }

    /**
     * Returns whether cell (x, y) may be entered. Code 0 always blocks, and movement 0 passes any
     * other code. On an arrow tile (3x), movement 5 is refused. Any other move is folded first:
     * values of 10 or more are divided by 10, then 2 is added and the result wrapped into 1..4, so
     * 1→3, 2→4, 3→1 and 4→2. The move is refused when the arrow digit equals the folded value; for
     * example, tile 33 refuses movement 1 and 10. Codes 8 and 9 then override the result.
     */
    public static boolean canMoveTo(int x, int y, int movement, boolean isPlayerChar) {
        int tileId = board[y][x];
        boolean allowed = false;
        if (tileId == 0) {
            allowed = false;
        } else {
            if (movement == 0) {
                allowed = true;
            } else {
                if (tileId / 10 == 3) {
                    if (movement != 5) {
                        int dir = tileId % 10;
                        movement = movement < 10 ? movement : movement / 10;
                        // Trace: movement 3 becomes 5, which is above 4, so it becomes 1; movement
                        // 1 becomes 3 and no wrap applies.
                        if ((movement = movement + 2) <= 0 && (movement % 10 != 0 || movement == 0)) {
                            movement += 4;
                        }
                        if (movement > 4 && (movement % 10 != 0 || movement == 0)) {
                            movement -= 4;
                        }
                        if (dir != movement) {
                            allowed = true;
                        } else {
                            allowed = false;
                        }
                    } else {
                        allowed = false;
                    }
                } else {
                    allowed = true;
                }
            }
        }
        // monsters-only tile
        if (tileId == 8) {
            allowed = !isPlayerChar;
        }
        // player-only tile
        if (tileId == 9) {
            allowed = isPlayerChar;
        }
        return allowed;
    }

    /**
     * Adds a blinking marker from bonusPaths[3] on every cell that still holds a sprite, and
     * registers each marker in BoardLogic.animations with the other effects.
     */
    public final void addCellMarkers() {
        Sprite3D blinkPrototype = Utils.createSprite(bonusPaths[3], 600F, 0F, 0F, 0F, CompositingMode.ALPHA, true);
        for (int y = 0; y < boardSize; ++y) {
            for (int x = 0; x < boardSize; ++x) {
                if (cellNodes[y][x] != null) {
                    SpriteAnimation blinkSprite = new SpriteAnimation((Sprite3D) blinkPrototype.duplicate(), x * 500, y * 500, -150F, 64, 64, 50, false, false, 0, 0);
                    super.addChild(blinkSprite);
                    BoardLogic.animations.addElement(blinkSprite);
                }
            }
        }
    }

    /**
     * spriteIndex indexes bonusPaths. x and y are already scene units, so callers pass cell*500.
     * The effect starts at z -400, above the cell sprites at -150.
     */
    public final void spawnBonusSprite(int spriteIndex, int x, int y) {
        SpriteAnimation bonusEffect = new SpriteAnimation(Utils.createSprite(bonusPaths[spriteIndex], 400F, 0F, 0F, 0F, CompositingMode.ALPHA, false), x, y, -400F, 32, 32, 30, false, true, -20, 0);
        super.addChild(bonusEffect);
        BoardLogic.animations.addElement(bonusEffect);
    }

    /**
     * Handles the player reaching cell (x, y). Nothing happens when the cell has no sprite, or
     * while BoardLogic.indicatorType is 3, the indicator the code-84 branch starts. Bonus codes 80
     * to 91 each score 50 and start their effect. A plain pellet scores 10, and the FONY cell
     * scores only through the letter branch below. The sprite is then removed, the letter count or
     * remainingItems changes, and the score label is rebuilt. The stage ends when no items remain,
     * and a letter is placed when five remain.
     */
    public final void collectCell(int x, int y) {
        if (cellNodes[y][x] != null && BoardLogic.indicatorType != 3) {
            SpriteAnimation effect;

            int targetTile = board[y][x];
            if (targetTile == 80) {
                // eating bonus
                addScore(50);
                spawnBonusSprite(0, x * 500, y * 500);
                BoardLogic.showIndicator(1, Player.TIME_LIMITS[0]);
                showBonusMessage(tileToIconId(80));
            } else if (targetTile == 81) {
                addScore(50);
                BoardLogic.pauseGhosts();
                spawnBonusSprite(5, x * 500, y * 500);
                showBonusMessage(tileToIconId(81));
            } else if (targetTile == 82) {
                addScore(50);
                BoardLogic.releaseGhosts();
                spawnBonusSprite(6, x * 500, y * 500);
                showBonusMessage(tileToIconId(82));
            } else if (targetTile == 83) {
                addScore(50);
                BoardLogic.swapWithFarthestGhost();
                showBonusMessage(tileToIconId(83));
            } else if (targetTile == 84) {
                // ghost bonus
                addScore(50);
                BoardLogic.showIndicator(3, Player.TIME_LIMITS[2]);
                spawnBonusSprite(8, x * 500, y * 500);
                showBonusMessage(tileToIconId(84));
            } else if (targetTile == 85) {
                // fear bonus: snap fruits to the grid and let them pick a new direction
                addScore(50);
                BoardLogic.showIndicator(2, Player.TIME_LIMITS[1]);
                FruitSprite.nearDist = 2500;
                for (int i = 0; i < BoardLogic.ghostCount; i++) {
                    int[] pos = BoardLogic.ghosts[i].getPosition();
                    // Snaps each fruit to the nearest cell origin; for example, 1240 + 250 = 1490,
                    // which divides to 2 and multiplies back to 1000.
                    int newX = (pos[0] + 250) / 500 * 500;
                    int newY = (pos[1] + 250) / 500 * 500;
                    BoardLogic.ghosts[i].setPosition(newX, newY);
                    BoardLogic.ghosts[i].chooseNewDirection(false);
                }
                FruitSprite.setScale(10);
                spawnBonusSprite(9, x * 500, y * 500);
                showBonusMessage(tileToIconId(85));
            } else if (targetTile == 86) {
                // time slowdown bonus
                addScore(50);
                BoardLogic.showIndicator(4, Player.TIME_LIMITS[3]);
                FruitSprite.setScale(50);
                spawnBonusSprite(10, x * 500, y * 500);
                showBonusMessage(tileToIconId(86));
            } else if (targetTile == 87) {
                // time shift bonus
                addScore(50);
                BoardLogic.showIndicator(5, Player.TIME_LIMITS[4]);
                Player.saveState();
                spawnBonusSprite(11, x * 500, y * 500);
                showBonusMessage(tileToIconId(87));
            } else if (targetTile == 88) {
                // safety bonus
                addScore(50);
                BoardLogic.showIndicator(6, Player.TIME_LIMITS[5]);
                spawnBonusSprite(12, x * 500, y * 500);
                showBonusMessage(tileToIconId(88));
            } else if (targetTile == 89) {
                // blink bonus
                addScore(50);
                BoardLogic.showIndicator(7, Player.TIME_LIMITS[6]);
                spawnBonusSprite(13, x * 500, y * 500);
                showBonusMessage(tileToIconId(89));
            } else if (targetTile == 90) {
                // rush bonus
                addScore(50);
                BoardLogic.showIndicator(8, Player.TIME_LIMITS[7]);
                spawnBonusSprite(14, x * 500, y * 500);
                showBonusMessage(tileToIconId(90));
            } else if (targetTile == 91) {
                // invulnerability bonus
                addScore(50);
                BoardLogic.showIndicator(9, Player.TIME_LIMITS[8]);
                spawnBonusSprite(15, x * 500, y * 500);
                showBonusMessage(tileToIconId(91));
            } else if (!fonyActive) {
                addScore(10);
            } else if (x != fonyTarget[0] || y != fonyTarget[1]) {
                addScore(10);
            }
            // The sprite is removed in every branch, so later calls for this cell find null and
            // return at once.
            super.removeChild(cellNodes[y][x]);
            cellNodes[y][x] = null;

            boolean puzzleCollected = false; // the FONY letter was picked up
            if (fonyActive && x == fonyTarget[0] && y == fonyTarget[1]) {
                // Counts the letter in GameData.piece. Once no entry is zero, one of each is spent
                // for 2000 points; for example, {1,1,0,1} plus index 2 becomes {1,1,1,1} and then
                // {0,0,0,0}.
                GameData.piece[fonyIndex] += 1;
                boolean allCollected = true;
                for (int i = 0, sizeA = GameData.piece.length; i < sizeA; ++i) {
                    if (GameData.piece[i] == 0) {
                        allCollected = false;
                    }
                }
                if (allCollected) {
                    for (int i = 0, sizeA = GameData.piece.length; i < sizeA; ++i) {
                        GameData.piece[i] -= 1;
                    }
                    // computing score
                    addScore(2000);
                    effect = new SpriteAnimation(Utils.createSprite("/res/fony_FONY.p", 600F, 0F, 0F, 0F, CompositingMode.ALPHA, false), x * 500, y * 500, -200F, 64, 64, 60, false, true, -30, 0);
                    super.addChild(effect);
                    BoardLogic.animations.addElement(effect);
                } else {
                    // computing score
                    addScore(750);
                    effect = new SpriteAnimation(Utils.createSprite("/res/fony_" + fonyLetter + ".p", 400F, 0F, 0F, 0F, CompositingMode.ALPHA, false), x * 500, y * 500, -400F, 32, 32, 30, false, true, -20, 0);
                    super.addChild(effect);
                    BoardLogic.animations.addElement(effect);
                }
                puzzleCollected = true;
                showBonusMessage(24);
            } else {
                // Only ordinary items decrement the counter; the FONY sprite was never counted by
                // placeFonyTile.
                remainingItems--;
            }
            BoardLogic.buildScoreLabel();
            // Reaching zero finishes the stage and plays track 1. At exactly five, with no letter
            // active, a letter is placed.
            if (remainingItems == 0) {
                BoardLogic.finishStage();
                Utils.playTrack(1, 1);
            } else if (remainingItems == 5 && !fonyActive) {
                placeFonyTile();
            }
            // fonyActive is cleared only after the check above, so picking up a letter while five
            // items remain does not place another letter in the same call.
            if (puzzleCollected) {
                fonyActive = false;
            }
        }
    }

    /**
     * Opens help page i at the player's position only if its flag in GameData.helpShown is unset.
     * The flag is set and saved with GameStorage.saveFlags before the page opens. Index 24 is used
     * for the FONY letter; other callers pass tileToIconId results.
     */
    public static void showBonusMessage(int i) {
        if (!GameData.helpShown[i]) {

            GameData.helpShown[i] = true;
            GameStorage.saveFlags();
            int[] pos = Player.getPosition();
            BoardLogic.openPage(GameTexts.tileHelpEntries[i], pos[0], pos[1]);
        }
    }

    /**
     * BoardLogic.score already holds the new total when onScoreChanged receives the score from
     * before the addition.
     */
    public static void addScore(int points) {
        int previous = BoardLogic.score;
        BoardLogic.score += points;

        BoardLogic.onScoreChanged(previous);
    }

    /**
     * Each call moves the arrow texture 0.04 along V, and below -1.0 it wraps by adding 1, keeping
     * the offset between -1 and 0; for example, -0.98 becomes -1.02 and then -0.02. scrollTexture
     * must already have been set by startLevel.
     */
    public static void scrollFloor() {
        scrollOffset -= 0.04F;
        if (scrollOffset < -1.0F) {
            scrollOffset += 1.0F;
        }
        scrollTexture.setTranslation(0.0F, scrollOffset, 0.0F);
    }

    /**
     * Runs one of two searches. With requirePellet true, it returns the closest cell whose code is
     * not 0, 7, 8 or 13, among cells closer than BoardLogic.distance(boardSize, boardSize); only
     * codes are checked, not sprites. With false, it returns the farthest code-2 cell whose pellet
     * is already gone. Either way the source cell is returned when nothing qualifies, and strict
     * comparisons keep the first match in row-major order on ties.
     */
    public static int[] findNearestCell(int sourceX, int sourceY, boolean requirePellet) {
        int[] nearest = {sourceX, sourceY};
        float shortestDistance = requirePellet ? BoardLogic.distance(boardSize, boardSize) : 0F;
        for (int y = 0; y < boardSize; ++y) {
            for (int x = 0; x < boardSize; ++x) {
                int cellType = board[y][x];
                if (requirePellet) {
                    float candidateDistance = BoardLogic.distance(sourceX - x, sourceY - y);
                    if (cellType != 7 && cellType != 8 && cellType != 0 && cellType != 13 && candidateDistance < shortestDistance) {
                        shortestDistance = candidateDistance;
                        nearest[0] = x;
                        nearest[1] = y;
                    }
                } else if (cellType == 2) {
                    // farthest plain cell whose pellet is already eaten
                    float candidateDistance = BoardLogic.distance(sourceX - x, sourceY - y);
                    if (candidateDistance > shortestDistance && cellNodes[y][x] == null) {
                        shortestDistance = candidateDistance;
                        nearest[0] = x;
                        nearest[1] = y;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Returns {x, y, iconId} of the special tile closest to a point in scene units. Codes 0, 1, 2,
     * 4 and 5 are skipped, and codes 80 and above count only while their sprite is still on the
     * cell. With no match, the result stays at cell 0,0 and its icon.
     */
    public static int[] findNearestTile(float pixelX, float pixelY) {
        int[] nearest = {0, 0, 0};
        float shortestDistance = BoardLogic.distance(boardSize * 500, boardSize * 500);
        for (int y = 0; y < boardSize; ++y) {
            for (int x = 0; x < boardSize; ++x) {
                int cellType = board[y][x];
                if (cellType != 1 && cellType != 2 && cellType != 0 && cellType != 5 && cellType != 4) {
                    if (cellType < 80 || cellNodes[y][x] != null) {
                        float candidateDistance = BoardLogic.distance(pixelX - x * 500, pixelY - y * 500);
                        if (candidateDistance < shortestDistance) {
                            shortestDistance = candidateDistance;
                            nearest[0] = x;
                            nearest[1] = y;
                        }
                    }
                }
            }
        }
        nearest[2] = tileToIconId(board[nearest[1]][nearest[0]]);
        return nearest;
    }

    /**
     * Maps a tile code to an icon or help index, giving 0 for unlisted codes. Examples: 85 gives
     * 18, every arrow code gives 11 (so 33 gives 11), every glow code gives 1 (so 24 gives 1), and
     * 11 gives 4.
     */
    public static int tileToIconId(int tileId) {
        int iconId = 0;
        switch (tileId / 10) {
            case 0:
                switch (tileId) {
                    case 6:
                        iconId = 7;
                        break;
                    case 7:
                        iconId = 8;
                        break;
                    case 8:
                        iconId = 9;
                        break;
                    case 9:
                        iconId = 10;
                        break;
                }
                break;
            case 1:
                switch (tileId) {
                    case 10:
                        iconId = 2;
                        break;
                    case 11:
                        iconId = 4;
                        break;
                    case 12:
                        iconId = 6;
                        break;
                    case 13:
                        iconId = 3;
                        break;
                    case 14:
                        iconId = 5;
                        break;
                }
                break;
            case 2:

                iconId = 1;
                break;
            case 3:

                iconId = 11;
                break;
            case 8:
                switch (tileId) {
                    case 80:
                        iconId = 16;
                        break;
                    case 81:
                        iconId = 12;
                        break;
                    case 82:
                        iconId = 13;
                        break;
                    case 83:
                        iconId = 14;
                        break;
                    case 84:
                        iconId = 23;
                        break;
                    case 85:
                        iconId = 18;
                        break;
                    case 86:
                        iconId = 19;
                        break;
                    case 87:
                        iconId = 20;
                        break;
                    case 88:
                        iconId = 21;
                        break;
                    case 89:
                        iconId = 22;
                        break;
                }
                break;
            case 9:
                switch (tileId) {
                    case 90:
                        iconId = 15;
                        break;
                    case 91:
                        iconId = 17;
                        break;
                }
                break;
        }
        return iconId;
    }

    /**
     * Places a FONY letter when GameData.pieces[currentWorld] names this stage at index i. That
     * index picks the letter from F, O, N, Y and is kept in fonyIndex for collectCell. The target
     * is the farthest eaten plain cell from the player's rounded cell; for example, a player at
     * 1240, 760 is in cell 2, 2.
     */
    private void placeFonyTile() {
        for (int i = 0, sizeA = GameData.pieces[0].length; i < sizeA; ++i) {
            if (GameData.pieces[currentWorld][i] == currentStage) {
                char[] letters = {'F', 'O', 'N', 'Y'};
                int[] playerPos = Player.getPosition();
                int origX = (playerPos[0] + 250) / 500;
                int origY = (playerPos[1] + 250) / 500;
                int[] targetCell = findNearestCell(origX, origY, false);
                // put puzzle on the map
                fonyActive = true;
                fonyTarget = targetCell;
                fonyIndex = i;
                fonyLetter = letters[i];
                Object3D fonyPrototype = Utils.createSprite("/res/fony_" + fonyLetter + ".p", 250F, 0F, 0F, 0F, CompositingMode.ALPHA, true);
                // The letter goes into cellNodes, so collectCell and clearLevel treat it like any
                // other cell sprite, but remainingItems is not increased.
                cellNodes[targetCell[1]][targetCell[0]] = (Node) fonyPrototype.duplicate();

                cellNodes[targetCell[1]][targetCell[0]].setTranslation(targetCell[0] * 500, targetCell[1] * 500, -150F);
                super.addChild(cellNodes[targetCell[1]][targetCell[0]]);

            }
        }
    }
}
