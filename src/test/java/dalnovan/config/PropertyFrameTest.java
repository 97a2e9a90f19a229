/*
 * Drives the plug-in's settings frame end to end, on one plug-in that is started once for the
 * whole class in a temporary settings folder. Each test opens the frame through
 * DalnoVan.showProperties and edits controls on one of its six tabs. It then presses "save
 * changes" or "close" and checks the plug-in's static settings. Modal choosers and option panes
 * are answered by lambdas given to answer, and the returned thread is joined after the click that
 * opens them. Settings saved by one test stay in place for the tests after it, so tests read the
 * current value first and then expect it to flip.
 */
package dalnovan.config;

import static dalnovan.TestPlugin.*;
import static devplugin.ProgramFieldType.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.text.*;

import org.junit.*;

import dalnovan.DalnoVan;
import dalnovan.data.*;
import dalnovan.list.ListPanel;
import devplugin.*;
import selrenex.tvbutilities.gui.ColorButton;
import selrenex.tvbutilities.gui.FontChooserPanel;
import selrenex.tvbutilities.help.TVBUtilitiesHelpPanel;

public class PropertyFrameTest {
    /**
     * Shared by every test: host is given this folder, and the export test writes its rules.xml
     * here.
     */
    static File dir;

    /**
     * Runs once, so every test works on the same started plug-in rather than a fresh one.
     */
    @BeforeClass
    public static void plugin() throws Exception {
        dir = Files.createTempDirectory("settings").toFile();
        host(dir);
        start(new Properties());
    }

    /**
     * Runs both before and after each test: hints are switched off, every window is closed and
     * PropertyPanel's pending changes are dropped, so no frame or unsaved edit carries over into
     * the next test.
     */
    @Before
    @After
    public void closeAll() {
        DalnoVan.getShowHintsProperty().set(false);
        closeWindows();
        PropertyPanel.resetChanges();
    }

    /**
     * Only a showing frame is returned, which skips disposed frames that Window.getWindows still
     * lists; if none is found the AssertionError fails the test.
     */
    static PropertyFrame open() {
        DalnoVan.showProperties();
        for (Window w : Window.getWindows())
            if (w instanceof PropertyFrame && w.isShowing())
                return (PropertyFrame) w;
        throw new AssertionError();
    }

    /**
     * Selects the tab as well as returning it, because the hints test depends on which tab is
     * selected; the first JTabbedPane found in the frame is taken as the frame's tab pane.
     */
    static Component tab(PropertyFrame f, int i) {
        JTabbedPane tp = find(f, JTabbedPane.class).get(0);
        tp.setSelectedIndex(i);
        return tp.getComponentAt(i);
    }

    /**
     * Sets the value of the JOptionPane that encloses c, answering that dialog with the given
     * option.
     */
    static void pane(Component c, int value) {
        ((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, c)).setValue(value);
    }

    @Test
    public void allSixTabsOpenWithEveryControlBound() {
        PropertyFrame f = open();
        // per tab: buttons (with check and radio boxes), editors (and the preview), tables, combo boxes
        int[][] expected = { { 3, 0, 0, 0 }, { 9, 0, 0, 0 }, { 0, 1, 1, 1 }, { 3, 3, 0, 0 }, { 2, 1, 0, 0 }, { 4, 0, 0, 0 } };
        Class<?>[] kinds = { AbstractButton.class, JEditorPane.class, JTable.class, JComboBox.class };
        // Each kind is counted on each tab, and every control found must also be enabled.
        for (int i = 0; i < 6; i++)
            for (int k = 0; k < kinds.length; k++) {
                List<?> l = find(tab(f, i), kinds[k]);
                assertEquals("tab " + i + " " + kinds[k], expected[i][k], l.size());
                for (Object c : l)
                    assertTrue("tab " + i + " " + c, ((Component) c).isEnabled());
            }
    }

    /**
     * Answers the next file chooser by selecting file and approving it; the join makes the handler
     * finish before the caller asserts.
     */
    void chooseFile(PropertyFrame f, String btn, File file) throws Exception {
        Thread t = answer(JFileChooser.class, c -> { c.setSelectedFile(file); c.approveSelection(); });
        button(f, btn).doClick();
        t.join();
    }

    @Test
    public void generalMultipleFramesAndExportImport() throws Exception {
        PropertyFrame f = open();
        boolean multi = DalnoVan.getUseMultipleFrames();
        // The checkbox alone changes nothing; only "save changes" writes the flipped value back to
        // the plug-in.
        button(tab(f, 0), "use multiple frames").doClick();
        button(f, "save changes").doClick();
        assertEquals(!multi, DalnoVan.getUseMultipleFrames());

        RuleNode rule = new RuleNode();
        rule.setTitle("exported rule");
        DalnoVan.root.add(rule);
        File file = new File(dir, "rules.xml");
        chooseFile(f, "export", file);
        assertTrue(file.length() > 0);
        // The path must be gone before the import, so that finding it again afterwards proves the
        // import restored it.
        DalnoVan.root.remove(rule, false);
        assertNull(DalnoVan.root.getChildByPath("/exported rule"));
        chooseFile(f, "import", file);
        assertNotNull(DalnoVan.root.getChildByPath("/exported rule"));
    }

