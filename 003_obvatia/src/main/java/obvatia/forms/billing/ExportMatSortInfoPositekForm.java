/*
 * Shows a dialog summarising the routes chosen for the Positek MatSort info export and, on OK,
 * runs that export on a background thread. The constructor stores the table panel and route list,
 * then fills the route and delivery-date fields; a single route is reloaded from the billing
 * manager first. Before exporting, actionOk looks for a route that already has an export date and
 * asks for confirmation if it finds one. MyThread opens a progress dialog with a callback thread
 * and calls the Positek export with that callback object. A table panel, when given, has its
 * selected row restored after OK and is notified on cancel.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportMatSortInfoPositekForm extends ABSSelectionDialog
{
	// the resource bundle
	ABSResourceBundle res;
	
	// labels and fields
	private JLabel lblSelectedRoutes;
	private JABSRedisplayField txtSelectedRoutes;
	private JLabel lblDeliveryDate;
	private JABSRedisplayField txtDeliveryDate;
	
	private ABSProcessListener processListener;
	private ArrayList routes;
	private JDialog thisDialog;
	
	private JABSTablePanel tablePanel;
	
	private JGenerationProgress progressDlg;

	
	
	
	public ExportMatSortInfoPositekForm(Frame f) throws Exception
	{
		// With null routes both fields stay empty and OK simply cancels.
		this(f, null, null, null);
	}

	public ExportMatSortInfoPositekForm(Frame f, JABSTablePanel tablePanel,
			ArrayList routes, ABSProcessListener processListener) 
			throws Exception
	{
		super(f);
		this.tablePanel = tablePanel;
		this.routes = routes;
		this.processListener = processListener;
		// res and the text fields are assigned only in initializeMainPanel, so that method must
		// already have run here, which can only happen inside super(f).
		setTitle(res.getString("titleExportMatSortInfoPositek"));
		fillRouteInformation();
		fillDeliveryDateInformation();
		
		this.thisDialog = this;
	}
	
	
	/**
	 * fills in information about routes to be exported
	 */
	public void fillRouteInformation()
	{
		if(routes == null || routes.size() == 0) { return; }
		
		// With several routes a fixed resource text replaces one route's number and description.
		if(routes.size() > 1)
		{
			txtSelectedRoutes.setText(res.
				getString("txtSelectedRoutes_Text")); 
		}
		else
		{
			RouteControl rc = 
				(RouteControl)routes.get(0); 
			try
			{
				// Reloads the route for its route details; if loading fails the error is handled
				// and the list entry is kept.
				rc = (RouteControl) ProxyAppServer.getInstance().
					getBillingMgr().genericLoad(rc.getID(), RouteControl.class); 
			}catch(Exception e) { ExceptionHandler.handle(e); }	
			txtSelectedRoutes.setText(String.valueOf(rc.getRoute().
				getRouteNumber()), rc.getRoute().getDescription()); 
		}
	}
	
	/**
	 * Fills in information about all deliver days of selected routes
	 */
	public void fillDeliveryDateInformation()
	{
		if(routes == null || routes.size() == 0) { return; }
		
		if(routes.size() > 1)
		{
			boolean multipleDates = false;
			RouteControl rc1 = null;
			// Compares every pair of driving dates; for [A, B] the pair i=0, j=1 differs and the
			// shared resource text is shown.
			for(int i = 0; i < routes.size()-1; i++)
			{
				rc1 = (RouteControl) routes.get(i);
				for(int j = 0; j < routes.size(); j++)
				{
					RouteControl rc2 = (RouteControl) routes.get(j);
					if(ABSUtil.compareSQLDates(rc1.getDrivingDate(), 
							rc2.getDrivingDate()) != 0)
					{
						txtDeliveryDate.setText(res.
								getString("txtSelectedRoutes_Text")); 
						// Forces both loop conditions false, so the scan stops at the first
						// mismatch.
						j = routes.size(); 
					    i = routes.size() - 1;
					    multipleDates = true; 
					}
				}
			}
			// All dates equal: rc1 is the entry at size-2, and its date is shown for all.
			if(!multipleDates)
			{
				txtDeliveryDate.setText(String.valueOf(
					rc1.getDrivingDate()));
			}
		}
		else
		{
			RouteControl rc = 
				(RouteControl)routes.get(0); 
			try
			{
				// Same reload as above, here for the driving date.
				rc = (RouteControl) ProxyAppServer.getInstance().
					getBillingMgr().genericLoad(rc.getID(), 
					RouteControl.class); 
			}catch(Exception e) { ExceptionHandler.handle(e); }
			txtDeliveryDate.setText(String.valueOf(rc.getDrivingDate())); 
		}
	}
	
	
	
	/**intialize the main panel*/
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ExportMatSortInfoPositek_Res");
		
		lblSelectedRoutes = new JLabel();
		lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
		
		txtSelectedRoutes = new JABSRedisplayField();
		txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.
				getString("lblDeliveryDate_Text"));
		
		txtDeliveryDate = new JABSRedisplayField();
		txtDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblSelectedRoutes,  1, 1);
		mainPanel.addComponent(txtSelectedRoutes,  1, 2, 2, 1);
		mainPanel.addComponent(lblDeliveryDate,  2, 1);
		mainPanel.addComponent(txtDeliveryDate,  2, 2, 1, 1);
	}
	
    
	/**
	 * checks if some of the routes are already exported and asks for 
	 * permission. if permitted execute the thread that will 
	 * export the routes
	 */
	public boolean actionOk()
	{
		// No route list: the dialog is cancelled and true is returned without exporting.
		if(routes == null)
		{
			actionCancel();
			return true;
		}
		Iterator it = routes.iterator();
		boolean alreadyExported = false;
		RouteControl rc = null; 
		// Stops at the first route with an export date; one such route is enough to ask for
		// confirmation.
		while(it.hasNext())
		{
			rc = (RouteControl) it.next();
			if(rc.getExportDate()!=null)
			{	
				alreadyExported = true;
				break;
			}
		}
		if(alreadyExported)
		{
			// Only an explicit No stops the export; closing the confirmation returns
			// CLOSED_OPTION, which goes on to export.
			int option = JOptionPane.showConfirmDialog(this, 
				res.getString("msgAlreadyExported")
				+res.getString("msgStillWantToExport"), 
				res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
			if(option == JOptionPane.NO_OPTION)
			{
				actionCancel();
				return true;
			}
		}
		try
		{
			// If building the thread throws, false is returned and the table panel is left alone.
			new MyThread(routes).start();
		}catch(Exception e)
		{ ExceptionHandler.handle(e); return false; }
		
		if(tablePanel != null)
		{
			// The row index is read before the table is repopulated and reapplied afterwards, so
			// the same row position stays selected.
			int row = tablePanel.getTable().getSelectedRow();
			tablePanel.populateLastSelectionCriteria();
			tablePanel.getTable().setRowSelectionInterval(row, row);
		}
		
		return true;
	}
	
    /**
     * Thread that exports the matsort information for Positek
     */
	private class MyThread extends Thread
	{
		ArrayList routes;
		MyThread(ArrayList routes) throws RemoteException
		{
			this.routes = routes;
			progressDlg =  new JGenerationProgress(res.getString("titleProcess"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true); 
			// The callback object, named after this thread's hash code, is shared by the progress
			// dialog and the CallbackThread so reported progress reaches the dialog.
			CallbackObject callbackObj = 
				new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = 
				new CallbackThread(progressDlg, callbackObj); 
			callbackThread.start();
		}
		
		public void processStarted(){}
		public void processFinished(){}
		
		public void run()
		{
			try
			{
				// Blocks this thread until the remote Positek export finishes, is cancelled or
				// fails.
				ProxyAppServer.getInstance().
					getBillingMgr().exportMatSortInfoPositek(
					 		progressDlg.getCallbackObject(), 
					 		routes); 
			}
			catch(ProcessCancelledException pce)
			{
				// A cancelled export ends the dialog's process, with disposal as the fallback if
				// that throws.
				try{ progressDlg.endProcess(); 
				}catch(Exception e){ progressDlg.dispose(); }
			}
			catch(Exception ex)
			{ 
				// Any other failure disposes the progress dialog, then shows the export error
				// message.
				progressDlg.dispose(); 
				ExceptionHandler.handleWithDialog(ex, 
					res.getString("msgExportErr")); 
			}
		}
	}
	
	public void actionCancel()
	{
		super.actionCancel(); 
		// Notifies the table panel, if any, that the dialog has closed.
		if(tablePanel != null) { tablePanel.dialogClosed(); }
	}

}
