/*
 * Opens a window that hosts the plugin's PropertyPanel above a right-aligned row of buttons. The
 * panel adds its own buttons to the row first, then help, editor, list and close buttons follow.
 * When the panel's hint target changes, the window's help content switches to the new target.
 * Closing, whether by the close button or the window's close box, goes through close(): the panel
 * is closed first, then the window is disposed.
 */
package dalnovan.config;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;

import dalnovan.DalnoVan;
import dalnovan.editor.EditorFrame;
import dalnovan.gui.TMarkFrame;
import dalnovan.list.ListFrame;

import selrenex.tvbutilities.help.HintTarget;
import selrenex.tvbutilities.help.HintTargetListener;
import selrenex.tvbutilities.properties.PropertySource;

import util.ui.ImageUtilities;
import util.ui.Localizer;
import util.ui.UiUtilities;

/**
 * Frame with all propertys of the plugin.
 *
 */
public class PropertyFrame extends TMarkFrame
{
    private static final Localizer mLocalizer = Localizer.getLocalizerFor(PropertyFrame.class);
    PropertyPanel panel=null;
    JPanel buttonPanel;
    PropertySource props;
    
    /**
     * The window is built, packed, centred and made visible before panel.init() runs, so the panel
     * fills in its values while it is already on screen.
     */
    public PropertyFrame(PropertySource props) 
    {
        this.props=props;
        setAlwaysOnTop(false);
        setTitle(mLocalizer.msg("dlgTitle","TMark propertys"));
        setIconImage(ImageUtilities.createImageFromJar("dalnovan/editor/ThumbUp16.gif", DalnoVan.class));
        // Routing the close box through close() means the panel is closed before the window is
        // disposed, just as with the close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) 
            {
                close();
              
            }
        } );
        
        panel=new PropertyPanel();
        // Each hint target change in the panel passes its help URL to setContentHelp, so the help
        // shown follows what the user is working on.
        panel.addHintTargetListener(new HintTargetListener(){
        	public void changedHintTarget(HintTarget ht,URL target){
        		setContentHelp(target);
        	}
        });
        buttonPanel=new JPanel(new FlowLayout(FlowLayout.TRAILING));
        // The panel's buttons are added before the shared ones, so with trailing alignment they
        // sit to the left of help, editor, list and close.
        panel.addButtons(buttonPanel);
        
        buttonPanel.add(DalnoVan.getOpenHelpButton(PropertyFrame.this));
        
        buttonPanel.add(EditorFrame.getOpenFrameButton(null,false));
        buttonPanel.add(ListFrame.getOpenFrameButton());
        JButton closeBtn=new JButton(mLocalizer.msg("close","close"));
        closeBtn.setToolTipText(mLocalizer.msg("close_tt","close this window"));
        
        closeBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                close();
            }
        });
        buttonPanel.add(closeBtn); 
        
        
        
        Container cp=getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(buttonPanel,BorderLayout.SOUTH);
        
        cp.add(panel,BorderLayout.CENTER);

        
        
        
        // The packed size, so that every tab (the quick info preview too) is seen whole.
        pack();
        
        UiUtilities.centerAndShow(this);

        setVisible(true);

        // The panel is initialised only after the window is shown.
        panel.init();
      
    }
    
    /**
     * Re-initialises the panel, so an already open window shows its values again, then brings the
     * window to the front through DalnoVan.toFront.
     */
    public void showPropertys(){
        panel.init();
        
        DalnoVan.toFront(this);
    }
    /**
     * The panel is closed before dispose() so it can finish its own shutdown while the window
     * still exists.
     */
    public void close(){
       panel.close();
       dispose();
    }

    
    /**
     * The button goes through DalnoVan.showProperties() rather than building a PropertyFrame
     * itself.
     */
    public static JButton getOpenFrameButton(){
        JButton configBtn=new JButton(PropertyPanel.getIcon16());
        configBtn.setToolTipText(mLocalizer.msg("config_tt","configurate this plugin"));
        configBtn.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		DalnoVan.showProperties();
            }
		});
        return configBtn;
    }
    
}
