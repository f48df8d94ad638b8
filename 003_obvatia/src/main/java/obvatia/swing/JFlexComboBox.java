/*
 * A combo box bound to one flex characteristic that lists its predefined values in the given
 * order. It converts between the selected item and a FlexObject carrying the characteristic's
 * datatype.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * this component is needed to access items from the list of values for flex characteristic
 */
public class JFlexComboBox extends JABSComboBox implements IFlexField {
    
    private Characteristic characteristic;

    public JFlexComboBox(Characteristic characteristic, ArrayList<CharacteristicPredefValue> data) {
        super(new FlexComboModel());
        
        this.characteristic = characteristic;
        this.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Sorting is turned off so the items keep the order of the data list.
        setSortingAllowed(false);
        ((FlexComboModel) getModel()).setDataArray(data);
    }

    public void setFlexObject(FlexObject flexObject) {
        // Rejects a missing characteristic and any datatype other than 5. A null flexObject then
        // fails with NullPointerException at the next call.
        if (characteristic == null || characteristic.getDatatype() != 5) {
            throw new IllegalArgumentException("Invalid data type found!");
        }

        this.setSelectedItem(flexObject.getValue());
    }

    /**
     * Returns null without a characteristic. Otherwise the value is the current selection, which
     * is null when nothing is selected.
     */
    public FlexObject getFlexObject() {
        if (characteristic == null) {
            return null;
        }

        FlexObject flexObject = new FlexObject();
        flexObject.setDatatype(characteristic.getDatatype());
        flexObject.setValue(getSelectedItem());
        return flexObject;
    }

    public boolean isForCharacteristic(Characteristic c) {
        // A null characteristic matches nothing, not even a null argument.
        return characteristic != null && characteristic.equals(c);
    }

    public Characteristic getCharacteristic() {
        return characteristic;
    }
    
}
