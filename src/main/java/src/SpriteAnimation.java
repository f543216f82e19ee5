/*
 * Wraps a Sprite3D in an M3G Group and steps its animation each time advance is called. Each step
 * can set the group's alpha from the frame index and moves the sprite along z by zStep. The
 * constructor places the sprite, adds it as a child and runs the first step.
 */
package src;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Sprite3D;

// Sprite animation
public final class SpriteAnimation extends Group {
    int frameCount;
    int frameIndex;
    private int frameWidth;
    private int frameHeight;
    Sprite3D sprite;
    private boolean cropEnabled;
    private boolean fadeEnabled;
    private int zStep;
    private float fadeStep;
    private int columns;
    
    public SpriteAnimation(Sprite3D sprite, float x, float y, float z, 
                          int frameWidth, int frameHeight, int frameCount, 
                          boolean cropEnabled, boolean fadeEnabled, int zStep, int columns) {
        this.frameCount = 5;
        this.frameIndex = 1;
        this.sprite = null;
        this.fadeEnabled = false;
        this.zStep = 0;
        this.cropEnabled = false;
        this.columns = 0;
        
        this.fadeEnabled = fadeEnabled;
        this.zStep = zStep;
        
        if (this.fadeEnabled) {
            // With frameCount 5 the step is 0.2, so alpha falls in five equal steps.
            this.fadeStep = 1.0F / frameCount;
        }
        
        this.sprite = sprite;
        // Pixels whose alpha is below 0.05 are not drawn.
        sprite.getAppearance().getCompositingMode().setAlphaThreshold(0.05F);
        
        this.sprite.setTranslation(x, y, z);
        
        addChild(this.sprite);
        
        this.frameCount = frameCount;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameIndex = 1;
        // Because this step runs during construction, the first visible frame already has alpha 1
        // - fadeStep and has moved one zStep.
        advance();
    }

    public final void advance() {
        if (this.cropEnabled) {
            this.sprite.setCrop(
                (this.frameIndex >> 1) % this.columns * this.frameWidth, 
                0, this.frameWidth, this.frameHeight
            );
        }

        if (this.fadeEnabled) {
            // With frameCount 5, frameIndex 1 gives 0.8 and frameIndex 5 gives 0.0.
            this.setAlphaFactor(1.0F - this.frameIndex * this.fadeStep);
        }

        this.sprite.translate(0.0F, 0.0F, this.zStep);
        this.frameIndex++;
    }
}
