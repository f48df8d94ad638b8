/*
 * Combo box for loss charge triggers. The factory builds it on a model backed by an empty list,
 * and the constructor keeps a reference to whatever model it is given.
 */
package obvatia.forms.billing;

import obvatia.models.billing.LossChargeTriggerComboModel;
import obvatia.swing.JABSComboBox;

import java.util.ArrayList;

public class LossChargeTriggerComboBox extends JABSComboBox {

    private LossChargeTriggerComboModel lossChargeTriggerComboModel;

    public LossChargeTriggerComboBox(LossChargeTriggerComboModel lossChargeTriggerComboModel) {
        super(lossChargeTriggerComboModel);
        this.lossChargeTriggerComboModel = lossChargeTriggerComboModel;
    }

    public static LossChargeTriggerComboBox createComboBox() {
        // The model starts with no entries, so the box shows nothing until its model is filled.
        return new LossChargeTriggerComboBox(new LossChargeTriggerComboModel(new ArrayList<>()));
    }

}
