/*
 * Collects the options for an initial upload of one customer's garment dispenser data through a
 * chosen interface, then runs the upload on a background thread. initializeMainPanel builds the
 * form and sets its defaults, and the constructor shows the customer and interface and sets the
 * fixed-info option. actionPerformed keeps dependent fields enabled or cleared, and actionOk
 * validates before starting MyThread. MyThread's constructor opens a progress dialog with a
 * callback channel, and its run calls doGenerate, which passes the form values to the garment
 * manager's initialUpload.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class InitialUploadDialog
  extends ABSSelectionDialog
  implements ActionListener
{
  /**
   * Set in initializeMainPanel. The constructor reads it and the fields built there, so that
   * method must have run before the constructor body.
   */
  ABSResourceBundle res;
  JLabel lblCustomer;
  JABSRedisplayField txtCustomer;
  JLabel lblInterface;
  JABSRedisplayField txtInterface;
  JLabel lblFromGarmentDispenser;
  JLabel lblToGarmentDispenser;
  GarmentDispenserComboBox cmbFromGD;
  GarmentDispenserComboBox cmbToGD;
  JABSCheckBox cbAllGD;
  JABSCheckBox cbExportFixedInfo;
  JABSCheckBox cbExportWearers;
  JABSCheckBox cbExportGarments;
  JABSCheckBox cbIncludeAssignedGarments;
  JLabel lblFromLastIssueDate;
  JLabel lblToLastIssueDate;
  JABSDateField dfFromLastIssueDate;
  JABSDateField dfToLastIssueDate;
  JABSCheckBox cbAllDates;
  Customer customer;
  JABSCheckBox cbAllExistingMutationAsExpSend;
  private JGenerationProgress progressDlg;
  Frame f;
  /**
   * Interface code from the caller: 1 to 5 select a named interface, and the no-argument
   * constructor passes -1.
   */
  int selectedInterface;
  
  public InitialUploadDialog()
  {
    // Uses the main frame and an empty Customer, so no interface text is set and the fixed-info
    // check box keeps its initial state.
    this(MainFrame.getInstance(), new Customer(), -1);
  }
  
  public InitialUploadDialog(Frame f, Customer customer, int selectedInterface)
  {
    super(f);
    this.f = f;
    setTitle(this.res.getString("titleInitial_Upload_for"));
    this.customer = customer;
    this.txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    this.selectedInterface = selectedInterface;
    this.cbAllExistingMutationAsExpSend.setSelected(false);
    // Codes 2 to 5 each set their own interface label and show the fixed-info option checked. Code
    // 1 below hides and clears it, and any other code, such as -1, changes neither.
    if ((this.selectedInterface >= 2) && (this.selectedInterface <= 5))
    {
      if (this.selectedInterface == 2) {
        this.txtInterface.setText(this.res.getString("KNG_R"));
      }
      if (this.selectedInterface == 3) {
        this.txtInterface.setText(this.res.getString("UNIMAT"));
      }
      if (this.selectedInterface == 4) {
        this.txtInterface.setText(this.res.getString("UNIMAT_CHECKIN"));
      }
      if (this.selectedInterface == 5) {
        this.txtInterface.setText(this.res.getString("ABS_STANDARD"));
      }
      this.cbExportFixedInfo.setVisible(true);
      this.cbExportFixedInfo.setSelected(true);
    }
    if (this.selectedInterface == 1)
    {
      this.txtInterface.setText(this.res.getString("LCT_GD"));
      this.cbExportFixedInfo.setSelected(false);
      this.cbExportFixedInfo.setVisible(false);
    }
  }
  
  @Override
  public void initializeMainPanel()
  {
    this.res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
    this.lblCustomer = new JLabel();
    this.lblCustomer.setText(this.res.getString("lblCustomer_Text"));
    this.txtCustomer = new JABSRedisplayField();
    this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    this.lblInterface = new JLabel();
    this.lblInterface.setText(this.res.getString("lblInterface_Text"));
    this.txtInterface = new JABSRedisplayField();
    this.txtInterface.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    this.lblFromGarmentDispenser = new JLabel();
    this.lblFromGarmentDispenser.setText(this.res.getString("lblFromGarmentDispenser_Text"));
    this.cmbFromGD = GarmentDispenserComboBox.createComboBox();
    this.cmbFromGD.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    this.lblFromGarmentDispenser.setLabelFor(this.cmbFromGD);
    this.lblToGarmentDispenser = new JLabel();
    this.lblToGarmentDispenser.setText(this.res.getString("lblToGarmentDispenser_Text"));
    this.cmbToGD = GarmentDispenserComboBox.createComboBox();
    this.cmbToGD.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    this.lblToGarmentDispenser.setLabelFor(this.cmbToGD);
    this.cbAllGD = new JABSCheckBox();
    this.cbAllGD.setText(this.res.getString("cbAllGD_Text"));
    // The dialog itself handles these check boxes' events; actionPerformed tells them apart by
    // source.
    this.cbAllGD.addActionListener(this);
    
    this.cbExportFixedInfo = new JABSCheckBox();
    this.cbExportFixedInfo.setText(this.res.getString("cbExportFixedInfo_Text"));
    this.cbExportWearers = new JABSCheckBox();
    this.cbExportWearers.setText(this.res.getString("cbExportWearers_Text"));
    this.cbExportGarments = new JABSCheckBox();
    this.cbExportGarments.setText(this.res.getString("cbExportGarments_Text"));
    this.cbExportGarments.addActionListener(this);
    this.cbIncludeAssignedGarments = new JABSCheckBox();
    this.cbIncludeAssignedGarments.setText(this.res.getString("cbIncludeAssignedGarments_Text"));
    
    this.cbAllExistingMutationAsExpSend = new JABSCheckBox();
    this.cbAllExistingMutationAsExpSend.setText(this.res.getString("cbAllExistingMutationAsExpSend_Text"));
    
    this.lblFromLastIssueDate = new JLabel();
    this.lblFromLastIssueDate.setText(this.res.getString("lblFromLastIssueDate_Text"));
    this.dfFromLastIssueDate = new JABSDateField();
    this.lblToLastIssueDate = new JLabel();
    this.lblToLastIssueDate.setText(this.res.getString("lblToGarmentDispenser_Text"));
    this.dfToLastIssueDate = new JABSDateField();
    this.cbAllDates = new JABSCheckBox();
    this.cbAllDates.setText(this.res.getString("cbAllGD_Text"));
    this.cbAllDates.addActionListener(this);
    this.mainPanel = new ABSGridBagPanel();
    
    this.mainPanel.addComponent(this.lblCustomer, 1, 1);
    this.mainPanel.addComponent(this.txtCustomer, 1, 2, 4, 1);
    
    this.mainPanel.addComponent(this.lblInterface, 2, 1);
    this.mainPanel.addComponent(this.txtInterface, 2, 2, 4, 1);
    
    this.mainPanel.addComponent(this.lblFromGarmentDispenser, 3, 1);
    this.mainPanel.addComponent(this.cmbFromGD, 3, 2, 1, 1);
    this.mainPanel.addComponent(this.lblToGarmentDispenser, 3, 3, 1, 1);
    this.mainPanel.addComponent(this.cmbToGD, 3, 4, 1, 1);
    this.mainPanel.addAnchoredComponent(this.cbAllGD, 3, 5, 1, 1, 13);
    this.mainPanel.addComponent(this.cbExportFixedInfo, 4, 2, 4, 1);
    
    this.mainPanel.addComponent(this.cbExportWearers, 5, 2, 4, 1);
    this.mainPanel.addComponent(this.cbExportGarments, 6, 2, 4, 1);
    
    this.mainPanel.addAnchoredComponent(this.cbIncludeAssignedGarments, 7, 2, 3, 1, 10);
    
    this.mainPanel.addComponent(this.lblFromLastIssueDate, 8, 1);
    this.mainPanel.addComponent(this.dfFromLastIssueDate, 8, 2, 1, 1);
    this.mainPanel.addComponent(this.lblToLastIssueDate, 8, 3, 1, 1);
    this.mainPanel.addComponent(this.dfToLastIssueDate, 8, 4, 1, 1);
    this.mainPanel.addAnchoredComponent(this.cbAllDates, 8, 5, 1, 1, 13);
    
    this.mainPanel.addComponent(this.cbAllExistingMutationAsExpSend, 9, 2, 4, 1);
    
    // Each default is set and then passed through actionPerformed so the dependent fields follow
    // it. Checking all dispensers disables and clears both combo boxes, and checking all dates
    // disables and clears both dates.
    this.cbAllGD.setSelected(true);
    actionPerformed(new ActionEvent(this.cbAllGD, 0, ""));
    this.cbAllDates.setSelected(true);
    actionPerformed(new ActionEvent(this.cbAllDates, 0, ""));
    this.cbExportWearers.setSelected(true);
    this.cbExportGarments.setSelected(true);
    // Replaying the export-garments event enables the all-dates box and both enables and checks
    // the include-assigned box.
    this.cbIncludeAssignedGarments.setEnabled(this.cbExportGarments.isSelected());
    actionPerformed(new ActionEvent(this.cbExportGarments, 0, ""));
  }
  
  @Override
  public boolean actionOk()
  {
    // For codes 2 and up, any of the three export options is enough. For lower codes, fixed info
    // does not count, and wearers or garments must be checked.
    if (this.selectedInterface >= 2)
    {
      if ((!this.cbExportWearers.isSelected()) && (!this.cbExportGarments.isSelected()) && (!this.cbExportFixedInfo.isSelected()))
      {
        JOptionPane.showMessageDialog(this, this.res.getString("msgPlease_select_Export1"));
        return false;
      }
    }
    else if ((!this.cbExportWearers.isSelected()) && (!this.cbExportGarments.isSelected()))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgPlease_select_Export"));
      return false;
    }
    // Range fields are checked only while enabled, so a checked all-dispensers or all-dates box
    // skips these checks. The first missing value shows its message and returns false.
    if ((this.cmbFromGD.isEnabled()) && (!this.cmbFromGD.isFilled()))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgFrom_garment"));
      return false;
    }
    if ((this.cmbToGD.isEnabled()) && (!this.cmbToGD.isFilled()))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgTo_garment_dispenser"));
      return false;
    }
    if ((this.dfFromLastIssueDate.isEnabled()) && (!this.dfFromLastIssueDate.isFilled()))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgFrom_last_issue_date"));
      return false;
    }
    if ((this.dfToLastIssueDate.isEnabled()) && (!this.dfToLastIssueDate.isFilled()))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgTo_last_issue_date"));
      return false;
    }
    try
    {
      // Constructing MyThread opens the progress dialog and may throw RemoteException, which is
      // logged and makes this return false. Otherwise true is returned at once while the upload
      // keeps running.
      new MyThread().start();
      return true;
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex, this.res.getString("msgError"));
    }
    return false;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.cbAllGD)
    {
      if (this.cbAllGD.isSelected())
      {
        this.cmbFromGD.setEnabled(false);
        this.cmbFromGD.setSelectedItem(null);
        this.cmbToGD.setEnabled(false);
        this.cmbToGD.setSelectedItem(null);
      }
      else
      {
        // Unchecking all dispensers reloads both lists for the customer and preselects the first
        // entry as the lower bound and the last as the upper, so the default range spans the whole
        // list.
        this.cmbFromGD.refresh(this.customer.getID());
        this.cmbFromGD.setSelectedIndex(0);
        this.cmbFromGD.setEnabled(true);
        this.cmbToGD.refresh(this.customer.getID());
        this.cmbToGD.setSelectedIndex(this.cmbToGD.getItemCount() - 1);
        this.cmbToGD.setEnabled(true);
      }
    }
    if (e.getSource() == this.cbExportGarments)
    {
      if (this.cbExportGarments.isSelected())
      {
        this.cbAllDates.setEnabled(true);
      }
      else
      {
        // When garments are not exported, all dates is forced on and disabled and both dates are
        // cleared, so both dates reach doGenerate empty.
        this.cbAllDates.setEnabled(false);
        this.cbAllDates.setSelected(true);
        this.dfFromLastIssueDate.setEnabled(false);
        this.dfFromLastIssueDate.setDate(null);
        this.dfToLastIssueDate.setEnabled(false);
        this.dfToLastIssueDate.setDate(null);
      }
      // Include-assigned follows export-garments in both enabled state and selection, so checking
      // garments again also checks it again.
      this.cbIncludeAssignedGarments.setEnabled(this.cbExportGarments.isSelected());
      this.cbIncludeAssignedGarments.setSelected(this.cbExportGarments.isSelected());
    }
    if (e.getSource() == this.cbAllDates) {
      if (this.cbAllDates.isSelected())
      {
        this.dfFromLastIssueDate.setEnabled(false);
        this.dfFromLastIssueDate.setDate(null);
        this.dfToLastIssueDate.setEnabled(false);
        this.dfToLastIssueDate.setDate(null);
      }
      else
      {
        this.dfFromLastIssueDate.setEnabled(true);
        // Unchecking all dates prefills the range from the customer's active date up to the
        // current day.
        this.dfFromLastIssueDate.setDate(this.customer.getDateActive());
        this.dfToLastIssueDate.setEnabled(true);
        this.dfToLastIssueDate.setDate(new Date(System.currentTimeMillis()));
      }
    }
  }
  
  private void doGenerate()
    throws Exception
  {
    // Without a selection the whole code range is used
    String minGDCode = " ";
    if (this.cmbFromGD.getSelectedItem() != null) {
      // Each bound falls back on its own, so a selected lower dispenser with no upper one runs
      // from its code up to "ZZZZZZ".
      minGDCode = ((GarmentDispenser)this.cmbFromGD.getSelectedItem()).getCode();
    }
    String maxGDCode = "ZZZZZZ";
    if (this.cmbToGD.getSelectedItem() != null) {
      maxGDCode = ((GarmentDispenser)this.cmbToGD.getSelectedItem()).getCode();
    }
    // Runs on MyThread, not the event thread; progress reaches the dialog through the callback
    // object set up in MyThread's constructor. Cleared date fields are passed through
    // fromDateToLong like filled ones.
    ProxyAppServer.getInstance().getGarmentMgr().initialUpload(this.progressDlg.getCallbackObject(), this.customer.getID(), minGDCode, maxGDCode, ABSUtil.fromDateToLong(this.dfFromLastIssueDate.getSQLDate()), ABSUtil.fromDateToLong(this.dfToLastIssueDate.getSQLDate()), this.cbExportWearers.isSelected(), this.cbExportGarments.isSelected(), this.cbExportFixedInfo.isSelected(), this.selectedInterface, this.cbAllExistingMutationAsExpSend.isSelected(), this.cbIncludeAssignedGarments.isSelected());
  }
  
  /**
   * Background worker for the upload. Its constructor runs on the caller's thread and must
   * complete before start, because it assigns the progressDlg that doGenerate reads.
   */
  private class MyThread
    extends Thread
    implements ABSProcessListener
  {
    MyThread()
      throws RemoteException
    {
      // The progress dialog is sized 600 by 300 and shown before the upload starts, and this
      // thread registers itself as its process listener.
      InitialUploadDialog.this.progressDlg = new JGenerationProgress(InitialUploadDialog.this.res.getString("titleInitial_Upload_for"), false, true, true);
      InitialUploadDialog.this.progressDlg.setSize(600, 300);
      InitialUploadDialog.this.progressDlg.setVisible(true);
      InitialUploadDialog.this.progressDlg.addABSProcessListener(this);
      // The callback object is named by this thread's hash code as a string, and the callback
      // thread started below is built with both it and the progress dialog.
      CallbackObject callbackObj = new CallbackObject("" + hashCode());
      InitialUploadDialog.this.progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(InitialUploadDialog.this.progressDlg, callbackObj);
      callbackThread.start();
    }
    
    @Override
    public void run()
    {
      // A cancelled process is ignored here with no error message and no dispose of the progress
      // dialog. Any other failure closes the progress dialog and shows an error dialog.
      try
      {
        InitialUploadDialog.this.doGenerate();
      }
      catch (ProcessCancelledException e) {}catch (Exception ex)
      {
        InitialUploadDialog.this.progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, InitialUploadDialog.this.res.getString("msgFailed_to_upload"));
      }
    }
    
    /**
     * Listener callbacks from the progress dialog; nothing is done on start or finish.
     */
    @Override
    public void processFinished() {}
    
    @Override
    public void processStarted() {}
  }
}
