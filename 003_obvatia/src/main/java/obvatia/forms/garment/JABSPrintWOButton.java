/*
 * Each click starts a new thread, but only when a work order is set. That thread registers the
 * work order's ID as a report parameter on the application server and picks a language. It then
 * fills the parameters of WorkOrder.rpt and hands the report to the printing engine. The dialog
 * name defaults to "WorkOrder" and is only used to look up the print configuration.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WorkOrder;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSPrintButton;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Print button that prints the work order report of the work order set on it, off the calling
 * thread: with the print configuration of the form named for the report where there is one,
 * else in a preview.
 */
public class JABSPrintWOButton extends JABSPrintButton {

	private WorkOrder workOrder;
	private String dialogNameForReport = "WorkOrder";

	public JABSPrintWOButton(boolean withinToolBar) {
		super(withinToolBar);
		// Clicks with no work order set do nothing; every other click starts its own thread, so
		// two quick clicks print twice.
		addActionListener(e -> {
			if (workOrder != null) {
				new Thread(this::printWorkOrder).start();
			}
		});
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	/** @param dialogNameForReport the form whose print configuration is used */
	public void setDialogNameForReport(String dialogNameForReport) {
		this.dialogNameForReport = dialogNameForReport;
	}

	private void printWorkOrder() {
		try {
			ArrayList<ReportParam> parameters = new ArrayList<>();
			parameters.add(new ReportParam(workOrder.getID()));
			// The server keeps the parameter list and returns an ID. The report gets that ID as
			// PARAM_REPORT_RUN_ID, not the work order ID.
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			// The user's current language is used when it translates descriptions; otherwise the
			// language of the current business unit's plant is used.
			Language language = ABSSettings.getCurrentLanguage().isTranslateDescription() ? ABSSettings.getCurrentLanguage()
					: ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			// The language is loaded again by its ID so that its code is read from the loaded
			// object.
			language = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
			ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			Workstation ws = ABSSettings.getWorkstationSettings();
			// The lookup uses this form's name, the report file and this workstation; its result
			// is only tested for null.
			FormPrintConfiguration config = PrintingEngineManager.getInstance().hasPrintConfiguration(dialogNameForReport, ren.getReportFileName(), ws);
			if (config != null) {
				// A configuration was found, so the report is printed through it with the report's
				// own copy count.
				PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, dialogNameForReport, true, ren.getNoOfCopies(), ws);
			} else {
				PrintingEngineManager.getInstance().printPreview(ren);
			}
		} catch (Exception e) {
			// This runs on the background thread, so a failure anywhere above is only handed to
			// the handler and nothing is printed.
			ExceptionHandler.handle(e);
		}
	}
}
