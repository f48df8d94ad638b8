/*
 * Shows invoice tax export records and lets the user resend the selected invoices. getCollection
 * merges the table's criteria with the conditions of the parent JTaxExportStatusControl and loads
 * InvoiceHeaderTaxExport rows from the billing manager. A change of selection calls valueChanged,
 * which sets the resend button from the parent's selection value and the number of selected rows.
 * The resend action collects the IDs of the selected invoices and starts a daemon thread. That
 * thread shows a progress dialog, asks the billing manager to resend the invoices and refreshes
 * the grid when the dialog reports that the process has finished.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.HuTaxExportStatusColorCellRenderer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table panel for displaying the tax export status of invoices in the accompanying form.
 */
public class TaxExportStatusControlTable extends JABSTablePanel implements ListSelectionListener
{
	
	//Resend selected invoices
	private JABSButton btnResend;
	private ResendAction actionResend;
	
	/**
	 * getButtonsToolBarSpecial loads the bundle again if this field is still null when it runs.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("TaxExportStatusControl_Res");
	
	private ArrayList selectedRows;

	public TaxExportStatusControlTable(JABSPresentationObject parentDataEntryForm)
	{
		super(true, 96);
		setTitle(res.getString("titleTaxExportStatusControl"));
		setParentPresentationObject(parentDataEntryForm);
		adjustToolbarButtons(true);
	}

	@Override
	protected void configureTable()
	{
		table.getSelectionModel().addListSelectionListener(this);
		// multiple interval selection
		table.setSelectionMode(2);
		//by default sort by the first column
		table.addSortCriteria(0, false, false);
		
		//color renderer
		table.setCellRenderer(19, new HuTaxExportStatusColorCellRenderer());
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new TaxExportStatusControlTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		DefaultTableColumnModel tableModel = new DefaultTableColumnModel();

		tableModel.addColumn(new TableColumn(0));
		tableModel.addColumn(new TableColumn(1));
		tableModel.addColumn(new TableColumn(7));
		tableModel.addColumn(new TableColumn(2));
		tableModel.addColumn(new TableColumn(3));
		tableModel.addColumn(new TableColumn(4));
		tableModel.addColumn(new TableColumn(5));
		tableModel.addColumn(new TableColumn(6));
		return tableModel;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		if (getParentPresentationObject() instanceof JTaxExportStatusControl)
		{
			// A null from the parent stops the load: null is returned and no query is sent.
			SelectionCriteria additionalSC = ((JTaxExportStatusControl) getParentPresentationObject()).getConditions();
			if (additionalSC == null) {
				return null;
			}
			// Absent or empty table criteria are replaced by the parent's criteria; otherwise
			// concatWithSC combines the two.
			if (sc == null || sc.getConditions().isEmpty()) {
				sc = additionalSC;
			}else {
				sc = sc.concatWithSC(additionalSC);
			}
		}
		// With any other parent and no criteria, an empty SelectionCriteria is used for the query.
		if (sc == null)
			sc = new SelectionCriteria();
		return ProxyAppServer.getInstance().getBillingMgr()
				.genericGetAll(sc , InvoiceHeaderTaxExport.class);
	}

	@Override
	public void deleteRecord(long id)
	{

	}
	
	@Override
	protected ArrayList getButtonsToolBarSpecial()
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("TaxExportStatusControl_Res");
		ArrayList listToolBar = new ArrayList();
		
		btnResend = new JABSButton(true);
		btnResend.setText(res.getString("btnResend"));
		btnResend.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/Export.gif"));
		// The button starts enabled only when the access level is 0. After that,
		// refreshResendButton sets its state from the selection alone.
		btnResend.setEnabled(getAccessLevel() == 0);
		actionResend = new ResendAction();
		btnResend.addActionListener(actionResend);
		listToolBar.add(btnResend);
		
		return listToolBar;
	}
	
	public void refreshResendButton(int selection)
	{
		// Example: with two rows selected and a selection value of 1, the button is enabled. A
		// value of 2, or no selected rows, disables it. The null check covers calls made before
		// the toolbar buttons exist.
		int[] selected = table.getSelectedRows();
		
		if (btnResend != null)
			btnResend.setEnabled(selection != 2 && selected.length > 0);
	}
	
	protected class ResendAction extends AbstractAction
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			ArrayList<Long> invIDs = new ArrayList<Long>();
			
			int[] selected = getTable().getSelectedRows();
			for(int i=0; i < selected.length; i++)
			{
				long invoiceID;
				InvoiceHeaderTaxExport invoiceHeader;
				// Selected indices are view rows, so they are converted to model rows to get the
				// right invoice when the table is sorted.
				int row = getTable().convertViewRowToModelRow(selected[i]);
				invoiceHeader = (InvoiceHeaderTaxExport) getTableModel().getObjectAt(row);
				// Rows with no object are skipped, so the ID list can be shorter than the
				// selection.
				if(invoiceHeader != null)
				{
					invoiceID = invoiceHeader.getID();
					invIDs.add(invoiceID);
				}
			}
			
			try{
					// The thread constructor declares RemoteException, so creating the thread sits
					// inside the try.
					ReSendThread t = new ReSendThread(invIDs);
					t.start();
			}catch(Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			
		}
		
		//refresh only the table from this form
		private class ReSendThread extends Thread implements ABSProcessListener
		{
			ArrayList<Long> invIDs;
			JGenerationProgress progressDlg;


			ReSendThread (ArrayList<Long> invIDs) throws RemoteException
			{
				this.invIDs = invIDs;
				// A daemon thread, so a running resend does not keep the JVM alive.
				this.setDaemon(true);
				// For a null or empty ID list, no progress dialog or callback thread is created,
				// and run returns at once.
				if (invIDs == null || invIDs.isEmpty()) return;

				progressDlg = new JGenerationProgress(res.getString("titleResendInvoices"), false, true,true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				// The callback object, named after this thread's hash code, is shared by the
				// progress dialog and a CallbackThread. run passes the same object to
				// resendHuTaxInvoices.
				CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();

			}

			@Override
			public void run()
			{
				try
				{
					if (invIDs == null || invIDs.isEmpty()) return;

						ProxyAppServer.getInstance().getBillingMgr().resendHuTaxInvoices(progressDlg.getCallbackObject(), invIDs);


				}
				catch(Exception ex)
				{
					// A failure is only logged, with the resend-failed message; no dialog is
					// shown.
					ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_resend"));
				}
			}

			// refresh the table once the process has finished
			@Override
			public void processFinished()
			{
				// Called by the progress dialog, because the constructor registered this thread as
				// its process listener.
				refreshAfterReSend();
			}

			@Override
			public void processStarted() {}

		}
		
	}
    
	//refresh only current table
    public void refreshAfterReSend() { 

       // Calls the base class refresh directly, so any subclass override of actionRefreshGrid is
       // bypassed.
       super.actionRefreshGrid();
    
  }
    
    @Override
    public void valueChanged(ListSelectionEvent e) 
    {
    	// Casts the parent to JTaxExportStatusControl; with no parent, the selection value is 0.
    	int selection = getParentPresentationObject() != null ? ((JTaxExportStatusControl)getParentPresentationObject()).getSelection()
    			: 0;
    	refreshResendButton(selection);
    }
}
