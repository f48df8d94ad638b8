/*
 * A dialog panel for quick cash application against an AR transaction, built around a
 * JApplyCashQuickEntry presentation. The constructor hands the presentation the selected open
 * charges (after deleteMiscellaneousTrans drops some), the open charges model and all its rows,
 * the transaction, and the JApplyCash form. When the first key field gets focus, the presentation
 * fills its defaults. The key-field, enter and modifiable-field hooks do nothing here.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;

public class ApplyCashQuickEntryForm extends JDataEntryPanel 
{
    ABSResourceBundle res;
        
    /**
     * Has no initializer, so a value that createPresentationObject sets while the super
     * constructor runs is kept.
     */
    JApplyCashQuickEntry presentation;
    boolean firstTime = true;
    ARTransaction arTransaction;
    
    JDialog parentDialog;
    
    private ArrayList deleteMiscellaneousTrans(ArrayList selectedOpenCharges)
    {
        // Works on the caller's list in place, and the returned list is the same object. Entries
        // with invoice number 0 or transaction type number 2 are removed, so [A with invoice 5, B
        // with invoice 0] comes back as [A]. A null list stays null.
        ArrayList result = selectedOpenCharges;
        if(result == null)
            return null;
        
        Iterator it = result.iterator();
        while(it.hasNext())
        {
            ARTransaction at = (ARTransaction)it.next();
            if(at.getInvoiceNumber() == 0 || at.getARTransactionType().getTypeNumber() == 2)
                it.remove();
        }
        
        return result;
    }
    
    public ApplyCashQuickEntryForm(int accessType, Frame f, ARTransaction arTransaction, ArrayList selectedOpenCharges, IABSTableModel openChargesTableModel, JApplyCash jApplyCash, JDialog parentDialog)
    {
        super(accessType, f,  "", false);
    
        this.arTransaction = arTransaction;
        this.parentDialog = parentDialog;
        
        // Null when no presentation has been created; in that case the whole presentation setup is
        // skipped.
        if(presentation != null)
        {
            // The caller's list itself is trimmed, so it loses the dropped charges too.
            presentation.setSelectedopenCharges(deleteMiscellaneousTrans(selectedOpenCharges));
            presentation.setParentModel(openChargesTableModel);
            presentation.setAllOpenCharges(((ArrayList)openChargesTableModel.getDataArray()));
            presentation.setCurrentObject(arTransaction);
            presentation.setJApplyCash(jApplyCash);
        }

        
        res = ABSResourceBundle.getBundle("ApplyCashQuickEntry_Res");
        setTitle(res.getString("titleApplyCashQuickEntry"));
        
        actionEnterPressed();
        
        this.arTransaction = arTransaction;
    }

    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JApplyCashQuickEntry(2, getAccessLevel(), this);
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    public void firstKeyFieldGetFocus()
    {
        // Defaults are filled only once both the presentation and the transaction exist.
        if(presentation != null && arTransaction != null )
        {
            presentation.fillDefaults();
        }        
    }
    
    public void enableKeyFields()
    {}
    
    protected void actionEnterPressed()
    {}
    
    public void firstModifiableFieldGetFocus()
    {}
    
    public JDialog getParentDialog()
    {
        return parentDialog;
    }
    
}
