/*
 * Lists every program held by the rule tree as a table sorted by time, optionally with a shaded
 * line at the start of each day, and keeps the list current while it is open. Rule events,
 * rule-program events and settings events all funnel into scheduleRefresh, which queues one
 * rebuild on the event thread. refresh then rebuilds the rows from DalnoVan.root and re-attaches
 * the rule listeners. A timer repaints once a minute so running programs change colour. The static
 * getters create the list's settings lazily and share them, and close() must be called to detach
 * the listeners and stop the timer.
 */
package dalnovan.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import devplugin.Marker;
import devplugin.Program;
import devplugin.ProgramFieldType;

import dalnovan.DalnoVan;
import dalnovan.data.ProgramDesc;
import dalnovan.data.ProgramDescTimeComperator;
import dalnovan.data.ProgramDetailProperty;
import dalnovan.data.Rule;
import dalnovan.data.RuleNode;
import dalnovan.util.TMarkUtilities;

import selrenex.tvbutilities.gui.ColoredFont;
import selrenex.tvbutilities.properties.ColorProperty;
import selrenex.tvbutilities.properties.IntProperty;
import selrenex.tvbutilities.properties.Property;
import selrenex.tvbutilities.properties.StringProperty;

import util.exc.ErrorHandler;
import util.paramhandler.ParamParser;
import util.ui.Localizer;

/**
 * Table of all programs the rules hold, in time order, and the home of its settings. It follows
 * the rules while it is open; close() lets go of them.
 */
public class ListPanel extends JPanel {

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(ListPanel.class);

    /**
     * Values of the date style setting, read by getValueAt and refresh.
     */
    public static final int DATESTYLE_NONE = 0;
    public static final int DATESTYLE_INTIMECOL = 1;
    public static final int DATESTYLE_ASLINE = 2;

    /**
     * Values of the quick info trigger setting; quickinfoWanted treats any value not listed here
     * like TRIGGER_NEVER.
     */
    public static final int TRIGGER_SHIFT = 0;
    public static final int TRIGGER_CTRL = 1;
    public static final int TRIGGER_ALT = 2;
    public static final int TRIGGER_ALTCTRL = 3;
    public static final int TRIGGER_ALWAYS = 4;
    public static final int TRIGGER_NEVER = 5;

    /**
     * Created on first use by the synchronized getters and then shared by every panel in the
     * process.
     */
    private static ColorProperty bgDefault, bgSelection, bgRunning, bgMarker, bgSelectionMarker, bgDaySplitter;
    private static IntProperty dateStyle, quickinfoTrigger;
    private static StringProperty clipboardParser;
    private static ProgramDetailProperty quickinfoFields;

    public static synchronized ColorProperty getBgDefault() {
        // The first call binds the key to the plug-in's properties with white as default; later
        // calls return the same object.
        if (bgDefault == null)
            bgDefault = new ColorProperty(DalnoVan.getProperties(), "list.bg.default", Color.WHITE);
        return bgDefault;
    }

    public static synchronized ColorProperty getBgSelection() {
        if (bgSelection == null)
            bgSelection = new ColorProperty(DalnoVan.getProperties(), "list.bg.selection", new Color(184, 207, 229));
        return bgSelection;
    }

    public static synchronized ColorProperty getBgRunning() {
        if (bgRunning == null)
            bgRunning = new ColorProperty(DalnoVan.getProperties(), "list.bg.running", new Color(255, 250, 200));
        return bgRunning;
    }

    public static synchronized ColorProperty getBgMarker() {
        if (bgMarker == null)
            bgMarker = new ColorProperty(DalnoVan.getProperties(), "list.bg.marker", new Color(225, 245, 225));
        return bgMarker;
    }

    public static synchronized ColorProperty getBgSelectionMarker() {
        if (bgSelectionMarker == null)
            bgSelectionMarker = new ColorProperty(DalnoVan.getProperties(), "list.bg.selectionmarker", new Color(160, 210, 190));
        return bgSelectionMarker;
    }

