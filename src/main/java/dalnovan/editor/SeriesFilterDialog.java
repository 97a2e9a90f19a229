/*
 * Modal dialog that lets the user edit a Vector of EpisodeDescription objects in a sortable table.
 * Every cell of a row holds the whole EpisodeDescription, and the model reports one of four marker
 * classes per column. The JTable picks renderers and editors by that class, and the TableSorter
 * picks comparators by it, so each column shows, edits and sorts a different part of the same
 * object. Edits and popup actions change the passed Vector and its objects in place. The caller
 * shows the dialog, which blocks because it is modal, then reads getResult, which is null unless
 * OK was pressed.
 */
package dalnovan.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import dalnovan.data.EpisodeDescription;
import dalnovan.data.ProgramDesc;
import dalnovan.data.ProgramDescTimeComperator;

import selrenex.tvbutilities.gui.TableSorter;
import selrenex.tvbutilities.gui.TextAreaTableCellRenderer;

import util.ui.Localizer;

public class SeriesFilterDialog extends javax.swing.JDialog {

  private final static Localizer mLocalizer
    = Localizer.getLocalizerFor(SeriesFilterDialog.class);

  /**
   * Entries are indexed by the COL_* constants below, so their order must match; getColumnName
   * falls back to the default letters for any other index.
   */
  static private final String [] COLNAMES = {
    mLocalizer.msg("ColumnId","id"),
    mLocalizer.msg("ColumnName","name"),
    mLocalizer.msg("ColumnState","state"),
    mLocalizer.msg("ColumnProgram","program")
  };

  static private final String STATE_MARK =
    mLocalizer.msg("StateMark","mark");
  static private final String STATE_AUTO =
    mLocalizer.msg("StateAuto","unknown");
  static private final String STATE_HIDE =
    mLocalizer.msg("StateHide","hide");

  /**
   * COL_MAX is the column count the model reports and must stay one past the last column index.
   */
  private static final int COL_ID = 0;
  private static final int COL_NAME = 1;
  private static final int COL_STATE = 2;
  private static final int COL_PROGRAM = 3;
  private static final int COL_MAX = 4;

  /**
   * The cell value is the whole row object, so each renderer casts it and passes only the part its
   * column shows to the default label renderer.
   */
  private class IdCellRenderer extends DefaultTableCellRenderer {

