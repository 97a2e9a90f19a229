/*
 * Tests on a rule tree that change titles, import and merge, and hand new matches to receiving
 * plug-ins. Each test builds nodes under the fixture's root and checks marking through the
 * fixture's marked helper.
 */
package dalnovan.data;

import static dalnovan.TestPlugin.node;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;

import org.junit.Test;

import dalnovan.DalnoVan;
import devplugin.PluginAccess;
import devplugin.Program;

/** Rules marking, hiding and moving in the tree. */
public class RuleTreeTest extends DataFixture {

    @Test
    public void newTitleResortsAndKeepsMarksRemoveTakesThem() {
        Program p = program(600, null), q = program(700, null);
        RuleNode zeta = node(root, "zeta", Rule.MODE_ACTIVMARK);
        node(zeta, "child", Rule.MODE_ACTIVMARK).addMatch(q);
        zeta.addMatch(p);
        // Renaming to "alpha" moves the node ahead of the default nodes, and the marks of the node
        // and its child must survive the move.
        zeta.setTitle("alpha");
        assertSame(zeta, root.getChildren().get(0));
        assertTrue(marked(p) && marked(q));
        // Removing takes the marks of the whole subtree and detaches the node from its parent.
        zeta.remove();
        assertFalse(marked(p) || marked(q));
        assertNull(zeta.getParent());
    }

    @Test
    public void importMergesIntoRoot() throws Exception {
        Program p = program(600, null), q = program(700, null);
        fav.addMatch(p);
        // Each id is built from the channel id and a start minute, so ch1_700 refers to q and
        // ch1_600 to p.
        String m = "<m id=\"ch1_%d\" date=\"2030-05-01\"/>";
        // The file holds a "favorites" node with q and episode 9 switched off, and a "new" node
        // with p and a child "sub".
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rule title=\"\" mode=\"36\">"
            + "<rule title=\"favorites\" mode=\"36\">" + String.format(m, 700)
            + "<episode id=\"9\" name=\"Neun\" on=\"0\"/></rule>"
            + "<rule title=\"new\" mode=\"4\">" + String.format(m, 600) + "<rule title=\"sub\" mode=\"4\"/></rule>"
            + "</rule>";
        RuleNode imported = new RuleNode();
        imported.xmlImportStream(new DalnoVan.ImportRef(plugin, false), new ByteArrayInputStream(xml.getBytes("ISO-8859-1")));
        // Importing into a detached node marks nothing; the marks only appear once it is merged
        // into root.
        assertFalse(marked(q));
        root.merge(imported);
        // "favorites" merges into the existing default node and "new" is added, giving favorites,
        // garbage and new.
        assertEquals(3, root.getChildren().size());
        assertTrue(fav.contains(q) && marked(q));
        RuleNode added = (RuleNode) root.getChildByPath("/new");
        assertTrue(added.contains(p));
        assertEquals(Rule.MODE_ACTIVMARK, added.getMode());
        assertEquals(Rule.MODE_ACTIVMARK, root.getChildByPath("/new/sub").getMode());
        // After a reload, episode 9's off state taken over from the file still keeps a matching
        // program unmarked.
        restart(pm);
        Program nine = program(900, "Folge 9: Neun");
        fav.addMatch(nine);
        assertFalse(marked(nine));
    }

    @Test
    public void newMatchesReachReceiveTargets() {
        // Collects every program the receiving plug-in is handed.
        final Vector got = new Vector();
        pm.addPlugin(new PluginAccess() {
            public boolean receivePrograms(Program[] programs) {
                return got.addAll(Arrays.asList(programs));
            }
            public String getName() { return "receiver"; }
            public String getId() { return "test.Receiver"; }
            public Icon getMarkIcon() { return null; }
        });
        Program p = program(600, null), q = program(700, null);
        fav.addMatch(p);
        // Targets are set after p already matched, and "not.there" names no plug-in.
        fav.setListenerTargets(new ProgramReceiveTargetDesc[] {
            new ProgramReceiveTargetDesc("test.Receiver"), new ProgramReceiveTargetDesc("not.there")});
        fav.addMatch(q);
        // p is delivered when the targets are set and q when it is added; the unknown target does
        // not stop either delivery.
        assertEquals(Arrays.asList(p, q), got);
    }
}