    public static synchronized ColorProperty getBgDaySplitter() {
        if (bgDaySplitter == null)
            bgDaySplitter = new ColorProperty(DalnoVan.getProperties(), "list.bg.daysplitter", new Color(210, 210, 210));
        return bgDaySplitter;
    }

    /** 0 none, 1 date in the time column, 2 a line at the start of each day */
    public static synchronized IntProperty getDateStyle() {
        if (dateStyle == null)
            dateStyle = new IntProperty(DalnoVan.getProperties(), "list.datestyle", DATESTYLE_ASLINE);
        return dateStyle;
    }

    /** 0 shift, 1 ctrl, 2 alt, 3 alt+ctrl, 4 always, 5 never */
    public static synchronized IntProperty getQuickinfoTrigger() {
        if (quickinfoTrigger == null)
            quickinfoTrigger = new IntProperty(DalnoVan.getProperties(), "list.quickinfo.trigger", TRIGGER_SHIFT);
        return quickinfoTrigger;
    }

    public static synchronized StringProperty getClipboardParser() {
        // The Java literal ends with a backslash and an n, not with a line break character.
        if (clipboardParser == null)
            clipboardParser = new StringProperty(DalnoVan.getProperties(), "list.clipboard",
                "{start_day}.{start_month}.{start_year} {start_time} {channel_name}: {title}\\n");
        return clipboardParser;
    }

    public static synchronized ProgramDetailProperty getQuickinfoFieldProperty() {
        if (quickinfoFields == null)
            quickinfoFields = new ProgramDetailProperty(DalnoVan.getProperties(), "list.quickinfo", null);
        return quickinfoFields;
    }

    /**
     * Fills doc with the fields of program that fields shows, one paragraph each, in their fonts
     * and colours. Fields the program lacks are left out.
     */
    public static void createQuickInfo(ProgramDetailProperty fields, Program program,
            DefaultStyledDocument doc, StyleContext sc) {
        // A null document is ignored; fields and program are used without a check.
        if (doc == null)
            return;
        try {
            // The document is cleared first, so only this program's fields remain in it.
            doc.remove(0, doc.getLength());
            ProgramFieldType[] types = fields.getFields();
            for (int i = 0; i < types.length; i++) {
                String text = program.getTextField(types[i]);
                if (text == null || text.length() == 0)
                    continue;
                ColoredFont cf = fields.getFont(types[i]);
                // Each field gets a new unnamed style based on the default one, so the settings of
                // one field do not carry into the next.
                Style style = sc.addStyle(null, sc.getStyle(StyleContext.DEFAULT_STYLE));
                // Each part of the coloured font is optional: only the parts that are set override
                // the default style.
                if (cf.getFont() != null) {
                    Property.setFontForStyle(style, cf.getFont());
                    StyleConstants.setFontSize(style, cf.getFont().getSize());
                }
                if (cf.getForeground() != null)
                    StyleConstants.setForeground(style, cf.getForeground());
                if (cf.getBackground() != null)
                    StyleConstants.setBackground(style, cf.getBackground());
                // A line break goes before every field but the first. Three shown fields a, b and
                // c give a, break, b, break, c, with no break at either end.
                doc.insertString(doc.getLength(), (doc.getLength() > 0 ? "\n" : "") + text, style);
            }
        } catch (BadLocationException e) {
            ErrorHandler.handle("quick info failed", e);
        }
    }

