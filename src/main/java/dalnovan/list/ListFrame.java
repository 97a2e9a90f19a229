/*
 * Shows the program list in a window of its own, with buttons below it for copying, the rule
 * editor, the settings and closing. Each new window is added to the static openFrames list before
 * it is shown and removed again when it is closed. open() uses that list to raise the newest
 * window instead of creating another one when multiple frames are off.
 */
package dalnovan.list;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import dalnovan.DalnoVan;
import dalnovan.config.PropertyFrame;
import dalnovan.editor.EditorFrame;
import dalnovan.gui.TMarkFrame;

import util.ui.ImageUtilities;
import util.ui.Localizer;
import util.ui.UiUtilities;

/**
 * Window around a ListPanel, with buttons to the rule editor, the settings and copy.
 */
public class ListFrame extends TMarkFrame {

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(ListFrame.class);

    /** The open list windows, the latest last. */
    static final Vector openFrames = new Vector();

    final ListPanel panel = new ListPanel();

    public ListFrame() {
        setTitle(mLocalizer.msg("title", "TMark program list"));
        setIconImage(ImageUtilities.createImageFromJar("dalnovan/editor/ThumbUp16.gif", DalnoVan.class));
        // Disposing the window on close is what makes windowClosed below fire.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // Releasing the panel stops its timer and its rule and settings listeners, which
                // would otherwise keep reacting after the window is gone.
                panel.close();
                openFrames.remove(ListFrame.this);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(new JButton(panel.getCopyAction()));
        buttons.add(EditorFrame.getOpenFrameButton(null, false));
        buttons.add(PropertyFrame.getOpenFrameButton());
        JButton closeBtn = new JButton(mLocalizer.msg("close", "close"));
        closeBtn.setToolTipText(mLocalizer.msg("close_tt", "close this window"));
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(closeBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Packed before centering, so the window is centered at its final size.
        pack();
        openFrames.add(this);
        UiUtilities.centerAndShow(this);
    }

    /**
     * Opens the list. With multiple frames off an open list window is raised instead.
     */
    public static ListFrame open() {
        // With multiple frames off and two windows open, the one added last is brought to front
        // and returned.
        if (!DalnoVan.getUseMultipleFrames() && !openFrames.isEmpty()) {
            ListFrame f = (ListFrame) openFrames.lastElement();
            DalnoVan.toFront(f);
            return f;
        }
        return new ListFrame();
    }

    public static JButton getOpenFrameButton() {
        // Each call builds a new button, and every such button opens or raises a list through
        // open().
        JButton btn = new JButton(mLocalizer.msg("open", "program list"));
        btn.setToolTipText(mLocalizer.msg("open_tt", "show the programs of all rules"));
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        });
        return btn;
    }
}
