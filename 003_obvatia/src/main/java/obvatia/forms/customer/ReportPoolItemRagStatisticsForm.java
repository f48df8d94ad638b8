/*
 * Shows a dialog that collects filters for the pool item rag statistics report and then runs that
 * report in the background. The user sets a date range, four optional From/To code ranges
 * (business units, product groups, products, reason codes) and one to five rag reasons.
 * initializeMainPanel builds and lays out the widgets and ends by applying defaults. Each "All"
 * checkbox toggles its range fields through a matching set...SelectionEnabled method. actionOk
 * validates the inputs, turns them into plain values, and hands them to a daemon MyThread. That
 * thread stores the values through the application server, passes them to the report engine with
 * the returned run ID, and prints or previews the report.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Relies on the base dialog to call initializeMainPanel and to call actionOk when the user
 * confirms; mainPanel and linkFromToField are inherited from it.
 */
public class ReportPoolItemRagStatisticsForm extends ABSReportFormSelectionDialog {

	/**
	 * Loaded in initializeMainPanel and read by the constructor, the validation messages and every
	 * label.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;
	// es wird nach From und To-Bereichen aufgebaut
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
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
	private JLabel lblRagReasons;
	private JABSMultiSelectField txtRagReasons;
	private JABSCheckBox cbShowBySupplier;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	/**
	 * Report file opened by MyThread.run through ReportEngineNew.
	 */
	private final static String reportName = "PoolItemRagStatistics.rpt";

	/**
	 * res must already be loaded when the title is set, so initializeMainPanel has to run during
	 * the super(f) call; otherwise this line fails with a NullPointerException.
	 */
	public ReportPoolItemRagStatisticsForm(Frame f) throws Exception {
		super(f);
		this.setTitle( res.getString("PoolItemRagStatistics") );
	}

	/**
	 * Disabling clears both boxes so no stale range stays visible behind the "All" checkbox.
	 * Enabling selects the first entry in From and the last in To, so the range spans the whole
	 * list; with an empty list the To index becomes -1.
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
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}

	/**
	 * Works like setBusinessUnitSelectionEnabled, but when disabling it also calls
	 * refreshForActivity(-1L) on both product group boxes after clearing them.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cmbFromProductGroup.refreshForActivity(-1L);
			cmbToProductGroup.refreshForActivity(-1L);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Unlike the combo box variants, enabling leaves both search fields empty, so the user must
	 * pick both products before actionOk accepts the range.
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
	 * Enables or disables the boxes before clearing them, the reverse of the business unit order;
	 * the end state is the same, and enabling again spans the first to the last reason code.
	 */
	private void setReasonCodeSelectionEnabled(boolean enabled) {
		cmbFromReasonCode.setEnabled(enabled);
		cmbToReasonCode.setEnabled(enabled);
		if (!enabled) {
			cmbFromReasonCode.clearField();
			cmbToReasonCode.clearField();
		}
		if (enabled) {
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
		}
	}

