// Stand-in of the app's backend: generated contents of the files it serves.
package com.hf.csyxzs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Apk and image bytes made from the file name alone, so every request gets the same bytes. */
final class Media {

    /** Width and height of the generated images. */
    static final int SIDE = 64;

    private Media() {
    }

    /** size bytes that depend only on name. */
    static byte[] apk(String name, long size) {
        byte[] b = new byte[(int) size];
        new Random(name.hashCode()).nextBytes(b);
        return b;
    }

    /** A SIDE x SIDE PNG of one colour picked from name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, SIDE, SIDE);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
