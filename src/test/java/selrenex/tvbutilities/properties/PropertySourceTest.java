/*
 * Round-trips each property type through a FilePropertySource over a plain Properties map: one
 * property object writes a value, and a fresh one under the same key reads it back. Further tests
 * cover malformed stored text falling back to the default, copies of a live property saved back, a
 * colour condition changed before loading, mapped string arrays and a volatile array without a
 * mapper.
 */
package selrenex.tvbutilities.properties;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

public class PropertySourceTest {
    /**
     * The backing store, which tests preload or inspect directly.
     */
    final Properties ps = new Properties();
    final FilePropertySource s = new FilePropertySource(ps);

    @Test
    public void eachTypeIsStoredAndReadBack() {
        new BooleanProperty(s, "b", false).set(true);
        assertTrue(new BooleanProperty(s, "b", false).get());
        new IntProperty(s, "i", 0).setInt(42);
        assertEquals(42, new IntProperty(s, "i", 0).getInt());
        new StringProperty(s, "s", "").set("x\ny");
        assertEquals("x\ny", new StringProperty(s, "s", "").get());
        // The colour is kept under "c" and its condition under "c.on" with default false;
        // setColor(true, ...) stores both, as the fresh object shows.
        new ColorProperty(s, "c", Color.RED, "c.on", false).setColor(true, new Color(1, 2, 3, 4));
        ColorProperty c = new ColorProperty(s, "c", Color.RED, "c.on", false);
        assertEquals(new Color(1, 2, 3, 4), c.getColor());
        assertTrue(c.condition());
        HashMap m = new HashMap();
        m.put(1, "ONE");
        m.put(2, "TWO");
        // The property is set through the mapped string "TWO", and the plain key 2 ends up stored
        // under "m".
        new MappedIntProperty(s, new IntProperty(s, "m", 1), m).set("TWO");
        assertEquals(2, new IntProperty(s, "m", 1).getInt());
    }

    @Test
    public void malformedStoredValuesFallBackToTheDefault() {
        // Neither "4x" nor "(1,x,3)" parses, so the defaults 7 and pink come back.
        ps.setProperty("i", "4x");
        ps.setProperty("c", "(1,x,3)");
        assertEquals(7, new IntProperty(s, "i", 7).getInt());
        assertEquals(Color.PINK, new ColorProperty(s, "c", Color.PINK).getColor());
        // Even with no Properties behind it, the source answers with the default.
        assertEquals("d", new FilePropertySource(null).getProperty("i", "d"));
    }

    /** The settings window edits copies made before the live property was read, then saves them back. */
    @Test
    public void copiesTakeTheStoredValueAndSaveItBack() {
        ps.setProperty("s", "stored");
        // The copy has no source of its own and takes "stored" from the live property it is built
        // from.
        StringProperty copy = new StringProperty(null, new StringProperty(s, "s", "dflt"));
        assertEquals("stored", copy.get());
        copy.set("edited");
        new StringProperty(s, "s", "dflt").set(copy);
        assertEquals("edited", ps.getProperty("s"));
    }

    @Test
    public void aConditionChangedBeforeLoadingIsStored() {
        ps.setProperty("c.on", "true");
        // The fresh object must write false over the stored "true" even though it changed the
        // condition before reading it.
        new ColorProperty(s, "c", Color.RED, "c.on", false).setCondition(false);
        assertFalse(new ColorProperty(s, "c", Color.RED, "c.on", false).condition());
    }

    @Test
    public void mappedStringArraysStoreAndReloadTheUnmappedEntries() {
        HashMap m = new HashMap();
        m.put("a", "A");
        m.put("b", "B");
        // setUnmapped stores the raw key "b"; set takes the mapped "A", and get gives "A" back
        // after a reload.
        new StringArrayProperty(s, "k", null, m).setUnmapped(new String[] { "b" });
        assertEquals("b", ps.getProperty("k"));
        new StringArrayProperty(s, "k", null, m).set(new String[] { "A" });
        assertArrayEquals(new String[] { "A" }, new StringArrayProperty(s, "k", null, m).get());
    }

    @Test
    public void aVolatileArrayWithoutMapperTakesTheNewValue() {
        VoltileObjectArrayProperty v = new VoltileObjectArrayProperty(new String[] { "a" }, null, null);
        v.set(new String[] { "b" });
        assertArrayEquals(new String[] { "b" }, v.get());
    }
}
