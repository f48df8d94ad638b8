/*
 * Exports one customer's invoices for a date interval, but only when the current plant has the
 * EXPORTAVENANCE module, which is checked once in initializeMainPanel. actionOk checks the module
 * flag, the customer and the dates in that order and then starts a worker thread. On the calling
 * thread, that thread's constructor opens a progress dialog and starts a CallbackThread that feeds
 * it. run makes the remote export call and closes the dialog on cancel or error.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportInvoicesToAvenanceForm extends ABSSelectionDialog {


	ABSResourceBundle res;

	//Panel Controls
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	//"Date"
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	private JGenerationProgress progressDlg;

	/**
	 * Set only in initializeMainPanel; it is false unless the module check succeeded and returned
	 * true.
	 */
	private boolean useModuleAvenance;


	public ExportInvoicesToAvenanceForm(java.awt.Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must have run before this
		// line or the lookup fails on null.
		this.setTitle(res.getString("titleExportInvoicesToAvenance"));
	}


	/**
	* Initialisation of the fields after creating the form
	**/
	private void fillDefaults(){
	}



	/**
	* Initialization of the panel used in this form.
	**/
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ExportInvoicesToAvenance_Res");

		useModuleAvenance = false;
		
		try 
		{
			// The module is looked up by the current plant's code; any error reports the exception
			// and leaves the flag false, so actionOk will refuse to export.
			useModuleAvenance = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"EXPORTAVENANCE");
		}
		catch (Exception ex) 
		{

		      	ExceptionHandler.handle(ex);
			useModuleAvenance = false;
		}

		//1
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setNotNull(true);
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfCustomer.setFilterForActive(true);
		srfCustomer.setFilterForMasterAccount(true);

		//2
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);


		mainPanel = new ABSGridBagPanel();

		//1
		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addComponent(srfCustomer, 1, 2, 3, 1);

		//2 Date Intervall
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
		mainPanel.addComponent(lblToDate, 2, 3);
		mainPanel.addComponent(dfToDate, 2, 4, 1, 1);


		fillDefaults();
	}



	public boolean actionOk(){
		Date fromDate,toDate;
		
		// The module check comes first, so without the module no field is checked.
		if (!useModuleAvenance) {
			JOptionPane.showMessageDialog(this, res.getString("msgCannotExport"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (srfCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		long customerNo = srfCustomer.getSelectedCustomer().getNumber();
		// The customer's ID, not its number, is what the export call finally receives.
		long masterAccntID = srfCustomer.getSelectedCustomer().getID();

		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		fromDate = dfFromDate.getSQLDate();
		toDate = dfToDate.getSQLDate();

		// Equal dates pass; only a From date later than the To date is rejected.
		if (fromDate.compareTo(toDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try{

			// Returns true once the thread has started; progress and errors are then handled by
			// the thread and the progress dialog.
			new MyThread(customerNo, masterAccntID, fromDate, toDate).start();
			return true;
		}
		catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
	}


	/**
	 * Daemon worker that runs the export while a progress dialog reports on it through a callback
	 * object.
	 */
	private class MyThread extends Thread {

		long masterAccntID;
		Date fromDate,toDate;

		MyThread(long customerNo, long masterAccntID, Date fromDate,Date toDate) throws java.rmi.RemoteException{
			super();
			this.setDaemon(true);
			this.masterAccntID = masterAccntID;
			this.fromDate = fromDate;
			this.toDate = toDate;

			// This constructor runs on the thread that calls actionOk, so the progress dialog is
			// visible before run starts.
			progressDlg = new JGenerationProgress(res.getString("titleProcess"),false,true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			
			// The callback object is named after this thread's hash code; the CallbackThread links
			// it to progressDlg, and the same object is passed to the server in run.
			CallbackObject callbackObj = new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run(){
			try{
				ProxyAppServer.getInstance().getBillingMgr().exportInvoicesToAvenance(progressDlg.getCallbackObject(),masterAccntID,ABSUtil.fromDateToLong(fromDate), ABSUtil.fromDateToLong(toDate));

			} catch(ProcessCancelledException pce) {
				try{
					progressDlg.endProcess();
				} catch (Exception e) {
					progressDlg.dispose();
				}
			} catch (Exception ex) {
				// Any other failure closes the progress dialog before the error dialog is shown.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgExportErr"));
			}
		}
	}
}
