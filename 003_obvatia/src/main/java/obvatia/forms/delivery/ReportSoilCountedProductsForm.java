/*
 * Builds a dialog of range filters and display options for a soil-counted-products report, checks
 * the chosen values when the user confirms, and passes them to a background thread that fills the
 * report's parameters and prints or previews it. The filters are chained: plant pins customers,
 * customer pins departments and filters product groups and products, and activity pins product
 * groups. A narrower range can only be opened when the wider one is set to a single value.
 * initializeMainPanel creates and wires the widgets and then applies fillDefaults. actionOk turns
 * every filter into a minimum and maximum, using fixed wide bounds when "All" is ticked, and
 * starts MyThread with those values.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every range filter follows one pattern: a from widget and a to widget paired by linkFromToField,
 * plus an All checkbox whose listener calls the matching set...SelectionEnabled method with the
 * inverse of its ticked state.
 */
public class ReportSoilCountedProductsForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for all visible texts and error messages. It has no initializer, so a value
	 * assigned while the superclass constructor runs is not reset afterwards.
	 */
	ABSResourceBundle res;

	/**
	 * Section headers; each spans a full grid row, except the last two, which share one row.
	 */
	JABSFaddingLabel lblDateSelection;


	JABSFaddingLabel lblCustomerSelection;


	JABSFaddingLabel lblProductSelections;


	JABSFaddingLabel lblShowLevels;


	JABSFaddingLabel lblMiscellaneousSelection;



	private JLabel lblFromCountDate;

	/**
	 * Start of the count-date range. Both date fields are not-null fields, and each change re-runs
	 * setSubtotalsSelectionEnabled.
	 */
	private JABSDateField dfFromCountDate;

	private JABSRedisplayDate rdFromCountDate;
	
	private JLabel lblToCountDate;

	private JABSDateField dfToCountDate;

	private JABSRedisplayDate rdToCountDate;

	/**
	 * Plant range. The selected items are cast to Plant and compared by code in actionOk.
	 */
	private JLabel lblFromPlant;
	
	private JLabel lblToPlant;
	
	private PlantComboBox cmbFromPlant;
	
	private PlantComboBox cmbToPlant;

	/**
	 * Ticked means all plants. Unticking enables the plant combos and resets them to their first
	 * and last entries.
	 */
	private JABSCheckBox cbAllPlants;
	
	/**
	 * Customer range. It can only be edited when one plant is chosen, because only
	 * checkPlantSelection enables cbAllCustomers, and only in that case.
	 */
	private JLabel lblFromCustomer;

	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblToCustomer;

	private JABSCustomerSearchField srfToCustomer;

	private JABSCheckBox cbAllCustomers;

	/**
	 * Department combos are loaded for one customer. Their All box is only enabled by
	 * checkCustomerSelection, when both customer fields hold the same customer.
	 */
	private JLabel lblFromDepartment;

	private DepartmentComboBox cmbFromDepartment;

	private JLabel lblToDepartment;

	private DepartmentComboBox cmbToDepartment;

	private JABSCheckBox cbAllDepartments;

	/**
	 * Activity range. When both combos hold the same activity, the product-group range may be
	 * opened.
	 */
	private JLabel lblFromActivity;

	private JLabel lblToActivity;
	
	private ActivityComboBox cmbFromActivity;
	
	private ActivityComboBox cmbToActivity;
	
	private JABSCheckBox cbAllActivities;

	/**
	 * Product-group range. It is reloaded per activity or per customer, and it is only editable
	 * when cbAllProductGroups has been enabled by checkActivitySelection.
	 */
	private JLabel lblFromProductGroup;

	private JLabel lblToProductGroup;
	
	private ProductGroupComboBox cmbFromProductGroup;

	private ProductGroupComboBox cmbToProductGroup;
	
	private JABSCheckBox cbAllProductGroups;

	/**
	 * Product search fields. They are independent of the activity and group ranges, but
	 * checkCustomerSelection filters them to a single customer when one is pinned.
	 */
	private JLabel lblFromProduct;

	private JLabel lblToProduct;
	
	private JABSProductSearchField srfFromProduct;
	
	private JABSProductSearchField srfToProduct;
	
	private JABSCheckBox cbAllProducts;
	
	/**
	 * Merchandise type boxes. With All ticked, both are forced on and disabled.
	 */
	private JLabel lblTypeOfMerchandise;
	
	private JABSCheckBox cbGarments;
	
	private JABSCheckBox cbNonGarments;
	
	private JABSCheckBox cbAllMerchandiseTypes;

	/**
	 * Grouping levels sent as PARAM_SHOW_* flags. The customer, department and consumption point
	 * boxes are kept nested by their listeners.
	 */
	private JABSCheckBox cbPlantLevel;
	
	private JABSCheckBox cbCustomerLevel;
	
	private JABSCheckBox cbDepartmentLevel;
	
	private JABSCheckBox cbConsumptionPointLevel;
	
	private JABSCheckBox cbProductGroupLevel;
	
	private JABSCheckBox cbSize;
	
	private JABSCheckBox cbSelections;
	
	private JABSCheckBox cbPreview;
	
	private JABSCheckBox cbPagePerCustomer;
	
	/**
	 * Options passed straight to the report. cbShowSubtotals can only be ticked for a date range
	 * longer than one day, and ticking it disables most level boxes.
	 */
	private JABSCheckBox cbShowTheoreticalWeight;
	
	private JABSCheckBox cbShowSubtotals;
	
	private JABSCheckBox cbShowAbusedQty;
	// Report file name
	private final static String reportName="SoilCountedProducts.rpt";


	/**
	 * Class Constructor <br>
	 * 	&nbsp;&nbsp;&nbsp; - creates a form for printing out Soil Counted Products Report
	
	 * @param owner - Frame
	 * @throws Exception
	 */
	public ReportSoilCountedProductsForm(Frame owner) throws Exception {

		// res is read on the next step, so it has to be loaded before super(owner) returns.
		// initializeMainPanel is the method of this class that assigns it.
		super(owner);

		// Setting the form title
		setTitle(res.getString("SoilCounted_Products"));
	}//end of ReportSoilCountedProductsForm

	
	/**
	 * Enables the per-day subtotal box only when both dates are set and the start is strictly
	 * before the end. Otherwise the box is cleared and disabled; for example, equal dates give
	 * compareTo 0 and take the else branch. It always ends with checkSubtotalsSelection, so the
	 * level boxes follow the box's final state.
	 */
	private void setSubtotalsSelectionEnabled() {

		// getDate is tested first; the SQL dates are only fetched once both fields hold a value.
		if (dfFromCountDate.getDate() != null &&
				dfToCountDate.getDate() != null) {
			Date minDeliveryDate = dfFromCountDate.getSQLDate();
			Date maxDeliveryDate = dfToCountDate.getSQLDate();
			if (minDeliveryDate.compareTo(maxDeliveryDate) < 0) {
				cbShowSubtotals.setEnabled(true);
			}
			else {
				cbShowSubtotals.setSelected(false);
				cbShowSubtotals.setEnabled(false);
			}
		}
		else {
			cbShowSubtotals.setSelected(false);
			cbShowSubtotals.setEnabled(false);
		}

		checkSubtotalsSelection(cbShowSubtotals.isSelected());
	}//end of setSubtotalsSelectionEnabled
	
	
	/**
	 * Disabling clears both plant combos and forces customers to All with the customer All box
	 * disabled, which then pushes departments back to All as well. Enabling selects the first and
	 * last plants, which is the widest range, and then lets checkPlantSelection decide whether the
	 * customer range may open.
	 */
	private void setPlantSelectionEnabled(boolean enable) {

		if (!enable) {
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllCustomers.setSelected(true);
			cbAllCustomers.setEnabled(false);
			setCustomerSelectionEnabled(false);
		}

		cmbFromPlant.setEnabled(enable);
		cmbToPlant.setEnabled(enable);
		
		if (enable) {
			cmbFromPlant.setSelectedIndex(0);
			cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);
			checkPlantSelection();
		}
	}//end of setPlantSelectionEnabled


	/**
	 * Disabling clears both customer fields and resets departments to All, with their box
	 * disabled. Enabling hands over to checkCustomerSelection, which does nothing until both
	 * fields hold a customer.
	 */
	private void setCustomerSelectionEnabled(boolean enable) {

		if (!enable) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
		}

		srfFromCustomer.setEnabled(enable);
		srfToCustomer.setEnabled(enable);

		if (enable) {
			checkCustomerSelection();
		}
	}//end of setCustomerSelectionEnabled


	/**
	 * Enabling reloads both department combos for the customer in the from field and selects the
	 * first and last entries, so a customer must be selected there. cbAllDepartments, the only
	 * caller that passes true, is only enabled inside checkCustomerSelection once both customer
	 * fields hold the same customer.
	 */
	private void setDepartmentSelectionEnabled(boolean enable) {

		if (!enable) {
			// Every call that disables departments comes with cbAllDepartments ticked, so actionOk
			// uses fixed bounds rather than these emptied selections.
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}

		cmbFromDepartment.setEnabled(enable);
		cmbToDepartment.setEnabled(enable);

		if (enable) {
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}//end of setDepartmentSelectionEnabled


	/**
	 * Enabling opens both activity combos at their first and last entries and runs
	 * checkActivitySelection. Disabling clears and locks them and forces product groups to All
	 * with their box disabled.
	 */
	private void setActivitySelectionEnabled(boolean enable) {

		if (enable) {
			cmbFromActivity.setEnabled(true);
			cmbToActivity.setEnabled(true);
			cmbFromActivity.setSelectedIndex(0);
			cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize()-1);
			checkActivitySelection();
		}
		else {
			cmbFromActivity.clearField();
			cmbToActivity.clearField();
			cmbFromActivity.setEnabled(false);
			cmbToActivity.setEnabled(false);
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(false);
			setProductGroupSelectionEnabled(false);
		}
	}//end of setActivitySelectionEnabled
	
	
	/**
	 * Disabling clears both combos and reloads them through refreshForActivity(-1). Enabling
	 * reloads both for the activity in the from combo and selects the first and last groups. The
	 * to combo reuses that activity because the group All box is only enabled when both activity
	 * combos hold the same item.
	 */
	private void setProductGroupSelectionEnabled(boolean enable) {
		
		if (!enable) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cmbFromProductGroup.refreshForActivity(-1);
			cmbToProductGroup.refreshForActivity(-1);
		}
		
		cmbFromProductGroup.setEnabled(enable);
		cmbToProductGroup.setEnabled(enable);
		
		if (enable) {
			// The selected item is cast to Activity, so the activity combo must hold an item at
			// this point.
			cmbFromProductGroup.refreshForActivity(((Activity) cmbFromActivity.getSelectedItem()).getID());
			cmbToProductGroup.refreshForActivity(((Activity) cmbFromActivity.getSelectedItem()).getID());
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
		
	}//end of setProductGroupSelectionEnabled
	
	
	/**
	 * Disabled product fields are cleared, so no stale product remains once All is ticked again.
	 */
	private void setProductSelectionEnabled(boolean enable) {
		
		if (enable) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}//end of setProductSelectionEnabled
	
	
	/**
	 * Both type boxes are ticked in either direction, so re-enabling starts with both types on and
	 * the user unticks the unwanted one. actionOk rejects the case where both end up cleared.
	 */
	private void setMerchandiseTypeSelectionEnabled(boolean enable) {
		
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbNonGarments.setEnabled(enable);
		cbGarments.setEnabled(enable);
		
	}//end of setMerchandiseTypeSelectionEnabled
	
	
	/**
	 * Resets every range to All, from plants down to products, then sets the merchandise and print
	 * options. The second setPlantSelectionEnabled call passes false again, because cbAllPlants
	 * was ticked just before it.
	 */
	private void fillDefaults() {

		cbAllPlants.setSelected(true);
		setPlantSelectionEnabled(false);
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(false);
		setDepartmentSelectionEnabled(false);
		cbAllActivities.setSelected(true);
		setActivitySelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		setPlantSelectionEnabled(!cbAllPlants.isSelected());
		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false);
		cbSelections.setSelected(true);

		// Preview
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
																											"ReportSoilCountedProducts",
																											reportName, ABSSettings.getWorkstationSettings());
		// A null configuration means preview is on by default; otherwise the stored preview flag
		// is used.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

		cbPagePerCustomer.setSelected(false);
		
		// Evaluated last, against the current date fields. If either date is empty, the subtotal
		// box ends cleared and disabled.
		setSubtotalsSelectionEnabled();
	}//end of fillDefaults



	/**
	 * Initializes the form panel.
	 */
	public void initializeMainPanel() throws Exception {

		// Setting the language pack
		res = ABSResourceBundle.getBundle("ReportSoilCountedProductsForm_Res");

		// Every widget is created and wired before the layout is built. fillDefaults runs only at
		// the end because its cascading setters use widgets from every section.
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("Date_Selection"));
		
		lblFromCountDate = new JLabel();
		lblFromCountDate.setText(res.getString("From_Count_Date"));

		dfFromCountDate = new JABSDateField();
		dfFromCountDate.setNotNull(true);
		// Each change to either date re-checks whether per-day subtotals are possible.
		dfFromCountDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				setSubtotalsSelectionEnabled();
			}//end of dateChanged
		});

		rdFromCountDate = new JABSRedisplayDate();
		rdFromCountDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromCountDate.setRedisplayFor(dfFromCountDate);

		lblToCountDate = new JLabel();
		lblToCountDate.setText(res.getString("to"));

		dfToCountDate = new JABSDateField();
		dfToCountDate.setNotNull(true);
		dfToCountDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				setSubtotalsSelectionEnabled();
			}//end of dateChanged
		});

		rdToCountDate = new JABSRedisplayDate();
		rdToCountDate.setRedisplayFor(dfToCountDate);
		rdToCountDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("From_Plant"));

		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refreshForSystemUser(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either plant re-runs checkPlantSelection, which resets the customer range.
		cmbFromPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}//end of actionPerformed
		});
		
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("to"));

		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}//end of actionPerformed
		});

		linkFromToField(cmbFromPlant, cmbToPlant);

		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("All"));
		// Unticking All opens the plant range; ticking it closes the plant range and everything
		// that depends on it.
		cbAllPlants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}//end of actionPerformed
		});
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("Customer_Selection"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// Toggling the customer All box also removes the customer filter from both product fields,
		// using -1, the same value checkCustomerSelection uses when two different customers are
		// chosen.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				srfFromProduct.setFilterForCustomer(-1);
				srfToProduct.setFilterForCustomer(-1);
			}//end of actionPerformed
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		// The department range follows its All box directly. The box itself only becomes editable
		// for a single customer.
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}//end of actionPerformed
		});
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));
		
		lblFromActivity = new JLabel();
		lblFromActivity.setText(res.getString("From_Activity"));

		cmbFromActivity = ActivityComboBox.createComboBox();
		cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromActivity.setNotNull(true);
		// Either activity change re-runs checkActivitySelection, which resets product groups to
		// All.
		cmbFromActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkActivitySelection();
			}
		});

		lblToActivity = new JLabel();
		lblToActivity.setText(res.getString("to"));

		cmbToActivity = ActivityComboBox.createComboBox();
		cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToActivity.setNotNull(true);
		cmbToActivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkActivitySelection();
			}
		});

		cbAllActivities = new JABSCheckBox();
		cbAllActivities.setText(res.getString("All"));
		cbAllActivities.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setActivitySelectionEnabled(!cbAllActivities.isSelected());
			}//end of actionPerformed
		});
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("From_Product_Group"));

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
		// Unticking opens the group range for the activity in the from combo.
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}//end of actionPerformed
		});
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}//end of actionPerformed
		});
		
		
		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("Type_of_merchandise"));

		cbGarments = new JABSCheckBox();
		cbGarments.setText(res.getString("Garments"));

		cbNonGarments = new JABSCheckBox();
		cbNonGarments.setText(res.getString("Non_Garments"));

		cbAllMerchandiseTypes = new JABSCheckBox();
		cbAllMerchandiseTypes.setText(res.getString("All"));
		cbAllMerchandiseTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
			}//end of actionPerformed
		});
		
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("Show_Levels"));
		
		cbPlantLevel = new JABSCheckBox();
		cbPlantLevel.setText(res.getString("cbShowPlant_Text"));

		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("Customer"));
		// Unticking the customer level also clears the department and consumption point levels,
		// because they only make sense below a customer.
		cbCustomerLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!cbCustomerLevel.isSelected()) {
					cbDepartmentLevel.setSelected(false);
					cbConsumptionPointLevel.setSelected(false);
				}
			}
		});
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Department"));
		// The department level implies the customer level; unticking it also drops the consumption
		// point level.
		cbDepartmentLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbDepartmentLevel.isSelected()) {
					cbCustomerLevel.setSelected(true);
				}
				else {
					cbConsumptionPointLevel.setSelected(false);
				}
			}
		});
		
		cbConsumptionPointLevel = new JABSCheckBox();
		cbConsumptionPointLevel.setText(res.getString("Consumption_Point"));
		// Consumption point implies both levels above it. For example, ticking only this box
		// leaves customer, department and consumption point all ticked.
		cbConsumptionPointLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbConsumptionPointLevel.isSelected()) {
					cbDepartmentLevel.setSelected(true);
					cbCustomerLevel.setSelected(true);
				}
			}
		});
		
		cbProductGroupLevel = new JABSCheckBox();
		cbProductGroupLevel.setText(res.getString("Product_Group"));
		
		cbSize = new JABSCheckBox();
		cbSize.setText(res.getString("Size"));
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));
		
		cbShowTheoreticalWeight = new JABSCheckBox();
		cbShowTheoreticalWeight.setText(res.getString("Show_theoretical"));
				
		cbShowSubtotals = new JABSCheckBox();
		cbShowSubtotals.setText(res.getString("Show_Subtotals_per_count_day"));
		// The listener passes the box's new state, so ticking locks and clears the level boxes,
		// and unticking unlocks them.
		cbShowSubtotals.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkSubtotalsSelection(cbShowSubtotals.isSelected());
			}//end of actionPerformed
		});
		
		cbShowAbusedQty = new JABSCheckBox();
		cbShowAbusedQty.setText(res.getString("Show_Abused_Qty"));
		
		// line holds the current grid row. A call written with line++ places the last component of
		// its row. Range rows put the label in column 1, the from field from column 2, "to" in
		// column 5, the to field from column 6 and the All box in column 9. The final block pairs
		// each level box on the left with a miscellaneous option on the right.
		mainPanel = new ABSGridBagPanel();
		int line = 1;
		mainPanel.addFilledComponent(lblDateSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromCountDate, line, 1);
		mainPanel.addComponent(dfFromCountDate, line, 2, 1, 1);
		mainPanel.addComponent(rdFromCountDate, line, 3, 2, 1);		
		mainPanel.addComponent(lblToCountDate, line, 5, 1, 1);
		mainPanel.addComponent(dfToCountDate, line, 6, 1, 1);
		mainPanel.addComponent(rdToCountDate, line++, 7, 2, 1);
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromPlant, line, 1);
		mainPanel.addComponent(cmbFromPlant, line, 2, 3, 1);
		mainPanel.addComponent(lblToPlant, line, 5);
		mainPanel.addComponent(cmbToPlant, line, 6, 3, 1);
		mainPanel.addComponent(cbAllPlants, line++, 9, 1, 1);
		mainPanel.addComponent(lblFromCustomer, line, 1);
		mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, line, 5);
		mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, line++, 9);
		mainPanel.addComponent(lblFromDepartment, line, 1);
		mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, line, 5);
		mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, line++, 9);
		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromActivity, line, 1);
		mainPanel.addComponent(cmbFromActivity, line, 2, 3, 1);
		mainPanel.addComponent(lblToActivity, line, 5);
		mainPanel.addComponent(cmbToActivity, line, 6, 3, 1);
		mainPanel.addComponent(cbAllActivities, line++, 9);
		mainPanel.addComponent(lblFromProductGroup, line, 1);
		mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, line, 5);
		mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, line++, 9);
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, line, 5);
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, line++, 9);
		mainPanel.addComponent(lblTypeOfMerchandise, line, 1);
		mainPanel.addComponent(cbGarments, line, 2, 1, 1);
		mainPanel.addComponent(cbNonGarments, line, 3, 1, 1);
		mainPanel.addComponent(cbAllMerchandiseTypes, line++, 9);		
		mainPanel.addFilledComponent(lblShowLevels, line, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 6, 4, 1, 2);		
		mainPanel.addComponent(cbPlantLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);		
		mainPanel.addComponent(cbCustomerLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(cbDepartmentLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbPagePerCustomer, line++, 6, 3, 1);
		mainPanel.addComponent(cbConsumptionPointLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbShowTheoreticalWeight, line++, 6, 3, 1);
		mainPanel.addComponent(cbProductGroupLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbShowSubtotals, line++, 6, 3, 1);
		mainPanel.addComponent(cbSize, line, 1, 2, 1);
		mainPanel.addComponent(cbShowAbusedQty, line++, 6, 3, 1);

		// Applied last, after all listeners exist. The cascades it starts also fire the same
		// setters the listeners use, so the widgets start in a consistent state.
		fillDefaults();
	}// end of initializeMainPanel


	/**
	 * Action OK.<br>&nbsp;&nbsp;&nbsp; validates the selections and starts the report thread
	 */
	public boolean actionOk() {

		// Each filter is checked in screen order. The first problem shows an error dialog and
		// returns false without starting the report.
		Date minDeliveryDate = null;
		Date maxDeliveryDate = null;

		// Minimum Count Date
		if (dfFromCountDate.getDate() == null) {
			JOptionPane
					.showMessageDialog(this, res.getString("Minimum_Count_Date"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else {
			minDeliveryDate = dfFromCountDate.getSQLDate();
		}
		
		// Maximum Count Date
		if (dfToCountDate.getDate() == null) {
			JOptionPane
					.showMessageDialog(this, res.getString("Maximum_Count_date"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else {
			maxDeliveryDate = dfToCountDate.getSQLDate();
		}
		// Equal dates pass here; only a start after the end is rejected. Per-day subtotals, by
		// contrast, need a strictly earlier start.
		if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) {
			JOptionPane
					.showMessageDialog(this, res.getString("Minimum_Count_Date1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String minPlant;
		String maxPlant;
		
		// With a range chosen, plant codes are compared as strings; for example, "B01" to "A05"
		// gives compareTo > 0 and is rejected. With All ticked, the fixed range " " to "ZZZZZZ" is
		// passed instead.
		if (!cbAllPlants.isSelected()) {
			// Minimum Plant
			if (cmbFromPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Plant"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();	
			}// end of else

			// Maximum Plant
			if (cmbToPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Plant"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();					
			}// end of else
			if (minPlant.compareTo(maxPlant) > 0) {
				JOptionPane
						.showMessageDialog(this, res.getString("msgMaximum_Plant1"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}
		
		long minCustomerNo;
		long maxCustomerNo;
		
		// Customers are compared by number, not code. With All ticked, the range becomes 0 to
		// 999999999999.
		if (!cbAllCustomers.isSelected()) {
			// Minimum Customer No
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			}// end of else

			// Maximum Customer No
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			}// end of else
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane
						.showMessageDialog(this, res.getString("Maximum_customer1"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		long minDepartmentCode;
		long maxDepartmentCode;
		
		// Departments are compared by number. With All ticked, 0 to 999999 is sent.
		if (!cbAllDepartments.isSelected()) {
			// Minimum Department
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			}// end of else
			// Maximum Department
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			}// end of else
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane
						.showMessageDialog(this, res.getString("Maximum_Department1"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		
		String minActivityCode;
		String maxActivityCode;
		
		// Activity codes are compared as strings, like plants, and use the same fixed bounds when
		// All is ticked.
		if (!cbAllActivities.isSelected()) {
			// Minimum Activity
			if (cmbFromActivity.getSelectedItem() == null) {
				JOptionPane
						.showMessageDialog(this, res.getString("Minimum_Activity"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minActivityCode = ((Activity)cmbFromActivity.getSelectedItem()).getCode();
			}// end of else

			// Maximum Activity
			if (cmbToActivity.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxActivityCode = ((Activity)cmbToActivity.getSelectedItem()).getCode();					
			}// end of else
			if (minActivityCode.compareTo(maxActivityCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minActivityCode = " ";
			maxActivityCode = "ZZZZZZ";
		}
		
		String minProductGroup;
		String maxProductGroup;
		
		// Product-group codes follow the same string comparison and fixed bounds as activities.
		if (!cbAllProductGroups.isSelected()) {
			// Minimum Product Group
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			}// end of else

			// Maximum Product Group
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();					
			}// end of else
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		String minProduct;
		String maxProduct;
		
		// Product codes are compared as strings. Their fixed upper bound is twelve Z characters,
		// longer than the six used for the other codes.
		if (!cbAllProducts.isSelected()) {
			// Minimum Product
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane
						.showMessageDialog(this, res.getString("Minimum_Product"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			}// end of else

			// Maximum Product
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
			else {
				maxProduct = srfToProduct.getSelectedProduct().getCode();					
			}// end of else
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}// end of if
		}// end of if
		else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		boolean type_Garments;
		boolean type_NonGarments;
		
		// With All ticked, both types are sent. Otherwise at least one must be ticked, which
		// guarantees the thread builds a non-empty type list.
		if (!cbAllMerchandiseTypes.isSelected()) {
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			if (!type_Garments && !type_NonGarments) {
				JOptionPane.showMessageDialog(this, res.getString("At_least_one"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			type_Garments = true;
			type_NonGarments = true;
		}
		
		// Level and option flags are read as they are; their consistency is kept by the listeners,
		// not checked here.
		boolean plantlevel = cbPlantLevel.isSelected();
		boolean customerlevel = cbCustomerLevel.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean consumptionPointLevel = cbConsumptionPointLevel.isSelected();
		boolean productGroupLevel = cbProductGroupLevel.isSelected();
		boolean size = cbSize.isSelected();		
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean pagePerCustomer = cbPagePerCustomer.isSelected();
		boolean showTheoreticalWeight = cbShowTheoreticalWeight.isSelected();
		boolean showSubtotals = cbShowSubtotals.isSelected();
		boolean showAbused = cbShowAbusedQty.isSelected();
		
		
		// Getting the language code=====================
		Language language = null;		
		// Uses the session language if it translates descriptions; otherwise it uses the language
		// of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}//end if
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}//end else
		// Reloads the language through the customer manager. If that fails, the catch keeps the
		// object picked above, so languageCode still comes from it.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch (Exception e) {
			// the language already known is used
		}
		String languageCode = language.getCode();
		//=======================================================

		//	Prepares and launches Thread responsible for do the work
		try {
			// The thread receives every value up front and never reads the widgets. start returns
			// at once, so true means the report was launched, not that it was printed.
			new MyThread(minDeliveryDate,
					maxDeliveryDate,
					minPlant, maxPlant,
					minCustomerNo,
					maxCustomerNo,
					minDepartmentCode,
					maxDepartmentCode,
					minActivityCode,
					maxActivityCode,
					minProductGroup,
					maxProductGroup,
					minProduct,
					maxProduct,
					type_Garments,
					type_NonGarments,
					plantlevel,
					customerlevel,
					departmentLevel,
					consumptionPointLevel,
					productGroupLevel,
					size,
					selections,
					preview,
					pagePerCustomer,
					showTheoreticalWeight,
					showSubtotals,
					showAbused,
					languageCode).start();

			return true;
		}
		catch (Exception e){
			// Only a failure to create or start the thread gets here. Errors during printing are
			// handled inside run.
			ExceptionHandler.handle(e);
			return false;
		}
	}// end of actionOk()


	/**
	 * Returns early until both combos hold an item. Both branches reset product groups to All and
	 * disable their fields. The only difference is that the group All box becomes editable when
	 * the two activities are equal, which lets the user narrow groups within that one activity.
	 */
	public void checkActivitySelection() {
		
		if (cmbFromActivity.getSelectedItem() == null || cmbToActivity.getSelectedItem() == null) {
			return;
		}
		
		if (cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem())) {
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(true);
			setProductGroupSelectionEnabled(false);
		}
		else {
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(false);
			setProductGroupSelectionEnabled(false);
		}
	}//end of checkActivitySelection
	
	
	/**
	 * Returns early until both plants are chosen. Every plant change resets customers to All and
	 * disables the customer fields. When both combos hold the same plant, the customer All box
	 * becomes editable and both customer searches are filtered by that plant's ID.
	 */
	public void checkPlantSelection() {
		
		if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
			return;
		}
		cbAllCustomers.setSelected(true);
		
		if (cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())) {
			cbAllCustomers.setEnabled(true);
			srfFromCustomer.setFilterForProcessedDefaultPlantIDFromBU(((Plant) cmbFromPlant.getSelectedItem()).getID());
			srfToCustomer.setFilterForProcessedDefaultPlantIDFromBU(((Plant) cmbFromPlant.getSelectedItem()).getID());			
		}
		else {
			cbAllCustomers.setEnabled(false);
		}
		setCustomerSelectionEnabled(false);
	}//end of checkPlantSelection
	
	
	/**
	 * Per-day subtotals exclude the plant, department, consumption point, product group and size
	 * levels: ticking disables and clears them, while unticking only re-enables them without
	 * restoring earlier ticks. The customer level box is never touched here.
	 */
	public void checkSubtotalsSelection(boolean selected) {
		
		cbPlantLevel.setEnabled(!selected);
		cbDepartmentLevel.setEnabled(!selected);
		cbConsumptionPointLevel.setEnabled(!selected);
		cbProductGroupLevel.setEnabled(!selected);
		cbSize.setEnabled(!selected);
		if (selected) {
			cbPlantLevel.setSelected(false);
			cbDepartmentLevel.setSelected(false);
			cbConsumptionPointLevel.setSelected(false);
			cbProductGroupLevel.setSelected(false);
			cbSize.setSelected(false);
		}
	}//end of checkSubtotalsSelection
	
	
	/**
	 * Returns early until both customers are chosen. Departments always go back to All with their
	 * fields disabled. For the same customer, the department All box becomes editable, the group
	 * combos reload for that customer and both product searches filter by its ID. For different
	 * customers, the groups reload unfiltered and the product filter is reset to -1.
	 */
	public void checkCustomerSelection() {
		
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
			return;
		}
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
			cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
			srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
		}
		else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cmbFromProductGroup.refresh();
			cmbToProductGroup.refresh();
			srfFromProduct.setFilterForCustomer(-1);
			srfToProduct.setFilterForCustomer(-1);
		}
	}//end of checkCustomerSelection

	
	/**
	 * Thread that fills the report parameters and prints or previews the report.
	 */
	private class MyThread extends Thread {

		/**
		 * Validated filters and options, set once in the constructor and only read in run.
		 */
		Date minCountDate;
		Date maxCountDate;
		String minPlant; 
		String maxPlant;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		String minActivityCode; 
		String maxActivityCode;
		String minProductGroup; 
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		boolean type_Garments;
		boolean type_NonGarments;
		boolean plantlevel;
		boolean customerlevel;
		boolean departmentLevel;
		boolean consumptionPointLevel;
		boolean productGroupLevel;
		boolean size;
		boolean selections;
		boolean preview;
		boolean pagePerCustomer;
		boolean showTheoreticalWeight;
		boolean showSubtotals;
		boolean showAbused;
		String languageCode;
		
		
		/**
		 * setDaemon has to be called before start, which actionOk calls after construction. As a
		 * daemon, this thread does not keep the JVM alive on its own.
		 */
		MyThread( Date minCountDate,
				Date maxCountDate,
				String minPlant, String maxPlant,
				long minCustomerNo,
				long maxCustomerNo,
				long minDepartmentCode,
				long maxDepartmentCode,
				String minActivityCode,
				String maxActivityCode,
				String minProductGroup,
				String maxProductGroup,
				String minProduct,
				String maxProduct,
				boolean type_Garments,
				boolean type_NonGarments,
				boolean plantlevel,
				boolean customerlevel,
				boolean departmentLevel,
				boolean consumptionPointLevel,
				boolean productGroupLevel,
				boolean size,
				boolean selections,
				boolean preview,
				boolean pagePerCustomer,
				boolean showTheoreticalWeight,
				boolean showSubtotals,
				boolean showAbused,
				String languageCode) throws RemoteException {

			// Sets thread as Daemon type
			setDaemon(true);

			// Sets local variables
			this.minCountDate=minCountDate;
			this.maxCountDate=maxCountDate;
			this.minPlant=minPlant;
			this.maxPlant=maxPlant;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minDepartmentCode=minDepartmentCode;
			this.maxDepartmentCode=maxDepartmentCode;
			this.minActivityCode=minActivityCode;
			this.maxActivityCode=maxActivityCode;
			this.minProductGroup=minProductGroup;
			this.maxProductGroup=maxProductGroup;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;
			this.type_Garments=type_Garments;
			this.type_NonGarments=type_NonGarments;
			this.plantlevel=plantlevel;
			this.customerlevel=customerlevel;
			this.departmentLevel=departmentLevel;
			this.consumptionPointLevel=consumptionPointLevel;
			this.productGroupLevel=productGroupLevel;
			this.size=size;
			this.selections=selections;
			this.preview=preview;
			this.pagePerCustomer=pagePerCustomer;
			this.showTheoreticalWeight=showTheoreticalWeight;
			this.showSubtotals=showSubtotals;
			this.showAbused=showAbused;
			this.languageCode=languageCode;
			
		}// end of constructor MyThread


		/**
		 * Main part. The specific for this kind of print is resolved in here.
		 *
		 */
		public void run(){

  		// Builds a ReportEngineNew for reportName, sets every parameter by name and hands it to
  		// PrintingEngineManager. Any exception ends the run and goes to ExceptionHandler.
  		try{
		  	// Creates ReportEngine and assign paramaters
       		ReportEngineNew ren = new ReportEngineNew(reportName);

       		
       		// String.valueOf on java.sql.Date gives its yyyy-mm-dd text. Numbers and booleans also
       		// go through String.valueOf, so flags arrive as "true" or "false".
       		ren.setParameter("{?PARAM_MIN_DELIVERYDATE}",String.valueOf(minCountDate));
       		ren.setParameter("{?PARAM_MAX_DELIVERYDATE}",String.valueOf(maxCountDate));
       		ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
       		ren.setParameter("{?PARAM_MAX_PLANT}",String.valueOf(maxPlant));
       		ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
       		ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
       		ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
       		ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
       		ren.setParameter("{?PARAM_MIN_ACTIVITY}",minActivityCode);
       		ren.setParameter("{?PARAM_MAX_ACTIVITY}",maxActivityCode);
       		ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",minProductGroup);
       		ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",maxProductGroup);
       		ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
       		ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
       		// The report gets both types, comma separated, when both flags are true.
       		String types = "";
       		// Both flags give ",2,1", and substring(1) yields "2,1"; garments alone gives "2".
       		// actionOk guarantees at least one flag is true, so types is never empty here.
       		if (type_Garments) {
       			types += ",2";
       		}
       		if (type_NonGarments) {
       			types += ",1";
       		}
       		ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
       		
       		ren.setParameter("{?PARAM_SHOW_PLANTS}",String.valueOf(plantlevel));
       		ren.setParameter("{?PARAM_SHOW_CUSTOMERS}",String.valueOf(customerlevel));
       		ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(departmentLevel));
       		ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",String.valueOf(consumptionPointLevel));
       		ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}",String.valueOf(productGroupLevel));
       		ren.setParameter("{?PARAM_SHOW_SIZE}",String.valueOf(size));
       		ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
       		ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",String.valueOf(pagePerCustomer));
       		ren.setParameter("{?PARAM_SHOW_THEORETICAL_WEIGHT}",String.valueOf(showTheoreticalWeight));
       		// The per-day subtotal option is sent under the SHOW_DAYS parameter name.
       		ren.setParameter("{?PARAM_SHOW_DAYS}",String.valueOf(showSubtotals));
       		ren.setParameter("{?PARAM_SHOW_ABUSED}",String.valueOf(showAbused));
       		ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
       		// Plant name and business unit ID are read from the current settings when the thread
       		// runs, not from the form's filters.
       		ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
       		ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
       		
     			// Adds parameters in database for possible future reuse
  			ArrayList params = new ArrayList();
  			// Stays -1 if createReportParams throws. The error is reported and the report still
  			// runs with that ID.
  			long reportRunID = -1;
  			try {
  				reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
  			}
  			catch (Exception e) {
  				ExceptionHandler.handle(e);
  			}
  			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
  			
  			
       		// Calls the print process (ReportEngine/PrintingEngineManager)
       		if (!preview){
	       	    	// Without preview, the report goes straight to print; otherwise printPreview
	       	    	// opens it for viewing first.
	       	    	PrintingEngineManager.getInstance().print(ren);
       		}//end of if
       		else {
						PrintingEngineManager.getInstance().printPreview(ren);
       		}//end of else
       		
  		}//end of try
			catch(Exception e) {
				ExceptionHandler.handle(e);
			}//end of catch
		}// end of run
	}// end of class MyThread
}// end of class ReportSoilCountedProductsForm