    IdCellRenderer() {}

    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      return super.getTableCellRendererComponent(
        table,sd.getId(),isSelected,hasFocus,row,column);
    }

  }

  private class NameCellRenderer extends DefaultTableCellRenderer {

    NameCellRenderer() {}

    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      return super.getTableCellRendererComponent(
        table,sd.getName(),isSelected,hasFocus,row,column);
    }

  }

  private class StateCellRenderer extends DefaultTableCellRenderer {

    StateCellRenderer() {}

    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      byte bval = sd.getState();
      // Any positive state shows the mark label, zero shows hide, and any negative value shows the
      // automatic label; for example -1 shows automatic.
      String val = bval>0?STATE_MARK:(bval==0?STATE_HIDE:STATE_AUTO);
      return super.getTableCellRendererComponent(
        table,val,isSelected,hasFocus,row,column);
    }

  }

  /**
   * Builds one text line per program so the text-area renderer can show them stacked; getRowHeight
   * in the model makes the row tall enough for that many lines.
   */
  private class ProgramCellRenderer extends TextAreaTableCellRenderer {

    ProgramCellRenderer() {}

    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      Vector programs = sd.getPrograms();
      int vsize = 0;
      if (programs!=null) vsize = programs.size();
      if (vsize==0)
        return super.getTableCellRendererComponent(
          table,"",isSelected,hasFocus,row,column);
      else {
        String s = "";
        for (int i=0;i<vsize;i++) {
          ProgramDesc pd = (ProgramDesc) programs.get(i);
          // Each entry ends with a newline, so two programs A and B give "A\nB\n"; an empty or
          // null program list renders as an empty string.
          s += pd.getProgramSilent().toString()+"\n";
        }
        return super.getTableCellRendererComponent(
          table,s,isSelected,hasFocus,row,column);
      }
    }

  }

  /**
   * Offers all of the row's ids in the combo box with the current id preselected; the default
   * constructor makes the combo editable, so a typed id can also be committed and reaches
   * setValueAt as a String.
   */
  private class IdCellEditor extends ComboBoxCellEditor {

    IdCellEditor() {
      super();
    }

    public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      return super.getTableCellEditorComponent(
        table,sd.getIds(),sd.getId(),isSelected,row,column);
    }

  }

  /**
   * Same as the id editor but for the row's alternative names and its current name.
   */
  private class NameCellEditor extends ComboBoxCellEditor {

    NameCellEditor() {
      super();
    }

    public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      return super.getTableCellEditorComponent(
        table,sd.getNames(),sd.getName(),isSelected,row,column);
    }

  }

  /**
   * Pairs a state byte with its label; toString returns the label so the combo box displays the
   * text while the byte travels with the selection.
   */
  private static class ComboBoxByteValueMapper {
    byte value; String label;
    ComboBoxByteValueMapper(byte value,String label) {
      this.value = value; this.label=label;
    }
    public String toString() { return label; }
  }

  /**
   * Ordered -1, 0, 1; StateCellEditor picks entries by these positions, so reordering the array
   * changes which state a row shows as selected.
   */
  private static final ComboBoxByteValueMapper [] stateCellEditorValues = {
    new ComboBoxByteValueMapper((byte)-1,STATE_AUTO),
    new ComboBoxByteValueMapper((byte)0,STATE_HIDE),
    new ComboBoxByteValueMapper((byte)1,STATE_MARK)
  };

  private class StateCellEditor extends DefaultCellEditor {

    StateCellEditor() {
      super(new JComboBox(stateCellEditorValues));
    }

    public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
    {
      EpisodeDescription sd = (EpisodeDescription) value;
      byte bval = sd.getState();
      // Negative states select the automatic entry, zero selects hide and positive selects mark,
      // so a stored state of 5 appears as mark and is written back as 1 if the edit is committed.
      ComboBoxByteValueMapper val = (
        bval<0?stateCellEditorValues[0]:(
        bval==0?stateCellEditorValues[1]:
          stateCellEditorValues[2]));

      return super.getTableCellEditorComponent(
        table,val,isSelected,row,column);
    }

    /**
     * Turns the chosen entry back into a Byte, which setValueAt for the state column unwraps with
     * byteValue.
     */
    public Object getCellEditorValue() {
      ComboBoxByteValueMapper v =
        (ComboBoxByteValueMapper) super.getCellEditorValue();
      return new Byte(v.value);
    }

  }

  /**
   * Table editor built on a DefaultCellEditor around one shared combo box; every TableCellEditor
   * call is forwarded to it. Subclasses override the standard entry point and call the overload
   * that takes the list of values.
   */
  private class ComboBoxCellEditor implements TableCellEditor {

    JComboBox cb;

    public ComboBoxCellEditor() {
      this(true);
    }

    /**
     * Instance initializers run before the constructor body, so cb is already assigned when the
     * constructor calls setEditable on it.
     */
    DefaultCellEditor dce = new DefaultCellEditor(cb=new JComboBox());

    public ComboBoxCellEditor(boolean editable) {
      cb.setEditable(editable);
    }

    public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
    {
      // Subclasses override this, so this base version is not used by the table.
      return null;
    }

    public Component getTableCellEditorComponent(
      JTable table,
      String values[],
      String selection,
      boolean isSelected,
      int row,
      int column)
    {
      // The list is cleared and refilled each time editing starts, so it holds only the values of
      // the row being edited; the cast holds because a JComboBox built with no arguments uses a
      // DefaultComboBoxModel.
      DefaultComboBoxModel m = (DefaultComboBoxModel) cb.getModel();
      m.removeAllElements();
      for (int i=0;i<values.length;i++)
        m.addElement(values[i]);
      return dce.getTableCellEditorComponent(
        table,selection,isSelected,row,column);
    }

    public Object getCellEditorValue()
    {
      return dce.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent)
    {
      return dce.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
      return dce.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing()
    {
      return dce.stopCellEditing();
    }

    public void cancelCellEditing()
    {
      dce.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener l)
    {
      dce.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
      dce.removeCellEditorListener(l);
    }

  }

  /**
   * Compares the split id parts pairwise until one differs; if one id runs out first it sorts
   * first, so parts [A, 1] come before [A, 1, 2], and equal lengths with equal parts give 0.
   */
  private class IdCellComperator implements java.util.Comparator {

    IdCellComperator() {}

    public int compare(Object left,Object right) {
      EpisodeDescription episode0 = (EpisodeDescription) left;
      EpisodeDescription episode1 = (EpisodeDescription) right;
      Comparable [] spId0 = episode0.getSplittedId();
      Comparable [] spId1 = episode1.getSplittedId();
      int result = 0;
      for (int pos=0;result==0;pos++) {
        if (pos>=spId0.length) return (pos>=spId1.length)?0:-1;
        if (pos>=spId1.length) return 1;
        result = spId0[pos].compareTo(spId1[pos]);
      }
      return result;
    }

  }

  private class NameCellComperator implements java.util.Comparator {

    NameCellComperator() {}

    public int compare(Object left,Object right) {
      EpisodeDescription episode0 = (EpisodeDescription) left;
      EpisodeDescription episode1 = (EpisodeDescription) right;
      String name0 = episode0.getName(), name1 = episode1.getName();
      // Null names sort before any non-null name, and two nulls are equal.
      return name0==null?(name1==null?0:-1):(name1==null?1:name0.compareTo(name1));
    }

  }

  private class StateCellComperator implements java.util.Comparator {

    StateCellComperator() {}

    public int compare(Object left,Object right) {
      EpisodeDescription episode0 = (EpisodeDescription) left;
      EpisodeDescription episode1 = (EpisodeDescription) right;
      byte bval0 = episode0.getState();
      byte bval1 = episode1.getState();
      // Both values are bytes, so the difference lies between -255 and 255 and cannot overflow;
      // ascending order is automatic (-1), hide (0), mark (1).
      return bval0-bval1;
    }

  }

  private class ProgramCellComperator implements java.util.Comparator {

    ProgramCellComperator() {}

    /**
     * Sorts by the first program of each row only, passing null for a row whose program list is
     * null or empty.
     */
    ProgramDescTimeComperator ptc = new ProgramDescTimeComperator();

    public int compare(Object left,Object right) {

      EpisodeDescription sd0 = (EpisodeDescription) left;
      EpisodeDescription sd1 = (EpisodeDescription) right;

      Vector programs0 = sd0.getPrograms();
      Vector programs1 = sd1.getPrograms();

      ProgramDesc program0 =
        programs0!=null&&programs0.size()>0?(ProgramDesc)programs0.get(0):null;
      ProgramDesc program1 =
        programs1!=null&&programs1.size()>0?(ProgramDesc)programs1.get(0):null;

      return ptc.compare(program0,program1);
    }

  }

  // marker types that select the renderer, editor and comparator per column
  private class IdCell { IdCell() {} }
  private class NameCell { NameCell() {} }
  private class StateCell { StateCell() {} }
  private class ProgramCell { ProgramCell() {} }

  /**
   * Reads the shared series Vector on every call, so additions and removals show up once a
   * matching table event is fired. The per-row height lets the sorter give rows with several
   * programs more room.
   */
  private class MyTableModel
    extends AbstractTableModel
    implements TableSorter.ResizedRowTableModel
  {

    MyTableModel() {}

    public int getRowCount() {
      return series.size();
    }

    public int getColumnCount() {
      return COL_MAX;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

      EpisodeDescription row = (EpisodeDescription) series.get(rowIndex);
      switch (columnIndex) {
        default:
          // Every column returns the same object; the column class decides how it is shown, edited
          // and sorted.
          return row;
      }

    }

    public Class getColumnClass(int columnIndex) {
      switch (columnIndex) {
        case COL_ID:
          return IdCell.class;
        case COL_NAME:
          return NameCell.class;
        case COL_STATE:
          return StateCell.class;
        case COL_PROGRAM:
          return ProgramCell.class;
        default:
          return super.getColumnClass(columnIndex);
      }
    }

    public String getColumnName(int column) {
      if (column >= 0 && column < COLNAMES.length)
        return COLNAMES[column];
      return super.getColumnName(column);
    }

    /**
     * The program column is read-only; the others have editors registered for their marker
     * classes.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      switch (columnIndex) {
        case COL_ID:
        case COL_NAME:
        case COL_STATE:
          return true;
        default:
          return false;
      }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      EpisodeDescription row = (EpisodeDescription) series.get(rowIndex);
      switch (columnIndex) {
        case COL_ID:
          row.setId((String)aValue);
          break;
        case COL_NAME:
          row.setName((String)aValue);
          break;
        case COL_STATE:
          // The state editor delivers a Byte, so any other value type here would fail the cast.
          row.setState(((Byte)aValue).byteValue());
          break;
        default:
          super.setValueAt(aValue,rowIndex,columnIndex);
      }
    }

    public int getRowHeight(int rowIndex) {
      EpisodeDescription row = (EpisodeDescription) series.get(rowIndex);
      Vector programs = row.getPrograms();
      int lines = 1;
      if (programs!=null) lines = Math.max(programs.size(),1);
      // The height is the table's base row height times the number of programs, with at least one
      // line; with a base of 16 and three programs the row is 48 high.
      return table.getRowHeight()*lines;
    }

    public JTable getTable() {
      return table;
    }

  }

  Vector series;
  JTable table;
  MyTableModel model;
  TableSorter sorter;

  /**
   * Set only by the OK button; getResult checks it.
   */
  boolean ok = false;

  public SeriesFilterDialog(Vector series)
  {
    // Being modal, setVisible(true) blocks the caller until one of the buttons hides the dialog.
    setModal(true);

    this.series = series;

    setLayout(new BorderLayout());

    model = new MyTableModel();
    sorter = new TableSorter(model);
    // The comparators are keyed by the same marker classes that getColumnClass returns, which is
    // how the sorter links each column to its comparator.
    sorter.setColumnComparator(IdCell.class, new IdCellComperator());
    sorter.setColumnComparator(NameCell.class, new NameCellComperator());
    sorter.setColumnComparator(StateCell.class, new StateCellComperator());
    sorter.setColumnComparator(ProgramCell.class, new ProgramCellComperator());
    table = new JTable(sorter);
    // Giving the sorter the table header lets clicks on the column headers change the sort.
    sorter.setTableHeader(table.getTableHeader());

    table.setDefaultRenderer(IdCell.class, new IdCellRenderer());
    table.setDefaultRenderer(NameCell.class, new NameCellRenderer());
    table.setDefaultRenderer(StateCell.class, new StateCellRenderer());
    table.setDefaultRenderer(ProgramCell.class, new ProgramCellRenderer());

    table.setDefaultEditor(IdCell.class, new IdCellEditor());
    table.setDefaultEditor(NameCell.class, new NameCellEditor());
    table.setDefaultEditor(StateCell.class, new StateCellEditor());
    table.addMouseListener(new java.awt.event.MouseListener() {

      public void mouseClicked(java.awt.event.MouseEvent e) {}
      public void mousePressed(java.awt.event.MouseEvent e) { testPopup(e); }
      public void mouseReleased(java.awt.event.MouseEvent e) { testPopup(e); }
      public void mouseEntered(java.awt.event.MouseEvent e) {}
      public void mouseExited(java.awt.event.MouseEvent e) {}

      public void testPopup(java.awt.event.MouseEvent e) {
        if (e.isPopupTrigger()) {

          java.awt.Point p = e.getPoint();
          // The sorter may show rows in a different order from series, so the clicked view row is
          // mapped to its model index before lookup; a negative index ends without a menu.
          final int viewindex = table.rowAtPoint(p);
          final int rowindex = sorter.modelIndex(viewindex);
          if (rowindex<0) return;
          final EpisodeDescription row = (EpisodeDescription) series.get(rowindex);
          if (row==null) return;

          // Selected rows are collected as objects rather than indices, so the merge action still
          // finds them after earlier rows have been removed from series.
          int [] selrows = table.getSelectedRows();
          final Vector selection = new Vector();
          for (int i=0;i<selrows.length;i++)
            selection.add(series.get(sorter.modelIndex(selrows[i])));

          javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
          popup.add(new javax.swing.AbstractAction(
            mLocalizer.msg("removeCurrentId","remove current ID")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              row.removeId(row.getId());
              model.fireTableRowsUpdated(viewindex,viewindex);
            }
          });
          popup.add(new javax.swing.AbstractAction(
            mLocalizer.msg("removeCurrentTitle","remove current title")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              row.removeName(row.getName());
              model.fireTableRowsUpdated(viewindex,viewindex);
            }
          });
          popup.add(new javax.swing.AbstractAction(
            mLocalizer.msg("removeThisRow","remove this row")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              series.remove(row);
              model.fireTableRowsDeleted(viewindex,viewindex);
            }
          });
          popup.add(new javax.swing.AbstractAction(
            mLocalizer.msg("duplicateThisRow","duplicate this row")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              // The copy gets the source row's ids and names, the automatic state (-1) and no
              // programs, and is appended to series.
              EpisodeDescription newrow = new EpisodeDescription(null,null,(byte)-1);
              newrow.setIds(row.getIds());
              newrow.setNames(row.getNames());
              series.add(newrow);
              // The new row is appended at the end of series, so the event names the last row.
              model.fireTableRowsInserted(series.size()-1,series.size()-1);
            }
          });
          // The merge entry appears only when at least one row is selected.
          if (selection.size()>0) popup.add(new javax.swing.AbstractAction(
            mLocalizer.msg("mergeSelection","merge selected rows")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              // The first selected row in view order is kept. Each other selected row adds its ids
              // and names to it and is removed from series. Removing from the local selection
              // Vector does not touch series. The kept row's state is reset to automatic, and a
              // full data change is fired because several rows may have vanished.
              EpisodeDescription first = (EpisodeDescription) selection.remove(0);
              for (Iterator it=selection.iterator();it.hasNext();) {
                EpisodeDescription sd = (EpisodeDescription) it.next();
                first.addIds(sd.getIds());
                first.addNames(sd.getNames());
                series.remove(sd);
              }
              first.setState((byte)-1);
              model.fireTableDataChanged();
            }
          });
          popup.show(e.getComponent(),e.getX(),e.getY());
          // Consuming the event keeps other mouse listeners from handling the popup trigger again.
          e.consume();
        }
      }
    });

    add(new javax.swing.JScrollPane(table),BorderLayout.CENTER);

    javax.swing.JPanel btnpanel = new javax.swing.JPanel();
    javax.swing.JButton okBtn = new javax.swing.JButton(mLocalizer.msg("okBtn","ok"));
    btnpanel.add(okBtn);
    okBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Edits have already been written into series; the flag only decides whether getResult
        // hands them back.
        ok = true;
        setVisible(false);
        dispose();
      }
    });
    javax.swing.JButton cancelBtn = new javax.swing.JButton(mLocalizer.msg("cancelBtn","cancel"));
    btnpanel.add(cancelBtn);
    cancelBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Cancel does not undo in-place edits to series; it only makes getResult return null.
        ok = false;
        setVisible(false);
        dispose();
      }
    });
    add(btnpanel,BorderLayout.SOUTH);
    // pack sizes the dialog to the preferred size of the table's scroll pane and the button panel.
    pack();
  }

  /** returns the Vector of EpisodeDescriptions or null when canceled. */
  protected Vector getResult() {
    if (!ok) return null;
    return series;
  }

}