    @Test
    public void programTableColourAndDateStyleKeptBySave() throws Exception {
        PropertyFrame f = open();
        ColorButton b = find(tab(f, 1), ColorButton.class).get(0);
        Color old = ListPanel.getBgDefault().getColor();
        // Picking a colour updates only the button; ListPanel's default keeps the old colour until
        // the frame is saved.
        Thread t = answer(JColorChooser.class, c -> { c.setColor(Color.MAGENTA); pane(c, JOptionPane.OK_OPTION); });
        b.doClick();
        t.join();
        assertEquals(Color.MAGENTA, b.getColor());
        assertEquals(old, ListPanel.getBgDefault().getColor());
        // Cancelling the chooser must leave the colour picked before it in place.
        t = answer(JColorChooser.class, c -> pane(c, JOptionPane.CANCEL_OPTION));
        b.doClick();
        t.join();
        assertEquals(Color.MAGENTA, b.getColor());
        button(f, "date in the time column").doClick();
        button(f, "save changes").doClick();
        assertEquals(Color.MAGENTA, ListPanel.getBgDefault().getColor());
        // The saved colour is written as "(r,g,b,a)": magenta is red 255, green 0, blue 255, with
        // alpha 255.
        assertEquals("(255,0,255,255)", DalnoVan.getProperties().getProperty("list.bg.default", null));
        assertEquals(1, ListPanel.getDateStyle().getInt());
    }

    /**
     * Matches the field type's localized name against column 1 of each row and returns -1 when no
     * row has it.
     */
    static int row(JTable t, ProgramFieldType type) {
        for (int r = 0; r < t.getRowCount(); r++)
            if (type.getLocalizedName().equals(t.getValueAt(r, 1)))
                return r;
        return -1;
    }

    @Test
    public void quickInfoPreviewFollowsEditsAndSaveKeepsThem() throws Exception {
        PropertyFrame f = open();
        tab(f, 2);
        PropertyPanelQuickinfo q = f.panel.tabQuickinfo;
        JTable t = q.qif_table.getTable();
        JTextPane preview = q.quickinfoContent;
        DummyProgram d = new DummyProgram();
        // Column 0 is the shown flag: unticking genre removes the dummy program's genre text from
        // the preview at once, without saving.
        t.setValueAt(false, row(t, GENRE_TYPE), 0);
        assertFalse(preview.getText().contains(d.getTextField(GENRE_TYPE)));
        t.setValueAt(true, row(t, ACTOR_LIST_TYPE), 0);
        assertTrue(preview.getText().contains(d.getTextField(ACTOR_LIST_TYPE)));
        // Handles the font chooser: size 20, bold, red foreground, then "ok" in the chooser's
        // window.
        Thread chooser = answer(FontChooserPanel.class, p -> {
            find(p, JSpinner.class).get(0).setValue(20);
            button(p, "bold").doClick();
            Window w = SwingUtilities.getWindowAncestor(p);
            find(w, JColorChooser.class).get(0).setColor(Color.RED);
            button(w, "ok").doClick();
        });
        q.qif_table.chooseFont(row(t, ACTOR_LIST_TYPE));
        chooser.join();
        // Finds the actor text in the preview and reads the character attributes at that offset
        // from the sample document, which must carry the chosen font.
        int at = preview.getText().indexOf(d.getTextField(ACTOR_LIST_TYPE));
        AttributeSet a = q.qif_sampledoc.getCharacterElement(at).getAttributes();
        assertEquals(Color.RED, StyleConstants.getForeground(a));
        assertTrue(StyleConstants.isBold(a));
        assertEquals(20, StyleConstants.getFontSize(a));
        // The trigger combo's selected index is saved as the trigger's int value, so index 4 must
        // read back as 4.
        q.trigger_cb.setSelectedIndex(4);
        button(f, "save changes").doClick();
        ProgramDetailProperty saved = ListPanel.getQuickinfoFieldProperty();
        assertTrue(saved.isShown(ACTOR_LIST_TYPE));
        assertFalse(saved.isShown(GENRE_TYPE));
        assertEquals(Color.RED, saved.getFont(ACTOR_LIST_TYPE).getForeground());
        assertEquals(4, ListPanel.getQuickinfoTrigger().getInt());
    }

    /**
     * Builds a throw-away rule with two programs whose episode texts share number 3 but differ in
     * name, each on its own channel. Start minutes are 600 plus the text length, so 614 and 613.
     * It returns how many series the rule's episodes form under the episode pattern in force now.
     */
    static int groups() {
        RuleNode r = new RuleNode();
        for (String e : new String[] { "Folge 3: Alpha", "Folge 3: Beta" }) {
            Channel c = new Channel(new Object(), new ChannelGroup("g"), "de", "c", "C");
            r.addMatch(program(c, devplugin.Date.getCurrentDate(), 600 + e.length(), 30, "S", e));
        }
        return r.getSeriesDescription().getSeries().size();
    }

