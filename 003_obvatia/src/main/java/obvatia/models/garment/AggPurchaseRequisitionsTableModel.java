/*
 * Base for the aggregated purchase requisition tables over DTOSupplierOrderingTerm rows. It owns
 * column 0 (selected for purchase order), column 11 (the editable delivery term) and columns 12 to
 * 14 (price-term level, aggregated delivery term and aggregated price). For every other column it
 * returns null from getValueAt, getColumnClass and getColumnName, and subclasses fill those in.
 * Columns 0 and 11 lock each other: once a delivery term is edited, the inherited isAnythingEdited
 * flag stops row selection, and while any row is checked the delivery term cannot be edited. The
 * ADVPURCHPRICETERMSPRIO setting, read once in the constructor, decides whether columns 13 and 14
 * are shown.
 */
package obvatia.models.garment;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class AggPurchaseRequisitionsTableModel extends ABSPOTableModel {

    /**
     * Public so that subclasses can read their own header and label strings from the same bundle.
     */
    public ABSResourceBundle res;
    /**
     * True while any row is checked, and cleared again on reload. While it is true, the
     * delivery term column is locked.
     */
    private boolean isAnySelectionChanged = false;
    /**
     * Holds 0 when the setting lookup fails. Any non-zero value shows columns 13 and 14.
     */
    private int ssADVPURCHPRICETERMSPRIO;

    public AggPurchaseRequisitionsTableModel() {
        res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
        initSystemSettings();
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Boolean.class;
            case 11:
                return Integer.class;
            case 12:
                return String.class;
            case 13:
                return String.class;
            case 14:
                return String.class;
            default:
                // Returning null, rather than a default class, is the signal subclasses check
                // before answering for their own columns.
                return null;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colSelectedForPO");
            case 11:
                return res.getString("colDeliveryTerm");
            case 12:
                return res.getString("lblPriceTermsLevel");
            case 13:
                return res.getString("lblAggregateDeliveryTerm");
            case 14:
                return res.getString("lblAggregatePriceforDT");
        }
        // A null name likewise tells the subclass that the column is its own.
        return null;
    }

    @Override
    public void setDataArray(ArrayList dataArray) {
        super.setDataArray(dataArray);
        // Loading new rows clears only the selection lock. isAnythingEdited is left as it was.
        isAnySelectionChanged = false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // A null value is ignored, so clearing a cell changes nothing.
        if (value == null) {
            return;
        }
        DTOSupplierOrderingTerm supplierModelOT = (DTOSupplierOrderingTerm) getObjectAt(row);
        if (col == 11) {
            // The value for column 11 must be a SupplierDelDays, or the cast throws. Only its day
            // count is stored, as the changed delivery days.
            supplierModelOT.setChangedDeliveryDays(((SupplierDelDays) value).getDays());
            // Marks the row with the 'U' flag.
            supplierModelOT.setDbFlag('U');
            fireTableRowsUpdated(row, row);
            // After any delivery-term edit, column 0 stops being editable through isCellEditable.
            isAnythingEdited = true;
        }
        if (col == 0) {
            supplierModelOT.setSelectedForPO((Boolean) value);
            // The lock holds while any row stays checked.
            isAnySelectionChanged = false;
            // Recomputes the lock from every row rather than from the changed row alone. For
            // example, unchecking the last checked row makes it false again and unlocks column 11.
            for (int i = 0; i < getRowCount(); i++) {
                // Boolean.TRUE.equals counts a null selection as unchecked instead of failing on
                // unboxing.
                isAnySelectionChanged = isAnySelectionChanged || Boolean.TRUE.equals(((DTOSupplierOrderingTerm) getObjectAt(i)).isSelectedForPO());
            }
        }

    }

    @Override
    public Object getValueAt(int row, int col) {
        DTOSupplierOrderingTerm supplierModelOT = (DTOSupplierOrderingTerm) getObjectAt(row);
        switch (col) {
            case 0:
                return supplierModelOT.isSelectedForPO();
            case 11:
                // A changed delivery day count above 0 takes priority over the stored delivery
                // term. For example, changed 0 and term 5 shows 5, and changed 3 shows 3.
                return (supplierModelOT.getChangedDeliveryDays() > 0) ? supplierModelOT.getChangedDeliveryDays() : supplierModelOT.getDeliveryTerm();
            case 12:
                // A level of 0 shows as an empty cell. Any other level is turned into a label by
                // PurchaseRequisitionsTableModel.
                return (supplierModelOT.getAggSupplierPriceTermLevel() != 0) ? PurchaseRequisitionsTableModel
                        .getPriceTermsLevel(supplierModelOT.getAggSupplierPriceTermLevel()) : "";// Price
            // terms
            // level
            case 13:
                // Shown only when positive. For example, 7 gives "7" and 0 gives an empty string,
                // matching the String class of column 13.
                return (supplierModelOT.getAggDeliveryTerm() > 0) ? String.valueOf(supplierModelOT
                        .getAggDeliveryTerm()) : "";// Aggregated delivery
            // terms
            case 14:
                // Positive prices are formatted with the row's own price decimals; zero or
                // negative prices show as empty.
                return supplierModelOT.getAggPurchasePrice() > 0 ? valueFormat(supplierModelOT
                        .getAggPurchasePrice(), supplierModelOT.getPriceDecimals()) : "";// aggregated
            // price
            // for
            // delivery term
            default:
                // Null hands every other column over to the subclass.
                return null;
        }

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 11 is editable only while no row is checked, and column 0 only while no delivery
        // term has been edited. Every other column is read-only.
        return ((columnIndex == 11 && !isAnySelectionChanged) || (columnIndex == 0 && !isAnythingEdited)) ? true : false;
    }

    /**
     * Called from the constructor. It stores the setting in the field, and on failure logs the
     * error and keeps 0.
     */
    private int initSystemSettings() {
        try {
            ssADVPURCHPRICETERMSPRIO = ProxyAppServer.getInstance().getIntegerSettingValue("ADVPURCHPRICETERMSPRIO");
        } catch (Exception e) {
            this.ssADVPURCHPRICETERMSPRIO = 0;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        return ssADVPURCHPRICETERMSPRIO;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        if (columnIndex == 13 || columnIndex == 14) {
            // Columns 13 and 14 are shown only when the setting is non-zero, whatever the
            // superclass would decide.
            return ssADVPURCHPRICETERMSPRIO != 0;
        } else {
            // Every other column uses the superclass rule.
            return super.isColumnSuposeToShow(columnIndex);
        }
    }

    private String valueFormat(double d, int decimalPrecision) {
        // Uses the default locale and fixes the fraction digits in both directions. For example,
        // 12.5 with 2 decimals gives "12.50" in an English locale and "12,50" in a German one.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(decimalPrecision);
        numberFormat.setMaximumFractionDigits(decimalPrecision);
        return numberFormat.format(d);
    }
}
