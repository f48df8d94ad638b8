/*
 * Shows the transparency overview in a data-entry dialog with saving and record navigation hidden,
 * so it only displays data; setSelectedCustomer hands the customer to the JTransparencyOverview
 * panel built by createPresentationObject.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class TransparencyOverviewDialog extends JDataEntryDialog{

    ABSResourceBundle res = ABSResourceBundle.getBundle("TransparencyOverview_Res");

    public TransparencyOverviewDialog(int accessLevel, IABSTableModel myModel) throws Exception{
        super(accessLevel, myModel);
        setTitleForm(res.getString("lblTransparency_Overview"));
        btnSave.setVisible(false);
        btnFirst.setVisible(false);
        btnLast.setVisible(false);
        btnNext.setVisible(false);
        btnPrevious.setVisible(false);
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JTransparencyOverview();
      }

    /**
     * The cast holds because createPresentationObject builds a JTransparencyOverview.
     */
    public void setSelectedCustomer(Customer c){
        ((JTransparencyOverview)absPresentationObject).setSelectedCustomer(c);
    }
}
