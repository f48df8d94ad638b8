/*
 * Lets a user pick a customer from inscanned customers, a production date and a number of
 * containers, then generates packing notes for them on the server in a background thread. Choosing
 * a customer through the search dialog fills the customer field and presets the container count
 * from the server. Generate stays disabled until a customer is chosen. Pressing Generate closes
 * this dialog and hands the three values to an inner thread. That thread shows a progress dialog
 * driven by a callback thread and reports failures back on the Swing event thread.
 */
package obvatia.forms.scan;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.ts.components.ContainerTSPanel;
import obvatia.forms.ts.components.DateTSPanel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.view.AllowConfirmMultiReadGeneratePNInscanPanel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GeneratePNInscanDialog extends JDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePNInscan_Res");
    private JABSLabel lblCustomer;
    private JABSLabel lblContainers;
    private JABSLabel lblReceivingDate;
    private JABSFaddingLabel titleGeneratePackingNotePanel;
    private JABSRedisplayCustomer txtCustomer;
    private ContainerTSPanel nrOfContainers;
    private DateTSPanel productionDate;
    private JABSButton btnSearch;
    private JABSButton btnGenerate;
    private JABSCancelButton btnCancel;
    private SearchInscannedCustomersDialog searchCustomerDialog;
    /**
     * Shared large font for labels, the customer field and the buttons; style 0 is Font.PLAIN.
     */
    private static final Font PREFERRED_FONT = new Font("Arial", 0, 28);
    /**
     * Set only by actionSearch; null means no customer, which keeps Generate disabled.
     */
    private DTOCustomerInfo selectedCustomer;
    /**
     * Owner for placing the dialogs, and the target for error messages shown after this dialog has
     * been disposed.
     */
    private AllowConfirmMultiReadGeneratePNInscanPanel parentPanel;
    
    /**
     * All parts are built before pack so pack sizes the dialog to them; the dialog is made modal
     * here but not shown.
     */
    public GeneratePNInscanDialog(AllowConfirmMultiReadGeneratePNInscanPanel parentPanel) {
        this.parentPanel = parentPanel;
        init();
        setTitle(res.getString("title"));
        setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
        pack();
        setModal(true);
        setPreferredSize(new Dimension(500, 400));
        setLocationRelativeTo(parentPanel);
    }
    
    /**
     * Order matters: the components must exist before they are laid out and given defaults, and
     * enableButtons then disables Generate because no customer is chosen yet.
     */
    public void init() {
        initializeComponents();
        addComponents();
        fillDefaults();
        enableButtons();
    }
    
    public void initializeComponents() {
        titleGeneratePackingNotePanel = new JABSFaddingLabel();
        titleGeneratePackingNotePanel.setText(res.getString("title"));
        titleGeneratePackingNotePanel.setFont(new Font("Arial", 0, 24));
        
        lblCustomer = new JABSLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        lblCustomer.setFont(PREFERRED_FONT);
        lblCustomer.setForeground(Color.BLACK);
        
        lblContainers = new JABSLabel();
        lblContainers.setText(res.getString("lblContainers"));
        lblContainers.setFont(PREFERRED_FONT);
        
        lblReceivingDate = new JABSLabel();
        lblReceivingDate.setText(res.getString("lblReceivingDate"));
        lblReceivingDate.setFont(PREFERRED_FONT);
        
        txtCustomer = new JABSRedisplayCustomer();
        txtCustomer.setPreferredSize(new Dimension(355, 60));
        txtCustomer.setFont(PREFERRED_FONT);
        lblCustomer.setLabelFor(txtCustomer);
        
        // The 1 to 99 bounds given here are applied again in fillDefaults.
        nrOfContainers = new ContainerTSPanel(1, 99);
        lblContainers.setLabelFor(nrOfContainers);
        
        productionDate = new DateTSPanel();
        
        btnSearch = new JABSButton();
        btnSearch.setText(res.getString("lblSearch"));
        btnSearch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnSearch.setPreferredSize(new Dimension(200, 60));
        btnSearch.setBorder(null);
        btnSearch.setFont(PREFERRED_FONT);
        btnSearch.addActionListener(e -> actionSearch());
        
        btnCancel = new JABSCancelButton();
        btnCancel.setPreferredSize(new Dimension(200, 60));
        btnCancel.setFont(PREFERRED_FONT);
        btnCancel.addActionListener(e -> actionClose());
        
        btnGenerate = new JABSButton();
        btnGenerate.setPreferredSize(new Dimension(200, 60));
        btnGenerate.setFont(PREFERRED_FONT);
        btnGenerate.setText(res.getString("lblGenerate"));
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnGenerate.addActionListener(e -> actionGeneratePN());
    }
    
    /**
     * idx advances once per line of the form: the title, then the customer field with the search
     * button side by side in a nested BorderLayout panel, then the date, the container count, and
     * finally the Generate and Cancel buttons.
     */
    public void addComponents() {
        JPanel p = new JPanel(new BorderLayout());
        ABSGridBagPanel panel = new ABSGridBagPanel();
        int idx = 1;
        panel.addFilledComponent(titleGeneratePackingNotePanel, idx++, 1, 4, 1, 2);
        
        panel.addAnchoredComponent(lblCustomer, idx, 1, 1, 1, 17);
        p.add(txtCustomer, BorderLayout.WEST);
        p.add(btnSearch, BorderLayout.CENTER);
        panel.addComponent(p, idx++, 2, 4, 1);
        
        panel.addAnchoredComponent(lblReceivingDate, idx, 1, 1, 1, 17);
        panel.addComponent(productionDate, idx++, 2, 2, 1);
        
        panel.addAnchoredComponent(lblContainers, idx, 1, 1, 1, 17);
        panel.addComponent(nrOfContainers, idx++, 2, 2, 1);
        
        JPanel south = new JPanel(new FlowLayout());
        south.add(btnGenerate, 0);
        south.add(btnCancel, 1);
        
        panel.addAnchoredComponent(south, idx, 1, 4, 1, 10);
        this.add(panel, BorderLayout.NORTH);
    }
    
    private void fillDefaults() {
        productionDate.setDateRange(-7, 1);
        nrOfContainers.setRange(1, 99);
        productionDate.setDefaultDate();
    }
    
    /**
     * Shows the customer as its number and name joined by a bar, so number 12 named Main Site
     * reads "12 | Main Site"; a null customer leaves every field as it was.
     */
    private void mapObjectToScreenDetails(DTOCustomerInfo selectedCustomer) {
        if (selectedCustomer != null) {
            txtCustomer.setText(selectedCustomer.getNumber() + " | " + selectedCustomer.getName());
            try {
                // The server count presets the container field, and a result of 0 or less becomes
                // 1 to stay at the lower bound: 0 shows 1 and 5 shows 5. Decrease checking is
                // switched on only once a customer is loaded.
                long nrOfCont = ProxyAppServer.getInstance().getDeliveryMgr().getNrOfScannedContainersByCustomer(1, selectedCustomer.getID());
                nrOfContainers.setValue((nrOfCont > 0) ? nrOfCont : 1);
                nrOfContainers.setCheckOnDecrease(true);
            } catch (ServerArchipelException e) {
                ExceptionHandler.handleWithDialog(e, " ", this);
            }
        }
    }
    
    public void actionClose() {
        dispose();
    }
    
    /**
     * Any earlier search dialog is disposed before a new one is built. The selection is read
     * straight after construction, so a null result clears selectedCustomer and disables Generate.
     */
    public void actionSearch() {
        if (searchCustomerDialog != null) {
            searchCustomerDialog.dispose();
        }
        searchCustomerDialog = new SearchInscannedCustomersDialog(this);
        selectedCustomer = searchCustomerDialog.getSelectedCustomer();
        mapObjectToScreenDetails(selectedCustomer);
        enableButtons();
    }
    
    public void enableButtons() {
        btnGenerate.setEnabled(selectedCustomer != null);
    }
    
    /**
     * The dialog is disposed first, so only the progress dialog remains. selectedCustomer is
     * non-null here because Generate is enabled only when a customer is set. Errors while building
     * the thread, such as the RemoteException its constructor declares, are shown against
     * parentPanel because this dialog is already gone.
     */
    public void actionGeneratePN() {
        dispose();
        try {
            new MyThread(
                    selectedCustomer.getID(),
                    nrOfContainers.getSelectedNrOfContainers(),
                    productionDate.getSelectedDate()).start();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error", parentPanel);
        }
    }
    
    /**
     * Carries the chosen values to the server. Its constructor runs on the calling thread and sets
     * up the progress display, while run makes the remote call on the new thread.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        private JGenerationProgress progressDlg;
        private long customerID;
        private Date productionDate;
        private long numberOfContainers;
        
        MyThread(long customerID, long numberOfContainers, Date productionDate) throws RemoteException {
            this.customerID = customerID;
            this.productionDate = productionDate;
            this.numberOfContainers = numberOfContainers;
            // The progress dialog is shown and registered before the thread starts, so it is
            // visible while the server call runs.
            progressDlg = new JGenerationProgress(res.getString("title"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setLocationRelativeTo(parentPanel);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            
            // The callback object is named after this thread's hash code; the progress dialog, the
            // callback thread and the server call in run all receive this same object.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        @Override
        public void processFinished() {}
        
        @Override
        public void processStarted() {}
        
        @Override
        public void run() {
            try {
                // The production date is converted to a long for the remote call. A
                // ProcessCancelledException ends the thread quietly, without a message.
                ProxyAppServer.getInstance().getDeliveryMgr().generatePackingNotesFromInscan(progressDlg.getCallbackObject(), customerID, numberOfContainers, ABSUtil.fromDateToLong(productionDate));
            } catch (ProcessCancelledException e) {
            } catch (Exception ex) {
                // Other failures close the progress dialog and show the error through invokeLater,
                // because run is on a worker thread and Swing components must be used on the event
                // dispatch thread.
                SwingUtilities.invokeLater(() -> {
                    progressDlg.dispose();
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate_"), parentPanel);
                });
            }
        }
    }
}
