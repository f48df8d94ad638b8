/*
 * Collects which weighing tickets to clean up (soil and/or clean, one or more statuses, and a
 * cutoff date) and runs the cleanup on the application server in a background thread. Every
 * checkbox and the date field report property changes to propertyChange, which enables OK only
 * when each of the three groups has a value. actionOk checks the same three rules again with error
 * messages. It then starts MyThread, which passes the choices, the date as a long and a progress
 * callback to the server.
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CleanUpWeighingTicketForm extends ABSSelectionDialog implements PropertyChangeListener
{
    /**
     * Set in initializeMainPanel and used by the constructor right after super, so it must be
     * loaded by then.
     */
    ABSResourceBundle res;

    JLabel lblSoilClean;
    JABSCheckBox cbSoil;
    JABSCheckBox cbClean;
    JABSCheckBox cbProcessed;
    JABSCheckBox cbInProgress;
    JABSCheckBox cbCancelled;
    JLabel lblStatus;
    JLabel lblTillDate;
    JABSDateField dfDate;
    JABSRedisplayDate txtRedisplayDate;

    public CleanUpWeighingTicketForm(Frame frame)
    {
        super(frame);
        setTitle(res.getString("titleClean_Up_Weighing"));
        // Clears the date so the user has to choose one before OK can be enabled.
        dfDate.setDate(null);
    }

    @Override
	public void initializeMainPanel()
    {
        res=ABSResourceBundle.getBundle("CleanUpWeighingTicket_Res");
        lblSoilClean = new JLabel();
        lblSoilClean.setText(res.getString("lblSoilClean_Text"));
        cbSoil = new JABSCheckBox();
        cbSoil.setText(res.getString("cbSoil_Text"));
        // The form itself listens to every checkbox and to the date field; any property change
        // triggers the OK recheck.
        cbSoil.addPropertyChangeListener(this);
        cbClean = new JABSCheckBox();
        cbClean.setText(res.getString("cbClean_Text"));
        cbClean.addPropertyChangeListener(this);
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        cbProcessed = new JABSCheckBox();
        cbProcessed.setText(res.getString("cbProcessed_Text"));
        cbProcessed.addPropertyChangeListener(this);
        cbInProgress = new JABSCheckBox();
        cbInProgress.setText(res.getString("cbInProgress_Text"));
        cbInProgress.addPropertyChangeListener(this);
        cbCancelled = new JABSCheckBox();
        cbCancelled.setText(res.getString("cbCancelled_Text"));
        cbCancelled.addPropertyChangeListener(this);

        lblTillDate = new JLabel();
        lblTillDate.setText(res.getString("lblTillDate_Text"));
        dfDate = new JABSDateField();
        dfDate.addPropertyChangeListener(this);
        txtRedisplayDate = new JABSRedisplayDate();
        txtRedisplayDate.setRedisplayFor(dfDate);

        mainPanel=new ABSGridBagPanel();

        mainPanel.addComponent(lblSoilClean, 1, 1);
        mainPanel.addComponent(cbSoil, 1, 2, 2, 1);
        mainPanel.addComponent(cbClean, 2, 2, 2, 1);

        mainPanel.addComponent(lblStatus, 3, 1);
        mainPanel.addComponent(cbProcessed, 3, 2, 2, 1);
        mainPanel.addComponent(cbInProgress, 4, 2, 2, 1);
        mainPanel.addComponent(cbCancelled, 5, 2, 2, 1);

        mainPanel.addComponent(lblTillDate, 6, 1);
        // Each group takes its own rows with its label in column 1; row 6 holds the date field and
        // its redisplay.
        mainPanel.addComponent(dfDate, 6, 2, 1, 1);
        mainPanel.addComponent(txtRedisplayDate, 6, 3, 1, 1);

    }

    @Override
	public void propertyChange(PropertyChangeEvent evt)
    {
        // Changes can be reported while btnOk is still null; those are ignored.
        if(btnOk==null) return;

        // Starts enabled, then switches off for each empty group: soil/clean, status, date.
        // Example: Soil, Processed and a date give enabled; unticking Processed with no other
        // status ticked disables it.
        btnOk.setEnabled(true);
        if((cbSoil.isSelected() || cbClean.isSelected())==false)
            btnOk.setEnabled(false);
        if((cbProcessed.isSelected() || cbInProgress.isSelected() || cbCancelled.isSelected())==false)
            btnOk.setEnabled(false);
        if(dfDate.getSQLDate()==null)
            btnOk.setEnabled(false);

    }

    @Override
	public boolean actionOk()
    {
        // Repeats the checks in the order soil/clean, date, status; the first one that fails shows
        // its message and returns false without starting the thread.
        boolean soil = cbSoil.isSelected();
        boolean clean = cbClean.isSelected();
        if(!soil && !clean)
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgYou_should_select"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(dfDate.getSQLDate()==null)
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgYou_should_select_a"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        boolean processed = cbProcessed.isSelected();
        boolean inProgress = cbInProgress.isSelected();
        boolean cancelled = cbCancelled.isSelected();
        if(!processed && !inProgress && !cancelled)
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgYou_should_select_a1"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Read once here; run only sees this captured value.
        Date date = dfDate.getSQLDate();

        try
        {
            // OK is off only while the thread is created and started; finally turns it back on
            // whether that worked or threw.
            btnOk.setEnabled(false);
            MyThread thr = new MyThread(
                    soil, clean,
                    processed, inProgress, cancelled,
                    date);
            thr.start();
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
        finally
        {
            btnOk.setEnabled(true);
        }

        // Returns once the thread has started, not when the cleanup ends.
        return true;

    }

    /**
     * Makes the server call off the event thread. The constructor builds the progress window on
     * the caller's thread and links it to a CallbackObject named by this thread's hash code, the
     * same object run hands to the server.
     */
    private class MyThread extends Thread
    {
        boolean soil, clean, processed, inProgress, cancelled;
        Date date;
        JGenerationProgress progress;

        MyThread(
                boolean soil, boolean clean,
                boolean processed, boolean inProgress, boolean cancelled,
                Date date) throws RemoteException
        {
            super();
            // Daemon, so this thread alone does not keep the JVM running.
            this.setDaemon(true);

            this.soil = soil;
            this.clean = clean;
            this.processed = processed;
            this.inProgress = inProgress;
            this.cancelled = cancelled;
            this.date = date;

            progress=new JGenerationProgress(CleanUpWeighingTicketForm.this.res.getString("titleClean_Up_Weighing"));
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
                ProxyAppServer.getInstance().getDeliveryMgr().cleanUpWeighingTickets(progress.getCallbackObject(),
                        soil, clean, processed, inProgress, cancelled, ABSUtil.fromDateToLong(date));
            }
            catch(Exception ex)
            {
                // Server failures go to the generic handler with no specific message.
                ExceptionHandler.handle(ex);
            }
       }

    }



}
