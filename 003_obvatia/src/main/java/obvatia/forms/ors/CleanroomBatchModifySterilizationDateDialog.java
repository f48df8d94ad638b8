/*
 * Asks for a new sterilization date for one cleanroom batch and sends it to the ORS manager on a
 * background thread. actionOk first checks that a date is set and does not lie before today.
 * MyThread's constructor then opens a progress dialog, attaches the caller's process listener and
 * starts a CallbackThread on a new callback object; run passes that object, the date as a long and
 * the batch ID to the server. Errors while building the thread are shown by actionOk and keep the
 * dialog open; errors in run close the progress dialog.
 */
package obvatia.forms.ors;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CleanroomBatchModifySterilizationDateDialog
    extends ABSSelectionDialog
{

  /**
   * Transient, so it is not serialized with the dialog; initializeMainPanel loads it from the
   * CleanRoomBatchStatusControl bundle.
   */
  private transient ABSResourceBundle res;

  private JLabel lblSterilizationDate;
  private JABSDateField dfSterilizationDate;
  private JABSRedisplayDate txtSterilizationDate;
  
  private ABSProcessListener progressListener;
  /**
   * The batch to update, handed to MyThread when OK is pressed.
   */
  private long cleanroomBatchID;
  
  public CleanroomBatchModifySterilizationDateDialog(
                                         Frame parentFrame, 
                                         ABSProcessListener progressListener, 
                                         long cleanroomBatchID)
  {
    super(parentFrame);
    this.progressListener = progressListener;
    this.cleanroomBatchID = cleanroomBatchID;
    setTitle(res.getString("titleModifySterilizationDate"));
    pack();
  }

  @Override
  public void initializeMainPanel() 
      throws Exception 
  {
    res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
    mainPanel = new ABSGridBagPanel(new Insets(4, 2, 2, 2));

    lblSterilizationDate = new JLabel();
    lblSterilizationDate.setText(res.getString("lblSterilizationDate"));
    dfSterilizationDate = new JABSDateField(null);
    txtSterilizationDate = new JABSRedisplayDate(0);
    txtSterilizationDate.setRedisplayFor(dfSterilizationDate);

    // Label, date field and redisplay field share row 1 in columns 1 to 3.
    int row = 1;
    mainPanel.addComponent(lblSterilizationDate, row, 1);    
    mainPanel.addComponent(dfSterilizationDate, row, 2, 1, 1);
    mainPanel.addComponent(txtSterilizationDate, row, 3, 1, 1);
  }


  /**
   * Returns true only for a non-null date on or after today; otherwise it shows an error and
   * returns false. Any exception is reported and also gives false.
   */
  private boolean validateSterilizationDate()
  {
    try
    {     
      Date sysdate = new Date(System.currentTimeMillis());
      java.sql.Date sterilizationDate = dfSterilizationDate.getSQLDate();
      
      if (sterilizationDate == null)
      {
          JOptionPane.showMessageDialog(this, 
              res.getString("msgSterilizationDateNotNull"),
              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
      }
      
      // the new date must not lie before today
      long result = ABSUtil.compareSQLDates(sterilizationDate, sysdate);      
      // A non-negative comparison accepts the date, so today itself is allowed.
      if (result >= 0) return true;

      JOptionPane.showMessageDialog(this, 
          res.getString("msgSterilizationDateGreaterOrEqual"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    } catch(Exception ex) 
    {
      ExceptionHandler.handle(ex);
    }
    return false;
  }

  @Override
  public boolean actionOk()
  {
    if (!validateSterilizationDate()) return false;

    try {
      // start only launches the thread, so the dialog returns true before the server update has
      // finished.
      new MyThread(dfSterilizationDate.getSQLDate(), cleanroomBatchID).start(); 
    } catch (Exception e)
    {
        ExceptionHandler.handleWithDialog(e, e.getMessage());
        return false;
    }
    return true;
  }

  /**
   * Inner class so it can reach the outer dialog's progressListener; its constructor runs on the
   * caller's thread and sets up the progress UI before start.
   */
  private class MyThread extends Thread {
      private ABSResourceBundle res = 
          ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
      private java.sql.Date newSterilizationDate;
      private long cleanroomBatchID;
      private JGenerationProgress progressDlg;
      
      MyThread(java.sql.Date newSterilizationDate, long cleanroomBatchID) 
              throws RemoteException
      {
          this.newSterilizationDate = newSterilizationDate;
          this.cleanroomBatchID = cleanroomBatchID;          
          progressDlg = new JGenerationProgress(res.getString(
              "titleModifySterilizationDate"));
          progressDlg.setSize(600, 300);
          progressDlg.setVisible(true);
          progressDlg.addABSProcessListener(progressListener);
          
          // The callback object is keyed by this thread's hash code and shared by the progress
          // dialog and the CallbackThread.
          CallbackObject callbackObj = new CallbackObject("" + hashCode());
          progressDlg.setCallbackObject(callbackObj);
          // Started in the constructor, so it is already running when run hands the callback
          // object to the server.
          CallbackThread callbackThread = new CallbackThread(progressDlg,
                  callbackObj);      
          callbackThread.start();      
      }
      
      @Override
      public void run() {
          try {
              ProxyAppServer.getInstance().getOrsMgr().
                      updateSterilizationDateForBatch(
                      progressDlg.getCallbackObject(),
                      ABSUtil.fromDateToLong(newSterilizationDate),
                      cleanroomBatchID);
          } catch (Exception ex) {
              // On failure the progress dialog is closed before the error is shown; on success it
              // is left open here.
              progressDlg.dispose();
              ExceptionHandler.handleWithDialog(ex, 
                      res.getString("msgModifySterilizationDateError"));
          }
      }      

  }
       
}
