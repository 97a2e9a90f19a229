package dalnovan.data;

import devplugin.Plugin;
import devplugin.PluginAccess;
import devplugin.PluginManager;
import devplugin.Program;

import java.util.Vector;

/**
 * A host plug-in that receives the new matches of a rule, stored by its id.
 */
public class ProgramReceiveTargetDesc extends XmlNode {

    private String id;

    public ProgramReceiveTargetDesc() {
    }

    public ProgramReceiveTargetDesc(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Hands the known programs to the plug-in with this id; false if it is not active or there
     * is nothing to hand over.
     */
    public boolean receivePrograms(Program[] programs) {
        PluginManager pm = Plugin.getPluginManager();
        // No plug-in manager or no id is treated like an inactive plug-in.
        PluginAccess pa = (pm == null || id == null) ? null : pm.getActivatedPluginForId(id);
        if (pa == null || programs == null)
            return false;
        Vector known = new Vector();
        // Null slots are dropped. An array holding only nulls counts as nothing to hand over.
        for (int i = 0; i < programs.length; i++)
            if (programs[i] != null)
                known.add(programs[i]);
        if (known.isEmpty())
            return false;
        return pa.receivePrograms((Program[]) known.toArray(new Program[known.size()]));
    }

    public void xmlExport() {
        super.xmlExport();
        setAttr("id", id);
    }

    public void xmlImport(Object lockobj) {
        super.xmlImport(lockobj);
        id = getAttr("id");
    }

    /**
     * Targets are equal by id only, so two with the same id, or two without one, count as one when
     * lists are merged. hashCode matches this.
     */
    public boolean equals(Object o) {
        return (o instanceof ProgramReceiveTargetDesc)
            && java.util.Objects.equals(id, ((ProgramReceiveTargetDesc) o).id);
    }

    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
