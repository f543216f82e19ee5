/*
 * Static helpers used across the game: image loading and recolouring, building scaled M3G sprites,
 * angle normalisation and direction maths, music control through Fony3DFruities.sound, and drawing
 * an on-screen pointer. Loader failures are printed and return null instead of throwing. The music
 * methods remember the last track in currentTrack, so setMode stops playback only when the track
 * changes.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public final class Utils {
   /**
    * Track last started by playTrack or setMode; setMode compares against it before stopping the
    * sound.
    */
   private static int currentTrack = 0;
   /**
    * Private and never assigned in this class, so createSprite always takes the overlay branch.
    */
   private static boolean overlaySprites = true;

   /**
    * Returns null when GameStorage throws, after printing the path and the exception.
    */
   public static Image loadImage(String path) {
      Image image = null;

      try {
         image = (new GameStorage(path)).img;
      } catch (Exception e) {
         System.out.println("Error in Global.makeImage: " + path + "; " + e);
      }

      return image;
   }

   /**
    * Builds a uniformly scaled Sprite3D from an image file; the three reserved values are unused
    * and blending goes to CompositingMode.setBlending. Any exception while building, such as from
    * a missing image, is printed and null is returned.
    */
   public static Sprite3D createSprite(String path, float scale, float reserved1, float reserved2, float reserved3, int blending, boolean background) {
      Sprite3D sprite = null;

      try {
         Image2D texture = new Image2D(Image2D.RGBA, loadImage(path));
         Appearance appearance = new Appearance();
         CompositingMode mode;
         (mode = new CompositingMode()).setBlending(blending);
         // With depth test and write off the sprite ignores scene depth, so the layer sets drawing
         // order: -1 draws before the default layer 0 (background), 11 after it (on top).
         if(overlaySprites) {
            mode.setDepthWriteEnable(false);
            mode.setDepthTestEnable(false);
            if(background) {
               appearance.setLayer(-1);
            } else {
               appearance.setLayer(11);
            }
         }

         appearance.setCompositingMode(mode);
         sprite = new Sprite3D(true, texture, appearance);
         sprite.setScale(scale, scale, scale);
         sprite.setTranslation(0.0F, 0.0F, 0.0F);
      } catch (Exception e) {
         System.out.println(e);
      }

      return sprite;
   }

   /**
    * Loops by 360 into [0, 360) when positive, else into [-180, 180); e.g. 270 gives -90 in the
    * second mode and -30 gives 330 in the first.
    */
   public static float normalizeAngle(float degrees, boolean positive) {
      if(positive) {
         while(degrees >= 360.0F) {
            degrees -= 360.0F;
         }

         while(degrees < 0.0F) {
            degrees += 360.0F;
         }
      } else {
         while(degrees >= 180.0F) {
            degrees -= 360.0F;
         }

         while(degrees < -180.0F) {
            degrees += 360.0F;
         }
      }

      return degrees;
   }

   /**
    * Integer form of normalizeAngle with the same ranges; Player relies on 180 becoming -180.
    */
   public static int normalizeDegrees(int degrees, boolean positive) {
      if(positive) {
         while(degrees >= 360) {
            degrees -= 360;
         }

         while(degrees < 0) {
            degrees += 360;
         }
      } else {
         while(degrees >= 180) {
            degrees -= 360;
         }

         while(degrees < -180) {
            degrees += 360;
         }
      }

      return degrees;
   }

   /**
    * Angle of point 1 seen from point 2, built from dx = x1 - x2 and dy = y1 - y2. With equal x it
    * returns 180 when y1 > y2 and 0 otherwise, including equal points.
    */
   public static float angleBetween(float x1, float y1, float x2, float y2) {
      float dx = x1 - x2;
      float dy = y1 - y2;
      float result;
      if(x1 != x2) {
         double rise = dy;
         double run = dx;
         double radians;
         if(rise == 0.0D && run == 0.0D) {
            radians = 0.0D;
         } else if(run > 0.0D) {
            radians = MathUtil.atan(rise / run);
         } else if(run < 0.0D) {
            if(rise < 0.0D) {
               radians = -(Math.PI - MathUtil.atan(rise / run));
            } else {
               radians = Math.PI - MathUtil.atan(-rise / run);
            }
         } else {
            radians = rise < 0.0D?-Math.PI / 2:Math.PI / 2;
         }

         result = normalizeAngle((float)(270.0D - Math.toDegrees(radians)), true);
      } else if(y1 > y2) {
         result = 180.0F;
      } else {
         result = 0.0F;
      }

      return result;
   }

   /**
    * Matching compares the full 32-bit ARGB value from getRGB, so fromColor must include its alpha
    * byte; the copy is created with alpha processing on.
    */
   public static Image replaceColor(Image image, int fromColor, int toColor) {
      int height = image.getHeight();
      int width = image.getWidth();
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      int length = pixels.length;

      for(int index = 0; index < length; ++index) {
         if(pixels[index] == fromColor) {
            pixels[index] = toColor;
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   public static void stopAll() {
      Fony3DFruities.sound.stopAll();
   }

   public static void applyMode(boolean menuMusic) {
      setMode(menuMusic);
   }

   /**
    * Stops all sound, starts track with channel 0 at GameData.volume and calls startLoop(0, 1);
    * the second argument is unused.
    */
   public static void playTrack(int track, int ignored) {
      Fony3DFruities.sound.stopAll();
      Fony3DFruities.sound.playTrack(track);
      Fony3DFruities.sound.setVolume(0, GameData.volume);
      Fony3DFruities.sound.startLoop(0, 1);
      currentTrack = track;
   }

   /**
    * Track 0 for menus, 2 otherwise. At volume 0 it only stops sound. Otherwise it stops the
    * current sound only on a track change, then starts the track again at GameData.volume, with
    * loop argument 0 for menus and 1 otherwise.
    */
   public static void setMode(boolean menuMusic) {
      if(GameData.volume == 0) {
         Fony3DFruities.sound.stopAll();
      } else {
         int track = menuMusic?0:2;
         if(currentTrack != track) {
            Fony3DFruities.sound.stopAll();
         }

         currentTrack = track;
         Fony3DFruities.sound.playTrack(currentTrack);
         Fony3DFruities.sound.setVolume(0, GameData.volume);
         Fony3DFruities.sound.startLoop(0, menuMusic?0:1);
      }
   }

   public static void log(String message) {
      System.out.println(message);
   }

   /**
    * Draws a round button: a black disc of the given radius with a white disc 2 pixels inside. If
    * the target lies more than MenuCanvas.touchSlop away on either axis, a white triangle with a
    * black rim points toward it along the axis with the larger offset; otherwise a white dot of
    * diameter radius with a 2-pixel black rim marks the centre. 0 is black and 16777215 white.
    */
   public static void drawPointer(int centerX, int centerY, int targetX, int targetY, int radius, Graphics graphics) {
      graphics.setColor(0);
      graphics.fillArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
      graphics.setColor(16777215);
      graphics.fillArc(centerX - radius + 2, centerY - radius + 2, (radius << 1) - 4, (radius << 1) - 4, 0, 360);
      boolean pointing = Math.abs(targetX - centerX) > MenuCanvas.touchSlop || Math.abs(targetY - centerY) > MenuCanvas.touchSlop;
      if(pointing) {
         // Ties go to the vertical arrow, since a horizontal one needs a strictly larger x offset.
         if(Math.abs(targetX - centerX) > Math.abs(targetY - centerY)) {
            if(targetX < centerX) {
               graphics.setColor(0);
               graphics.fillTriangle(centerX - (radius >> 1) - 4, centerY, centerX + (radius >> 1), centerY - (radius >> 1) - 2, centerX + (radius >> 1), centerY + (radius >> 1) + 2);
               graphics.setColor(16777215);
               graphics.fillTriangle(centerX - (radius >> 1), centerY, centerX + (radius >> 1), centerY - (radius >> 1), centerX + (radius >> 1), centerY + (radius >> 1));
            } else {
               graphics.setColor(0);
               graphics.fillTriangle(centerX + (radius >> 1) + 4, centerY, centerX - (radius >> 1), centerY - (radius >> 1) - 2, centerX - (radius >> 1), centerY + (radius >> 1) + 2);
               graphics.setColor(16777215);
               graphics.fillTriangle(centerX + (radius >> 1), centerY, centerX - (radius >> 1), centerY - (radius >> 1), centerX - (radius >> 1), centerY + (radius >> 1));
            }
         } else if(targetY < centerY) {
            graphics.setColor(0);
            graphics.fillTriangle(centerX, centerY - (radius >> 1) - 4, centerX - (radius >> 1) - 2, centerY + (radius >> 1), centerX + (radius >> 1) + 2, centerY + (radius >> 1));
            graphics.setColor(16777215);
            graphics.fillTriangle(centerX, centerY - (radius >> 1), centerX - (radius >> 1), centerY + (radius >> 1), centerX + (radius >> 1), centerY + (radius >> 1));
         } else {
            graphics.setColor(0);
            graphics.fillTriangle(centerX, centerY + (radius >> 1) + 4, centerX - (radius >> 1) - 2, centerY - (radius >> 1), centerX + (radius >> 1) + 2, centerY - (radius >> 1));
            graphics.setColor(16777215);
            graphics.fillTriangle(centerX, centerY + (radius >> 1), centerX - (radius >> 1), centerY - (radius >> 1), centerX + (radius >> 1), centerY - (radius >> 1));
         }
      } else {
         graphics.setColor(0);
         graphics.fillArc(centerX - (radius >> 1) - 2, centerY - (radius >> 1) - 2, radius + 4, radius + 4, 0, 360);
         graphics.setColor(16777215);
         graphics.fillArc(centerX - (radius >> 1), centerY - (radius >> 1), radius, radius, 0, 360);
      }

   }
}
