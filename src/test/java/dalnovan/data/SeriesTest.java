/*
 * Checks how a node's matches are grouped into episodes by parsing the episode text, and that an
 * episode switched off stays unmarked across a reload and is marked again once switched back on.
 */
package dalnovan.data;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import devplugin.Program;

/** Episodes of a node's programs. */
public class SeriesTest extends DataFixture {

    @Test
    public void hiddenEpisodeIsNotMarkedAlsoAfterReload() {
        // "1 - Eins" and "Folge 1: Eins" both parse to episode 1 named Eins, while "Zwei" forms a
        // second entry, giving two series.
        Program a2 = program(800, "1 - Eins"), a1 = program(600, "Folge 1: Eins"), b = program(700, "Zwei");
        fav.addMatch(a2);
        fav.addMatch(a1);
        fav.addMatch(b);
        Vector series = fav.getSeriesDescription().getSeries();
        assertEquals(2, series.size());
        EpisodeDescription one = (EpisodeDescription) series.get(0);
        assertEquals("1", one.getId());
        assertEquals("Eins", one.getName());
        // The episode lists its programs by start time: a1 at 600 comes before a2 at 800, whatever
        // the order they were added in.
        assertEquals(Arrays.asList(new ProgramDesc(a1), new ProgramDesc(a2)), one.getPrograms());

        // State 0 switches the episode off, so a program added later for the same episode is not
        // marked either.
        one.setState((byte) 0);
        Program a3 = program(900, "Folge 1: Eins");
        fav.addMatch(a3);
        assertFalse(marked(a3));
        restart(pm);
        assertFalse(marked(a1) || marked(a2) || marked(a3));
        assertTrue(marked(b));

        ((EpisodeDescription) fav.getSeriesDescription().getSeries().get(0)).setState((byte) -1);
        fav.getSeriesDescription().updateSeriesList();
        assertTrue(marked(a1) && marked(a3));
    }
}
