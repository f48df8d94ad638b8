/*
 * Edits one clean-up scan configuration: a transaction type picked from a filtered combo box, a
 * number of weeks and a minimum number of scans to keep, each spin field limited to 0 to 999. The
 * constructor installs an empty CleanUpScanConfiguration as the current object and caches the
 * current business unit's plant. create, load and store hand that object to the scan manager's
 * generic calls. To show an object, setCleanScans first rebuilds the combo's selection criteria
 * from the scan type of the parent dialog's table, then the stored values are copied in;
 * mapScreenToObject copies them back with the cached plant.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.TransactionType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The JCleanUpTransactionPanel allows a user to configure the scan
 * clean-up for a transaction type
 */
public class JCleanUpTransaction extends JABSPresentationObject {

	private ABSResourceBundle res;
	
	//panel main
	protected JPanel panelMain;

	//Labels
	protected JLabel lblTransaction;
	protected JLabel lblCleanUpWeek;
	protected JLabel lblMinRemaining; 
	protected JLabel lblWeeks;
	protected JLabel lblRecentGarment;
	protected JLabel lblKeepAtLeast;

	//combo box for transaction type
	TransactionTypeComboBox cmbTransactionType;

	//spinfields for remaining two values
	private JABSSpinField spCleanUpWeek;
	private JABSSpinField spMinRemaining;
	
	// plant used to create a new datastructure
	private Plant plant;	
	private int scanType;


	// constructor
	public JCleanUpTransaction() {

		// An empty configuration is current from the start, so create has an object to send even
		// if nothing was loaded.
		setCurrentObject(new CleanUpScanConfiguration());
		plant = ABSSettings.getCurrentBusinessUnit().getPlant();
	}
	
