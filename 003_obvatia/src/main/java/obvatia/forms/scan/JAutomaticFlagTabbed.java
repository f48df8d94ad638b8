/*
 * Shows automatic flags for one flag type in two tabs, a general table and a plant-specific table.
 * Choosing a type pushes its ID into both tables and repopulates them. This happens from the
 * combo's action listener or from actionsAfterInit. The persistence methods are empty, so this
 * form only shows the tables. initialize builds every component, so jbInit must have run before
 * actionsAfterInit or any combo event.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.forms.garment.FlagTypeComboBox;
import obvatia.models.garment.FlagTableModel;
import obvatia.models.garment.FlagType;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * <p>
 * Tabbed Presentation object for Automatic Flags
 * </p>
 */
public class JAutomaticFlagTabbed extends JABSPresentationObject {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");
	
	private JTabbedPane tabbedPane;
	
	private JLabel lblFlagType;
	private FlagTypeComboBox cmbFlagType;	
	
	private AutomaticFlagTable generalPanel;
	private AutomaticFlagTable plantSpecificPanel;
	
	private boolean generalPanelPopulated = false;
	private boolean plantSpecificPanelPopulated = false;
	
	public JAutomaticFlagTabbed() {
		
	}
	
	public JAutomaticFlagTabbed(DataEntryFormIC parent) {
	}
	
	/**
	 * Initializes all components in the panel
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("AutomaticFlags_Res");
		ABSGridBagPanel absgbp = new ABSGridBagPanel();
		
		lblFlagType = new JLabel(res.getString("lblFlagType"));
		cmbFlagType = FlagTypeComboBox.createComboBox();
		cmbFlagType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Every action on the type combo reloads both tabs for the newly selected type.
		cmbFlagType.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				populateTables();
			}
			
		});
		lblFlagType.setLabelFor(cmbFlagType);
		
		// Both tables get this form as their owner.
		generalPanel = new AutomaticFlagsGeneralTable(this);
		plantSpecificPanel = new AutomaticFlagsPlantTable(this);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("tabGeneral"), generalPanel);
		tabbedPane.addTab(res.getString("tabPlantSpecific"), plantSpecificPanel);
		
		
		// Layout
		absgbp.addComponent(lblFlagType, 1, 1);
		absgbp.addComponent(cmbFlagType, 1, 2);
		
		// The tabbed pane starts in row 2, spans both columns and fills both directions.
		absgbp.addFilledComponent(tabbedPane, 2, 1, 2, 10, GridBagConstraints.BOTH);

		setLayout(new BorderLayout());
		add(absgbp, BorderLayout.CENTER);
	}

	/**
	 * Sets up panel's GUI layout
	 */
	protected void jbInit() {
		initialize();
	}

	protected void mapObjectToScreen(PersistentObject o) { /* Blank */ }
	
	protected void mapScreenToObject(PersistentObject o) { /* Blank */ }

	public PersistentObject load(long oID) throws Exception { return null; }

	public void store() throws Exception { /* Blank */ }

	public void create() throws Exception { /* Blank */ }

	public void remove() throws Exception { /* Blank */ }
	
	public void actionsAfterInit() {
		// Refresh
		cmbFlagType.refresh();
		// With a single flag type, select it and lock the combo; otherwise preselect type 1
		if (cmbFlagType.getModel().getSize() == 1) {
			cmbFlagType.setSelectedIndex(0);
			cmbFlagType.setEnabled(false);
		} else {
			// Selects the entry equal to a new FlagType with ID 1 and the name FlagTableModel
			// gives type 1.
			cmbFlagType.setSelectedItem(new FlagType(1L, 
				FlagTableModel.getTypeOfFlag(1)));
			cmbFlagType.setEnabled(true);
		}
		// Loads both tabs for whichever type was selected above.
		populateTables();
		
	}
	
	private void populateTables() {
		// Requires a selected FlagType; a null selection would fail here.
		generalPanel.setAutomaticFlagType(((FlagType)cmbFlagType.getSelectedItem()).getID());
		plantSpecificPanel.setAutomaticFlagType(((FlagType)cmbFlagType.getSelectedItem()).getID());
		
		generalPanel.populate();
		plantSpecificPanel.populate();
	}
	
	/**
	 * Override to place focus on first tab
	 */
	public void setFocusOnFirstField() {
		// Focuses the general table, the component of the first tab.
		tabbedPane.getComponentAt(0).requestFocus();

	}
}
