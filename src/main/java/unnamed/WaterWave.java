/*
 * Animates a wave distortion of one image. init wraps the image in a PixelImage and creates the
 * helper objects. Each repaint advances tick and passes tick, period and amplitude to a
 * WaveTransform that warps the source, and paint draws the warped result. The first repaint
 * allocates output with warp; later ones warp into that same output.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 水波纹图像处理效果。通过时间变量、强度和阻尼等参数对图像进行形变，实现动态水波纹。
 */
public final class WaterWave {
    /**
     * After release, repaint fails on the null engine and only prints the error, and paint returns
     * early until init and repaint run again.
     */
    public final void release() {
        bufferB = null;
        sourceImage = null;
        output = null;
        helper = null;
        engine = null;
        scratch = null;
    }

    public final void init(Image image, int tickStep, int strength, int damping) {
        if (image == null) {
            // A null image is rejected before any field changes; other failures below are printed
            // and swallowed, which can leave fields partly set.
            throw new NullPointerException();
        }
        try {
            tick = 0;
            this.strength = 2;
            this.damping = 5;
            waveStep = 1;
            sourceImage = new PixelImage(image);
            bufferB = new PixelImage();
            helper = new ChannelState();
            engine = new WaveTransform();
            return;
        } catch (Exception e) {
            System.out.println("init at ImageWaterWave error");
            e.printStackTrace();
            return;
        }
    }

    public final void repaint(int updateSteps) {
        try {
            // tick grows by waveStep (1 after init) on each call.
            tick += waveStep;
            engine.setTick(tick);
            engine.setPeriod(damping);
            engine.setAmplitude(strength);
            if (output == null) {
                output = engine.warp(sourceImage);
                return;
            }
            bufferB.copyFrom(output);
            bufferB.clearRect(0, 0, bufferB.getWidth(), bufferB.getHeight(), 0);
            engine.warpInto(sourceImage, output);
            return;
        } catch (Exception e) {
            System.out.println("error at ImageWaterWave repaint");
            e.printStackTrace();
            return;
        }
    }

    public final void paint(Graphics graphics, int mode, int renderMode, int displayFlags) {
        try {
            if (output == null) {
                return;
            }
            output.draw(graphics, 0, -15, 20, true);
            return;
        } catch (Exception e) {
            System.out.println("ImageWaterWave paint error");
            e.printStackTrace();
            return;
        }
    }

    private PixelImage sourceImage; // 原图图层
    private PixelImage bufferB;
    /**
     * Null until the first repaint; paint skips drawing while it is null.
     */
    private PixelImage output;
    private PixelImage scratch;
    private ChannelState helper;
    private WaveTransform engine;
    private int tick;
    /**
     * Sent to engine.setPeriod on each repaint; init sets it to 5.
     */
    private int damping;
    /**
     * Sent to engine.setAmplitude on each repaint; init sets it to 2.
     */
    private int strength;
    private int waveStep;
}
