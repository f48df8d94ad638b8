/*
 * A plain combo box that shows whatever label print server model the caller supplies.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;

public class LabelPrintServerNameComboBox extends JABSComboBox {
    public LabelPrintServerNameComboBox(ABSPOTableModel tm) {
        super(tm);
    }
}
