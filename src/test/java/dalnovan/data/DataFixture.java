/*
 * Base for the data tests: for each test a fresh temporary settings folder, a PluginManager built
 * on it, and a plug-in started with empty Properties. root, fav and garbage are read again after
 * every start, so after restart they refer to the reloaded tree's nodes. All programs share one
 * registered channel and one day, and differ by start minute and episode text.
 */
package dalnovan.data;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.rules.TemporaryFolder;

import dalnovan.DalnoVan;
import dalnovan.TestPlugin;
import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.Program;

/** A started plug-in with default nodes and a host that knows the programs made here. */
public abstract class DataFixture {

    @org.junit.Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One fixed day for every program the tests make.
     */
    static final Date DAY = new Date(2030, 5, 1);
    /**
     * Registered once in the static block, so every test's host can resolve this channel.
     */
    static final Channel CHANNEL = new Channel(new Object(), new ChannelGroup("g"), "de", "ch1", "One");
    static {
        Channel.register(CHANNEL);
    }

    /**
     * Kept so a test can restart on a new PluginManager over the same folder and reload the rules
     * saved there.
     */
    File settings;
    PluginManager pm;
    DalnoVan plugin;
    MainRuleNode root;
    RuleNode fav, garbage;

    @Before
    public void startPlugin() throws Exception {
        settings = tmp.newFolder();
        startPlugin(new PluginManager(settings));
    }

    void startPlugin(PluginManager host) {
        pm = host;
        // The host has to be installed before the plug-in starts.
        Plugin.setPluginManager(pm);
        plugin = TestPlugin.start(new Properties());
        root = DalnoVan.root;
        // The default positive and negative nodes of the current tree, replaced on every start.
        fav = root.getDefaultPositivNode();
        garbage = root.getDefaultNegativNode();
    }

    /**
     * Every program runs 30 minutes with the title "Show"; start is a minute of the day and
     * episode may be null.
     */
    Program program(int start, String episode) {
        return TestPlugin.program(CHANNEL, DAY, start, 30, "Show", episode);
    }

    boolean marked(Program p) {
        return TestPlugin.marked(p, plugin);
    }

    /** Shuts the plug-in down (saving the rules) and starts a new one on the given host. */
    void restart(PluginManager host) {
        // Deactivation comes first, so that the new plug-in loads what the old one wrote.
        plugin.onDeactivation();
        startPlugin(host);
    }
}
