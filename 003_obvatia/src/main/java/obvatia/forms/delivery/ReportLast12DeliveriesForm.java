/*
 * Collects the selection criteria for a delivery report that covers twelve weeks for one customer,
 * then launches it in the background. initializeMainPanel builds the widgets, wires their
 * listeners and ends with fillDefaults. Each "All" checkbox turns its from/to pair on or off
 * through a set...SelectionEnabled helper. Choosing a customer reloads the departments and product
 * groups, and the department choice in turn decides whether distribution points may be narrowed.
 * actionOk validates the form and works out the week window and range bounds. It then hands
 * everything to MyThread, which stores the parameters on the application server and prints or
 * previews the report with the returned run id.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the report file named by reportName. Its subclass hooks,
 * initializeMainPanel and actionOk, do the building and the submitting.
 */
public class ReportLast12DeliveriesForm extends ABSReportFormSelectionDialog
{

	/**
	 * Resource bundle for every label and message. It is assigned in initializeMainPanel, so code
	 * that reads it must run after that method.
	 */
	ABSResourceBundle res;

	/**
	 * Section header labels placed above each group of fields.
	 */
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblYear;
	private JABSSpinField sfYear;

	private JLabel lblWeek;
	private JABSSpinField sfWeek;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	private JLabel lblTypeOfMerchandise;
	private JABSCheckBox cbGarments;
	private JABSCheckBox cbNonGarments;
	private JABSCheckBox cbEmblems;
	private JABSCheckBox cbSales;
	private JABSCheckBox cbResidentialItems;
	private JABSCheckBox cbAllMerchandiseTypes;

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

	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbDistributionLevel;
	private JABSCheckBox cbSizeLevel;

	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Only minCustomer is read here: fillDefaults checks it to decide whether "All departments"
	 * starts enabled.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * The same name is used to look up the saved print configuration in fillDefaults and to open
	 * the report in MyThread.run.
	 */
	private static final String reportName = "Last12Weeks.rpt";

