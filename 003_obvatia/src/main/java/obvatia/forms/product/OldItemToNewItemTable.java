/*
 * Lists OldItemToNewItem records from the product manager on the app server, deletes them by id
 * and edits them through a nested data-entry dialog. It also adds a toolbar button that starts a
 * server-side conversion on a background thread. That thread opens a progress dialog and hands the
 * dialog's callback object to the server. A separate callback thread moves progress from that
 * object into the dialog. When the dialog reports the process finished, the table is repopulated.
 * The button is enabled only at access level 0.
 */
package obvatia.forms.product;

import obvatia.bl.product.OldItemToNewItem;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.product.OldItemToNewItemTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OldItemToNewItemTable extends JABSTablePanel {

    ABSResourceBundle res;
    
    private JABSButton btnConvertProduct;

    private JGenerationProgress progressDlg;
    
    private OldItemToNewItemTable thisObj = this;

    public OldItemToNewItemTable(java.awt.Frame f) {
        super(true, 127);
        this.setTitle(res.getString("titleConvert_Products"));
    }

    /**
     * The selection criteria go unchanged to the generic server query, typed by
     * OldItemToNewItem.class, so any filtering happens on the server.
     */
    public Collection getCollection(SelectionCriteria conditions)
            throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(
                conditions, OldItemToNewItem.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id,
                OldItemToNewItem.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new OldItemToNewItemDialog(getAccessLevel(), this.tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new OldItemToNewItemTableModel();
    }

    /**
     * Only model columns 0, 2, 4 … 16 and then 17 are displayed, each 75 pixels wide. Model
     * columns 1, 3 … 15 stay in the model but are never shown.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(6, 75)); 
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(10, 75));
        tcm.addColumn(new TableColumn(12, 75));
        tcm.addColumn(new TableColumn(14, 75));
        tcm.addColumn(new TableColumn(16, 75));
        tcm.addColumn(new TableColumn(17, 75));
        return tcm;
    }

    /**
     * The bundle and btnConvertProduct are created here. refreshToolbar and actionCopyProducts
     * both dereference them, so this must run before either is called.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res =  ABSResourceBundle.getBundle("ConvertProduct_Res");
        ArrayList listToolBar = new ArrayList();
        btnConvertProduct = new JABSButton(true);        
        btnConvertProduct.setText(res.getString("titleConvert_Products"));
        btnConvertProduct.setToolTipText(res.getString("titleConvert_Products"));        
        btnConvertProduct.setTABTraverseable(false);
        btnConvertProduct.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Convert.gif"));
        btnConvertProduct.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                actionCopyProducts();
            }            
        });
        listToolBar.add(btnConvertProduct);
        return listToolBar;
    }

    protected void refreshToolbar() {
        super.refreshToolbar();        
        // Only access level exactly 0 enables conversion; every other level disables the button.
        if (getAccessLevel() == 0) {            
            this.btnConvertProduct.setEnabled(true);            
        }
        else {            
            this.btnConvertProduct.setEnabled(false);            
        }
    }    
    
    /**
     * The catch only sees failures from constructing MyThread, such as building the progress
     * dialog. Failures inside the conversion itself are handled in run.
     */
    public void actionCopyProducts() {
        try {
            new MyThread().start();
        }
        catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError_converting"));
        }
    }

    private class OldItemToNewItemDialog extends JDataEntryDialog {

        ABSResourceBundle res2 =  ABSResourceBundle.getBundle("ConvertProduct_Res");
        
        public OldItemToNewItemDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            this.setTitleForm(res2.getString("titleConvert_Product"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JOldItemToNewItem();
        }
    }    
 
    /**
     * Runs one conversion. It is its own ABSProcessListener, so the progress dialog tells it when
     * the process ends.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        ABSResourceBundle res2 =  ABSResourceBundle.getBundle("ConvertProduct_Res");

        // Each conversion keeps its own dialog so concurrent runs do not share one.
        private JGenerationProgress progressDlg;
        
        /**
         * The constructor runs on the caller's thread, so the dialog and callback plumbing exist
         * before start() calls run. As a daemon, the thread does not keep the JVM alive.
         */
        MyThread() throws RemoteException
        {
            this.setDaemon(true);
            progressDlg = new JGenerationProgress(res2.getString("titleConvert_Products"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true); 
            progressDlg.addABSProcessListener(this);
            // The callback object is keyed by this thread's hash code, so each run gets its own
            // channel.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void run()
        {
            try {
                // The server reports progress through the dialog's callback object, which the
                // callback thread relays to the dialog.
                ProxyAppServer.getInstance().getProductMgr().convertOldProductsToNewProducts(progressDlg.getCallbackObject());
            }
            catch (Exception ex) {
                // On failure the dialog is disposed here before the error is reported.
                progressDlg.dispose();
                ExceptionHandler.handle(ex, res2.getString("msgCannot_convert"));
            }
        }

        public void processStarted()
        {
        }

        /**
         * thisObj reaches the enclosing table from inside this thread, and populate() reloads the
         * converted records.
         */
        public void processFinished()
        {
            thisObj.populate();
        
        }
        
    }
}
