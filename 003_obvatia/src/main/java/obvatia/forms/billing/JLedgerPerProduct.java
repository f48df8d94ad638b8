/*
 * Edits which ledger accounts are assigned to one product and stock type, using a read-only
 * product field, a stock-type combo box and a table of ledger account rows. mapObjectToScreen
 * takes the product and stock type from the mapped object, fills the product field and points the
 * table at that pair, and the combo box's item listener points it again whenever the selection
 * changes. store turns each table row into a new LedgerAccountsPerProduct through getTableRecords
 * and sends each one to the billing manager, trying an update first and a create when the update
 * throws. The product field is shared state: setProduct or mapObjectToScreen sets it, and
 * mapScreenToObject and getTableRecords read it. initialize builds every component, so jbInit must
 * run before any mapping.
 */
package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JLedgerPerProduct extends JABSPresentationObject
{
    JLabel lblProduct;
    JABSRedisplayField txtProduct;
    JLabel lblStockType;
    StockTypeComboBox cmbStockType;
    Product product;
    StockType stockType;
    LedgerAccountsTable ledgerAccntsTable;
    ABSResourceBundle res;
    /**
     * Last object passed to mapObjectToScreen; load reads its product in mode 4.
     */
    private LedgerAccountsPerProduct ledgerAccProd;
    LedgerAccountsPerProduct ledger;

    public JLedgerPerProduct()
    {
        setCurrentObject(new LedgerAccountsPerProduct());
    }

    public void setProduct(Product value)
    {
        product = value;
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        if (po == null)
            return;

        ledgerAccProd = (LedgerAccountsPerProduct)po;
        // The product is replaced only when the object carries one, so a product given through
        // setProduct survives mapping a new, empty object.
        if (ledgerAccProd.getProduct() != null)
            product = ledgerAccProd.getProduct();

        // In modes 1 and 4 the combo box gets the product before the null check below, so it is
        // updated even when there is no product.
        if (getMode() == 1 || getMode() == 4)
        {
            cmbStockType.setProduct(product);
        }
        // Without a product, the product field, the combo state and the table keep their previous
        // contents.
        if (product == null) return;

        DescriptionObject descObj = product.getDescription(ABSSettings.getCurrentLanguage());
        // An empty string is shown when the current language has no description object or its text
        // is null.
        String desc = ((descObj == null) ? "" : (descObj.getDescription() == null ? "" : (descObj.getDescription())));
        txtProduct.setText(product.getCode(), desc);
        // A record that already has a stock type gets a refreshed combo box, the stored type
        // selected, and the combo box disabled so that the stored type cannot be changed from
        // here.
        if(ledgerAccProd.getStockType() != null)
        {
            cmbStockType.refresh();
            stockType = ledgerAccProd.getStockType();
            cmbStockType.setSelectedItem(stockType);
            cmbStockType.setEnabled(false);
            ledgerAccntsTable.requestFocus();
        }
        else
        {
            // Mode 1 enables and clears the combo box, mode 4 enables it but keeps the selection,
            // and other modes leave it unchanged.
            if (getMode() == 1)
            {
                cmbStockType.setEnabled(true);
                cmbStockType.clearField();
            }
            if (getMode() == 4)
            {
                cmbStockType.setEnabled(true);
            }
        }

        // When something is selected, the table gets the stockType field, which is assigned only
        // in the stored-stock-type branch above.
        if(cmbStockType.getSelectedItem() != null)
            ledgerAccntsTable.setParentObject(product, stockType);
        else
            ledgerAccntsTable.setParentObject(product, null);
    }

    public void setFocusOnFirstField()
    {
        ledgerAccntsTable.requestFocus();
    }

    protected boolean validateObject()
    {
        // Saving needs at least one table row; with a null or empty row list the message is shown
        // and the inherited validation is not run.
        if (ledgerAccntsTable.getTableModel().getDataArray() !=null && ledgerAccntsTable.getTableModel().getDataArray().size() > 0)
            return super.validateObject();
        else
        {
            JOptionPane.showMessageDialog(this, res.getString("msgAddRecordsOnTable"));
            return false;
        }
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        if (po == null) return;

        // The local variable hides the field of the same name, so only the passed object is
        // written.
        LedgerAccountsPerProduct ledgerAccProd = (LedgerAccountsPerProduct)po;

        ledgerAccProd.setProduct(product);
        ledgerAccProd.setStockType((StockType)cmbStockType.getSelectedItem());
    }

    public PersistentObject load(long oID) throws Exception
    {
        // oID is ignored; mode 4 returns a new object holding only the last mapped product, and
        // every other mode returns null.
        if( getMode() == 4 )
        {
            LedgerAccountsPerProduct po = new LedgerAccountsPerProduct();
            po.setProduct(ledgerAccProd.getProduct());
            return po;
        }
        return null;
    }

    public ArrayList getTableRecords()
    {
        ArrayList ledAccProds = new ArrayList();
        ArrayList rowList = ledgerAccntsTable.getTableModel().getDataArray();
        Iterator itList = rowList.iterator();
        LedgerAccountsPerProduct ledAccProd = null;
        while(itList.hasNext())
        {
            // Each row is a list whose index 1 holds the account type id and index 2 the ledger
            // account id, both as Long; for example, row [x, 5, 12] becomes type 5 with account
            // 12.
            ArrayList objList = (ArrayList)itList.next();
            long idAccTypeID = ((Long)objList.get(1)).longValue();
            ledAccProd = new LedgerAccountsPerProduct();
            ledAccProd.setProduct(product);
            ledAccProd.setStockType((StockType)cmbStockType.getSelectedItem());
            ledAccProd.setLedgerAccntType(new LedgerAccountType(idAccTypeID));
            ledAccProd.setLedgerAccnts(new LedgerAccount(((Long)objList.get(2)).longValue()));
            ledAccProds.add(ledAccProd);
        }

        return ledAccProds;
    }

    public StockType getStockType()
    {
        return (StockType)cmbStockType.getSelectedItem();
    }

    public void store() throws Exception
    {
        ArrayList ledgerAccProds = getTableRecords();

        Iterator itList = ledgerAccProds.iterator();
        while(itList.hasNext())
        {
            LedgerAccountsPerProduct ledg = (LedgerAccountsPerProduct)itList.next();
            // Update is tried first; if it throws, the record is created instead, and a failed
            // create only shows msgErrorAdd and moves on to the next record.
            try
            {
                ProxyAppServer.getInstance().getBillingMgr().genericUpdate(ledg);
            }
            catch (Exception e)
            {
                try
                {
                    ProxyAppServer.getInstance().getBillingMgr().genericCreate(ledg);
                }
                catch (Exception e1)
                {
                    ExceptionHandler.handleWithDialog(e1, res.getString("msgErrorAdd"));
                }
            }
        }
        // Leaves the form with a current object after storing.
        if (getCurrentObject() == null)
            setCurrentObject(new LedgerAccountsPerProduct());

    }
    public void create() throws Exception
    {        
    }

    public void remove() throws Exception
    {
    }

    /**
     * The resource bundle must load first because every label text comes from it, and the table
     * must exist before the listener that uses it.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
        ledgerAccntsTable = new LedgerAccountsTable(this,null,null);
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct.setLabelFor(txtProduct);

        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType"));
        cmbStockType = StockTypeComboBox.createComboBox();
        cmbStockType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStockType.setLabelFor(cmbStockType);
        cmbStockType.addItemListener(new ItemListener()
        {

            // Item events fire for both deselection and selection, so one change can point the
            // table twice; with nothing selected, the table gets a null stock type.
            public void itemStateChanged(ItemEvent e)
            {
                ledgerAccntsTable.setParentObject(product, (StockType)cmbStockType.getSelectedItem());
                ledgerAccntsTable.requestFocus();
            }
        });

        ABSGridBagPanel nPanel = new ABSGridBagPanel();

        nPanel.addComponent(lblProduct, 1, 1);
        nPanel.addComponent(txtProduct, 1, 2, 3, 1);
        nPanel.addComponent(lblStockType, 2, 1);
        nPanel.addComponent(cmbStockType, 2, 2, 3, 1);
        // Fills the combo box once when the form is built; mapObjectToScreen refreshes it again
        // for records that have a stored stock type.
        cmbStockType.refresh();
        ledgerAccntsTable.setSize(150,150);
        nPanel.addFilledComponent(ledgerAccntsTable, 3, 1, 4, 2, 1);
        nPanel.setPreferredSize(new Dimension(500, 400));
        setLayout(new BorderLayout());
        add(nPanel,BorderLayout.CENTER);
    }

    protected void jbInit()
    {
        initialize();
    }
}
