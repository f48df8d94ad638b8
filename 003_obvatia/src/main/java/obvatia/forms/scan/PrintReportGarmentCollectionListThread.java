/*
 * Background daemon thread that prints the garment delivery list report for one delivery lot ID,
 * passing the current system user and the report language as further parameters. The workstation's
 * DeliveryLotMonitor print configuration picks the printer and whether to preview, and any
 * exception goes to ExceptionHandler instead of being thrown.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

public class PrintReportGarmentCollectionListThread extends Thread {

	long deliveryLotID;

	PrintReportGarmentCollectionListThread(long deliveryLotID) throws java.rmi.RemoteException {
		super();
		this.setDaemon(true);
		this.deliveryLotID = deliveryLotID;
	}

	public void run() {
		try {
			ReportEngineNew ren = new ReportEngineNew("GMDGarmentDeliveryList.rpt");
			ren.setParameter("{?PARAM_DELIVERYLOAD_ID}", String.valueOf(deliveryLotID));
			ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
			ren.setParameter("{?PARAM_LANGUAGECODE}", ABSSettings.getLanguageCodeForReports());
			FormPrintConfiguration formPrintConfiguration = ProxyAppServer.getInstance().getConfigurationMgr().getFormPrintConfigurationForWorkStation(ABSSettings.getWorkstationSettings().getID(), "DeliveryLotMonitor");
			// Without a configured printer the report engine keeps its own printer choice.
			if(formPrintConfiguration.getPrinter() != null) {
				ren.setPrinterName(formPrintConfiguration.getPrinter().getName());
			}

			if (formPrintConfiguration.isPreview()) {
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			else {
				PrintingEngineManager.getInstance().print(ren);
			}

		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
