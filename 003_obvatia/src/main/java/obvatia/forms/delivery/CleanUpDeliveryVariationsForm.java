/*
 * Collects the filter criteria for cleaning up delivery variations, validates them and runs the
 * clean-up on the server from a background thread. The criteria are delivery and creation date
 * ranges, customer, department and distribution point ranges, status, quantity sign, type, origin
 * checkboxes and an action. initializeMainPanel loads the resource bundle, reads three server
 * settings that decide whether the settlement, rejects and shortages checkboxes exist, builds and
 * lays out the grid, and then fills defaults. Listeners narrow the range step by step: department
 * combos open only when the from and to customer are the same, and distribution point combos only
 * when the from and to department match. actionOk encodes each checkbox pair as 1, 2 or 3 and
 * starts MyThread, which reports progress through a callback object.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog form to set parameters for clean up of generated customer delivery variations.
 */
public class CleanUpDeliveryVariationsForm extends ABSSelectionDialog {

	/**
	 * Loaded in initializeMainPanel; every label, message and option text reads from it, so it
	 * must be assigned before setTitle in the constructor and before any button group model is
	 * built.
	 */
	ABSResourceBundle				res;

	/**
	 * Section headers for the date, customer, miscellaneous and action groups of the grid.
	 */
	JABSFaddingLabel				lblDateSelection;
	JABSFaddingLabel				lblCustomerSelection;
	JABSFaddingLabel				lblMiscellaneousSelection;
	JABSFaddingLabel				lblActionSelection;

	private JLabel					lblFromDeliveryDate;
	private JABSDateField			dfFromDeliveryDate;
	private JABSRedisplayDate		txtRedisplayFromDeliveryDate;

	private JLabel					lblToDeliveryDate;
	private JABSDateField			dfToDeliveryDate;
	private JABSRedisplayDate		txtRedisplayToDeliveryDate;
	
	private JLabel					lblFromTimeStamp;
	private JABSDateField			dfFromTimeStamp;
	private JABSRedisplayDate		txtRedisplayFromTimeStamp;

	private JLabel					lblToTimeStamp;
	private JABSDateField			dfToTimeStamp;
	private JABSRedisplayDate		txtRedisplayToTimeStamp;

	private JLabel					lblFromCustomer;
	private JABSCustomerSearchField	srfFromCustomer;

	private JLabel					lblToCustomer;
	private JABSCustomerSearchField	srfToCustomer;

	private JLabel					lblFromDepartment;
	private DepartmentComboBox		cmbFromDepartment;

	private JLabel					lblToDepartment;
	private DepartmentComboBox		cmbToDepartment;

	private JLabel					lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;

	private JLabel					lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;

	private JLabel					lblStatus;
	private JABSCheckBox			cbOutstanding;
	private JABSCheckBox			cbProcessed;

	private JLabel					lblQuantity;
	private JABSCheckBox			cbPositive;
	private JABSCheckBox			cbNegative;

	private JLabel					lblType;
	private JABSCheckBox			cbFixedQuantity;
	private JABSCheckBox			cbVariation;

	private JLabel					lblOrigin;
	private JABSCheckBox 			cbSoilCount;
	private JABSCheckBox 			cbManual;
	private JABSCheckBox 			cbDeliveryNote;
	private JABSCheckBox 			cbStockCount;
	private JABSCheckBox 			cbPackingNote;
	private JABSCheckBox 			cbElectronicOrder;
	private JABSCheckBox 			cbReplacement; 
	private JABSCheckBox			cbSettlement;
	private JABSCheckBox			cbExcludeRentalQty;
	private JABSCheckBox			cbRejects, cbShortages;
	
	private JLabel					lblAction;	
	private ABSRBBtnGroup 			btnGroupAction;
	
