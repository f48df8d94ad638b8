/*
 * Edits a customer's allowed transport articles in a JAllowedTransportArticles panel inside a
 * data-entry dialog. It keeps the table model and the owning CustomerTransportArticleTable, and
 * after each save it marks the owner's presentation object as changed.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class TransportArticlesDialog
        extends JDataEntryDialog
{

    ABSResourceBundle res = ABSResourceBundle.getBundle(
            "AllowedTransportArticles_Res");

    /**
     * Typed reference to the panel created in createPresentationObject, so callers can reach its
     * JAllowedTransportArticles methods.
     */
    public JAllowedTransportArticles jabsPresentationObject;

    private IABSTableModel myTableModel = null;
    private CustomerTransportArticleTable parent = null;

    public TransportArticlesDialog(int accessLevel, IABSTableModel myModel, CustomerTransportArticleTable parent) throws
            Exception
    {
        super(accessLevel, myModel, false);
        setTitleForm(res.getString("titleAllowedTransportArticles"));
        this.myTableModel = myModel;
        this.parent = parent;
    }

    protected JABSPresentationObject createPresentationObject()
    {
        jabsPresentationObject = new JAllowedTransportArticles();
        return jabsPresentationObject;
    }

    public IABSTableModel getMyTableModel()
    {
        return this.myTableModel;
    }

    public boolean actionSave()
    {
        boolean b = super.actionSave();

        // The owner is flagged after every save attempt, whatever b holds; with no owner, b is
        // simply returned.
        if (this.parent != null)
            parent.getParentPresentationObject().setSomethingChanged(true);

        return b;
    }
}
