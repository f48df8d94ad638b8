/*
 * Maps Color objects to the ten table columns declared in the constructor: ID, code, description
 * in the current language, RAL code, system user name, timestamp, emblem flag, repair address,
 * Pantone code and residential-services flag. The constructor asks the server once whether the
 * current plant has the PWBBASIS module. That flag decides both the residential value of each row
 * and whether column index 8 is shown. mapObjectToRow must add its values in the same order as the
 * addColumn calls.
 */
package obvatia.models.product;

import obvatia.bl.product.Color;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Class definition ColorTableModel
 */
public class ColorTableModel extends ABSDefaultTableModel {

    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Color_Res");

    /**
     * Stays false when the module check throws, since the exception is handled and no value is
     * assigned.
     */
    private boolean hasPWBBasis;

    public ColorTableModel() {
        super();
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("lblCode_Text"), String.class, true, "code");
        addColumn("COLUMN_2", res.getString("lblDescription_Text"), String.class, true, "description");
        addColumn("COLUMN_3", res.getString("lblRalcode_Text"), String.class, true, "ralcode");
        addColumn("COLUMN_4", res.getString("lblSystem_user"), String.class, true, null);
        addColumn("COLUMN_5", res.getString("lblTimestamp"), Timestamp.class, true, null);
        addColumn("COLUMN_6", res.getString("cbEmblem_Text"), Boolean.class, true, "usedForEmblem");
        addColumn("COLUMN_7", res.getString("lblRepairAddress"), String.class, true, null);
        addColumn("COLUMN_8", res.getString("lblPantonecode_Text"), String.class, true, "pantonecode");
        addColumn("COLUMN_9", res.getString("columnResidential"), Boolean.class, true, "useForResidentialServices");

        try {
            hasPWBBasis = ProxyAppServer.getInstance().hasModuleForCurrentPlant("PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        Color color = (Color) obj;
        // The capacity of 6 is only a hint; the list grows to hold all ten values.
        ArrayList row = new ArrayList(6);
        row.add(Long.valueOf(color.getID()));
        row.add(color.getCode());
        row.add(color.getDescription(ABSSettings.getCurrentLanguage()));
        row.add(color.getRalCode());
        row.add( ProxyAppServer.getInstance().getSysUserName(color.getSystemUserID())); 
        row.add(color.getTimestamp());
        row.add(Boolean.valueOf(color.isUsedForEmblem()));
        row.add(color.getRepairAddress());
        row.add(color.getPantoneCode());
        // With the module the flag is true only when getUseForResidentialServices returns 1, so 0
        // or 2 give false; without the module every row shows true.
        if (hasPWBBasis) {
            row.add(Boolean.valueOf(color.getUseForResidentialServices() == 1));
        } else {
            row.add(Boolean.valueOf(true));
        }
        return row;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Index 8 is the column added as COLUMN_8; it shows only when PWBBASIS is present, and
        // every other index reports true.
        if (columnIndex == 8) {
            return hasPWBBasis;
        }
        return true;
    }
}
