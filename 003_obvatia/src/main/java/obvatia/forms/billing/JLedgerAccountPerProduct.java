/*
 * Edit form for one ledger-account-per-product record, which ties a product and a stock type to a
 * ledger account type and a ledger account. Callers set the product and, optionally, the stock
 * type before the record is shown. mapObjectToScreen fills the product field and the combos from
 * those values and the record, and mapScreenToObject copies the combos back. load looks up the
 * matching record through the billing manager. validateObject checks the parent dialog's table so
 * the same ledger account type is not added twice, and store saves the current object with a
 * generic update.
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

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JLedgerAccountPerProduct extends JABSPresentationObject
{

  JLabel lblProduct;
  JABSRedisplayField txtProduct;
  JLabel lblLedgerAccType;
  LedgerAccountTypeComboBox cmbLedAccountType;
  JLabel lblStockType;
  StockTypeComboBox cmbStockType;
  JLabel lblAccount;
  LedgerAccountsComboBox cmbAccount;

  ABSResourceBundle res;
  /**
   * Record last passed to mapObjectToScreen or mapScreenToObject; load and validateObject read its
   * product, stock type and account type, so one of those maps must run before them.
   */
  private LedgerAccountsPerProduct ledgerAccProd;
  Product product;
  StockType stockType;

  public JLedgerAccountPerProduct()
  {

  }

  /**
   * Must be called before mapObjectToScreen for the screen to be filled; otherwise that method
   * only takes the product from the record.
   */
  public void setProduct(Product value)
  {
    product = value;
  }

  /**
   * A non-null stock type set here overrides the record's own and locks the stock type combo.
   */
  public void setStockType(StockType value)
  {
    stockType = value;
  }

  /**
   * Returns the field, which after mapScreenToObject in mode 1 or 4 holds the copy rather than the
   * object passed in.
   */
  public LedgerAccountsPerProduct getCurrentObj()
  {
    return ledgerAccProd;
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po)
  {
    if (po == null)
      return;
    ledgerAccProd = (LedgerAccountsPerProduct)po;

    // With no product set, the record's product is stored for later calls and nothing on screen is
    // filled on this pass.
    if (product == null)
    {
      product = ledgerAccProd.getProduct();
      return;
    }
    DescriptionObject descObj = product.getDescription(ABSSettings.getCurrentLanguage());
    // A missing description object or a null description both show as an empty string next to the
    // product code.
    String desc = descObj == null?"":
                  descObj.getDescription() == null?"":descObj.getDescription();
    txtProduct.setText(product.getCode(),desc);

    if (stockType == null)
      stockType = ledgerAccProd.getStockType();

    cmbStockType.setSelectedItem(stockType);

    // A stock type that is already known cannot be changed; the combo is editable only while none
    // is set.
    if (stockType != null)
      cmbStockType.setEnabled(false);
    else
      cmbStockType.setEnabled(true);

    // The account type can be chosen only in mode 1 or 4 and is read-only in all other modes.
    if (getMode() == 1 || getMode() == 4)
      cmbLedAccountType.setEnabled(true);
    else
      cmbLedAccountType.setEnabled(false);

    cmbLedAccountType.setSelectedItem(ledgerAccProd.getLedgerAccntType());
    cmbAccount.setSelectedItem(ledgerAccProd.getLedgerAccnts());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po)
  {
    if (po == null)
      return;
    ledgerAccProd  = (LedgerAccountsPerProduct)po;
    ledgerAccProd.setStockType((StockType)cmbStockType.getSelectedItem());
    ledgerAccProd.setLedgerAccntType((LedgerAccountType)
        cmbLedAccountType.getSelectedItem());
    ledgerAccProd.setLedgerAccnts((LedgerAccount) cmbAccount.getSelectedItem());

    // In mode 1 or 4 the field is pointed at a copy made after the combo values are written, so
    // the object passed in and the copy both hold the new values but are separate instances.
    if (getMode() == 1 || getMode() == 4)
    {
      ledgerAccProd = (LedgerAccountsPerProduct)ledgerAccProd.makeCopy();
    }
  }

  @Override
  public PersistentObject load(long oID) throws Exception
  {
    // Without a product and stock type there is nothing to query, so no record is returned.
    if (ledgerAccProd.getProduct() == null ||
        ledgerAccProd.getStockType() == null)
      return null;
    // In mode 4 with no account type chosen yet, a new unsaved record carrying only the product
    // and stock type is returned instead of querying.
    if (ledgerAccProd.getLedgerAccntType() == null && getMode() == 4 )
    {
      LedgerAccountsPerProduct po = new LedgerAccountsPerProduct();
      po.setProduct((Product)ledgerAccProd.getProduct());
      po.setStockType(ledgerAccProd.getStockType());

      return po;
    }
    // Queries by product, stock type and account type IDs; when several rows match, only the first
    // is used, and an empty or null result gives null.
    ArrayList legdegAcc = ProxyAppServer.getInstance().getBillingMgr().
                       getAllLedgerAccPerProdStock(ledgerAccProd.getProduct().getID(),
                    ledgerAccProd.getStockType().getID(),ledgerAccProd.getLedgerAccntType().getID());
    if (legdegAcc != null && legdegAcc.size() > 0)
    {
      return (LedgerAccountsPerProduct)legdegAcc.get(0);
    }
    return null;
  }

  @Override
  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  @Override
  public void create() throws Exception
  {

  }

  @Override
  public void remove() throws Exception
  {

  }

  /**
   * Builds the labels and combos from the resource bundle and lays them out in four rows, product,
   * stock type, account type and account, then fills the three combos.
   */
  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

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

    lblLedgerAccType = new JLabel();
    lblLedgerAccType.setText(res.getString("lblLedgerAccType"));
    cmbLedAccountType = LedgerAccountTypeComboBox.createComboBox();
    lblLedgerAccType.setLabelFor(cmbLedAccountType);
    cmbLedAccountType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Account type and account are marked not-null, unlike the stock type combo.
    cmbLedAccountType.setNotNull(true);

    lblAccount = new JLabel();
    lblAccount.setText(res.getString("lblAccount"));
    cmbAccount = LedgerAccountsComboBox.createComboBox();
    lblAccount.setLabelFor(cmbAccount);
    cmbAccount.setNotNull(true);
    cmbAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    ABSGridBagPanel nPanel = new ABSGridBagPanel();
    nPanel.addComponent(this.lblProduct, 1, 1);
    nPanel.addComponent(this.txtProduct, 1, 2,3,1);
    nPanel.addComponent(this.lblStockType, 2, 1);
    nPanel.addComponent(this.cmbStockType, 2, 2,3,1);
    nPanel.addComponent(this.lblLedgerAccType, 3, 1);
    nPanel.addComponent(this.cmbLedAccountType, 3, 2,3,1);
    nPanel.addComponent(lblAccount, 4, 1);
    nPanel.addComponent(cmbAccount, 4, 2,3,1);

    this.setLayout(new BorderLayout());
    this.add(nPanel,BorderLayout.CENTER );

    // refresh data
    cmbStockType.refresh();
    cmbLedAccountType.refresh(false);
    cmbAccount.refresh(true);
  }

  @Override
  protected void jbInit()
  {
    initialize();
  }

  @Override
  protected boolean validateObject()
  {
    // The duplicate check is skipped in mode 2; in other modes the parent form must be a
    // LedgerAccountsDialog, or the cast fails.
    if (getMode() != 2)
    {
      LedgerAccountsTable.LedgerAccountsDialog ledDlg = (LedgerAccountsTable.LedgerAccountsDialog)getParentDataEntryForm();
      ArrayList arrayRec = ledDlg.getTablePanel().getTableModel().getDataArray();
      // Runs only when the table has rows and an account type is chosen; each row is a list whose
      // element at index 1 is the ledger account type ID as a Long.
      if (arrayRec != null && arrayRec.size() > 0 && ledgerAccProd.getLedgerAccntType() != null)
      {
        ArrayList ledArray;
        Iterator itList = arrayRec.iterator();
        for (int k=0;k<arrayRec.size();k++)
        {
          ledArray = (ArrayList)itList.next();
          long ledgerAccID = (Long)ledArray.get(1);
          // For example, if a row already holds type ID 7 and 7 is chosen again, the error message
          // is shown and validation fails.
          if (ledgerAccID == ledgerAccProd.getLedgerAccntType().getID())
          {
            JOptionPane.showMessageDialog(this, res.getString("msgErrLedgerProd"));
            return false;
          }
        }
      }
    }

    // Only a record that passes the duplicate check reaches the base class validation.
    return super.validateObject();
  }
}
