/*
 * Tests the series filter dialog on the favourites node. Its matches are two programs of episode
 * "1 - Foo", one of "2 - Bar" and one "3" with no name. The dialog is opened from the rule's
 * config and sorted by name, so view rows run: no name, Bar, Foo. Tests edit the state column or
 * merge rows through the popup, then press ok or cancel, and compare the node's episode states and
 * the program marks.
 */
package dalnovan.editor;

import static dalnovan.TestPlugin.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import dalnovan.DalnoVan;
import dalnovan.data.EpisodeDescription;
import dalnovan.data.RuleNode;
import devplugin.Program;

public class EpisodeDialogTest extends EditorTestBase {

    RuleNode fav;
    Program foo1, foo2, bar, nameless;
    SeriesFilterDialog d;

    @Before
    public void openDialog() throws Exception {
        fav = DalnoVan.root.getDefaultPositivNode();
        foo1 = program("1 - Foo");
        foo2 = program("1 - Foo");
        bar = program("2 - Bar");
        fav.addMatch(foo1);
        fav.addMatch(bar);
        fav.addMatch(foo2);
        fav.addMatch(nameless = program("3"));
        RuleConfig config = fav.getConfig(null);
        // invokeLater is used because clicking the button opens the dialog; waitFor then returns
        // the dialog once it is up.
        SwingUtilities.invokeLater(() -> config.episodes.doClick());
        d = waitFor(SeriesFilterDialog.class);
        // the name header sorts: the row without a name, Bar, Foo
        edt(() -> {
            // Clicks inside the name column's header to sort by name.
            Rectangle r = d.table.getTableHeader().getHeaderRect(1);
            press(d.table.getTableHeader(), MouseEvent.MOUSE_CLICKED, r.x + 5, 5, false);
        });
    }

    /**
     * Builds a mouse event for the component; when popup is set it uses the right button and flags
     * the event as a popup trigger.
     */
    private static void press(Component c, int id, int x, int y, boolean popup) {
        c.dispatchEvent(new MouseEvent(c, id, 0, popup ? InputEvent.BUTTON3_DOWN_MASK : 0,
            x, y, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    private String name(int viewRow) {
        return ((EpisodeDescription) d.table.getValueAt(viewRow, 0)).getName();
    }

    /** Clicks the button and waits until the config has applied the dialog. */
    private void click(Component in, String text) throws Exception {
        AbstractButton b = button(in, text);
        edt(() -> b.doClick());
        // The second, empty edt call lets whatever the click queued run before the test checks.
        edt(() -> {});
    }

    /**
     * Slot 0 holds the unnamed episode's state, slot 1 Bar's and slot 2 Foo's, whatever order the
     * node keeps them in.
     */
    private byte[] states() {
        Iterator it = fav.getSeriesDescription().getSeries().iterator();
        byte[] s = new byte[3];
        while (it.hasNext()) {
            EpisodeDescription ed = (EpisodeDescription) it.next();
            s[ed.getName() == null ? 0 : ("Bar".equals(ed.getName()) ? 1 : 2)] = ed.getState();
        }
        return s;
    }

    @Test
    public void okAppliesTheEditedStates() throws Exception {
        assertNull(name(0));
        assertEquals("Bar", name(1));
        // The Foo row holds two programs, so it is twice the normal row height.
        assertEquals("rows grow with their programs", 2 * d.table.getRowHeight(), d.table.getRowHeight(2));
        // Column 2 is the state; 0 on the Foo row switches that episode off.
        edt(() -> d.table.setValueAt(Byte.valueOf((byte) 0), 2, 2));
        click(d, "ok");
        assertFalse(d.isShowing());
        // Only Foo ends at 0, so both Foo programs lose their marks while Bar keeps its mark.
        assertArrayEquals(new byte[] {-1, -1, 0}, states());
        assertFalse("an episode set to hide is no longer marked", marked(foo1));
        assertFalse(marked(foo2));
        assertTrue(marked(bar));
    }

    @Test
    public void cancelLeavesTheEpisodesAsTheyWere() throws Exception {
        edt(() -> d.table.setValueAt(Byte.valueOf((byte) 0), 2, 2));
        click(d, "cancel");
        assertArrayEquals(new byte[] {-1, -1, -1}, states());
        assertTrue(marked(foo1));
    }

    @Test
    public void popupBelowTheLastRowDoesNothingAndMergeTakesTheSortedSelection() throws Exception {
        // A right-click below the last row must bring up no popup menu.
        edt(() -> press(d.table, MouseEvent.MOUSE_PRESSED, 5, d.table.getHeight() + 50, true));
        assertNull(first(d.getRootPane(), JPopupMenu.class));
        edt(() -> {
            // Selects Bar and Foo in view order, then right-clicks inside the Foo row.
            d.table.setRowSelectionInterval(1, 2);
            press(d.table, MouseEvent.MOUSE_PRESSED, 5, d.table.getCellRect(2, 0, true).y + 3, true);
        });
        click(first(d.getRootPane(), JPopupMenu.class), "merge selected rows");
        // Merging two of the three rows leaves two episodes in the dialog.
        assertEquals(2, d.series.size());
        assertArrayEquals("the first row in view order takes the others in",
            new String[] {"Bar", "Foo"}, ((EpisodeDescription) d.table.getValueAt(1, 0)).getNames());
        click(d, "ok");
        assertEquals(2, fav.getSeriesDescription().getSeries().size());
        assertTrue(marked(foo1));
    }

    @Test
    public void hidingAMergedRowUnmarksTheProgramsOfBothRows() throws Exception {
        edt(() -> {
            d.table.setRowSelectionInterval(1, 2);
            press(d.table, MouseEvent.MOUSE_PRESSED, 5, d.table.getCellRect(2, 0, true).y + 3, true);
        });
        click(first(d.getRootPane(), JPopupMenu.class), "merge selected rows");
        // Row 1 is the merged Bar row; setting it to 0 affects the programs of both former rows.
        edt(() -> d.table.setValueAt(Byte.valueOf((byte) 0), 1, 2));
        click(d, "ok");
        assertFalse(marked(bar));
        assertFalse(marked(foo1));
        assertFalse(marked(foo2));
        // Only the unnamed episode keeps its program marked.
        assertTrue(marked(nameless));
    }
}