    /**
     * The programs in the clipboard format, one after the other; null after a format error, which
     * the user is shown.
     */
    public static String createClipboardString(Component parent, Program[] programs) {
        // The format is read once, so all programs in one call use the same format.
        String format = getClipboardParser().get();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < programs.length; i++) {
            // A new parser per program keeps its error state to that program.
            ParamParser parser = new ParamParser();
            String s = parser.analyse(format, programs[i]);
            // The first program that fails stops the whole copy, and no partial text is returned.
            // An empty array gives an empty string.
            if (s == null || parser.hasErrors()) {
                ErrorHandler.handle(mLocalizer.msg("clipboardError", "wrong clipboard format: {0}",
                    parser.getErrorString()), null);
                return null;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** A program row, or (program null) the line that starts a day. */
    static class Row {
        /**
         * program and rule are null on a day line; day is set on both kinds of row.
         */
        final Program program;
        final Rule rule;
        final devplugin.Date day;

        Row(Program program, Rule rule, devplugin.Date day) {
            this.program = program;
            this.rule = rule;
            this.day = day;
        }
    }

    /**
     * Column indexes in view order; the marks column is served by the default branch of
     * getValueAt.
     */
    static final int COL_TIME = 0, COL_CHANNEL = 1, COL_TITLE = 2, COL_RULE = 3, COL_MARKS = 4;

    private final String[] columnNames = {
        mLocalizer.msg("colTime", "time"), mLocalizer.msg("colChannel", "channel"),
        mLocalizer.msg("colTitle", "title"), mLocalizer.msg("colRule", "rule"),
        mLocalizer.msg("colMarks", "marks") };

    /**
     * Replaced as a whole by refresh and never changed in place, so the model always reads a
     * complete list.
     */
    private Vector rows = new Vector();

    final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int r, int col) {
            // Day lines give an empty string in every column; paintDayLines draws their content.
            Row row = (Row) rows.get(r);
            Program p = row.program;
            if (p == null)
                return "";
            switch (col) {
            case COL_TIME:
                // 9:05 gives 09:05. With the date in the time column, the short date goes in front
                // of it.
                String time = String.format("%02d:%02d", p.getHours(), p.getMinutes());
                if (getDateStyle().getInt() == DATESTYLE_INTIMECOL)
                    return formatDate(p.getDate(), DateFormat.SHORT) + " " + time;
                return time;
            case COL_CHANNEL:
                return p.getChannel() == null ? "" : p.getChannel().getName();
            case COL_TITLE:
                return p.getTitle();
            case COL_RULE:
                return row.rule.getTitle();
            default:
                // An array of icons, which Renderer turns into one IconRow.
                return TMarkUtilities.getIcons(p);
            }
        }
    };

    final JTable table = new JTable(model) {
        public String getToolTipText(MouseEvent e) {
            // Outside any row, or on a day line, no program is found and no tip is shown.
            int r = rowAtPoint(e.getPoint());
            Program p = (r < 0) ? null : ((Row) rows.get(r)).program;
            // The field set here is read by createToolTip below when the tip is built.
            tipProgram = (p != null && quickinfoWanted(e.getModifiersEx())) ? p : null;
            // A text of its own per program makes the tip change with the row.
            return tipProgram == null ? null : tipProgram.toString();
        }

        public JToolTip createToolTip() {
            return (tipProgram == null) ? super.createToolTip() : createQuickInfoTip(tipProgram);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Painted after the cells so the day lines cover the empty cells of their rows.
            paintDayLines(g);
        }
    };

    private Program tipProgram;

    /**
     * The rules this panel is registered with, so it can unregister even from rules no longer in
     * the tree.
     */
    private final Vector listenedRules = new Vector();

    /**
     * Guarded by the panel's monitor, since changes can arrive on any thread.
     */
    private boolean refreshPending = false;

    private final Rule.Listener ruleListener = new Rule.Listener() {
        public void changedRule(Rule changedRule) {
            scheduleRefresh();
        }

        public void addedRule(Rule parent, Rule newRule) {
            scheduleRefresh();
        }

        public void removedRule(Rule removedRule) {
            scheduleRefresh();
        }

        // Left empty; a removal refreshes through removedRule.
        public void removingRule(Rule removingRule) {
        }
    };

    private final DalnoVan.RuleProgramListener programListener = new DalnoVan.RuleProgramListener() {
        public void ruleProgramRelationChanged(Rule rule, Program program) {
            scheduleRefresh();
        }
    };

    private final Property.Listener settingsListener = new Property.Listener() {
        public void changedProperty(Property src) {
            scheduleRefresh();
        }
    };

