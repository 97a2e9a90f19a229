/*
 * Builds a tabbed settings panel with one tab per group of settings. Each nested tab class keeps a
 * static map of edit-copy Property objects. These copies are seeded from the live settings in a
 * static initializer, and the tab's XmlFormular form looks them up by name through getProperty.
 * Any edit to a copy sets the shared static changed flag through SET_CHANGED. saveChanges and
 * resetChanges call each tab class's method of the same name to copy values to or from the live
 * settings, then clear the flag. Because the copies and the flag are static, all open panels share
 * one set of pending edits.
 */
package dalnovan.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.SAXException;

import devplugin.Plugin;
import devplugin.Program;

import dalnovan.DalnoVan;
import dalnovan.data.RuleNode;
import dalnovan.data.SeriesDescription;
import dalnovan.list.ListPanel;

import selrenex.tvbutilities.gui.XmlFormular;
import selrenex.tvbutilities.help.DefaultHintTarget;
import selrenex.tvbutilities.help.HintTarget;
import selrenex.tvbutilities.help.HintTargetListener;
import selrenex.tvbutilities.properties.ActionProperty;
import selrenex.tvbutilities.properties.BooleanProperty;
import selrenex.tvbutilities.properties.ColorProperty;
import selrenex.tvbutilities.properties.IntProperty;
import selrenex.tvbutilities.properties.MappedIntProperty;
import selrenex.tvbutilities.properties.Property;
import selrenex.tvbutilities.properties.StringProperty;

import util.exc.ErrorHandler;
import util.paramhandler.ParamHelpDialog;
import util.ui.ImageUtilities;
import util.ui.Localizer;
import util.ui.TabLayout;

/**
 * Hint listeners are kept on hinttarget, and updateHints fires the selected tab's hint URL through
 * it.
 */
public class PropertyPanel extends JPanel implements HintTarget {

  /** Translator */
  private static final Localizer mLocalizer = Localizer.getLocalizerFor(PropertyPanel.class);

  // Subpanels

  PropertyPanelGeneral tabGeneral;

  PropertyPanelProgramTable tabProgramTable;

  PropertyPanelQuickinfo tabQuickinfo;

  /**
   * Only the view is per instance; propertys and useMultipleFrames are static, so every instance's
   * form binds to the same edit copies.
   */
  public static class PropertyPanelGeneral extends DefaultHintTarget implements PropertySubPanel, XmlFormular.Owner {
    /**
     * Keys are the names the form asks for through getProperty; a name not put here makes
     * getProperty return null.
     */
    static HashMap propertys = new HashMap();
    
    /**
     * SET_CHANGED is attached after prop is built, so the seeded starting value does not raise the
     * changed flag; only later edits do.
     */
    private static void addProperty(String name,Property prop) {
      propertys.put(name,prop);
      prop.addListener(SET_CHANGED);
    }
    
    private static BooleanProperty useMultipleFrames;
    
    private JPanel panel = new JPanel(new BorderLayout());
    
    private JComponent content;
    
