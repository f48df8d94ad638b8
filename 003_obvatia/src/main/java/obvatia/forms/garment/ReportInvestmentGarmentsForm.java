/*
 * Collects the filter ranges and output options for the investment garments report, checks them,
 * and runs the report on a background daemon thread. initializeMainPanel builds the widgets, wires
 * each "All" checkbox and combo listener, lays them out on a grid, and ends with fillDefaults,
 * which loads the first and last customer and puts every range section into its "All" state.
 * actionOk turns each section into either the picked bounds or wide sentinel bounds, stops with an
 * error dialog at the first bad value, and hands the results to MyThread. MyThread passes them to
 * the report engine as named parameters, stores a parameter record on the application server to
 * get a run ID, and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *  Selection dialog for the Investment garments report
 */
@SuppressWarnings("serial")
public class ReportInvestmentGarmentsForm extends ABSReportFormSelectionDialog {

	/**
	 * Shared by every text and message lookup in the dialog; it is assigned only in
	 * initializeMainPanel.
	 */
	ABSResourceBundle res;
	
	/**
	 * Section headings; each is placed across the full grid width above its group of fields.
	 */
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblPriceSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
		
	// Date fields
	private JLabel lblFromDate;
	private JLabel lblToDate;
	/**
	 * Both date fields are marked not-null, yet actionOk still checks getDate for null before
	 * reading the SQL date.
	 */
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	/**
	 * Set once in fillDefaults to the moment the defaults were filled; MyThread sends it as the
	 * second date of the report parameter record, while the issue-date bounds come from the date
	 * fields.
	 */
	private Date today;
		
	// Customer selection
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	/**
	 * Restricted to active customers of the current business unit; actionOk reads the selected
	 * customers only when cbAllCustomers is cleared.
	 */
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * Ticked by default; while ticked, the customer pickers are cleared and disabled and actionOk
	 * uses the range 0 to 999999999999.
	 */
	private JABSCheckBox cbAllCustomers;
	
	// Product Group selection
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	/**
	 * Any change to either group combo runs checkProductGroupSelection, which decides whether a
	 * product range may be picked at all.
	 */
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	/**
	 * Unticking enables the group combos at their first and last entries; ticking clears them and
	 * forces the product section back to all products, disabled.
	 */
	private JABSCheckBox cbAllProductGroups;
		
	// Product selection
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	/**
	 * Product range pickers; their product-group filter is the selected group's ID when one group
	 * is picked in both combos, and -1 otherwise.
	 */
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;	
	/**
	 * Enabled only when checkProductGroupSelection finds the from and to product groups equal.
	 */
	private JABSCheckBox cbAllProducts;
		
	// Reason code selection
	private JLabel lblFromReason;
	private JLabel lblToReason;
	/**
	 * Both reason combos are refreshed with the same selection criteria, so they list the same
	 * reason codes.
	 */
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	/**
	 * Ticked by default; actionOk then sends " " and "ZZZZZZ" as the reason bounds.
	 */
	private JABSCheckBox cbAllReasons;
	
	// Grade code selection
	private JLabel lblFromGrade;
	private JLabel lblToGrade;
	/**
	 * Quality grade bounds; actionOk orders them by priority, not by code.
	 */
	private QualityGradeComboBox cmbFromGrade;
	private QualityGradeComboBox cmbToGrade;
	/**
	 * Ticked by default; actionOk then uses priorities 1 to 99 and grade codes " " to "Z".
	 */
	private JABSCheckBox cbAllGrades;
	
	// Price type selection
	private ABSRBBtnGroup btnGroupPriceType;

	// Miscellaneous
	private JABSCheckBox cbConsolidateReport;
	private JABSCheckBox cbShowZeroLines;
	private JABSCheckBox cbPagePerCustomer;
	/**
	 * Its listener enables and pre-fills cmbLanguage when ticked; its state is also sent as
	 * PARAM_FILTER_ON_CUST_LANGUAGECODE.
	 */
	private JABSCheckBox cbCustomerLanguage;
	/**
	 * Disabled and nullable while cbCustomerLanguage is unticked; when ticked, actionOk refuses to
	 * continue without a selection.
	 */
	private LanguageComboBox cmbLanguage;
	/**
	 * Sent as PARAM_SHOW_SELECTIONS; ticked by default.
	 */
	private JABSCheckBox cbSelections;
	/**
	 * Decides in MyThread between print preview and direct printing; ticked by default.
	 */
	private JABSCheckBox cbPreview;
	
