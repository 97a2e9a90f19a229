/*
 * Builds a panel with a scrolling list of the installed font families, a size spinner from 1 to
 * 200 and, only when style is true, bold and italic check boxes. The fields family and fontStyle
 * hold the current choice and are updated by the list and check-box listeners, while the size is
 * read from the spinner when needed. Every edit calls fireChanged, which tells each listener added
 * through addChangeListener. getChosenFont builds a new Font from the three parts at the moment it
 * is called.
 */
package selrenex.tvbutilities.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import util.ui.Localizer;

/**
 * Lets the user pick a font family and size, and with style set also bold and italic; without it
 * the given font's style is kept. Listeners hear of each change. A null font starts from the label
 * font.
 */
public class FontChooserPanel extends JPanel {
	private static final Localizer mLocalizer = Localizer.getLocalizerFor(FontChooserPanel.class);

	/**
	 * Starts as the given font's family even when that name is not in the list, so getChosenFont
	 * returns it until the user picks another family.
	 */
	String family;
	/**
	 * Font style bits; when style is false, no control changes them and the given font's style is
	 * returned unchanged.
	 */
	int fontStyle;
	final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getAvailableFontFamilyNames());
	final JSpinner size;
	final JCheckBox bold = new JCheckBox(mLocalizer.msg("bold", "bold"));
	final JCheckBox italic = new JCheckBox(mLocalizer.msg("italic", "italic"));

	public FontChooserPanel(String title, Font font, boolean style) {
		super(new BorderLayout());
		if (font == null) {
			font = new JLabel().getFont();
		}
		family = font.getFamily();
		fontStyle = font.getStyle();
		if (title != null) {
			setBorder(BorderFactory.createTitledBorder(title));
		}
		families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The selection is made before the listener below is added, so building the panel fires no
		// change. A family that is not in the list leaves nothing selected.
		families.setSelectedValue(family, true);
		families.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag, and ignores a cleared selection so that
				// family keeps its last name.
				if (!e.getValueIsAdjusting() && families.getSelectedValue() != null) {
					family = (String) families.getSelectedValue();
					fireChanged();
				}
			}
		});
		add(new JScrollPane(families), BorderLayout.CENTER);

		JPanel p = new JPanel();
		p.add(new JLabel(mLocalizer.msg("size", "size")));
		// Math.max keeps the starting value at or above the spinner minimum; for example, a font
		// of size 0 starts the spinner at 1.
		size = new JSpinner(new SpinnerNumberModel(Math.max(1, font.getSize()), 1, 200, 1));
		size.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireChanged();
			}
		});
		p.add(size);
		if (style) {
			bold.setSelected(font.isBold());
			italic.setSelected(font.isItalic());
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The check boxes map to the Font bits: both ticked give BOLD|ITALIC, which is
					// 1|2 = 3, and neither gives 0, which is PLAIN.
					fontStyle = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
					fireChanged();
				}
			};
			bold.addActionListener(l);
			italic.addActionListener(l);
			p.add(bold);
			p.add(italic);
		}
		add(p, BorderLayout.SOUTH);
	}

	public void addChangeListener(ChangeListener l) {
		// Uses the listenerList inherited from JComponent, the same list that fireChanged reads.
		listenerList.add(ChangeListener.class, l);
	}

	public Font getChosenFont() {
		// The spinner model holds Integer values, so the cast holds; each call returns a new Font
		// object.
		return new Font(family, fontStyle, ((Integer) size.getValue()).intValue());
	}

	private void fireChanged() {
		// Each listener gets its own new event, with this panel as the source.
		ChangeListener[] ls = listenerList.getListeners(ChangeListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].stateChanged(new ChangeEvent(this));
		}
	}
}
