/*
 * Feeds the list of market segments given to the constructor into a code/description combo: column
 * 0 shows the code and column 1 the description for the current language.
 */
package obvatia.models.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

/**
 * Model for comboboxes for code and description fields of market segments
 */
public final class MarketSegmentComboModel extends ABSCodeDescriptionTableModel {
    public MarketSegmentComboModel(ArrayList marketSegments) {
        super(marketSegments);
    }

    /**
     * Expects a MarketSegment at every row, since there is no null check before the cast is used.
     */
    public Object getValueAt(int row, int col) {
        switch (col) {
        case 0:
            return ((MarketSegment) getObjectAt(row)).getCode();
        case 1:
            // Returns the language-specific description object as is, whereas
            // MarketSegmentTableModel reads its text.
            return (((MarketSegment) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()));
        default:
            return null;
        }
    }
}
