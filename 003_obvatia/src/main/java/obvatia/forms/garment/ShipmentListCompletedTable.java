/*
 * Shows only completed shipment lists. It narrows the inherited table's query with a
 * completed-status condition and sends the conditions to the server's dynamic shipment list query.
 * The static printShipmentListReport does not use the table's state. It registers the given
 * shipment list ids on the server as one report run and passes that run id and a language code to
 * the report. It then prints with the form's print configuration or shows a preview.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.models.garment.ShipmentListTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shipment lists in the WO tab that are completed; they are only looked at, not added or deleted.
 */
public class ShipmentListCompletedTable extends ShipmentListTable {

	public ShipmentListCompletedTable(JABSPresentationObject parentDataEntryForm) {
		// The configuration flags are combined by bitwise or.
		super(parentDataEntryForm, CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ShipmentListTableModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The conditions are passed unchanged to the server.
		return ProxyAppServer.getInstance().getGarmentMgr().getShipmentListsDynamic(conditions);
	}

	@Override
	protected void addConditionsForPopulate(SelectionCriteria sc) {
		// Sets the statusCompleted condition to true, so only completed lists are fetched.
		sc.addConditionWithDeletePrevious("statusCompleted", 1, Boolean.TRUE, 9);
	}

	/**
	 * Prints the report of the shipment lists: with the print configuration of the form where there
	 * is one, else in a preview. Errors are reported here.
	 *
	 * @param dialogName the form whose print configuration is used
	 */
	public static void printShipmentListReport(String dialogName, long[] ids, String reportFileName) {
		try {
			// The server stores one ReportParam per id and returns a run id. The report is given
			// only that run id, not the ids themselves.
			ArrayList<ReportParam> parameters = new ArrayList<>();
			for (long id : ids) {
				parameters.add(new ReportParam(id));
			}
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			// Uses the current language when it translates descriptions; otherwise it uses the
			// language of the current business unit's plant.
			Language language = ABSSettings.getCurrentLanguage().isTranslateDescription() ? ABSSettings.getCurrentLanguage()
					: ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			// The language is reloaded from the server by its ID, and its code is read from the
			// loaded object.
			language = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ReportEngineNew ren = new ReportEngineNew(reportFileName);
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			Workstation ws = ABSSettings.getWorkstationSettings();
			FormPrintConfiguration config = PrintingEngineManager.getInstance().hasPrintConfiguration(dialogName, reportFileName, ws);
			// When a configuration is found, the report is printed through it with the report's
			// own number of copies. When none is found, the report opens in a preview.
			if (config != null) {
				PrintingEngineManager.getInstance().doPrintConfigured(ren, reportFileName, 0, dialogName, true, ren.getNoOfCopies(), ws);
			} else {
				PrintingEngineManager.getInstance().printPreview(ren);
			}
		} catch (Exception e) {
			// Any failure in the steps above is handed to ExceptionHandler; nothing is printed and
			// the caller gets no exception.
			ExceptionHandler.handle(e);
		}
	}
}
