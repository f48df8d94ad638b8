/*
 * Collects filter choices for a stock value report grouped by transaction type, then hands them to
 * a background thread that fills in the report and prints or previews it. initializeMainPanel
 * builds every field, wires the listeners, lays out the form and ends in fillDefaults. actionOk
 * then validates the form, turns each From/To pair into two code strings and starts MyThread with
 * a copy of those values. The From/To pairs cascade: product groups gate the product fields, which
 * in turn gate the size fields, each through its "All" box and a set...SelectionEnabled method.
 * The report gets everything as text parameters, plus one run ID that the server issues for values
 * it stores.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.GeneralPriceListComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each filter is a From/To pair with an "All" box. The instance fields are shared by the build,
 * default, listener and validation code, so initializeMainPanel must run before any other method
 * here touches them.
 */
public class ReportStockValuePerTransactionTypeForm extends ABSReportFormSelectionDialog {
	/**
	 * Set only in initializeMainPanel; actionOk reads it for every error message, so it must be
	 * set before OK can be handled.
	 */
	ABSResourceBundle res; // Reference to translation bundle
	//main panel
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	/**
	 * When ticked, the business unit pair is cleared and disabled, and actionOk sends fixed bounds
	 * instead of chosen codes.
	 */
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JLabel lblToStockroom;
	private JABSCheckBox cbAllStockrooms;
	private JLabel lblStockType;
	/**
	 * Holds value 1, 2 or 3. Values 2 and 3 make srfCustomer required; value 1 disables it.
	 */
	private ABSRBBtnGroup btnGroupLaundryCustomerOwned;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblTransactionType;
	private JABSCheckBox cbReceipts;
	private JABSCheckBox cbIssue;
	private JABSCheckBox cbRagged;
	private JABSCheckBox cbReturned;
	private JABSCheckBox cbStockCorrection;
	private JLabel lblFromReasonCode;
	private JLabel lblToReasonCode;
	private ReasonCodeComboBox cmbFromReasonCode;
	private ReasonCodeComboBox cmbToReasonCode;
	private JABSCheckBox cbAllReasonCodes;
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	/**
	 * Can only be unticked once it is enabled, which checkProductGroupSelection does only when
	 * both product group ends are equal.
	 */
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	/**
	 * Can only be unticked once it is enabled, which checkProductSelection does only when both
	 * product ends are the same product.
	 */
	private JABSCheckBox cbAllSizes;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	/**
	 * Each redisplay component is bound to its date field in initializeMainPanel.
	 */
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;
	private JLabel lblPrices;
	/**
	 * The price list is mandatory in actionOk. Its code and description go to the report as text;
	 * its ID goes through the stored run parameters.
	 */
	private GeneralPriceListComboBox cmbReplacementPriceList;
	private JLabel lblReportType;
	private JLabel lblRemark;
	/**
	 * Value 1 to 3, sent unchanged as PARAM_REPORT_TYPE.
	 */
	private ABSRBBtnGroup btnGroupReportType;
	private JABSCheckBox cbSelections;
	/**
	 * Its starting state comes from the workstation print configuration in fillDefaults.
	 */
	private JABSCheckBox cbPreview;
	
	/**
	 * Read by MyThread when it creates the report engine. fillDefaults spells the same file name
	 * as a literal for the print configuration lookup, so renaming the report means changing both.
	 */
	private static final String reportName = "StockValuePerTransactionType.rpt";
	
	/**
	 * Only the frame and title are set here; every component is created later in
	 * initializeMainPanel.
	 */
	public ReportStockValuePerTransactionTypeForm(Frame f) throws Exception {
		super(f);
		setTitle("Stock Value per Transaction Type");
	}

