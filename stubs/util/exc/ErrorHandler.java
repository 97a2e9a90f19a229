// Stands in for the TV-Browser host: tells the user of an error in a window that does not block.
package util.exc;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ErrorHandler {

    public static void handle(String msg, Throwable t) {
        if (t != null)
            t.printStackTrace();
        else
            System.err.println(msg);
        if (GraphicsEnvironment.isHeadless())
            return;
        String text = t == null || t.getMessage() == null ? msg : msg + "\n" + t.getMessage();
        JDialog dlg = new JOptionPane(text, JOptionPane.ERROR_MESSAGE).createDialog(null, "Error");
        dlg.setModal(false);
        dlg.setVisible(true);
    }
}
