/*
 * Runs the server-side processing of a list of ID codes on a background thread while a progress
 * dialog is shown, then prints labels from the server's reply. The constructor stores every
 * request value, opens the progress dialog and starts a callback thread bound to a callback
 * object, so the dialog already exists when run() begins. run() sends the callback object, the
 * stored values and the rent end date as a long to the scan manager, and passes the returned list
 * to the label printer. A cancellation ends the thread quietly; any other failure closes the
 * dialog and shows the error.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.LabelLayout;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ScanMgrHelper;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

public class ThreadProcessIDCodes extends Thread implements ABSProcessListener
{
	public final static String SPACE = " ";
	private JGenerationProgress progressDlg;
	private ABSResourceBundle res;
	private ArrayList idCodesList = null;
	private long customerID;
	private long workOrderID;
	private long workorderLineID;
	private long productID;
	private long sizeID;
	private long finishingMethodID;
	private long reasoncodeID;
	private long wolrGradeID;
	private long issuedGradeID;
	private LabelLayout codeLabelLayout;
	private boolean isCustomerOwnedStock;
	private boolean isCustomerRelatedStock;
	private boolean itemWillBeSold;
	private Date endDateRent;
		
	public ThreadProcessIDCodes(long customerID, long workOrderID, long workorderLineID,
			long productID, long sizeID, long finishingMethodID, long reasoncodeID,
			long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout, 
			Date endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
			boolean itemWillBeSold, ArrayList idCodeList) throws RemoteException
	{
		super();
				
		this.customerID = customerID;
		this.workOrderID = workOrderID;
		this.workorderLineID = workorderLineID;
		this.productID = productID;
		this.sizeID	= sizeID;
		this.finishingMethodID = finishingMethodID;
		this.reasoncodeID = reasoncodeID;		
		this.wolrGradeID = wolrGradeID;
		this.issuedGradeID = issuedGradeID;
		this.codeLabelLayout = codeLabelLayout;	
		this.endDateRent = endDateRent;
		this.isCustomerOwnedStock = isCustomerOwnedStock;
		this.isCustomerRelatedStock = isCustomerRelatedStock;
		this.itemWillBeSold = itemWillBeSold;
		
		// The list is held by reference, so changes the caller makes to it before run() sends it
		// are included in the request.
		this.idCodesList = idCodeList;	
				
		res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
			
		progressDlg = new JGenerationProgress(res.getString("titleProcessIDCodes"), false, true, true);
		progressDlg.setSize(500, 300);
		progressDlg.addABSProcessListener(this);
		// The dialog is shown on the constructing thread, before start() is called on this worker.
		progressDlg.setVisible(true);
		
		// The callback object is keyed by this thread's hash code as a decimal string (hash 12345
		// gives "12345"); the same object goes to the dialog and the callback thread, and run()
		// reads it back from the dialog for the server call.
		CallbackObject callbackObj = new CallbackObject(this.hashCode()+"");
		progressDlg.setCallbackObject(callbackObj);
		CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		// The callback thread starts here, at construction, not in run().
		callbackThread.start();
	}

    public void run()
    {    
        try
		{			            
            progressDlg.startProcess();
		   
			// The server call takes the rent end date as a long, so the Date is converted first.
			long endDateFullRent = ABSUtil.fromDateToLong(this.endDateRent);
			
		    ArrayList statusIDAndPrintQueue = ProxyAppServer.getInstance().getScanMgr().processIDCodes(progressDlg.getCallbackObject(),
		            													this.customerID, this.workOrderID, this.workorderLineID, this.productID,
																		this.sizeID, this.finishingMethodID, this.reasoncodeID,
																		this.wolrGradeID, this.issuedGradeID, this.codeLabelLayout,
																		endDateFullRent, this.isCustomerOwnedStock, this.isCustomerRelatedStock,
																		this.itemWillBeSold, this.idCodesList);
			   
			// Labels print only when processIDCodes returns normally; the reply list is passed on
			// unchanged.
			ScanMgrHelper.printLabelsForIssue(statusIDAndPrintQueue); 
		}
		catch (ProcessCancelledException ex)
		{
		    // cancelled by the user, nothing to do
		}
		catch(Exception ex)
		{    
			// If ending the process itself throws, the dialog is disposed instead so it does not
			// stay open; the error dialog is shown in both cases.
			try
			{
			    progressDlg.endProcess();
			}
			catch (Exception ex2)
			{
				progressDlg.dispose();
			}
			
			ExceptionHandler.handleWithDialog(ex, "");	
		}	
    }
    
    /**
     * Required by the listener this object registers with the dialog; no work is needed when the
     * process starts or finishes.
     */
    public void processStarted()
    {
        //Nothing
    }
    
    public void processFinished()
    {
        //Nothing                
    }


}
