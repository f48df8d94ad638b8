/*
 * Hosts the general discount lists screen and makes it editable at once. The constructor sets the
 * title and switches into modify mode. createPresentationObject builds the tabbed
 * JGeneralDiscountLists content and links it back to this form. getTableToExport picks the export
 * grid from the selected tab. The key-field and focus hooks are empty, so this form has no key
 * fields to enable or focus.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class GeneralDiscountListForm extends JDataEntryPanel {
    JGeneralDiscountLists jGeneralDiscountLists;
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralDiscountListForm(Frame f) {
        this(0, f);
    }

    public GeneralDiscountListForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        setTitle(res.getString("titleGeneral_Discount_List"));
        // Puts the form into modify mode as soon as it is built, after the title is set.
        actionModify();
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        jGeneralDiscountLists = new JGeneralDiscountLists();
        jGeneralDiscountLists.setParentPresentationObject(this);
        return jGeneralDiscountLists;
    }

    @Override
    protected void actionEnterPressed() {
    }

    @Override
    public void firstKeyFieldGetFocus() {
    }

    @Override
    public void enableKeyFields() {
    }

    @Override
    public void firstModifiableFieldGetFocus() {
    }

    @Override
    public JABSTablePanel getTableToExport() {
        // Tab index 0 maps to the wash table, 1 to rent and 2 to weight; any other index yields
        // null, so nothing is exported.
        if (jGeneralDiscountLists.mainPanel.getSelectedIndex() == 0) {
            return jGeneralDiscountLists.washDiscountsTable;
        } else if (jGeneralDiscountLists.mainPanel.getSelectedIndex() == 1) {
            return jGeneralDiscountLists.rentDiscountsTable;
        } else if (jGeneralDiscountLists.mainPanel.getSelectedIndex() == 2) {
            return jGeneralDiscountLists.weightDiscountsTable;
        }
        return null;
    }
}
