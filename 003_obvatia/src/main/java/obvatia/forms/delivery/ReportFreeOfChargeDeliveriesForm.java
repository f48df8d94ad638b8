/*
 * Builds a selection dialog for the free-of-charge deliveries report, checks what the user enters,
 * and produces the report on a background thread. initializeMainPanel creates every field, wires
 * its listeners, lays the fields out on mainPanel and then calls fillDefaults to set the starting
 * state. Each "All" checkbox toggles its from/to pair through a set...SelectionEnabled helper,
 * which clears the pair when disabling it and, for some pairs, picks a full range when enabling
 * it. Departments and sizes depend on other ranges: checkCustomerSelection and
 * checkProductSelection unlock them only when both ends of the customer or product range hold the
 * same entry. actionOk turns each range into bounds, using wide fixed bounds when All is ticked,
 * and hands these with the flags to a MyThread that sets the report parameters and prints or
 * previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * mainPanel and linkFromToField come from ABSReportFormSelectionDialog; this class fills mainPanel
 * in initializeMainPanel and answers OK through actionOk, whose false result reports a failed
 * check.
 */
public class ReportFreeOfChargeDeliveriesForm extends ABSReportFormSelectionDialog {
	/**
	 * Resource bundle for the title, every caption and every error message; it is assigned only in
	 * initializeMainPanel, so a getString call made before that method has run would throw a
	 * NullPointerException.
	 */
	ABSResourceBundle res;
		
	/**
	 * Section headings; each one is placed on its own grid row above the group of rows it titles.
	 */
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblBUSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSFaddingLabel lblShowTotals;
	
	private JLabel lblFromDeliveryDate;
	private JLabel lblToDeliveryDate;
	// Fields to specify date selection
	private JABSDateField dfFromDeliveryDate;
	private JABSDateField dfToDeliveryDate;
	/**
	 * Companion displays bound to the date fields through setRedisplayFor; they sit beside each
	 * date field on the grid but actionOk never reads them.
	 */
	private JABSRedisplayDate rdFromDeliveryDate;
	private JABSRedisplayDate rdToDeliveryDate;
	
	private JLabel lblProcessBU;
	private JLabel lblInternalBU;
	private JLabel lblInvoicingBU;
	private JLabel lblToProcessBU;
	private JLabel lblToInternalBU;
	private JLabel lblToInvoicingBU;
	/**
	 * Each business unit kind has a from combo, a to combo and an All checkbox; while All is
	 * ticked the combos are cleared and disabled, and actionOk sends fixed wide bounds instead of
	 * reading them.
	 */
	private BusinessUnitComboBox cmbFromProcessBU;
	private BusinessUnitComboBox cmbToProcessBU;
	private JABSCheckBox cbAllProcessBUs;
	private BusinessUnitComboBox cmbFromInternalBU;
	private BusinessUnitComboBox cmbToInternalBU;
	private JABSCheckBox cbAllInternalBUs;
	private BusinessUnitComboBox cmbFromInvoicingBU;
	private BusinessUnitComboBox cmbToInvoicingBU;
	private JABSCheckBox cbAllInvoicingBUs;
	// Fields to specify business unit selection
	// bu for process, internal and invoicing respectively 
	
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	/**
	 * Customer range ends; both fields carry listeners that call checkCustomerSelection, so the
	 * department controls are re-evaluated on each action from either field.
	 */
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	/**
	 * Department range, which can only be unlocked when both customer fields hold the same
	 * customer; both combos are filled from the from-customer's ID.
	 */
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	// Fields to specify customer and department selection
	
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	/**
	 * Product range ends; their listeners call checkProductSelection, which governs whether the
	 * size range may be used.
	 */
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromSize;
	private JLabel lblToSize;
	/**
	 * Size range, filled from the from-product's ID once enabled, and only unlockable when both
	 * product fields hold the same product.
	 */
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	/**
	 * Finishing method range, independent of the other ranges; its lists are loaded in
	 * fillDefaults.
	 */
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	// Fields to specify product-range selection
	
	private JLabel lblFromReason;
	private JLabel lblToReason;
	/**
	 * Reason range; both combos are refreshed with the same SelectionCriteria, so from and to
	 * offer the same reason codes.
	 */
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;	
	// Fields to specify free delivery reason range
	
	private JABSCheckBox cbCustomerLevel;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbReasonLevel;
	private JABSCheckBox cbShowOnlyFreeOfCharge;
	/**
	 * Options sent straight to the report as flags; cbPreview also decides in MyThread.run whether
	 * the report is printed or previewed.
	 */
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPagePerCustomer;
	/**
	 * cmbLanguage is only enabled and required while this box is ticked; otherwise actionOk works
	 * out the language from the session settings.
	 */
	private JABSCheckBox cbCustomerLanguage;	
	private LanguageComboBox cmbLanguage;
	/**
	 * Total-line flags, one per business unit kind; cbInternalBU is only placed on the panel when
	 * hasInternalCalc is true.
	 */
	private JABSCheckBox cbProcessBU;
	private JABSCheckBox cbInternalBU;
	private JABSCheckBox cbInvoicingBU;
	
	
	/**
	 * Report file name used both for the stored print configuration lookup in fillDefaults and for
	 * building the ReportEngineNew in MyThread.run.
	 */
	private static final String reportName = "FreeOfChargeDeliveries.rpt";
	
