/*
 * Button that lets the user review or choose fabric charges for the product and stockroom set on
 * it. The owner supplies productID, stockroomID and IDCode through the setters, and changing
 * either ID drops the cached charges so the next use fetches them again from the scan manager.
 * Clicking the button, or calling checkFabricCharges, checks that both IDs are positive, loads the
 * charges if needed and opens FabricChargeSelectionDialog, whose result replaces the cache.
 * checkFabricCharges also rejects entries marked -2 and opens the dialog only when some entry is
 * -1.
 */
package obvatia.forms.product;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class FabricChargeButton extends JABSButton {

    private transient ABSResourceBundle res;
    // Parameters.
    private Frame parentFrame;
    private String dialogTitle;
    // Values.
    private long[] fabricCharges;   // Fabric charges found.
    private FabricChargeSelectionDialog dialog;
    private String IDCode;
    private long productID;
    private long stockroomID;

    public FabricChargeButton(Frame parentFrame, String dialogTitle) {
        super(false);
        // Parameters.
        this.parentFrame = parentFrame;
        this.dialogTitle = dialogTitle;
        // Widget management.
        res = ABSResourceBundle.getBundle("Fabric_Res");
        setText(res.getString("btnFabricCharges"));
        addActionListener((ActionEvent ev) -> {
            actionFabricCharges();
        });
    }

    private void actionFabricCharges() {
        if (prepareData()) {
            showDialog();
        }
    }

    /**
     * Any earlier dialog is disposed so only one exists. The charges are read back from the new
     * dialog right after setVisible returns and replace the cache.
     */
    private void showDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = new FabricChargeSelectionDialog(parentFrame, dialogTitle, IDCode, productID, stockroomID, fabricCharges);
        dialog.setVisible(true);
        fabricCharges = dialog.getFabricCharges();                  // Save fabric charge.
    }

    /**
     * Returns false after an error message when either ID is not positive. The product is reported
     * first, so with productID 0 and stockroomID 7 the message names the product. Charges are
     * fetched only when none are cached, and a server failure is reported and also returns false.
     */
    private boolean prepareData() {
        if (productID <= 0 || stockroomID <= 0) {
            String message = MessageFormat.format(res.getString("msgPleaseSelect"),
                    res.getString(productID <= 0 ? "msgProduct" : "msgStockroom"));
            JOptionPane.showMessageDialog(parentFrame, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (fabricCharges == null) {
            try {
                fabricCharges = ProxyAppServer.getInstance().getScanMgr().checkFabricChargesForIssue(productID, stockroomID);
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
                return false;
            }
        }
        return true;
    }

    public void setIDCode(String IDCode) {
        this.IDCode = IDCode;
    }

    public void setProductID(long productID) {
        // Setting the same ID again does nothing and keeps the cached charges; any change clears
        // them.
        if (this.productID == productID) {
            return;
        }
        this.productID = productID;
        resetFabricCharges();
    }

    public void setStockroomID(long stockroomID) {
        if (this.stockroomID == stockroomID) {
            return;
        }
        this.stockroomID = stockroomID;
        resetFabricCharges();
    }

    private void resetFabricCharges() {
        fabricCharges = null;
    }

    /**
     * With zero IDs, the next prepareData fails until new IDs are set.
     */
    public void reset() {
        IDCode = "";
        productID = 0;
        stockroomID = 0;
        resetFabricCharges();
    }

    @Override
    public void actionDestroy() {
        if (dialog != null) {
            dialog.dispose();
        }
        super.actionDestroy();
    }

    /**
     * False when nothing is cached or when any of the first three entries is -1 or -2.
     */
    private boolean areFabricChargesOk() {
        if (fabricCharges == null) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (fabricCharges[i] == -2 || fabricCharges[i] == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A -2 entry stops at once with an error and false, before the dialog can open. A -1 entry
     * leads to the dialog, and the result is then re-checked on what the dialog returned. For
     * example, {5, -1, 8} shows the dialog and returns true only if the user's choice leaves no -1
     * or -2.
     */
    public boolean checkFabricCharges() {
        boolean result = false;
        if (prepareData()) {
            boolean mustShowDialog = false;
            for (int i = 0; i < 3; i++) {
                if (fabricCharges[i] == -2) {
                    String message = res.getString("msgFabricChargeSelectionNotPossible1") + "\n"
                            + res.getString("msgFabricChargeSelectionNotPossible2");
                    JOptionPane.showMessageDialog(parentFrame, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (fabricCharges[i] == -1) {
                    mustShowDialog = true;
                }
            }
            if (mustShowDialog) {
                showDialog();
            }
            result = areFabricChargesOk();
        }
        return result;
    }

    /**
     * Returns the cached array itself, which is null until fetched.
     */
    public long[] getFabricCharges() {
        return fabricCharges;
    }
}
