/*
 * Provides the maintenance table panel for modifications. Rows come from the product manager's
 * generic fetch with the panel's selection criteria passed through, deletes go by ID, and editing
 * opens a dialog whose form is a JModification. Unlike ModificationGroupTable, it starts populate
 * with null criteria and its dialog passes true as the third superclass argument.
 */
package obvatia.forms.product;

import obvatia.bl.product.Modification;
import obvatia.models.product.ModificationTableModel;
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

/**
 * Description: Form voor het onderhoud van modificaties<br>
 */
public final class ModificationTable
        extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Modification_Res");

    public ModificationTable(Frame f) {
        super(true, 111);
        setTitle(res.getString("titleGarment_Modifications"));
        // The first fill starts with null criteria.
        populate(null);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ModificationDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(id, Modification.class);
    }

    protected IABSTableModel initTableModel() {

        return new ModificationTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75)); // ID
        tcm.addColumn(new TableColumn(1, 300)); // Omschrijving
        tcm.addColumn(new TableColumn(2, 95)); // Actief
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions) throws
            Exception {
        // The criteria are forwarded to genericGetAll unchanged, so filtering happens on the
        // server side of this call.
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, Modification.class);
    }

    private class ModificationDialog
            extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Modification_Res");

        public ModificationDialog(int accessLevel, IABSTableModel myModel) throws
                Exception {
            // The same access level and table model as the panel are passed in.
            super(accessLevel, myModel, true);

            setTitleForm(res.getString("titleGarment_Modification"));
        }

        /**
         * Each request builds a new JModification form.
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JModification();
        }
    }

}
