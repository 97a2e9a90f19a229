package selrenex.tvbutilities.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button showing a colour as a framed swatch (empty for null). The colour it was made with is its
 * standard colour, the one a colour chooser offers to go back to.
 */
public class ColorButton extends JButton {
	Color color;
	Color standard;

	public ColorButton(Color color) {
		this.standard = color;
		this.color = color;
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (ColorButton.this.color != null) {
					g.setColor(ColorButton.this.color);
					g.fillRect(x, y, getIconWidth(), getIconHeight());
				}
				g.setColor(Color.BLACK);
				// drawRect covers one pixel more than its width and height, so the frame is drawn
				// 29 by 14 to stay inside the 30 by 15 icon.
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			public int getIconWidth() {
				return 30;
			}

			public int getIconHeight() {
				return 15;
			}
		});
	}

	public Color getColor() {
		return color;
	}

	/**
	 * The standard colour is left as it was; repaint makes the swatch show the new colour.
	 */
	public void setColor(Color c) {
		color = c;
		repaint();
	}

	public Color getStandardColor() {
		return standard;
	}
}
