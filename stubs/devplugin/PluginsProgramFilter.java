// Stands in for the TV-Browser host: a program filter a plug-in offers.
package devplugin;

public abstract class PluginsProgramFilter {

    private final Plugin plugin;

    public PluginsProgramFilter(Plugin plugin) {
        this.plugin = plugin;
    }

    public abstract String getSubName();

    public abstract boolean accept(Program program);

    public String getName() {
        return plugin.getName() + " - " + getSubName();
    }

    public String toString() {
        return getName();
    }
}