	/**
	 * Result of the server's module check for the current plant, set in initializeMainPanel; it
	 * decides whether the internal BU rows are laid out and is also sent to the report as a
	 * parameter.
	 */
	private boolean hasInternalCalc;
		
	// Default customers for selection
	Customer minCustomer;
	/**
	 * Loaded once in fillDefaults and written back into the customer fields each time the customer
	 * range is re-enabled; either one stays null if its load throws.
	 */
	Customer maxCustomer;
		
	/**
	 * Calls the dialog base constructor, then titles the window from res; because res is assigned
	 * only in initializeMainPanel and no instance field here has an initializer, this line works
	 * only if that method ran during super(f), and whatever it set survives after super returns.
	 */
	public ReportFreeOfChargeDeliveriesForm(Frame f) throws Exception {
		super(f);
		
		setTitle(res.getString("lblTitle"));
		
	}	
	
	/**
	 * Disabling clears both combos so no old selection remains behind a ticked All box; enabling
	 * only unlocks them and picks no entries, so after unticking All the user must choose both
	 * ends or actionOk stops with msgMinProcessBU or msgMaxProcessBU.
	 */
	private void setProcessBUSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProcessBU.clearField();
			cmbToProcessBU.clearField();
		}
		cmbFromProcessBU.setEnabled(enabled);
		cmbToProcessBU.setEnabled(enabled);
	}
	
	private void setInternalBUSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromInternalBU.clearField();
			cmbToInternalBU.clearField();
		}
		cmbFromInternalBU.setEnabled(enabled);
		cmbToInternalBU.setEnabled(enabled);
	}
	
	/**
	 * Same rules as the process and internal helpers, applied to the invoicing pair, whose combos
	 * are filled by refresh(null) rather than per system user.
	 */
	private void setInvoicingBUSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromInvoicingBU.clearField();
			cmbToInvoicingBU.clearField();
		}
		cmbFromInvoicingBU.setEnabled(enabled);
		cmbToInvoicingBU.setEnabled(enabled);
	}
	
	/**
	 * Enabling writes minCustomer and maxCustomer back into the fields, so unticking All starts
	 * from the widest range loaded in fillDefaults. Either way checkCustomerSelection then resets
	 * the departments: after disabling, the cleared fields make it lock the department checkbox.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		checkCustomerSelection();
	}
	
	/**
	 * Disabling sets both department combos to no selection. Enabling fills both from the
	 * from-customer alone, which matches the to-customer because checkCustomerSelection only
	 * enables cbAllDepartments when both customers are equal, and then selects the first and last
	 * department so the whole list is covered.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			// With either customer missing the combos are enabled but not refilled; actionOk would
			// then stop on a missing department.
			if ((srfFromCustomer.getSelectedCustomer() == null) || 
				(srfToCustomer.getSelectedCustomer() == null)) return;
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			// The to combo's last index is taken from the from combo's model, which agrees because
			// both were just refreshed with the same customer ID. Example: with four departments,
			// from gets index 0 and to gets index 3.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}
	
	/**
	 * Disabling clears both product fields; in either case checkProductSelection then forces all
	 * sizes and decides whether the size checkbox may be used.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromProduct.clearField();
			srfToProduct.clearField();			
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		checkProductSelection();
	}
	
	/**
	 * Enabling selects the first and last entries of the lists loaded in fillDefaults, so the
	 * initial range spans every finishing method. Example: with five methods, from gets index 0
	 * and to gets index 4.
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
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
		}
	}
	
	/**
	 * Works like the department helper: both combos are refreshed from the from-product's ID and
	 * the first and last sizes are selected. With either product missing the combos are enabled
	 * but left unfilled.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if (enabled) {
			if ((srfFromProduct.getSelectedProduct() == null) || 
				(srfToProduct.getSelectedProduct() == null)) return;
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			// Unlike the department helper, the to combo uses its own model size here.
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}
	}
	
	/**
	 * Enabling selects the first and last reason codes in the list loaded through the
	 * inventoryTrigger criteria in initializeMainPanel.
	 */
	private void setReasonSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		cmbFromReason.setEnabled(enabled);
		cmbToReason.setEnabled(enabled);
		if (enabled) {
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
		}
	}

	/**
	 * Puts every control into its starting state. initializeMainPanel calls it last, after every
	 * field exists, because each helper used here dereferences those fields. The customer block
	 * has its own try, so a failed server call is reported and the remaining defaults are still
	 * applied.
	 */
	private void fillDefaults() {
		// Default customers for selection
		try {			
			// The arguments are passed as they stand to the customer manager; the two results seed
			// the customer range and are reused by setCustomerSelectionEnabled.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false,0L,false,null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false,0L,false,null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);			
			cbAllDepartments.setSelected(true);
			// The department checkbox starts usable only when the lowest and highest customer are
			// equal, which means a single customer exists; if either load returned null it stays
			// disabled.
			cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
			setDepartmentSelectionEnabled(false);			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} 				
		
		cbAllProcessBUs.setSelected(true);
		setProcessBUSelectionEnabled(false);
		cbAllInternalBUs.setSelected(true);
		setInternalBUSelectionEnabled(false);
		cbAllInvoicingBUs.setSelected(true);
		setInvoicingBUSelectionEnabled(false);
		
		// Customers are the one range not set to All by default: the fields keep minCustomer and
		// maxCustomer, so the first run covers every customer through an explicit range.
		cbAllCustomers.setSelected(false);		
		
		cbAllProducts.setSelected(true);
		// This call already runs checkProductSelection, which ticks the size checkbox and disables
		// it because the product fields were just cleared; the next three lines set that same
		// state again explicitly.
		setProductSelectionEnabled(false);
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
		// Finishing method lists are loaded before setFinishingMethodSelectionEnabled, so a later
		// enable has entries to pick at index 0 and at the last index.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		
		cbCustomerLevel.setSelected(true);
		cbShowOnlyFreeOfCharge.setSelected(false);
		cbSelections.setSelected(false);
		// Looks up a stored print configuration for this form and report at the current
		// workstation; with none stored, preview defaults to true, otherwise it follows the stored
		// setting.
		FormPrintConfiguration fpc = PrintingEngineManager
				.getInstance().hasPrintConfiguration("ReportFreeOfChargeDeliveries",
						reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbPagePerCustomer.setSelected(false);
		cbCustomerLanguage.setSelected(false);
		// The language combo starts optional, empty and disabled, matching the unticked customer
		// language box; that box's listener reverses all three when it is ticked.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}
		
	/**
	 * Builds every component, wires its listeners, places it on mainPanel and finally applies the
	 * defaults. Some listeners refer to components created further down, for example the
	 * cbCustomerLanguage listener uses cmbLanguage; this works because they read the fields only
	 * when an action fires.
	 */
	public void initializeMainPanel() throws Exception {
		// Must come first, because every setText below reads its text from this bundle.
		res = ABSResourceBundle.getBundle("ReportFreeOfChargeDeliveriesForm_Res");
		
		// The module name is passed as a literal; the result is kept both for the layout below and
		// for the report parameter.
		hasInternalCalc = ProxyAppServer.getInstance().hasModule( 
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC" );

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
		dfFromDeliveryDate = new JABSDateField();
		dfFromDeliveryDate.setNotNull(true);
		rdFromDeliveryDate = new JABSRedisplayDate();
		rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Binds this redisplay to the from date field; the to pair below is bound the same way.
		rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);
		
		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText(res.getString("to"));
		dfToDeliveryDate = new JABSDateField();
		dfToDeliveryDate.setNotNull(true);
		rdToDeliveryDate = new JABSRedisplayDate();
		rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
		rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblBUSelection = new JABSFaddingLabel();
		lblBUSelection.setText(res.getString("lblBUSelection_Text"));
		
		lblProcessBU = new JLabel();
		lblProcessBU.setText(res.getString("lblFromProcessingBU_Text"));
		cmbFromProcessBU = new BusinessUnitComboBox();
		cmbFromProcessBU.setNotNull(true);
		cmbFromProcessBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Process and internal BU combos list the business units per system user, while the
		// invoicing combos further down are filled with refresh(null).
		cmbFromProcessBU.populateWithBusinessUnitsPerSystemUser();
		
		lblToProcessBU = new JLabel();
		lblToProcessBU.setText(res.getString("to"));
		cmbToProcessBU = new BusinessUnitComboBox();
		cmbToProcessBU.setNotNull(true);
		cmbToProcessBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProcessBU.populateWithBusinessUnitsPerSystemUser();
		
		cbAllProcessBUs = new JABSCheckBox();
		cbAllProcessBUs.setText(res.getString("All"));
		// Ticking All disables and clears the pair and unticking enables it, since the listener
		// passes the inverted checkbox state.
		cbAllProcessBUs.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setProcessBUSelectionEnabled(!cbAllProcessBUs.isSelected());
				}
			}
		);
		
		// Pairs the from and to combos through the inherited helper; the same call is made for
		// every range below.
		linkFromToField(cmbFromProcessBU,cmbToProcessBU);
		
		lblInternalBU = new JLabel();
		lblInternalBU.setText(res.getString("lblFromInternalBU_Text"));
		cmbFromInternalBU = new BusinessUnitComboBox();
		cmbFromInternalBU.setNotNull(true);
		cmbFromInternalBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromInternalBU.populateWithBusinessUnitsPerSystemUser();
		
		lblToInternalBU = new JLabel();
		lblToInternalBU.setText(res.getString("to"));
		cmbToInternalBU = new BusinessUnitComboBox();
		cmbToInternalBU.setNotNull(true);
		cmbToInternalBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToInternalBU.populateWithBusinessUnitsPerSystemUser();
		
		cbAllInternalBUs = new JABSCheckBox();
		cbAllInternalBUs.setText(res.getString("All"));
		cbAllInternalBUs.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setInternalBUSelectionEnabled(!cbAllInternalBUs.isSelected());
				}
			}
		);
		
		linkFromToField(cmbFromInternalBU,cmbToInternalBU);
		
		lblInvoicingBU = new JLabel();
		lblInvoicingBU.setText(res.getString("lblFromInvoicingBU_Text"));
		cmbFromInvoicingBU = new BusinessUnitComboBox();
		cmbFromInvoicingBU.setNotNull(true);
		cmbFromInvoicingBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromInvoicingBU.refresh(null);
		lblToInvoicingBU = new JLabel();
		lblToInvoicingBU.setText(res.getString("to"));
		cmbToInvoicingBU = new BusinessUnitComboBox();
		cmbToInvoicingBU.setNotNull(true);
		cmbToInvoicingBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToInvoicingBU.refresh(null);

		cbAllInvoicingBUs = new JABSCheckBox();
		cbAllInvoicingBUs.setText(res.getString("All"));
		cbAllInvoicingBUs.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setInvoicingBUSelectionEnabled(!cbAllInvoicingBUs.isSelected());
				}
			}
		);
		
		linkFromToField(cmbFromInvoicingBU,cmbToInvoicingBU);
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any action on either customer end re-evaluates whether departments may be chosen.
		srfFromCustomer.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();
				}
			}
		);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();
				}
			}
		);
		
		linkFromToField(srfFromCustomer,srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				}
			}
		);
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		// Department combos are created empty; they are only filled when the department range is
		// enabled, using the chosen customer's ID.
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
		linkFromToField(cmbFromDepartment,cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
				}
			}
		);
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		// Both product fields get the same type, merchandise and search settings, so either end
		// searches the same set of products; the values are used as they stand.
		srfFromProduct.setType('B');	
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setNotNull(true);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkProductSelection();
				}
			}
		);
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setNotNull(true);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkProductSelection();
				}
			}
		);
		
		linkFromToField(srfFromProduct,srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setProductSelectionEnabled(!cbAllProducts.isSelected());
				}
			}
		);
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		// Size combos start empty, like the department combos, and are filled from the
		// from-product once the size range is enabled.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
			
		linkFromToField(cmbFromSize,cmbToSize);
	
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All"));
		cbAllSizes.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSizeSelectionEnabled(!cbAllSizes.isSelected());
				}
			}
		);
		
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		// Finishing method combos are only created here; their entries are loaded in fillDefaults.
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setNotNull(true);
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setNotNull(true);
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
		linkFromToField(cmbFromFinishingMethod,cmbToFinishingMethod);
	
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
				}
			}
		);
		
		lblFromReason = new JLabel();
		lblFromReason.setText(res.getString("lblFromReason_Text"));
		cmbFromReason = ReasonCodeComboBox.createComboBox();
		
		// One criteria object filters both reason combos, so from and to list the same reason
		// codes; the condition's arguments are used as they stand.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("inventoryTrigger", 1, Integer.valueOf(5), 9);				
		
		cmbFromReason.refresh(sc);
		cmbFromReason.setNotNull(true);
		cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToReason = new JLabel();
		lblToReason.setText(res.getString("to"));
		cmbToReason = ReasonCodeComboBox.createComboBox();		
		cmbToReason.refresh(sc);
		cmbToReason.setNotNull(true);
		cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
		linkFromToField(cmbFromReason,cmbToReason);
	
		cbAllReasons = new JABSCheckBox();
		cbAllReasons.setText(res.getString("All"));
		cbAllReasons.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setReasonSelectionEnabled(!cbAllReasons.isSelected());
				}
			}
		);				
		
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));		
		
		// Unticking customer level also clears department level, so department level is never left
		// ticked on its own.
		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
		cbCustomerLevel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(!cbCustomerLevel.isSelected())
						cbDepartmentLevel.setSelected(false);
				}
			}
		);
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		// Ticking department level also ticks customer level; together with the listener above
		// this keeps department level inside customer level.
		cbDepartmentLevel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(cbDepartmentLevel.isSelected())
						cbCustomerLevel.setSelected(true);
				}
			}
		);
		cbReasonLevel = new JABSCheckBox();
		cbReasonLevel.setText(res.getString("cbReasonLevel_Text"));
				
		cbShowOnlyFreeOfCharge= new JABSCheckBox();
		cbShowOnlyFreeOfCharge.setText(res.getString("cbShowOnlyFreeOfCharge_Text"));
	
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
		// Ticking enables the language combo, makes it required and reloads it with empty
		// criteria, then preselects the session language when that language translates
		// descriptions, or else the plant's language. Unticking makes the combo optional, empty
		// and disabled again.
		cbCustomerLanguage.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(cbCustomerLanguage.isSelected()){
						cmbLanguage.setEnabled(true);
						cmbLanguage.setNotNull(true);
						cmbLanguage.refresh(new SelectionCriteria());
						if (ABSSettings.getCurrentLanguage().isTranslateDescription())
							cmbLanguage.setSelectedItem(ABSSettings
									.getCurrentLanguage());
						else
							cmbLanguage.setSelectedItem(ABSSettings
									.getCurrentBusinessUnit().getPlant()
									.getLanguage());						
					}else{
						cmbLanguage.setNotNull(false);
						cmbLanguage.setSelectedItem(null);
						cmbLanguage.setEnabled(false);
					}
				}
			}
		);
		
		// Created after the listener that uses it; the listener reads cmbLanguage only when it
		// fires, by which point this field is set.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		 
		lblShowTotals = new JABSFaddingLabel();
		lblShowTotals.setText(res.getString("lblShowTotals_Text"));
		cbProcessBU = new JABSCheckBox();
		cbProcessBU.setText(res.getString("cbProcessingBU_Text"));
		cbInternalBU = new JABSCheckBox();
		cbInternalBU.setText(res.getString("cbInternalBU_Text"));
		cbInvoicingBU = new JABSCheckBox();
		cbInvoicingBU.setText(res.getString("cbInvoicingBU_Text"));
	
		// Rows are counted in line, which is incremented after the last component of each row;
		// column 1 holds captions, 2 to 4 the from field, 5 the "to" caption, 6 to 8 the to field
		// and 9 the All checkbox, while headings span all nine columns.
		mainPanel = new ABSGridBagPanel();
		int line = 1;
		mainPanel.addFilledComponent(lblDateSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromDeliveryDate, line, 1);
		// On the date row each date field takes one column and each redisplay spans two: from date
		// in 2, its redisplay in 3 and 4, to date in 6, its redisplay in 7 and 8.
		mainPanel.addComponent(dfFromDeliveryDate, line, 2, 1, 1);
		mainPanel.addComponent(rdFromDeliveryDate, line, 3, 2, 1);
		mainPanel.addComponent(lblToDeliveryDate, line, 5, 1, 1);
		mainPanel.addComponent(dfToDeliveryDate, line, 6, 1, 1);
		mainPanel.addComponent(rdToDeliveryDate, line++, 7, 2, 1);
		mainPanel.addFilledComponent(lblBUSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblProcessBU, line, 1);
		mainPanel.addComponent(cmbFromProcessBU, line, 2, 3, 1);
		mainPanel.addComponent(lblToProcessBU, line, 5);
		mainPanel.addComponent(cmbToProcessBU, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProcessBUs, line++, 9);
		// The internal BU row is only laid out when the module is present; without it the
		// invoicing row moves up one line and cbAllInternalBUs keeps its ticked default, so
		// actionOk sends the full internal range. Example: with the module the process, internal
		// and invoicing rows are 4, 5 and 6; without it process and invoicing are 4 and 5.
		if (hasInternalCalc) {
			mainPanel.addComponent(lblInternalBU, line, 1);
			mainPanel.addComponent(cmbFromInternalBU, line, 2, 3, 1);
			mainPanel.addComponent(lblToInternalBU, line, 5);
			mainPanel.addComponent(cmbToInternalBU, line, 6, 3, 1);
			mainPanel.addComponent(cbAllInternalBUs, line++, 9);
		}
		mainPanel.addComponent(lblInvoicingBU, line, 1);
		mainPanel.addComponent(cmbFromInvoicingBU, line, 2, 3, 1);
		mainPanel.addComponent(lblToInvoicingBU, line, 5);
		mainPanel.addComponent(cmbToInvoicingBU, line, 6, 3, 1);
		mainPanel.addComponent(cbAllInvoicingBUs, line++, 9);
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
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
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, line, 5);
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, line++, 9);
		mainPanel.addComponent(lblFromSize, line, 1);
		mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);
		mainPanel.addComponent(lblToSize, line, 5);
		mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, line++, 9);
		mainPanel.addComponent(lblFromFinishingMethod, line, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, line, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, line, 5);
		mainPanel.addComponent(cmbToFinishingMethod, line, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, line++, 9, 1, 1);
		mainPanel.addComponent(lblFromReason, line, 1);
		mainPanel.addComponent(cmbFromReason, line, 2, 3, 1);
		mainPanel.addComponent(lblToReason, line, 5);
		mainPanel.addComponent(cmbToReason, line, 6, 3, 1);
		mainPanel.addComponent(cbAllReasons, line++, 9, 1, 1);
		// Levels and miscellaneous options share rows: the two headings split the width into five
		// and four columns, and each following row puts a level flag in columns 1 and 2 and an
		// option in 6 to 8.
		mainPanel.addFilledComponent(lblShowLevels, line, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 6, 4, 1, 2);
		mainPanel.addComponent(cbCustomerLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(cbDepartmentLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(cbReasonLevel, line, 1, 2, 1);
		mainPanel.addComponent(cbPagePerCustomer, line++, 6, 3, 1);
		mainPanel.addComponent(cbShowOnlyFreeOfCharge, line, 1, 2, 1);
		mainPanel.addComponent(cbCustomerLanguage, line++, 6, 3, 1);
		// The language combo gets a row of its own under cbCustomerLanguage.
		mainPanel.addComponent(cmbLanguage, line++, 6, 3, 1);
		mainPanel.addFilledComponent(lblShowTotals, line++, 1, 9, 1, 2);
		mainPanel.addComponent(cbProcessBU, line++, 1, 2, 1);	
		// cbInternalBU is likewise only laid out with the module; otherwise it stays unticked and
		// its total flag is sent as false.
		if (hasInternalCalc)
			mainPanel.addComponent(cbInternalBU, line++, 1, 2, 1);
		mainPanel.addComponent(cbInvoicingBU, line++, 1, 2, 1);
		
		// Runs after layout, when every field the defaults touch exists.
		fillDefaults();		
	}

	/**
	 * Validates the sections in screen order and stops at the first problem with an error dialog
	 * and false; only when every check passes does it start the report thread and return true.
	 * Each range either comes from its two fields, which must both be set and in order, or, when
	 * All is ticked, from fixed wide bounds.
	 */
	public boolean actionOk() {
		Date minDeliveryDate=null,maxDeliveryDate=null;
		
		// Dates have no All option, so both must be filled before anything else is checked.
		if (dfFromDeliveryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),	res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
	    }
		minDeliveryDate = dfFromDeliveryDate.getSQLDate(); 
		if (dfToDeliveryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),	res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
	    }
		maxDeliveryDate = dfToDeliveryDate.getSQLDate(); 
		// A one-day range passes; only a from date after the to date is rejected.
		if(minDeliveryDate.compareTo(maxDeliveryDate)>0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),	res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
	    }		
				
		// Process BU selection		
		String fromProcessBU, toProcessBU;		
		if (!cbAllProcessBUs.isSelected()) {
			if (cmbFromProcessBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinProcessBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Business unit codes are compared as strings, character by character: "B10" sorts
			// before "B9", so a range from "B9" to "B10" is rejected.
			fromProcessBU = (((BusinessUnit) cmbFromProcessBU.getSelectedItem())
					.getCode());
			if (cmbToProcessBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxProcessBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toProcessBU = (((BusinessUnit) cmbToProcessBU.getSelectedItem())
					.getCode());
			if (fromProcessBU.compareTo(toProcessBU) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxProcessBU1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all business units ticked, the bounds are a single blank and six Z's, sent to
			// the report as given.
			fromProcessBU = " ";
			toProcessBU = "ZZZZZZ";
		}
		// Internal BU selection
		String fromInternalBU, toInternalBU;		
		if (!cbAllInternalBUs.isSelected()) {
			if (cmbFromInternalBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinInternalBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromInternalBU = (((BusinessUnit) cmbFromInternalBU.getSelectedItem())
					.getCode());
			if (cmbToInternalBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxInternalBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toInternalBU = (((BusinessUnit) cmbToInternalBU.getSelectedItem())
					.getCode());
			if (fromInternalBU.compareTo(toInternalBU) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxInternalBU1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			fromInternalBU = " ";
			toInternalBU = "ZZZZZZ";
		}
		// invoicing BU selection
		String fromInvoicingBU, toInvoicingBU;		
		if (!cbAllInvoicingBUs.isSelected()) {
			if (cmbFromInvoicingBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinInvoicingBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromInvoicingBU = (((BusinessUnit) cmbFromInvoicingBU.getSelectedItem())
					.getCode());
			if (cmbToInvoicingBU.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxInvoicingBU"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toInvoicingBU = (((BusinessUnit) cmbToInvoicingBU.getSelectedItem())
					.getCode());
			if (fromInvoicingBU.compareTo(toInvoicingBU) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxInvoicingBU1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			fromInvoicingBU = " ";
			toInvoicingBU = "ZZZZZZ";
		}								

		// Customer selection
		long minCustomerNo,maxCustomerNo;
		if (!cbAllCustomers.isSelected() ) {
			// The null check calls getSelectedCustomer(true) while the number is read through
			// getSelectedCustomer(); both overloads are used as they stand.
			if (srfFromCustomer.getSelectedCustomer(true) == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMinCustomer"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer(true) == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMaxCustomer"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customer numbers are compared numerically: from 120 to 95 is rejected, while equal
			// numbers pass.
			if (maxCustomerNo<minCustomerNo) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMaxCustomer1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
		}else {
			// All customers becomes 0 to 999999999999; MyThread sends both as decimal strings.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		// Department code selection		
		long minDepartmentCode, maxDepartmentCode;		
		// Departments can only be unlocked once both customer ends match; they are compared here
		// by their numbers.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinDepartment"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = (((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxDepartment"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			maxDepartmentCode = (((Department) cmbToDepartment.getSelectedItem()).getNumber());
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxDepartment1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With all departments the bounds are 0 to 999999.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
								
		// Product selection
		String minProduct,maxProduct;
		if(!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMinProduct"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMaxProduct"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Product codes are compared as strings, in the same way as business unit codes.
			if (minProduct.compareTo(maxProduct)>0) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMaxProduct1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
		} else {
			// The all-products upper bound has twelve Z's, twice the length of the six used for
			// the other code ranges.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		// Size selection		
		String minSize, maxSize;
		// The size range can only be unlocked while one product is chosen; see
		// checkProductSelection.
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinSize"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = (((SizeDefinition) cmbFromSize.getSelectedItem()).getCode());
			if (cmbToSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxSize"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			maxSize = (((SizeDefinition) cmbToSize.getSelectedItem()).getCode());
			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxSize1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minSize = " ";
			maxSize = "ZZZZZZ";
		}		
		// Finishing method selection		
		String minFinishingMethod, maxFinishingMethod;		
		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinFinishingMethod"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = (((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode());
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxFinishingMethod"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			maxFinishingMethod = (((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode());
			if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxFinishingMethod1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		// Reason selection
		String minReason,maxReason;		
		if (!cbAllReasons.isSelected()) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinReason"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = (((ReasonCode) cmbFromReason.getSelectedItem()).getCode());
			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxReason"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			maxReason = (((ReasonCode) cmbToReason.getSelectedItem()).getCode());
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxReason1"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
		}else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
		
		boolean customerlevel = cbCustomerLevel.isSelected();		
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean reasonLevel= cbReasonLevel.isSelected();
		boolean ShowOnlyFreeOfCharge = cbShowOnlyFreeOfCharge.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean pagePerCustomer = cbPagePerCustomer.isSelected();
		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();		
		String languageCode;		
		// The language code is the chosen combo entry when customer language is ticked; otherwise
		// it is the session language if that translates descriptions, or else the plant's
		// language.
		if(cbCustomerLanguage.isSelected()){
			if(cmbLanguage.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this,
						res.getString("msgLanguage"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
			}
		}else{
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
				language = ABSSettings.getCurrentLanguage();
			else
				language = ABSSettings.getCurrentBusinessUnit().getPlant()
						.getLanguage();
			// Reloads the language by ID through the customer manager before reading its code; if
			// the load throws, the error is handled and the code comes from the language object as
			// it was before the reload.
			try {
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
						.genericLoad(
								language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}			
			languageCode = language.getCode();
		}
		// Totals flags are read even for rows that are not laid out; a hidden cbInternalBU stays
		// unticked and gives false.
		boolean totalProcessBU = cbProcessBU.isSelected();
		boolean totalInternalBU = cbInternalBU.isSelected();
		boolean totalInvoicingBU = cbInvoicingBU.isSelected();
									
		// Every value is copied into locals before the thread is built, so the thread works from
		// one snapshot and does not read the Swing fields.
		try {
			MyThread report = new MyThread(minDeliveryDate,maxDeliveryDate,fromProcessBU,toProcessBU,fromInternalBU,toInternalBU,fromInvoicingBU,toInvoicingBU,
					minCustomerNo,maxCustomerNo,minDepartmentCode,maxDepartmentCode,
					minProduct,maxProduct,minSize,maxSize,minFinishingMethod,maxFinishingMethod,
					minReason,maxReason,customerlevel,departmentLevel,reasonLevel,ShowOnlyFreeOfCharge,
					selections,preview,pagePerCustomer,useCustomerLanguage,totalProcessBU,totalInternalBU,totalInvoicingBU,languageCode);
			// Starting the thread lets the dialog return at once; errors during the report run are
			// handled inside run and do not change this result.
			report.start();
			return true;
		} catch (Exception e) {
			// Only a failure while building or starting the thread ends up here, which returns
			// false.
			ExceptionHandler.handle(e);
			return false;
		} 
	}
	
	/**
	 * Called by both customer field listeners and by setCustomerSelectionEnabled. Each call first
	 * forces all departments and disables the department combos, then enables the department
	 * checkbox only when both customers are set and equal. Example: the same customer at both ends
	 * leaves the box usable; two different customers, or an empty end, disable it.
	 */
	public void checkCustomerSelection() {
		// check if from and to customer are the same. If this is the case
		// then departments can be selected. Otherwise, it must be deactivated
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		if ((srfFromCustomer.getSelectedCustomer() == null) || 
			(srfToCustomer.getSelectedCustomer() == null)) {
			cbAllDepartments.setEnabled(false);
		}else {
			cbAllDepartments.setEnabled((srfFromCustomer.getSelectedCustomer()
					.equals(srfToCustomer.getSelectedCustomer())));
		}		
	}
		
	/**
	 * Works like checkCustomerSelection for products and sizes: each call forces all sizes, and
	 * the size checkbox is enabled only when both product fields hold equal products.
	 */
	public void checkProductSelection() {
		// check if from and to product are the same. If this is the case
		// then sizes can be selected. Otherwise, it must be deactivated
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		if ((srfFromProduct.getSelectedProduct() == null) || 
			(srfToProduct.getSelectedProduct() == null)) {
			cbAllSizes.setEnabled(false);
		} else {
			cbAllSizes.setEnabled((srfFromProduct.getSelectedProduct()
					.equals(srfToProduct.getSelectedProduct())));
		}		
	}
	
	/**
	 * Holds one snapshot of the validated selection and produces the report away from the event
	 * thread; actionOk builds and starts one instance per accepted OK.
	 */
	private class MyThread extends Thread {
		
		/**
		 * The fields mirror actionOk's locals one for one and are set once, in the constructor.
		 */
		Date minDeliveryDate=null,maxDeliveryDate=null;
		String fromProcessBU;
		String toProcessBU;
		String fromInternalBU;
		String toInternalBU;
		String fromInvoicingBU;
		String toInvoicingBU;		
		long minCustomerNo,maxCustomerNo;
		long minDepartmentCode,maxDepartmentCode;
		String minProduct,maxProduct;
		String minSize, maxSize;
		String minFinishingMethod, maxFinishingMethod;
		String minReason,maxReason;
		boolean customerlevel;		
		boolean departmentLevel;
		boolean reasonLevel;
		boolean ShowOnlyFreeOfCharge;
		boolean selections;
		boolean preview;
		boolean pagePerCustomer;
		boolean useCustomerLanguage;
		boolean totalProcessBU;
		boolean totalInternalBU;
		boolean totalInvoicingBU;
		String languageCode;

		/**
		 * The parameter order must match actionOk's call exactly: many neighbouring parameters
		 * share a type, so swapping two Strings or two booleans would still compile and send the
		 * wrong bounds to the report.
		 */
		MyThread(Date minDeliveryDate,Date maxDeliveryDate,String fromProcessBU,String toProcessBU,
				String fromInternalBU,String toInternalBU,String fromInvoicingBU,String toInvoicingBU,
				long minCustomerNo,long maxCustomerNo,long minDepartmentCode,long maxDepartmentCode,
				String minProduct,String maxProduct,String minSize, String maxSize,String minFinishingMethod,String maxFinishingMethod,
				String minReason,String maxReason,boolean customerlevel,boolean departmentLevel,boolean reasonLevel,boolean ShowOnlyFreeOfCharge,
				boolean selections,boolean preview,boolean pagePerCustomer,boolean useCustomerLanguage,
				boolean totalProcessBU,boolean totalInternalBU,boolean totalInvoicingBU, String languageCode) throws RemoteException {
			super();
			// Marked as a daemon, so a running report does not keep the JVM alive once all other
			// non-daemon threads have ended.
			setDaemon(true);
			this.minDeliveryDate=minDeliveryDate;
			this.maxDeliveryDate=maxDeliveryDate;
			this.fromProcessBU=fromProcessBU;
			this.toProcessBU=toProcessBU;
			this.fromInternalBU=fromInternalBU;
			this.toInternalBU=toInternalBU;
			this.fromInvoicingBU=fromInvoicingBU;
			this.toInvoicingBU=toInvoicingBU;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minDepartmentCode=minDepartmentCode;
			this.maxDepartmentCode=maxDepartmentCode;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;
			this.minSize=minSize;
			this.maxSize=maxSize;
			this.minFinishingMethod=minFinishingMethod;
			this.maxFinishingMethod=maxFinishingMethod;
			this.minReason=minReason;
			this.maxReason=maxReason;
			this.customerlevel=customerlevel;
			this.departmentLevel=departmentLevel;
			this.reasonLevel=reasonLevel;
			this.ShowOnlyFreeOfCharge=ShowOnlyFreeOfCharge;			
			this.selections=selections;
			this.preview=preview;
			this.pagePerCustomer=pagePerCustomer;
			this.useCustomerLanguage=useCustomerLanguage;
			this.totalProcessBU=totalProcessBU;
			this.totalInternalBU=totalInternalBU;
			this.totalInvoicingBU=totalInvoicingBU;	
			this.languageCode = languageCode;
		}
		
		
		/**
		 * Builds a report engine for reportName, sets every parameter as a string and then prints
		 * or previews; any exception is passed to ExceptionHandler, so a failure ends the thread
		 * without reaching actionOk.
		 */
		public void run() {
			try {
			ReportEngineNew ren = new ReportEngineNew(reportName);
						
			// String.valueOf on a java.sql.Date uses its toString, which gives the yyyy-mm-dd
			// form.
			ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDeliveryDate));
			ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDeliveryDate));
			ren.setParameter("{?PARAM_MIN_PROCBU}", fromProcessBU);
			ren.setParameter("{?PARAM_MAX_PROCBU}", toProcessBU);
			ren.setParameter("{?PARAM_MIN_INTERNALBU}", fromInternalBU);
			ren.setParameter("{?PARAM_MAX_INTERNALBU}", toInternalBU);	
			ren.setParameter("{?PARAM_MIN_INVOICINGBU}", fromInvoicingBU);
			ren.setParameter("{?PARAM_MAX_INVOICINGBU}", toInvoicingBU);
			// Numbers go out as plain decimal strings, for example 999999999999 as the
			// all-customers upper bound.
			ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
			ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
			ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
			ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
			ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
			ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);			
			ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
			ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
			ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
			ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);			
			ren.setParameter("{?PARAM_MIN_REASONCODE}", minReason);
			ren.setParameter("{?PARAM_MAX_REASONCODE}", maxReason);			
			ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerlevel));
			ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
			ren.setParameter("{?PARAM_SHOW_REASONCODES}", String.valueOf(reasonLevel));
			ren.setParameter("{?PARAM_SHOW_ONLY_FREE}", String.valueOf(ShowOnlyFreeOfCharge));
			ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
			ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
			// Sends only whether customer language is ticked; the code itself goes out in
			// PARAM_LANGUAGECODE below.
			ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
			ren.setParameter("{?PARAM_SHOW_TOTALPROCBU}", String.valueOf(totalProcessBU));
			ren.setParameter("{?PARAM_SHOW_TOTALINTERNALBU}", String.valueOf(totalInternalBU));
			ren.setParameter("{?PARAM_SHOW_TOTALINVOICINGBU}", String.valueOf(totalInvoicingBU));
			// String.valueOf turns a null code into the text "null".
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
			// Plant name and user group ID are read from the session and server when the thread
			// runs, not taken from the snapshot.
			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()));
			// hasInternalCalc is read from the enclosing form instance.
			ren.setParameter("{?PARAM_HASINTERNALCALC}", String.valueOf(hasInternalCalc));			
			
			// preview was captured from cbPreview when OK was pressed.
			if (!preview) {
				PrintingEngineManager.getInstance().print(ren);
			}else {
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			
			}catch (Exception e) {
				ExceptionHandler.handle(e);
			} 	
		}
		
	} // End MyThread
	
}
