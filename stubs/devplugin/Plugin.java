// Stands in for the TV-Browser host: the base class of a plug-in, with the hooks the host calls.
package devplugin;

import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;

import tvbrowser.core.filters.FilterComponent;

public abstract class Plugin implements PluginAccess {

    private static PluginManager pluginManager;

    private PluginTreeNode rootNode;

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Host side. */
    public static void setPluginManager(PluginManager manager) {
        pluginManager = manager;
    }

    /** The host's tree node of this plug-in, titled getName(). */
    public synchronized PluginTreeNode getRootNode() {
        if (rootNode == null)
            rootNode = new PluginTreeNode(getName());
        return rootNode;
    }

    public void loadSettings(Properties settings) {
    }

    public Properties storeSettings() {
        return null;
    }

    public Action getButtonAction() {
        return null;
    }

    public Action[] getContextMenuActions(Program program) {
        return null;
    }

    public PluginsProgramFilter[] getAvailableFilter() {
        return null;
    }

    public Class<? extends FilterComponent>[] getAvailableFilterComponentClasses() {
        return null;
    }

    public void onActivation() {
    }

    public void onDeactivation() {
    }

    public Icon getMarkIcon() {
        return null;
    }

    public String getId() {
        return getClass().getName();
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean receivePrograms(Program[] programs) {
        return false;
    }
}
