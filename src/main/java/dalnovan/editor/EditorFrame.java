/*
 * An editor window that shows the rule tree rooted at DalnoVan.root, with the selected rule's
 * RuleConfig panel beside it. The tree model keeps no state of its own: it asks the Rule objects
 * themselves for their children each time. Every rule in the tree gets one shared rule listener,
 * and the frame also has a program listener. Each event only schedules a refresh, and a pending
 * flag under a lock merges bursts of events into one later run on the event thread. A refresh
 * fires a structure change, restores the expanded and selected rules, swaps or reloads the config
 * panel and then re-attaches the listeners to match the tree. Frames register in the static
 * openFrames list so open can reuse the newest one, and dispose removes the frame and its
 * listeners.
 */
package dalnovan.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import devplugin.Program;

import dalnovan.DalnoVan;
import dalnovan.data.MainRuleNode;
import dalnovan.data.Rule;
import dalnovan.data.RuleNode;
import dalnovan.gui.TMarkFrame;
import dalnovan.util.TMarkUtilities;

import util.ui.ImageUtilities;
import util.ui.Localizer;
import util.ui.UiUtilities;

/**
 * The rule editor: the rule tree under the root beside the selected rule's config, with buttons
 * for a new node, delete, and the default positive and negative nodes. It follows changes of the
 * rules made elsewhere.
 */
public class EditorFrame extends TMarkFrame {

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(EditorFrame.class);
    private static final String ICON = "dalnovan/editor/ThumbUp16.gif";

    /** Open editors, the last opened last. */
    static final Vector openFrames = new Vector();

    /** The rule tree as a tree model; its nodes are the rules themselves. */
    private static class RuleTreeModel implements TreeModel {
        private final Vector listeners = new Vector();

        /**
         * Each call gets a fresh copy from RuleNode.getChildren, so indexes follow the node's
         * title order at that moment; a rule that is not a RuleNode has no children.
         */
        private static Vector children(Object node) {
            return node instanceof RuleNode ? ((RuleNode) node).getChildren() : new Vector();
        }

        public Object getRoot() { return DalnoVan.root; }
        public Object getChild(Object parent, int index) { return children(parent).get(index); }
        public int getChildCount(Object parent) { return children(parent).size(); }
        /**
         * An empty RuleNode also counts as a leaf, so it draws without an expand handle.
         */
        public boolean isLeaf(Object node) { return children(node).isEmpty(); }
        public int getIndexOfChild(Object parent, Object child) { return children(parent).indexOf(child); }
        /**
         * The JTree is never made editable, so no edits arrive here and there is nothing to store.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {}
        public void addTreeModelListener(TreeModelListener l) { listeners.add(l); }
        public void removeTreeModelListener(TreeModelListener l) { listeners.remove(l); }

        /**
         * One event for the whole root makes the JTree drop all cached rows, which collapses the
         * tree; refresh expands the saved rules again afterwards.
         */
        void fireStructureChanged() {
            TreeModelEvent e = new TreeModelEvent(this, new Object[] {getRoot()});
            // The loop runs over a copy, so a listener that removes itself during the event does
            // not disturb the iteration.
            for (Iterator it = new Vector(listeners).iterator(); it.hasNext();)
                ((TreeModelListener) it.next()).treeStructureChanged(e);
        }
    }

