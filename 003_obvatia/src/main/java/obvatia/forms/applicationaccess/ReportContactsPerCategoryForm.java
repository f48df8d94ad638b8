package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportContactsPerCategoryForm extends ABSReportFormSelectionDialog {
	ABSResourceBundle res;
	//Main
	JABSFaddingLabel lblMainSelection;
	JLabel lblFromDate;
	JLabel lblToDate;
	JABSDateField dfFromDate;
	JABSDateField dfToDate;
	JABSRedisplayDate rdFromDate;
	JABSRedisplayDate rdToDate;
 	//Customers
	JLabel lblFromCustomer;
	JLabel lblToCustomer;
	JABSCustomerSearchField srfFromCustomer;
	JABSCustomerSearchField srfToCustomer;       
	JABSCheckBox cbAllCustomers;
	//Category
	JLabel lblFromCategory;
	JLabel lblToCategory;
	ContactCategoryComboBox cmbFromCategory;
	ContactCategoryComboBox cmbToCategory;
	JABSCheckBox cbAllCategories;
	//Miscellaneous
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSCheckBox cbNew;
	JABSCheckBox cbFollowUp;
	JABSCheckBox cbInProgress;
	JABSCheckBox cbClosed;
	JABSCheckBox cbLow;
	JABSCheckBox cbMedium;
	JABSCheckBox cbHigh;
	JABSCheckBox cbShowCustomers;
	JABSCheckBox cbPrintSelections;
	//		Other
	private JLabel lblStatus;
	private JLabel lblPriority;

	private static final String reportName = "ContactsPerCategory.rpt";

	//Constructor
	public ReportContactsPerCategoryForm(Frame f) throws Exception {
		super(f);
	}

	/**
	 * Disabling also clears both fields, so a range typed earlier is discarded when the "all" box
	 * is ticked again.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}

	/**
	 * Same rule as for customers: disabling clears both category boxes before locking them.
	 */
	private void setCategorySelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromCategory.clearField();
			cmbToCategory.clearField();
		}
		cmbFromCategory.setEnabled(enabled);
		cmbToCategory.setEnabled(enabled);
	}

	/**
	 * Defaults select today for both dates, all customers, all categories, every status and
	 * priority, and printing the selections; show customers is left unchanged.
	 */
	private void fillDefaults() {
		dfFromDate.setDate(new Date(System.currentTimeMillis()));
		dfToDate.setDate(new Date(System.currentTimeMillis()));
		cbAllCustomers.setSelected(true);
		// Called after selecting the box because setSelected does not fire the action listener
		// that would otherwise disable the fields.
		setCustomerSelectionEnabled(false);
		cbAllCategories.setSelected(true);
		setCategorySelectionEnabled(false);
		cbNew.setSelected(true);
		cbFollowUp.setSelected(true);
		cbInProgress.setSelected(true);
		cbClosed.setSelected(true);
		cbLow.setSelected(true);
		cbMedium.setSelected(true);
		cbHigh.setSelected(true);
		cbPrintSelections.setSelected(true);

	}

	/**
	 * Builds all controls before laying them out and applies defaults last, since fillDefaults
	 * needs every field to exist.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportContactsPerCategory_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblToDate_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setRedisplayFor(dfToDate);
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setFilterForBusinessUnit(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToDate_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField (srfFromCustomer, srfToCustomer);
		
		
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAllCustomers_Text"));
		// Listens for user clicks only; programmatic changes to the box must call
		// setCustomerSelectionEnabled themselves.
		cbAllCustomers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblFromCategory = new JLabel();
		lblFromCategory.setText(res.getString("lblFromCategory_Text"));
		cmbFromCategory = ContactCategoryComboBox . createComboBox();
		cmbFromCategory.setNotNull(true);
		cmbFromCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCategory = new JLabel();
		lblToCategory.setText(res.getString("lblToDate_Text"));
		cmbToCategory = ContactCategoryComboBox . createComboBox();
		cmbToCategory.setNotNull(true);
		cmbToCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField (srfFromCustomer, srfToCustomer);
		
		
		
		cbAllCategories = new JABSCheckBox();
		cbAllCategories.setText(res.getString("cbAllCustomers_Text"));
		cbAllCategories.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCategorySelectionEnabled(!cbAllCategories.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));
		lblPriority = new JLabel();
		lblPriority.setText(res.getString("lblPriority_Text"));

		cbNew = new JABSCheckBox();
		cbNew.setText(res.getString("cbNew_Text"));
		cbFollowUp = new JABSCheckBox();
		cbFollowUp.setText(res.getString("cbFollowUp_Text"));
		cbInProgress = new JABSCheckBox();
		cbInProgress.setText(res.getString("cbInProgress_Text"));
		cbClosed = new JABSCheckBox();
		cbClosed.setText(res.getString("cbClosed_Text"));
		cbLow = new JABSCheckBox();
		cbLow.setText(res.getString("cbLow_Text"));
		cbMedium = new JABSCheckBox();
		cbMedium.setText(res.getString("cbMedium_Text"));
		cbHigh = new JABSCheckBox();
		cbHigh.setText(res.getString("cbHigh_Text"));
		cbShowCustomers = new JABSCheckBox();
		cbShowCustomers.setText(res.getString("cbShowCustomers_Text"));
		cbPrintSelections = new JABSCheckBox();
		cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));

		// Components are placed on a grid with row first and column second; the section labels
		// span nine columns to head the whole row.
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
		mainPanel.addComponent(lblToDate, 2, 5, 1, 1);
		mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
		mainPanel.addComponent(rdToDate, 2, 7, 2, 1);
		mainPanel.addComponent(lblFromCustomer, 3, 1);
		mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 3, 5);
		mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 3, 9);
		mainPanel.addComponent(lblFromCategory, 4, 1);
		mainPanel.addComponent(cmbFromCategory, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCategory, 4, 5);
		mainPanel.addComponent(cmbToCategory, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCategories, 4, 9);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblStatus, 6, 1);
		// Status check boxes stack in column 2 from row 6 so they sit beside the status label;
		// priority follows the same pattern from row 10.
		mainPanel.addComponent(cbNew, 6, 2);
		mainPanel.addComponent(cbFollowUp, 7, 2);
		mainPanel.addComponent(cbInProgress, 8, 2);
		mainPanel.addComponent(cbClosed, 9, 2);
		mainPanel.addComponent(lblPriority, 10, 1);
		mainPanel.addComponent(cbLow, 10, 2);
		mainPanel.addComponent(cbMedium, 11, 2);
		mainPanel.addComponent(cbHigh, 12, 2);
		mainPanel.addComponent(cbShowCustomers, 13, 1);
		mainPanel.addComponent(cbPrintSelections, 14, 1);

		fillDefaults();
	}

	/**
	 * Validates the selections in order (dates, customers, categories); each failure shows one
	 * message and returns false so the dialog stays open.
	 */
	@Override
	public boolean actionOk() {
		Date minDate = null;
		Date maxDate = null;
		if (dfFromDate.getDate() != null)
			minDate = dfFromDate.getSQLDate();
		else {
			JOptionPane.showMessageDialog(this, res.getString("Min_Date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (dfToDate.getDate() != null)
			maxDate = dfToDate.getSQLDate();
		else {
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Both dates are non-null here because either empty field returns early above; equal dates
		// pass, so a one-day range is allowed.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minCustomerNo;
		long maxCustomerNo;

		// The customer and category bounds are only checked when the matching "all" box is
		// cleared; otherwise the fixed wide ranges below are used and the search fields are
		// ignored.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() != null)
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			else {
				JOptionPane.showMessageDialog(this, res.getString("Min_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (srfToCustomer.getSelectedCustomer() != null)
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			else {
				JOptionPane.showMessageDialog(this, res.getString("Max_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Equal customer numbers pass, so a single customer can be reported.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Max_customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			//			Not interested in the customer number
			minCustomerNo = 0;
			// With all customers selected the range runs from 0 to a twelve-digit maximum; the
			// report receives both bounds as decimal strings, e.g. "0" and "999999999999".
			maxCustomerNo = 999999999999L;
		}

		String minCategory;
		String maxCategory;

		// Category bounds are compared by String.compareTo, so the order is by UTF-16 code unit
		// and case-sensitive, not by any display order of the combo boxes.
		if (!cbAllCategories.isSelected()) {
			if (cmbFromCategory.getSelectedItem() != null)
				minCategory = ((ContactCategory) cmbFromCategory.getSelectedItem()).getCode();
			else {
				JOptionPane.showMessageDialog(this, res.getString("Min_Category_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToCategory.getSelectedItem() != null)
				maxCategory = ((ContactCategory) cmbToCategory.getSelectedItem()).getCode();
			else {
				JOptionPane.showMessageDialog(this, res.getString("Max_Category_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (maxCategory.compareTo(minCategory) <0) {
				JOptionPane.showMessageDialog(this, res.getString("Max_category_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// With all categories selected the range runs from a single space to "ZZZZZZ"; any
			// code that sorts outside that range, such as one in lower case or longer with a
			// higher character, falls outside the range passed to the report.
			minCategory = " ";
			maxCategory = "ZZZZZZ";
		}

		// The report is built on a separate thread so the dialog can close at once; returning true
		// only means the thread started, not that the report succeeded, since failures inside run
		// are handled there.
		try {
			new MyThread(
					minDate, 
					maxDate, 
					minCustomerNo, 
					maxCustomerNo, 
					minCategory, 
					maxCategory, 
					cbNew.isSelected() , 
					cbFollowUp.isSelected(), 
					cbInProgress.isSelected(), 
					cbClosed.isSelected(), 
					cbLow.isSelected(), 
					cbMedium.isSelected(), 
					cbHigh.isSelected(), 
					cbShowCustomers.isSelected(), 
					cbPrintSelections.isSelected()).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries a snapshot of the dialog's selections, taken on the event thread in actionOk, so
	 * later changes to the controls do not affect a report already started.
	 */
	private class MyThread extends Thread {
		Date minDate;
		Date maxDate;
		long minCustomerNo;
		long maxCustomerNo;
		String minCategory;
		String maxCategory;
		boolean newDate;
		boolean followUp;
		boolean inProgress;
		boolean closed;
		boolean Low;
		boolean Medium;
		boolean High;
		boolean showCustomers;
		boolean printSelections;

		MyThread( 
				Date minDate, 
				Date maxDate, 
				long minCustomerNo, 
				long maxCustomerNo, 
				String minCategory, 
				String maxCategory, 
				boolean newDate, 
				boolean followUp, 
				boolean inProgress, 
				boolean closed, 
				boolean Low, 
				boolean Medium, 
				boolean High, 
				boolean showCustomers, 
				boolean printSelections		
		) throws RemoteException {
			// Daemon, so a report still running does not keep the JVM alive on exit.
			this.setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minCategory = minCategory;
			this.maxCategory = maxCategory;

			this.newDate = newDate;
			this.followUp = followUp;
			this.inProgress = inProgress;
			this.closed = closed;
			this.Low = Low;
			this.Medium = Medium;
			this.High = High;
			this.showCustomers = showCustomers;
			this.printSelections = printSelections;

		}
		/**
		 * Resolves the report language, fills every report parameter as a string and opens a print
		 * preview; any exception is passed to ExceptionHandler and the preview is not shown.
		 */
		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				Language language=null;
				// Uses the user's own language only when it translates descriptions; otherwise the
				// plant language of the current business unit is used.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
					language = ABSSettings.getCurrentLanguage();
				}
				else{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				// Reloads the language by ID from the server; if that fails the error is reported
				// and the unreloaded object is kept, so the report still runs with its code.
				try {
					language = (Language)(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class));
				}
				catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				String languageCode = language.getCode();
				
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()));
				// String.valueOf on java.sql.Date gives the yyyy-mm-dd form, e.g. "2020-03-01".
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_CATEGORY}" , String.valueOf(minCategory));
				ren.setParameter("{?PARAM_MAX_CATEGORY}" , String.valueOf(maxCategory));
				// Boolean flags are passed as the strings "true" or "false".
				ren.setParameter("{?PARAM_NEW_STATUS}" , String.valueOf(newDate));
				ren.setParameter("{?PARAM_NEEDS_FOLLOW_UP}" , String.valueOf(followUp));
				ren.setParameter("{?PARAM_IN_PROGRESS}" , String.valueOf(inProgress));
				ren.setParameter("{?PARAM_CLOSED}" , String.valueOf(closed));
				ren.setParameter("{?PARAM_PRIORITY_LOW}" , String.valueOf(Low));
				ren.setParameter("{?PARAM_PRIORITY_MEDIUM}" , String.valueOf(Medium));
				ren.setParameter("{?PARAM_PRIORITY_HIGH}" , String.valueOf(High));
				ren.setParameter("{?PARAM_SHOW_CUSTOMERS}" , String.valueOf(showCustomers));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}" , String.valueOf(printSelections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

	}


}
