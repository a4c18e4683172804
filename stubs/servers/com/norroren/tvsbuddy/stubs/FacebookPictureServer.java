/*
 * Reads the account file once at construction; each request then draws a fresh image. The width
 * defaults to 200 and the height to the width, so a request with no size gets a 200 by 200 PNG.
 */
package com.norroren.tvsbuddy.stubs;

import com.norroren.tvsbuddy.stubs.ReplacementServers.Answer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Replacement of the Facebook profile picture: /ID/picture?width=W&height=H answers a PNG of that
 * size (a plain disc) for each account id in stubs/data/facebook_account.properties, which also
 * gives the address (picture_base_url).
 */
final class FacebookPictureServer implements ReplacementServers.Handler {

    private final Properties account = new Properties();
    private final List<String> ids;

    FacebookPictureServer() throws IOException {
        try (InputStream in = new FileInputStream(ReplacementServers.DATA + "facebook_account.properties")) {
            account.load(in);
        }
        ids = Arrays.asList(account.getProperty("id").split("\\s*,\\s*"));
    }

    String baseUrl() {
        return account.getProperty("picture_base_url");
    }

    @Override
    public Answer answer(String path, Map<String, String> params) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[2].equals("picture") || !ids.contains(parts[1])) {
            return Answer.error(404, "No such picture: " + path);
        }
        int width = Integer.parseInt(params.getOrDefault("width", "200"));
        int height = Integer.parseInt(params.getOrDefault("height", String.valueOf(width)));
        System.setProperty("java.awt.headless", "true");
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = picture.createGraphics();
        canvas.setColor(new Color(0xDDE3EA));
        canvas.fillRect(0, 0, width, height);
        canvas.setColor(new Color(0x3B5998));
        int diameter = Math.min(width, height) * 4 / 5;
        canvas.fillOval((width - diameter) / 2, (height - diameter) / 2, diameter, diameter);
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }
}