	/**
	 * Fills the stock type option arrays: indexes 0 to 2 hold values 1 to 3 and their translated
	 * captions. The values match the cases in MyRBChangeListener and actionOk and are sent as
	 * PARAM_SHOW_OWNED.
	 */
	private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =ABSResourceBundle.getBundle("ReportStockValuePerTransactionType_Res");
		LaundryCustomerOwnedRBBtnGroup() {
			// A maxValue of 2 gives arrays of length 3, one slot per option.
			int 		maxValue = 2;
			optionValues = new int[maxValue+1];
			optionText = new String[maxValue+1];
			optionValues[0] = 1;
			optionText[0] = res.getString("Laundry_Owned");
			optionValues[1] = 2;
			optionText[1] = res.getString("Customer_Owned");
			optionValues[2] = 3;
			optionText[2] = res.getString("Customer_Related");
		}
	}
	
	/**
	 * Same layout as the stock type group, for the three report layouts. Value 1 is the default
	 * set in fillDefaults.
	 */
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =ABSResourceBundle.getBundle("ReportStockValuePerTransactionType_Res");
		ReportTypeRBBtnGroup() {
			int 		maxValue = 2;
			optionValues = new int[maxValue+1];
			optionText = new String[maxValue+1];
			optionValues[0] = 1;
			optionText[0] = res.getString("Condensed_ReasonCode");
			optionValues[1] = 2;
			optionText[1] = res.getString("Detailed_ProductSize");
			optionValues[2] = 3;
			optionText[2] = res.getString("Detailed_Product");
		}
	}

	/**
	 * Resets every selection to its starting state. Business units start on an explicit range,
	 * with All unticked and the first and last entries chosen. Stockrooms, reason codes, product
	 * groups, products and sizes start on All with their pairs disabled. The product and size All
	 * boxes are also disabled, since they only become usable once a single group or product is
	 * chosen.
	 */
	private void fillDefaults() {
		// refresh(null) loads the lists without criteria.
		cmbFromBusinessUnit.refresh(null);
		cmbToBusinessUnit.refresh(null);
		cbAllBusinessUnits.setSelected(false);
		// Must follow the refreshes above, because it picks the first and last entries of the
		// freshly loaded lists.
		setBusinessUnitSelectionEnabled(true);

		// Loaded unfiltered here. setStockroomSelectionEnabled reloads both lists with a business
		// unit filter when a stockroom range is turned on.
		cmbFromStockroom.refresh(null);
		cmbToStockroom.refresh(null);
		cbAllStockrooms.setSelected(true);
		setStockroomSelectionEnabled(false);

		// All five transaction types are included by default.
		cbReceipts.setSelected(true);
		cbIssue.setSelected(true);
		cbRagged.setSelected(true);
		cbReturned.setSelected(true);
		cbStockCorrection.setSelected(true);
		
		cbAllReasonCodes.setSelected(true);
		setReasonCodeSelectionEnabled(false);
		
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(false);
		setProductSelectionEnabled(false);

		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);

		// Value 1 is the laundry owned option, so the customer field starts unused.
		btnGroupLaundryCustomerOwned.setSelectedValue(1); // show laundry owned
		btnGroupReportType.setSelectedValue(1); // show condensed per reason code
		
		cbSelections.setSelected(true);
		
		// The workstation's saved configuration for this report sets the preview default. Without
		// such a configuration, preview is ticked.
		FormPrintConfiguration fpc = 
			PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportStockValuePerTransactionType", "StockValuePerTransactionType.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected((fpc!=null) ? fpc.isPreview() : true);
	}	
	
	/**
	 * Registered on both radio groups but acts only on events from the stock type group, so report
	 * type changes are ignored. Value 1 clears the customer field, disables it and drops its
	 * required flag. Values 2 and 3 clear it, make it required and enable it, so a customer must
	 * be chosen again after every switch.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupLaundryCustomerOwned) {
				switch (btnGroupLaundryCustomerOwned.getSelectedValue()) {
					case 1 :
						// The required flag is lifted only for laundry owned stock. This matches
						// actionOk, which ignores the customer for value 1.
						srfCustomer.setNotNull(false);
						srfCustomer.clearField();
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(false);
						break;
					case 2 :
						srfCustomer.clearField();
						srfCustomer.setNotNull(true);
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(true);
						break;
					case 3 :
						srfCustomer.clearField();
						srfCustomer.setNotNull(true);
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(true);
						break;
				}
			}
		}
	}

	/**
	 * Turning the pair off clears both combos before disabling them. Turning it on preselects the
	 * first entry in From and the last in To; with five business units the range opens as index 0
	 * to index 4, the whole list.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {			
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}			
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
		}			
	}

	/**
	 * Turning the pair on also reloads both stockroom lists, filtered on managedByBU equal to the
	 * From business unit's ID, then preselects the first and last entries.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		if (!enabled) {			
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}			
		cmbFromStockroom.setEnabled(enabled);
		cmbToStockroom.setEnabled(enabled);
		if (enabled) {
			// If either business unit has no selection, the method stops after enabling, so the
			// lists are neither reloaded nor preselected.
			if (cmbFromBusinessUnit.getSelectedItem() == null)
				return;
			if (cmbToBusinessUnit.getSelectedItem() == null)
				return;

			// restrict the stockroom comboboxes to stockrooms managed by the selected business unit
			SelectionCriteria sc = new SelectionCriteria();
			// Only the From business unit's ID is used, so the stockroom lists show that one
			// unit's stockrooms even when the business unit range spans several.
			sc.addCondition(
				"managedByBU",
				1,
				Long.valueOf(((BusinessUnit) (cmbFromBusinessUnit.getSelectedItem())).getID()),
				9);
			cmbFromStockroom.refresh(sc);
			cmbToStockroom.refresh(sc);
			// Preselection comes after the refresh, so the indexes refer to the filtered lists.
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
		}			
	}
	
	/**
	 * Same pattern as the business unit pair, but when turning off, the selection is also set to
	 * null before the fields are cleared.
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
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
		}			
	}

	/**
	 * Turning group selection off cascades: products go back to All with their box disabled, and
	 * setProductSelectionEnabled resets sizes in the same way. Turning it on preselects the first
	 * and last group.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {			
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}			
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}			
	}

	/**
	 * Turning it off removes the product from both search fields and resets sizes to All with
	 * their box disabled. Turning it on filters both fields to the From product group.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (!enabled) {			
			srfFromProduct.setPersistentObject(null);
			srfToProduct.setPersistentObject(null);
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		}			
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (enabled) {
			// If either group is empty, the fields are enabled but left unfiltered.
			if (cmbFromProductGroup.getSelectedItem() == null)
				return;
			if (cmbToProductGroup.getSelectedItem() == null)
				return;
			// Only the From group is consulted. This holds because cbAllProducts is enabled only
			// in checkProductGroupSelection, and only when From and To groups are equal.
			srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
		}			
	}
	
	/**
	 * Both size lists are loaded from the From product. cbAllSizes is enabled only in
	 * checkProductSelection, and only when both products are the same, so that product's sizes
	 * serve both ends.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		if (!enabled) {			
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}			
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if (enabled) {
			// If either product is missing, the size combos are enabled but keep their earlier
			// contents.
			if (srfFromProduct.getSelectedProduct() == null)
				return;
			if (srfToProduct.getSelectedProduct() == null)
				return;
			cmbFromSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}			
	}

	private void setPriceTypeSelectionEnabled() {
		cmbReplacementPriceList.clearField();
		cmbReplacementPriceList.setEnabled(true);
	}
	
	/**
	 * Runs on every change of either group combo. It first forces products back to All and
	 * disabled, which also resets sizes. It then re-enables the All box only when both groups are
	 * set and equal. Example: From "A" and To "A" enables the box, so one group's products can be
	 * narrowed; From "A" and To "C" keeps it disabled, so all products in that group range are
	 * reported.
	 */
	private void checkProductGroupSelection() {
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllProducts.setEnabled(false);
		if (cmbFromProductGroup.getSelectedItem() == null)
			return;
		if (cmbToProductGroup.getSelectedItem() == null)
			return;
		cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
	}
	
	/**
	 * Method to initialize the components on the main panel.
	 */
	public void initializeMainPanel() throws Exception {
		// Loaded first because every caption below and every error message in actionOk reads it.
		res = ABSResourceBundle.getBundle("ReportStockValuePerTransactionType_Res");

		// main selection criteria
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Each All box calls its set...SelectionEnabled method with the inverse of its tick, so
		// ticking All clears and disables the pair.
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToStockroom = new JLabel();
		lblToStockroom.setText(res.getString("lblToStockroom_Text"));
		cmbToStockroom = StockRoomComboBox.createComboBox();
		cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromStockroom, cmbToStockroom);
		cbAllStockrooms = new JABSCheckBox();
		cbAllStockrooms.setText(res.getString("cbAllStockrooms_Text"));
		cbAllStockrooms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});
					
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		// srfCustomer is created a few lines below but before fillDefaults picks the first option,
		// so the listener finds it when defaults are applied.
		btnGroupLaundryCustomerOwned = new LaundryCustomerOwnedRBBtnGroup().createABSRBBtnGroup();
		btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		// Starts out required; for the laundry owned option the listener lifts this flag when it
		// fires.
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);
		
		// product selection criteria
		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));

		// The five transaction boxes are independent, and each goes to the report as its own
		// true/false parameter. Nothing requires at least one to be ticked.
		lblTransactionType = new JLabel();
		lblTransactionType.setText(res.getString("lblTransactionType_Text"));
		cbReceipts = new JABSCheckBox();
		cbReceipts.setText(res.getString("cbReceipts_Text"));
		cbIssue = new JABSCheckBox();
		cbIssue.setText(res.getString("cbIssue_Text"));
		cbRagged = new JABSCheckBox();
		cbRagged.setText(res.getString("cbRagged_Text"));
		cbReturned = new JABSCheckBox();
		cbReturned.setText(res.getString("cbReturned_Text"));
		cbStockCorrection = new JABSCheckBox();
		cbStockCorrection.setText(res.getString("cbStockCorrection_Text"));

		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
		cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setNotNull(true);
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("lblTo"));
		cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setNotNull(true);
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromReasonCode, cmbToReasonCode);
		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("lblAll"));
		cbAllReasonCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);
		// Both group combos re-run checkProductGroupSelection on any change, so changing either
		// end of the range resets the product and size filters.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		
		// One criteria object limits both product search fields to products whose
		// recordPassiveStock is "Y". Because the object is shared, any change to it affects both
		// fields.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock",1,"Y",9);
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Choosing a product at either end re-checks whether sizes may be narrowed.
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setAdditionalSelectionCriteria(sc);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		// The size lists load unfiltered here; setSizeSelectionEnabled reloads them for one
		// product.
		cmbFromSize.refresh();
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		cmbToSize.refresh();
		linkFromToField(cmbFromSize, cmbToSize);
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAll"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
					
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		// Both dates are required. actionOk rejects the run if either is empty or if From is later
		// than To.
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);

		lblPrices = new JLabel();
		lblPrices.setText(res.getString("lblPrices_Text"));
		cmbReplacementPriceList = GeneralPriceListComboBox.createComboBox();
		cmbReplacementPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReplacementPriceList.refresh(true, 3);
		
		// miscellaneous selection criteria
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblReportType = new JLabel();
		lblReportType.setText(res.getString("lblReportType_Text"));
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		btnGroupReportType = new ReportTypeRBBtnGroup().createABSRBBtnGroup();
		// Registered here as well, but MyRBChangeListener ignores events from this group.
		btnGroupReportType.addPropertyChangeListener(new MyRBChangeListener());

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// build panel
		mainPanel = new ABSGridBagPanel();
		// The three fading labels span the full width and split the grid into sections. The stock
		// type buttons take three rows, with the customer field beside the second and third
		// options.
		mainPanel.addFilledComponent(lblMainSelection,			1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromBusinessUnit,				2, 1);
		mainPanel.addComponent(cmbFromBusinessUnit,				2, 2, 2, 1);
		mainPanel.addComponent(lblToBusinessUnit,				2, 4, 1, 1);
		mainPanel.addComponent(cmbToBusinessUnit,				2, 5, 2, 1);
		mainPanel.addComponent(cbAllBusinessUnits,				2, 7, 1, 1);
		mainPanel.addComponent(lblFromStockroom,				3, 1);
		mainPanel.addComponent(cmbFromStockroom,				3, 2, 2, 1);
		mainPanel.addComponent(lblToStockroom,					3, 4);
		mainPanel.addComponent(cmbToStockroom,					3, 5, 2, 1);
		mainPanel.addComponent(cbAllStockrooms,					3, 7, 1, 1);
		mainPanel.addComponent(lblStockType,					4, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1),	4, 2, 1, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2),	5, 2, 1, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(3),	6, 2, 1, 1);
		mainPanel.addAnchoredComponent(lblCustomer,				5, 3, GridBagConstraints.EAST);
		mainPanel.addComponent(srfCustomer,						5, 5, 2, 1);
		
		mainPanel.addFilledComponent(lblProductSelection,		7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblTransactionType,				8, 1);
		mainPanel.addComponent(cbReceipts,						8, 2);
		mainPanel.addComponent(cbIssue,							9, 2);
		mainPanel.addComponent(cbRagged,						10, 2);
		mainPanel.addComponent(cbReturned,						8, 5);
		mainPanel.addComponent(cbStockCorrection,				9, 5);
		mainPanel.addComponent(lblFromReasonCode,				11, 1);
		mainPanel.addComponent(cmbFromReasonCode,				11, 2, 2, 1);
		mainPanel.addComponent(lblToReasonCode,					11, 4);
		mainPanel.addComponent(cmbToReasonCode,					11, 5, 2, 1);
		mainPanel.addComponent(cbAllReasonCodes,				11, 7);
		mainPanel.addComponent(lblFromProductGroup,				12, 1);
		mainPanel.addComponent(cmbFromProductGroup,				12, 2, 2, 1);
		mainPanel.addComponent(lblToProductGroup,				12, 4);
		mainPanel.addComponent(cmbToProductGroup,				12, 5, 2, 1);
		mainPanel.addComponent(cbAllProductGroups,				12, 7);
		mainPanel.addComponent(lblFromProduct,					13, 1);
		mainPanel.addComponent(srfFromProduct,					13, 2, 2, 1);
		mainPanel.addComponent(lblToProduct,					13, 4);
		mainPanel.addComponent(srfToProduct,					13, 5, 2, 1);
		mainPanel.addComponent(cbAllProducts,					13, 7, 1, 1);
		mainPanel.addComponent(lblFromSize,						14, 1);
		mainPanel.addComponent(cmbFromSize,						14, 2, 2, 1);
		mainPanel.addComponent(lblToSize,						14, 4);
		mainPanel.addComponent(cmbToSize,						14, 5, 2, 1);
		mainPanel.addComponent(cbAllSizes,						14, 7, 1, 1);
		mainPanel.addComponent(lblFromDate,						15, 1);
		mainPanel.addComponent(dfFromDate,						15, 2, 1, 1);
		mainPanel.addComponent(rdFromDate,						15, 3, 1, 1);
		mainPanel.addComponent(lblToDate,						15, 4);
		mainPanel.addComponent(dfToDate,						15, 5, 1, 1);
		mainPanel.addComponent(rdToDate,						15, 6, 1, 1);
		mainPanel.addComponent(lblPrices,						16, 1);
		mainPanel.addComponent(cmbReplacementPriceList,			16, 2, 2, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection,	17, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblReportType,					18, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(1),	18, 2, 2, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(2),	19, 2, 2, 1);
		mainPanel.addComponent(btnGroupReportType.getRBButton(3),	20, 2, 2, 1);
		mainPanel.addComponent(cbSelections,					18, 5, 2, 1);
		mainPanel.addComponent(cbPreview,						19, 5, 2, 1);

		mainPanel.addComponent(lblRemark,						21, 1, 8, 1);
		
		// Called last because it touches every component built above; calling it earlier would hit
		// null fields.
		fillDefaults();
	}

	/** Validates the selection and starts the report.
	 *  Returns true if okay, otherwise false.
	 */
	public boolean actionOk() {

		// check business unit selection
		String minBU = " ";
		// With All ticked, these fixed strings (a blank and six Z's) are sent as the bounds
		// instead of chosen codes. Each filter below follows the same scheme, with its own bound
		// lengths.
		String maxBU = "ZZZZZZ";
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinBusinessUnit"), 
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Codes, not IDs, form the range sent to the report.
			minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes compare with String.compareTo, which orders character by character, not by
			// number: "10" sorts before "9", so From "9" To "10" is rejected as reversed.
			if (minBU.compareTo(maxBU) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit1"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// check stockroom selection
		String minStockroom = " ";
		String maxStockroom = "ZZZZZZZZZZZZ";
		// Both stockroom ends are required once All is unticked.
		if (!cbAllStockrooms.isSelected()) {
			if (cmbFromStockroom.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Stockroom"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minStockroom = ((StockRoom) (cmbFromStockroom.getSelectedItem())).getCode();
	
			if (cmbToStockroom.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Stockroom"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxStockroom = ((StockRoom) (cmbToStockroom.getSelectedItem())).getCode();
		}
		
		// The stock type decides whether a customer goes to the report. Value 1, and any value
		// outside 1 to 3, sends an empty name and ID 0; values 2 and 3 require a selected
		// customer.
		int stockType = btnGroupLaundryCustomerOwned.getSelectedValue();
		long customerID;
		String customerName;
		switch (stockType) {
			case 1:
				customerName = "";
				customerID = 0;
				break;
			case 2:
			case 3:
				if (srfCustomer.getSelectedCustomer()==null) {
					JOptionPane.showMessageDialog(this,res.getString("msgCustomer_should_be"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				customerID = srfCustomer.getSelectedCustomer().getID();
				// Joins the customer number, a space and the name; number 1042 with name "Alpha"
				// gives "1042 Alpha". Adding the char ' ' to a String appends it as a character.
				customerName = String.valueOf(srfCustomer.getSelectedCustomer().getNumber()) + ' ' + srfCustomer.getSelectedCustomer().getName();
				break;
			default:
				customerName = "";
				customerID = 0;
		}
		
		// Read here so the thread gets plain values rather than the check boxes themselves.
		boolean receipts = cbReceipts.isSelected();
		boolean issue = cbIssue.isSelected();
		boolean ragged = cbRagged.isSelected();
		boolean returned = cbReturned.isSelected();
		boolean stockCorrection = cbStockCorrection.isSelected();
		
		// check reason code selection
		String minReasonCode = " ";
		String maxReasonCode = "ZZZZZZ";
		if (!cbAllReasonCodes.isSelected()) {
			if (cmbFromReasonCode.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_reason"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReasonCode = ((ReasonCode) (cmbFromReasonCode.getSelectedItem())).getCode();
	
			if (cmbToReasonCode.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_reason"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReasonCode = ((ReasonCode) (cmbToReasonCode.getSelectedItem())).getCode();
			// Same character-by-character ordering as the business unit check.
			if (minReasonCode.compareTo(maxReasonCode) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_reason1"), 
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// check product group selection
		String minProductGroup = " ";
		String maxProductGroup = "ZZZZZZ";
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_ProductGroup"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) (cmbFromProductGroup.getSelectedItem())).getCode();
	
			if (cmbToProductGroup.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_ProductGroup"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) (cmbToProductGroup.getSelectedItem())).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_ProductGroup1"), 
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// check product selection
		String minProduct = " ";
		String maxProduct = "ZZZZZZZZZZZZ";
		// Products are compared and sent by code, so the range matches product codes rather than
		// the order of the search results.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Product"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
	
			if (srfToProduct.getSelectedProduct()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Product"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Product1"), 
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// check size selection
		String minSize = " ";
		String maxSize = "ZZZZZZZZZZZZ";
		// This box can only be unticked when both products are the same, so both size lists hold
		// that one product's sizes.
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Size"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = ((SizeDefinition) (cmbFromSize.getSelectedItem())).getCode();
	
			if (cmbToSize.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size"), 
											  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSize = ((SizeDefinition) (cmbToSize.getSelectedItem())).getCode();
			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size1"), 
										res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// check date selection
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,res.getString("msgMinimum_date"), 
										  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_date"), 
										  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass, so a single-day range is allowed.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this,res.getString("msgMinimum_date1"), 
										  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// check miscellaneous selection criteria
		if (cmbReplacementPriceList.getSelectedItem()==null) {
			JOptionPane.showMessageDialog(this,res.getString("msgPriceList"), 
										  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Sent to the report as code, a space and description; code "P1" with description
		// "Standard" gives "P1 Standard". The ID goes separately into the stored run parameters.
		String replacementPrice = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getCode()
									+ " " + ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getDescription();
		long priceListID = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getID();
		
		int reportType = btnGroupReportType.getSelectedValue();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// The report language is the user's current language when it is set to translate
		// descriptions, otherwise the language of the current business unit's plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			// Reloaded by ID from the server. If the load throws, the exception is dropped and the
			// object already in hand is used for its code.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch (Exception e) {}
		String languageCode=language.getCode();
	    
		try {
			// Every value is copied into the thread before it starts, so the report reflects the
			// form at the moment OK was pressed, and later edits do not affect a running report.
			MyThread mt = new MyThread( minBU
									, maxBU
									, minStockroom
									, maxStockroom
									, stockType
									, customerName
									, customerID
									, receipts
									, issue
									, ragged
									, returned 
									, stockCorrection 
									, minReasonCode
									, maxReasonCode
									, minProductGroup
									, maxProductGroup
									, minProduct
									, maxProduct
									, minSize
									, maxSize
									, minDate
									, maxDate
									, replacementPrice
									, priceListID
									, reportType
									, selections
									, preview	
									, languageCode									
			);
			mt.start();
		}
		catch (Exception e) { ExceptionHandler.handle(e); return false;}
		// True only means the thread was started. Errors while building or printing the report are
		// handled inside run and never reach the caller.
		return true;
	}
	
	/**
	 * Runs when either product field fires and returns early unless both ends hold a product. Both
	 * branches reset sizes to All and disabled. The only difference is whether the All box becomes
	 * usable: it does when both ends are the same product, since the size lists can only be loaded
	 * for a single product.
	 */
	public void checkProductSelection() {
		if (srfFromProduct.getSelectedProduct()==null) {return;}
		if (srfToProduct.getSelectedProduct()==null) {return;}
		if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())) {
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(true);
			setSizeSelectionEnabled(false);
		}
		else {
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		}
	}
	
	/**
	 * Builds and prints the report away from the thread that called actionOk, using the snapshot
	 * passed to its constructor.
	 */
	private class MyThread extends Thread {

		int stockType;
		String customerName;
		long customerID;
		Date minDate;
		Date maxDate;
		String minStockroom;
		String maxStockroom;
		String minReasonCode;
		String maxReasonCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		String minBU;
		String maxBU;
		String replacementPrice;
		long priceListID;
		int reportType;
		boolean selections;
		boolean preview;
		boolean receipts;
		boolean issue;
		boolean ragged;
		boolean returned;
		boolean stockCorrection;
		String languageCode;

		MyThread( String _minBU
				, String _maxBU
				, String _minStockroom
				, String _maxStockroom
				, int	_stockType
				, String _customerName
				, long _customerID
				, boolean _receipts
				, boolean _issue 
				, boolean _ragged 
				, boolean _returned 
				, boolean _stockCorrection 
				, String _minReasonCode
				, String _maxReasonCode
				, String _minProductGroup
				, String _maxProductGroup
				, String _minProduct
				, String _maxProduct
				, String _minSize
				, String _maxSize
				, Date _minDate
				, Date _maxDate
				, String _replacementPrice
				, long _priceListID
				, int _reportType
				, boolean _selections
				, boolean _preview
				, String _languageCode) throws RemoteException {
			super();
			// As a daemon, this thread does not keep the JVM alive on exit. setDaemon must be
			// called before start, which holds because actionOk starts the thread only after
			// construction.
			setDaemon(true);
			minBU = _minBU;
			maxBU = _maxBU;
			minStockroom = _minStockroom;
			maxStockroom = _maxStockroom;
			stockType = _stockType;
			customerName = _customerName;
			customerID = _customerID;
			receipts = _receipts;
			issue = _issue;
			ragged = _ragged; 
			returned = _returned; 
			stockCorrection = _stockCorrection; 
			minReasonCode = _minReasonCode;
			maxReasonCode = _maxReasonCode;
			minProductGroup = _minProductGroup;
			maxProductGroup = _maxProductGroup;
			minProduct = _minProduct;
			maxProduct = _maxProduct;
			minSize = _minSize;
			maxSize = _maxSize;
			minDate = _minDate;
			maxDate = _maxDate;
			replacementPrice = _replacementPrice;
			priceListID = _priceListID;
			reportType = _reportType;
			selections = _selections;
			preview = _preview;
			languageCode = _languageCode;
		}

		public void run() {
			try {
				// The engine is created from the report file named in reportName.
				ReportEngineNew ren = new ReportEngineNew(ReportStockValuePerTransactionTypeForm.reportName);

				// set parameters
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", 			String.valueOf(minBU));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", 			String.valueOf(maxBU));
				ren.setParameter("{?PARAM_MIN_STOCKROOM}", 				String.valueOf(minStockroom));
				ren.setParameter("{?PARAM_MAX_STOCKROOM}", 				String.valueOf(maxStockroom));
				// Sends the raw stock type value, 1 to 3.
				ren.setParameter("{?PARAM_SHOW_OWNED}", 				String.valueOf(stockType));
				ren.setParameter("{?PARAM_CUSTOMER}", 					customerName);
				ren.setParameter("{?PARAM_CUSTOMERID}", 				String.valueOf(customerID));
				ren.setParameter("{?PARAM_SHOW_RECEIPTS}", 				String.valueOf(receipts));
				ren.setParameter("{?PARAM_SHOW_ISSUE}", 				String.valueOf(issue));
				ren.setParameter("{?PARAM_SHOW_RAGGED}", 				String.valueOf(ragged));
				ren.setParameter("{?PARAM_SHOW_RETURNED}", 				String.valueOf(returned));
				ren.setParameter("{?PARAM_SHOW_CORRECTIONS}", 			String.valueOf(stockCorrection));
				ren.setParameter("{?PARAM_MIN_REASONCODE}", 			minReasonCode);
				ren.setParameter("{?PARAM_MAX_REASONCODE}", 			maxReasonCode);
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", 			String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", 			String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", 				String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", 				String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}", 					String.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZE}", 					String.valueOf(maxSize));
				ren.setParameter("{?PARAM_MIN_DATE}", 					String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", 					String.valueOf(maxDate));
				ren.setParameter("{?PARAM_REPLACEMENTPRICELIST}", 		replacementPrice);
				ren.setParameter("{?PARAM_REPORT_TYPE}", 				String.valueOf(reportType));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", 			String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", 				String.valueOf(languageCode));
				// The plant name is read from the current settings when the thread runs, not from
				// the snapshot taken in actionOk.
				ren.setParameter("{?PARAM_PLANT}", 						ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				// store price list and max date as report run parameters on the server
				ReportParam rp = new ReportParam();
				rp.setNumber1Value(priceListID);
				rp.setDateValue1(maxDate);
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", 	String.valueOf(reportRunID));
				
				// start engine
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
		        }
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
		        }
			}
			catch (Exception e) { ExceptionHandler.handle(e); }
		}
	}
}
