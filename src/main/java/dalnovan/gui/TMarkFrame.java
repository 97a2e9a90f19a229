package dalnovan.gui;

import dalnovan.DalnoVan;

import selrenex.tvbutilities.help.HelpableFrame;

/**
 * Base of the plug-in's windows: shows the help page beside the window while the plug-in's
 * hints setting is on.
 */
public class TMarkFrame extends HelpableFrame {

    public TMarkFrame() {
        // The help page shows or hides with the plug-in's hints setting.
        super(DalnoVan.getShowHintsProperty());
    }
}
