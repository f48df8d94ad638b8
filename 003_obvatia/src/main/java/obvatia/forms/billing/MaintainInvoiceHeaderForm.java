/*
 * Finishes recording a lost customer around one invoice header. setDataForRecordLostBusiness loads
 * the invoice into the presentation and stores the reason code, rag reason and log file name.
 * actionSave stores the record, then starts MyThread, which shows a progress dialog and runs the
 * server finalization with those values packed in a SelectionCriteria. When the process ends, the
 * invoice is printed unless the run failed, and the form closes. Cancelling instead deletes the
 * invoice header on the server and closes.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Form that will contain JMaintainInvoiceHeader.<BR>
 * <STRONG>Title:</STRONG> Invoice<BR>
 * <STRONG>Description:</STRONG> This form is a <CODE>JDataEntryForm</CODE> type form
 * and will contain a presentation object <CODE>JMaintainInvoiceHeader</CODE>.<BR>
 * @see JMaintainInvoiceHeader
 */
public class MaintainInvoiceHeaderForm extends JDataEntryPanel
{
    /**
     * These fields are filled by setDataForRecordLostBusiness and actionSave, and read by
     * MyThread.run when the finalization starts.
     */
    String logFileName;
    InvoiceHeader generatedInvoiceHeader;
    RagReason ragReason;
    ReasonCode reasonCode;
    /**
     * Created in the MyThread constructor; run uses it to obtain the callback object and disposes
     * it on failure.
     */
    private JGenerationProgress progressDlg;
    private ABSProcessListener processListener;
    /**
     * Form name handed to the invoice report in printInvoice.
     */
    private String formName = getFormName();

    public MaintainInvoiceHeaderForm(int accessType, Frame f)
    {
        super(accessType, f, "", true);
    }

    /** Dummy method. */
    @Override
    protected void actionEnterPressed()
    {
    }

    /** This method returns the presentation object instance
     * for this form. Called from <CODE>JDataEntryPanel</CODE>.
     * @return A panel containing all the fields for this form.
     * @see obvatia.swing.JDataEntryPanel
     */
    @Override
    protected JABSPresentationObject createPresentationObject()
    {
        // The presentation is created without a dialog owner and gets this form as its parent.
        JMaintainInvoiceHeader presentation = new JMaintainInvoiceHeader();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    /** Dummy method. */
    @Override
    public void firstKeyFieldGetFocus()
    {
    }

    /** Dummy method. */
    @Override
    public void enableKeyFields()
    {

    }

    /** Dummy method. */
    @Override
    public void firstModifiableFieldGetFocus()
    {
    }

    /**
     * Sets the invoice object. It is used for recording Lost business.
     * @param invoiceHeader the invoice header to show
     */
    public void setDataForRecordLostBusiness(InvoiceHeader invoiceHeader, RagReason ragReason, ReasonCode reasonCode, String logFileName)
    {
        ((JMaintainInvoiceHeader) absPresentationObject).setCalledFromRecordLostCustomer(true);
        ((JMaintainInvoiceHeader) absPresentationObject).setCurrentObject(invoiceHeader);
        this.logFileName = logFileName;
        this.ragReason = ragReason;
        this.reasonCode = reasonCode;
        // Mode 2 is set after the invoice is loaded. The line table gets access level 0 until
        // processStarted changes it to 1.
        setMode(2);
        ((JMaintainInvoiceHeader) absPresentationObject).getInvoiceLineTable().setAccessLevel(0);
    }

    /**
     * overriden method
     * @see obvatia.swing.DataEntryFormIC#actionSave()
     */
    @Override
    public boolean actionSave()
    {
        // Returning false keeps the form open while the presentation's child dialogs cannot close.
        if (!absPresentationObject.canCloseChildDialogs())
        {
            //Do not close form if presentation is not ready to close
            return false;
        }
        if (saveCurrentRecord())
        {
            try
            {
                // The saved header is kept so that printInvoice prints it after the thread ends.
                generatedInvoiceHeader = (InvoiceHeader) absPresentationObject.getCurrentObject();
                // The MyThread constructor runs here on the calling thread and shows the progress
                // dialog; start then runs the server call on the new thread.
                MyThread myThread = new MyThread();
                myThread.start();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleWithDialog(e, "");
            }
        }
        // After a successful save the form is closed later by processFinished, not here.
        return true;
    }

    /**
     * Always allows closing.
     * @return true
     */
    @Override
    public boolean actionClose()
    {
        return true;

    }

    /**
     * Closes this dialog.
     */
    protected void closeThisDialog()
    {
        // Disposes the parent frame if there is one, then destroys this form.
        if (getParentFrame() != null)
            getParentFrame().dispose();
        actionDestroy();
    }

    /**
     * overriden method
     * @see obvatia.swing.DataEntryFormIC#actionCancel()
     */
    @Override
    public void actionCancel()
    {
        try
        {
            // Cancelling deletes the invoice header shown in the presentation through the billing
            // manager, then closes. If the delete throws, the error is shown and the form stays
            // open.
            InvoiceHeader invoiceHeader = (InvoiceHeader) ((JMaintainInvoiceHeader) absPresentationObject).getCurrentObject();
            ProxyAppServer.getInstance().getBillingMgr().deleteInvoiceHeader(invoiceHeader);
            closeThisDialog();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, "");
        }
    }

