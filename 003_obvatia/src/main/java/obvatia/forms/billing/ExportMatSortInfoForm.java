/*
 * Shows a dialog summarising the routes chosen for the MatSort info export and, on OK, runs that
 * export on a background thread. The constructor stores the table panel and route list, then fills
 * the route and delivery-date fields from the list; a single route is reloaded from the billing
 * manager first. actionOk starts MyThread. Its constructor opens a progress dialog fed by a
 * callback thread, and its run calls the remote export with that callback object. A table panel,
 * when given, has its selected row restored after OK and is notified on cancel.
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

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ExportMatSortInfoForm extends ABSSelectionDialog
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

	
	
	
	public ExportMatSortInfoForm(Frame f) throws Exception
	{
		// With null routes both fields stay empty and actionOk hands a null list to the export
		// thread.
		this(f, null, null, null);
	}

	public ExportMatSortInfoForm(Frame f, JABSTablePanel tablePanel, 
			ArrayList routes, ABSProcessListener processListener) 
			throws Exception
	{
		super(f);
		this.tablePanel = tablePanel;
		this.routes = routes;
		this.processListener = processListener;
		// res and the text fields are assigned only in initializeMainPanel, so that method must
		// already have run here, which can only happen inside super(f).
		setTitle(res.getString("titleExportMatSortInfo"));
		fillRouteInformation();
		fillDeliveryDateInformation();
		
		thisDialog = this;
	}
	
	
	/**
	 * fills in information about selected routes 
	 */
	public void fillRouteInformation()
	{
		if(routes == null || routes.size() == 0) { return ; }
		
		// With several routes the field shows a fixed resource text instead of one route's number
		// and description.
		if(routes.size() > 1)
		{
			txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text")); 
		}
		else
		{
			RouteControl rc = 
				(RouteControl)routes.get(0); 
			try
			{
				// Reloads the route to get its route details; if loading fails the error is
				// handled and the list entry is used as it is.
				rc = (RouteControl) ProxyAppServer.getInstance().
					getBillingMgr().genericLoad(rc.getID(), RouteControl.class); 
			}catch(Exception e) { ExceptionHandler.handle(e); }	
			txtSelectedRoutes.setText(String.
				valueOf(rc.getRoute().getRouteNumber()),
				rc.getRoute().getDescription()); 
		}
	}
	
	/**
	 * fills in information about all deliver days of selected routes
	 */
	public void fillDeliveryDateInformation()
	{
		if(routes == null || routes.size() == 0) { return; }
		
		if(routes.size() > 1)
		{
			boolean multipleDates = false;
			RouteControl rc1 = null;
			// Compares each route's driving date with every route; for dates [A, A, B] the pair
			// i=0, j=2 differs and the field gets the shared resource text.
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
						// Setting j to size ends the inner loop and i to size-1 lets the outer i++
						// reach size, so both loops stop after the first mismatch.
						j = routes.size(); 
					    i = routes.size() - 1;
					    
					    multipleDates = true; 
					}
				}
			}
			// If all dates match, rc1 is the entry at index size-2 and its date stands for all of
			// them.
			if(!multipleDates)
			{
				txtDeliveryDate.setText(String.valueOf(rc1.getDrivingDate()));
			}
		}
		else
		{
			RouteControl rc = 
				(RouteControl)routes.get(0); 
			try
			{
				rc = (RouteControl) ProxyAppServer.getInstance().
					getBillingMgr().genericLoad(rc.getID(), RouteControl.class); 
			}catch(Exception e) { ExceptionHandler.handle(e); }
			txtDeliveryDate.setText(String.valueOf(rc.getDrivingDate())); 
		}
	}
	
	/**intialize the main panel*/
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ExportMatSortInfo_Res");
		
		lblSelectedRoutes = new JLabel();
		lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
		
		txtSelectedRoutes = new JABSRedisplayField();
		txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.
				getString("lblDeliveryDate_Text"));
		
		txtDeliveryDate = new JABSRedisplayField();
		txtDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		// Row 1 holds the route label and a two-column route field, row 2 the date label and a
		// one-column date field.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblSelectedRoutes,  1, 1);
		mainPanel.addComponent(txtSelectedRoutes,  1, 2, 2, 1);
		mainPanel.addComponent(lblDeliveryDate,  2, 1);
		mainPanel.addComponent(txtDeliveryDate,  2, 2, 1, 1);
	}
	
	/**
	 * executes a thread that exports the matsort information
	 */
	public boolean actionOk()
	{
		try
		{
			// The thread's constructor opens the progress dialog on the calling thread; if it
			// throws, false is returned and the table panel is left alone.
			new MyThread(routes).start();
		}catch(Exception e)
		{ ExceptionHandler.handle(e); return false; }
		
		if(tablePanel != null)
		{
			// The row index is read before the table is repopulated and applied again afterwards,
			// so the same row position stays selected.
			int row = tablePanel.getTable().getSelectedRow();
			tablePanel.populateLastSelectionCriteria();
			tablePanel.getTable().setRowSelectionInterval(row, row);
		}
		
		return true;
	}
	
    /**
     * Thread that exports the matsort information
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
			// The callback object is named after this thread's hash code and is shared by the
			// dialog and the CallbackThread, so progress sent through it reaches the dialog.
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
				ProxyAppServer.getInstance().
					getBillingMgr().exportMatSortInfo(
					 		progressDlg.getCallbackObject(), 
					 		routes); 
			}
			catch(ProcessCancelledException pce)
			{
				// On cancellation the progress dialog's process is ended; if that throws, the
				// dialog is disposed instead.
				try{ progressDlg.endProcess(); 
				}catch(Exception e){ progressDlg.dispose(); }
			}
			catch(Exception ex)
			{ 
				// The progress dialog is disposed before the error dialog is shown.
				progressDlg.dispose(); 
				ExceptionHandler.handleWithDialog(ex, res.getString("msgExportErr")); 
			}
		}
	}
	
	public void actionCancel()
	{
		super.actionCancel(); 
		// Lets the table panel react to the dialog closing.
		if(tablePanel != null) { tablePanel.dialogClosed(); }
	}

}
