/*
 * Keeps, per program description, the sets of rules that mark, hide and hold that program, in
 * three maps guarded by stateLock. Rules report changes through mark, unmark, hide, unhide,
 * blacklist and unblacklist. The plugin then marks the host program, and unmarks it only when no
 * marking rule is left. Activation reads the rule tree from a file in the plugin's user directory
 * and deactivation writes it back. Changes to marks and hides are batched into one later rebuild
 * of the host tree on the Swing thread. The static boolean settings are lazily created views on
 * one shared Properties object, which the host loads and stores through this class.
 */
package dalnovan;

import devplugin.Plugin;
import devplugin.PluginsProgramFilter;
import devplugin.Program;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import dalnovan.config.PropertyFrame;
import dalnovan.data.MainRuleNode;
import dalnovan.data.ProgramDesc;
import dalnovan.data.Rule;
import dalnovan.data.RuleNode;
import dalnovan.data.TMarkGarbageFilterComponent;
import dalnovan.data.TMarkGarbageProgramFilter;
import dalnovan.list.ListFrame;

import selrenex.tvbutilities.properties.BooleanProperty;
import selrenex.tvbutilities.properties.FilePropertySource;
import selrenex.tvbutilities.properties.PropertySource;

import tvbrowser.core.filters.FilterComponent;

import util.exc.ErrorHandler;
import util.ui.ImageUtilities;
import util.ui.Localizer;
import util.ui.UiUtilities;

/**
 * The plugin class the host creates. It keeps which rules mark, hide and hold each program, so a
 * program stays marked (hidden) while at least one rule marks (hides) it, and joins the rule tree
 * to the host: settings, rule file, filter, tree, context menu and button.
 */
public class DalnoVan extends Plugin {

    public static final Logger mLog = Logger.getLogger(DalnoVan.class.getName());

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(DalnoVan.class);

    /**
     * Name of the rule file inside the plugin's user directory; getRulesFile joins the two.
     */
    private static final String RULES_FILE = "rules.xml";

    /** True while the host shuts the plugin down. */
    public static volatile boolean shutdown = false;

    /** The root of the rule tree. */
    public static MainRuleNode root;

    /**
     * Set by the constructor. The static helpers read it, and isHidden answers false while it is
     * null.
     */
    private static DalnoVan instance;

    /** Lock object of a rule import; activ says whether imported rules mark at once. */
    public record ImportRef(DalnoVan plugin, boolean activ) {
    }

    /** Told whenever a rule gains or loses a program. */
    public interface RuleProgramListener {
        void ruleProgramRelationChanged(Rule rule, Program program);
    }

    /**
     * Holds RuleProgramListener objects. fireRuleProgramRelationChanged walks over a copy.
     */
    private static final Vector ruleProgramListeners = new Vector();

    // The host's settings; the static properties below live on them.
    private static final Properties settings = new Properties();
    private static final PropertySource properties = new FilePropertySource(settings);
    /**
     * Each is created on first use by its synchronized getter, so every caller shares one instance
     * per key.
     */
    private static BooleanProperty showHintsProp, useMultipleFramesProp, verboseProp;

    /**
     * Kept so showProperties can reuse a window that is still open.
     */
    private static PropertyFrame propertyFrame;

    // Per program description: the rules marking, hiding and holding it.
    private final HashMap markers = new HashMap();
    private final HashMap hiders = new HashMap();
    private final HashMap holders = new HashMap();
    /**
     * Guards markers, hiders, holders and treeUpdatePending. Calls into host programs are made
     * outside it.
     */
    private final Object stateLock = new Object();

    private Icon markIcon;
    /**
     * Created once, so the host always gets the same filter object.
     */
    private PluginsProgramFilter[] filters;
    private boolean treeUpdatePending = false;
    /**
     * True during loadRules, when scheduleTreeUpdate does nothing.
     */
    private volatile boolean loading = false;
    /**
     * Non-null only during startFullRemark; log also writes each line into it.
     */
    private volatile ByteArrayOutputStream report;

    /**
     * The root is empty until onActivation loads the rules, so static code never sees a null tree.
     */
    public DalnoVan() {
        instance = this;
        root = new MainRuleNode();
    }

    public static DalnoVan getInstance() {
        return instance;
    }

