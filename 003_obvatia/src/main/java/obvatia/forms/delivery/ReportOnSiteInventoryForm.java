/*
 * Builds the dialog that collects range filters for the on-site inventory report and passes them
 * to the printing engine. The filters form two dependent chains: customer, then department, then
 * distribution point; and product group, then product, then size. A lower level can only be
 * narrowed when the level above it picks a single item, and the check methods reset the lower
 * level to "All" whenever the upper one changes. initializeMainPanel creates the widgets, wires
 * those listeners, lays them out and calls fillDefaults, which loads the first and last customer
 * from the application server. actionOk validates each range, puts wide sentinel bounds in place
 * of every "All" choice, resolves a language code and starts a daemon thread that sets the report
 * parameters and then prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportOnSiteInventoryForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel. Every label text, checkbox text and error message is
	 * looked up here, so nothing that reads it may run before that method.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;

	// date selection
	private JLabel lblDate;
	private JABSDateField dfDate;

	// customer selection
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	// department selection
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	// distribution point selection
	private JLabel lblFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	// product group selection
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;

	// product selection
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	// size selection
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;

	// levels spanning selection
	private JABSCheckBox cbCustomerLevel;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbConsumptionPointLevel;

	/**
	 * Page break per customer. Its listeners offer it only while the customer level is shown.
	 */
	private JABSCheckBox cbPgBreak; 
	
	// miscellaneous
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * First and last customer as loaded in fillDefaults. Re-enabling the customer range refills
	 * the fields with these, so the range again covers every customer. Either may stay null if
	 * loading failed.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Report file handed to ReportEngineNew in the worker thread. fillDefaults looks up the stored
	 * print configuration under the same file name, written there as a literal, so renaming one
	 * means renaming both.
	 */
	private static final String reportName = "OnSiteInventory.rpt";

	public ReportOnSiteInventoryForm(java.awt.Frame f) throws Exception {
		super(f);
		// res is only assigned in initializeMainPanel, so that method must already have run when
		// this line executes; otherwise getString is called on null.
		setTitle(res.getString("titleOnSiteInventoryReport"));
	}

	/**
	 * Runs when either department combo fires an action, and at the end of checkCustomerSelection.
	 * For example, from department 3 to department 3 makes the "All" distribution points box
	 * usable, while 3 to 5 leaves it greyed out. A null on either side also leaves it disabled.
	 */
	public void checkDepartmentSelection() {
		// If the from and to departments are not the same, disable this
		// checkbox and set it to true..
		cbAllDistributionPoints.setSelected(true);
		setDistributionPointSelectionEnabled(false);
		if (cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null) {
			cbAllDistributionPoints.setEnabled(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()));
		} else {
			cbAllDistributionPoints.setEnabled(false);
		}
	}
	
	/**
	 * Same reset pattern one level up. Departments go back to "All" and their combos are cleared
	 * and disabled. The "All" departments box becomes usable only when both search fields hold an
	 * equal customer.
	 */
	public void checkCustomerSelection(){
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		if(srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null){
			cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
		}else{
			cbAllDepartments.setEnabled(false);
		}
		// Cascades the reset, so the distribution point level also returns to "All" after the
		// customer range changes.
		checkDepartmentSelection();
	}
	
	/**
	 * Product-to-size counterpart of the two methods above, with no further level to cascade into.
	 * Sizes go back to "All" and become selectable only when both product fields hold an equal
	 * product.
	 */
	public void checkProductSelection(){
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		if(srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null){
			cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
		}else{
			cbAllSizes.setEnabled(false);
		}
	}

	
	/**
	 * Driven by the "All" customers box with its selection inverted. Disabling clears both search
	 * fields; enabling refills them with minCustomer and maxCustomer. In both cases
	 * checkCustomerSelection runs last, so the department and distribution point levels are reset
	 * to match.
	 */
	private void setCustomerSelectionEnabled(boolean enabled){
		if(!enabled){
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(enabled){
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		checkCustomerSelection();
	}
	
	/**
	 * When enabled with both customers set, both department combos are loaded with the departments
	 * of the from customer and preset to the first and last entry, so the default range spans all
	 * of them. If either customer is missing, the combos are enabled but left unfilled.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled){
		if(!enabled){
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
				return;
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID());
			// The index comes from the from combo's model size. Both combos were just refreshed
			// with the same customer ID, so the two lists have equal length here.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}
	
	/**
	 * Same shape as the department version, one level down. Distribution points are loaded for the
	 * department in the from combo and preset to the first and last entry. The enabled path is
	 * normally reached from the "All" box, which checkDepartmentSelection makes usable only when
	 * both departments are chosen and equal.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled){
		if(!enabled){
			cmbFromDistributionPoint.clearField();
			cmbToDistributionPoint.clearField();
		}
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (enabled) {
			if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null)
				return;
			cmbFromDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}
	
	/**
	 * Enabling points both product search fields at the group chosen in the from combo. If either
	 * group combo is empty, it returns early: the fields stay disabled and checkProductSelection
	 * is skipped. Disabling removes the group filter with -1, then clears and disables both
	 * fields.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		if(enabled){
			if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null){
				return;
			}
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}else{
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
		// Resets sizes to "All" each time the product range is switched on or off.
		checkProductSelection();
	}
	
	/**
	 * Sizes are listed for the product in the from field. With both products set, the from combo
	 * starts at the first size and the to combo at the last, so every size of that product is
	 * covered.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		if(!enabled){
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if (enabled) {
			if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
				return;
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}
	}

	
	/**
	 * Puts every filter into its starting state: an explicit customer range from the first to the
	 * last customer, and "All" for each other level, with the lower levels disabled. If loading
	 * the customers fails, the error goes to ExceptionHandler and the remaining defaults are still
	 * applied, with the customer fields possibly unset.
	 */
	private void fillDefaults(){
		try{
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false,
				0, false, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false,
				0, false, null);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			
			// Departments may be narrowed only when the loaded first and last customer are equal.
			// The null checks keep a missing customer from enabling the box.
			cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		
		cbAllCustomers.setSelected(false);
		
		// Departments and distribution points start on "All" with cleared combos. The distribution
		// point box stays disabled until checkDepartmentSelection finds equal departments.
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		
		cbAllProductGroups.setSelected(true);
		// Product groups are the only lower level whose "All" box starts enabled, since no choice
		// above them restricts them.
		cbAllProductGroups.setEnabled(true);
		// This call already selects and disables the "All" products box and disables the product
		// fields. The next two lines repeat that for products.
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		// Page break per customer starts off and disabled because no level box is ticked yet. The
		// level listeners switch it on.
		cbPgBreak.setEnabled(false);
		cbPgBreak.setSelected(false);
		
		// Preview defaults to the setting stored for this report on this workstation, and to true
		// when none is stored.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportOnSiteInventory", "OnSiteInventory.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}
	

	/**
	 * Disabling clears the group combos and pushes products back to "All", and through
	 * setProductSelectionEnabled sizes as well. Enabling preselects the first and last group so
	 * the range covers every group. checkProductGroupSelection then decides whether products may
	 * be narrowed.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled){
		if(!enabled){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			
			// -> disable the products
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if(enabled){
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			checkProductGroupSelection();
		}
	}
	
	
	/**
	 * Products can only be narrowed inside a single group. When from and to are the same group,
	 * both product fields are filtered to it and the "All" products box becomes usable. For a span
	 * such as A to C, the filter is removed with -1 and the box is locked on "All". In both cases
	 * the product fields end up cleared and disabled. Nothing changes while either combo is empty.
	 */
	public void checkProductGroupSelection() {
		if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null){
			return;
		}
		if(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())){
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			
			// -> enable the product selection checkbox
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(true);
			setProductSelectionEnabled(false);
		}else{
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			
			// -> disable the products
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
	}
		
	/**
	 * Creates every widget, wires the listeners that keep the dependent levels consistent, lays
	 * the widgets out and applies the defaults.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportOnSiteInventoryForm_Res");

		// date selection
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		dfDate = new JABSDateField();
		dfDate.setNotNull(true);

		// customer selection
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();;
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The box means all customers, so the range fields are enabled when it is
				// unticked.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// department selection
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// distribution point selection
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		// No action listener here. Distribution points are the bottom of their chain, so changing
		// them resets nothing.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setNotNull(true);
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("to"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDistributionPoint.setNotNull(true);
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("All"));
		cbAllDistributionPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		// Changing either group re-evaluates whether the product range may be narrowed.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1,2,4,3);		
		srfFromProduct.setNotNull(true);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1,2,4,3);
		srfToProduct.setNotNull(true);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		// Like distribution points, sizes sit at the bottom of a chain and need no listener.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		linkFromToField(cmbFromSize, cmbToSize);
		
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
		
		
		// levels spanning selection
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));
		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
		// Unticking the customer level also clears both deeper levels and withdraws the page
		// break. Ticking it offers and ticks the page break.
		cbCustomerLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!cbCustomerLevel.isSelected()){
					cbDepartmentLevel.setSelected(false);
					cbConsumptionPointLevel.setSelected(false);
					
					// -> disable the page brek customer
					cbPgBreak.setEnabled(false);
					cbPgBreak.setSelected(false);
				}else{
					// -> enable the page brek customer
					cbPgBreak.setEnabled(true);
					cbPgBreak.setSelected(true);
				}
			}
		});
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		// Ticking the department level forces the customer level on. Unticking it drops the
		// consumption point level, and the page break is turned off only if the customer level is
		// off too. So with the customer level on, unticking departments leaves the page break as
		// it was.
		cbDepartmentLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbDepartmentLevel.isSelected()){
					cbCustomerLevel.setSelected(true);
					
					// -> enable the checkbox
					cbPgBreak.setEnabled(true);
					cbPgBreak.setSelected(true);
				}else{
					cbConsumptionPointLevel.setSelected(false);
					if(!cbCustomerLevel.isSelected()){
						// -> disable the page brek customer
						cbPgBreak.setEnabled(false);
						cbPgBreak.setSelected(false);
					}
				}
			}
		});
		cbConsumptionPointLevel = new JABSCheckBox();
		cbConsumptionPointLevel.setText(res.getString("cbConsumptionPointLevel_Text"));
		// Ticking the consumption point level turns on both levels above it and the page break.
		cbConsumptionPointLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbConsumptionPointLevel.isSelected()){
					cbDepartmentLevel.setSelected(true);
					cbCustomerLevel.setSelected(true);
					
					// -> enable the checkbox
					cbPgBreak.setEnabled(true);
					cbPgBreak.setSelected(true);
				}else{
					if(!cbCustomerLevel.isSelected()){
						// -> disable the page brek customer
						cbPgBreak.setEnabled(false);
						cbPgBreak.setSelected(false);
					}
				}
			}
		});

		// miscellaneous selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// Created after the level listeners that use it. Those listeners only run later, when the
		// boxes are clicked, so it already exists by then.
		cbPgBreak = new JABSCheckBox();
		cbPgBreak.setText(res.getString("cbPgBreak_Text"));
		

		// add elements to main panel
		mainPanel = new ABSGridBagPanel();
		// date selection
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblDate, 2, 1);
		mainPanel.addComponent(dfDate, 2, 2, 1, 1);
		// customer selection
		mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		// Each range line follows the same grid pattern so the columns align: label at 1, from
		// field spanning three cells from 2, "to" label at 5, to field spanning three cells from
		// 6, and the "All" box at 9.
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9);
		
		// department selection
		mainPanel.addComponent(lblFromDepartment, 5, 1);
		mainPanel.addComponent(cmbFromDepartment, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 5, 5);
		mainPanel.addComponent(cmbToDepartment, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 5, 9);
		// distribution point selection
		mainPanel.addComponent(lblFromDistributionPoint, 6, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, 6, 2, 3, 1);
		mainPanel.addComponent(lblToDistributionPoint, 6, 5);
		mainPanel.addComponent(cmbToDistributionPoint, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllDistributionPoints, 6, 9);
		// product selection
		mainPanel.addFilledComponent(lblProductSelection, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromProductGroup, 8, 1);
		mainPanel.addComponent(cmbFromProductGroup, 8, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 8, 5);
		mainPanel.addComponent(cmbToProductGroup, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, 8, 9);
		mainPanel.addComponent(lblFromProduct, 9, 1);
		mainPanel.addComponent(srfFromProduct, 9, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 9, 5);
		mainPanel.addComponent(srfToProduct, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 9, 9);
		mainPanel.addComponent(lblFromSize, 10, 1);
		mainPanel.addComponent(cmbFromSize, 10, 2, 3, 1);
		mainPanel.addComponent(lblToSize, 10, 5);
		mainPanel.addComponent(cmbToSize, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, 10, 9);
		// levels spanning selection
		mainPanel.addFilledComponent(lblShowLevels, 11, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		// miscellaneous selection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 6, 4, 1, GridBagConstraints.HORIZONTAL);
		
		// Level boxes run down the left half and the miscellaneous options down the right, one
		// pair per line.
		mainPanel.addComponent(cbCustomerLevel, 12, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 12, 6, 3, 1);
		mainPanel.addComponent(cbDepartmentLevel, 13, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 13, 6, 3, 1);
		mainPanel.addComponent(cbConsumptionPointLevel, 14, 1, 2, 1);
		mainPanel.addComponent(cbPgBreak, 14, 6, 2, 1);
		
		// Must come last, because it touches widgets built throughout this method.
		fillDefaults();
	}

	/**
	 * Validates the selection and, if it passes, starts the report thread and returns true. Any
	 * failed check shows an error dialog and returns false. Each level follows the same pattern:
	 * with "All" unticked, both ends must be set and from must not exceed to; otherwise fixed
	 * sentinel bounds are used.
	 */
	public boolean actionOk() {
		Date date = null;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		
		// date selection
		if (dfDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Converted to java.sql.Date, whose toString gives the yyyy-mm-dd text the worker passes
		// as PARAM_DATE.
		date = dfDate.getSQLDate();
		
		// customer selection
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			
			// Compared by customer number, not by name. For example, from 120 to 100 is rejected.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			// With "All" ticked the report still receives a numeric range, here 0 to 999999999999.
			// Departments and distribution points below use upper sentinels of six and nine nines.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		// department selection
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Departments are bounded by their number, although the combos were loaded by customer
			// ID.
			minDepartmentCode = ((Department) (cmbFromDepartment.getSelectedItem())).getNumber();

			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) (cmbToDepartment.getSelectedItem())).getNumber();

			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		// distribution point
		if (!cbAllDistributionPoints.isSelected()) {
			if (cmbFromDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinConsumption"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDistributionPointNo = ((DistributionPoint) (cmbFromDistributionPoint.getSelectedItem()))
					.getDistributionPointNumber();

			if (cmbToDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxConsumption"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDistributionPointNo = ((DistributionPoint) (cmbToDistributionPoint.getSelectedItem()))
					.getDistributionPointNumber();

			if (maxDistributionPointNo < minDistributionPointNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxConsumption1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}
		// product group selection
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinProductGroup"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) (cmbFromProductGroup.getSelectedItem())).getCode();

			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxProductGroup"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) (cmbToProductGroup.getSelectedItem())).getCode();

			// Group codes compare as strings, character by character. "B" to "A" is rejected, and
			// "10" sorts before "9", so numeric-looking codes are ordered by text, not value.
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxProductGroup1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space (code 32) sorts before digits and capital letters. "ZZZZZZ" sorts at
			// or after any code of up to six digits or capitals, so "AB12", for example, falls
			// between the two.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		// product selection
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinProduct"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();

			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxProduct"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();

			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxProduct1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			// Products use a twelve-character upper sentinel, so the same reasoning covers codes
			// of up to twelve digits or capitals.
			maxProduct = "ZZZZZZZZZZZZ";
		}
		// size selection
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinSize"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = ((SizeDefinition) (cmbFromSize.getSelectedItem())).getCode();

			if (cmbToSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxSize"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSize = ((SizeDefinition) (cmbToSize.getSelectedItem())).getCode();

			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaxSize1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minSize = " ";
			maxSize = "ZZZZZZ";
		}
		
		// levels spanning selection
		boolean customerlevel = cbCustomerLevel.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean consumptionPointLevel = cbConsumptionPointLevel.isSelected();
		// miscellaneous selection
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		boolean pgBreak = cbPgBreak.isSelected();

		// The report language is the user's current language if it translates descriptions,
		// otherwise the language of the current plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// Reloads the language by ID from the application server. If that fails, the error is
		// reported and the object already held supplies the code below.
		try {
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
				Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		try {
			// Every value is copied into the thread before it starts, so later changes to the
			// widgets do not affect the running report. Returning true means only that the thread
			// was started; report errors surface later in run.
			new MyThread(date, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, 
					minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup, 
					minProduct, maxProduct, minSize, maxSize, customerlevel, departmentLevel, consumptionPointLevel,
					selections, preview, pgBreak, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries a snapshot of the validated selection off the event thread and builds the report
	 * there.
	 */
	private class MyThread extends Thread {
		Date date = null;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		boolean customerlevel;
		boolean departmentLevel;
		boolean consumptionPointLevel;
		boolean selections;
		boolean preview;
		boolean pgBreak;
		String languageCode;

		MyThread(Date date, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,
				long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
				String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
				String minSize, String maxSize, boolean customerlevel, boolean departmentLevel, 
				boolean consumptionPointLevel, boolean selections, boolean preview, boolean pgBreak,
				String languageCode) throws RemoteException {
			// Daemon, so an unfinished report does not keep the JVM alive at exit.
			setDaemon(true);
			this.date = date;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.customerlevel = customerlevel;
			this.departmentLevel = departmentLevel;
			this.consumptionPointLevel = consumptionPointLevel;
			this.selections = selections;
			this.preview = preview;
			this.pgBreak = pgBreak;
			this.languageCode = languageCode;
		}

		/**
		 * Every parameter is set as text: numbers and booleans go through String.valueOf, so true
		 * becomes "true" and the all-customers bound becomes "999999999999". The plant name is
		 * read when the thread runs, not when OK was pressed. Failures while building or printing
		 * go to ExceptionHandler and never reach the dialog.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_DATE}", String.valueOf(date));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_CONSUMPTION}", String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_CONSUMPTION}", String.valueOf(maxDistributionPointNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
				ren.setParameter("{?PARAM_SHOW_CUSTOMER}", String.valueOf(customerlevel));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENT}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_CONSUMPTION}", String.valueOf(consumptionPointLevel));
				ren.setParameter("{?PARAM_PAGE_BREAK_PER_CUSTOMER}", String.valueOf(pgBreak));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// Preview opens the print preview; otherwise the report goes straight to the
				// printer.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
