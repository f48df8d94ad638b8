package obvatia.models.product;

import obvatia.models.POCodeMLDescriptionTableModel;

/**
 * Combo model of the machine types: code and description in the current language.
 */
public class MachineTypeComboBoxModel extends POCodeMLDescriptionTableModel {

    public MachineTypeComboBoxModel() {
        super(true);
    }
}
