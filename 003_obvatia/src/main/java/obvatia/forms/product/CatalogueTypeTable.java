/*
 * Lists catalogue types in a table panel and lets the user maintain them. The constructor sets the
 * title and fills the grid at once through populate. Rows come from the product manager's generic
 * fetch for CatalogueType with the panel's selection criteria, and deletion goes through the same
 * manager by ID. Editing opens an inner dialog bound to the panel's tableModel, so saved changes
 * land in the model the grid shows.
 */
package obvatia.forms.product;

import obvatia.bl.product.CatalogueType;
import obvatia.models.product.CatalogueTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CatalogueTypeTable extends JABSTablePanel {
    /**
     * Shared with the inner dialog, which reads its form title from this same bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CatalogueTypes_Res");

    public CatalogueTypeTable(Frame f) {
        super(true, 127);
        setTitle(res.getString("titleCatalogueTypes"));
        populate();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions,
                CatalogueType.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, CatalogueType.class);
    } 
    /**
     * A new dialog is built on each call, so the access level is read at the moment the dialog
     * opens.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
                return new CatalogueTypeDialog(getAccessLevel(), tableModel);
    }

    private class CatalogueTypeDialog extends JDataEntryDialog {

        public CatalogueTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            // The dialog's title comes from the outer panel's bundle, not from a bundle of its
            // own.
            setTitleForm(res.getString("titleCatalogueType"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JCatalogueType();
        }

    }

    protected IABSTableModel initTableModel() {
        return new CatalogueTypeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Three columns of width 75, mapped to model columns 0, 1 and 2 in that order.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        return tcm;
    }
}
