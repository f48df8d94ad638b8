/*
 * Collects the criteria for a price update report in a modal selection form and then prints or
 * previews it on a background thread. initializeMainPanel builds and lays out every control and
 * ends by calling fillDefaults, which selects all business units, all customers, today's date and
 * every category box. The business unit boxes and the customer "all" box are wired to listeners
 * that enable, clear or filter the dependent fields. actionOk validates the business unit,
 * customer and date ranges in that order, resolves a language code, and hands a snapshot of all
 * values to MyThread, which passes them to the report engine as string parameters.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportPriceUpdateForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Assigned only in initializeMainPanel; every label and error message reads from it, so it
	 * must be loaded before any text is set.
	 */
	ABSResourceBundle res;
	
	// Business Unit selection
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;

	JLabel lblFromCustomer;
	JLabel lblToCustomer;
	/**
	 * Passed to both customer search fields when "all customers" is cleared; no assignment to it
	 * appears here.
	 */
	SelectionCriteria scCustomer;
	JABSCustomerSearchField srfFromCustomer;
	JABSCustomerSearchField srfToCustomer;
	JABSCheckBox cbAllCustomers;

	// Dates
	JLabel lblFromDate;
	JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	//Show selection
	JABSFaddingLabel lblShowSelection;
	JABSCheckBox cbRent;
	JABSCheckBox cbWash;
	JABSCheckBox cbReplacement;
	JABSCheckBox cbSales;
	JABSCheckBox cbWeight;
	JABSCheckBox cbSignalOnly;
	JABSCheckBox cbAutomatic;
	JABSCheckBox cbNo;
	
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSCheckBox cbPreview;
	JABSCheckBox cbSelections;
	JABSCheckBox cbCondensed;

	/**
	 * Report file passed to ReportEngineNew in MyThread.run.
	 */
	private static final String reportName = "PriceUpdate.rpt";

	
	// Constructor
	public ReportPriceUpdateForm(Frame f) throws Exception{
		super(f);
		// res is only assigned in initializeMainPanel, so that method must already have run by the
		// time super(f) returns, or this lookup fails.
		this.setTitle(this.res.getString("titlePriceUpdateReport"));
	}

	
	// Main panel
		public void initializeMainPanel() throws Exception {
			// Loaded first because every getString call below depends on it.
			this.res = ABSResourceBundle.getBundle("ReportPriceUpdate_Res");
			this.lblFromBusinessUnit = new JLabel();
			this.lblFromBusinessUnit.setText(this.res.getString("lblFromBusinessUnit_Text"));
			this.cmbFromBusinessUnit = new BusinessUnitComboBox();
			this.cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
			this.cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.cmbFromBusinessUnit.setNotNull(true);
			// Any change to either business unit box re-runs checkBUSelection, so the customer
			// filter follows the current range.
			this.cmbFromBusinessUnit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkBUSelection();
				}
			});
			lblToBusinessUnit = new JLabel();
			this.lblToBusinessUnit.setText(this.res.getString("lblTo"));
			this.cmbToBusinessUnit = new BusinessUnitComboBox();
			this.cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
			this.cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.cmbToBusinessUnit.setNotNull(true);
			
			this.linkFromToField(this.cmbFromBusinessUnit, this.cmbToBusinessUnit);
			this.cmbToBusinessUnit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkBUSelection();
				}
			});

			this.cbAllBusinessUnits = new JABSCheckBox();
			this.cbAllBusinessUnits.setText(this.res.getString("lblAll"));
			this.cbAllBusinessUnits.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Checking "all" disables the range boxes and clearing it re-enables them; see
					// setBusinessUnitSelectionEnabled for the clearing and default range.
					setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
				}
			});

			this.lblFromCustomer = new JLabel();
			this.lblFromCustomer.setText(this.res.getString("lblFromCustomer_Text"));
			this.srfFromCustomer = new JABSCustomerSearchField();
			this.srfFromCustomer.setNotNull(true);
			// Both customer search fields are limited by the business unit current at the time the
			// form was built, not by the range chosen in the boxes above.
			this.srfFromCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
			this.srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.lblToCustomer = new JLabel();
			this.lblToCustomer.setText(this.res.getString("lblTo"));
			this.srfToCustomer = new JABSCustomerSearchField();
			this.srfToCustomer.setNotNull(true);
			this.srfToCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
			this.srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.cbAllCustomers = new JABSCheckBox();
			this.cbAllCustomers.setText(this.res.getString("lblAll"));
			this.cbAllCustomers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionAllCustomerSelected();
				}	
			});
			this.linkFromToField(this.srfFromCustomer, this.srfToCustomer);
			
			this.lblFromDate = new JLabel();
			this.lblFromDate.setText(this.res.getString("lblFromDate_Text"));
			this.dfFromDate = new JABSDateField();
			this.dfFromDate.setNotNull(true);
			this.dfFromDate.setEnabled(true);
			this.lblToDate = new JLabel();
			this.lblToDate.setText(res.getString("lblTo"));
			this.dfToDate = new JABSDateField();
			this.dfToDate.setNotNull(true);
			this.dfToDate.setEnabled(true);

			this.cbRent = new JABSCheckBox();
			this.cbRent.setText(this.res.getString("cbRent_Text"));
			this.cbWash = new JABSCheckBox();
			this.cbWash.setText(this.res.getString("cbWash_Text"));
			this.cbReplacement = new JABSCheckBox();	
			this.cbReplacement.setText(this.res.getString("cbReplacement_Text"));
			this.cbSales = new JABSCheckBox();
			this.cbSales.setText(this.res.getString("cbSales_Text"));
			this.cbWeight = new JABSCheckBox();
			this.cbWeight.setText(this.res.getString("cbWeight_Text"));
			this.cbSignalOnly = new JABSCheckBox();
			this.cbSignalOnly.setText(this.res.getString("cbSignalOnly_Text"));
			this.cbAutomatic = new JABSCheckBox();
			this.cbAutomatic.setText(this.res.getString("cbAutomatic_Text"));
			this.cbNo = new JABSCheckBox();
			this.cbNo.setText(this.res.getString("cbNo_Text"));;
			this.cbPreview = new JABSCheckBox();
			this.cbPreview.setText(this.res.getString("cbPreview_Text"));
			this.cbSelections = new JABSCheckBox();
			this.cbSelections.setText(this.res.getString("cbSelections_Text"));
			this.cbCondensed = new JABSCheckBox();
			this.cbCondensed.setText(this.res.getString("cbCondensed_Text"));
			this.lblMiscellaneousSelection = new JABSFaddingLabel();
			this.lblMiscellaneousSelection.setText(this.res.getString("lblMiscellaneousSelections_Text"));
			this.lblShowSelection = new JABSFaddingLabel();
			this.lblShowSelection.setText(this.res.getString("lblShowSelections_Text"));

			// Initialize row for panel layout
			int i = 2;
			
			// Add components on panel
			this.mainPanel = new ABSGridBagPanel();
			this.mainPanel.addComponent(lblFromBusinessUnit,i, 1);
			this.mainPanel.addComponent(cmbFromBusinessUnit,i, 2,1,1);
			this.mainPanel.addComponent(lblToBusinessUnit,i, 3,1,1);
			this.mainPanel.addComponent(cmbToBusinessUnit,i, 4,1,1);
			this.mainPanel.addComponent(cbAllBusinessUnits,i++, 5,1,1);
			
			this.mainPanel.addComponent(lblFromDate,i,1,1,1);
			this.mainPanel.addComponent(dfFromDate,i,2,3,1);
			this.mainPanel.addComponent(lblToDate,i,3,1,1);
			this.mainPanel.addComponent(dfToDate,i++,4,1,1);
			
			this.mainPanel.addComponent(lblFromCustomer,i,1);
			this.mainPanel.addComponent(srfFromCustomer,i,2,1,1);
			this.mainPanel.addComponent(lblToCustomer,i,3,1,1);
			this.mainPanel.addComponent(srfToCustomer,i,4,1,1);
			this.mainPanel.addComponent(cbAllCustomers,i++,5,1,1);
			
			this.mainPanel.addFilledComponent(this.lblShowSelection,i++,1,5,1,2);
			this.mainPanel.addComponent(cbRent,i,2,4,1);
			this.mainPanel.addComponent(cbSignalOnly,i++,4,5,1);
			this.mainPanel.addComponent(cbWash,i,2,4,1);
			this.mainPanel.addComponent(cbAutomatic,i++,4,5,1);
			this.mainPanel.addComponent(cbReplacement,i,2,4,1);
			this.mainPanel.addComponent(cbNo,i++,4,5,1);
			this.mainPanel.addComponent(cbSales,i++,2,4,1);
			this.mainPanel.addComponent(cbWeight,i++,2,4,1);
			this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection,i++,1,5,1,2);
			this.mainPanel.addComponent(cbSelections,i,2,4,1);
			this.mainPanel.addComponent(cbPreview,i++,4,5,1);
			this.mainPanel.addComponent(cbCondensed,i,2,4,1);
			
			

			// Runs last so that every field it touches already exists.
			fillDefaults();

		}
		
		// Default values for form
		private void fillDefaults() {
			// Both boxes are filled here so their models hold the full list before "all" is
			// applied.
			this.cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
			this.cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
			this.cbAllBusinessUnits.setSelected(true);
			// setSelected does not fire the action listener, so the range is disabled and cleared
			// directly here.
			setBusinessUnitSelectionEnabled(false);
			// doClick, unlike setSelected, fires the action listener, so actionAllCustomerSelected
			// runs and clears and disables both customer fields; because doClick toggles, this
			// ends in the selected state only if the box starts unselected.
			this.cbAllCustomers.doClick();
			Calendar cal = Calendar.getInstance();
			// Both dates default to the current day, so the default range covers one day.
			this.dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime()));
			this.dfToDate.setDate(new java.sql.Date(cal.getTime().getTime()));
			this.cbRent.setSelected(true);
			this.cbWash.setSelected(true);
			this.cbReplacement.setSelected(true);
			this.cbSales.setSelected(true);
			this.cbWeight.setSelected(true);
			this.cbSignalOnly.setSelected(true);
			this.cbAutomatic.setSelected(true);
			this.cbNo.setSelected(true);
			this.cbSelections.setSelected(true);
			// A saved print configuration for this report on this workstation decides the preview
			// default; without one, preview is on.
			FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPriceUpdate", "PriceUpdate.rpt", ABSSettings.getWorkstationSettings());
			this.cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
		}

		// Enable or disable the business unit range selection
		private void setBusinessUnitSelectionEnabled(boolean enabled) {
			// Clearing before disabling means a disabled range never keeps an old selection.
			if (!enabled) {
				this.cmbFromBusinessUnit.clearField();
				this.cmbToBusinessUnit.clearField();
			}
			this.cmbFromBusinessUnit.setEnabled(enabled);
			this.cmbToBusinessUnit.setEnabled(enabled);
			// Re-enabling preselects the first and last entries, so the default range spans the
			// whole list; with four units, indexes 0 and 3 are chosen.
			if (enabled) {
				this.cmbFromBusinessUnit.setSelectedIndex(0);
				this.cmbToBusinessUnit.setSelectedIndex(this.cmbToBusinessUnit.getModel()
						.getSize() - 1);
			}
		}

		
		// Restrict the customer search to one business unit when from and to are the same
		private void checkBUSelection() {
			// The filter applies only when both ends are set and equal; for example, choosing the
			// same unit in both boxes adds a condition on DPbusinessunit_id for that unit's ID.
			// Any other combination, including an empty box, removes the extra condition.
			if ((this.cmbFromBusinessUnit.getSelectedItem() != null) && (cmbToBusinessUnit.getSelectedItem() != null) && (cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem()))) {
				long buID = ((BusinessUnit) this.cmbFromBusinessUnit.getSelectedItem()).getID();
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("DPbusinessunit_id", 1, Long.valueOf(buID), 9);
				// Only the from-customer search field receives this criterion.
				this.srfFromCustomer.setAdditionalSelectionCriteria(sc);
			} else {
				this.srfFromCustomer.setAdditionalSelectionCriteria(null);
			}
		}

		
		// Customer Selection
		protected void actionAllCustomerSelected() {
			if (this.cbAllCustomers.isSelected()) {
				// Both selections are cleared, so a hidden customer range cannot leak into
				// actionOk, which ignores these fields while "all" is checked.
				this.srfFromCustomer.setPersistentObject(null);
				this.srfFromCustomer.setEnabled(false);
				this.srfToCustomer.setPersistentObject(null);
				this.srfToCustomer.setEnabled(false);
			} else {
				this.srfFromCustomer.setEnabled(true);
				this.srfFromCustomer.setAdditionalSelectionCriteria(this.scCustomer);
				this.srfToCustomer.setEnabled(true);
				this.srfToCustomer.setAdditionalSelectionCriteria(this.scCustomer);
			}
		}
			
			

		/**
		 * Validates each range and returns false after an error dialog on the first problem found;
		 * it returns true as soon as the worker thread has started, before the report is produced.
		 * Message type 0 is JOptionPane.ERROR_MESSAGE.
		 */
		public boolean actionOk() {
			// These bounds stand when all customers are chosen, so the report receives the range 0
			// to 999999999999.
			long minCustomerNr = 0L;
			long maxCustomerNr = 999999999999L;
			boolean allCustomers = true;
			String minBusinessUnitCode;
			String maxBusinessUnitCode;
			// Nothing below changes this value, so the report always receives true for
			// PARAM_ALLDATES.
			boolean allDates = true;
			
			if (!this.cbAllBusinessUnits.isSelected()){
				if(this.cmbFromBusinessUnit.getSelectedItem() == null){
					JOptionPane.showMessageDialog(this, this.res.getString("msgMinBusinessUnit"),
							this.res.getString("msgError"),
							0);
					return false;
				}
				minBusinessUnitCode = ((BusinessUnit)this.cmbFromBusinessUnit.getSelectedItem()).getCode();
				if(this.cmbToBusinessUnit.getSelectedItem() == null){
					JOptionPane.showMessageDialog(this, this.res.getString("msgMaxBusinessUnit"),
							this.res.getString("msgError"),
							0);
					return false;		
				}
				maxBusinessUnitCode = ((BusinessUnit)this.cmbToBusinessUnit.getSelectedItem()).getCode();
				// Codes are compared as strings, character by character; for example, "B01"
				// against "A99" gives a positive result and is rejected.
				if(minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0){
					JOptionPane.showMessageDialog(this, this.res.getString("msgMaxBusinessUnit1"),
							this.res.getString("msgError"),
							0);
					return false;		
				}
			}
			else {
				// With all units chosen, these two strings are sent as the range bounds in place
				// of real codes.
				minBusinessUnitCode = " ";
				maxBusinessUnitCode = "ZZZZZZ";
			}
					
			if (!this.cbAllCustomers.isSelected()) {
				if (this.srfFromCustomer.getSelectedCustomer() == null) {
					
					JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_customer"),
														this.res.getString("Error"),
														0);
					return false;
				}
				minCustomerNr = (this.srfFromCustomer.getSelectedCustomer()
						.getNumber());
				if (this.srfToCustomer.getSelectedCustomer() == null) {
					JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_customer"),
														this.res.getString("Error"),
														0);
					return false;
				}
				maxCustomerNr = (this.srfToCustomer.getSelectedCustomer()
						.getNumber());
				// Customer numbers are compared as numbers, unlike the business unit codes above;
				// equal numbers select one customer.
				if (minCustomerNr > maxCustomerNr) {
					JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_customer1"),
														this.res.getString("Error"),
														0);
					return false;
				}
				allCustomers = false;
			}
			
			java.sql.Date FromDate;
			if (this.dfFromDate.getSQLDate() == null){ 
				JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Date"),
													this.res.getString("msgError"),
													0);
				return false;	
			} else {
				FromDate = (this.dfFromDate.getSQLDate());
			}
			
			java.sql.Date ToDate;
				if (this.dfToDate.getSQLDate() == null){ 
					JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Date"),
														this.res.getString("msgError"),
														0);
					return false;	
				} else {
					ToDate = (this.dfToDate.getSQLDate());
				}
			
			// Both dates are known to be non-null here; an equal from and to date is accepted.
			if(this.dfFromDate.getSQLDate().compareTo(this.dfToDate.getSQLDate()) > 0){
				JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Date1"),
													this.res.getString("msgError"),
													0);
				return false;
			}
			
			
			
			Language language = null;
			// The current language is used only when it translates descriptions; otherwise the
			// language of the current business unit's plant is used.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}

			try {
				// The language is reloaded through the application server by its ID before its
				// code is read; if the load fails, the error is handled and the dialog reports
				// failure.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
						language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return false;
			}
			String languageCode = language.getCode();

			try {
				// Every value is read from the Swing controls here on the calling thread, so the
				// worker thread never touches the components.
				new MyThread(minBusinessUnitCode, maxBusinessUnitCode,
						minCustomerNr, maxCustomerNr, allCustomers,
						FromDate,ToDate,allDates,
						this.cbRent.isSelected(), this.cbWash.isSelected(),
						this. cbReplacement.isSelected(), this.cbSales.isSelected(), 
						this.cbWeight.isSelected(), 
						this.cbSignalOnly.isSelected(),
						this.cbAutomatic.isSelected(),
						this.cbNo.isSelected(),
						languageCode,
						this.cbSelections.isSelected(),
						this.cbPreview.isSelected(),
						this.cbCondensed.isSelected()).start();
				return true;

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			return false;
		}

		/**
		 * Holds a snapshot of the validated criteria and runs the report away from the calling
		 * thread; failures inside run are only passed to ExceptionHandler and never reach
		 * actionOk.
		 */
		private class MyThread extends Thread {

			String minBusinessUnitCode;
			String maxBusinessUnitCode;
			long minCustomerNr;
			long maxCustomerNr;
			boolean allCustomers;
			java.sql.Date minDate;
			java.sql.Date maxDate;
			boolean allDates;
			boolean rent;
			boolean wash;
			boolean replacement;
			boolean sales;
			boolean weight;
			boolean signalonly;
			boolean automatic;
			boolean no;
			String languageCode;
			boolean selections;
			boolean preview;
			boolean condensed;
			

			MyThread(String minBusinessUnitCode, String maxBusinessUnitCode,
					long minCustomerNr, long maxCustomerNr,
					boolean allCustomers, java.sql.Date minDate, java.sql.Date maxDate,
					boolean allDates, boolean rent, boolean wash, boolean replacement,
					boolean sales, boolean weight, boolean signalonly, boolean automatic, boolean no, String languageCode,
					boolean selections,boolean preview, boolean condensed)
					throws RemoteException {
				// As a daemon thread it does not keep the JVM alive by itself if the application
				// exits while a report is running.
				this.setDaemon(true);
				this.minBusinessUnitCode = minBusinessUnitCode;
				this.maxBusinessUnitCode = maxBusinessUnitCode;
				this.minCustomerNr = minCustomerNr;
				this.maxCustomerNr = maxCustomerNr;
				this.allCustomers = allCustomers;
				this.minDate = minDate;
				this.maxDate = maxDate;
				this.allDates = allDates;
				this.rent = rent;
				this.wash = wash;
				this.replacement = replacement;
				this.sales = sales;
				this.weight = weight;
				this.signalonly = signalonly;
				this.automatic = automatic;
				this.no = no;
				this.languageCode = languageCode;
				this.selections = selections;
				this.preview = preview;
				this.condensed = condensed;
			}

			/**
			 * Each parameter is sent as text: booleans become "true" or "false", customer numbers
			 * become decimal digits, and java.sql.Date values use the yyyy-mm-dd form of their
			 * toString.
			 */
			public void run() {
				try {
					ReportEngineNew ren = new ReportEngineNew(ReportPriceUpdateForm.reportName);
					
					ren.setParameter("{?PARAM_FROMBU}", String.valueOf(this.minBusinessUnitCode));
					ren.setParameter("{?PARAM_TOBU}", String.valueOf(this.maxBusinessUnitCode));
					ren.setParameter("{?PARAM_FROMDATE}", String.valueOf(this.minDate));
					ren.setParameter("{?PARAM_TODATE}", String.valueOf(this.maxDate));
					ren.setParameter("{?PARAM_ALLDATES}", String.valueOf(this.allDates));
					ren.setParameter("{?PARAM_FROMCUSTOMER}", String.valueOf(this.minCustomerNr));
					ren.setParameter("{?PARAM_TOCUSTOMER}", String.valueOf(this.maxCustomerNr));
					ren.setParameter("{?PARAM_ALLCUSTOMERS}", String.valueOf(this.allCustomers));
					ren.setParameter("{?PARAM_RENT}", String.valueOf(this.rent));
					ren.setParameter("{?PARAM_WASH}", String.valueOf(this.wash));
					ren.setParameter("{?PARAM_REPLACEMENT}", String.valueOf(this.replacement));
					ren.setParameter("{?PARAM_SALES}", String.valueOf(this.sales));
					ren.setParameter("{?PARAM_WEIGHT}", String.valueOf(this.weight));
					ren.setParameter("{?PARAM_SIGNALONLY}", String.valueOf(this.signalonly));
					ren.setParameter("{?PARAM_AUTOMATIC}", String.valueOf(this.automatic));
					ren.setParameter("{?PARAM_NO}", String.valueOf(this.no));
					ren.setParameter("{?PARAM_CONDENSED}", String.valueOf(this.condensed));
					ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(this.selections));
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(this.languageCode));
					
				// The preview flag decides between showing the report on screen and sending it
				// straight to the printer.
				if (this.preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);
			}
			catch (Exception e) {
					// Any engine or printing error is handled here; the dialog has already
					// returned, so the user sees only what ExceptionHandler shows.
					ExceptionHandler.handle(e);
			}
		}
	}

}
