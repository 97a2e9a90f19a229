/*
 * Per-test setup for the editor tests: a fresh temporary folder, a plug-in started on it, and a
 * channel registered for the programs the tests make. Windows are closed on the event thread after
 * each test. Each program call moves the start minute on by 30, so every program made in one test
 * gets its own slot.
 */
package dalnovan.editor;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import dalnovan.DalnoVan;
import dalnovan.TestPlugin;
import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Program;

/** A host with the plug-in started on a fresh folder: favourites mark, garbage hides. */
public abstract class EditorTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new channel per test instance, registered in start before the plug-in starts.
     */
    Channel channel = new Channel(this, new ChannelGroup("g"), "de", "e1", "Editor One");
    DalnoVan plugin;
    /**
     * Raised by 30 before each use, so programs start at 630, 660, 690, and so on; at 25 minutes
     * long they never overlap.
     */
    int minute = 600;

    @Before
    public void start() {
        Channel.register(channel);
        TestPlugin.host(tmp.getRoot());
        plugin = TestPlugin.start(new Properties());
    }

    @After
    public void closeWindows() throws Exception {
        // Windows are closed on the event thread, the thread Swing components are meant to be
        // touched from.
        TestPlugin.edt(TestPlugin::closeWindows);
    }

    Program program(String episode) {
        // All programs fall on one fixed day with the title "Show"; only the start minute and the
        // episode differ.
        return TestPlugin.program(channel, new Date(2031, 3, 4), minute += 30, 25, "Show", episode);
    }

    boolean marked(Program p) {
        return TestPlugin.marked(p, plugin);
    }
}
