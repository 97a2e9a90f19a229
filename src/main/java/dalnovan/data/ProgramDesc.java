package dalnovan.data;

import devplugin.Date;
import devplugin.Plugin;
import devplugin.PluginManager;
import devplugin.Program;
import devplugin.ProgramFieldType;

import java.util.Objects;

/**
 * Stored reference to a host program: its date and id identify it, title and start time are kept
 * so that a program the host no longer knows can still be shown and saved.
 */
public class ProgramDesc extends XmlNode {

    private String id;
    private Date date;
    /**
     * -1 means unknown; the time string is then empty and the attribute is written as null.
     */
    private int startTime = -1;
    private String title;

    private Program program;
    /**
     * Set after a failed lookup too, so a program the host lacks is not asked for again until
     * reload.
     */
    private boolean lookedUp = false;
    private boolean supressMark = false;

    public ProgramDesc() {
    }

    public ProgramDesc(Program program) {
        this.program = program;
        // A description made from a program needs no lookup, even when the program is null.
        lookedUp = true;
        if (program != null) {
            id = program.getID();
            // Id and date make equals and hashCode; lookups only refresh title and start time.
            date = program.getDate();
            take(program);
        }
    }

    private void take(Program p) {
        title = p.getTitle();
        startTime = p.getStartTime();
    }

    private Program lookup() {
        PluginManager pm = Plugin.getPluginManager();
        if (pm == null || date == null || id == null)
            return null;
        Program p = pm.getProgram(date, id);
        // While the host lacks the program, the stored title and time stay as they were.
        if (p != null)
            take(p);
        return p;
    }

    /**
     * The host program, looked up once when needed; null if the host does not know it.
     */
    public Program getProgramSilent() {
        if (!lookedUp) {
            lookedUp = true;
            program = lookup();
        }
        return program;
    }

    /**
     * Looks the program up again; true if the host now gives another program object.
     */
    public boolean reload() {
        Program old = program;
        lookedUp = true;
        program = lookup();
        // Compares identity, so it is also true when the program was known and now is not.
        return old != program;
    }

    public boolean getSupressMark() {
        return supressMark;
    }

    public void setSupressMark(boolean supressMark) {
        this.supressMark = supressMark;
    }

    public String getTitle() {
        // The lookup refreshes the stored title from the host first.
        getProgramSilent();
        return title;
    }

    public Date getDate() {
        return date;
    }

    public int getStartTime() {
        getProgramSilent();
        return startTime;
    }

    public String getDateString() {
        return date == null ? "" : date.toString();
    }

    public String getTimeString() {
        int time = getStartTime();
        if (time < 0)
            return "";
        // Example: 1215 becomes "20:15".
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    /**
     * The program's field, or the stored title for TITLE_TYPE while the host lacks the program.
     */
    public String getTextField(ProgramFieldType type) {
        Program p = getProgramSilent();
        if (p != null)
            return p.getTextField(type);
        return type == ProgramFieldType.TITLE_TYPE ? title : null;
    }

    public void xmlExport() {
        super.xmlExport();
        // Looked up first, so title and time written are the host's current ones when it knows the
        // program.
        getProgramSilent();
        setAttr("id", id);
        setAttr("date", date == null ? null : date.toString());
        setAttr("time", startTime < 0 ? null : Integer.toString(startTime));
        setAttr("title", title);
    }

    public void xmlImport(Object lockobj) {
        super.xmlImport(lockobj);
        id = getAttr("id");
        String d = getAttr("date");
        date = d == null ? null : Date.parse(d);
        startTime = getIntAttr("time", -1);
        title = getAttr("title");
        // The next use looks the program up with the imported date and id.
        program = null;
        lookedUp = false;
    }

    /**
     * Equal when both describe the same program (date and id), whatever the subclass.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ProgramDesc))
            return false;
        ProgramDesc pd = (ProgramDesc) o;
        // Title and start time are not compared, so a program whose title changed still equals its
        // old description.
        return Objects.equals(id, pd.id) && Objects.equals(date, pd.date);
    }

    public int hashCode() {
        // Hashes the same fields equals compares, as HashMap keys need.
        return Objects.hash(id, date);
    }

}
