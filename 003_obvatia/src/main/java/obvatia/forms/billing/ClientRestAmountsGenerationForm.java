/*
 * Dialog that asks for an invoice date and generates excess-amount invoices for a given list of
 * customers in the background. The controls and the resource bundle are created in
 * initializeMainPanel, and the constructor then sets the title and the customer text. On OK, a
 * worker thread shows a progress dialog linked to a callback thread and calls the billing manager.
 * When the worker ends, whether it succeeds, is cancelled or fails, the owning table panel is
 * repopulated.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ClientRestAmountsGenerationForm extends ABSSelectionDialog {
  ABSResourceBundle res;
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;

  private JLabel lblInvoiceDate;
  private JABSDateField dfInvoiceDate;
  private ArrayList customers;
  private JDialog thisDialog;
  private JABSTablePanel tablePanel;
  private JGenerationProgress progressDlg;
  private Date currentDate;

  /**
   * Opens the form with no owning table and no customers, so the customer field stays blank and
   * nothing is refreshed afterwards.
   */
  public ClientRestAmountsGenerationForm(Frame f) throws Exception {
    this(f, null, null);
  }

  public ClientRestAmountsGenerationForm(Frame f, JABSTablePanel tablePanel, ArrayList customers) throws Exception {
    super(f);
    this.tablePanel = tablePanel;
    this.customers = customers;

    // res and txtCustomer are only assigned in initializeMainPanel, so these lines depend on
    // super(f) having called it.
    setTitle(res.getString("titleGenerateInvoices"));
    fillCustomerInformation();

    thisDialog = this;
  }

  /**
   * A null or empty list leaves the field untouched. Two or more customers show the "multiple"
   * text, and exactly one shows its number and name.
   */
  public void fillCustomerInformation() {
    if (customers == null || customers.size() == 0) {
      return;
    } else if (customers.size() > 1) {
      txtCustomer.setText(res.getString("txtMultiple"));
    } else {
      // Each element is cast to Customer, so callers must pass Customer objects, as
      // getInvoiceCustomer results are in ClientExcessAmountsTable.
      Customer cust = (Customer) customers.get(0);
      txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());
    }
  }

  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");
    // The invoice date defaults to the current day.
    currentDate = new Date(System.currentTimeMillis());

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));

    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblInvoiceDate = new JLabel();
    lblInvoiceDate.setText(res.getString("lblInvoiceDate_Text"));

    dfInvoiceDate = new JABSDateField();
    dfInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
    dfInvoiceDate.setDate(currentDate);

    this.mainPanel = new ABSGridBagPanel();
    this.mainPanel.addComponent(lblCustomer, 1, 1);
    this.mainPanel.addComponent(txtCustomer, 1, 2, 2, 1);
    this.mainPanel.addComponent(lblInvoiceDate, 2, 1);
    this.mainPanel.addComponent(dfInvoiceDate, 2, 2, 1, 1);
  }

  /**
   * Returns true as soon as the worker starts, while generation keeps running. It returns false
   * only when building the worker or its progress dialog throws.
   */
  public boolean actionOk() {
    try {
      MyThread myThread = new MyThread(customers, dfInvoiceDate.getSQLDate());
      myThread.start();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * The constructor runs on the calling thread and sets up the shared progressDlg before run
   * starts, because run reads the callback object from it.
   */
  private class MyThread extends Thread {
    ArrayList customers;
    Date invoiceDate;

    MyThread(ArrayList customers, Date invoiceDate) throws RemoteException {
      this.customers = customers;
      this.invoiceDate = invoiceDate;
      progressDlg = new JGenerationProgress(res.getString("titleProcess"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      // The callback object is keyed by this thread's hash code in string form, and a
      // CallbackThread relays progress to the dialog.
      CallbackObject callbackObj = new CallbackObject("" + hashCode());
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    /**
     * A cancelled run ends the progress dialog and falls back to disposing it if ending fails. Any
     * other error disposes the dialog and shows msgGenerationErr. The finally block repopulates
     * the table in every case.
     */
    public void run() {
      try {
        ProxyAppServer.getInstance().getBillingMgr()
            .generateClientExcessAmountInvoices(progressDlg.getCallbackObject(),
                                                customers, ABSUtil.fromDateToLong(invoiceDate));
      } catch (ProcessCancelledException pce) {
        try {
          progressDlg.endProcess();
        } catch (Exception e) {
          progressDlg.dispose();
        }
      } catch (Exception ex) {
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("msgGenerationErr"));
      }finally{
          processFinished();
      }
    }
  }

    /**
     * Called from the worker thread's finally block. It does nothing when the form was opened
     * without a table.
     */
    public void processFinished(){
        if( tablePanel != null ) tablePanel.populate();
    }

  /**
   * Lets the owning table know the dialog was closed without generating anything.
   */
  public void actionCancel(){
      super.actionCancel();
      if( tablePanel != null ) tablePanel.dialogClosed();
  }
}
