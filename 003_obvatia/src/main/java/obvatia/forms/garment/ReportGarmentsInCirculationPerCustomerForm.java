/*
 * Builds and runs a dialog that collects the options for the garments-in-circulation-per-customer
 * report and hands them to the report engine on a background thread. The customer radio group
 * decides which search field is live, and propertyChange, checkCustomerSelection and
 * checkProductSelection keep the department, product and finishing-method range widgets in step
 * with it. The set…SelectionEnabled helpers are the one place where those range widgets are
 * enabled, cleared or refilled. actionOk checks the chosen customer and ranges, fills open ranges
 * with wide default bounds and looks up the customer's language. It then starts MyThread, which
 * passes each value to the report as a string parameter and either prints or previews it.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Department;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGarmentsInCirculationPerCustomerForm extends ABSReportFormSelectionDialog implements PropertyChangeListener {

	/**
	 * Resource bundle for every visible text, including the option texts of the radio-group
	 * models; it is assigned in initializeMainPanel and read everywhere else.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblSelectBy;
	private ABSRBBtnGroup btnCustomer;
	private JABSCustomerSearchField srfBillToCustomer;
	private JABSCustomerSearchField srfDelToCustomer;
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;	
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	private JLabel lblOwnedBy;
	private ABSRBBtnGroup btnOwnedBy;
	private JLabel lblStatus;
	private ABSRBBtnGroup btnStatus;
	private JABSCheckBox cbShowCustomerLevel;
	private JABSCheckBox cbShowDepartmentLevel;
	private JABSCheckBox cbShowSizeLevel;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	
	/**
	 * Report file that MyThread opens with ReportEngineNew; each run uses this same file.
	 */
	private static final String reportName = "GarmentsInCircPerCustomer.rpt";
	
	public ReportGarmentsInCirculationPerCustomerForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must have run before this
		// title lookup or the call fails on a null bundle.
		this.setTitle(res.getString("titleGarments_In_Circulation_Per_Customer"));
	}
	
	/**
	 * Resets every widget to its starting state: delivery-to customer, all departments, all
	 * products, all finishing methods, both owners, both statuses, customer level shown,
	 * selections printed and preview on.
	 */
	private void fillDefaults () {
		btnCustomer.setSelectedValue(CustomerRBBtnGroup.DELTO);
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);
		cbAllFinishingMethods.setSelected(true);
		// The finishing-method "All" box stays ticked and locked here; checkProductSelection
		// unlocks it only once both product fields hold the same product.
		cbAllFinishingMethods.setEnabled(false);
		setFinishingMethodSelectionEnabled(false);
		btnOwnedBy.setSelectedValue(OwnedByRBBtnGroup.BOTH);
		btnStatus.setSelectedValue(StatusRBBtnGroup.BOTH);
		cbShowCustomerLevel.setSelected(true);
		cbShowDepartmentLevel.setSelected(false);
		cbShowSizeLevel.setSelected(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}
	
	/**
	 * Switches the finishing-method range on or off; disabling clears both combos so no old codes
	 * reach actionOk.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		this.cmbFromFinishingMethod.setEnabled(enabled);
		this.cmbToFinishingMethod.setEnabled(enabled);
		if(enabled) {
			// With no product in either field there is nothing to load, so the combos are left
			// enabled but unfilled.
			if((this.srfFromProduct.getSelectedProduct()==null) || (this.srfToProduct.getSelectedProduct()==null)) {
				return;
			}
			// Both combos are filled from the From product's ID, because they are only enabled
			// when both product fields name the same product.
			this.cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			this.cmbFromFinishingMethod.setSelectedIndex(0);
			this.cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			// The From combo starts at the first entry and the To combo at the last, so the
			// default range spans the whole list; with 4 methods the indexes are 0 and 3.
			this.cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
		}
	}
	
	/**
	 * Switches the product range fields on or off; clearing on disable keeps actionOk from seeing
	 * bounds left over from an earlier choice.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if(!enabled) {
			this.srfFromProduct.clearField();
			this.srfToProduct.clearField();
		}
		this.srfFromProduct.setEnabled(enabled);
		this.srfToProduct.setEnabled(enabled);
	}
	
	/**
	 * Switches the department range on or off and keeps the department-level checkbox in step with
	 * it.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		this.cmbFromDepartment.setEnabled(enabled);
		this.cmbToDepartment.setEnabled(enabled);
		
    	if(!enabled) {
    		// Dropping the not-null rule while disabled keeps empty combos from counting as
    		// missing input.
    		this.cmbFromDepartment.setNotNull(false);
    		this.cmbToDepartment.setNotNull(false);
    		this.cmbFromDepartment.setSelectedItem(null);
        	this.cmbToDepartment.setSelectedItem(null);

    	}
    	if(enabled) {
    		this.cmbFromDepartment.setNotNull(true);
    		this.cmbToDepartment.setNotNull(true);
    		// Departments come only from the delivery-to customer; without one the combos stay
    		// enabled but unfilled.
    		if(this.srfDelToCustomer.getSelectedCustomer()==null) {
    			return;
    		}
    		this.cmbFromDepartment.refresh(srfDelToCustomer.getSelectedCustomer().getID(),true);
    		this.cmbToDepartment.refresh(srfDelToCustomer.getSelectedCustomer().getID(),true);
    		this.cmbFromDepartment.setSelectedIndex(0);
        	// Both combos were just filled for the same customer, so the From combo's size also
        	// gives the To combo's last index, and the default range covers every department.
        	this.cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);

    	}
    	// The department-level checkbox is never user-editable; it is ticked exactly when a
    	// specific department range is in use.
    	this.cbShowDepartmentLevel.setEnabled(false);
    	this.cbShowDepartmentLevel.setSelected(enabled);
	}
	
	/**
	 * Unticking customer level also forces department level off; ticking it changes nothing else.
	 */
	private void setShowCustomerLevel(boolean enabled) {
    	if(!enabled) {
    		cbShowDepartmentLevel.setEnabled(false);
    		cbShowDepartmentLevel.setSelected(false);
    	}
	}
	
	/**
	 * Creates every widget, wires the listeners that keep the ranges consistent, lays the widgets
	 * out on the grid panel and applies the defaults.
	 */
	public void initializeMainPanel() throws Exception {
		// Loaded before anything else because every label below and the radio-group model
		// constructors read res.
		this.res = ABSResourceBundle.getBundle("ReportGarmentsInCirculationPerCustomerForm_Res");
		this.lblSelectBy = new JLabel();
		this.lblSelectBy.setText(res.getString("Select_By"));
		this.btnCustomer = new CustomerRBBtnGroup().createABSRBBtnGroup();
		// Any property change on the customer group runs propertyChange, which swaps which
		// customer field is active.
		this.btnCustomer.addPropertyChangeListener(this);
		this.srfBillToCustomer = new JABSCustomerSearchField();
		this.srfBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfBillToCustomer.setNotNull(true);
		// Only the bill-to field searches for debtors; the delivery-to field does not set this
		// flag.
		this.srfBillToCustomer.setSearchForDebtor(true);
		this.srfBillToCustomer.setFilterForProcessedOrDefaultBU(true);
		this.srfDelToCustomer = new JABSCustomerSearchField();
		this.srfDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfDelToCustomer.setNotNull(true);
		this.srfDelToCustomer.setFilterForProcessedOrDefaultBU(true);
		// A new delivery-to customer invalidates the loaded department list, so
		// checkCustomerSelection resets the departments to "All".
		this.srfDelToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		this.lblFromDepartment = new JLabel();
		this.lblFromDepartment.setText(res.getString("From_Department"));
		this.cmbFromDepartment = DepartmentComboBox.createComboBox();
		this.cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFromDepartment.setNotNull(true);
		this.lblToDepartment = new JLabel();
		this.lblToDepartment.setText(res.getString("to"));
		this.cmbToDepartment = DepartmentComboBox.createComboBox();
		this.cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbToDepartment.setNotNull(true);
		linkFromToField(cmbFromDepartment,cmbToDepartment);
		this.cbAllDepartments = new JABSCheckBox();
		this.cbAllDepartments.setText(res.getString("All"));
		// Ticking "All" disables and clears the department range; unticking enables it and reloads
		// it for the delivery-to customer.
		this.cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		
		this.lblProductSelections = new JABSFaddingLabel();
		this.lblProductSelections.setText(res.getString("Product_Selection"));
		this.lblFromProduct = new JLabel();
		this.lblFromProduct.setText(res.getString("From_Product"));
		this.srfFromProduct = new JABSProductSearchField();
		this.srfFromProduct.setNotNull(true);
		this.srfFromProduct.setAllowedTypesOfMerchandize(2);
		this.srfFromProduct.setType('B');
		this.srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each product field change runs checkProductSelection, which decides whether a
		// finishing-method range may be chosen.
		this.srfFromProduct.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		this.lblToProduct = new JLabel();
		this.lblToProduct.setText(res.getString("to"));
		this.srfToProduct = new JABSProductSearchField();
		this.srfToProduct.setNotNull(true);
		this.srfToProduct.setAllowedTypesOfMerchandize(2);
		this.srfToProduct.setType('B');
		this.srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		linkFromToField(this.srfFromProduct,this.srfToProduct);
		this.cbAllProducts = new JABSCheckBox();
		this.cbAllProducts.setText(res.getString("All"));
		this.cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		this.lblFromFinishingMethod = new JLabel();
		this.lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));
		this.cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		this.cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblToFinishingMethod = new JLabel();
		this.lblToFinishingMethod.setText(res.getString("to"));
		this.cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		this.cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromFinishingMethod,cmbToFinishingMethod);
		this.cbAllFinishingMethods = new JABSCheckBox();
		this.cbAllFinishingMethods.setText(res.getString("All"));
		this.cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});
		
		this.lblMiscellaneousSelection = new JABSFaddingLabel();
		this.lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		this.lblOwnedBy = new JLabel();
		this.lblOwnedBy.setText(res.getString("Show_Owned_By"));
		this.btnOwnedBy = new OwnedByRBBtnGroup().createABSRBBtnGroup();
		this.lblStatus = new JLabel();
		this.lblStatus.setText(res.getString("Show_Status"));
		this.btnStatus = new StatusRBBtnGroup().createABSRBBtnGroup();
		this.cbShowCustomerLevel = new JABSCheckBox();
		this.cbShowCustomerLevel.setText(res.getString("Show_Deliver_To_Customer_Level"));
		this.cbShowCustomerLevel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				setShowCustomerLevel(cbShowCustomerLevel.isSelected());
			}
		});
		
		this.cbShowDepartmentLevel = new JABSCheckBox();
		this.cbShowDepartmentLevel.setText(res.getString("Show_Department_Level"));
		this.cbShowSizeLevel = new JABSCheckBox();
		this.cbShowSizeLevel.setText(res.getString("Show_Size_Level"));
		this.cbSelections = new JABSCheckBox();
		this.cbSelections.setText(res.getString("Print_Selections"));
		this.cbPreview = new JABSCheckBox();
		this.cbPreview.setText(res.getString("Preview_Before_Print"));
		
		this.mainPanel = new ABSGridBagPanel();
		this.mainPanel.addComponent(this.lblSelectBy,1,1);
		this.mainPanel.addComponent(this.btnCustomer.getRBButton(CustomerRBBtnGroup.BILLTO),1,2);
		this.mainPanel.addComponent(this.srfBillToCustomer,1,3,4,1);
		this.mainPanel.addComponent(this.btnCustomer.getRBButton(CustomerRBBtnGroup.DELTO),2,2);
		this.mainPanel.addComponent(this.srfDelToCustomer,2,3,4,1);
		
		this.mainPanel.addComponent(this.lblFromDepartment,3,1);
		this.mainPanel.addComponent(this.cmbFromDepartment,3,2,2,1);
		this.mainPanel.addComponent(this.lblToDepartment,3,4);
		this.mainPanel.addComponent(this.cmbToDepartment,3,5,2,1);
		this.mainPanel.addComponent(this.cbAllDepartments,3,7,1,1);

		this.mainPanel.addFilledComponent(this.lblProductSelections,4,1,7,1,2);
		this.mainPanel.addComponent(this.lblFromProduct,5,1);
		this.mainPanel.addComponent(this.srfFromProduct,5,2,2,1);
		this.mainPanel.addComponent(this.lblToProduct,5,4);
		this.mainPanel.addComponent(this.srfToProduct,5,5,2,1);
		this.mainPanel.addComponent(this.cbAllProducts,5,7,1,1);
		this.mainPanel.addComponent(this.lblFromFinishingMethod,6,1);
		this.mainPanel.addComponent(this.cmbFromFinishingMethod,6,2,2,1);
		this.mainPanel.addComponent(this.lblToFinishingMethod,6,4);
		this.mainPanel.addComponent(this.cmbToFinishingMethod,6,5,2,1);
		this.mainPanel.addComponent(this.cbAllFinishingMethods,6,7,1,1);
		
		this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection,7,1,9,1,2);
		this.mainPanel.addComponent(this.lblOwnedBy,8,1);
		this.mainPanel.addComponent(btnOwnedBy.getRBButton(OwnedByRBBtnGroup.LAUNDRY),8,2);
		this.mainPanel.addComponent(this.cbShowCustomerLevel,8,5,2,1);
		this.mainPanel.addComponent(btnOwnedBy.getRBButton(OwnedByRBBtnGroup.CUSTOMER),9,2);
		// A blank spacer in column 5 pushes the department-level checkbox one column right, so it
		// sits indented under the customer-level checkbox.
		JLabel dummy = new JLabel();
		dummy.setText("     ");
		this.mainPanel.addComponent(dummy,9,5);
		this.mainPanel.addComponent(this.cbShowDepartmentLevel,9,6,2,1);
		this.mainPanel.addComponent(btnOwnedBy.getRBButton(OwnedByRBBtnGroup.BOTH),10,2);
		this.mainPanel.addComponent(this.cbShowSizeLevel,10,5,2,1);
		
		this.mainPanel.addComponent(lblStatus,11,1);
		this.mainPanel.addComponent(btnStatus.getRBButton(StatusRBBtnGroup.IN_CIRCULATION),11,2);
		this.mainPanel.addComponent(cbSelections,11,5,2,1);
		this.mainPanel.addComponent(btnStatus.getRBButton(StatusRBBtnGroup.ASSIGNED),12,2);
		this.mainPanel.addComponent(cbPreview,12,5,2,1);
		this.mainPanel.addComponent(this.btnStatus.getRBButton(StatusRBBtnGroup.BOTH),13,2);
		
		// Defaults are applied last because fillDefaults and the helpers it calls touch widgets
		// created above.
		fillDefaults();
	}
	/**
	 * Checks the dialog input, shows an error message and returns false on the first problem,
	 * otherwise starts the report thread and returns true.
	 */
	public boolean actionOk() {
		long billToCustomerNo;
		long delToCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;

		String minProductCode;
		String maxProductCode;
		String minFinishingMethodCode;
		String maxFinishingMethodCode;
		long customerID;

		
		// Only one customer side is used: its number is passed and the other side is sent as -1;
		// the chosen customer's ID is kept for the language lookup.
		if(this.btnCustomer.getRBButton(CustomerRBBtnGroup.BILLTO).isSelected()){
			if (this.srfBillToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("BillTo_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			billToCustomerNo = srfBillToCustomer.getSelectedCustomer().getNumber();
			delToCustomerNo = -1;
			customerID = this.srfBillToCustomer.getSelectedCustomer().getID();
		}
		else {
			if (this.srfDelToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("DelTo_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			delToCustomerNo = srfDelToCustomer.getSelectedCustomer().getNumber();
			billToCustomerNo = -1;
			customerID = this.srfDelToCustomer.getSelectedCustomer().getID();

		}
		boolean allDepartments = cbAllDepartments.isSelected();
		// A specific department range needs both ends, compared by department number, and the From
		// number may not exceed the To number; for example 12 to 5 is rejected.
		if(!cbAllDepartments.isSelected()){
			if(this.cmbFromDepartment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department)this.cmbFromDepartment.getSelectedItem()).getNumber();
			if(this.cmbToDepartment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department)this.cmbToDepartment.getSelectedItem()).getNumber();
			if(maxDepartmentCode<minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// With all departments, 0 to 999999 is sent as the range.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		
		boolean allProducts = cbAllProducts.isSelected();
		boolean allFinishing = cbAllFinishingMethods.isSelected();
		if(!cbAllProducts.isSelected()){
			if(this.srfFromProduct.getSelectedProduct()==null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductCode = srfFromProduct.getSelectedProduct().getCode();
			if(this.srfToProduct.getSelectedProduct()==null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductCode = srfToProduct.getSelectedProduct().getCode();
			// Product codes are compared as strings, so "A200" to "B100" passes while "B100" to
			// "A200" is rejected.
			if(minProductCode.compareTo(maxProductCode)>0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A finishing-method range is only read when specific products are chosen; an empty
			// combo falls back to the open bound " " or "ZZZZZZ".
			if(!cbAllFinishingMethods.isSelected()) {
				if(this.cmbFromFinishingMethod.getSelectedItem()!=null) {
					minFinishingMethodCode = ((FinishingMethod)this.cmbFromFinishingMethod.getSelectedItem()).getCode();
				}
				else {
					minFinishingMethodCode = " ";
				}
				if(this.cmbToFinishingMethod.getSelectedItem()!=null) {
					maxFinishingMethodCode = ((FinishingMethod)this.cmbToFinishingMethod.getSelectedItem()).getCode();
				}
				else {
					maxFinishingMethodCode = "ZZZZZZ";
				}
				if(minFinishingMethodCode.compareTo(maxFinishingMethodCode)>0) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
			}
			else {
				minFinishingMethodCode = " ";
				maxFinishingMethodCode = "ZZZZZZ";
			}
		}
		else {
			// With all products, both the product and the finishing-method ranges are set to the
			// open bounds " " and "ZZZZZZ".
			minProductCode = " ";
			maxProductCode = "ZZZZZZ";
			minFinishingMethodCode = " ";
			maxFinishingMethodCode = "ZZZZZZ";
		}
		
		// The radio groups return the values defined in the group models below, for example 0 for
		// "Both".
		int ownedBy = this.btnOwnedBy.getSelectedValue();
		int status = this.btnStatus.getSelectedValue();
		boolean showCustomerLevel = this.cbShowCustomerLevel.isSelected();
		boolean showDepartmentLevel = this.cbShowDepartmentLevel.isSelected();
		boolean showSizeLevel = this.cbShowSizeLevel.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		
		String languageCode;
		try {
			// The report language is the selected customer's language, fetched on the calling
			// thread; if the lookup fails the error is handled and no report is started.
			languageCode = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(customerID).getCode();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		} 

		try {
			// The report runs on its own thread so printing or preview does not block the dialog;
			// true is returned once the thread has started.
			new MyThread(billToCustomerNo,
						 delToCustomerNo,
						 allDepartments,
						 minDepartmentCode,
						 maxDepartmentCode,
						 allProducts,
						 minProductCode,
						 maxProductCode,
						 allFinishing,
						 minFinishingMethodCode,
						 maxFinishingMethodCode,
						 ownedBy,
						 status,
						 showCustomerLevel,
						 showDepartmentLevel,
						 showSizeLevel,
						 preview,
						 selections,
						 languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
	}
	
	/**
	 * Runs on each product field change; while either field is empty it does nothing.
	 */
	public void checkProductSelection() {
		if((srfFromProduct.getSelectedProduct()==null) || (srfToProduct.getSelectedProduct()==null)) {
			return;
		}
		// Every change resets finishing methods to "All", and the box is unlocked only when From
		// and To are the same product, since finishing methods are loaded per product.
		this.cbAllFinishingMethods.setSelected(true);
		if(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())){
			this.cbAllFinishingMethods.setEnabled(true);
		}
		else {
			this.cbAllFinishingMethods.setEnabled(false);
		}
		// Clears and disables the finishing-method combos so codes from an earlier product never
		// survive a product change.
		setFinishingMethodSelectionEnabled(false);

	}
	
	/**
	 * A new delivery-to customer makes any loaded department list stale, so the range goes back to
	 * "All" and its combos are cleared.
	 */
	public void checkCustomerSelection() {
		cbAllDepartments.setEnabled(true);
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
	}
	
	/**
	 * Reads the group's current value rather than the event, so any property change gives the same
	 * outcome for the same selection.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(btnCustomer.getSelectedValue()==CustomerRBBtnGroup.BILLTO) {
			srfBillToCustomer.setEnabled(true);
			srfDelToCustomer.setEnabled(false);
			// Switching to bill-to clears the delivery-to customer and locks departments to "All",
			// because departments are only loaded for a delivery-to customer.
			srfDelToCustomer.setPersistentObject(null);
			cbAllDepartments.setEnabled(false);
			cbAllDepartments.setSelected(true);
			// The customer-level option is editable only in bill-to mode.
			cbShowCustomerLevel.setEnabled(true);

		}
		else {
			srfBillToCustomer.setEnabled(false);
			// Switching to delivery-to clears the bill-to customer and unlocks the department
			// "All" box while keeping it ticked.
			srfBillToCustomer.setPersistentObject(null);
			srfDelToCustomer.setEnabled(true);
			cbAllDepartments.setEnabled(true);
			cbAllDepartments.setSelected(true);		
			cbShowCustomerLevel.setEnabled(false);
		}
		
    	// In both cases the department range ends up disabled and empty until the user unticks
    	// "All".
    	setDepartmentSelectionEnabled(false);
	}
	
    /**
     * Worker thread that holds a copy of the checked values and sends them to the report engine.
     */
    private class MyThread extends Thread {
    	long billToCustomerNo;
    	long delToCustomerNo;
    	long minDepartment;
    	long maxDepartment;
    	String minProduct;
    	String maxProduct;
    	String minFinishing;
    	String maxFinishing;
    	int ownedBy;
    	int status;
    	boolean preview;
    	boolean selections;
    	boolean showCustomerLevel;
    	boolean showDepartmentLevel;
    	boolean showSizeLevel;
    	String languageCode;
    	
    	MyThread(long billToCustomerNo,
    			 long delToCustomerNo,
    			 boolean allDepartments,
    			 long minDepartmentCode,
    			 long maxDepartmentCode,
    			 boolean allProducts,
				 String minProductCode,
				 String maxProductCode,
				 boolean allFinishing,
				 String minFinishingMethodCode,
				 String maxFinishingMethodCode,
				 int ownedBy,
				 int status,
				 boolean showCustomerLevel,
				 boolean showDepartmentLevel,
				 boolean showSizeLevel,
				 boolean preview,
				 boolean selections,
				 String languageCode) throws RemoteException {
			super();
			// As a daemon thread it does not keep the JVM running on its own.
			setDaemon(true);
			this.billToCustomerNo = billToCustomerNo;
			this.delToCustomerNo = delToCustomerNo;
			this.minDepartment = minDepartmentCode;
			this.maxDepartment = maxDepartmentCode;
			this.minProduct = minProductCode;
			this.maxProduct = maxProductCode;
			this.minFinishing = minFinishingMethodCode;
			this.maxFinishing = maxFinishingMethodCode;
			this.ownedBy = ownedBy;
			this.status = status;
			this.showCustomerLevel = showCustomerLevel;
			this.showDepartmentLevel = showDepartmentLevel;
			this.showSizeLevel = showSizeLevel;
			this.preview = preview;
			this.selections = selections;
			this.languageCode = languageCode;
		}
        /**
         * Each value is turned into a string for its report parameter: booleans become "true" or
         * "false" and an unused customer side becomes "-1".
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_BILL_TO_CUSTOMER}",String.valueOf(this.billToCustomerNo));
                ren.setParameter("{?PARAM_DEL_TO_CUSTOMER}",String.valueOf(this.delToCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(this.minDepartment));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(this.maxDepartment));
                ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(this.minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(this.maxProduct));
                ren.setParameter("{?PARAM_MIN_FINMETHOD}",String.valueOf(this.minFinishing));
                ren.setParameter("{?PARAM_MAX_FINMETHOD}",String.valueOf(this.maxFinishing));
                ren.setParameter("{?PARAM_OWNED_BY}",String.valueOf(this.ownedBy));
                ren.setParameter("{?PARAM_STATUS}",String.valueOf(this.status));
                ren.setParameter("{?PARAM_SHOW_CUSTOMER}",String.valueOf(this.showCustomerLevel));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENT}",String.valueOf(this.showDepartmentLevel));
                ren.setParameter("{?PARAM_SHOW_SIZE}",String.valueOf(this.showSizeLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(this.selections));

                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(this.languageCode));
                // Without preview the report goes straight to the printer; otherwise it opens in
                // the print preview.
                if (!preview) PrintingEngineManager.getInstance().print(ren);
                else PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch(Exception e) {
                // Any failure while building or printing the report is shown to the user in an
                // error dialog.
                ExceptionHandler.handleWithDialog(e,"Error");
            }
        }
    }	
	/**
	 * Radio-group model for choosing which customer the report is selected by; optionValues and
	 * optionText are parallel arrays, so index i of each describes the same button.
	 */
	private class CustomerRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int BILLTO = 1;
		public static final int DELTO = 2;
		CustomerRBBtnGroup() {
			this.optionValues = new int[2];
	        this.optionText = new String[2];  
	        this.optionValues[0] = BILLTO;this.optionText[0] = res.getString("Bill_To_Customer");
	        this.optionValues[1] = DELTO;this.optionText[1] = res.getString("Del_To_Customer");
	    }
	}

	/**
	 * Owner filter options; "Both" is listed last but has value 0, and that value goes to the
	 * report as PARAM_OWNED_BY.
	 */
	private class OwnedByRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int LAUNDRY = 1;
		public static final int CUSTOMER = 2;
		public static final int BOTH = 0;

		OwnedByRBBtnGroup() {
			this.optionValues = new int[3];
	        this.optionText = new String[3];  
	        this.optionValues[0] = LAUNDRY;this.optionText[0] = res.getString("Laundry");
	        this.optionValues[1] = CUSTOMER;this.optionText[1] = res.getString("Customer");
	        this.optionValues[2] = BOTH;this.optionText[2] = res.getString("Both");
	    }
	}

	/**
	 * Status filter options with the same layout as the owner group; the chosen value goes to the
	 * report as PARAM_STATUS, with 0 meaning both statuses.
	 */
	private class StatusRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int IN_CIRCULATION = 1;
		public static final int ASSIGNED = 2;
		public static final int BOTH = 0;
		StatusRBBtnGroup() {
			this.optionValues = new int[3];
	        this.optionText = new String[3];  
	        this.optionValues[0] = IN_CIRCULATION;this.optionText[0] = res.getString("In_Circulation");
	        this.optionValues[1] = ASSIGNED;this.optionText[1] = res.getString("Assigned");
	        this.optionValues[2] = BOTH;this.optionText[2] = res.getString("Both");
	    }
	}
}
