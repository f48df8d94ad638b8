/*
 * Supplies the read-only cells for a table of unique items. Every row is cast to UniqueItem, and
 * each of its 14 model columns is read from the item, its product, size definition, business unit,
 * fixed info, stockroom location, work order or finishing method. Optional parts yield null
 * instead of a value, and column 9 is always null. Whether the area column 13 should appear is
 * decided by isColumnSuposeToShow from the USESTOCKROOMLOCATIONAREA server setting, read again on
 * each call.
 */
package obvatia.forms.garment;

import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class ReceiveItemsFromSDOPushUniqueProductsTableModel extends ABSPOTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");
    /**
     * Refreshed by every isColumnSuposeToShow call; 1 means the area column is shown.
     */
    private int useStockRoomLocationArea;

    public ReceiveItemsFromSDOPushUniqueProductsTableModel() {
    }



    /**
     * Indexes outside 0 to 13 give null.
     */
    public Object getValueAt(int row, int col) {

        UniqueItem ui = (UniqueItem)getObjectAt(row);

        switch (col) {
            case 0:
                return (ui.getPrimaryID()); // IDCODe

            case 1:
                return (ui.getProduct().getCode()); // PRO.CODe

            // The description is looked up twice, once for the null test and once for its text;
            // the cell is null when none exists in the current language.
            case 2:
                return (ui.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? ui.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null); // PRO.DESC

            case 3:
                return (ui.getSizeDefinition().getCode()); // SIZE

            case 4:
                // Null when the item has no fixed info or no quality grade.
                return (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getQualityGrade() != null ? ui.getUniqueItemFixedInfo().getQualityGrade().getCode() : null); // GRADE

            // Null when the item has no stock delivery work order.
            case 5:
                return (ui.getStockDeliveryWorkOrder() != null ? ui.getStockDeliveryWorkOrder().getWorkOrderNumber() : null); // WO

            case 6:
                return (ui.getBusinessUnit().getCode()); // BU

            // Row, location and area (column 13) all need both fixed info and a stockroom
            // location; if either is missing the cell is null.
            case 7:
                return (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation() != null ? ui.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() : null); // ROW CODE

            case 8:
                return (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation() != null ? ui.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode() : null); // SHELF CODE

            case 9:
                return (null); // Date/time

            case 10:
                return (ui.getFinishingMethod() != null ? ui.getFinishingMethod().getCode() : null);// Fin meth code

            // Null when there is no finishing method, or it has no description in the current
            // language.
            case 11:
                return (ui.getFinishingMethod() != null &&  ui.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
                    ui.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null); // Fin meth desc

            // Needs fixed info, a quality grade and a grade description in the current language;
            // any one missing gives null.
            case 12:
                return (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getQualityGrade() != null && ui.getUniqueItemFixedInfo().getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
                    ui.getUniqueItemFixedInfo().getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null); // Grade desc

            case 13:
                return (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation() != null ? ui.getUniqueItemFixedInfo().getStockRoomLocation().getAreaCode() : null); // AREA CODE

            default:
                return null;

        }
    } // end getValueAt



    /**
     * Edits are ignored; because isCellEditable always returns false, the table does not start
     * editing a cell.
     */
    public void setValueAt(Object aValue, int row, int col) {
    } // end setValueAt



    public boolean isCellEditable(int row, int col) {
        return false;
    } // end isCellEditable



    /**
     * Matches the highest case index, 13, in getValueAt and getColumnName.
     */
    public int getColumnCount() {
        return 14;
    } // end getColumnCount



    public String getColumnName(int col) {
        switch (col) {

            case 0:
                return res.getString ("colIDCode"); // IDCode

            case 1:
                return res.getString ("colProduct"); // PRO.CODe

            case 2:
                return res.getString ("colProductDesc"); // PRO.DESC

            case 3:
                return res.getString ("colSizeCode"); // SIZE

            case 4:
                return res.getString ("colGradeCode"); // GRADE

            case 5:
                return res.getString ("colPushOrderNo"); // WO

            case 6:
                return res.getString ("colBusinessUnitCode"); // BUSINESS UNIT

            case 7:
                return res.getString ("colRow"); // ROW CODE

            case 8:
                return res.getString ("colLocation"); // LOCATION CODE

            case 9:
                return res.getString ("colDateTime"); // DATETIME

            case 10:
                return res.getString ("colFinMethCode"); // FINISHING METHOD.CODE

            case 11:
                return res.getString ("colFinMethDesc"); // Fin Meth DESC

            case 12:
                return res.getString ("colGradeDesc"); // Grade Description

            case 13:
                return res.getString ("colArea"); // AREA CODE

            default:
                return null;

        }
    } // end getColumnName



    /**
     * Column 5 is typed Long and column 9 Date; every other column, codes and descriptions
     * included, is String.
     */
    public Class getColumnClass(int col) {

        switch (col) {

            case 5:
                return Long.class; // WO number

            case 9:
                return Date.class; // date/time

            default:
                return String.class;

        }
    } // end getColumnClass



    /**
     * No column has a property name.
     */
    public String getColumnProperty(int col) {
        return (null);
    } // end getColumProperty
    
    
    /**
     * Reads the server setting on every call, so a changed value is seen without rebuilding the
     * model, and a failed read counts as 0. Only column 13 depends on it: it is shown when the
     * setting is 1 and hidden otherwise, while every other index returns true.
     */
    public boolean isColumnSuposeToShow (int columnIndex) {
        try {
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue ("USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex) {
            useStockRoomLocationArea = 0;
        }
        
        if (columnIndex == 13)
            if (useStockRoomLocationArea == 1)
                return (true);
            else
                return (false);
        else
            return (true);
    }

} // end class ReceiveItemsFromSDOPushUniqueProductsTableModel
