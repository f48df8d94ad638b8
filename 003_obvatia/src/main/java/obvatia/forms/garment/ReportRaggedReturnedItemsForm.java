/*
 * Builds a report selection dialog that collects from/to ranges for dates, customers, departments,
 * distribution points, wearers, product groups, products, reason codes and system users, plus four
 * item-kind flags, a sort choice and print options, and then runs the RaggedReturnedItems.rpt
 * report with them. initializeMainPanel creates, wires and lays out the widgets, then calls
 * fillDefaults to set the starting state. Each "All" checkbox toggles its row through a
 * set...SelectionEnabled helper. checkCustomerSelection and checkDepartmentSelection cascade the
 * rows: departments and wearers unlock only when one customer is chosen, and distribution points
 * only when one department is chosen. actionOk validates every range, substitutes fixed wide
 * bounds where "All" is checked, and starts a daemon MyThread that fills the report engine
 * parameters, stores a ReportParam row on the server for a run ID, and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.applicationaccess.SystemUserComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRaggedReturnedItemsForm extends ABSReportFormSelectionDialog {
	/**
	 * Resource bundle for every label, title and error message; it is assigned only in
	 * initializeMainPanel.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;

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

	private JLabel lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	private JLabel lblFromWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;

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

	private JLabel lblFromReasonCode;
	private JLabel lblToReasonCode;
	private ReasonCodeComboBox cmbFromReasonCode;
	private ReasonCodeComboBox cmbToReasonCode;
	private JABSCheckBox cbAllReasonCodes;

	private JLabel lblFromSystemUser;
	private JLabel lblToSystemUser;
	private SystemUserComboBox cmbFromSystemUser;
	private SystemUserComboBox cmbToSystemUser;
	private JABSCheckBox cbAllSystemUsers;

	/**
	 * The four item-kind flags are sent to the report as-is; actionOk requires at least one of
	 * each pair (charged/not-yet-charged, ragged/returned).
	 */
	private JABSCheckBox cbShowChargedItems;
	private JABSCheckBox cbShowNotYetChargedItems;
	private JABSCheckBox cbShowRaggedItems;
	private JABSCheckBox cbShowReturnedItems;

	private JLabel lblSortBy;
	/**
	 * Holds the sort choice; its selected value becomes PARAM_REPORT_TYPE.
	 */
	private ABSRBBtnGroup btnGroupSorting;

	/**
	 * cbSelections feeds PARAM_SHOW_SELECTIONS, and cbPreview chooses between printing and
	 * previewing in MyThread.run.
	 */
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	

	/**
	 * Used both as the report engine template and as the key for the saved print configuration
	 * that fillDefaults reads.
	 */
	private static final String reportName = "RaggedReturnedItems.rpt";
	/**
	 * Lowest and highest customer, loaded in fillDefaults and reused by
	 * setCustomerSelectionEnabled to refill the range when "All" is unchecked; both stay null if
	 * the server load fails.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	
	public ReportRaggedReturnedItemsForm(Frame f) throws Exception {
		super(f);

		// res is set only in initializeMainPanel, so this lookup needs that method to have run by
		// this point, or res is still null here.
		this.setTitle(res.getString("titleRaggedReturnedItemsReport"));
	}

	/**
	 * Puts every row into its starting state; it is called at the end of initializeMainPanel, once
	 * all widgets exist.
	 */
	private void fillDefaults() {
		try {
			// Prefills the customer range with the first and last customer from the server; any
			// failure goes to ExceptionHandler and leaves both fields null.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);

			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// "All customers" starts unchecked, so the prefilled customer range is live and its
		// dependent rows follow checkCustomerSelection's rules.
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		// Department and wearer selection only make sense for a single customer, so these "All"
		// boxes unlock only when min and max customer are the same object by equals. The null
		// checks keep a failed load from throwing here.
		cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		cbAllDistributionPoints.setSelected(true);
		// Distribution points stay locked until checkDepartmentSelection sees a single department.
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		cbAllWearers.setSelected(true);
		cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setWearerSelectionEnabled(false);

		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllReasonCodes.setSelected(true);
		setReasonCodeSelectionEnabled(false);
		cbAllSystemUsers.setSelected(true);
		setSystemUserSelectionEnabled(false);

		cbSelections.setSelected(true);

		// The preview default comes from a saved print configuration for this form, report and
		// workstation settings; with none saved, preview starts on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRaggedReturnedItems", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

		// All four item kinds start checked, so both of actionOk's at-least-one checks pass by
		// default.
		cbShowChargedItems.setSelected(true);
		cbShowNotYetChargedItems.setSelected(true);
		cbShowRaggedItems.setSelected(true);
		cbShowReturnedItems.setSelected(true);

		// Value 1 is the first option defined in SortingRBBtnGroup.
		btnGroupSorting.setSelectedValue(1);
	}

	/**
	 * Disabling clears both combos before locking them. Enabling spans the whole list, e.g. with 5
	 * groups the from combo gets index 0 and the to combo gets index 4.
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
	 * Product search fields have no list to span, so enabling leaves them empty for the user to
	 * fill; disabling clears them first.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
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
	 * Same pattern as the product group row: clear the selection when disabling, span first to
	 * last entry when enabling.
	 */
	private void setSystemUserSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSystemUser.setSelectedItem(null);
			cmbFromSystemUser.clearField();
			cmbToSystemUser.setSelectedItem(null);
			cmbToSystemUser.clearField();
		}
		cmbFromSystemUser.setEnabled(enabled);
		cmbToSystemUser.setEnabled(enabled);
		if (enabled) {
			cmbFromSystemUser.setSelectedIndex(0);
			cmbToSystemUser.setSelectedIndex(cmbToSystemUser.getModel().getSize() - 1);
		}
	}

	/**
	 * The wearer fields are enabled or disabled first. The customer filter below is applied only
	 * when both customer fields hold a value.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);

		if (!enabled) {
			// Not-null is turned off together with emptying the fields, and is turned back on only
			// when a customer filter can be set.
			srfFromWearer.setNotNull(false);
			srfToWearer.setNotNull(false);
			srfFromWearer.setPersistentObject(null);
			srfToWearer.setPersistentObject(null);
		}
		if (enabled) {
			// Without both customers there is no filter to apply, so the fields stay enabled but
			// keep not-null off.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
				return;
			}

			srfFromWearer.setNotNull(true);
			srfToWearer.setNotNull(true);
			// Both fields filter on the from-customer; cbAllWearers is enabled only when from and
			// to customer are equal, so this is the single chosen customer.
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Reason code row: clear when disabling, span the full list from first to last entry when
	 * enabling.
	 */
	private void setReasonCodeSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromReasonCode.setSelectedItem(null);
			cmbFromReasonCode.clearField();
			cmbToReasonCode.setSelectedItem(null);
			cmbToReasonCode.clearField();
		}
		cmbFromReasonCode.setEnabled(enabled);
		cmbToReasonCode.setEnabled(enabled);

		if (enabled) {
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
		}
	}

	/**
	 * The distribution point list depends on one customer and one department, so it is reloaded
	 * only when both are known.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);

		// Unlike the combos above, these combos are only deselected here, not cleared with
		// clearField.
		if (!enabled) {
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			// A missing department selection also ends the method early and leaves the combos
			// empty but enabled.
			if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
				return;
			}
			// Both lists are loaded from the from-customer number and the from-department number.
			// The "All" box is enabled only when both ranges collapse to a single value, so these
			// identify the one customer/department pair.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);

			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			// The to combo takes the last entry so the default range covers every distribution
			// point loaded.
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
		}
	}

	/**
	 * Checking "All customers" clears the customer range and forces departments, distribution
	 * points and wearers to "All" and locks them, because each of those needs a single customer.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();

			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(false);
			setWearerSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		// Re-enabling restores the server's min/max customers instead of leaving the fields empty.
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}

		// Recomputes the dependent rows. After a disable the customer fields are empty, so it
		// returns without changing anything.
		checkCustomerSelection();
	}

	/**
	 * Clears the department combos when disabling. When enabling, it loads the from-customer's
	 * departments (by ID, not by number) and spans them.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (enabled) {
			// With either customer missing there is nothing to load, so the combos stay enabled
			// and empty.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
			// The new first/last selection may or may not be a single department, so the
			// distribution point row is recomputed here as well.
			checkDepartmentSelection();
		}
	}

	/**
	 * Builds every widget, wires the listeners and lays out the grid; fillDefaults runs last
	 * because it touches nearly every field created here.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded before anything else because every label text below reads from it.
		res = ABSResourceBundle.getBundle("ReportRaggedReturnedItemsForm_Res");
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text")); // NOI18N
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text")); // NOI18N
		dfFromDate = new JABSDateField();
		// Both date fields are not-null, and actionOk still checks them for null before reading
		// the SQL dates.
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo")); // NOI18N
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text")); // NOI18N
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text")); // NOI18N
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		// From and to customer fields share identical settings, so both searches offer the same
		// set of customers.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForBU_orPBU_orI_OfCurrentUserGroup(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either customer end re-runs the cascade that locks or unlocks the
		// department, distribution point and wearer rows.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo")); // NOI18N
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForBU_orPBU_orI_OfCurrentUserGroup(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll")); // NOI18N
		// The "All" box enables its row when unchecked and disables it when checked; every row
		// below uses the same wiring.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text")); // NOI18N
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Changing either department end decides whether the distribution point "All" box can be
		// unlocked.
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblTo")); // NOI18N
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
		cbAllDepartments.setText(res.getString("lblAll")); // NOI18N
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text")); // NOI18N
		// The distribution point combos get no listener because no other row depends on them.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setNotNull(true);
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblTo")); // NOI18N
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setNotNull(true);
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll")); // NOI18N
		cbAllDistributionPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text")); // NOI18N
		// Wearer searches are not limited to active records; the customer filter is added later by
		// setWearerSelectionEnabled.
		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setNotNull(true);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromWearer.setFilterForActive(false);
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblTo")); // NOI18N
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		linkFromToField(srfFromWearer, srfToWearer);
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("lblAll")); // NOI18N
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text")); // NOI18N
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text")); // NOI18N
		// Product group lists start with a null argument; checkCustomerSelection later reloads
		// them either for one customer ID or without one.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo")); // NOI18N
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll")); // NOI18N
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text")); // NOI18N
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		// The from and to product fields get the same type and merchandise settings, so both
		// searches cover the same products.
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		// No restriction to active products
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo")); // NOI18N
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		// No restriction to active products
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll")); // NOI18N
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text")); // NOI18N
		cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setNotNull(true);
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("lblTo")); // NOI18N
		cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setNotNull(true);
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromReasonCode, cmbToReasonCode);
		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("lblAll")); // NOI18N
		cbAllReasonCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});
		lblFromSystemUser = new JLabel();
		lblFromSystemUser.setText(res.getString("lblFromSystemUser_Text")); // NOI18N
		cmbFromSystemUser = SystemUserComboBox.createComboBox();
		cmbFromSystemUser.setNotNull(true);
		cmbFromSystemUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToSystemUser = new JLabel();
		lblToSystemUser.setText(res.getString("lblTo")); // NOI18N
		cmbToSystemUser = SystemUserComboBox.createComboBox();
		cmbToSystemUser.setNotNull(true);
		cmbToSystemUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromSystemUser, cmbToSystemUser);
		cbAllSystemUsers = new JABSCheckBox();
		cbAllSystemUsers.setText(res.getString("lblAll")); // NOI18N
		cbAllSystemUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSystemUserSelectionEnabled(!cbAllSystemUsers.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text")); // NOI18N
		cbShowChargedItems = new JABSCheckBox();
		cbShowChargedItems.setText(res.getString("cbShowChargedItems_Text")); // NOI18N
		cbShowNotYetChargedItems = new JABSCheckBox();
		cbShowNotYetChargedItems.setText(res.getString("cbShowNotYetChargedItems_Text")); // NOI18N
		cbShowRaggedItems = new JABSCheckBox();
		cbShowRaggedItems.setText(res.getString("cbShowRaggedItems_Text")); // NOI18N
		cbShowReturnedItems = new JABSCheckBox();
		cbShowReturnedItems.setText(res.getString("cbShowReturnedItems_Text")); // NOI18N

		lblSortBy = new JLabel();
		lblSortBy.setText(res.getString("lblSortBy")); // NOI18N
		// The three radio buttons and their values 1 to 3 come from SortingRBBtnGroup.
		btnGroupSorting = (new SortingRBBtnGroup()).createABSRBBtnGroup();

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text")); // NOI18N
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text")); // NOI18N

		// GUI Layout (Groups)
		mainPanel = new ABSGridBagPanel();
		// Each selection row follows the same pattern: from label and field, to label and field,
		// then the "All" box at the far end; section headings fill the full width.
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
		mainPanel.addComponent(lblToDate, 2, 5);
		mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
		mainPanel.addComponent(rdToDate, 2, 7, 2, 1);

		mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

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

		mainPanel.addComponent(lblFromWearer, 7, 1);
		mainPanel.addComponent(srfFromWearer, 7, 2, 3, 1);
		mainPanel.addComponent(lblToWearer, 7, 5);
		mainPanel.addComponent(srfToWearer, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllWearers, 7, 9, 1, 1);

		mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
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

		mainPanel.addComponent(lblFromReasonCode, 11, 1);
		mainPanel.addComponent(cmbFromReasonCode, 11, 2, 3, 1);
		mainPanel.addComponent(lblToReasonCode, 11, 5);
		mainPanel.addComponent(cmbToReasonCode, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllReasonCodes, 11, 9, 1, 1);

		mainPanel.addComponent(lblFromSystemUser, 12, 1);
		mainPanel.addComponent(cmbFromSystemUser, 12, 2, 3, 1);
		mainPanel.addComponent(lblToSystemUser, 12, 5);
		mainPanel.addComponent(cmbToSystemUser, 12, 6, 3, 1);
		mainPanel.addComponent(cbAllSystemUsers, 12, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		// The item-kind flags fill the left side of the last block, while preview and selections
		// sit beside them on the right.
		mainPanel.addComponent(cbShowChargedItems, 14, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 14, 6, 2, 1);
		mainPanel.addComponent(cbShowNotYetChargedItems, 15, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 15, 6, 2, 1);
		mainPanel.addComponent(cbShowRaggedItems, 16, 1, 2, 1);
		mainPanel.addComponent(cbShowReturnedItems, 17, 1, 2, 1);

		mainPanel.addComponent(lblSortBy, 18, 1);
		// Buttons are fetched by their option value (1, 2, 3), not by position.
		mainPanel.addComponent(btnGroupSorting.getRBButton(1), 18, 2, 6, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(2), 19, 2, 6, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(3), 20, 2, 6, 1);

		// Must come after every widget above is built, since it sets their states.
		fillDefaults();
	}

	/**
	 * Validates each range in order from dates down to system users. The first failure shows an
	 * error dialog and returns false. Where a row's "All" box is checked, fixed wide bounds
	 * replace the user's values. Returns true once the report thread has been started.
	 */
	@Override
	public boolean actionOk() {
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		
		// compareTo greater than zero means from is after to; equal dates are accepted as a
		// one-day range.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minCustomerNo;
		long maxCustomerNo;

		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The customer number, not the ID, is what the report receives.
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Numeric comparison, e.g. from 1200 to 1100 is rejected, while 1100 to 1100 is
			// allowed.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All customers" checked, the range passed on is the fixed span from 0 to
			// 999999999.
			minCustomerNo = 0;
			maxCustomerNo = 999999999;
		}

		long minDepartmentCode;
		long maxDepartmentCode;

		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_department"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();

			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Departments use a narrower fixed upper bound than customers.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		long minDistributionPointNo;
		long maxDistributionPointNo;

		if (!cbAllDistributionPoints.isSelected()) {
			if (cmbFromDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_conspoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

			if (cmbToDistributionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_conspoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();

			if (maxDistributionPointNo < minDistributionPointNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_conspoint1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}

		long minWearerNo;
		long maxWearerNo;

		if (!cbAllWearers.isSelected()) {
			if (srfFromWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_wearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Wearer bounds are the wearer numbers reached through each selected wearer
			// employment.
			minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

			if (srfToWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();

			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minWearerNo = 0;
			// Needs the long suffix because this bound exceeds int range.
			maxWearerNo = 999999999999L;
		}

		String minProductGroup;
		String maxProductGroup;

		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_productgroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();

			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();

			// Codes are compared as Strings, so order is lexicographic: from "9" to "10" is
			// rejected because "10" sorts before "9".
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// "All" substitutes a single space as the lower string bound and a run of Z characters
			// as the upper one; these go to the report unchanged.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		String minProduct;
		String maxProduct;

		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minProduct = srfFromProduct.getSelectedProduct().getCode();

			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxProduct = srfToProduct.getSelectedProduct().getCode();

			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			// The product upper bound uses a longer run of Z than the product group and reason
			// code bounds.
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minReasonCode;
		String maxReasonCode;

		if (!cbAllReasonCodes.isSelected()) {
			if (cmbFromReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReasonCode = ((ReasonCode) cmbFromReasonCode.getSelectedItem()).getCode();

			if (cmbToReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReasonCode = ((ReasonCode) cmbToReasonCode.getSelectedItem()).getCode();

			if (minReasonCode.compareTo(maxReasonCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReasonCode = " ";
			maxReasonCode = "ZZZZZZ";
		}

		String minSystemUser;
		String maxSystemUser;

		if (!cbAllSystemUsers.isSelected()) {
			if (cmbFromSystemUser.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_systemuser"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// System users are ranged by profile name, again compared lexicographically.
			minSystemUser = ((SysUserProfile) cmbFromSystemUser.getSelectedItem()).getName();

			if (cmbToSystemUser.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_systemuser"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSystemUser = ((SysUserProfile) cmbToSystemUser.getSelectedItem()).getName();

			if (minSystemUser.compareTo(maxSystemUser) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_systemuser1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minSystemUser = " ";
			maxSystemUser = "ZZZZZZZZZZZZZZZZZZZZ";
		}

		// ***********************************************
		// ------------- Mittlerer Block -----------------
		// ***********************************************
		int sortOn = btnGroupSorting.getSelectedValue();

		// At least one of the charged/not-yet-charged pair must be on, e.g. unchecking both shows
		// msgSelect_items and stops.
		boolean showChargedItems = cbShowChargedItems.isSelected();
		boolean showNotYetChargedItems = cbShowNotYetChargedItems.isSelected();
		if (!(showChargedItems || showNotYetChargedItems)) {
			JOptionPane.showMessageDialog(this, res.getString("msgSelect_items"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		boolean showRaggedItems = cbShowRaggedItems.isSelected();
		boolean showReturnedItems = cbShowReturnedItems.isSelected();
		// The same at-least-one rule applies to the ragged/returned pair, with its own message.
		if (!(showRaggedItems || showReturnedItems)) {
			JOptionPane.showMessageDialog(this, res.getString("msgSelect_items1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
			
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		//report language
		Language language = null;
		// Uses the current language when its translate-description flag is set; otherwise it uses
		// the language of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
			language = ABSSettings.getCurrentLanguage();
		}else{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		
		//Reload Language from server
		try {
			// Reloads the language by ID from the server; a failure is ignored and the locally
			// held language object is used instead.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception e) {}
		
		// Only the code is passed on, both to the report engine and to the stored ReportParam.
		String languageCode = language.getCode();

		// ***********************************************
		// ---------- Anzeigen des Reports ---------------
		// ***********************************************
		try {
			(new MyThread(minDate, maxDate, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minWearerNo, maxWearerNo, minProductGroup, maxProductGroup, minProduct, maxProduct,
					minReasonCode, maxReasonCode, minSystemUser, maxSystemUser, showChargedItems, showNotYetChargedItems, showRaggedItems, showReturnedItems, sortOn, selections, preview, languageCode)).start();
			// Returns as soon as the thread starts; failures inside the report run are handled
			// within the thread and cannot change this return value.
			return true;
		} catch (Exception e) {
			// Reached only if creating or starting the thread throws.
			ExceptionHandler.handle(e);
			return false;
		}

	}


	/**
	 * Does nothing until both customer ends are set. For a single customer it unlocks the
	 * department and wearer "All" boxes (still checked) and narrows product groups and products to
	 * that customer's ID. For a real range it locks all three rows to "All" and reloads the
	 * unfiltered product lists. In both cases distribution points stay locked until
	 * checkDepartmentSelection sees one department.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
			return;
		}

		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(true);
			setWearerSelectionEnabled(false);

			// Product groups reload for the selected customer's ID; the from and to customer are
			// equal in this branch, so either side gives the same ID.
			cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
			cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());

			srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());

			// If the product group row is active, the reloaded lists are spanned again so the
			// range still covers all entries.
			if (cmbFromProductGroup.isEnabled()) {
				cmbFromProductGroup.setSelectedIndex(0);
				cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
			}
		} else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(false);
			setWearerSelectionEnabled(false);

			// Reloads the product groups without a customer argument.
			cmbFromProductGroup.refresh();
			cmbToProductGroup.refresh();

			// -1L is passed in place of a customer ID when the range spans several customers.
			srfFromProduct.setFilterForCustomer(-1L);
			srfToProduct.setFilterForCustomer(-1L);
		}
	}

	/**
	 * Does nothing until both department ends are set. Either way, distribution points are reset
	 * to "All"; the box is unlocked only when both ends are the same department.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
			return;
		}

		if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);
		} else {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}

	/**
	 * Defines the three sort options with values 1 to 3; the selected value reaches the report as
	 * PARAM_REPORT_TYPE. It loads its own copy of the bundle in a field initializer, which runs
	 * before the constructor body reads it.
	 */
	private class SortingRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRaggedReturnedItemsForm_Res");

		SortingRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerWearerProduct");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSystemUserTimestamp");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbReasonCodeTimestamp");
		}
	}

	/**
	 * Carries a snapshot of the validated selections so the background report run does not read
	 * any widgets; it is a daemon thread.
	 */
	private class MyThread extends Thread {
		Date minDate;
		Date maxDate;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		long minWearerNo;
		long maxWearerNo;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minReasonCode;
		String maxReasonCode;
		String minSystemUser;
		String maxSystemUser;
		boolean showChargedItems;
		boolean showNotYetChargedItems;
		boolean showRaggedItems;
		boolean showReturnedItems;
		int sortOn;
		boolean selections;
		boolean preview;
		String languageCode;

		// The used components (parameters) are transferred to the thread
		MyThread(Date minDate, Date maxDate, long minCustomerNo, long maxCustomerNo,
				long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
				long maxDistributionPointNo, long minWearerNo, long maxWearerNo,
				String minProductGroup, String maxProductGroup, String minProduct,
				String maxProduct, String minReasonCode, String maxReasonCode,
				String minSystemUser, String maxSystemUser, boolean showChargedItems,
				boolean showNotYetChargedItems, boolean showRaggedItems,
				boolean showReturnedItems, int sortOn, boolean selections, boolean preview, String languageCode) throws RemoteException {
			// As a daemon thread, it does not keep the JVM running on its own.
			this.setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minReasonCode = minReasonCode;
			this.maxReasonCode = maxReasonCode;
			this.minSystemUser = minSystemUser;
			this.maxSystemUser = maxSystemUser;
			this.showChargedItems = showChargedItems;
			this.showNotYetChargedItems = showNotYetChargedItems;
			this.showRaggedItems = showRaggedItems;
			this.showReturnedItems = showReturnedItems;
			this.sortOn = sortOn;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		@Override
		public void run() {
			try {
				// One engine per run, built on the same report file name that fillDefaults uses
				// for the print configuration lookup.
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				// Distribution point bounds are sent under the CONSUMPTION parameter names.
				ren.setParameter("{?PARAM_MIN_CONSUMPTION}", String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_CONSUMPTION}", String.valueOf(maxDistributionPointNo));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_REASONCODE}", minReasonCode);
				ren.setParameter("{?PARAM_MAX_REASONCODE}", maxReasonCode);
				ren.setParameter("{?PARAM_MIN_SYSTEMUSER}", minSystemUser);
				ren.setParameter("{?PARAM_MAX_SYSTEMUSER}", maxSystemUser);
				ren.setParameter("{?PARAM_SHOW_CHARGED}", String.valueOf(showChargedItems));
				ren.setParameter("{?PARAM_SHOW_NOT_CHARGED}", String.valueOf(showNotYetChargedItems));
				ren.setParameter("{?PARAM_SHOW_RAGGED}", String.valueOf(showRaggedItems));
				ren.setParameter("{?PARAM_SHOW_RETURNED}", String.valueOf(showReturnedItems));
				// The sort option value (1 to 3) is sent as the report type.
				ren.setParameter("{?PARAM_REPORT_TYPE}", String.valueOf(sortOn));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// The plant name is read from the current business unit at run time, not at the
				// moment of validation.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				
				/*
				 * Fill the report params with the current selections and store them on the server
				 */
				ReportParam rp = new ReportParam(0L);
				rp.setNumberValue(ProxyAppServer.getInstance().getCurrentSysUserID());
				rp.setNumber1Value(minCustomerNo);
				rp.setNumber2Value(maxCustomerNo);
				rp.setNumber3Value(minDepartmentCode);
				rp.setNumber4Value(maxDepartmentCode);
				rp.setNumber5Value(minDistributionPointNo);
				rp.setNumber6Value(maxDistributionPointNo);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);
				rp.setStringValue(languageCode);
				rp.setStringValue1(minProductGroup);
				rp.setStringValue2(maxProductGroup);
				rp.setStringValue3(minProduct);
				rp.setStringValue4(maxProduct);
				rp.setStringValue5(minReasonCode);
				rp.setStringValue6(maxReasonCode);
				
				// The server call takes a list, so the single row is wrapped in one.
				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		        parameters.add(rp);
				
				/*
				 * get the report run ID of the stored params, passed on to the report
				 */
				long reportRunID = -1;
				try {
					// The server stores the row and returns a run ID for the report to look it up
					// by. If this fails, the run stops here and nothing is printed or previewed.
					reportRunID = (ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters));
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}
				// The run ID is set last, because it exists only after the parameter row has been
				// stored.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				
				// The preview flag chosen in the dialog decides between printing directly and
				// opening a preview.
				if(!preview){
					PrintingEngineManager.getInstance().print(ren);
				}else{
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				// Any other failure during parameter setup or printing is passed to
				// ExceptionHandler.
				ExceptionHandler.handle(e);
			}
		}
	}
	

}
