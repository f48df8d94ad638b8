package obvatia.util;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;

/**
 * Fills the parameters of an invoice appendix report on the client, the way the server fills them
 * when it exports an appendix: a report run holding the invoice and the appendix type, the
 * language, the language filter, the weight unit and the plant.
 */
public class PrintAppendixesReportsUtils {

	/**
	 * @return whether the appendix has a report run to print; the CSV export session and the
	 *         company short name are not read by the appendix reports
	 */
	public boolean fillReportParameters(ReportEngineNew ren, int invoiceAppendixType, InvoiceHeader ih, BusinessUnit bu,
			String languageCode, Language usedLanguage, boolean filterOnCustLanguage, String weightUnit,
			long csvExportSessionNo, String companyShortName) throws Exception {
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		params.add(new ReportParam(ih.getID(), invoiceAppendixType));
		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustLanguage));
		ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(weightUnit));
		ren.setParameter("{?PARAM_PLANT}", bu.getPlant().getName());
		return reportRunID > 0;
	}
}
