/*
 * Sends a chosen set of invoices by email or fax on a background thread while a progress dialog
 * shows each step. For each selected invoice, the thread reloads its header, builds a batch from
 * its consolidated or split-up siblings, and exports each batch member's report through the
 * printing engine. It then exports the batch's appendixes as PDFs and asks the billing manager to
 * send the batch, showing the returned messages in the dialog. A list of invoices already handled
 * keeps a sibling selected on its own from being sent a second time, and the parent table panel is
 * refreshed at the end. Static helpers set the report server's RMI port from client properties and
 * pass the PDF export path to a report engine.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MailMessage;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.callback.CallbackObject;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SendReports 
{

    /**
     * Table panel that started the send; it supplies the form name, the parent frame for report
     * printing and the grid refreshed in processFinished.
     */
    JABSTablePanel parent;
    
    /**
     * Form name taken from the parent panel, passed to every PrintInvoiceReportNew and to
     * sendAllInvoices.
     */
    private String dlgName;
    
    public SendReports(JABSTablePanel parent)
    {
        this.parent = parent;
        dlgName = parent.getFormName();
    }

    /**
     * Returns as soon as the worker thread is started; failures in the send itself are reported
     * through dialogs and the progress window, not thrown here.
     */
    public void sendEmail(ArrayList selectedInvoices) throws Exception 
    {   
        send(true, selectedInvoices);
    }

    public void sendFax(ArrayList selectedInvoices) throws Exception
    {   
        send(false, selectedInvoices);
    }
    
    /**
     * SendThread's constructor runs on the calling thread, so the progress dialog opens and the
     * settlement flag is read before run begins; a RemoteException from that read propagates to
     * the caller.
     */
    private void send(boolean sendEmail, ArrayList selectedInvoices) throws Exception
    {
        new SendThread(sendEmail, selectedInvoices).start();
    }
    
    /**
     * Removes from the list, in place, child invoices of a consolidation whose consolidated layout
     * says no invoice report is printed. The check applies only when the company short name
     * matches one of three customer codes; for other companies the list is left unchanged.
     */
    private void filterNotPrintedChildInvoices(ArrayList invoices)
    {
        Iterator it = invoices.iterator();
        ArrayList messages = null;
        String companyShortName = null;
        String layout = null;
        
        // The short name is read once before the loop; if it cannot be loaded the error is handled
        // and an empty name is used.
        try
        {
            companyShortName = ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName();
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            companyShortName = "";
        }

        while(it.hasNext())
        {
            InvoiceHeader ih = (InvoiceHeader)it.next();
            
            // A child is an invoice with a parent ID other than -999 that differs from its own ID;
            // a parent pointing at itself is kept.
            if(ih.getParentInvoiceHeaderID()!=-999 && ih.getID()!=ih.getParentInvoiceHeaderID())
            {
                if((CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName) || 
                   CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName) ||
                   CustomerCode.LTS.getCode().equalsIgnoreCase(companyShortName)))
                {
                    // A null or failed layout lookup becomes an empty string, which is still
                    // passed to shouldPrintInvoiceRpt rather than skipping the invoice.
                    try
                    {
                        layout = ProxyAppServer.getInstance().getBillingMgr().getConsolidatedInvoiceLayout(ih.getID());
                        
                        if(layout == null)
                        {
                            layout = "";
                        }
                    }
                    catch(Exception ex)
                    {
                        ExceptionHandler.handle(ex);
                        layout = "";
                    }
                    
                    if(!PrintInvoiceReportNew.shouldPrintInvoiceRpt(companyShortName, layout))
                    {
                        // Removal goes through the iterator so the loop can keep walking the same
                        // list without a ConcurrentModificationException.
                        it.remove();
                    }
                }
            }    
        }
    }
    
    /**
     * Maps an invoice to the report mode used throughout this class: 4 for document type 3, 0 for
     * a consolidation parent (parent ID equals own ID), 3 for a consolidation child, and for
     * invoices outside a consolidation 2, 1 or 3 depending on settlement and invoice frequency.
     */
    private int getInvoiceType(InvoiceHeader ih, boolean isSettlementActive)
    {
        if(ih.getDocumentType() == 3) // factoring
        {
            return 4;
        }
        if(ih.getParentInvoiceHeaderID()!=-999 && ih.getID()==ih.getParentInvoiceHeaderID())
        {
            return 0;
        }
        else if(ih.getParentInvoiceHeaderID()!=-999 && ih.getID()!=ih.getParentInvoiceHeaderID())
        {
            return 3;
        }
        else
        {
            //check if print direct
            boolean printDirect = isSettlementActive && (ih.getInvoiceFrequency().getInvoiceFrequencyNumber()==0 ||
                                                         ih.getInvoiceFrequency().getInvoiceFrequencyNumber()==200);
            // With settlement active, frequency 0 or 200 gives 2; with it inactive, frequency 0
            // gives 1; any other case, such as settlement active with frequency 100, falls to 3.
            if(printDirect)
            {
                return 2;
            }
            else if(isSettlementActive==false && ih.getInvoiceFrequency().getInvoiceFrequencyNumber()==0)
            {
                return 1;
            }
            else
            {
                return 3;
            }
        }
    }
    
    /**
     * Exports each batch invoice's appendixes as PDFs to the plant's PDFEXPORTPATH through the
     * appendix print manager; it is called after the invoice reports themselves have been
     * exported.
     */
    private void exportAppendixes(JGenerationProgress progressDlg, 
                                  PrintAppendixesReports appendixPrintMgr,
                                  ArrayList invoices,
                                  boolean isSettlementActive) throws Exception
    {
        ArrayList appendixes = null;
        
        for(int i=0; i<invoices.size(); i++)
        {
            InvoiceHeader ih = (InvoiceHeader) invoices.get(i);
            
            int invoiceType = getInvoiceType(ih, isSettlementActive);
            
            // Returning here stops appendix export for this invoice and for every later invoice in
            // the batch, not just the one of type 4.
            if(invoiceType == 4) // factoring
            {
                return;
            }
            
            // A consolidation parent asks for appendixes with 18, a child with -18, and a
            // standalone invoice uses the overload without that argument.
            if(ih.getParentInvoiceHeaderID()!=-999 && invoiceType==0)
            {
                appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ih.getID(), 18, true, false);
            }
            else if(ih.getParentInvoiceHeaderID()!=-999 && invoiceType!=0)
            {
                appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ih.getID(), -18, true, false);
            }
            else
            {
                appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(ih.getID(), false, false);
            }

            if(appendixes!=null && appendixes.size()>0)
            {
                int a=0;
                for(a=0; a<appendixes.size(); a++)
                {
                    InvoiceAppendix ia = (InvoiceAppendix) appendixes.get(a);
                    
                    // An appendix is exported only when its appendix type is not 18 and its report
                    // type is not 2; either match skips it.
                    if(ia.getInvoiceAppendixType() != 18 && ia.getReportType() != 2)
                    {
                        String pdfExportPath = null;
                        // The export path is read again for every appendix; when it is null the
                        // appendix is only logged, not exported.
                        pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue( ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");

                        if(pdfExportPath != null)
                        {
                            appendixPrintMgr.doPrintAndExportAppendix(ih, ia, ih.getDebtor().getNumber(), pdfExportPath, false);
                        }
                        else
                        {
                            ExceptionHandler.addToLog("PDF Export path null!");
                        }
                        
                        ia = null;
                        
                        // On cancel the index is pushed past the end so the inner loop stops after
                        // this appendix.
                        if(progressDlg.isProcessCancelled())
                        {
                            a = appendixes.size()+1;
                        }
                    }
                }
                
                // This continue has the same effect as falling through, so cancelling ends only
                // the current invoice's appendixes and the outer loop goes on to the next invoice.
                if(a>=appendixes.size()+1)
                {
                    continue;
                }
            }
        }
    }    
    
    /**
     * Loads the client properties file and hands it to the Properties overload. The result is
     * false only when the file cannot be opened or read; it is still true when the port itself
     * fails to parse, because the overload's result is ignored.
     */
    public static boolean setReportServerRMIport()
    {
        Properties prop = new Properties();
        FileInputStream fis=null;
        
        try
        {
            fis=new FileInputStream(MainFrame.getPropertyFileName());
            prop.load(fis);
            
            setReportServerRMIport(prop);
        }
        catch (Exception ex)
        {
            ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");            
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoad") + " absclient.properties.");
            return false;
        }
        finally
        {
            try
            {
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
        }
        prop = null;
        
        return true;
    }

    /**
     * Port lookup prefers NSReportServerRMIPort, falls back to NSRMIreportport, then to 2004; for
     * example, with only NSRMIreportport=3000 set the printing engine gets 3000. A non-numeric
     * value throws NumberFormatException, shows a dialog and returns false without changing the
     * engine's port.
     */
    public static boolean setReportServerRMIport(Properties prop)
    {
        int rmiPortReportServer = 2004;
        
        try
        {
            rmiPortReportServer = Integer.parseInt(prop.getProperty("NSReportServerRMIPort", prop.getProperty("NSRMIreportport", "2004")));
            PrintingEngineManager.getInstance().setReportServerRMIport(rmiPortReportServer);
            return true;
        }
        catch (Exception ex)
        {
            ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
            ExceptionHandler.handleWithDialog(ex, res.getString("msgPort") + " absclient.properties.");
            return false;
        }
    }
    
    /**
     * A null or blank PDFEXPORTPATH only raises a dialog; the value, blank or null, is still set
     * on the engine afterwards.
     */
    public static void setReportServerPDFExportPath(ReportEngineNew ren)
    {
        String pdfExportPath = null;
        pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue( ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
        if(pdfExportPath==null || pdfExportPath.trim().length()==0)
        {
            Exception ex = new Exception();
            ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
            ExceptionHandler.handleWithDialog(ex, res.getString("msgPDFExport"));
        }
        
        ren.setPdfExportPath(pdfExportPath);
    }    
    
    
    /**
     * Worker that drives the whole send and receives process events from the progress dialog it
     * owns. All its fields are set in the constructor before start, so run reads them without
     * further setup.
     */
    private class SendThread extends Thread implements ABSProcessListener
    {
        /**
         * Resource bundle supplying every label, dialog title and progress or log message shown by
         * this thread.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        
        private JGenerationProgress progressDlg;
        private boolean emailInvoices;
        private ArrayList selectedInvoices;
        /**
         * Read once from the app server when the thread is built, so every invoice in this run is
         * classified with the same settlement setting.
         */
        private boolean isSettlementActive;
        

        public SendThread(boolean emailInvoices, ArrayList invoices) throws RemoteException
        {
            this.emailInvoices = emailInvoices;
            // The dialog is created and shown here, on the constructing thread, before the worker
            // thread starts.
            progressDlg = new JGenerationProgress("", false, true, true);
            progressDlg.setSize(600,300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            progressDlg.setTitle((emailInvoices?res.getString("Email"):res.getString("Fax")) + " " + res.getString("Invoices"));
            
            // A shallow copy, so later changes to the caller's list do not alter which invoices
            // this run walks.
            selectedInvoices = new ArrayList();
            selectedInvoices.addAll(invoices);
            
            isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
            
            // The callback object is keyed by this thread's hash code and is handed to every
            // writeSendInvoicesLog and sendAllInvoices call so the server can report progress
            // back.
            CallbackObject callbackObj = new CallbackObject(""+this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
        }

        /**
         * Refreshes the parent: a status table is repopulated and its selection restored, a charge
         * table refreshes its grid, and any other panel is left as is. run calls it once after the
         * loop ends normally.
         */
        @Override
        public void processFinished()
        {
            if(parent instanceof InvoiceHeaderTableForStatus)
            {
                InvoiceHeaderTableForStatus table = (InvoiceHeaderTableForStatus)parent;
                table.populate();
                table.reselectRows();
            }
            else
            {
                if (parent instanceof InvoicesChargeTable)
                {
                    parent.actionRefreshGrid();
                }
            }
        }

        @Override
        public void processStarted()
        {
            
        }
        
        @Override
        public void run()
        {
            try
            {
                String msg = null;
                String path = "";
                Language language = null;
                
                // The report language is the user's current language when it translates
                // descriptions; otherwise the plant's language is reloaded through the customer
                // manager. Any failure here ends the run before the log is opened.
                try
                {
                    path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
                    
                    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                    {
                        language = ABSSettings.getCurrentLanguage();
                    }
                    else
                    {
                        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                    }
                }
                catch(Exception ex)
                {
                    ExceptionHandler.handle(ex);
                    return;
                }
                
                // init progress bar
                progressDlg.setNoOfUnitsBar(selectedInvoices.size());

                // Calling with null log name and message creates the log; the returned name is
                // passed to every later log write in this run.
                String logName = ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(), 
                                                                                                   null, 
                                                                                                   null, 
                                                                                                   emailInvoices, 
                                                                                                   1, 
                                                                                                   true);
                progressDlg.getCallbackObject().doNotifyAll();

                msg = emailInvoices ? res.getString("msgPrepEmail") : res.getString("msgPrepFax");
                msg += "...";

                // show message in progress bar
                progressDlg.setMessage(msg);
                
                // invoices is the batch sent for the current selection; checkedInvoices collects
                // every invoice already covered by a consolidation or split-up batch so it is not
                // processed again.
                ArrayList invoices = new ArrayList();
                ArrayList checkedInvoices = new ArrayList();
                
                Iterator it = selectedInvoices.iterator();

                PrintAppendixesReports appendixPrintMgr = new PrintAppendixesReports(null, -1, 3);
                
                ReportEngineNew ren = null;
        
                while (it.hasNext() && !progressDlg.isProcessCancelled())
                {
                    // A fresh report engine is created for every selected invoice and used by all
                    // reports of its batch.
                    ren = new ReportEngineNew(null);
                    
                    InvoiceHeader ih = (InvoiceHeader) it.next();
                    
                    try
                    {
                        // The header is reloaded from the server, so the data sent is current
                        // rather than the copy held by the table.
                        ih = (InvoiceHeader)ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(ih.getID());

                        // If the progress dialog is cancelled, just exit the cycle
                        // but leave it open until "finish" button is clicked
                        if (progressDlg.isProcessCancelled())
                        {
                            continue;
                        }

                        // Search for the invoice number among checked invoices; on a match c is
                        // set to size+1 before the break, so with 3 checked invoices and a match
                        // at index 1 c becomes 4, which equals 3+1 and marks the invoice as
                        // already sent.
                        int c=0;
                        
                        for(c=0; c<checkedInvoices.size(); c++)
                        {
                            InvoiceHeader checkedInvoice = (InvoiceHeader)checkedInvoices.get(c);
                            
                            if(ih.getInvoiceNumber()==checkedInvoice.getInvoiceNumber())
                            {
                                c=checkedInvoices.size()+1;
                                break;
                            }
                        }
                        
                        if(c==checkedInvoices.size()+1)
                        {
                            // Increment the progress bar
                            progressDlg.incrementBar();
                            continue;
                        }

                        // The batch is reset to hold only the current invoice; the consolidated
                        // and split-up steps below may replace it.
                        if(invoices.size()>0)
                        {
                            invoices.set(0, null);
                        }

                        invoices.clear();

                        //Add parent invoice to list of invoices
                        invoices.add(ih);
                        msg = null;

                        int invoiceType = getInvoiceType(ih, isSettlementActive);
                        
                        // Handles consolidation children. If the parent is also selected, c is set
                        // to size+1 and then incremented once more, so it ends above size and the
                        // child is skipped because the parent's batch covers it. Otherwise c ends
                        // at size and the user is told to select the consolidated invoice instead.
                        if(ih.getParentInvoiceHeaderID()!=-999 && invoiceType!=0 && invoiceType!=4)
                        {
                            for(c=0; c<selectedInvoices.size(); c++)
                            {
                                InvoiceHeader ihSelected = (InvoiceHeader)selectedInvoices.get(c);
                                
                                if(ih.getParentInvoiceHeaderID()==ihSelected.getID())
                                {
                                    c=selectedInvoices.size()+1;
                                }
                            }
                            
                            if(c>selectedInvoices.size())
                            {
                                // Increment the progress bar
                                progressDlg.incrementBar();
                                continue;
                            }
                            else
                            {
                                InvoiceHeader parentInvoice = (InvoiceHeader)ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader( ih.getParentInvoiceHeaderID());
                                msg = res.getString("msgSelectConsolidated1") + " " + ih.getInvoiceNumber() + " " + res.getString("msgSelectConsolidated2") + " " + parentInvoice.getInvoiceNumber() + " " + res.getString("msgSelectConsolidated3");
                                progressDlg.setMessage(msg);
                                ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(), logName, msg, emailInvoices, 1, true);
                                progressDlg.getCallbackObject().doNotifyAll();
                                progressDlg.incrementBar();
                                continue;
                            }
                        }

                        // For a consolidation parent, the server returns every invoice of that
                        // consolidation, filtered to this invoice number and its invoice date.
                        if(ih.getParentInvoiceHeaderID()!=-999 && invoiceType==0 && invoiceType!=4)
                        {
                            // Consolidated
                            ArrayList returnData = ProxyAppServer.getInstance().getBillingMgr().getConsolidatedInvoices( 
                                ABSUtil.fromDateToLong(ih.getInvoiceDate()),
                                -1,
                                -1,
                                -1,
                                -1,
                                ih.getInvoiceNumber(),
                                ih.getInvoiceNumber(),
                                ABSUtil.fromDateToLong(ih.getInvoiceDate()),
                                ABSUtil.fromDateToLong(ih.getInvoiceDate()),
                                false,
                                true,
                                true,
                                false,
                                true,
                                -1);
                            
                            // All returned invoices are marked checked before filtering, so
                            // children removed by filterNotPrintedChildInvoices are still treated
                            // as handled later.
                            checkedInvoices.addAll(returnData);

                            if(returnData!=null && returnData.size()>0)
                            {
                                invoices.clear();
                                filterNotPrintedChildInvoices(returnData);
                                invoices.addAll(returnData);
                            }
                        }

                        // A split-up invoice is sent together with the other split-ups of the same
                        // customer, date, frequency and business unit. Each is reloaded, the
                        // current invoice is appended last, and this list replaces the batch,
                        // including any batch built in the consolidated step, and is marked
                        // checked.
                        if(ih.getSplitUpCode()!=null && invoiceType!=4)
                        {
                            //check still not selected additional splitups
                            ArrayList invoicesOtherSplitup 
                            = ProxyAppServer.getInstance().getBillingMgr().getAddSplitUpInvoices( 
                                              ih.getID(),
                                              ih.getCustomer().getID(),
                                              ABSUtil.fromDateToLong(ih.getInvoiceDate()),
                                              ih.getInvoiceFrequency().getID(),
                                              ih.getInvoiceBusinessUnit().getID(),
                                              0,
                                              "2",
                                              true,
                                              true);
                            if(invoicesOtherSplitup!=null)
                            {
                                InvoiceHeader minInvoice = ih;
                                
                                for(int s=0; s<invoicesOtherSplitup.size(); s++)
                                {
                                    InvoiceHeader ihSplitup = (InvoiceHeader) invoicesOtherSplitup.get(s);
                                    if(ihSplitup.getInvoiceNumber() < minInvoice.getInvoiceNumber())
                                    {
                                        minInvoice = ihSplitup;
                                    }
                                    ihSplitup = (InvoiceHeader)ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(ihSplitup.getID());
                                    invoicesOtherSplitup.set(s, ihSplitup);
                                }
                                
                                invoicesOtherSplitup.add(ih);
                                
                                invoices.clear();
                                invoices.addAll(invoicesOtherSplitup);
                                checkedInvoices.addAll(invoicesOtherSplitup);
                            }
                        }
                        
                        InvoiceHeader ihExport = null;
                        
                        try
                        {
                            // Each batch invoice is exported separately through a one-element
                            // list, with the report mode recomputed for that invoice.
                            ArrayList invoicesExport = new ArrayList();
                            boolean exported = false;

                            int e=0;
                            for(e=0; e<invoices.size(); e++)
                            {
                                ihExport = (InvoiceHeader)invoices.get(e);
                                invoiceType = getInvoiceType(ihExport, isSettlementActive);
                                exported = false;
                                
                                if(invoicesExport.size()>0)
                                {
                                    invoicesExport.set(0, null);
                                }

                                invoicesExport.clear();
                                invoicesExport.add(ihExport);

                                // Connecting and then disconnecting checks that the report server
                                // is reachable before each export.
                                try
                                {
                                    PrintingEngineManager.getInstance().connectReportServer();
                                    PrintingEngineManager.getInstance().disconnectReportServer();
                                }
                                catch(Exception ex)
                                {
                                    msg = res.getString("Invoice") + " " + ihExport.getInvoiceNumber() + " " + res.getString("failed_to_sent") + " " + res.getString("cannot_be_exported_to") + res.getString("cannot_con") + "!";
                                    progressDlg.setErrorMessage(msg);
                                    ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(), logName, msg, emailInvoices, 1, true);
                                    progressDlg.getCallbackObject().doNotifyAll();
                                    progressDlg.incrementBar();

                                    // The return leaves run entirely: remaining selected invoices
                                    // are not processed and processFinished is not called, though
                                    // the finally block still ends the process.
                                    e = invoices.size()+1;
                                    return;
                                }

                                // Types 3 and 4 both print with mode 3; the report file name is
                                // used only in the failure message below.
                                switch (invoiceType)
                                {
                                    case 0: //Make Invoice report to be export to the given path - CONSOLIDATED
                                        exported = new PrintInvoiceReportNew(dlgName,3).printInvoice(ren, 
                                                                                                     0, 
                                                                                                     invoicesExport, 
                                                                                                     language,
                                                                                                     parent.getParentFrame());
                                        break;
                                    case 1: //Make Invoice report to be export to the given path - DIRECT
                                        exported = new PrintInvoiceReportNew(dlgName,3).printInvoice(ren, 
                                                                                       1, 
                                                                                       invoicesExport, 
                                                                                       language,
                                                                                       parent.getParentFrame());
                                        
                                        break;
                                    case 2: //Make Invoice report to be export to the given path - DIRECT
                                        exported = new PrintInvoiceReportNew(dlgName,3).printInvoice(ren, 
                                                                                       2, 
                                                                                       invoicesExport, 
                                                                                       language,
                                                                                       parent.getParentFrame());
                                        
                                        break;
                                    case 3: //Make Invoice report to be export to the given path- INVOICE
                                        exported = new PrintInvoiceReportNew(dlgName,3).printInvoice(ren, 
                                                                                       3, 
                                                                                       invoicesExport, 
                                                                                       language,
                                                                                       parent.getParentFrame());
                                        
                                        break;
                                    case 4: //Make Invoice report to be export to the given path- FACTORING
                                        exported = new PrintInvoiceReportNew(dlgName,3).printInvoice(ren, 
                                                                                       3, 
                                                                                       invoicesExport, 
                                                                                       language,
                                                                                       parent.getParentFrame());

                                        break;
                                }

                                // A failed export stops the rest of this batch; the index is
                                // pushed past the end so the check after the loop skips appendixes
                                // and sending for this selection.
                                if(exported == false)
                                {
                                    msg = res.getString("Invoice") + " " + res.getString("cannot_be_sent");
                                    progressDlg.setWarningMessage(msg);
                                    ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(), logName, msg, emailInvoices, 1, true);
                                    progressDlg.getCallbackObject().doNotifyAll();
                                    progressDlg.incrementBar();
                                    e = invoices.size()+1;
                                }
                            }

                            // The bar was already incremented in the failure branch, so this
                            // continue moves on without a second increment.
                            if(e>=invoices.size()+1)
                            {
                                continue;
                            }
                        }
                        catch (Exception ex)
                        {
                            // Maps the type of the invoice that failed to its report file name, so
                            // the message can say which report could not be exported.
                            String reportname = null;
                            
                            switch (invoiceType)
                            {
                                case 0:
                                    reportname = "ConsolidatedInvoice.rpt";
                                    break;
                                case 1:
                                    reportname = "DirectInvoiceEU.rpt";
                                    break;
                                case 2:
                                    reportname = "DirectInvoice.rpt";
                                    break;
                                case 3:
                                    reportname = "Invoice.rpt";
                                    break;
                                case 4:
                                    reportname = "Invoice.rpt";
                                    break;
                            }

                            msg = res.getString("Invoice") + " " + ihExport.getInvoiceNumber() + " " + res.getString("failed_to_sent") + " " + reportname + " " + res.getString("cannot_be_exported_to");
                            ExceptionHandler.handle(ex, msg);
                            progressDlg.setErrorMessage(msg);
                            ProxyAppServer.getInstance().getBillingMgr().writeSendInvoicesLog(progressDlg.getCallbackObject(), logName, msg, emailInvoices, 1, true);
                            progressDlg.getCallbackObject().doNotifyAll();
                            progressDlg.incrementBar();
                            continue;
                        }

                        // Cancellation is checked both before and after appendix export, so a
                        // batch whose reports were exported may be cancelled before it is sent.
                        if(progressDlg.isProcessCancelled())
                        {
                           progressDlg.incrementBar();
                           continue;
                        }
                        
                        exportAppendixes(progressDlg, appendixPrintMgr, invoices, isSettlementActive);

                        if(progressDlg.isProcessCancelled())
                        {
                            progressDlg.incrementBar();
                            continue;
                        }
                        
                        // invoiceType now holds the type of the last invoice exported in the
                        // batch, so the document type sent depends on that invoice alone.
                        int docType = 1;
                        if(invoiceType==4) // factoring
                        {
                            docType = 3;
                        }
                        
                        // The server sends the whole batch and returns mail messages; error
                        // messages go to the dialog's error area and the rest to its normal
                        // message area.
                        ArrayList returnData = ProxyAppServer.getInstance().getBillingMgr().sendAllInvoices(progressDlg.getCallbackObject(), 
                                                                                                            logName,
                                                                                                            invoices,
                                                                                                            docType,
                                                                                                            emailInvoices,
                                                                                                            dlgName);
                            
                        if(returnData!= null && returnData.size()>0)
                        {
                            Iterator itMsg = returnData.iterator();
                            MailMessage mailMsg = null;

                            while(itMsg.hasNext())
                            {
                                mailMsg = (MailMessage)itMsg.next();
                                if(mailMsg!=null && mailMsg.getMessage()!=null)
                                {
                                    if(mailMsg.isError())
                                    {
                                        progressDlg.setErrorMessage(mailMsg.getMessage());
                                    }
                                    else
                                    {
                                        progressDlg.setMessage(mailMsg.getMessage());
                                    }
                                }
                                // Each message is removed from the returned list after it is
                                // shown.
                                itMsg.remove();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        if (emailInvoices)
                        {
                            ExceptionHandler.handleWithDialog(e, res.getString("msgFailedEmail") + " " + ih.getInvoiceNumber());
                        }
                        else
                        {
                            ExceptionHandler.handleWithDialog(e, res.getString("msgFailedFax") + " " + ih.getInvoiceNumber());
                        }
                    }

                    // Increment the progress bar
                    progressDlg.incrementBar();
                    
                    if(progressDlg.isProcessCancelled())
                    {
                    }                

                } //while

                processFinished();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                try
                {
                    progressDlg.setMessage(ex.getMessage());
                    progressDlg.dispose();
                }
                catch(Exception ex2)
                {
                    ExceptionHandler.handleWithDialog(ex2, "");
                }
                ExceptionHandler.handleWithDialog(ex, res.getString("Unexpected_error_"));
            }
            finally
            {
                try
                {
                    progressDlg.endProcess();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
