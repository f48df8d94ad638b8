/*
 * Lets the user pick delivery-note statuses (processed, in progress, cancelled) and a delivery
 * date, then runs the cleanup on the application server in a background thread. The OK button
 * stays enabled only while a date and at least one status are set, because every checkbox and the
 * date listener call enableOKButton. On OK, actionOk asks the server whether two extra yes/no
 * questions apply and turns the user's answers into the deleteBulk and deleteBin flags. It then
 * hands all choices to MyThread, which reports progress through a callback object.
 */
package obvatia.forms.delivery;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CleanUpDeliveryNotesForm extends ABSSelectionDialog
{
    /**
     * Loaded in initializeMainPanel; the constructor and MyThread read it afterwards, so it must
     * be set before either of them runs.
     */
    ABSResourceBundle res;

    JLabel lblSelectForCleanUp;
    JABSCheckBox cbProcessed;
    JABSCheckBox cbInProgress;
    JABSCheckBox cbCancelled;
    JLabel lblDeliveryDate;
    JABSDateField dfDeliveryDate;
    JABSRedisplayDate txtRedisplayDeliveryDate;

    public CleanUpDeliveryNotesForm(Frame f)
    {
        super(f);
        // res and btnOk are used right after super(f), so the base constructor has to have built
        // the panel and the buttons by now; OK starts disabled because the date field begins
        // empty.
        setTitle(res.getString("titleClean_Up_Delivery"));
        btnOk.setEnabled(false);
    }

    @Override
	public boolean actionOk()
    {
        // A second guard besides enableOKButton: with no date there is no cutoff, so OK is
        // disabled again and false is returned without starting a thread.
        if (dfDeliveryDate.getSQLDate()==null)
        {
            btnOk.setEnabled(false);
            return false;
        }

        boolean deleteBulk=false;

        // The bulk question is only considered when processed or in-progress notes are selected;
        // with only cancelled ticked, neither server check is made and both flags stay false.
        if (cbProcessed.isSelected() || cbInProgress.isSelected())
        {
            try
            {
                // The server check called with 6 decides whether the bulk-delete question is
                // shown, and the date is sent as a long from ABSUtil.fromDateToLong. Answering No
                // leaves deleteBulk false, but the cleanup still runs.
                if (ProxyAppServer.getInstance().getDeliveryMgr().checkBeforeCleanUpDeliveryNotes(
                        6, cbProcessed.isSelected(), cbInProgress.isSelected(),
                        cbCancelled.isSelected(), ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate())))
                {
                    if(JOptionPane.YES_OPTION ==
                        JOptionPane.showConfirmDialog(this,
                            res.getString("msgQuestionDeleteBulk"),
                            res.getString("msgQuestion"),
                            JOptionPane.YES_NO_OPTION))
                    {
                        deleteBulk = true;
                    }

                }

            }
            catch (Exception ex)
            {
                // A failed check stops the whole action: no question is asked, no thread starts
                // and false is returned.
                ExceptionHandler.handleWithDialog(ex, "Can not delete delivery notes.");
                return false;
            } 
        }

        boolean deleteBin=false;
        if (cbProcessed.isSelected() || cbInProgress.isSelected())
        {
            try
            {
                // Same pattern with 7, this time gating the bin-delete question; the two checks
                // are independent, so the user may be asked twice.
                if (ProxyAppServer.getInstance().getDeliveryMgr().checkBeforeCleanUpDeliveryNotes(
                        7, cbProcessed.isSelected(), cbInProgress.isSelected(),
                        cbCancelled.isSelected(), ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate())))
                {
                    if(JOptionPane.YES_OPTION ==
                        JOptionPane.showConfirmDialog(this,
                            res.getString("msgQuestionDeleteBin"),
                            res.getString("msgQuestion"),
                            JOptionPane.YES_NO_OPTION))
                    {
                        deleteBin=true;
                    }

                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex, "Can not delete delivery notes.");
                return false;
            }
        }

        try
        {
            // The checkbox states are captured as booleans here, so ticking boxes later does not
            // change what the running cleanup receives.
            MyThread thr = new MyThread(cbProcessed.isSelected(), cbInProgress.isSelected(),
                    cbCancelled.isSelected(), dfDeliveryDate.getSQLDate(), deleteBulk, deleteBin);
            thr.start();
            // true is returned as soon as the thread starts; the cleanup's outcome shows up later
            // in the progress window or in an error dialog from run.
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }

    }

    @Override
	public void initializeMainPanel() throws Exception
    {
        // The bundle is loaded here, first, because every label and checkbox built below, and the
        // constructor after super, read their texts from it.
        res = ABSResourceBundle.getBundle("CleanUpDeliveryNotes_Res");

        lblSelectForCleanUp = new JLabel();
        lblSelectForCleanUp.setText(res.getString("lblSelectForCleanUp_Text"));
        cbProcessed = new JABSCheckBox();
        cbProcessed.setSelected(false);
        cbProcessed.setText(res.getString("cbProcessed_Text"));
        // Each checkbox and the date field re-evaluate the OK button whenever they change.
        cbProcessed.addActionListener(new java.awt.event.ActionListener()
        {

            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                enableOKButton();
            }
        });

        cbInProgress = new JABSCheckBox();
        cbInProgress.setSelected(false);
        cbInProgress.setText(res.getString("cbInProgress_Text"));
        cbInProgress.addActionListener(new java.awt.event.ActionListener()
        {

            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                enableOKButton();
            }
        });

        cbCancelled = new JABSCheckBox();
        cbCancelled.setSelected(false);
        cbCancelled.setText(res.getString("cbCancelled_Text"));
        cbCancelled.addActionListener(new java.awt.event.ActionListener()
        {

            @Override
			public void actionPerformed(java.awt.event.ActionEvent e)
            {
                enableOKButton();
            }
        });

        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        txtRedisplayDeliveryDate = new JABSRedisplayDate();
        txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
        // The date starts empty, which keeps OK disabled until the user picks one.
        dfDeliveryDate.setDate(null);

        dfDeliveryDate.addDateChangeListener(new DateChangeListener()
        {
            @Override
			public void dateChanged(DateChangeEvent e)
            {
                enableOKButton();
            }
        });
        mainPanel=new ABSGridBagPanel();

        // Rows 1 to 3 hold the checkboxes, each spanning two columns; row 4 holds the label, the
        // date field and its redisplay.
        mainPanel.addComponent(cbProcessed, 1, 2, 2, 1);
        mainPanel.addComponent(cbInProgress, 2, 2, 2, 1);
        mainPanel.addComponent(cbCancelled, 3, 2, 2, 1);
        mainPanel.addComponent(lblDeliveryDate, 4, 1);
        mainPanel.addComponent(dfDeliveryDate, 4, 2);
        mainPanel.addComponent(txtRedisplayDeliveryDate, 4, 3);

    }

    private void enableOKButton()
    {
        // Example: a date with only cancelled ticked enables OK; a date with no box ticked, or any
        // box with no date, disables it.
        if ((dfDeliveryDate.getSQLDate() != null) &&
            (cbProcessed.isSelected() || cbInProgress.isSelected() || cbCancelled.isSelected()))
        {
            btnOk.setEnabled(true);
        }
        else
        {
            btnOk.setEnabled(false);
        }
    }

     /**
      * Runs the server cleanup off the event thread. The constructor runs on the caller's thread,
      * builds the progress window and starts a CallbackThread bound to a CallbackObject named
      * after this thread's hash code; run hands that same object to the server.
      */
     private class MyThread extends Thread
    {
         boolean processed, inProgress, cancelled, deleteBulk, deleteBin;
         Date deliveryDate;
         JGenerationProgress progress;

        MyThread(boolean processed, boolean inProgress, boolean cancelled,
                Date deliveryDate, boolean deleteBulk, boolean deleteBin) throws RemoteException
        {
            super();
            // Daemon, so this thread alone does not keep the JVM alive.
            this.setDaemon(true);
            this.processed = processed;
            this.inProgress = inProgress;
            this.cancelled = cancelled;
            this.deliveryDate = deliveryDate;
            this.deleteBulk = deleteBulk;
            this.deleteBin = deleteBin;

            progress=new JGenerationProgress(CleanUpDeliveryNotesForm.this.res.getString("titleClean_Up_Delivery"),true,true,false,false);
            CallbackObject callbackObj=new CallbackObject(""+hashCode());
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread=new CallbackThread(progress, callbackObj);
            callbackThread.start();

        }

        @Override
		public void run()
        {
            try
            {
                ProxyAppServer.getInstance().getDeliveryMgr().cleanUpDeliveryNotes(
                        progress.getCallbackObject(),
                        processed, inProgress, cancelled,
                        ABSUtil.fromDateToLong(deliveryDate), deleteBulk, deleteBin);
            }
            catch (Exception ex)
            {
                // Errors from the server call are shown in a dialog with the msgCannotClean text.
                ExceptionHandler.handleWithDialog(ex,CleanUpDeliveryNotesForm.this.res.getString("msgCannotClean"));
            }
       }

    }

}
