/*
 * Animates falling square particles whose state lives in static arrays shared by every instance.
 * The constructor must run first to size and seed those arrays from the screen dimensions. Each
 * drawParticles call then draws every particle, moves it by its speed and accelerates it by a
 * gravity chosen by its size. A particle that passes the bottom is respawned just above the top.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Snow effect
public final class Snow {
    private static int rainDrops;
    static int screenWidth;
    static int screenHeight;
    private static int[] dropX = null;
    private static float[] dropY = null;
    private static int[] dropSize = null;
    private static float[] dropSpeed = null;
    /**
     * Indexed by size minus one, so sizes must stay within 1 to 3.
     */
    private static float[] gravity = {0.1f, 0.2f, 0.3f};
    /**
     * Shares the game's Random rather than creating its own.
     */
    private static Random random = Fony3DFruities.random;

    public Snow(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // For a 240x320 screen the diagonal is 400, giving 400 / 12 = 33 particles.
        int diagonal = (int) Math.sqrt((width * width + height * height));
        
        // The particle count grows with the screen diagonal
        rainDrops = diagonal / 12;
        
        dropX = new int[rainDrops];
        
        dropY = new float[rainDrops];
        
        dropSize = new int[rainDrops];
        
        // Speeds start at zero because new arrays are zero-filled, so the first fall starts from
        // rest.
        dropSpeed = new float[rainDrops];

        for (int i = 0; i < rainDrops; ++i) {
            dropSize[i] = random.nextInt(3) + 1;
            
            dropX[i] = random.nextInt(width);
            
            dropY[i] = (float) (random.nextInt(height) + 1);
        }
    }

    public static void drawParticles(Graphics g, int r, int g2, int b) {
        g.setColor(r, g2, b);
        
        for (int i = 0; i < rainDrops; ++i) {
            // A size of 0 would index gravity at -1 two steps below.
            if (dropSize[i] == 0) {
                dropSize[i] = 1;
            }
            
            g.fillRect(dropX[i], (int) dropY[i], dropSize[i], dropSize[i]);
            
            dropY[i] += dropSpeed[i];
            
            // Larger flakes accelerate faster, for example size 2 gains 0.2 per frame.
            dropSpeed[i] += gravity[dropSize[i] - 1];
            
            // Past the bottom of the screen, a flake respawns at the top
            if (dropY[i] > screenHeight) {
                dropSize[i] = random.nextInt(3) + 1;
                dropX[i] = random.nextInt(screenWidth) + 1;
                dropY[i] = (float) (-random.nextInt(10));
                // The new speed lies between 0.0 and 4.9 in steps of 0.1.
                dropSpeed[i] = (float) random.nextInt(50) / 10.0f;
            }
        }
    }
}
