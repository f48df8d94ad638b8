/*
 * Lists QualityTestTypePerBU rows in three columns: the test type's description in the current
 * language, the sequence number and the timestamp. getColumnCount, getColumnName, getColumnClass
 * and getValueAt share the indices 0 to 2, so a column added to one must be added to all four.
 */
package obvatia.models.product;

import obvatia.bl.product.QualityTestTypePerBU;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of QualityTestTypePerBU rows: quality test type, sequence number, timestamp.
 */
public class QualityTestTypePerBUTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("titleQualityTestType");
        case 1:
            return res.getString("lblSequenceNumber");
        case 2:
            return res.getString("colTimestamp");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return Short.class;
        case 2:
            return java.sql.Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // instanceof is false for null and for any other kind of object, so an empty or foreign
        // row shows null cells.
        if (!(getObjectAt(row) instanceof QualityTestTypePerBU)) {
            return null;
        }
        QualityTestTypePerBU o = (QualityTestTypePerBU) getObjectAt(row);
        switch (col) {
        case 0:
            // Both the type and its description in the current language may be missing, and either
            // gives an empty cell; the description is looked up twice, once to test it and once to
            // read it.
            return o.getQualityTestType() == null || o.getQualityTestType().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getQualityTestType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 1:
            return o.getSequenceNumber();
        case 2:
            return o.getTimestamp();
        default:
            return null;
        }
    }
}