	/**
	 * The title comes from res, so the bundle must already be loaded when this line runs.
	 */
	public ReportLast12DeliveriesForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleLast12DeliveriesReport"));
	}

	/**
	 * Every type box is ticked whether enabling or disabling. Unticking "All" therefore starts
	 * from the full set, and re-ticking it leaves the boxes agreeing with the all-types values
	 * that actionOk uses.
	 */
	private void setMerchandiseTypeSelectionEnabled(boolean enabled)
	{
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbEmblems.setSelected(true);
		cbSales.setSelected(true);
		cbResidentialItems.setSelected(true);

		cbNonGarments.setEnabled(enabled);
		cbGarments.setEnabled(enabled);
		cbEmblems.setEnabled(enabled);
		cbSales.setEnabled(enabled);
		cbResidentialItems.setEnabled(enabled);
	}

	/**
	 * Puts the form into its starting state: last week, every range set to "All" and locked, and
	 * preview taken from the saved print setup. It needs every component from initializeMainPanel
	 * to exist.
	 */
	private void fillDefaults()
	{

		// Today minus one week, so the default period ends with the most recent completed week
		// rather than the current one.
		java.sql.Date d2 = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		d2 = ABSUtil.getDatePlusWeeks(d2, -1);

		// The year comes from ABSUtil's week-year helper rather than the calendar year, so the
		// year and week fields name the same week around New Year.
		sfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
		sfWeek.setIntValue(ABSUtil.getWeekNumber(d2));

		// Departments can only be narrowed once a customer is known, so the checkbox stays
		// disabled until then.
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(minCustomer != null);
		setDepartmentSelectionEnabled(false);

		// Distribution points stay locked until one single department is chosen (see
		// checkDepartmentSelection).
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);

		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false);

		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		// Both finishing method lists are reloaded before being cleared and disabled. Later
		// enabling can then select their first and last entries.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();

		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);

		cbSelections.setSelected(true);

		// If this workstation has a saved print configuration for this form and report, its
		// preview flag is reused; with none, preview is on by default.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportLast12Deliveries", reportName,
				ABSSettings.getWorkstationSettings());

		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	/**
	 * Disabling clears both combos, so no stale range lingers behind "All". Enabling preselects
	 * the first and last list entries, so the initial range spans the whole list.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}

		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);

		if (enabled)
		{
			cmbFromProductGroup.setSelectedIndex(0);
			// The last index of the model marks the upper end of the range.
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern as the other range helpers, except search fields have no list to preselect, so
	 * enabling just unlocks them for typing.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if (enabled)
		{
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	/**
	 * Mirrors setProductGroupSelectionEnabled: clear on disable, first-to-last range on enable.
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
	 * Distribution points depend on both customer and department, so enabling loads them only when
	 * both are present. Otherwise the combos are unlocked but stay as they are.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled)
	{
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);

		// Clearing the selection on disable means actionOk never reads an old point while "All" is
		// ticked.
		if (!enabled)
		{
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}

		if (enabled)
		{
			// No customer yet: nothing can be loaded, so the combos are left enabled but
			// unrefreshed.
			if (srfFromCustomer.getSelectedCustomer() == null)
				return;

			if ((cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null))
				return;

			// The list is loaded by customer number together with the from-department's number,
			// then the first entry is taken as the lower bound.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
					((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);

			// The upper combo is loaded from the same customer and from-department, then its last
			// entry becomes the upper bound.
			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
					((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
		}
	}

	/**
	 * Disabling clears both department selections. Enabling reloads the lists for the chosen
	 * customer's ID and spans them first-to-last.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}

		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (enabled)
		{
			// Without a customer there is nothing to load, so the combos are only unlocked.
			if (srfFromCustomer.getSelectedCustomer() == null)
				return;

			// Departments are looked up by customer ID, while distribution points use the customer
			// number.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);

			// The new department pair decides whether distribution points may be narrowed, so that
			// state is recomputed right away.
			checkDepartmentSelection();

		}
	}

	/**
	 * Builds every field, attaches the listeners that couple the ranges, lays the form out section
	 * by section and finally applies the defaults. The defaults call must come last because
	 * fillDefaults touches nearly every component created here.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		// Loaded first: every label and checkbox text below reads from this bundle.
		res = ABSResourceBundle.getBundle("ReportLast12DeliveriesForm_Res");

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		sfYear = new JABSSpinField();
		// Year is bounded and required; actionOk still treats a value of 0 as empty.
		sfYear.setMinMaxValues(1980, 2099);
		sfYear.setNotNull(true);
		lblYear.setLabelFor(sfYear);

		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));
		sfWeek = new JABSSpinField();
		// 53 allows for years that have a 53rd week.
		sfWeek.setMinMaxValues(1, 53);
		sfWeek.setNotNull(true);
		lblWeek.setLabelFor(sfWeek);

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A new customer cascades into department, distribution point and product resets via
		// checkCustomerSelection.
		srfFromCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both department combos share one listener body, so changing either end re-evaluates
		// whether distribution points may be narrowed.
		cmbFromDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToCustomer_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		// The enabled state is the inverse of the checkbox: ticked "All" locks the pair.
		cbAllDepartments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToCustomer_Text"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		cbAllDistributionPoints.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));

		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
		cbNonGarments = new JABSCheckBox();
		cbNonGarments.setText(res.getString("cbNonGarments_Text"));
		cbGarments = new JABSCheckBox();
		cbGarments.setText(res.getString("cbGarments_Text"));
		cbSales = new JABSCheckBox();
		cbSales.setText(res.getString("cbSales_Text"));
		cbEmblems = new JABSCheckBox();
		cbEmblems.setText(res.getString("cbEmblems_Text"));
		cbResidentialItems = new JABSCheckBox();
		cbResidentialItems.setText(res.getString("ResidentialItems"));
		cbAllMerchandiseTypes = new JABSCheckBox();
		cbAllMerchandiseTypes.setText(res.getString("lblAll"));
		// Unticking "All" unlocks the five type boxes, all ticked to begin with.
		cbAllMerchandiseTypes.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
			}
		});

		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		// Created without a customer; checkCustomerSelection later reloads the lists for the
		// chosen customer.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblToCustomer_Text"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		// The five codes here are the same ones MyThread.run sends as the type-of-merchandise
		// parameter.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToCustomer_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both finishing method combos are marked not-null, in the same way as the year and week
		// fields.
		cmbFromFinishingMethod.setNotNull(true);

		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblToCustomer_Text"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);

		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});

		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		// Unticking department level also clears distribution level, because distribution is shown
		// only beneath departments.
		cbDepartmentLevel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbDepartmentLevel.isSelected() == false)
				{
					cbDistributionLevel.setSelected(false);
				}
			}
		});
		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
		// Ticking distribution level forces department level on, so distribution level is never
		// ticked alone.
		cbDistributionLevel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbDistributionLevel.isSelected())
				{
					cbDepartmentLevel.setSelected(true);
				}
			}
		});
		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// Rows go top to bottom: date, customer, products, then levels beside miscellaneous
		// options. Each range row puts its "All" checkbox in the last column.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblYear, 2, 1);
		mainPanel.addComponent(sfYear, 2, 2, 1, 1);
		mainPanel.addComponent(lblWeek, 2, 3);
		mainPanel.addComponent(sfWeek, 2, 4, 1, 1);

		mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblFromDepartment, 5, 1);
		mainPanel.addComponent(cmbFromDepartment, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 5, 5);
		mainPanel.addComponent(cmbToDepartment, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 5, 9, 1, 1);
		mainPanel.addComponent(lblFromDistributionPoint, 6, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, 6, 2, 3, 1);
		mainPanel.addComponent(lblToDistributionPoint, 6, 5);
		mainPanel.addComponent(cmbToDistributionPoint, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllDistributionPoints, 6, 9, 1, 1);

		mainPanel.addFilledComponent(lblProductSelections, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblTypeOfMerchandise, 8, 1);
		mainPanel.addComponent(cbNonGarments, 8, 2, 1, 1);
		mainPanel.addComponent(cbGarments, 8, 3, 1, 1);
		mainPanel.addComponent(cbSales, 8, 4, 1, 1);
		mainPanel.addComponent(cbEmblems, 8, 6, 1, 1);
		mainPanel.addComponent(cbResidentialItems, 8, 7, 1, 1);
		mainPanel.addComponent(cbAllMerchandiseTypes, 8, 9, 1, 1);
		mainPanel.addComponent(lblFromProductGroup, 9, 1);
		mainPanel.addComponent(cmbFromProductGroup, 9, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 9, 5);
		mainPanel.addComponent(cmbToProductGroup, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, 9, 9, 1, 1);
		mainPanel.addComponent(lblFromProduct, 10, 1);
		mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 10, 5);
		mainPanel.addComponent(srfToProduct, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);
		mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, 11, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, 11, 5);
		mainPanel.addComponent(cmbToFinishingMethod, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, 11, 9, 1, 1);

		mainPanel.addFilledComponent(lblShowLevels, 12, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 6, 4, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbDepartmentLevel, 13, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 13, 6, 2, 1);
		mainPanel.addComponent(cbDistributionLevel, 14, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 14, 6, 2, 1);
		mainPanel.addComponent(cbSizeLevel, 15, 1, 2, 1);

		// Runs only after every component exists and is placed.
		fillDefaults();
	}

	/**
	 * Validates the form in order: week, customer, each range, merchandise types. It stops with an
	 * error dialog and returns false at the first problem. On success it turns the UI state into
	 * report bounds, resolves the language code and starts MyThread, returning true once the
	 * thread has started. The report itself then runs asynchronously.
	 */
	@Override
	public boolean actionOk()
	{
		int minYear, maxYear, minWeek, maxWeek, weeksInYear;
		Date minDate, maxDate;
		int dow;

		long minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo;

		String minProductGroup, maxProductGroup, minProduct, maxProduct, minFinishingMethod, maxFinishingMethod;

		boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;

		boolean departmentLevel, distributionLevel, showSizeLevel, selections, preview;
		boolean pgBreak = true;

		String languageCode;

		// Get date selection
		// Year + week number
		maxYear = sfYear.getIntValue();
		// getIntValue yields 0 for an empty field, so 0 means nothing was entered.
		if (maxYear == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYear_should_be_filled"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxWeek = sfWeek.getIntValue();
		if (maxWeek == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgWeek_should_be_filled"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// We may need to go 1 year back in order to meet a 12 week range
		if ((maxWeek - 12) >= 0)
		{
			// From week 12 on, the window stays in one year. Example: maxWeek 20 gives minWeek 9,
			// and weeks 9 to 20 are twelve weeks.
			minWeek = maxWeek - 12 + 1;
			minYear = maxYear;
			weeksInYear = ABSUtil.getWeeksInYear(minYear);
		}
		else
		{
			// Before week 12 the window starts in the previous year. Example: maxWeek 5 with a
			// 52-week previous year gives 5 - 12 + 52 + 1 = 46. Weeks 46 to 52 plus 1 to 5 make
			// twelve.
			minYear = maxYear - 1;
			weeksInYear = ABSUtil.getWeeksInYear(minYear);
			minWeek = maxWeek - 12 + weeksInYear + 1;
		}
		// The locale decides the first day of the week, for example Calendar.MONDAY (2) or
		// Calendar.SUNDAY (1).
		Calendar cd = Calendar.getInstance();
		dow = cd.getFirstDayOfWeek();
		// The window starts on the first weekday of minWeek.
		minDate = ABSUtil.getDateFromYearWeekDay(minYear, minWeek, dow);
		// The end date passes the day value one below the first day. With a Monday start that is
		// 1, Calendar.SUNDAY, and ABSUtil maps it within maxWeek.
		maxDate = ABSUtil.getDateFromYearWeekDay(maxYear, maxWeek, dow - 1);

		// Exactly one customer is required; its number is used as both the lower and the upper
		// customer bound.
		if (srfFromCustomer.getSelectedCustomer() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		maxCustomerNo = minCustomerNo;

		// Get customer delivery point numbers (departments + delivery points)
		if (!cbAllDepartments.isSelected())
		{
			// With "All" unticked both ends must be chosen, and they are compared by department
			// number.
			if (cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_department"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartmentCode < minDepartmentCode)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
		else
		{
			// Wide bounds that stand for every department when "All" is ticked.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		if (!cbAllDistributionPoints.isSelected())
		{
			if (cmbFromDistributionPoint.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_conspoint"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			if (cmbToDistributionPoint.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_conspoint"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			if (maxDistributionPointNo < minDistributionPointNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_conspoint1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
		else
		{
			// Wide bounds that stand for every distribution point.
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}

		if (!cbAllMerchandiseTypes.isSelected())
		{
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			type_Emblems = cbEmblems.isSelected();
			type_Sales = cbSales.isSelected();
			type_ResidentialItems = cbResidentialItems.isSelected();
			// At least one type must stay ticked, otherwise the report would match nothing and the
			// type list built in MyThread would be empty.
			if ((type_Garments == false) && (type_NonGarments == false) && (type_Emblems == false) && (type_Sales == false) && (type_ResidentialItems == false))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// "All" sends every type code.
			type_Garments = true;
			type_NonGarments = true;
			type_Emblems = true;
			type_Sales = true;
			type_ResidentialItems = true;
		}

		// Get product group selection
		if (!cbAllProductGroups.isSelected())
		{
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_productgroup"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			// Codes compare as strings, so ordering is lexicographic: "B10" sorts before "B9".
			if (minProductGroup.compareTo(maxProductGroup) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// A single space and a run of Z's serve as the open lower and upper bounds for product
			// group codes.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		// Get product selection
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}
		else
		{
			// Same open bounds for product codes, with a longer run of Z's.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		// Get FinishingMethod selection
		if (!cbAllFinishingMethods.isSelected())
		{
			if (cmbFromFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
			if (cmbToFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
			if (minFinishingMethod.compareTo(maxFinishingMethod) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Open bounds for finishing method codes.
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}

		// Read here on the event thread so MyThread gets fixed values rather than live widgets.
		departmentLevel = cbDepartmentLevel.isSelected();
		distributionLevel = cbDistributionLevel.isSelected();
		showSizeLevel = cbSizeLevel.isSelected();
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();

		// Descriptions come in the user's language only when it is marked for translation;
		// otherwise the plant's language of the current business unit is used.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// Reloads the full language record by ID. If this fails the error is reported and the
		// language already chosen is kept, so the code below still has a value.
		try
		{
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		languageCode = language.getCode();

		// The report runs on its own thread so the dialog is not blocked while the server call and
		// printing happen.
		try
		{
			(new MyThread(minYear, maxYear, minWeek, maxWeek, weeksInYear, minDate, maxDate, minCustomerNo, maxCustomerNo, minDepartmentCode,
					maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup, minProduct, maxProduct,
					departmentLevel, distributionLevel, selections, preview, languageCode, type_Garments, type_NonGarments, type_Emblems,
					type_Sales, type_ResidentialItems, minFinishingMethod, maxFinishingMethod, showSizeLevel, pgBreak)).start();
			// True is returned once the thread has started; errors inside the report run are
			// handled by the thread, not reported back here.
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Reacts to a customer choice; a cleared customer is ignored. Departments go back to "All" but
	 * become selectable, and distribution points are reset and locked. Product group lists are
	 * reloaded, and product searches are filtered for that customer.
	 */
	public void checkCustomerSelection()
	{
		if (srfFromCustomer.getSelectedCustomer() == null)
			return;

		// Departments can now be loaded for this customer, so the "All" box is unlocked.
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(true);

		setDepartmentSelectionEnabled(false);

		// Distribution points wait for a single department, so they are locked again.
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);

		setDistributionPointSelectionEnabled(false);

		cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
		cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());

		srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
		srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());

		// If the user had already unticked "All product groups", the freshly reloaded lists are
		// re-spanned first-to-last so the range is valid for the new customer.
		if (cmbFromProductGroup.isEnabled())
		{
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Allows distribution points to be narrowed only when the from and to department are the same
	 * item. Either way the point range is reset to "All" and its combos cleared and disabled.
	 */
	public void checkDepartmentSelection()
	{
		if (cmbFromDepartment.getSelectedItem() == null)
			return;
		if (cmbToDepartment.getSelectedItem() == null)
			return;

		// Equal departments: the "All distribution points" box is unlocked so the user may untick
		// it and pick points of that one department.
		if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);
		}
		else
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}

	/**
	 * Holds a snapshot of every validated value, so the report run reads nothing from the form. It
	 * builds the engine parameters, stores a ReportParam on the server and prints or previews.
	 */
	private class MyThread extends Thread
	{
		int minYear;
		int maxYear;
		int minWeek;
		int maxWeek;
		int weeksInYear;
		Date minDate;
		Date maxDate;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String minProduct;
		String maxProduct;
		String minProductGroup;
		String maxProductGroup;
		boolean departmentLevel;
		boolean distributionLevel;
		boolean selections;
		boolean preview;
		String languageCode;
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
		boolean type_Sales;
		boolean type_ResidentialItems;
		String minFinishingMethod;
		String maxFinishingMethod;
		boolean showSizeLevel;
		boolean pgBreak;

		/**
		 * Copies the values only; all server work happens in run.
		 */
		MyThread(int minYear, int maxYear, int minWeek, int maxWeek, int weeksInYear, Date minDate, Date maxDate, long minCustomerNo,
				long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
				String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, boolean departmentLevel, boolean distributionLevel,
				boolean selections, boolean preview, String languageCode, boolean type_Garments, boolean type_NonGarments, boolean type_Emblems,
				boolean type_Sales, boolean type_ResidentialItems, String minFinishingMethod, String maxFinishingMethod, boolean showSizeLevel,
				boolean pgBreak) throws RemoteException
		{
			// A daemon thread, so a running report does not keep the JVM from exiting.
			setDaemon(true);
			this.minYear = minYear;
			this.maxYear = maxYear;
			this.minWeek = minWeek;
			this.maxWeek = maxWeek;
			this.weeksInYear = weeksInYear;
			this.minDate = minDate;
			this.maxDate = maxDate;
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
			this.departmentLevel = departmentLevel;
			this.distributionLevel = distributionLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
			this.type_NonGarments = type_NonGarments;
			this.type_Garments = type_Garments;
			this.type_Sales = type_Sales;
			this.type_Emblems = type_Emblems;
			this.type_ResidentialItems = type_ResidentialItems;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			this.showSizeLevel = showSizeLevel;
			this.pgBreak = pgBreak;
		}

		/**
		 * Sets every report parameter and derives the merchandise type list and grouping value. It
		 * registers the parameters to obtain a run id, then prints or previews. Any failure goes
		 * to ExceptionHandler, and nothing reaches the dialog.
		 */
		@Override
		public void run()
		{
			try
			{
				// The engine is created from the same report file name used for the print
				// configuration lookup.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksInYear));
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				// The plant name is read at run time from the current business unit, not captured
				// in the snapshot.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSizeLevel));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				// The report gets every ticked type, comma separated in this order; at least one is
				// ticked. The codes match the product search fields:
				// garments 2, non-garments 1, emblems 4, sales 3, residential items 5.
				String types = "";
				if (type_Garments)
					types += ",2";
				if (type_NonGarments)
					types += ",1";
				if (type_Emblems)
					types += ",4";
				if (type_Sales)
					types += ",3";
				if (type_ResidentialItems)
					types += ",5";
				// substring(1) drops the leading comma. Example: garments and sales ticked give
				// ",2,3", which becomes "2,3". At least one type is always present, so the string
				// is never empty here.
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PAGE_BREAK_PER_CUSTOMER}", String.valueOf(pgBreak));

				// Encodes the three level flags as 1 to 8: department, then distribution, then
				// size, with "yes" taking the lower number at each split. Example: department yes,
				// distribution no, size yes gives 3. Neither level ticked and no size gives 8.
				long groupingValue = 0;

				if (departmentLevel)
				{
					if (distributionLevel)
					{
						if (showSizeLevel)
							groupingValue = 1;
						else
							groupingValue = 2;
					}
					else
					{
						if (showSizeLevel)
							groupingValue = 3;
						else
							groupingValue = 4;
					}
				}
				else
				{
					if (distributionLevel)
					{
						if (showSizeLevel)
							groupingValue = 5;
						else
							groupingValue = 6;
					}
					else
					{
						if (showSizeLevel)
							groupingValue = 7;
						else
							groupingValue = 8;
					}
				}

				// The grouping value goes into the ReportParam alongside the ranges.
				ReportParam rp = new ReportParam(groupingValue);

				// Only the maximum year and week are stored, together with weeksInYear; minDate
				// and maxDate carry the start and end of the window.
				rp.setNumber1Value(maxYear);
				rp.setNumber2Value(maxWeek);
				rp.setNumber3Value(weeksInYear);
				rp.setNumber4Value(minCustomerNo);
				rp.setNumber5Value(maxCustomerNo);
				rp.setNumber6Value(minDepartmentCode);
				rp.setNumber7Value(maxDepartmentCode);
				rp.setNumber8Value(minDistributionPointNo);
				rp.setNumber9Value(maxDistributionPointNo);
				rp.setStringValue(languageCode);
				rp.setStringValue1(minProductGroup);
				rp.setStringValue2(maxProductGroup);
				rp.setStringValue3(minProduct);
				rp.setStringValue4(maxProduct);
				rp.setStringValue5(minFinishingMethod);
				rp.setStringValue6(maxFinishingMethod);
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);

				// createReportParams takes a list; this run registers exactly one entry.
				ArrayList parameters = new ArrayList();
				parameters.add(rp);

				// If storing the run parameters fails, the error is handled and the report is not run.
				long reportRunID = -1;
				try
				{
					// The server returns an id for the stored parameters. With -1 as the default,
					// reaching the report with -1 is impossible because a failure returns first.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}

				// The run id ties the report to the parameter row just stored.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// The preview flag comes from the checkbox, whose default was taken from the saved
				// print configuration.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);

			}
			catch (Exception e)
			{
				// Errors from the engine or printing are reported here; the dialog has already
				// returned.
				ExceptionHandler.handle(e);
			}
		}
	}

}
