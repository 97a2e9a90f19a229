/*
 * Round-trips the rule tree through XML files and streams, then checks what comes back. It covers
 * titles with markup and non-ASCII characters, default nodes, blacklisting, episode names and
 * receive targets. It also covers the backup file written on re-export, keeping matches whose
 * program is unknown, carrying over unknown tags and attributes, and passing write failures on to
 * the caller.
 */
package dalnovan.data;

import static dalnovan.TestPlugin.node;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

import dalnovan.DalnoVan;
import devplugin.PluginManager;
import devplugin.Program;

/** The rule tree in its XML file. */
public class RuleXmlTest extends DataFixture {

    @Test
    public void treeSavesAndLoadsKeepingTheOlderFile() throws Exception {
        // Mixes markup characters, an already escaped entity, a euro sign and an umlaut, and the
        // same title must find the node after loading.
        String title = "R&amp;B <\"x\"> & \u20ac\u00fc";
        RuleNode b = node(node(root, title, Rule.MODE_ACTIVMARK), "B", Rule.MODE_ACTIVHIDE);
        Program p = program(600, "Folge 1: Eins"), q = program(700, null);
        b.addMatch(p);
        b.addMatch(q);
        // q stays among the matches but is blacklisted, so after loading the node holds two
        // matches yet contains(q) is false.
        b.addBlackList(q);
        b.setListenerTargets(new ProgramReceiveTargetDesc[] {new ProgramReceiveTargetDesc("some.Target")});
        ((EpisodeDescription) b.getSeriesDescription().getSeries().get(0)).addName("Un");
        root.setDefaultPositivNode(b);
        File f = new File(tmp.getRoot(), "rules.xml");
        root.xmlExportFile(f.getPath(), false);
        byte[] first = Files.readAllBytes(f.toPath());
        // The second export must leave exactly one file named rules.xml.*.bak, holding the first
        // export's bytes.
        root.xmlExportFile(f.getPath(), false);
        File[] baks = tmp.getRoot().listFiles((d, n) -> n.startsWith("rules.xml.") && n.endsWith(".bak"));
        assertEquals(1, baks.length);
        assertArrayEquals(first, Files.readAllBytes(baks[0].toPath()));

        MainRuleNode loaded = new MainRuleNode();
        loaded.xmlImportFile(new DalnoVan.ImportRef(plugin, false), f.getPath());
        RuleNode b2 = (RuleNode) loaded.getChildByPath("/" + title + "/B");
        assertSame(b2, loaded.getDefaultPositivNode());
        assertSame(loaded.getChildByPath("/garbage"), loaded.getDefaultNegativNode());
        // Saved with MODE_ACTIVHIDE, the loaded node is expected to read MODE_HIDE.
        assertEquals(Rule.MODE_HIDE, b2.getMode());
        assertEquals(2, b2.getMatches().length);
        assertTrue(b2.contains(p));
        assertFalse(b2.contains(q));
        assertArrayEquals(new String[] {"some.Target"}, b2.getListenerTargetIds());
        EpisodeDescription ed = (EpisodeDescription) b2.getSeriesDescription().getSeries().get(0);
        assertEquals("1", ed.getId());
        assertArrayEquals(new String[] {"Eins", "Un"}, ed.getNames());
    }

    @Test
    public void programUnknownOnLoadIsKept() {
        Program p = program(600, null);
        fav.addMatch(p);
        // This host does not know p, so the match survives the reload only as a null entry.
        restart(new PluginManager(settings));
        assertEquals(1, fav.getMatches().length);
        assertNull(fav.getMatches()[0]);
        // The changed garbage mode is saved by the next restart and must be read back.
        garbage.setMode(Rule.MODE_ACTIVMARK);
        PluginManager knowing = new PluginManager(settings);
        // A host that knows p resolves the kept match again, so p is marked once more.
        knowing.addProgram(p);
        restart(knowing);
        assertTrue(marked(p));
        assertEquals(Rule.MODE_ACTIVMARK, garbage.getMode());
    }

    @Test
    public void unknownTagAndAttributeAreKept() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rule title=\"\" mode=\"36\">"
            + "<later v=\"2\"><x/></later><rule title=\"N\" mode=\"36\" w=\"3\"/></rule>";
        MainRuleNode loaded = new MainRuleNode();
        loaded.xmlImportStream(new DalnoVan.ImportRef(plugin, true), new ByteArrayInputStream(xml.getBytes("ISO-8859-1")));
        assertNotNull(loaded.getChildByPath("/N"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A first export to a discarded stream shows that exporting does not use up the kept
        // unknown data, since the second export must still hold it.
        loaded.xmlExport(new ByteArrayOutputStream());
        loaded.xmlExport(out);
        String saved = out.toString("ISO-8859-1");
        assertTrue(saved, saved.contains("<later v=\"2\">") && saved.contains("<x/>"));
        assertTrue(saved, saved.contains("w=\"3\""));
    }

    @Test(expected = IOException.class)
    public void failedWriteReachesTheCaller() throws Exception {
        // Every write fails, and xmlExport has to pass the IOException on to the caller.
        root.xmlExport(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
    }
}
