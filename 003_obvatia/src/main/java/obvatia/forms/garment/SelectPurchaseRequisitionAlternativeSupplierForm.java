/*
 * Dialog that lets the user pick one supplier from a combo box filled per stock room, then hands a
 * list of purchase requisitions and that supplier to the stock room manager on the app server. The
 * caller sets the requisitions and stock room, calls refreshSupplier to load the combo, and shows
 * the dialog; choosing a supplier enables the select button. Pressing it starts a background
 * thread whose constructor opens a progress dialog wired to a callback thread, so the server call
 * runs off the calling thread while progress is reported back.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class SelectPurchaseRequisitionAlternativeSupplierForm extends ABSSelectionDialog {

  private transient ABSResourceBundle res;
  //components
  private JLabel lblSupplierNumber;
  private SupplierComboBox cmbSupplier;
  //parameters
  private StockRoom stockroom;
  private List<PurchaseRequisition> purchaseRequisitions;
  /**
   * Optional and null when built through the one-argument constructor; it is attached to each
   * progress dialog the inner thread opens.
   */
  private transient ABSProcessListener processListener;
  
  public SelectPurchaseRequisitionAlternativeSupplierForm(Frame f)
                         throws Exception {
    this(f,null);
  }

  public SelectPurchaseRequisitionAlternativeSupplierForm
                         (Frame f,ABSProcessListener processListener)
                         throws Exception {
    super(f);
    // res is only assigned in initializeMainPanel, so that method must already have run inside
    // super(f) for these lookups to succeed.
    setTitle(res.getString("titleAlternativeSuppliers"));
    setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
    btnOk.setText(res.getString("btnSelect"));
    // Select stays off until actionSupplier sees a non-null supplier in the combo.
    btnOk.setEnabled(false);
    this.processListener = processListener;
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setResizable(false);
  }

  public boolean actionOk() {
    try {
        // The thread's constructor already shows the progress dialog; start only launches the
        // server call, and true is returned without waiting for it, so server errors are reported
        // by the thread, not here.
        SelectAlternativeSupplierThread t = 
                new SelectAlternativeSupplierThread(purchaseRequisitions,
								                    (Supplier)cmbSupplier.getSelectedItem());
		
        t.start();
    } catch (Exception e) {
		// Only failures while building the thread land here, such as a RemoteException from its
		// constructor; they are logged and false is returned.
		ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
		return false;
    }

    return true;
  }

  public void initializeMainPanel() 
               throws Exception {
    res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
    //components
    lblSupplierNumber = new JLabel();
    lblSupplierNumber.setText(res.getString("lblSupplierNumber"));
    lblSupplierNumber.setName("lblSupplierNumber");

    cmbSupplier = SupplierComboBox.createComboBox();
    cmbSupplier.setName("cmbSupplier");
    cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Every selection change, including one that empties the combo, re-evaluates whether Select
    // may be used.
    cmbSupplier.addActionListener((ActionEvent ae) -> {
        actionSupplier();
    });
    //fill main panel
    mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblSupplierNumber, 2, 1);
    mainPanel.addFilledComponent(cmbSupplier, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
  }

  //SET & GET ********************************************************************************
  public StockRoom getStockroom() {
    return stockroom;
  }

  public void setStockroom(StockRoom stockroom) {
    this.stockroom = stockroom;
  }

  public List<PurchaseRequisition> getPurchaseRequisitions() {
    return purchaseRequisitions;
  }

  public void setPurchaseRequisitions(List<PurchaseRequisition> purchaseRequisitions) {
    this.purchaseRequisitions = purchaseRequisitions;
  }

  //METHODS ************************************************************************************
  public void refreshSupplier() {
    // Requires setStockroom to have been called with a non-null stock room, otherwise getID throws
    // a NullPointerException.
    cmbSupplier.refreshForStockRoom(stockroom.getID());
  }
  
  private void actionSupplier() {
    // Select is enabled exactly when a supplier is selected, and focus then moves to it so the
    // choice can be confirmed at once.
    btnOk.setEnabled(cmbSupplier.getSelectedItem()!=null);

    if (cmbSupplier.getSelectedItem()!=null) {
      if (!btnOk.hasFocus()) 
        btnOk.requestFocus();
    }
  }
  
  //CLASSES & INTERFACES ****************************************************************************
  private class SelectAlternativeSupplierThread extends Thread {

        /**
         * Field initializers run in textual order, so this bundle is loaded before the progressDlg
         * initializer reads its title from it; it shadows the outer res.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
        private List<PurchaseRequisition> purchaseRequisitions;
        private Supplier supplier;
        private JGenerationProgress progressDlg =                     
        new JGenerationProgress(res.getString("titleSelectAlternativeSupplier"), false, true, true);
        
        SelectAlternativeSupplierThread(List<PurchaseRequisition> purchaseRequisitions,
                                       Supplier supplier)
                                       throws RemoteException {
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(processListener);
            this.purchaseRequisitions = purchaseRequisitions;
            this.supplier = supplier;
            // The callback object is keyed by this thread's hash code and shared by the progress
            // dialog and the CallbackThread that updates it.
            CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                // A user cancel arrives as ProcessCancelledException and is ignored; any other
                // Exception or Throwable closes the progress dialog first and then shows an error
                // dialog.
                ProxyAppServer.getInstance().getStockRoomMgr().
                     selectPurchaseRequisitionAlternativeSupplier(
                         progressDlg.getCallbackObject(), 
                         purchaseRequisitions,
                         supplier);
            }
            catch (ProcessCancelledException e) {
            }
            catch(Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
            }
            catch(Throwable thr) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_generate"));
            }
        }
     }
}
