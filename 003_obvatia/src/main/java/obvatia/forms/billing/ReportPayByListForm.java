/*
 * Dialog that collects a business-unit range, a customer range, a start invoice date and preview
 * or PDF-only flags, then prints pay-by lists and related invoices. initializeMainPanel builds and
 * wires the controls and calls fillDefaults; checkCustomerSelection refills the customer combos
 * whenever the business-unit range changes. actionOk validates the input, turns each "All" box
 * into fixed range bounds and starts a MyThread, so printing runs off the dialog thread. In
 * preview mode the thread calls printPayByList once for the whole range. Otherwise, holding the
 * static syncObj lock, it loads invoices from the billing manager and, per pay-by customer, prints
 * the list, an acceptgiro and the invoices.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.CustomerComboBox;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form Announcement:
 * ==================
 * This form is used to print the payBy List.
 * <p>
 */
public class ReportPayByListForm extends ABSReportFormSelectionDialog
{
 	/**
 	 * Assigned only in initializeMainPanel and read by the constructor, every handler and the
 	 * worker thread.
 	 */
 	ABSResourceBundle res;
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbMinBusinessUnit;
	private BusinessUnitComboBox cmbMaxBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private CustomerComboBox cmbFromCustomer;
	private CustomerComboBox cmbToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromInvoiceDate;
	private JABSDateField dfFromInvoiceDate;
	private JABSFaddingLabel lblMiscellaneousSelection;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbOnlyPDF;
	private String dlgName;
	private boolean invoices = true;
	private boolean acceptgiro = true;
    /**
     * Loaded in the constructor; MyThread.run reassigns it for each invoice from its own thread.
     */
    protected int acceptGiroFormat;
    /**
     * Report file that printPayByList passes to ReportEngineNew.
     */
    private final static String reportName = "PayByList.rpt";
	/**
	 * Static, so one lock is shared by every instance: non-preview print runs from any dialog
	 * execute one at a time.
	 */
	private static Object syncObj = new Object();

	// Constructors
	//========================================================================
	public ReportPayByListForm(Frame f) throws Exception
	{
		super(f);
		// res is read right after super(f) returns, so it must already have been set by then.
		setTitle(res.getString("lblTitle"));
		acceptGiroFormat = 0;
		try {
			// If the lookup fails, a dialog names the setting and the value stays 0.
			acceptGiroFormat = ProxyAppServer.getInstance().getIntegerSettingValue("ACCEPTGIROFORMAT");
		}
		catch(Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSS") + " " + "ACCEPTGIROFORMAT");
		}

		// Passed to every PrintInvoiceReportNew the worker thread creates.
		dlgName = getDialogName();
	}

	/**
	 * This method is called when the user selects a certain
	 * business unit or customer is intended to keep up to date
	 * the drop down list of items that can be selected
	 *
	 */
	private void checkCustomerSelection()
	{
		// Builds the business-unit code range that limits which pay-by customers the customer
		// combos offer.
		String minBUcode;
		String maxBUcode;
		/* Get the Business Unit codes */
		if (cmbMinBusinessUnit.getSelectedItem() != null && cmbMaxBusinessUnit.getSelectedItem() != null)
		{
			minBUcode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();
			maxBUcode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();
		}
		else
		{
			// Same bounds actionOk uses for "all business units", so a missing selection lists
			// customers of the whole range.
			minBUcode = " ";
			maxBUcode = "ZZZZZZ";
		}

		/* If all customers is wanted no refreshing is needed,
			just clear the fields so the user can see that
		 	the field is not used
		 */
		if (cbAllCustomers.isSelected())
		{
			cmbFromCustomer.clearField();
			cmbToCustomer.clearField();
		}
		else
		{
			// Both combos get the same list; from is set to the first entry and to the last, so
			// the default customer range spans the whole list.
			cmbFromCustomer.refreshForPayByCustomerPerBU(true, minBUcode, maxBUcode);
			cmbToCustomer.refreshForPayByCustomerPerBU(true, minBUcode, maxBUcode);
			cmbFromCustomer.setSelectedIndex(0);
			cmbToCustomer.setSelectedIndex(cmbToCustomer.getModel().getSize() - 1);
		}
	}

