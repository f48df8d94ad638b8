/*
 * Builds a combo box of contact person functions by loading all of them through the customer
 * manager's generic call and wrapping the list in a combo model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.models.customer.ContactPersonFunctionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo of all contact person functions: code and description.
 */
public class ContactPersonFunctionComboBox extends JABSComboBox {

    /**
     * Private, so instances come only from createComboBox with a model already filled.
     */
    private ContactPersonFunctionComboBox(ContactPersonFunctionComboModel model) {
        super(model);
    }

    public static ContactPersonFunctionComboBox createComboBox() {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, ContactPersonFunction.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return new ContactPersonFunctionComboBox(new ContactPersonFunctionComboModel(data));
    }
}
