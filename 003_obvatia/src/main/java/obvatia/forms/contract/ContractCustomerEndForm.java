/*
 * Collects an end date for one customer's participation in a contract, checks it against the
 * contract's dates, and hands the termination to the application server on a background thread.
 * The constructors store the ContractCustomer and the owning table panel, then copy contract and
 * customer into read-only fields. Those fields are created by jbInitComponents, which
 * initializeMainPanel calls, so they must already exist when mapObjectToScreen runs. After the
 * server call returns, the worker thread reloads the parent table restricted to the same contract.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ContractCustomerEndForm extends ABSSelectionDialog
{
	/**
	 * Loaded in jbInitComponents; actionOk and the worker thread read their messages from it, so
	 * it must be set before either of them runs.
	 */
	private ABSResourceBundle res;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;
	private JLabel lblPutEndDateToAllComponents;
	private JLabel lblPurchaseOrders;
	private JLabel lblPriceListsPerCustomer;

	private ContractCustomer contractCustomer;
	private JABSTablePanel parentTable;


	/**
	 * Leaves contractCustomer and parentTable null, so mapObjectToScreen returns without filling
	 * any field.
	 */
	public ContractCustomerEndForm(Frame frame)
	{
		this(frame, null, null);
	}

	public ContractCustomerEndForm(JABSTablePanel parentTable, ContractCustomer contractCustomer)
	{
		this(MainFrame.getInstance(), parentTable, contractCustomer);
	}


	public ContractCustomerEndForm(Frame frame, JABSTablePanel parentTable, ContractCustomer contractCustomer)
	{
		super(frame, true);
		this.contractCustomer = contractCustomer;
		this.parentTable = parentTable;
		// A null ContractCustomer is tolerated here: the fields simply stay empty.
		mapObjectToScreen(this.contractCustomer);
	}



	/**
	 * Builds labels and fields only; their placement on the grid happens in initializeMainPanel.
	 */
	protected void jbInitComponents()
	{
		res = ABSResourceBundle.getBundle("ContractCustomerEnd_Res");
		this.setTitle(res.getString("titleContractCustomerEnd"));

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		// The end date is mandatory, and actionOk reads it without an empty check of its own.
		dfEndDate.setNotNull(true);
		lblEndDate.setLabelFor(dfEndDate);

		// This label and the two after it are text shown beneath the date field and take no input.
		lblPutEndDateToAllComponents = new JLabel();
		lblPutEndDateToAllComponents.setText(res.getString("lblPutEndDateToAllComponents"));

		lblPurchaseOrders = new JLabel();
		lblPurchaseOrders.setText(res.getString("lblPurchaseOrders"));

		lblPriceListsPerCustomer = new JLabel();
		lblPriceListsPerCustomer.setText(res.getString("lblPriceListsPerCustomer"));
	}

	protected void mapObjectToScreen(ContractCustomer contractCustomer)
	{
		if(contractCustomer==null)
		{
			return;
		}

		Contract contract=contractCustomer.getContract();
		txtContract.setText(contract.getCode(), contract.getDescription());

		// The customer is optional, but the contract is read without a null check, so any
		// ContractCustomer that reaches this point must carry one.
		if(contractCustomer.getCustomer()!=null)
		{
			txtCustomer.setText(contractCustomer.getCustomer().getNumber() + "",
								contractCustomer.getCustomer().getName());
		}
	}


	/**
	 * Shows an error and returns false when the date is out of range. Otherwise it starts the
	 * termination and returns true, even when creating the worker failed, because that exception
	 * is only reported.
	 */
	public boolean actionOk()
	{
		// Rejects an end date before the customer's start date. It also rejects one after the
		// contract's end date when the contract's termination date differs from the system maximum
		// date. Example: with a start on day 10, an end on day 9 fails; with an open-ended
		// contract, any end on or after day 10 passes.
		if(ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contractCustomer.getStartDateCustomerContract())<0 ||
		   (ABSUtil.compareSQLDates(contractCustomer.getContract().getTerminationDate(), ABSUtil.getABSMaxDate())!=0 && 
			ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contractCustomer.getContract().getEndDate())>0)
		)
		{
			JOptionPane.showMessageDialog(null,
				res.getString("msgEndDate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			try
			{
				// The thread constructor opens the progress dialog on the calling thread before
				// start() runs the server call.
				new ContractCustomerEndThread(contractCustomer, ABSUtil.fromDateToLong(dfEndDate.getSQLDate())).start();
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
			return true;
		}
	}

	public void initializeMainPanel() throws Exception
	{
		jbInitComponents();
		// line advances only after each row's field, so a label and its field share a row; the
		// last three labels land on rows 4, 5 and 6 of column 2.
		int line = 1;
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblContract,line,1);
		mainPanel.addComponent(txtContract,line++,2,5,1);

		mainPanel.addComponent(lblCustomer,line,1);
		mainPanel.addComponent(txtCustomer,line++,2,5,1);

		mainPanel.addComponent(lblEndDate,line,1);
		mainPanel.addComponent(dfEndDate,line++,2);

		mainPanel.addComponent(lblPutEndDateToAllComponents,line++,2);
		mainPanel.addComponent(lblPurchaseOrders,line++,2);
		mainPanel.addComponent(lblPriceListsPerCustomer,line++,2);

		// Relabels the inherited OK button with the end-date action text.
		btnOk.setText(res.getString("btnPutEndDate"));
	}




	/**
	 * Runs the server call off the calling thread while a progress dialog receives updates through
	 * a callback; its listener methods are empty, so process events trigger nothing here.
	 */
	private class ContractCustomerEndThread extends Thread implements ABSProcessListener
	{
		private ContractCustomer contractCustomer = null;
		private long dfEndDateLong = -1;
		JGenerationProgress progressDlg;

		ContractCustomerEndThread(ContractCustomer contractCustomer, long dfEndDateLong) throws RemoteException
		{
			// As a daemon, a termination still in progress does not keep the JVM alive on exit.
			setDaemon(true);
			this.contractCustomer = contractCustomer;
			this.dfEndDateLong = dfEndDateLong;
			progressDlg = new JGenerationProgress(res.getString("titleContractCustomerEnd"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);

			// The callback object is named after this thread's hash code, and CallbackThread
			// starts before run(), so it is live when the server call receives the same object.
			CallbackObject callbackObj = new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run()
		{
			try
			{
				ProxyAppServer.getInstance().getCustomerMgr().processEndCustomerContract(
					progressDlg.getCallbackObject(), contractCustomer, dfEndDateLong);
				// Reached only if the server call returned normally; any failure skips the reload
				// and is reported with the termination-failed message.
				parentTable.populate(getSelectionCriteriaForParentTable());
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
			}
		}

		public void processStarted()
		{
		}

		public void processFinished()
		{
		}
	}

	/**
	 * Takes the parent table's current criteria, or fresh ones when it has none, and adds a
	 * condition on this contract's ID so the reload shows that contract.
	 */
	private SelectionCriteria getSelectionCriteriaForParentTable()
	{
		SelectionCriteria sc = parentTable.getCurrentSelectionCriteria();
		if(sc == null)
		{
			sc = new SelectionCriteria();
		}
		sc.addCondition("contract", 1, Long.valueOf(
			contractCustomer.getContract().getID()), 9);
		return sc;
	}
}
