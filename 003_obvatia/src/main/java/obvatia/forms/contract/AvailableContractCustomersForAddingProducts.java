/*
 * Dual-list dialog for choosing the contract customers that a contract product is copied to. The
 * available list comes from the contract manager for the product's contract and ID. A brand flag
 * is set only when the plant has the CONTRACTMANAGEMENTBRAND module and the product is not
 * brandless. Saving, relabelled as a copy action, starts a daemon thread that runs the server
 * copy. A progress dialog is fed by a callback thread, and the parent table is repopulated when
 * the process finishes. setContractProduct must be called before the available list is requested,
 * since that list dereferences the product.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractProduct;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ContractCustomersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableContractCustomersForAddingProducts extends JABSAvailableOptions {
    
    private ABSResourceBundle res;
    
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    
    /**
     * Product to copy; the header shows it and the server calls use it.
     */
    private ContractProduct contractProduct;
    
    /**
     * Table reloaded when a copy finishes; actionDestroy sets it to null.
     */
    protected JABSTablePanel parentTableForRefresh;
    
    /**
     * False until hasModule succeeds; stays false if that lookup fails.
     */
    private boolean hasContractManagementBrand;
    
    private boolean fromReleaseAction;
    
    public AvailableContractCustomersForAddingProducts(JABSTablePanel parentTableForRefresh, boolean fromReleaseAction) {
        super(0, null);
        // res is assigned only in createHeaderPanel, so these lookups rely on that method having
        // run before this point.
        this.setTitleForm(res.getString("titleIncludeExcludeCustomers"));
        this.setTitleAvailable(res.getString("titleAvailable_Customers"));
        this.setTitleSelected(res.getString("titleSelected_Customers"));
        this.table.setSortingAllowed(false);
        this.setSize(600, 300);
        this.parentTableForRefresh = parentTableForRefresh;
        this.fromReleaseAction = fromReleaseAction;
        
        try {
        	hasContractManagementBrand = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
        									"CONTRACTMANAGEMENTBRAND");
		} catch (Exception e) {
			// A failed module lookup is only logged, so the dialog still opens with the brand flag
			// false.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#createToolbar()
     */
    protected void createToolbar() {
        super.createToolbar();
        // The base Save button is repurposed as the copy action with its own text, icon and
        // tooltip.
        super.getBtnSave().setText(res.getString("btnCopy"));
        super.getBtnSave().setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        super.getBtnSave().setToolTipText(res.getString("msgCopyProducts"));
        super.getBtnSave().setABSText();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#createHeaderPanel()
     */
    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("ContractComponents_Res");
        headerPanel = new ABSGridBagPanel();
        
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblProduct.setLabelFor(txtProduct);
        
        fillHeaderPanelControls();
        
        ((ABSGridBagPanel)headerPanel).addComponent(lblProduct, 1, 1);
        ((ABSGridBagPanel)headerPanel).addComponent(txtProduct, 1, 2);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#fillHeaderPanelControls()
     */
    public void fillHeaderPanelControls() {
        // With no product the field is blank; with a product but no description in the current
        // language, the code is shown with an empty description.
        if (contractProduct == null || contractProduct.getProduct() == null) {
            txtProduct.setText("");
        } else {
            if (contractProduct.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null) {
                txtProduct.setText(contractProduct.getProduct().getCode(), "");
            } else {
                txtProduct.setText(contractProduct.getProduct().getCode(), contractProduct.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#initTableModel()
     */
    protected IABSTableModel initTableModel() {
        return new ContractCustomersTableModel();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#initTableColumnModel()
     */
    protected TableColumnModel initTableColumnModel() {
        // Four columns for model indices 0 to 3, with the customer column at index 1 given double
        // width.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        
        return tcm;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#selectedObject2TableObject(obvatia.bl.PersistentObject)
     */
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#getCollectionSelected()
     */
    public ArrayList getCollectionSelected() {
        // Returns the selected-side model's data array itself, not a copy.
        return model1.getDataArray();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#getInitialCollectionAvailable()
     */
    public ArrayList<ContractCustomer> getInitialCollectionAvailable() {
        try {
            // The brand flag is true only if the module is present and the product is not
            // brandless; e.g. module present but product brandless gives false.
            return ProxyAppServer.getInstance().getContractMgr().getAvailableContractCustomersForAddingProduct(contractProduct.getContract().getID(), contractProduct.getID(), hasContractManagementBrand && !contractProduct.isBrandless());
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithDialog(ex, ex.getMessage());
        }
        // Server errors are shown to the user and give null instead of a list.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * obvatia.swing.JABSAvailableOptions#actionOpen(int,
     * obvatia.swing.JABSTablePanel)
     */
    public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
        // When opened from the release action, an empty available list keeps the dialog from
        // opening and returns false; this fetches the list from the server just for this check.
        if (fromReleaseAction && ABSUtil.isEmpty(getInitialCollectionAvailable()))
            return false;
        return super.actionOpen(mode, tablePanel);
    }
    
    
    /**
     * @return Returns the contractProduct.
     */
    public ContractProduct getContractProduct() {
        return contractProduct;
    }
    
    /**
     * @param contractProduct
     *          The contractProduct to set.
     */
    public void setContractProduct(ContractProduct contractProduct) {
        this.contractProduct = contractProduct;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#actionSave()
     */
    @Override
    public boolean actionSave() {
        // The copy thread starts only after the base save succeeds; the result is returned at once
        // while the copy runs in the background.
        boolean result = super.actionSave();
        if (result) {
            try {
                
                // If the thread's constructor throws RemoteException, the error is handled and no
                // copy is started.
                new CopyProductToCustomersThread().start();
                
            } catch (RemoteException e) {
                ExceptionHandler.handle(e);
            }
        }
        return result;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#canChangeRecord()
     */
    @Override
    protected synchronized boolean canChangeRecord() {
        // Access level 1 always allows leaving; otherwise the user is asked only when there are
        // changes and the selected list is not empty.
        if (this.getAccessLevel() == 1)
            return true;
        if (this.isSomethingChanged() && !ABSUtil.isEmpty(this.getCollectionSelected())) {
            return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, res.getString("msgSureLeave"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
        } else
            return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#refreshArrowToolbar()
     */
    public void refreshArrowToolbar() {
        // Copy is enabled only at access level 0, outside mode 3, and with at least one selected
        // customer.
        this.getBtnSave().setEnabled(this.getAccessLevel() == 0 && this.getMode() != 3 && !ABSUtil.isEmpty(this.getCollectionSelected()));
        super.refreshArrowToolbar();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSAvailableOptions#actionDestroy()
     */
    public boolean actionDestroy() {
        // Cleared so that a copy finishing after the dialog is destroyed does not repopulate the
        // old table; processFinished checks for null.
        parentTableForRefresh = null;
        return super.actionDestroy();
    }
    
    
    /**
     * A thread for copying a product to the selected customers.
     */
    private class CopyProductToCustomersThread extends Thread implements ABSProcessListener {        
        /**
         * Progress window for the copy; its callback object is passed to the server so progress
         * can be reported back.
         */
        private JGenerationProgress progressDlg;
        
        public CopyProductToCustomersThread() throws RemoteException {
            super();           
            // Daemon, so a running copy does not keep the JVM alive on exit.
            this.setDaemon(true);
            progressDlg = new JGenerationProgress(res.getString("titleAddProductToCustomers"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // The constructor runs on the caller's thread, so the progress dialog and callback
            // thread are in place before run starts; the callback object is keyed by this thread's
            // hash code as text.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        public void run() {
            try {

                // The product and selected customers are read when the thread runs, not when it
                // was created.
                ProxyAppServer.getInstance().getContractMgr().processAddProductToCustomers(this.progressDlg.getCallbackObject(), getContractProduct(),
                        getCollectionSelected());
                
            } catch (ServerArchipelException e) {
                // A server failure is shown with a fixed localized message rather than the
                // exception text.
                ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_terminate"));
            }
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see obvatia.util.ABSProcessListener#processFinished()
         */
        public void processFinished() {
            // Refreshes the parent table after the process ends, unless the dialog has been
            // destroyed.
            if (parentTableForRefresh != null)
                parentTableForRefresh.populate();
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see obvatia.util.ABSProcessListener#processStarted()
         */
        public void processStarted() {
            
        }
    }
}
