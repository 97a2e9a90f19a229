/*
 * Checks that a ProgramDetailProperty read from stored qi keys skips stored ids that no field type
 * has, and still lists every field type in its full list.
 */
package dalnovan.config;

import static devplugin.ProgramFieldType.*;
import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

import dalnovan.data.ProgramDetailProperty;
import devplugin.ProgramFieldType;
import selrenex.tvbutilities.properties.FilePropertySource;

public class ProgramDetailPropertyTest {
    final Properties props = new Properties();

    @Test
    public void unknownStoredIdsAreSkippedAndMissingTypesComeHidden() {
        // Id 99 matches no field type and is skipped. The shown list then keeps only id 6, so
        // getFields holds a single type.
        props.setProperty("qi.order", "[99, 6, 1]");
        props.setProperty("qi.shown", "[99, 6]");
        ProgramDetailProperty p = new ProgramDetailProperty(new FilePropertySource(props), "qi", null);
        assertArrayEquals(new ProgramFieldType[] { GENRE_TYPE }, p.getFields());
        assertEquals(ProgramFieldType.getAllTypes().length, p.getAllFields().length);
        // The full list follows the stored order 6, 1 after 99 is dropped, so TITLE_TYPE comes
        // second.
        assertEquals(TITLE_TYPE, p.getAllFields()[1]);
    }
}
