package dalnovan.data;

import devplugin.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

import dalnovan.DalnoVan;

import tvbrowser.core.filters.FilterComponent;

import util.ui.UiUtilities;

/**
 * Passes every program that the TMark rules do not hide. With no settings, read, write and the
 * setters ignore their input.
 */
public class TMarkGarbageFilterComponent implements FilterComponent {

    public static final String NAME = "TMarkGarbageFilterComponent";

    public TMarkGarbageFilterComponent()
    { // default constructor
    }

    public int getVersion() {
        return 1; // this filter has no configuration data
    }

    public boolean accept(Program program) {
        // Wraps each program in a new ProgramDesc for the hidden check.
        return !DalnoVan.isHidden(new ProgramDesc(program));
    }

    public void read(ObjectInputStream in, int version) throws IOException,
            ClassNotFoundException {
        // this filter component has no configuration data -> nothing to do
    }

    public void write(ObjectOutputStream out) throws IOException {
        // this filter component has no configuration data -> nothing to do
    }

    public JPanel getPanel() {
        JPanel result = new JPanel();
        result
                .add(UiUtilities
                        .createHelpTextArea("this filter component is created by the TMark plugin. It accept all programs that are not hidden by one of the TMark-Rules or are marked by at last one plugin."));
        return result;
    }

    public void ok() {
        // nothing to do
    }

    /**
     * Always the fixed name, because setName ignores its argument.
     */
    public String getName() {
        return NAME;
    }

    public String getDescription() {
        return "It accept all programs that are not hidden by one of the TMark-Rules or are marked by at last one plugin.";
    }

    public void setName(String name) {
        // do nothing
    }

    public void setDescription(String desc) {
        // do nothing
    }

    /**
     * Shows the same help text as getPanel, with nothing editable.
     */
    public JPanel getSettingsPanel() {
        return getPanel();
    }

    public void saveSettings() {
        // nothing to do
    }

}
