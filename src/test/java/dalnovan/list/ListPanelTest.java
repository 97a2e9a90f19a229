/*
 * Drives the program list panel against a temporary host. setUp registers a channel and adds five
 * programs spread over today and the next two days, then calls start with empty settings. It files
 * two programs into the default positive rule and two into the default negative rule, and sets the
 * date style, quick-info trigger and clipboard pattern before it builds the panel inside edt. Each
 * test reads the table through rowTitles and row, or drives the panel's actions, and checks
 * titles, cells, colours, tool tips, clipboard text and the count of open list frames.
 */
package dalnovan.list;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalnovan.DalnoVan;
import dalnovan.data.ProgramDetailProperty;
import dalnovan.data.RuleNode;
import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Program;
import devplugin.ProgramFieldType;
import selrenex.tvbutilities.gui.ColoredFont;
import tvbrowser.SampleProgram;

/** The program list as a user meets it. */
public class ListPanelTest {

    /**
     * Each test gets a fresh folder, which setUp hands to host.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is read once when the class loads, and every program date is TODAY or one or two days
     * after it.
     */
    private static final Date TODAY = Date.getCurrentDate();
    private Channel channel = new Channel(this, new ChannelGroup("g"), "de", "lc", "List Channel");
    private RuleNode fav, garbage;
    /**
     * loose goes to the host but into no rule in setUp, so it stays out of the list until a test
     * files it.
     */
    private Program running, early, late, next, loose;
    private ListPanel panel;

