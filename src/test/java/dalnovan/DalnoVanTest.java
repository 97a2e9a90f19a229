/*
 * Drives the DalnoVan plug-in through the calls the host makes. Before each test, a host is set up
 * on a temporary folder with two programs on one registered channel, and the plug-in is started
 * with empty settings. After each test, all windows are closed. Context-menu actions are found by
 * the start of their name and are invoked directly. Results are read from the programs' marking
 * plug-ins, from the plug-in's first filter and plug-in tree, and from the rule tree in the static
 * DalnoVan.root, which a restart replaces. The tests cover saving and restoring, mark and hide
 * modes, blacklists, rules that share a program, broken rule files, tree rebuilds on the event
 * thread, and image preparation.
 */
package dalnovan;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

import dalnovan.data.RuleNode;
import dalnovan.list.ListFrame;
import dalnovan.util.TMarkUtilities;
import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.PluginManager;
import devplugin.PluginTreeNode;
import devplugin.Program;
import tvbrowser.core.filters.FilterComponent;

/** The plug-in as the host drives it. */
public class DalnoVanTest {

    /**
     * Each test gets a new empty folder as the host's user directory, so a rules.xml written by
     * one test is never read by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The programs start at minutes after midnight on this day: 20 * 60 = 1200 is 20:00 for Alpha,
     * and 21 * 60 is 21:00 for Beta.
     */
    private static final Date DAY = new Date(2030, 5, 1);
    private Channel channel;
    private PluginManager pm;
    private DalnoVan plugin;
    private Program a, b;

    @Before
    public void setUp() throws Exception {
        channel = new Channel(this, new ChannelGroup("g"), "de", "ch1", "Channel One");
        Channel.register(channel);
        plugin = start(new Properties());
    }

    @After
    public void tearDown() {
        // Without this, the window scans in later tests could find a list frame, report frame or
        // error dialog left over from an earlier test.
        closeWindows();
    }

    /** A host with two programs starting the plug-in. */
    private DalnoVan start(Properties settings) {
        // Each call makes a new host on the same folder and new programs a and b. After a restart,
        // the checks therefore read the programs the new host knows, and the rules come only from
        // the saved rules.xml.
        pm = host(tmp.getRoot());
        a = program(channel, DAY, 20 * 60, 30, "Alpha", null);
        b = program(channel, DAY, 21 * 60, 30, "Beta", null);
        return TestPlugin.start(settings);
    }

    /**
     * Returns the first action whose name starts with prefix, or null when there is none. Names
     * look like mark: into "node", as the last test uses.
     */
    private Action action(Program p, String prefix) {
        for (Action act : plugin.getContextMenuActions(p))
            if (((String) act.getValue(Action.NAME)).startsWith(prefix))
                return act;
        return null;
    }

    /**
     * The tests expect one take out action for each rule that holds the program, for example 2
     * when two marking rules share it.
     */
    private int takeOutActions(Program p) {
        int n = 0;
        for (Action act : plugin.getContextMenuActions(p))
            if (((String) act.getValue(Action.NAME)).startsWith("take out"))
                n++;
        return n;
    }

    @Test
    public void firstStartMakesDefaultNodesAndNextStartRestoresRulesAndSettings() throws Exception {
        // With empty settings, the first start creates a marking favorites node and a hiding
        // garbage node as the default nodes.
        assertEquals("favorites", DalnoVan.root.getDefaultPositivNode().getTitle());
        assertEquals(dalnovan.data.Rule.MODE_ACTIVMARK, DalnoVan.root.getDefaultPositivNode().getMode());
        assertEquals("garbage", DalnoVan.root.getDefaultNegativNode().getTitle());
        assertEquals(dalnovan.data.Rule.MODE_ACTIVHIDE, DalnoVan.root.getDefaultNegativNode().getMode());

        action(a, "mark").actionPerformed(null);
        action(b, "hide").actionPerformed(null);
        DalnoVan.setUseMultipleFrames(true);
        // Deactivation writes rules.xml into the user directory, and storeSettings returns the
        // properties that the next start receives.
        plugin.onDeactivation();
        Properties settings = plugin.storeSettings();
        assertEquals("true", settings.getProperty("useMultipleFrames"));
        assertTrue(new File(pm.getUserDirectory(plugin), "rules.xml").isFile());

        DalnoVan old = plugin;
        // The restart reads both the settings and rules.xml, so Alpha is marked again and Beta is
        // still rejected by the filter.
        plugin = start(settings);
        assertNotSame(old, plugin);
        assertTrue(marked(a, plugin));
        assertFalse(plugin.getAvailableFilter()[0].accept(b));
        assertTrue(plugin.getAvailableFilter()[0].accept(a));
        assertEquals("favorites", DalnoVan.root.getDefaultPositivNode().getTitle());
        assertEquals("true", plugin.storeSettings().getProperty("useMultipleFrames"));
    }

