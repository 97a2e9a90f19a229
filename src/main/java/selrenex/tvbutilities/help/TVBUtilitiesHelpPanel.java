package selrenex.tvbutilities.help;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import util.ui.Localizer;

/**
 * Shows a help page (HTML from a URL, usually a class-path resource); links in it are followed.
 */
public class TVBUtilitiesHelpPanel extends JPanel {
	private static final Localizer mLocalizer = Localizer.getLocalizerFor(TVBUtilitiesHelpPanel.class);

	final JEditorPane page = new JEditorPane();

	public TVBUtilitiesHelpPanel() {
		super(new BorderLayout());
		page.setEditable(false);
		// HTML content type, so the message set below is shown as HTML text.
		page.setContentType("text/html");
		page.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click follows a link; entering or leaving one does nothing.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					openSite(e.getURL());
				}
			}
		});
		add(new JScrollPane(page), BorderLayout.CENTER);
	}

	/**
	 * Shows the page at url; null shows an empty page, a page that cannot be read says so.
	 */
	public void openSite(URL url) {
		if (url != null) {
			try {
				// On success the loaded page stays and nothing else is done.
				page.setPage(url);
				return;
			} catch (IOException e) {
			}
		}
		// A fresh document, so that a later openSite of the last page loads it again.
		page.setDocument(page.getEditorKit().createDefaultDocument());
		if (url != null) {
			// The URL is passed as the {0} argument of the message.
			page.setText(mLocalizer.msg("noPage", "help page not found: {0}", url));
		}
	}
}
