/*
 * Mutable holder pairing a font with foreground and background colours; any of the three may be
 * null.
 */
package selrenex.tvbutilities.gui;

import java.awt.Color;
import java.awt.Font;

public class ColoredFont {
	Font font = null;
	Color fg = null;
	Color bg = null;

	public ColoredFont() {
	}

	public ColoredFont(Font font, Color fg, Color bg) {
		set(font, fg, bg);
	}

	public ColoredFont(ColoredFont font) {
		set(font);
	}

	public void set(Font font, Color fg, Color bg) {
		this.font = font;
		this.fg = fg;
		this.bg = bg;
	}

	public Font getFont() {
		return font;
	}

	public Color getForeground() {
		return fg;
	}

	public Color getBackground() {
		return bg;
	}

	public void setFont(Font f) {
		font = f;
	}

	public void setForeground(Color c) {
		fg = c;
	}

	public void setBackground(Color c) {
		bg = c;
	}

	/**
	 * Copies the three references, so both holders then share them; a null src throws
	 * NullPointerException.
	 */
	public void set(ColoredFont src) {
		this.font = src.font;
		this.fg = src.fg;
		this.bg = src.bg;
	}
}
