/*
 * Prints the batch card report for one cleanroom batch on whichever thread runs it. run() picks a
 * language, reloads it through the customer manager, sets three report parameters (plant code,
 * language code and batch ID) and passes the report to the printing engine along with the
 * workstation settings. Any exception is passed to the exception handler instead of escaping the
 * thread.
 */
package obvatia.forms.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

public final class PrintCleanroomBatch implements Runnable
{
	/**
	 * Only the ID of this DTO is read, when the report parameters are set.
	 */
	private DTOCleanroomBatch batch;
	
	public PrintCleanroomBatch(DTOCleanroomBatch batch)
	{
		this.batch = batch;
	}
	
	public void run()
	{
		try
		{
			ReportEngineNew ren = new ReportEngineNew("CleanRoomBatchDocument.rpt");
			
			Language language = null;
			// The current language is used only when its translate-description flag is set;
			// otherwise the current business unit's plant language is used.
			if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			{
				language = ABSSettings.getCurrentLanguage();
			}
			else
			{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			// Loads the language by ID so that the code passed on comes from the object the
			// customer manager returns.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			
			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			// The numeric ID becomes the parameter text; for example, ID 42 is passed as "42".
			ren.setParameter("{?PARAM_CLEANROOMBATCH_ID}", String.valueOf(batch.getID()));
			
			Workstation ws = ABSSettings.getWorkstationSettings();
			
			// The number of copies comes from the report itself through getNoOfCopies.
			PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "CleanroomBatchStatusControl", true, ren.getNoOfCopies(), ws);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}
}