	/** Implementation of the abstract methods in JABSPresentationObject*/
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server creates the record, and the ID it returns is written back onto the same
		// current object.
		po.setID(
				ProxyAppServer.getInstance().getScanMgr().genericCreate(po)
					);
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long ID) throws Exception {
		// Server exceptions are not caught here; they pass to the caller.
		PersistentObject po = 
			ProxyAppServer.getInstance().getScanMgr().genericLoad(ID,
					CleanUpScanConfiguration.class);
		return po;
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	@Override
	public void remove() throws Exception {
		
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getScanMgr().genericUpdate(getCurrentObject());
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		CleanUpScanConfiguration c = (CleanUpScanConfiguration)po;
		// A cast of a null selection gives a null transaction type instead of failing.
		TransactionType t = (TransactionType)cmbTransactionType.getSelectedItem();
		c.setTransactionType(t);
		// The plant is the one cached at construction, whatever plant the loaded configuration had
		// before.
		c.setPlant(plant);
		c.setCleanScansUpToWeek(spCleanUpWeek.getIntValue());
		c.setMinNoScansRemaining(spMinRemaining.getIntValue());		
	}

	
	/**
	 * Rebuilds the combo's list for the parent table's scan type. It returns without changes when
	 * there is no parent dialog or table, and it throws ClassCastException if the parent form is
	 * not a JDataEntryDialog.
	 */
	public void setCleanScans(boolean isAddDuplicateMode) {
		JDataEntryDialog dlgParent = (JDataEntryDialog)getParentDataEntryForm();
		if (dlgParent == null)
			return;
		CleanUpScanConfigurationsTable tableparent = 
			(CleanUpScanConfigurationsTable)dlgParent.getTablePanel();
		if (tableparent == null)
			return;
		SelectionCriteria sc = new SelectionCriteria();
		
		
		// Scan type 0 adds one TRANSACTIONTYPE_ID condition, 1 adds two (with 500 and 600), and
		// any other value adds one with 600; the recent-scan label follows the same choice.
		if(tableparent.getScanType()==0){
			//garment clean-up
			lblRecentGarment.setText(res.getString("lblRecentScanPerGarment"));
			sc.addCondition("TRANSACTIONTYPE_ID",
	                6, 
	                Long.valueOf(500L),
	                9);
			
		}else if(tableparent.getScanType()==1){
			//container clean-up
			lblRecentGarment.setText(res.getString("lblRecentScanPerContainer"));
			sc.addCondition("TRANSACTIONTYPE_ID",
	                4, 
	                Long.valueOf(500L),
	                9);
			sc.addCondition("TRANSACTIONTYPE_ID",
	                6, 
	                Long.valueOf(600L),
	                9);
		}else {
			//ORS clean-up
			lblRecentGarment.setText(res.getString("lblRecentScanPerGarment"));
			sc.addCondition("TRANSACTIONTYPE_ID",
	                3, 
	                Long.valueOf(600L),
	                9);
		}
		
		// This extra condition is added only when the caller passes true, which mapObjectToScreen
		// does in modes 1 and 4.
		if(isAddDuplicateMode)
			sc.addCondition("noCleanUp", 1, "", 9);

		//set combo box condition
		cmbTransactionType.refresh(sc);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		CleanUpScanConfiguration c = (CleanUpScanConfiguration)po;
		if (c == null) return;

		//set transaction-type selection criteria
		setCleanScans(
				getMode() == 1 ||
				getMode() == 4);

		// The criteria are refreshed above before this, so the stored type is chosen from the new
		// list; with no stored type, the combo keeps its current selection.
		if (c.getTransactionType() != null)
			cmbTransactionType.setSelectedItem(c.getTransactionType());
		spCleanUpWeek.setIntValue(c.getCleanScansUpToWeek());
		spMinRemaining.setIntValue(c.getMinNoScansRemaining());
	}


	protected void initialize() {
		// validateObject and setCleanScans read res, so they depend on initialize having run.
		res = ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res");
		
		//labels
		lblTransaction = new JLabel();
		lblTransaction.setText(res.getString("lblTransaction"));
		lblCleanUpWeek = new JLabel();
		lblCleanUpWeek.setText(res.getString("lblCleanScanUpOlder"));
		lblWeeks = new JLabel();
		lblWeeks.setText(res.getString("lblWeeks"));
		lblKeepAtLeast = new JLabel();
		lblKeepAtLeast.setText(res.getString("lblKeepAtLeast"));

				
		//transaction combo-box
		cmbTransactionType = TransactionTypeComboBox.createComboBox();
		cmbTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbTransactionType.setNotNull(true);
		lblTransaction.setLabelFor(cmbTransactionType);

		//cleanup input values
		spCleanUpWeek = new JABSSpinField();
		spCleanUpWeek.setMinMaxValues(0, 999);
		spCleanUpWeek.setNotNull(true);
		// The accessible name is copied from the label, so the label text must already be set, as
		// it is above.
		spCleanUpWeek.getAccessibleContext().setAccessibleName(lblCleanUpWeek.getText());
		lblCleanUpWeek.setLabelFor(spCleanUpWeek);
		
		spMinRemaining = new JABSSpinField();
		spMinRemaining.setMinMaxValues(0, 999);
		spMinRemaining.setNotNull(true);
		spMinRemaining.getAccessibleContext().setAccessibleName(lblKeepAtLeast.getText());
		lblKeepAtLeast.setLabelFor(spMinRemaining);
		
		//recent scan labele according to scan type
		lblRecentGarment = new JLabel();
		// scanType is read only here, so it must be set before initialize runs; an unset value of
		// 0 gives the garment text. setCleanScans later replaces this text from the parent table.
		if(scanType == 0){
			lblRecentGarment.setText(res.getString("lblRecentScanPerGarment"));			
		}else if(scanType == 1){
			lblRecentGarment.setText(res.getString("lblRecentScanPerContainer"));
		}else{
			lblRecentGarment.setText(res.getString("lblRecentScanPerGarment"));
		}
		
	
		// Row 1 holds the transaction label with the combo across columns 2 and 3; rows 2 and 3
		// each hold a label, a spin field and a unit label.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblTransaction, 1, 1);
		//2 horizontal grid space
		panel.addFilledComponent(cmbTransactionType, 1,2,2,1,GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblCleanUpWeek, 2, 1);
		panel.addComponent(spCleanUpWeek, 2, 2);
		panel.addComponent(lblWeeks, 2, 3);
		panel.addComponent(lblKeepAtLeast, 3, 1);
		panel.addComponent(spMinRemaining, 3, 2);
		panel.addComponent(lblRecentGarment, 3, 3);
		
		setLayout(new BorderLayout());		
		add(panel, BorderLayout.CENTER);

	}

	@Override
	protected void jbInit() {
		initialize();		
	}
	
	/** Do not allow both values to be zero */
	@Override
	protected boolean validateObject() {
		// For example, 0 weeks with 0 kept shows the message and returns false, while 4 weeks with
		// 0 kept is passed on to the inherited checks.
		if (spCleanUpWeek.getIntValue() == 0 &&
				spMinRemaining.getIntValue() == 0) {
			JOptionPane.showMessageDialog(
					this,
					res.getString("msgInvalidValues"));
			return false;
		}
		return super.validateObject();
	}
	
	public void setScanType(int scanType){
		this.scanType = scanType;
	}
	
	public int getScanType(){
		return scanType;
	}
}
