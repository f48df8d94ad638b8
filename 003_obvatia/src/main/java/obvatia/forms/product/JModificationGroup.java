/*
 * Edit form for a modification group, with code and description fields, a table of modifications,
 * and, when more than one language is configured, a tab of foreign descriptions. jbInit asks the
 * application server whether the current business unit's plant has the VARIABLESERVICES module,
 * and only then builds three checkbox-and-combo pairs: two repair types and a flag for unconfirmed
 * items. That flag also decides whether mapObjectToScreen and mapScreenToObject touch those pairs,
 * so it must be set before initialize runs. The create, load, store and remove methods hand
 * persistence to the product manager on the application server.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.RepairType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public final class JModificationGroup extends JPOCodeMLDescription {

	ABSResourceBundle res;
	private JTabbedPane tabbedPane;
	private ModificationsPerGroupTable modificationTable;
	/**
	 * Stays false if the module lookup throws, in which case the three pairs are never created and
	 * the mapping methods skip them.
	 */
	private boolean hasVariableServices;
	private JABSCheckBox cbRepairTypeLOG;
	private RepairTypeComboBox cmbRepairTypeLOG;
	private JABSCheckBox cbRepairTypeCOG;
	private RepairTypeComboBox cmbRepairTypeCOG;
	private JABSCheckBox cbFlagForUnconfirmed;
	private FlagComboBox cmbFlagForUnconfirmed;

	public JModificationGroup() {
		setCurrentObject( new ModificationGroup() );
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server assigns the ID on creation, and it is written back so later store and remove
		// calls address the same record.
		po.setID( ProxyAppServer.getInstance().getProductMgr().genericCreate(po) );
	}

	@Override
	public PersistentObject load( long id ) throws Exception {
		return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, ModificationGroup.class );
	}

	@Override
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete( getCurrentObject().getID(), ModificationGroup.class );
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
	}
	
	@Override
	public JComponent getFocusedComponent( int mode ) {
		// Mode 2 puts focus on the description field, and every other mode puts it on the code
		// field.
		switch( mode ) {
			case 2:{
				return txtDescription;
			}
			default: {
				return txtCode;
			}
		}
	}
	
	@Override
	protected void mapScreenToObject( PersistentObject po ) {
		super.mapScreenToObject(po);
		ModificationGroup modificationGroup = (ModificationGroup) po; 
		// The group's modification list is replaced wholesale by the rows currently in the table.
		modificationGroup.setModifications(modificationTable.getTableModel().getDataArray() );
		if (hasVariableServices) {
			// An unchecked box leaves its combo cleared by its listener, so the group receives
			// null for that field.
			modificationGroup.setRepairType( (RepairType) cmbRepairTypeLOG.getSelectedItem());
			modificationGroup.setRepairTypeCOG( (RepairType) cmbRepairTypeCOG.getSelectedItem());
			modificationGroup.setUnconfirmedFlag( (Flag) cmbFlagForUnconfirmed.getSelectedItem());
		}
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		ModificationGroup modificationGroup = (ModificationGroup) po;
		modificationTable.populate(modificationGroup.getModifications());
		if (hasVariableServices) {
			// Each box is ticked only when the group already holds a value, and the action method
			// is called directly so the combo's enabled and required state follow the box before
			// the stored value is selected. Example: a group with no repair type gets an unticked
			// box and a disabled, optional combo showing null.
			cbRepairTypeLOG.setSelected(modificationGroup.getRepairType() != null);
			actionRepairTypeLogSelected();
			cmbRepairTypeLOG.setSelectedItem(modificationGroup.getRepairType());
			cbRepairTypeCOG.setSelected(modificationGroup.getRepairTypeCOG() != null);
			actionRepairTypeCogSelected();
			cmbRepairTypeCOG.setSelectedItem(modificationGroup.getRepairTypeCOG());
			cbFlagForUnconfirmed.setSelected(modificationGroup.getUnconfirmedFlag() != null);
			actionFlagSelected();
			cmbFlagForUnconfirmed.setSelectedItem(modificationGroup.getUnconfirmedFlag());
		}
	}

	@Override
	protected boolean validateObject() {
		// Adds no checks beyond the superclass result.
		boolean bOk = super.validateObject();
		@SuppressWarnings("unused")
		ModificationGroup modificationGroup = (ModificationGroup) getCurrentObject();
		return bOk;
	}

	/**
	 * The checkbox drives both whether the combo can be edited and whether it must hold a value.
	 */
	private void actionRepairTypeLogSelected() {
		cmbRepairTypeLOG.setEnabled(cbRepairTypeLOG.isSelected());
		cmbRepairTypeLOG.setNotNull(cbRepairTypeLOG.isSelected());
	}

	private void actionRepairTypeCogSelected() {
		cmbRepairTypeCOG.setEnabled(cbRepairTypeCOG.isSelected());
		cmbRepairTypeCOG.setNotNull(cbRepairTypeCOG.isSelected());
	}

	private void actionFlagSelected() {
		cmbFlagForUnconfirmed.setEnabled(cbFlagForUnconfirmed.isSelected());
		cmbFlagForUnconfirmed.setNotNull(cbFlagForUnconfirmed.isSelected());
	}

	@Override
	protected void initialize() {
		super.initialize();
		modificationTable = new ModificationsPerGroupTable(this);
		this.txtCode.setNoOfChars(6);
		this.txtDescription.setNoOfChars(30);
		if (hasVariableServices) {
			cbRepairTypeLOG = new JABSCheckBox();
			cbRepairTypeLOG.setText(res.getString("cbRepairTypeLOG"));
			cbRepairTypeLOG.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing the selection on every toggle means a freshly ticked box starts
					// with an empty but required combo, and an unticked one maps to null.
					cmbRepairTypeLOG.setSelectedItem(null);
					actionRepairTypeLogSelected();
				}
			});
			cmbRepairTypeLOG = RepairTypeComboBox.createComboBox( 1 );
			cmbRepairTypeLOG.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cbRepairTypeCOG = new JABSCheckBox();
			cbRepairTypeCOG.setText(res.getString("cbRepairTypeCOG"));
			cbRepairTypeCOG.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cmbRepairTypeCOG.setSelectedItem(null);
					actionRepairTypeCogSelected();
				}
			});
			cmbRepairTypeCOG = RepairTypeComboBox.createComboBox( 2 );
			// This starting not-null state is overwritten with the checkbox state whenever
			// mapObjectToScreen runs.
			cmbRepairTypeCOG.setNotNull( true );
			cmbRepairTypeCOG.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cbFlagForUnconfirmed = new JABSCheckBox();
			cbFlagForUnconfirmed.setText(res.getString("cbFlagForUnconfirmed"));
			cbFlagForUnconfirmed.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cmbFlagForUnconfirmed.setSelectedItem(null);
					actionFlagSelected();
				}
			});
			cmbFlagForUnconfirmed = FlagComboBox.createComboBox(); 
			cmbFlagForUnconfirmed.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFlagForUnconfirmed.setExcludeNoSelectableAF(true );
			cmbFlagForUnconfirmed.refresh( 1 );
		}
	}

	@Override
	protected void jbInit() {
		// The bundle must be loaded before initialize, which reads the checkbox labels from it.
		res = ABSResourceBundle.getBundle("ModificationGroup_Res");
		try {
			hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");			
		} catch (Exception e) {
			ExceptionHandler.handle( e );
		}
		// Called only after hasVariableServices is known, because initialize builds the optional
		// controls depending on it.
		initialize();
		ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		panelHeader.addComponent( lblCode, 1, 1 );
		panelHeader.addComponent( txtCode, 1, 2 );
		panelHeader.addComponent( lblDescription, 2, 1 );
		panelHeader.addFilledComponent( txtDescription, 2,2, 2,1, 2);
		// Rows 1 and 2 hold code and description, and each checkbox-and-combo pair takes one row,
		// advanced after its combo. Example: LOG sits on row 3, COG on row 4, the flag on row 5.
		int line = 3;
		if (hasVariableServices) {
			panelHeader.addComponent( cbRepairTypeLOG, line, 1, 1, 1 );
			panelHeader.addComponent( cmbRepairTypeLOG, line++, 2, 1, 1);
			panelHeader.addComponent( cbRepairTypeCOG, line, 1, 1, 1 );
			panelHeader.addComponent( cmbRepairTypeCOG, line++, 2, 1, 1);
			panelHeader.addComponent( cbFlagForUnconfirmed, line, 1, 1, 1 );
			panelHeader.addComponent( cmbFlagForUnconfirmed, line++, 2, 1, 1 );
		}
		tabbedPane = new JTabbedPane();
		modificationTable.setPreferredSize(new Dimension(500, 200));
		descriptionsGrid.setPreferredSize(new Dimension(500, 200));
		descriptionsGrid.setDescriptionLength(30);
		tabbedPane.addTab(res.getString("titleModifications"), modificationTable );
		// With a single configured language, the foreign-descriptions tab is left out and only the
		// modifications tab is shown.
		if ( ABSSettings.getAllConfiguredLanguages().size() > 1 ) {
			tabbedPane.addTab(res.getString("Foreign_descriptions"), descriptionsGrid );
		}
		setLayout(new BorderLayout());
		add(panelHeader, BorderLayout.NORTH );
		add(tabbedPane, BorderLayout.CENTER );
	}
}
