// Stands in for the TV-Browser host: keeps the loaded programs and the plug-ins, answers look-ups.
package devplugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tvbrowser.SampleProgram;

public class PluginManager {

    private final File settingsDir;
    private final List<Program> programs = new ArrayList<Program>();
    private final Map<String, PluginAccess> plugins = new LinkedHashMap<String, PluginAccess>();
    private Program example;

    public PluginManager(File settingsDir) {
        this.settingsDir = settingsDir;
    }

    /** A program with every text field set, not among the loaded ones. */
    public synchronized Program getExampleProgram() {
        if (example == null) {
            Channel c = new Channel(this, new ChannelGroup("example"), "de", "example", "Example Channel");
            SampleProgram p = new SampleProgram(c, Date.getCurrentDate(), 20 * 60 + 15, 45, "Example Series");
            p.setTextField(ProgramFieldType.EPISODE_TYPE, "Folge 12: The Example");
            p.setTextField(ProgramFieldType.ORIGINAL_EPISODE_TYPE, "Episode 12: The Example");
            p.setTextField(ProgramFieldType.SHORT_DESCRIPTION_TYPE, "A short description.");
            p.setTextField(ProgramFieldType.DESCRIPTION_TYPE, "A longer description of the example program.");
            p.setTextField(ProgramFieldType.GENRE_TYPE, "Series");
            p.setTextField(ProgramFieldType.ACTOR_LIST_TYPE, "Anna Example, Bert Sample");
            example = p;
        }
        return example;
    }

    /** The loaded program of that date and id, null when unknown. */
    public synchronized Program getProgram(Date date, String id) {
        for (Program p : programs)
            if (p.getDate().equals(date) && p.getID().equals(id))
                return p;
        return null;
    }

    /** A folder for the plug-in under the settings folder, created. */
    public File getUserDirectory(Plugin plugin) {
        File dir = new File(settingsDir, plugin.getId());
        dir.mkdirs();
        return dir;
    }

    /** null when unknown */
    public synchronized PluginAccess getActivatedPluginForId(String id) {
        return plugins.get(id);
    }

    /** Host side. */
    public synchronized void addProgram(Program p) {
        programs.add(p);
    }

    /** Host side: by date then time. */
    public synchronized Program[] getPrograms() {
        List<Program> list = new ArrayList<Program>(programs);
        Collections.sort(list, new Comparator<Program>() {
            public int compare(Program a, Program b) {
                int c = a.getDate().compareTo(b.getDate());
                return c != 0 ? c : Integer.compare(a.getStartTime(), b.getStartTime());
            }
        });
        return list.toArray(new Program[list.size()]);
    }

    /** Host side. */
    public synchronized void addPlugin(PluginAccess plugin) {
        plugins.put(plugin.getId(), plugin);
    }
}
