/*
 * Builds a dialog that collects the selection criteria for the rejected-pack report: ranges for
 * product, sterilizer, reason code, employee and rejection date, plus a layout choice and three
 * flags. initializeMainPanel creates every component, lays them out row by row and finishes with
 * fillDefaults, which ticks each "all" box and sets today's date. Each "all" box drives its
 * from/to pair through a setXSelectionEnabled helper. actionOk reads the widgets on the UI thread,
 * turns empty or "all" selections into open bounds and rejects any reversed range. It then hands
 * the plain values to a daemon MyThread, which fills the report engine's parameters and previews
 * or prints.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.Employee;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.forms.product.JABSProductSearchField;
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

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRejectedPacksForm extends ABSReportFormSelectionDialog {
	/**
	 * Assigned only in initializeMainPanel. Because the field has no initializer, a value set
	 * while the superclass constructor runs is not overwritten once super(f) returns.
	 */
	private ABSResourceBundle res;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	/**
	 * Each "all" box follows the same rule: while ticked, its from/to pair is disabled and
	 * cleared, and actionOk sends the widest bounds for that criterion.
	 */
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromSterilizer;
	private JLabel lblToSterilizer;
	private SterilizerComboBox cmbFromSterilizer;
	private SterilizerComboBox cmbToSterilizer;
	private JABSCheckBox cbAllSterilizers;

	private JLabel lblFromReasonCode;
	private JLabel lblToReasonCode;
	private ReasonCodeComboBox cmbFromReasonCode;
	private ReasonCodeComboBox cmbToReasonCode;
	private JABSCheckBox cbAllReasonCodes;

	private JLabel lblFromEmployee;
	private JLabel lblToEmployee;
	private EmployeeComboBox cmbFromEmployee;
	private EmployeeComboBox cmbToEmployee;
	private JABSCheckBox cbAllEmployees;

	private JLabel lblFromRejectionDate;
	private JLabel lblToRejectionDate;
	private JABSDateField dfFromRejectionDate;
	private JABSDateField dfToRejectionDate;

	private JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblLayout;
	private ABSRBBtnGroup rbLayout;

	private JABSCheckBox cbIncludeRecalledPacks; 
	private JABSCheckBox cbShowSelections;
	private JABSCheckBox cbPreview;

