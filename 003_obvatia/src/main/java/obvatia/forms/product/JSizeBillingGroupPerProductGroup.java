/*
 * Edits one SizeBillGroupPerProdGroup row: its size billing group and surcharge percentage. The
 * class has no persistence methods; the screen only maps between the row and its two fields.
 * Before a row is shown, mapObjectToScreen rebuilds the combo's list from what the parent
 * SizeBillingGroupPerProductGroupDialog reports as available. As a result, the choices follow the
 * dialog's current state each time a row is shown.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for a size billing group of a product group and its surcharge percentage. The size
 * billing groups offered are those the dialog holds as still available, plus the row's own group.
 * The row is kept with the product group.
 */
public class JSizeBillingGroupPerProductGroup extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductGroup_Res");
    protected SizeBillingGroupComboBox cmbSizeBillingGroup;
    protected JABSSpinField spSurchargePercentage;

    public JSizeBillingGroupPerProductGroup() {
        super();
        // The screen starts with a new, empty row as its current object.
        setCurrentObject(new SizeBillGroupPerProdGroup());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SizeBillGroupPerProdGroup o = (SizeBillGroupPerProdGroup) po;
        // The combo has setNotNull(true), but the cast still passes a null selection through as it
        // is.
        o.setSizeBillingGroup((SizeBillingGroup) cmbSizeBillingGroup.getSelectedItem());
        o.setSurchargePercentage(spSurchargePercentage.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SizeBillGroupPerProdGroup o = (SizeBillGroupPerProdGroup) po;
        ArrayList<SizeBillingGroup> groups = new ArrayList<SizeBillingGroup>();
        // With another parent form, or with none, the list starts empty and holds at most the
        // row's own group.
        if (getParentDataEntryForm() instanceof SizeBillingGroupPerProductGroupDialog) {
            ArrayList<SizeBillingGroup> available = ((SizeBillingGroupPerProductGroupDialog) getParentDataEntryForm())
                    .getAvailableSizeBillingGroupList();
            if (available != null) {
                groups.addAll(available);
            }
        }
        // The row's own group is added only when it is missing. For example, available A and B
        // with own group C gives A, B, C, while own group A leaves A, B. contains compares using
        // SizeBillingGroup.equals.
        if (o.getSizeBillingGroup() != null && !groups.contains(o.getSizeBillingGroup())) {
            groups.add(o.getSizeBillingGroup());
        }
        ((IABSTableModel) cmbSizeBillingGroup.getModel()).setDataArray(groups);
        if (o.getSizeBillingGroup() != null) {
            cmbSizeBillingGroup.setSelectedItemByID(o.getSizeBillingGroup().getID());
        } else {
            // With no group, the selection is cleared so the previous row's group does not stay
            // selected.
            cmbSizeBillingGroup.setSelectedItem(null);
        }
        // The surcharge is a whole number, read and shown through the int spin field.
        spSurchargePercentage.setIntValue(o.getSurchargePercentage());
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbSizeBillingGroup;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("ProductGroup_Res");
        cmbSizeBillingGroup = SizeBillingGroupComboBox.createComboBox();
        cmbSizeBillingGroup.setNotNull(true);
        cmbSizeBillingGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spSurchargePercentage = new JABSSpinField();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblSizeBillingGroup")), 1, 1);
        panel.addComponent(cmbSizeBillingGroup, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSurchargePercentage")), 2, 1);
        panel.addComponent(spSurchargePercentage, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
