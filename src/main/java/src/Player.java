/*
 * Drives the single player piece on a square grid of cells 500 world units wide, keeping all its
 * state in static fields while the one Group instance renders it. Each frame, update either
 * repeats a running push, counts down a warp, or calls step, which reacts to the tile under the
 * piece on exact cell centres and then advances 50 units, so ten frames cross a cell. Turns arrive
 * through turn or queueTurn; a queued move is applied at the next cell centre if canMove allows
 * it, otherwise the piece stops. slide and pushForward jump whole cells and set positionChanged so
 * update skips that frame's step.
 */
package src;

import java.util.Random;
import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class Player extends Group {
   /**
    * World coordinates of the piece: multiples of 500 on a cell centre, otherwise moving in steps
    * of 50; col = posX / 500 and row = posY / 500 index Board.board as board[row][col].
    */
   static int posX;
   static int posY;
   /**
    * Last orientation given to setAngle, in degrees within [-180, 180): direction 1 gives 0, 2
    * gives 90, 3 gives -180 and 4 gives -90.
    */
   private static int angle = 0;
   // 1..4 while moving; multiplied by 10 while the player stands still
   static int direction = 10;
   /**
    * Highest valid row or column index; starts from the first layout's width and is replaced with
    * gridSize - 1 by the constructor and startLevel.
    */
   private static int maxIndex = GameData.layouts[0][0].length - 1;
   /**
    * Move waiting for the next cell centre, in directionAfter's codes; 5 matches no case there, so
    * it keeps the current direction.
    */
   private static int queuedTurn = 5;
   /**
    * World time passed to the M3G animate call on each moving frame.
    */
   private static int animTime = 800;
   /**
    * Set when a warp lands and cleared on the next moving frame, so the warp tile the piece
    * arrives on does not send it straight back.
    */
   private static boolean warpUsed = false;
   /**
    * Frame counter for warp states 1 and 2.
    */
   private static int warpTicks = 0;
   // 0 = walking, 1 = vanished before a warp, 2 = reappeared after a warp
   static int warpState = 0;
   /**
    * Column and row of the warp destination, filled by step before warpState becomes 1.
    */
   private static int[] warpTarget = new int[]{0, 0};
   private static Random random = Fony3DFruities.random;
   /**
    * Added to posZ each falling frame and then raised by 9; a tile 7 starts it at -90.
    */
   static int fallSpeed = 0;
   private static int posZ = 0;
   static boolean falling = false;
   /**
    * Direction resumed at the end of a warp; setDirection and the warp code keep it current.
    */
   private static int savedDirection = direction;
   static boolean hidden = false;
   static boolean pushing = false;
   static int timer = 0;
   /**
    * Set by slide and pushForward during step so update does not also add its 50-unit step after
    * the piece has jumped.
    */
   private static boolean positionChanged;
   /**
    * posX, posY and direction captured by saveState for restoreState.
    */
   private static int[] savedState = new int[3];
   static final int[] TIME_LIMITS;
   /**
    * The constructed piece, used by the static startLevel, which needs a Player to exist first or
    * it dereferences null.
    */
   private static Group instance;

   /**
    * Ignores col and row and parks the piece at the origin after clearing all static state;
    * startLevel places it on its cell.
    */
   public Player(Node model, int col, int row, int gridSize) {
      super();
      maxIndex = gridSize - 1;
      resetState();
      super.addChild(model);
      this.setPosition(0, 0);
      instance = this;
   }

   private static void resetState() {
      timer = 0;
      angle = 0;
      direction = 10;
      queuedTurn = 5;
      animTime = 800;
      warpUsed = false;
      warpTicks = 0;
      warpState = 0;
      warpTarget = new int[]{0, 0};
      fallSpeed = 0;
      posZ = 0;
      falling = false;
      pushing = false;
      savedDirection = direction;
      hidden = false;
   }

   /**
    * Clears movement state, leaving the piece stopped as direction 10, puts it on cell (col, row),
    * resets the orientation to angle 0 and shows it. Example: col 2, row 3 gives posX 1000, posY
    * 1500.
    */
   public static void startLevel(int col, int row, int gridSize) {
      maxIndex = gridSize - 1;
      resetState();
      posX = col * 500;
      posY = row * 500;
      instance.setTranslation(posX, posY, posZ);
      instance.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
      instance.setRenderingEnable(true);
   }

   public final void setPosition(int x, int y) {
      posX = x;
      posY = y;
      this.setTranslation(posX, posY, posZ);
   }

   /**
    * Also stored as savedDirection. The angle uses the base direction, so stopped 20 faces like 2.
    * Setting any direction while centred on tile 12 starts a push and on tile 14 a slide, so
    * turning there acts at once.
    */
   public final void setDirection(int newDirection) {
      direction = newDirection;
      savedDirection = newDirection;
      this.setAngle(Utils.normalizeDegrees((direction >= 10?direction / 10:direction) * 90 - 90, false));
      int tile;
      if(posX % 500 == 0 && posY % 500 == 0) {
         if((tile = Board.board[posY / 500][posX / 500]) == 12) {
            this.pushForward();
         } else if(tile == 14) {
            this.slide();
         }
      }

   }

   private void setAngle(int degrees) {
      angle = degrees;
      this.setOrientation(angle, 0.0F, 0.0F, 1.0F);
   }

   public static int[] getPosition() {
      return new int[]{posX, posY};
   }

   public static int getAngle() {
      return angle;
   }

   /**
    * Applies a move now; while falling it is only queued. On tile 7 every move is dropped, and on
    * tiles 12 or 14 a stop (3) of a moving piece is dropped. An applied move clears the queued
    * one.
    */
   public final void turn(int move) {
      if(!falling) {
         if(posX % 500 == 0 && posY % 500 == 0) {
            int tile;
            if((tile = Board.board[posY / 500][posX / 500]) == 7) {
               return;
            }

            if((tile == 12 || tile == 14) && move == 3 && direction < 10) {
               return;
            }
         }

         this.setDirection(directionAfter(move));
         queuedTurn = 5;
      } else {
         this.queueTurn(move);
      }

      // While BoardLogic.screenState is not 0 the queue is overwritten with 0, and queueTurn sets
      // a stopped piece moving in its base direction.
      if(BoardLogic.screenState != 0) {
         this.queueTurn(0);
      }

   }

   /**
    * Stores a move for step to use at the next cell centre. A reverse (3) while stopped happens at
    * once, for example 30 becomes 1 with its angle, and nothing is queued. Any other stopped value
    * resumes in its base direction, for example 20 becomes 2.
    */
   public final void queueTurn(int move) {
      if(move == 3 && direction >= 10) {
         direction = directionAfter(move);
         this.setAngle(Utils.normalizeDegrees((direction >= 10?direction / 10:direction) * 90 - 90, false));
         move = 5;
      }

      if(direction >= 10) {
         direction /= 10;
      }

      queuedTurn = move;
   }

   // Direction that results from applying the given move to the current direction
   private static int directionAfter(int move) {
      int result;
      int current = result = direction;
      // 0 drops the stop factor, 1 subtracts one, 2 adds one, and 3 turns a moving direction into
      // its stopped form or a stopped one into the reverse base direction; other values such as 5
      // leave it unchanged.
      switch(move) {
      case 0:
         if(current >= 10) {
            result /= 10;
         }
         break;
      case 1:
         result = current - 1;
         break;
      case 2:
         result = current + 1;
         break;
      case 3:
         if(current < 10) {
            result *= 10;
         } else {
            result = current / 10 + 2;
         }
      }

      // Wraps into 1..4 but leaves stopped values 10..40 alone: 1 with move 1 gives 0 then 4, 4
      // with move 2 gives 5 then 1, stopped 30 with move 3 gives 5 then 1, the reverse of 3.
      if(result <= 0 && (result % 10 != 0 || result == 0)) {
         result = result + 4;
      }

      if(result > 4 && (result % 10 != 0 || result == 0)) {
         result -= 4;
      }

      return result;
   }

   /**
    * Called once per frame. State 0 walks; state 1 waits while hidden and then jumps to
    * warpTarget; state 2 keeps the piece hidden on its new cell until the countdown ends, then
    * shows it and restores savedDirection.
    */
   public final void update() {
      if(pushing) {
         this.pushForward();
         return;
      }

      switch(warpState) {
      case 0:
         positionChanged = false;
         this.step();
         if(!positionChanged) {
            // 1 and 3 move along Y, 2 and 4 along X; stopped values match no case, so the piece
            // stays put.
            switch(direction) {
            case 1:
               posY -= 50;
               break;
            case 2:
               posX += 50;
               break;
            case 3:
               posY += 50;
               break;
            case 4:
               posX -= 50;
               break;
            default:
               break;
            }

            if(direction < 10) {
               // Adds 106 per moving frame and restarts at 106 once the value has reached 1600 or
               // more: from 800 it runs 906, 1012, ..., 1648, then 106.
               animTime = animTime < 1600?animTime + 106:106;
               this.animate(animTime);
               warpUsed = false;
               if(hidden) {
                  hidden = false;
                  this.setRenderingEnable(true);
               }
            } else if(BoardLogic.indicatorType == 6 && !hidden) {
               hidden = true;
               this.setRenderingEnable(false);
            }
         }

         this.setTranslation(posX, posY, posZ);
         break;
      case 1:
         if(warpTicks < 12) {
            warpTicks = warpTicks + 1;
            break;
         }

         warpTicks = 0;
         warpState = 2;
         int targetCol = warpTarget[0];
         int targetRow = warpTarget[1];
         this.setPosition(targetCol * 500, targetRow * 500);
         // If the arrival cell blocks the saved direction, the first free one in the order 1, 2,
         // 3, 4 is taken through setDirection, which also updates savedDirection; if none is free
         // the saved one stays.
         if(!canMove(savedDirection)) {
            for(int dir = 1; dir <= 4; ++dir) {
               if(canMove(dir)) {
                  this.setDirection(dir);
                  break;
               }
            }
         }

         warpUsed = true;
         break;
      case 2:
         if(warpTicks < 24) {
            warpTicks = warpTicks + 1;
         } else {
            warpTicks = 0;
            warpState = 0;
            this.setRenderingEnable(true);
            direction = savedDirection;
         }
      }

   }

   /**
    * Tile logic for the current frame. It reacts only on exact cell centres, and the loop repeats
    * only when a fall ends, so the tile under the landing point is handled in that same frame.
    */
   private void step() {
      while(true) {
         if(!falling) {
            if(posX % 500 == 0 && posY % 500 == 0) {
               int col = posX / 500;
               int row = posY / 500;
               int tile;
               // On a tile of 0 the piece is moved to the cell Board.findNearestCell gives, and
               // that cell's tile is processed instead.
               if((tile = Board.board[row][col]) == 0) {
                  int[] cell = Board.findNearestCell(col, row, true);
                  this.setPosition(cell[0] * 500, cell[1] * 500);
                  col = posX / 500;
                  row = posY / 500;
                  tile = Board.board[row][col];
               }

               visitTile(col, row);
               // Tiles are grouped by tens: 0-9 single effects, 10-19 effects that need a moving
               // piece, 20-29 warps and 30-39 conveyors.
               switch(tile / 10) {
               case 0:
                  switch(tile) {
                  case 6:
                     Board.showBonusMessage(Board.tileToIconId(6));
                     break;
                  case 7:
                     // The start frame leaves posZ at -90 and fallSpeed at -81; later frames add
                     // -81, -72, ... up to 90, which sum to exactly 90, so posZ returns to exactly
                     // 0 after 20 more frames and the equality test ends the fall.
                     fallSpeed = -90;
                     posZ += fallSpeed;
                     fallSpeed += 9;
                     falling = true;
                     // A stopped value of 10 or more turns back into a moving direction when the
                     // fall starts.
                     if(direction >= 10) {
                        direction /= 10;
                     }

                     Board.showBonusMessage(Board.tileToIconId(7));
                     break;
                  case 9:
                     Board.showBonusMessage(Board.tileToIconId(9));
                  }
                  break;
               // Each case needs direction < 10, so a piece stopped on the tile is not triggered
               // again on every frame it waits there.
               case 1:
                  switch(tile) {
                  case 10:
                     if(direction < 10) {
                        BoardLogic.pauseGhosts();
                        Fony3DFruities.board.spawnBonusSprite(5, col * 500, row * 500);
                        Board.showBonusMessage(Board.tileToIconId(10));
                     }
                     break;
                  case 11:
                     if(direction < 10 && !hidden) {
                        // Stops the piece on this tile and hides it; update shows it again on the
                        // next moving frame.
                        direction *= 10;
                        hidden = true;
                        this.setRenderingEnable(false);
                        Board.showBonusMessage(Board.tileToIconId(11));
                     }
                     break;
                  case 12:
                     if(direction < 10) {
                        this.pushForward();
                        Board.showBonusMessage(Board.tileToIconId(12));
                     }
                     break;
                  case 13:
                     if(direction < 10) {
                        BoardLogic.swapWithFarthestGhost();
                        Board.showBonusMessage(Board.tileToIconId(13));
                     }
                     break;
                  case 14:
                     if(direction < 10) {
                        this.slide();
                        Board.showBonusMessage(Board.tileToIconId(14));
                     }
                  }
                  break;
               case 2:
                  // Tile 29 warps to a random warp tile, the others to a matching one
                  Vector candidates = null;
                  if(tile == 29 && !warpUsed) {
                     candidates = new Vector();
                  }

                  // Scans every cell in row order. For tile 29 it collects all other warp cells;
                  // for other warp tiles each other cell holding the same tile or 29 overwrites
                  // warpTarget, so the last match in scan order wins. Nothing jumps while warpUsed
                  // is set.
                  for(int r = 0; r <= maxIndex; ++r) {
                     for(int c = 0; c <= maxIndex; ++c) {
                        if(tile == 29 && !warpUsed) {
                           if(Board.board[r][c] / 10 == 2) {
                              if(c != col || r != row) {
                                 candidates.addElement(new int[]{c, r});
                              }
                           }
                        } else if(Board.board[r][c] == tile || Board.board[r][c] == 29) {
                           if(c != col || r != row) {
                              if(!warpUsed) {
                                 this.setRenderingEnable(false);
                                 savedDirection = direction;
                                 warpTarget[0] = c;
                                 warpTarget[1] = r;
                                 warpState = 1;
                              }
                           }
                        }
                     }
                  }

                  if(candidates != null) {
                     // A random destination among the collected warp cells; warpState 1 hands the
                     // vanish and reappear countdown to update.
                     int[] target = (int[])candidates.elementAt(random.nextInt(candidates.size()));
                     this.setRenderingEnable(false);
                     warpTarget[0] = target[0];
                     warpTarget[1] = target[1];
                     warpState = 1;
                     savedDirection = direction;
                  }

                  // Shown on every warp tile, even when warpUsed blocks the jump.
                  Board.showBonusMessage(Board.tileToIconId(20));
                  break;
               case 3:
                  Board.showBonusMessage(Board.tileToIconId(30));
               }

               if(!falling) {
                  // The queued move is taken if its direction is open, or always for 3, which
                  // stops or reverses. Otherwise, if straight ahead is blocked too, the piece
                  // stops by taking its times-ten form. A queuedTurn of 5 re-applies the current
                  // direction through turn.
                  if(canMove(directionAfter(queuedTurn)) || queuedTurn == 3) {
                     this.turn(queuedTurn);
                  } else if(!canMove(directionAfter(0))) {
                     direction = direction < 10?direction * 10:direction;
                  }
               }
            }

            // Conveyor tiles set the direction once the player is lined up with them
            int conveyor;
            // (pos + 250) / 500 rounds to the nearest cell, so this runs between centres too.
            // Tiles 31 and 33 act once posX sits on a column, 32 and 34 once posY sits on a row;
            // the new direction is tile % 10, so 32 gives 2, which also restarts a stopped piece.
            if((conveyor = Board.board[(posY + 250) / 500][(posX + 250) / 500]) / 10 == 3) {
               if((conveyor == 31 || conveyor == 33) && posX % 500 == 0 || (conveyor == 32 || conveyor == 34) && posY % 500 == 0) {
                  int newDirection;
                  if(direction != (newDirection = conveyor % 10)) {
                     direction = newDirection;
                     this.setAngle(Utils.normalizeDegrees((direction >= 10?direction / 10:direction) * 90 - 90, false));
                  }
               }
            }

            return;
         }

         // update still advances 50 per frame during the fall, so the 20 falling frames carry a
         // moving piece 1000 units, two cells, and it lands exactly on a cell centre.
         posZ += fallSpeed;
         fallSpeed += 9;
         if(posZ != 0) {
            return;
         }

         fallSpeed = 0;
         falling = false;
      }
   }

   /**
    * Tests the neighbour cell in direction dir with Board.canMoveTo; the grid edge counts as
    * blocked, and any value outside 1..4, such as a stopped 20, returns false.
    */
   private static boolean canMove(int dir) {
      int col = posX / 500;
      int row = posY / 500;
      boolean free = false;
      switch(dir) {
      case 1:
         if(row > 0) {
            free = Board.canMoveTo(col, row - 1, dir, true);
         }
         break;
      case 2:
         if(col < maxIndex) {
            free = Board.canMoveTo(col + 1, row, dir, true);
         }
         break;
      case 3:
         if(row < maxIndex) {
            free = Board.canMoveTo(col, row + 1, dir, true);
         }
         break;
      case 4:
         if(col > 0) {
            free = Board.canMoveTo(col - 1, row, dir, true);
         }
         break;
      default:
         break;
      }

      return free;
   }

   private static void visitTile(int col, int row) {
      Fony3DFruities.board.collectCell(col, row);
   }

   public static void saveState() {
      savedState[0] = posX;
      savedState[1] = posY;
      savedState[2] = direction;
   }

   /**
    * Puts the piece back at the saved spot, always stopped (a saved 3 comes back as 30), and sets
    * timer to half of TIME_LIMITS[2], 150 >> 1 = 75.
    */
   public final void restoreState() {
      this.setPosition(savedState[0], savedState[1]);
      this.setDirection(savedState[2] < 10?savedState[2] * 10:savedState[2]);
      timer = TIME_LIMITS[2] >> 1;
   }

   // Moves the player along its direction until the next cell is blocked
   public final void slide() {
      Fony3DFruities.board.spawnBonusSprite(13, posX, posY);
      // Starts from the nearest cell and advances while the next cell is open and inside the grid,
      // then jumps there at once. Example: facing 2 from column 1 with columns 2 and 3 open and 4
      // blocked ends at column 3, posX 1500.
      int col = (posX + 250) / 500;
      int row = (posY + 250) / 500;
      int stepX = 0;
      int stepY = 0;
      switch(direction) {
      case 1:
         stepY = -1;
         break;
      case 2:
         stepX = 1;
         break;
      case 3:
         stepY = 1;
         break;
      case 4:
         stepX = -1;
      }

      boolean free = true;

      while(free) {
         switch(direction) {
         case 1:
            if(row > 0) {
               free = Board.canMoveTo(col, row - 1, direction, true);
            } else {
               free = false;
            }
            break;
         case 2:
            if(col < maxIndex) {
               free = Board.canMoveTo(col + 1, row, direction, true);
            } else {
               free = false;
            }
            break;
         case 3:
            if(row < maxIndex) {
               free = Board.canMoveTo(col, row + 1, direction, true);
            } else {
               free = false;
            }
            break;
         case 4:
            if(col > 0) {
               free = Board.canMoveTo(col - 1, row, direction, true);
            } else {
               free = false;
            }
            break;
         default:
            break;
         }

         if(free) {
            col += stepX;
            row += stepY;
         }
      }

      // The effect sprite appears at both ends, and positionChanged keeps update from adding its
      // 50-unit step this frame.
      this.setPosition(col * 500, row * 500);
      Fony3DFruities.board.spawnBonusSprite(13, posX, posY);
      positionChanged = true;
   }

   // Moves the player one cell along its direction per call while pushing
   public final void pushForward() {
      int col = (posX + 250) / 500;
      int row = (posY + 250) / 500;
      // Calls releaseGhostsAt and the effect only on the first push; update then calls this once per
      // frame until the way is blocked.
      if(!pushing) {
         BoardLogic.releaseGhostsAt(col * 500, row * 500);
         Fony3DFruities.board.spawnBonusSprite(14, col * 500, row * 500);
      }

      // While pushing is set, update calls this every frame instead of walking, until a blocked
      // cell clears it below.
      pushing = true;
      int stepX = 0;
      int stepY = 0;
      switch(direction) {
      case 1:
         stepY = -1;
         break;
      case 2:
         stepX = 1;
         break;
      case 3:
         stepY = 1;
         break;
      case 4:
         stepX = -1;
      }

      boolean free = false;
      // The current cell is collected on every push step, including the last one.
      visitTile(col, row);
      switch(direction) {
      case 1:
         if(row > 0) {
            free = Board.canMoveTo(col, row - 1, direction, true);
         }
         break;
      case 2:
         if(col < maxIndex) {
            free = Board.canMoveTo(col + 1, row, direction, true);
         }
         break;
      case 3:
         if(row < maxIndex) {
            free = Board.canMoveTo(col, row + 1, direction, true);
         }
         break;
      case 4:
         if(col > 0) {
            free = Board.canMoveTo(col - 1, row, direction, true);
         }
      }

      if(free) {
         int newCol = col + stepX;
         int newRow = row + stepY;
         this.setPosition(newCol * 500, newRow * 500);
         Fony3DFruities.board.spawnBonusSprite(14, posX, posY);
         // Ghosts are released on each cell entered, as on the starting cell.
         BoardLogic.releaseGhostsAt(newCol * 500, newRow * 500);
      } else {
         pushing = false;
      }

      positionChanged = true;
   }

   static {
      TIME_LIMITS = new int[]{250, 300, 150, 400, 300, 250, 200, 150, 100};
      instance = null;
   }
}