	/**
	 * Used again when the customer All box is cleared, to re-seed both pickers, and in actionOk to
	 * tell that exactly the full loaded range was picked.
	 */
	Customer minCustomerNo;  // will be initialized with first and last customer number
	/**
	 * Stays null if loading fails in fillDefaults, because that exception is only passed to
	 * ExceptionHandler.
	 */
	Customer maxCustomerNo;

	/**
	 * Builds the dialog on the given parent frame and titles it from the resource bundle.
	 */
	public ReportInvestmentGarmentsForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so this lookup needs that method to have
		// run during the super constructor.
		setTitle(res.getString("titleReport"));
	}
		
	
	/**
	 * Radio button model for the price type; the values 1, 2 and 3 belong to the purchase, sales
	 * and replacement price buttons, and the selected value goes unchanged to PARAM_PRICETYPE and
	 * to number 1 of the report parameter record.
	 */
	private class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
		
		/**
		 * Looks up the same bundle as the dialog, independently of the outer res field.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInvestmentGarmentsForm_Res");
				
		PriceTypeRBBtnGroup() {
			// ID and corresponding text for each radio button
			optionValues = new int[3];
			// Parallel arrays: index i holds a button's value in optionValues and its label in
			// optionText.
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbPurchasePrice");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSalesPrice");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbReplacementPrice");
		}
	}

	
	/**
	 * Loads the first and last customer into the pickers, then ticks every All box, which clears
	 * and disables the range fields again while the loaded bounds stay in minCustomerNo and
	 * maxCustomerNo.
	 */
	private void fillDefaults() {

		// A failure loading the customer bounds is passed to ExceptionHandler and the remaining
		// defaults are still applied.
		try {
			// Determine first and last customer numbers
			minCustomerNo = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			maxCustomerNo = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
			srfFromCustomer.setPersistentObject(minCustomerNo);
			srfToCustomer.setPersistentObject(maxCustomerNo);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		today = new Date(System.currentTimeMillis());		
		
		cbAllCustomers.setSelected(true);
		// Runs after the pickers were filled, so they end up cleared and disabled.
		setCustomerSelectionEnabled(false);
		
		// Purchase price, value 1, is the default.
		btnGroupPriceType.setSelectedValue(1);		
		
		cbAllProductGroups.setSelected(true);
		cbAllProductGroups.setEnabled(true);
		// Disabling the group section also ticks and disables cbAllProducts and disables the
		// product fields, so the next two lines only repeat that state.
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
				
		cbAllGrades.setSelected(true);
		setGradeSelectionEnabled(false);
				
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
		cbPagePerCustomer.setSelected(true);
		// Language starts off: unticked, nullable, empty and disabled, the same state the unticked
		// branch of the cbCustomerLanguage listener sets.
		cbCustomerLanguage.setSelected(false);
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
		
	}
	
	
	/**
	 * Clearing happens only on disable; on enable both pickers are re-seeded with the loaded first
	 * and last customers, so leaving them untouched still reaches the full-range case in actionOk.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomerNo);
			srfToCustomer.setPersistentObject(maxCustomerNo);
		}
		
	}	

	
	/**
	 * Enabling sets the combos to the first and last group and lets checkProductGroupSelection
	 * decide the product section; disabling clears them and resets products to all.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			// Reset the product selection to all products
			cbAllProducts.setSelected(true);
			// Also disabled so a product range cannot be picked without a single product group.
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			// Called after both indices are set; with only one group in the list both combos hold
			// the same group, so cbAllProducts becomes enabled, otherwise it stays ticked and
			// disabled.
			checkProductGroupSelection();
		}
	}
	
	
	/**
	 * Enabling needs both groups selected, otherwise it returns and leaves the product fields as
	 * they are; disabling drops the group filter with -1, clears and disables both fields.
	 */
	private void setProductSelectionEnabled(boolean enabled) {

		if (enabled) {
			if ((cmbFromProductGroup.getSelectedItem() == null) || (cmbToProductGroup.getSelectedItem() == null)) 
				return;
			// cbAllProducts is enabled only when the from and to groups are equal, so the from
			// group's ID stands for the single chosen group.
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	
	/**
	 * Enabling selects the first and last reason code, giving the widest range; disabling clears
	 * both combos.
	 */
	private void setReasonSelectionEnabled(boolean enabled) {
		cmbFromReason.setEnabled(enabled);
		cmbToReason.setEnabled(enabled);
		if (!enabled) {
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		if (enabled) {
			cmbFromReason.setSelectedIndex(0);
			// Index size-1 is the last entry, so unticking All without further changes still
			// covers every listed reason code.
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
		}
	}
		
	
	/**
	 * Same pattern as the reason section: enabling selects the first and last grade, disabling
	 * clears both combos.
	 */
	private void setGradeSelectionEnabled(boolean enabled) {
		cmbFromGrade.setEnabled(enabled);
		cmbToGrade.setEnabled(enabled);
		if (!enabled) {
			cmbFromGrade.clearField();
			cmbToGrade.clearField();
		}
		if (enabled) {
			cmbFromGrade.setSelectedIndex(0);
			// Last entry as the upper bound, so unticking All alone keeps every listed grade.
			cmbToGrade.setSelectedIndex(cmbToGrade.getModel().getSize()-1);
		}
	}
	
	
	/**
	 * Run by both group combo listeners and when the group section is enabled; either way products
	 * are reset to all and disabled. Equal groups filter products to that group and enable
	 * cbAllProducts; different groups remove the filter and disable cbAllProducts.
	 */
	public void checkProductGroupSelection() {
		// Returns when either combo is empty, as after clearField while the group section is
		// disabled.
		if ((cmbFromProductGroup.getSelectedItem() == null) || (cmbToProductGroup.getSelectedItem() == null)) 
			return;
		if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())) {
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(true);
			setProductSelectionEnabled(false);
		} else {
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}			
	}
	
		
	/**
	 * Creates every widget before fillDefaults runs at the end, because fillDefaults and the
	 * enable helpers touch all of them.
	 */
	public void initializeMainPanel() throws Exception {
		
		// Must come first: every label and checkbox text below is read from res.
		res = ABSResourceBundle.getBundle("ReportInvestmentGarmentsForm_Res");
		
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		// Builds the radio buttons from the price type model; they are fetched later by their
		// values 1 to 3.
		btnGroupPriceType = new PriceTypeRBBtnGroup().createABSRBBtnGroup();

		lblCustomerSelection = new JABSFaddingLabel();
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setFilterForBusinessUnit(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll"));
		// The listener passes the inverse of the box, so ticking All disables the pickers and
		// unticking enables them.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both group combos re-run checkProductGroupSelection on each action event, keeping the
		// product section in step with the chosen groups.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {checkProductGroupSelection();}
		});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {checkProductGroupSelection();}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});		
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromReason = new JLabel();
		lblFromReason.setText(res.getString("lblFromReason_Text"));
		cmbFromReason = ReasonCodeComboBox.createComboBox();
		// One SelectionCriteria with a condition on investmentReport is shared by both reason
		// combos, so both list the same reason codes.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("investmentReport", 1, "Y", 9);
		cmbFromReason.refresh(sc);
		cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReason.setNotNull(true);
		lblToReason = new JLabel();
		lblToReason.setText(res.getString("lblTo"));
		cmbToReason = ReasonCodeComboBox.createComboBox();
		cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReason.setNotNull(true);
		cmbToReason.refresh(sc);
		linkFromToField(cmbFromReason, cmbToReason);
		cbAllReasons = new JABSCheckBox();
		cbAllReasons.setText(res.getString("cbAll"));
		cbAllReasons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}
		});		
		
		lblFromGrade = new JLabel();
		lblFromGrade.setText(res.getString("lblFromGrade_Text"));
		cmbFromGrade = QualityGradeComboBox.createComboBox();
		cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromGrade.setNotNull(true);
		lblToGrade = new JLabel();
		lblToGrade.setText(res.getString("lblTo"));
		cmbToGrade = QualityGradeComboBox.createComboBox();
		cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToGrade.setNotNull(true);
		linkFromToField(cmbFromGrade, cmbToGrade);
		cbAllGrades = new JABSCheckBox();
		cbAllGrades.setText(res.getString("cbAll"));
		cbAllGrades.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setGradeSelectionEnabled(!cbAllGrades.isSelected());
			}
		});		
		
		lblPriceSelection = new JABSFaddingLabel();
		lblPriceSelection.setText(res.getString("lblPriceSelection_Text"));	

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));	
		// Ticked: the combo is enabled, made required, reloaded with empty criteria, and
		// preselected with the current language if it translates descriptions, otherwise with the
		// plant's language. Unticked: it is made nullable, emptied and disabled.
		cbCustomerLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbCustomerLanguage.isSelected()) {
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					else
						cmbLanguage.setSelectedItem(
						    ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
				} else {
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});
		// Created after the listener above that refers to it; this works because the listener body
		// only runs on a later click.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbConsolidateReport = new JABSCheckBox();
		cbConsolidateReport.setText(res.getString("cbConsolidateReport_Text"));
		cbShowZeroLines = new JABSCheckBox();
		cbShowZeroLines.setText(res.getString("cbShowZeroLines_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// Each range section follows one placement pattern: a full-width heading, then one row per
		// range with the from label and field, the to label and field, and the All checkbox last.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 2, 5);
		mainPanel.addComponent(dfToDate, 2, 6, 3, 1);

		mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

		mainPanel.addFilledComponent(lblProductSelection, 5, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProductGroup, 6, 1);
		mainPanel.addComponent(cmbFromProductGroup, 6, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 6, 5);
		mainPanel.addComponent(cmbToProductGroup, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, 6, 9, 1, 1);
		mainPanel.addComponent(lblFromProduct, 7, 1);
		mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 7, 5);
		mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);

		mainPanel.addComponent(lblFromReason, 8, 1);
		mainPanel.addComponent(cmbFromReason, 8, 2, 3, 1);
		mainPanel.addComponent(lblToReason, 8, 5);
		mainPanel.addComponent(cmbToReason, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllReasons, 8, 9, 1, 1);

		mainPanel.addComponent(lblFromGrade, 9, 1);
		mainPanel.addComponent(cmbFromGrade, 9, 2, 3, 1);
		mainPanel.addComponent(lblToGrade, 9, 5);
		mainPanel.addComponent(cmbToGrade, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllGrades, 9, 9, 1, 1);

		mainPanel.addFilledComponent(lblPriceSelection, 10, 1, 9, 1, 2);
		// Radio buttons are fetched by their option values, one per row.
		mainPanel.addComponent(btnGroupPriceType.getRBButton(1), 11, 2, 3, 1);
		mainPanel.addComponent(btnGroupPriceType.getRBButton(2), 12, 2, 3, 1);
		mainPanel.addComponent(btnGroupPriceType.getRBButton(3), 13, 2, 3, 1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 14, 1, 9, 1, 2);
		mainPanel.addComponent(cbConsolidateReport, 15, 2, 3, 1);
		mainPanel.addComponent(cbSelections, 15, 6, 3, 1);
		mainPanel.addComponent(cbShowZeroLines, 16, 2, 3, 1);
		mainPanel.addComponent(cbPreview, 16, 6, 3, 1);
		mainPanel.addComponent(cbPagePerCustomer, 17, 6, 3, 1);
		mainPanel.addComponent(cbCustomerLanguage, 17, 2, 3, 1);
		mainPanel.addComponent(cmbLanguage, 18, 2, 3, 1);
		
		// Last step, since it sets state on every field created above.
		fillDefaults();

	}
	
	
	/**
	 * Checks in order dates, customers, product groups, products, reasons, grades and language;
	 * the first failure shows an error dialog and returns false. On success it starts MyThread and
	 * returns true without waiting for the report.
	 */
	public boolean actionOk() {

		// getDate is checked for null before getSQLDate is read.
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass; only a from date after the to date is rejected.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int priceType = btnGroupPriceType.getSelectedValue();
		
		long minCustomer;
		long maxCustomer;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
			// If the user chose the first and last customers, use the full range 0 to 999..
			if ((minCustomer == minCustomerNo.getNumber()) && (maxCustomer == maxCustomerNo.getNumber())) {
				minCustomer = 0;
				maxCustomer = 999999999999L;	
			}
		} else {
			minCustomer = 0;
			maxCustomer = 999999999999L;
		}
		// Only a picked range can fail here; the sentinel bounds are always in order.
		if (minCustomer > maxCustomer) {
			JOptionPane.showMessageDialog(this, res.getString("msgInvalidCust"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			// An empty combo falls back to the sentinel for its side, " " or "ZZZZZZ".
			if (cmbFromProductGroup.getSelectedItem() != null) 
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			else
				minProductGroup = " ";
			if (cmbToProductGroup.getSelectedItem() != null)
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			else 
				maxProductGroup = "ZZZZZZ";
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		// Compared ignoring case, unlike products and reasons. Example: from "SHIRT" to "COAT"
		// gives a negative result and is rejected.
		if (maxProductGroup.compareToIgnoreCase(minProductGroup) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgInvalidPg"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()) {			
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Case-sensitive comparison of codes; from "B100" to "A200" is rejected, equal codes
			// pass.
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			// All products: " " sorts before letters and digits, twelve Z's act as the upper
			// bound.
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minReason;
		String maxReason;
		if (!cbAllReasons.isSelected()) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The reason bounds are the codes of the selected ReasonCode objects.
			minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}

		if (!cbAllReasons.isSelected()) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}

		
		int minPriority;
		String minGrade;
		int maxPriority;
		String maxGrade;
		if (!cbAllGrades.isSelected()) {
			if (cmbFromGrade.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumGrade"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Grades are ranged by priority, and their codes are also sent to the report.
			minPriority = ((QualityGrade)cmbFromGrade.getSelectedItem()).getPriority();
			minGrade = ((QualityGrade)cmbFromGrade.getSelectedItem()).getCode();
			if (cmbToGrade.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumGrade"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPriority = ((QualityGrade)cmbToGrade.getSelectedItem()).getPriority();
			maxGrade = ((QualityGrade)cmbToGrade.getSelectedItem()).getCode();
			// Example: from a grade with priority 3 to one with priority 1 is rejected; equal
			// priorities pass.
			if (minPriority > maxPriority) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumGrade1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minPriority = 1;
			maxPriority = 99;
			minGrade = " ";
			maxGrade = "Z";
		}
		
		boolean consolidateReport = cbConsolidateReport.isSelected();
		boolean showZeroLines = cbShowZeroLines.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean pagePerCustomer = cbPagePerCustomer.isSelected();
		boolean customerWithLanguage = cbCustomerLanguage.isSelected();
		String languageCode;
		if (cbCustomerLanguage.isSelected()) {
			if (cmbLanguage.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();	
		} else {		
			// Without a chosen language, the same rule as the language listener picks one: the
			// current language if it translates descriptions, else the plant's.
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
				language = ABSSettings.getCurrentLanguage();
			else
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage(); 
			// Reloads the language by its ID through the customer manager to read its code; on
			// failure the exception is handled and the code comes from the object that was not
			// reloaded.
			try {
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class); 
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			languageCode = language.getCode();	
		}
				
		// An exception from building or starting the thread is handled and reported as false.
		try {
			(new MyThread(minDate, maxDate, minCustomer, maxCustomer, minProductGroup, maxProductGroup, minProduct, maxProduct, minReason, maxReason, minGrade, maxGrade, minPriority, maxPriority, priceType,
					consolidateReport, showZeroLines, selections, preview, pagePerCustomer, customerWithLanguage, languageCode)).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
				
		// Returned as soon as the thread starts; report errors later go to ExceptionHandler from
		// the thread.
		return true;
	}

	
	/**
	 * Holds the values actionOk computed, so the report runs from these even if the dialog's
	 * fields change afterwards.
	 */
	private class MyThread extends Thread {
		
		Date minDate, maxDate;
		long minCustomer, maxCustomer;
		String minProductGroup, maxProductGroup;
		String minProduct, maxProduct;
		String minReason, maxReason, minGrade, maxGrade;
		int minPriority, maxPriority;
		int priceType;
		boolean consolidateReport, showZeroLines, selections, preview, pagePerCustomer, customerWithLanguage;
		String languageCode;
		
		MyThread(Date minDate, Date maxDate, long minCustomer, long maxCustomer, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
				 String minReason, String maxReason, String  minGrade, String maxGrade, int minPriority, int maxPriority,
				 int priceType, boolean consolidateReport, boolean showZeroLines, boolean selections, boolean preview, boolean pagePerCustomer, boolean customerWithLanguage, String languageCode)
				 throws RemoteException {
			
			// Daemon, so a running report does not keep the JVM alive when the application exits.
			setDaemon(true);
			
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minCustomer = minCustomer;
			this.maxCustomer = maxCustomer;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;		
			this.minReason = minReason;
			this.maxReason = maxReason;
			this.minGrade = minGrade;
			this.maxGrade = maxGrade;
			this.minPriority = minPriority;
			this.maxPriority = maxPriority;
			this.priceType = priceType;
			this.consolidateReport = consolidateReport;
			this.showZeroLines = showZeroLines;
			this.selections = selections;
			this.preview = preview;
			this.pagePerCustomer = pagePerCustomer;
			this.customerWithLanguage = customerWithLanguage;
			this.languageCode = languageCode;
		}
		
		/**
		 * Sets the range and option parameters, stores the parameter record to get a run ID, sets
		 * the run ID and language, then prints or previews; any exception goes to
		 * ExceptionHandler.
		 */
		public void run() {
			
			try {
				ReportEngineNew ren  = new ReportEngineNew("InvestmentGarments.rpt");
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// String.valueOf on java.sql.Date yields the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_ISSUEDATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_ISSUEDATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}", String.valueOf(minCustomer));
				ren.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}", String.valueOf(maxCustomer));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReason));
				ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReason));
				ren.setParameter("{?PARAM_MIN_GRADECODE}", String.valueOf(minGrade));
				ren.setParameter("{?PARAM_MAX_GRADECODE}", String.valueOf(maxGrade));
				ren.setParameter("{?PARAM_MIN_PRIORITY}", String.valueOf(minPriority));
				ren.setParameter("{?PARAM_MAX_PRIORITY}", String.valueOf(maxPriority));
				ren.setParameter("{?PARAM_PRICETYPE}", String.valueOf(priceType));			
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PAGEBREAK}", String.valueOf(pagePerCustomer));
				ren.setParameter("{?PARAM_CONSOLIDATEREPORT}", String.valueOf(consolidateReport));
				ren.setParameter("{?PARAM_SHOWZEROLINES}", String.valueOf(showZeroLines));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(customerWithLanguage));
				// Business unit ID and plant name are read at run time from ABSSettings, not from
				// the dialog.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

				// Record holds the to date, the outer field today, the price type, and 1 or 0 for
				// consolidation.
				ReportParam rp = new ReportParam();
				rp.setDateValue1(maxDate);
				rp.setDateValue2(today);
				rp.setNumber1Value(priceType);
				if (consolidateReport)
					rp.setNumber2Value(1);
				else 
					rp.setNumber2Value(0);	
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				// The server stores the record list and returns a run ID, which is passed on as
				// PARAM_REPORT_RUN_ID.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				// preview, taken from cbPreview, selects preview; otherwise the report is printed
				// directly.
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
