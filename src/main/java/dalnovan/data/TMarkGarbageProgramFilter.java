/*
 * A program filter belonging to the plugin that passes each program to a
 * TMarkGarbageFilterComponent and accepts only programs that DalnoVan.isHidden does not report as
 * hidden.
 */
package dalnovan.data;

import devplugin.Plugin;
import devplugin.PluginsProgramFilter;
import devplugin.Program;

public class TMarkGarbageProgramFilter extends PluginsProgramFilter {

    TMarkGarbageFilterComponent gfc;

    public TMarkGarbageProgramFilter(Plugin plugin) {
        super(plugin);
        gfc = new TMarkGarbageFilterComponent();
    }

    public String getSubName() {
        return "garbage";
    }

    public boolean accept(Program prog) {
        return gfc.accept(prog);
    }

}
