/*
 * Builds and runs a dialog that collects the selection criteria for the locker labels report and
 * starts printing it on a background thread. initializeMainPanel creates the controls, wires their
 * listeners and applies defaults through fillDefaults. Choosing a customer enables the two "All"
 * checkboxes; clearing one of them enables that range's combos, and changes to the wearer range
 * reload the bank and locker lists through wearerSelectionAction. actionOk validates the fields,
 * turns them into report bounds and passes copies of them to MyThread, which fills the report
 * parameters and prints or previews it. setPreSelection can instead lock the whole form onto one
 * locker.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.BankComboBox;
import obvatia.forms.garment.LockerComboBox;
import obvatia.forms.garment.WearerComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog window to generate the Locker Labels report
 * 
 */
public class ReportLockerLabelsForm extends ABSReportFormSelectionDialog {

	/**
	 * Loaded lazily in initializeMainPanel; the constructor and LabelLayoutBtnGroup both read it,
	 * so it must be set before either runs.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	
	/**
	 * ID of the customer last handled by checkCustomerSelection, or 0 when none is selected; it
	 * lets a repeated event for the same customer keep the user's ranges.
	 */
	long prevCustomerId;
	JLabel 							lblCustomer;
	JABSCustomerSearchField 		srfCustomer; 
	
	JLabel 								lblFromWearer;
	JLabel 								lblToWearer;
	WearerComboBox 						cmbFromWearer;	
	WearerComboBox 						cmbToWearer;
	JABSCheckBox						cbAllWearers;

	JLabel                       		lblFromBankLocker;
	JLabel                       		lblToBankLocker;
	LockerComboBox						cmbFromBankLocker;
	LockerComboBox						cmbToBankLocker;	
	BankComboBox                    	cmbFromBank;
	BankComboBox						cmbToBank;
	JABSCheckBox                 		cbAllBankLocker;
	
	JLabel                   			lblLabelLayout;
	JLabel    							lblNumberOfLabels;
	JLabel                       		lblPerLocker;
	JLabel                       		lblStartPrintPosition;
	JABSFaddingLabel              		lblMiscellaneousSelection;
	JABSCheckBox                	 	cbSelectOnlyOccupiedLockers;
	JABSCheckBox                 		cbPreviewBeforePrint;
	JABSRadioButton               		rbSummarized;
	JABSRadioButton               		rbDetailed;
	JABSSpinField						nrOfLabels;
	JABSSpinField						startPrintPosition;
	ABSRBBtnGroup 						btnGroupLabelLayout;
	/**
	 * Print configuration found for this report; it is only set in setPreSelection, so it stays
	 * null when the form is opened without a locker.
	 */
	FormPrintConfiguration 				fpc;
	/**
	 * Printer picked up in actionOk from fpc; it stays null when there is no configuration, and
	 * MyThread then skips setting a printer.
	 */
	String								printerName;
	
	/**
	 * Constructor
	 * 
	 * @param parent the parent frame
	 */
	public ReportLockerLabelsForm(Frame parent) throws Exception {
		// setTitle reads res, so res must already be loaded here; because the field has no
		// initializer, a value assigned during super is not reset afterwards.
		super(parent);
		setTitle(res.getString("titleReportLockerLabels"));

	}

	/**
	 * Set the selection fields for Wearers as enabled or not.
	 * 
	 * @param enabled if true, the selection fields is enabled
	 */
	private void setWearerSelectionEnabled(boolean enabled) {

		// Disabling also clears both wearer combos, so their selections become null and the wearer
		// bounds fall back to 0 and 9999999999999 in the callers.
		if (!enabled) {
			cmbFromWearer.clearField();
			cmbToWearer.clearField();
		}
		cmbFromWearer.setEnabled(enabled);
		cmbToWearer.setEnabled(enabled);
		
		// The occupied-only checkbox can be edited only while the wearer range is off; every call,
		// in either direction, selects it again.
		cbSelectOnlyOccupiedLockers.setEnabled(!enabled);
		cbSelectOnlyOccupiedLockers.setSelected(true);
		
		if (enabled) {
			// With no customer there is nothing to load, so the combos are enabled but stay empty.
			if (srfCustomer.getSelectedCustomer() == null) {
				return;
			}

			// Both lists are loaded for the same customer; selecting the first and last entries
			// makes the default range cover every wearer of that customer.
			cmbFromWearer.refresh(srfCustomer.getSelectedCustomer().getID(), false);
			cmbToWearer.refresh(srfCustomer.getSelectedCustomer().getID(), false);
			cmbFromWearer.setSelectedIndex(0);
			cmbToWearer.setSelectedIndex(cmbFromWearer.getModel().getSize()-1);
		}
	}