    @Before
    public void setUp() throws Exception {
        Channel.register(channel);
        host(tmp.getRoot());
        Calendar now = Calendar.getInstance();
        // The start is one minute before now, and never below 0 just after midnight. At 14:30 that
        // is 14*60+30-1 = 869, or 14:29, so with add's 60 minutes the program has begun and not
        // ended.
        running = add(TODAY, Math.max(0, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 1), "Running");
        // late is added before early on the same day, so the expected order Early, Late comes from
        // sorting by start time, not from insertion order.
        late = add(TODAY.addDays(1), 20 * 60 + 15, "Late");
        early = add(TODAY.addDays(1), 8 * 60, "Early");
        next = add(TODAY.addDays(2), 10 * 60, "Next");
        loose = add(TODAY.addDays(2), 11 * 60, "Loose");
        start(new Properties());
        // The rule nodes are read from DalnoVan.root only after start has run.
        fav = DalnoVan.root.getDefaultPositivNode();
        garbage = DalnoVan.root.getDefaultNegativNode();
        // fav ends up with late and next, garbage with early and running, and loose is in neither.
        fav.addMatch(late);
        fav.addMatch(next);
        garbage.addMatch(early);
        garbage.addMatch(running);
        // The day lines expected by rowTitles exist only in this style.
        ListPanel.getDateStyle().setInt(ListPanel.DATESTYLE_ASLINE);
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_SHIFT);
        // The doubled backslash puts a literal \n into the pattern, and the copy test expects it
        // to come out as a line break, as in "Late 20:15\n".
        ListPanel.getClipboardParser().set("{title} {start_time}\\n");
        // The panel is built last, so it starts with all the settings above.
        edt(() -> panel = new ListPanel());
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            panel.close();
            closeWindows();
        });
        edt(() -> { });
    }

    /**
     * Every test program runs 60 minutes on the one registered channel.
     */
    private SampleProgram add(Date day, int start, String title) {
        return program(channel, day, start, 60, title, null);
    }

    /**
     * Appends '|' after each row's title. Day lines have empty titles, so
     * "|Running||Early|Late||Next|" reads as: day line, Running, day line, Early, Late, day line,
     * Next.
     */
    private String rowTitles() throws Exception {
        StringBuilder sb = new StringBuilder();
        edt(() -> {
            for (int r = 0; r < panel.table.getRowCount(); r++)
                sb.append(panel.table.getValueAt(r, ListPanel.COL_TITLE)).append('|');
        });
        return sb.toString();
    }

    /**
     * Matches by title only, so test titles must be unique; gives -1 when no row has that title.
     */
    private int row(Program p) {
        for (int r = 0; r < panel.table.getRowCount(); r++)
            if (p.getTitle().equals(panel.table.getValueAt(r, ListPanel.COL_TITLE)))
                return r;
        return -1;
    }

    @Test
    public void listShowsTheRulesProgramsInTimeOrderWithDateStyleAndColours() throws Exception {
        // day lines (empty title) start each day; the loose program is in no rule
        assertEquals("|Running||Early|Late||Next|", rowTitles());
        int r = row(late);
        assertEquals("20:15", panel.table.getValueAt(r, ListPanel.COL_TIME));
        assertEquals("List Channel", panel.table.getValueAt(r, ListPanel.COL_CHANNEL));
        assertEquals(fav.getTitle(), panel.table.getValueAt(r, ListPanel.COL_RULE));
        assertEquals(garbage.getTitle(), panel.table.getValueAt(row(early), ListPanel.COL_RULE));
        // late sits in fav, so its marks cell holds the plug-in's mark icon; early, in garbage,
        // gets an empty array.
        Object[] icons = (Object[]) panel.table.getValueAt(r, ListPanel.COL_MARKS);
        assertSame(DalnoVan.getInstance().getMarkIcon(), icons[0]);
        assertEquals(0, ((Object[]) panel.table.getValueAt(row(early), ListPanel.COL_MARKS)).length);

        // Row 0 is the first day line.
        assertEquals(ListPanel.getBgDaySplitter().getColor(), panel.getRowBackground(0, false));
        assertEquals(ListPanel.getBgRunning().getColor(), panel.getRowBackground(row(running), false));
        // A marked row keeps the marker colour whether selected or not, in its own selected
        // variant; the unmarked early row falls back to the default and selection colours.
        assertEquals(ListPanel.getBgMarker().getColor(), panel.getRowBackground(r, false));
        assertEquals(ListPanel.getBgSelectionMarker().getColor(), panel.getRowBackground(r, true));
        assertEquals(ListPanel.getBgDefault().getColor(), panel.getRowBackground(row(early), false));
        assertEquals(ListPanel.getBgSelection().getColor(), panel.getRowBackground(row(early), true));

        // With the date in the time column the day lines go away, and each time cell gets the
        // short date in front of the time.
        ListPanel.getDateStyle().setInt(ListPanel.DATESTYLE_INTIMECOL);
        assertEquals("Running|Early|Late|Next|", rowTitles());
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(late.getDate().getCalendar().getTime())
                + " 20:15", panel.table.getValueAt(row(late), ListPanel.COL_TIME));
        ListPanel.getDateStyle().setInt(ListPanel.DATESTYLE_NONE);
        // Its result is ignored; the call only passes through edt before the time cell is read.
        rowTitles();
        assertEquals("20:15", panel.table.getValueAt(row(late), ListPanel.COL_TIME));
    }

    @Test
    public void quickInfoShowsTheChosenFieldsInTheirFonts() throws Exception {
        // Start 0 puts this program at 00:00 today.
        SampleProgram p = add(TODAY, 0, "Quick");
        p.setTextField(ProgramFieldType.GENRE_TYPE, "Crime");
        p.setTextField(ProgramFieldType.SHORT_DESCRIPTION_TYPE, "Short");
        p.setTextField(ProgramFieldType.DESCRIPTION_TYPE, "Long");
        ProgramDetailProperty fields = new ProgramDetailProperty(null, "q", null);
        fields.setShown(ProgramFieldType.SHORT_DESCRIPTION_TYPE, false);
        fields.setFont(ProgramFieldType.GENRE_TYPE,
                new ColoredFont(new Font("Serif", Font.ITALIC, 17), Color.RED, Color.YELLOW));
        StyleContext sc = new StyleContext();
        DefaultStyledDocument doc = new DefaultStyledDocument(sc);
        // "old" is missing from the expected text, so createQuickInfo replaces what the document
        // held.
        doc.insertString(0, "old", null);

        ListPanel.createQuickInfo(fields, p, doc, sc);

        // shown by default: title, episode (unset, left out), genre; short description hidden
        assertEquals("Quick\nCrime", doc.getText(0, doc.getLength()));
        assertTrue(StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
        // Offset 7 lies inside "Crime", which starts at 6, after "Quick" (0 to 4) and the line
        // break (5).
        AttributeSet genre = doc.getCharacterElement(7).getAttributes();
        assertEquals("Serif", StyleConstants.getFontFamily(genre));
        assertTrue(StyleConstants.isItalic(genre));
        assertEquals(17, StyleConstants.getFontSize(genre));
        assertEquals(Color.RED, StyleConstants.getForeground(genre));
        assertEquals(Color.YELLOW, StyleConstants.getBackground(genre));
    }

    @Test
    public void quickInfoTipFollowsTheTrigger() throws Exception {
        edt(() -> {
            // The table needs a size so that getCellRect gives real positions for the synthetic
            // mouse events.
            panel.table.setSize(600, 400);
            java.awt.Rectangle cell = panel.table.getCellRect(row(late), 2, true);
            // Both events hit the same point. setUp chose TRIGGER_SHIFT, so only the one with the
            // shift mask gets a tip.
            MouseEvent shift = new MouseEvent(panel.table, MouseEvent.MOUSE_MOVED, 0,
                    InputEvent.SHIFT_DOWN_MASK, cell.x + 2, cell.y + 2, 0, false);
            MouseEvent plain = new MouseEvent(panel.table, MouseEvent.MOUSE_MOVED, 0, 0,
                    cell.x + 2, cell.y + 2, 0, false);
            assertNull(panel.table.getToolTipText(plain));
            assertNotNull(panel.table.getToolTipText(shift));
            // The tip's first child is a JTextPane holding the quick info, which starts with the
            // program title.
            JToolTip tip = panel.table.createToolTip();
            assertTrue(((JTextPane) tip.getComponent(0)).getText().startsWith("Late"));
            // a day line has no quick info
            java.awt.Rectangle day = panel.table.getCellRect(0, 2, true);
            assertNull(panel.table.getToolTipText(new MouseEvent(panel.table, MouseEvent.MOUSE_MOVED,
                    0, InputEvent.SHIFT_DOWN_MASK, day.x + 2, day.y + 2, 0, false)));
        });
    }

    @Test
    public void triggerKeys() {
        // Each trigger wants its exact set of modifiers. ctrl|alt fails both TRIGGER_CTRL and
        // TRIGGER_ALT, and TRIGGER_ALTCTRL refuses ctrl alone.
        int ctrl = InputEvent.CTRL_DOWN_MASK, alt = InputEvent.ALT_DOWN_MASK;
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_CTRL);
        assertTrue(ListPanel.quickinfoWanted(ctrl));
        assertFalse(ListPanel.quickinfoWanted(ctrl | alt));
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_ALT);
        assertTrue(ListPanel.quickinfoWanted(alt));
        assertFalse(ListPanel.quickinfoWanted(ctrl | alt));
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_ALTCTRL);
        assertTrue(ListPanel.quickinfoWanted(ctrl | alt));
        assertFalse(ListPanel.quickinfoWanted(ctrl));
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_ALWAYS);
        assertTrue(ListPanel.quickinfoWanted(0));
        ListPanel.getQuickinfoTrigger().setInt(ListPanel.TRIGGER_NEVER);
        assertFalse(ListPanel.quickinfoWanted(InputEvent.SHIFT_DOWN_MASK));
    }

    @Test
    public void copiesTheSelectedProgramsAndAWrongFormatCopiesNothing() throws Exception {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        edt(() -> {
            // The interval from Late (row 4) to Next (row 6) takes in the day line at row 5, yet
            // only two lines are copied, so day lines add nothing to the clipboard.
            panel.table.addRowSelectionInterval(row(late), row(next));
            panel.getCopyAction().actionPerformed(null);
        });
        assertEquals("Late 20:15\nNext 10:00\n", cb.getData(DataFlavor.stringFlavor));

        // The clipboard is preset so that an unchanged "before" shows the failed copy wrote
        // nothing.
        cb.setContents(new StringSelection("before"), null);
        // {nope} is not a field the parser knows.
        ListPanel.getClipboardParser().set("{title} {nope}");
        edt(() -> panel.getCopyAction().actionPerformed(null));
        assertEquals("before", cb.getData(DataFlavor.stringFlavor));
        assertNull(ListPanel.createClipboardString(panel, new Program[] { late }));
        assertTrue(errorShown());
    }

    @Test
    public void followsProgramsPutIntoAndTakenOutOfRules() throws Exception {
        // late is selected first so the test can check that the selection survives the list being
        // rebuilt.
        edt(() -> panel.table.addRowSelectionInterval(row(late), row(late)));
        Action[] actions = DalnoVan.getInstance().getContextMenuActions(loose);
        // The first context action files loose into a rule, and it shows up after Next on the
        // third day.
        actions[0].actionPerformed(null);
        assertEquals("|Running||Early|Late||Next|Loose|", rowTitles());
        assertEquals(late, panel.getSelectedPrograms()[0]);

        actions = DalnoVan.getInstance().getContextMenuActions(loose);
        // The last context action takes loose out again.
        actions[actions.length - 1].actionPerformed(null);
        assertEquals("|Running||Early|Late||Next|", rowTitles());

        // Removing garbage drops early and running, and also today's day line, because running was
        // today's only program.
        garbage.remove(false);
        assertEquals("|Late||Next|", rowTitles());
    }

    @Test
    public void listButtonRaisesTheOneWindowOrOpensAnother() throws Exception {
        // Multiple frames are off here, so the second click raises the open frame instead of
        // opening another one.
        DalnoVan.setUseMultipleFrames(false);
        edt(() -> {
            ListFrame.getOpenFrameButton().doClick();
            ListFrame.getOpenFrameButton().doClick();
        });
        assertEquals(1, ListFrame.openFrames.size());
        DalnoVan.setUseMultipleFrames(true);
        edt(() -> ListFrame.getOpenFrameButton().doClick());
        assertEquals(2, ListFrame.openFrames.size());
        edt(() -> ((ListFrame) ListFrame.openFrames.get(0)).dispose());
        edt(() -> { });
        assertEquals(1, ListFrame.openFrames.size());
        // The flag is reset because it is shared with the other tests.
        DalnoVan.setUseMultipleFrames(false);
    }
}
