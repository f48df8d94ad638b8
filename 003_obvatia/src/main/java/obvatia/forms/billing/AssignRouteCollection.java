/*
 * A background thread that passes a district ID, a workstation ID and a list of route controls to
 * the billing manager's route-control collect-workstation update. The values are fixed in the
 * constructor and used once in run, and the caller starts the thread. Any Exception or other
 * Throwable is reported in a dialog with the msgCancelFailed message.
 */
package obvatia.forms.billing;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.rmi.RemoteException;
import java.util.ArrayList;

class AssignRouteCollection extends Thread
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
    
    private long districtID;
    private long workstationID;
    private ArrayList routeControls;
    
    public AssignRouteCollection(long districtID, long workstationID, ArrayList routeControls) throws RemoteException
    {
        this.districtID = districtID;
        this.workstationID = workstationID;
        this.routeControls = routeControls;
    }
    
    public void run()
    {       
        try
        {
            ProxyAppServer.getInstance().getBillingMgr().updateRoutesControlCollectWorkstation(this.districtID, this.workstationID, this.routeControls);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCancelFailed"));
        }
        catch (Throwable thr)
        {
            // Reached for Errors as well, so they are shown in the dialog instead of escaping run.
            ExceptionHandler.handleWithDialog(thr,res.getString("msgCancelFailed"));
        }           
    }
}
