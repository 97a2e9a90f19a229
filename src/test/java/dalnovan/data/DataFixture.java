package dalnovan.data;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.rules.TemporaryFolder;

import dalnovan.DalnoVan;
import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.Program;
import devplugin.ProgramFieldType;
import tvbrowser.SampleProgram;

/** A started plug-in with default nodes and a host that knows the programs made here. */
public abstract class DataFixture {

    @org.junit.Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final Date DAY = new Date(2030, 5, 1);
    static final Channel CHANNEL = new Channel(new Object(), new ChannelGroup("g"), "de", "ch1", "One");
    static {
        Channel.register(CHANNEL);
    }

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
        Plugin.setPluginManager(pm);
        plugin = new DalnoVan();
        plugin.loadSettings(new Properties());
        plugin.onActivation();
        root = DalnoVan.root;
        fav = root.getDefaultPositivNode();
        garbage = root.getDefaultNegativNode();
    }

    Program program(int start, String episode) {
        SampleProgram p = new SampleProgram(CHANNEL, DAY, start, 30, "Show");
        p.setTextField(ProgramFieldType.EPISODE_TYPE, episode);
        pm.addProgram(p);
        return p;
    }

    boolean marked(Program p) {
        return Arrays.asList(p.getMarkedByPlugins()).contains(plugin);
    }

    static RuleNode node(RuleNode parent, String title, int mode) {
        RuleNode n = new RuleNode();
        n.setTitle(title);
        parent.add(n);
        n.setMode(mode);
        return n;
    }

    /** Shuts the plug-in down (saving the rules) and starts a new one on the given host. */
    void restart(PluginManager host) {
        plugin.onDeactivation();
        startPlugin(host);
    }

    MainRuleNode load(byte[] xml) throws Exception {
        MainRuleNode loaded = new MainRuleNode();
        loaded.xmlImportStream(new DalnoVan.ImportRef(plugin, true), new ByteArrayInputStream(xml));
        return loaded;
    }
}
