/*
 * A dialog that takes an invoice-job range, a business-unit range, a date range and a print
 * option, checks them in actionOk, and hands a copy of the values to a background thread. The
 * thread loads the matching invoices from the application server and handles each one. It prints
 * or exports normal and consolidated invoices, records print dates and email or fax status, and
 * marks each invoice job schedule as status 5. After the loop it can export to CSV and pass
 * invoices on for external printing. initializeMainPanel loads res and the module flags before the
 * constructor body uses them.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.FileEncodingWriter;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PrintInvoiceJobsForm extends ABSReportFormSelectionDialog
{

	/**
	 * Loaded in initializeMainPanel. The worker thread loads it again if it finds it null, so it
	 * can still show its warning.
	 */
	ABSResourceBundle 	res;
  
  private JLabel 		lblFromInvoiceJob,
  lblToInvoiceJob;
  private InvoiceJobComboBox cmbFromInvoiceJob,
  cmbToInvoiceJob;
  private JABSCheckBox cbAllInvoiceJobs;
  private JLabel 		lblFromBusinessUnit,
  lblToBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit,
  cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;
  
  private JLabel 		lblFromDate,
  lblToDate;
  private JABSDateField dfFromDate,
  dfToDate;
  
  /**
   * Two options, built by PrintInvoiceRBBtnGroup: value 0 prints invoices and value 1 does not.
   * The selected value decides whether the two checkboxes below are enabled.
   */
  private ABSRBBtnGroup rbPrintInvoices;
  
  
  /**
   * Added to the layout only when the plant has at least one of the three external or export
   * invoice modules. It is enabled only while option 0 is selected.
   */
  private JABSCheckBox cbIncludeExternalPrinting;
  /**
   * Starts checked and disabled. actionPrintInvoices enables it but never changes whether it is
   * checked.
   */
  private JABSCheckBox cbPrintAppendix;
  /**
   * Java assigns this initializer only after the super constructor returns, so the field is true
   * once construction ends. While it is true, MyThread writes a log file, and the same value goes
   * to the external print export.
   */
  boolean debug=true;
  /**
   * Read again from the EXPORTTOCSV module each time OK is pressed. If the lookup throws, the
   * field keeps whatever value it had before. The worker thread reads it through the outer
   * instance.
   */
  boolean useExportToCSV;
  
  // set from initializeMainPanel(), which runs during the super constructor
  private boolean hasExtInvoiceStralfors;
  
  /**
   * Set in initializeMainPanel from the EXPORTINVOICESITELLA module of the current plant, and
   * false if the lookup fails.
   */
  private boolean hasExpInvoicesItella;
  
  /**
   * Set in initializeMainPanel from the EXPORTINVOICESSMG module of the current plant, and false
   * if the lookup fails.
   */
  private boolean hasExpInvoicesSMG;
  
  /**
   * Taken once in the constructor and passed to every PrintInvoiceReportNew the worker creates.
   */
  String dlgName;
  
  public PrintInvoiceJobsForm(Frame f) throws Exception
  {
    super(f);
    
    // res must already be loaded here, because this constructor never assigns it.
    setTitle(res.getString("titlePrintInvoiceJobs_Text"));//"Print Invoice Jobs"
    dlgName = getDialogName();
    
    
  }
  
  
  /**
   * Runs last in initializeMainPanel, once every combo box and checkbox exists. Both "All" boxes
   * start checked and both pairs of range combos start cleared and disabled, so a run with no
   * changes covers every job and every business unit.
   */
  private void fillDefaults() {
    setInvoiceJobsSelectionEnabled(false);//disable FROM and TO invoice job ComboBoxes
    cbAllInvoiceJobs.setSelected(true);
    cbAllInvoiceJobs.setEnabled(true);
    setBusinessUnitSelectionEnabled(false);//disable BusinessUnitCBs
    cbAllBusinessUnits.setSelected(true);
    cbAllBusinessUnits.setEnabled(true);
  }
  
  /**
   * The "All" checkbox listener calls this with the negation of its own state. When disabled, the
   * combos are cleared so no stale range stays on screen. When enabled, the full list is selected:
   * with 10 jobs, the From combo gets index 0 and the To combo gets index 9.
   */
  private void setInvoiceJobsSelectionEnabled(boolean enabled) {
    //clear when disabled, select the full range when enabled
    if (!enabled)
      {
        cmbFromInvoiceJob.clearField();
        cmbToInvoiceJob.clearField();
      }
    cmbFromInvoiceJob.setEnabled(enabled);
    cmbToInvoiceJob.setEnabled(enabled);
    if (enabled) {
      cmbFromInvoiceJob.setSelectedIndex(0);
      cmbToInvoiceJob.setSelectedIndex(cmbToInvoiceJob.getModel().getSize()-1);
    }
  }
  
  /**
   * Works like setInvoiceJobsSelectionEnabled, but for the business-unit combos, which hold the
   * units of the current system user.
   */
  private void setBusinessUnitSelectionEnabled(boolean enabled) {
    //clear when disabled, select the full range when enabled
    if (!enabled) {
      cmbFromBusinessUnit.clearField();
      cmbToBusinessUnit.clearField();
    }
    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);
    if (enabled) {
      cmbFromBusinessUnit.setSelectedIndex(0);
      cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
    }
  }
  
  
  /**
   * The UI values fields are created in this order: resource bundle, module flags, range controls,
   * date fields, print options, layout, and finally defaults. The radio group model reads res, so
   * the bundle has to be loaded first.
   */
  public void initializeMainPanel() throws Exception
  {
    res = ABSResourceBundle.getBundle("PrintInvoiceJobsForm_Res");
    
    try
      {//Check if plant has External Invoice Stralfors module
        // Each module check uses the plant of the current business unit. Any failure is reported
        // and treated as "module absent", so that check only controls whether the
        // external-printing checkbox is laid out.
        hasExtInvoiceStralfors = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
      }
    catch (Exception e)
      {
        ExceptionHandler.handle(e);
        hasExtInvoiceStralfors = false;
      }
    
    //Check if plant has Export Invoices Itella module
    try
      {
        hasExpInvoicesItella = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTINVOICESITELLA");
      }
    catch (Exception e)
      {
        ExceptionHandler.handle(e);
        hasExpInvoicesItella = false;
      }
    
    //Check if plant has Export Invoices SMG module
    try
      {
        hasExpInvoicesSMG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTINVOICESSMG");
      }
    catch (Exception e)
      {
        ExceptionHandler.handle(e);
        hasExpInvoicesSMG = false;
      }
    
    lblFromInvoiceJob = new JLabel();
    lblFromInvoiceJob.setText(res.getString("lblFromInvoiceJob_Text"));//From Invoice Job
    
    lblToInvoiceJob = new JLabel();
    lblToInvoiceJob.setText(res.getString("lblTo"));//To
    
    // Both combos are filled on their own from the same factory, so From and To offer the same
    // list.
    cmbFromInvoiceJob = InvoiceJobComboBox.createComboBox();
    cmbFromInvoiceJob.refresh(); // fill combobox with values
    cmbFromInvoiceJob.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    cmbToInvoiceJob = InvoiceJobComboBox.createComboBox();
    cmbToInvoiceJob.refresh(); // fill combobox with values
    cmbToInvoiceJob.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromInvoiceJob, cmbToInvoiceJob);
    
    cbAllInvoiceJobs = new JABSCheckBox();
    cbAllInvoiceJobs.setText(res.getString("lblAll"));//All
    cbAllInvoiceJobs.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
            setInvoiceJobsSelectionEnabled(!cbAllInvoiceJobs.isSelected()); //enable FROM and TO invoice job ComboBoxes
          }
      });
    
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));//From Business Unit
    
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    // Both unit combos are not-null and filled per system user, so in range mode the choice is
    // limited to units this user can see.
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("lblTo"));//To
    
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));//All
    cbAllBusinessUnits.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
            setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected()); //enable FROM and TO business unit ComboBoxes
          }
      });
    
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));//From Date
    
    dfFromDate = new JABSDateField();
    // Both dates are required. actionOk still checks them for null before it reads them as SQL
    // dates.
    dfFromDate.setNotNull(true);
    dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblFromDate.setLabelFor(dfFromDate);
    
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));//To
    
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblToDate.setLabelFor(dfToDate);
    
    cbIncludeExternalPrinting = new JABSCheckBox();
    cbIncludeExternalPrinting.setText(res.getString("lblIncludeExternalPrinting"));//Include external printing
    // Disabled at first, to match the default "don't print" option set on the group below.
    cbIncludeExternalPrinting.setEnabled(false);
    
    cbPrintAppendix = new JABSCheckBox();
    cbPrintAppendix.setText(res.getString("lblPrintAppendix")); //Print appendix
    cbPrintAppendix.setSelected(true);
    cbPrintAppendix.setEnabled(false);
    
    rbPrintInvoices = new PrintInvoiceRBBtnGroup().createABSRBBtnGroup();
    // Every change of the option runs actionPrintInvoices, which keeps both checkboxes in step
    // with the chosen value.
    rbPrintInvoices.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
            actionPrintInvoices();
          }
      });
    //set default: don't print invoices
    rbPrintInvoices.setSelectedValue(1);
    
    mainPanel = new ABSGridBagPanel();
    // idx is the grid row. It goes up once per form line, and in the last block once per
    // component.
    int idx = 1;
    //
    // line 1
    //
    mainPanel.addComponent(lblFromInvoiceJob,   idx, 1);
    mainPanel.addComponent(cmbFromInvoiceJob,   idx, 2, 3, 1);
    mainPanel.addComponent(lblToInvoiceJob,     idx, 5);
    mainPanel.addComponent(cmbToInvoiceJob,     idx, 6, 3, 1);
    mainPanel.addComponent(cbAllInvoiceJobs,    idx, 9, 1, 1);
    //
    // line 2
    //
    idx++;
    mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, idx, 2, 3, 1);
    mainPanel.addComponent(lblToBusinessUnit,   idx, 5);
    mainPanel.addComponent(cmbToBusinessUnit,   idx, 6, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits,  idx, 9, 1, 1);
    //
    // line 3
    //
    idx++;
    mainPanel.addComponent(lblFromDate,         idx, 1);
    mainPanel.addComponent(dfFromDate,          idx, 2, 3, 1);
    mainPanel.addComponent(lblToDate,           idx, 5);
    mainPanel.addComponent(dfToDate,            idx, 6, 3, 1);
    //
    // line 4
    //
    idx++;
    // idx++ after each call puts every option on its own row. With idx at 4 and the external
    // checkbox present, the rows are 4, 5, 6 and 7. Without it the appendix and "don't print" rows
    // move up to 5 and 6.
    mainPanel.addComponent(rbPrintInvoices.getRBButton(0),                             idx++, 2, 1, 1);
    if (hasExtInvoiceStralfors || hasExpInvoicesItella || hasExpInvoicesSMG)
      mainPanel.addComponent(cbIncludeExternalPrinting,                                idx++, 3, 1, 1);
    mainPanel.addComponent(cbPrintAppendix,                                            idx++, 3, 1, 1);
    mainPanel.addComponent(rbPrintInvoices.getRBButton(1),                             idx++, 2, 1, 1);
    
    // Called only after every component exists, because fillDefaults touches the combos and the
    // checkboxes.
    fillDefaults();
  }
  
  /**
   * Value 1 ("don't print") disables external printing and also unchecks it, so an old choice
   * cannot reach the worker. The appendix box is only disabled and keeps its checked state. Any
   * other value enables both.
   */
  private void actionPrintInvoices()
  {
    if (rbPrintInvoices.getSelectedValue() == 1)
      {
        cbIncludeExternalPrinting.setEnabled(false);
        cbIncludeExternalPrinting.setSelected(false);
        cbPrintAppendix.setEnabled(false);
      }
    else
      {
        cbIncludeExternalPrinting.setEnabled(true);
        cbPrintAppendix.setEnabled(true);
      }
  }
  
  /**
   * The checks run in this order: job range, business-unit range, dates, CSV module. Each failure
   * shows an error and returns false. It returns true only once the worker thread has started, and
   * false if creating or starting it throws.
   */
  public boolean actionOk()
  {
    String minInvoiceJobCode, maxInvoiceJobCode,
    minBusinessUnitCode, maxBusinessUnitCode;
    Date minDate, maxDate;
    
    // When "All" is checked, both job codes stay null and are sent to the server as they are, with
    // no range check.
    if (!cbAllInvoiceJobs.isSelected())
      {
        if (cmbFromInvoiceJob.getSelectedItem() == null)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMinInvoiceJob"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        minInvoiceJobCode = ((InvoiceJob)cmbFromInvoiceJob.getSelectedItem()).getCode();
        
        if (cmbToInvoiceJob.getSelectedItem() == null)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceJob"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // "Please select a max invoice job!
            return false;
          }
        maxInvoiceJobCode = ((InvoiceJob)cmbToInvoiceJob.getSelectedItem()).getCode();
        
        // Codes are compared as strings, so the order is lexicographic. From "9" to "10" is
        // rejected, because "10" sorts before "9".
        if (minInvoiceJobCode.compareTo(maxInvoiceJobCode) > 0)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceJob1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Max invoice job code must be greater than min invoice job code
            return false;
          }
      }
    else 
      minInvoiceJobCode = maxInvoiceJobCode = null;
    
    if (!cbAllBusinessUnits.isSelected())
      {
        if (cmbFromBusinessUnit.getSelectedItem() == null)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Please select min business unit.
            return false;
          }
        minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
        
        if (cmbToBusinessUnit.getSelectedItem() == null)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // "Please select max business unit.
            return false;
          }
        maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
        
        // Same string-order check as for jobs: From "BU2" to "BU10" fails because "BU10" < "BU2".
        if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0)
          {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Max business unit code must be greater than min business unit code
            return false;
          }
      }
    else 
      {
        // In the all-units case the server gets the literal bounds " " and "ZZZZZZ" instead of
        // nulls. By string order, a code such as "BU01" lies between them.
        minBusinessUnitCode = " ";
        maxBusinessUnitCode = "ZZZZZZ";
      }
    
    if (dfFromDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Min date.
        return false;
      }
    
    if (dfToDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Max date
        return false;
      }
    
    minDate = dfFromDate.getSQLDate();
    maxDate = dfToDate.getSQLDate();
    // Equal dates pass, so a one-day range is allowed.
    if (minDate.compareTo(maxDate) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // Max date must be greater than min date
        return false;
      }
    
    //Check for additional foreign modules to plant  
    try
      {
        // Read here, not at dialog setup, so each run sees the current module state of the plant.
        useExportToCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTTOCSV");
      }
    catch(Exception e)
      {
        ExceptionHandler.handle(e);
      }
    
    // Each value is read from the widgets now and passed to the thread, so the worker never reads
    // the dialog controls. The constructor declares RemoteException, which the catch turns into a
    // false result.
    try
      {
        // Start the update, but in another thread
        (new MyThread(minInvoiceJobCode, maxInvoiceJobCode,
          minBusinessUnitCode, maxBusinessUnitCode,
          minDate, maxDate,
          rbPrintInvoices.getSelectedValue(),
          cbIncludeExternalPrinting.isSelected(),
          cbPrintAppendix.isSelected())).start();
      }
    catch(Exception e)
      {
        ExceptionHandler.handle(e);
        return false;
      }
    return true;
  }
  
  /**
   * An inner class, because it reads res from the dialog, so it can only be built once the bundle
   * is loaded. Index 0 maps to value 0 (print) and index 1 to value 1 (don't print), which is what
   * actionPrintInvoices and the worker check.
   */
  protected class PrintInvoiceRBBtnGroup extends ABSRBBtnGroupModel
  {
    PrintInvoiceRBBtnGroup()
    {
      optionValues = new int[2]; //integer values for each option
      optionText = new String[2]; //Text values for each option
      optionValues[0] = 0;
      optionText[0] = res.getString("Print_Invoices");
      optionValues[1] = 1;
      optionText[1] = res.getString("Dont_Print_Invoices");
    }
  }
  
  /**
   * A daemon thread that processes one print run with fixed parameters. Being a daemon, it does
   * not keep the JVM alive on its own. It talks to the server through ProxyAppServer and writes
   * its progress to an optional log file.
   */
  private class MyThread extends Thread
  {
    
    String minInvoiceJobCode, maxInvoiceJobCode,
    minBusinessUnitCode, maxBusinessUnitCode;
    Date minDate, maxDate;
    /**
     * Opened on the first showMessage, closed and set back to null by closeLog.
     */
    private FileWriter logProcessing = null;
    
    
    /**
     * The dialog option: 0 means print according to each debtor's setting, 1 means don't print.
     * PDF export can still happen in both cases.
     */
    int printInvoicesFromScreen;
    boolean includeExternalPrinting;
    boolean printAppendix;
    MyThread(String minInvoiceJobCode, String maxInvoiceJobCode,
      String minBusinessUnitCode, String maxBusinessUnitCode,
      Date minDate, Date maxDate,
      int printInvoices, 
      boolean includeExternalPrinting, 
      boolean printAppendix)
    throws RemoteException
    {
      setDaemon(true);
      this.minInvoiceJobCode = minInvoiceJobCode;
      this.maxInvoiceJobCode = maxInvoiceJobCode;
      this.minBusinessUnitCode = minBusinessUnitCode;
      this.maxBusinessUnitCode = maxBusinessUnitCode;
      this.minDate = minDate;
      this.maxDate = maxDate;
      printInvoicesFromScreen = printInvoices;
      this.includeExternalPrinting = includeExternalPrinting;
      this.printAppendix = printAppendix;
    }
    
    /**
     * Does nothing while debug is false. The file name comes from the start minute, e.g.
     * PrintInvoiceJobs_<yyyyMMdd>_14h05.log, and the file is opened in append mode, so two runs in
     * the same minute share one file. If opening fails, the message is dropped and the next call
     * tries again. Each line ends in CRLF and is flushed right away.
     */
    private void showMessage(String str)
    {
      if (!debug) return;
      if (logProcessing == null)
        {
          Calendar cal = Calendar.getInstance();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
          String logMask = sdf.format(cal.getTime());
          String fileName = "PrintInvoiceJobs_"+logMask+".log";
          try
            {
              logProcessing = new FileEncodingWriter(new File(ABSFolders.getInstance().getUserLogFolder(), fileName), true); //open + append
            }
          catch (IOException e)
            {
              e.printStackTrace();
            }
          if (logProcessing == null) return;
        }           
      
      try{
        logProcessing.write(str+"\r\n");
        logProcessing.flush();
      }catch (IOException e)
        {
          e.printStackTrace();
        }
    }
    
    /**
     * Setting the writer back to null means a later showMessage would open a new file and not
     * write to a closed one.
     */
    private void closeLog()
    {
      if (logProcessing != null)
        try
          {
            logProcessing.close();
            logProcessing = null;
          } catch (IOException ex)
            {
              ex.printStackTrace();
            }
    }
    
    /**
     * Runs the whole batch. It loads the invoices, picks a language, and reads plant settings
     * again whenever the plant changes. Per invoice it prints the pay-by report, prints or
     * exports, updates statuses, queues external print and marks the schedule. After the loop it
     * does the CSV and external exports. Any exception ends the batch, is only logged, and the log
     * is closed.
     */
    public void run()
    {
      try
        {
          showMessage("Starting Print Invoice Job");

          // Null job codes from the "All" case are passed through. The dates go as long values
          // through ABSUtil.fromDateToLong.
          ArrayList invoices = ProxyAppServer.getInstance().getBillingMgr().getInvoicesForPrintInvoiceJob(
            minInvoiceJobCode, maxInvoiceJobCode,
            minBusinessUnitCode, maxBusinessUnitCode,
            ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate));
          
          // An empty or null result shows a warning and ends the thread; the log is still closed
          // before returning.
          if ((invoices == null) || (invoices.size() == 0))
            {
              showMessage("No Invoices found!");
              if (res == null)
                res = ABSResourceBundle.getBundle("PrintInvoiceJobsForm_Res");
              // The warning belongs to the main frame, because the dialog may already be closed
              // when the thread gets here.
              JOptionPane.showMessageDialog(MainFrame.getInstance(),
                res.getString("msgNoInvoices"), // There are no invoices for selected criterias!
                res.getString("msgWarning"), // Warning
                JOptionPane.WARNING_MESSAGE);
              closeLog();
              return;
            }
          showMessage("Found "+invoices.size()+" invoices.");
          Iterator it = invoices.iterator();
          InvoiceHeader ih = null;
          // -1 means "no pay-by customer yet". The pay-by report is printed once per run of
          // consecutive invoices with the same pay-by customer. An invoice without one resets the
          // value, so the order A, A, none, A prints A's report twice.
          long prevPayByCustID = -1;
          ArrayList invForExternalPrint = new ArrayList();
          ArrayList jobsUpdates = new ArrayList();
          Language language = null; 
          // Takes the user's language if descriptions are translated, otherwise the plant's
          // language. It is then reloaded from the server, and on failure the settings object is
          // kept.
          if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
          else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
          String languageCode;
          try  {
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
          } catch (Exception ex) {
            ExceptionHandler.handle(ex);
          }
          boolean hasExternalPrint=false;
          boolean hasDocuware = false;
          boolean bFinalizeZeroAmount = false;
          String pdfExportPath = null;
          // The plant settings are cached only for the plant of the previous invoice. Plants
          // ordered P1, P2, P1 cause three reads.
          long prevPlantID = -1;
          // One print date for the whole run, written to every invoice handled.
          Date printDate = new Date(System.currentTimeMillis());
          // Stays -1 unless the CSV module is on and a session number is obtained. The final CSV
          // export needs a value other than -1, and every print call receives this number.
          long csvExportSessionNo = -1;
          
          if (useExportToCSV)
            try
              {
                csvExportSessionNo = ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
              }
            catch (Exception ex)
              {
                ExceptionHandler.handle(ex);
              }
          // One report engine is shared by every print call in this run.
          ReportEngineNew ren = new ReportEngineNew(null);
          while (it.hasNext())
            {
              ih = (InvoiceHeader)it.next();
              languageCode = ih.getDebtor().getLanguage().getCode();
              showMessage("Invoice: "+ih.getInvoiceNumber()+" (id:"+ih.getID()+", parent="+ih.getParentInvoiceHeaderID()+")");
              
              if (ih.getInvoiceBusinessUnit().getPlant().getID() != prevPlantID)
                {
                  showMessage("Plant "+ih.getInvoiceBusinessUnit().getPlant().getCode()+" (read SYS Settings)");
                  hasExternalPrint=ProxyAppServer.getInstance().hasModule(ih.getInvoiceBusinessUnit().getPlant().getCode(), "EXTERNALINVOICEPRINT");
                  hasDocuware = ProxyAppServer.getInstance().hasModule(ih.getInvoiceBusinessUnit().getPlant().getCode(), "EXPORTDOCUWARE");
                  try
                    {
                      // A missing or failing setting is only logged and is read as false for this
                      // plant.
                      bFinalizeZeroAmount = (((Boolean)ProxyAppServer.getInstance().getSettingValue(ih.getInvoiceBusinessUnit().getPlant(), "FINALIZEZEROAMTINVOICES")).booleanValue());
                    }
                  catch (Exception ex)
                    {
                      ExceptionHandler.handleWithLogOnly(ex, "System Setting not found: FINALIZEZEROAMTINVOICES");
                      bFinalizeZeroAmount = false;
                    }
                  
                  try
                    {
                      // When the path cannot be read it is null, and that null goes to normal
                      // invoice prints for this plant.
                      pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue(ih.getInvoiceBusinessUnit().getPlant(), "PDFEXPORTPATH");
                    }
                  catch (Exception ex)
                    {
                      ExceptionHandler.handleWithLogOnly(ex, "PDFEXPORTPATH not defined for plant "+ih.getInvoiceBusinessUnit().getPlant().getCode()+". Invoices from this plant are not exported to PDF for e-mail/fax functionallity!");
                      pdfExportPath = null;
                    }
                  prevPlantID = ih.getInvoiceBusinessUnit().getPlant().getID();
                }
              
              if (ih.getPayByCustomer() != null)
                {
                  if (prevPayByCustID != ih.getPayByCustomer().getID()) {
                    showMessage("Print pay-by list report for pay-by customer: "+ih.getPayByCustomer().getID()+" ");
                    printPayByReport(ih, minDate, maxDate);
                    prevPayByCustID = ih.getPayByCustomer().getID();
                  }
                } else 
                prevPayByCustID=-1;
              //debtor printing settings
              boolean exportToPDF =  ih.getDebtor().getCustomerBillingInfo().isSendInvoiceByEmail() || ih.getDebtor().getCustomerBillingInfo().isSendInvoiceByFax();
              // PDF export is on when the debtor gets invoices by email or fax, and the two flags
              // below pick which status columns are set later.
              boolean sendInvoiceByEmail = ih.getDebtor().getCustomerBillingInfo().isSendInvoiceByEmail();
              boolean sendInvoiceByFax = ih.getDebtor().getCustomerBillingInfo().isSendInvoiceByFax();
              int printInvoices = ih.getDebtor().getCustomerBillingInfo().getPrintInvoice();
              // An invoice is never skipped when it goes to PDF. Otherwise it is skipped when the
              // screen says don't print (1), or the screen says print (0) and the debtor says 0,
              // or the debtor says 2 and external printing is not included. A debtor value of 1
              // with screen 0 goes through. Example: PDF on and screen 1 gives not skipped and
              // printOperation false, so the report is built in mode 3.
              boolean skipPrintInvoices = !exportToPDF &&
                (printInvoicesFromScreen == 1 ||
                (printInvoicesFromScreen == 0 && //print selected on screen: decided by debtor settings
                (printInvoices == 0 ||  //(0) do not print
                printInvoices == 2 && !includeExternalPrinting))); //(2) external print and not including external printing
              // Selects report mode 2 instead of 3. It needs screen 0 and either debtor value 1,
              // or debtor value 2 with external printing included.
              boolean printOperation = printInvoices == 1 && printInvoicesFromScreen == 0 ||
                printInvoices == 2 && printInvoicesFromScreen == 0 && includeExternalPrinting;
              
              if (!skipPrintInvoices)
                {
                  // A parent ID of -999 marks a normal invoice. It is printed only when its
                  // pre-billed amount is nonzero. Appendixes are always fetched, but they are
                  // passed only when printAppendix is set.
                  if (ih.getParentInvoiceHeaderID() == -999L)
                    { //NORMAL INVOICE --> PRINT INVOICE + APPENDIX
                      showMessage("-->LOCAL NORMAL Invoice Print: PreBilledAmount="+ih.getPreBilledAmount());
                      if (ih.getPreBilledAmount()!=0d) {
                        ArrayList appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ih.getID(),false,false);
                        showMessage("   appendixes="+(appendixes==null?"NULL":""+appendixes.size()));
                        (new PrintInvoiceReportNew(dlgName, printOperation? 2:3)).printInvoiceRpt(ren, ih, languageCode, 
                          false, 1, //copy, appendixType
                          exportToPDF, ih.getInvoiceNumber() /*exportPDFFileName*/, ih.getDebtor().getNumber()/*invoiceDest*/, pdfExportPath,
                          printAppendix?appendixes:null,
                          false/*printBackground*/, false/*FINISH*/, false, false/*DisplayReport*/, csvExportSessionNo, false);
                      }
                    }  
                  // An invoice whose parent ID equals its own ID is a consolidated parent. Its
                  // report uses appendix type 18, and then each child is printed as an appendix
                  // with type -18. An invoice matching neither test gets no print here, but it
                  // still gets the status and print-date updates below.
                  if (ih.getParentInvoiceHeaderID() == ih.getID())
                    { // PARENT INVOICE
                      // 18: consolidated billing report appendixes
                      ArrayList consAppendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ih.getID(),18,false,false);
                      showMessage("-->LOCAL CONSOLIDATE="+(consAppendixes==null?"NULL":""+consAppendixes.size()));
                      (new PrintInvoiceReportNew(dlgName, printOperation? 2:3)).printConsolidatedInvoiceRpt(ren, ih, languageCode, false/*copy*/, 
                        printAppendix?consAppendixes:null,
                        false/*printBackground*/, exportToPDF, csvExportSessionNo);
                      //Child Invoices belong to this parent invoice
                      ArrayList childInvoices = ProxyAppServer.getInstance().getBillingMgr().getChildInvoicesForPrintInvoiceJob(ih.getID());
                      showMessage("   childInvoices="+ (childInvoices==null?"NULL":""+childInvoices.size()));
                      // A null child list is replaced with an empty one so the loop below simply
                      // does nothing.
                      if (childInvoices == null) childInvoices = new ArrayList();
                      Iterator itc = childInvoices.iterator();
                      InvoiceHeader ci;
                      while (itc.hasNext())
                        {
                          
                          ci = (InvoiceHeader) itc.next();
                          ArrayList appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ci.getID(),-18,false,false);
                          showMessage("       -print CHILD invoice="+ci.getInvoiceNumber()+", appendixes="+ (appendixes==null?"NULL":""+appendixes.size()));
                          (new PrintInvoiceReportNew(dlgName, printOperation? 2:3)).printConsolidatedAppendix(ren, ci, languageCode, 1 /*appendixType*/, 
                            printAppendix?appendixes:null,
                            false/*printBackground*/, exportToPDF, csvExportSessionNo);
                          // Each child takes the parent's debtor email and fax flags and the
                          // shared print date. itc.remove only drops it from this local list.
                          if (exportToPDF)
                            {
                              if (sendInvoiceByEmail)
                                ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                                  "EMAILSTATUS", ci.getID(), 1, java.sql.Types.INTEGER);
                              if (sendInvoiceByFax)
                                ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                                  "FAXSTATUS", ci.getID(), 1, java.sql.Types.INTEGER);
                            }
                          ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "PRINTDATE", 
                            ci.getID(), printDate, java.sql.Types.DATE);
                          itc.remove();
                        }
                    }
                  // With PDF export, a pay amount of 0 sets both email and fax status to 0. Any
                  // other amount sets status 1 only for the channels the debtor has enabled.
                  if (exportToPDF)
                    {
                      if (ih.getPayThisAmount() == 0) {
                        ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                          "FAXSTATUS", ih.getID(), 0, java.sql.Types.INTEGER);
                        ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                          "EMAILSTATUS", ih.getID(), 0, java.sql.Types.INTEGER);
                      } else {
                      if (sendInvoiceByEmail)
                        ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                          "EMAILSTATUS", ih.getID(), 1, java.sql.Types.INTEGER);
                      if (sendInvoiceByFax)
                        ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER",
                          "FAXSTATUS", ih.getID(), 1, java.sql.Types.INTEGER);
                      }
                    }
                  showMessage("Update invoice PRINTDATE "+ ih.getInvoiceNumber());
                  // Written for every invoice that is not skipped, whichever print branch ran.
                  ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "PRINTDATE", 
                    ih.getID(), printDate, java.sql.Types.DATE);
                  
                }
              
              // Checked apart from the skip decision, so a debtor with value 2 can be printed here
              // and also queued for external print. It is queued only when the plant has the
              // external print module.
              if(ih.getDebtor().getCustomerBillingInfo().getPrintInvoice() == 2)
                { // EXTERNAL INVOICE PRINT
                  showMessage("-->ADD TO EXTERNAL INVOICE PRINT");
                  if (hasExternalPrint)
                    invForExternalPrint.add(ih.getID());
                }
              
              // Each schedule is set to status 5 at most once per run. jobsUpdates holds the IDs
              // already done, and schedules already at 5 are left alone.
              if( ih.getInvoiceJobSchedule() != null && ih.getInvoiceJobSchedule().getStatus() != 5 
                && !jobsUpdates.contains(ih.getInvoiceJobSchedule().getID())){
                ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEJOBSCHEDULE", "STATUS", 
                  ih.getInvoiceJobSchedule().getID(), 5, java.sql.Types.NUMERIC);
                jobsUpdates.add(ih.getInvoiceJobSchedule().getID()); // to avoid updating the same schedule again
              }
            }// while (it.hasNext())
          
          // Runs once, after all invoices, to export the session every print call wrote into.
          if (useExportToCSV && csvExportSessionNo != -1)
            try 
              {
                ProxyAppServer.getInstance().getBillingMgr().exportToCSV(csvExportSessionNo);
              }
            catch(Exception ex)
              {
                ExceptionHandler.handle(ex);
              }
          
          if (invForExternalPrint!=null && invForExternalPrint.size()>0)
            {
              showMessage("START EXTERNAL INVOICE PRINT PROCESS "+invForExternalPrint.size());
              // Sends all queued invoice IDs in one call after the loop. The debug flag is passed
              // along.
              ProxyAppServer.getInstance().getBillingMgr().exportInvoicesToRotaform(invForExternalPrint, debug, true);
              showMessage("process ended!");
            }           
        } 
      catch (Exception ex) {
        // An exception at any point stops the remaining invoices. Updates already sent to the
        // server stay in place.
        ExceptionHandler.handleWithLogOnly(ex, "");
      }
      closeLog();
    }
    
    /**
     * Prints the pay-by list for one customer, with that customer's number as both the From and
     * the To bound, over the run's date range.
     */
    private void printPayByReport(InvoiceHeader ih, Date date1, Date date2) throws Exception {
      ReportPayByListForm.printPayByList(ih.getPayByCustomer().getNumber(), ih.getPayByCustomer().getNumber(), false, true, date1, date2, true, null, -1, -1);
    }
    
  }
  
  
  
}
