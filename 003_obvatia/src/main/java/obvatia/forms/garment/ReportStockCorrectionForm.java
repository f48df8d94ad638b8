/*
 * Builds and runs a Swing dialog that collects selection ranges and print options for the stock
 * correction report, then hands them to the report engine on a background thread.
 * initializeMainPanel creates and wires every widget, lays them out on a grid and ends with
 * fillDefaults, which puts each range into its all state; the second constructor adjusts that
 * state afterwards to a given stockroom, row and product group. Listeners keep dependent ranges
 * consistent: a location range opens only for a single row, a product range is offered for a
 * single product group, and the customer field follows the stock type. actionOk validates the
 * ranges in a fixed order, sends fixed low and high bounds for each range marked all, and starts
 * MyThread, which sets the report parameters and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportStockCorrectionForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Resource bundle for all labels and messages. It is assigned at the start of
	 * initializeMainPanel, so every use needs that method to have run first, including the radio
	 * group models and the second constructor's title.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblLayoutSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSFaddingLabel lblSortingSequence;
	
	JLabel lblFromStockroom;
	StockRoomComboBox cmbFromStockroom;
	JLabel lblFromRow;
	JLabel lblToRow;
	RowComboBox cmbFromRow;
	RowComboBox cmbToRow;
	JABSCheckBox cbAllRows;
	
	JLabel lblFromLocation;
	JLabel lblToLocation;
	RowComboBox cmbFromLocation;
	RowComboBox cmbToLocation;
	JABSCheckBox cbAllLocations;
	
	JLabel lblFromProductGroup;
	JLabel lblToProductGroup;
	ProductGroupComboBox cmbFromProductGroup;
	ProductGroupComboBox cmbToProductGroup;
	JLabel lblFromProduct;
	JLabel lblToProduct;
	JABSProductSearchField srfFromProduct;
	JABSProductSearchField srfToProduct;
	JABSCheckBox cbAllProducts;
	JABSCheckBox cbAllProductGroups;
	
	JLabel lblCycleCountGroup;
	JABSStringTextField txtCycleCountGroup;
	JABSCheckBox cbAllCycleCountGroup;
	
	JLabel lblStockType;
	ABSRBBtnGroup btnGroupStockType;
	JABSCustomerSearchField srfCustomer;
	
	
	ABSRBBtnGroup rbLayout;
	JABSCheckBox cbShowStockQuantity;
	JABSCheckBox cbOnlyShowZeroQtyLines;
	JABSCheckBox cbShowProductLongDescription;
	
	JABSCheckBox cbSelections;
	JABSCheckBox cbPreview;
	
	ABSRBBtnGroup rbSortingSequence;
	
	
	boolean showZeroQty;

        /**
         * Quality grade range widgets; actionOk orders their bounds by grade priority rather than
         * by code.
         */
        private JLabel lblFromQualityGrade;
        private JLabel lblToQualityGrade;
        private QualityGradeComboBox cmbFromQualityGrade;
        private QualityGradeComboBox cmbToQualityGrade;
        private JABSCheckBox cbAllQualityGrades;
	
	/**
	 * Report definition opened by MyThread. Both layouts use this same file and are told apart by
	 * the PARAM_REPORT_TYPE value.
	 */
	private static final String reportName = "StockCorrection.rpt";
	
	/**
	 * Builds the dialog in its default state; the widgets come from initializeMainPanel, which
	 * ends with fillDefaults.
	 */
	public ReportStockCorrectionForm(Frame f) throws Exception {
		super(f);
	}
	
	/**
	 * Opens the report for one stockroom, with the stockroom and layout locked, optionally
	 * narrowed to a single row and product group. Every field used here must already exist, so the
	 * widgets have to be built during super(f).
	 */
	public ReportStockCorrectionForm(Frame f, StockRoom stockRoom, ProductGroup pg, String rowCode, boolean showZeroQty, int layout) throws Exception {
		super(f);
		setTitle(res.getString("title"));
		cmbFromStockroom.setSelectedItem(stockRoom);
		cmbFromStockroom.setEnabled(false);
		rbLayout.setSelectedValue(layout);
		rbLayout.setEnabled(false);
		cbOnlyShowZeroQtyLines.setSelected(showZeroQty);
		cbShowProductLongDescription.setSelected(false);
		// Re-applies the row controls for the locked stockroom before the row range is narrowed
		// below.
		actionStockRoomSelected();
		// A null rowCode leaves all rows selected. Putting the same row into both combos meets the
		// equality test that actionRowSelected requires before it allows a location range.
		if (rowCode != null) {
			cbAllRows.setSelected(false);
			cmbFromRow.setEnabled(true);
			cmbToRow.setEnabled(true);
			// Both row lists are reloaded for the locked stockroom before rowCode is selected, so
			// the choice is made from that stockroom's rows.
			cmbFromRow.refreshRows(((StockRoom)cmbFromStockroom.getSelectedItem()).getID());
			cmbToRow.refreshRows(((StockRoom)cmbFromStockroom.getSelectedItem()).getID());
			cmbFromRow.setSelectedItem(rowCode);
			cmbToRow.setSelectedItem(rowCode);
		}
		// Only a group with a positive ID narrows the range. Choosing it as both bounds makes from
		// equal to to, which is the condition checkProductGroupSelection and
		// setProductGroupSelectionEnabled use to enable cbAllProducts.
		if (pg != null && pg.getID() > 0) {
			cbAllProductGroups.setSelected(false);
			cmbFromProductGroup.setEnabled(true);
			cmbToProductGroup.setEnabled(true);
			cmbFromProductGroup.setSelectedItem(pg);
			cmbToProductGroup.setSelectedItem(pg);
		}
	}
	
	/**
	 * Stock type options 1 to 3. MyRBChangeListener enables the customer field for any value above
	 * 1, actionOk demands a customer for 2 and 3, and type 1 sends customer number 0.
	 */
	private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel {
		StockTypeRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1; optionText[0] = res.getString("General_Stock");
			optionValues[1] = 2; optionText[1] = res.getString("Customer_Related");
			optionValues[2] = 3; optionText[2] = res.getString("Customer_Owned_Stock");
		}
	}

	/**
	 * Layout options, sent to the report as PARAM_REPORT_TYPE; the second constructor selects one
	 * by these values.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
		LayoutRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1; optionText[0] = res.getString("Stockroom_Inventory");
			optionValues[1] = 2; optionText[1] = res.getString("Stockroom_Difference");
		}
	}

	/**
	 * Sort options, sent as PARAM_SORT_ORDER; value 1 is the default chosen in fillDefaults.
	 */
	private class SortingSequenceRBBtnGroup extends ABSRBBtnGroupModel {
		SortingSequenceRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1; optionText[0] = res.getString("Row_Location");
			optionValues[1] = 2; optionText[1] = res.getString("Picking_Sequence");
			optionValues[2] = 3; optionText[2] = res.getString("Product_Size");
		}
	}
	
	/**
	 * Resets every range to all and every option to its default. actionStockRoomSelected runs
	 * first, so cbAllRows is enabled or locked for the current stockroom before the checkboxes are
	 * forced on. The disabling helpers then clear the range fields they guard.
	 */
	private void fillDefaults() {
		actionStockRoomSelected();
		cbAllRows.setSelected(true);
		setRowSelectionEnabled(false);
		cbAllLocations.setSelected(true);
		setLocationsSelectionEnabled(false);
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		// Turned back on after the product group helper disabled it, so the all-products box stays
		// clickable in the default state.
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);
		cbAllCycleCountGroup.setSelected(true);
		setCycleCountGroupEnabled(false);
		cbAllQualityGrades.setSelected(true);
		setQualityGradeSelectionEnabled(false);
		// Stock type 1 with the customer field disabled matches the rule MyRBChangeListener
		// applies.
		btnGroupStockType.setSelectedValue(1);
		setCustomerSelectionEnabled(false);
		rbLayout.setSelectedValue(1);
		cbShowStockQuantity.setSelected(true);
		cbOnlyShowZeroQtyLines.setSelected(false);
		cbShowProductLongDescription.setSelected(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
		rbSortingSequence.setSelectedValue(1);
	}
	
	/**
	 * Keeps the customer field in step with the stock type. It checks only the event source, not
	 * the property name, so any property change from the group re-applies the rule: enabled above
	 * 1, disabled and cleared otherwise.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupStockType) {
				setCustomerSelectionEnabled(btnGroupStockType.getSelectedValue() > 1);
			}
		}
	}
	
	/**
	 * Runs whenever either product group combo fires an action. It returns early while either
	 * bound is unset. Otherwise any group change resets the product range to all and clears it,
	 * and the all-products box becomes clickable only when both bounds hold the same group,
	 * because the product search is filtered by a single group.
	 */
	public void checkProductGroupSelection() {
		if ((cmbFromProductGroup.getSelectedItem() == null) || (cmbToProductGroup.getSelectedItem() == null)) {
			return;
		}
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
		setProductSelectionEnabled(false);
	}
	
	/**
	 * Enabling preselects the first and last list entries, so the range starts as the whole list.
	 * For groups A to F that gives A and F, whose IDs differ, so cbAllProducts stays disabled.
	 * With one entry both bounds match and the box is enabled. With an empty list the last index
	 * is -1, which clears the selection and also disables it. Disabling clears both combos and
	 * forces all products.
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
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			ProductGroup fromPD = (ProductGroup) cmbFromProductGroup.getSelectedItem();
			ProductGroup toPD = (ProductGroup) cmbToProductGroup.getSelectedItem();
			if (fromPD == null || toPD == null || fromPD.getID() != toPD.getID()) {
				cbAllProducts.setEnabled(false);
			} else {
				cbAllProducts.setEnabled(true);
			}
		}
		else {
			setProductSelectionEnabled(false);
			cbAllProducts.setEnabled(false);
			cbAllProducts.setSelected(true);
		}
	}	
	
	/**
	 * Enabling filters both product search fields by the ID of the from group. That group matches
	 * the to group whenever a group helper enabled cbAllProducts. If either group is unset, the
	 * method returns after enabling the fields and leaves the filter unchanged. Disabling reloads
	 * both group combos, resets the filter with -1L and clears the chosen products.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (enabled) {
			if ((cmbFromProductGroup.getSelectedItem() == null) || (cmbToProductGroup.getSelectedItem() == null)) return;
			srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
		} else {
			cmbFromProductGroup.refresh();
			cmbToProductGroup.refresh();
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}
	
	/**
	 * Disabling also drops the chosen customer, so switching back to stock type 1 leaves no
	 * customer selected; actionOk ignores the field for that type.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		srfCustomer.setEnabled(enabled);
		if (!enabled) {
			srfCustomer.setPersistentObject(null);
		}
	}
	
	/**
	 * Enabling reloads both row lists for the selected stockroom, so a stockroom must be selected.
	 * Callers reach this branch only through an unticked cbAllRows, and actionStockRoomSelected
	 * locks that box while no stockroom is set. Disabling empties both selections, and
	 * actionRowSelected treats a null row as no single row.
	 */
	private void setRowSelectionEnabled(boolean enabled) {
		if (enabled) {
			cmbFromRow.setEnabled(true);
			cmbFromRow.refreshRows(((StockRoom)cmbFromStockroom.getSelectedItem()).getID());
			cmbToRow.setEnabled(true);
			cmbToRow.refreshRows(((StockRoom)cmbFromStockroom.getSelectedItem()).getID());
		}
		else {
			cmbFromRow.setEnabled(false);
			cmbFromRow.setSelectedItem(null);
			cmbToRow.setEnabled(false);
			cmbToRow.setSelectedItem(null);
		}
	}
	
	/**
	 * Locations are loaded for the stockroom and the from row. actionRowSelected enables this only
	 * while both row bounds are the same row, so the from row names that single row. Disabling
	 * empties both selections.
	 */
	private void setLocationsSelectionEnabled(boolean enabled) {
		if (enabled) {
			cmbFromLocation.setEnabled(true);
			cmbFromLocation.refreshLocations(((StockRoom)cmbFromStockroom.getSelectedItem()).getID(), (String)cmbFromRow.getSelectedItem());
			cmbToLocation.setEnabled(true);
			cmbToLocation.refreshLocations(((StockRoom)cmbFromStockroom.getSelectedItem()).getID(), (String)cmbFromRow.getSelectedItem());
		}
		else {
			cmbFromLocation.setEnabled(false);
			cmbFromLocation.setSelectedItem(null);
			cmbToLocation.setEnabled(false);
			cmbToLocation.setSelectedItem(null);
		}
	}	
	
	/**
	 * With no stockroom, rows and locations are both forced to all and their boxes locked, because
	 * the row lists need a stockroom ID. With a stockroom, cbAllRows is unlocked and the row
	 * fields follow its current tick, while cbAllLocations is left to actionRowSelected.
	 */
	private void actionStockRoomSelected() {
		if (cmbFromStockroom.getSelectedItem() == null) {
			cbAllRows.setSelected(true);
			cbAllRows.setEnabled(false);
			cbAllLocations.setSelected(true);
			cbAllLocations.setEnabled(false);
			setRowSelectionEnabled(false);
			setLocationsSelectionEnabled(false);
		}
		else {
			cbAllRows.setEnabled(true);
			setRowSelectionEnabled(!cbAllRows.isSelected());
		}
	}
	
	/**
	 * Shared by both row combos. It reacts to any property change from either combo and recomputes
	 * whether a location range is allowed.
	 */
	private class RowChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == cmbFromRow || evt.getSource() == cmbToRow) {
				actionRowSelected();
			}
		}
	}

	/**
	 * A location range is allowed only when from and to name the same row. A to A qualifies, while
	 * A to C or a missing bound forces all locations and locks the box. When the range is allowed,
	 * the location fields follow the current tick of cbAllLocations.
	 */
	private void actionRowSelected() {
		String fromRow = (String) cmbFromRow.getSelectedItem();
		String toRow = (String) cmbToRow.getSelectedItem();
		if (fromRow == null || toRow == null || !fromRow.equals(toRow)) {
			cbAllLocations.setEnabled(false);
			cbAllLocations.setSelected(true);
			setLocationsSelectionEnabled(false);
		} else {
			cbAllLocations.setEnabled(true);
			setLocationsSelectionEnabled(!cbAllLocations.isSelected());
		}
	}

	/**
	 * Disabling also empties the text, although actionOk sends four spaces instead of this text
	 * while all groups are selected.
	 */
	private void setCycleCountGroupEnabled(boolean enabled) {
		txtCycleCountGroup.setEnabled(enabled);
		if (!enabled) {
			txtCycleCountGroup.setText("");
		}
	}
	
	/**
	 * Creates and wires every widget, lays them out on a grid, and ends with fillDefaults so all
	 * listeners and fields exist before the defaults are applied. res is loaded first because
	 * every label and radio model reads it.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportStockCorrectionForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromStockroom.setNotNull(true);
		cmbFromStockroom.refreshCurrentBU();
		// Each stockroom change re-evaluates the row and location controls.
		cmbFromStockroom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionStockRoomSelected();
			}
		});
		lblFromRow = new JLabel();
		lblFromRow.setText(res.getString("lblFromRow_Text"));
		cmbFromRow = new RowComboBox();
		cmbFromRow.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Row changes feed actionRowSelected, which decides whether the location range can be
		// used.
		cmbFromRow.addPropertyChangeListener(new RowChangeListener());
		lblToRow = new JLabel();
		lblToRow.setText(res.getString("lblToRow_Text"));
		cmbToRow = new RowComboBox();
		cmbToRow.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRow.addPropertyChangeListener(new RowChangeListener());
		
		cbAllRows = new JABSCheckBox();
		cbAllRows.setText(res.getString("cbAllRows_Text"));
		// Ticking all rows disables and clears the row range; unticking reloads the rows for the
		// current stockroom.
		cbAllRows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setRowSelectionEnabled(!cbAllRows.isSelected());
			}
		});
		
		lblFromLocation = new JLabel();
		lblFromLocation.setText(res.getString("lblFromLocation_Text"));
		cmbFromLocation = new RowComboBox();
		cmbFromLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToLocation = new JLabel();
		lblToLocation.setText(res.getString("lblToRow_Text"));
		cmbToLocation = new RowComboBox();
		cmbToLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbAllLocations = new JABSCheckBox();
		cbAllLocations.setText(res.getString("cbAllRows_Text"));
		cbAllLocations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setLocationsSelectionEnabled(!cbAllLocations.isSelected());
			}
		});
		
		// One criteria object is attached to both product search fields below, so both searches
		// apply the same extra condition.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock", 1, "Y", 9);
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProdGroup"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox();
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setOptimiseCombo(true);
		// Any change of either group bound resets the product range through
		// checkProductGroupSelection.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblToProdGroup"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox();
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setOptimiseCombo(true);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAllProdGroup"));
		// Unticking opens the group range preset to the whole list; ticking clears it and forces
		// all products.
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setProductGroupSelectionEnabled(! cbAllProductGroups.isSelected());
			}
		});
				
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToRow_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setAdditionalSelectionCriteria(sc);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAllRows_Text"));
		// Unticking enables the product search fields, filtered by the from group when both group
		// bounds are set.
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblCycleCountGroup = new JLabel();
		lblCycleCountGroup.setText(res.getString("lblCycleCountGroup_Text"));
		txtCycleCountGroup = new JABSStringTextField();
		txtCycleCountGroup.setNoOfChars(3);
		txtCycleCountGroup.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		cbAllCycleCountGroup = new JABSCheckBox();
		cbAllCycleCountGroup.setText(res.getString("cbAllRows_Text"));
		cbAllCycleCountGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setCycleCountGroupEnabled(!cbAllCycleCountGroup.isSelected());
			}
		});
		
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		// Property changes from the stock type group enable or disable the customer field.
		btnGroupStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
		btnGroupStockType.addPropertyChangeListener(new MyRBChangeListener());
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);
		
		lblLayoutSelection = new JABSFaddingLabel();
		lblLayoutSelection.setText(res.getString("lblLayoutSelection_Text"));

		rbLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
		cbShowStockQuantity = new JABSCheckBox();
		cbShowStockQuantity.setText(res.getString("cbShowStockQuantity_Text"));
		cbOnlyShowZeroQtyLines = new JABSCheckBox();
		cbOnlyShowZeroQtyLines.setText(res.getString("cbOnlyShowZeroQtyLines_Text"));
		
		cbShowProductLongDescription = new JABSCheckBox();
		cbShowProductLongDescription.setText(res.getString("lblShowProductLongDescription"));
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		

		lblSortingSequence = new JABSFaddingLabel();
		lblSortingSequence.setText(res.getString("lblSortingSequence_Text"));

		rbSortingSequence = new SortingSequenceRBBtnGroup().createABSRBBtnGroup();
		
                lblFromQualityGrade = new JLabel();
                lblFromQualityGrade.setText(res.getString("lblFromQualityGrade"));
                cmbFromQualityGrade = QualityGradeComboBox.createComboBox();
                cmbFromQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

                lblToQualityGrade = new JLabel();
                lblToQualityGrade.setText(res.getString("lblToRow_Text"));
                cmbToQualityGrade = QualityGradeComboBox.createComboBox();
                cmbToQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                linkFromToField(cmbFromQualityGrade, cmbToQualityGrade);
                
                cbAllQualityGrades = new JABSCheckBox();
                cbAllQualityGrades.setText(res.getString("cbAllRows_Text"));
                // Unticking opens the grade range preset from the first to the last grade in the
                // list.
                cbAllQualityGrades.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        setQualityGradeSelectionEnabled(!cbAllQualityGrades.isSelected());
                    }
                });
		
		// Grid rows are counted by index, starting at 1 with the main header. Tracing the
		// increments gives stockroom 2, rows 3, locations 4, product groups 5, products 6, quality
		// grades 7 and cycle count group 8. Stock types take rows 9 to 11, with the customer field
		// beside type 2 on row 10. The layout header is on 12 and its buttons on 13 and 14,
		// leaving index at 15.
		mainPanel = new ABSGridBagPanel();

		int index = 1;
		mainPanel.addFilledComponent(lblMainSelection, index++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromStockroom, index, 1);
		mainPanel.addComponent(cmbFromStockroom, index++, 2, 3, 1);
		mainPanel.addComponent(lblFromRow, index, 1);
		mainPanel.addComponent(cmbFromRow, index, 2, 3, 1);
		mainPanel.addComponent(lblToRow, index, 5);
		mainPanel.addComponent(cmbToRow, index, 6, 3, 1);
		mainPanel.addComponent(cbAllRows, index++, 9, 1, 1);
		mainPanel.addComponent(lblFromLocation, index, 1);
		mainPanel.addComponent(cmbFromLocation, index, 2, 3, 1);
		mainPanel.addComponent(lblToLocation, index, 5);
		mainPanel.addComponent(cmbToLocation, index, 6, 3, 1);
		mainPanel.addComponent(cbAllLocations, index++, 9);
		mainPanel.addComponent(lblFromProductGroup, index, 1);
		mainPanel.addComponent(cmbFromProductGroup, index, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, index, 5);
		mainPanel.addComponent(cmbToProductGroup, index, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, index++, 9, 1, 1);
		mainPanel.addComponent(lblFromProduct, index, 1);
		mainPanel.addComponent(srfFromProduct, index, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, index, 5);
		mainPanel.addComponent(srfToProduct, index, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, index++, 9, 1, 1);
                mainPanel.addComponent(lblFromQualityGrade, index, 1);
		mainPanel.addComponent(cmbFromQualityGrade, index, 2, 3, 1);
		mainPanel.addComponent(lblToQualityGrade, index, 5);
		mainPanel.addComponent(cmbToQualityGrade, index, 6, 3, 1);
		mainPanel.addComponent(cbAllQualityGrades, index++, 9, 1, 1);

		mainPanel.addComponent(lblCycleCountGroup, index, 1);
		mainPanel.addComponent(txtCycleCountGroup, index, 2, 3, 1);
		mainPanel.addComponent(cbAllCycleCountGroup, index++, 9);
		mainPanel.addComponent(lblStockType, index, 1);
		mainPanel.addComponent(btnGroupStockType.getRBButton(1), index++, 2, 3, 1);
		mainPanel.addComponent(btnGroupStockType.getRBButton(2), index, 2, 3, 1);
		mainPanel.addComponent(srfCustomer, index++, 6, 4, 1);
		mainPanel.addComponent(btnGroupStockType.getRBButton(3), index++, 2, 3, 1);
		
		mainPanel.addFilledComponent(lblLayoutSelection, index++, 1, 9, 1, 2);
		mainPanel.addComponent(rbLayout.getRBButton(1), index++, 2, 3, 1);
		mainPanel.addComponent(rbLayout.getRBButton(2), index++, 2, 3, 1);

		// Miscellaneous options (left column) and sorting sequence (right column) share the same rows
		int value = index;
		// value carries the left column from row 15: the header, then five checkboxes on rows 16
		// to 20.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, value++, 1, 5, 1, 2);
		mainPanel.addComponent(cbShowStockQuantity, value++, 2, 3, 1);
		mainPanel.addComponent(cbOnlyShowZeroQtyLines, value++, 2, 3, 1);
		mainPanel.addComponent(cbShowProductLongDescription, value++, 2, 3, 1);
		mainPanel.addComponent(cbSelections, value++, 2, 3, 1);
		mainPanel.addComponent(cbPreview, value++, 2, 3, 1);

		
		// index still holds 15, so the sort header sits on the same row as the miscellaneous
		// header, in column 6, and its three buttons take rows 16 to 18.
		mainPanel.addFilledComponent(lblSortingSequence, index++, 6, 4, 1, 2);
		mainPanel.addComponent(rbSortingSequence.getRBButton(1), index++, 6, 3, 1);
		mainPanel.addComponent(rbSortingSequence.getRBButton(2), index++, 6, 3, 1);
		mainPanel.addComponent(rbSortingSequence.getRBButton(3), index++, 6, 3, 1);
		
		// Applied last because its helpers read and reset the combos and checkboxes created above.
		fillDefaults();
		
	}
	
	/**
	 * Validates stockroom, rows, cycle count group, locations, product groups, products, customer
	 * and quality grades, in that order. The first failure shows an error and returns false
	 * without starting a report. On success it starts MyThread and returns true at once, so report
	 * failures reach ExceptionHandler inside the thread rather than the return value.
	 */
	public boolean actionOk() {
		if (cmbFromStockroom.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Stockroom_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String stockroom = ((StockRoom)((StockRoom)cmbFromStockroom.getSelectedItem())).getCode();
		
		String minRow, maxRow;
		
		if (!cbAllRows.isSelected()) {
			if (cmbFromRow.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_row_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRow = (String)cmbFromRow.getSelectedItem();
			
			if (cmbToRow.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_row_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRow = (String)cmbToRow.getSelectedItem();
			// Row bounds compare as strings, so the order is lexical: B to A fails, and so does 9
			// to 10, because 9 sorts after 1.
			if (minRow.compareTo(maxRow) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_row_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// A single space and a run of Z are sent as the row bounds when all rows are chosen.
			// Locations, product groups and products follow the same pattern; product groups use a
			// shorter run.
			minRow = " ";
			maxRow = "ZZZZZZZZZZZZ";
		}
		
		String cycleCountGroup;
		
		if (!cbAllCycleCountGroup.isSelected()) {
			if (!txtCycleCountGroup.isFilled()) {
				JOptionPane.showMessageDialog(this, res.getString("Cycle_count_group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			cycleCountGroup = txtCycleCountGroup.getText();
		}
		else {
			cycleCountGroup = "    ";
		}
		
		String minLocation, maxLocation;
		
		// actionRowSelected enables cbAllLocations only while both row bounds are the same row;
		// location bounds are then compared lexically like rows.
		if (!cbAllLocations.isSelected()) {
			if (cmbFromLocation.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_location"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minLocation = (String)cmbFromLocation.getSelectedItem();
			
			if (cmbToLocation.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_location"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxLocation = (String)cmbToLocation.getSelectedItem();
			if (minLocation.compareTo(maxLocation) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_location1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minLocation = " ";
			maxLocation = "ZZZZZZZZZZZZ";
		}
		
		String minProductGroup, maxProductGroup;
		// Group bounds are compared by group code, not by their position in the combo list.
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)((ProductGroup) cmbFromProductGroup.getSelectedItem())).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)((ProductGroup) cmbToProductGroup.getSelectedItem())).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		String minProduct, maxProduct;
		
		// Product bounds are compared by product code, with the same lexical ordering as rows.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		int stockType = btnGroupStockType.getSelectedValue();
		long customerNr;
		// Types 2 and 3 need a customer; type 1 sends customer number 0.
		if (stockType == 2 || stockType == 3) {
			if (srfCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Customer_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			customerNr = srfCustomer.getSelectedCustomer().getNumber();
		}
		else {
			customerNr = 0;
		}

                int minGradePriority, maxGradePriority;
		String minGradeCode, maxGradeCode;
		// Grades are ordered by priority, not code: a from grade of priority 3 with a to grade of
		// priority 1 fails whatever the codes are. Both priority and code bounds are sent. The all
		// case sends priorities 0 to 90 and codes from a space to Z.
		if (!cbAllQualityGrades.isSelected()) {
			if (cmbFromQualityGrade.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_QualityGrade"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minGradePriority = ((QualityGrade) cmbFromQualityGrade.getSelectedItem()).getPriority();
			minGradeCode = ((QualityGrade) cmbFromQualityGrade.getSelectedItem()).getCode();
			if (cmbToQualityGrade.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_QualityGrade"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxGradePriority = ((QualityGrade) cmbToQualityGrade.getSelectedItem()).getPriority(); 
			maxGradeCode = ((QualityGrade) cmbToQualityGrade.getSelectedItem()).getCode();
			if (minGradePriority > maxGradePriority) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_QualityGrade1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minGradePriority = 0;
			maxGradePriority = 90;
			minGradeCode = " ";
			maxGradeCode = "Z";
		}

		boolean showStockQuantity = cbShowStockQuantity.isSelected();
		boolean onlyShwoZeroQtyLines = cbOnlyShowZeroQtyLines.isSelected();
		
		boolean showProductLongDescription = cbShowProductLongDescription.isSelected();		

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		// Description language is the user's current language when it translates descriptions,
		// otherwise the plant language of the current business unit.
		Language language = null;
		if ( ABSSettings.getCurrentLanguage().isTranslateDescription() ) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// Reloads the language from the application server. If the load throws, the object taken
		// from the settings is kept and its code is used.
		try {
			language = ( Language ) ProxyAppServer.getInstance().getCustomerMgr().
				genericLoad( language.getID(), Language.class );
		} catch ( Exception e ) {}
		String languageCode = language.getCode();
		
		try {
			// All values are copied into the thread here, so later edits in the dialog do not
			// change a report already started. A RemoteException from the constructor, or a
			// failure to start, lands in the catch below.
			new MyThread(
					stockroom, minRow, maxRow, minLocation, maxLocation, minProductGroup, maxProductGroup, minProduct, maxProduct,
					cycleCountGroup, stockType, customerNr, rbLayout.getSelectedValue(), showStockQuantity, onlyShwoZeroQtyLines, 
					showProductLongDescription, selections, preview, rbSortingSequence.getSelectedValue(), languageCode,
					minGradePriority, maxGradePriority, minGradeCode, maxGradeCode
			).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * Carries one report request off the event thread. As a daemon it does not keep the
	 * application alive on exit while a report is still running.
	 */
	private class MyThread extends Thread {
		String stockroom;
		String minRow, maxRow;
		String minLocation, maxLocation;
		String minProduct, maxProduct;
		String minProductGroup, maxProductGroup;
		String cycleCountGroup;
		int stockType;
		long customerNr;
		int layout;
		boolean showStockQuantity;
		boolean onlyShwoZeroQtyLines;
		boolean showProductLongDescription;
		boolean selections;
		boolean preview;
		int sortingSequence;
		String languageCode;
		int minGradePriority, maxGradePriority;
		String minGradeCode, maxGradeCode;
		
		MyThread(String stockroom, String minRow, String maxRow, String minLocation, 
				String maxLocation, String minProductGroup, String maxProductGroup, 
				String minProduct, String maxProduct, 
				String cycleCountGroup, int stockType, long customerNr, int layout, boolean showStockQuantity,
				boolean onlyShwoZeroQtyLines, boolean showProductLongDescription, boolean selections, boolean preview, int sortingSequence, String languageCode,
				int minGradePriority, int maxGradePriority, String minGradeCode, String maxGradeCode) throws RemoteException {
			this.setDaemon(true);
			this.stockroom = stockroom;
			this.minRow = minRow;
			this.maxRow = maxRow;
			this.minLocation = minLocation;
			this.maxLocation = maxLocation;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.cycleCountGroup = cycleCountGroup;
			this.stockType = stockType;
			this.customerNr = customerNr;
			this.layout = layout;
			this.showStockQuantity = showStockQuantity;
			this.onlyShwoZeroQtyLines = onlyShwoZeroQtyLines;
			this.showProductLongDescription = showProductLongDescription;
			this.selections = selections;
			this.preview = preview;
			this.sortingSequence = sortingSequence;
			this.languageCode = languageCode;
                        this.minGradePriority = minGradePriority;
			this.maxGradePriority = maxGradePriority;
			this.minGradeCode = minGradeCode;
			this.maxGradeCode = maxGradeCode;
		}
		
		/**
		 * Sets every report parameter as a string: booleans become true or false and grade
		 * priorities become decimal numbers. It then prints directly or opens a preview, depending
		 * on the preview flag. Any exception, including one from the engine, goes to
		 * ExceptionHandler and ends the thread.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// Plant and business unit are read from the current settings when the thread runs,
				// not captured when OK was pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockroom));
				ren.setParameter("{?PARAM_MIN_ROW}", String.valueOf(minRow));
				ren.setParameter("{?PARAM_MAX_ROW}", String.valueOf(maxRow));
				ren.setParameter("{?PARAM_MIN_LOCATION}", String.valueOf(minLocation));
				ren.setParameter("{?PARAM_MAX_LOCATION}", String.valueOf(maxLocation));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_CYCLECOUNTGROUP}", String.valueOf(cycleCountGroup));
				ren.setParameter("{?PARAM_STOCK_TYPE}", String.valueOf(stockType));
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNr));
				ren.setParameter("{?PARAM_REPORT_TYPE}", String.valueOf(layout));
				ren.setParameter("{?PARAM_SORT_ORDER}", String.valueOf(sortingSequence));
				ren.setParameter("{?PARAM_SHOW_STOCK_QUANTITY}", String.valueOf(showStockQuantity));
				ren.setParameter("{?PARAM_SHOW_ZERO_QTY_LINES_ONLY}", String.valueOf(onlyShwoZeroQtyLines));
				ren.setParameter("{?PARAM_SHOWPRODUCTLONGDESCRIPTION}", String.valueOf(showProductLongDescription));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
                                ren.setParameter("{?PARAM_MIN_GRADE}", String.valueOf(minGradePriority));
				ren.setParameter("{?PARAM_MAX_GRADE}", String.valueOf(maxGradePriority));
				ren.setParameter("{?PARAM_MIN_GRADE_CODE}", String.valueOf(minGradeCode));
				ren.setParameter("{?PARAM_MAX_GRADE_CODE}", String.valueOf(maxGradeCode));
				
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				}
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	 /**
	  * Enabling preselects the first and last grades, so the range starts as the whole list.
	  * Disabling clears both combos, and actionOk then sends its all-grades bounds.
	  */
	 private void setQualityGradeSelectionEnabled(boolean enabled) {
             cmbFromQualityGrade.setEnabled(enabled);
             cmbToQualityGrade.setEnabled(enabled);
             if (!enabled) {
                     cmbFromQualityGrade.clearField();
                     cmbToQualityGrade.clearField();
                     cmbFromQualityGrade.clearField();

             }
             if (enabled){
                     cmbFromQualityGrade.setSelectedIndex(0);
                     cmbToQualityGrade.setSelectedIndex(cmbToQualityGrade.getModel().getSize()-1);

             }

     }
}
