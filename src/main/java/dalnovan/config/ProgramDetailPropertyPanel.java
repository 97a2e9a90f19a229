/*
 * Shows one table row per field of a ProgramDetailProperty, taken in getAllFields order, and
 * writes edits straight back to that property. Only the shown check box is edited in place. A
 * click in the font column opens a FontButton chooser and stores its value. A listener on the
 * property repaints the rows whenever the property changes. setProperty moves that listener from
 * the old property to the new one.
 */
package dalnovan.config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import devplugin.ProgramFieldType;

import dalnovan.data.ProgramDetailProperty;

import selrenex.tvbutilities.gui.ColoredFont;
import selrenex.tvbutilities.gui.FontButton;
import selrenex.tvbutilities.properties.Property;

import util.ui.Localizer;

/**
 * Table editing a ProgramDetailProperty: a row per program field in its order, whether it is shown,
 * and its font and colours (a click on the font opens the FontButton chooser).
 */
public class ProgramDetailPropertyPanel {
    private static final Localizer mLocalizer = Localizer.getLocalizerFor(ProgramDetailPropertyPanel.class);

    /**
     * Column indices used by every model method. The names, classes and values must follow this
     * order.
     */
    static final int COL_SHOWN = 0, COL_NAME = 1, COL_FONT = 2;

    /**
     * When null, the row count is 0, so getValueAt and setValueAt are never asked for a row.
     */
    ProgramDetailProperty prop = null;

    final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            return prop == null ? 0 : prop.getAllFields().length;
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            return col == COL_SHOWN ? mLocalizer.msg("shown", "shown")
                    : col == COL_NAME ? mLocalizer.msg("field", "field") : mLocalizer.msg("font", "font");
        }

        public Class getColumnClass(int col) {
            // JTable's default Boolean handling draws the shown column as check boxes. ColoredFont
            // cells use the renderer set in the constructor.
            return col == COL_SHOWN ? Boolean.class : col == COL_NAME ? String.class : ColoredFont.class;
        }

        public boolean isCellEditable(int row, int col) {
            // Font cells are not editable in place; fonts change only through chooseFont on a
            // click.
            return col == COL_SHOWN;
        }

        public Object getValueAt(int row, int col) {
            // The row index is used directly into getAllFields, so row order follows that array.
            ProgramFieldType type = prop.getAllFields()[row];
            return col == COL_SHOWN ? Boolean.valueOf(prop.isShown(type))
                    : col == COL_NAME ? type.getLocalizedName() : prop.getFont(type);
        }

        public void setValueAt(Object value, int row, int col) {
            ProgramFieldType type = prop.getAllFields()[row];
            if (col == COL_SHOWN) {
                prop.setShown(type, ((Boolean) value).booleanValue());
            } else if (col == COL_FONT) {
                prop.setFont(type, (ColoredFont) value);
            }
        }
    };

    final JTable table = new JTable(model);

    final Property.Listener listener = new Property.Listener() {
        public void changedProperty(Property p) {
            // Every field type is always there, so only values change; the selection stays.
            model.fireTableRowsUpdated(0, model.getRowCount() - 1);
        }
    };

    public ProgramDetailPropertyPanel(int rowHeight) {
        table.setRowHeight(rowHeight);
        // room for every field type, rather than the table's large default
        table.setPreferredScrollableViewportSize(new Dimension(300, rowHeight * ProgramFieldType.getAllTypes().length));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(COL_SHOWN).setMaxWidth(60);
        table.setToolTipText(mLocalizer.msg("table_tt", "click a font to change it"));
        table.setDefaultRenderer(ColoredFont.class, new TableCellRenderer() {
            // One button is reused for every font cell; a renderer only paints and keeps no
            // per-cell state.
            final FontButton button = new FontButton();

            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                    boolean focus, int row, int col) {
                ColoredFont f = (ColoredFont) value;
                button.setValue(f.getFont(), f.getForeground(), f.getBackground());
                return button;
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, so clicks on empty space are ignored.
                if (SwingUtilities.isLeftMouseButton(e) && row >= 0
                        && table.columnAtPoint(e.getPoint()) == COL_FONT) {
                    chooseFont(row);
                }
            }
        });
    }

    /** Opens the font chooser for the row's field; OK stores the chosen font and colours. */
    void chooseFont(int row) {
        ColoredFont f = (ColoredFont) model.getValueAt(row, COL_FONT);
        FontButton button = new FontButton(f.getFont(), f.getForeground(), f.getBackground());
        // The field's localized name is used as the chooser's title.
        button.showChooser((String) model.getValueAt(row, COL_NAME));
        model.setValueAt(button.getValue(), row, COL_FONT);
    }

    public void setProperty(ProgramDetailProperty p) {
        // The listener moves from the old property to the new one, so only the current property
        // updates the table.
        if (prop != null) {
            prop.removeListener(listener);
        }
        prop = p;
        if (prop != null) {
            prop.addListener(listener);
        }
        // A full refresh is needed because the row count can change with the property.
        model.fireTableDataChanged();
    }

    public JTable getTable() {
        return table;
    }

    /** Stops following the property. */
    public void close() {
        setProperty(null);
    }
}
