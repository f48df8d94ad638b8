/*
 * Table model for dialogs built on ABSDefaultTableModel: the constructor declares seven columns,
 * and mapObjectToRow turns each Dialogs object into a row list in the same order. The dialog type
 * column uses the nested DialogTypeRBModel, a two-option radio-button group.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Implementation of a model for Dialogs
 */
public class ApplicationDialogTableModel extends ABSDefaultTableModel {
    /**
     * Static and shared by all instances; DialogTypeRBModel reloads it if it is found null.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("ApplicationDialog_Res");
    /**
     * Creates the model with its columns.
     */
    public ApplicationDialogTableModel() {
    	// Only the ID column is added with false where the others pass true, and only the code and
    	// DIALOGTYPE columns get a property name.
    	addColumn("COLUMN_0", "ID", Long.class, false , null);
        addColumn("COLUMN_1",res.getString("lblCode"), String.class, true, "code");
        addColumn("COLUMN_2", res.getString("lblDescription"),String.class, true, null);
        addColumn("COLUMN_3", res.getString("lblENDescription"),String.class, true, null);
        addColumn("COLUMN_4", res.getString("lblDialogType"),DialogTypeRBModel.class, true, "DIALOGTYPE");
        addColumn("COLUMN_5", res.getString("lblSystemUser"), String.class, true, null);
        addColumn("COLUMN_6", res.getString("lblTimestamp"), java.sql.Timestamp.class, true, null);
    }


    protected ArrayList mapObjectToRow(Object obj) {
        Dialogs d = (Dialogs)obj;
        ArrayList row = new ArrayList(7);
        // The seven values must be added in the same order as the addColumn calls in the
        // constructor.
        row.add(Long.valueOf(d.getID()));
    	row.add(d.getCode());
        DescriptionObject desc = d.getDescription(ABSSettings.getCurrentLanguage());
        // This is the description in the current language, or an empty string when none exists;
        // the next column takes d.getDescription() directly.
        row.add(desc != null ? desc.getDescription() : "");
        row.add(d.getDescription());
        // The dialog type is boxed as an Integer so that it matches the option values 0 and 1 of
        // DialogTypeRBModel.
        row.add(Integer.valueOf(d.getDialogType()));
        row.add(ProxyAppServer.getInstance().getSysUserName(d.getSystemUserID()));
        row.add(d.getTimestamp());
        return row;
    }

    public static class DialogTypeRBModel extends ABSRBBtnGroupModel {
        public DialogTypeRBModel() {
            optionValues = new int[2];
            optionText = new String[2];
            if (res==null){
                res = ABSResourceBundle.getBundle("ApplicationDialog_Res");
            }
            optionValues[0] = 0;
            optionText[0] = res.getString("lblSimpleDialog");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblDialogWithReports");
        }
    }
}
