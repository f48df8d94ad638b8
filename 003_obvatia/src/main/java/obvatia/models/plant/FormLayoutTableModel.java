/*
 * Shows form layouts in a table with seven columns. The constructor first asks the application
 * server whether the current plant has the EASYCARE module, and then declares the columns.
 * mapObjectToRow later turns each FormLayout into a row whose values follow that column order. It
 * uses the module flag only to pick the label for the EX type.
 */
package obvatia.models.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class FormLayoutTableModel extends ABSDefaultTableModel {

    /**
     * Field initializers run before the constructor body, so res is already loaded when the column
     * headers are translated.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("FormLayout_Res");

    /**
     * Creates a new FormLayoutTableModel.
     */
    public FormLayoutTableModel() {
        try {
            // If this check throws, the exception is handled and hasEasyCare keeps its default
            // false, so EX layouts get the plain label.
            hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("Type"), StringAsNumber.class, true, null);
        addColumn("COLUMN_2", res.getString("Code"), String.class, true, null);
        addColumn("COLUMN_3", res.getString("Description"), String.class, true, null);
        addColumn("COLUMN_4", res.getString("Default"), Boolean.class, true, null);
        addColumn("COLUMN_5", res.getString("System_user"), String.class, true, null);
        addColumn("COLUMN_6", res.getString("Timestamp"), Timestamp.class, true, null);
    }
    /**
     * This field has no initializer, so the value set in the constructor is not overwritten
     * afterwards.
     */
    private boolean hasEasyCare;

    /**
     * Maps an Object (FormLayout) to a Row
     * @param obj
     * @return the form layout mapped to a row.
     */
    protected ArrayList mapObjectToRow(Object obj) {
        FormLayout fl = (FormLayout) obj;
        // Values are added in the order of the columns declared in the constructor, so adding or
        // removing one shifts every later column.
        ArrayList row = new ArrayList(7);
        row.add(fl.getID());
        // Each two-letter type code maps to a translated label. For example, IN shows the Invoice
        // text, and any code not listed shows the literal text Unknown.
        if (fl.getType().equals("DN")) {
            row.add(res.getString("Delivery_Note"));
        } else if (fl.getType().equals("CN")) {
            row.add(res.getString("Consignment_Note"));
        } else if (fl.getType().equals("IN")) {
            row.add(res.getString("Invoice"));
        } else if (fl.getType().equals("ST")) {
            row.add(res.getString("Statement"));
        } else if (fl.getType().equals("CI")) {
            row.add(res.getString("ConsolidatedInvoice"));
        } else if (fl.getType().equals("PO")) {
            row.add(res.getString("PurchaseOrder"));
        } else if (fl.getType().equals("DC")) {
            row.add(res.getString("ClientDeliveryNote"));
        } else if (fl.getType().equals("IC")) {
            row.add(res.getString("ClientInvoice"));
        }  else if (fl.getType().equals("EX")) {
            row.add(hasEasyCare ? res.getString("ExcessAmountsinvoiceEasyCare") :res.getString("ExcessAmountsinvoice"));
        } else {
            row.add("Unknown");
        }
        row.add(fl.getCode());
        try {
            // A NullPointerException here, for example when getDescription returns null for the
            // current language, adds an empty string so the row still has seven values.
            row.add(fl.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } catch (NullPointerException e) {
            row.add("");
        }
        row.add(fl.isDefault());
        row.add(ProxyAppServer.getInstance().getSysUserName(fl.getSystemUserID()));
        row.add(fl.getTimestamp());
        return row;
    }
}
