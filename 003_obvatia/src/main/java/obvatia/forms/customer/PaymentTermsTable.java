/*
 * Lists, deletes and edits payment terms records as a table panel. Rows come from a generic load
 * on the customer manager with the panel's selection criteria, and deletion goes by record ID. New
 * and changed records are entered in PaymentTermsDialog, which shares the panel's table model and
 * shows a JPaymentTerms form. The constructor loads the rows at once through populate.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.models.customer.PaymentTermsTableModel;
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

public class PaymentTermsTable
        extends JABSTablePanel {
    /**
     * Loaded at field initialisation, which runs before the constructor body that uses it for the
     * title.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PaymentTerms_Res");

    /**
     * PaymentTermsTable
     *
     * @param f Frame
     */
    public PaymentTermsTable(Frame f) {
        super(true, 111);

        setTitle(res.getString("Payment_Terms"));
        // Loads the rows during construction, through getCollection.
        populate();
    }

    public Collection getCollection(SelectionCriteria conditions) throws
            Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().
                genericGetAll(conditions, PaymentTerms.class);
    }

    /**
     * Delete payment terms record.
     *
     * @throws Exception
     * @param id long
     */
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().
                genericDelete(id, PaymentTerms.class);

    }

    /**
     * createDataEntryDialog.
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new PaymentTermsDialog(getAccessLevel(), tableModel);
    }

    /**
     * initTableModel.
     *
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        return new PaymentTermsTableModel();
    }

    /**
     * initTableColumnModel.
     *
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        // Four columns, for model columns 0 to 3, with fixed widths 57, 376, 75 and 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,
                                      57));
        tcm.addColumn(new TableColumn(1, 376));
        tcm.addColumn(new TableColumn(2,
                                      75));
        tcm.addColumn(new TableColumn(3,
                                      75));
        return tcm;
    }

    /**
     * Entry dialog that opens with the panel's access level and writes into the same table model
     * that the grid shows.
     */
    private class PaymentTermsDialog
            extends JDataEntryDialog {
        /**
         * PaymentTermsDialog
         *
         * @param accessLevel int
         * @param myModel IABSTableModel
         * @throws Exception
         */
        public PaymentTermsDialog(int accessLevel, IABSTableModel myModel) throws
                Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("Payment_Terms"));

        }

        /**
         * createPresentationObject.
         *
         * @return JABSPresentationObject
         */
        protected JABSPresentationObject createPresentationObject() {
            // Supplies the JPaymentTerms form that the dialog shows.
            return new JPaymentTerms();

        }
    }
}
