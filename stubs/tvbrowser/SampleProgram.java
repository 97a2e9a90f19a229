// Stands in for the TV-Browser host: a loaded program that keeps its fields and marks.
package tvbrowser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import devplugin.Channel;
import devplugin.Date;
import devplugin.Marker;
import devplugin.Plugin;
import devplugin.PluginAccess;
import devplugin.Program;
import devplugin.ProgramFieldType;

public class SampleProgram implements Program {

    private static final List<ChangeListener> markListeners = new ArrayList<ChangeListener>();

    private final Channel channel;
    private final Date date;
    private final int start, length;
    private final String title;
    private final Map<ProgramFieldType, String> fields = new HashMap<ProgramFieldType, String>();
    private final List<PluginAccess> markers = new ArrayList<PluginAccess>();

    public SampleProgram(Channel channel, Date date, int startMinutes, int length, String title) {
        this.channel = channel;
        this.date = date;
        this.start = startMinutes;
        this.length = length;
        this.title = title;
    }

    /** Host side: hears every mark and unmark, the program being the event's source. */
    public static synchronized void addMarkListener(ChangeListener l) {
        markListeners.add(l);
    }

    public void setTextField(ProgramFieldType type, String value) {
        fields.put(type, value);
    }

    /** Unique per date: channel id and start time. */
    public String getID() {
        return channel.getId() + "_" + start;
    }

    public Date getDate() { return date; }

    public int getStartTime() { return start; }

    public int getHours() { return start / 60; }

    public int getMinutes() { return start % 60; }

    public int getLength() { return length; }

    public String getTitle() { return title; }

    public Channel getChannel() { return channel; }

    public String getTextField(ProgramFieldType type) {
        return type == ProgramFieldType.TITLE_TYPE ? title : fields.get(type);
    }

    public synchronized Marker[] getMarkerArr() {
        return markers.toArray(new Marker[markers.size()]);
    }

    public synchronized PluginAccess[] getMarkedByPlugins() {
        return markers.toArray(new PluginAccess[markers.size()]);
    }

    public void mark(Plugin plugin) {
        synchronized (this) {
            if (markers.contains(plugin)) return;
            markers.add(plugin);
        }
        fireMarkChanged();
    }

    public void unmark(Plugin plugin) {
        synchronized (this) {
            if (!markers.remove(plugin)) return;
        }
        fireMarkChanged();
    }

    private void fireMarkChanged() {
        ChangeListener[] ls;
        synchronized (SampleProgram.class) {
            ls = markListeners.toArray(new ChangeListener[0]);
        }
        for (ChangeListener l : ls)
            l.stateChanged(new ChangeEvent(this));
    }

    public boolean isOnAir() {
        Calendar c = date.getCalendar();
        c.add(Calendar.MINUTE, start);
        long begin = c.getTimeInMillis();
        long now = System.currentTimeMillis();
        return now >= begin && now < begin + length * 60000L;
    }

    public String toString() {
        return date + " " + String.format("%02d:%02d", getHours(), getMinutes()) + " "
                + channel.getName() + " " + title;
    }
}
