/*
 * Collects range filters for the UniqueItemsOnStock.rpt report and prints or previews it on a
 * background thread. The filters cover stockrooms, stock type and customer, products, sizes,
 * quality grades, washes, repairs, weeks in use and weeks on stock. initializeMainPanel creates
 * and lays out every control and ends with fillDefaults. Check box listeners then switch each
 * From/To pair between a fixed widest range and a user choice, and a property listener toggles the
 * customer field by stock type. actionOk turns the form into plain values, rejects missing input
 * or a reversed grade range with an error dialog, and hands the values to MyThread, which passes
 * them to the report engine as string parameters.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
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

/**
 * Keeps one field per on-screen control. initializeMainPanel creates them, fillDefaults and the
 * enable helpers change them, and actionOk reads them. None of these fields has an initializer, so
 * a value assigned while super(f) runs is kept; adding an initializer would reset that field after
 * the superclass constructor returns.
 */
public class ReportUniqueItemsOnStockForm extends ABSReportFormSelectionDialog {

	// resources
	ABSResourceBundle res;
	// section labels
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	// components
	private JLabel lblFromStockroom;
	/**
	 * Each From/To combo pair has an all check box. While the box is ticked, the pair is disabled
	 * and cleared, and actionOk sends the widest range instead of the chosen codes.
	 */
	private StockRoomComboBox cmbFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JABSCheckBox cbAllStockrooms;

	private JLabel lblStockType;
	/**
	 * Radio group whose selected value, 1, 2 or 3, decides whether srfCustomer is required and
	 * whether a real customer number is sent.
	 */
	private ABSRBBtnGroup btnGroupLaundryCustomerOwned;
	private JLabel lblCustomer;
    /**
     * Enabled and required only for stock types 2 and 3; for type 1, actionOk sends customer
     * number -1.
     */
    private JABSCustomerSearchField srfCustomer;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	/**
	 * Product range. A choice in either field reaches checkProductSelection through its action
	 * listener, which resets the size range.
	 */
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromSize;
	private JLabel lblToSize;
	/**
	 * Size range, filled only with the from-product's sizes. It is usable only while both products
	 * are equal and cbAllSizes is unticked.
	 */
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;

	private JLabel lblFromGrade;
	private JLabel lblToGrade;
	/**
	 * Grade range. Besides the codes, actionOk reads each grade's priority and rejects a From
	 * priority above the To priority.
	 */
	private QualityGradeComboBox cmbFromGrade;
	private QualityGradeComboBox cmbToGrade;
	private JABSCheckBox cbAllGrades;

	private JLabel lblNumberOfWashes;
	private JLabel lblToNumberOfWashes;
	/**
	 * Each From/To spin pair is limited to 0..999, starts at the full range 0 to 999, and is
	 * checked against the same limits again in actionOk.
	 */
	private JABSSpinField dfFromNumberOfWashes;
	private JABSSpinField dfToNumberOfWashes;

	private JLabel lblNumberOfRepairs;
	private JLabel lblToNumberOfRepairs;
	private JABSSpinField dfFromNumberOfRepairs;
	private JABSSpinField dfToNumberOfRepairs;

	private JLabel lblWeeksInUse;
	private JLabel lblToWeeksInUse;
	private JABSSpinField dfFromWeeksInUse;
	private JABSSpinField dfToWeeksInUse;

	private JLabel lblWeeksOnStock;
	private JLabel lblToWeeksOnStock;
	private JABSSpinField dfFromWeeksOnStock;
	private JABSSpinField dfToWeeksOnStock;

	/**
	 * These two reach the report only as the flags PARAM_SHOW_MODIFICATIONS and
	 * PARAM_SHOW_SELECTION; cbSelections starts ticked and cbModifications unticked.
	 */
	private JABSCheckBox cbModifications;
	private JABSCheckBox cbSelections;

