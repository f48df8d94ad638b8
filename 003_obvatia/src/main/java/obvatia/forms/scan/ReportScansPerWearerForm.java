/*
 * Collects the filter ranges for a scans-per-wearer report in a dialog and hands them to a
 * background thread that prints or previews the report. initializeMainPanel builds the widgets,
 * lays them out on a grid and then calls fillDefaults. Each "All" checkbox switches its range pair
 * on or off through a matching set...SelectionEnabled helper, and picking a customer resets the
 * department and wearer ranges through checkCustomerSelection. actionOk checks each range in a
 * fixed order and stops at the first error with a message; where "All" is ticked it uses wide
 * bounds instead. It then resolves a language code and starts MyThread, which sends the values as
 * report parameters and also stores them on the application server as a parameter record whose ID
 * goes to the report.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.TransactionType;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportScansPerWearerForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for every label and message; it is assigned only in initializeMainPanel, so
	 * each method that reads it, the constructor's setTitle included, relies on that method having
	 * run first.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	//Period
	private JLabel lblFromDate;
	private JABSDateField dfFromDate;
	private JLabel lblToDate;
	private JABSDateField dfToDate;

	//Customer Selection
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel  lblFromDepartment;
	private JLabel  lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;
	
	//Product Selection
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromTransactionType;
	private JLabel lblToTransactionType;
	private TransactionTypeComboBox cmbFromTransactionType;
	private TransactionTypeComboBox cmbToTransactionType;
	private JABSCheckBox cbAllTransactionTypes;

	private JLabel lblFromReason;
	private JLabel lblToReason;
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;

	//Miscellaneous
	private JABSCheckBox cbShowDetailedScans;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * In the shown code only fillDefaults reads minCustomer, to decide whether the all-departments
	 * box starts enabled; neither field is assigned here.
	 */
	Customer minCustomer = null;
	Customer maxCustomer = null;

	/**
	 * Whether the current plant has the INTERNALCALC module; it narrows the customer search and is
	 * sent to the server as 1 or 0 in the report parameter record.
	 */
	boolean hasINTERNALCALC;

	/**
	 * Report file used when detailed scans are off; also the key under which the workstation's
	 * print configuration is looked up to set the preview default.
	 */
	private static final String reportName = "CondensedScansPerWearer.rpt";
	
	
	/**
	 * Resets every range to "All" and locks the range fields. The wearer All box starts disabled
	 * because wearer search needs a customer to filter on; checkCustomerSelection enables it once
	 * a customer is picked.
	 */
	private void fillDefaults() {
		cbAllDepartments.setSelected(true);
		// Enabled only when minCustomer is set, because unticking All would load departments for
		// the selected customer.
		cbAllDepartments.setEnabled(minCustomer != null);
		setDepartmentSelectionEnabled(false);
		
		//There is no default wearer range; wearers can be chosen once a customer is selected
		cbAllWearers.setSelected(true);
		cbAllWearers.setEnabled(false);
		setWearerSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		cbAllTransactionTypes.setSelected(true);
		setTransactionTypeSelectionEnabled(false);

		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);

		cbShowDetailedScans.setSelected(false);
		cbSelections.setSelected(true);
		// Preview follows the stored configuration for this form and report on this workstation;
		// when none exists, preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportScansPerWearer", ReportScansPerWearerForm.reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}
	
	/**
	 * Disabling clears both combos so no old range stays behind. Enabling picks the full range,
	 * first entry to last entry; with 5 types in the model that is index 0 and index 4.
	 */
	private void setTransactionTypeSelectionEnabled(boolean enabled) {
			if(!enabled) {
					cmbFromTransactionType.setSelectedItem(null);
					cmbToTransactionType.setSelectedItem(null);
			}
			
			cmbFromTransactionType.setEnabled(enabled);
			cmbToTransactionType.setEnabled(enabled);
			
			if (enabled) {
					cmbFromTransactionType.setSelectedIndex(0);
					cmbToTransactionType.setSelectedIndex(cmbToTransactionType.getModel().getSize() - 1);
			}
		
	}

	/**
	 * Disabling empties both product fields. Enabling leaves them empty, so the user has to pick
	 * both bounds, which actionOk then checks.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	}


	/**
	 * On enable, both combos are reloaded with the selected customer's departments before the
	 * first and last entries are chosen, so a customer must already be selected. The upper index
	 * comes from the from-combo's size; both combos were just refreshed with the same customer and
	 * flags.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
			if(!enabled) {
					cmbFromDepartment.setSelectedItem(null);
					cmbToDepartment.setSelectedItem(null);
			}
			
			cmbFromDepartment.setEnabled(enabled);
			cmbToDepartment.setEnabled(enabled);
			
			if(enabled) {
					cmbFromDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), false, true);
					cmbToDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), false, true);

					cmbFromDepartment.setSelectedIndex(0);
					cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			}
		
	}


	/**
	 * Enabling limits both wearer searches to the selected customer. With no customer selected the
	 * fields are enabled but get no customer filter. Disabling clears both fields.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);
		
		
		if (!enabled) {
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
			

		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null) return;
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	
	/**
	 * Same pattern as transaction types: clear both on disable, and choose the first-to-last full
	 * range on enable.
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
					cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
			}
	}


	/**
	 * The title is read from res, which initializeMainPanel must have loaded by this point.
	 */
	public ReportScansPerWearerForm(java.awt.Frame f) throws Exception {

		super(f);
		
		setTitle(res.getString("titleScansPerWearer"));	
	
	}

	
	/**
	 * The module check runs first because the customer search field built below filters on its
	 * result. If the check fails, the failure is logged only and the module is treated as absent.
	 */
	public void initializeMainPanel() throws Exception {
		try {
			hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INTERNALCALC");
			hasINTERNALCALC = false;
		}

		res = ABSResourceBundle.getBundle("ReportScansPerWearerForm_Res");
		
		//lblDateSelection
		this.lblDateSelection = new JABSFaddingLabel();
		this.lblDateSelection.setText(res.getString("lblDateSelection_Text"));

		this.lblFromDate = new JLabel();
		this.lblFromDate.setText(res.getString("From_Date"));
		
		this.dfFromDate = new JABSDateField();
		this.dfFromDate.setNotNull(true);
		
		this.lblToDate = new JLabel();
		this.lblToDate.setText(res.getString("lblToCustomer_Text"));

		this.dfToDate = new JABSDateField();
		this.dfToDate.setNotNull(true);

		//lblCustomerSelection
		this.lblCustomerSelection = new JABSFaddingLabel();
		this.lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		this.lblFromCustomer = new JLabel();
		this.lblFromCustomer.setText(res.getString("lblCustomer_Text"));

		this.srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(
				hasINTERNALCALC);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each customer selection fires checkCustomerSelection, which sets departments and wearers
		// back to All.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		this.lblFromDepartment = new JLabel();
		this.lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		this.cmbFromDepartment = DepartmentComboBox.createComboBox();
		this.cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFromDepartment.setNotNull(true);
		
		this.lblToDepartment = new JLabel();
		this.lblToDepartment.setText(res.getString("lblToCustomer_Text"));
		this.cmbToDepartment = DepartmentComboBox.createComboBox();
		this.cmbToDepartment.setNotNull(true);
		this.cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		this.cbAllDepartments = new JABSCheckBox();
		this.cbAllDepartments.setText(res.getString("lblAll"));
		// Ticking All disables and clears the pair; unticking enables it and fills it with the
		// customer's full department range.
		this.cbAllDepartments.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
				}
		});
		
		this.lblFromWearer = new JLabel();
		this.lblFromWearer.setText(res.getString("From_Wearer"));
		this.srfFromWearer = new JABSWearerEmploymentSearchField();
		this.srfFromWearer.setNotNull(true);
		this.srfFromWearer.setFilterForActive(false);
		
		this.srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.lblToWearer = new JLabel();
		this.lblToWearer.setText(res.getString("lblToCustomer_Text"));
		
		this.srfToWearer = new JABSWearerEmploymentSearchField();
		this.srfToWearer.setNotNull(true);
		this.srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfToWearer.setFilterForActive(false);
		
		this.linkFromToField(srfFromWearer, srfToWearer);
		
		this.cbAllWearers = new JABSCheckBox();
		this.cbAllWearers.setText(res.getString("lblAll"));
		this.cbAllWearers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						setWearerSelectionEnabled(!cbAllWearers.isSelected());
				}
		});
		
		// lblProductSelections
		this.lblProductSelections = new JABSFaddingLabel();
		this.lblProductSelections.setText(res.getString("lblProductSelections_Text"));

		this.lblFromProduct = new JLabel();
		this.lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		this.srfFromProduct = new JABSProductSearchField();
		// Both product fields get the same type and merchandise filters, so the lower and upper
		// bound are picked from the same set of products.
		this.srfFromProduct.setType('B');
		this.srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		this.srfFromProduct.setSearchForNotExisting(true);
		this.srfFromProduct.setFilterForActive(false);
		this.srfFromProduct.setNotNull(true);
		this.srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.lblToProduct = new JLabel();
		this.lblToProduct.setText(res.getString("lblToCustomer_Text"));

		this.srfToProduct = new JABSProductSearchField();
		this.srfToProduct.setType('B');
		this.srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		this.srfToProduct.setSearchForNotExisting(true);
		this.srfToProduct.setFilterForActive(false);
		this.srfToProduct.setNotNull(true);
		this.srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.linkFromToField(srfFromProduct, srfToProduct);
		
		this.cbAllProducts = new JABSCheckBox();
		this.cbAllProducts.setText(res.getString("lblAll"));
		this.cbAllProducts.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						setProductSelectionEnabled(!cbAllProducts.isSelected());  
				}
		});

		this.lblFromTransactionType = new JLabel();
		this.lblFromTransactionType.setText(res.getString("lblFromTransactionType_Text"));
		
		this.cmbFromTransactionType = TransactionTypeComboBox.createComboBox();
		this.cmbFromTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFromTransactionType.setNotNull(true);

		this.lblToTransactionType = new JLabel();
		this.lblToTransactionType.setText(res.getString("lblToCustomer_Text"));

		this.cmbToTransactionType = TransactionTypeComboBox.createComboBox();
		this.cmbToTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbToTransactionType.setNotNull(true);

		this.linkFromToField(cmbFromTransactionType, cmbToTransactionType);

		this.cbAllTransactionTypes = new JABSCheckBox();
		this.cbAllTransactionTypes.setText(res.getString("lblAll"));
		this.cbAllTransactionTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTransactionTypeSelectionEnabled(!cbAllTransactionTypes.isSelected());
			}
		});

		this.lblFromReason = new JLabel();
		this.lblFromReason.setText(res.getString("lblFromReason_Text"));

		this.cmbFromReason = ReasonCodeComboBox.createComboBox();
		this.cmbFromReason.setNotNull(true);
		this.cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		this.lblToReason = new JLabel();
		this.lblToReason.setText(res.getString("lblToCustomer_Text"));

		this.cmbToReason = ReasonCodeComboBox.createComboBox();
		this.cmbToReason.setNotNull(true);
		this.cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		this.linkFromToField(cmbFromReason, cmbToReason);

		this.cbAllReasons = new JABSCheckBox();
		this.cbAllReasons.setText(res.getString("lblAll"));
		this.cbAllReasons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}
		});

		this.lblMiscellaneousSelection = new JABSFaddingLabel();
		this.lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		this.cbShowDetailedScans = new JABSCheckBox();
		this.cbShowDetailedScans.setText(res.getString("cbShowDetailedScans_Text"));
		
		this.cbSelections = new JABSCheckBox();
		this.cbSelections.setText(res.getString("cbSelections_Text"));
		
		this.cbPreview = new JABSCheckBox();
		this.cbPreview.setText(res.getString("cbPreview_Text"));
		

		// Each section header spans nine columns. Range rows put the From field at column 2, the
		// To field at column 6 and the All box at column 9.
		mainPanel = new ABSGridBagPanel();
		this.mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);

		mainPanel.addComponent(lblToDate, 2, 5, 1, 1);
		mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
		
		this.mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		
		mainPanel.addComponent(lblFromDepartment, 5, 1);
		mainPanel.addComponent(cmbFromDepartment, 5, 2, 3, 1);
		
		mainPanel.addComponent(lblToDepartment, 5, 5);
		mainPanel.addComponent(cmbToDepartment, 5, 6, 3, 1);
		
		mainPanel.addComponent(cbAllDepartments, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromWearer, 6, 1);
		mainPanel.addComponent(srfFromWearer, 6, 2, 3, 1);
		
		mainPanel.addComponent(lblToWearer, 6, 5);
		mainPanel.addComponent(srfToWearer, 6, 6, 3, 1);
		
		mainPanel.addComponent(cbAllWearers, 6, 9, 1, 1);
		
		this.mainPanel.addFilledComponent(lblProductSelections, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromProduct, 8, 1);
		mainPanel.addComponent(srfFromProduct, 8, 2, 3, 1);
		
		mainPanel.addComponent(lblToProduct, 8, 5);
		mainPanel.addComponent(srfToProduct, 8, 6, 3, 1);
		
		mainPanel.addComponent(cbAllProducts, 8, 9, 1, 1);
		
		mainPanel.addComponent(lblFromTransactionType, 9, 1);
		mainPanel.addComponent(cmbFromTransactionType,9, 2, 3, 1);
		
		mainPanel.addComponent(lblToTransactionType, 9, 5);
		mainPanel.addComponent(cmbToTransactionType, 9, 6, 3, 1);
		
		mainPanel.addComponent(cbAllTransactionTypes, 9, 9, 1, 1);
		
		mainPanel.addComponent(lblFromReason, 10, 1);
		mainPanel.addComponent(cmbFromReason,10, 2, 3, 1);
		
		mainPanel.addComponent(lblToReason, 10, 5);
		mainPanel.addComponent(cmbToReason, 10, 6, 3, 1);
		
		mainPanel.addComponent(cbAllReasons, 10, 9, 1, 1);
		
		this.mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(cbShowDetailedScans, 12, 2, 3, 1);
		mainPanel.addComponent(cbSelections, 12, 6, 3, 1);
		
		mainPanel.addComponent(cbPreview, 13, 6, 3, 1);
	
		
		// Must come after every widget is created, since fillDefaults touches all range fields and
		// the preview box.
		fillDefaults();
	}		
		
	
	/**
	 * Checks in this order: dates, customer, departments, wearers, products, transaction types,
	 * reasons. The first failure shows its message and returns false, leaving the dialog open.
	 * Returns true once the report thread has started.
	 */
	public boolean actionOk() {
	
		//Period
		Date minDate = null;
		Date maxDate = null;
		
		//Customer
		long minCustomerNo, maxCustomerNo;
		
		long minDepartmentCode, maxDepartmentCode;
		long minWearerNo, maxWearerNo;
		
		//Product
		String minProduct, maxProduct;
		
		long minTransactionType, maxTransactionType;
		
		String minReason, maxReason;
		
		//Miscellaneous
		boolean showDetailedScansInfo, pagePerCustomer, selections, preview;
		
		String languageCode;
		
		Language language;
		
		// Both dates are required and the from date must not be after the to date. From the 10th
		// to the 9th gives compareTo above 0 and an error; equal dates pass.
		if (dfFromDate.getDate() == null || dfToDate.getDate() == null || dfFromDate.getSQLDate().compareTo(dfToDate.getSQLDate()) > 0) {	
			JOptionPane.showMessageDialog(this, res.getString("msgWrong"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			minDate = (java.sql.Date) dfFromDate.getSQLDate();
			maxDate = (java.sql.Date) dfToDate.getSQLDate();
			
			if (srfFromCustomer.getSelectedCustomer() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgCustomer"),
																				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
			// The form selects a single customer, so the upper customer bound equals the lower
			// one.
			maxCustomerNo = minCustomerNo;
			
			if(!cbAllDepartments.isSelected()) {
					if (this.cmbFromDepartment.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Department"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
					
					if (this.cmbToDepartment.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Department"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
					// Compares department numbers, not list positions; from 30 to 20 is rejected.
					if (maxDepartmentCode < minDepartmentCode) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Department1"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
			} else {
					// With All ticked the bounds become 0 and 999999, so any department number in
					// that span matches.
					minDepartmentCode = 0;
					maxDepartmentCode = 999999;
			}

			if(!cbAllWearers.isSelected()) {
					if (srfFromWearer.getPersistentObject() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Wearer_must"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					// Wearer bounds are wearer numbers reached through the selected employment
					// record, not the employment itself.
					minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
					if (srfToWearer.getPersistentObject() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer_must"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
					if (maxWearerNo < minWearerNo) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Wearer1"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
			} else {
					minWearerNo = 0;
					// The L suffix is needed because 999999999999 is too large for an int literal.
					maxWearerNo = 999999999999L;
			}
			
			
			if(!cbAllProducts.isSelected()) {
				if (srfFromProduct.getSelectedProduct() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			
				if (srfToProduct.getSelectedProduct() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxProduct = srfToProduct.getSelectedProduct().getCode();
				// A plain string comparison, so codes order character by character: "B10" sorts
				// before "B9" because '1' is less than '9'.
				if (minProduct.compareTo(maxProduct) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else{
				// With All ticked the bounds become a single space and twelve Z characters, which
				// the report compares as strings.
				minProduct = " ";
				maxProduct = "ZZZZZZZZZZZZ";
			}
		
			
			if (!cbAllTransactionTypes.isSelected()) {
					if (cmbFromTransactionType.getSelectedItem() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgMinTransactionType"),
																					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
						return false;
					}
					// Transaction types are compared by ID, not by display order; from ID 7 to ID
					// 3 is rejected.
					minTransactionType = ((TransactionType) cmbFromTransactionType.getSelectedItem()).getID();
					if (cmbToTransactionType.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaxTransactionType"),
																						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					maxTransactionType = ((TransactionType) cmbToTransactionType.getSelectedItem()).getID();
					if (minTransactionType > maxTransactionType) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaxTransactionType1"),
																							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
			} else {
					minTransactionType = 0;
					maxTransactionType = 999999;
			}
			
			
			if (!cbAllReasons.isSelected()) {
					
					if (cmbFromReason.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMinReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					minReason = ((ReasonCode) this.cmbFromReason.getSelectedItem()).getCode();
					
					if (cmbToReason.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaxReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
					
					maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
					if (minReason.compareTo(maxReason) > 0) {
							JOptionPane.showMessageDialog(this, res.getString("msgMaxReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
					}
			
			} else {
					// With All ticked the reason bounds are a single space and six Z characters,
					// compared as strings.
					minReason = " ";
					maxReason = "ZZZZZZ";
			}
			
			
			showDetailedScansInfo = cbShowDetailedScans.isSelected();
			// One page per customer is always requested; the form has no control for it.
			pagePerCustomer = true;
			selections = cbSelections.isSelected();
			preview = cbPreview.isSelected();
			language = null;
			// Uses the user's current language when it is marked to translate descriptions,
			// otherwise the plant's language. It is then reloaded from the server; if the reload
			// throws, the object from settings is kept and its code is used.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant()
				.getLanguage();
			}
			try {
				language = (Language) ProxyAppServer.getInstance()
						.getCustomerMgr().genericLoad(language.getID(),
								Language.class);
			} catch (Exception e) {
			}
			languageCode = language.getCode();

			// The report runs on its own thread so this method returns at once. Only a failure
			// while building or starting the thread is reported here, and it keeps the dialog
			// open.
			try {
				new MyThread(minDate, maxDate,
										minCustomerNo, maxCustomerNo,
										minDepartmentCode, maxDepartmentCode,
										minWearerNo, maxWearerNo,
										minProduct, maxProduct, 
										minTransactionType, maxTransactionType,
										minReason, maxReason,
										showDetailedScansInfo, pagePerCustomer,
										selections, preview, languageCode).start();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}			
		return true;
	}

	
	/**
	 * Clearing the customer changes nothing. Otherwise both department and wearer ranges go back
	 * to All, and both All boxes are enabled, including the wearer box that fillDefaults disabled.
	 */
	public void checkCustomerSelection() {
    //a new customer was selected, so any previous department and wearer selection is reset
		if (srfFromCustomer.getSelectedCustomer() == null)
				return;
		
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(true);
		setDepartmentSelectionEnabled(false);
		
		
		//There is no default wearer range
		cbAllWearers.setSelected(true);
		cbAllWearers.setEnabled(true);
		setWearerSelectionEnabled(false);
	}

	
	/*****************/
	/**** INNER *****/
	/**** CLASSES *** **/
	
	private class MyThread extends Thread {
		/**
		 * Copy of the values checked in actionOk, taken when the thread is built, so the report
		 * run never reads the dialog's widgets.
		 */
		Date minDate = null;
		Date maxDate = null;
		long minCustomerNo,  maxCustomerNo;
		long minDepartmentCode, maxDepartmentCode;
		long minWearerNo, maxWearerNo;
		long minTransactionType, maxTransactionType;
		String minProduct, maxProduct;
		boolean showDetailedScansInfo, pagePerCustomer, selections, preview;
		String languageCode;
		String minReason, maxReason;
		
		
		MyThread(Date minDate, Date maxDate,
									long minCustomerNo, long maxCustomerNo,
									long minDepartmentCode, long maxDepartmentCode,
									long minWearerNo, long maxWearerNo,
									String minProduct, String maxProduct,
									long minTransactionType, long maxTransactionType,
									String minReason, String maxReason,
									boolean showDetailedScansInfo, boolean pagePerCustomer,
									boolean selections, boolean preview,
									String languageCode) throws RemoteException {
				// A daemon thread does not keep the JVM alive if the application exits while a
				// report is still running.
				this.setDaemon(true);
				this.minDate = minDate;
				this.maxDate = maxDate;
				this.minCustomerNo = minCustomerNo;
				this.maxCustomerNo = maxCustomerNo;
				this.minDepartmentCode = minDepartmentCode;
				this.maxDepartmentCode = maxDepartmentCode;
				this.minWearerNo = minWearerNo;
				this.maxWearerNo = maxWearerNo;
				this.minProduct = minProduct;
				this.maxProduct = maxProduct;
				this.minTransactionType = minTransactionType;
				this.maxTransactionType = maxTransactionType;
				this.minReason = minReason;
				this.maxReason = maxReason;
				this.showDetailedScansInfo = showDetailedScansInfo;
				this.pagePerCustomer = pagePerCustomer;
				this.selections = selections;
				this.preview = preview;
				this.languageCode = languageCode;
		}
		
		/**
		 * Picks the condensed or extended report and sets every bound as a string parameter. It
		 * then stores the same values on the application server as a ReportParam record, passes
		 * the returned run ID, and prints or previews. Any exception goes to ExceptionHandler;
		 * nothing is sent back to the dialog, for which actionOk has already returned.
		 */
		public void run()  {
		
				try {
					
					ReportEngineNew ren = null;
					
					if (!showDetailedScansInfo) {
							ren = new ReportEngineNew(reportName);
					} else {
							ren = new ReportEngineNew("ExtendedScansPerWearer.rpt");
					}
					
					// Both customer parameters carry minCustomerNo, which equals maxCustomerNo
					// because actionOk sets them the same.
					ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
					ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(minCustomerNo));
					ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
					ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
					ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
					ren.setParameter("{?PARAM_MAX_WEARER}",String.valueOf(maxWearerNo));
					ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
					ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
					ren.setParameter("{?PARAM_MIN_TRANSACTIONTYPE_ID}",String.valueOf(minTransactionType));
					ren.setParameter("{?PARAM_MAX_TRANSACTIONTYPE_ID}",String.valueOf(maxTransactionType));
					ren.setParameter("{?PARAM_MIN_REASONCODE}",minReason);
					ren.setParameter("{?PARAM_MAX_REASONCODE}",maxReason);
					
					// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
					ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
					ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
					ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
					ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));				
					
					// Slot layout: numbers 1 to 8 hold the customer, department, wearer and
					// transaction-type bounds as min/max pairs, number 9 holds the current
					// business unit ID, and the plain number holds the INTERNALCALC flag. The
					// string slots hold the language code and the product and reason bounds; the
					// date slots hold the period.
					ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
					ReportParam rp = new ReportParam();
					rp.setNumber1Value(minCustomerNo);
					rp.setNumber2Value(maxCustomerNo);
					rp.setNumber3Value(minDepartmentCode);
					rp.setNumber4Value(maxDepartmentCode);
					rp.setNumber5Value(minWearerNo);
					rp.setNumber6Value(maxWearerNo);
					rp.setNumber7Value(minTransactionType);
					rp.setNumber8Value(maxTransactionType);
					rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
					rp.setStringValue(languageCode);
					rp.setStringValue1(minProduct);
					rp.setStringValue2(maxProduct);
					rp.setStringValue3(minReason);
					rp.setStringValue4(maxReason);
					rp.setDateValue1(minDate);
					rp.setDateValue2(maxDate);
					rp.setNumberValue(hasINTERNALCALC ? 1L : 0L);
					parameters.add(rp);
					// Has to run before printing, because the run ID parameter set next comes from
					// this server call.
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
					
					// The preview flag from the dialog decides between a direct print and an
					// on-screen preview.
					if (!preview) 
							PrintingEngineManager.getInstance().print(ren);
					else
							PrintingEngineManager.getInstance().printPreview(ren);
					
				} catch (Exception e) {
					ExceptionHandler.handle(e);
			}
		}
		
	}
}