    /**
     * The form is built once now and rebuilt whenever the show-hints property changes.
     */
    public PropertyPanelGeneral() {
      super(DalnoVan.getHelpUrl("hintsGeneralProperties.html"));
      create();
      DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
        public void changedProperty(Property p) {
          create();
        }
      });
    }
    
    /**
     * removeAll drops the previous form component before the new one is added, so a rebuild
     * replaces the form instead of leaving the old one in the panel. The form fetches its
     * properties from this owner through getProperty.
     */
    public void create() {
      panel.removeAll();
      content = form.createInstance(this, "GeneralProperties",PropertyPanel.class,false,true);
      panel.add(content,BorderLayout.CENTER);
      
    }
    
    public void close() {
    }
    
    /**
     * Writes the edit copy into the live setting, and resetChanges goes the other way. Calling
     * either static method first runs the static block below, so useMultipleFrames is set by then.
     */
    public static void saveChanges() {
      DalnoVan.setUseMultipleFrames(useMultipleFrames.get());
    }

    public static void resetChanges() {
      useMultipleFrames.set(DalnoVan.getUseMultipleFrames());
    }

    static {
      addProperty("useMultipleFrames",useMultipleFrames=new BooleanProperty(DalnoVan.getUseMultipleFrames(),false));
      
      // Export lets the user pick a file and passes a stream on it to DalnoVan.root.xmlExport.
      // Cancelling the chooser does nothing, and try-with-resources closes the stream on success
      // and on error.
      addProperty("exportBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          JFileChooser fc = new JFileChooser();
          // The event source becomes the chooser's parent; it must be a JComponent or the cast
          // throws.
          JComponent c = (JComponent)e.getSource();
          if (fc.showSaveDialog(c)==JFileChooser.APPROVE_OPTION) {
            try (FileOutputStream fos=new FileOutputStream(fc.getSelectedFile())) {
              DalnoVan.root.xmlExport(fos);
            } catch (FileNotFoundException e1) {
              ErrorHandler.handle(mLocalizer.msg("errorExport404",
                  "file for export not found"), e1);
              return;
            } catch (IOException e2) {
              ErrorHandler.handle(mLocalizer.msg("errorExport",
                  "could not export to file"), e2);
              return;
            }
          }
        }
      });
      
      // Import works on DalnoVan.root directly, with no edit copy, so Save and Reset play no part
      // in it. Cancelling does nothing; a missing file, a read error or a SAXException is reported
      // through ErrorHandler and ends the action.
      addProperty("importBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          JComponent c = (JComponent)e.getSource();
          JFileChooser fc = new JFileChooser();
          if (fc.showOpenDialog(c)==JFileChooser.APPROVE_OPTION) {
            try (FileInputStream fis=new FileInputStream(fc.getSelectedFile())) {
              // The file is parsed into a fresh RuleNode and merged afterwards. If parsing throws,
              // merge is never reached and DalnoVan.root is left as it was.
              RuleNode imported=new RuleNode();
              imported.xmlImportStream(new DalnoVan.ImportRef(DalnoVan.getInstance(),false),fis);
              DalnoVan.root.merge(imported);
            } catch (FileNotFoundException e1) {
              ErrorHandler.handle(mLocalizer.msg("errorImport404",
                  "file for import not found"), e1);
              return;
            } catch (IOException e2) {
              ErrorHandler.handle(mLocalizer.msg("errorImport",
                  "could not import to file"), e2);
              return;
            } catch (SAXException e3) {
              ErrorHandler.handle(mLocalizer.msg("errorImportSax",
                  "could not import to file"), e3);
              return;
            }
          }
        }
      });
    }

    /**
     * Lookup used by the XmlFormular form; the raw HashMap needs the cast, and unknown names give
     * null.
     */
    public Property getProperty(String name) {
      return (Property)propertys.get(name);
    }

    public Component getPanel() {
      return panel;
    }
  }
  
  /**
   * Holds three maintenance actions and the verbose flag. Each button starts its job on a new
   * thread, so the action returns at once and the scan runs off the event dispatch thread.
   */
  public static class PropertyPanelDebug extends DefaultHintTarget implements PropertySubPanel, XmlFormular.Owner {
    static HashMap propertys = new HashMap();
    
    private static void addProperty(String name,Property prop) {
      propertys.put(name,prop);
      prop.addListener(SET_CHANGED);
    }
    
    private JPanel panel = new JPanel(new BorderLayout());
    
    private JComponent content;
    
    public PropertyPanelDebug() {
      super(DalnoVan.getHelpUrl("hintsDebugProperties.html"));
      create();
      DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
        public void changedProperty(Property p) {
          create();
        }
      });
    }
    
    public void create() {
      panel.removeAll();
      content = form.createInstance(this, "DebugProperties",PropertyPanel.class,false,true);
      panel.add(content,BorderLayout.CENTER);
      
    }
    
    public void close() {
    }
    
    public static void saveChanges() {
      DalnoVan.getVerboseProperty().set(verbose.get());
    }

    public static void resetChanges() {
      verbose.set(DalnoVan.getVerboseProperty().get());
    }

    /**
     * This declaration has no initializer, so the assignment in the static block below is the only
     * one it gets.
     */
    private static BooleanProperty verbose;

    static {
      addProperty("forceSearchBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          new Thread() {
            public void run() {
              DalnoVan.getInstance().startFullScanForMatches();
            }
          }.start();
        }
      });
      
      addProperty("forceMarkBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          new Thread() {
            public void run() {
              DalnoVan.getInstance().startFullRemark(null);
            }
          }.start();
        }
      });
      
      addProperty("forceVerboseMarkBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          new Thread() {
            public void run() {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DalnoVan.getInstance().startFullRemark(baos);
            }
          }.start();
        }
      });
      
      // The edit copy is seeded from the live verbose property, which saveChanges writes back to.
      addProperty("verbose",verbose=new BooleanProperty(null, DalnoVan.getVerboseProperty()));
    }

    public Property getProperty(String name) {
      return (Property)propertys.get(name);
    }

    public Component getPanel() {
      return panel;
    }
  }
  
  /**
   * Edit copies for six table background colours and the date style, each seeded from the matching
   * ListPanel setting.
   */
  public static class PropertyPanelProgramTable extends DefaultHintTarget implements PropertySubPanel, XmlFormular.Owner {
    static HashMap propertys = new HashMap();
    
    private static void addProperty(String name,Property prop) {
      propertys.put(name,prop);
      prop.addListener(SET_CHANGED);
    }
    
    static ColorProperty table_bgdefault_prop,
            table_bgselection_prop,table_bgrunning_prop, table_bgmarker_prop,
            table_bgselectionmarker_prop, table_daysplitterbg_prop;
   
    static IntProperty table_datestyle_prop;
    
    private JComponent content;
    
    private JPanel panel = new JPanel(new BorderLayout());
    
    public PropertyPanelProgramTable() {
      super(DalnoVan.getHelpUrl("hintsProgramTableProperties.html"));
      create();
      DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
        public void changedProperty(Property p) {
          create();
        }
      });
    }
    
    public void create() {
      panel.removeAll();
      content = form.createInstance(this, "ProgramTable",PropertyPanel.class,false,true);
      panel.add(content,BorderLayout.CENTER);
      
    }
    
    public void close() {
    }
    
    /**
     * Each line pairs an edit copy with its ListPanel setting, and resetChanges lists the same
     * pairs in reverse. The two lists must stay in step, or a field would save to one setting and
     * reset from another.
     */
    public static void saveChanges() {
      ListPanel.getBgDefault().setColor(table_bgdefault_prop);
      ListPanel.getBgSelection().setColor(table_bgselection_prop);
      ListPanel.getBgRunning().setColor(table_bgrunning_prop);
      ListPanel.getBgMarker().setColor(table_bgmarker_prop);
      ListPanel.getBgSelectionMarker().setColor(table_bgselectionmarker_prop);
      ListPanel.getBgDaySplitter().setColor(table_daysplitterbg_prop);
      ListPanel.getDateStyle().setInt(table_datestyle_prop);
    }

    public static void resetChanges() {
      table_bgdefault_prop.setColor(ListPanel.getBgDefault());
      table_bgselection_prop.setColor(ListPanel.getBgSelection());
      table_bgrunning_prop.setColor(ListPanel.getBgRunning());
      table_bgmarker_prop.setColor(ListPanel.getBgMarker());
      table_bgselectionmarker_prop.setColor(ListPanel.getBgSelectionMarker());
      table_daysplitterbg_prop.setColor(ListPanel.getBgDaySplitter());
      table_datestyle_prop.setInt(ListPanel.getDateStyle());
    }

    static {
      addProperty("defaultbg",table_bgdefault_prop=new ColorProperty(null, ListPanel.getBgDefault()));
      addProperty("selectionbg",table_bgselection_prop=new ColorProperty(null, ListPanel.getBgSelection()));
      addProperty("runningbg",table_bgrunning_prop=new ColorProperty(null, ListPanel.getBgRunning()));
      addProperty("markerbg",table_bgmarker_prop=new ColorProperty(null, ListPanel.getBgMarker()));
      addProperty("selectionmarkerbg",table_bgselectionmarker_prop=new ColorProperty(null, ListPanel.getBgSelectionMarker()));
      addProperty("daysplitterbg",table_daysplitterbg_prop=new ColorProperty(null, ListPanel.getBgDaySplitter()));
      
      // Maps each ListPanel date-style constant to a name string, for example DATESTYLE_ASLINE to
      // "ASLINE", and is handed to the MappedIntProperty below. If two constants shared a value,
      // the later put would replace the earlier name.
      HashMap dateStyleNames = new HashMap();
      dateStyleNames.put(new Integer(ListPanel.DATESTYLE_INTIMECOL), "INTIMECOL");
      dateStyleNames.put(new Integer(ListPanel.DATESTYLE_ASLINE), "ASLINE");
      dateStyleNames.put(new Integer(ListPanel.DATESTYLE_NONE), "NONE");
      
      // The map holds the outer MappedIntProperty, so only it carries SET_CHANGED. saveChanges and
      // resetChanges use the inner IntProperty table_datestyle_prop that it wraps.
      addProperty("datestyle",
          new MappedIntProperty(null, table_datestyle_prop = new IntProperty(null, ListPanel.getDateStyle()), dateStyleNames));
    }

    public Property getProperty(String name) {
      return (Property)propertys.get(name);
    }

    public Component getPanel() {
      return panel;
    }
  }
  
  /**
   * Edit copies of the three SeriesDescription patterns for id, title and episodes.
   */
  public static class PropertyPanelEpisodeFilter extends DefaultHintTarget implements PropertySubPanel, XmlFormular.Owner {
    static HashMap propertys = new HashMap();
    
    private static void addProperty(String name,Property prop) {
      propertys.put(name,prop);
      prop.addListener(SET_CHANGED);
    }
    
    private JComponent content;
    
    private JPanel panel = new JPanel(new BorderLayout());
    
    public PropertyPanelEpisodeFilter() {
      super(DalnoVan.getHelpUrl("hintsEpisodeFilterProperties.html"));
      create();
      DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
        public void changedProperty(Property p) {
          create();
        }
      });
    }
    
    public void create() {
      panel.removeAll();
      content = form.createInstance(this, "EpisodeFilterProperties",PropertyPanel.class,false,true);
      panel.add(content,BorderLayout.CENTER);
      
    }
    
    public void close() {
    }
    
    /**
     * Each pattern is written back with the edit copy's current string; resetChanges copies the
     * live pattern into the edit copy.
     */
    public static void saveChanges() {
      SeriesDescription.getIdPattern().set(idpattern.get());
      SeriesDescription.getTitlePattern().set(titlepattern.get());
      SeriesDescription.getEpisodePattern().set(episodespattern.get());
    }

    public static void resetChanges() {
      idpattern.set(SeriesDescription.getIdPattern());
      titlepattern.set(SeriesDescription.getTitlePattern());
      episodespattern.set(SeriesDescription.getEpisodePattern());
    }

    private static StringProperty idpattern, titlepattern, episodespattern;
    
    static {
      addProperty("idpattern",idpattern=new StringProperty(null, SeriesDescription.getIdPattern()));
      addProperty("titlepattern",titlepattern=new StringProperty(null, SeriesDescription.getTitlePattern()));
      addProperty("episodespattern",episodespattern=new StringProperty(null, SeriesDescription.getEpisodePattern()));
    }

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(PropertyPanelEpisodeFilter.class);

    public Property getProperty(String name) {
      return (Property)propertys.get(name);
    }

    public Component getPanel() {
      return panel;
    }
  }

  /**
   * Edit copy of the clipboard parameter string, plus a button that previews its output and a
   * button that opens parameter help.
   */
  public static class PropertyPanelClipboard extends DefaultHintTarget implements PropertySubPanel, XmlFormular.Owner {
    static HashMap propertys = new HashMap();
    
    private static void addProperty(String name,Property prop) {
      propertys.put(name,prop);
      prop.addListener(SET_CHANGED);
    }
    
    private JComponent content;
    
    private JPanel panel = new JPanel(new BorderLayout());
    
    public PropertyPanelClipboard() {
      super(DalnoVan.getHelpUrl("hintsClipboardProperties.html"));
      create();
      DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
        public void changedProperty(Property p) {
          create();
        }
      });
    }
    
    public void create() {
      panel.removeAll();
      content = form.createInstance(this, "Clipboard",PropertyPanel.class,false,true);
      panel.add(content,BorderLayout.CENTER);
      
    }
    
    public void close() {
    }
    
    public static void saveChanges() {
      ListPanel.getClipboardParser().set(params_prop);
    }

    public static void resetChanges() {
      params_prop.set(ListPanel.getClipboardParser());
    }
    static StringProperty params_prop;
    static {
      addProperty("clipboardparams", params_prop = new StringProperty(null, ListPanel.getClipboardParser()));
      
      // The preview builds clipboard text for the plugin manager's example program and shows it
      // read-only in a modal dialog. A null result from createClipboardString ends the action
      // without a dialog.
      addProperty("testBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          Component comp = (Component)e.getSource();
          
          String str = ListPanel.createClipboardString(comp,
              new Program[] {Plugin.getPluginManager().getExampleProgram()});
          if (str == null) {
            return;
          }
          final JDialog dlg = new JDialog(JOptionPane.getFrameForComponent(comp), "result", true);
          dlg.setLayout(new BorderLayout());
          JTextArea ta = new JTextArea();
          ta.setEditable(false);
          ta.setText(str);
          dlg.add(ta, BorderLayout.CENTER);
          JButton ok = new JButton("ok");
          JPanel p = new JPanel();
          p.add(ok);
          dlg.add(p, BorderLayout.SOUTH);
          ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              dlg.setVisible(false);
            }
          });
          dlg.pack();
          // The dialog is modal, so this call blocks until the OK button hides it.
          dlg.setVisible(true);
        }
      });
      
      addProperty("helpBtn",new ActionProperty() {
        public void actionPerformed(ActionEvent e) {
          // getFrameForComponent returns a Frame; the cast needs it to be a JFrame.
          ParamHelpDialog dlg = new ParamHelpDialog((JFrame)JOptionPane.getFrameForComponent((Component)e.getSource()));
          dlg.setVisible(true); 
        }
      });
    }
    public Property getProperty(String name) {
      return (Property)propertys.get(name);
    }

    public Component getPanel() {
      return panel;
    }
  }
  
  PropertyPanelEpisodeFilter tabEpisodefilter = null;

  PropertyPanelDebug tabDebug;

  PropertyPanelClipboard tabClipboard;
  
  /**
   * Maps each tab's panel component to its sub-panel. addTab fills it and updateHints reads it to
   * find the selected sub-panel.
   */
  HashMap tabbedPaneMapper = new HashMap();

  DefaultHintTarget hinttarget = new DefaultHintTarget(this, DalnoVan.getHelpUrl("hintsProperties.html"));

  /**
   * One XmlFormular is shared by all tabs; each tab's create asks it for a differently named form.
   */
  private static XmlFormular form = new XmlFormular(PropertyPanelEpisodeFilter.class, "PropertyForms");

  /**
   * Holds each constructed PropertyPanel until its close runs.
   */
  static Vector instances = new Vector();

  /**
   * One flag for all panels and tabs. SET_CHANGED sets it, and only saveChanges and resetChanges
   * clear it.
   */
  static boolean changed = false;

  /** Each edit copy tells this listener of an edit. */
  static final Property.Listener SET_CHANGED = new Property.Listener() {
    public void changedProperty(Property p) {
      changed = true;
    }
  };

  public void addHintTargetListener(HintTargetListener l) {
    hinttarget.addHintTargetListener(l);
  }

  public void removeHintTargetListener(HintTargetListener l) {
    hinttarget.removeHintTargetListener(l);
  }

  public URL getHintTargetUrl() {
    return hinttarget.getHintTargetUrl();
  }

  /**
   * The same component object is put into the tab and into the mapper, so the lookup in
   * updateHints by the selected component finds it.
   */
  private void addTab(JTabbedPane tp,String name, PropertySubPanel psp) {
    tp.addTab(name, psp.getPanel());
    tabbedPaneMapper.put(psp.getPanel(), psp);
  }
  
  /**
   * Registers itself in instances, then adds the six tabs in a fixed order. The change listener is
   * attached after all tabs exist, and updateHints runs once at the end so the first selected
   * tab's hint is fired.
   */
  public PropertyPanel() {
    setLayout(new TabLayout(1));
    instances.add(this);
    final JTabbedPane tp = new JTabbedPane();
    add(tp);
    addTab(tp, mLocalizer.msg("generalProps", "general"),tabGeneral=new PropertyPanelGeneral());
    addTab(tp, mLocalizer.msg("programTableProps", "program table"),tabProgramTable=new PropertyPanelProgramTable());
    addTab(tp, mLocalizer.msg("quickinfoProps", "quick info"),tabQuickinfo=new PropertyPanelQuickinfo(this));
    addTab(tp, mLocalizer.msg("episodesFilterProps", "episodes filter"),tabEpisodefilter=new PropertyPanelEpisodeFilter());
    addTab(tp, mLocalizer.msg("clipboardProps", "clipboard"),tabClipboard=new PropertyPanelClipboard());
    addTab(tp, mLocalizer.msg("debugProps", "debug"),tabDebug=new PropertyPanelDebug());    
    // Lays out and repaints this panel when the show-hints property changes, since each tab
    // rebuilds its form on that change.
    DalnoVan.getShowHintsProperty().addListener(new Property.Listener() {
      public void changedProperty(Property p) {
        doLayout();
        repaint();
      }
    });
    
    tp.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateHints(tp);
      }
    });
    
    updateHints(tp);
  }
  
  /**
   * Needs a selected tab that was added through addTab; with none, the mapper lookup gives null
   * and the call on psp throws a NullPointerException.
   */
  private void updateHints(JTabbedPane tp) {
    Component c=tp.getSelectedComponent();
    PropertySubPanel psp = (PropertySubPanel)tabbedPaneMapper.get(c);
    hinttarget.fireChangedHintTarget(psp.getHintTargetUrl());
  }

  /**
   * Per instance, so each window closed asks about its unsaved edits.
   */
  private boolean closed = false;
  
  /**
   * A second call returns at once. The question is shown with no parent. Answering No or
   * dismissing it leaves changed set and the edit copies as they are, so the next panel to close
   * asks again. tabQuickinfo.close runs whatever the answer.
   */
  public void close() {
    if (closed) return;
    closed = true;
    instances.remove(this);
    if (changed) {
      int result = JOptionPane.showConfirmDialog(null,
          mLocalizer.msg("saveChangesMessage", "save changes for this rule?"),
          mLocalizer.msg("saveChangesTitle", "rule has changed"), JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      if (result == JOptionPane.YES_OPTION) {
        saveChanges();
      }
    }
    tabQuickinfo.close();
  }

  /**
   * Writes every tab's edit copies to the live settings, then clears the shared flag. If one tab's
   * saveChanges throws, the later tabs are skipped and changed stays true.
   */
  public static void saveChanges() {
    PropertyPanelGeneral.saveChanges();
    PropertyPanelProgramTable.saveChanges();
    PropertyPanelClipboard.saveChanges();
    PropertyPanelQuickinfo.saveChanges();
    PropertyPanelEpisodeFilter.saveChanges();
    PropertyPanelDebug.saveChanges();
    changed = false;
  }
  
  /**
   * Setting the edit copies can fire SET_CHANGED, so clearing changed has to stay the last step or
   * the flag would be raised again.
   */
  public static void resetChanges() {
    PropertyPanelGeneral.resetChanges();
    PropertyPanelProgramTable.resetChanges();
    PropertyPanelClipboard.resetChanges();
    PropertyPanelQuickinfo.resetChanges();
    PropertyPanelEpisodeFilter.resetChanges();
    PropertyPanelDebug.resetChanges();
    changed = false;
  }

  /**
   * Both buttons call the static methods, so Reset and Save act on the pending edits shared by
   * every open panel, not just this one.
   */
  public void addButtons(JPanel buttonPanel) {
    JButton resetBtn = new JButton(mLocalizer.msg("reset", "Reset"));
    resetBtn.setToolTipText(mLocalizer.msg("reset_tt", "undo changes in the configuration"));
    resetBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        resetChanges();
      }
    });
    buttonPanel.add(resetBtn);

    JButton saveBtn = new JButton(mLocalizer.msg("save", "save changes"));
    saveBtn.setToolTipText(mLocalizer.msg("save_tt", "save changes in the configuration"));
    saveBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveChanges();
      }
    });
    buttonPanel.add(saveBtn);
  }

  /**
   * Reloads the saved values, and tells the listeners registered since of the current hint.
   */
  public void init() {
    resetChanges();
    hinttarget.fireChangedHintTarget(getHintTargetUrl());
  }
  
  /**
   * Loads the icon from a resource path inside the jar, relative to the DalnoVan class.
   */
  public static Icon getIcon16() {
    return ImageUtilities.createImageIconFromJar("dalnovan/config/config.gif", DalnoVan.class);
  }
  
  /**
   * Each tab supplies the component shown in the tab and, through HintTarget, the hint URL that
   * updateHints fires.
   */
  public interface PropertySubPanel extends HintTarget {
    public Component getPanel();
  }
}
