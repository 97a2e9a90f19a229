package selrenex.tvbutilities.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. A click on a column header sorts by that column, a second click
 * on the same column reverses the order. Values are compared with the comparator registered for
 * the column class.
 */
public class TableSorter extends AbstractTableModel {

	/**
	 * A model with rows of their own heights; the sorter applies them to the table in view order.
	 */
	public interface ResizedRowTableModel {
		int getRowHeight(int row);
		JTable getTable();
	}

	private final TableModel model;
	/**
	 * Looked up by the exact column class, so a comparator for a superclass does not apply.
	 */
	private final HashMap comparators = new HashMap();
	/** view row -> model row; null while unsorted */
	private Integer[] viewToModel = null;
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Rows may have come or gone anywhere; sort again and redraw everything.
				sort();
			}
		});
	}

	public void setColumnComparator(Class type, Comparator comparator) {
		comparators.put(type, comparator);
	}

	public void setTableHeader(JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTableHeader h = (JTableHeader) e.getSource();
				int viewColumn = h.columnAtPoint(e.getPoint());
				// A click beside the columns hits no column and changes nothing.
				if (viewColumn < 0) return;
				// Columns may be dragged into another order, so the view column is turned into the
				// model column.
				int column = h.getColumnModel().getColumn(viewColumn).getModelIndex();
				// A click on the sort column flips the order; any other column starts ascending.
				sortByColumn(column, column == sortColumn ? !ascending : true);
			}
		});
		// Gives the rows their heights for the current order as soon as a header is attached.
		applyRowHeights();
	}

	private void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		sort();
	}

	/** The model row shown at the view row; a negative view row stays negative. */
	public int modelIndex(int viewIndex) {
		// While unsorted, view and model rows are the same.
		if (viewIndex < 0 || viewToModel == null) return viewIndex;
		return viewToModel[viewIndex].intValue();
	}

	private void sort() {
		int rows = model.getRowCount();
		// With no column chosen, or a column the model no longer has, the view falls back to model
		// order.
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
			viewToModel = null;
		} else {
			viewToModel = new Integer[rows];
			// Model row indexes are sorted instead of rows. Arrays.sort on objects is stable, so
			// rows with equal values keep their model order.
			for (int i = 0; i < rows; i++) viewToModel[i] = Integer.valueOf(i);
			final Comparator c = (Comparator) comparators.get(model.getColumnClass(sortColumn));
			final int column = sortColumn;
			Arrays.sort(viewToModel, new Comparator() {
				public int compare(Object a, Object b) {
					int ra = ((Integer) a).intValue(), rb = ((Integer) b).intValue();
					int result = c.compare(model.getValueAt(ra, column), model.getValueAt(rb, column));
					// Ascending is read on each compare; negating the result reverses the order.
					return ascending ? result : -result;
				}
			});
		}
		// A whole-table change makes JTable drop its per-row heights, so they are set again only
		// after it.
		fireTableDataChanged();
		applyRowHeights();
	}

	private void applyRowHeights() {
		if (!(model instanceof ResizedRowTableModel)) return;
		ResizedRowTableModel rm = (ResizedRowTableModel) model;
		JTable table = rm.getTable();
		// The table may hold fewer rows than the model at this point; only rows both have are
		// touched.
		int rows = Math.min(getRowCount(), table.getRowCount());
		for (int i = 0; i < rows; i++) {
			int h = rm.getRowHeight(modelIndex(i));
			// setRowHeight rejects heights below 1, and heights already right are not set again.
			if (h > 0 && h != table.getRowHeight(i)) table.setRowHeight(i, h);
		}
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// View rows are turned into model rows in each of these calls.
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelIndex(row), column);
	}
}