    /** Shows a rule's title and count of programs, and marks the default nodes. */
    private static class RuleRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Set after the super call so the label replaces the default text; values that are not
            // rules keep the default.
            if (value instanceof Rule) setText(label((Rule) value));
            return this;
        }
    }

    /**
     * Builds the tree label, for example "Series (12) - default positive". The root may carry both
     * suffixes, since a delete can make it the default node for both.
     */
    static String label(Rule rule) {
        MainRuleNode root = DalnoVan.root;
        String s = rule.getTitle();
        // An untitled root shows the plug-in's name, and only while the plug-in instance exists.
        if (rule == root && (s == null || s.length() == 0) && DalnoVan.getInstance() != null)
            s = DalnoVan.getInstance().getName();
        s += " (" + rule.getMatches().length + ")";
        if (root != null && rule == root.getDefaultPositivNode())
            s += " - " + mLocalizer.msg("defaultPositiv", "default positive");
        if (root != null && rule == root.getDefaultNegativNode())
            s += " - " + mLocalizer.msg("defaultNegativ", "default negative");
        return s;
    }

    final RuleTreeModel model = new RuleTreeModel();
    final JTree tree = new JTree(model);
    final JPanel configPanel = new JPanel(new BorderLayout());
    /**
     * The config panel shown for the selected rule; it is null when nothing is selected, and
     * selectionChanged uses config.rule to decide whether to swap it.
     */
    RuleConfig config = null;
    final JButton newBtn = new JButton(mLocalizer.msg("new", "new node"));
    final JButton deleteBtn = new JButton(mLocalizer.msg("delete", "delete"));
    final JButton positivBtn = new JButton(mLocalizer.msg("positiv", "default positive"));
    final JButton negativBtn = new JButton(mLocalizer.msg("negativ", "default negative"));

    /** Rules this frame listens to. */
    private final Set registered = Collections.newSetFromMap(new IdentityHashMap());
    /**
     * Guards refreshPending and configStale, which listener callbacks may set from other threads,
     * and the detach loop in dispose.
     */
    private final Object lock = new Object();
    /**
     * Set by scheduleRefresh and cleared at the start of refresh, so any number of events queue
     * only one refresh.
     */
    private boolean refreshPending = false;
    /**
     * Set when the rule whose config is shown changes; the next refresh then calls config.load.
     */
    private boolean configStale = false;
    /**
     * True while refresh rebuilds the tree, so the selection events fired by the rebuild, the
     * expanding and select do not swap the config; refresh calls selectionChanged once at the end.
     */
    private boolean restoring = false;

    /**
     * Every event only schedules a refresh; removingRule can do nothing because removedRule
     * follows it.
     */
    private final Rule.Listener ruleListener = new Rule.Listener() {
        public void changedRule(Rule changedRule) {
            synchronized (lock) {
                // Only a change to the rule shown in the config panel marks the panel for a
                // reload.
                if (config != null && config.rule == changedRule) configStale = true;
            }
            scheduleRefresh();
        }
        public void addedRule(Rule parent, Rule newRule) { scheduleRefresh(); }
        public void removedRule(Rule removedRule) { scheduleRefresh(); }
        public void removingRule(Rule removingRule) {}
    };

    /**
     * A program joining or leaving a rule changes the counts in the labels, so the tree is
     * redrawn.
     */
    private final DalnoVan.RuleProgramListener programListener = new DalnoVan.RuleProgramListener() {
        public void ruleProgramRelationChanged(Rule rule, Program program) {
            scheduleRefresh();
        }
    };

    /**
     * Registers in openFrames first. The refresh at the end also attaches the rule listeners
     * through listenToTree, and the program listener added here is removed again in dispose.
     */
    public EditorFrame() {
        setTitle(mLocalizer.msg("dlgTitle", "TMark rule editor"));
        setIconImage(ImageUtilities.createImageFromJar(ICON, DalnoVan.class));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        openFrames.add(this);

        tree.setCellRenderer(new RuleRenderer());
        // Single selection makes the one path from getSelectedRule the whole selection.
        tree.getSelectionModel().setSelectionMode(
            javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (!restoring) selectionChanged();
            }
        });

        newBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { newNode(); }
        });
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { deleteNode(); }
        });
        positivBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast holds because updateButtons enables this button only when a RuleNode is
                // selected.
                DalnoVan.root.setDefaultPositivNode((RuleNode) getSelectedRule());
            }
        });
        negativBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DalnoVan.root.setDefaultNegativNode((RuleNode) getSelectedRule());
            }
        });
        JButton closeBtn = new JButton(mLocalizer.msg("close", "close"));
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(newBtn);
        buttons.add(deleteBtn);
        buttons.add(positivBtn);
        buttons.add(negativBtn);
        buttons.add(closeBtn);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(tree), configPanel);
        split.setDividerLocation(220);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        DalnoVan.addRuleProgramListener(programListener);
        refresh();
        updateButtons();
        pack();
        // Set after pack, so 640 by 400 is the final size.
        setSize(new Dimension(640, 400));
        UiUtilities.centerAndShow(this);
    }

    /**
     * A button that opens the editor and selects the given rule (null keeps the selection). Unless
     * newFrame or multiple frames are on, the open editor is raised instead of another one.
     */
    public static JButton getOpenFrameButton(final Rule rule, final boolean newFrame) {
        String text = mLocalizer.msg("openEditor", "rule editor");
        JButton b = TMarkUtilities.createButton(ICON, text,
            mLocalizer.msg("openEditor_tt", "edit the rules"));
        b.setText(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open(rule, newFrame);
            }
        });
        return b;
    }

    /**
     * Reuses the most recently opened frame when newFrame is false, multiple frames are off and a
     * frame is open; otherwise it creates a new one.
     */
    static EditorFrame open(Rule rule, boolean newFrame) {
        EditorFrame f;
        if (!newFrame && !DalnoVan.getUseMultipleFrames() && !openFrames.isEmpty()) {
            f = (EditorFrame) openFrames.lastElement();
            DalnoVan.toFront(f);
        } else {
            f = new EditorFrame();
        }
        // select ignores a rule that is no longer under the root.
        if (rule != null) f.select(rule);
        return f;
    }

    /**
     * Removes the frame from openFrames and detaches every listener. A refresh still queued then
     * finds the frame not displayable and skips.
     */
    public void dispose() {
        openFrames.remove(this);
        DalnoVan.removeRuleProgramListener(programListener);
        synchronized (lock) {
            for (Iterator it = registered.iterator(); it.hasNext();)
                ((Rule) it.next()).removeListener(ruleListener);
            registered.clear();
        }
        super.dispose();
    }

    /**
     * The cast holds because every node of the model is a Rule.
     */
    Rule getSelectedRule() {
        TreePath p = tree.getSelectionPath();
        return p == null ? null : (Rule) p.getLastPathComponent();
    }

    /** The tree path of a rule, or null when it is not under the root. */
    static TreePath pathOf(Rule rule) {
        // Walks up through the parents and prepends each one; C under B under the root gives
        // [root, B, C]. A chain that ends without reaching the root gives null.
        Vector path = new Vector();
        for (Rule r = rule; r != null; r = r.getParent()) {
            path.add(0, r);
            if (r == DalnoVan.root) return new TreePath(path.toArray());
        }
        return null;
    }

    void select(Rule rule) {
        TreePath p = pathOf(rule);
        if (p == null) return;
        tree.setSelectionPath(p);
        tree.scrollPathToVisible(p);
    }

    private void selectionChanged() {
        Rule r = getSelectedRule();
        // The panel is rebuilt only when the selected rule differs, so a refresh that selects the
        // same rule again keeps the existing panel object.
        if (config == null || config.rule != r) {
            configPanel.removeAll();
            config = r == null ? null : r.getConfig(null);
            if (config != null) configPanel.add(config, BorderLayout.CENTER);
            configPanel.revalidate();
            configPanel.repaint();
        }
        updateButtons();
    }

    private void updateButtons() {
        Rule r = getSelectedRule();
        // The root cannot be deleted, and the default buttons need a RuleNode for
        // setDefaultPositivNode and setDefaultNegativNode.
        deleteBtn.setEnabled(r != null && r != DalnoVan.root);
        positivBtn.setEnabled(r instanceof RuleNode);
        negativBtn.setEnabled(r instanceof RuleNode);
    }

    /**
     * May be called from any thread. The first call queues a refresh and later calls return until
     * refresh clears the flag, so events that arrive during a refresh queue one more.
     */
    private void scheduleRefresh() {
        synchronized (lock) {
            if (refreshPending) return;
            refreshPending = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isDisplayable()) refresh();
            }
        });
    }

    /**
     * Rebuilds the tree from the rules, keeping what was expanded and selected while it is still
     * in the tree, and listens to every rule of it.
     */
    void refresh() {
        boolean reload;
        // Takes and clears both flags under the lock before the work, so a change reported during
        // the refresh sets them again for the next run.
        synchronized (lock) {
            refreshPending = false;
            reload = configStale;
            configStale = false;
        }
        // Stores the expanded rules, not their paths, and finds each path again with pathOf after
        // the rebuild; a rule that moved expands at its new place and a removed one is skipped.
        Vector expanded = new Vector();
        if (model.getRoot() != null) {
            Enumeration en = tree.getExpandedDescendants(new TreePath(model.getRoot()));
            while (en != null && en.hasMoreElements())
                expanded.add(((TreePath) en.nextElement()).getLastPathComponent());
        }
        Rule selected = getSelectedRule();
        restoring = true;
        try {
            model.fireStructureChanged();
            for (Iterator it = expanded.iterator(); it.hasNext();) {
                TreePath p = pathOf((Rule) it.next());
                if (p != null) tree.expandPath(p);
            }
            // Keeps the selection only while the rule is still under the root; otherwise the
            // selection is cleared.
            if (selected != null && pathOf(selected) != null) select(selected);
            else tree.clearSelection();
        } finally {
            restoring = false;
        }
        // Runs after restoring is reset, which swaps the config if the selected rule changed or
        // went away.
        selectionChanged();
        // Reloads whichever panel is now shown, after a possible swap.
        if (reload && config != null) config.load();
        listenToTree();
    }

    /**
     * Collects every rule under the root, depth first, into an identity set. It then detaches the
     * listener from rules that left the tree and attaches it to new ones, so each rule holds it
     * once.
     */
    private void listenToTree() {
        Set now = Collections.newSetFromMap(new IdentityHashMap());
        Vector todo = new Vector();
        if (DalnoVan.root != null) todo.add(DalnoVan.root);
        while (!todo.isEmpty()) {
            Rule r = (Rule) todo.remove(todo.size() - 1);
            now.add(r);
            if (r instanceof RuleNode) todo.addAll(((RuleNode) r).getChildren());
        }
        for (Iterator it = registered.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            if (!now.contains(r)) r.removeListener(ruleListener);
        }
        for (Iterator it = now.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            if (!registered.contains(r)) r.addListener(ruleListener);
        }
        registered.clear();
        registered.addAll(now);
    }

    private void newNode() {
        // Picks the first free title: if "new rule" and "new rule 2" exist among the parent's
        // children, the node gets "new rule 3".
        RuleNode parent = Rule.getInsertParent(getSelectedRule());
        String base = mLocalizer.msg("newRule", "new rule");
        String title = base;
        for (int i = 2; hasChild(parent, title); i++)
            title = base + " " + i;
        RuleNode node = new RuleNode();
        node.setTitle(title);
        node.setMode(Rule.MODE_ACTIVMARK);
        parent.add(node);
        // Refreshes at once instead of waiting for the scheduled refresh, so the node is in the
        // tree before select. Select then fires selectionChanged, and config becomes the new
        // node's panel, whose title field is focused and selected.
        refresh();
        select(node);
        if (config != null) {
            config.title.requestFocusInWindow();
            config.title.selectAll();
        }
    }

    private static boolean hasChild(RuleNode parent, String title) {
        for (Iterator it = parent.getChildren().iterator(); it.hasNext();)
            if (title.equals(((Rule) it.next()).getTitle())) return true;
        return false;
    }

    private void deleteNode() {
        Rule rule = getSelectedRule();
        MainRuleNode root = DalnoVan.root;
        if (rule == null || rule == root) return;
        int answer = JOptionPane.showConfirmDialog(this,
            mLocalizer.msg("deleteAsk", "Delete \"{0}\" and all rules below it?", rule.getTitle()),
            mLocalizer.msg("delete", "delete"), JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) return;
        // A default node that goes away leaves the root as default, as a load would.
        if (isWithin(root.getDefaultPositivNode(), rule)) root.setDefaultPositivNode(root);
        if (isWithin(root.getDefaultNegativNode(), rule)) root.setDefaultNegativNode(root);
        // The parent is read before remove, which unlinks the rule, so that the parent can be
        // selected afterwards.
        RuleNode parent = rule.getParent();
        rule.remove();
        refresh();
        select(parent);
    }

    /**
     * True also when rule is ancestor itself; a null rule gives false.
     */
    private static boolean isWithin(Rule rule, Rule ancestor) {
        for (Rule r = rule; r != null; r = r.getParent())
            if (r == ancestor) return true;
        return false;
    }
}
