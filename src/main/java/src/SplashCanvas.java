package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 启动画面画布
public final class SplashCanvas extends Canvas {
    private static Image logoImage = null;   // 当前显示的图片
    private static double startTime;     // 当前阶段开始时间
    private static boolean painting = true;        // 等待绘制完成标志
    private static int width;             // 画布宽度
    private static int height;             // 画布高度
    private static int stage = 0;           // 当前阶段
    
    public SplashCanvas() {
        this.setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        loadStage();
        this.startTime = System.currentTimeMillis();
    }

    protected final void paint(Graphics g) {
        switch(this.stage) {
        case 1:
            g.setColor(16777215);
            break;
        case 2:
            // Stage 2 falls through to the default break, which is harmless because the image
            // covers the whole canvas.
            g.setColor(16711728);
        default:
            break;
        }

        this.width = this.getWidth();
        this.height = this.getHeight();
        
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.logoImage, this.width >> 1, this.height >> 1, g.HCENTER | g.VCENTER);
        
        if(this.stage == 1) {
            g.setColor(0);
            g.drawString("www.gamestudio.example", this.width >> 1, this.height - 5, g.BOTTOM | g.HCENTER);
        }

        // Releases the busy wait in waitFrame. paint must always reach this line or waitFrame
        // never returns.
        this.painting = false;
    }

    private static void loadStage() {
        switch(++SplashCanvas.stage) {
        case 1:
            logoImage = Utils.loadImage("/res/LadTyLogo.p");
            return;
            
        case 2:
            int radius;
            // The radius reaches past the screen corners with a 30 pixel margin, so the stripe
            // wedges cover the whole canvas.
            radius = (int)java.lang.Math.sqrt((double)((width + 30) * (width + 30) + (height + 30) * (height + 30)));
            
            int diameter = (radius << 1);
            int x = (width >> 1) - radius;
            int y = (height >> 1) - radius;
            
            logoImage = Image.createImage(width, height);
            Graphics g = logoImage.getGraphics();
            
            g.setColor(255, 94, 0);
            g.fillRect(0, 0, width, height);
            
            g.setColor(16776960);
            
            // 绘制放射状条纹背景
            for(int i = 4; i >= 0; --i) {
                g.fillArc(x, y, diameter, diameter, i * 72, 36);
            }
            
            g.drawImage(Utils.loadImage("/res/splash.p"), width >> 1, height >> 1, g.HCENTER | g.VCENTER);
            return;
            
        case 3:
            // No break, so control falls into default. logoImage is cleared so the image can be
            // collected.
            Fony3DFruities.resetStage(true);
            logoImage = null;
            System.gc();
            
        default:
            return;
        }
    }

    // 等待帧
    public final void waitFrame() {
        this.painting = true;
        this.repaint();
        
        // Spins until paint runs, which keeps waitFrame in step with the display.
        while(this.painting) {  // 等待绘制完成
            try {
                Thread.sleep(1L);
            } catch(Exception e) {
                // 忽略
            }
        }
        
        // After 5000 ms the next stage loads. Keys and pointer presses subtract 5000 so the next
        // call advances at once.
        if(java.lang.System.currentTimeMillis() - this.startTime >= 5000.0) {  // 5秒后进入下一阶段
            this.startTime = java.lang.System.currentTimeMillis();
            loadStage();
        }
    }

    // 按键事件
    public final void keyPressed(int key) {
        this.startTime -= 5000.0;  // 按键跳过
    }

    // 指针事件
    public final void pointerPressed(int x, int y) {
        this.startTime -= 5000.0;  // 点击跳过
    }
}
