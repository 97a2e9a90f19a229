// Stands in for the TV-Browser host: something that marks programs.
package devplugin;

import javax.swing.Icon;

public interface Marker {
    Icon getMarkIcon();

    String getId();
}
