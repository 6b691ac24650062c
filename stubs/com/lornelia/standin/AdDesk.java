// Stand-in backend (see Backend): the ad banners of each position (get_BannersList on wap's get_allList.php) and
// their pictures, one plain PNG of a solid colour per position.
package com.lornelia.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.lornelia.standin.Backend.reply;

class AdDesk {
    private static final String WAP = "wap.example";
    /** Position (BannerLoader's names) to the colour of its picture. */
    private static final Map<String, Color> POSITIONS = new LinkedHashMap<>();

    static {
        POSITIONS.put("launcher", new Color(0xE0, 0x70, 0x20));
        POSITIONS.put("index", new Color(0x20, 0x80, 0xD0));
        POSITIONS.put("service", new Color(0x30, 0xA0, 0x50));
        POSITIONS.put("find", new Color(0x90, 0x40, 0xC0));
        POSITIONS.put("mine", new Color(0xC0, 0x30, 0x50));
        POSITIONS.put("queue", new Color(0x60, 0x60, 0x60));
    }

    private final Backend backend;

    AdDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.routeSigned(WAP, "api/apk/get_allList.php?op_type=get_BannersList", this::banners);
        for (final Map.Entry<String, Color> position : POSITIONS.entrySet()) {
            backend.route(WAP, "ad/" + position.getKey() + ".png", form -> picture(position.getValue()));
        }
    }

    /** One banner for a known position: its picture, shown 3 s, opening a page when tapped. */
    private Object banners(Map<String, String> form) {
        String position = form.get("position");
        if (!POSITIONS.containsKey(position)) {
            return reply(true, 10000, "", Collections.emptyList());
        }
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("title", position);
        banner.put("ad_image", "http://" + WAP + "/ad/" + position + ".png");
        banner.put("click_type", "1");
        banner.put("click_url", "http://" + WAP + "/ad/" + position + ".html");
        banner.put("show_time", "3");
        banner.put("show_rule", "1");
        banner.put("visual_group", 0);
        return reply(true, 10000, "", Collections.singletonList(banner));
    }

    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