    public void loadSettings(Properties props) {
        synchronized (settings) {
            // The contents are replaced rather than the object, because the FilePropertySource
            // wraps this same Properties instance. A null argument leaves the settings empty.
            settings.clear();
            if (props != null)
                settings.putAll(props);
        }
    }

    public Properties storeSettings() {
        // The host gets a copy, so what it keeps does not change with later setting changes.
        Properties result = new Properties();
        synchronized (settings) {
            result.putAll(settings);
        }
        return result;
    }

    public void onActivation() {
        shutdown = false;
        loadRules();
    }

    public void onDeactivation() {
        shutdown = true;
        saveRules();
    }

    private File getRulesFile() {
        return new File(getPluginManager().getUserDirectory(this), RULES_FILE);
    }

    /**
     * Reads the rule file into a fresh root. Without a file (or with a broken one, after telling
     * the user) the default nodes are made: favourites marking, garbage hiding. The host tree is
     * rebuilt once, after reading.
     */
    private void loadRules() {
        // Set first, so the many marks made while importing do not each schedule a tree rebuild.
        loading = true;
        File f = getRulesFile();
        // Unmarks the old tree's programs and empties the maps before the new tree starts marking,
        // so the rule lists begin empty.
        forgetRules();
        root = new MainRuleNode();
        if (f.exists()) {
            try {
                root.xmlImportFile(new ImportRef(this, true), f.getPath());
            } catch (Exception e) {
                ErrorHandler.handle(mLocalizer.msg("errorLoad", "could not load the rules from {0}",
                        f.getPath()), e);
                // Undoes whatever the partial import had already marked, then starts again from an
                // empty root with only the default nodes.
                forgetRules();
                root = new MainRuleNode();
                initDefaultRules();
            }
        } else {
            initDefaultRules();
        }
        // Loading is cleared before scheduling, otherwise scheduleTreeUpdate would return at once
        // and the tree would not be rebuilt.
        loading = false;
        scheduleTreeUpdate();
    }

    /** Drops what a previous tree marked, hid and held. */
    private void forgetRules() {
        Vector marked;
        synchronized (stateLock) {
            // The keys are copied under the lock, and the host programs are unmarked afterwards,
            // outside it.
            marked = new Vector(markers.keySet());
            markers.clear();
            hiders.clear();
            holders.clear();
        }
        Iterator it = marked.iterator();
        while (it.hasNext()) {
            Program p = ((ProgramDesc) it.next()).getProgramSilent();
            // Null when the host no longer knows the program, so there is nothing to unmark.
            if (p != null)
                p.unmark(this);
        }
    }

    private void initDefaultRules() {
        root.initDefaultNodes();
        root.setMode(Rule.MODE_ACTIVMARK);
        root.getDefaultPositivNode().setMode(Rule.MODE_ACTIVMARK);
        root.getDefaultNegativNode().setMode(Rule.MODE_ACTIVHIDE);
    }

    private void saveRules() {
        // Without a plugin manager getRulesFile cannot build the path, so nothing is saved.
        if (root == null || getPluginManager() == null)
            return;
        try {
            root.xmlExportFile(getRulesFile().getPath(), true);
        } catch (IOException | RuntimeException e) {
            ErrorHandler.handle(mLocalizer.msg("errorSave", "could not save the rules"), e);
        }
    }

    public Icon getMarkIcon() {
        if (markIcon == null)
            markIcon = ImageUtilities.createImageIconFromJar("dalnovan/editor/ThumbUp16.gif", DalnoVan.class);
        return markIcon;
    }