	/**
	 * Set the selection fields for Bank/Locker numbers as enabled, or not.
	 * 
	 * @param enabled if true, the selection fields is enabled
	 */
	private void setBankLockerSelectionEnabled(boolean enabled) {

		// Same pattern as the wearer range: disabling clears all four bank and locker combos so
		// actionOk sees no stale selection.
		if (!enabled) {
			cmbFromBank.clearField();
			cmbFromBankLocker.clearField();
			cmbToBank.clearField();
			cmbToBankLocker.clearField();
		}
		cmbFromBank.setEnabled(enabled);
		cmbFromBankLocker.setEnabled(enabled);
		cmbToBank.setEnabled(enabled);
		cmbToBankLocker.setEnabled(enabled);
		
		if (enabled) {
			if (srfCustomer.getSelectedCustomer() == null) {
				return;
			}
			
			// Reloads the bank and locker lists for the current wearer range before choosing
			// defaults; the item-count checks guard against an empty list, where index 0 would be
			// out of range.
			wearerSelectionAction();
			if(cmbFromBank.getItemCount() > 0)
				cmbFromBank.setSelectedIndex(0);
			if(cmbFromBankLocker.getItemCount() > 0)
				cmbFromBankLocker.setSelectedIndex(0);
			if(cmbToBank.getItemCount() > 0)
				cmbToBank.setSelectedIndex(cmbToBank.getModel().getSize()-1);
			if(cmbToBankLocker.getItemCount() > 0)
				cmbToBankLocker.setSelectedIndex(cmbToBankLocker.getModel().getSize()-1);
		}
	}

	/**
	 * Fill the main panel with defaults.
	 */
	private void fillDefaults() {
		//wearer selection
		cbAllWearers.setSelected(true);
		// The "All" checkboxes start checked and locked; checkCustomerSelection unlocks them once
		// a customer is picked.
		cbAllWearers.setEnabled(false);
		//bank/locker selection
		cbAllBankLocker.setSelected(true);
		cbAllBankLocker.setEnabled(false);
		//misc. selection
		btnGroupLabelLayout.setSelectedValue(1);
		nrOfLabels.setIntValue(3);
		cbSelectOnlyOccupiedLockers.setSelected(true);
		cbPreviewBeforePrint.setSelected(true);
		
		// Run after the checkboxes are set so the combos start cleared and disabled, matching the
		// checked "All" boxes.
		setBankLockerSelectionEnabled(false);
		setWearerSelectionEnabled(false);

		// Resetting to 0 makes the next customer with a non-zero ID count as a change in
		// checkCustomerSelection.
		prevCustomerId = 0;
	}

