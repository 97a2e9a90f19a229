// Stands in for the TV-Browser host: a part of a user-built program filter.
package tvbrowser.core.filters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

import devplugin.Program;

public interface FilterComponent {
    int getVersion();

    boolean accept(Program program);

    void read(ObjectInputStream in, int version) throws IOException, ClassNotFoundException;

    void write(ObjectOutputStream out) throws IOException;

    JPanel getPanel();

    void ok();

    String getName();

    String getDescription();

    void setName(String name);

    void setDescription(String desc);
}
