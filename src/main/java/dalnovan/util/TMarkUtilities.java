/*
 * Helpers for showing marks: a button built from a bundled icon or a text fallback, a blocking
 * wait until an image is fully loaded, and collection of a program's mark icons. The icon
 * collectors share the static ignoreMarker map, so a marker whose icon once came back null is
 * skipped on every later call. getIcons falls back to the per-plugin lookup when the marker array
 * cannot be fetched.
 */
package dalnovan.util;

import devplugin.Marker;
import devplugin.PluginAccess;
import devplugin.Program;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;

import dalnovan.DalnoVan;

import util.ui.ImageUtilities;

/**
 * Contains helper methods.
 *
 */
public class TMarkUtilities {

  /**  The Logger for this class. */
  private static Logger mLog = Logger
			.getLogger(DalnoVan.class.getName());

	/**
	 * Shared observer for prepare: once an image reports abort, error or all bits it wakes every
	 * waiter, and returning false tells the toolkit to stop sending updates for that image.
	 */
	static class Obs implements ImageObserver {
		public synchronized boolean imageUpdate(Image img,
				int infoflags,
				int x, int y,
				int width, int height) {
			boolean done = (infoflags & (ABORT | ERROR | ALLBITS)) != 0;
			if (done)
				notifyAll();
			return !done;
		}
	}

	static Obs obs = new Obs();
	/**
	 * Holds Boolean.FALSE for each marker whose getMarkIcon returned null; absent or TRUE means
	 * ask again.
	 */
	static HashMap ignoreMarker = new HashMap();

	/**
	 * The icon is loaded relative to the DalnoVan class; if that fails the title becomes the
	 * button text.
	 */
	public static JButton createButton(String iconpath, String title, String tooltip) {
		JButton bt=null;
		Icon icon=ImageUtilities.createImageIconFromJar(iconpath, DalnoVan.class);
		if (icon!=null)
			bt=new JButton(icon);
		else
			bt=new JButton(title);
		bt.setToolTipText(tooltip);
		return bt;
	}

	/**
	 * A size of -1, -1 prepares the image at its own size.
	 */
	public static void prepare(Image img) {
		// prepareImage returns true when the image is already fully prepared. Otherwise this
		// blocks on the shared observer until this image is done; its status is read under the
		// observer's lock, so a finish before the wait is not missed and another image's finish
		// only wakes it to look again. An interrupt ends the wait silently.
		if (!Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, obs))
			synchronized (obs) {
				try {
					while ((Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null)
							& (ImageObserver.ABORT | ImageObserver.ERROR | ImageObserver.ALLBITS)) == 0)
						obs.wait();
				} catch (InterruptedException e) {}
			}
	}

	/**
	 * Same collection as getIcons, run as a Runnable; icons stays null until run has finished.
	 */
	static class GetIconsRunnable implements Runnable {
		Marker[] marker;
		Icon[] icons;

		GetIconsRunnable(Marker[] marker) {
			this.marker=marker;
			this.icons=null;
		}

		public void run() {
	    Vector iconList=new Vector();
	    for (int i=0;i<marker.length;i++) {
	    	Boolean askAgain = (Boolean)ignoreMarker.get(marker[i]);
	    	if (askAgain==null || askAgain.booleanValue()) {
	    	  Icon icon=marker[i].getMarkIcon();
	    	  if (icon==null) {
	    	  	ignoreMarker.put(marker[i],Boolean.FALSE);
	    	  } else {
	    	  	iconList.add(icon);
	    	  }
	    	}
	    }
	    icons=new Icon[iconList.size()];
	    iconList.toArray(icons);
		}
	}

  /**
   * Example: markers A with an icon and B without give [iconA] and record B, so the next call
   * skips B unasked.
   */
  public static Icon[] getIcons(Program program) {
  	Marker[] markers = null;

  	try {
			markers = program.getMarkerArr();
  	} catch (RuntimeException re) {
  		DalnoVan.mLog.warning(
                    new StringBuffer("TMarkUtilities.getIcons(): program.getMarkerArr() failed: ").append(re.toString()).toString());
  		return oldGetIcons(program);
  	}

    Vector iconList=new Vector();
    for (int i=0;i<markers.length;i++) {
    	Boolean askAgain = (Boolean)ignoreMarker.get(markers[i]);
    	if (askAgain==null || askAgain.booleanValue()) {
    	  Icon icon=markers[i].getMarkIcon();
    	  if (icon==null) {
    	  	ignoreMarker.put(markers[i],Boolean.FALSE);
    	  } else {
    	  	iconList.add(icon);
    	  }
    	}
    }
    Icon[] icons=new Icon[iconList.size()];
    iconList.toArray(icons);
    return icons;
  }

  /**
   * One entry per marking plugin, in plugin order; unlike getIcons a null icon stays as a null
   * entry.
   */
  public static Icon[] oldGetIcons(Program program) {
    PluginAccess[] plugins=program.getMarkedByPlugins();
    Icon[] icons=new Icon[plugins.length];
    for (int i=0;i<plugins.length;i++)
      icons[i]=plugins[i].getMarkIcon();
    return icons;
  }
}