	/**
	 * Initialize the main area.
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		// The null check lets the constructor or a repeated call reuse a bundle that is already
		// loaded.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ReportLockerLabels_Res");
		}

		//main selection
		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections"));
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField ();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Restricts the search to customers tied to the current business unit and to garment
		// customers; setFilterForActive(false) together with setFilterForFutureActive(true) widens
		// which customers are listed.
		srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForFutureActive(true);
		srfCustomer.setFilterForGarmentCustomers(true);
		// Every customer change goes through checkCustomerSelection, which resets the range
		// controls whenever the chosen ID differs from prevCustomerId.
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});


		//Wearer
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		cmbFromWearer = WearerComboBox.createComboBox();
		cmbFromWearer.setNotNull(true);
		cmbFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// After a wearer change the bank and locker lists are reloaded for the new wearer range
		// and reset to their first and last entries, so a bank range never refers to lockers
		// outside the chosen wearers.
		cmbFromWearer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wearerSelectionAction();
				if(cmbFromBank.getItemCount() > 0) 
					cmbFromBank.setSelectedIndex(0);
				if(cmbFromBankLocker.getItemCount() > 0) 
					cmbFromBankLocker.setSelectedIndex(0);
				if(cmbToBank.getItemCount() > 0) 
					cmbToBank.setSelectedIndex(cmbToBank.getModel().getSize()-1);
				if(cmbToBankLocker.getItemCount() > 0) 
					cmbToBankLocker.setSelectedIndex(cmbToBankLocker.getModel().getSize()-1);
			}
		});

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblTo_Text"));
		cmbToWearer = WearerComboBox.createComboBox();
		cmbToWearer.setNotNull(true);
		cmbToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Same reload as the from-wearer listener, because either end of the wearer range changes
		// which banks and lockers exist.
		cmbToWearer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wearerSelectionAction();
				if(cmbFromBank.getItemCount() > 0) 
					cmbFromBank.setSelectedIndex(0);
				if(cmbFromBankLocker.getItemCount() > 0) 
					cmbFromBankLocker.setSelectedIndex(0);
				if(cmbToBank.getItemCount() > 0) 
					cmbToBank.setSelectedIndex(cmbToBank.getModel().getSize()-1);
				if(cmbToBankLocker.getItemCount() > 0) 
					cmbToBankLocker.setSelectedIndex(cmbToBankLocker.getModel().getSize()-1);
			}
		});

		cbAllWearers = new JABSCheckBox ();
		cbAllWearers.setText(res.getString("lblAll_Text"));
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			} 
		});

		
		//Bank/Locker
		lblFromBankLocker = new JLabel();
		lblFromBankLocker.setText(res.getString("lblFromBankLocker_Text"));
		cmbFromBank = BankComboBox.createComboBox();
		cmbFromBank.setNotNull(true);
		cmbFromBank.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbFromBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Bank events can fire while no customer is chosen, for instance when fillDefaults
				// clears the combos, so the listener returns early.
				if (srfCustomer.getSelectedCustomer() == null){
					return;
				}
				// With no wearer selected the bounds fall back to 0 and 9999999999999, i.e. no
				// wearer limit.
				long minWearerNo	 	 	= cmbFromWearer.getSelectedItem() != null ? ((Wearer)cmbFromWearer.getSelectedItem()).getWearerNumber() : 0;
				long maxWearerNo	 	 	= cmbToWearer.getSelectedItem() != null ? ((Wearer)cmbToWearer.getSelectedItem()).getWearerNumber() : 9999999999999L;
				// Both locker lists are reloaded here; the to-locker list keeps using the to-bank
				// selection, so each locker combo always lists the lockers of its own bank.
				cmbFromBankLocker.refresh(srfCustomer.getSelectedCustomer().getID(), minWearerNo, maxWearerNo, (String)cmbFromBank.getSelectedItem());
				cmbToBankLocker.refresh(srfCustomer.getSelectedCustomer().getID(), minWearerNo, maxWearerNo, (String)cmbToBank.getSelectedItem());
			}
		});

		cmbFromBankLocker = LockerComboBox.createComboBox();
		cmbFromBankLocker.setNotNull(true);
		cmbFromBankLocker.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Locker choices trigger nothing further; they are only read in actionOk.
		cmbFromBankLocker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		lblToBankLocker = new JLabel();
		lblToBankLocker.setText(res.getString("lblTo_Text"));
		cmbToBank = BankComboBox.createComboBox();
		cmbToBank.setNotNull(true);
		cmbToBank.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbToBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the to-locker list depends on the to-bank, so only it is reloaded here.
				if (srfCustomer.getSelectedCustomer() == null){
					return;
				}
				long minWearerNo	 	 	= cmbFromWearer.getSelectedItem() != null ? ((Wearer)cmbFromWearer.getSelectedItem()).getWearerNumber() : 0;
				long maxWearerNo	 	 	= cmbToWearer.getSelectedItem() != null ? ((Wearer)cmbToWearer.getSelectedItem()).getWearerNumber() : 9999999999999L;
				cmbToBankLocker.refresh(srfCustomer.getSelectedCustomer().getID(), minWearerNo, maxWearerNo, (String)cmbToBank.getSelectedItem());
			}
		});

		cmbToBankLocker = LockerComboBox.createComboBox();
		cmbToBankLocker.setNotNull(true);
		cmbToBankLocker.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbToBankLocker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		cbAllBankLocker = new JABSCheckBox();
		cbAllBankLocker.setText(res.getString("lblAll_Text"));
		cbAllBankLocker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBankLockerSelectionEnabled(!cbAllBankLocker.isSelected());
			}
		});
		
		//misc. selection
		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblLabelLayout	= new JLabel();
		lblLabelLayout.setText(res.getString("lblLabelLayout_Text"));
		// Builds the radio buttons from LabelLayoutBtnGroup, which reads res, so this must follow
		// the bundle load above.
		btnGroupLabelLayout = new LabelLayoutBtnGroup().createABSRBBtnGroup();
		
		cbSelectOnlyOccupiedLockers 	= new JABSCheckBox();
		cbSelectOnlyOccupiedLockers.setText(res.getString("lblSelectOnlyOccupiedLockers_Text"));	
		cbPreviewBeforePrint 		= new JABSCheckBox();
		cbPreviewBeforePrint.setText(res.getString("lblPreviewBeforePrint_Text"));	


		lblNumberOfLabels = new JLabel();
		lblNumberOfLabels.setText(res.getString("lblNumberOfLabels_Text"));
		nrOfLabels = new JABSSpinField();
		// Labels per locker may range from 1 to 99; fillDefaults sets 3.
		nrOfLabels.setMinMaxValues( 1, 99 );

		
		lblPerLocker = new JLabel();
		lblPerLocker.setText(res.getString("lblPerLocker_Text"));

		lblStartPrintPosition = new JLabel();
		lblStartPrintPosition.setText(res.getString("lblStartPrintPosition_Text"));
		startPrintPosition = new JABSSpinField();
		// Start position 0 to 13 is passed to the report as the number of sections to skip.
		startPrintPosition.setMinMaxValues(0, 13);


		
		/* ---------------------- adding components to panel ------------------*/
		mainPanel = new ABSGridBagPanel();
		// i counts grid rows; each ++i opens a new row and the following calls that pass the bare
		// i stay on that row.
		int i = 0;

