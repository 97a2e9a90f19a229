/*
 * A button that previews a font with its colours and lets the user change them in a modal dialog.
 * The ColoredFont in value is the state: setValue writes it, mirrors non-null colours onto the
 * button and redraws the preview icon. showChooser offers a font tab and optional colour tabs, and
 * only OK writes the choice back through setValue; Cancel leaves value untouched.
 */
package selrenex.tvbutilities.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import util.ui.Localizer;

public class FontButton extends JButton {
	/** Localizer */
	private static final Localizer mLocalizer
	= Localizer.getLocalizerFor(FontButton.class);

	ColoredFont value = new ColoredFont();
	/**
	 * Sample string drawn into the preview icon.
	 */
	String text = "text";

	public FontButton() {
	}

	public FontButton(Font font, Color foreground, Color background) {
		this();
		setValue(font, foreground, background);
	}

	/**
	 * A null colour is still stored in value but leaves the button's own colour as it was.
	 */
	public void setValue(Font font, Color foreground, Color background) {
		value.set(font, foreground, background);
		if (background != null)
			setBackground(background);
		if (foreground != null)
			setForeground(foreground);
		setIcon(createIcon());
	}

	/**
	 * Returns the held object itself, so edits to it are drawn only when the icon is next rebuilt.
	 */
	public ColoredFont getValue() {
		return value;
	}

	/**
	 * Returns only after the modal dialog is closed. The label under the tabs previews the font
	 * and foreground as they change.
	 */
	public void showChooser(String title) throws HeadlessException {
		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		Container cp = dlg.getContentPane();
		cp.setLayout(new BorderLayout());
		JPanel p1 = new JPanel(new BorderLayout());
		cp.add(p1, BorderLayout.CENTER);
		JTabbedPane tabpane = new JTabbedPane();
		
		final JLabel label = new JLabel("text");
		final FontChooserPanel fontchooser = new FontChooserPanel(mLocalizer.msg("font", "font"), value.getFont(), true);
		
		fontchooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				label.setFont(fontchooser.getChosenFont());
			}
		});
		
		tabpane.addTab(mLocalizer.msg("font", "font"), fontchooser);
		
		Color fg = value.getForeground();
		// A colour tab exists only when the current colour is non-null; without it OK passes null
		// for that colour.
		final JColorChooser fgpane = fg != null ? new JColorChooser(fg) : null;
		if (fgpane != null) {
			tabpane.addTab(mLocalizer.msg("foreground", "foreground"), fgpane);
			fgpane.getSelectionModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					label.setForeground(fgpane.getColor());
				}
			});
		}
		
		Color bg = value.getBackground();
		final JColorChooser bgpane = bg != null ? new JColorChooser(bg) : null;
		if (bgpane != null) {
			tabpane.addTab(mLocalizer.msg("background", "background"), bgpane);
		}

		p1.add(tabpane, BorderLayout.CENTER);
		label.setForeground(value.getForeground());
		label.setBackground(value.getBackground());
		label.setFont(value.getFont());
		p1.add(label, BorderLayout.SOUTH);
		JPanel p = new JPanel();
		JButton okbtn = new JButton(mLocalizer.msg("ok", "ok"));
		JButton cancelbtn = new JButton(mLocalizer.msg("cancel", "cancel"));
		// Each colour comes from its pane, or null when that tab was not built.
		okbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color fg = fgpane != null ? fgpane.getColor() : null;
				Color bg = bgpane != null ? bgpane.getColor() : null;
				setValue(fontchooser.getChosenFont(), fg, bg);
				setIcon(createIcon());
				dlg.setVisible(false);
				dlg.dispose();
			}
		});
		cancelbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
				dlg.dispose();
			}
		});
		p.add(okbtn);
		p.add(cancelbtn);
		cp.add(p, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Draws text on a 40 by 15 image, white first, then the background if set. fillRect(0, 0, 39,
	 * 14) covers columns 0 to 38 and rows 0 to 13, so the last column and row keep the image's
	 * initial black; the baseline is y = 13.
	 */
	private Icon createIcon() {
		int width = 40;
		int height = 15;
		// create empty image
		final BufferedImage img = new BufferedImage(width, height,
		                                      BufferedImage.TYPE_INT_RGB);
		// create graphics context for image
		Graphics2D g = GraphicsEnvironment.getLocalGraphicsEnvironment()
		.createGraphics(img);
		g.setFont(value.getFont());
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width - 1, height - 1);
		Color bg = value.getBackground();
		if (bg != null) {
			g.setColor(value.getBackground());
			g.fillRect(0, 0, width - 1, height - 1);
		}
		g.setColor(value.getForeground());
		g.drawString(text, 2, height - 2);
		return new ImageIcon(img);
	}

}
