/*
 * Collects a report selection (a date range, business unit, customer, wearer and product ranges,
 * and two layout options), checks it, and hands it to a background thread that fills the
 * parameters of the MinimumRentIncome report and then previews or prints it. initializeMainPanel
 * builds and lays out the widgets and ends by applying defaults. The All check boxes and the range
 * fields then drive a cascade: a business unit change resets the customer range, and a customer
 * change resets the wearer range. actionOk validates each range in turn, replaces a range whose
 * All box is ticked with fixed wide bounds, and starts the thread. The thread keeps its own copy
 * of the values, so later edits in the dialog do not affect a report already started.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Overrides initializeMainPanel, which builds mainPanel, and actionOk, which validates the
 * selection and launches the report.
 */
public class ReportMinimumRentIncomeForm extends ABSReportFormSelectionDialog{

	/**
	 * Texts for labels and messages, loaded at the start of initializeMainPanel; every error
	 * dialog in actionOk reads from it.
	 */
	private ABSResourceBundle 			res;

	//MAIN SELECTIONS
		private JABSFaddingLabel					lblMainSelection;
		//From Date
		private JLabel							lblFromDate;
		private JLabel							lblToDate;
		/**
		 * Required date fields; each one has a JABSRedisplayDate bound to it through
		 * setRedisplayFor.
		 */
		private JABSDateField					dfFromDate;
		private JABSDateField					dfToDate;
		private JABSRedisplayDate				rdFromDate;
		private JABSRedisplayDate				rdToDate;
		//From Business Unit
		private JLabel							lblFromBusinessUnit;
		private JLabel							lblToBusinessUnit;
		private BusinessUnitComboBox			cmbFromBusinessUnit;
		private BusinessUnitComboBox			cmbToBusinessUnit;
		/**
		 * When ticked, both business unit combos are cleared and disabled, and actionOk sends
		 * fixed bounds instead of codes.
		 */
		private JABSCheckBox					cbAllBusinessUnits;
		//From Customer
		private JLabel							lblFromCustomer;
		private JLabel							lblToCustomer;
		private JABSCustomerSearchField			srfFromCustomer;
		private JABSCustomerSearchField			srfToCustomer;
		/**
		 * Enabled only while both business unit combos hold the same unit (see checkBUSelection);
		 * otherwise it is forced ticked, so a customer range can only be picked inside one
		 * business unit.
		 */
		private JABSCheckBox					cbAllCustomers;
		//From Wearer
		private JLabel 							lblFromWearer;
		private JLabel 							lblToWearer;
		private JABSWearerEmploymentSearchField srfFromWearer;
		private JABSWearerEmploymentSearchField srfToWearer;
		/**
		 * Enabled only while both customer fields hold the same customer (see
		 * checkCustomerSelection); otherwise it is forced ticked.
		 */
		private JABSCheckBox					cbAllWearers;
		//Product Selection
		private JABSFaddingLabel				lblProductSelection;
		//FromProduct
		private JLabel							lblFromProduct;
		private JLabel							lblToProduct;
		private JABSProductSearchField			srfFromProduct;
		private JABSProductSearchField			srfToProduct;
		/**
		 * Independent of the other ranges; no other selection changes its state.
		 */
		private JABSCheckBox					cbAllProducts;
		//Layout
		private JABSFaddingLabel				lblLayout;
		private JABSCheckBox				cbPrintSelections;
		private JABSCheckBox				cbPreview;

	/**
	 * Report file handed to ReportEngineNew when the thread runs.
	 */
	private static final String reportName = "MinimumRentIncome.rpt";


	public ReportMinimumRentIncomeForm(Frame pm_frame) throws Exception{
		super(pm_frame);
	}

