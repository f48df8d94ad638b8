/*
 * Builds a dialog for picking ranges and layout options for the wearer inventory report, checks
 * them, and prints the report on a background thread. initializeMainPanel creates and places the
 * controls and ends with fillDefaults. From then on the listeners keep the customer-dependent rows
 * (department, wearer, employment, function, garment dispenser) editable only while the from and
 * to customer are one and the same, and reset those rows to 'All' whenever the customers or
 * clusters change. actionOk turns each row into a min/max pair, using a wide default when 'All' is
 * ticked, and rejects missing or reversed bounds with a message. It then hands the values to
 * MyThread, which sets the report parameters, stores a ReportParam record to get a run ID, and
 * prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each range row pairs a from and a to control with an 'All' checkbox. The listener on that
 * checkbox enables the pair or clears it. actionOk decides from the checkbox state, not from the
 * field contents, whether the fields are read at all.
 */
public class ReportWearerInventoryForm extends ABSReportFormSelectionDialog
{

	/**
	 * Bundle for all texts. It is assigned in initializeMainPanel and read again by the
	 * constructor and by actionOk.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblWearerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSFaddingLabel lblLayout;

	private JLabel lblFromCluster;
	private JLabel lblToCluster;
	private ClusterComboBox cmbFromCluster;
	private ClusterComboBox cmbToCluster;
	private JABSCheckBox cbAllClusters;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;

	private JLabel lblFromEmployment;
	private JABSNumberTextField fromEmployment;
	private JLabel lblToEmployment;
	private JABSNumberTextField toEmployment;
	private JABSCheckBox cbAllEmployments;

	private JLabel lblFromFunction;
	private WearerFunctionComboBox cmbFromFunction;
	private JLabel lblToFunction;
	private WearerFunctionComboBox cmbToFunction;
	private JABSCheckBox cbAllWearerFunctions;

	private JLabel lblFromGarmentDispenser;
	private GarmentDispenserComboBox cmbFromGarmentDispenser;
	private JLabel lblToGarmentDispenser;
	private GarmentDispenserComboBox cmbToGarmentDispenser;
	private JABSCheckBox cbAllGarmentDispensers;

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

	private JLabel lblShow;
	private JABSCheckBox cbShowCOG;
	private JABSCheckBox cbShowLOG;
	private JABSCheckBox cbInactiveWearers;
	private JABSCheckBox cbMaxGrMin;
	private JABSCheckBox cbCustomerLanguage;
	private LanguageComboBox cmbLanguage;

	private ABSRBBtnGroup btnGroupSort;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbShowDetails;
	private JABSCheckBox cbShowRentPrice;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;

	/**
	 * Lowest and highest customer loaded from the server in fillDefaults.
	 * setCustomerSelectionEnabled(true) puts them back into the customer fields, so a freshly
	 * enabled customer range starts at these bounds. They stay null if the server call fails.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Report file name. It is used to build the ReportEngineNew and to look up the saved print
	 * configuration that sets the preview default.
	 */
	private static final String reportName = "WearerInventory.rpt";

	/**
	 * Radio-button model for the sort order. The values 0, 1 and 2 are what getSelectedValue
	 * returns and what reaches PARAM_SORTORDER. The texts come from this form's resource bundle.
	 */
	private class SortRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportWearerInventoryForm_Res");

		SortRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbSortOnWearer");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbSortOnBank");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbSortOnDepartment");
		}
	}

	/**
	 * Ties the department-level checkbox to the sort choice. The checkbox is usable only for value
	 * 0 and is unticked on every change, so a tick never carries over from an earlier sort.
	 * Example: switching from 0 to 2 disables and clears it, and switching back to 0 enables it
	 * but leaves it unticked.
	 */
	private class SortChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only the source is checked, so any property change the group fires runs this code,
			// not just a change of selection.
			if (evt.getSource() == btnGroupSort)
			{
				switch(btnGroupSort.getSelectedValue())
				{
					case 0 : cbDepartmentLevel.setEnabled(true);
							cbDepartmentLevel.setSelected(false);
							break;
					default : cbDepartmentLevel.setEnabled(false);
							  cbDepartmentLevel.setSelected(false);
							  break;
				}
			}
		}
	}

	/**
	 * Puts the form into its starting state: all clusters, customers from the server's min to max
	 * customer, all sub-ranges, all products and finishing methods, sort 0 and no language filter.
	 * It must run after every control exists, which is why initializeMainPanel calls it last.
	 */
	private void fillDefaults()
	{
		cbAllClusters.setSelected(true);
		setClusterSelectionEnabled(false);

		// Unlike the other rows, the customer row starts with explicit bounds rather than 'All'.
		cbAllCustomers.setSelected(false);
		try
		{
			// Both lookups are scoped to the current business unit. If either one throws, the rest
			// of this block is skipped, so the show flags and the sub-range checkboxes keep the
			// state they had when created.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			cbShowCOG.setSelected(true);
			cbShowLOG.setSelected(true);

			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			cbAllEmployments.setSelected(true);
			cbAllWearerFunctions.setSelected(true);
			cbAllGarmentDispensers.setSelected(true);

			// The customer-dependent 'All' boxes may be unticked only when the range holds a
			// single customer. For example, min 100 and max 250 disables them, while min and max
			// both 100 enables them.
			if (minCustomer.getNumber() != maxCustomer.getNumber())
			{
				cbAllDepartments.setEnabled(false);
				cbAllWearers.setEnabled(false);
				cbAllEmployments.setEnabled(false);
				cbAllWearerFunctions.setEnabled(false);
				cbAllGarmentDispensers.setEnabled(false);
			}
			else
			{
				cbAllDepartments.setEnabled(true);
				cbAllWearers.setEnabled(true);
				cbAllEmployments.setEnabled(true);
				cbAllWearerFunctions.setEnabled(true);
				cbAllGarmentDispensers.setEnabled(true);
			}

			// Clears and disables the five sub-range field pairs so they match their ticked 'All'
			// boxes.
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
			setEmploymentSelectionEnabled(false);
			setFunctionSelectionEnabled(false);
			setGarmentDispenserSelectionEnabled(false);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);

		// The finishing method lists are loaded only here. setFinishingMethodSelectionEnabled
		// later picks their first and last entries without reloading them.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();

		cbAllFinishingMethods.setSelected(true);
		cbAllFinishingMethods.setEnabled(true);
		setFinishingMethodSelectionEnabled(false);

		cbSelections.setSelected(true);

		// Preview defaults to the saved print configuration for this report and workstation, or to
		// preview when no configuration exists.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportWearerInventory", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		btnGroupSort.setSelectedValue(0);

		// With the language filter off, the combo may be empty and stays disabled until
		// cbCustomerLanguage is ticked.
		cbCustomerLanguage.setSelected(false);
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}

	/**
	 * The set...SelectionEnabled methods share a pattern. Disabling clears both fields. Enabling
	 * selects the first entry in the from list and the last in the to list, so a newly enabled
	 * range starts as wide as the list allows. Example: with four methods, indexes 0 and 3 are
	 * selected.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		if (enabled)
		{
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}

	/**
	 * Products get no default range. Enabling leaves both search fields empty, so actionOk reports
	 * a missing bound until the user picks a product.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	}

	/**
	 * Same pattern as finishing methods. The cluster lists are loaded once, in
	 * initializeMainPanel.
	 */
	private void setClusterSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromCluster.clearField();
			cmbToCluster.clearField();
		}
		cmbFromCluster.setEnabled(enabled);
		cmbToCluster.setEnabled(enabled);
		if (enabled)
		{
			cmbFromCluster.setSelectedIndex(0);
			cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize() - 1);
		}
	}

	/**
	 * Re-enabling restores the cached min and max customer instead of leaving the fields empty. In
	 * both directions checkCustomerSelection then resets every customer-dependent row, because
	 * those rows depend on which customers are chosen.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		checkCustomerSelection();
	}

	/**
	 * Both lists are loaded for the from customer. This row can only be enabled while the from and
	 * to customer are equal, so one customer ID serves both lists. It relies on a customer being
	 * selected in the from field.
	 */
	private void setGarmentDispenserSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromGarmentDispenser.clearField();
			cmbToGarmentDispenser.clearField();
		}
		cmbFromGarmentDispenser.setEnabled(enabled);
		cmbToGarmentDispenser.setEnabled(enabled);
		if (enabled)
		{
			cmbFromGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbFromGarmentDispenser.setSelectedIndex(0);
			cmbToGarmentDispenser.setSelectedIndex(cmbToGarmentDispenser.getModel().getSize() - 1);
		}
	}

	/**
	 * If either customer field is empty, this returns early. The function lists then stay enabled
	 * but are not reloaded or preselected.
	 */
	private void setFunctionSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromFunction.clearField();
			cmbToFunction.clearField();
		}
		cmbFromFunction.setEnabled(enabled);
		cmbToFunction.setEnabled(enabled);
		if (enabled)
		{
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			{
				return;
			}
			cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbFromFunction.setSelectedIndex(0);
			cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
		}
	}

	/**
	 * Employment is a numeric range, not a list. Enabling makes both fields required and fills
	 * them; disabling removes the requirement before clearing, so the cleared fields are not
	 * required.
	 */
	private void setEmploymentSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			fromEmployment.setNotNull(false);
			toEmployment.setNotNull(false);
			fromEmployment.clearField();
			toEmployment.clearField();
		}
		fromEmployment.setEnabled(enabled);
		toEmployment.setEnabled(enabled);
		if (enabled)
		{
			fromEmployment.setNotNull(true);
			toEmployment.setNotNull(true);
			// The default 1 to 5 passes both of actionOk's checks: each bound in 1..9, and to not
			// below from.
			fromEmployment.setValue(1L);
			toEmployment.setValue(5L);
		}
	}

	/**
	 * The wearer search fields are required only while enabled. Enabling limits both searches to
	 * wearers of the from customer. Disabling empties them by setting a null object.
	 */
	private void setWearerSelectionEnabled(boolean enabled)
	{
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);
		if (!enabled)
		{
			srfFromWearer.setNotNull(false);
			srfToWearer.setNotNull(false);
			srfFromWearer.setPersistentObject(null);
			srfToWearer.setPersistentObject(null);
		}
		if (enabled)
		{
			srfFromWearer.setNotNull(true);
			srfToWearer.setNotNull(true);
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Departments follow the function rule: when either customer is missing, nothing is loaded,
	 * although both fields have already been made required.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromDepartment.setNotNull(false);
			cmbToDepartment.setNotNull(false);
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		if (enabled)
		{
			cmbFromDepartment.setNotNull(true);
			cmbToDepartment.setNotNull(true);
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			{
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}
	}

	/**
	 * Creates every control, wires the listeners that keep the rows consistent, places everything
	 * on the grid, and finally applies fillDefaults. The order matters because fillDefaults and
	 * the listeners touch controls in several rows.
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportWearerInventoryForm_Res");

		lblFromCluster = new JLabel();
		lblFromCluster.setText(res.getString("lblFromCluster_Text"));
		cmbFromCluster = ClusterComboBox.createComboBox();
		// Clusters are loaded once here and marked required. actionOk reads the cluster range only
		// when cbAllClusters is unticked.
		cmbFromCluster.refresh();
		cmbFromCluster.setNotNull(true);
		cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either cluster combo resets the customer row, and everything below it,
		// through checkClusterSelection.
		cmbFromCluster.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkClusterSelection();
			}
		});

		lblToCluster = new JLabel();
		lblToCluster.setText(res.getString("to"));
		cmbToCluster = ClusterComboBox.createComboBox();
		cmbToCluster.refresh();
		cmbToCluster.setNotNull(true);
		cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToCluster.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkClusterSelection();
			}
		});
		linkFromToField(cmbFromCluster, cmbToCluster);

		cbAllClusters = new JABSCheckBox();
		cbAllClusters.setText(res.getString("All"));
		// Toggling 'All' first enables or clears the cluster fields, then resets the customer
		// selection. With a cluster range, the customer row is forced to 'All' and its checkbox is
		// disabled.
		cbAllClusters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClusterSelectionEnabled(!cbAllClusters.isSelected());
				checkClusterSelection();
			}
		});

		lblWearerSelection = new JABSFaddingLabel();
		lblWearerSelection.setText(res.getString("Wearer_Selection"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setNotNull(true);
		// Every change of customer runs checkCustomerSelection, which decides again whether the
		// customer-dependent rows may be narrowed.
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
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// Unticking enables the customer fields and refills them with the cached min and max
		// customer.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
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
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking enables the department lists, loaded for the from customer. Ticking
				// clears and disables them.
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("From_Wearer"));
		srfFromWearer = new JABSWearerEmploymentSearchField();
		// Wearer searches also offer inactive employments. The report receives cbInactiveWearers
		// as a separate flag.
		srfFromWearer.setFilterForActive(false);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		linkFromToField(srfFromWearer, srfToWearer);

		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		lblFromEmployment = new JLabel();
		lblFromEmployment.setText(res.getString("From_Employment"));
		fromEmployment = new JABSNumberTextField();
		// Only positive numbers are accepted here. actionOk further limits each bound to 1..9.
		fromEmployment.setPositive(true);
		fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		fromEmployment.setNotNull(true);

		lblToEmployment = new JLabel();
		lblToEmployment.setText(res.getString("to"));
		toEmployment = new JABSNumberTextField();
		toEmployment.setPositive(true);
		toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		toEmployment.setNotNull(true);

		cbAllEmployments = new JABSCheckBox();
		cbAllEmployments.setText(res.getString("All"));
		cbAllEmployments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
			}
		});

		lblFromFunction = new JLabel();
		lblFromFunction.setText(res.getString("From_Function"));
		// The function and dispenser lists are not loaded here. They are filled for a customer
		// when their row is enabled.
		cmbFromFunction = WearerFunctionComboBox.createComboBox();
		cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToFunction = new JLabel();
		lblToFunction.setText(res.getString("to"));
		cmbToFunction = WearerFunctionComboBox.createComboBox();
		cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromFunction, cmbToFunction);

		cbAllWearerFunctions = new JABSCheckBox();
		cbAllWearerFunctions.setText(res.getString("All"));
		cbAllWearerFunctions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
			}
		});

		lblFromGarmentDispenser = new JLabel();
		lblFromGarmentDispenser.setText(res.getString("From_Garment"));
		cmbFromGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		cmbFromGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToGarmentDispenser = new JLabel();
		lblToGarmentDispenser.setText(res.getString("to"));
		cmbToGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		cmbToGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromGarmentDispenser, cmbToGarmentDispenser);

		cbAllGarmentDispensers = new JABSCheckBox();
		cbAllGarmentDispensers.setText(res.getString("All"));
		cbAllGarmentDispensers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setGarmentDispenserSelectionEnabled(!cbAllGarmentDispensers.isSelected());
			}
		});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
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
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		lblLayout = new JABSFaddingLabel();
		lblLayout.setText(res.getString("lblLayout"));

		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow"));

		cbShowCOG = new JABSCheckBox();
		cbShowCOG.setText(res.getString("Show_COG"));

		cbShowLOG = new JABSCheckBox();
		cbShowLOG.setText(res.getString("Show_LOG"));

		cbInactiveWearers = new JABSCheckBox();
		cbInactiveWearers.setText(res.getString("Show_In_Active"));

		cbMaxGrMin = new JABSCheckBox();
		cbMaxGrMin.setText(res.getString("cbMaxGrMin_Text"));
		// The sort group is built from SortRBBtnGroup, and its listener keeps cbDepartmentLevel in
		// step with the sort choice.
		btnGroupSort = new SortRBBtnGroup().createABSRBBtnGroup();
		btnGroupSort.addPropertyChangeListener(new SortChangeListener());

		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Show_Department_Level"));

		cbShowDetails = new JABSCheckBox();
		cbShowDetails.setText(res.getString("cbShowDetails_Text"));

		cbShowRentPrice = new JABSCheckBox();
		cbShowRentPrice.setText(res.getString("cbShowRentPrice_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("Only_Print_for"));
		// Ticking the filter enables a required combo, loads the languages with a fresh
		// SelectionCriteria, and preselects the user's current language if it translates
		// descriptions, or else the plant's language. Unticking clears and disables the combo.
		cbCustomerLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbCustomerLanguage.isSelected())
				{
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					{
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					}
					else
					{
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					}
				}
				else
				{
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});
		// Created after the listener above. That works because the listener only reads cmbLanguage
		// when it fires.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		mainPanel = new ABSGridBagPanel();

		// Each range row follows the same placement: label in column 1, from field from column 2,
		// 'to' label in column 5, to field from column 6, and its 'All' checkbox in column 9.
		mainPanel.addFilledComponent(lblWearerSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromCluster, 2, 1);
		mainPanel.addComponent(cmbFromCluster, 2, 2,3, 1);
		mainPanel.addComponent(lblToCluster, 2, 5);
		mainPanel.addComponent(cmbToCluster, 2, 6,3, 1);
		mainPanel.addComponent(cbAllClusters, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromCustomer, 3, 1);
		mainPanel.addComponent(srfFromCustomer, 3, 2,3, 1);
		mainPanel.addComponent(lblToCustomer, 3, 5);
		mainPanel.addComponent(srfToCustomer, 3, 6,3, 1);
		mainPanel.addComponent(cbAllCustomers, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromDepartment, 4, 1);
		mainPanel.addComponent(cmbFromDepartment, 4, 2,3, 1);
		mainPanel.addComponent(lblToDepartment, 4, 5);
		mainPanel.addComponent(cmbToDepartment, 4, 6,3, 1);
		mainPanel.addComponent(cbAllDepartments, 4, 9, 1, 1);

		mainPanel.addComponent(lblFromWearer, 5, 1);
		mainPanel.addComponent(srfFromWearer, 5, 2,3, 1);
		mainPanel.addComponent(lblToWearer, 5, 5);
		mainPanel.addComponent(srfToWearer, 5, 6,3, 1);
		mainPanel.addComponent(cbAllWearers, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromEmployment, 6, 1);
		mainPanel.addComponent(fromEmployment, 6, 2,3,1);
		mainPanel.addComponent(lblToEmployment, 6, 5);
		mainPanel.addComponent(toEmployment, 6, 6,3,1);
		mainPanel.addComponent(cbAllEmployments, 6, 9, 1, 1);

		mainPanel.addComponent(lblFromFunction, 7, 1);
		mainPanel.addComponent(cmbFromFunction, 7, 2,3,1);
		mainPanel.addComponent(lblToFunction, 7, 5);
		mainPanel.addComponent(cmbToFunction, 7, 6,3,1);
		mainPanel.addComponent(cbAllWearerFunctions, 7, 9, 1, 1);

		mainPanel.addComponent(lblFromGarmentDispenser, 8, 1);
		mainPanel.addComponent(cmbFromGarmentDispenser, 8, 2,3,1);
		mainPanel.addComponent(lblToGarmentDispenser, 8, 5);
		mainPanel.addComponent(cmbToGarmentDispenser, 8, 6,3,1);
		mainPanel.addComponent(cbAllGarmentDispensers, 8, 9, 1, 1);

		mainPanel.addFilledComponent(lblProductSelections,9,1,9,1,2);
		mainPanel.addComponent(lblFromProduct,10,1);
		mainPanel.addComponent(srfFromProduct,10,2,3,1);
		mainPanel.addComponent(lblToProduct,10,5);
		mainPanel.addComponent(srfToProduct,10,6,3,1);
		mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);

		mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, 11, 2,3,1);
		mainPanel.addComponent(lblToFinishingMethod, 11, 5);
		mainPanel.addComponent(cmbToFinishingMethod, 11, 6,3,1);
		mainPanel.addComponent(cbAllFinishingMethods, 11, 9, 1, 1);

		// Below the ranges the grid splits in two: selection options start at column 1 and layout
		// options at column 6.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1,5,1, 2);
		mainPanel.addFilledComponent(lblLayout, 12, 6, 4, 1, 2);

		mainPanel.addComponent(lblShow, 13, 1);
		mainPanel.addComponent(cbShowCOG, 13, 2,3, 1);
		mainPanel.addComponent(cbShowLOG, 14, 2,3, 1);
		mainPanel.addComponent(cbInactiveWearers, 15, 2,3, 1);
		mainPanel.addComponent(cbMaxGrMin, 16, 2,3, 1);
		mainPanel.addComponent(cbCustomerLanguage, 17, 2,2, 1);
		mainPanel.addComponent(cmbLanguage, 18, 2,2, 1);

		mainPanel.addComponent(btnGroupSort.getRBButton(0),13,6,3,1);
		// Placed directly under the first sort option with a wider left inset, because
		// SortChangeListener makes it usable only for that option.
		mainPanel.addComponent(cbDepartmentLevel,14,6,3,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 2) );
		mainPanel.addComponent(btnGroupSort.getRBButton(1),15,6,3,1);
		mainPanel.addComponent(btnGroupSort.getRBButton(2),16,6,3,1);

		mainPanel.addComponent(cbShowDetails, 17, 6,3, 1);
		mainPanel.addComponent(cbShowRentPrice, 18, 6,3, 1);
		mainPanel.addComponent(cbPreview, 19, 6,3, 1);
		mainPanel.addComponent(cbSelections, 20, 6,3, 1);

	   	// Applied last, when every control exists.
	   	fillDefaults();
 	}

	/**
	 * res is assigned only in initializeMainPanel, so the title lookup needs that method to have
	 * run during super(f).
	 */
	public ReportWearerInventoryForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("Wearer_Inventory"));
	}

	/**
	 * Checks the form and starts the report. It returns false, after an error dialog, at the first
	 * missing or reversed bound, and true once the thread has started. A ticked 'All' gives a wide
	 * default, for example customers 0 to 999999999 or wearers 0 to 999999999999.
	 */
	public boolean actionOk()
	{
		long minCustomerNo;
		long maxCustomerNo;

		long minDepartmentCode;
		long maxDepartmentCode;

		long minWearerNo;
		long maxWearerNo;

		int minEmployment;
		int maxEmployment;

		String minFunctionCode;
		String maxFunctionCode;

		String minGarmentDispenser;
		String maxGarmentDispenser;

		String minProductCode;
		String maxProductCode;

		String minFinishingMethodCode;
		String maxFinishingMethodCode;

		String minCluster;
		String maxCluster;

		// True exactly when cbAllClusters is unticked. The flag is sent to the report and also
		// stored in the ReportParam.
		boolean reportPerCluster = !isClusterNotSelected();

		if (reportPerCluster)
		{
			if (cmbFromCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minCluster = ((Cluster)cmbFromCluster.getSelectedItem()).getCode();

			if (cmbToCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxCluster = ((Cluster)cmbToCluster.getSelectedItem()).getCode();

			// Cluster codes are compared as strings, so 'B10' sorts before 'B9'. A from code that
			// sorts after the to code is rejected.
			if (minCluster.compareTo(maxCluster) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// These wide string bounds are used throughout. A space sorts before digits and
			// letters, and 'ZZZZZZ' sorts at or after any code of up to six uppercase letters and
			// digits.
			minCluster = " ";
			maxCluster = "ZZZZZZ";
		}

		// Customer numbers are compared as numbers. For example, from 250 to 100 is rejected.
		if (!cbAllCustomers.isSelected())
		{
			if (srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			if (maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The narrower rows are read only for a single customer. A range spanning several
			// customers sends their wide defaults instead.
			if (minCustomerNo == maxCustomerNo)
			{
				if (!cbAllDepartments.isSelected())
				{
					if (cmbFromDepartment.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					// Departments are bounded by their number, not by list position.
					minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

					if (cmbToDepartment.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
					if (maxDepartmentCode < minDepartmentCode)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else
				{
					minDepartmentCode = 0;
					maxDepartmentCode = 999999;
				}

				if (!cbAllWearers.isSelected())
				{
					if (srfFromWearer.getPersistentObject() == null)
					{
						JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					// Wearer bounds are the wearer numbers of the chosen employments, so two
					// employments of one wearer give the same bound.
					minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

					if (srfToWearer.getPersistentObject() == null)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
					if (maxWearerNo < minWearerNo)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else
				{
					minWearerNo = 0;
					maxWearerNo = 999999999999L;
				}

				// Each bound must lie in 1..9 before the order is checked. For example, 0 or 10
				// fails the range check, and 5 to 2 fails the order check. With 'All' ticked the
				// range is 0 to 9.
				if (!cbAllEmployments.isSelected())
				{
					minEmployment = (int)fromEmployment.getValue();
					if (minEmployment < 1 || minEmployment > 9)
					{
						JOptionPane.showMessageDialog(this, res.getString("Minimum_Employment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					maxEmployment = (int)toEmployment.getValue();
					if (maxEmployment < 1 || maxEmployment > 9)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if (maxEmployment < minEmployment)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else
				{
					minEmployment = 0;
					maxEmployment = 9;
				}

				// An empty function field is not an error; it becomes the matching wide bound. For
				// example, from 'K' to empty means 'K' up to 'ZZZZZZ'.
				if (!cbAllWearerFunctions.isSelected())
				{
					if (cmbFromFunction.getSelectedItem() != null)
					{
						minFunctionCode = ((WearerFunction)cmbFromFunction.getSelectedItem()).getCode();
					}
					else
					{
						minFunctionCode = " ";
					}
					if (cmbToFunction.getSelectedItem() != null)
					{
						maxFunctionCode = ((WearerFunction)cmbToFunction.getSelectedItem()).getCode();
					}
					else
					{
						maxFunctionCode = "ZZZZZZ";
					}
					if (minFunctionCode.compareTo(maxFunctionCode) > 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_Function"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else
				{
					minFunctionCode = " ";
					maxFunctionCode = "ZZZZZZ";
				}

				// Dispensers follow the same empty-field rule as functions.
				if (!cbAllGarmentDispensers.isSelected())
				{
					if (cmbFromGarmentDispenser.getSelectedItem() != null)
					{
						minGarmentDispenser = ((GarmentDispenser)cmbFromGarmentDispenser.getSelectedItem()).getCode();
					}
					else
					{
						minGarmentDispenser = " ";
					}
					if (cmbToGarmentDispenser.getSelectedItem() != null)
					{
						maxGarmentDispenser = ((GarmentDispenser)cmbToGarmentDispenser.getSelectedItem()).getCode();
					}
					else
					{
						maxGarmentDispenser = "ZZZZZZ";
					}
					if (minGarmentDispenser.compareTo(maxGarmentDispenser) > 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Garment_Dispenser"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				else
				{
					minGarmentDispenser = " ";
					maxGarmentDispenser = "ZZZZZZ";
				}
			}
			else
			{
				// Several customers are selected, so every sub-range gets the same wide default as
				// 'All'.
				minDepartmentCode = 0;
				maxDepartmentCode = 999999;
				minWearerNo = 0;
				maxWearerNo = 999999999999L;
				minEmployment = 0;
				maxEmployment = 9;
				minFunctionCode = " ";
				maxFunctionCode = "ZZZZZZ";
				minGarmentDispenser = " ";
				maxGarmentDispenser = "ZZZZZZ";
			}

		}
		else
		{
			// With all customers, every customer-dependent range is wide as well.
			minCustomerNo = 0;
			maxCustomerNo = 999999999L;
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
			minEmployment = 0;
			maxEmployment = 9;
			minFunctionCode = " ";
			maxFunctionCode = "ZZZZZZ";
			minGarmentDispenser = " ";
			maxGarmentDispenser = "ZZZZZZ";
		}

		// Unlike functions, products require both bounds when 'All' is unticked.
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductCode = srfFromProduct.getSelectedProduct().getCode();

			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductCode = srfToProduct.getSelectedProduct().getCode();

			if (minProductCode.compareTo(maxProductCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProductCode = " ";
			maxProductCode = "ZZZZZZ";
		}

		// Finishing methods use the same empty-field fallback as functions.
		if (!cbAllFinishingMethods.isSelected())
		{
			if (cmbFromFinishingMethod.getSelectedItem() != null)
			{
				minFinishingMethodCode = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
			}
			else
			{
				minFinishingMethodCode = " ";
			}

			if (cmbToFinishingMethod.getSelectedItem() != null)
			{
				maxFinishingMethodCode = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
			}
			else
			{
				maxFinishingMethodCode = "ZZZZZZ";
			}

			if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minFinishingMethodCode = " ";
			maxFinishingMethodCode = "ZZZZZZ";
		}


		// The flags are read from the controls here, on the calling thread. MyThread only ever
		// works with these copies and never touches a Swing component.
		boolean showCOG = cbShowCOG.isSelected();
		boolean showLOG = cbShowLOG.isSelected();
		boolean inactiveWearers = cbInactiveWearers.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean circMax = cbMaxGrMin.isSelected();
		boolean showDetails = cbShowDetails.isSelected();
		boolean showRentPrice = cbShowRentPrice.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		int sortOrder = btnGroupSort.getSelectedValue();
		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();

		String languageCode;
		// With the filter on, a chosen language is required. With it off, a language code is still
		// sent, picked the same way the combo's default is.
		if (cbCustomerLanguage.isSelected())
		{
			if (cmbLanguage.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Language_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
		}
		else
		{
			Language language = null;

			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			{
				language = ABSSettings.getCurrentLanguage();
			}
			else
			{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}

			try
			{
				// The language is reloaded from the server by ID. If that fails, the error is
				// reported and the code of the object loaded before is used.
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			languageCode =  language.getCode();
		}

		try
		{
			// All values go into the thread's constructor, so later edits in the dialog do not
			// affect a report that is already running.
			new MyThread(minCluster, maxCluster, reportPerCluster, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo, minEmployment, maxEmployment,  minFunctionCode, maxFunctionCode, minGarmentDispenser, maxGarmentDispenser, minProductCode, maxProductCode, minFinishingMethodCode, maxFinishingMethodCode, showCOG, showLOG, inactiveWearers, departmentLevel, preview, selections, sortOrder, useCustomerLanguage, languageCode, circMax, showDetails, showRentPrice).start();
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Background job that feeds the captured values to the report engine. It reads only its own
	 * fields, ABSSettings and the server services.
	 */
	private class MyThread extends Thread
	{

		String minCluster;
		String maxCluster;
		boolean reportPerCluster;
		long minCustomerNo;
		long maxCustomerNo;

		long minDepartmentCode;
		long maxDepartmentCode;

		long minWearerNo;
		long maxWearerNo;

		int minEmployment;
		int maxEmployment;

		String minFunctionCode;
		String maxFunctionCode;

		String minGarmentDispenser;
		String maxGarmentDispenser;

		String minProductCode;
		String maxProductCode;

		String minFinishingMethodCode;
		String maxFinishingMethodCode;

		boolean showCOG;
		boolean showLOG;
		boolean inactiveWearers;
		boolean departmentLevel;
		boolean preview;
		boolean selections;
		int sortOrder;
		boolean useCustomerLanguage;
		String languageCode;
		boolean circMax;
		boolean showDetails;
		boolean showRentPrice;

		MyThread(String minCluster, String maxCluster, boolean reportPerCluster, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minWearerNo, long maxWearerNo, int minEmployment, int maxEmployment,  String minFunctionCode, String maxFunctionCode, String minGarmentDispenser, String maxGarmentDispenser, String minProductCode, String maxProductCode, String minFinishingMethodCode, String maxFinishingMethodCode, boolean showCOG, boolean showLOG, boolean inactiveWearers, boolean departmentLevel, boolean preview, boolean selections, int sortOrder, boolean useCustomerLanguage, String languageCode, boolean circMax, boolean showDetails, boolean showRentPrice) throws RemoteException
		{
			// Marked as a daemon, so a running report thread does not keep the JVM alive on its
			// own.
			setDaemon(true);
			this.minCluster = minCluster;
			this.maxCluster = maxCluster;
			this.reportPerCluster = reportPerCluster;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minEmployment = minEmployment;
			this.maxEmployment = maxEmployment;
			this.minFunctionCode = minFunctionCode;
			this.maxFunctionCode = maxFunctionCode;
			this.minGarmentDispenser = minGarmentDispenser;
			this.maxGarmentDispenser = maxGarmentDispenser;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.minFinishingMethodCode = minFinishingMethodCode;
			this.maxFinishingMethodCode = maxFinishingMethodCode;
			this.showCOG = showCOG;
			this.showLOG = showLOG;
			this.inactiveWearers = inactiveWearers;
			this.departmentLevel = departmentLevel;
			this.preview = preview;
			this.selections = selections;
			this.useCustomerLanguage = useCustomerLanguage;
			this.sortOrder = sortOrder;
			this.languageCode = languageCode;
			this.circMax = circMax;
			this.showDetails = showDetails;
			this.showRentPrice = showRentPrice;
		}

		public void run()
		{
			try
			{
				// Every parameter is passed as a string. Booleans become 'true' or 'false' and
				// numbers their decimal form, for example a wearer maximum of 999999999999.
				ReportEngineNew ren = new ReportEngineNew(reportName);

				ren.setParameter("{?PARAM_MIN_CLUSTER}",String.valueOf(minCluster));
				ren.setParameter("{?PARAM_MAX_CLUSTER}",String.valueOf(maxCluster));
				ren.setParameter("{?PARAM_PER_CLUSTER}",String.valueOf(reportPerCluster));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}",String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}",String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_EMPLOYMENT}",String.valueOf(minEmployment));
				ren.setParameter("{?PARAM_MAX_EMPLOYMENT}",String.valueOf(maxEmployment));
				ren.setParameter("{?PARAM_MIN_FUNCTION}",String.valueOf(minFunctionCode));
				ren.setParameter("{?PARAM_MAX_FUNCTION}",String.valueOf(maxFunctionCode));
				ren.setParameter("{?PARAM_MIN_DISPENSER}",String.valueOf(minGarmentDispenser));
				ren.setParameter("{?PARAM_MAX_DISPENSER}",String.valueOf(maxGarmentDispenser));
				ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(minProductCode));
				ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(maxProductCode));
				ren.setParameter("{?PARAM_MIN_FINMETHOD}",String.valueOf(minFinishingMethodCode));
				ren.setParameter("{?PARAM_MAX_FINMETHOD}",String.valueOf(maxFinishingMethodCode));
				ren.setParameter("{?PARAM_SHOW_COG}",String.valueOf(showCOG));
				ren.setParameter("{?PARAM_SHOW_LOG}",String.valueOf(showLOG));
				ren.setParameter("{?PARAM_SHOW_INACTIVE}",String.valueOf(inactiveWearers));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(useCustomerLanguage));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				// The plant name is taken from the settings when the thread runs, not from the
				// dialog.
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_FILTER_ON_CIRC_INVENTORY}",String.valueOf(circMax));
				ren.setParameter("{?PARAM_SHOW_SUMMARY}",String.valueOf(showDetails));
				ren.setParameter("{?PARAM_SHOW_RENTPRICE}",String.valueOf(showRentPrice));
				ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(sortOrder));

				// The stored record holds the business unit, the cluster flag as 1 or 0, the
				// cluster bounds and the rent-price flag. createReportParams returns the run ID,
				// which the report receives below as PARAM_REPORT_RUN_ID.
				ReportParam rp = new ReportParam(0L);
					 rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
					 rp.setNumberValue(reportPerCluster ? 1 : 0);
					 rp.setStringValue1(String.valueOf(minCluster));
					 rp.setStringValue2(String.valueOf(maxCluster));
					 rp.setStringValue(String.valueOf(showRentPrice));
				ArrayList parameters = new ArrayList();
				parameters.add(rp);

				// If storing the parameters fails, the error is reported and the report is not printed.
				long reportRunID = -1L;
				try
				{
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}

				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

				 // The dialog's preview choice decides between printing directly and showing a
				 // preview.
				 if (!preview) PrintingEngineManager.getInstance().print(ren);
				 else PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e)
			{
				// Any other failure, in the engine or while printing, is reported through
				// ExceptionHandler and ends the thread.
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Forces the customer row back to 'All' with cleared, disabled fields, then allows or blocks
	 * unticking that 'All' box according to enabled. checkCustomerSelection runs here and again
	 * inside setCustomerSelectionEnabled, so the dependent rows always end up reset.
	 */
	private void setCustomerSelEnabled(boolean enabled)
	{
		cbAllCustomers.setSelected(true);
		checkCustomerSelection();
		setCustomerSelectionEnabled(false);
		cbAllCustomers.setEnabled(enabled);
	}

	/**
	 * True when the 'All' cluster box is ticked, meaning no cluster range narrows the report.
	 */
	private boolean isClusterNotSelected()
	{
		return cbAllClusters.isSelected();
	}

	/**
	 * With all clusters, the customer 'All' box may be unticked. With a cluster range it is ticked
	 * and locked, so choosing clusters always returns the customer row to 'All'. In both cases the
	 * customer fields end up cleared.
	 */
	private void checkClusterSelection()
	{
		if (isClusterNotSelected())
		{
			setCustomerSelEnabled(true);
		}
		else
		{
			setCustomerSelEnabled(false);
			checkCustomerSelection();
		}
	}

	/**
	 * Runs on every customer or cluster change. It ticks the five customer-dependent 'All' boxes
	 * and lets them be unticked only when both customers are set and equal. It then clears and
	 * disables their fields, so any customer change discards those sub-range choices.
	 */
	public void checkCustomerSelection()
	{
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		cbAllEmployments.setSelected(true);
		cbAllWearerFunctions.setSelected(true);
		cbAllGarmentDispensers.setSelected(true);
    	// Equality here uses Customer.equals, whereas fillDefaults compares customer numbers.
    	if  (srfFromCustomer.getSelectedCustomer() != null
    		&& srfToCustomer.getSelectedCustomer() != null
    		&& srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
    	{
			cbAllDepartments.setEnabled(true);
			cbAllWearers.setEnabled(true);
			cbAllEmployments.setEnabled(true);
			cbAllWearerFunctions.setEnabled(true);
			cbAllGarmentDispensers.setEnabled(true);
    	}
    	else
    	{
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
			cbAllEmployments.setEnabled(false);
			cbAllWearerFunctions.setEnabled(false);
			cbAllGarmentDispensers.setEnabled(false);
			// When the customers differ or one is empty, both product searches get the filter
			// value -1L.
			srfFromProduct.setFilterForCustomer(-1L);
			srfToProduct.setFilterForCustomer(-1L);
    	}
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		setEmploymentSelectionEnabled(false);
		setFunctionSelectionEnabled(false);
		setGarmentDispenserSelectionEnabled(false);
    }

}
