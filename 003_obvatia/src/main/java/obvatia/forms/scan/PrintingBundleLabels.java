/*
 * Prints unique bundle stickers for a list of bundle IDs in a business unit, or a single error
 * sticker carrying an error code. doPrint starts one of two background threads. When the company
 * short name matches the LAV customer code, the server's scan manager prints the bundles; for any
 * other company, including when the name could not be loaded, the sticker report runs locally from
 * parameters stored on the server.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p> Unique bundle sticker printing </p>
 */

public class PrintingBundleLabels {

    private ArrayList bundles;
    private String reportName = "UniqueBundleSticker.rpt";
    private long buID;
    private String companyShortName;
    private boolean isErrorSticker;
    private String errorCode;
    private String dlgPrintName;

    /**
     * The company short name is fetched once here; on failure it is logged and left empty, which
     * sends doPrint down the report path.
     */
    public PrintingBundleLabels(ArrayList bundles, long buID, boolean isErrorSticker, String errorCode, String dlgName) {

        this.bundles = bundles;
        this.buID = buID;
        this.companyShortName = "";
        this.isErrorSticker = isErrorSticker;
        this.errorCode = errorCode;
        this.dlgPrintName = dlgName;
        try {
            this.companyShortName = ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName();
        }
        catch (Exception ex) {
            this.companyShortName = "";
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Normal bundle stickers, using the UniqueBundle print configuration.
     */
    public PrintingBundleLabels(ArrayList bundles, long buID) {

        this(bundles, buID, false, "", "UniqueBundle");

    }

    public void doPrint() throws Exception {
        // The comparison ignores case. The thread is started and the method returns without
        // waiting for printing to finish.
        if (CustomerCode.LAV.getCode().equalsIgnoreCase(this.companyShortName)) {
            new PrintingBundleLabelsASCIIThread(bundles, buID).start();
        }
        else {
            new PrintingBundleLabelsThread(bundles, buID, this.dlgPrintName).start();
        }

    }

    private class PrintingBundleLabelsThread extends Thread {

        ArrayList ids;
        long buID;
        String dlgPrintName;

        PrintingBundleLabelsThread(ArrayList ids, long buID, String dlgPrintName)
                throws java.rmi.RemoteException {
            super();
            this.setDaemon(true);
            this.ids = ids;
            this.buID = buID;
            this.dlgPrintName = dlgPrintName;
        }

        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                Language language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

                ArrayList parameters = new ArrayList();
                ReportParam rp = null;
                // Normal stickers get one row per bundle ID, holding the business unit ID, zero
                // and the ID; null or blank IDs are skipped, so "A", " " and "B" give two rows.
                if (!isErrorSticker) {
                    Iterator it = ids.iterator();
                    String id;
                    while (it.hasNext()) {
                        id = (String) it.next();
                        if ((id != null) && (!id.trim().equals(""))) {
                            rp = new ReportParam(buID, 0, id);
                            parameters.add(rp);
                        }
                    }
                }
                else {
                    // An error sticker gets a single row marked ERRORSTICKER with the error code,
                    // and the bundle list is not read.
                    rp = new ReportParam();
                    rp.setNumberValue(buID);
                    rp.setStringValue("ERRORSTICKER");
                    rp.setStringValue2(errorCode);
                    parameters.add(rp);
                }

                long reportRunID = ProxyAppServer.getInstance()
                    .getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The language comes from the current business unit's plant and is reloaded from
                // the server before its code is read.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));

                // The print configuration named by dlgPrintName is applied, and the report is
                // always printed without preview.
                PrintingEngineManager.getInstance().setPrintConfiguration(ren, dlgPrintName, ABSSettings.getWorkstationSettings());

                PrintingEngineManager.getInstance().print(ren);

            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    private class PrintingBundleLabelsASCIIThread extends Thread {

        ABSResourceBundle res = ABSResourceBundle.getBundle("PrintingBundleLabels_Res");
        private ArrayList idList;
        private long buID;

        PrintingBundleLabelsASCIIThread(ArrayList idList, long buID)
                throws java.rmi.RemoteException {
            super();
            this.idList = idList;
            this.buID = buID;
        }

        public void processFinished() {

        }

        public void processStarted() {

        }

        public void run() {
            try {
                // The server prints from the ID list, and the list is then emptied. It is the same
                // list the constructor stored, so the bundles field and the caller's list are
                // emptied too.
                ProxyAppServer.getInstance().getScanMgr().printBundleLabels(null, this.idList, this.buID);
                this.idList.clear();
            }
            catch (ProcessCancelledException pcex) {
                // cancelled printing is not an error
            }
            catch (Exception ex) {
                // Other failures are shown in a dialog with a localized message.
                ExceptionHandler.handleWithDialog(ex,
                                                  res.getString("msgErrorWhilePrinting"));
            }
        }
    }
}
