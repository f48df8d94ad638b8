/*
 * Presents a list of Country objects as a two-column table, with column 0 holding the code and
 * column 1 the description; any other column yields null.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Country;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

public final class CountryComboModel extends ABSCodeDescriptionTableModel {

    public CountryComboModel(ArrayList countries) {
        super(countries);
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return ((Country) getObjectAt(row)).getCode();
            case 1:
                return ((Country) getObjectAt(row)).getDescription();
        }
        return null;
    }
}
