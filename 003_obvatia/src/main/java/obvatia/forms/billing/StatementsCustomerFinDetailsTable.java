/*
 * Shows a customer's statements dated on or after a chosen from-date in a table, and lets the user
 * reprint, email or fax the selected one. populate reads the customer from the parent
 * CustomerBillingInfo, stores customer_id and decimals, and builds the SelectionCriteria that
 * getCollection sends to the billing manager with that stored id. Reprint runs MyThread, which
 * loads the statement header; processFinish then either starts an ASCII print job in MyPrintThread
 * or shows a preview built by prepareStatementReport. SendThread builds the same report without
 * previewing it, exports it on the report server, then asks the billing manager to send it. The
 * decimals field set by populate also drives AmountCellRenderer.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.StatementsCustomerFinDetailsTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StatementsCustomerFinDetailsTable extends JABSTablePanel implements ListSelectionListener
{
  static ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

  JABSButton btnReprintStatement;
  JLabel lblShowFrom;
  JABSDateField dfFromDate;
  JLabel lblStatementCutOffDate;
  JABSRedisplayDate dfStatementCutOffDate;
  private JGenerationProgress progressDlg;  
  private JGenerationProgress progressDlg1;  
    /**
   * Send per email
   */
  JABSButton btnEmailInvoice;

  /**
   * Send per fax
   */
  JABSButton btnFaxInvoice;
  
  int decimals;
  
  long customer_id;
  boolean hasPeriodStatment;

  public StatementsCustomerFinDetailsTable(JABSPresentationObject parentDataEntryForm)
  {
    super( false, 96 );
    setTitle( res.getString("Statements") );
    setAccessLevel( parentDataEntryForm.getAccessLevel() );
    this.setParentPresentationObject(parentDataEntryForm);
    this.setOneFaddingLabel();
    this.getTable().getSelectionModel().addListSelectionListener(this);
    
    boolean hasFaxLicense = false;
    try
    {
      // The fax button is shown only when the current plant has the FAXMODULE module; any failure
      // of the check hides it.
      hasFaxLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAXMODULE");
    }
    catch(Exception ex)
    {
      hasFaxLicense = false;
    }
    btnFaxInvoice.setVisible( hasFaxLicense );

  }
  
  protected void createHeaderPanel()
  {
    if( res == null )
      res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    // The module check decides whether the cut-off date label and field are created and added
    // below; populate fills that field only when this flag is true.
    hasPeriodStatment = false;
      
    try
    {
      hasPeriodStatment = ProxyAppServer.getInstance().
               hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PERIODSTATEMENT");
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
    }
    
    headerPanel = new JPanel(new BorderLayout());
 
    // Date filter
    lblShowFrom      = new JLabel();
    lblShowFrom.setText( res.getString("lblShowFrom_Text") );
    dfFromDate = new JABSDateField(){
       // Runs the normal key binding first, then overrides its result for two keys.
       public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed){
        boolean retVal = super.processKeyBinding(ks, e, condition, pressed);
        int code  = e.getKeyCode();
        // Delete fires a "text" property change with a dummy new value so listeners react as if
        // the text changed.
        if(code == e.VK_DELETE){
          firePropertyChange("text", null, "something");
          return true;
        }else if(code == e.VK_ENTER && pressed){
          StatementsCustomerFinDetailsTable.this.populate();
          return true;
        }
          
        return retVal;
      }
       // Overridden to do nothing, so a call to clearField leaves the date in place.
       public void clearField(){}
    };
    if(hasPeriodStatment)
    {
      lblStatementCutOffDate      = new JLabel();
      lblStatementCutOffDate.setText( res.getString("lblStatementCutOffDate") );
      // The constructor argument 4 is passed through unchanged to JABSRedisplayDate.
      dfStatementCutOffDate = new JABSRedisplayDate(4);
    }
    
    // The default from-date is six months before today, same day of month or the last day of a
    // shorter month. For example, September becomes March of the same year, January July of the
    // previous year.
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MONTH, -6);
    // Passes epoch milliseconds into java.sql.Date, so the current time of day is kept along with
    // the date.
    dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime())); 
    
    ABSGridBagPanel panel =  new ABSGridBagPanel();
    panel.addComponent(lblShowFrom,1,1);
    panel.addComponent(dfFromDate,1,2);
    if(hasPeriodStatment)
    {
      panel.addComponent(lblStatementCutOffDate,1,3);
      panel.addComponent(dfStatementCutOffDate,1,4);
    } 
    headerPanel.add(panel, BorderLayout.WEST);
  }

  protected void actionReprintStatement() 
  {
    int row = getTable().getSelectedRow();
    long id = -1;

    if (row > -1) 
    {   
      // Converts the selected view row to a model row, so the id stays right when the table is
      // sorted.
      id = getTableModel().getRowID(getTable().convertViewRowToModelRow(row));

    } 
    // With no selection the id stays -1, and nothing is started; the statement is loaded and
    // printed on a background thread so the UI stays responsive.
    if (id > 0 )
    {
      try
      {
        MyThread mt = new MyThread(id);
        mt.start();
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
  }

  /**
   * Relabels the inherited print button and builds the extra toolbar buttons; the email and fax
   * buttons must exist before valueChanged or the constructor touch them.
   */
  protected ArrayList getButtonsToolBarSpecial()
  {
    btnPrint.setText( res.getString("btnPrint_Text") );
    if( ABSSettings.isShowToolbarText())
      btnPrint.setABSText();

    ArrayList listToolBar = new ArrayList();
    btnReprintStatement = new JABSButton(true);
    btnReprintStatement.setText( res.getString("btnReprintStatement_Text") );
    btnReprintStatement.setTABTraverseable(false);
    btnReprintStatement.setIcon( ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
    btnReprintStatement.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          actionReprintStatement();
        }
      });
    listToolBar.add(btnReprintStatement);

    btnEmailInvoice = new JABSButton(true);
    btnEmailInvoice.setText( res.getString("btnEmailStatement") );
    btnEmailInvoice.setIcon( ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));
    btnEmailInvoice.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          actionEmailInvoice();
        }
      });
    btnFaxInvoice = new JABSButton(true);
    btnFaxInvoice.setText( res.getString("btnFaxStatement") );
    btnFaxInvoice.setIcon( ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/faxinvoice.gif"));
    btnFaxInvoice.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          actionFaxInvoice();
        }
      });
    listToolBar.add(btnEmailInvoice);
    listToolBar.add(btnFaxInvoice);

    return listToolBar;
  }

  protected void refreshToolbar()
  {
    super.refreshToolbar();

    // Reprint is enabled whenever the grid has rows, even without a selection;
    // actionReprintStatement then does nothing if no row is selected.
    boolean gridFilled = (tableModel.getRowCount()==0?false:true);
    btnReprintStatement.setEnabled( gridFilled );

    // Enable/Disable email / fax buttons
    valueChanged(null);

  }

  /**
   * Also called with a null event from refreshToolbar; the event is not read, only the current
   * selection is. Email and fax are enabled only at access level 0 with a row selected, for
   * example level 0 and row 3 enables both, while row -1 disables them.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    boolean fullAccess = (getAccessLevel()==0);
    boolean gridFilled = (tableModel.getRowCount()==0?false:true);
    int row = table.getSelectedRow();

      btnEmailInvoice.setEnabled(fullAccess && (row >= 0));
      btnFaxInvoice.setEnabled(fullAccess && (row >= 0));
   }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return new StatementsDialog( getAccessLevel(), tableModel );
  }

  public void deleteRecord(long id)
    throws Exception
  {
  }

  protected IABSTableModel initTableModel()
  {
    return new StatementsCustomerFinDetailsTableModel();
  }

  protected void configureTable()
  {
    // Column 5 holds the amount and is formatted with the customer's currency decimals.
    table.setCellRenderer(5, new AmountCellRenderer());
  }

  protected TableColumnModel initTableColumnModel()
  {
    // Six columns map to model indices 0 to 5 with fixed starting widths; index 5 is the amount
    // column.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 80));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 100));
    tcm.addColumn(new TableColumn(4, 150));
    tcm.addColumn(new TableColumn(5, 100));

    return tcm;
  }

  /**
   * Returns null without a parent object or when the server call fails, after reporting the error.
   * customer_id comes from the last populate call.
   */
  public Collection getCollection(SelectionCriteria sc)
  {
      
      if(this.getParentObject() == null)
        return null;
        
      boolean allBuSelected  = false;
      // Only a JCustomerFinancialDetails parent can widen the query to all business units; any
      // other parent leaves it limited.
      if(this.getParentPresentationObject() != null && this.getParentPresentationObject() instanceof JCustomerFinancialDetails)
        allBuSelected = ((JCustomerFinancialDetails)this.getParentPresentationObject()).isAllBuSelected();      

      try{
         return ProxyAppServer.getInstance().getBillingMgr().getSimpleCollection(sc,  customer_id, allBuSelected);
      }catch(Exception ex){
        ExceptionHandler.handle(ex);
        return null;
      } 
  }

  public void populate()
  {
    
    // Without a parent object, or without a saved customer, the table is emptied instead of
    // queried.
    if(this.getParentObject() == null)
    {
      tableModel.removeAllRows();
      return;
    }
    
    Customer customer = ((CustomerBillingInfo)this.getParentObject()).getCustomer();

    if (customer != null && customer.getID() > 0)
    {
      if(hasPeriodStatment)
      {
        dfStatementCutOffDate.setDate(((CustomerBillingInfo)this.getParentObject()).getStatementCutOffDate());
      }
      
      // Stores the currency's invoice decimals for the footer and AmountCellRenderer before rows
      // are loaded.
      decimals = customer.getCurrency().getInvoiceAmountDecimals();
      addFooter(new FooterAmountCellRenderer(this, decimals));
      customer_id = customer.getID();
      SelectionCriteria sc = new SelectionCriteria();
      // Filters on documentType; the numeric operator arguments are passed through as
      // SelectionCriteria expects.
      sc.addCondition("documentType", 1, Integer.valueOf(2), 9);
      
      // The three alternatives reduce to one rule: the current business unit filter is added
      // unless the parent is a JCustomerFinancialDetails with all business units selected.
      if((this.getParentPresentationObject() != null && this.getParentPresentationObject() instanceof JCustomerFinancialDetails && !((JCustomerFinancialDetails)this.getParentPresentationObject()).isAllBuSelected()) ||
          (this.getParentPresentationObject() == null) || 
          (this.getParentPresentationObject() != null && !(this.getParentPresentationObject() instanceof JCustomerFinancialDetails)))  
        sc.addCondition("invoiceBusinessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9); 
       
      // The from-date field sets the earliest invoice date loaded, so changing it and pressing
      // Enter reloads the list.
      sc.addCondition("invoiceDate", 4, dfFromDate.getSQLDate(), 9);
      populate(sc);
    }
    else
    {
      tableModel.removeAllRows();
    }
  }

  public class StatementsDialog extends JDataEntryDialog
  {
    public StatementsDialog(int accessLevel,IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      setTitleForm( res.getString("Statement") );
    }
    /**
     * Returns no presentation object, so this dialog has no content form of its own.
     */
    protected JABSPresentationObject createPresentationObject()
    {
      return null;
    }
  }

  /**
   * Adds one header row with the customer's number and name; this assumes a CustomerBillingInfo
   * parent object is set.
   */
  public ArrayList getHeaderForPrint()
  {
    ArrayList header = new ArrayList();
    CustomerBillingInfo cust = (CustomerBillingInfo)this.getParentObject();
    header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"),
                                         Long.valueOf(cust.getCustomer().getNumber()),
                                         cust.getCustomer().getName()));
    return header;
  }

  private class MyPrintThread extends Thread 
  {  
    private ArrayList myList;
    private int sortOrder;
    /**
     * Runs on the calling thread: it opens the progress dialog and starts the CallbackThread that
     * links the dialog to a callback object named after this thread's hash code, before run
     * begins.
     */
    MyPrintThread(ArrayList myList, int sortOrder) throws java.rmi.RemoteException
    {
     setDaemon(true);
     this.myList = myList;
     this.sortOrder = sortOrder;
      progressDlg1 = new JGenerationProgress("Printing Statements",false,true,true);
      progressDlg1.setSize(600,300);
      progressDlg1.setVisible(true);
      CallbackObject callbackObj = new CallbackObject(hashCode()+"");
      progressDlg1.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg1,callbackObj);
      callbackThread.start();
    }
    public void run()
    {
      try
      {
         // Prints the statements in myList in the given sort order; the list is cleared only after
         // a successful call.
         ProxyAppServer.getInstance().getBillingMgr().printStatements(progressDlg1.getCallbackObject(), myList, sortOrder, false, 
                                                                      ABSUtil.fromDateToLong(null),null);
         myList.clear();
      }
      catch(ProcessCancelledException pce)
      {
        // On cancellation the dialog is ended normally, and is disposed directly if ending it
        // fails.
        try
        {
          progressDlg1.endProcess();
        }
        catch(Exception e)
        {
          progressDlg1.dispose();
        }
      }
      catch(Exception e)
      {
         ExceptionHandler.handleWithDialog(e, res.getString("msgPrintJobErr")+"!");
      }
    }
  }
  

  /**
   * Chooses the print path from the ASCIIPRINTSTATEMENT setting; if the setting cannot be read,
   * the error is only logged and the report preview path is used.
   */
  private void processFinish(InvoiceHeader statement)
  {
    boolean exportToASCII = false;
    try
    {
      exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTSTATEMENT");
    }
    catch(Exception ex)
    {
      exportToASCII = false;      
      ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));
    }
    if(exportToASCII)
    {
      ArrayList statementNumbers = new ArrayList();
      // The ASCII job gets a one-item list holding this statement's number, with sort order 1.
      statementNumbers.add(Long.valueOf(statement.getInvoiceNumber()));
      try
      {
        MyPrintThread myPrintThread = new MyPrintThread(statementNumbers,1);          
        myPrintThread.start();
      }
      catch(Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
    else
    {
      try
      {
        prepareStatementReport(statement, true);
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
  }
  
  /**
   * Builds the Statement.rpt report for one statement, stores its parameters on the server and
   * returns the engine; doPrint true opens a print preview, while SendThread passes false and
   * exports the result itself.
   */
  private ReportEngineNew prepareStatementReport(InvoiceHeader statement,
                                                 boolean doPrint) throws Exception
  {
    ReportEngineNew ren = new ReportEngineNew("Statement.rpt");
    // Stays 0 if the ARAGINGMETHOD setting cannot be read, which leads to the due-date branch
    // below.
    int arAggingMethod = 0;
    try
    {
      arAggingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
    }
    Long stNo = statement.getInvoiceNumber();
    ren.setParameter("{?PARAM_SORT_ON}",String.valueOf(1));
    ArrayList parameters = new ArrayList();
    ReportParam rp = new ReportParam(); 
    
    // Method 1 uses empty date values, method 2 takes them from the statement's invoice date, and
    // every other value, including the fallback 0, takes them from the aging due date the billing
    // manager returns for this statement.
    if (arAggingMethod == 1)
      rp = new ReportParam();
    else if (arAggingMethod == 2)
      rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(statement.getInvoiceDate(),arAggingMethod,true);  
    else
      {
      Date dueDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getBillingMgr().getARAgingDueDate(statement.getID())); 
      rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(dueDate,arAggingMethod,true);        
      }
      
    // The statement number always goes into the parameter row, whatever aging method was used.
    rp.setNumberValue(stNo);  
    
    PrintStatementReport pr = new PrintStatementReport(this.getFormName(),0);
    
    // Only for these report variants is the last payment added; unless finData holds exactly three
    // items (amount, remittance text, date), the values stay 0, empty and null.
    if (pr.isHUE() ||pr.isWMU())
    {
      String remitt = "";
      double lastAmt = 0;
      Date lastARDate = null;
      java.util.ArrayList finData = pr.getLastPaymentInfoFromNr(stNo);
      if (finData != null && finData.size() == 3)
      {
       lastAmt = ((Double)finData.get(0)).doubleValue();
       remitt = (String)finData.get(1);
       lastARDate = ( Date)finData.get(2);
      }
      
      rp.setNumber3Value(lastAmt);
      rp.setStringValue(remitt);
      rp.setDateValue5(lastARDate);
    }
    
    parameters.add(rp);
    // The server stores the parameter rows and returns a run id; the report reads its parameters
    // through that id.
    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
    ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
    SendReports.setReportServerRMIport();
    SendReports.setReportServerPDFExportPath(ren);

    if(doPrint)
    {
      PrintingEngineManager.getInstance().printPreview(ren);
    }
    
    return ren;
  }
  
  private class MyThread extends Thread implements ABSProcessListener
  {
    
    long id;
    MyThread(long id) throws java.rmi.RemoteException 
    {
      setDaemon(true);
      this.id = id;
    
    }
    public void run()
    {
      try
      {         
         // Runs off the UI thread; a null header means nothing is printed and no error is shown.
         InvoiceHeader statement = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementHeader(id);
         if (statement != null) 
          processFinish(statement);
      }
      catch (Exception ex)
      {
         ExceptionHandler.handle(ex,res.getString("msgCannot_retrieve"));
      }
    }
    
    /**
     * Both listener callbacks are empty.
     */
    public void processFinished()
    {  
    }
    
    public void processStarted() 
    {
      
    }
   
  };
  protected void actionEmailInvoice()
  {
    try
    {
      new SendThread(true).start();
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
  }

 /**
  *   Send per fax
  */
  protected void actionFaxInvoice()
  {
     try
     {
       new SendThread(false).start();
     }
     catch (Exception ex)
     {
       ExceptionHandler.handle(ex);
     }
  }
 
  class AmountCellRenderer extends DefaultTableCellRenderer
  {

    public AmountCellRenderer()
    {
      super();
    }

    /**
     * Amounts are right-aligned. A null cell shows blank with no tooltip; otherwise the value must
     * be a Double and is shown with exactly decimals fraction digits, for example 1234.5 with 2
     * decimals becomes 1234.50 plus the locale's grouping.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      setHorizontalAlignment(SwingConstants.RIGHT);
      Component comp;
      if (value == null)
      {
        comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        setToolTipText(null);
      }
      else
      {
        Double amount = (Double) value;
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setMinimumFractionDigits(decimals);
        comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
      }
      return comp;
    }
  }
  
  /**
   * Thread for sending by email or fax
   */
  private class SendThread extends Thread implements ABSProcessListener
  {
    private JGenerationProgress progressDlg;

    /**
     * Boolean which indicates if invoices should be emailed true or faxed false
     */
    private boolean emailInvoices;

    /**
     * Create the thread
     * @throws                  java.rmi.RemoteException
     */
    public SendThread( boolean emailInvoices ) throws java.rmi.RemoteException
    {
        this.emailInvoices = emailInvoices;
        progressDlg = new JGenerationProgress("", false, true, true);
        progressDlg.setSize(600, 300);
        progressDlg.setVisible(true);
        progressDlg.addABSProcessListener(this);
        progressDlg.setTitle((emailInvoices?res.getString("titleEmail"):res.getString("titleFax"))+ " "+ res.getString("Statements"));

        CallbackObject callbackObj = new CallbackObject(hashCode()+"");
        progressDlg.setCallbackObject(callbackObj);
        CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
        callbackThread.start();
    }

    /**
     * Runs the sending process
     */
    public void run()
    {
      try
      {
        // Holds a single placeholder header whose id is filled in from the table selection below,
        // so each run sends exactly one statement and the progress bar has one unit.
        ArrayList selectedInvoices = new ArrayList(); // contains InvoiceHeader objects
        InvoiceHeader statement = new InvoiceHeader();
        selectedInvoices.add(statement);
        progressDlg.setNoOfUnitsBar(selectedInvoices.size());
      
        // A null log name starts a new send log; the returned name is then passed to every later
        // log write for this run.
        String logName = ProxyAppServer.getInstance().getBillingMgr().
                             writeSendInvoicesLog(progressDlg.getCallbackObject(),null,null,emailInvoices,2);
        ArrayList invoices = new ArrayList();

        // Reads the table selection from this worker thread and maps it to a model row before
        // taking the row's header.
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        InvoiceHeader ih_Selected = (InvoiceHeader)tableModel.getObjectAt(row);
        long id   = ih_Selected.getID();
        statement.setID(id);
        
        SendReports.setReportServerRMIport();

        // Cancellation is part of the loop condition, so each continue after a cancellation check
        // ends the loop.
        for (Iterator it = selectedInvoices.iterator();
             it.hasNext() && !progressDlg.isProcessCancelled(); )
        {
          InvoiceHeader ih = (InvoiceHeader) it.next();
          try
          {
            // Reloads the full statement header from the server, since the placeholder carries
            // only the id.
            ih = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getStatementHeader(ih.getID());
            if (progressDlg.isProcessCancelled())
            {
              continue; // to force proper exit from the loop (and avoid NullPointerExceptions later on)
            }
  
            // Put this invoice in the list of invoices to be sent
            if (invoices.size()>0)
            {
              invoices.set(0, null); // release the previously sent statement
            }
            invoices.clear();
            invoices.add(ih);
            
            String msg = null;
            // Builds the report without previewing it and tags it with the statement number, the
            // value 2 and the debtor number before export.
            ReportEngineNew ren = prepareStatementReport(ih,false);
            ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 2, ih.getDebtor().getNumber()));
            try
            {
              PrintingEngineManager.getInstance().connectReportServer();
            }
            catch (Exception ex)
            {
              // A connection failure is reported, written to the send log and counted on the bar;
              // the continue skips the increment further down, so each statement advances the bar
              // once.
              msg = res.getString("Statement") +" " + ih.getInvoiceNumber() + " " + res.getString("msgCannotCon")+"!";
              ExceptionHandler.handle(ex, msg);
              progressDlg.setErrorMessage(msg);
              ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(),logName,msg,emailInvoices, 2);
              progressDlg.incrementBar();
              continue;
            }
            try
            {
              PrintingEngineManager.getInstance().exportReportOnServer(ren, ABSSettings.getWorkstationSettings() != null ? ABSSettings.getWorkstationSettings().getDescription() : null, false);
            }
            catch (Exception ex)
            {
                // An export failure is handled like a connection failure: reported, logged,
                // counted once, then skipped.
                msg = res.getString("Statement") +" " + ih.getInvoiceNumber() + " " + res.getString("msgFailSent") + " " + "Statement.rpt" + " " + res.getString("msgCannotExp")+"!";
                ExceptionHandler.handle(ex, msg);
                progressDlg.setErrorMessage(msg);
                ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(),logName,msg,emailInvoices,2);
                progressDlg.incrementBar();
                continue;
            }  
            if (progressDlg.isProcessCancelled())
            {
              continue; // to force proper exit from the loop (and avoid NullPointerExceptions later on)
            }
            // Sending happens only after a successful export and when the run was not cancelled.
            ProxyAppServer.getInstance().getBillingMgr().sendInvoice(progressDlg.getCallbackObject(),logName,ih.getID(), 2, emailInvoices);
          }
          catch(Exception e)
          {
            // Any other failure for this statement is shown in a dialog naming the statement
            // number, and the loop carries on.
            if (emailInvoices)
              ExceptionHandler.handleWithDialog(e, res.getString("msgFailedEmail") + " " + ih.getInvoiceNumber());
            else
              ExceptionHandler.handleWithDialog(e, res.getString("msgFailedFax") + " " + ih.getInvoiceNumber());
          }
          progressDlg.incrementBar();
          if (progressDlg.isProcessCancelled())
          {
            continue; // to force proper exit from the loop (and avoid NullPointerExceptions later on)
          }
        }
        // Reloads the table after the loop, including after a cancellation.
        populate();
      }
      catch(Exception ex)
      {
        // If the run fails outside the per-statement handling, the message is shown in the
        // progress dialog, the dialog is disposed, and the error is also reported in its own
        // dialog.
        ex.printStackTrace();
        try
        {
          progressDlg.setMessage(ex.getMessage());
          progressDlg.dispose();
        }
        catch(Exception ex2)
        {
          ExceptionHandler.handleWithDialog(ex2, "");
        }
        ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorSend"));
      }
      finally
      {
        try
        {
          // Runs on every exit so the progress dialog always gets an end-of-process call.
          progressDlg.endProcess();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }

    }

    public void processFinished()
    {
    }

    public void processStarted()
    {
    }


  }  

}