    @Test
    public void positiveNodeMarksAndShowsProgramInPluginTree() throws Exception {
        action(a, "mark").actionPerformed(null);
        assertTrue(marked(a, plugin));
        assertTrue(Arrays.asList(a.getMarkerArr()).contains(plugin));
        assertNotNull(plugin.getMarkIcon());
        assertEquals(16, plugin.getMarkIcon().getIconWidth());
        // An empty task on the event thread waits until the tree update queued by the mark has
        // run.
        edt(() -> { });
        PluginTreeNode fav = null;
        for (PluginTreeNode n : plugin.getRootNode().getChildren())
            if (n.getTitle().equals("favorites"))
                fav = n;
        assertNotNull(fav);
        assertEquals(Arrays.asList(a), Arrays.asList(fav.getPrograms()));
        // The mark action is disabled once the program is already in the default positive node.
        assertFalse("already in", action(a, "mark").isEnabled());
    }

    @Test
    public void negativeNodeHidesThroughFilterAndComponentUntilTakenOut() throws Exception {
        action(a, "hide").actionPerformed(null);
        assertFalse(marked(a, plugin));
        assertFalse(plugin.getAvailableFilter()[0].accept(a));
        assertTrue(plugin.getAvailableFilter()[0].accept(b));
        // The filter component is made by reflection through its no-argument constructor and must
        // agree with the filter on the same program.
        FilterComponent fc = plugin.getAvailableFilterComponentClasses()[0].getDeclaredConstructor().newInstance();
        assertFalse(fc.accept(a));

        action(a, "take out").actionPerformed(null);
        assertTrue(plugin.getAvailableFilter()[0].accept(a));
        assertTrue(fc.accept(a));
        // After the program is taken out, no rule holds it, so no take out action is offered.
        assertEquals(0, takeOutActions(a));
    }

    @Test
    public void markSharedByTwoRulesStaysUntilBothLetGo() throws Exception {
        RuleNode other = node(DalnoVan.root, "other", dalnovan.data.Rule.MODE_ACTIVMARK);
        action(a, "mark").actionPerformed(null);
        // The match is added directly on the node, without going through the context menu.
        other.addMatch(a);
        assertEquals(2, takeOutActions(a));

        // The first take out frees only one rule, and the mark stays while the other rule still
        // holds the program.
        action(a, "take out").actionPerformed(null);
        assertTrue(marked(a, plugin));
        assertEquals(1, takeOutActions(a));
        action(a, "take out").actionPerformed(null);
        assertFalse(marked(a, plugin));
    }

    @Test
    public void hideSharedByTwoRulesAndBlacklistInHideMode() throws Exception {
        RuleNode other = node(DalnoVan.root, "junk", dalnovan.data.Rule.MODE_ACTIVHIDE);
        RuleNode garbage = DalnoVan.root.getDefaultNegativNode();
        garbage.addMatch(a);
        other.addMatch(a);
        // Removing the program from garbage leaves it hidden, because the junk rule still hides
        // it.
        garbage.removeMatch(a);
        assertFalse("still hidden by the other rule", plugin.getAvailableFilter()[0].accept(a));

        // A blacklist entry in a hiding rule lets the program through the filter. Removing the
        // entry by a ProgramDesc hides the program again.
        other.addBlackList(a);
        assertTrue(plugin.getAvailableFilter()[0].accept(a));
        other.removeBlackList(new dalnovan.data.ProgramDesc(a));
        assertFalse(plugin.getAvailableFilter()[0].accept(a));
    }

