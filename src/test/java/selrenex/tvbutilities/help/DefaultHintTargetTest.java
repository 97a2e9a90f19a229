/*
 * Checks that firing a null hint target makes DefaultHintTarget hand its default URL to a
 * listener, caught in a one-slot array.
 */
package selrenex.tvbutilities.help;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

public class DefaultHintTargetTest {
    @Test
    public void firingNullTellsListenersTheDefaultUrl() throws Exception {
        URL dflt = new URL("file:/hint.html");
        DefaultHintTarget t = new DefaultHintTarget(dflt);
        URL[] told = new URL[1];
        t.addHintTargetListener((target, url) -> told[0] = url);
        t.fireChangedHintTarget(null);
        assertSame(dflt, told[0]);
    }
}