		mainPanel.addFilledComponent(lblMainSelections, ++i, 1, 9, 1, 2);	
		mainPanel.addComponent(lblCustomer,++i, 1);
		mainPanel.addComponent(srfCustomer,i, 2, 3, 1);
		
		mainPanel.addComponent(lblFromWearer,   ++i,  1);
		mainPanel.addComponent(cmbFromWearer,   i,  2, 3, 1);
		mainPanel.addComponent(lblToWearer,  i,  5);
		mainPanel.addComponent(cmbToWearer,   i,  6, 3, 1);
		mainPanel.addComponent(cbAllWearers, i, 9, 1, 1);	

		mainPanel.addComponent(lblFromBankLocker, ++i,  1);
		mainPanel.addComponent(cmbFromBank, 	  i,  2, 1, 1);	
		mainPanel.addComponent(cmbFromBankLocker, i,  3, 2, 1);	
		mainPanel.addComponent(lblToBankLocker,   i,  5);
		mainPanel.addComponent(cmbToBank, 		  i,  6, 1, 1);	
		mainPanel.addComponent(cmbToBankLocker,   i,  7, 2, 1);
		mainPanel.addComponent(cbAllBankLocker, i, 9, 1, 1);
		
		mainPanel.addFilledComponent(lblMiscSelections, ++i, 1, 9, 1, 2);	
		
		mainPanel.addComponent(lblLabelLayout, ++i, 1);
		// The two layout radio buttons sit on consecutive rows, each paired with one checkbox in
		// the right-hand columns.
		mainPanel.addComponent(btnGroupLabelLayout.getRBButton(0), i, 2, 3, 1);	
		mainPanel.addComponent(cbSelectOnlyOccupiedLockers, i, 6, 2, 1);
		mainPanel.addComponent(btnGroupLabelLayout.getRBButton(1), ++i, 2, 3, 1);	
		mainPanel.addComponent(cbPreviewBeforePrint, i, 6, 2, 1);
		
		mainPanel.addComponent(lblNumberOfLabels, ++i, 1);
		mainPanel.addComponent(nrOfLabels, i, 2, 1, 1);	
		mainPanel.addComponent(lblPerLocker, i, 3, 1, 1);
		