	/**
	 * Lowest and highest customer of the current business unit, fetched in fillDefaults; the
	 * from-customer listener compares against them to tell whether the fields still hold their
	 * defaults.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Filled by readSystemSettings; when a flag is false the matching checkbox is never created
	 * and stays null, so every later use tests the flag first.
	 */
	boolean recordCustomerRejects;
	boolean recordCustomerShortages;
	boolean settlementActive;


	/**
	 * Relies on res already holding the bundle loaded by initializeMainPanel when setTitle runs,
	 * since the field is assigned nowhere else.
	 */
	public CleanUpDeliveryVariationsForm(java.awt.Frame f) throws Exception {
		
		super(f);
		
		setTitle(res.getString("Clean_Up_Delivery"));
	}


	/**
	 * Sets all four date fields to today, preselects outstanding, negative, fixed quantity and
	 * variation, and selects action value 1. It then puts the lowest and highest customer of the
	 * current business unit into the customer fields. If their numbers differ, the range spans
	 * several customers, so department selection is disabled and cleared. If they are equal, the
	 * department combos are loaded for that one customer. A server error goes to ExceptionHandler,
	 * and the date and checkbox defaults set before it remain.
	 */
	private void fillDefaults() {
		
		dfFromDeliveryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		dfToDeliveryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		dfFromTimeStamp.setDate(new java.sql.Date(System.currentTimeMillis()));
		dfToTimeStamp.setDate(new java.sql.Date(System.currentTimeMillis()));

		cbOutstanding.setSelected(true);		
		cbNegative.setSelected(true);
		cbFixedQuantity.setSelected(true);
		cbVariation.setSelected(true);

		btnGroupAction.setSelectedValue(1);

		try {
			
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);

			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);

