// Stands in for the TV-Browser host: a button that opens a web address.
package util.ui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import util.exc.ErrorHandler;

public class LinkButton extends JButton {

    private final String url;

    public LinkButton(String url) {
        this(url, url);
    }

    public LinkButton(String text, String url) {
        this(text, url, SwingConstants.LEFT);
    }

    public LinkButton(String text, String url, int halignment) {
        this(text, url, halignment, true);
    }

    public LinkButton(String text, String url, int halignment, boolean useLinkAction) {
        super("<html><u>" + text + "</u></html>");
        this.url = url;
        setHorizontalAlignment(halignment);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setToolTipText(url);
        if (useLinkAction) {
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openUrl();
                }
            });
        }
    }

    private void openUrl() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                ErrorHandler.handle("No browser to open " + url, null);
        } catch (Exception e) {
            ErrorHandler.handle("Could not open " + url, e);
        }
    }
}
