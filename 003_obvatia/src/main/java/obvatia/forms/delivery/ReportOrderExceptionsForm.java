/*
 * Swing selection dialog that collects delivery-date, customer, department, distribution-point,
 * product-group, product and finishing-method ranges plus display options, checks them and
 * produces the OrderExceptions report on a background thread. initializeMainPanel builds and lays
 * out every control, wires each "all" check box to a matching set...SelectionEnabled method, and
 * ends with fillDefaults. checkCustomerSelection and checkDepartmentSelection form a cascade: the
 * department range opens only for a single customer, and the distribution-point range only for a
 * single department. actionOk turns each checked "all" box into wide bounds, rejects missing or
 * reversed ranges with an error dialog, resolves a language code and hands everything to MyThread.
 * MyThread sets the values as named report parameters, stores the same values as a ReportParam on
 * the application server, and prints or previews with the returned run ID.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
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
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportOrderExceptionsForm extends ABSReportFormSelectionDialog 
{
	/**
	 * Resource bundle for every label, option text and error message. It is assigned in
	 * initializeMainPanel, and the constructor and every RBBtnGroup model constructor read it, so
	 * it must be loaded before any of them run.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromDeliveryDate;
	private JLabel lblToDeliveryDate;	
	
	private JABSDateField dfFromDeliveryDate;
	private JABSDateField dfToDeliveryDate;
	
	private JABSRedisplayDate rdFromDeliveryDate;
	private JABSRedisplayDate rdToDeliveryDate;
	


	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private ABSRBBtnGroup btnCustomerBu;	
	
	
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	
	private JLabel lblFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint ;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	
	
	private JLabel lblProductBu;
	private ABSRBBtnGroup btnProductBu;
	
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup; 
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	
	
	private ABSRBBtnGroup btnGroupShowLevel;
	private JLabel lblReportType;
	private ABSRBBtnGroup btnGroupReportType;
	
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbTotalsProductSize;
	/**
	 * True only when the application server's database code equals CustomerCode.SGS's code,
	 * ignoring case. It decides whether the revenue check box is placed on the panel at all.
	 */
	private boolean isSGS;
	private JABSCheckBox cbShowRevenue;
	private JABSCheckBox cbCustomerLanguage;
	private LanguageComboBox cmbLanguage;

	
	/**
	 * Default customer bounds read from the two search fields through getMinMaxValue. They are
	 * shared by fillDefaults, MyRBChangeListener and setCustomerSelectionEnabled, so re-enabling
	 * the customer range or switching business unit can put the fields back to these bounds.
	 */
	Customer minCustomer;
	Customer maxCustomer; 
	Customer temp;
	
	/**
	 * Report file name used twice: to look up the workstation's print configuration in
	 * fillDefaults, and to construct the report engine in MyThread.
	 */
	private static final String reportName="OrderExceptions.rpt";
	
	/**
	 * setTitle reads res, which is assigned only in initializeMainPanel, so this line needs that
	 * method to have run by the time super(f) returns.
	 */
	public ReportOrderExceptionsForm(Frame f) throws Exception 
	{
		super(f);
		
		setTitle(res.getString("titleReportOrderExceptions"));
	}
	
	/**
	 * Two-option model for the customer business-unit choice. Value 1 (text rbCustomerCurBu) makes
	 * MyRBChangeListener turn setFilterForProcessedOrDefaultBU on in both customer fields, and
	 * value 2 (rbCustomerAllBu) turns it off. actionOk sends value == 1 as the customer
	 * business-unit filter.
	 */
	private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
		
		CustomerBuRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerCurBu");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerAllBu");
		}
	}   	

	/**
	 * Same values and texts as the customer group, but no listener is attached. It only feeds
	 * productBuFilter in actionOk, which is true for value 1.
	 */
	private class ProductBuRBBtnGroup extends ABSRBBtnGroupModel {
		
		ProductBuRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerCurBu");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerAllBu");
		}
	}   	


	
	/**
	 * Reacts only to property changes whose source is btnCustomerBu; events from any other source
	 * do nothing.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			
			if (evt.getSource() == btnCustomerBu) {
				
				// Both customer fields always get the same filter, so from and to search the same
				// set. A value other than 1 or 2 leaves the filters as they were.
				switch (btnCustomerBu.getSelectedValue()) {
				case 1: 
					srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
					srfToCustomer.setFilterForProcessedOrDefaultBU(true);
					break;
				case 2: 
					srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
					srfToCustomer.setFilterForProcessedOrDefaultBU(false);
					break;
				}
				
				
				// The bounds are re-read after the filter change and stored in the shared fields
				// even when all customers is checked. A later uncheck of that box then restores
				// bounds that match the current filter.
				minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
				maxCustomer = (Customer)srfToCustomer.getMinMaxValue(false);
	
				// With a range in use, both fields are reset to the new bounds and the department
				// and distribution-point cascade is re-evaluated. With all customers checked, the
				// fields stay cleared.
				if (!cbAllCustomers.isSelected()) 
				{
					srfFromCustomer.setPersistentObject(minCustomer);
					srfToCustomer.setPersistentObject(maxCustomer);
		
					checkCustomerSelection();
					
				}
				
				repaint();
				
				
			}
		}
	}
	
	
	/**
	 * Resets every control to its starting state. It is called at the end of initializeMainPanel,
	 * after all controls exist, because it touches each of them.
	 */
	private void fillDefaults()
	{
							
		// Customer default values
		try {
			// If this fails, the error is reported and the rest of the defaults are still applied.
			// minCustomer and maxCustomer then keep whatever they held before, which is null on
			// the first call.
			minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
			maxCustomer = (Customer)srfToCustomer.getMinMaxValue(false);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// All customers starts unchecked, so the customer range is active and shows the bounds
		// just set.
		cbAllCustomers.setSelected(false);
		
		btnCustomerBu.setSelectedValue(1);		

		
		// Department default values
		cbAllDepartments.setSelected(true);
		// The department check box is usable only when both default bounds are present and name
		// the same customer, the same rule checkCustomerSelection applies. A null bound keeps it
		// disabled.
		cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		// Disabling departments also checks, locks and clears the distribution points, so those
		// need no separate default here.
		setDepartmentSelectionEnabled(false);
		

		// ProductGroup default values
		btnProductBu.setSelectedValue(1);
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);

		// Product default values
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		

		// FinishingMethod default values
		cmbFromFinishingMethod.refresh();
		// Both finishing-method lists are refreshed before being cleared and disabled, so they are
		// loaded when the user later unchecks all.
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		
		
		// Miscellaneous Selections
		cbSelections.setSelected(true);		
		// Preview defaults to the stored print configuration's flag for this form name, report and
		// workstation, or to true when no configuration exists.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportOrderExceptions", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);		
		cbTotalsProductSize.setSelected(false);
		cbShowRevenue.setSelected(false);
		
		
		// Report Type
		btnGroupReportType.setSelectedValue(1);

		
		// Show level
		btnGroupShowLevel.setSelectedValue(2);
		
		// Customer Language
		cbCustomerLanguage.setSelected(false);
		// Customer language starts off, with the combo empty, optional and disabled. These are the
		// same three steps the check box listener runs when it is cleared.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}	
		
	
	
	/**
	 * Disabling clears both combos. Enabling selects the first entry in the from combo and the
	 * last in the to combo, so the range spans the whole list; with 5 groups, indexes 0 and 4.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Unlike the combo ranges, enabling leaves both search fields empty. The user must pick both
	 * products before actionOk accepts them.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if(enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}	
	

	/**
	 * Same pattern as product groups: clear on disable, and on enable select the first entry as
	 * from and the last as to.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		if (enabled) {
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}

	
	
	/**
	 * Disabling clears both customer fields and forces departments and distribution points to all
	 * and locked, because both ranges depend on a single customer. Enabling restores the stored
	 * minCustomer and maxCustomer and reruns checkCustomerSelection to decide whether departments
	 * may be opened.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
	
		}
		
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		
		if (enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			
			checkCustomerSelection();
		}
	}	
	
	
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			// Closing the department range also resets the distribution-point range, because that
			// range can only be open under a single department.
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		
			// Distribution points can only be selected once a single
			// department is chosen for the from-to range
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
		
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		// On enable, both lists are loaded for the current customer. If either customer field is
		// empty, the method returns early and leaves the combos enabled but not loaded.
		if (enabled)
		{
			
			// if we just enabled department combos, we must refresh their lists
			if (srfFromCustomer.getSelectedCustomer() == null ||
					srfToCustomer.getSelectedCustomer() == null )
				return;

			// Both lists are loaded from the from customer's ID. cbAllDepartments is enabled only
			// when from and to customers are equal (fillDefaults, checkCustomerSelection), so the
			// from customer stands for both.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			// The to index comes from the from combo's size. Both combos were just loaded for the
			// same customer, so with 3 departments they get indexes 0 and 2.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			
			// Check if the selection was for only one Customer and department
			// so we enable Distribution Point selection accordingly
			checkDepartmentSelection();
		}
		
	}
	
	/**
	 * Enabling loads both lists by the from customer's number and the from department's number,
	 * then selects the first and last entries. cbAllDistributionPoints is enabled only in
	 * checkDepartmentSelection when both departments are equal, so the from department stands for
	 * both. The method returns early, leaving the combos enabled but unloaded, when a customer or
	 * department is missing.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		
		if (!enabled) {
			cmbFromDistributionPoint.setSelectedItem(null);
			// Both setSelectedItem(null) and clearField are applied to each combo when the range
			// is closed.
			cmbFromDistributionPoint.clearField();
			cmbToDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.clearField();
		}
		
		if (enabled) {
			
			if (srfFromCustomer.getSelectedCustomer() == null ||
					srfToCustomer.getSelectedCustomer() == null )
				return;

			if (cmbFromDepartment.getSelectedItem() == null ||
					cmbToDepartment.getSelectedItem() == null )
				return;
				
			
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
													((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);

			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
												((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
		
	}	
	
	
	

	/**
	 * Builds each control and its listeners, lays them out row by row, and finishes with
	 * fillDefaults, which needs every control to exist.
	 */
	public void initializeMainPanel() throws Exception {

		// Loaded first, because every text below and each RBBtnGroup model constructor reads it.
		res = ABSResourceBundle.getBundle("ReportOrderExceptionsForm_Res");

		// With a single business unit, the two business-unit radio rows are left off the panel.
		// Both groups then keep value 1 from fillDefaults, so both filters are sent as true.
		boolean onlyOneBU = ABSSettings.getAllBusinessUnits().size() == 1;
		
		try {
			// A failed lookup is reported and treated as not SGS, which keeps the revenue check
			// box off the panel.
			isSGS = CustomerCode.SGS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isSGS = false;
			ExceptionHandler.handle(e);
		}		
		
		
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		
		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
		
		
		dfFromDeliveryDate = new JABSDateField();
		// Both dates are marked not null, and actionOk still checks each for null and shows
		// msgMinDate or msgMaxDate.
		dfFromDeliveryDate.setNotNull(true);

		rdFromDeliveryDate = new JABSRedisplayDate();
		rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);
		
		
		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText(res.getString("lblTo"));
		
		dfToDeliveryDate = new JABSDateField();
		dfToDeliveryDate.setNotNull(true);
		
		rdToDeliveryDate = new JABSRedisplayDate();
		rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
		rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		
		// Customer Selections
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		
		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields get the same search, active and business-unit settings.
		// MyRBChangeListener later toggles only the business-unit filter.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Picking a customer in either field reruns the cascade, so the department and
		// distribution-point ranges follow whether from and to now match.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		
		linkFromToField(srfFromCustomer, srfToCustomer);

		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Checking all clears and locks the customer range and everything under it. Unchecking
		// restores the stored bounds and re-evaluates the cascade.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});  				
		
		
		btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
		// Only the customer business-unit group gets a listener; the product group is read once,
		// in actionOk.
		btnCustomerBu.addPropertyChangeListener(new MyRBChangeListener());	
		
		
		// Department Selections
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);
		// A change in either department combo decides whether the distribution-point range may be
		// opened.
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblTo"));
		
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});

		
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});		
		



		// DistributionPoint Selections
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		
		// The distribution-point combos have no action listener because nothing further down
		// depends on them.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDistributionPoint.setNotNull(true);
		
		
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblTo"));
		
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDistributionPoint.setNotNull(true);
		
		
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		cbAllDistributionPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});		
		
		
		
		// Product Selections
		lblProductBu = new JLabel();
		lblProductBu.setText(res.getString("lblProductBu"));
		
		btnProductBu = new ProductBuRBBtnGroup().createABSRBBtnGroup();
		
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);
		
		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);
		
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});  				
		
		
		
		// Product Selections
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		srfFromProduct = new JABSProductSearchField();
		// Both product fields get identical type, merchandise, search and active settings, so the
		// from and to searches cover the same products.
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setNotNull(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setNotNull(true);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});		
		
		
		// FinishingMethod Selections
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);
		
		
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblTo"));
		
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		

		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});  				
		
		
		// Show Levels
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));

		btnGroupShowLevel = new ShowLevelsRBBtnGroup().createABSRBBtnGroup();
		

		// Miscellaneous Selections
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblReportType = new JLabel();
		lblReportType.setText(res.getString("lblReportType_Text"));
		
		btnGroupReportType = new ReportTypeRBBtnGroup().createABSRBBtnGroup();
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));		
		
		cbTotalsProductSize = new JABSCheckBox();
		cbTotalsProductSize.setText(res.getString("cbTotalsProductSize_Text"));
		
		cbShowRevenue = new JABSCheckBox();
		cbShowRevenue.setText(res.getString("cbShowRevenue_Text"));
		
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
		// Turning customer language on makes the combo required, reloads it with an empty
		// SelectionCriteria and preselects a language. Turning it off makes the combo optional,
		// empties it and disables it.
		cbCustomerLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbCustomerLanguage.isSelected()) {
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					// Uses the current language when it translates descriptions, otherwise the
					// current plant's language. actionOk applies the same rule when the box is
					// unchecked.
					if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					} else {
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					}
				} else {
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});		

		// The combo is created after the listener that uses it was registered. This works because
		// the listener runs only on a later click.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		mainPanel = new ABSGridBagPanel();
		
		// Grid of 9 columns: from label (1), from field (2-4), to label (5),
		// to field (6-8) and the "all" check box (9)
		
		int i = 1;
		// i is the grid row. Each section header spans all 9 columns, and every block below takes
		// the next row.
		mainPanel.addFilledComponent(lblDateSelection, i, 1, 9, 1, 2);
		
		i++;
		mainPanel.addComponent(lblFromDeliveryDate, i, 1);
		mainPanel.addComponent(dfFromDeliveryDate, i, 2, 1, 1);
		mainPanel.addComponent(rdFromDeliveryDate, i, 3, 2, 1);
		mainPanel.addComponent(lblToDeliveryDate, i, 5, 1, 1);
		mainPanel.addComponent(dfToDeliveryDate, i, 6, 1, 1);
		mainPanel.addComponent(rdToDeliveryDate, i, 7, 2, 1);
		
		i++;
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);
		
		// The business-unit rows use a grid row only when there is more than one business unit.
		// Each skipped row moves every later row up by one.
		if(!onlyOneBU) {
			i++;
			mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
			mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
		}
		
		i++;
		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, i, 5);
		mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);
		
		i++;
		mainPanel.addComponent(lblFromDepartment, i, 1);
		mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, i, 5);
		mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);
		
		i++;
		mainPanel.addComponent(lblFromDistributionPoint, i, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 3, 1);
		mainPanel.addComponent(lblToDistributionPoint, i, 5);
		mainPanel.addComponent(cmbToDistributionPoint, i, 6, 3, 1);
		mainPanel.addComponent(cbAllDistributionPoints, i, 9, 1, 1);
		
		
		i++;
		mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);
		
		if(!onlyOneBU) {
			i++;
			mainPanel.addComponent(btnProductBu.getRBButton(1), i, 2, 3, 1);
			mainPanel.addComponent(btnProductBu.getRBButton(2), i, 6, 3, 1);
		}
		
		i++;
		mainPanel.addComponent(lblFromProductGroup, i, 1);
		mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, i, 5);
		mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromProduct, i, 1);
		mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, i, 5);
		mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, i, 9, 1, 1);
		
		i++;
		mainPanel.addComponent(lblFromFinishingMethod, i, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, i, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, i, 5);
		mainPanel.addComponent(cmbToFinishingMethod, i, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, i, 9, 1, 1);

		i++;
		// The show-levels header covers columns 1 to 5 and the miscellaneous header columns 6 to
		// 9. The rows below put radio buttons in column 2 and check boxes in column 6.
		mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1, 2);

		
		i++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), i, 2, 2, 1);
		mainPanel.addComponent(cbSelections, i, 6, 3, 1);		
		
		i++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), i, 2, 2, 1);
		mainPanel.addComponent(cbPreview, i, 6, 3, 1);		

		i++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), i, 2, 2, 1);
		// The i++ inside the call places the check box on the current row and then advances. With
		// both business-unit rows shown, this is row 16, and the fourth level button lands on row
		// 17.
		mainPanel.addComponent(cbTotalsProductSize, i++, 6, 3, 1);		
		
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(4), i, 2, 2, 1);
		// The revenue check box appears only for SGS. Elsewhere it stays unselected from
		// fillDefaults, so actionOk sends showRevenue as false there.
		if (isSGS){
			mainPanel.addComponent(cbShowRevenue, i++, 6, 3, 1);
		}
		
		// With both business-unit rows shown: without SGS, this check box shares row 17 with the
		// fourth level button and the combo goes on row 18. With SGS, revenue takes row 17, so
		// these use rows 18 and 19.
		mainPanel.addComponent(cbCustomerLanguage, i++, 6, 3, 1);
		mainPanel.addComponent(cmbLanguage, i, 6, 3, 1);
		
		// Defaults come last because fillDefaults touches every control built above.
		fillDefaults();
	}
	
	
	
	/**
	 * Checks sections in order: dates, customers, departments, distribution points, product
	 * groups, products, finishing methods, language. The first problem shows an error dialog and
	 * returns false without starting a report. It returns true as soon as the report thread has
	 * started, before any report is produced.
	 */
	public boolean actionOk() {
		boolean returnValue = false;
			
		Date minDeliveryDate = null;
		Date maxDeliveryDate = null;
		
		long minCustomerNo;
		long maxCustomerNo;
		
		boolean customerBuFilter;

		long minDepartmentCode;
		long maxDepartmentCode;
		
		long minDistributionPointNo;
		long maxDistributionPointNo;
		
		boolean productBuFilter;
		
		String minProduct;
		String maxProduct;

		String minProductGroup;
		String maxProductGroup;
		
		String minFinishingMethod;
		String maxFinishingMethod;
		
		int reportType;
		int showLevel;
		boolean selections;
		boolean preview;
		boolean showTotalsProductSize;
		boolean showRevenue;

		String languageCode;
		boolean useCustomerLanguage;
		
		
		// Collect data
		
		// Date selections
		if (dfFromDeliveryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// getDate is checked before getSQLDate is taken, so the comparison below never sees a
		// missing date.
		minDeliveryDate = dfFromDeliveryDate.getSQLDate();

		if (dfToDeliveryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDeliveryDate = dfToDeliveryDate.getSQLDate();
		
		// Equal dates pass; only a from date later than the to date is refused.
		if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		
		// Customer Selection
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Customer bounds are customer numbers, compared numerically. A single customer (equal
			// numbers) passes.
			minCustomerNo = ((Customer) srfFromCustomer.getSelectedCustomer()).getNumber();
	
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = ((Customer) srfToCustomer.getSelectedCustomer()).getNumber();
			
			if (minCustomerNo > maxCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all customers, the range is widened to 0 through 999999999999, so the report
			// still receives numeric bounds.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		// Read even when the business-unit radio buttons are hidden; it is then true from the
		// default value 1.
		customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);

		
		// Department Selection
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Department bounds use getNumber, unlike the ID used to load the department lists.
			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
	
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			
			if (minDepartmentCode > maxDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all departments, the range is widened to 0 through 999999.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}


		// DistributionPoint Selection
		if (!cbAllDistributionPoints.isSelected()) {
			if (cmbFromDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinDistribPoint"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Distribution-point bounds use getDistributionPointNumber and are compared
			// numerically, like customers.
			minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
	
			if (cmbToDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			
			if (minDistributionPointNo > maxDistributionPointNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all distribution points, the range is widened to 0 through 999999999.
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}

		
		productBuFilter = (btnProductBu.getSelectedValue() == 1);
						
		// Product Group Selection
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
	
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			
			// Codes are compared with String.compareTo, one character at a time. For example, from
			// "B10" and to "B9" passes, because '1' sorts before '9'.
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all groups, the range runs from a single space, which sorts before letters and
			// digits, to six Z's.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
			
		// Product Selection
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = (srfFromProduct.getSelectedProduct()).getCode();
	
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = (srfToProduct.getSelectedProduct()).getCode();
			
			// Product codes follow the same string ordering as product groups.
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all products, the range runs from a single space to twelve Z's.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		// FinishingMethod Selection
		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
	
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
			
			if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all finishing methods, the range runs from a single space to six Z's.
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		
		showLevel = btnGroupShowLevel.getSelectedValue();
		reportType = btnGroupReportType.getSelectedValue();
		
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();
		showTotalsProductSize = cbTotalsProductSize.isSelected();
		// Read even when the box is not on the panel; it is then false.
		showRevenue = cbShowRevenue.isSelected();
		
		useCustomerLanguage = cbCustomerLanguage.isSelected();
		// With customer language on, a language must be chosen. The box state itself is also
		// passed to the report as useCustomerLanguage.
		if (cbCustomerLanguage.isSelected()) {
			if (cmbLanguage.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
		} else {
			Language language = null;
			// Without customer language, the code follows the listener's rule: the current
			// language when it translates descriptions, else the plant's language.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			
			try {
	  			// The language is reloaded by ID from the server. Any failure is swallowed, and
	  			// the code of the object taken from the settings is used instead.
	  			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
			} catch (Exception e) {
				//ignore any exceptions
			}
			languageCode = language.getCode();
		}
		
		try {
			// Every value is passed into the thread's own fields before it starts, so run reads no
			// dialog controls and later edits in the dialog do not affect it.
			MyThread t = new MyThread(minDeliveryDate, maxDeliveryDate,
				minCustomerNo, maxCustomerNo, customerBuFilter,
				minDepartmentCode, maxDepartmentCode, 
				minDistributionPointNo, maxDistributionPointNo, productBuFilter,
				minProduct, maxProduct, minProductGroup, maxProductGroup,
				selections, preview, showTotalsProductSize, showRevenue,
				languageCode, minFinishingMethod, maxFinishingMethod,
				reportType, showLevel, useCustomerLanguage);
			
			t.start(); 

			returnValue = true;
			
		} catch (Exception e) {
			// Only failures while creating or starting the thread land here. Errors during the
			// report itself are handled inside run.
			ExceptionHandler.handle(e);
			return false;
		}
		
		return returnValue;	
	}	
	
	/**
	 * Does nothing until both departments are chosen. Equal departments enable the
	 * all-distribution-points box but leave it checked, so the range stays closed until the user
	 * unchecks it. Different departments lock the box. Either way, any earlier distribution-point
	 * range is reset.
	 */
	public void checkDepartmentSelection(){
		
		if (cmbFromDepartment.getSelectedItem() == null ||
				cmbToDepartment.getSelectedItem() == null)
			return;
			
		if (cmbFromDepartment.getSelectedItem().equals(
				cmbToDepartment.getSelectedItem()))
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);
		}
		else // multiple Department selection
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}		
	}

	
	/**
	 * Does nothing until both customers are chosen. Equal customers enable the all-departments box
	 * but leave it checked, while different customers lock it. In both cases the department and
	 * distribution-point ranges are reset and closed, and the distribution-point box is locked
	 * until a single department is picked.
	 */
	public void checkCustomerSelection()
	{

		if (srfFromCustomer.getSelectedCustomer() == null ||
				srfToCustomer.getSelectedCustomer() == null) {
				
				return;
		}
				
		if (srfFromCustomer.getSelectedCustomer().equals(
				srfToCustomer.getSelectedCustomer()))
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			
		}
		else // multiple Customer selection
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
		
		
	}
	
	
	/**
	 * Four options with values 1 to 4: business unit, customer, department, consumption point. The
	 * selected value goes to the report as PARAM_LEVEL, and fillDefaults starts on 2.
	 */
	private class ShowLevelsRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowLevelsRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbBusinessUnit");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomer");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("rbDepartment");
	
			optionValues[3] = 4;
			optionText[3] = res.getString("rbConsumptionPoint");
		}
	}	
	
	
	/**
	 * Two options, 1 for rbNormal and 2 for rbCondensed; fillDefaults selects 1.
	 */
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel
	{

		ReportTypeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbNormal");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCondensed");
		}

	}

	
	
	/**
	 * Background worker holding one run's selection. run sets the report parameters, stores a
	 * parameter record on the server, then prints or previews.
	 */
	private class MyThread extends Thread {
		Date minDeliveryDate;
		Date maxDeliveryDate;
		long minCustomerNo;
		long maxCustomerNo;
		boolean customerBuFilter;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		boolean productBuFilter;
		String minProduct;
		String maxProduct;
		String minProductGroup;
		String maxProductGroup;
		boolean selections;
		boolean preview;
		boolean showTotalsProductSize;
		boolean showRevenue;
		String languageCode;
		String minFinishingMethod;
		String maxFinishingMethod;
		int showLevel;
		boolean useCustomerLanguage;

		MyThread(
				Date minDeliveryDate, Date maxDeliveryDate,
				long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
				long minDepartmentCode, long maxDepartmentCode, 
				long minDistributionPointNo, long maxDistributionPointNo, boolean productBuFilter,
				String minProduct, String maxProduct,
				String minProductGroup, String maxProductGroup,
				boolean selections, boolean preview,
				boolean showTotalsProductSize, boolean showRevenue,
				String languageCode,
				String minFinishingMethod, String maxFinishingMethod,
				int reportType, int showLevel,
				boolean useCustomerLanguage) 
		throws RemoteException {
			super();

			// Daemon, so an unfinished report thread does not keep the JVM running when the
			// application exits.
			setDaemon(true);
			
			this.minDeliveryDate = minDeliveryDate;
			this.maxDeliveryDate = maxDeliveryDate;
			
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.customerBuFilter = customerBuFilter;
			
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;

			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;

			this.productBuFilter = productBuFilter;

			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			
			this.showLevel = showLevel;
			
			this.selections = selections;
			this.preview = preview;
			
			this.showTotalsProductSize = showTotalsProductSize;
			this.showRevenue = showRevenue;
			
			this.useCustomerLanguage = useCustomerLanguage;
			this.languageCode = languageCode;
		}
		
		public void run() {
			try {
			
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, so each bound
				// reaches the report as a date string.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDeliveryDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDeliveryDate));
				
				// Numeric bounds, including the wide all-values bounds, go to the report as
				// decimal strings, for example "999999999999".
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
  				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
  				
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
  				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
  				
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
  				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
  				  				
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
  				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
  				
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
  				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
  				
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
  				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
  				
				// Plant name and business-unit ID are read from the settings when the thread runs,
				// not when the dialog was confirmed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				// Boolean options go to the report as the strings "true" or "false".
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_PRODUCTSIZE}", String.valueOf(showTotalsProductSize));
				ren.setParameter("{?PARAM_SHOW_REVENUE}", String.valueOf(showRevenue));
				
				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_LEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
				
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
				ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}", String.valueOf(productBuFilter));
	
								
				// The same selection is stored as a parameter record. Number slots hold the
				// numeric bounds, and string slots hold the language, the code ranges and the two
				// business-unit flags as "true" or "false".
				ReportParam rp = new ReportParam(0);
				
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());  // businessUnitID
				
				rp.setNumber1Value(minCustomerNo);
				rp.setNumber2Value(maxCustomerNo);

				rp.setNumber3Value(minDepartmentCode);
				rp.setNumber4Value(maxDepartmentCode);

				rp.setNumber5Value(minDistributionPointNo);
				rp.setNumber6Value(maxDistributionPointNo);
				
				rp.setDateValue1(minDeliveryDate);
				rp.setDateValue2(maxDeliveryDate);
				
				rp.setStringValue(languageCode);
				rp.setStringValue1(minProductGroup);
				rp.setStringValue2(maxProductGroup);
				rp.setStringValue3(minProduct);
				rp.setStringValue4(maxProduct);
				rp.setStringValue5(minFinishingMethod);
				rp.setStringValue6(maxFinishingMethod);

				rp.setStringValue7(String.valueOf(customerBuFilter));
				rp.setStringValue8(String.valueOf(productBuFilter));
				
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				
				// If storing the parameters fails, the error is shown and the report is not produced.
				long reportRunID = -1;
				try {
					// The server returns an ID for the stored parameters, which the report then
					// receives as PARAM_REPORT_RUN_ID.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}
				
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
									
				
	  			// The preview flag picks printPreview; otherwise the report is sent straight to
	  			// print.
	  			if (!preview) {
	  				PrintingEngineManager.getInstance().print(ren);
	  			} else {
	  				PrintingEngineManager.getInstance().printPreview(ren);
	  			}	  			
	  			
			} catch (Exception e) {
				// Failures while setting parameters or printing are reported here. The dialog has
				// already returned true by this point.
				ExceptionHandler.handle(e);
			}
		}
	}		
}
