package dalnovan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import dalnovan.data.RuleNode;
import devplugin.Channel;
import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.Program;
import devplugin.ProgramFieldType;
import tvbrowser.SampleProgram;

/** The plug-in on the host stand-in, and the Swing look-ups the tests share. */
public final class TestPlugin {

    private TestPlugin() {
    }

    /** A host on the settings folder, made the plug-ins' host. */
    public static PluginManager host(File dir) {
        PluginManager pm = new PluginManager(dir);
        // The host is static; every plug-in made later uses this one until the next call.
        Plugin.setPluginManager(pm);
        return pm;
    }

    /** Starts a new plug-in on the current host. */
    public static DalnoVan start(Properties settings) {
        DalnoVan p = new DalnoVan();
        // Settings are loaded before activation, in the order the host uses.
        p.loadSettings(settings);
        p.onActivation();
        return p;
    }

    /** A program the current host knows; a null episode is left unset. */
    public static SampleProgram program(Channel c, Date day, int start, int length, String title, String episode) {
        SampleProgram p = new SampleProgram(c, day, start, length, title);
        if (episode != null)
            p.setTextField(ProgramFieldType.EPISODE_TYPE, episode);
        // Added to the host so the plug-in can find it.
        Plugin.getPluginManager().addProgram(p);
        return p;
    }

    public static boolean marked(Program p, Plugin plugin) {
        return Arrays.asList(p.getMarkedByPlugins()).contains(plugin);
    }

    public static RuleNode node(RuleNode parent, String title, int mode) {
        RuleNode n = new RuleNode();
        n.setTitle(title);
        parent.add(n);
        n.setMode(mode);
        return n;
    }

    public static void edt(Runnable r) throws Exception {
        // Waits until everything queued before r has run; must not be called on the event thread,
        // where invokeAndWait throws.
        SwingUtilities.invokeAndWait(r);
    }

    public static void closeWindows() {
        // Disposes hidden windows too, not only showing ones.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    public static boolean errorShown() {
        boolean error = false;
        // Only a showing dialog titled exactly "Error" counts.
        for (Window w : Window.getWindows())
            error |= w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle());
        return error;
    }

    /** The components of the class in tree order; the arrow buttons and editors inside combo boxes, scroll bars and spinners are left out. */
    public static <T> List<T> find(Component c, Class<T> cls) {
        List<T> l = new ArrayList<T>();
        if (cls.isInstance(c))
            l.add(cls.cast(c));
        // Stops at combo boxes, scroll bars and spinners, so their own buttons and editors are not
        // found.
        if (c instanceof Container && !(c instanceof JComboBox) && !(c instanceof JScrollBar) && !(c instanceof JSpinner))
            for (Component k : ((Container) c).getComponents())
                l.addAll(find(k, cls));
        return l;
    }

    /** The first component of the class, or null. */
    public static <T> T first(Component c, Class<T> cls) {
        List<T> l = find(c, cls);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The first button with the text, or null. */
    public static AbstractButton button(Component c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
    }

    /** Waits for a showing dialog holding a component of the class. */
    public static <T> T waitFor(Class<T> cls) throws InterruptedException {
        // 200 rounds of 50 ms give up after about ten seconds.
        for (int n = 0; n < 200; n++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && first(w, cls) != null)
                    return first(w, cls);
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** Waits on another thread for a showing dialog holding a cls and runs action on it. */
    public static <T> Thread answer(Class<T> cls, Consumer<T> action) {
        Thread t = new Thread(() -> {
            try {
                T found = waitFor(cls);
                Thread.sleep(200); // a JOptionPane resets its value once shown
                // The action runs on the event thread, where Swing components are changed.
                SwingUtilities.invokeAndWait(() -> action.accept(found));
            } catch (Exception e) {
                // A failure is thrown on this thread, not on the test thread.
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }
}
