/*
 * Collects filters for exporting invoices as a Clieop03 automatic-collection file: business units
 * or all, an invoice date range, an invoice number range or all, a process date and a resend flag.
 * Item and document listeners call checkOKButtonEnablation after every change, keeping OK disabled
 * until the required fields hold text. actionOk checks the business unit choice and starts an
 * ExportInvoicesClieop03Thread. That thread shows a progress dialog wired to a callback thread and
 * calls the billing manager's exportInvoicesClieop03 off the calling thread.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExportAutomaticCollectionFileClieop03Form extends ABSSelectionDialog
{
  private ABSResourceBundle res;

  private JLabel                       lblBusinessUnit; 
  private JBusinessUnitSelectionField  sfBusinessUnit;
  private JABSCheckBox                 cbAllBusinessUnit;

  private JLabel                       lblFromInvoiceDate;
  private JABSDateField                dfFromInvoiceDate;
  private JABSDateField                dfToInvoiceDate;
  private JLabel                       lblToInvoiceDate;
  
  private JLabel                       lblFromInvoiceNumber;
  private JABSNumberTextField          txtFromInvoiceNumber;
  private JABSNumberTextField          txtToInvoiceNumber;
  private JLabel                       lblToInvoiceNumber;
  private JABSCheckBox                 cbAllInvoiceNumber;

  private JLabel                       lblProcessDate;
  private JABSDateField                dfProcessDate;
  private JABSCheckBox                 cbResend;

  
  public ExportAutomaticCollectionFileClieop03Form(Frame f) throws Exception
  { super(f);
  }

  @Override
  public void initializeMainPanel() throws Exception
  {
    res = ABSResourceBundle.getBundle("ExportAutomaticCollectionFileClieop03_Res");
    mainPanel  = new ABSGridBagPanel();
      
    lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit")); 
    sfBusinessUnit  = new JBusinessUnitSelectionField();
    cbAllBusinessUnit= new JABSCheckBox(res.getString("cbAll"));
    
    lblFromInvoiceDate = new JLabel(res.getString("lblFromInvoiceDate"));
    dfFromInvoiceDate  = new JABSDateField();
    lblToInvoiceDate   = new JLabel(res.getString("lblTo"));
    dfToInvoiceDate    = new JABSDateField();
    
    lblFromInvoiceNumber = new JLabel(res.getString("lblFromInvoiceNumber"));
    txtFromInvoiceNumber = new JABSNumberTextField();
    txtFromInvoiceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblToInvoiceNumber   = new JLabel(res.getString("lblTo"));
    txtToInvoiceNumber   = new JABSNumberTextField();
    txtToInvoiceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cbAllInvoiceNumber   = new JABSCheckBox(res.getString("cbAll"));
    
    lblProcessDate =new JLabel(res.getString("lblProcessDate"));
    dfProcessDate = new JABSDateField();
    cbResend=new JABSCheckBox(res.getString("cbResend"));
    
    // Listeners are attached before the All boxes are ticked, so the resulting item events run the
    // All branches on startup and the business unit and invoice number fields begin cleared and
    // disabled.
    LocalItemListener listener = new LocalItemListener();
    cbAllBusinessUnit.addItemListener(listener);
    cbAllInvoiceNumber.addItemListener(listener);
    cbAllBusinessUnit.setSelected(true);
    cbAllInvoiceNumber.setSelected(true);
    
    // Every text change in the number and date fields rechecks whether OK may be enabled.
    LocalDocumentListener docListener = new LocalDocumentListener();
    txtFromInvoiceNumber.getDocument().addDocumentListener(docListener);
    txtToInvoiceNumber.getDocument().addDocumentListener(docListener);
    dfFromInvoiceDate.getDocument().addDocumentListener(docListener);
    dfToInvoiceDate.getDocument().addDocumentListener(docListener);
    dfProcessDate.getDocument().addDocumentListener(docListener);
    
    int line = 1;
    mainPanel.addComponent(lblBusinessUnit, line, 1);
    mainPanel.addFilledComponent(sfBusinessUnit, line, 2, 3, 1, 2);
    mainPanel.addComponent(cbAllBusinessUnit, line, 5);
    line++;
    mainPanel.addComponent(lblFromInvoiceDate, line, 1);
    mainPanel.addComponent(dfFromInvoiceDate, line, 2);
    mainPanel.addComponent(lblToInvoiceDate, line, 3);
    mainPanel.addComponent(dfToInvoiceDate, line, 4);
    line++;
    mainPanel.addComponent(lblFromInvoiceNumber, line, 1);
    mainPanel.addComponent(txtFromInvoiceNumber, line, 2);
    mainPanel.addComponent(lblToInvoiceNumber, line, 3);
    mainPanel.addComponent(txtToInvoiceNumber, line, 4);
    mainPanel.addComponent(cbAllInvoiceNumber, line, 5);
    line++;
    mainPanel.addComponent(lblProcessDate, line, 1);
    mainPanel.addComponent(dfProcessDate,line,2);
    line++;
    mainPanel.addComponent(cbResend,line,2);
    
    
  }
  
  /**
   * Keeps the dialog open by returning false, with a warning, when no business unit is entered and
   * All is unticked. Otherwise it starts the export thread and returns true while the export runs
   * in the background; errors raised while starting the thread go to ExceptionHandler and still
   * return true.
   */
  @Override
  public boolean actionOk() 
  { if((sfBusinessUnit.getText()== null || sfBusinessUnit.getText().length() == 0) && !cbAllBusinessUnit.isSelected())
    { JOptionPane.showMessageDialog(this, res.getString("SelectBusinessUnit"), res.getString("titleWarning"), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    
    try
    {
      // The thread's constructor shows the progress dialog and starts the callback thread on the
      // calling thread before start() launches the export.
      new ExportInvoicesClieop03Thread(sfBusinessUnit.getSelectedBusinessUnits(), dfFromInvoiceDate.getDate(), dfToInvoiceDate.getDate(), txtFromInvoiceNumber.getValue(), txtToInvoiceNumber.getValue(), dfProcessDate.getDate(), cbResend.isSelected()).start();
    }
    catch (Exception ex){ExceptionHandler.handle(ex);}
    return true;
  }
  
  private void checkOKButtonEnablation()
  {
    // OK starts enabled and is disabled when any rule fails: all three dates need text, and both
    // invoice numbers need text unless All invoice numbers is ticked. For example, All ticked with
    // empty number fields and every date filled leaves OK enabled.
    btnOk.setEnabled(true);
    if(((txtFromInvoiceNumber.getText() == null || txtFromInvoiceNumber.getText().length() == 0 || 
         txtToInvoiceNumber.getText() == null   || txtToInvoiceNumber.getText().length() == 0) && !cbAllInvoiceNumber.isSelected()) ||
       dfFromInvoiceDate.getText() == null || dfFromInvoiceDate.getText().length() == 0 ||
       dfToInvoiceDate.getText() == null   || dfToInvoiceDate.getText().length() == 0 ||
        dfProcessDate.getText() == null || dfProcessDate.getText().length() == 0 ||
        dfProcessDate.getText() == null || dfProcessDate.getText().length() == 0)
    {
      btnOk.setEnabled(false);
    }
  }
  
  private class LocalItemListener implements ItemListener
  {
    @Override
    public void itemStateChanged(ItemEvent event)
    {
      // One listener serves both All boxes, so the event source picks the branch.
      if(event.getSource() == cbAllBusinessUnit)
      {
        if(cbAllBusinessUnit.isSelected())
        { sfBusinessUnit.clearSelection();
          sfBusinessUnit.setEnabled(false);
        }
        else
        { ArrayList defaultBU = new ArrayList();
          // Unticking All preselects the current business unit from ABSSettings rather than
          // leaving the field empty.
          defaultBU.add(ABSSettings.getCurrentBusinessUnit());
          sfBusinessUnit.setSelectedBusinessUnits(defaultBU);
          sfBusinessUnit.setEnabled(true);
        }
      }
      
      if(event.getSource() == cbAllInvoiceNumber)
      {
        if(cbAllInvoiceNumber.isSelected())
        { txtFromInvoiceNumber.setText(null);
          txtFromInvoiceNumber.setEnabled(false);
          txtToInvoiceNumber.setText(null);
          txtToInvoiceNumber.setEnabled(false);
        }
        else
        { txtFromInvoiceNumber.setEnabled(true);
          txtToInvoiceNumber.setEnabled(true); 
        }
      }
      // Runs after either branch because toggling an All box changes which fields are required.
      checkOKButtonEnablation();
    }
  }
  
  private class LocalDocumentListener implements DocumentListener
  {
    @Override
    public void insertUpdate(DocumentEvent e)
    {
      checkOKButtonEnablation();

    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
      checkOKButtonEnablation();

    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
      checkOKButtonEnablation();

    }
    
  }
  
  /**
   * Receives the filter values read when OK was pressed and runs the export on its own thread, so
   * the dialog is not blocked while the server works.
   */
  private class ExportInvoicesClieop03Thread extends Thread implements ABSProcessListener
  {
    private ArrayList selectedBUs; 
    private Date fromInvoiceDate, toInvoiceDate; 
    private long fromInvoiceNumber, toInvoiceNumber;
    private Date processDate;
    private boolean reSend;
    private JGenerationProgress progressDlg;

    public ExportInvoicesClieop03Thread(ArrayList selectedBUs, Date fromInvoiceDate, Date toInvoiceDate, long fromInvoiceNumber, long toInvoiceNumber, Date processDate,boolean reSend) throws RemoteException
    {
      this.selectedBUs = selectedBUs;
      this.fromInvoiceDate = fromInvoiceDate;
      this.toInvoiceDate = toInvoiceDate;
      this.fromInvoiceNumber = fromInvoiceNumber;
      this.toInvoiceNumber = toInvoiceNumber;
      this.processDate = processDate;
      this.reSend=reSend;
      // As a daemon thread, a running export does not keep the JVM alive on exit.
      this.setDaemon(true);
      // Created on the thread that constructs this object, so the progress dialog is visible
      // before the export starts; the user cannot cancel it.
      progressDlg = new JGenerationProgress(res.getString("titleExportInvoicesClieop03"),false,true, true);
      progressDlg.setUserCanCancel(false);
      progressDlg.setSize(850, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);
      // The callback object is named after this thread's hash code. CallbackThread receives both
      // it and the dialog, and run passes the same object to the server through
      // progressDlg.getCallbackObject().
      CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
      progressDlg.setCallbackObject(callbackObj);
      // Create a callback thread.
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();  
    }

    @Override
    public void run()
    {
      try
      {
       ProxyAppServer.getInstance().getBillingMgr().exportInvoicesClieop03(progressDlg.getCallbackObject(), selectedBUs, fromInvoiceDate, toInvoiceDate, fromInvoiceNumber, toInvoiceNumber, processDate,reSend);
      }
      catch (Exception ex)
      { progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_export"));
      }
    }

    @Override
    public void processStarted()
    {
    }

    @Override
    public void processFinished()
    {
    }
    
    
  }
  
}
