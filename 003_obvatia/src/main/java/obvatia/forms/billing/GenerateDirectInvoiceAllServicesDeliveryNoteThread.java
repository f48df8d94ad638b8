/*
 * Generates invoices for a single customer on a worker thread while a progress dialog tracks the
 * server call, then prints them once the dialog reports that the process has finished. The
 * constructor shows the dialog and registers this object and the optional outer listener on it. It
 * also attaches a callback object and starts a CallbackThread that feeds server progress into the
 * dialog. run() fills the invoices field, which processFinished later reads. run() executes only
 * after the caller starts the thread.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class GenerateDirectInvoiceAllServicesDeliveryNoteThread extends Thread implements ABSProcessListener {

    /**
     * Report name used as the key when looking up this dialog's print configuration for the
     * current workstation.
     */
    public static final String directInvoiceEU = "DirectInvoiceEU.rpt";

    /**
     * Written by run() on the worker thread and read by processFinished; it stays null if
     * generation was cancelled or failed.
     */
    ArrayList invoices;

    JGenerationProgress progressDlg;

    boolean printed = false;

    ABSProcessListener processListener;

    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

    private String calledFromDialog;
    
    Date deliveryDate;

    InvoiceFrequency freq;

    long customerNumber;

    BusinessUnit invoiceBU;

    RouteControl rc;
    
    RouteStop routeStop;
    
    Stop stop;
    
    /**
     * Everything the dialog needs is wired up here, before run() can start, so progress callbacks
     * have a target as soon as the server call begins.
     */
    public GenerateDirectInvoiceAllServicesDeliveryNoteThread(ABSProcessListener processListener, String calledFromDialog, long customerNumber, InvoiceFrequency freq, Date deliveryDate, BusinessUnit invoiceBU, RouteControl rc, RouteStop routeStop, Stop stop)
            throws RemoteException {
        progressDlg = new JGenerationProgress(res.getString("titleGenerateDirectInvoices"), false, true, true);
        progressDlg.setSize(600, 300);
        progressDlg.setVisible(true);
        printed = false;
        progressDlg.addABSProcessListener(this);
        progressDlg.setCreateFinishedThread(true);
        if (processListener != null) {
            progressDlg.addABSProcessListener(processListener);
        }
        this.processListener = processListener;
        this.calledFromDialog = calledFromDialog;
        this.customerNumber = customerNumber;
        this.freq = freq;
        this.deliveryDate = deliveryDate;
        this.invoiceBU = invoiceBU;
        this.rc = rc;
        this.routeStop = routeStop;
        this.stop = stop;
        
        // The callback object is named after this instance's hash code, tying the server's
        // progress messages to this run.
        CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
        progressDlg.setCallbackObject(callbackObj);
        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
        callbackThread.start();
    }

    public void processFinished() {
        // Flips from false to true only once, the first time the dialog has any processed objects.
        if (!printed && progressDlg.getProcessedObjects().size() != 0) {
            printed = true;
        }
        if (processListener != null) {
            processListener.processFinished();
        }
        // Printing comes after the outer listener is notified; with a null or empty invoice list
        // nothing is printed.
        doPrintInvoicesEU(invoices);
    }

    public void processStarted() {
        if (processListener != null) {
            processListener.processStarted();
        }
    }

    public void run() {
        try {
        	// Makes sure the invoice business unit's plant carries a code before generation. A
        	// plant with a positive ID just has its code fetched. Otherwise the plant ID is looked
        	// up for the unit through the helper manager, and a new Plant is attached and given
        	// its code.
        	if (invoiceBU != null) {
        		if (invoiceBU.getPlant() != null && invoiceBU.getPlant().getID() > 0)
        			invoiceBU.getPlant().setCode(ProxyAppServer.getInstance().getPlantMgr().getPlantCodeByID(invoiceBU.getPlant().getID()));
        		else {
        			long plantID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID", invoiceBU.getID());
        			invoiceBU.setPlant(new Plant(plantID));
        			invoiceBU.getPlant().setCode(ProxyAppServer.getInstance().getPlantMgr().getPlantCodeByID(plantID));
        		}
        	}
        	
            // The current business unit is used when no invoice unit was given. customerNumber
            // fills two consecutive parameters and deliveryDate two of the date parameters; the
            // null dates still go through fromDateToLong.
            invoices = ProxyAppServer.getInstance().getBillingMgr().generateInvoices(
                    progressDlg.getCallbackObject(),
                    invoiceBU != null ? invoiceBU : ABSSettings.getCurrentBusinessUnit(),
                    null,
                    freq,
                    customerNumber,
                    customerNumber,
                    false,
                    ABSUtil.fromDateToLong(deliveryDate),
                    ABSUtil.fromDateToLong(null),
                    ABSUtil.fromDateToLong(null),
                    ABSUtil.fromDateToLong(deliveryDate),
                    false,
                    ABSUtil.fromDateToLong(null),
                    ABSUtil.fromDateToLong(null),
                    false,
                    true,
                    0,
                    false,
                    0L,
                    0L, false, false, false, false, false, calledFromDialog, false, false, true, rc, routeStop, stop, ABSUtil.fromDateToLong(null));
        } catch (ProcessCancelledException e) {
            // ///Don't do anything
        } catch (Exception ex) {
            // A cancel is swallowed so it shows no error, while any other failure closes the
            // dialog before the error dialog appears.
            progressDlg.dispose();
            ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Generate"));
        }
    }

    private void doPrintInvoicesEU(ArrayList invoices) {
        if (invoices == null || invoices.size() == 0)
            return;

        // Preview stays false unless a print configuration exists for this dialog and report name.
        // All invoices are printed in one call in the current language, and failures are only
        // logged.
        ReportEngineNew ren = new ReportEngineNew(null);

        try {
            boolean preview = false;
            FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                    calledFromDialog, directInvoiceEU, ABSSettings.getWorkstationSettings());
            if (fpc != null)
                preview = fpc.isPreview();

            new PrintInvoiceReportNew(calledFromDialog, preview).printInvoiceRpt(
                    ren,
                    invoices,
                    ABSSettings.getCurrentLanguage().getCode(),
                    true,
                    1);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
        }
    }

    /**
     * Returns true for a null or empty list, or when no note has any lines. It returns false as
     * soon as one note has lines, e.g. [note with 0 lines, note with 2 lines] gives false at the
     * second note.
     */
    private boolean noLinesInDeliveryNotes(ArrayList deliveryNotes) {
        if (deliveryNotes == null || deliveryNotes.size() == 0)
            return true;

        Iterator it = deliveryNotes.iterator();
        boolean bool = true;
        while (it.hasNext()) {
            PackingNote dn = (PackingNote) it.next();
            if (dn.getAllPackingNoteLines() != null && dn.getAllPackingNoteLines().size() > 0) {
                return false;
            }
        }
        return bool;
    }
}
