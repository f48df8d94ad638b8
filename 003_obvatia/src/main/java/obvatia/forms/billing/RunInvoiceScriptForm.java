/*
 * Runs one or more database scripts on the application server for a single invoice. The
 * constructor fills the screen from the invoice's customer. mapObjectToScreen then sets the export
 * path, and decides whether reference and comment are editable, from how many scripts were passed
 * and whether any keeps an execution history. On OK, validateSelections checks the path and
 * actionOk looks up the debtor's language and starts MyThread. That thread calls the billing
 * manager in the background while a progress window follows server callbacks through a shared
 * callback object.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.database.DatabaseScript;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class RunInvoiceScriptForm extends ABSSelectionDialog {
    /**
     * Assigned in initializeMainPanel; every later getString call reads it, including the
     * constructor's title lookup and the worker thread's progress title.
     */
    private transient ABSResourceBundle res; 

    /**
     * The invoice whose scripts are run; its customer and debtor IDs drive the lookups and its
     * number can prefill the reference.
     */
    private InvoiceHeader invoice;
    
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    
    private JLabel lblInvoiceNumber;
    private JABSRedisplayField txtInvoiceNumber;
    
    private JLabel lblExportPath;  
    private JABSStringTextField txtExportPath;
    private ABSFileChooserButton btnChooseFile;
    
    private JLabel lblReference;
    private JABSTextField txtReference;
    
    private JLabel lblComment;
    private JABSTextArea txtComment;
    
    /**
     * Null or empty leaves the export path blank, so OK is refused; one script shows its own path;
     * more than one shows a fixed label instead.
     */
    private List<DatabaseScript> databaseScripts;
    
    public RunInvoiceScriptForm(Frame frame) {
        // No scripts are passed, so neither branch in mapObjectToScreen fills the export path and
        // validation refuses OK.
        this(frame, "", new InvoiceHeader(), null);
    }
    
    /**
     * Creates new form RunInvoiceScriptForm
     */
    public RunInvoiceScriptForm(Frame frame, String title, InvoiceHeader invoice, List<DatabaseScript> databaseScripts) {
        super(frame, false, true, title);
        this.invoice = invoice;
        this.databaseScripts = databaseScripts;
        // res is read right after super returns, so initializeMainPanel must already have run by
        // then; no other code in this class assigns it.
        setTitle(res.getString("titleRunScript"));
        // Needs the components built by initializeMainPanel and the scripts field set just above.
        mapObjectToScreen(invoice);
    }

    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
        btnOk.setText(res.getString("btnRun"));
        
        // Customer info
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblRunScriptCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Invoice number
        lblInvoiceNumber = new JLabel();
        lblInvoiceNumber.setText(res.getString("lblRunScriptInvoiceNumber"));
        txtInvoiceNumber = new JABSRedisplayField();
        txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Export path
        lblExportPath = new JLabel();
        lblExportPath.setText(res.getString("lblExportPath"));
        txtExportPath = new JABSStringTextField();
        lblExportPath.setLabelFor(txtExportPath);
        txtExportPath.setNotNull(true);
        txtExportPath.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        btnChooseFile = new ABSFileChooserButton();
        btnChooseFile.setSyncronizeTextField(txtExportPath);
        // The chooser opens in the user's home directory, picks directories only, and is linked to
        // txtExportPath through setSyncronizeTextField.
        btnChooseFile.setStartedLocation(System.getProperty("user.home")); // user main directory
        btnChooseFile.setRetrievePath(true);
        btnChooseFile.setNoFilter();
        btnChooseFile.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        // Reference
        lblReference = new JLabel();
        lblReference.setText(res.getString("lblRunScriptReference"));
        txtReference = new JABSTextField();
        // Reference and comment start read-only; enableReferenceAndComment unlocks them only when
        // a script keeps an execution history.
        txtReference.setEditable(false);
        txtReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtReference.addFocusListener(new FocusListener() {
            
            @Override
            public void focusGained(FocusEvent e) {}

            @Override
            public void focusLost(FocusEvent e) {
                // When the reference is marked required and holds exactly "?", OK is disabled once
                // focus leaves the field; any other text, empty included, re-enables it.
                if (txtReference.isNotNull() && txtReference.getText().equals("?")) {
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setEnabled(true);
                }
            }
        });
        lblReference.setLabelFor(txtReference);
        
        // Comment
        lblComment = new JLabel();
        lblComment.setText(res.getString("lblRunScriptComment"));
        txtComment = new JABSTextArea(10, 30);
        txtComment.setEditable(false);
        lblComment.setLabelFor(txtComment);
        
        // mainPanel
        mainPanel = new ABSGridBagPanel();
        // index is the grid row and only increments after a row's last component, so label and
        // field share a row; the export path row puts the field in column 2 and the chooser button
        // in column 3, then moves to row 4.
        int index = 1;
        
        mainPanel.addComponent(lblCustomer, index, 1);
        mainPanel.addFilledComponent(txtCustomer, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblInvoiceNumber, index, 1);
        mainPanel.addFilledComponent(txtInvoiceNumber, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblExportPath, index, 1);
        mainPanel.addFilledComponent(txtExportPath, index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(btnChooseFile, index++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblReference, index, 1);
        mainPanel.addFilledComponent(txtReference, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblComment, index, 1);
        JScrollPane scrollPane = new JScrollPane(txtComment);
        // Only the comment area fills its cell in both directions; the other fields fill
        // horizontally.
        mainPanel.addFilledComponent(scrollPane, index++, 2, 2, 1, GridBagConstraints.BOTH);
        
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }
    
    private void mapObjectToScreen(InvoiceHeader invoice) {
        Customer delToCustomer = null;
        // The customer ID comes from getCustomer, then getDTOCustomer, and is -1 when neither is
        // set.
        long delToCustomerID = (invoice.getCustomer() != null) ? invoice.getCustomer().getID() : (invoice.getDTOCustomer() != null) ? 
                invoice.getDTOCustomer().getID() : -1;
        try {
            delToCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(delToCustomerID);
            // With no customer found the method returns before filling anything, so the export
            // path stays empty and validateSelections will refuse OK.
            if (delToCustomer == null) {
                return;
            }
            txtCustomer.setText(String.valueOf(delToCustomer.getNumber()), delToCustomer.getName());
            txtInvoiceNumber.setText(String.valueOf(invoice.getInvoiceNumber()));
            // With several scripts the path field shows the lblMultiple text and is locked, and
            // actionOk later sends null as the path; reference and comment open if any script
            // keeps history.
            if (databaseScripts != null && databaseScripts.size() > 1) {
                txtExportPath.setText(res.getString("lblMultiple"));
                txtExportPath.setEnabled(false);
                btnChooseFile.setEnabled(false);
                enableReferenceAndComment(existsScriptWithExecutionHistory());
            } else if (databaseScripts != null && databaseScripts.size() == 1) {
                DatabaseScript ds = databaseScripts.get(0);
                String path = getFilePath(invoice, ds);
                txtExportPath.setText(path);
                enableReferenceAndComment(ds.isExecutionHistory());
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Stops at the first script with execution history; it is only reached with a non-null list of
     * more than one script.
     */
    private boolean existsScriptWithExecutionHistory() {
        boolean hasExecutionHistory = false;
        Iterator<DatabaseScript> it = databaseScripts.iterator();
        while (it.hasNext()) {
            DatabaseScript ds = it.next();
            if (ds.isExecutionHistory()) {
                hasExecutionHistory = true;
                break;
            }
        }
        return hasExecutionHistory;
    }
    
    private String getFilePath(InvoiceHeader invoice, DatabaseScript ds) throws ServerArchipelException {
        String path = "";
        // storeLocation 0 joins the PDFEXPORTPATH setting for the current plant with the bill-to
        // customer's number; with "/" as separator, "/exp" and customer 1234 give "/exp/1234/". If
        // no bill-to customer is found, the result stays empty.
        if (ds.getStoreLocation() == 0) {
            String pdfExportPath = (String) ProxyAppServer.getInstance().getSettingValue(
                    ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
            // The bill-to ID falls back from getDebtor to getDTODebtor to -1, the same order
            // actionOk uses.
            long billToCustomerID = (invoice.getDebtor() != null) ? invoice.getDebtor().getID() : (invoice.getDTODebtor() != null) ? 
                    invoice.getDTODebtor().getID() : -1;
            Customer billToCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(billToCustomerID);
            if (billToCustomer != null) {
                path = pdfExportPath + File.separatorChar + billToCustomer.getNumber() + File.separatorChar;
            }
        } else if (ds.getStoreLocation() == 1) {
            // storeLocation 1 uses the script's own location and appends a separator only if it is
            // missing: "/data/out" becomes "/data/out/", while "/data/out/" stays as is. Any other
            // storeLocation returns "".
            path = ds.getSpecificLocation() + (!ds.getSpecificLocation().endsWith(File.separatorChar + "") ? 
                    File.separatorChar : "");
        }
        return path;
    }
    
    private void enableReferenceAndComment(boolean hasExecutionHistory) {
        // With history the reference is prefilled with the invoice number, made editable and
        // required; without it, the field stays read-only and not required. The comment follows
        // the same editable flag.
        if (hasExecutionHistory) {
            txtReference.setText(String.valueOf(invoice.getInvoiceNumber()));
        }
        txtReference.setEditable(hasExecutionHistory);
        txtReference.setNotNull(hasExecutionHistory);
        txtComment.setEditable(hasExecutionHistory);
    }
    
    @Override
    public boolean actionOk() {
        if (!validateSelections()) {
            return false;
        }
        try {
            // OK stays disabled once the run starts and is re-enabled only if starting fails.
            btnOk.setEnabled(false);
            
            long debtorID = invoice.getDebtor() != null ? invoice.getDebtor().getID() : invoice.getDTODebtor() != null ? 
                    invoice.getDTODebtor().getID() : -1;
            // The language of the debtor customer; its code goes to the server with the run. Any
            // failure here, a null result included, lands in the catch below.
            Language language = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(debtorID);
            // Reference and comment are sent only when editable, otherwise null. The path is sent
            // only for a single script, so the multiple-scripts label never reaches the server.
            // The method returns true as soon as the thread starts, not when the scripts end.
            new MyThread(invoice, language.getCode(), txtReference.isEditable() ? txtReference.getText() : null, 
                    txtComment.isEditable() ? txtComment.getText() : null, 
                    (databaseScripts != null && databaseScripts.size() == 1) ? txtExportPath.getText() : null).start();
            
            return true;
        } catch (Exception e) {
            btnOk.setEnabled(true);
            ExceptionHandler.handle(e);
            return false;
        }
    }
    
    public boolean validateSelections() {
        // The export path field is the only check; with several scripts it is disabled and holds
        // the label text set in mapObjectToScreen.
        if (!txtExportPath.isFilled()) {
            txtExportPath.requestFocus();
            JOptionPane.showMessageDialog(this, 
                res.getString("msgExportPathMustBeFilled"), 
                res.getString("msgError"), 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Worker thread for the server call; it also serves as the progress window's process listener,
     * whose start and finish callbacks do nothing.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        private JGenerationProgress progress;
        
        private InvoiceHeader invoiceHeader;
        private String languageCode;
        private String reference;
        private String comment;
        private String filePath;
        
        MyThread(InvoiceHeader invoiceHeader, String languageCode, String reference, String comment, String filePath) 
                throws RemoteException {
            // Daemon, so an unfinished run does not keep the JVM from exiting.
            setDaemon(true);
            this.invoiceHeader = invoiceHeader;
            this.languageCode = languageCode;
            this.reference = reference;
            this.comment = comment;
            this.filePath = filePath;
            
            progress = new JGenerationProgress(res.getString("titleRunInvoiceScript"));
            progress.addABSProcessListener(this);
            progress.setSize(600, 300);
            
            // The callback object is keyed by this thread's hash code and shared by the progress
            // window and a CallbackThread. That thread is started here in the constructor, before
            // run() begins the server call.
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }

        @Override
        public void processFinished() {
        }

        @Override
        public void processStarted() {
        }

        @Override
        public void run() {
            try {
                // The server call receives the same callback object the progress window and
                // CallbackThread hold.
                ProxyAppServer.getInstance().getBillingMgr().runInvoiceScript(
                    progress.getCallbackObject(), invoiceHeader, languageCode, reference, comment, filePath);
            } catch (ProcessCancelledException pce) {} // do nothing 
            catch (Exception ex) {
                // A cancelled run is ignored and leaves the window open; any other failure closes
                // the progress window and shows the error message in a dialog.
                progress.dispose();
                ExceptionHandler.handleWithDialog(ex, ex.getMessage());
            }
        }
    }
}
