/*
 * Prints a given list of work orders as a Runnable, so it can run off the caller's thread. One
 * report parameter row per work-order ID is stored on the server, and the returned report run ID
 * is passed to WorkOrder.rpt along with language and plant parameters. The report then goes to the
 * printer configured for "WorkOrderApproval", or to print preview when none is configured. All
 * exceptions are shown through ExceptionHandler inside run, so none reach the thread that runs it.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class PrintWorkOrdersForApproval implements Runnable
{
    private List<Long> workOrdersList;
    
    public PrintWorkOrdersForApproval(List<Long> workOrdersList)
    {
        this.workOrdersList = workOrdersList;
    }
    
    @Override 
    public void run() 
    {
        // An empty list returns before any server call, so nothing is stored or printed.
        if (workOrdersList.isEmpty())
            return;
        
        try
        {
            ArrayList<ReportParam> parameters = new ArrayList<>();
            
            // Keeps the list order, with one row per entry; a repeated ID gives a repeated row.
            workOrdersList.forEach((Long workOrderID) ->
            {
                parameters.add(new ReportParam(workOrderID.longValue()));
            });
                
            ReportEngineNew ren = setReportEngineParameters(parameters);
            
            Workstation ws = ABSSettings.getWorkstationSettings();
            // Looked up and printed under "WorkOrderApproval";
            // the copy count comes from the report engine.
            FormPrintConfiguration hasPrintConfiguration = PrintingEngineManager.getInstance().hasPrintConfiguration("WorkOrderApproval", ren.getReportFileName(), ws);
            if(hasPrintConfiguration != null)
                PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "WorkOrderApproval", true, ren.getNoOfCopies(), ws);
            else
                PrintingEngineManager.getInstance().printPreview(ren);
        } 
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Stores the parameter rows first, because the run ID they produce is itself a report
     * parameter. Server errors propagate to run's catch block.
     */
    private ReportEngineNew setReportEngineParameters(ArrayList<ReportParam> parameters) throws ServerArchipelException 
    {
        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		Language language = getLanguageForReport();
        
        ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
        ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        
        return ren;
    }
	
	/**
	 * Chooses the current user language when it translates descriptions, and otherwise the plant
	 * language. The choice is then reloaded from the server by ID before its code is used.
	 */
	private Language getLanguageForReport() throws ServerArchipelException
	{
		Language language;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		return (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	}
}
