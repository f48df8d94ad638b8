/*
 * Collects a from/to date range and, on OK, runs the stock transaction export on the application
 * server in a background thread with a progress window. Both date fields start at today and report
 * changes to propertyChange, which keeps OK enabled only while both are filled. actionOk checks
 * the order of the dates before starting MyThread.
 */
package obvatia.forms.garment;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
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

public class ExportStockTransactionsForm extends ABSSelectionDialog implements PropertyChangeListener {
	ABSResourceBundle res; 

	JLabel lblFromDate ;
	JLabel lblToDate;
	JABSDateField txtFromDate ; 
	JABSDateField txtToDate ;
	
	public ExportStockTransactionsForm(Frame frame) {
		super(frame);
		// res is assigned only in initializeMainPanel, so that method must already have run for
		// this lookup to work.
		setTitle(res.getString("titleExportStockTransaction"));
	}

	public void initializeMainPanel() {
		res=ABSResourceBundle.getBundle("ExportStockTransactions_Res");
		lblFromDate=new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		txtFromDate=new JABSDateField();
		txtFromDate.setDate(new Date(System.currentTimeMillis()));
		txtFromDate.addPropertyChangeListener(this);
		lblToDate=new JLabel();
		lblToDate.setText(res.getString("lblToDate"));
		txtToDate=new JABSDateField();
		txtToDate.setDate(new Date(System.currentTimeMillis()));
		txtToDate.addPropertyChangeListener(this);
		mainPanel=new ABSGridBagPanel();
		mainPanel.addComponent(lblFromDate, 1, 1);
		mainPanel.addComponent(txtFromDate, 1, 2);
		mainPanel.addComponent(lblToDate, 1, 3);
		mainPanel.addComponent(txtToDate, 1, 4);
		
	}

	public boolean actionOk() {
		// A positive result means the from date is later than the to date, for example from the
		// 10th to the 5th, which is rejected.
		if(ABSUtil.compareSQLDates(txtFromDate.getSQLDate(), txtToDate.getSQLDate())>0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgFromDateBigger"));
			return false;
		}
		
		try{
			// Returns true as soon as the thread starts, before the export has finished.
			new MyThread(txtFromDate.getSQLDate(),txtToDate.getSQLDate()).start();
		}catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
		
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Date fields can report changes before the OK button exists, so those events are ignored.
		if (btnOk == null)
			return;
		btnOk.setEnabled(false);
		if (txtFromDate.isFilled() && txtToDate.isFilled()) 
			btnOk.setEnabled(true);
	}

	
	protected class MyThread extends Thread
	{
		Date minDate;
		Date maxDate;
		JGenerationProgress progress;
		
		MyThread(Date minDate,Date maxDate) throws RemoteException
		{
			// As a daemon, a running export does not keep the JVM alive on exit.
			setDaemon(true);
			this.minDate=minDate;
			this.maxDate=maxDate;
			progress = new JGenerationProgress(res.getString("titleExportStockTransaction"), true, true, true);
			// The callback object is keyed by this thread's hash code, and its listener thread
			// starts here so it is already running when run hands the callback object to the
			// server.
			CallbackObject callbackObj = new CallbackObject(hashCode()+"");
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}
		
		public void run()
		{
			try {
				// Dates are sent as longs, and any server failure goes to ExceptionHandler instead
				// of ending the thread with an exception.
				ProxyAppServer.getInstance().getGarmentMgr().exportStockTransactions(progress.getCallbackObject(),ABSUtil.fromDateToLong(minDate),ABSUtil.fromDateToLong(maxDate));
			}catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

}
