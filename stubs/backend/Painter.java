/*
 * Backend replacement for this project's tests and start command, written for this project.
 */
package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws PNG and JPEG pictures with java.awt in headless mode: the seeded pictures (a coloured square with a
 * word) and business cards (template colours with the card's fields).
 */
final class Painter {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Painter() {
	}

	static byte[] picture(Rows.Picture p) {
		BufferedImage image = new BufferedImage(p.w, p.h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(p.color));
		g.fillRect(0, 0, p.w, p.h);
		text(g, Color.WHITE, Math.max(12, p.h / 8), p.text, 10, p.h / 2);
		g.dispose();
		return encode(image, p.name.endsWith(".jpg") ? "jpg" : "png");
	}

	/** A 600x360 card in the template's colours: name, phone, QQ, address and brand. */
	static byte[] card(Rows.Template t, String name, String tel, String qq, String address, String brand) {
		BufferedImage image = new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(t.color));
		g.fillRect(0, 0, 600, 360);
		Color ink = Color.decode(t.text_color);
		g.setColor(ink);
		g.fillRect(40, 120, 520, 3);
		text(g, ink, 40, name, 40, 100);
		text(g, ink, 22, "TEL  " + tel, 40, 180);
		text(g, ink, 22, "QQ   " + qq, 40, 225);
		text(g, ink, 22, "ADDR " + address, 40, 270);
		text(g, ink, 20, brand, 40, 330);
		g.dispose();
		return encode(image, "png");
	}

	/** Draws one line; a machine without fonts leaves the picture without text. */
	private static void text(Graphics2D g, Color color, int size, String text, int x, int y) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(color);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			g.drawString(text, x, y);
		} catch (RuntimeException | LinkageError | InternalError e) {
			System.out.println("[backend] no text drawn: " + e);
		}
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
