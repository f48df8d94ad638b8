/*
 * Adds a count date field to the inherited stock-count-sequence export dialog and, on OK, runs a
 * server-side export of stock count schedules for the chosen customer on a background thread.
 * actionOk checks the inherited customer selector and the new date, and turns the two schedule
 * combos into a code range. It then hands these values to MyThread, whose progress window is fed
 * through a callback object while the server call runs.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountSchedule;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportInfoToEasyMobiDikForm extends ExportCountSeqToHHTForm
{
	JLabel lblCountDate;
	JABSDateField dfCountDate;

	public ExportInfoToEasyMobiDikForm(Frame frame)
		{super(frame);}

	public void initializeMainPanel()
		{
		super.initializeMainPanel();

		lblCountDate = new JLabel();
		lblCountDate.setText(res.getString("lblCountDate"));

		dfCountDate = new JABSDateField();

		// Placed on row 4 of the panel that super.initializeMainPanel has already filled.
		mainPanel.addComponent(lblCountDate,4,1);
		mainPanel.addComponent(dfCountDate,4,2);
		}

	public boolean actionOk()
		{
		if (srfCustomer.getSelectedCustomer()==null)
			{
			JOptionPane.showMessageDialog(this
					,res.getString("msgYou_should_select_a")
					,res.getString("msgError")
					,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		else if (dfCountDate.getSQLDate()==null)
			{
			JOptionPane.showMessageDialog(this
					,res.getString("msgCountDate")
					,res.getString("msgError")
					,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		else
			{
			try
				{
				// These defaults cover the whole code range when a combo is empty: a space sorts
				// below letters and digits, and six Z characters act as the upper bound. For
				// example, selecting only A01 as the minimum gives the range A01..ZZZZZZ.
				String min = " ";
				String max = "ZZZZZZ";
				if (cmbMinStockCountSchedule.getSelectedItem()!=null)
					min = ((StockCountSchedule)(cmbMinStockCountSchedule.getSelectedItem())).getCode();
				if (cmbMaxStockCountSchedule.getSelectedItem()!=null)
					max = ((StockCountSchedule)(cmbMaxStockCountSchedule.getSelectedItem())).getCode();
				btnOk.setEnabled(false);
				new MyThread(srfCustomer.getSelectedCustomer().getID(),min,max,dfCountDate.getSQLDate()).start();
				}
			catch(Exception e)
				{
				ExceptionHandler.handle(e);
				return false;
				}
			finally
				{
				// Runs as soon as the thread has started, not when the export ends, so the form is
				// cleared and OK re-enabled while the server is still working. It also runs after
				// a failure.
				srfCustomer.setPersistentObject(null);
				cmbMinStockCountSchedule.setSelectedItem(null);
				cmbMaxStockCountSchedule.setSelectedItem(null);
				btnOk.setEnabled(true);
				}
			return true;
			}
		}

	protected class MyThread extends Thread
		{
		long custID;
		String min;
		String max;
		Date date;
		JGenerationProgress progress;

		/**
		 * Sets up progress reporting before run: a callback object named after this thread's hash
		 * code is attached to the progress window, and a CallbackThread is started to pass updates
		 * to it. A RemoteException here makes actionOk return false.
		 */
		MyThread(long customerID,String min,String max,Date date)throws RemoteException
			{
			setDaemon(true);
			custID = customerID;
			this.min = min;
			this.max = max;
			this.date = date;
			progress = new JGenerationProgress(res.getString("titleExportToEasyMobiDik"));
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
			}

		public void run()
			{
			try
				{
				// The date is sent as a long. Errors are handled only here, since actionOk has
				// already returned true.
				ProxyAppServer.getInstance().getStockCountingMgr().exportStockCountScheduleToEasyMobiDik
						(progress.getCallbackObject(),custID,min,max,ABSUtil.fromDateToLong(date));
				}
			catch(Exception ex)
				{ExceptionHandler.handle(ex);}
			}
	}
}