	/**
	 * This method enables or disables the customer selection, plus it initializes
	 * the contents
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		// The enabled state follows the "All customers" box, not the parameter; the parameter only
		// chooses between clearing the combos and refilling them.
		cmbFromCustomer.setEnabled(!cbAllCustomers.isSelected());
		cmbToCustomer.setEnabled(!cbAllCustomers.isSelected());

		// Clear the customer combos
		if (!enabled)
		{
			cmbFromCustomer.clearField();
			cmbToCustomer.clearField();
		}
		else
		{
			checkCustomerSelection();
		}
	}

	/**
	 * This method enables or disables the business unit selection, plus it initializes
	 * the contents
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		// Clear the business unit combos
		if (!enabled) {
			// Disabling empties both combos so the user sees they are not used.
			cmbMinBusinessUnit.clearField();
			cmbMaxBusinessUnit.clearField();
		}

		cmbMinBusinessUnit.setEnabled(enabled);
		cmbMaxBusinessUnit.setEnabled(enabled);

		// When user selects all then we need to reselect all businessunits from the
		// logged in system user to fill the cmbFromCustomer and cmbToCustomer fields.
		setCustomerSelectionEnabled(enabled);

		// This runs after setCustomerSelectionEnabled has already refilled customers with the old
		// codes, so the call below refills them again for the current business unit.
		if (enabled) {
			cmbMinBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbMaxBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}

		checkCustomerSelection();
	}

	/**
	 * Sets the default selections of the form
	 */
	private void fillDefaults()
	{
		//Fill defaults
		cbAllBusinessUnits.setSelected(true);
		// Order matters: when this runs, "All customers" is still unchecked, so customers are
		// refilled for the full " " to "ZZZZZZ" range; the next two lines then check the box,
		// disable the customer combos and clear them.
		setBusinessUnitSelectionEnabled(false);
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		// Both output boxes start unchecked and enabled, matching their mutual-exclusion handlers
		// below.
		cbPreview.setSelected(false);
		cbPreview.setEnabled(true);
		cbOnlyPDF.setSelected(false);
        cbOnlyPDF.setEnabled(true);
	}
  // ---------------------------------------------------------------------------------
  // GUI
  // ---------------------------------------------------------------------------------
  @Override
  public void initializeMainPanel() throws Exception
  {
  	/** init resource bundle */
  	res = ABSResourceBundle.getBundle("ReportPayByListForm_Res");

		//From Business Unit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbMinBusinessUnit = new BusinessUnitComboBox();
		cmbMinBusinessUnit.setNotNull(true);
		cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both business-unit combos offer only the units of the logged-in system user.
		cmbMinBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbMinBusinessUnit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				checkCustomerSelection();
			}
		});
		lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);

		//To Business Unit
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbMaxBusinessUnit = new BusinessUnitComboBox();
		cmbMaxBusinessUnit.setNotNull(true);
		cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbMaxBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbMaxBusinessUnit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				//Customer lists should be refreshed for the new range
				checkCustomerSelection();
			}
		});
		lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
		linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Checked means all units, so the combos get disabled and cleared; unchecked
				// re-enables them on the current business unit.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		//From Customer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		cmbFromCustomer = new CustomerComboBox();
		// Customer combos get no items here; checkCustomerSelection fills them.
		cmbFromCustomer.setNotNull(true);
		cmbFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		//To Customer
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		cmbToCustomer = new CustomerComboBox();
		cmbToCustomer.setNotNull(true);
		cmbToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromCustomer, cmbToCustomer);

		//All Customers
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText (res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Unchecking refills the customer combos for the current business-unit range;
				// checking clears and disables them.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});


		//From Date
		lblFromInvoiceDate = new JLabel();
		lblFromInvoiceDate.setText(res.getString("lblFromInvoiceDate_Text"));
		dfFromInvoiceDate = new JABSDateField();
		dfFromInvoiceDate.setNotNull(true);

		// Miscellaneous
		//======================================
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));

		// normal items
		//======================================
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbPreview.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Preview and PDF-only exclude each other: checking one unchecks and disables the
				// other, and unchecking it enables the other again.
				if (cbPreview.isSelected())
				{
					cbOnlyPDF.setEnabled(false);
					cbOnlyPDF.setSelected(false);
				}
				if (!cbPreview.isSelected()){
					cbOnlyPDF.setEnabled(true);
				}
			}
		});
		cbOnlyPDF = new JABSCheckBox();
		cbOnlyPDF.setText(res.getString("cbOnlyPDF_Text"));
		cbOnlyPDF.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (cbOnlyPDF.isSelected()){
					cbPreview.setEnabled(false);
					cbPreview.setSelected(false);
				}
				if (!cbOnlyPDF.isSelected()){
					cbPreview.setEnabled(true);
				}
			}
		});

		// Adding them to the mainPanel
		// ========================================
		mainPanel = new ABSGridBagPanel ();

		// idx is the grid row; the post-increment on the last component of a row moves to the next
		// row, giving rows 1 to 5: business units, customers, date, miscellaneous label, output
		// boxes.
		int idx = 1;
		mainPanel.addComponent(lblFromBusinessUnit, idx , 1);
		mainPanel.addComponent(cmbMinBusinessUnit, idx , 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, idx , 5);
		mainPanel.addComponent(cmbMaxBusinessUnit, idx , 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits,  idx++ , 9, 1, 1);

		mainPanel.addComponent(lblFromCustomer, idx , 1);
		mainPanel.addComponent(cmbFromCustomer, idx , 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, idx , 5);
		mainPanel.addComponent(cmbToCustomer, idx , 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, idx++ , 9);

		mainPanel.addComponent(lblFromInvoiceDate, idx , 1);
		mainPanel.addComponent(dfFromInvoiceDate, idx++ , 2, 3, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, idx++,  1, 9, 1, 2);
		mainPanel.addComponent(cbPreview, idx , 2, 2, 1);
		mainPanel.addComponent(cbOnlyPDF, idx , 6, 2, 1);

		// Runs last because it drives handlers and combos that all have to exist by now.
		fillDefaults();
	}

  // ---------------------------------------------------------------------------------
  // OK Pressed
  // ---------------------------------------------------------------------------------
	@Override
	public boolean actionOk()
	 {
	  	Date minInvoiceDate = null;
	    String minBusinessUnitCode;
	    String maxBusinessUnitCode;
	  	/*
	  	 * 1. Checking business unit selection
	  	 */
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbMinBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Min_BU_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();

			if (cmbMaxBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Max_BU_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();

			// Codes compare as strings, for example min "B" with max "A" gives a positive result
			// and is rejected.
			if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_BU_should1"), res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else // No BU slection. So get all.
		{
			// Fixed bounds stand for every business unit when "All" is checked.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}

	  	/*
	  	 * 2. Checking customer selection
	  	 */
	  	long minCustomerNo;
	  	long maxCustomerNo;
		if (!cbAllCustomers.isSelected())
		{
			if (cmbFromCustomer.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,	res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

	 		minCustomerNo = ((Customer)cmbFromCustomer.getSelectedItem()).getNumber();

	 		if (cmbToCustomer.getSelectedItem() == null)
	 		{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

	 		maxCustomerNo = ((Customer)cmbToCustomer.getSelectedItem()).getNumber();

			// Customers compare by number, for example from 120 with to 80 is rejected.
			if (maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
	    }
		else // No customer selection. So get all.
		{
			// Fixed bounds stand for every customer number when "All" is checked.
			minCustomerNo = 0L;
			maxCustomerNo = 999999999999L;
	    }

	  	/*
	  	 * 3. Checking invoice date
	  	 */
		if (dfFromInvoiceDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The single chosen date is passed below as both the lower and the upper invoice date.
		minInvoiceDate = dfFromInvoiceDate.getSQLDate();
		
		  boolean preview = false;
		  boolean onlyPDF = false;
		  preview = cbPreview.isSelected();
		  onlyPDF = cbOnlyPDF.isSelected();
		try {
			// actionOk returns true once the thread starts and does not wait for printing to
			// finish.
			new MyThread(minCustomerNo, maxCustomerNo, minInvoiceDate, minInvoiceDate, minBusinessUnitCode, maxBusinessUnitCode, preview, onlyPDF).start();
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	 }

	/**
   * Shows dialog 'no invoices found'
   */
  private void showMessage() {
   	// Called from MyThread.run, so it opens the dialog from the worker thread.
   	JOptionPane.showMessageDialog(this, res.getString("msgNo_invoice_found_that"),res.getString("titlePrint_Invoices"), JOptionPane.ERROR_MESSAGE);
  }
  
  
	
	/**
	 * Prints or exports the pay-by list report
	 */
	public static void printPayByList(long minCust, long maxCust, boolean preview, boolean onlyPDF, java.sql.Date minInvoiceDate, java.sql.Date maxInvoiceDate, String pdfExportPath, int printInvoice, int sendInvoiceBy) {
		// Delegates with useConfiguredPrint set to false.
		printPayByList(minCust, maxCust, preview, onlyPDF, minInvoiceDate, maxInvoiceDate, false, pdfExportPath, printInvoice, sendInvoiceBy);
	}
	
	/**
	 * Prints or exports the pay-by list report
	 */
	public static void printPayByList(long minCust, long maxCust, boolean preview, boolean onlyPDF, java.sql.Date minInvoiceDate, java.sql.Date maxInvoiceDate, boolean useConfiguredPrint, String pdfExportPath, int printInvoice, int sendInvoiceBy) {
	 	try {
			// Printing needs printInvoice 1 and no PDF-only flag; export needs sendInvoiceBy 1 or
			// 2, whatever the PDF-only flag.
			boolean printingPayByList = printInvoice == 1 && !onlyPDF;
			boolean exportPayByList = sendInvoiceBy == 1 || sendInvoiceBy == 2; 
			Language language = null;
			// if current language has translateDescription == true then fill with selected language
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			}
			else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			//load the language to get the code
		 	try {
	 			// Reloaded so its code can be read; if loading fails, the error is handled and the
	 			// object picked above is used.
	 			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		 	}
		 	catch (Exception ex) {
		 		ExceptionHandler.handle(ex);
		 	}
	 		String languageCode = language.getCode();
			
			ReportEngineNew ren = new ReportEngineNew(reportName);
			// Every parameter is passed as a string; String.valueOf on a null date gives "null".
			ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCust));
	        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCust));
	        ren.setParameter("{?PARAM_FROM_INVOICEDATE}", String.valueOf(minInvoiceDate));
	        ren.setParameter("{?PARAM_TO_INVOICEDATE}", String.valueOf(maxInvoiceDate));
	        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
	        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
	        // Preview ignores printInvoice and sendInvoiceBy; otherwise printing and export are
	        // independent, for example printInvoice 1 and sendInvoiceBy 2 without PDF-only does
	        // both, and with PDF-only does only the export.
	        if (preview) {
	        	PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 2, "ReportPayByList", false, 0, ABSSettings.getWorkstationSettings());
			}
			else {
				if (printingPayByList) {
					PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 2, "ReportPayByList", false, 0, ABSSettings.getWorkstationSettings());
				}
				if (exportPayByList) {
					// Export writes to the plant's PDF path on the report server, with minCust
					// stored in the invoice info.
					ren.setPdfExportPath(pdfExportPath);
					ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(1L, 5, minCust));
					PrintingEngineManager.getInstance().connectReportServer();
					PrintingEngineManager.getInstance().exportReportOnServer(ren, "ReportPayByList", false);
				}
			}
		} 
	 	catch (Exception e) {
	 		// Errors are handled here and not rethrown, so the worker loop moves on to the next
	 		// invoice.
	 		ExceptionHandler.handle(e);
		}
	}
	
	/**
   * Thread for printing invoices
   *
   */
	private class MyThread extends Thread {
		Date minInvoiceDate = null;
		Date maxInvoiceDate = null;
	  	long minCustomerNo;
	  	long maxCustomerNo;
	    String minBU;
	    String maxBU;
	    boolean preview;
	    boolean onlyPDF;
	    MyThread(long minCustomerNo, long maxCustomerNo, Date minInvoiceDate, Date maxInvoiceDate, String minBU, String maxBU,
	    		boolean preview, boolean onlyPDF) throws RemoteException {
			// A daemon thread does not keep the JVM alive if the application exits mid-print.
			setDaemon(true);
			this.minInvoiceDate = minInvoiceDate;
			this.maxInvoiceDate = maxInvoiceDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minBU = minBU;
			this.maxBU = maxBU;
			this.preview = preview;
			this.onlyPDF = onlyPDF;
		}
		@Override
		public void run() {
			// Preview skips the lock and the invoice fetch and previews one list over the whole
			// customer range.
			if (!preview) {
			synchronized (syncObj) {
				/* Call on the Billing Business object */
				ArrayList returnData = null;
				// Getting data
				try {
					// Dates are converted to longs for the billing manager; the result holds
					// InvoiceHeader objects.
					returnData = ProxyAppServer.getInstance().getBillingMgr().getInvoiceInfoFromPayByListForPrinting(minCustomerNo, maxCustomerNo,
									ABSUtil.fromDateToLong(minInvoiceDate), ABSUtil.fromDateToLong(maxInvoiceDate),	minBU, maxBU);
			
					// No invoices means only the message is shown and the thread ends.
					if (returnData == null || returnData.size() == 0)
					{
						showMessage();
						return;
					}
				} catch (Exception ex) {
					// After an error returnData stays null, so the check below skips all printing.
					ExceptionHandler.handleWithDialog(ex, "Error");
				}
					
				if (returnData != null && returnData.size() > 0) {
				try {
					String pdfExportPath = null;
					try {
						// If the plant setting cannot be read, the path is null.
						pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
					}
					catch(Exception e) {
						ExceptionHandler.handle(e);
						pdfExportPath = null;
					}
					
					Iterator it = returnData.iterator();
					long invoiceID = -1;
					long invNr = -1;
					String lancode = null;
					InvoiceHeader currentInvoice = null;
					Customer payByCust = null;
					long prevPyByCustomerID = -1;
					long prevPyByCustIDForList = -1;
					int paymenttype = 0;
					boolean printPBY = false;
					ReportEngineNew ren = null;
					while (it.hasNext()) {
						// A new engine per invoice is handed to the acceptgiro and invoice
						// printers.
						ren = new ReportEngineNew(null);
						currentInvoice = (InvoiceHeader)it.next();
						payByCust = currentInvoice.getPayByCustomer();
						invoiceID = currentInvoice.getID();
						invNr = currentInvoice.getInvoiceNumber();
						lancode = payByCust.getLanguage().getCode();
						printPBY = false;
						// Only pay-by customer types 1 and 2 get a pay-by list.
						if (payByCust.getCustomerBillingInfo() != null && (payByCust.getCustomerBillingInfo().getPayByCustomerType() == 1 
							|| payByCust.getCustomerBillingInfo().getPayByCustomerType() == 2)) {
							printPBY = true;
						}
						// Compared only with the previous invoice, so the list prints once per run
						// of consecutive invoices: pay-by IDs 7, 7, 9, 7 print lists for 7, 9 and
						// 7 again.
						if (prevPyByCustIDForList != payByCust.getID() && printPBY) {
							int printInvoice = payByCust.getCustomerBillingInfo().getPrintInvoice();
							int sendInvoiceBy = payByCust.getCustomerBillingInfo().getSendInvoiceBy();
							// The range is this one customer, from and to both being its number.
							printPayByList(payByCust.getNumber(), payByCust.getNumber(), preview, onlyPDF, minInvoiceDate, maxInvoiceDate, pdfExportPath, printInvoice, sendInvoiceBy);
							prevPyByCustIDForList = payByCust.getID();
						}
						// PDF-only output stops here: no acceptgiro or invoice is printed.
						if (!onlyPDF) {
							/* Get paymenttype to check if invoice must be paid with acceptgiro */
							paymenttype = ProxyAppServer.getInstance().getBillingMgr().getPaymenttypeForPayByCustomer(payByCust.getID());
							// Check for outputtype of accept giro
							acceptGiroFormat = 0;
							try {
								acceptGiroFormat = ProxyAppServer.getInstance().getIntegerSettingValue("ACCEPTGIROFORMAT");
							}
							catch(Exception e) {
								ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSS") + " " + "ACCEPTGIROFORMAT");
							}
							// The loaded setting is overridden with a fixed format
							acceptGiroFormat = 5;
		                    // Tracked separately from the list because an acceptgiro also needs
		                    // payment type 5; it prints once per run of consecutive invoices of
		                    // the same pay-by customer.
		                    if ((currentInvoice.getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() == 1
		                    	|| currentInvoice.getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() == 2)
		                    	&& prevPyByCustomerID != payByCust.getID() && acceptGiroFormat != 0
								&& paymenttype == 5) {
		                    	prevPyByCustomerID = payByCust.getID();
								new PrintInvoiceReportNew(dlgName,	false).printAcceptGiro(ren, prevPyByCustomerID,	minInvoiceDate,	maxInvoiceDate);
		                    }
							// Only type 1 gets invoices printed; other types get at most the list
							// and the acceptgiro.
							if (currentInvoice.getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() == 1) {
								ArrayList appendixes = null;
								// An invoice that is its own parent is printed as a consolidated
								// invoice.
								if (currentInvoice.getID() == currentInvoice.getParentInvoiceHeaderID()) {
									new PrintInvoiceReportNew(dlgName, false).printConsolidatedInvoiceRpt(ren, currentInvoice, lancode, false,
												 null, false, false, -1L);
									continue;
								}
								else if (currentInvoice.getID() != currentInvoice.getParentInvoiceHeaderID()) {
									// Get appendixes for the Invoice
									boolean exceptAcceptGiro = true;
									// Acceptgiro appendixes are left out because the acceptgiro is
									// printed separately above.
									appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(currentInvoice.getID(), exceptAcceptGiro, true);
									new PrintInvoiceReportNew(dlgName, false).printInvoiceRpt(ren, currentInvoice, lancode, false,
												1, false, invNr, currentInvoice.getDebtor().getNumber(),
												"", appendixes, true, false, true, false, -1L, false);
								}
							}
						}  // if onlyPDF is false
					} //While iterator not null
				}  catch (Exception e) {
					// Any failure ends the loop, so the remaining invoices of this run are not
					// printed.
					ExceptionHandler.handle(e);
	            }
			}
		} // synchronized block
		}else {
			// Null path and -1 flags are never used here, because printPayByList takes its preview
			// path first.
			printPayByList(minCustomerNo, maxCustomerNo, preview, onlyPDF, minInvoiceDate, maxInvoiceDate, null, -1, -1);
		}
		}
 }
}
