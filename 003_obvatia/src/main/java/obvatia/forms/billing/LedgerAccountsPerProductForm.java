/*
 * Hosts the ledger-accounts-per-product presentation in a data entry panel titled from the
 * LedgerAccntPerProduct_Res bundle. createPresentationObject keeps the presentation in a field,
 * and getTableToExport and clearAllFields both read that field. Both therefore rely on the
 * presentation having been created first.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class LedgerAccountsPerProductForm extends JDataEntryPanel
{
    ABSResourceBundle res;
    
    JLedgerAccntsPerProduct presentation;

    
    /************************************* Constructors ******************************************/
    public LedgerAccountsPerProductForm(Frame f)
    {
        // Delegates with access type 0.
        this( 0, f);
    }
    
    public LedgerAccountsPerProductForm(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
        this.setTitle(res.getString("titleLedgerAccntPerProduct"));
    }

    
    /************************************ Abstract Methods Implementation *******************************************/

    protected JABSPresentationObject createPresentationObject()
    {
      presentation = new JLedgerAccntsPerProduct();
      presentation.setParentPresentationObject(this);
      return presentation;
    }
    
    /**
     * Enter handling, key-field focus and key-field enabling are empty for this form.
     */
    protected void actionEnterPressed()
    {
    }
    
    public void firstKeyFieldGetFocus()
    {
    }
    
    public void enableKeyFields()
    {
    }
    
    public void firstModifiableFieldGetFocus()
    {

    }
    
    public JABSTablePanel getTableToExport()
    {
        // Export uses the ledger products table inside the presentation.
        return presentation.ledgerProductsTable;
    }
    
    /********************************** Public Methods ***********************************************************/
    
    public void clearAllFields()
    {
        // Clearing resets only the product search field of the presentation.
        presentation.srfProduct.clearField();
    }
}
