/*
 * Runs a timed splash sequence driven by an outside loop that calls waitFrame. Each call requests
 * a repaint and spins until paint has run. Once 5000 ms have passed, it moves to the next stage.
 * Stage 1 shows a loaded logo with a caption, stage 2 shows a generated image with radial wedges,
 * and stage 3 opens the menu. Key and pointer presses pull the start time back so the next
 * waitFrame advances. All state is static, so it is shared across instances.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen canvas
public final class SplashCanvas extends Canvas {
    private static Image logoImage = null;   // image shown now
    private static double startTime;     // start time of the current stage
    private static boolean painting = true;        // set until paint has run
    private static int width;             // canvas width
    private static int height;             // canvas height
    private static int stage = 0;           // current stage
    
    public SplashCanvas() {
        // Full-screen mode is set before the sizes are read so they describe the whole display.
        this.setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // The stage loads before the timer starts, so loading time does not eat into the first 5
        // seconds.
        loadStage();
        startTime = System.currentTimeMillis();
    }

    protected final void paint(Graphics g) {
        switch(stage) {
        case 1:
            g.setColor(16777215);
            break;
        case 2:
            // Falls through to default; this fill is covered by the stage 2 image, which is
            // canvas-sized and centred.
            g.setColor(16711728);
        default:
            break;
        }

        width = this.getWidth();
        height = this.getHeight();
        
        g.fillRect(0, 0, width, height);
        g.drawImage(logoImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        
        if(stage == 1) {
            g.setColor(0);
            g.drawString("www.gamestudio.example", width >> 1, height - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Releases the spin loop in waitFrame.
        painting = false;
    }

    private static void loadStage() {
        // The pre-increment means the first call moves from stage 0 to stage 1.
        switch(++stage) {
        case 1:
            logoImage = Utils.loadImage("/res/LadTyLogo.p");
            return;
            
        case 2:
            int radius;
            // For 240x320 this gives sqrt(270² + 350²) = 442, more than half the diagonal, so the
            // arcs reach past every corner.
            radius = (int)Math.sqrt((width + 30) * (width + 30) + (height + 30) * (height + 30));
            
            int diameter = radius << 1;
            int x = (width >> 1) - radius;
            int y = (height >> 1) - radius;
            
            logoImage = Image.createImage(width, height);
            Graphics g = logoImage.getGraphics();
            
            g.setColor(255, 94, 0);
            g.fillRect(0, 0, width, height);
            
            g.setColor(16776960);
            
            // Radial stripe background
            for(int i = 4; i >= 0; --i) {
                // Five 36-degree wedges start every 72 degrees, leaving orange gaps of equal width
                // between them.
                g.fillArc(x, y, diameter, diameter, i * 72, 36);
            }
            
            g.drawImage(Utils.loadImage("/res/splash.p"), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            return;
            
        case 3:
            // Stage 3 hands over to the menu, drops the image so it can be collected, then falls
            // into the default return.
            Fony3DFruities.showMenuCanvas(true);
            logoImage = null;
            System.gc();
            
        default:
            return;
        }
    }

    // Waits for a frame
    public final void waitFrame() {
        painting = true;
        this.repaint();
        
        while(painting) {  // wait for paint
            try {
                Thread.sleep(1L);
            } catch(Exception e) {
                // ignored
            }
        }
        
        // Each stage change resets the timer, so only one stage advances per call.
        if(System.currentTimeMillis() - startTime >= 5000.0) {  // next stage after 5 seconds
            startTime = System.currentTimeMillis();
            loadStage();
        }
    }

    // Key event
    public final void keyPressed(int key) {
        // Makes the next waitFrame's elapsed check pass; repeated presses still advance only one
        // stage per call.
        startTime -= 5000.0;  // a key skips
    }

    // Pointer event
    public final void pointerPressed(int x, int y) {
        startTime -= 5000.0;  // a tap skips
    }
}
