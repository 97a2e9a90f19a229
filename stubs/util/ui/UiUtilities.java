// Stands in for the TV-Browser host: small window helpers.
package util.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UiUtilities {

    public static void centerAndShow(Window win) {
        win.setLocationRelativeTo(win.getOwner());
        win.setVisible(true);
    }

    /** A read-only, wrapping text area that looks like a label. */
    public static JTextArea createHelpTextArea(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setFont(UIManager.getFont("Label.font"));
        return area;
    }

    /** The window holding the component (the component itself if it is one), or null. */
    public static Window getBestDialogParent(Component c) {
        if (c == null || c instanceof Window) return (Window) c;
        return SwingUtilities.getWindowAncestor(c);
    }
}
