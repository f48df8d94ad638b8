/*
 * Provides a combo box of contact resolutions loaded from the application server. The constructor
 * is private, so createComboBox is the only way to build one: it fetches every ContactResolution
 * through genericGetAll and wraps the list in a ContactResolutionComboModel. Load failures are
 * passed to ExceptionHandler. refresh repeats the load into the same model, and the other methods
 * read the list that model holds.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactResolutionComboBox extends JABSComboBox {

    private ContactResolutionComboModel contactResolutionTableModel;

    private ContactResolutionComboBox(ContactResolutionComboModel m) {
        super(m);
        contactResolutionTableModel = m;
    }

    // automatically creates table model
    public static ContactResolutionComboBox createComboBox() {
        ArrayList data = null;
        try {
            // If this call throws, data stays null and the box is still created with that null
            // list.
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactResolution.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ContactResolutionComboModel contactResolutionTM = new ContactResolutionComboModel(data);
        return new ContactResolutionComboBox(contactResolutionTM);
    }

    public void setDefaultContactResolution() {
        ArrayList data = contactResolutionTableModel.getDataArray();
        // A null or empty list leaves the current selection unchanged.
        if (data == null || data.size() == 0) {
            return;
        }
        Iterator it = data.iterator();
        // The first entry in list order that is flagged as default is selected; if none is
        // flagged, the selection is unchanged.
        while (it.hasNext()) {
            ContactResolution c = (ContactResolution) it.next();
            if (c.isDefaultResolution()) {
                setSelectedItem(c);
                return;
            }
        }
    }

    public void refresh() {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactResolution.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        contactResolutionTableModel.setDataArray(data);
    }

    public Object getFirstContactResolution() {
        // An empty list yields null, and any exception here, such as from a null list, is reported
        // and also yields null.
        try {
            if (contactResolutionTableModel.getDataArray().size() <= 0) {
                return null;
            } else {
                return contactResolutionTableModel.getDataArray().get(0);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
    }
}
