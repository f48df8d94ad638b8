/*
 * Shows ledger accounts per product. A product search field sits on top, and below it a table gets
 * one column per ledger account type fetched from the billing manager. Choosing a product passes
 * it, with the panel's access level, to the table. While a dialog is open the search field is
 * locked; when the dialog closes the field is unlocked and the table is repopulated for the
 * selected product. The persistence methods here do nothing, and isSomethingChanged returns false.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.product.Product;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JLedgerAccntsPerProduct extends JABSPresentationObject{

    protected JLabel lblProduct;
    protected JABSProductSearchField srfProduct;

    protected JTabbedPane mainPanel;

    protected JABSFaddingLabel      lblLedgerProductsTable;
    public LedgerAccntsPerProductTable ledgerProductsTable;

    private Product product;

    ABSResourceBundle res;
    /**
     * Starts as an empty list, so the table still gets a list if the fetch throws.
     */
    private ArrayList accTypes = new ArrayList();
    /**
     * Stays 0 when the fetch fails or returns no types.
     */
    private int columnNumber;

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    public PersistentObject load(long oID) {
        return null;
    }

    public void store(){
    }

    public void create(){
    }

    public void remove() {
    }

    public boolean isSomethingChanged() {
        return false;
    }

    public Product getProduct() {
        return product;
    }

    protected void initialize(){
        res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

        try {
            SelectionCriteria sc = null;
            // Fetches the ledger account types with null criteria; their count sets the table's
            // column number.
            accTypes = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,LedgerAccountType.class);
            if (accTypes != null && accTypes.size()>0) {
                columnNumber = accTypes.size();
            }
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Built after the fetch so the table gets the column count and types. A failed fetch gives
        // 0 columns.
        ledgerProductsTable = new LedgerAccntsPerProductTable(this,columnNumber,accTypes);

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each product selection in the search field pushes the new product to the table.
        srfProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        ABSGridBagPanel nPanel = new ABSGridBagPanel();
        nPanel.addComponent(lblProduct  ,1  ,1  ,1  ,1  ,GridBagConstraints.EAST ,GridBagConstraints.NONE);
        nPanel.addComponent(srfProduct  ,1  ,2  ,3  ,1  ,GridBagConstraints.EAST  ,GridBagConstraints.NONE);
        nPanel.addComponent(lblProduct, 1, 1);
        nPanel.addComponent(srfProduct, 1, 2);
        nPanel.addFilledComponent(ledgerProductsTable ,2  ,1  ,4   ,2   ,GridBagConstraints.BOTH);

        setLayout(new BorderLayout());
        add(nPanel , BorderLayout.CENTER);

        // Passes a product only if this panel already holds one.
        if (product!=null)
            ledgerProductsTable.setProduct(product);
    }

    /**
     * Disables editing of header controls when a dialog is opened.
     */
    public void dialogOpened() {
      setHeaderControlsEnabled(false);
    }

    /**
     * Enables editing of header controls and refreshes all tables when a dialog
     * is closed.
     */
    public void dialogClosed() {
      setHeaderControlsEnabled(true);
      refreshTables();
    }

    /** Refresh table */
    public void refreshTables() {

      // Re-reads the search field before populating, so the table follows the current selection
      // after a dialog.
      product = srfProduct.getSelectedProduct();
      ledgerProductsTable.populate();
    }

    /**
    * Enables or disables all controls that form the header of the panel.
    * This header mustn't change when a detail is add/modified.
    * @param enabled boolean
    */
    protected void setHeaderControlsEnabled(boolean enabled) {
    // Null check, since this can be called before initialize has built the field.
    if (srfProduct != null)
      srfProduct.setEnabled(enabled);
    }

    private void checkProductSelection() {
        product = srfProduct.getSelectedProduct();
        // The access level is passed on every selection, before the product.
        ledgerProductsTable.setAccessLevel(getAccessLevel());
        ledgerProductsTable.setProduct(product);
    }

    protected void jbInit() {
        initialize();
    }
}
