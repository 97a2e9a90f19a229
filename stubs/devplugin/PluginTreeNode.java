// Stands in for the TV-Browser host: a node of a plug-in's program tree.
package devplugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PluginTreeNode {

    private final String title;
    private final List<PluginTreeNode> children = new ArrayList<PluginTreeNode>();
    private final List<Program> programs = new ArrayList<Program>();
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private PluginTreeNode parent;

    public PluginTreeNode(String title) {
        this.title = title;
    }

    public synchronized void addProgram(Program p) {
        programs.add(p);
    }

    public synchronized void add(PluginTreeNode child) {
        child.parent = this;
        children.add(child);
    }

    /** Removes the child nodes and the programs. */
    public synchronized void removeAllChildren() {
        for (PluginTreeNode c : children)
            c.parent = null;
        children.clear();
        programs.clear();
    }

    /** Tells the listeners of this node and of the nodes above it. */
    public void update() {
        ChangeEvent e = new ChangeEvent(this);
        for (PluginTreeNode n = this; n != null; n = n.parent) {
            ChangeListener[] ls;
            synchronized (n) {
                ls = n.listeners.toArray(new ChangeListener[0]);
            }
            for (ChangeListener l : ls)
                l.stateChanged(e);
        }
    }

    public synchronized void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public String getTitle() {
        return title;
    }

    public synchronized List<PluginTreeNode> getChildren() {
        return new ArrayList<PluginTreeNode>(children);
    }

    public synchronized Program[] getPrograms() {
        return programs.toArray(new Program[programs.size()]);
    }

    public String toString() {
        return title;
    }
}
