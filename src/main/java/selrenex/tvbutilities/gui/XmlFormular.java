/*
 * Builds Swing settings forms from an XML description and binds each control to a named property
 * that an Owner supplies. Parsing, through the constructor or the import methods, turns elements
 * into a tree of Node objects, adds nested elements to their parent's grid, and stores each form
 * in forms under its lower-cased id. createInstance later walks that tree: every node returns the
 * cells of one GridBagLayout row, and Group and Line stack those rows or flatten them into panels.
 * Controls show the property's value, write user edits back, and listen to the property so later
 * changes appear; input controls whose property is missing or of another type are disabled. Labels
 * and tooltips are looked up as formid.elementid.part keys, and the XML text is the fallback.
 */
package selrenex.tvbutilities.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selrenex.tvbutilities.properties.ActionProperty;
import selrenex.tvbutilities.properties.BooleanProperty;
import selrenex.tvbutilities.properties.CalendarProperty;
import selrenex.tvbutilities.properties.ColorProperty;
import selrenex.tvbutilities.properties.MappedProperty;
import selrenex.tvbutilities.properties.Property;
import selrenex.tvbutilities.properties.StringArrayProperty;
import selrenex.tvbutilities.properties.StringProperty;

import util.ui.AlphaColorChooser;
import util.ui.LinkButton;
import util.ui.Localizer;
import util.ui.UiUtilities;

public class XmlFormular {
	/**
	 * Localizer for this class's own text, which is only the title of the color dialog; form text
	 * goes through FormularLocalizer instead.
	 */
	private static final Localizer mLocalizer = Localizer.getLocalizerFor(XmlFormular.class) ;
	/**
	 * Receives the warnings logged when a form names a property that the owner lacks or that has
	 * another type.
	 */
	private static Logger mLog = Logger.getLogger(XmlFormular.class.getName()) ;
	
	/**
	 * Binds a localizer to one form id, so each element passes only its own id and the part it
	 * needs.
	 */
	private class FormularLocalizer {
		Localizer src ;
		String formid ;
		
		FormularLocalizer(Localizer src, String formid) {
			this.src = src ;
			this.formid = formid ;
		}
		
		
		/**
		 * Builds the key formid.elementid.elementpart, for example "main.name.label" for form
		 * "main" and element "name". When the element has no id or the part is null, the XML
		 * default is returned without a lookup.
		 */
		String msg(String elementid, String elementpart, String defaultValue) {
			if(elementid == null || elementpart == null)
				return defaultValue ;
			return src.msg(formid+"."+elementid+"."+elementpart, defaultValue) ;
		}
	}

	
	/**
	 * Supplies the properties that the form's controls read and write, looked up by the XML
	 * property attribute.
	 */
	public interface Owner {
		Property getProperty(String name) ;
	}
	
	/**
	 * Owner backed by two maps: one from names to Property objects and one from names to strings.
	 */
	public static class SimpleOwner implements Owner {
		HashMap propertys ;
		HashMap values ;

		public SimpleOwner(HashMap propertys, HashMap values) {
			this.propertys = propertys ;
			this.values = values ;
		}

		/**
		 * Accepts an action name and does nothing with it.
		 */
		public void fireAction(String action) {
		}		
		
		/**
		 * Returns the string stored under the key, or null when the map has none.
		 */
		public String getValue(String value) {
			return (String)values.get(value) ;
		}
		
		/**
		 * Returns the stored Property for the name. A missing name gives null, which the form's
		 * lookup helpers turn into a disabled control.
		 */
		public Property getProperty(String name) {
			return (Property)propertys.get(name) ;
		}
	}
	
	/**
	 * One GridBagLayout cell: the component plus the weights and fill its parent panel applies
	 * when adding it.
	 */
	class WeightedComponent {
		JComponent c ;
		double weightX, weightY ;
		int fill ;
		WeightedComponent(JComponent c, double weightX,double weightY,int fill) {
			this.c = c ;
			this.weightX = weightX ;
			this.weightY = weightY ;
			this.fill = fill ;
		}
	}
	
	/**
	 * Base of the parsed form tree; each node turns itself into the cells of one layout row.
	 */
	abstract class Node {
		String id ;
		
		/**
		 * Nodes that cannot hold nested elements return null, so the parser leaves their children
		 * out of the layout.
		 */
		Grid getGrid() {
			return null ; 
		}

