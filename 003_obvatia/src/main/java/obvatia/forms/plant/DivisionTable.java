/*
 * Lists, edits and deletes Division records, with every data call going through the plant
 * manager's generic methods keyed by Division.class. A fetch passes the panel's selection criteria
 * through unchanged, and a delete goes by the row ID alone. Each record is edited in a dialog that
 * shows a JDivision.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Division;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

public final class DivisionTable extends POCodeMLDescriptionTable
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Division_Res");

    public DivisionTable(Frame parent)
    {
        super(parent, "");
        setTitle(res.getString("titleDivisions"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new DivisionDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long ID) throws Exception
    {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(ID, Division.class);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, Division.class);
    }

    /**
     * The dialog is built against this panel's table model and takes its title from the same
     * bundle as the panel.
     */
    private final class DivisionDialog extends JDataEntryDialog
    {
        public DivisionDialog(int _iFormAccessType, IABSTableModel tmTableModel) throws Exception
        {
            super(_iFormAccessType, tmTableModel);
            setTitleForm(res.getString("titleDivision"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JDivision();
        }
    }
}