	/**
	 * Decides between printPreview and print in MyThread.run; its starting state comes from the
	 * workstation's stored print configuration.
	 */
	private JABSCheckBox  cbPreview;

    private static final String reportName = "UniqueItemsOnStock.rpt";

	/**
	 * setTitle reads res, which this class assigns only in initializeMainPanel, so this line needs
	 * res to be set by the time super(f) returns.
	 */
	public ReportUniqueItemsOnStockForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleUniqueItemsOnStock"));
	}


	// Button group for Main Selection Criteria
	private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel {
		//Resources
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportUniqueItemsOnStockForm_Res");

		/**
		 * Fills the model's parallel arrays: optionValues[i] is the value the group reports and
		 * optionText[i] is its label, read from this inner class's own bundle field rather than
		 * the outer res. fillDefaults selects these values 1, 2 and 3, getRBButton places them,
		 * and MyRBChangeListener and actionOk test them, so any renumbering must be repeated in
		 * all those places.
		 */
		LaundryCustomerOwnedRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("General");
			optionValues[1] = 2;
			optionText[1] = res.getString("Customer_Owned");
			optionValues[2] = 3;
			optionText[2] = res.getString("Customer_Related");
		}
	}

	/**
	 * Puts every control in its starting state: all stockrooms, products, sizes and grades; stock
	 * type 1; full 0..999 numeric ranges; selections on and modifications off. Each all check box
	 * is set before its enable helper is called, because a standard Swing setSelected fires no
	 * ActionEvent, so the listeners added in initializeMainPanel do not run here. The method
	 * touches nearly every component and must run only after all of them exist.
	 */
	private void fillDefaults() {
		// Refreshes both stockroom lists before the helper below clears their selection, so they
		// hold entries when the user later unticks cbAllStockrooms.
		cmbFromStockroom.refresh(null);
		cmbToStockroom.refresh(null);
		cbAllStockrooms.setSelected(true);
		setStockroomSelectionEnabled(false);
		btnGroupLaundryCustomerOwned.setSelectedValue(1);
		cbAllProducts.setSelected(true);
		// Disabling products also ticks and locks cbAllSizes and clears the size combos, so sizes
		// need no separate default here.
		setProductSelectionEnabled(false);
		cbAllGrades.setSelected(true);
		setGradeSelectionEnabled(false);
		dfFromNumberOfWashes.setMinMaxValues(0, 999);
		dfFromNumberOfWashes.setIntValue(0);
		dfToNumberOfWashes.setMinMaxValues(0, 999);
		dfToNumberOfWashes.setIntValue(999);
		dfFromNumberOfRepairs.setMinMaxValues(0, 999);
		dfFromNumberOfRepairs.setIntValue(0);
		dfToNumberOfRepairs.setMinMaxValues(0, 999);
		dfToNumberOfRepairs.setIntValue(999);
		dfFromWeeksInUse.setMinMaxValues(0, 999);
		dfFromWeeksInUse.setIntValue(0);
		dfToWeeksInUse.setMinMaxValues(0, 999);
		dfToWeeksInUse.setIntValue(999);
		dfFromWeeksOnStock.setMinMaxValues(0, 999);
		dfFromWeeksOnStock.setIntValue(0);
		dfToWeeksOnStock.setMinMaxValues(0, 999);
		dfToWeeksOnStock.setIntValue(999);
		cbModifications.setSelected(false);
		cbSelections.setSelected(true);
		// Looks up a stored print configuration for this report and the workstation settings; when
		// none is found, preview starts ticked.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
        .hasPrintConfiguration("ReportUniqueItemsOnStock","UniqueItemsOnStock.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	// Listener for the stock type button group
	private class MyRBChangeListener implements PropertyChangeListener {
		/**
		 * Handles every property change from the group, not only selection changes, by reading the
		 * current value. Type 1 makes the customer optional, then empties and disables the field.
		 * Types 2 and 3 empty it and make it required and editable, so switching between 2 and 3
		 * also discards the chosen customer. Any other value leaves the field as it is.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Main Selection Criteria Button Group
			if (evt.getSource() == btnGroupLaundryCustomerOwned) {
				switch (btnGroupLaundryCustomerOwned.getSelectedValue()) {
					case 1: // General
						srfCustomer.setNotNull(false);
						srfCustomer.clearField();
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(false);
						break;
					case 2: // Customer owned
						srfCustomer.clearField();
						srfCustomer.setNotNull(true);
						srfCustomer.setPersistentObject(null);
						srfCustomer.setEnabled(true);
						break;
					case 3: // Customer related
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
	 * Disabling clears both combos. Enabling preselects the first entry in From and the last in
	 * To, so the first range the user sees spans the whole list; for example, with five
	 * stockrooms, From gets index 0 and To gets index 4.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		cmbFromStockroom.setEnabled(enabled);
		cmbToStockroom.setEnabled(enabled);
		if (!enabled) {
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}
		// To drop down should have last stockroom
		if (enabled) {
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
		}
	}

	/**
	 * Follows the same pattern as setStockroomSelectionEnabled, applied to the grade combos; with
	 * four grades, To starts at index 3.
	 */
	private void setGradeSelectionEnabled(boolean enabled) {
		cmbFromGrade.setEnabled(enabled);
		cmbToGrade.setEnabled(enabled);
		if (!enabled) {
			cmbFromGrade.clearField();
			cmbToGrade.clearField();
		}
		// To drop down should have last grade
		if (enabled) {
			cmbFromGrade.setSelectedIndex(0);
			cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize() - 1);
		}
	}

	// Clear the size fields when the size selection is disabled
	private void setSizeSelectionEnabled(boolean enabled) {
		// Selections are cleared before the combos are disabled. On enable, both lists are filled
		// from the from-product's ID alone. This is enough because the way in is cbAllSizes, which
		// checkProductSelection enables only when From and To are the same product. If either
		// product is missing, the combos are enabled but keep whatever they held.
		if(!enabled) {
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);

		// sizes are loaded for the selected from-product
		if (enabled) {
			if (((srfFromProduct.getSelectedProduct() != null) &&
					(srfToProduct.getSelectedProduct() != null))) {
				cmbFromSize.refreshWithoutStar(srfFromProduct.getSelectedProduct().getID());
				cmbFromSize.setSelectedIndex(0);
				cmbToSize.refreshWithoutStar(srfFromProduct.getSelectedProduct()
						.getID());
				// With both lists loaded from the same product, From starts at the first size and
				// To at the last, covering all of that product's sizes.
				cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
			} else {
				return;
			}
		}
	}

	/**
	 * Empties both product fields in either direction, so toggling cbAllProducts always discards
	 * the chosen products. Disabling forces all sizes and locks cbAllSizes. Enabling leaves the
	 * size check box to checkProductSelection, which changes nothing while a product is missing.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
		if (!enabled) {
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		} else {
			// all sizes checkbox is to be enabled only when both from and to
			// products are the same.
			checkProductSelection();
		}
	}

	/**
	 * Called when the selected product is changed by the user, via the
	 * actionListeners of the from-product and to-product search fields.
	 */
	public void checkProductSelection() {
		// Does nothing until both products are chosen. Both branches tick cbAllSizes and disable
		// the size combos, so any product change resets the size range. They differ only in
		// whether the user may untick cbAllSizes, which is allowed only when the two products are
		// equal by equals. For example, picking the same product in both fields enables the box,
		// and unticking it loads that product's sizes.
		if (srfFromProduct.getSelectedProduct() == null) {
			return;
		}
		if (srfToProduct.getSelectedProduct() == null) {
			return;
		}
		if (srfFromProduct.getSelectedProduct().equals(srfToProduct
				.getSelectedProduct())) {
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(true);
			setSizeSelectionEnabled(false);
		} else {
			cbAllSizes.setSelected(true);
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		}
	}

	/**
	 * Builds the controls in display order, places them on a new grid, and calls fillDefaults
	 * last.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// Loads the outer bundle before anything else, since every text below and the
		// constructor's title read from it.
		res = ABSResourceBundle.getBundle("ReportUniqueItemsOnStockForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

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
		// The listener switches the pair according to the new tick state; products, sizes and
		// grades below use the same pattern.
		cbAllStockrooms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});

		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));

		// The listener is added after the group is built, so only later changes reach
		// MyRBChangeListener.
		btnGroupLaundryCustomerOwned = new LaundryCustomerOwnedRBBtnGroup().createABSRBBtnGroup();
		btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		srfCustomer = new JABSCustomerSearchField();
		// Required at creation; MyRBChangeListener then sets the requirement and enabled state for
		// each stock type.
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForCustomerRelated(1);

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));

		// One criteria object, shared by both product search fields, adds a condition on
		// recordPassiveStock to their product lookups.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("recordPassiveStock", 1,
				"Y", 9);

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Every product choice goes through checkProductSelection, which resets the size
		// selection.
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToStockroom_Text"));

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
		cbAllProducts.setText(res.getString("cbAllStockrooms_Text"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		// Size combos are filled with a product's sizes only in setSizeSelectionEnabled.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblToStockroom_Text"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);

		linkFromToField(cmbFromSize, cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAllStockrooms_Text"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		lblFromGrade = new JLabel();
		lblFromGrade.setText(res.getString("lblFromGrade_Text"));

		cmbFromGrade = QualityGradeComboBox.createComboBox();
		cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromGrade.setNotNull(true);

		lblToGrade = new JLabel();
		lblToGrade.setText(res.getString("lblToStockroom_Text"));

		cmbToGrade = QualityGradeComboBox.createComboBox();
		cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToGrade.setNotNull(true);

		linkFromToField(cmbFromGrade, cmbToGrade);

		cbAllGrades = new JABSCheckBox();
		cbAllGrades.setText(res.getString("cbAllStockrooms_Text"));
		cbAllGrades.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setGradeSelectionEnabled(!cbAllGrades.isSelected());
			}
		});

		lblNumberOfWashes = new JLabel();
		lblNumberOfWashes.setText(res.getString("lblNumberOfWashes_Text"));

		// These limits match the ones fillDefaults sets again; setLabelFor ties the label to the
		// spin field for Swing's accessibility and mnemonic support.
		dfFromNumberOfWashes = new JABSSpinField();
		dfFromNumberOfWashes.setMinMaxValues(0, 999);
		lblNumberOfWashes.setLabelFor(dfFromNumberOfWashes);

		lblToNumberOfWashes = new JLabel();
		lblToNumberOfWashes.setText(res.getString("lblToStockroom_Text"));

		dfToNumberOfWashes = new JABSSpinField();
		dfToNumberOfWashes.setMinMaxValues(0, 999);
		lblToNumberOfWashes.setLabelFor(dfToNumberOfWashes);


		lblNumberOfRepairs = new JLabel();
		lblNumberOfRepairs.setText(res.getString("lblNumberOfRepairs_Text"));

		dfFromNumberOfRepairs = new JABSSpinField();
		dfFromNumberOfRepairs.setMinMaxValues(0, 999);
		lblNumberOfRepairs.setLabelFor(dfFromNumberOfRepairs);


		lblToNumberOfRepairs = new JLabel();
		lblToNumberOfRepairs.setText(res.getString("lblToStockroom_Text"));

		dfToNumberOfRepairs = new JABSSpinField();
		dfToNumberOfRepairs.setMinMaxValues(0, 999);
		lblToNumberOfRepairs.setLabelFor(dfToNumberOfRepairs);

		lblWeeksInUse = new JLabel();
		lblWeeksInUse.setText(res.getString("lblWeeksInUse_Text"));

		dfFromWeeksInUse = new JABSSpinField();
		dfFromWeeksInUse.setMinMaxValues(0, 999);
		lblWeeksInUse.setLabelFor(dfFromWeeksInUse);


		lblToWeeksInUse = new JLabel();
		lblToWeeksInUse.setText(res.getString("lblToStockroom_Text"));

		dfToWeeksInUse = new JABSSpinField();
		dfToWeeksInUse.setMinMaxValues(0, 999);
		lblToWeeksInUse.setLabelFor(dfToWeeksInUse);

		lblWeeksOnStock = new JLabel();
		lblWeeksOnStock.setText(res.getString("lblWeeksOnStock_Text"));

		dfFromWeeksOnStock = new JABSSpinField();
		dfFromWeeksOnStock.setMinMaxValues(0, 999);
		lblWeeksOnStock.setLabelFor(dfFromWeeksOnStock);

		lblToWeeksOnStock = new JLabel();
		lblToWeeksOnStock.setText(res.getString("lblToStockroom_Text"));

		dfToWeeksOnStock = new JABSSpinField();
		dfToWeeksOnStock.setMinMaxValues(0, 999);
		lblToWeeksOnStock.setLabelFor(dfToWeeksOnStock);

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		cbModifications = new JABSCheckBox();
		cbModifications.setText(res.getString("cbModifications_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// add components
		mainPanel = new ABSGridBagPanel();
		// Replaces mainPanel, a field not declared in this class, with a new grid. Each line of
		// fields shares its second argument, while From components use 2 as the third argument, To
		// components 6 and the all check boxes 9.
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromStockroom, 2, 1);
		mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);
		mainPanel.addComponent(lblToStockroom, 2, 5);
		mainPanel.addComponent(cmbToStockroom, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllStockrooms, 2, 9, 1, 1);

		mainPanel.addComponent(lblStockType, 3, 1);
		// The three stock type buttons take consecutive second arguments 3, 4 and 5; the customer
		// label and field share 4 with the second button.
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1), 3, 2, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2), 4, 2, 3, 1);
		mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(3), 5, 2, 3, 1);
		mainPanel.addComponent(lblCustomer, 4, 4);
		mainPanel.addComponent(srfCustomer, 4, 6, 3, 1);

		mainPanel.addFilledComponent(lblProductSelection, 6, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProduct, 7, 1);
		mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 7, 5);
		mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);

		mainPanel.addComponent(lblFromSize, 8, 1);
		mainPanel.addComponent(cmbFromSize, 8, 2, 3, 1);
		mainPanel.addComponent(lblToSize, 8, 5);
		mainPanel.addComponent(cmbToSize, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, 8, 9, 1, 1);

		mainPanel.addComponent(lblFromGrade, 9, 1);
		mainPanel.addComponent(cmbFromGrade, 9, 2, 3, 1);
		mainPanel.addComponent(lblToGrade, 9, 5);
		mainPanel.addComponent(cmbToGrade, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllGrades, 9, 9, 1, 1);

		mainPanel.addComponent(lblNumberOfWashes, 10, 1);
		mainPanel.addComponent(dfFromNumberOfWashes, 10, 2, 3, 1);
		mainPanel.addComponent(lblToNumberOfWashes, 10, 5);
		mainPanel.addComponent(dfToNumberOfWashes, 10, 6, 1, 1);

		mainPanel.addComponent(lblNumberOfRepairs, 11, 1);
		mainPanel.addComponent(dfFromNumberOfRepairs, 11, 2, 3, 1);
		mainPanel.addComponent(lblToNumberOfRepairs, 11, 5);
		mainPanel.addComponent(dfToNumberOfRepairs, 11, 6, 1, 1);

		mainPanel.addComponent(lblWeeksInUse, 12, 1);
		mainPanel.addComponent(dfFromWeeksInUse, 12, 2, 3, 1);
		mainPanel.addComponent(lblToWeeksInUse, 12, 5);
		mainPanel.addComponent(dfToWeeksInUse, 12, 6, 1, 1);

		mainPanel.addComponent(lblWeeksOnStock, 13, 1);
		mainPanel.addComponent(dfFromWeeksOnStock, 13, 2, 3, 1);
		mainPanel.addComponent(lblToWeeksOnStock, 13, 5);
		mainPanel.addComponent(dfToWeeksOnStock, 13, 6, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 16, 1, 9, 1, 2);
		mainPanel.addComponent(cbModifications, 17, 2, 2, 1);
		mainPanel.addComponent(cbSelections, 17, 6, 2, 1);
		mainPanel.addComponent(cbPreview, 18, 6, 2, 1);

		// Runs only after every component exists and has been placed.
		fillDefaults();
	}

	/**
	 * Validates the form from top to bottom and stops at the first problem with an error dialog
	 * and false. On success it starts MyThread and returns true at once, without waiting for the
	 * report to finish.
	 */
	@Override
	public boolean actionOk() {

		// stockroom
		String minStockroom;
		String maxStockroom;
		// With all stockrooms ticked, the range runs from a single space to twelve Z characters;
		// otherwise it uses the codes of the chosen StockRoom objects.
		if (!(cbAllStockrooms.isSelected())) {
			if (cmbFromStockroom.getSelectedItem() != null) {
				minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Stockroom"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToStockroom.getSelectedItem() != null) {
				maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Stockroom"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}

		// stockType - General(1), CustomerOwned(2) or CustomerRelated(3)
		int stockType = btnGroupLaundryCustomerOwned.getSelectedValue();
		long customerNo;
		// Stock types 2 and 3 need a chosen customer; type 1 sends -1 as the customer number.
		if ((stockType == 2) || (stockType == 3)) {
			if (srfCustomer.getSelectedCustomer() != null) {
				customerNo = srfCustomer.getSelectedCustomer().getNumber();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgCustomer_should_be"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			customerNo = -1;
		}

		//product
		String minProduct;
		String maxProduct;
		// size
		String minSize;
		String maxSize;
		// Sizes are read only inside a chosen product range. With all products ticked, the size
		// range is the widest whatever cbAllSizes shows.
		if (!(cbAllProducts.isSelected())) {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Product"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Product"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (!(cbAllSizes.isSelected())) {
				if (cmbFromSize.getSelectedItem() != null) {
					minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
				} else {
					JOptionPane.showMessageDialog(this,
							res.getString("msgMinimum_Size_should"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (cmbToSize.getSelectedItem() != null) {
					maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
				} else {
					JOptionPane.showMessageDialog(this,
							res.getString("msgMaximum_Size_should"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				minSize = " ";
				maxSize = "ZZZZZZZZZZZZ";
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}

		// grade
		String minGrade;
		String maxGrade;
		// Priorities 1 and 99 are sent when all grades are ticked; otherwise they come from the
		// chosen grades. For example, a From priority of 3 and a To priority of 1 gives 3 > 1 and
		// is rejected.
		int minPriority = 1;
		int maxPriority = 99;
		if (!(cbAllGrades.isSelected())) {
			if (cmbFromGrade.getSelectedItem() != null) {
				minGrade = ((QualityGrade)cmbFromGrade.getSelectedItem()).getCode();
				minPriority = ((QualityGrade)cmbFromGrade.getSelectedItem()).getPriority();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Grade_should"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToGrade.getSelectedItem() != null) {
				maxGrade = ((QualityGrade)cmbToGrade.getSelectedItem()).getCode();
				maxPriority = ((QualityGrade)cmbToGrade.getSelectedItem()).getPriority();
			} else {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Grade_should"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (minPriority > maxPriority) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Priority"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minGrade = " ";
			// The widest grade range ends at a single Z, shorter than the twelve-character bound
			// used for the other codes.
			maxGrade = "Z";
		}

		// numberOfWashes
		int minNumberOfWashes = dfFromNumberOfWashes.getIntValue();
		// Each numeric value is checked against 0..999, the same limits given to the spin fields,
		// and any failure shows that field's own message.
		if (!((minNumberOfWashes >= 0) && (minNumberOfWashes <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWashes"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxNumberOfWashes = dfToNumberOfWashes.getIntValue();
		if (!((maxNumberOfWashes >= 0) && (maxNumberOfWashes <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWashes"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// numberOfRepairs
		int minNumberOfRepairs = dfFromNumberOfRepairs.getIntValue();
		if (!((minNumberOfRepairs >= 0) && (minNumberOfRepairs <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfRepairs"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxNumberOfRepairs = dfToNumberOfRepairs.getIntValue();
		if (!((maxNumberOfRepairs >= 0) && (maxNumberOfRepairs <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfRepairs"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// weeksInUse
		int minWeeksInUse = dfFromWeeksInUse.getIntValue();
		if (!((minWeeksInUse >= 0) && (minWeeksInUse <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgWeeksInUse"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxWeeksInUse = dfToWeeksInUse.getIntValue();
		if (!((maxWeeksInUse >= 0) && (maxWeeksInUse <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgWeeksInUse"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// weeksOnStock
		int minWeeksOnStock = dfFromWeeksOnStock.getIntValue();
		if (!((minWeeksOnStock >= 0) && (minWeeksOnStock <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgWeeksOnStock"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxWeeksOnStock = dfToWeeksOnStock.getIntValue();
		if (!((maxWeeksOnStock >= 0) && (maxWeeksOnStock <= 999))) {
			JOptionPane.showMessageDialog(this, res.getString("msgWeeksOnStock"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// miscellaneous
		boolean modifications = cbModifications.isSelected();
		boolean selections = cbSelections.isSelected();

		// preview
		boolean preview = cbPreview.isSelected();

		// Uses the user's current language when descriptions are translated; otherwise it uses the
		// language of the current business unit's plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// Reloads the language by ID through the application server. Any failure is ignored,
			// and the code is then read from the object chosen above.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception e){}
		String languageCode = language.getCode();

		// show report
		try {
			// The thread receives plain copies of every value, so it never reads the form's
			// controls. Its constructor declares RemoteException; any exception here goes to
			// ExceptionHandler and makes actionOk return false.
			new MyThread(minStockroom, maxStockroom, stockType, customerNo,
					minProduct, maxProduct, minSize, maxSize, minGrade,
					maxGrade, minPriority, maxPriority, minNumberOfWashes,
					maxNumberOfWashes, minNumberOfRepairs, maxNumberOfRepairs,
					minWeeksInUse, maxWeeksInUse, minWeeksOnStock,
					maxWeeksOnStock, modifications, selections, preview,
			languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}


	/**
	 * Carries one report request off the calling thread. The constructor copies the validated
	 * selection, and run turns it into report parameters and prints or previews.
	 */
	private class MyThread extends Thread {

		/**
		 * Copies of the validated selection, set once in the constructor and read only by run.
		 */
		String minStockroom;
		String maxStockroom;
		int stockType;
		long customerNo;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		String minGrade;
		String maxGrade;
		int minNumberOfWashes;
		int maxNumberOfWashes;
		int minNumberOfRepairs;
		int maxNumberOfRepairs;
		int minWeeksInUse;
		int maxWeeksInUse;
		int minWeeksOnStock;
		int maxWeeksOnStock;
		boolean modifications;
		boolean selections;
		boolean preview;
		int minPriority,maxPriority;
		String languageCode;

		MyThread(String minStockroom,
				String maxStockroom,
				int stockType,
				long customerNo,
				String minProduct,
				String maxProduct,
				String minSize,
				String maxSize,
				String minGrade,
				String maxGrade,
				int minPriority,
				int maxPriority,
				int minNumberOfWashes,
				int maxNumberOfWashes,
				int minNumberOfRepairs,
				int maxNumberOfRepairs,
				int minWeeksInUse,
				int maxWeeksInUse,
				int minWeeksOnStock,
				int maxWeeksOnStock,
				boolean modifications,
				boolean selections,
				boolean preview, String languageCode)
		throws RemoteException
		{
			// A daemon thread does not keep the JVM alive if the application exits while the
			// report is still being produced.
			setDaemon(true);
			this.minStockroom = minStockroom;
			this.maxStockroom = maxStockroom;
			this.stockType = stockType;
			this.customerNo = customerNo;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.minGrade = minGrade;
			this.maxGrade = maxGrade;
			this.minPriority = minPriority;
			this.maxPriority = maxPriority;
			this.minNumberOfWashes = minNumberOfWashes;
			this.maxNumberOfWashes = maxNumberOfWashes;
			this.minNumberOfRepairs = minNumberOfRepairs;
			this.maxNumberOfRepairs = maxNumberOfRepairs;
			this.minWeeksInUse = minWeeksInUse;
			this.maxWeeksInUse = maxWeeksInUse;
			this.minWeeksOnStock = minWeeksOnStock;
			this.maxWeeksOnStock = maxWeeksOnStock;
			this.modifications = modifications;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		/**
		 * Sets each parameter by its report parameter name as a string. For example, customerNo -1
		 * becomes "-1" and a ticked selections box becomes "true". The plant name is read here
		 * from ABSSettings rather than from a field. Because actionOk has already returned, any
		 * failure, including one in print or preview, is handed to ExceptionHandler on this
		 * thread.
		 */
		public void run()
		{
			try {
				ReportEngineNew ren = new ReportEngineNew("UniqueItemsOnStock.rpt");
				ren.setParameter("{?PARAM_MIN_STOCKROOM}",String.valueOf(minStockroom));
				ren.setParameter("{?PARAM_MAX_STOCKROOM}",String.valueOf(maxStockroom));
				ren.setParameter("{?PARAM_STOCKTYPE}",String.valueOf(stockType));
				ren.setParameter("{?PARAM_CUSTOMER}",String.valueOf(customerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZE}",String.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZE}",String.valueOf(maxSize));
				ren.setParameter("{?PARAM_MIN_GRADE}",String.valueOf(minGrade));
				ren.setParameter("{?PARAM_MAX_GRADE}",String.valueOf(maxGrade));
				ren.setParameter("{?PARAM_MIN_PRIORITY}",String.valueOf(minPriority));
				ren.setParameter("{?PARAM_MAX_PRIORITY}",String.valueOf(maxPriority));
				ren.setParameter("{?PARAM_MIN_WASHES}",String.valueOf(minNumberOfWashes));
				ren.setParameter("{?PARAM_MAX_WASHES}",String.valueOf(maxNumberOfWashes));
				ren.setParameter("{?PARAM_MIN_REPAIRS}",String.valueOf(minNumberOfRepairs));
				ren.setParameter("{?PARAM_MAX_REPAIRS}",String.valueOf(maxNumberOfRepairs));
				ren.setParameter("{?PARAM_MIN_WEEKSINUSE}",String.valueOf(minWeeksInUse));
				ren.setParameter("{?PARAM_MAX_WEEKSINUSE}",String.valueOf(maxWeeksInUse));
				ren.setParameter("{?PARAM_MIN_WEEKONSTOCK}",String.valueOf(minWeeksOnStock));
				ren.setParameter("{?PARAM_MAX_WEEKONSTOCK}",String.valueOf(maxWeeksOnStock));
				ren.setParameter("{?PARAM_SHOW_MODIFICATIONS}",String.valueOf(modifications));
				ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// The choice reflects cbPreview as it was when OK was pressed.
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
