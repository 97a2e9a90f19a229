package dalnovan.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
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

/** A host with the plug-in started on a fresh folder: favourites mark, garbage hides. */
public abstract class EditorTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Channel channel = new Channel(this, new ChannelGroup("g"), "de", "e1", "Editor One");
    PluginManager pm;
    DalnoVan plugin;
    int minute = 600;

    @Before
    public void start() {
        Channel.register(channel);
        pm = new PluginManager(tmp.getRoot());
        Plugin.setPluginManager(pm);
        plugin = new DalnoVan();
        plugin.loadSettings(new Properties());
        plugin.onActivation();
    }

    @After
    public void closeWindows() throws Exception {
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    Program program(String episode) {
        SampleProgram p = new SampleProgram(channel, new Date(2031, 3, 4), minute += 30, 25, "Show");
        if (episode != null) p.setTextField(ProgramFieldType.EPISODE_TYPE, episode);
        pm.addProgram(p);
        return p;
    }

    boolean marked(Program p) {
        return Arrays.asList(p.getMarkedByPlugins()).contains(plugin);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits for a shown window of the type holding a component of the class. */
    static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                T found = find(w, type);
                if (found != null) return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    /** Answers the next confirm dialog from another thread. */
    static void answer(final int option) {
        new Thread(() -> {
            try {
                JOptionPane pane = waitFor(JOptionPane.class);
                SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(option)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
