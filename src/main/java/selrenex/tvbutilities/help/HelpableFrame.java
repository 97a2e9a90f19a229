/*
 * Keeps a help dialog docked to the right edge of this frame, visible only while the frame is
 * visible and the boolean property is true. The property listener and the constructor's first call
 * drive showHelp, which creates the dialog lazily and opens the current help URL. Component events
 * call moveHelp to re-place it, closing the dialog sets the property false, and closing the frame
 * disposes the dialog.
 */
package selrenex.tvbutilities.help;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;

import selrenex.tvbutilities.properties.BooleanProperty;
import selrenex.tvbutilities.properties.Property;

/**
 * Frame that shows a help dialog attached to its right edge, switched on and
 * off by a boolean property
 */
public class HelpableFrame extends JFrame {

	JDialog helpframe = null;
	TVBUtilitiesHelpPanel helppanel = null;

	public static final Dimension MIN_HELP_DIALOG_SIZE = new Dimension(200, 200);

	URL helpurl = null;

	BooleanProperty showhintprop;

	protected HelpableFrame(BooleanProperty showhintprop) {
		this.showhintprop = showhintprop;
		showhintprop.addListener(new Property.Listener() {
			@Override
			public void changedProperty(Property p) {
				showHelp(HelpableFrame.this.showhintprop.get());
			}

		});
		// The frame is not yet visible here, so the dialog stays hidden until componentShown calls
		// moveHelp.
		showHelp(showhintprop.get());
		addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent e) {
				moveHelp();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				moveHelp();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				moveHelp();
			}

			@Override
			public void componentShown(ComponentEvent e) {
				moveHelp();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				if (helpframe != null) {
					helpframe.setVisible(false);
					helpframe.dispose();
					// With the field null, moveHelp returns early and a later showHelp builds a
					// new dialog.
					helpframe = null;
				}
			}
		});
	}

	private void showHelp(boolean show) {
		if (show) {
			if (helpframe == null) {
				helpframe = new JDialog(this);
				helppanel = new TVBUtilitiesHelpPanel();
				helpframe.add(helppanel);

				helpframe.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// set fires the change that the constructor's listener turns into
						// showHelp(false).
						showhintprop.set(false);
					}

					@Override
					public void windowClosed(WindowEvent e) {
					}
				});
			}
			moveHelp();
			helppanel.openSite(helpurl);
		} else {
			if (helpframe != null) {
				helpframe.setVisible(false);
			}
		}
	}

	private void moveHelp() {
		if (helpframe == null) {
			return;
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle r = getBounds();

		// the help dialog only gets its initial size when it becomes visible
		boolean resize = !helpframe.isVisible() && isVisible() && showhintprop.get();
		helpframe.setVisible(isVisible() && showhintprop.get());
		// Example: a frame at x=100 with width 400 puts the dialog at x=500, same y; the size of
		// 200 wide by the frame's height is set only when the dialog first turns visible, so a
		// user's later resizing is kept.
		helpframe.setLocation(r.x + r.width, r.y);
		if (resize) {
			helpframe.setSize(new Dimension(MIN_HELP_DIALOG_SIZE.width, r.height));
		}
	}

	public void setContentHelp(URL url) {
		helpurl = url;
		// Before the dialog exists there is no panel; showHelp opens the stored URL once it
		// creates one.
		if (helppanel != null) {
			helppanel.openSite(helpurl);
		}
	}
}
