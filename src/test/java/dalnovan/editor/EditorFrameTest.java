/*
 * Tests the rule editor window on the event thread, through edt calls. It covers how the tree
 * shows rules and default nodes, how the config panel renames a rule and switches its mode, and
 * the new, delete and default buttons. It also checks that the tree follows changes made outside
 * the editor. open clicks a rule's open button and takes the last frame in openFrames as the
 * window under test.
 */
package dalnovan.editor;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.Test;

import dalnovan.DalnoVan;
import dalnovan.data.MainRuleNode;
import dalnovan.data.ProgramDesc;
import dalnovan.data.Rule;
import dalnovan.data.RuleNode;
import devplugin.Program;

public class EditorFrameTest extends EditorTestBase {

    EditorFrame frame;

    private void open(Rule rule) throws Exception {
        // The click runs on the event thread; with multiple frames off it reuses any open editor,
        // which is why openFrames.lastElement is read after it.
        edt(() -> EditorFrame.getOpenFrameButton(rule, false).doClick());
        frame = (EditorFrame) EditorFrame.openFrames.lastElement();
    }

    /**
     * Reads the title of the i-th child of parent from the tree's model.
     */
    private String child(Object parent, int i) {
        return ((Rule) frame.tree.getModel().getChild(parent, i)).getTitle();
    }

    @Test
    public void treeShowsRulesAndDefaults() throws Exception {
        open(null);
        MainRuleNode root = DalnoVan.root;
        assertSame(root, frame.tree.getModel().getRoot());
        assertEquals("favorites", child(root, 0));
        assertEquals("garbage", child(root, 1));
        assertTrue(EditorFrame.label(root.getDefaultPositivNode()).endsWith("default positive"));
        assertTrue(EditorFrame.label(root.getDefaultNegativNode()).endsWith("default negative"));
        // with multiple frames off the same window comes up, showing the rule asked for
        open(root.getDefaultNegativNode());
        assertEquals(1, EditorFrame.openFrames.size());
        assertSame(root.getDefaultNegativNode(), frame.config.rule);
    }

    @Test
    public void configTitleResortsKeepingMarksAndModeActsAtOnce() throws Exception {
        RuleNode fav = DalnoVan.root.getDefaultPositivNode();
        Program p = program(null);
        fav.addMatch(p);
        open(fav);
        RuleConfig config = frame.config;
        // Posting the action event commits the typed title, just as Enter would.
        edt(() -> {
            config.title.setText("zapped");
            config.title.postActionEvent();
        });
        // An empty edt call lets the events queued by the rename run before the checks.
        edt(() -> {});
        // After the rename "garbage" sorts ahead of "zapped", and p stays marked.
        assertEquals("garbage", child(DalnoVan.root, 0));
        assertEquals("zapped", child(DalnoVan.root, 1));
        assertTrue(marked(p));
        assertSame("the renamed node stays selected", fav, frame.getSelectedRule());
        // The rename keeps the same config panel instead of rebuilding it.
        assertSame(config, frame.config);

        // Hide acts at once: the program loses its mark and counts as hidden.
        edt(() -> config.hide.doClick());
        assertEquals(Rule.MODE_ACTIVHIDE, fav.getMode());
        assertFalse(marked(p));
        assertTrue(DalnoVan.isHidden(new ProgramDesc(p)));
        // Clearing activ leaves an inactive hide, so the program no longer counts as hidden.
        edt(() -> config.activ.doClick());
        assertEquals("inactive hide", Rule.MODE_HIDE, fav.getMode());
        assertFalse(DalnoVan.isHidden(new ProgramDesc(p)));
        // none, then mark, then activ must end in an active mark, and p is marked again.
        edt(() -> config.none.doClick());
        edt(() -> config.mark.doClick());
        edt(() -> config.activ.doClick());
        assertEquals(Rule.MODE_ACTIVMARK, fav.getMode());
        assertTrue(marked(p));
    }

    @Test
    public void newDeleteAndDefaultNodes() throws Exception {
        MainRuleNode root = DalnoVan.root;
        RuleNode fav = root.getDefaultPositivNode();
        open(fav);
        // The new rule goes under the selected node, fav, with the title "new rule".
        edt(() -> frame.newBtn.doClick());
        RuleNode n = (RuleNode) frame.getSelectedRule();
        assertSame("under the selected node", fav, n.getParent());
        assertEquals("new rule", n.getTitle());
        edt(() -> frame.negativBtn.doClick());
        assertSame(n, root.getDefaultNegativNode());
        Program p = program(null);
        n.addMatch(p);
        assertTrue(marked(p));

        // Answering No keeps the rule in place.
        Thread t = answer(JOptionPane.class, o -> o.setValue(JOptionPane.NO_OPTION));
        edt(() -> frame.deleteBtn.doClick());
        t.join();
        assertSame(fav, n.getParent());
        // Answering Yes removes the rule and its marks; the default negative falls back to root
        // and the selection goes back to the parent.
        t = answer(JOptionPane.class, o -> o.setValue(JOptionPane.YES_OPTION));
        edt(() -> frame.deleteBtn.doClick());
        t.join();
        assertTrue(fav.getChildren().isEmpty());
        assertFalse("its marks go with it", marked(p));
        assertSame("root is default again", root, root.getDefaultNegativNode());
        assertSame(fav, frame.getSelectedRule());
        edt(() -> frame.positivBtn.doClick());
        assertSame(fav, root.getDefaultPositivNode());
    }

    @Test
    public void treeFollowsChangesMadeElsewhere() throws Exception {
        MainRuleNode root = DalnoVan.root;
        RuleNode extra = new RuleNode();
        extra.setTitle("extra");
        open(null);
        Program p = program(null);
        edt(() -> {
            // The first context menu action puts p into the default positive node, whose label
            // then shows the count "(1)".
            plugin.getContextMenuActions(p)[0].actionPerformed(null);
            root.add(extra);
        });
        edt(() -> frame.select(extra));
        assertEquals("favorites (1) - default positive", EditorFrame.label(root.getDefaultPositivNode()));
        // Root, favorites, garbage and extra make four rows.
        assertEquals("root and three nodes", 4, frame.tree.getRowCount());
        assertSame(extra, frame.config.rule);
        // Removing the rule from outside must drop a row and clear the config that was showing it.
        edt(() -> extra.remove());
        edt(() -> {});
        assertEquals(3, frame.tree.getRowCount());
        assertNull("the removed rule's config goes", frame.config);
        // Disposing the frame takes it out of openFrames.
        edt(() -> frame.dispose());
        assertTrue(EditorFrame.openFrames.isEmpty());
    }
}
