/*
 * Top-level price list panel that hosts a JGeneralPriceLists presentation and exports whichever
 * tab table is selected. The constructor switches straight into modify mode once the title is set.
 * The key-field, focus and Enter hooks are left empty, so none of those actions do anything on
 * this panel.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class GeneralPriceListForm extends JDataEntryPanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    JGeneralPriceLists presentation;

    public GeneralPriceListForm(Frame f) {
        // Access type 0 is used when only a frame is given.
        this(0, f);
    }
    public GeneralPriceListForm(int accessType, Frame f){
        super(accessType, f, "", false);
        this.setTitle(res.getString("Title"));
        this.actionModify();
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        // Kept in a field because getTableToExport reads its tabs and tables. Calling that method
        // before this one runs would dereference null.
        presentation = new JGeneralPriceLists();
        presentation.setParentPresentationObject(this);

        return presentation;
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
        // Tab indices 0 to 8 map in order to the wash, rent, replacement, sales, weight, emblem,
        // repair, insurance and special-charges tables. Any other index returns null.
        if (presentation.mainPanel.getSelectedIndex() == 0) {
            return presentation.washPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 1) {
            return presentation.rentPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 2) {
            return presentation.replacementPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 3) {
            return presentation.salesPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 4) {
            return presentation.weightPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 5) {
            return presentation.emblemPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 6) {
            return presentation.repairPricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 7) {
            return presentation.insurancePricesTable;
        } else if (presentation.mainPanel.getSelectedIndex() == 8) {
            return presentation.specialChargesPricesTable;
        }
        return null;
    }

}
