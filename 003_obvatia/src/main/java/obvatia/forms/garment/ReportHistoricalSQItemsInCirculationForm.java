/*
 * A dialog that gathers the selections for the historical status-quo items-in-circulation report
 * and runs that report on a background thread. initializeMainPanel builds the controls, reads the
 * server settings and modules that decide which options are laid out, and then calls fillDefaults.
 * MyRBChangeListener switches the detail card and shows or hides single options as the quantity
 * radio groups change, using prevValue and the setting flags as shared state. actionOk checks the
 * input and works out the week period from the stored status-quo headers. It then passes
 * everything to MyThread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReportHistoricalSQItemsInCirculationForm extends ABSReportFormSelectionDialog {

	/**
	 * Only initializeMainPanel assigns this bundle, so that method must have run before the
	 * constructor reaches setTitle, or the constructor fails on a null bundle.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;

	JABSFaddingLabel lblQuantitySelection;
	JABSFaddingLabel lblDetailedQuantitySelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblNoOfWeeks;
	private JABSSpinField dfNoOfWeeks;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;

	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;

	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblQuantity;
	private ABSRBBtnGroup btnGroupQuantity;

	private JLabel lblQuantityVariation;
	private ABSRBBtnGroup btnGroupQuantityVariation;

	private JLabel lblDetailedQuantity;
	private ABSRBBtnGroup btnGroupDetailedQuantityFree;
	private ABSRBBtnGroup btnGroupDetailedQuantityOther;
	/**
	 * Last quantity type the listener handled; -1 means none yet, so the first change event always
	 * switches the card.
	 */
	private int prevValue = -1;

	private JABSCheckBox cbWearerLevel;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbSize;
	private JABSCheckBox cbProductGroupLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Decides whether option 9 of the free detail group may be shown; the listener makes it
	 * visible only when the quantity type is free and the quantity view (not variation) is chosen.
	 */
	private boolean hasInvoiceReplacements = false;

	/**
	 * Together with settlementActive, decides the visibility of option 10 of the free detail
	 * group.
	 */
	private boolean residualValueHistory;
	/**
	 * When true, the wearer-level checkbox is laid out and the miscellaneous checkboxes move down
	 * one row.
	 */
	private boolean sqOnWearerLevel;
	/**
	 * When true, options 5 to 7 of the other detail group are never added to a panel, and option
	 * 10 of the free group is hidden.
	 */
	private boolean settlementActive;
	/**
	 * Options 5 to 7 of the other detail group are only laid out when this module is present and
	 * settlement is inactive.
	 */
	private boolean hasRentBasedOnReturnWeeks;

	/**
	 * The same file name is used for the stored print-configuration lookup and for the report
	 * engine, so both refer to the same report.
	 */
	private static final String reportName = "HistoricalSQItemsInCirculation.rpt";

	/**
	 * Holds three cards: "1" for the free detail options, "2" for the other detail options and
	 * "3", an empty panel used when rented is chosen.
	 */
	private JPanel cardPanel;
	private CardLayout cardLayout;

	/**
	 * The flags read here are set after super returns, so any listener event fired before that
	 * point sees them as false.
	 */
	public ReportHistoricalSQItemsInCirculationForm(Frame f) throws Exception {
		super(f);	
		
		// the setting value is inverted
		try {
			// If the lookup fails the flag stays false, which keeps free option 9 hidden.
			hasInvoiceReplacements = !ProxyAppServer.getInstance().getBooleanSettingValue("INVOICEREPLACEMENTS");
		} catch (Exception e) {
			hasInvoiceReplacements = false;
			ExceptionHandler.handle(e);
		}

		// Starts false so that a failed module lookup hides free option 10.
		residualValueHistory = false;
		try {
			residualValueHistory = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		setTitle(res.getString("Status_Quo_Items_in"));		
		// Selecting free first makes the listener show card "1" and set the visibility of free
		// options 9 and 10, so pack sizes the dialog with that layout. Selecting rented afterwards
		// restores the default empty card.
		btnGroupQuantity.setSelectedValue(2);
		pack();
		btnGroupQuantity.setSelectedValue(1);
	}

	/**
	 * Quantity type values: 1 leaves the detail type at 0 in actionOk, 2 reads the free detail
	 * group and 3 reads the other detail group.
	 */
	private class QuantityRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportHistoricalSQItemsInCirculationForm_Res");

		QuantityRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbQuantityRented");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbQuantityFree");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbQuantityOther");
		}
	}

	/**
	 * Seven options whose values are their index plus one. Values 5 to 7 can be selected only when
	 * their buttons were placed on the panel in initializeMainPanel.
	 */
	private class DetailedQuantityOtherRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportHistoricalSQItemsInCirculationForm_Res");

		DetailedQuantityOtherRBBtnGroup() {
			optionValues = new int[7];
			optionText = new String[7];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbQuantityOtherChangesPerWeek");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbQuantityOtherMaximumInCirc");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbQuantityOtherTotalInCirc");
			optionValues[3] = 4;
			optionText[3] = res.getString("rbQuantityOtherInCirculation");
			optionValues[4] = 5;
			optionText[4] = res.getString("rbReturnRent");
			optionValues[5] = 6;
			optionText[5] = res.getString("rbMinimumRent");
			optionValues[6] = 7;
			optionText[6] = res.getString("rbCombined");
		}

	}

	/**
	 * Ten options whose values are their index plus one; the listener toggles the visibility of
	 * buttons 9 and 10.
	 */
	private class DetailedQuantityFreeRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportHistoricalSQItemsInCirculationForm_Res");
		/**
		 * Sizes both option arrays, so it must equal the number of entries filled below.
		 */
		public int noOfOptions = 10;

		DetailedQuantityFreeRBBtnGroup() {

			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbQuantityFreeAll");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbQuantityFreeStatusAssigned");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbQuantityFreeChargedIssued");
			optionValues[3] = 4;
			optionText[3] = res.getString("rbQuantityFreeSeason");
			optionValues[4] = 5;
			optionText[4] = res.getString("rbQuantityFreeCalcWeeks");
			optionValues[5] = 6;
			optionText[5] = res.getString("rbQuantityFreeTempGarmRentStop");
			optionValues[6] = 7;
			optionText[6] = res.getString("rbQuantityFreeTempRentStop");
			optionValues[7] = 8;
			optionText[7] = res.getString("rbQuantityFreeCustOwned");
			optionValues[8] = 9;
			optionText[8] = res.getString("rbQuantityFreeReplacement");
			optionValues[9] = 10;
			optionText[9] = res.getString("rbQuantityFreeFullyAmortizedItems");
		}
	}

	/**
	 * Value 1 makes actionOk send showQuantity as true; value 2 sends false.
	 */
	private class QuantityVariationRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportHistoricalSQItemsInCirculationForm_Res");

		QuantityVariationRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Quantity");
			optionValues[1] = 2;
			optionText[1] = res.getString("Variation_compared_to");
		}
	}

	/**
	 * Runs at the end of initializeMainPanel. The department "All" box is disabled until
	 * checkCustomerSelection enables it once a customer is chosen.
	 */
	private void fillDefaults() {
		dfNoOfWeeks.setIntValue(4);
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(false);
		setDepartmentSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		btnGroupQuantity.setSelectedValue(1);
		btnGroupQuantityVariation.setSelectedValue(1);
		cbSelections.setSelected(true);

		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportHistoricalSQItemsInCirculation", reportName, ABSSettings.getWorkstationSettings());
		// Preview defaults to the stored print configuration for this report and workstation, or
		// to true when none is stored.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

		btnGroupDetailedQuantityFree.setSelectedValue(1);
		btnGroupDetailedQuantityOther.setSelectedValue(1);
	}

	/**
	 * Disabling also clears both product fields, so re-enabling starts from empty fields and
	 * actionOk asks for both products again.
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
	 * Disabling clears both combos. Enabling reloads them only when a customer is selected;
	 * without one, the combos stay enabled but unfilled.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}

		if (enabled) {

			if (srfFromCustomer.getSelectedCustomer() == null)
				return;

			// Both combos are reloaded for the same customer, then the from combo selects the
			// first entry and the to combo the last, covering the full range. For example, with 5
			// departments the selections are index 0 and index 4.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}

	}

	/**
	 * Builds every control and the layout, then applies the defaults; it must run before any other
	 * method here touches the fields.
	 */
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ReportHistoricalSQItemsInCirculationForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("Main_selection"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblCustomer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_department"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks.setText(res.getString("Show_per"));
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setNotNull(true);
		// The upper limit of 24 weeks matches the 24 entries that actionOk pads the year and week
		// lists to.
		dfNoOfWeeks.setMinMaxValues(1, 24);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

		lblQuantitySelection = new JABSFaddingLabel();
		lblQuantitySelection.setText(res.getString("Quantity_selection"));
		lblDetailedQuantitySelection = new JABSFaddingLabel();
		lblDetailedQuantitySelection.setText(res.getString("lblDetailedQuantitySelection_Text"));
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("Show_Quantity"));
		// Both quantity groups share a listener class; the two detail groups get none, because
		// only their visibility and the shown card change.
		btnGroupQuantity = (new QuantityRBBtnGroup()).createABSRBBtnGroup();
		btnGroupQuantity.addPropertyChangeListener(new MyRBChangeListener());

		lblQuantityVariation = new JLabel();
		lblQuantityVariation.setText(res.getString("Quantity_Variation"));
		btnGroupQuantityVariation = (new QuantityVariationRBBtnGroup()).createABSRBBtnGroup();
		btnGroupQuantityVariation.addPropertyChangeListener(new MyRBChangeListener());

		lblDetailedQuantity = new JLabel();
		lblDetailedQuantity.setText(res.getString("lblDetailedQuantity_Text"));
		btnGroupDetailedQuantityOther = (new DetailedQuantityOtherRBBtnGroup()).createABSRBBtnGroup();
		btnGroupDetailedQuantityFree = (new DetailedQuantityFreeRBBtnGroup()).createABSRBBtnGroup();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		// A failed read of this setting falls back to the layout without the wearer level.
		sqOnWearerLevel = false;
		try {
			sqOnWearerLevel = ProxyAppServer.getInstance().getBooleanSettingValue("SQONWEARERLEVEL");
		}

		catch (Exception e) {
			sqOnWearerLevel = false;
			ExceptionHandler.handle(e);
		}

		// Unlike the other setting reads, this one is not wrapped, so a failure here ends
		// initializeMainPanel with an exception.
		settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");

		hasRentBasedOnReturnWeeks = false;
		try {
			hasRentBasedOnReturnWeeks = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONRETURNWEEKS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		cbWearerLevel = new JABSCheckBox();
		cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Show_Department_level"));
		cbSize = new JABSCheckBox();
		cbSize.setText(res.getString("Show_size"));
		cbProductGroupLevel = new JABSCheckBox();
		cbProductGroupLevel.setText(res.getString("cbProductGroupLevel"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Show_selections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_before_Print"));

		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);

		mainPanel.addComponent(lblFromDepartment, 3, 1);
		mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 3, 5);
		mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromProduct, 4, 1);
		mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 4, 5);
		mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

		mainPanel.addComponent(lblNoOfWeeks, 6, 1);
		mainPanel.addComponent(dfNoOfWeeks, 6, 2);
		JLabel lblWeeks = new JLabel();
		lblWeeks.setText(res.getString("weeks"));
		mainPanel.addComponent(lblWeeks, 6, 3);

		mainPanel.addFilledComponent(lblQuantitySelection, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblQuantity, 8, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(1), 8, 2, 4, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(2), 9, 2, 4, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(3), 10, 2, 4, 1);

		mainPanel.addComponent(lblQuantityVariation, 11, 1);
		mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(1), 11, 2, 3, 1);
		mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(2), 11, 6, 3, 1);

		mainPanel.addFilledComponent(lblDetailedQuantitySelection, 12, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblDetailedQuantity, 13, 1);

		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();

		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(1), 1, 1, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(2), 2, 1, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(3), 3, 1, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(4), 1, 6, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(5), 2, 6, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(6), 3, 6, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(7), 1, 9, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(8), 2, 9, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(9), 3, 9, 3, 1);
		gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(10), 4, 1, 3, 1);

		ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
		gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(1), 1, 1, 3, 1);
		gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(2), 2, 1, 3, 1);
		gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(3), 3, 1, 3, 1);
		gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(4), 1, 6, 3, 1);
		// When this condition fails, options 5 to 7 of the other group are created but never added
		// to a panel.
		if (!settlementActive && hasRentBasedOnReturnWeeks) {
			gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(5), 2, 6, 3, 1);
			gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(6), 3, 6, 3, 1);
			gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(7), 4, 6, 3, 1);
		}

		// This panel stays empty; it is card "3", which is shown for the rented quantity type.
		ABSGridBagPanel gridBagPanel3 = new ABSGridBagPanel();
		// The card names "1", "2" and "3" must match the names the listener passes to
		// cardLayout.show.
		cardPanel.add(getRightTopAlignedPanel(gridBagPanel1), "1");
		cardPanel.add(getRightTopAlignedPanel(gridBagPanel2), "2");
		cardPanel.add(getRightTopAlignedPanel(gridBagPanel3), "3");

		mainPanel.addFilledComponent(cardPanel, 13, 2, 9, 1, GridBagConstraints.BOTH);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 18, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		// Both branches place the same checkboxes, except the wearer-level box, which only this
		// branch adds; the other branch shifts the remaining boxes up one row.
		if (sqOnWearerLevel) {
			mainPanel.addComponent(cbWearerLevel, 19, 1, 2, 1);
			mainPanel.addComponent(cbSelections, 19, 6, 2, 1);

			mainPanel.addComponent(cbDepartmentLevel, 20, 1, 2, 1);
			mainPanel.addComponent(cbPreview, 20, 6, 2, 1);

			mainPanel.addComponent(cbSize, 21, 1, 2, 1);
			mainPanel.addComponent(cbProductGroupLevel, 22, 1, 2, 1);
		} else {
			mainPanel.addComponent(cbDepartmentLevel, 19, 1, 2, 1);
			mainPanel.addComponent(cbSelections, 19, 6, 2, 1);

			mainPanel.addComponent(cbSize, 20, 1, 2, 1);
			mainPanel.addComponent(cbPreview, 20, 6, 2, 1);

			mainPanel.addComponent(cbProductGroupLevel, 21, 1, 2, 1);
		}

		// Defaults are applied last because they touch controls created above.
		fillDefaults();
	}

	/**
	 * Placing the panel at NORTH and then at WEST keeps it at its preferred size, pinned to the
	 * top-left corner of the card, instead of stretched over the card area.
	 */
	private JPanel getRightTopAlignedPanel(JPanel initialPanel) {

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		panel1.add(initialPanel, BorderLayout.NORTH);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.add(panel1, BorderLayout.WEST);

		return panel2;
	}

	/**
	 * Returns false after showing an error, leaving the inputs as they are, and true once the
	 * report thread has started. Validation stops at the first missing value: customer first, then
	 * departments, then products.
	 */
	public boolean actionOk() {

		if (srfFromCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long customerNo = srfFromCustomer.getSelectedCustomer().getNumber();

		long minDepartmentCode;
		long maxDepartmentCode;

		if (!cbAllDepartments.isSelected()) {

			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
		} else {
			// With all departments, the range 0 to 999999 is sent in place of the selected
			// department numbers.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		String minProduct;
		String maxProduct;

		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
		} else {
			// With all products, these two strings are sent as the product range bounds in place
			// of selected codes.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		// number of weeks
		int noofweeks = dfNoOfWeeks.getIntValue();

		int quantityType = btnGroupQuantity.getSelectedValue();
		int detailedQuantityType = 0;

		// For the rented quantity type (1), the detail type stays 0.
		if (quantityType == 2)
			detailedQuantityType = btnGroupDetailedQuantityFree.getSelectedValue();
		else if (quantityType == 3)
			detailedQuantityType = btnGroupDetailedQuantityOther.getSelectedValue();

		boolean showQuantity = btnGroupQuantityVariation.getSelectedValue() == 1 ? true : false;

		boolean wearerLevel = cbWearerLevel.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean size = cbSize.isSelected();
		boolean productGroupLevel = cbProductGroupLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		Language language = null;
		// Descriptions use the user's language when it is marked for translation, otherwise the
		// plant's language.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		// The language is reloaded from the customer manager; if that fails, the error is handled
		// and the object read from the settings is kept.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(language.getID(), Language.class);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		// setting the first (and default) values for minYear, minWeek, maxYear
		// and maxWeek
		int minYear = ABSUtil.getYearNumber(new Date(System.currentTimeMillis()));
		int maxYear = minYear;
		int minWeek = 1;
		int maxWeek = 52;
		ArrayList years = new ArrayList();
		ArrayList weeks = new ArrayList();

		// set the correct period of time in case there is status quo
		try {
			ArrayList sq = ProxyAppServer.getInstance().getGarmentMgr()
					.getAllYearsWeeksForSQType(1);
			if (sq != null) {
				Iterator it = sq.iterator();
				int i = 0;
				int prevYear = 0;

				// the StatusQuoHeader are returned descending the year and week
				// (from most recent to older)
				ArrayList newSq = new ArrayList();
				// Takes the newest noofweeks headers and inserts each at the front, turning the
				// descending list into an ascending one. For example, with headers
				// (Y,3),(Y,2),(Y,1),(Y-1,52) and 4 weeks, the result is
				// (Y-1,52),(Y,1),(Y,2),(Y,3).
				while (it.hasNext() && newSq.size() < noofweeks) {
					newSq.add(0, it.next());
				}

				it = newSq.iterator();
				// Continuing the example, years becomes [Y-1,Y,Y,Y] and weeks becomes
				// [-52,-1,2,3]. The first week is always negated because prevYear starts at 0.
				while (it.hasNext() && i < noofweeks) {
					StatusQuoHeader obj = (StatusQuoHeader) it.next();

					years.add(Long.valueOf(obj.getYear()));

					// a negative week marks the first week of a new year
					if (obj.getYear() != prevYear)
						weeks.add(Long.valueOf(-obj.getWeek()));
					else
						weeks.add(Long.valueOf(obj.getWeek()));

					// The first header of the ascending list gives the start of the period, and
					// the header at position noofweeks - 1 gives its end.
					if (i == 0) {
						minYear = obj.getYear();
						minWeek = obj.getWeek();
					}
					if (i == noofweeks - 1) {
						maxYear = obj.getYear();
						maxWeek = obj.getWeek();
					}
					i++;

					prevYear = obj.getYear();
				}
			}

			// Both lists are padded with zeros up to 24 entries, the spinner maximum. If the
			// header lookup throws, this padding is skipped and the report runs with whatever was
			// collected.
			while (years.size() < 24) {
				years.add(Long.valueOf(0));
			}

			while (weeks.size() < 24) {
				weeks.add(Long.valueOf(0));
			}

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// The report runs on its own thread, so the dialog's event thread does not wait for
		// printing; a failure to create or start it returns false.
		try {
			new MyThread(minYear, maxYear, minWeek, maxWeek, years, weeks, noofweeks, customerNo, minDepartmentCode,
					maxDepartmentCode, minProduct, maxProduct, departmentLevel, size, productGroupLevel, selections,
					preview, languageCode, quantityType, showQuantity, detailedQuantityType, wearerLevel).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;

	}

	/**
	 * Called each time the customer field fires an action. Choosing a customer makes the
	 * department "All" box usable and resets it to checked.
	 */
	public void checkCustomerSelection() {

		if (srfFromCustomer.getSelectedCustomer() == null) {
			return;
		}

		if (srfFromCustomer.getSelectedCustomer() != null) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			// The product search fields are limited to the chosen customer's ID; existing product
			// entries are not cleared here.
			srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
		}
	}

	/**
	 * Holds a snapshot of every selection taken in actionOk, so later edits in the dialog do not
	 * affect a report that is already running.
	 */
	private class MyThread extends Thread {

		int minYear;
		int maxYear;
		int minWeek;
		int maxWeek;
		ArrayList years;
		ArrayList weeks;
		int noofweeks;
		long customerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		String minProduct;
		String maxProduct;
		boolean departmentLevel;
		boolean size;
		boolean productGroupLevel;
		boolean selections;
		boolean preview;
		String languageCode;

		int quantityType;
		boolean showQuantity;
		int detailedQuantityType;
		boolean wearerLevel;

		MyThread(int minYear, int maxYear, int minWeek, int maxWeek, ArrayList years, ArrayList weeks,
				int noofweeks, long customerNo, long minDepartmentCode, long maxDepartmentCode,
				String minProduct, String maxProduct, boolean departmentLevel, boolean size,
				boolean productGroupLevel, boolean selections, boolean preview, String languageCode,
				int quantityType, boolean showQuantity, int detailedQuantityType, boolean wearerLevel)
				throws RemoteException {

			// As a daemon, this thread does not keep the JVM alive if the application exits while
			// the report runs.
			setDaemon(true);
			this.minYear = minYear;
			this.maxYear = maxYear;
			this.minWeek = minWeek;
			this.maxWeek = maxWeek;
			this.years = years;
			this.weeks = weeks;
			this.noofweeks = noofweeks;
			this.customerNo = customerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.departmentLevel = departmentLevel;
			this.size = size;
			this.productGroupLevel = productGroupLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
			this.showQuantity = showQuantity;
			this.quantityType = quantityType;
			this.detailedQuantityType = detailedQuantityType;
			this.wearerLevel = wearerLevel;
		}

		/**
		 * Sets every report parameter from the snapshot and then prints or previews. Any exception
		 * is handled on this thread and does not reach the dialog.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));

				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));

				ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(wearerLevel));

				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));

				ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}", String.valueOf(size));

				ren.setParameter("{?PARAM_SHOW_PRODUCTGROUP_LEVEL}", String.valueOf(productGroupLevel));

				ren.setParameter("{?PARAM_QUANTITY_OR_VARIATION}", String.valueOf(showQuantity));

				ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}", String.valueOf(quantityType));

				ren.setParameter("{?PARAM_DETAIL_OF_QUANTITY}", String.valueOf(detailedQuantityType));

				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));

				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));

				// one value per week of the period
				Iterator it = years.iterator();
				// The years list is passed first and then the weeks list, each in its list order,
				// with one setParameter call per entry under the same parameter name.
				while (it.hasNext()) {
					long y = (Long) it.next();
					ren.setParameter("{?PARAM_YEAR}", String.valueOf(y));
				}

				it = weeks.iterator();
				while (it.hasNext()) {
					long w = (Long) it.next();
					ren.setParameter("{?PARAM_WEEK}", String.valueOf(w));
				}

				// The preview flag comes from the checkbox, whose default was taken from the
				// stored print configuration.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Handles changes from the quantity group, which switches cards, and from the variation group,
	 * which controls whether free option 9 can be shown.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			// Each case returns early when the value equals prevValue, so a repeated event does
			// not show the card again or recompute the option visibility.
			if (evt.getSource() == btnGroupQuantity) {
				switch (btnGroupQuantity.getSelectedValue()) {

				case 1:
					if (prevValue == 1)
						break;
					cardLayout.show(cardPanel, "3");
					break;

				case 2:
					if (prevValue == 2)
						break;
					cardLayout.show(cardPanel, "1");
					// Option 9 is only made visible here; it is hidden by the variation branch
					// below.
					if (btnGroupQuantityVariation.getSelectedValue() == 1 && hasInvoiceReplacements)
						btnGroupDetailedQuantityFree.getRBButton(9).setVisible(true);
					// Option 10 needs settlement to be inactive and the residual value history
					// module. Without them it is hidden.
					if (btnGroupQuantityVariation.getSelectedValue() == 1 && !settlementActive
							&& residualValueHistory)
						btnGroupDetailedQuantityFree.getRBButton(10).setVisible(true);
					else if (settlementActive || !residualValueHistory)
						btnGroupDetailedQuantityFree.getRBButton(10).setVisible(false);
					break;

				case 3:
					if (prevValue == 3)
						break;
					cardLayout.show(cardPanel, "2");

					break;

				}
				// Recorded even when a case returned early, so the next event compares against the
				// current value.
				prevValue = btnGroupQuantity.getSelectedValue();
				repaint();
			}

			else if (evt.getSource() == btnGroupQuantityVariation) {
				// A selected option 9 is reset to option 1 before option 9 may be hidden, so a
				// hidden option is never left selected.
				if (btnGroupDetailedQuantityFree.getSelectedValue() == 9) {
					btnGroupDetailedQuantityFree.setSelectedValue(1);
				}
				// Option 9 is shown only for the quantity view, with invoice replacements, while
				// the free quantity type is selected; in every other case it is hidden.
				if (btnGroupQuantityVariation.getSelectedValue() == 1 && hasInvoiceReplacements)
					btnGroupDetailedQuantityFree.getRBButton(9).setVisible(
							btnGroupQuantity.getSelectedValue() == 2);
				else
					btnGroupDetailedQuantityFree.getRBButton(9).setVisible(false);
			}
		}
	}

}