    @Test
    public void savedEpisodePatternsChangeGrouping() {
        PropertyFrame f = open();
        Component tab = tab(f, 3);
        // The third editor on the episode tab holds the episode patterns.
        JEditorPane lines = find(tab, JEditorPane.class).get(2);
        String dflt = lines.getText();
        assertEquals(2, groups());
        lines.setText("Folge *(ID).*");
        // An unsaved edit of the pattern must not change the grouping yet.
        assertEquals(2, groups());
        button(f, "save changes").doClick();
        assertEquals("Folge *(ID).*", SeriesDescription.getEpisodePattern().get());
        // Once saved, the pattern gives both programs the same id, so they group as one series.
        assertEquals(1, groups());
        // The third button on the tab puts the default pattern text back into the editor.
        find(tab, JButton.class).get(2).doClick();
        assertEquals(dflt, lines.getText());
        button(f, "save changes").doClick();
        assertEquals(2, groups());
    }

    @Test
    public void clipboardTestShowsTheSavedFormatOrAnErrorAndHelpOpens() throws Exception {
        PropertyFrame f = open();
        Component tab = tab(f, 4);
        // The clipboard format is saved first, because the test button reads the saved format and
        // not the editor's text.
        find(tab, JEditorPane.class).get(0).setText("{title}!");
        button(f, "save changes").doClick();
        String[] shown = new String[1];
        // The test button shows its result in a text area; the handler copies the text and
        // disposes that window.
        Thread t = answer(JTextArea.class, a -> { shown[0] = a.getText(); SwingUtilities.getWindowAncestor(a).dispose(); });
        button(tab, "test").doClick();
        t.join();
        assertEquals(Plugin.getPluginManager().getExampleProgram().getTitle() + "!", shown[0]);

        // An unknown placeholder must produce an error message instead of a result window.
        find(tab, JEditorPane.class).get(0).setText("{nonsense}");
        button(f, "save changes").doClick();
        button(tab, "test").doClick();
        assertTrue(errorShown());

        shown[0] = null;
        // Help is taken as open once a window holding a JTable comes up.
        t = answer(JTable.class, l -> { shown[0] = "help"; SwingUtilities.getWindowAncestor(l).dispose(); });
        button(tab, "help").doClick();
        t.join();
        assertEquals("help", shown[0]);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), for a showing window owned by the
     * frame whose help panel's editor shows the page for name; e keeps the last editor found, and
     * the assertion fails if the page never matches.
     */
    static void waitPage(PropertyFrame f, String name) throws Exception {
        URL url = DalnoVan.getHelpUrl(name);
        JEditorPane e = null;
        for (int n = 0; n < 100 && (e == null || !url.equals(e.getPage())); n++, Thread.sleep(50))
            for (Window w : f.getOwnedWindows())
                for (TVBUtilitiesHelpPanel p : find(w, TVBUtilitiesHelpPanel.class))
                    e = w.isShowing() ? find(p, JEditorPane.class).get(0) : e;
        assertEquals(url, e.getPage());
    }

    @Test
    public void resetCloseReopenAndHints() throws Exception {
        PropertyFrame f = open();
        boolean multi = DalnoVan.getUseMultipleFrames();
        AbstractButton box = button(tab(f, 0), "use multiple frames");
        AbstractButton verbose = button(tab(f, 5), "verbose");
        boolean wasVerbose = verbose.isSelected();
        // Both boxes are toggled on different tabs, so that Reset is shown to undo unsaved changes
        // across tabs.
        box.doClick();
        verbose.doClick();
        button(f, "Reset").doClick();
        assertEquals(multi, box.isSelected());
        assertEquals(wasVerbose, verbose.isSelected());

        box.doClick();
        // The handler records that the save question came up, then answers No, so the frame closes
        // without saving.
        boolean[] asked = new boolean[1];
        Thread t = answer(JOptionPane.class, p -> { asked[0] = true; p.setValue(JOptionPane.NO_OPTION); });
        button(f, "close").doClick();
        t.join();
        assertTrue(asked[0]);
        assertFalse(f.isDisplayable());
        assertEquals(multi, DalnoVan.getUseMultipleFrames());

        // The reopened frame must show the still-saved value, not the discarded click.
        f = open();
        box = button(tab(f, 0), "use multiple frames");
        assertEquals(multi, box.isSelected());
        box.doClick();
        // Answering Yes on close saves the pending change.
        t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        button(f, "close").doClick();
        t.join();
        assertEquals(!multi, DalnoVan.getUseMultipleFrames());

        f = open();
        button(f, "hints").doClick();
        // The hints window shows the page for the selected tab and changes page when another tab
        // is selected.
        waitPage(f, "hintsGeneralProperties.html");
        tab(f, 3);
        waitPage(f, "hintsEpisodeFilterProperties.html");
    }
}