		/**
		 * Returns the cells to place side by side in the parent's row, or null when the node shows
		 * nothing, such as help while help is hidden. Each call creates a new set of components
		 * and property listeners.
		 */
		abstract WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) ;
	}
	
	/**
	 * A control whose nested XML elements go into grid. The parser sets grid to a new Line, so
	 * those elements appear in the same row after the control.
	 */
	abstract class GridNode extends Node {
		Grid grid = null ; 

		Grid getGrid() {
			return grid ; 
		}
	}

	/**
	 * A node that holds other nodes in elements and lays them out itself.
	 */
	abstract class Grid extends Node {
		Grid getGrid() {
			return this ; 
		}

		Vector elements = new Vector() ;
		
		/**
		 * Renders the grid and unwraps its single cell. It returns null when the grid produced
		 * nothing, such as a Line with no visible children.
		 */
		JComponent createPanel(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			WeightedComponent[] wc = createInstance(owner, localizer, debugLayout, showHelp) ;
			if(wc == null || wc.length < 1)
				return null ;
			return wc[0].c ;
		}
	}

	/**
	 * Stacks its children vertically: the cells of each child fill one row of a GridBagLayout
	 * panel.
	 */
	class Group extends Grid {
		String label ;
		boolean isHelp = false ;
		/**
		 * How strongly the whole group grows inside its parent. Both default to 1.0 and can be set
		 * by the weightx and weighty attributes.
		 */
		double weightx, weighty ;
		
		Group() {
			weightx = 1.0 ;
			weighty = 1.0 ;
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			JPanel panel = new JPanel();
			Insets insets = new Insets(0,0,0,0) ;
			// Only labelled, non-help groups get a titled border, and only they get 2-pixel insets
			// around each cell; help groups and unlabelled groups sit flush.
			if(label != null && label.length() > 0 && !isHelp) { 
				panel.setBorder(BorderFactory.createTitledBorder(localizer.msg(id, "label", label)));
				insets = new Insets(2,2,2,2) ;
			} else if(debugLayout) {
				panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			GridBagLayout gridbag = new GridBagLayout();
			panel.setLayout(gridbag);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST ;
			constraints.insets = insets ;
			// The constraints object is reused for every cell, so each field that varies is set
			// again before every add.
			Iterator it = elements.iterator() ;
			while(it.hasNext()) {
				Node n = (Node)it.next() ;
				if(n == null)
					continue ;
				WeightedComponent[] wcs = n.createInstance(owner,localizer, debugLayout, showHelp);
				if(wcs == null)
					continue ;

				int i ;
				// Every cell but the last takes one column; the last takes REMAINDER, which ends
				// the row. For example, a TextField with nested content puts label, field and
				// nested panel in one row, and the next child starts below it.
				for(i=0 ; i<(wcs.length-1) ; i++) {
					constraints.gridwidth = 1;
			        constraints.gridheight = 1;
					constraints.weightx = wcs[i].weightX;
					constraints.weighty = wcs[i].weightY;
					constraints.fill = wcs[i].fill ;
					gridbag.setConstraints(wcs[i].c,constraints) ;
					panel.add(wcs[i].c);
				}
				constraints.gridwidth = GridBagConstraints.REMAINDER;
		        constraints.gridheight = 1;
				constraints.weightx = wcs[i].weightX;
				constraints.weighty = wcs[i].weightY;
				constraints.fill = wcs[i].fill ;
				gridbag.setConstraints(wcs[i].c,constraints) ;
				panel.add(wcs[i].c);
			}
			// The group's own weights decide how it grows inside its parent, and it fills its cell
			// in both directions.
			return new WeightedComponent[] { new WeightedComponent(panel, weightx, weighty, GridBagConstraints.BOTH) } ;
		}
	}
	
	/**
	 * Lays out every cell of every child in a single row, so several controls written inside one
	 * line element sit next to each other.
	 */
	class Line extends Grid {

		Line() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			JPanel panel = new JPanel();
			if(debugLayout) {
				panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			GridBagLayout gridbag = new GridBagLayout();
			panel.setLayout(gridbag);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST ;
			constraints.insets = new Insets(2,2,2,2) ;
			Iterator it = elements.iterator() ;
			// Cells are collected first because only the very last one, across all children, may
			// end the row.
			Vector components = new Vector() ;
			while(it.hasNext()) {
				Node n = (Node)it.next() ;
				if(n == null)
					continue ;
				WeightedComponent[] wcs = n.createInstance(owner,localizer,debugLayout, showHelp);
				if(wcs == null)
					continue ;
				
				int i ;
				for(i=0 ; i<(wcs.length) ; i++) {
					components.add(wcs[i]) ;
				}
			}
			int count = components.size() ;
			// With no visible child the line yields null, which lets GridNode controls fall back
			// to their single-field layout.
			if(count <= 0)
				return null ;
			int i ;
			for(i=0 ; i<(count-1) ; i++) {
				WeightedComponent wc = (WeightedComponent)components.get(i) ;
				constraints.gridwidth = 1;
		        constraints.gridheight = 1;
				constraints.weightx = wc.weightX;
				constraints.weighty = wc.weightY;
				constraints.fill = wc.fill ;
				gridbag.setConstraints(wc.c,constraints) ;
				panel.add(wc.c);
			}
			WeightedComponent wc = (WeightedComponent)components.get(i) ;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
	        constraints.gridheight = 1;
			constraints.weightx = wc.weightX;
			constraints.weighty = wc.weightY;
			constraints.fill = wc.fill ;
			gridbag.setConstraints(wc.c,constraints) ;
			panel.add(wc.c);
			// A line stretches across its cell horizontally but takes no extra height.
			return new WeightedComponent[] { new WeightedComponent(panel, 1.0, 0.0, GridBagConstraints.BOTH) } ;
		}
	}
	
	/**
	 * Empty cell that absorbs spare width and pushes the cells after it to the right; in debug
	 * layout it shows a text label so it can be seen.
	 */
	class HSpacer extends Node {

		HSpacer() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			
			return new WeightedComponent[] { debugLayout ? 
					new WeightedComponent(new JLabel("hspace"), 1.0, 0.0, GridBagConstraints.HORIZONTAL) :
					new WeightedComponent(new JPanel(), 1.0, 0.0, GridBagConstraints.HORIZONTAL) } ;
		}
	}
	
	/**
	 * Empty cell that absorbs spare height and pushes later rows down.
	 */
	class VSpacer extends Node {

		VSpacer() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			
			return new WeightedComponent[] { debugLayout ? 
					new WeightedComponent(new JLabel("vspace"), 0.0, 1.0, GridBagConstraints.VERTICAL) :
					new WeightedComponent(new JPanel(), 0.0, 1.0, GridBagConstraints.VERTICAL) } ;
		}
	}
	
	
	
	
	/**
	 * Single-line text bound to a StringProperty, with an optional button that resets the
	 * property.
	 */
	class TextField extends GridNode {
		String label ;
		String propertyname ;
		String tooltip ;
		/**
		 * Text of the reset button; when it is null, no button is made.
		 */
		String defaultBtn = null ;

		TextField() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			StringProperty property = getStringProperty(owner,propertyname) ;
			final JTextField textfield = new JTextField() ;
			if(debugLayout) {
				textfield.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			textfield.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			if(property != null) {
				// Notifications for any other property are ignored. The text is only replaced when
				// it differs, so the echo of the user's own typing does not rewrite the field.
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						if(!property.get().equals(textfield.getText()))
							textfield.setText(property.get()) ;					
					}
				}) ;
			} else {
				textfield.setEnabled(false) ;
			}
			// The label and the optional reset button share one cell, with the button below the
			// label.
			JPanel panel = new JPanel(new BorderLayout()) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			panel.add(l, BorderLayout.CENTER) ;
			if(defaultBtn != null) {
				JButton defaultbtn = new JButton(localizer.msg(id, "defaultButton", defaultBtn)) ;
				if(property != null) {
					defaultbtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							property.reset();
						} }) ;
				} else {
					defaultbtn.setEnabled(false) ;
				}
				panel.add(defaultbtn, BorderLayout.SOUTH) ;
			}
			// The field is filled before the document listener is added, so the initial value is
			// not written back into the property.
			if(property != null) {
				textfield.setText(property.get()) ;
				textfield.getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) { property.set(textfield.getText()); }
					public void removeUpdate(DocumentEvent e) { property.set(textfield.getText()); }
					public void changedUpdate(DocumentEvent e) { property.set(textfield.getText()); }
				} ) ;
			}
			// Nested elements form a Line. When that line is non-empty, the field and the nested
			// panel split the spare width half and half; otherwise the field takes all of it.
			JComponent gridpanel = grid.createPanel(owner, localizer, debugLayout, showHelp) ;
			if(gridpanel != null) {
				return new WeightedComponent[] {
						new WeightedComponent(panel, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(textfield, 0.5, 0.0, GridBagConstraints.BOTH),
						new WeightedComponent(gridpanel, 0.5, 0.0, GridBagConstraints.BOTH)
				} ;
			} else {
				return new WeightedComponent[] {
						new WeightedComponent(panel, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(textfield, 1.0, 0.0, GridBagConstraints.BOTH)
				} ;
			}
		}
	}

	/**
	 * Multi-line editor bound to a StringProperty, with an optional reset button like TextField.
	 */
	class TextArea extends GridNode {
		String label ;
		String propertyname ;
		String tooltip ;
		String defaultBtn = null ;
		/**
		 * Minimum visible height in text lines, taken from the height attribute; 0 sets no
		 * minimum.
		 */
		int height = 0 ;
		
		TextArea() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout,  boolean showHelp) {
			StringProperty property = getStringProperty(owner,propertyname) ;
			final JEditorPane editor = new JEditorPane() ;
			if(debugLayout) {
				editor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			FontMetrics fm = editor.getFontMetrics(editor.getFont()) ;
			// For example, a font height of 16 pixels and a height of 5 give 80 pixels. With
			// height 0 the product is 0, and the overrides below change nothing.
			final int heightInPixel = fm.getHeight()*height ;
			// Each size the layout asks for is raised to at least heightInPixel, so the editor
			// keeps that many lines of room even when it is empty.
			JPanel editorpanel = new JPanel(new BorderLayout()) {
				public Dimension getMaximumSize() {
					Dimension d = super.getMaximumSize();
					d.height = Math.max(d.height, heightInPixel);
					return d ;
				}
				public Dimension getMinimumSize() {
					Dimension d = super.getMinimumSize();
					d.height = Math.max(d.height, heightInPixel);
					return d ;
				}
				public Dimension getPreferredSize() {
					Dimension d = super.getPreferredSize();
					d.height = Math.max(d.height, heightInPixel);
					return d ;
				}
				public Dimension getSize() {
					Dimension d = super.getSize();
					d.height = Math.max(d.height, heightInPixel);
					return d ;
				}
			};
			editorpanel.add(editor, BorderLayout.CENTER) ;
			
			editor.setToolTipText(localizer.msg(id, "tooltip",tooltip)) ;
			if(property != null) {
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						// The text is only replaced when it differs. Any runtime exception from
						// setText is swallowed, and the editor keeps its current text.
						if(!property.get().equals(editor.getText())) {
							try {
								editor.setText(property.get()) ;
							} catch(IllegalStateException ise) {
								
							} catch (RuntimeException e) {
								
							}					
						}
					}
				}) ;
				editor.getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) { property.set(editor.getText()); }
					public void removeUpdate(DocumentEvent e) { property.set(editor.getText()); }
					public void changedUpdate(DocumentEvent e) { property.set(editor.getText()); }
				} ) ;
			} else {
				editor.setEnabled(false) ;
			}
			JPanel panel = new JPanel(new BorderLayout()) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			panel.add(l, BorderLayout.CENTER) ;
			if(defaultBtn != null) {
				JButton defaultbtn = new JButton(localizer.msg(id, "defaultButton", defaultBtn)) ;
				if(property != null) {
					defaultbtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							property.reset();
						} }) ;
				} else {
					defaultbtn.setEnabled(false) ;
				}
				panel.add(defaultbtn, BorderLayout.SOUTH) ;
			}
			// The initial text is set after the document listener exists, so filling the editor
			// also passes through property.set.
			if(property != null) {
				editor.setText(property.get()) ;
			}
			JComponent gridpanel = grid.createPanel(owner, localizer, debugLayout, showHelp) ;
			if(gridpanel != null) {
				return new WeightedComponent[] {
						new WeightedComponent(panel, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(editorpanel, 0.5, 0.0, GridBagConstraints.BOTH),
						new WeightedComponent(gridpanel, 0.5, 0.0, GridBagConstraints.BOTH)
				} ;
			} else {
				return new WeightedComponent[] {
						new WeightedComponent(panel, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(editorpanel, 1.0, 0.0, GridBagConstraints.BOTH)
				} ;
			}
		}
	}
	

	/**
	 * Non-editable combo box whose entries come from a MappedProperty's mapped values.
	 */
	class Dropdown extends GridNode {
		String label ;
		String propertyname ;
		String tooltip ;
		
		Dropdown() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final MappedProperty property = getMappedProperty(owner,propertyname) ;
			// With no property, the box is empty and disabled.
			Vector values = property != null ? property.getMappedValues() : new Vector() ;
			final JComboBox cb = new JComboBox(values) ;
			if(debugLayout) {
				cb.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			if(property != null) {
				// Each selection is written to the property as the chosen string.
				cb.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						property.set((String)cb.getSelectedItem());
					} }) ;
			} else {
				cb.setEnabled(false) ;
			}
			cb.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			cb.setEditable(false) ;
			if(property != null) {
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						// The model is rebuilt on every change, so new mapped values appear, and
						// setSelectedItem then shows the current value.
						Vector values = property.getMappedValues() ;
						cb.setModel(new DefaultComboBoxModel(values));
						cb.setSelectedItem(property.get()) ;
						cb.repaint() ;
					}
				}) ;
			}
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			if(property != null) {
				// Set after the listeners are attached; JComboBox fires an action event on
				// setSelectedItem, so the value also passes through the action listener back to
				// the property.
				cb.setSelectedItem(property.get()) ;
			}
			// Uses the same half-and-half width split as TextField when nested content exists.
			JComponent gridpanel = grid.createPanel(owner, localizer, debugLayout, showHelp) ;
			if(gridpanel != null) {
				return new WeightedComponent[] {
						new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(cb, 0.5, 0.0, GridBagConstraints.BOTH),
						new WeightedComponent(gridpanel, 0.5, 0.0, GridBagConstraints.BOTH)
				} ;
			} else {
				return new WeightedComponent[] {
						new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(cb, 1.0, 0.0, GridBagConstraints.BOTH)
				} ;
			}
		}
	}
	
	
	/**
	 * Multi-selection list: one StringArrayProperty supplies the entries, and another stores the
	 * chosen ones.
	 */
	class List extends GridNode {
		String label ;
		String propertyname ;
		/**
		 * Property whose strings are the entries; when it is absent or of another type, the list
		 * is empty.
		 */
		String sourcepropertyname ;
		String tooltip ;
		
		List() {
		}
		/**
		 * Maps each wanted string to a row index and selects those rows; a null or empty selection
		 * clears the list.
		 */
		private void setSelection(JList l, String[] data, String[] sel) {
			if(sel == null || sel.length == 0) {
				l.clearSelection() ;
			} else {
				int[] selindex = new int[sel.length] ;
				for(int i=0 ; i<sel.length ; i++) {
					// A string not among the entries keeps -1, which selects nothing.
					selindex[i] = -1 ;
					// The scan does not stop at a match, so for repeated entries the last one
					// wins: data {"a","b","a"} with selection {"a"} selects index 2.
					for(int j=0 ; j<data.length ; j++) {
						if(data[j].equals(sel[i]))
							selindex[i] = j ;
					}
				}
				l.setSelectedIndices(selindex) ;
			}
		}
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final StringArrayProperty property = getStringArrayProperty(owner,propertyname) ;
			final StringArrayProperty sourceproperty = getStringArrayProperty(owner,sourcepropertyname) ;
			// The entries are read once here; later changes to the source property do not alter
			// this list.
			final String[] data = sourceproperty != null ? sourceproperty.get() : new String[0] ;
			final JList list = new JList(data) ;
			if(debugLayout) {
				list.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			if(property != null) {

				list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Intermediate events during a drag are skipped, so the property is set
						// once per finished selection change.
						if(e.getValueIsAdjusting())
							return ;
						Object[] osel = list.getSelectedValues() ;
						// getSelectedValues returns Object[], which is copied into the String[]
						// the property takes.
						String[] sel = new String[osel.length] ;
						for(int i=0 ; i<osel.length ; i++)
							sel[i] = (String)osel[i] ;
					    property.set(sel) ;
					} }) ;
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						// Uses the entries captured at build time to turn the new strings back
						// into rows.
						setSelection(list, data, property.get()) ;
					}
				}) ;
			} else {
				list.setEnabled(false) ;
			}
			list.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			if(property != null) {
				setSelection(list, data, property.get()) ;
			}
			JComponent gridpanel = grid.createPanel(owner, localizer, debugLayout, showHelp) ;
			if(gridpanel != null) {
				return new WeightedComponent[] {
						new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(list, 0.5, 0.0, GridBagConstraints.BOTH),
						new WeightedComponent(gridpanel, 0.5, 0.0, GridBagConstraints.BOTH)
				} ;
			} else {
				return new WeightedComponent[] {
						new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
						new WeightedComponent(list, 1.0, 0.0, GridBagConstraints.BOTH)
				} ;
			}
		}
	}
	
	
	/**
	 * One option of a RadioGroup. It only holds data; the group draws the button and the option's
	 * nested line itself.
	 */
	class RadioField extends GridNode {
		String label ;
		String value ;
		String tooltip ;
		
		RadioField() {
		}
		
		/**
		 * Returns null because the parser puts radio fields into their group's fields list, never
		 * into a grid.
		 */
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			return null ;
		}
	}
	
	// enables or disables the component and all its descendants, walking the tree with a stack
	private void setPanelEnabled(Component p, boolean enabled) {
		Vector v = new Vector() ;
		v.add(p) ;
		Component c ;
		int vsize = 0 ;
		while((vsize = v.size()) > 0) {
			c = (Component)v.remove(vsize-1) ;
			// Every JComponent is an AWT Container, so the children of labels and buttons are
			// visited too, not only those of panels.
			if(c instanceof Container) {
				Container co = (Container)c ;
				Component[] children = co.getComponents() ;
				for(int i=0 ; i<children.length ; i++)
					v.add(children[i]) ;
			}
			if(c != null)
				c.setEnabled(enabled) ;
		}
	}

	/**
	 * Exclusive choice among RadioFields. The chosen field's value is stored in a MappedProperty,
	 * and only that field's nested controls are enabled.
	 */
	class RadioGroup extends Node {
		String propertyname ;
		String tooltip ;
		/**
		 * Filled by the parser with the radio elements found directly inside the group; nested
		 * elements of other kinds are not attached to this node.
		 */
		Vector fields ;
		
		RadioGroup() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer,  boolean debugLayout, boolean showHelp) {
			final MappedProperty property = getMappedProperty(owner,propertyname) ;
			JPanel panel = new JPanel();
			if(debugLayout) {
				panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			GridBagLayout gridbag = new GridBagLayout();
			panel.setLayout(gridbag);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST ;
			constraints.insets = new Insets(2,2,2,2) ;
			
			final ButtonGroup bg = new ButtonGroup() ;
			// Maps each option value to its button, so property changes can select the right
			// button.
			final HashMap values = new HashMap() ;
			final int fieldcnt ;
	
			fieldcnt = fields.size() ;
			String current = property != null ? property.get() : null ;
			for(int i=0 ; i<fieldcnt ; i++) {
				final RadioField rf = (RadioField)fields.get(i) ;
				JRadioButton rb = new JRadioButton(localizer.msg(rf.id, "label", rf.label)) ;
				rb.setToolTipText(localizer.msg(rf.id, "tooltip", rf.tooltip)) ;
				bg.add(rb) ;
				// Two options with the same value share one map entry, and the later button
				// replaces the earlier one.
				values.put(rf.value, rb) ;
				// A null property value, or a value that matches no option, leaves every button
				// unselected.
				rb.setSelected(current != null && current.equals(rf.value)) ;
				
				// Each button gets its own row: the button in the first column and its nested line
				// spanning the rest.
				JComponent gridpanel0 = rf.getGrid().createPanel(owner, localizer, debugLayout, showHelp);
				final JComponent gridpanel = gridpanel0 != null ? gridpanel0 : new JPanel() ;
				
				constraints.gridwidth = 1;
		        constraints.gridheight = 1;
				constraints.weightx = 0.0;
				constraints.weighty = 0.0;
				constraints.fill = GridBagConstraints.NONE ;
				gridbag.setConstraints(rb,constraints) ;
				panel.add(rb) ;
				constraints.gridwidth = GridBagConstraints.REMAINDER;
		        constraints.gridheight = 1;
				constraints.weightx = 1.0;
				constraints.weighty = 0.0;
				constraints.fill = GridBagConstraints.BOTH ;
				gridbag.setConstraints(gridpanel,constraints) ;
				panel.add(gridpanel) ;
				// Nested controls start enabled only under the selected button; without a
				// property, all of them start disabled.
				setPanelEnabled(gridpanel, property != null && rb.isSelected()) ;
				
				if(property != null) {
				    rb.addItemListener(new ItemListener() {
				      // Fires on both selection and deselection. The deselected button disables
				      // its panel, and only the newly selected one writes its value.
				      public void itemStateChanged(ItemEvent e) {
				        boolean b = rb.isSelected() ;
				        setPanelEnabled(gridpanel, b) ;
				        if(b)
				          property.set(rf.value) ;
				      } }) ;
				} else {
					rb.setEnabled(false) ;
				}
			}
			if(property != null) {
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						JRadioButton rb = (JRadioButton)values.get(property.get()) ;
						// A value without an option selects no button, as when the group is built.
						if(rb == null)
							bg.clearSelection();
						else
							bg.setSelected(rb.getModel(), true);
					}
				}) ;
			}
			// The group is one cell that spans the parent's width.
			return new WeightedComponent[] { new WeightedComponent(panel, 1.0, 0.0, GridBagConstraints.BOTH)} ;
		}
	}
	
	
	/**
	 * One item of a DropdownGroup; toString returns the localized label, which is what the combo
	 * box displays.
	 */
	class DropdownGroupValue extends GridNode {
		String label ;
		String value ;
		/**
		 * Set during each DropdownGroup build. The node is shared by every form instance, so these
		 * fields hold the values of the most recent build.
		 */
		String localLabel ;
		
		DropdownGroupValue() {
		}
		
		/**
		 * Details panel built from the item's nested line and shown beside the combo box while the
		 * item is selected.
		 */
		JComponent panel = null ;

		public String toString() {
			return localLabel ;
		}
		
		/**
		 * Returns null because items are drawn by their DropdownGroup, never by a parent grid.
		 */
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			return null ;
		}
	}
	
	/**
	 * Combo box whose items each carry a details panel. The chosen item's value goes to a
	 * MappedProperty, and its panel is shown in a fixed-size area beside the box.
	 */
	class DropdownGroup extends Node {
		String propertyname ;
		String tooltip ;
		String label ;
		Vector fields ;
		
		DropdownGroup() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final MappedProperty property = getMappedProperty(owner,propertyname) ;
			final HashMap valuesMap = new HashMap() ;
			DropdownGroupValue rf ;
			final int fieldcnt ;
	
			final Vector values = new Vector() ;
			fieldcnt = fields.size() ;
			String current = property != null ? property.get() : null ;
			// Tracks the largest preferred width and height among all details panels.
			Dimension maxdim = new Dimension(0,0);
			for(int i=0 ; i<fieldcnt ; i++) {
				rf = (DropdownGroupValue)fields.get(i) ;
				rf.localLabel = localizer.msg(rf.id, "label", rf.label) ;
				
				rf.panel = rf.grid.createPanel(owner, localizer, debugLayout, showHelp);
				if(rf.panel == null) 
					rf.panel = new JPanel() ;
				// validate lays the panel out so that getPreferredSize reflects its contents.
				rf.panel.validate(); 
				Dimension dim = rf.panel.getPreferredSize() ;
				maxdim.width = Math.max(maxdim.width, dim.width) ;
				maxdim.height = Math.max(maxdim.height, dim.height) ;
				
				valuesMap.put(rf.value, rf) ;
				values.add(rf) ;
			}

			// Two pixels are added to each dimension: for panels of 120x30 and 200x20 the area
			// becomes 202x32, so switching items does not resize the form.
			maxdim.width += 2 ;
			maxdim.height += 2 ;
			final JComboBox cb = new JComboBox(values) ;
			// No layout is set on the area, so it uses JPanel's default FlowLayout.
			final JPanel detailspanel = new JPanel() ;
			detailspanel.setSize(maxdim); 
			detailspanel.setMinimumSize(maxdim); 
			detailspanel.setPreferredSize(maxdim); 
			if(debugLayout) {
				cb.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			if(property != null) {
				cb.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DropdownGroupValue v = (DropdownGroupValue)cb.getSelectedItem() ;
						// A null selection, for a value without an item, leaves the property alone
						// and empties the details panel.
						if(v != null)
							property.set(v.value);
						// Clearing the area first means only the chosen item's panel is shown.
						detailspanel.removeAll();
						if(v != null && v.panel != null)
							detailspanel.add(v.panel);
						detailspanel.validate();
					} }) ;
			} else {
				cb.setEnabled(false) ;
			}
			cb.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			cb.setEditable(false) ;
			if(property != null) {
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						// Looks the item up by value, and setSelectedItem then fires the action
						// listener, which swaps the details panel.
						cb.setSelectedItem(valuesMap.get(property.get())) ;
						cb.repaint() ;
					}
				}) ;
			}
			if(property != null)
				cb.setSelectedItem(valuesMap.get(property.get())) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			// The combo box keeps its natural size, while the details area takes half of the spare
			// width and fills its cell.
			return new WeightedComponent[] {
					new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
					new WeightedComponent(cb, 0.5, 0.0, GridBagConstraints.NONE),
					new WeightedComponent(detailspanel, 0.5, 0.0, GridBagConstraints.BOTH)
			} ;
		}
	}
	
	
	/**
	 * Push button that forwards clicks to an ActionProperty; without one, it is disabled.
	 */
	class Button extends Node {
		String label ;
		String propertyname ;
		String tooltip ;
		
		Button() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			JButton btn = new JButton(localizer.msg(id, "label", label)) ;
			btn.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			final ActionProperty property = getActionProperty(owner,propertyname) ;
			if(property != null) {
				btn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						property.actionPerformed(e);
					} }) ;
			} else {
				btn.setEnabled(false) ;
			}
			return new WeightedComponent[] { new WeightedComponent(btn, 0.0, 0.0, GridBagConstraints.NONE) } ;
		}
	}
	
			
	/**
	 * Looks up the named property and narrows it to ColorProperty. A missing or differently typed
	 * property is logged and gives null, which the caller turns into a disabled control; the
	 * helpers below follow the same pattern for the other property types.
	 */
	ColorProperty getColorProperty(Owner owner, String propertyname) {
			Property prop = owner.getProperty(propertyname) ;
			if(prop == null) {
				mLog.warning("Property "+propertyname+" not found") ;
				return null ;
			} 
			ColorProperty cprop = prop instanceof ColorProperty ? (ColorProperty)prop : null ;
			if(cprop == null) {
				mLog.warning("Property "+propertyname+" is not a ColorProperty: "+prop.getClass()) ;
			}
			return cprop ;
	}
	
	/**
	 * Used by Button.
	 */
	ActionProperty getActionProperty(Owner owner, String propertyname) {
			Property prop = owner.getProperty(propertyname) ;
			if(prop == null) {
				mLog.warning("Property "+propertyname+" not found") ;
				return null ;
			} 
			ActionProperty aprop = prop instanceof ActionProperty ? (ActionProperty)prop : null ;
			if(aprop == null) {
				mLog.warning("Property "+propertyname+" is not a ActionProperty: "+prop.getClass()) ;
			}
			return aprop ;
	}
	
	/**
	 * Used by CheckBox.
	 */
	BooleanProperty getBooleanProperty(Owner owner, String propertyname) {
		Property prop = owner.getProperty(propertyname) ;
		if(prop == null) {
			mLog.warning("Property "+propertyname+" not found") ;
			return null ;
		} 
		BooleanProperty bprop = prop instanceof BooleanProperty ? (BooleanProperty)prop : null ;
		if(bprop == null) {
			mLog.warning("Property "+propertyname+" is not a BooleanProperty: "+prop.getClass()) ;
		}
		return bprop ;
}
	
	/**
	 * Used by TextField, TextArea and Text.
	 */
	StringProperty getStringProperty(Owner owner, String propertyname) {
		Property prop = owner.getProperty(propertyname) ;
		if(prop == null) {
			mLog.warning("Property "+propertyname+" not found") ;
			return null ;
		} 
		StringProperty sprop = prop instanceof StringProperty ? (StringProperty)prop : null ;
		if(sprop == null) {
			mLog.warning("Property "+propertyname+" is not a StringProperty: "+prop.getClass()) ;
		}
		return sprop ;
	}
	
	/**
	 * Used by TimeSpinner.
	 */
	CalendarProperty getCalendarProperty(Owner owner, String propertyname) {
		Property prop = owner.getProperty(propertyname) ;
		if(prop == null) {
			mLog.warning("Property "+propertyname+" not found") ;
			return null ;
		} 
		CalendarProperty cprop = prop instanceof CalendarProperty ? (CalendarProperty)prop : null ;
		if(cprop == null) {
			mLog.warning("Property "+propertyname+" is not a CalendarProperty: "+prop.getClass()) ;
		}
		return cprop ;
	}

	/**
	 * Shared by Dropdown, RadioGroup and DropdownGroup.
	 */
	MappedProperty getMappedProperty(Owner owner, String propertyname) {
		Property prop = owner.getProperty(propertyname) ;
		if(prop == null) {
			mLog.warning("Property "+propertyname+" not found") ;
			return null ;
		} 
		MappedProperty mprop = prop instanceof MappedProperty ? (MappedProperty)prop : null ;
		if(mprop == null) {
			mLog.warning("Property "+propertyname+" is not a MappedProperty: "+prop.getClass()) ;
		}
		return mprop ;
	}

	/**
	 * Used twice by List: once for the selection and once for the entries.
	 */
	StringArrayProperty getStringArrayProperty(Owner owner, String propertyname) {
		Property prop = owner.getProperty(propertyname) ;
		if(prop == null) {
			mLog.warning("Property "+propertyname+" not found") ;
			return null ;
		} 
		StringArrayProperty saprop = prop instanceof StringArrayProperty ? (StringArrayProperty)prop : null ;
		if(saprop == null) {
			mLog.warning("Property "+propertyname+" is not a StringArrayProperty: "+prop.getClass()) ;
		}
		return saprop ;
	}
	
	
	/**
	 * Reads an integer attribute; a missing or unparsable value such as "abc" gives defaultValue.
	 */
	static int getIntAttribute(Attributes attributes, String key, int defaultValue) {
		String v = attributes.getValue(key) ;
		if(v == null)
			return defaultValue ;
		try {
			return Integer.parseInt(v) ;
		} catch (NumberFormatException nfe) {
			return defaultValue ;
		}
	}
	/**
	 * Reads a double the same way. The group and helpgroup weights use it with a default of 1.0,
	 * so weightx="0.3" gives 0.3 and weightx="wide" gives 1.0.
	 */
	static double getDoubleAttribute(Attributes attributes, String key, double defaultValue) {
		String v = attributes.getValue(key) ;
		if(v == null)
			return defaultValue ;
		try {
			return Double.parseDouble(v) ;
		} catch (NumberFormatException nfe) {
			return defaultValue ;
		}
	}
	
	
	/**
	 * Label plus a button that opens a color chooser for a ColorProperty, optionally preceded by a
	 * checkbox that toggles the property's condition.
	 */
	class ColorButton extends Node {
		String label ;
		String propertyname ;
		String tooltip ;
		
		ColorButton() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final ColorProperty property = getColorProperty(owner,propertyname) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			if(debugLayout) {
				panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			// The checkbox exists only when the property uses a condition, which is why the
			// property listener below checks it for null.
			final JCheckBox checkbox = 
				property != null && property.useCondition() ? new JCheckBox() : null ;
			if(property != null && property.useCondition()) {
				checkbox.setSelected(property.condition());
				checkbox.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						property.setCondition(checkbox.isSelected());
					} }) ;
				panel.add(checkbox) ;
			}
			// White is shown on the disabled button when no property is found.
			Color c = property != null ? property.getColor() : Color.WHITE ;
			final selrenex.tvbutilities.gui.ColorButton btn = new selrenex.tvbutilities.gui.ColorButton(c);
			btn.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			if(property != null) {
				btn.addActionListener(new ActionListener() {
				 	public void actionPerformed(ActionEvent e) {
						Component c = (Component)e.getSource() ;
						// The chooser opens over the best dialog parent of the clicked button and
						// receives the button's current and standard colors. Its result goes
						// straight to the property, and the button is then updated by the property
						// listener.
						Color newColor = AlphaColorChooser.showDialog(UiUtilities.getBestDialogParent(c),mLocalizer.msg("ChooseColor","Please choose the Color"), btn.getColor(), btn.getStandardColor());
						property.setColor(newColor) ;
					} }) ;
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						if(checkbox != null)
							checkbox.setSelected(property.condition()) ;
						btn.setColor(property.getColor()) ;
					}
				}) ;
			} else {
				btn.setEnabled(false) ;
			}
			panel.add(btn) ;
			// The label and the button panel take two cells of natural size.
			return new WeightedComponent[] { 
					new WeightedComponent(l, 0.0, 0, GridBagConstraints.NONE),
					new WeightedComponent(panel, 0.0, 0, GridBagConstraints.NONE) } ;
		}
	}
	
	
	/**
	 * LinkButton that ignores requests to disable it, so links stay usable inside panels that
	 * setPanelEnabled switches off.
	 */
	class EnabledLinkButton extends LinkButton {
		public EnabledLinkButton(String url) {
			super(url);
		}

		public EnabledLinkButton(String text, String url) {
			super(text, url);
		}

		public EnabledLinkButton(String text, String url, int halignment) {
			super(text, url, halignment);
		}

		public EnabledLinkButton(String text, String url,
				int halignment, boolean useLinkAction) {
			super(text, url, halignment, useLinkAction);
		}
		
		public void setEnabled(boolean b) {
			super.setEnabled(true) ;
		}
	}
	
	/**
	 * Clickable link; both its text and its target are localizable, under the parts "label" and
	 * "href".
	 */
	class Link extends Node {
		String label ;
		String href ;
		
		Link() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			LinkButton btn = new EnabledLinkButton(localizer.msg(id, "label", label), localizer.msg(id, "href", href)) ;
			// Weight 1.0 lets the link's cell take spare width, while the link itself keeps its
			// natural size.
			return new WeightedComponent[] { new WeightedComponent(btn, 1.0, 0.0, GridBagConstraints.NONE) } ;
		}
	}
	
	
	/**
	 * Checkbox bound to a BooleanProperty; its nested line is enabled only while the box is
	 * checked.
	 */
	class CheckBox extends GridNode {
		String label ;
		String propertyname ;
		String tooltip ;
		
		CheckBox() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final BooleanProperty property = getBooleanProperty(owner,propertyname) ;
			final JCheckBox cb = new JCheckBox(localizer.msg(id, "label", label)) ;
			if(debugLayout) {
				cb.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			cb.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			if(property == null) {
				cb.setEnabled(false) ;
			} else {
				cb.setSelected(property.get());
				// The action listener is added after setSelected, so the initial state is not
				// written back.
				cb.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						property.set(cb.isSelected());
					} }) ;
			}
			// An empty panel is used when there is no nested content, so two cells are always
			// returned.
			JComponent gridpanel0 = grid.createPanel(owner, localizer, debugLayout, showHelp);
			final JComponent gridpanel = gridpanel0 != null ? gridpanel0 : new JPanel() ;
			
			// Without a property, the nested controls stay disabled.
			setPanelEnabled(gridpanel, property != null && property.get()) ;
			if(property != null) {
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						boolean b = property.get() ;
						cb.setSelected(b);
						setPanelEnabled(gridpanel, b) ;
					}
				}) ;
			}
			return new WeightedComponent[] { 
					new WeightedComponent(cb, 0.0, 0.0, GridBagConstraints.NONE),
					new WeightedComponent(gridpanel, 1.0, 0.0, GridBagConstraints.BOTH)
			} ;
		}
	}
	
	/**
	 * Read-only label: it shows a StringProperty's value when a property name is given, and
	 * otherwise the localized label text.
	 */
	class Text extends Node {
		String label ;
		String propertyname ;
		
		Text() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final JLabel l = new JLabel("") ;
			if(debugLayout) {
				l.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			// An empty property attribute counts as absent; a named but unresolved property leaves
			// the label blank.
			if(propertyname != null && propertyname.length() > 0) {
				StringProperty property = getStringProperty(owner,propertyname) ;
				final StringProperty fproperty = property ;
				if(property != null) {
					l.setText(property.get()) ;
					property.addListener(new Property.Listener() {
						public void changedProperty(Property p) {
							if(p != fproperty)
								return ;
							l.setText(fproperty.get()) ;
						}
					}) ;
				}
			} else {
				l.setText(localizer.msg(id,"label",label)) ;
			}

			return new WeightedComponent[] { 
					new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE)
			} ;
		}
	}
	
	/**
	 * Help area without the debug border.
	 */
	public static JComponent createHelpArea(String content) {
		return createHelpArea(content, false) ;
	}
	
	/**
	 * Builds a read-only, word-wrapping, transparent text area in the label font, indented 30
	 * pixels from the left. In debug layout it is wrapped in a panel with a black border.
	 */
	public static JComponent createHelpArea(String content, boolean debugLayout) {
		final JTextArea descTA = new JTextArea(content);
        descTA.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        descTA.setFont(new JLabel().getFont());
        descTA.setEditable(false);
        descTA.setOpaque(false);
        descTA.setWrapStyleWord(true);
        descTA.setLineWrap(true);
        descTA.setFocusable(false);
        JComponent c = descTA ;
        if(debugLayout) {
        	JPanel p = new JPanel(new BorderLayout()) ;
        	p.add(descTA, BorderLayout.CENTER);
        	p.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        	c = p ;
        }
		return c ;
	}
	
	/**
	 * Help paragraph whose text comes from the localized "tooltip" part.
	 */
	class HelpText extends Node {
		String tooltip ;
		
		HelpText() {
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			// Returning null makes Group and Line skip this child.
			if(!showHelp)
				return null ;
			String msg = localizer.msg(id, "tooltip", tooltip) ;
			JComponent c = createHelpArea(msg, debugLayout) ;
	        
			return new WeightedComponent[] { 
					new WeightedComponent(c, 1.0, 0.0, GridBagConstraints.HORIZONTAL)
			} ;
		}
	}

	
	/**
	 * Date spinner with a pattern-formatted editor, bound to a CalendarProperty and followed by
	 * the control's nested line.
	 */
	class TimeSpinner extends GridNode {
		String label ;
		String propertyname ;
		String tooltip ;
		/**
		 * Pattern from the format attribute; null means "hh:mm a".
		 */
		String timePattern ;
		
		TimeSpinner() {
			
		}
		
		WeightedComponent[] createInstance(Owner owner, FormularLocalizer localizer, boolean debugLayout, boolean showHelp) {
			final CalendarProperty property = getCalendarProperty(owner,propertyname) ;
			JLabel l = new JLabel(localizer.msg(id, "label", label)) ;
			final JSpinner spinner = new JSpinner(new SpinnerDateModel()) ;
			if(debugLayout) {
				spinner.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			}
			if(timePattern == null) timePattern = "hh:mm a" ;
			JSpinner.DateEditor editor0 ;
			// An invalid pattern makes DateEditor throw IllegalArgumentException. The default
			// pattern is then used and also stored in the field, so later instances skip the bad
			// one.
			try {
				editor0 = new JSpinner.DateEditor(spinner, timePattern) ;
			} catch(IllegalArgumentException iae) {
				timePattern = "hh:mm a" ;
				editor0 = new JSpinner.DateEditor(spinner, timePattern) ;
			}
			final JSpinner.DateEditor editor = editor0 ;
			spinner.setEditor(editor) ;
			spinner.setToolTipText(localizer.msg(id, "tooltip", tooltip)) ;
			if(property != null) {
				// Each spinner change is written to the property as the spinner's Date value.
				spinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						property.set((Date)spinner.getValue());
					} }) ;
				property.addListener(new Property.Listener() {
					public void changedProperty(Property p) {
						if(p != property)
							return ;
						spinner.setValue(property.get().getTime()) ;
					}
				}) ;
				// The spinner shows the result of getTime() on the value the property returns.
				spinner.setValue(property.get().getTime()) ;
			} else {
				spinner.setEnabled(false) ;
			}
			JComponent gridpanel = grid.createPanel(owner, localizer, debugLayout, showHelp) ;
			if(gridpanel == null)
				gridpanel = new JPanel() ; 
			// The spinner keeps its natural size, and the nested panel takes all spare width.
			return new WeightedComponent[] {
					new WeightedComponent(l, 0.0, 0.0, GridBagConstraints.NONE),
					new WeightedComponent(spinner, 0.0, 0.0, GridBagConstraints.NONE),
					new WeightedComponent(gridpanel, 1.0, 0.0, GridBagConstraints.BOTH)
			} ;
		}

	}
	
	
	/**
	 * Parsed forms by lower-cased form id, each a root Group. Parsing more XML adds to this map,
	 * and a repeated id replaces the earlier form.
	 */
	HashMap forms = new HashMap() ;

	/**
	 * SAX handler that turns elements into nodes while keeping a stack of the elements still open.
	 */
	private class MyXmlHandler extends DefaultHandler {
		Vector stack ; 
		public MyXmlHandler() {
			stack = new Vector() ;
		}
		
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Every startElement pushes exactly one entry, null for unrecognized elements, so
			// popping here keeps the stack level with the XML nesting.
			stack.remove(stack.size()-1)  ;
		}
		public void startDocument() throws SAXException {
			super.startDocument();
		}
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			Node parent = null ;
			Node child = null ;
			// A top-level element has no parent node and is attached nowhere; a form still reaches
			// the result through the forms map.
			if(stack.size() == 0) {
				parent = null ; 
			} else {
				parent = (Node)stack.get(stack.size()-1) ; 
			}
			// Element names are compared ignoring case, so "TextField" and "textfield" build the
			// same node.
			if(qName.compareToIgnoreCase("textfield") == 0) {
				TextField tf = new TextField() ;
				tf.id = attributes.getValue("id") ;
				tf.label = attributes.getValue("label") ;
				tf.propertyname = attributes.getValue("property") ;
				tf.defaultBtn = attributes.getValue("defaultButton") ;
				tf.tooltip = attributes.getValue("tooltip") ;
				tf.grid = new Line() ;
				child = tf ;
			} else if(qName.compareToIgnoreCase("textarea") == 0) {
				TextArea ta = new TextArea() ;
				ta.id = attributes.getValue("id") ;
				ta.label = attributes.getValue("label") ;
				ta.propertyname = attributes.getValue("property") ;
				ta.defaultBtn = attributes.getValue("defaultButton") ;
				ta.tooltip = attributes.getValue("tooltip") ;
				try {
					// A missing attribute gives null, which parseInt rejects with
					// NumberFormatException, so both a missing and a non-numeric height become 0.
					String hstr = attributes.getValue("height") ;
					ta.height = Integer.parseInt(hstr) ;
				} catch(NumberFormatException nfe) {
					ta.height = 0 ;
				}
				ta.grid = new Line() ;
				child = ta ;
			} else if(qName.compareToIgnoreCase("help") == 0) {
				HelpText tf = new HelpText() ;
				tf.id = attributes.getValue("id") ;
				tf.tooltip = attributes.getValue("tooltip") ;
				child = tf ;
			}
			else if(qName.compareToIgnoreCase("group") == 0) {
				Group g = new Group() ;
				g.id = attributes.getValue("id") ;
				g.label = attributes.getValue("label") ;
				g.weighty = getDoubleAttribute(attributes,"weighty",1.0) ;
				g.weightx = getDoubleAttribute(attributes,"weightx",1.0) ;
				g.isHelp = false ;
				child = g ;
			} else if(qName.compareToIgnoreCase("helpgroup") == 0) {
				Group g = new Group() ;
				g.id = attributes.getValue("id") ;
				g.label = attributes.getValue("label") ;
				g.weighty = getDoubleAttribute(attributes,"weighty",1.0) ;
				g.weightx = getDoubleAttribute(attributes,"weightx",1.0) ;
				g.isHelp = true ;
				child = g ;
			} else if(qName.compareToIgnoreCase("radiogroup") == 0) {
				RadioGroup rg = new RadioGroup() ;
				rg.id = attributes.getValue("id") ;
				rg.propertyname = attributes.getValue("property") ;
				rg.tooltip = attributes.getValue("tooltip") ;
				rg.fields = new Vector() ;
				child = rg ;
			} else if(qName.compareToIgnoreCase("radio") == 0) {
				// A radio outside a radiogroup is ignored: child stays null, and the radio's
				// nested elements are dropped too.
				if(parent instanceof RadioGroup) {
					RadioGroup rg = (RadioGroup)parent ;
					RadioField rf = new RadioField() ;
					rf.id = attributes.getValue("id") ;
					rf.label = attributes.getValue("label") ;
					rf.value = attributes.getValue("value") ;
					rf.tooltip = attributes.getValue("tooltip") ;
					rf.grid = new Line() ;
					// Radios are recorded in the group's fields and not in any grid, because
					// RadioGroup.getGrid returns null.
					rg.fields.add(rf) ;
					child = rf ;
				}
			} else if(qName.compareToIgnoreCase("dropdowngroup") == 0) {
				DropdownGroup rg = new DropdownGroup() ;
				rg.id = attributes.getValue("id") ;
				rg.label = attributes.getValue("label") ;
				rg.propertyname = attributes.getValue("property") ;
				rg.tooltip = attributes.getValue("tooltip") ;
				rg.fields = new Vector() ;
				child = rg ;
			} else if(qName.compareToIgnoreCase("dropdownitem") == 0) {
				if(parent instanceof DropdownGroup) {
					DropdownGroup rg = (DropdownGroup)parent ;
					DropdownGroupValue rf = new DropdownGroupValue() ;
					rf.id = attributes.getValue("id") ;
					rf.label = attributes.getValue("label") ;
					rf.value = attributes.getValue("value") ;
					rf.grid = new Line() ;
					// Dropdown items are recorded the same way, since DropdownGroup.getGrid also
					// returns null.
					rg.fields.add(rf) ;
					child = rf ;
				}
			} else if(qName.compareToIgnoreCase("button") == 0) {
				Button btn = new Button() ;
				btn.id = attributes.getValue("id") ;
				btn.label = attributes.getValue("label") ;
				btn.propertyname = attributes.getValue("property") ;
				btn.tooltip = attributes.getValue("tooltip") ;
				child = btn ;
			} else if(qName.compareToIgnoreCase("colorbutton") == 0) {
				ColorButton btn = new ColorButton() ;
				btn.id = attributes.getValue("id") ;
				btn.label = attributes.getValue("label") ;
				btn.propertyname = attributes.getValue("property") ;
				btn.tooltip = attributes.getValue("tooltip") ;
				child = btn ;
			} else if(qName.compareToIgnoreCase("checkbox") == 0) {
				CheckBox cb = new CheckBox() ;
				cb.id = attributes.getValue("id") ;
				cb.label = attributes.getValue("label") ;
				cb.propertyname = attributes.getValue("property") ;
				cb.tooltip = attributes.getValue("tooltip") ;
				cb.grid = new Line() ;
				child = cb ;
			} else if(qName.compareToIgnoreCase("link") == 0) {
				Link l = new Link() ;
				l.id = attributes.getValue("id") ;
				l.label = attributes.getValue("label") ;
				l.href = attributes.getValue("href") ;
				child = l ;
			} else if(qName.compareToIgnoreCase("line") == 0) {
				// A bare line takes no attributes, and its children share one row.
				child = new Line() ;
			} else if(qName.compareToIgnoreCase("text") == 0) {
				Text t = new Text() ;
				t.id = attributes.getValue("id") ;
				t.label = attributes.getValue("label") ;
				t.propertyname = attributes.getValue("property") ;
				child = t ;
			} else if(qName.compareToIgnoreCase("timespinner") == 0) {
				TimeSpinner ts = new TimeSpinner() ;
				ts.id = attributes.getValue("id") ;
				ts.label = attributes.getValue("label") ;
				ts.timePattern = attributes.getValue("format") ;
				ts.propertyname = attributes.getValue("property") ;
				ts.grid = new Line() ;
				child = ts ;
			} else if(qName.compareToIgnoreCase("dropdown") == 0) {
				Dropdown dd = new Dropdown() ;
				dd.id = attributes.getValue("id") ;
				dd.label = attributes.getValue("label") ;
				dd.propertyname = attributes.getValue("property") ;
				dd.tooltip = attributes.getValue("tooltip") ;
				dd.grid = new Line() ;
				child = dd ;
			} else if(qName.compareToIgnoreCase("list") == 0) {
				List l = new List() ;
				l.id = attributes.getValue("id") ;
				l.label = attributes.getValue("label") ;
				l.propertyname = attributes.getValue("property") ;
				l.sourcepropertyname = attributes.getValue("sourceproperty") ;
				l.tooltip = attributes.getValue("tooltip") ;
				l.grid = new Line() ;
				child = l ;
			} else if(qName.compareToIgnoreCase("hspacer") == 0) {
				child = new HSpacer() ;
			} else if(qName.compareToIgnoreCase("vspacer") == 0) {
				child = new VSpacer() ;
			} else if(qName.compareToIgnoreCase("form") == 0) {
				// A missing id registers the form under the empty string; the id is lower-cased to
				// match the lookup in createInstance.
				String formid = attributes.getValue("id") ;
				formid = formid == null ? "" : formid.toLowerCase() ;
				
				Group root = new Group() ;
				child = root ;
				forms.put(formid, root) ;
			} else if(qName.compareToIgnoreCase("formset") == 0) {
				
			}
			// The child joins the parent's grid: a Group or Line itself, or the nested Line of a
			// control. For other parents getGrid returns null, and the child is left out of the
			// layout; a form inside a formset has no parent node here but stays reachable through
			// forms.
			if(parent != null) {
				Grid g ;
				g = parent.getGrid() ;
				if(g != null)
					g.elements.add(child) ;
			}
			// Pushed even when null, to keep the stack in step with endElement.
			stack.add(child) ;
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
		}
	}
		
	/**
	 * Parses a file from disk; the stream is closed when parsing ends or fails.
	 */
	public void xmlImportFile(String filename) throws SAXException, IOException {
		try(FileInputStream fis = new FileInputStream(filename)) {
			xmlImportStream(fis) ;
		}
	}
	
	/**
	 * Parses one XML document and adds its forms to forms.
	 */
	public void xmlImportStream(InputStream stream) throws SAXException, IOException {
		SAXParserFactory pf = SAXParserFactory.newInstance();
		try {
			// Turning off external general and parameter entities keeps the parser from loading
			// outside files named in the document; parsers without these features still parse.
			pf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			pf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features, parse anyway
		} catch (SAXException e) {
			// parser does not support these features, parse anyway
		}
		SAXParser sp = null;
		try {
			sp = pf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Each parse gets a fresh handler and therefore an empty element stack.
		MyXmlHandler handler = new MyXmlHandler() ;
		sp.parse(stream, handler);
	}
	
	// formid names the xml resource relative to baseclass: dots become
	// slashes and ".xml" is appended
	public XmlFormular(Class baseclass, String formid) {
		baseclass.getClassLoader() ;
		String resName = formid.replace('.','/')+".xml" ;
		InputStream stream = baseclass.getResourceAsStream(resName);
		// A missing resource leaves forms empty, so every createInstance call returns null. Parse
		// errors are printed, and forms read before the error remain.
		if(stream != null) {
			try(stream) {
				xmlImportStream(stream);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh Swing tree for the form on each call, so each call adds new listeners to the
	 * owner's properties. Labels are localized through the owner's class, and an unknown form id
	 * gives null.
	 */
	public JComponent createInstance(Owner owner, String formid, boolean debugLayout, boolean showHelp) {
		formid = formid == null ? "" : formid.toLowerCase() ;
		Grid g = (Grid)forms.get(formid) ;
		if(g == null) return null ;
		return g.createPanel(owner, new FormularLocalizer(Localizer.getLocalizerFor(owner.getClass()),formid), debugLayout, showHelp);
	}
	
	/**
	 * Same as the other overload, but the localizer comes from the given class instead of the
	 * owner's class.
	 */
	public JComponent createInstance(Owner owner, String formid, Class localizerclass, boolean debugLayout, boolean showHelp) {
		formid = formid == null ? "" : formid.toLowerCase() ;
		Grid g = (Grid)forms.get(formid) ;
		if(g == null) return null ;
		return g.createPanel(owner, new FormularLocalizer(Localizer.getLocalizerFor(localizerclass),formid), debugLayout, showHelp);
	}
}