    /** This method will print the invoice header details. */
    protected void printInvoice()
    {
        Language language = null;
        try
        {
            // The current language is used when it translates descriptions. Otherwise the plant's
            // language is reloaded by its ID through the customer manager.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language = ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }
        }
        catch (Exception ex)
        {
            // Any failure while choosing the language aborts printing.
            ExceptionHandler.handle(ex);
            return;
        }
        // The report takes a list, here holding just the saved header.
        ArrayList invoices = new ArrayList();
        invoices.add(generatedInvoiceHeader);
        try
        {
            ReportEngineNew ren = new ReportEngineNew(null);
            PrintInvoiceReportNew reportAll = new PrintInvoiceReportNew(formName,1);
            reportAll.printInvoice(ren, 3, invoices, language, (JFrame) getParentFrame());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

    }

    /**
     * Worker that listens to its own progress dialog. The constructor prepares the dialog, run
     * calls the server, and processStarted and processFinished react to the dialog's events.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        /**
         * Set by run and read by processFinished to decide whether to print.
         */
        boolean processFailed;
        ABSResourceBundle res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");

        MyThread() throws RemoteException  {
            progressDlg = new JGenerationProgress(res.getString("titleRecord_Lost_Customer"), false, true, true);
            progressDlg.setSize(300, 250);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            progressDlg.setCreateFinishedThread(true);
            // An outer processListener, when set, is notified by the same dialog.
            if (processListener != null) {
                progressDlg.addABSProcessListener(processListener);
            }
            // The callback object is named after this thread's hash code. The CallbackThread
            // started below gets it together with the progress dialog, and run passes it to the
            // server call through the dialog.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        @Override
        public void processFinished() {
            // The form closes after every outcome; only a run that did not fail prints the
            // invoice.
            if (!processFailed) {
                printInvoice();
            }
            closeThisDialog();
        }

        @Override
        public void processStarted() {
            ((JMaintainInvoiceHeader) absPresentationObject).getInvoiceLineTable().setAccessLevel(1);
            // Save and cancel are disabled so the invoice cannot be saved again or deleted while
            // the server finalizes it.
            btnSave.setEnabled(false);
            btnCancel.setEnabled(false);
        }

        @Override
        public void run() {
            try {
                processFailed = false;
                // The four stored values go to the server as conditions named reasonCode,
                // ragReason, logFileName and generatedInvoiceHeader.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("reasonCode", 1, reasonCode, 1);
                sc.addCondition("ragReason", 1, ragReason, 1);
                sc.addCondition("logFileName", 1, logFileName, 1);
                sc.addCondition("generatedInvoiceHeader", 1, generatedInvoiceHeader, 1);
                ProxyAppServer.getInstance().getCustomerMgr().recordLostCust_FinalizeInvAndRagGarments(progressDlg.getCallbackObject(), sc);
            }
            catch (ProcessCancelledException pce) {
                // A cancelled process only marks the run as failed. No message is shown and the
                // progress dialog is not disposed here.
                processFailed = true;
            }
            catch (Exception ex) {
                // Other exceptions, and any Throwable below, dispose the progress dialog, mark the
                // run as failed and show the cannot-record message.
                progressDlg.dispose();
                processFailed = true;
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_Record_Cust"));
            }
            catch (Throwable thr) {
                processFailed = true;
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_Record_Cust"));
            }
        }
    }
}