		mainPanel.addComponent(lblStartPrintPosition, ++i, 1);
		mainPanel.addComponent(startPrintPosition, i, 2, 1, 1);	
		
		// Defaults are applied last because fillDefaults and the methods it calls touch almost
		// every control created above.
		fillDefaults();

	}

	/**
	 * When the Wearer selection changes, refresh the bank/locker criteria
	 * accordingly
	 */
	private void wearerSelectionAction() {
		// Without a customer there is no data to query, so the lists are left as they are.
		if (srfCustomer.getSelectedCustomer() == null) {
			return;
		}
		// Missing wearer selections map to 0 and 9999999999999, so with the "All" box checked the
		// lists hold every bank and locker of the customer.
		long minWearerNo = cmbFromWearer.getSelectedItem() != null ? ((Wearer) cmbFromWearer.getSelectedItem()).getWearerNumber() : 0;
		long maxWearerNo = cmbToWearer.getSelectedItem() != null ? ((Wearer) cmbToWearer.getSelectedItem()).getWearerNumber() : 9999999999999L;
	
		// Banks are reloaded first, filtered with the current locker selection; each locker list
		// is then reloaded with the bank value its paired bank combo holds after that reload.
		cmbFromBank.refresh(srfCustomer.getSelectedCustomer().getID(),
				minWearerNo, maxWearerNo, (String) cmbFromBankLocker.getSelectedItem());
		cmbFromBankLocker.refresh(srfCustomer.getSelectedCustomer().getID(), minWearerNo, maxWearerNo, (String) cmbFromBank.getSelectedItem());

		cmbToBank.refresh(srfCustomer.getSelectedCustomer().getID(),
				minWearerNo, maxWearerNo, (String) cmbToBankLocker.getSelectedItem());
		cmbToBankLocker.refresh(srfCustomer.getSelectedCustomer().getID(), minWearerNo, maxWearerNo, (String) cmbToBank.getSelectedItem());
	}
	
	
	/**
	 * Called when the customer selection changes
	 */
	public void checkCustomerSelection() {

		// No customer: lock both "All" boxes in the checked state and clear the ranges, back to
		// the state fillDefaults sets.
		if (srfCustomer.getSelectedCustomer() == null) {
			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(false);
			cbAllBankLocker.setSelected(true);
			cbAllBankLocker.setEnabled(false);
			setBankLockerSelectionEnabled(false);
			setWearerSelectionEnabled(false);
			prevCustomerId = 0;

		} else if (prevCustomerId != srfCustomer.getSelectedCustomer().getID()) {
			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(true);
			cbAllBankLocker.setSelected(true);
			cbAllBankLocker.setEnabled(true);	
			setBankLockerSelectionEnabled(false);
			setWearerSelectionEnabled(false);
			prevCustomerId = srfCustomer.getSelectedCustomer().getID();
		}
	}

	/**
	 * Actions when the OK button is pressed
	 * 
	 * @return true if the report thread is started
	 */
	@Override
	public boolean actionOk() {
		// check customer
		if (srfCustomer.getSelectedCustomer() == null) {
			// Each validation failure shows a message and returns false, so the report is not
			// started.
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}		

		long customerId = srfCustomer.getSelectedCustomer().getID();

		String minBankNo;
		String minLockerNo;
		String maxBankNo;
		String maxLockerNo;
		
		//check wearer number
		if(!cbAllWearers.isSelected()) {
			if (cmbFromWearer.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToWearer.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer2"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// When "All" is checked both combos are cleared, so this yields 0 to 9999999999999, and
		// the following range check always passes.
		long minWearerNo     	 	= cmbFromWearer.getSelectedItem() != null ? ((Wearer)cmbFromWearer.getSelectedItem()).getWearerNumber() : 0;
		long maxWearerNo 	  	= cmbFromWearer.getSelectedItem() != null ? ((Wearer)cmbToWearer.getSelectedItem()).getWearerNumber() : 9999999999999L;
		
		// check Wearer number
		if (maxWearerNo < minWearerNo) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(!cbAllBankLocker.isSelected()) {
			//check bank/locker numbers
			if (cmbFromBank.getSelectedItem() == null || cmbFromBank.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBank1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbFromBankLocker.getSelectedItem() == null || cmbFromBankLocker.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinLocker1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToBank.getSelectedItem() == null || cmbToBank.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBank2"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToBankLocker.getSelectedItem() == null || cmbToBankLocker.getSelectedItem().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxLocker2"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}			

			minBankNo = (String)cmbFromBank.getSelectedItem();
			minLockerNo = (String)cmbFromBankLocker.getSelectedItem();
			maxBankNo = (String)cmbToBank.getSelectedItem();
			maxLockerNo = (String)cmbToBankLocker.getSelectedItem();

			// Bank and locker numbers are compared as strings, so the order is lexicographic: from
			// "9" to "10" is rejected because "9".compareTo("10") is positive.
			if(minBankNo.compareTo(maxBankNo) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBank1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			if(minLockerNo.compareTo(maxLockerNo) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxLocker1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
		} else {
			// With every bank and locker selected, the report gets the fixed bounds " " to
			// "ZZZZZZ".
			minBankNo = " ";
			minLockerNo = " ";
			maxBankNo = "ZZZZZZ";
			maxLockerNo = "ZZZZZZ";
		}		
		
		int labelLayoutNo = btnGroupLabelLayout.getSelectedValue();
		
		boolean occupiedLockersOnly = cbSelectOnlyOccupiedLockers.isSelected();
		boolean previewBeforePrint	= cbPreviewBeforePrint.isSelected();
		
		int labelNo = nrOfLabels.getIntValue();
		int startPos = startPrintPosition.getIntValue();
		
		// The local printer is checked after the configured printer, so when both exist the local
		// printer name wins.
		if(fpc != null) {
			Printer printer = fpc.getPrinter();
			if(printer != null)
				printerName = printer.getName();
			PrinterPerWorkstation localPrinter = fpc.getLocalPrinter();
			if(localPrinter != null)
				printerName = localPrinter.getPrinterName();
		}
		
		try {
			// All values are read from the controls here and passed by value, so the thread does
			// not touch the Swing fields while it runs.
			new MyThread(customerId, minWearerNo, maxWearerNo, minBankNo, minLockerNo, maxBankNo, maxLockerNo, labelLayoutNo, labelNo, startPos, occupiedLockersOnly, previewBeforePrint, printerName).start();
		} catch (Exception e) {
			// Only a failure to create or start the thread is caught here; report errors are
			// handled inside run.
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Button group for label layout selection
	 */
	private class LabelLayoutBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Value 0 is the summarized layout and 1 the detailed one; index order also fixes which
		 * button initializeMainPanel puts on each row.
		 */
		LabelLayoutBtnGroup () {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("rbSummarized");
			
			optionValues[1] = 1;
			optionText[1] = res.getString("rbDetailed");
		}
	}
	
	/**
	 * Internal thread that builds the report
	 */
	private class MyThread extends Thread {
		long customerId;
		long minWearerNo;
		long maxWearerNo;
		String minBankNo;
		String minLockerNo;
		String maxBankNo;
		String maxLockerNo;
		int labelLayoutNo;
		int labelNo;
		int startPos;
		boolean occupiedLockersOnly;
		boolean previewBeforePrint;
		String printerName;

		MyThread(long customerId, long minWearerNo, long maxWearerNo, String minBankNo, String minLockerNo, String maxBankNo, String maxLockerNo, int labelLayoutNo, int labelNo, int startPos, boolean occupiedLockersOnly, boolean previewBeforePrint, String printerName) throws RemoteException {

			// Daemon thread, so a running report does not keep the JVM alive after the application
			// exits.
			setDaemon(true);

			this.customerId = customerId;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minBankNo = minBankNo;
			this.minLockerNo = minLockerNo;
			this.maxBankNo = maxBankNo;
			this.maxLockerNo = maxLockerNo;
			this.labelLayoutNo =  labelLayoutNo;
			this.labelNo = labelNo;
			this.startPos = startPos;
			this.occupiedLockersOnly = occupiedLockersOnly;
			this.previewBeforePrint = previewBeforePrint;
			this.printerName		= printerName;
		}

		public void run() {
			try {
				// The parameters go to the report as strings; booleans become "true" or "false".
				ReportEngineNew ren = new ReportEngineNew("LockerLabels.rpt");
				// A null or empty name skips setPrinterName, leaving the engine's printer choice
				// as it is.
				if(printerName != null && !printerName.isEmpty())
					ren.setPrinterName(printerName);
				ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerId));
				ren.setParameter("{?PARAM_MIN_WEARERNR}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARERNR}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_BANK}",  minBankNo);
				ren.setParameter("{?PARAM_MIN_LOCKER}", minLockerNo);
				ren.setParameter("{?PARAM_MAX_BANK}", maxBankNo);
				ren.setParameter("{?PARAM_MAX_LOCKER}", maxLockerNo);
				ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(labelLayoutNo));
				ren.setParameter("{?PARAM_NROFLABELS}", String.valueOf(labelNo));
				ren.setParameter("{?PARAM_SKIPSECTIONS}", String.valueOf(startPos));
				ren.setParameter("{?PARAM_ONLYOCCUPIED}", String.valueOf(occupiedLockersOnly));
				// The preview flag chooses between printing directly and showing a preview first.
				if(!previewBeforePrint) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);  	
				}
			} catch (Exception e) {
				// Errors are reported from this worker thread; actionOk has already returned true
				// by then.
				ExceptionHandler.handle(e);
				
			}
		}
	}
	
	/**
	 * Locks the form onto the given locker: its customer, and its connected wearer as both ends of
	 * the wearer range, with the range controls disabled. It reads locker.getCustomer() and
	 * locker.getConnectedWearer() many times, so both must be non-null. Banks and lockers are then
	 * reloaded for that single wearer number, the summarized layout is fixed, occupied-only is
	 * cleared, and one label per locker is set. When a print configuration exists for "Locker" and
	 * this report, it supplies the preview flag and the label count and is kept in fpc for
	 * actionOk's printer choice.
	 */
	public void setPreSelection(Locker locker) {
		srfCustomer.setPersistentObject(locker.getCustomer());
		srfCustomer.setEnabled(false);
		
		cmbFromWearer.refresh(locker.getCustomer().getID(), false);
		cmbFromWearer.setSelectedItem(locker.getConnectedWearer());
		cmbFromWearer.setEnabled(false);
		
		cmbToWearer.refresh(locker.getCustomer().getID(), false);
		cmbToWearer.setSelectedItem(locker.getConnectedWearer());
		cmbToWearer.setEnabled(false);
		
		cbAllWearers.setSelected(false);
		cbAllWearers.setEnabled(false);
		
		cmbFromBank.refresh(locker.getCustomer().getID(),
				locker.getConnectedWearer().getWearerNumber(), locker.getConnectedWearer().getWearerNumber(), (String) cmbFromBankLocker.getSelectedItem());
		cmbFromBankLocker.refresh(locker.getCustomer().getID(), locker.getConnectedWearer().getWearerNumber(), locker.getConnectedWearer().getWearerNumber(), (String) cmbFromBank.getSelectedItem());

		cmbToBank.refresh(locker.getCustomer().getID(),
				locker.getConnectedWearer().getWearerNumber(), locker.getConnectedWearer().getWearerNumber(), (String) cmbToBankLocker.getSelectedItem());
		cmbToBankLocker.refresh(locker.getCustomer().getID(), locker.getConnectedWearer().getWearerNumber(), locker.getConnectedWearer().getWearerNumber(), (String) cmbToBank.getSelectedItem());
		
		cmbFromBank.setEnabled(false);
		cmbFromBankLocker.setEnabled(false);
		cmbToBank.setEnabled(false);
		cmbToBankLocker.setEnabled(false);
		
		cbAllBankLocker.setSelected(false);
		cbAllBankLocker.setEnabled(false);
		
		btnGroupLabelLayout.setSelectedValue(0);
		btnGroupLabelLayout.setEnabled(false);
		cbSelectOnlyOccupiedLockers.setSelected(false);
		cbSelectOnlyOccupiedLockers.setEnabled(false);
		cbPreviewBeforePrint.setSelected(false);
		
		nrOfLabels.setIntValue(1);
		
		fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("Locker", "LockerLabels.rpt", ABSSettings.getWorkstationSettings());
		if(fpc != null) {
			//set InitialValue for Preview checkbox
			cbPreviewBeforePrint.setSelected(fpc.isPreview());
			//setInitial values for NumberOfCopies 
			nrOfLabels.setIntValue(fpc.getNumberOfCopies());
		}
	}
}
