package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog of one period of fixed wearers of a product list line, edited in a
 * {@link JPlpcFixedWearerChangesDetail}.
 */
public class PlpcFixedWearerChangesDetailDialog extends JDataEntryDialog {

    public PlpcFixedWearerChangesDetailDialog(int accessLevel, IABSTableModel model) throws Exception {
        super(accessLevel, model);
        setTitleForm(ABSResourceBundle.getBundle("ProductListPerCustomer_Res").getString("titlePlpcFixedWearers"));
    }

    @Override
    protected JABSPresentationObjectGeneric createPresentationObject() {
        return new JPlpcFixedWearerChangesDetail();
    }
}
