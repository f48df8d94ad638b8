/*
 * Table of invoice correction types built on the shared code and multilingual description table;
 * it reads and deletes the types through the billing manager and edits one in an
 * InvoiceCorrectionTypeDialog with a JInvoiceCorrectionTypes form.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceCorrectionType;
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

/**
 * Table panel of the invoice correction types: code and description per language.
 */
public final class InvoiceCorrectionTypesTable extends POCodeMLDescriptionTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceCorrectionTypes_Res");

    public InvoiceCorrectionTypesTable(Frame parent) {
        // Passes an empty string to the base table; the title is then set from this table's own
        // bundle.
        super(parent, "");
        setTitle(res.getString("titleInvoiceCorrectionTypes"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new InvoiceCorrectionTypeDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        // Deletes the record on the server by its ID.
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceCorrectionType.class);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Returns the correction types that match the table's criteria.
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceCorrectionType.class);
    }

    /**
     * Dialog for one correction type, working on this table's model.
     */
    public class InvoiceCorrectionTypeDialog extends JDataEntryDialog {
        public InvoiceCorrectionTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleInvoiceCorrectionType"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JInvoiceCorrectionTypes();
        }
    }
}
