/*
 * initialize must supply the PlantProcess before run. run checks the export path and then, for
 * each work order the work order data layer returns, stores a report parameter for that work
 * order. It sets the run ID, the work order ID and the optional language on the PickOrder report
 * and hands the report to the exporter. Only after a file comes back is the work order's
 * PICKLISTPRINTED column set to Y. A failed export therefore leaves the work order unmarked.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SendReportsFromServer;

/**
 * Scheduled export of the pick orders of a plant for printing: each open work order whose pick
 * order is not printed yet gets its pick order (the report the work order screen prints) exported
 * as PDF into the plant's PDF export path, named PickOrder_&lt;work order number&gt;, and is then
 * marked printed.
 */
@Service
@Scope("prototype")
public class ProcessPrintPickOrders {

	public static final String LOG_NAME = "PrintPickOrders";

	private IPDWorkOrder pdWorkOrder;
	private IPDReportParam pdReportParam;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			String pdfExportPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PDFEXPORTPATH");
			if (pdfExportPath == null || pdfExportPath.trim().length() == 0) {
				throw new ServerArchipelException("Setting PDFEXPORTPATH is not set for plant " + plantProcess.getPlant().getCode());
			}
			String languageCode = plantProcess.getPlant().getLanguage() != null ? plantProcess.getPlant().getLanguage().getCode() : null;
			SendReportsFromServer exporter = new SendReportsFromServer();
			exporter.initialize(pdfExportPath, 2);
			ArrayList<WorkOrder> workOrders = pdWorkOrder.getWorkOrdersForPickOrderPrinting(plantProcess.getPlant().getID());
			int printed = 0;
			// A null list is treated like an empty one: nothing is exported and the summary reads
			// 0.
			if (workOrders != null) {
				for (WorkOrder wo : workOrders) {
					try {
						ArrayList<ReportParam> params = new ArrayList<ReportParam>();
						params.add(new ReportParam(wo.getID()));
						// Creates the parameter rows first so that their run ID can be passed to
						// the report below.
						long reportRunID = pdReportParam.createReportParams(params);
						ReportEngineNew ren = new ReportEngineNew("PickOrder.rpt");
						// Without a plant language this parameter is simply not set on the report.
						if (languageCode != null) {
							ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
						}
						ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
						ren.setParameter("{?PARAM_WO_ID}", String.valueOf(wo.getID()));
						// A null file name means the export failed, and continue skips the marking
						// so the work order is not flagged printed.
						if (exporter.exportDocument(ren, wo.getWorkOrderNumber(), -1, "PickOrder_" + wo.getWorkOrderNumber()) == null) {
							proxyPL.setErrorMessage(wo.getWorkOrderNumber() + " could not be exported");
							continue;
						}
						// Sets the flag by table and column name as plain strings, so renaming
						// that column means changing these literals too.
						pdWorkOrder.updateColumn("WORKORDER", "PICKLISTPRINTED", wo.getID(), "Y");
						printed++;
						proxyPL.setMessage(wo.getWorkOrderNumber() + " exported");
					} catch (Exception e) {
						// Each work order has its own catch, so one failure is logged and the
						// remaining work orders still export.
						ExceptionHandlerServer.handleWithLogOnly(e, "");
						proxyPL.setErrorMessage(wo.getWorkOrderNumber() + ": " + e.getMessage());
					}
				}
			}
			proxyPL.setMessage("Pick orders exported: " + printed);
		} finally {
			proxyPL.endProcess();
		}
	}
}
