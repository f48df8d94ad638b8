/*
 * Builds an editable table model from FlagOptions objects. The constructor declares ten columns,
 * and mapObjectToRow turns each object into a row with values in that same column order. The
 * description cell is resolved from the owning dialog, first by the application language and then
 * by the JVM default locale. The isSelectable flag is read by both row mapping and editability, so
 * it should be set before objects are loaded if it is to affect the stored selectable values.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.FlagOptions;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class ScreensTableModel extends ABSEditableTableModel {

    transient ABSResourceBundle res = ABSResourceBundle.getBundle(
            "Flag_Res");
    int flagType = 0;

    /**
     * When false, each row mapped stores false in the selectable cell, and the selectable column
     * cannot be edited.
     */
    boolean isSelectable;

    public ScreensTableModel() {
        addColumn("COLUMN_0", "ID", Long.class, false, false);
        addColumn("COLUMN_1", "DIALOG_ID", Long.class, false, false);
        addColumn("COLUMN_2", res.getString("lblDescription"), String.class,
                false, true);
        addColumn("COLUMN_3", res.getString("lblShow"), Boolean.class, true,
                true);
        addColumn("COLUMN_4", res.getString("lblRemove"), Boolean.class, true,
                true);
        addColumn("COLUMN_5", res.getString("lblSelectable"), Boolean.class,
                true, true);
        addColumn("COLUMN_6", res.getString("lblConfirm"), Boolean.class, true,
                true);
        addColumn("COLUMN_7", res.getString("lblAsk_Accept"), Boolean.class,
                false, true);
        addColumn("COLUMN_8", res.getString("lblSystem_user"), String.class,
                true, null);
        addColumn("COLUMN_9", res.getString("lblTimestamp"), java.sql.Timestamp.class, true, null);
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        FlagOptions fo = (FlagOptions) obj;

        ArrayList row = new ArrayList(9);
        row.add(fo.getID());
        // A null dialog yields ID 0 here, and the description lookup below is skipped, leaving
        // the description null.
        row.add(fo.getDialogs() == null ? 0 : fo.getDialogs().getID());

        // The dialog's description for the application's current language comes first; its text,
        // when present, takes priority over every fallback below.
        DescriptionObject desc = fo.getDialogs() == null ? null : fo.getDialogs().getDescription(ABSSettings.
                getCurrentLanguage());
        String description = null;

        if (desc != null) {
            description = desc.getDescription();
        }

        // Fall back to the dialog's per-language description fields
        if (description == null && fo.getDialogs() != null) {
            // This fallback uses the JVM default locale, not the application language. For a
            // default locale of "de", getDescription3 is used, and if that is null the generic
            // getDescription ends the chain.
            String lang = Locale.getDefault().getLanguage();

            if ("NL".equalsIgnoreCase(lang)) {
                description = fo.getDialogs().getDescription2();
            }

            if ("DE".equalsIgnoreCase(lang)) {
                description = fo.getDialogs().getDescription3();
            }

            if ("FR".equalsIgnoreCase(lang)) {
                description = fo.getDialogs().getDescription4();
            }

            if ("DA".equalsIgnoreCase(lang)) {
                description = fo.getDialogs().getDescription5();
            }

            if ("ES".equalsIgnoreCase(lang)) {
                description = fo.getDialogs().getDescription6();
            }

            if (description == null) {
                description = fo.getDialogs().getDescription();
            }
        }

        row.add(description);

        row.add(fo.isShow());
        row.add(fo.isRemove());

        // The object's own selectable flag is stored only when the model is selectable, so the
        // value matches the locked column.
        if (isSelectable == false) {
            row.add(false);
        } else {
            row.add(fo.isSelectable());
        }

        row.add(fo.isConfirm());
        row.add(fo.isAskAccept());
        // Turns the system user ID into a display name through the application server proxy, with
        // one lookup per mapped row.
        row.add(ProxyAppServer.getInstance().getSysUserName(fo.getSystemUserID()));
        row.add(fo.getTimestamp());
        return row;
    }

    public void setFlagType(int pFlagType) {
        flagType = pFlagType;
    }

    /**
     * isCellEditable sees the new value at once, but rows already mapped keep the selectable value
     * stored when they were built.
     */
    public void isSelectable(boolean pSelectable) {
        isSelectable = pSelectable;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Indexes count the shown columns only (ID and dialog ID are hidden): column 5 (ask
        // accept) is editable only while column 4 (confirm) holds true, and column 3 (selectable)
        // is locked when the model is not selectable. A null in column 4 throws.
        if (columnIndex == 5) {
            // Boolean.valueOf gives true only for the text "true" in any letter case, so any other
            // value in column 4 locks column 5.
            return Boolean.valueOf(getValueAt(rowIndex, 4).toString());
        } else if (columnIndex == 3 && isSelectable == false) {
            return false;
        }

        return super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {

        // Clearing confirm also clears ask accept first, keeping column 5 from staying true while
        // column 4 is false; a null value throws here.
        if (column == 4 && !Boolean.valueOf(aValue.toString())) {
            // The nested call targets column 5, so it does not cascade again.
            setValueAt(false, row, 5);
        }

        super.setValueAt(aValue, row, column);

        // Set on every edit, including the cascaded ask-accept reset.
        isAnythingEdited = true;
    }
}