	/**
	 * Disabling clears both combos. Enabling selects the current business unit in both, so the
	 * from and to values start equal. Either way checkBUSelection runs next and closes any open
	 * customer range; with both combos on the same unit, cbAllCustomers ends enabled and ticked.
	 */
	private void setBusinessUnitSelectionEnabled(boolean pm_bEnabled){
		if(!pm_bEnabled){
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(pm_bEnabled);
		cmbToBusinessUnit.setEnabled(pm_bEnabled);
		if(pm_bEnabled){
			cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}
		checkBUSelection();
	}

	/**
	 * Disabling clears both customer fields. checkCustomerSelection then runs, which also closes
	 * any open wearer range and recomputes whether cbAllWearers may be unticked.
	 */
	private void setCustomerSelectionEnabled(boolean pm_bEnabled){
		if(!pm_bEnabled){
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(pm_bEnabled);
		srfToCustomer.setEnabled(pm_bEnabled);
		checkCustomerSelection();
	}

	/**
	 * Disabling clears both wearer fields. Enabling restricts both wearer searches to the from
	 * customer. cbAllWearers can only be unticked after checkCustomerSelection has found both
	 * customers equal, so that customer is also the to customer.
	 */
	private void setWearerSelectionEnabled(boolean pm_bEnabled){
		if(!pm_bEnabled){
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		srfFromWearer.setEnabled(pm_bEnabled);
		srfToWearer.setEnabled(pm_bEnabled);
		if(pm_bEnabled){
			// The customer filter is set only when both customers are chosen; otherwise the wearer
			// fields stay enabled and no customer filter is set here.
			if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
				return;
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Enabling only unlocks the two fields; disabling clears them first, then locks them.
	 */
	private void setProductSelectionEnabled(boolean pm_bEnabled){
		if(pm_bEnabled){
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	/**
	 * Runs on every business unit change. Any customer range already open is closed first, because
	 * a customer range is only offered within a single business unit. cbAllCustomers is enabled
	 * only when both combos hold equal non-null units, and it ends ticked in both branches, so the
	 * user must untick it again after each change. Example: the current unit in both combos
	 * enables it; two different units disable it.
	 */
	private void checkBUSelection(){
		if(srfFromCustomer.isEnabled())
			setCustomerSelectionEnabled(false);
		if(	(cmbFromBusinessUnit.getSelectedItem() != null) &&
			(cmbToBusinessUnit.getSelectedItem()!= null) &&
			(cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem()))){

			cbAllCustomers.setEnabled(true);
			cbAllCustomers.setSelected(true);
		}
		else{
			cbAllCustomers.setEnabled(false);
			cbAllCustomers.setSelected(true);
		}
	}

	/**
	 * Same rule one level down, run on each customer change. An open wearer range is closed first.
	 * cbAllWearers becomes untickable only when both customers are non-null and equal, and it is
	 * left ticked either way.
	 */
	private void checkCustomerSelection(){
		if(srfFromWearer.isEnabled())
			setWearerSelectionEnabled(false);
		if( (srfFromCustomer.getSelectedCustomer() != null) &&
			(srfToCustomer.getSelectedCustomer() != null) &&
			(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))){

			cbAllWearers.setEnabled(true);
			cbAllWearers.setSelected(true);
		}
		else{
			cbAllWearers.setEnabled(false);
			cbAllWearers.setSelected(true);
		}
	}

	/**
	 * Sets the starting state. Dates are built from today moved by -1 month with
	 * getDatePlusMonths, then taken to the first and last day of that month. Business units start
	 * open on the current unit, which through checkBUSelection leaves cbAllCustomers enabled.
	 * Customers, wearers and products start with All ticked and their fields cleared and locked.
	 * Preview and print selections start ticked.
	 */
	private void fillDefaults(){
		Date curDate = new Date(System.currentTimeMillis());
		dfFromDate.setDate(ABSUtil.getDateFirstDayOfMonth(ABSUtil.getDatePlusMonths(curDate, -1)));
		dfToDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(curDate, -1)));
		setBusinessUnitSelectionEnabled(true);
		cbAllBusinessUnits.setSelected(false);
		cbAllBusinessUnits.setEnabled(true);
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		cbAllWearers.setSelected(true);
		setWearerSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbPreview.setSelected(true);
		cbPrintSelections.setSelected(true);
	}

	/**
	 * Creates each widget, wires the listeners that drive the from/to cascade, places everything
	 * on a new ABSGridBagPanel assigned to mainPanel, and applies the defaults. The listeners are
	 * attached before fillDefaults runs, so the defaults pass through the same cascade as user
	 * changes.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportMinimumRentIncomeForm_Res");
		//MAIN SELECTIONS
			lblMainSelection = new JABSFaddingLabel();
			lblMainSelection.setText(res.getString("lblMainSelections"));
			//From Date
			lblFromDate = new JLabel();
			lblFromDate.setText(res.getString("lblFromDate"));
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
			rdToDate.setRedisplayFor(dfToDate);
			rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			//From Business Unit
			lblFromBusinessUnit = new JLabel();
			lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
			cmbFromBusinessUnit = new BusinessUnitComboBox();
			cmbFromBusinessUnit.setNotNull(true);
			cmbFromBusinessUnit.refresh();
			cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// A change in either combo re-runs checkBUSelection, which resets the customer range.
			cmbFromBusinessUnit.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					checkBUSelection();
				}
			});
			lblToBusinessUnit = new JLabel();
			lblToBusinessUnit.setText(res.getString("lblTo"));
			cmbToBusinessUnit = new BusinessUnitComboBox();
			cmbToBusinessUnit.setNotNull(true);
			cmbToBusinessUnit.refresh();
			cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToBusinessUnit.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					checkBUSelection();
				}
			});
			linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
			cbAllBusinessUnits = new JABSCheckBox();
			cbAllBusinessUnits.setText(res.getString("lblAll"));
			cbAllBusinessUnits.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// The box means all, so the fields are enabled only when it is unticked.
					setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
				}
			});
			//From Customer
			lblFromCustomer = new JLabel();
			lblFromCustomer.setText(res.getString("lblFromCustomer"));
			srfFromCustomer = new JABSCustomerSearchField();
			srfFromCustomer.setNotNull(true);
			// Customer searches are limited to active customers tied to the business unit that is
			// current when the dialog is built; nothing in this form changes that filter when the
			// combos change.
			srfFromCustomer.setFilterForActive(true);
			srfFromCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
			srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Each customer change re-runs checkCustomerSelection, which closes any open wearer
			// range.
			srfFromCustomer.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();

				}
			});
			lblToCustomer = new JLabel();
			lblToCustomer.setText(res.getString("lblTo"));
			srfToCustomer = new JABSCustomerSearchField();
			srfToCustomer.setNotNull(true);
			srfToCustomer.setFilterForActive(true);
			srfToCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
			srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfToCustomer.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();

				}
			});
			linkFromToField(srfFromCustomer, srfToCustomer);
			cbAllCustomers = new JABSCheckBox();
			cbAllCustomers.setText(res.getString("lblAll"));
			cbAllCustomers.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				}
			});
			//From Wearer
			lblFromWearer = new JLabel();
			lblFromWearer.setText(res.getString("lblFromWearer"));
			srfFromWearer = new JABSWearerEmploymentSearchField();
			srfFromWearer.setNotNull(true);
			srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Wearer searches are not limited to active records. The customer filter is added
			// later by setWearerSelectionEnabled. No listener is attached to the wearer fields, so
			// nothing cascades below them.
			srfFromWearer.setFilterForActive(false);
			lblToWearer = new JLabel();
			lblToWearer.setText(res.getString("lblTo"));
			srfToWearer = new JABSWearerEmploymentSearchField();
			srfToWearer.setNotNull(true);
			srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfToWearer.setFilterForActive(false);
			linkFromToField(srfFromWearer, srfToWearer);
			cbAllWearers = new JABSCheckBox();
			cbAllWearers.setText(res.getString("lblAll"));
			cbAllWearers.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					setWearerSelectionEnabled(!cbAllWearers.isSelected());
				}
			});

		//PRODUCT SELECTION
			lblProductSelection = new JABSFaddingLabel();
			lblProductSelection.setText(res.getString("lblProductSelection"));
			//From Product
			lblFromProduct = new JLabel();
			lblFromProduct.setText(res.getString("lblFromProduct"));
			srfFromProduct = new JABSProductSearchField();
			// Both product fields get identical search settings, so the from and to fields search
			// the same set.
			srfFromProduct.setType('B');
			srfFromProduct.setAllowedTypesOfMerchandize(2);
			srfFromProduct.setSearchForNotExisting(true);
			srfFromProduct.setFilterForActive(false);
			srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfFromProduct.setNotNull(true);
			//To Product
			lblToProduct = new JLabel();
			lblToProduct.setText(res.getString("lblTo"));
			srfToProduct = new JABSProductSearchField();
			srfToProduct.setType('B');
			srfToProduct.setAllowedTypesOfMerchandize(2);
			srfToProduct.setSearchForNotExisting(true);
			srfToProduct.setFilterForActive(false);
			srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfToProduct.setNotNull(true);
			linkFromToField(srfFromProduct, srfToProduct);
			cbAllProducts = new JABSCheckBox();
			cbAllProducts.setText(res.getString("lblAll"));
			cbAllProducts.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// Product fields are enabled only while All is unticked.
					setProductSelectionEnabled(!cbAllProducts.isSelected());

				}
			});

		//LAYOUT
			lblLayout = new JABSFaddingLabel();
			lblLayout.setText(res.getString("lblLayout"));
			cbPrintSelections = new JABSCheckBox();
			cbPrintSelections.setText(res.getString("cbPrintSelections"));
			cbPreview = new JABSCheckBox();
			cbPreview.setText(res.getString("cbPreview"));

		// Positions below read as row, then column, then column span and row span. Section headers
		// span all nine columns. Each range row has its label in column 1, the from field in
		// columns 2 to 4, the to label in column 5, the to field in columns 6 to 8 and the All box
		// in column 9.
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection,
									 1, 1,
									 9, 1,
									 2);
		mainPanel.addComponent(lblFromDate,
							   2, 1);
		mainPanel.addComponent(dfFromDate,
							   2, 2,
							   1, 1);
		mainPanel.addComponent(rdFromDate,
							   2, 3,
							   2, 1);
		mainPanel.addComponent(lblToDate,
							   2, 5,
							   1, 1);
		mainPanel.addComponent(dfToDate,
							   2, 6,
							   1, 1);
		mainPanel.addComponent(rdToDate,
							   2, 7,
							   2, 1);
		mainPanel.addComponent(lblFromBusinessUnit,
							   3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit,
							   3, 2,
							   3, 1);
		mainPanel.addComponent(lblToBusinessUnit,
							   3, 5);
		mainPanel.addComponent(cmbToBusinessUnit,
							   3, 6,
							   3, 1);
		mainPanel.addComponent(cbAllBusinessUnits,
							   3, 9,
							   1, 1);
		mainPanel.addComponent(lblFromCustomer,
							   4, 1);
		mainPanel.addComponent(srfFromCustomer,
							   4, 2,
							   3, 1);
		mainPanel.addComponent(lblToCustomer,
							   4, 5);
		mainPanel.addComponent(srfToCustomer,
							   4, 6,
							   3, 1);
		mainPanel.addComponent(cbAllCustomers,
							   4, 9,
							   1, 1);
		mainPanel.addComponent(lblFromWearer,
							   5, 1);
		mainPanel.addComponent(srfFromWearer,
							   5, 2,
							   3, 1);
		mainPanel.addComponent(lblToWearer,
							   5, 5);
		mainPanel.addComponent(srfToWearer,
							   5, 6,
							   3, 1);
		mainPanel.addComponent(cbAllWearers,
							   5, 9,
							   1, 1);
		mainPanel.addFilledComponent(lblProductSelection,
									 6, 1,
									 9, 1,
									 2);
		mainPanel.addComponent(lblFromProduct,
							   7, 1);
		mainPanel.addComponent(srfFromProduct,
							   7, 2,
							   3, 1);
		mainPanel.addComponent(lblToProduct,
							   7, 5);
		mainPanel.addComponent(srfToProduct,
							   7, 6,
							   3, 1);
		mainPanel.addComponent(cbAllProducts,
							   7, 9,
							   1, 1);
		mainPanel.addFilledComponent(lblLayout,
									 8, 1,
									 9, 1,
									 2);
		mainPanel.addComponent(cbPreview,
							   9, 1);
		mainPanel.addComponent(cbPrintSelections,
							   10, 1);
		// Defaults go last, once every field and listener exists.
		fillDefaults();
	}

	/**
	 * Validates in a fixed order: dates, business units, customers, wearers, products. At the
	 * first problem it shows an error dialog and returns false without starting anything. For each
	 * range with All ticked it uses constant bounds instead of reading the fields. On success it
	 * starts MyThread and returns true at once, so report errors surface through ExceptionHandler
	 * on that thread and not in this return value.
	 */
	@Override
	public boolean actionOk() {
		Date fromDate = null;
		Date toDate = null;
		// getDate is checked for null before getSQLDate is used, so neither date is null by the
		// comparison below.
		if(dfFromDate.getDate() == null){
			JOptionPane.showMessageDialog(this,
										  res.getString("msgMinDate"),
										  res.getString("Error"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		fromDate = dfFromDate.getSQLDate();
		if(dfToDate.getDate() == null){
			JOptionPane.showMessageDialog(this,
										  res.getString("msgMaxDate"),
										  res.getString("Error"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		toDate = dfToDate.getSQLDate();
		// Equal dates pass, so a one-day range is allowed.
		if(fromDate.compareTo(toDate) > 0){
			JOptionPane.showMessageDialog(this,
										  res.getString("msgMaxDateGreater"),
										  res.getString("Error"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String fromBusinessUnitCode;
		String toBusinessUnitCode;
		if(!cbAllBusinessUnits.isSelected()){
			if(cmbFromBusinessUnit.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMinBusinessUnit"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				fromBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			if(cmbToBusinessUnit.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxBusinessUnit"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				toBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes compare as strings, character by character: "B10" sorts before "B9", so that
			// pair counts as ascending. Equal codes pass.
			if(fromBusinessUnitCode.compareTo(toBusinessUnitCode) > 0){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxBusinessUnitGreater"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			// Bounds sent when All is ticked, in place of real codes.
			fromBusinessUnitCode = " ";
			toBusinessUnitCode = "ZZZZZZ";
		}
		long fromCustNo;
		long toCustNo;
		if(!cbAllCustomers.isSelected()){
			if(srfFromCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMinCustomer"),
											  res.getString("Error"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				fromCustNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxCustomer"),
											  res.getString("Error"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				toCustNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customer numbers compare numerically, and equal numbers pass.
			if(toCustNo < fromCustNo){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxCustomerGreater"),
											  res.getString("Error"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			fromCustNo = 0;
			// 999999999999L needs the long suffix because it exceeds the int range.
			toCustNo = 999999999999L;
		}
		long fromWearerNo;
		long toWearerNo;
		if(!cbAllWearers.isSelected()){
			if(srfFromWearer.getPersistentObject() == null){
				JOptionPane.showMessageDialog(this,
						  res.getString("msgMinWearer"),
						  res.getString("msgError"),
						  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				fromWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
			if(srfToWearer.getPersistentObject() == null){
				JOptionPane.showMessageDialog(this,
						  res.getString("msgMaxWearer"),
						  res.getString("msgError"),
						  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				toWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			if(toWearerNo < fromWearerNo){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxWearerGreater"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			fromWearerNo = 0;
			toWearerNo = 999999999999L;
		}
		String fromProduct;
		String toProduct;
		if(!cbAllProducts.isSelected()){
			if(srfFromProduct.getSelectedProduct() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMinProduct"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				fromProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct() == null){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxProduct"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				toProduct = srfToProduct.getSelectedProduct().getCode();

			// Product codes compare as strings, like business unit codes; equal codes pass.
			if(fromProduct.compareTo(toProduct) > 0){
				JOptionPane.showMessageDialog(this,
											  res.getString("msgMaxProductGreater"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			fromProduct = " ";
			toProduct = "999999";
		}


		// The constructor only copies values and marks the thread as a daemon, so this catch
		// covers creating and starting the thread; on failure the dialog gets false.
		try{
			new MyThread(fromDate
					,toDate
					,fromBusinessUnitCode
					,toBusinessUnitCode
					,fromCustNo
					,toCustNo
					,fromWearerNo
					,toWearerNo
					,fromProduct
					,toProduct
					,cbPreview.isSelected()
					,cbPrintSelections.isSelected()).start();
			return true;
		}catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Daemon worker that holds a snapshot of the validated selection, builds the report parameters
	 * and sends the report to preview or print away from the calling thread.
	 */
	private class MyThread extends Thread{
		/**
		 * Copies of the validated values. The dates are never null; the other bounds are either
		 * real codes and numbers or the All constants from actionOk.
		 */
		Date 				minDate;
		Date 				maxDate;
		String 				minBysunessUnitCode;
		String				maxBusinessUnitCode;
		long				minCustomerNo;
		long				maxCustomerNo;
		long				minWearerNo;
		long				maxWearerNo;


		String				minProduct;
		String 				maxProduct;

		boolean				preview;
		boolean				printSelections;

		MyThread(Date pm_fromDate//						1
				,Date pm_toDate //	 						2
				,String pm_minBusinessUnit//				3
				,String pm_maxBusinessUnit //				4
				,long pm_fromCustNo //						5
				,long pm_toCustNo //							6
				,long pm_fromWearerNo//						7
				,long pm_toWearerNo//						8
				,String pm_fromProduct//					9
				,String pm_toProduct //						10
				,boolean pm_bPreview//						11
				,boolean pm_showSelections) throws RemoteException {//12

			// Daemon, so a running report job does not keep the JVM alive at exit.
			this.setDaemon(true);
			this.minDate 					= pm_fromDate;
			this.maxDate 					= pm_toDate;
			this.minBysunessUnitCode 		= pm_minBusinessUnit;
			this.maxBusinessUnitCode 		= pm_maxBusinessUnit;
			this.minCustomerNo 				= pm_fromCustNo;
			this.maxCustomerNo 				= pm_toCustNo;
			this.minWearerNo				= pm_fromWearerNo;
			this.maxWearerNo				= pm_toWearerNo;
			this.minProduct 				= pm_fromProduct;
			this.maxProduct 				= pm_toProduct;
			this.preview 					= pm_bPreview;
			this.printSelections			= pm_showSelections;
		}
		@Override
		public void run() {
			try {
				ReportEngineNew 	ren 				= new ReportEngineNew(reportName);
				Language           	language 			= null;
				// Descriptions use the user's current language when it is marked for translated
				// descriptions, otherwise the language of the current business unit's plant.
				if(ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

				try {
					// Reloads the language by ID through the customer manager. If that fails, the
					// error is reported and the object chosen above still supplies the code.
					language =(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
	            String             	languageCode 	= language.getCode();

				// Every parameter is passed as text. java.sql.Date gives yyyy-mm-dd, longs give
				// plain digits and booleans give "true" or "false"; with All customers the range
				// becomes "0" to "999999999999".
				ren.setParameter("{?PARAM_FROM_DATE}", 				String.valueOf(minDate));
				ren.setParameter("{?PARAM_TO_DATE}", 				String.valueOf(maxDate));
				ren.setParameter("{?PARAM_FROM_PROCESS_BU}", 		String.valueOf(minBysunessUnitCode));
				ren.setParameter("{?PARAM_TO_PROCESS_BU}",		 	String.valueOf(maxBusinessUnitCode));
				ren.setParameter("{?PARAM_FROM_CUSTOMER}", 			String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_TO_CUSTOMER}", 			String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_FROM_WEARER}", 			String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_TO_WEARER}", 				String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_FROM_PRODUCT}", 			String.valueOf(minProduct));
				ren.setParameter("{?PARAM_TO_PRODUCT}", 			String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",        String.valueOf(printSelections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",           String.valueOf(languageCode));


				// Preview when the Preview box was ticked, otherwise send straight to print.
				if(preview){
                    PrintingEngineManager.getInstance().printPreview(ren);
				}
				else
                    PrintingEngineManager.getInstance().print(ren);
			} catch (Exception ex) {
				// Any failure while building or printing the report goes to ExceptionHandler,
				// since actionOk has already returned true by then.
				ExceptionHandler.handle(ex);
			}
		}
	}

}