    @Test
    public void blacklistInMarkModeUnmarksOnceAndBack() throws Exception {
        RuleNode fav = DalnoVan.root.getDefaultPositivNode();
        fav.addMatch(a);
        // In a marking rule, a blacklist entry removes the mark and the take out action. Removing
        // the entry brings the mark back.
        fav.addBlackList(a);
        assertFalse(marked(a, plugin));
        assertEquals(0, takeOutActions(a));
        fav.removeBlackList(new dalnovan.data.ProgramDesc(a));
        assertTrue(marked(a, plugin));
    }

    @Test
    public void buttonOpensProgramList() throws Exception {
        // The button action runs on the event thread and this call waits for it. The following
        // empty task lets the frame finish showing before the scan.
        SwingUtilities.invokeAndWait(() -> plugin.getButtonAction().actionPerformed(null));
        edt(() -> { });
        boolean shown = false;
        for (Window w : Window.getWindows())
            shown |= w instanceof ListFrame && w.isShowing();
        assertTrue(shown);
    }

    @Test
    public void forceMarkRestoresLostMarksAndVerboseShowsReport() throws Exception {
        action(a, "mark").actionPerformed(null);
        // The mark is dropped in the host without the plug-in knowing. A full remark with a null
        // stream puts it back without a report.
        a.unmark(plugin); // lost in the host
        plugin.startFullRemark(null);
        assertTrue(marked(a, plugin));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // With a stream, the report names the program and is also shown in a frame titled verbose
        // mark report.
        plugin.startFullRemark(baos);
        assertTrue(marked(a, plugin));
        assertTrue(baos.toString().contains("Alpha"));
        edt(() -> { });
        JFrame report = null;
        for (Window w : Window.getWindows())
            if (w instanceof JFrame && w.isShowing() && "verbose mark report".equals(((JFrame) w).getTitle()))
                report = (JFrame) w;
        assertNotNull(report);
    }

