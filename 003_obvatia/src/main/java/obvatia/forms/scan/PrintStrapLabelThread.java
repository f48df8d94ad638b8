/*
 * Background daemon thread that prints strap labels for a list of delivery load details on one
 * route. It writes one report parameter row per detail to the application server, then runs the
 * strap label report against the returned run ID. The workstation's OutscanDeliveryLot print
 * configuration chooses the printer and whether to preview, and exceptions go to ExceptionHandler.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class PrintStrapLabelThread extends Thread {

	List<DeliveryLoadDetail> deliveryLoadDetails;
	long routeID;

	PrintStrapLabelThread(List<DeliveryLoadDetail> deliveryLoadDetails, long routeID) throws java.rmi.RemoteException {
		super();
		this.setDaemon(true);
		this.deliveryLoadDetails = deliveryLoadDetails;
		this.routeID = routeID;
	}

	public void run() {
		try {
			String languageCode = ABSSettings.getLanguageCodeForReports();
			ArrayList<ReportParam> parameters = new ArrayList<>();
			// Each row holds the detail's ID, the shared route ID and the report language code, so
			// three details give three rows with the same route.
			for (DeliveryLoadDetail deliveryLoadDetail : deliveryLoadDetails) {
				ReportParam rp = new ReportParam();
				rp.setNumberValue(deliveryLoadDetail.getID());
				rp.setNumber1Value(routeID);
				rp.setStringValue2(languageCode);
				parameters.add(rp);
			}
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			FormPrintConfiguration formPrintConfiguration = ProxyAppServer.getInstance().getConfigurationMgr().getFormPrintConfigurationForWorkStation(ABSSettings.getWorkstationSettings().getID(), "OutscanDeliveryLot");

			ReportEngineNew ren = new ReportEngineNew("StrapLabel.rpt");
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

			// The local printer from the configuration is used when set; otherwise the engine
			// keeps its own choice.
			if (formPrintConfiguration.getLocalPrinter() != null) {
				ren.setPrinterName(formPrintConfiguration.getLocalPrinter().getPrinterName());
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