    /** Repaints now and then, since programs start and end running. */
    private final Timer runningTimer = new Timer(60000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Repainting once a minute recomputes the row backgrounds, so a program that starts or
            // ends gets its colour through isOnAir without the rows being rebuilt.
            table.repaint();
        }
    });

    private final Action copyAction = new AbstractAction(mLocalizer.msg("copy", "copy")) {
        public void actionPerformed(ActionEvent e) {
            copySelection();
        }
    };

    public ListPanel() {
        super(new BorderLayout());
        copyAction.putValue(Action.SHORT_DESCRIPTION,
            mLocalizer.msg("copy_tt", "copy the selected programs to the clipboard"));
        // The model does not override getColumnClass, so every column is of class Object and this
        // renderer draws them all.
        table.setDefaultRenderer(Object.class, new Renderer());
        table.setShowVerticalLines(false);
        table.getTableHeader().setReorderingAllowed(false);
        // Preferred widths in column order, from time to marks.
        int[] widths = { 110, 110, 260, 110, 60 };
        for (int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        JScrollPane sp = new JScrollPane(table);
        sp.setPreferredSize(new Dimension(660, 400));
        add(sp, BorderLayout.CENTER);

        // Each registration here, and the timer, is undone in close().
        DalnoVan.addRuleProgramListener(programListener);
        Property[] settings = settings();
        for (int i = 0; i < settings.length; i++)
            settings[i].addListener(settingsListener);
        runningTimer.start();
        // The first refresh also attaches the listeners to the rule tree.
        refresh();
    }

    /**
     * Returns the same property objects on each call, so close() removes exactly the listeners
     * added here. Changes to the quick info and clipboard settings do not refresh the list, as
     * those settings are read only when used.
     */
    private static Property[] settings() {
        return new Property[] { getBgDefault(), getBgSelection(), getBgRunning(), getBgMarker(),
            getBgSelectionMarker(), getBgDaySplitter(), getDateStyle() };
    }

    /** Lets go of the rules and settings; the owner calls it when the panel goes away. */
    public void close() {
        runningTimer.stop();
        DalnoVan.removeRuleProgramListener(programListener);
        Property[] settings = settings();
        for (int i = 0; i < settings.length; i++)
            settings[i].removeListener(settingsListener);
        unlistenRules();
    }

    Action getCopyAction() {
        return copyAction;
    }

    /** Changes may come from any thread and in bursts: one rebuild on the event thread. */
    private void scheduleRefresh() {
        // Check and set under one lock: a burst of ten events queues one rebuild, not ten.
        synchronized (this) {
            if (refreshPending)
                return;
            refreshPending = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (ListPanel.this) {
                    // Cleared before the rebuild, so a change that arrives during refresh queues
                    // another one.
                    refreshPending = false;
                }
                refresh();
            }
        });
    }

    /** Rebuilds the rows from the rule tree, keeping the selected programs selected. */
    void refresh() {
        // Read before the rows change, since fireTableDataChanged clears the table's selection.
        Program[] selected = getSelectedPrograms();
        // Unlistening everything and listening again over the current tree follows new rules and
        // drops removed ones.
        unlistenRules();
        listenRules(DalnoVan.root);

        HashMap ruleOf = new HashMap();
        // The map holds each program as a key and its rule as the value, so each program becomes
        // one row.
        DalnoVan.root.copyProgramsTo(ruleOf);
        Vector descs = new Vector();
        Iterator it = ruleOf.keySet().iterator();
        while (it.hasNext()) {
            Program p = (Program) it.next();
            // A null key gets no row.
            if (p != null)
                descs.add(new ProgramDesc(p));
        }
        Collections.sort(descs, new ProgramDescTimeComperator());

        boolean dayLines = getDateStyle().getInt() == DATESTYLE_ASLINE;
        Vector newRows = new Vector();
        devplugin.Date day = null;
        for (int i = 0; i < descs.size(); i++) {
            Program p = ((ProgramDesc) descs.get(i)).getProgramSilent();
            // day starts null, so the first program always gets a day line. Programs on Monday at
            // 20:00 and 22:00 and on Tuesday at 08:00 give five rows: Monday's line, two programs,
            // Tuesday's line, one program.
            if (dayLines && !p.getDate().equals(day)) {
                day = p.getDate();
                newRows.add(new Row(null, null, day));
            }
            newRows.add(new Row(p, (Rule) ruleOf.get(p), p.getDate()));
        }
        // Swapped in before the model event, so the table reads the new rows.
        rows = newRows;
        model.fireTableDataChanged();

        for (int r = 0; r < rows.size(); r++) {
            Program p = ((Row) rows.get(r)).program;
            // Programs are matched by reference; the null check skips day lines.
            for (int i = 0; p != null && i < selected.length; i++) {
                if (p == selected[i])
                    table.addRowSelectionInterval(r, r);
            }
        }
    }

    private void listenRules(Rule rule) {
        // Depth first: the rule itself, then each child of a node.
        rule.addListener(ruleListener);
        listenedRules.add(rule);
        if (rule instanceof RuleNode) {
            Iterator it = ((RuleNode) rule).getChildren().iterator();
            while (it.hasNext())
                listenRules((Rule) it.next());
        }
    }

    private void unlistenRules() {
        Iterator it = listenedRules.iterator();
        while (it.hasNext())
            ((Rule) it.next()).removeListener(ruleListener);
        listenedRules.clear();
    }

    /** The programs of the selected rows, day lines left out. */
    Program[] getSelectedPrograms() {
        // Selected row indexes are used directly as indexes into rows.
        int[] sel = table.getSelectedRows();
        Vector result = new Vector();
        for (int i = 0; i < sel.length; i++) {
            Program p = ((Row) rows.get(sel[i])).program;
            if (p != null)
                result.add(p);
        }
        return (Program[]) result.toArray(new Program[result.size()]);
    }

    /** Puts the selected programs on the clipboard; a format error leaves it as it was. */
    void copySelection() {
        Program[] programs = getSelectedPrograms();
        // With nothing selected the clipboard is left as it is.
        if (programs.length == 0)
            return;
        String s = createClipboardString(this, programs);
        // A null string means the format error has already been reported.
        if (s != null)
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
    }

    /** Whether the quick info shows with these modifier keys (InputEvent extended modifiers). */
    static boolean quickinfoWanted(int modifiersEx) {
        boolean shift = (modifiersEx & InputEvent.SHIFT_DOWN_MASK) != 0;
        boolean ctrl = (modifiersEx & InputEvent.CTRL_DOWN_MASK) != 0;
        // AltGr counts as alt.
        boolean alt = (modifiersEx & (InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK)) != 0;
        switch (getQuickinfoTrigger().getInt()) {
        case TRIGGER_SHIFT:
            return shift;
        case TRIGGER_CTRL:
            // Ctrl and alt together match only TRIGGER_ALTCTRL; shift is looked at only by
            // TRIGGER_SHIFT.
            return ctrl && !alt;
        case TRIGGER_ALT:
            return alt && !ctrl;
        case TRIGGER_ALTCTRL:
            return alt && ctrl;
        case TRIGGER_ALWAYS:
            return true;
        default:
            // TRIGGER_NEVER and any unknown setting value.
            return false;
        }
    }

    /** A tool tip holding the program's quick info. */
    JToolTip createQuickInfoTip(Program p) {
        // A fresh style context and document for each tip, so styles do not pile up between tips.
        StyleContext sc = new StyleContext();
        DefaultStyledDocument doc = new DefaultStyledDocument(sc);
        createQuickInfo(getQuickinfoFieldProperty(), p, doc, sc);
        final JTextPane text = new JTextPane(doc);
        text.setEditable(false);
        // At most 400 pixels wide; longer texts wrap.
        text.setSize(new Dimension(400, Short.MAX_VALUE));
        // The width of 400 set just before makes the preferred height that of the wrapped text; a
        // narrower text keeps its own width.
        Dimension d = text.getPreferredSize();
        text.setPreferredSize(new Dimension(Math.min(d.width, 400), d.height));
        JToolTip tip = new JToolTip() {
            public Dimension getPreferredSize() {
                // Sized by the layout, that is by the text pane, rather than by a tip text.
                return getLayout().preferredLayoutSize(this);
            }
        };
        tip.setLayout(new BorderLayout());
        tip.add(text, BorderLayout.CENTER);
        // The tip belongs to the table.
        tip.setComponent(table);
        return tip;
    }

    static String formatDate(devplugin.Date date, int style) {
        // Formatted in the default locale with the given DateFormat style.
        return DateFormat.getDateInstance(style).format(date.getCalendar().getTime());
    }

    /** Draws each day line across the whole row. */
    private void paintDayLines(Graphics g) {
        Rectangle clip = g.getClipBounds();
        for (int r = 0; r < rows.size(); r++) {
            Row row = (Row) rows.get(r);
            if (row.program != null)
                continue;
            // The rectangle spans the row from the first to the last column.
            Rectangle rect = table.getCellRect(r, 0, true).union(
                table.getCellRect(r, model.getColumnCount() - 1, true));
            // Day lines outside the area being painted are skipped.
            if (clip != null && !clip.intersects(rect))
                continue;
            g.setColor(getBgDaySplitter().getColor());
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            g.setColor(table.getForeground());
            g.setFont(table.getFont().deriveFont(java.awt.Font.BOLD));
            // The baseline sits the font's descent plus one pixel above the bottom of the row.
            g.drawString(formatDate(row.day, DateFormat.FULL), rect.x + 4,
                rect.y + rect.height - g.getFontMetrics().getDescent() - 1);
        }
    }

    /** Whether this plug-in marks the program. */
    static boolean isMarked(Program p) {
        Marker[] markers = p.getMarkerArr();
        for (int i = 0; i < markers.length; i++) {
            // A marker counts only if its id equals this plug-in's id.
            if (DalnoVan.getInstance().getId().equals(markers[i].getId()))
                return true;
        }
        return false;
    }

    /** The background of a row in the settings' colours. */
    Color getRowBackground(int r, boolean selected) {
        Program p = ((Row) rows.get(r)).program;
        // Order of precedence: day line, then selection (its marked variant if the program is
        // marked), then running, then marked, then default. A selected running program therefore
        // shows the selection colour.
        if (p == null)
            return getBgDaySplitter().getColor();
        boolean marked = isMarked(p);
        if (selected)
            return (marked ? getBgSelectionMarker() : getBgSelection()).getColor();
        if (p.isOnAir())
            return getBgRunning().getColor();
        return (marked ? getBgMarker() : getBgDefault()).getColor();
    }

    /** Text cells and the row of mark icons, on the row's background. */
    class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                boolean hasFocus, int r, int col) {
            Icon icon = null;
            if (value instanceof Icon[]) {
                // An icon array is drawn as one IconRow, and the cell's text is blanked.
                icon = new IconRow((Icon[]) value);
                value = "";
            }
            super.getTableCellRendererComponent(t, value, isSelected, hasFocus, r, col);
            setIcon(icon);
            setBackground(getRowBackground(r, isSelected));
            // The foreground is set back to the table's, also on selected rows.
            setForeground(t.getForeground());
            return this;
        }
    }

    /** Icons side by side. */
    static class IconRow implements Icon {
        final Icon[] icons;

        IconRow(Icon[] icons) {
            this.icons = icons;
        }

        public int getIconWidth() {
            int w = 0;
            for (int i = 0; i < icons.length; i++)
                w += icons[i].getIconWidth() + 1;
            return w;
        }

        public int getIconHeight() {
            int h = 0;
            for (int i = 0; i < icons.length; i++)
                h = Math.max(h, icons[i].getIconHeight());
            // The height of the tallest icon; an empty row measures 0 by 0.
            return h;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i < icons.length; i++) {
                icons[i].paintIcon(c, g, x, y);
                // Advances by the same width plus one pixel that getIconWidth counts.
                x += icons[i].getIconWidth() + 1;
            }
        }
    }
}