/*
 * This is a form for printing the "Rejected Pack Report".
 */
	private static final String reportName = "RejectedORPacks.rpt";

	public ReportRejectedPacksForm(Frame f) throws Exception {
		super(f);
		// res is set only by initializeMainPanel, so that method has to have run by the time
		// super(f) returns, or this lookup has no bundle.
		setTitle(res.getString("titleReport_Rejected_Packs"));
	}

	/**
	 * Create the UI objects
	 */
	public void initializeMainPanel() throws Exception {
		// Loaded before any component is built, because every label and option text below is read
		// from this bundle.
		res = ABSResourceBundle.getBundle("ReportRejectedPacksForm_Res");

		// -- PACK PRODUCT SECTION -------------------------------------------------------
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromPackProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setFilterForActive(true);
		// The to-field receives exactly the same filters, so both ends of the range are picked
		// from one product set.
		srfFromProduct.setFilterForPackType(2);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setFilterForBusinessUnit(true);
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setFilterForActive(true);
		srfToProduct.setFilterForPackType(2);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setFilterForBusinessUnit(true);
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll_Text"));
		// The listener passes the inverse of the box state: ticking "all" disables the pair,
		// unticking it enables the pair.
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// -- STERILIZER SECTION ---------------------------------------------------------
		lblFromSterilizer = new JLabel();
		lblFromSterilizer.setText(res.getString("lblFromSterilizer_Text"));
		cmbFromSterilizer = SterilizerComboBox.createComboBox();
		cmbFromSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSterilizer.refresh(null);
		
		lblToSterilizer = new JLabel();
		lblToSterilizer.setText(res.getString("lblTo_Text"));
		cmbToSterilizer = SterilizerComboBox.createComboBox();
		cmbToSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSterilizer.refresh(null);
		
		linkFromToField(cmbFromSterilizer, cmbToSterilizer);
		
		cbAllSterilizers = new JABSCheckBox();
		cbAllSterilizers.setText(res.getString("lblAll_Text"));
		cbAllSterilizers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSterilizerSelectionEnabled(!cbAllSterilizers.isSelected());
			}
		});

		// -- REASON CODE SECTION --------------------------------------------------------
		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
		cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReasonCode.refreshORPack();
		
		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("lblTo_Text"));
		cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReasonCode.refreshORPack();
		
		linkFromToField(cmbFromReasonCode, cmbToReasonCode);
		
		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("lblAll_Text"));
		cbAllReasonCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});

		// -- EMPLOYEE SECTION -----------------------------------------------------------
		lblFromEmployee = new JLabel();
		lblFromEmployee.setText(res.getString("lblFromEmployee_Text"));
		cmbFromEmployee = EmployeeComboBox.createComboBox();
		cmbFromEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both employee lists are filled from the current business unit's plant. Index 0 and the
		// last index therefore bound the same list when the pair is re-enabled.
		cmbFromEmployee.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
		
		lblToEmployee = new JLabel();
		lblToEmployee.setText(res.getString("lblTo_Text"));
		cmbToEmployee = EmployeeComboBox.createComboBox();
		cmbToEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToEmployee.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
		
		linkFromToField(cmbFromEmployee, cmbToEmployee);
		
		cbAllEmployees = new JABSCheckBox();
		cbAllEmployees.setText(res.getString("lblAll_Text"));
		cbAllEmployees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEmployeeSelectionEnabled(!cbAllEmployees.isSelected());
			}
		});

		// -- REJECTION DATE SECTION -----------------------------------------------------
		lblFromRejectionDate = new JLabel();
		lblFromRejectionDate.setText(res.getString("lblFromRejectionDate"));
		dfFromRejectionDate = new JABSDateField();
		// actionOk still checks for a missing date itself and stops with a message, rather than
		// relying on this flag.
		dfFromRejectionDate.setNotNull(true);
		
		lblToRejectionDate = new JLabel();
		lblToRejectionDate.setText(res.getString("lblTo_Text"));
		dfToRejectionDate = new JABSDateField();
		dfToRejectionDate.setNotNull(true);

		// -- MISCELLANEOUS SECTION ------------------------------------------------------
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

		// -- LAYOUT SECTION -------------------------------------------------------------
		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout_Text"));
		// The group carries the four layout values 1 to 4 defined in LayoutRBBtnGroup. Its
		// selected value goes to the report as PARAM_LAYOUT.
		rbLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
		
		cbIncludeRecalledPacks = new JABSCheckBox();
		cbIncludeRecalledPacks.setText(res.getString("cbIncludeRecallPacks_Text"));
		
		cbShowSelections = new JABSCheckBox();
		cbShowSelections.setText(res.getString("cbShowSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// The postfix line++ sits in the last call of each row, so the components that follow land
		// on the next grid row.
		int line = 1;
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 2, 1);
		mainPanel.addComponent(lblToProduct, line, 4, 1, 1);
		mainPanel.addComponent(srfToProduct, line, 5, 2, 1);
		mainPanel.addComponent(cbAllProducts, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromSterilizer, line, 1);
		mainPanel.addComponent(cmbFromSterilizer, line, 2, 2, 1);
		mainPanel.addComponent(lblToSterilizer, line, 4, 1, 1);
		mainPanel.addComponent(cmbToSterilizer, line, 5, 2, 1);
		mainPanel.addComponent(cbAllSterilizers, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromReasonCode, line, 1);
		mainPanel.addComponent(cmbFromReasonCode, line, 2, 2, 1);
		mainPanel.addComponent(lblToReasonCode, line, 4, 1, 1);
		mainPanel.addComponent(cmbToReasonCode, line, 5, 2, 1);
		mainPanel.addComponent(cbAllReasonCodes, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromEmployee, line, 1);
		mainPanel.addComponent(cmbFromEmployee, line, 2, 2, 1);
		mainPanel.addComponent(lblToEmployee, line, 4, 1, 1);
		mainPanel.addComponent(cmbToEmployee, line, 5, 2, 1);
		mainPanel.addComponent(cbAllEmployees, line++, 7, 1, 1);
		
		mainPanel.addComponent(lblFromRejectionDate, line, 1);
		mainPanel.addComponent(dfFromRejectionDate, line, 2, 2, 1);
		mainPanel.addComponent(lblToRejectionDate, line, 4, 1, 1);
		mainPanel.addComponent(dfToRejectionDate, line++, 5, 1, 1);

		// A full-width heading row that separates the range criteria from the layout and option
		// controls.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++,	1, 9, 1, 2);

		mainPanel.addComponent(lblLayout, line, 1);
		mainPanel.addComponent(rbLayout.getRBButton(1), line, 2, 2, 1);
		mainPanel.addComponent(cbIncludeRecalledPacks, line++, 5, 2, 1);

		mainPanel.addComponent(rbLayout.getRBButton(2), line, 2, 2, 1);
		mainPanel.addComponent(cbShowSelections, line++, 5, 2, 1);
		
		mainPanel.addComponent(rbLayout.getRBButton(3), line, 2, 2, 1);
		mainPanel.addComponent(cbPreview, line++, 5, 2, 1);
		
		mainPanel.addComponent(rbLayout.getRBButton(4), line++, 2, 2, 1);
		
		// Must run last, because it clicks and sets components that only exist once everything
		// above has been created.
		fillDefaults();
	}

	/**
	 * Unlike the combo-box helpers, re-enabling leaves both product fields empty. actionOk then
	 * treats an empty end as an open bound.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (!enabled) {
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}

	private void setSterilizerSelectionEnabled(boolean enabled) {
		cmbFromSterilizer.setEnabled(enabled);
		cmbToSterilizer.setEnabled(enabled);
		if (!enabled) {
			cmbFromSterilizer.clearField();
			cmbToSterilizer.clearField();
		} else {
			// Re-enabling spans the whole list: with 5 sterilizers, from is set to index 0 and to
			// is set to index 4.
			cmbFromSterilizer.setSelectedIndex(0);
			cmbToSterilizer.setSelectedIndex(cmbToSterilizer.getModel().getSize() - 1);
		}
	}

	private void setReasonCodeSelectionEnabled(boolean enabled) {
		cmbFromReasonCode.setEnabled(enabled);
		cmbToReasonCode.setEnabled(enabled);
		if (!enabled) {
			cmbFromReasonCode.clearField();
			cmbToReasonCode.clearField();
		} else {
			// Same full-list reset as for sterilizers: first entry as the lower bound, last entry
			// as the upper bound.
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
		}
	}

	private void setEmployeeSelectionEnabled(boolean enabled) {
		cmbFromEmployee.setEnabled(enabled);
		cmbToEmployee.setEnabled(enabled);
		if (!enabled) {
			cmbFromEmployee.clearField();
			cmbToEmployee.clearField();
		} else {
			// The employee pair also resets to the first and last entries of the plant's list.
			cmbFromEmployee.setSelectedIndex(0);
			cmbToEmployee.setSelectedIndex(cmbToEmployee.getModel().getSize() - 1);
		}
	}

	/**
	 * Sets the default values
	 */
	private void fillDefaults() {
		// doClick toggles the box and fires the listener added in initializeMainPanel. It leaves
		// the box ticked only if the box started unticked. The explicit call that follows disables
		// and clears the pair whatever the listener did.
		cbAllProducts.doClick();
		setProductSelectionEnabled(false);
		
		cbAllSterilizers.doClick();
		setSterilizerSelectionEnabled(false);
		
		cbAllReasonCodes.doClick();
		setReasonCodeSelectionEnabled(false);
		
		cbAllEmployees.doClick();
		setEmployeeSelectionEnabled(false);
		
		// Both ends default to today, so an untouched form reports the current day's rejections.
		Date currentDate = new Date(System.currentTimeMillis());
		dfFromRejectionDate.setDate(currentDate);
		dfToRejectionDate.setDate(currentDate);
		
		// The first radio option is the default layout, value 1.
		rbLayout.setSelectedValue(LayoutRBBtnGroup.DETAILED_UNIQUEID_REASONCODE);
		cbIncludeRecalledPacks.setSelected(false);
		cbShowSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * Check the input and start printing thread
	 */
	public boolean actionOk() {
		// Checks run in a fixed order: product, sterilizer, reason code, employee, then dates. The
		// first failure shows its message and returns false. true is returned only after the
		// report thread has started.
		Date minRejectDate = null;
		Date maxRejectDate = null;
		
		// Get Criteria (Product)
		String minProduct;
		String maxProduct;

		// Product, from	
		if (!cbAllProducts.isSelected()) {
			// An empty end of the range falls back to an open bound: a single space below any
			// code, or the Z string above it.
			if (srfFromProduct.getSelectedProduct() != null)
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			else
				minProduct = " ";
			
			// Product, to
			if (srfToProduct.getSelectedProduct() != null)
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			else
				maxProduct = "ZZZZZZZZZZZZ";
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		// Codes compare without regard to case. With from "B100" and to "a200", "a200" sorts
		// before "B100", the result is negative and the form stays open with an error.
		if (maxProduct.compareToIgnoreCase(minProduct) < 0) {
			JOptionPane.showMessageDialog(this,	res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Get Criteria (Sterilizer)
		String minSterilizer;
		String maxSterilizer;

		// Sterilizer, from
		if (!cbAllSterilizers.isSelected()) {
			if (cmbFromSterilizer.getSelectedItem() != null)
				minSterilizer = ((Sterilizer)cmbFromSterilizer.getSelectedItem()).getCode();
			else
				minSterilizer = " ";
		
			// Sterilizer, to
			if (cmbToSterilizer.getSelectedItem() != null)
				maxSterilizer = ((Sterilizer)cmbToSterilizer.getSelectedItem()).getCode();
			else
				maxSterilizer = "ZZZZZZ";
		} else {
			// Sterilizer and reason-code bounds use six Zs, while the product upper bound uses
			// twelve.
			minSterilizer = " ";
			maxSterilizer = "ZZZZZZ";
		}
		if (maxSterilizer.compareToIgnoreCase(minSterilizer) < 0) {
			JOptionPane.showMessageDialog(this,	res.getString("msgMaximum_sterilizer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Get Criteria (Reason Code)
		String minReasonCode;						
		String maxReasonCode;						
		
		// Reason Code, from
		if (!cbAllReasonCodes.isSelected())	{
			if (cmbFromReasonCode.getSelectedItem() != null)
				minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
			else
				minReasonCode = " ";
			
			// Reason Code, to
			if (cmbToReasonCode.getSelectedItem() != null)
				maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
			else
				maxReasonCode = "ZZZZZZ";
		} else {
			minReasonCode = " ";
			maxReasonCode = "ZZZZZZ";
		}
		// Same reversed-range check as above, with "ZZZZZZ" as the open upper bound.
		if (maxReasonCode.compareToIgnoreCase(minReasonCode) < 0) {
			JOptionPane.showMessageDialog(this,	res.getString("msgMaximum_reason_code1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}	
		
		// Get Criteria (Employee)
		long minEmployee;
		long maxEmployee;
		
		// Employee, from
		if (!cbAllEmployees.isSelected()) {
			// Employees are bounded by number, not by code, so this range is compared numerically
			// with open bounds 0 and 999999.
			if (cmbFromEmployee.getSelectedItem() != null)
				minEmployee = ((Employee)cmbFromEmployee.getSelectedItem()).getEmployeeNumber();
			else
				minEmployee = 0;
			
			// Employee, to
			if (cmbToEmployee.getSelectedItem() != null)
				maxEmployee = ((Employee)cmbToEmployee.getSelectedItem()).getEmployeeNumber();
			else
				maxEmployee = 999999;
		} else {
			minEmployee = 0;
			maxEmployee = 999999;
		}
		// For example, from employee 120 and to employee 45 gives 120 > 45, so the range is
		// rejected.
		if (minEmployee > maxEmployee) {
			JOptionPane.showMessageDialog(this,	res.getString("msgMax_employee1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Get Criteria (Rejection Date)
		
		// Rejection Date, from
		if (dfFromRejectionDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMin_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The from-date is checked for null before getSQLDate is called. The to-date is then
		// checked the same way before the two are compared.
		minRejectDate = dfFromRejectionDate.getSQLDate();
		
		// Rejection Date, to
		if (dfToRejectionDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMax_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxRejectDate = dfToRejectionDate.getSQLDate();
		
		// A to-date earlier than the from-date is refused. From 10 and to 8 of the same month
		// compare as negative. Equal dates pass, giving a one-day range.
		if (maxRejectDate.compareTo(minRejectDate) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMax_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Determine the language whose code is passed to the report
		Language language = null;
		// If the user's language translates descriptions, the report uses the user's language.
		// Otherwise it uses the language of the plant of the current business unit.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();					// Language of the User
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage(); // Language of the Plant
		
		try {
			// Reloads the chosen language from the server by ID. Any exception is swallowed, so on
			// failure the language object read from ABSSettings supplies the code.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		} catch(Exception e){}
		String languageCode = language.getCode();

		// Get Criteria
		long businessunitID = ABSSettings.getCurrentBusinessUnit().getID();
		long systemuserID = ProxyAppServer.getInstance().getCurrentSysUserID();
		// One of the LayoutRBBtnGroup constants, 1 to 4.
		int layout = rbLayout.getSelectedValue();

		try {
			// The arguments must follow the constructor's order exactly. showSelections comes
			// before preview, and as both are booleans a swap would still compile.
			new MyThread(minProduct, maxProduct,
						 minSterilizer, maxSterilizer,
						 minReasonCode, maxReasonCode,
						 minEmployee, maxEmployee,
						 minRejectDate, maxRejectDate,
						 layout,
						 cbIncludeRecalledPacks.isSelected(),
						 cbShowSelections.isSelected(),
						 cbPreview.isSelected(),
						 businessunitID, systemuserID,
						 languageCode).start();
			// Reached only when the thread was built and started. A RemoteException from the
			// constructor goes to the handler below instead.
			return true;

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Helper class for the radio buttons
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * These values are what the radio buttons report and what the report receives as
		 * PARAM_LAYOUT.
		 */
		final static int DETAILED_UNIQUEID_REASONCODE = 1;
		final static int DETAILED_UNIQUEID_EMPLOYEE = 2;
		final static int SUMMARY_PRODUCT_REASONCODE = 3;
		final static int SUMMARY_PRODUCT_EMPLOYEE = 4;

		/**
		 * Loads its own copy of the bundle, so the option texts do not depend on the outer form's
		 * res field.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRejectedPacksForm_Res");

		LayoutRBBtnGroup() {
			// optionValues and optionText are parallel arrays: entry i of one must describe entry
			// i of the other, and both must have the same length.
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = DETAILED_UNIQUEID_REASONCODE;
			optionText[0] = res.getString("rbDetailedUniqueIDReasonCode_text");

			optionValues[1] = DETAILED_UNIQUEID_EMPLOYEE;
			optionText[1] = res.getString("rbDetailedUniqueIDEmployee_text");

			optionValues[2] = SUMMARY_PRODUCT_REASONCODE;
			optionText[2] = res.getString("rbSummaryProductReasonCode_Text");

			optionValues[3] = SUMMARY_PRODUCT_EMPLOYEE;
			optionText[3] = res.getString("rbSummaryProductEmployee_Text");
		}
	}

	/**
	 * The thread for starting the printing process
	 */
	private class MyThread extends Thread {
		/**
		 * Plain copies of the validated criteria, so run never reads Swing components from the
		 * report thread.
		 */
		String	minProduct;
		String	maxProduct;
		String	minSterilizer;
		String	maxSterilizer;
		String	minReasonCode;
		String	maxReasonCode;
		long	minEmployee;
		long	maxEmployee;
		Date	minRejectDate;
		Date	maxRejectDate;
		int		layout;
		boolean includeRecalledPacks;
		boolean preview;
		boolean showSelections;
		long	businessunitID;
		String	languageCode;

		MyThread(String minProduct, String maxProduct,
				 String minSterilizer, String maxSterilizer,
				 String minReasonCode, String maxReasonCode,
				 long minEmployee, long maxEmployee,
				 Date minRejectDate, Date maxRejectDate,
				 int layout,
				 boolean includeRecalledPacks,
				 boolean showSelections,
				 boolean preview,
				 long businessunitID, long systemuserID,
				 String languageCode) throws RemoteException {
			// A daemon thread does not keep the JVM alive if the application exits while a report
			// is being produced.
			this.setDaemon(true);
			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSterilizer = minSterilizer;
			this.maxSterilizer = maxSterilizer;
			this.minReasonCode = minReasonCode;
			this.maxReasonCode = maxReasonCode;
			this.minEmployee = minEmployee;
			this.maxEmployee = maxEmployee;
			this.minRejectDate = minRejectDate;
			this.maxRejectDate = maxRejectDate;
			this.layout = layout;
			this.includeRecalledPacks = includeRecalledPacks;
			this.preview = preview;
			this.showSelections = showSelections;
			this.businessunitID = businessunitID;
			this.languageCode = languageCode;
		}

		/**
		 * Each criterion is passed to the engine as a string parameter. The engine is then sent to
		 * preview or to the printer.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_STERILIZER}", String.valueOf(minSterilizer));
				ren.setParameter("{?PARAM_MAX_STERILIZER}", String.valueOf(maxSterilizer));
				ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReasonCode));
				ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReasonCode));
				ren.setParameter("{?PARAM_MIN_EMPLOYEE}", String.valueOf(minEmployee));
				ren.setParameter("{?PARAM_MAX_EMPLOYEE}", String.valueOf(maxEmployee));
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, and booleans become
				// "true" or "false".
				ren.setParameter("{?PARAM_MIN_REJECTDATE}", String.valueOf(minRejectDate));
				ren.setParameter("{?PARAM_MAX_REJECTDATE}", String.valueOf(maxRejectDate));
				ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(layout));
				ren.setParameter("{?PARAM_INCLUDERECALLEDPACKS}", String.valueOf(includeRecalledPacks));
				ren.setParameter("{?PARAM_PREVIEW}", String.valueOf(preview));
				ren.setParameter("{?PARAM_SHOWSELECTIONS}", String.valueOf(showSelections));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessunitID));
				// The system user ID is read from ProxyAppServer here, on the report thread.
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				// The preview flag both selects the engine call here and is sent to the report as
				// PARAM_PREVIEW.
				if (preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);
			} catch (Exception e) {
				// Failures while building or printing the report are handled on this thread.
				// actionOk has already returned true by then.
				ExceptionHandler.handle(e);
			}
		}
	}
}
