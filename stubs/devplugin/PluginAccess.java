// Stands in for the TV-Browser host: what one plug-in may see of another.
package devplugin;

public interface PluginAccess extends Marker {
    boolean receivePrograms(Program[] programs);

    String getName();
}
