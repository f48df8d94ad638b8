/*
 * Shows a selection dialog for the garment age analysis report, checks the chosen ranges, and
 * prints or previews AgeAnalysisGarmentsPerWearer.rpt from them. The user picks from/to ranges for
 * customers, departments, wearers, routes, product groups and products, plus a few print options.
 * initializeMainPanel builds and lays out the widgets, then fillDefaults loads the customer bounds
 * from the application server and ticks every "All" box except the customer one. The set...Enabled
 * helpers and checkCustomerSelection tie the department and wearer rows to a single chosen
 * customer. actionOk turns each range into concrete low and high values and hands them to a daemon
 * MyThread, which fills the report parameters, registers a route parameter row on the server for a
 * run id, and prints.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportAgeAnalysisGarmentsPerWearerForm extends ABSReportFormSelectionDialog {
	/**
	 * Resource bundle for every label and message. It is only assigned in initializeMainPanel, so
	 * anything that reads it must run after that method.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblWearerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;

	// Customer
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	// Department
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	// Wearer
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;

	// Route
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;

	// Product group
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;

	// Product
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JABSCheckBox cbProductLevel;
	private JABSCheckBox cbRouteLevel;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbShowOlder;
	
	private JComboBox cmbYear;
	private JLabel lblYear;

	/**
	 * Lowest and highest customer for the current business unit, loaded once in fillDefaults.
	 * setCustomerSelectionEnabled puts them back into the customer fields when the customer "All"
	 * box is unticked again.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Formatter with exactly one fraction digit, shared by the constructor and YearModel.
	 * Whichever of them runs first creates it.
	 */
	NumberFormat nf;
		
	/**
	 * Report file handed to ReportEngineNew in MyThread.run.
	 */
	private static final String reportName = "AgeAnalysisGarmentsPerWearer.rpt";
	
	/**
	 * Field declarations without initializers are not reset after super(f) returns, so nf may
	 * already hold the instance created by YearModel. The null check keeps that instance rather
	 * than replacing it.
	 */
	public ReportAgeAnalysisGarmentsPerWearerForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleAgeAnalysisGarmentsPerWearer"));
		if (nf == null) {
			nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(1);
			nf.setMaximumFractionDigits(1);
		}

	}

	/**
	 * Puts the dialog into its starting state. It must run after every widget exists, which is why
	 * initializeMainPanel calls it last. A server failure while loading the customer bounds is
	 * passed to ExceptionHandler, and the route, product and option defaults below are still
	 * applied.
	 */
	private void fillDefaults() {
		cbAllCustomers.setSelected(false);
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
					.getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
					.getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			// The department and wearer "All" boxes can only be unticked when the range holds
			// exactly one customer. For example, if the unit has a single customer, min equals max
			// and both boxes are enabled; with customers 100 and 200 they stay disabled.
			cbAllDepartments.setEnabled(
					(minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Both route combos are filled with the routes of the current unit's plant.
		// setRouteSelectionEnabled can then pick their first and last entries.
		cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		cbAllProductGroups.setSelected(true);
		cbAllProductGroups.setEnabled(true);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbShowOlder.setSelected(false);
		refreshOlderThanSelection();
		cbProductLevel.setSelected(true);
		cbRouteLevel.setSelected(false);
		cbSelections.setSelected(true);
		// The preview default comes from the stored print configuration for this form and report
		// on this workstation. When none exists, preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportAgeAnalysisGarmentsPerWearer", "AgeAnalysisGarmentsPerWearer.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
	}
	
	/**
	 * Enables the year combo only while the "older than" box is ticked. Index -1 clears the
	 * selection when the box is unticked; index 0 selects the first entry, 0.5, when it is ticked.
	 */
	private void refreshOlderThanSelection() {		
		boolean enabled = cbShowOlder.isSelected();
		cmbYear.setEnabled(enabled);
		if (!enabled) {
			cmbYear.setSelectedIndex(-1);
		} else {
			cmbYear.setSelectedIndex(0);
		}
	}

	/**
	 * Disabling clears both combos before they are greyed out. Enabling selects the first entry in
	 * the from combo and the last in the to combo, so a freshly opened range covers every product
	 * group.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled){
		if(!enabled){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if(enabled){
			cmbFromProductGroup.setSelectedIndex(0);
			// With 12 groups, the model size is 12, so index 11 (the last group) is selected.
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Disabling clears both product fields, so no stale product survives while "All" is ticked.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		if(enabled){
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}else{
			srfFromProduct.clearField();
			srfToProduct.clearField();	
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}
	
	/**
	 * Called with the inverse of the customer "All" box. Disabling empties both customer fields
	 * and locks the department and wearer "All" boxes. Enabling restores the cached min/max
	 * customers and unlocks those boxes only for a single-customer range. Either way, departments
	 * and wearers fall back to "All".
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			cbAllDepartments
					.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
		}
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
	}

	/**
	 * Enables or clears the wearer range. When it is enabled and both customers are chosen, wearer
	 * searches are limited to that customer.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);
		if (!enabled) {
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		if (enabled) {
			// If either customer is missing, the wearer fields are enabled without any customer
			// filter.
			if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {

			} else {
				srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
				// Both wearer fields filter on the from customer. This box can only be unticked
				// while from and to hold the same customer.
				srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			}
		}
	}

	/**
	 * Same pattern as the product group range: clear on disable, and on enable select the first
	 * and last routes so the whole plant is covered.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);

		if (enabled) {
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
		}
	}

	/**
	 * Enables or clears the department range. When it is enabled and both customers are chosen,
	 * both combos are refilled with the from customer's departments.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		if (enabled) {
			if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {

			} else {
				// Both combos load the from customer's departments, so the two models hold the
				// same list.
				cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
				cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
				cmbFromDepartment.setSelectedIndex(0);
				// The to combo's last index is taken from the from combo's size. This matches only
				// because both were just filled from the same customer.
				cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
			}
		}
	}

	/**
	 * Builds every widget and lays it out, then applies the defaults. The bundle must be loaded
	 * first because each label text below reads it.
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		// Assigns the bundle used by every label and message in this dialog.
		res = ABSResourceBundle.getBundle("ReportAgeAnalysisGarmentsPerWearerForm_Res");

		lblWearerSelection = new JABSFaddingLabel();
		lblWearerSelection.setText(res.getString("lblWearer_Selection"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		// Any change to either customer field runs checkCustomerSelection. That resets departments
		// and wearers to "All" and re-decides whether their "All" boxes may be unticked.
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});

		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// Ticking "All" disables the customer fields. Unticking re-enables them and refills them
		// with the cached bounds.
		cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// Department lines
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer"));
		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setNotNull(true);
		srfFromWearer.setFilterForActive(false);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		linkFromToField(srfFromWearer, srfToWearer);
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		cbAllWearers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		cmbFromRoute = RouteComboBox.createComboBox(true);
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("to"));
		cmbToRoute = RouteComboBox.createComboBox(true);
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("All"));
		cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections"));
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All"));
		cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfFromProduct.setType('B');
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfToProduct.setType('B');
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
		cbProductLevel = new JABSCheckBox();
		cbProductLevel.setText(res.getString("cbProductLevel_Text"));
		
		cbRouteLevel = new JABSCheckBox();
		cbRouteLevel.setText(res.getString("cbRouteLevel_Text"));
		
		cbShowOlder = new JABSCheckBox();
		cbShowOlder.setText(res.getString("cbShowOlder"));
		cbShowOlder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				refreshOlderThanSelection();
			}
		});
		// The string argument only selects the YearModel constructor that fills in the eight year
		// entries; its value is not used. cmbYear's indices 0 to 7 match the switch in
		// MyThread.run.
		YearModel cmbYearModel = new YearModel("");
		cmbYear = new JComboBox<String>(cmbYearModel);
		cmbYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));

		// The layout has a section header in rows 1, 6 and 9. Each range row has its label in
		// column 1, the from field in columns 2 to 4, "to" in column 5, the to field in columns 6
		// to 8, and "All" in column 9.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblWearerSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);
		mainPanel.addComponent(lblFromDepartment, 3, 1);
		mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 3, 5);
		mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);
		mainPanel.addComponent(lblFromWearer, 4, 1);
		mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToWearer, 4, 5);
		mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);
		mainPanel.addComponent(lblFromRoute, 5, 1);
		mainPanel.addComponent(cmbFromRoute, 5, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, 5, 5);
		mainPanel.addComponent(cmbToRoute, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, 5, 9, 1, 1);
		mainPanel.addFilledComponent(lblProductSelections, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromProductGroup, 7, 1);
		mainPanel.addComponent(cmbFromProductGroup, 7, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 7, 5);
		mainPanel.addComponent(cmbToProductGroup, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, 7, 9);
		mainPanel.addComponent(lblFromProduct, 8, 1);
		mainPanel.addComponent(srfFromProduct, 8, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 8, 5);
		mainPanel.addComponent(srfToProduct, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 8, 9, 1, 1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbProductLevel, 10, 2, 3, 1);
		mainPanel.addComponent(cbRouteLevel, 11, 2, 3, 1);
		mainPanel.addComponent(cbPreview, 10, 6, 3, 1);
		mainPanel.addComponent(cbSelections, 11, 6, 3, 1);
		mainPanel.addComponent(cbShowOlder, 12, 2, 1, 1);
		mainPanel.addComponent(cmbYear, 12, 3, 1, 1);
		mainPanel.addComponent(lblYear, 12, 4, 1, 1);

		// Runs last, because it sets state on nearly every component created above.
		fillDefaults();

	}

	/**
	 * Validates each range in order: customers, departments, wearers, routes, product groups,
	 * products. It stops at the first problem, showing an error and returning false. If every
	 * range passes, it starts the report thread and returns true once the thread has started,
	 * before printing finishes.
	 */
	@Override
	public boolean actionOk() {
		Calendar cal = Calendar.getInstance();
		Date currentDate = new Date(cal.getTime().getTime());

		long minCustomerNo;
		long maxCustomerNo;
		
		// A missing bound or a reversed range is an error. For example, from customer 120 to
		// customer 80 fails because 80 < 120.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			}
			if (srfToCustomer.getSelectedCustomer() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
				if (maxCustomerNo < minCustomerNo) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// With "All" ticked, fixed wide bounds are used in place of real customer numbers.
			// Departments, wearers and routes below do the same with their own limits.
			minCustomerNo = 0L;
			maxCustomerNo = 999999999L;
		}

		long minDepartmentCode;
		long maxDepartmentCode;

		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

			}
			if (cmbToDepartment.getSelectedItem() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
				if (maxDepartmentCode < minDepartmentCode) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// Department bound used when "All" is ticked: 0 to 999999.
			minDepartmentCode = 0L;
			maxDepartmentCode = 999999L;
		}

		long minWearerNo;
		long maxWearerNo;

		if (!cbAllWearers.isSelected()) {
			if (srfFromWearer.getPersistentObject() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

			}
			if (srfToWearer.getPersistentObject() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();

				if (maxWearerNo < minWearerNo) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// The wearer upper bound is 999999999999, larger than the customer bound.
			minWearerNo = 0L;
			maxWearerNo = 999999999999L;
		}

		long minRoute;
		long maxRoute;

		if (!cbAllRoutes.isSelected()) {
			if (cmbFromRoute.getSelectedItem() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();

			}
			if (cmbToRoute.getSelectedItem() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
				if (maxRoute < minRoute) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// Route bound used when "All" is ticked: 0 to 999999.
			minRoute = 0L;
			maxRoute = 999999L;
		}

		String minProductGroup;
		String maxProductGroup;

		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();

			}
			if (cmbToProductGroup.getSelectedItem() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
				// Product group codes are compared as strings, character by character. For
				// example, "B" to "A" is rejected, and "10" sorts before "9".
				if (minProductGroup.compareTo(maxProductGroup) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// With "All" ticked, the low bound is a single space (char 32) and the high bound is a
			// run of Z characters. Products below use the same form with a longer Z string.
			minProductGroup = Character.toString((char)32);
			maxProductGroup = "ZZZZZZ";
		}

		String minProductCode;
		String maxProductCode;

		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				// missing start item selection
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProductCode = srfFromProduct.getSelectedProduct().getCode();

			}
			if (srfToProduct.getSelectedProduct() == null) {
				// missing end item selection
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxProductCode = srfToProduct.getSelectedProduct().getCode();
				if (minProductCode.compareTo(maxProductCode) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			minProductCode = Character.toString((char)32);
			maxProductCode = "ZZZZZZZZZZZZ";
		}

		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean showProductLevel = cbProductLevel.isSelected();		
		boolean routeLevel = cbRouteLevel.isSelected();		
		int olderThan;
		// olderThan is the year combo index, 0 to 7, or -1 when the "older than" box is unticked.
		// MyThread.run turns it into a year value.
		if (cbShowOlder.isSelected()) {			
			olderThan = cmbYear.getSelectedIndex();
		} else {
			olderThan = -1;
		}
		// Descriptions use the user's current language when that language is set to translate
		// them. Otherwise they use the language of the current unit's plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// The language is reloaded through the server before its code is read. If the reload
		// fails, the error is handled and the code is read from the object already held.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
					Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		// Every validated value is passed by value into the thread, so the worker reads none of
		// this dialog's widgets.
		try {
			new MyThread(minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo,
					minRoute, maxRoute, minProductGroup, maxProductGroup, minProductCode, maxProductCode, preview,
					selections, currentDate, showProductLevel, languageCode, routeLevel, olderThan).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		// True here only means the report thread was started.
		return true;
	}

	/**
	 * Acts only when both customer fields hold a value. It then resets departments and wearers to
	 * "All" and enables their "All" boxes only when from and to are the same customer.
	 */
	public void checkCustomerSelection() {
		if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {

		} else {
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			// For example, from customer 50 and to customer 50 enables both boxes; 50 to 60
			// disables them.
			if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
				cbAllDepartments.setEnabled(true);
				cbAllWearers.setEnabled(true);
			} else {
				cbAllDepartments.setEnabled(false);
				cbAllWearers.setEnabled(false);
			}
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		}
	}

	/**
	 * Worker thread that builds and prints the report from values fixed at construction.
	 */
	private class MyThread extends Thread {
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		long minRoute;
		long maxRoute;
		String minProductGroup;
		String maxProductGroup;
		String minProductCode;
		String maxProductCode;
		boolean preview;
		boolean selections;
		Date currentDate;
		boolean showProductLevel;
		String languageCode;
		boolean routeLevel;
		int olderThan;

		MyThread(long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
				long minWearerNo, long maxWearerNo, long minRoute, long maxRoute, String minProductGroup,
				String maxProductGroup, String minProductCode, String maxProductCode,
				boolean preview, boolean selections, Date currentDate, boolean showProductLevel, String languageCode,
				boolean routeLevel, int olderThan) throws RemoteException {
			// As a daemon, this thread does not keep the JVM running if the application exits
			// while a report is still being built.
			this.setDaemon(true);
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.preview = preview;
			this.selections = selections;
			this.currentDate = currentDate;
			this.showProductLevel = showProductLevel;
			this.languageCode = languageCode;
			this.routeLevel = routeLevel;
			this.olderThan = olderThan;

		}

		/**
		 * Fills every report parameter as a string and registers a server-side parameter row to
		 * get a run id. It then prints or previews. Any failure, including a server call, is
		 * passed to ExceptionHandler on this thread.
		 */
		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProductCode));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProductCode));
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_CURRENTDATE}", String.valueOf(currentDate));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PRINT_PER_ROUTE}", String.valueOf(routeLevel));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_PRODUCT_LEVEL}", String.valueOf(showProductLevel));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ArrayList parameters = new ArrayList();

				// The ReportParam type is 1 when printing per route and 0 otherwise. It carries
				// the route range in number1/number2 and the unit id in number9. The server stores
				// it and returns the run id the report receives.
				ReportParam rp = new ReportParam(routeLevel ? 1 : 0);
				rp.setNumber1Value(minRoute);
				rp.setNumber2Value(maxRoute);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				parameters.add(rp);
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(
						parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				// Maps the year combo index to the report's "older than" value in years. The order
				// must match YearModel. For example, index 6 gives "4.0", and index -1 (box
				// unticked) keeps the default "0.0".
				String older = "0.0";
				switch (olderThan) {
				case 0:
					older = "0.5";
					break;
				case 1:
					older = "1.0";
					break;
				case 2:
					older = "1.5";
					break;
				case 3:
					older = "2.0";
					break;
				case 4:
					older = "2.5";
					break;
				case 5:
					older = "3.0";
					break;
				case 6:
					older = "4.0";
					break;
				case 7:
					older = "5.0";
					break;
				}
				ren.setParameter("{?PARAM_SHOW_OLDER_THAN}", older);
				// The preview flag chooses between direct printing and preview through
				// PrintingEngineManager.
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

	/**
	 * Year choices for cmbYear. Entries are formatted with nf, so the decimal separator follows
	 * the default locale.
	 */
	private class YearModel extends DefaultComboBoxModel {
		/**
		 * Leaves the model empty; only the String constructor adds the year entries.
		 */
		public YearModel() {

		}

		/**
		 * Creates nf if it is still null, because this may run before the outer constructor sets
		 * it.
		 */
		public YearModel(String dummy) {
			if (nf == null) {
				nf = NumberFormat.getInstance();
				nf.setMinimumFractionDigits(1);
				nf.setMaximumFractionDigits(1);
			}
			// Eight entries in index order 0 to 7: 0.5, 1, 1.5, 2, 2.5, 3, 4, 5. There is no 3.5,
			// which matches the switch in MyThread.run.
			addElement(nf.format(0.5));
			addElement(nf.format(1.0));
			addElement(nf.format(1.5));
			addElement(nf.format(2.0));
			addElement(nf.format(2.5));
			addElement(nf.format(3.0));
			addElement(nf.format(4.0));
			addElement(nf.format(5.0));			
		}
	}
}
