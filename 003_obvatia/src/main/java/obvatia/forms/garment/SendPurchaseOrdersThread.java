/*
 * Background daemon thread that sends a batch of purchase orders through the channels set on each
 * order's supplier. The constructor does all setup on the calling thread: it reads server settings
 * and the client properties file, picks the report language, sorts the orders into per-channel
 * lists and opens a progress dialog fed by a callback thread. run then works through three
 * progress steps: file export plus status update for regular mail, then EDI update and per-order
 * PDF export, then the e-mail send. Any exception in run closes the dialog and shows one error.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

public class SendPurchaseOrdersThread extends Thread implements ABSProcessListener {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

    private JGenerationProgress progressDlg = null;
    private java.util.ArrayList<PurchaseOrderHeader> ordersByFile;
    private java.util.ArrayList<PurchaseOrderHeader> ordersByMail;
    private java.util.ArrayList<PurchaseOrderHeader> ordersByOther;
    private java.util.ArrayList<PurchaseOrderHeader> ordersByEDI;
    private java.util.ArrayList<PurchaseOrderHeader> ordersByRegularMail;
    /**
     * Export directory for file transfer; unlike the other settings, a failed lookup aborts
     * construction.
     */
    private String expPath = null;
    private boolean resend = false;
    private Language language = null;
    /**
     * Default only; the constructor overwrites it from the properties file.
     */
    private int rmiPortReportServer = 2004;
    /**
     * Must be non-empty once setup ends, or the constructor throws; both the PDF export and the
     * e-mail send use it.
     */
    private String pdfExportPath = null;
    /**
     * Stays false when the module lookup fails, which also leaves ordersByEDI null.
     */
    private boolean hasModuleEDIPurchasing;

    SendPurchaseOrdersThread(ArrayList<PurchaseOrderHeader> orders, boolean resend, boolean refreshGridAtFinish) throws Exception {
        setDaemon(true);
        this.resend = resend;
        initializeSystemSettingsAndModules();
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(MainFrame.getPropertyFileName());
            prop.load(fis);
        }
        catch (Exception ex) {
			throw new RuntimeException("Cannot Load absclient.properties.");
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
        }
        try{
            // Both lookups read the same key, so the result is the property or, when absent,
            // "2004"; a missing key gives 2004, while a value such as "abc" fails parsing and
            // aborts construction.
            rmiPortReportServer =
				Integer.parseInt(prop.getProperty("NSReportServerRMIPort", prop.getProperty("NSReportServerRMIPort", "2004")));
        }
        catch(Exception ex){
            throw new RuntimeException("Cannot Read NSReportServerRMIPort.");
        }

        // A failed PDFEXPORTPATH lookup was only logged in initializeSystemSettingsAndModules;
        // here a null or blank value stops the thread from being built.
        if (pdfExportPath == null || pdfExportPath.trim().length() == 0) {
            throw new RuntimeException("PDFEXPORTPATH not found");
        }

        // Reports use the user's language when descriptions are translated, otherwise the plant's
        // language; the chosen entry is then reloaded from the server by its ID.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                language.getID(), Language.class);
        ordersByFile = new ArrayList<PurchaseOrderHeader>();
        ordersByMail = new ArrayList<PurchaseOrderHeader>();
        ordersByOther = new ArrayList<PurchaseOrderHeader>();
        ordersByRegularMail = new ArrayList<PurchaseOrderHeader>();
        // The EDI list exists only with the EDIPURCHASING module, so each later use checks
        // hasModuleEDIPurchasing first.
        if (hasModuleEDIPurchasing) {
            ordersByEDI = new ArrayList<PurchaseOrderHeader>();
        }
        for (PurchaseOrderHeader po : orders) {
            // Null orders and orders without a supplier are skipped and never sent.
            if (po == null || po.getSupplier() == null) {
                continue;
            }
            // Two independent sortings: the send mode puts an order into regular mail (0), e-mail
            // (2) or neither, and the transfer mode puts it into exactly one of file (1), EDI (2,
            // only with the module) or other. An order with send mode 2 and transfer mode 0, for
            // example, lands in both ordersByMail and ordersByOther.
            if (po.getSupplier().getSendPurchaseOrder() == 0) {
                ordersByRegularMail.add(po);
            }
            else if (po.getSupplier().getSendPurchaseOrder() == 2) {
                ordersByMail.add(po);
            }
            if (po.getSupplier().getElectronicDataTransfer() == 1) {
                ordersByFile.add(po);
            }
            else if (hasModuleEDIPurchasing
                    && po.getSupplier().getElectronicDataTransfer() == 2) {
                ordersByEDI.add(po);
            }
            else {
                ordersByOther.add(po);
            }
        }
        progressDlg = new JGenerationProgress(
                res.getString("Send_Purchase_Orders"), false, true, true);
        progressDlg.setSize(600, 300);
        progressDlg.addABSProcessListener(this);
        progressDlg.setVisible(true);
        // The callback object, keyed by this thread's hash code, is shared between the progress
        // dialog and the CallbackThread that updates it.
        CallbackObject callbackObj = new CallbackObject(Integer.toString(hashCode()));
        progressDlg.setCallbackObject(callbackObj);
        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
        callbackThread.start();
    }

    private void initializeSystemSettingsAndModules() {
	
        try {
            expPath = ProxyAppServer.getInstance().getStringSettingValue("EXPDIRPURCHASEORDER");
        }
        catch (Exception e) {
			throw new RuntimeException(res.getString("msgFailToRetrieveSystemSetting")+" "+"EXPDIRPURCHASEORDER");
        }
        try {
            pdfExportPath = ProxyAppServer.getInstance().getStringSettingValue("PDFEXPORTPATH");
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        try {
            hasModuleEDIPurchasing =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
                    getPlant().getCode(), "EDIPURCHASING");
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    public void run() {
        try {
            progressDlg.startProcess();
            // Three units match the three incrementBar calls that close each step below.
            progressDlg.setNoOfUnitsBar(3);
            if (!ordersByFile.isEmpty() || !ordersByOther.isEmpty()) {
                // Orders with neither file nor EDI transfer are merged into the file list and sent
                // by file as well.
                ordersByFile.addAll(ordersByOther);
                ProxyAppServer.getInstance().getGarmentMgr().sendPurchaseOrdersByFile(
                        progressDlg.getCallbackObject(), ordersByFile, resend, expPath);
            }
            if (!ordersByRegularMail.isEmpty()) {
                ProxyAppServer.getInstance().getGarmentMgr().updatePurchaseOrdersHeaderStatus(
                        progressDlg.getCallbackObject(), ordersByRegularMail, resend);
            }
            progressDlg.incrementBar();
            // The module flag is tested first so the EDI list, null without the module, is never
            // touched.
            if (hasModuleEDIPurchasing && !ordersByEDI.isEmpty()) {
                ProxyAppServer.getInstance().getGarmentMgr().
                        updateEDIPurchasingOrderHeaderAndLines(ordersByEDI,resend);
            }
            if (!ordersByMail.isEmpty()) {
                progressDlg.setNoOfSubunitsBar(ordersByMail.size());
                String msg = "Prepare orders to e-mail..";
                progressDlg.setMessage(msg);
                for (PurchaseOrderHeader po : ordersByMail) {
                    // Cancellation is checked before each order, so a cancel leaves the remaining
                    // orders unexported; a failed export is reported inside exportPurchaseOrder
                    // and the loop goes on.
                    if (progressDlg.isProcessCancelled())
                        break;
                    exportPurchaseOrder(po);
                    progressDlg.incrementSubUnitsBar();
                }
            }
            progressDlg.incrementBar();
            if (!ordersByMail.isEmpty()) {
                // pdfExportPath is the same directory the export loop above wrote each order's PDF
                // to.
                ProxyAppServer.getInstance().getGarmentMgr().sendPurchaseOrdersByMail(
                        progressDlg.getCallbackObject(), ordersByMail, resend, pdfExportPath);
            }
            progressDlg.incrementBar();
        }
        catch (Exception ex) {
            // The dialog is disposed before the error is shown, and endProcess in finally still
            // runs on every path.
            progressDlg.dispose();
            ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_send"));
        }
        finally {
            progressDlg.endProcess();
        }
    }

    // implementation of ABSProcessListener

    public void processStarted() { }

    /**
     * The listener callbacks shown here do nothing, so registering the thread on its own dialog
     * triggers no work through them.
     */
    public void processFinished() { }

    private void exportPurchaseOrder(PurchaseOrderHeader po) {
        try {
            ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
            // The order's ID is registered on the server through createReportParams, and the run
            // ID it returns is handed to the report alongside the language, number and supplier.
            parameters.add(new ReportParam(po.getID()));
            ReportEngineNew ren = new ReportEngineNew("PurchaseOrder.rpt");
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
            ren.setParameter("{?PARAM_SHOW_WORKORDER}", "false");
            ren.setParameter("{?PARAM_NUMBER}", String.valueOf(po.getPurchaseOrderNumber()));
            ren.setParameter("{?PARAM_SUPPLIER}", String.valueOf(po.getSupplier().getSupplierNumber()));
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
                    createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setInvoiceInfo(
                    new ReportEngineNew.InvoiceInfo(po.getPurchaseOrderNumber(),
                    4,
                    po.getSupplier().getSupplierNumber()));
            ren.setPdfExportPath(pdfExportPath);
            // The report server port and connection are set again for every exported order, using
            // the port read from the properties file.
            PrintingEngineManager.getInstance().setReportServerRMIport(rmiPortReportServer);
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServer(ren,
                    ABSSettings.getWorkstationSettings().getDescription(),
                    false);
            // The array holds one value, so only placeholder {0} of the bundle pattern is filled,
            // with the order number, for example 1234.
            String pattern = res.getString("msgPOExported");
            MessageFormat messageForm = new MessageFormat("");
            messageForm.applyPattern(pattern);
            String messagePOExported = messageForm.format(
                    new String[] {String.valueOf(po.getPurchaseOrderNumber())});
            progressDlg.setMessage(messagePOExported);
        }
        catch (Exception e) {
            // Failures are contained per order: an error line with the order number goes to the
            // progress dialog and the exception to ExceptionHandler, so one bad order does not
            // stop the others.
            progressDlg.setErrorMessage(
                res.getString("msgPONotExported")+" "+po.getPurchaseOrderNumber());
                ExceptionHandler.handle(e);
        }
    }

}
