/*
 * Renders a table cell with a single opaque, read-only JTextArea, so the newlines in a value show
 * as separate lines. Each call restyles that one shared component from the table's colours and
 * font and from the cell's selection and focus state, then returns it.
 */
package selrenex.tvbutilities.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows its value as text over several lines, one per newline.
 */
public class TextAreaTableCellRenderer extends JTextArea implements TableCellRenderer {

	/**
	 * An empty one-pixel inset that unfocused cells get in place of the focus border.
	 */
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public TextAreaTableCellRenderer() {
		setOpaque(true);
		setEditable(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		// If the look and feel has no such border, the empty inset is used even for the focused
		// cell.
		Border focus = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
		setBorder(focus != null ? focus : NO_FOCUS_BORDER);
		// A null value is shown as an empty cell.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