    public Action getButtonAction() {
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ListFrame.open();
            }
        };
        action.putValue(Action.NAME, mLocalizer.msg("buttonName", "TMark list"));
        action.putValue(Action.SHORT_DESCRIPTION, mLocalizer.msg("buttonTip", "opens the list of the rules' programs"));
        action.putValue(Action.SMALL_ICON, getMarkIcon());
        return action;
    }

    public PluginsProgramFilter[] getAvailableFilter() {
        if (filters == null)
            filters = new PluginsProgramFilter[] {new TMarkGarbageProgramFilter(this)};
        return filters;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends FilterComponent>[] getAvailableFilterComponentClasses() {
        return new Class[] {TMarkGarbageFilterComponent.class};
    }

    /**
     * Puts the program into the default positive or negative node, or takes it out of a rule of
     * the tree that holds it.
     */
    public Action[] getContextMenuActions(final Program program) {
        Vector actions = new Vector();
        // Stored descriptions are equal when date and id match, so this new object finds the map
        // entries and the node contents for the same program.
        ProgramDesc pd = new ProgramDesc(program);
        addIntoAction(actions, root.getDefaultPositivNode(), program, pd, true);
        addIntoAction(actions, root.getDefaultNegativNode(), program, pd, false);
        // The holding rules are a copy, so they can be walked without holding stateLock.
        Iterator it = getHoldingRules(pd).iterator();
        while (it.hasNext()) {
            final Rule rule = (Rule) it.next();
            // Only RuleNodes still attached to the root that really contain the program get an
            // action. A holder entry can outlast a rule's place in the tree.
            if (!(rule instanceof RuleNode) || !isInTree(rule) || !rule.contains(pd))
                continue;
            actions.add(new AbstractAction(mLocalizer.msg("outOf", "take out of \"{0}\"", title(rule))) {
                public void actionPerformed(ActionEvent e) {
                    ((RuleNode) rule).removeMatch(program);
                }
            });
        }
        return (Action[]) actions.toArray(new Action[actions.size()]);
    }

    /** The action's word says what adding does: mark for a marking node, hide for a hiding one. */
    private static void addIntoAction(Vector actions, final RuleNode node, final Program program,
            ProgramDesc pd, boolean positive) {
        if (node == null)
            return;
        // The mode is masked with MODE_NOTACTIV_MASK before it is compared with MODE_MARK and
        // MODE_HIDE.
        int mode = node.getMode() & Rule.MODE_NOTACTIV_MASK;
        // For the positive node the word is "mark" unless its mode is MODE_HIDE. For the negative
        // node it is "mark" only when its mode is MODE_MARK. So a negative node in hide mode gives
        // "hide: into".
        String name = mode == Rule.MODE_MARK || (positive && mode != Rule.MODE_HIDE)
                ? mLocalizer.msg("intoPositive", "mark: into \"{0}\"", title(node))
                : mLocalizer.msg("intoNegative", "hide: into \"{0}\"", title(node));
        Action a = new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                node.addMatch(program);
            }
        };
        // The action stays visible but is disabled when the node already contains the program.
        a.setEnabled(!node.contains(pd));
        actions.add(a);
    }

    private static String title(Rule rule) {
        if (rule == null)
            return "";
        return rule == root ? instance.getName() : rule.getPath(root);
    }

    private static boolean isInTree(Rule rule) {
        // Walks up the parent links. Only a chain that reaches root gives true; a detached rule
        // ends at null.
        while (rule != null && rule != root)
            rule = rule.getParent();
        return rule != null;
    }

    /**
     * Callers hold stateLock. When create is true, an empty Vector is stored for a new program.
     */
    private static Vector rulesOf(HashMap map, ProgramDesc pd, boolean create) {
        Vector v = (Vector) map.get(pd);
        if (v == null && create) {
            v = new Vector();
            map.put(pd, v);
        }
        return v;
    }

    /** Adds the rule for the program; true if no rule was there before. */
    private boolean addRule(HashMap map, ProgramDesc pd, Rule rule) {
        synchronized (stateLock) {
            Vector v = rulesOf(map, pd, true);
            // The check runs before adding, and a rule already present is not added twice. Adding
            // A, then B, then A again returns true, false, false.
            boolean first = v.isEmpty();
            if (!v.contains(rule))
                v.add(rule);
            return first;
        }
    }

    /** Drops the rule for the program; true if no rule is left. */
    private boolean removeRule(HashMap map, ProgramDesc pd, Rule rule) {
        synchronized (stateLock) {
            // A program with no entry also yields true. Removing an absent rule from a non-empty
            // list yields false.
            Vector v = rulesOf(map, pd, false);
            if (v != null) {
                v.remove(rule);
                if (!v.isEmpty())
                    return false;
                // Empty lists are removed, so the keys are exactly the programs with at least one
                // rule, which isHidden and forgetRules rely on.
                map.remove(pd);
            }
            return true;
        }
    }

    public void mark(ProgramDesc pd, Rule rule) {
        // The rule records the mark itself; this class only counts rules per program.
        rule.setMarked(pd);
        addRule(markers, pd, rule);
        Program p = pd.getProgramSilent();
        // The entry in markers is kept even when the host lacks the program, so a later unmark or
        // forgetRules still counts it.
        if (p != null)
            p.mark(this);
        log("mark", pd, rule);
        scheduleTreeUpdate();
    }

    public void unmark(ProgramDesc pd, Rule rule) {
        rule.setUnmarked(pd);
        // The host program is unmarked only when the last marking rule lets go. If A and B mark it
        // and A unmarks, it stays marked.
        if (removeRule(markers, pd, rule)) {
            Program p = pd.getProgramSilent();
            if (p != null)
                p.unmark(this);
        }
        log("unmark", pd, rule);
        scheduleTreeUpdate();
    }

    public void hide(ProgramDesc pd, Rule rule) {
        rule.setHide(pd);
        // Hiding is only bookkeeping here; isHidden reads the hiders map.
        addRule(hiders, pd, rule);
        log("hide", pd, rule);
    }

    public void unhide(ProgramDesc pd, Rule rule) {
        rule.setUnhide(pd);
        removeRule(hiders, pd, rule);
        log("unhide", pd, rule);
    }

    /** The rule has unmarked the program itself if it marks; a hiding rule lets go here. */
    public void blacklist(ProgramDesc pd, Rule rule) {
        // This compares the full mode, so only an active hiding rule lets go of the program.
        if (rule.getMode() == Rule.MODE_ACTIVHIDE)
            unhide(pd, rule);
        // The host program may be null; listeners get it as it is.
        fireRuleProgramRelationChanged(rule, pd.getProgramSilent());
    }

    /** The rule has marked the program again itself if it marks; a hiding rule hides it here. */
    public void unblacklist(ProgramDesc pd, Rule rule) {
        // The program is hidden again only if the rule still contains it.
        if (rule.getMode() == Rule.MODE_ACTIVHIDE && rule.contains(pd))
            hide(pd, rule);
        fireRuleProgramRelationChanged(rule, pd.getProgramSilent());
    }

    public void registerRuleForProgram(ProgramDesc pd, Rule rule) {
        addRule(holders, pd, rule);
    }

    public void unregisterRuleForProgram(ProgramDesc pd, Rule rule) {
        removeRule(holders, pd, rule);
    }

    private Vector getHoldingRules(ProgramDesc pd) {
        synchronized (stateLock) {
            Vector v = rulesOf(holders, pd, false);
            // A copy is returned, so callers can iterate after the lock is released.
            return v == null ? new Vector() : new Vector(v);
        }
    }

    public static boolean isHidden(ProgramDesc pd) {
        // The instance is read into a local once, so the lock and the map belong to the same
        // plugin object.
        DalnoVan p = instance;
        if (p == null)
            return false;
        synchronized (p.stateLock) {
            return p.hiders.containsKey(pd);
        }
    }

    private void log(String what, ProgramDesc pd, Rule rule) {
        // The volatile field is read once, so a report cleared meanwhile cannot turn null halfway
        // through this method.
        ByteArrayOutputStream r = report;
        // The line is built only when a report is being collected or verbose logging is on.
        if (r == null && !getVerboseProperty().get())
            return;
        String line = what + " \"" + rule.getTitle() + "\": " + pd.getDateString() + " "
                + pd.getTimeString() + " " + pd.getTitle();
        mLog.info(line);
        if (r != null) {
            // Each line is written while holding the stream's monitor, so writers that also
            // synchronize on it cannot interleave with it.
            synchronized (r) {
                r.writeBytes(("  " + line + "\n").getBytes());
            }
        }
    }

    /** The host tree follows the marks; many changes in a row rebuild it once. */
    private void scheduleTreeUpdate() {
        synchronized (stateLock) {
            // Nothing happens while a rebuild is already queued or rules are loading, because
            // loadRules schedules one itself at the end.
            if (treeUpdatePending || loading)
                return;
            treeUpdatePending = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    // The flag is cleared before the rebuild, so a change made during the rebuild
                    // queues another one.
                    treeUpdatePending = false;
                }
                // Skipped if another plugin instance has taken over, the root is gone, or a load
                // started after scheduling.
                if (instance == DalnoVan.this && root != null && !loading)
                    root.updatePluginTreeNode();
            }
        });
    }

    public static void addRuleProgramListener(RuleProgramListener l) {
        ruleProgramListeners.add(l);
    }

    public static void removeRuleProgramListener(RuleProgramListener l) {
        ruleProgramListeners.remove(l);
    }

    public void fireRuleProgramRelationChanged(Rule rule, Program program) {
        // The listeners are walked over a copy, so a listener may add or remove listeners while
        // being notified.
        Iterator it = new Vector(ruleProgramListeners).iterator();
        while (it.hasNext())
            ((RuleProgramListener) it.next()).ruleProgramRelationChanged(rule, program);
        scheduleTreeUpdate();
    }

    /** Runs every rule's updateMatches. */
    public void startFullScanForMatches() {
        root.updateMatches();
        scheduleTreeUpdate();
    }

    /**
     * Marks all anew. A given stream collects the verbose report, which is then shown to the
     * user in a window of its own.
     */
    public void startFullRemark(ByteArrayOutputStream baos) {
        // While report is set, log copies every line into baos. The finally block clears it even
        // if remarking throws.
        report = baos;
        try {
            root.remarkMatches(true, baos);
        } finally {
            report = null;
        }
        scheduleTreeUpdate();
        // A window is shown only when a stream was given; a null stream just remarks.
        if (baos != null)
            showReport(baos.toString());
    }

    private static void showReport(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame(mLocalizer.msg("reportTitle", "verbose mark report"));
                JTextArea ta = new JTextArea(text);
                ta.setEditable(false);
                f.getContentPane().add(new JScrollPane(ta), BorderLayout.CENTER);
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                // Fixed starting size of 500 by 400 pixels; the text area scrolls inside it.
                f.setSize(new Dimension(500, 400));
                UiUtilities.centerAndShow(f);
            }
        });
    }

    public static PropertySource getProperties() {
        return properties;
    }

    public static synchronized BooleanProperty getShowHintsProperty() {
        if (showHintsProp == null)
            showHintsProp = new BooleanProperty(getProperties(), "showHints", false);
        return showHintsProp;
    }

    public static synchronized BooleanProperty getVerboseProperty() {
        if (verboseProp == null)
            verboseProp = new BooleanProperty(getProperties(), "verbose", false);
        return verboseProp;
    }

    private static synchronized BooleanProperty getUseMultipleFramesProperty() {
        if (useMultipleFramesProp == null)
            useMultipleFramesProp = new BooleanProperty(getProperties(), "useMultipleFrames", false);
        return useMultipleFramesProp;
    }

    public static boolean getUseMultipleFrames() {
        return getUseMultipleFramesProperty().get();
    }

    public static void setUseMultipleFrames(boolean b) {
        getUseMultipleFramesProperty().set(b);
    }

    /** The class-path URL of a help page (null if missing). */
    public static URL getHelpUrl(String name) {
        // The leading slash makes the name absolute within the class path rather than relative to
        // this package.
        return DalnoVan.class.getResource("/dalnovan/help/" + name);
    }

    /** Switches the hints beside the plugin's windows on or off. */
    public static JButton getOpenHelpButton(final Frame frame) {
        JButton b = new JButton(mLocalizer.msg("hints", "hints"));
        b.setToolTipText(mLocalizer.msg("hints_tt", "show or hide the hints beside this window"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BooleanProperty p = getShowHintsProperty();
                // Flips the stored flag, then raises the given frame if there is one.
                p.set(!p.get());
                if (frame != null)
                    toFront(frame);
            }
        });
        return b;
    }

    /** Opens the settings window, or raises and reloads the open one. */
    public static void showProperties() {
        // A disposed window is no longer displayable, so a new one is made in that case.
        if (propertyFrame != null && propertyFrame.isDisplayable())
            propertyFrame.showPropertys();
        else
            propertyFrame = new PropertyFrame(getProperties());
    }

    public static void toFront(Frame frame) {
        int state = frame.getExtendedState();
        // Only the iconified bit is cleared. A state of MAXIMIZED_BOTH plus ICONIFIED becomes
        // MAXIMIZED_BOTH.
        if ((state & Frame.ICONIFIED) != 0)
            frame.setExtendedState(state & ~Frame.ICONIFIED);
        frame.setVisible(true);
        frame.toFront();
        frame.requestFocus();
    }
}