			if(minCustomer.getNumber() != maxCustomer.getNumber())
				setDepartmentSelectionEnabled(false);
			else	
				setDepartmentSelectionEnabled(true);
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
	}


	/**
	 * Must run before any widget is built, because initializeMainPanel uses these three flags to
	 * decide which optional checkboxes to create and place.
	 */
	private void readSystemSettings() {
		
		this.settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		this.recordCustomerRejects = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERREJECTS");
		this.recordCustomerShortages = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERSHORTAGES");
	}


	/**
	 * Disabling clears both department selections and cascades to disable and clear the
	 * distribution points. Enabling reloads both combos with the from-customer's departments. It
	 * selects the first entry in the from combo and the last in the to combo, so the range covers
	 * every department. Distribution points are enabled only if those two entries are equal, for
	 * example when the list holds a single entry. Example: departments 10, 20 and 30 give from=10
	 * and to=30, so distribution points stay disabled.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if(!enabled){
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			setDistributionPointSelectionEnabled(false);
		}

		if(enabled) {
			
			// Both combos load the from-customer's list; callers enable this only when from and to
			// customer match, so the to-customer would give the same list.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);

			if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
				setDistributionPointSelectionEnabled(true);
			else
				setDistributionPointSelectionEnabled(false);
		}
	}


	/**
	 * Mirrors the department logic one level down. When enabling, cmbFromDepartment must hold a
	 * Department, because both combos are loaded with that department's distribution points. The
	 * first point is selected in from and the last in to, so the range covers them all.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);

		if(!enabled){
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}

		if(enabled) {
			
			cmbFromDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
			cmbFromDistributionPoint.setSelectedIndex(0);

			cmbToDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
		}
	}


	/**
	 * Disabling empties both customer fields and directly disables and clears all four department
	 * and distribution point combos. Enabling refetches the lowest and highest customer into local
	 * variables. These shadow the fields, so the minCustomer and maxCustomer that the
	 * from-customer listener compares against keep their earlier values.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		if(!enabled) {
			
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			
			cmbFromDepartment.setEnabled(enabled);
			cmbToDepartment.setEnabled(enabled);
			
			cmbFromDistributionPoint.setEnabled(enabled);
			cmbToDistributionPoint.setEnabled(enabled);
			
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		else {
			
			try {
				
				Customer minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);

				Customer maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
				
				srfFromCustomer.setPersistentObject(minCustomer);
				srfToCustomer.setPersistentObject(maxCustomer);

			}
			catch(Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}


	/**
	 * The order of steps matters: bundle first, then settings, then widgets, then layout, and
	 * fillDefaults last, because it writes into widgets that must already exist.
	 */
	@Override
	public void initializeMainPanel() throws Exception{
		
		res = ABSResourceBundle.getBundle("CleanupDeliveryVariations_Res");

		readSystemSettings();
		
		boolean onlyOneBU = ABSSettings.getAllBusinessUnits().size() == 1;

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));

		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));

		dfFromDeliveryDate = new JABSDateField();

		txtRedisplayFromDeliveryDate = new JABSRedisplayDate();
		txtRedisplayFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);

		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText(res.getString("lblToDeliveryDate_Text"));

		dfToDeliveryDate = new JABSDateField();

		txtRedisplayToDeliveryDate = new JABSRedisplayDate();
		txtRedisplayToDeliveryDate.setRedisplayFor(dfToDeliveryDate);

		lblFromTimeStamp = new JLabel();
		lblFromTimeStamp.setText(res.getString("lblFromTimeStamp_Text"));

		dfFromTimeStamp = new JABSDateField();

		txtRedisplayFromTimeStamp = new JABSRedisplayDate();
		txtRedisplayFromTimeStamp.setRedisplayFor(dfFromTimeStamp);

		lblToTimeStamp = new JLabel();
		lblToTimeStamp.setText(res.getString("lblToDeliveryDate_Text"));

		dfToTimeStamp = new JABSDateField();

		txtRedisplayToTimeStamp = new JABSRedisplayDate();
		txtRedisplayToTimeStamp.setRedisplayFor(dfToTimeStamp);

		// Pairs each from-date field with its to-date field through the inherited helper, once
		// both fields of a pair exist.
		this.linkFromToField(dfFromDeliveryDate, dfToDeliveryDate);
		this.linkFromToField(dfFromTimeStamp, dfToTimeStamp);
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();		
		srfFromCustomer.setFilterForProcessedBU(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the user moves the from-customer away from the default lowest customer while
				// the to-customer still holds the default highest one, the to-customer is set to
				// the same customer. This narrows the range to one customer so that departments
				// can be picked. Example: defaults 1000 to 9999; picking 4711 in from sets
				// to=4711, and checkCustomerSelection then sees equal customers and enables
				// departments.
				if(!minCustomer.equals(srfFromCustomer.getSelectedCustomer()) && maxCustomer.equals(srfToCustomer.getSelectedCustomer())) {
					srfToCustomer.setPersistentObject(srfFromCustomer.getSelectedCustomer());
				}
				checkCustomerSelection();
			}
		});


		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToDeliveryDate_Text"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedBU(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});


		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same narrowing one level down: a from-department other than the first entry,
				// with the to-department still on the last entry, is copied into the to combo
				// before distribution points are rechecked.
				if(cmbFromDepartment.getSelectedIndex() != 0 &&
				   cmbToDepartment.getSelectedIndex() == (cmbToDepartment.getModel().getSize() - 1))
					cmbToDepartment.setSelectedItem(cmbFromDepartment.getSelectedItem());
				checkDepartmentSelection();
			}
		});

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToDeliveryDate_Text"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDistributionPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same narrowing for distribution points; there is no further level to cascade
				// into.
				if(cmbFromDistributionPoint.getSelectedIndex() != 0 &&
						cmbToDistributionPoint.getSelectedIndex() == (cmbToDistributionPoint.getModel().getSize() - 1))
						cmbToDistributionPoint.setSelectedItem(cmbFromDistributionPoint.getSelectedItem());
			}
		});

		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToDeliveryDate_Text"));

		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));

		cbOutstanding = new JABSCheckBox();
		cbOutstanding.setText(res.getString("Outstanding"));

		cbProcessed = new JABSCheckBox();
		cbProcessed.setText(res.getString("Processed"));

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));

		cbPositive = new JABSCheckBox();
		cbPositive.setText(res.getString("cbPositive_Text"));

		cbNegative = new JABSCheckBox();
		cbNegative.setText(res.getString("cbNegative_Text"));

		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));

		cbFixedQuantity = new JABSCheckBox();
		cbFixedQuantity.setText(res.getString("cbFixedQuantity_Text"));

		cbVariation = new JABSCheckBox();
		cbVariation.setText(res.getString("cbVariation_Text"));

		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("lblOrigin_Text"));

		cbSoilCount = new JABSCheckBox();
		cbSoilCount.setText(res.getString("cbSoilCount_Text"));

		cbManual = new JABSCheckBox();
		cbManual.setText(res.getString("cbManual_Text"));

		cbDeliveryNote = new JABSCheckBox();
		cbDeliveryNote.setText(res.getString("cbDeliveryNote_Text"));
		
		cbStockCount = new JABSCheckBox();
		cbStockCount.setText(res.getString("cbStockCount_Text"));

		cbPackingNote = new JABSCheckBox();
		cbPackingNote.setText(res.getString("cbPackingNote_Text"));

		cbElectronicOrder = new JABSCheckBox();
		cbElectronicOrder.setText(res.getString("cbElectronicOrder_Text"));
		
		cbReplacement = new JABSCheckBox();
		cbReplacement.setText(res.getString("cbReplacement_Text"));
		
		cbExcludeRentalQty = new JABSCheckBox();
		cbExcludeRentalQty.setText(res.getString("cbcbExcludeRentalQty_Text"));

		// Optional checkboxes are created only when the matching server setting is on; otherwise
		// the field stays null.
		if (this.settlementActive) {
			cbSettlement = new JABSCheckBox();
			cbSettlement.setText(res.getString("cbSettlement_Text"));
		}
		
		if (this.recordCustomerRejects) {
			cbRejects = new JABSCheckBox();
			cbRejects.setText(res.getString("cbRejects_Text"));
		}
		
		if (this.recordCustomerShortages) {
			cbShortages = new JABSCheckBox();
			cbShortages.setText(res.getString("cbShortages_Text"));
		}
		
		lblActionSelection = new JABSFaddingLabel();
		lblActionSelection.setText(res.getString("lblActionSelection_Text"));
		
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblActionSelection_Text"));

		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();

		mainPanel = new ABSGridBagPanel();

		// i is the current grid row; each i++ starts a new row, so rows below an optional row move
		// up when that row is skipped.
		int i = 1;
		
		mainPanel.addFilledComponent(lblDateSelection, i, 1, 6, 1, 2);

		i++;
		
		mainPanel.addComponent(lblFromDeliveryDate, i, 1);
		mainPanel.addComponent(dfFromDeliveryDate, i, 2, 1, 1);
		mainPanel.addFilledComponent(txtRedisplayFromDeliveryDate, i, 3, 1, 1, 2);

		mainPanel.addComponent(lblToDeliveryDate, i, 4);
		mainPanel.addComponent(dfToDeliveryDate, i, 5, 1, 1);
		mainPanel.addFilledComponent(txtRedisplayToDeliveryDate, i, 6, 1, 1, 2);

		i++;
		
		mainPanel.addComponent(lblFromTimeStamp, i, 1);
		mainPanel.addComponent(dfFromTimeStamp, i, 2);
		mainPanel.addFilledComponent(txtRedisplayFromTimeStamp, i, 3, 1, 1, 2);

		mainPanel.addComponent(lblToTimeStamp, i, 4);
		mainPanel.addComponent(dfToTimeStamp, i, 5);
		mainPanel.addFilledComponent(txtRedisplayToTimeStamp, i, 6, 1, 1, 2);

		i++;
		
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 6, 1, 2);
		
		i++;

		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2, 2, 1);

		mainPanel.addComponent(lblToCustomer, i, 4);
		mainPanel.addComponent(srfToCustomer, i, 5, 2, 1);

		i++;
		
		mainPanel.addComponent(lblFromDepartment, i, 1);
		mainPanel.addComponent(cmbFromDepartment, i, 2, 2, 1);

		mainPanel.addComponent(lblToDepartment, i, 4);
		mainPanel.addComponent(cmbToDepartment, i, 5, 2, 1);

		i++;
		
		mainPanel.addComponent(lblFromDistributionPoint, i, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 2, 1);

		mainPanel.addComponent(lblToDistributionPoint, i, 4);
		mainPanel.addComponent(cmbToDistributionPoint, i, 5, 2, 1);
		
		i++;
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 1, 6, 1, 2);

		i++;
		
		mainPanel.addComponent(lblStatus, i, 1);
		mainPanel.addComponent(cbOutstanding, i, 2, 1, 1);
		mainPanel.addComponent(cbProcessed, i, 3, 1, 1);

		i++;
		
		mainPanel.addComponent(lblQuantity, i, 1);
		mainPanel.addComponent(cbPositive, i, 2, 1, 1);
		mainPanel.addComponent(cbNegative, i, 3, 1, 1);

		i++;
		
		mainPanel.addComponent(lblType, i, 1);
		mainPanel.addComponent(cbFixedQuantity, i, 2, 1, 1);
		mainPanel.addComponent(cbVariation, i, 3, 1, 1);

		i++;
		
		mainPanel.addComponent(lblOrigin, i, 1);
		mainPanel.addComponent(cbSoilCount, i, 2, 1, 1);
		mainPanel.addComponent(cbManual, i, 3, 1, 1);
		mainPanel.addComponent(cbDeliveryNote, i, 4, 2, 1);

		// Settlement takes the free sixth column of the first origin row only when the setting is
		// active.
		if (this.settlementActive) {
			mainPanel.addComponent(cbSettlement, i, 6, 1, 1);
		}
		
		i++;

		mainPanel.addComponent(cbStockCount, i, 2, 1, 1);
		mainPanel.addComponent(cbPackingNote, i, 3, 1, 1);
		mainPanel.addComponent(cbElectronicOrder, i, 4, 2, 1);
		mainPanel.addComponent(cbReplacement, i, 6, 1, 1);
		
		// The extra row is added only if rejects or shortages exist; otherwise the action header
		// follows the second origin row directly.
		if (this.recordCustomerRejects || this.recordCustomerShortages) {
			i++;
		}
		
		if (this.recordCustomerRejects) {
			mainPanel.addComponent(cbRejects, i, 2, 1, 1);
		}		

		if (this.recordCustomerShortages) {
			mainPanel.addComponent(cbShortages, i, 3, 1, 1);
		}
		
		i++;
		
		mainPanel.addFilledComponent(lblActionSelection, i, 1, 6, 1, 2);

		i++;
		
		mainPanel.addComponent(lblAction, i, 1);
		// Radio buttons are fetched by option value, 1 and 2, as defined in ActionRBBtnGroup.
		mainPanel.addComponent(btnGroupAction.getRBButton(1), i, 2, 2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2), i, 4, 2, 1);

		i++;
		
		mainPanel.addComponent(cbExcludeRentalQty, i, 2, 2, 1);
		
		// Runs last because it sets values on the date fields, checkboxes, radio group and
		// customer fields created above.
		fillDefaults();


	}


	/**
	 * Option model with values 1 for outstanding, 2 for processed and 3 for both, the same
	 * encoding actionOk builds from the two status checkboxes.
	 */
	private class StatusRBBtnGroup extends ABSRBBtnGroupModel {

		StatusRBBtnGroup() {
			
			optionValues = new int[3];
			optionText   = new String[3];

			optionValues[0] = 1;
			optionText[0]   = res.getString("Outstanding");

			optionValues[1] = 2;
			optionText[1]   = res.getString("Processed");

			optionValues[2] = 3;
			optionText[2]   = res.getString("Both");
		}
	}
	

	/**
	 * Supplies the two options of btnGroupAction; fillDefaults selects value 1, and the selected
	 * value is passed to the server as the action argument.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {

		ActionRBBtnGroup() {
			
			optionValues = new int[2];
			optionText   = new String[2];

			optionValues[0] = 1;
			optionText[0]   = res.getString("Flag_as_being");

			optionValues[1] = 2;
			optionText[1]   = res.getString("Physically_Delete");
		}
	}


	/**
	 * Option model with value 1 for the current business unit only and 2 for all business units.
	 */
	private class BUSelectionRBBtnGroup extends ABSRBBtnGroupModel {

		BUSelectionRBBtnGroup() {
			
			optionValues = new int[2];
			optionText   = new String[2];

			optionValues[0] = 1;
			optionText[0]   = res.getString("lblOnly_current_business_unit");

			optionValues[1] = 2;
			optionText[1]   = res.getString("lblAll_business_units");
		}
	}


	/**
	 * Returns false to keep the dialog open when a check fails. The checks run in this order:
	 * delivery date range, creation date range, at least one box in each of the status, quantity
	 * and type pairs, and at least one origin. It returns true once the worker thread has started,
	 * not when the clean-up finishes. A failure while building the thread is reported and also
	 * returns false.
	 */
	@Override
	public boolean actionOk() {
		
		java.sql.Date fromDeliveryDate = dfFromDeliveryDate.getSQLDate();
		java.sql.Date toDeliveryDate = dfToDeliveryDate.getSQLDate();
		
		// Equal dates pass; only a from-date later than the to-date is rejected.
		if(fromDeliveryDate.compareTo(toDeliveryDate) > 0)	{
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_delivery_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		java.sql.Date fromCreationDate = dfFromTimeStamp.getSQLDate();
		java.sql.Date toCreationDate = dfToTimeStamp.getSQLDate();

		if(fromCreationDate.compareTo(toCreationDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_timestamp"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// An empty customer field is sent as -1, as is an empty distribution point combo. Empty
		// department combos widen to 0 and 999999 instead. What -1 selects is decided by
		// cleanUpDeliveryVariations.
		long minCustomerNo = -1;
		if(srfFromCustomer.getSelectedCustomer() != null)
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
		long maxCustomerNo = -1;
		if(srfToCustomer.getSelectedCustomer() != null)
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

		long minDepartmentCode = 0;
		if(cmbFromDepartment.getSelectedItem() != null)
			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

		long maxDepartmentCode = 999999;
		if(cmbToDepartment.getSelectedItem() != null)
			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();

		long minDistributionPointNo = -1;
		if(cmbFromDistributionPoint.getSelectedItem() != null)
			minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

		long maxDistributionPointNo = -1;
		if(cmbToDistributionPoint.getSelectedItem() != null)
			maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();

		if(!cbOutstanding.isSelected() && !cbProcessed.isSelected()) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(!cbPositive.isSelected() && !cbNegative.isSelected()) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(!cbFixedQuantity.isSelected() && !cbVariation.isSelected()) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_choose_a2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Pair encoding: both boxes give 3, only the first gives 1, only the second gives 2. The
		// checks above ensure at least one box is ticked, so the else branch always means only the
		// second. Example: outstanding off and processed on gives status 2.
		int status;
		if(cbOutstanding.isSelected() && cbProcessed.isSelected())
			status = 3;
		else if(cbOutstanding.isSelected())
			status = 1;
		else
			status = 2;

		int quantity;
		if(cbPositive.isSelected() && cbNegative.isSelected())
			quantity = 3;
		else if(cbPositive.isSelected())
			quantity = 1;
		else
			quantity = 2;

		int type;
		if(cbFixedQuantity.isSelected() && cbVariation.isSelected())
			type = 3;
		else if(cbFixedQuantity.isSelected())
			type = 1;
		else
			type = 2;
		
		// Each optional checkbox is tested as (!flag || !box.isSelected()), so when a flag is
		// false the null checkbox is never touched by the short-circuit.
		if (!cbSoilCount.isSelected() && !cbManual.isSelected() && !cbDeliveryNote.isSelected() && 
			!cbStockCount.isSelected() && !cbPackingNote.isSelected() && !cbElectronicOrder.isSelected() && !cbReplacement.isSelected() && 
			(!this.settlementActive || !cbSettlement.isSelected()) && (!this.recordCustomerShortages || !cbShortages.isSelected()) && 
			(!this.recordCustomerRejects || !cbRejects.isSelected())) {
			
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_at"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The origin numbers do not follow screen order: soil count is 1, stock count 2, manual 3,
		// packing note 4, delivery note 5, electronic order 6, replacement 7, settlement 8,
		// shortages 9 and rejects 10. This block alone fixes that mapping for the server call.
		boolean origin1 = cbSoilCount.isSelected();
		boolean origin3 = cbManual.isSelected();
		boolean origin5 = cbDeliveryNote.isSelected();
		boolean origin2 = cbStockCount.isSelected();
		boolean origin4 = cbPackingNote.isSelected();
		boolean origin6 = cbElectronicOrder.isSelected();
		boolean origin7 = cbReplacement.isSelected();
		boolean origin8 = this.settlementActive && cbSettlement.isSelected();
		boolean origin9 = this.recordCustomerShortages && cbShortages.isSelected();		
		boolean origin10 = this.recordCustomerRejects && cbRejects.isSelected();
		
		int action = btnGroupAction.getSelectedValue();

		try {
			
			// The last three arguments are onlyCurrentBUForDataHistory false,
			// onlyCurrentBUForCustomer true, and the exclude-rental checkbox. The constructor can
			// throw RemoteException while it sets up progress reporting, which is caught below.
			new MyThread(fromDeliveryDate, toDeliveryDate, fromCreationDate, toCreationDate, minCustomerNo, maxCustomerNo, minDepartmentCode,
						 maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, status, quantity, type, origin1, origin2, 
						 origin3, origin4, origin5, origin6, origin7, origin8, origin9, origin10, action, false, true, 
						 cbExcludeRentalQty.isSelected()).start();
			
			return true;
		}
		catch(Exception e) {
			
			ExceptionHandler.handle(e);
		}

		return false;
	}


	/**
	 * Does nothing while either customer field is empty. Otherwise departments are enabled only
	 * when both fields hold the same customer, and are disabled and cleared when they differ.
	 */
	public void checkCustomerSelection() {
		
		if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			return;

		setDepartmentSelectionEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
	}


	/**
	 * The null guard covers combos that setDepartmentSelectionEnabled(false) has just cleared.
	 * Otherwise distribution points open only when both combos hold the same department.
	 */
	public void checkDepartmentSelection() {
		
		if(cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null)
			return;

		if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
			setDistributionPointSelectionEnabled(true);
		else
			setDistributionPointSelectionEnabled(false);
	}


	/**
	 * Holds a snapshot of the validated criteria so the dialog can close while the clean-up runs.
	 * The constructor opens the progress window and starts a CallbackThread tied to a callback
	 * object. run() then makes a single server call that reports through that same callback
	 * object.
	 */
	private class MyThread extends Thread {
		
		java.sql.Date		fromDeliveryDate;
		java.sql.Date 		toDeliveryDate;
		java.sql.Date 		fromCreationDate;
		java.sql.Date 		toCreationDate;
		long 				minCustomerNo;
		long 				maxCustomerNo;
		long 				minDepartmentCode;
		long 				maxDepartmentCode;
		long 				minDistributionPointNo;
		long				maxDistributionPointNo;
		int 				status;
		int 				quantity;
		int 				type;
		int 				action;
		boolean				origin1;
		boolean				origin2;
		boolean				origin3;
		boolean				origin4;
		boolean				origin5;
		boolean				origin6;
		boolean				origin7;
		boolean				origin8;
		boolean				origin9;
		boolean				origin10;
		boolean				onlyCurrentBUForDataHistory;
		boolean				onlyCurrentBUForCustomer;
		boolean				excludeRental;

		JGenerationProgress	progress;


		MyThread(java.sql.Date fromDeliveryDate,
				 java.sql.Date toDeliveryDate,
				 java.sql.Date fromCreationDate,
				 java.sql.Date toCreationDate,
				 long minCustomerNo,
				 long maxCustomerNo, long minDepartmentCode,
				 long maxDepartmentCode,
				 long minDistributionPointNo,
				 long maxDistributionPointNo,
				 int status,
				 int quantity,
				 int type,
				 boolean origin1,
				 boolean origin2,
				 boolean origin3,
				 boolean origin4,
				 boolean origin5,
				 boolean origin6,
				 boolean origin7,
				 boolean origin8,
				 boolean origin9,
				 boolean origin10,
				 int action,
				 boolean onlyCurrentBUForDataHistory,
				 boolean onlyCurrentBUForCustomer,
				 boolean excludeRental) throws RemoteException {
			
			// As a daemon it does not keep the application alive if the client exits during the
			// clean-up.
			setDaemon(true);

			this.fromDeliveryDate = fromDeliveryDate;
			this.toDeliveryDate = toDeliveryDate;
			this.fromCreationDate = fromCreationDate;
			this.toCreationDate = toCreationDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.status = status;
			this.quantity = quantity;
			this.type = type;
			this.origin1 = origin1;
			this.origin2 = origin2;
			this.origin3 = origin3;
			this.origin4 = origin4;
			this.origin5 = origin5;
			this.origin6 = origin6;
			this.origin7 = origin7;
			this.origin8 = origin8;
			this.origin9 = origin9;
			this.origin10 = origin10;
			this.action = action;
			this.onlyCurrentBUForDataHistory = onlyCurrentBUForDataHistory;
			this.onlyCurrentBUForCustomer = onlyCurrentBUForCustomer;
			this.excludeRental = excludeRental;

			// The progress window and callback thread are set up in the constructor, on the
			// caller's thread, so they exist before start() runs the server call.
			progress = new JGenerationProgress(res.getString("Clean_Up_Delivery"), true);
			
			// The callback object is identified by this thread's hash code as a string.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		@Override
		public void run() {
			try {
				// Dates are converted to long values through ABSUtil before the remote call. Any
				// exception goes to ExceptionHandler, and no result is passed back to the dialog.
				ProxyAppServer.getInstance().getDeliveryMgr().cleanUpDeliveryVariations(progress.getCallbackObject(),
																						 ABSUtil.fromDateToLong(fromDeliveryDate),
																						 ABSUtil.fromDateToLong(toDeliveryDate),
																						 ABSUtil.fromDateToLong(fromCreationDate),
																						 ABSUtil.fromDateToLong(toCreationDate),
																						 minCustomerNo,
																						 maxCustomerNo,
																						 minDepartmentCode,
																						 maxDepartmentCode,
																						 minDistributionPointNo,
																						 maxDistributionPointNo,
																						 status,
																						 quantity,
																						 type,
																						 origin1,
																						 origin2,
																						 origin3,
																						 origin4,
																						 origin5,
																						 origin6,
																						 origin7,
																						 origin8,
																						 origin9,
																						 origin10,
																						 action,
																						 onlyCurrentBUForDataHistory,
																						 onlyCurrentBUForCustomer,
																						 excludeRental);
			}
			catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}
}