    @Test
    public void brokenImportChangesNothing() throws Exception {
        action(a, "mark").actionPerformed(null);
        action(b, "mark").actionPerformed(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DalnoVan.root.xmlExport(out);
        String xml = out.toString("ISO-8859-1").trim();
        // Cutting the text before its last closing tag leaves XML without its end; for example,
        // <r><a/></r> becomes <r><a/>. ISO-8859-1 keeps the bytes the same when they are turned
        // into text and back.
        byte[] broken = xml.substring(0, xml.lastIndexOf("</")).getBytes("ISO-8859-1");
        // Beta is taken out after the broken copy is made, so the broken bytes still hold Beta
        // while the saved export no longer does.
        action(b, "take out").actionPerformed(null);
        out.reset();
        DalnoVan.root.xmlExport(out);
        String rules = out.toString("ISO-8859-1");

        RuleNode tmpNode = new RuleNode();
        try {
            // The import goes into a new node outside the tree. The checks after it show that the
            // failed parse left the exported rules and both marks as they were.
            tmpNode.xmlImportStream(new DalnoVan.ImportRef(plugin, false), new ByteArrayInputStream(broken));
            fail("broken file parsed");
        } catch (SAXException expected) {
        }
        out.reset();
        DalnoVan.root.xmlExport(out);
        assertEquals(rules, out.toString("ISO-8859-1"));
        assertTrue(marked(a, plugin));
        assertFalse(marked(b, plugin));
    }

    @Test
    public void brokenRulesFileIsReportedAndItsMarksDropped() throws Exception {
        action(a, "mark").actionPerformed(null);
        plugin.onDeactivation();
        File f = new File(pm.getUserDirectory(plugin), "rules.xml");
        String xml = new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1").trim();
        try (FileWriter w = new FileWriter(f)) {
            // The file on disk is cut between deactivation and activation, so the next activation
            // reads a truncated rules.xml.
            w.write(xml.substring(0, xml.lastIndexOf("</")));
        }
        plugin.onActivation();
        edt(() -> { });
        // The failed load shows a dialog titled Error, creates the default nodes again, and does
        // not restore Alpha's mark.
        assertTrue(errorShown());
        assertEquals("garbage", DalnoVan.root.getDefaultNegativNode().getTitle());
        assertFalse(marked(a, plugin));
        assertEquals(0, takeOutActions(a));
    }

    @Test
    public void startOnMarkingRulesRebuildsTreeOnceOnEventThread() throws Exception {
        action(a, "mark").actionPerformed(null);
        action(b, "mark").actionPerformed(null);
        plugin.onDeactivation();
        edt(() -> { });
        // A synchronized list, because the change listener may be called from any thread.
        final java.util.List<Boolean> onEdt = new java.util.Vector<Boolean>();
        plugin = new DalnoVan();
        // The listener is added before activation, so it records every tree change that activation
        // makes. A change made off the event thread would put false in the list.
        plugin.getRootNode().addChangeListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
        plugin.onActivation();
        edt(() -> { });
        assertTrue("rebuilt on the event thread only", !onEdt.isEmpty() && !onEdt.contains(false));
        PluginTreeNode fav = plugin.getRootNode().getChildren().get(0);
        assertEquals("favorites", fav.getTitle());
        assertEquals(2, plugin.getRootNode().getChildren().size());
        // The favorites node comes first in the tree, holding both programs in the order they were
        // marked.
        assertEquals(Arrays.asList(a, b), Arrays.asList(fav.getPrograms()));
    }

    @Test
    public void defaultNodeChangeAloneIsSaved() throws Exception {
        plugin.onDeactivation();
        plugin = start(new Properties());
        // Only the default positive node changes before deactivation, and the restart shows that
        // this change alone was saved.
        DalnoVan.root.setDefaultPositivNode(DalnoVan.root);
        plugin.onDeactivation();
        plugin = start(new Properties());
        assertSame(DalnoVan.root, DalnoVan.root.getDefaultPositivNode());
    }

    @Test
    public void contextMenuWordFollowsWhatTheNodeDoes() throws Exception {
        RuleNode garbage = DalnoVan.root.getDefaultNegativNode();
        // Garbage, a hiding node, becomes the positive default, and the root becomes the negative
        // default. The tests then expect mark for the root and hide for garbage, so each word
        // follows the node's own mode, not its default slot.
        DalnoVan.root.setDefaultNegativNode(DalnoVan.root);
        DalnoVan.root.setDefaultPositivNode(garbage);
        assertNull(action(a, "hide: into \"" + plugin.getName()));
        action(a, "mark: into \"" + plugin.getName()).actionPerformed(null);
        assertTrue(marked(a, plugin));
        action(b, "hide: into \"" + garbage.getPath(DalnoVan.root)).actionPerformed(null);
        assertFalse(plugin.getAvailableFilter()[0].accept(b));
    }

    /** An image that is done only when the test says so. */
    static class SlowImage implements ImageProducer {
        /**
         * The last consumer that was given; finish tells it that the image is complete.
         */
        ImageConsumer consumer;
        final Image image = Toolkit.getDefaultToolkit().createImage(this);
        public void addConsumer(ImageConsumer c) { consumer = c; }
        public boolean isConsumer(ImageConsumer c) { return consumer == c; }
        public void removeConsumer(ImageConsumer c) {}
        /**
         * Reports a size of 1 by 1 but sends no pixels, so the image stays incomplete until finish
         * is called.
         */
        public void startProduction(ImageConsumer c) { consumer = c; c.setDimensions(1, 1); }
        public void requestTopDownLeftRightResend(ImageConsumer c) {}
        void finish() { consumer.imageComplete(ImageConsumer.STATICIMAGEDONE); }

        /**
         * Starts TMarkUtilities.prepare on a daemon thread and polls every 5 ms until that thread
         * waits or ends, so the image is finished only once prepare is blocked. As a daemon, a
         * thread that never ends does not keep the JVM running.
         */
        Thread prepare() throws InterruptedException {
            Thread t = new Thread(() -> TMarkUtilities.prepare(image));
            t.setDaemon(true);
            t.start();
            while (t.isAlive() && t.getState() != Thread.State.WAITING)
                Thread.sleep(5);
            return t;
        }
    }

    @Test
    public void preparingWaitsForItsOwnImageOnly() throws Exception {
        // These local images hide the program fields a and b.
        SlowImage a = new SlowImage(), b = new SlowImage();
        Thread ta = a.prepare(), tb = b.prepare();
        // Only b is finished: tb must end within 2 s, while ta must still be waiting after 300 ms,
        // until a is finished too.
        b.finish();
        tb.join(2000);
        ta.join(300);
        assertFalse(tb.isAlive());
        assertTrue(ta.isAlive());
        a.finish();
        ta.join(2000);
        assertFalse(ta.isAlive());
    }
}
