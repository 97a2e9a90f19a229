/*
 * Builds the quick info tab of the property panel: a combo box picks when quick info appears, a
 * table edits which program details it shows, and a preview renders those details for a dummy
 * program. All edits go to two static working copies that are made from ListPanel's stored
 * properties and tell PropertyPanel whenever they change. saveChanges copies the working copies
 * back to ListPanel, and resetChanges copies the stored values over the working copies. Because
 * the working copies are static and outlive each panel, a panel registers its listeners on them
 * and must call close() to remove them again.
 */
package dalnovan.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

import dalnovan.DalnoVan;
import dalnovan.data.ProgramDetailProperty;
import dalnovan.list.ListPanel;

import selrenex.tvbutilities.help.DefaultHintTarget;
import selrenex.tvbutilities.properties.IntProperty;
import selrenex.tvbutilities.properties.Property;

import util.ui.Localizer;

public class PropertyPanelQuickinfo extends DefaultHintTarget implements PropertyPanel.PropertySubPanel {
	private static final Localizer mLocalizer = Localizer.getLocalizerFor(PropertyPanelQuickinfo.class);
	EmptyBorder spacerBorder= new EmptyBorder(0,20,0,0);

	/**
	 * Static working copies shared by every instance; they stay in place between panels, so
	 * unsaved edits survive until saveChanges or resetChanges.
	 */
	static ProgramDetailProperty qif_prop;
	static IntProperty quickinfoTriggerProp;
	ProgramDetailPropertyPanel qif_table;
	DummyProgram dummyprogram=new DummyProgram();
	DefaultStyledDocument qif_sampledoc;
	static StyleContext quickinfoSc;
	JTextPane quickinfoContent;
	PropertyPanel mainpanel;
	JComboBox trigger_cb;
	JPanel contentpanel=new JPanel();
	// listeners on the shared working copies, removed again in close
	Property.Listener previewListener, triggerListener;

	static{
		// Each working copy starts from ListPanel's stored value, and the SET_CHANGED listener
		// tells PropertyPanel that there are unsaved changes.
		qif_prop= new ProgramDetailProperty(null,"qif",ListPanel.getQuickinfoFieldProperty());
		quickinfoTriggerProp= new IntProperty(null,ListPanel.getQuickinfoTrigger());
		qif_prop.addListener(PropertyPanel.SET_CHANGED);
		quickinfoTriggerProp.addListener(PropertyPanel.SET_CHANGED);

		quickinfoSc = new StyleContext();


	}



	/**
	 * The layout has three parts: the trigger choice on top, the field table in the middle and the
	 * sample preview at the bottom.
	 */
	public PropertyPanelQuickinfo(PropertyPanel mainpanel){
		super(DalnoVan.getHelpUrl("hintsPropertyQuickinfo.html"));
		this.mainpanel=mainpanel;

		contentpanel.setLayout(new BorderLayout());
		
		qif_table=new ProgramDetailPropertyPanel(25);
		
		qif_table.setProperty(qif_prop);
		// Each change to the field selection rebuilds the sample document from the current working
		// copy and the dummy program.
		qif_prop.addListener(previewListener=new Property.Listener() {
			public void changedProperty(Property p) {
				ListPanel.createQuickInfo(qif_prop,dummyprogram, qif_sampledoc,quickinfoSc);
			}
		});
		JScrollPane sp = new JScrollPane(qif_table.getTable());

		JPanel triggerPanel=new JPanel();
		triggerPanel.add(new JLabel(mLocalizer.msg("triggerLabel","show quickinfo ")));

		// The combo box index is the trigger value itself: each ListPanel.TRIGGER constant is used
		// as an index into this six-element array, so each must lie in 0..5.
		String[] triggervalues = new String[6];
		triggervalues[ListPanel.TRIGGER_SHIFT] = mLocalizer.msg("triggerShift","when mouse over program and shift is pressed");
		triggervalues[ListPanel.TRIGGER_ALWAYS] = mLocalizer.msg("triggerAllways","when mouse over program");
		triggervalues[ListPanel.TRIGGER_NEVER] = mLocalizer.msg("triggerOff","never");
		triggervalues[ListPanel.TRIGGER_CTRL] = mLocalizer.msg("triggerCtrl","when mouse over program and control is pressed");
		triggervalues[ListPanel.TRIGGER_ALT] = mLocalizer.msg("triggerAlt","when mouse over program and alt is pressed");
		triggervalues[ListPanel.TRIGGER_ALTCTRL] = mLocalizer.msg("triggerAltGr","when mouse over program and alt and ctrl is pressed");
		
		trigger_cb = new JComboBox(triggervalues);
		// The combo box starts at the stored trigger; for example, if the working copy holds
		// TRIGGER_NEVER, the "never" entry is selected.
		trigger_cb.setSelectedIndex(quickinfoTriggerProp.getInt());
		
		trigger_cb.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// A choice in the combo box writes its index straight into the working copy, and
				// the value is stored only when saveChanges runs.
				quickinfoTriggerProp.setInt(trigger_cb.getSelectedIndex());
				
			}
			
		});
		// Reset and reload change the working copy; the box follows.
		quickinfoTriggerProp.addListener(triggerListener=new Property.Listener() {
			public void changedProperty(Property p) {
				trigger_cb.setSelectedIndex(quickinfoTriggerProp.getInt());
			}
		});
		triggerPanel.add(trigger_cb);
		contentpanel.add(triggerPanel, BorderLayout.NORTH);

		// Fields
		contentpanel.add(sp,BorderLayout.CENTER);

		// small preview
		JPanel previewPanel=new JPanel();
		contentpanel.add(previewPanel,BorderLayout.SOUTH);
		previewPanel.add(new JLabel("sample:"));
		qif_sampledoc=new DefaultStyledDocument(quickinfoSc);
		quickinfoContent=new JTextPane(qif_sampledoc);
		quickinfoContent.setEditable(false);

		Dimension d=new Dimension(200,200);

		quickinfoContent.setSize(d);
		quickinfoContent.setMinimumSize(d);
		quickinfoContent.setMaximumSize(d);
		previewPanel.add(quickinfoContent);
		// The listener above reacts only to later changes, so the first sample is rendered here,
		// once the document exists.
		ListPanel.createQuickInfo(qif_prop,dummyprogram, qif_sampledoc,quickinfoSc);
	}

	/**
	 * Removes this panel's listeners from the static working copies so that a closed panel is no
	 * longer updated or kept reachable by them.
	 */
	public void close(){
		qif_table.close();
		qif_prop.removeListener(previewListener);
		quickinfoTriggerProp.removeListener(triggerListener);
	}

	/**
	 * Writes both working copies into ListPanel's stored properties.
	 */
	public static void saveChanges(){
		ListPanel.getQuickinfoFieldProperty().setProgramDetail(qif_prop);
		ListPanel.getQuickinfoTrigger().setInt(quickinfoTriggerProp);

	}
	/**
	 * Discards edits by loading ListPanel's stored values into the working copies; their listeners
	 * then update the combo box and the preview.
	 */
	public static void resetChanges(){
		qif_prop.setProgramDetail(ListPanel.getQuickinfoFieldProperty());
		quickinfoTriggerProp.setInt(ListPanel.getQuickinfoTrigger());

	}

	public Component getPanel() {
		return contentpanel;
		
	}

}
