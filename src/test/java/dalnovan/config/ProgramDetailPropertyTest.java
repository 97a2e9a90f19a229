package dalnovan.config;

import static devplugin.ProgramFieldType.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.util.Properties;

import org.junit.Test;

import dalnovan.data.ProgramDetailProperty;
import devplugin.ProgramFieldType;
import selrenex.tvbutilities.gui.ColoredFont;
import selrenex.tvbutilities.properties.FilePropertySource;

public class ProgramDetailPropertyTest {
    final Properties props = new Properties();
    int events;

    ProgramDetailProperty prop() {
        ProgramDetailProperty p = new ProgramDetailProperty(new FilePropertySource(props), "qi", null);
        p.addListener(s -> events++);
        return p;
    }

    @Test
    public void storedFieldsOrderAndFontsAreReadBack() {
        ProgramDetailProperty p = prop();
        p.setShown(ACTOR_LIST_TYPE, true);
        p.setShown(TITLE_TYPE, false);
        p.moveField(p.getAllFields().length - 1, 0);
        p.setFont(EPISODE_TYPE, new ColoredFont(new Font("Serif", Font.ITALIC, 17), Color.RED, Color.BLUE));
        ProgramDetailProperty q = prop();
        assertArrayEquals(p.getAllFields(), q.getAllFields());
        assertArrayEquals(p.getFields(), q.getFields());
        assertEquals(ACTOR_LIST_TYPE, q.getFields()[0]);
        ColoredFont f = q.getFont(EPISODE_TYPE);
        assertEquals(new Font("Serif", Font.ITALIC, 17), f.getFont());
        assertEquals(Color.RED, f.getForeground());
        assertEquals(Color.BLUE, f.getBackground());
    }

    @Test
    public void unknownStoredIdsAreSkippedAndMissingTypesComeHidden() {
        props.setProperty("qi.order", "[99, 6, 1]");
        props.setProperty("qi.shown", "[99, 6]");
        ProgramDetailProperty p = prop();
        assertArrayEquals(new ProgramFieldType[] { GENRE_TYPE }, p.getFields());
        assertEquals(ProgramFieldType.getAllTypes().length, p.getAllFields().length);
        assertEquals(TITLE_TYPE, p.getAllFields()[1]);
    }

    @Test
    public void aCopyReadsTheStoredValuesAndEditsStayApart() {
        prop().setShown(DESCRIPTION_TYPE, true);
        ProgramDetailProperty live = prop();
        ProgramDetailProperty copy = new ProgramDetailProperty(null, "x", live);
        assertTrue(copy.isShown(DESCRIPTION_TYPE));
        copy.setShown(DESCRIPTION_TYPE, false);
        copy.setFont(TITLE_TYPE, new ColoredFont(null, Color.GREEN, null));
        assertTrue(live.isShown(DESCRIPTION_TYPE));
        assertEquals(Color.BLACK, live.getFont(TITLE_TYPE).getForeground());
        live.setProgramDetail(copy);
        assertFalse(prop().isShown(DESCRIPTION_TYPE));
        copy.setShown(DESCRIPTION_TYPE, true);
        assertFalse(live.isShown(DESCRIPTION_TYPE));
    }

    @Test
    public void unchangedFontsAndMovesOutOfRangeTellNobody() {
        ProgramDetailProperty p = prop();
        ColoredFont f = p.getFont(TITLE_TYPE);
        p.setFont(TITLE_TYPE, new ColoredFont(null, null, null));
        p.moveField(0, p.getAllFields().length);
        p.setShown(TITLE_TYPE, p.isShown(TITLE_TYPE));
        assertEquals(0, events);
        assertTrue(props.isEmpty());
        p.setFont(TITLE_TYPE, new ColoredFont(null, Color.ORANGE, null));
        assertEquals(1, events);
        assertEquals(f.getFont(), p.getFont(TITLE_TYPE).getFont());
    }
}