	/**
	 * Sets the initial state after the widgets exist. The date range ends today and starts 13
	 * weeks earlier (ABSUtil.getDatePlusWeeks with -13). Every "All" box is checked and its range
	 * fields are disabled. Show by supplier, print selections and preview are switched on.
	 */
	private void fillDefaults() {
		Calendar cal = Calendar.getInstance();
		Date d2 = new Date(cal.getTime().getTime());
		cal.setTime(d2);
		// The java.sql.Date built from the current time is today. It is the To date and the base
		// for the From date.
		this.dfFromDate.setDate(ABSUtil.getDatePlusWeeks(d2, -13));
		this.dfToDate.setDate(d2);
		this.cbAllBusinessUnits.setSelected(true);
		// Calling the setter directly is needed because setSelected does not fire the checkbox's
		// ActionListener, so the fields would otherwise stay enabled.
		setBusinessUnitSelectionEnabled(false);
		this.cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		this.cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		this.cbAllReasonCodes.setSelected(true);
		setReasonCodeSelectionEnabled(false);
		this.cbShowBySupplier.setSelected(true);
		this.cbSelections.setSelected(true);
		this.cbPreview.setSelected(true);
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Must be the first step, since every label below and the constructor's title read from
		// this bundle.
		res = ABSResourceBundle.getBundle("ReportPoolItemRagStatisticsForm_Res");
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("From_Date"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Each JABSRedisplayDate is bound to its date field and sits beside it in the grid, two
		// columns wide.
		rdFromDate.setRedisplayFor(dfFromDate);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("to"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);

		lblFromBusinessUnit = new JLabel(); // From BusinessUnit
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		// Both business unit boxes are filled with the units available to the current system user,
		// so the From and To lists match.
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToBusinessUnit = new JLabel(); // ToBusinessUnit
		lblToBusinessUnit.setText(res.getString("to"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// The From and To fields of each range are paired through the base class helper; the same
		// is done for product groups, products and reason codes.
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("All"));
		// Each "All" checkbox drives its range: checked disables and clears the fields, and
		// unchecked enables them.
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReportPoolItemRagStatisticsForm.this.setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		lblFromProductGroup = new JLabel(); // From Product-Gruppe
		lblFromProductGroup.setText(res.getString("From_Product_Group"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);

		lblToProductGroup = new JLabel(); // To Produkt-Gruppe
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReportPoolItemRagStatisticsForm.this.setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel(); // From Product
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		// The From and To product fields get identical type, merchandise, not-existing and active
		// settings, so both search the same set of products.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false); // Auch Kun-gekuendigte Materialien
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);

		lblToProduct = new JLabel(); // To Product
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false); // Auch Kun-gekuendigte Materialien
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReportPoolItemRagStatisticsForm.this.setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromReasonCode = new JLabel(); // From ReasonCode
		lblFromReasonCode.setText(res.getString("From_ReasonCode"));
		cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReasonCode.setNotNull(true);

		lblToReasonCode = new JLabel(); // To ReasonCode
		lblToReasonCode.setText(res.getString("to"));
		cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReasonCode.setNotNull(true);

		linkFromToField(cmbFromReasonCode, cmbToReasonCode);

		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("All"));
		cbAllReasonCodes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReportPoolItemRagStatisticsForm.this.setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});

		// rag reasons
		lblRagReasons = new JLabel();
		lblRagReasons.setText(res.getString("lblRagReasons"));
		// The multi-select shows each rag reason as its code and description joined by a space. It
		// gets the same resource text that actionOk shows when more than five reasons are chosen.
		txtRagReasons = new JABSMultiSelectField<RagReason>(this, res.getString("Maximum_RagReason")) {
			@Override
			protected String getPersistentObjectAsString(RagReason po) {
				return po.getCode() + " " + super.extractDescription(po);
			}
		};
		// Loads every RagReason from the application server while the dialog is built, so the
		// whole list is available before the user picks any.
		ArrayList initialCollection = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, RagReason.class);
		txtRagReasons.setInitialCollection(initialCollection);
		txtRagReasons.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Von hier aus Abschnittsbezeichnung "Sonstige Selektionen" o.a.
		// der entsprechende Text kommt aus den Resourcen
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		cbShowBySupplier = new JABSCheckBox();
		cbShowBySupplier.setText(res.getString("lblShowBySupplier"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));
		// Grid rows use a counter that goes up on the last component of each row. The columns are:
		// label in 1, From field in 2 to 4, "to" label in 5, To field in 6 to 8, and the "All"
		// checkbox in 9.
		mainPanel = new ABSGridBagPanel();
		int line = 1;
		mainPanel.addComponent(this.lblFromDate, line, 1);
		mainPanel.addComponent(this.dfFromDate, line, 2, 1, 1);
		// The date row splits the three columns: the date field takes column 2 and its redisplay
		// takes columns 3 and 4, while the To side uses 6 and 7 to 8.
		mainPanel.addComponent(this.rdFromDate, line, 3, 2, 1);
		mainPanel.addComponent(this.lblToDate, line, 5);
		mainPanel.addComponent(this.dfToDate, line, 6, 1, 1);
		mainPanel.addComponent(this.rdToDate, line++, 7, 2, 1);
		mainPanel.addComponent(this.lblFromBusinessUnit, line, 1);
		mainPanel.addComponent(this.cmbFromBusinessUnit, line, 2, 3, 1);
		mainPanel.addComponent(this.lblToBusinessUnit, line, 5);
		mainPanel.addComponent(this.cmbToBusinessUnit, line, 6, 3, 1);
		mainPanel.addComponent(this.cbAllBusinessUnits, line++, 9, 1, 1);
		mainPanel.addComponent(this.lblFromProductGroup, line, 1);
		mainPanel.addComponent(this.cmbFromProductGroup, line, 2, 3, 1);
		mainPanel.addComponent(this.lblToProductGroup, line, 5);
		mainPanel.addComponent(this.cmbToProductGroup, line, 6, 3, 1);
		mainPanel.addComponent(this.cbAllProductGroups, line++, 9);
		mainPanel.addComponent(this.lblFromProduct, line, 1);
		mainPanel.addComponent(this.srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(this.lblToProduct, line, 5);
		mainPanel.addComponent(this.srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(this.cbAllProducts, line++, 9);
		mainPanel.addComponent(this.lblFromReasonCode, line, 1);
		mainPanel.addComponent(this.cmbFromReasonCode, line, 2, 3, 1);
		mainPanel.addComponent(this.lblToReasonCode, line, 5);
		mainPanel.addComponent(this.cmbToReasonCode, line, 6, 3, 1);
		mainPanel.addComponent(this.cbAllReasonCodes, line++, 9, 1, 1);
		mainPanel.addComponent(this.lblRagReasons, line, 1);
		mainPanel.addComponent(this.txtRagReasons, line++, 2, 3, 1);

		// The section label fills all nine columns of its own row. The last rows put the supplier
		// checkbox on the left and preview and print selections under each other in column 6.
		mainPanel.addFilledComponent(this.lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(this.cbShowBySupplier, line, 1, 2, 1);
		mainPanel.addComponent(this.cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(this.cbSelections, line++, 6, 3, 1);
		// Called last because it sets and clears fields that must already exist.
		fillDefaults();
	}

	/**
	 * Each check shows an error dialog and returns false at the first failure, in screen order:
	 * dates, business units, product groups, products, reason codes and then rag reasons. It
	 * returns true once the report thread has started, before the report is printed.
	 */
	@Override
	public boolean actionOk() {
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Minimum_Date"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Maximum_Date"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Dates that are equal pass, so a one-day range is allowed; only From later than To is
		// rejected.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("Maximum_Date1"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String minBusinessUnitCode; // Comboboxes
		String maxBusinessUnitCode;
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes are compared as strings, character by character. For example, From "B9" To
			// "B10" is rejected because '9' sorts after '1', even though 9 is less than 10.
			if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All" checked the fields are not read. The range is set to the fixed bounds " "
			// and "ZZZZZZ" instead; products use a longer upper bound of twelve Z's.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}

		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()) {
			// Products come from search fields, not combo boxes, so the code reads
			// getSelectedProduct rather than getSelectedItem.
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
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minReason;
		String maxReason;
		if (!cbAllReasonCodes.isSelected()) {
			if (cmbFromReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_ReasonCode"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode) cmbFromReasonCode.getSelectedItem()).getCode();
			if (cmbToReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_ReasonCode"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReasonCode.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_ReasonCode1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}

		ArrayList ragReasons = txtRagReasons.getSelectedItems();
		// A null selection counts as zero. Between one and five reasons are accepted, which
		// matches the five numbered slots MyThread fills.
		int selectionSize = ragReasons == null ? 0 : ragReasons.size();
		if (selectionSize == 0) {
			JOptionPane.showMessageDialog(this, res.getString("Minimum_RagReason"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (selectionSize > 5) {
			JOptionPane.showMessageDialog(this, res.getString("Maximum_RagReason"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		boolean showBySupplier = cbShowBySupplier.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		try {
			// The report is built off the event thread so the dialog can close. A failure while
			// creating or starting the thread is handled here and keeps the dialog open by
			// returning false.
			new MyThread(minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minProductGroup, maxProductGroup,
					minProduct, maxProduct, minReason, maxReason, ragReasons, showBySupplier, selections, preview).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Holds a copy of each validated value taken when actionOk ran, so changes made to the widgets
	 * later do not affect this report run.
	 */
	private class MyThread extends Thread {
		Date minDate;
		Date maxDate;
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minReason;
		String maxReason;
		ArrayList ragReasons;
		boolean showBySupplier;
		boolean selections;
		boolean preview;

		MyThread(Date minDate, Date maxDate, String minBusinessUnitCode, String maxBusinessUnitCode,
				String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, String minReason,
				String maxReason, ArrayList ragReasons, boolean showBySupplier, boolean selections, boolean preview)
				throws RemoteException {
			// As a daemon, this thread does not keep the JVM alive if the application exits while
			// the report is still being built.
			this.setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minReason = minReason;
			this.maxReason = maxReason;
			this.ragReasons = ragReasons;
			this.showBySupplier = showBySupplier;
			this.selections = selections;
			this.preview = preview;
		}

		/**
		 * Builds the engine parameters and one ReportParam record, stores the record on the server
		 * to get a run ID, and then prints or previews the report. Any exception is passed to
		 * ExceptionHandler and ends the run without output.
		 */
		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setDialogCode("ReportPoolItemRagStatistics");

				Language language = null;
				// Uses the user's current language if it translates descriptions. Otherwise it
				// uses the language of the current business unit's plant.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
					language = ABSSettings.getCurrentLanguage();
				} else {
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				try {
					// Reloads the chosen language from the server by ID. If that fails, the error
					// is handled and the object already in hand is used for the code and ID below.
					language = ((Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class));
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				String languageCode = language.getCode();
				// The dates are sent as text via String.valueOf, which gives the yyyy-mm-dd form
				// of java.sql.Date.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_REASONCODE}", minReason);
				ren.setParameter("{?PARAM_MAX_REASONCODE}", maxReason);
				ren.setParameter("{?PARAM_SHOW_BYSUPPLIER}", String.valueOf(showBySupplier));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				long systemUserId = ProxyAppServer.getInstance().getCurrentSysUserID();
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(systemUserId));

				ArrayList parameters = new ArrayList();
				ReportParam rp = null;
				// The record's constructor value is 1 or 0 depending on show by supplier. The
				// dates, language code and the four code ranges go into the numbered fields in a
				// fixed order.
				rp = new ReportParam(showBySupplier ? 1L : 0L);
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);
				rp.setStringValue(languageCode);
				rp.setStringValue1(minBusinessUnitCode);
				rp.setStringValue2(maxBusinessUnitCode);
				rp.setStringValue3(minProductGroup);
				rp.setStringValue4(maxProductGroup);
				rp.setStringValue5(minProduct);
				rp.setStringValue6(maxProduct);
				rp.setStringValue7(minReason);
				rp.setStringValue8(maxReason);
				// up to 5
				Iterator it = ragReasons.iterator();
				int k = 1;
				while (it.hasNext()) {
					long rr = ((RagReason) it.next()).getID();
					switch (k) {
					case 1:
						rp.setNumber1Value(rr);
						break;
					case 2:
						rp.setNumber2Value(rr);
						break;
					case 3:
						rp.setNumber3Value(rr);
						break;
					case 4:
						rp.setNumber4Value(rr);
						break;
					case 5:
						rp.setNumber5Value(rr);
						break;
					default:
						rp.setNumber6Value(rr);
						break;
					}
					ren.setParameter("{?PARAM_RAG_REASON_LIST}", String.valueOf(rr));
					k++;
				}

				// Language
				rp.setNumber9Value(language.getID());

				parameters.add(rp);
				// If storing the parameters fails, the error is handled and the report is not
				// printed.
				long reportRunID = -1;
				try {
					// Stores the single ReportParam record. The returned ID is given to the report
					// as PARAM_REPORT_RUN_ID, so the parameters must be saved before printing.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				// With preview checked the report opens in a preview, otherwise it goes straight
				// to the printer.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
