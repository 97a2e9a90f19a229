// Stands in for the TV-Browser host: one broadcast.
package devplugin;

public interface Program {
    String getID();

    Date getDate();

    /** minutes after midnight */
    int getStartTime();

    int getHours();

    int getMinutes();

    /** minutes */
    int getLength();

    String getTitle();

    Channel getChannel();

    /** null if unset; TITLE_TYPE gives the title */
    String getTextField(ProgramFieldType type);

    Marker[] getMarkerArr();

    PluginAccess[] getMarkedByPlugins();

    /** a plug-in marks at most once */
    void mark(Plugin plugin);

    void unmark(Plugin plugin);

    boolean isOnAir();

    /** "date time channel title" */
    String toString();
}
