/*
 * Provides a combo box of payment terms, built by static factories that load records from the
 * customer manager with no criteria, with an active-only criterion or with a
 * loadOnlyCurrentDescription criterion. A failed load is passed to ExceptionHandler, and the box
 * is still built with null data. The box keeps its model so that setDefaultPaymentTerms can search
 * the loaded list and setModelData can replace it later.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.models.customer.PaymentTermsComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCompliancyComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class PaymentTermsComboBox
        extends JABSCompliancyComboBox {
    private PaymentTermsComboModel paymentTermsTableModel;

    /**
     * Private, so instances come only from the static factories.
     */
    private PaymentTermsComboBox(PaymentTermsComboModel paymentTermsTableModel) {
        super(paymentTermsTableModel);
        this.paymentTermsTableModel = paymentTermsTableModel;
    }

    public static PaymentTermsComboBox createComboBox() {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getCustomerMgr().
                   genericGetAll(null, PaymentTerms.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        PaymentTermsComboModel paymentTermsTM = new PaymentTermsComboModel(data);
        return new PaymentTermsComboBox(paymentTermsTM);
    }

    public static PaymentTermsComboBox createThinnerComboBox() {
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Same as createComboBox, but the request carries the loadOnlyCurrentDescription
            // condition.
            sc.addCondition("loadOnlyCurrentDescription", 1, true,
                            9);
            data = ProxyAppServer.getInstance().getCustomerMgr().
                   genericGetAll(sc, PaymentTerms.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        PaymentTermsComboModel paymentTermsTM = new PaymentTermsComboModel(data);
        return new PaymentTermsComboBox(paymentTermsTM);
    }
    public static PaymentTermsComboBox createComboBoxActiveOnly() {
        ArrayList data = null;
        SelectionCriteria sc = new SelectionCriteria();
        // Unlike the other factories, the criteria are built outside the try, and only the server
        // call is guarded.
        sc.addCondition("active", 1, true,
                        9);
        try {
            data = ProxyAppServer.getInstance().getCustomerMgr().
                   genericGetAll(sc, PaymentTerms.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        PaymentTermsComboModel paymentTermsTM = new PaymentTermsComboModel(data);
        return new PaymentTermsComboBox(paymentTermsTM);
    }

    /**
     * Selects the first entry flagged as default. With no data, or no default entry, the current
     * selection is left unchanged.
     */
    public void setDefaultPaymentTerms() {
        ArrayList data = this.paymentTermsTableModel.getDataArray();
        if (data == null || data.size() == 0) {
            return;
        }

        Iterator it = data.iterator();
        while (it.hasNext()) {
            PaymentTerms pt = (PaymentTerms) it.next();
            if (pt.isDefaultPaymentTerm()) {
                this.setSelectedItem(pt);
                return;
            }
        }
    }

    /**
     * Starts with no entries; setModelData fills the list later without a server call.
     */
    public static PaymentTermsComboBox createEmptyComboBox() {
        PaymentTermsComboModel paymentTermsTM = new PaymentTermsComboModel(null);
        return new PaymentTermsComboBox(paymentTermsTM);
    }

    public void setModelData(ArrayList data) {
        this.paymentTermsTableModel.setDataArray(data);
    }
}
