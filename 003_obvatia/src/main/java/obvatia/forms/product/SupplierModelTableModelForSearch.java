/*
 * Builds search-result rows for supplier models, where each row is an ArrayList of plain values
 * and not the business object. The nested helper flattens a SupplierModel and its Supplier into
 * that list, and getObjectAt rebuilds a fresh SupplierModel from it. The helper and getObjectAt
 * must use the same positions, since each reads or writes by a running index. An inactive date
 * equal to the system's maximum date is stored as null and turned back into that date, so
 * open-ended models show a blank end date.
 */
package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.TableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class SupplierModelTableModelForSearch extends ABSDefaultTableModel{
    
    /**
     * Both fields are transient, so neither is serialized with the model; the helper is created at
     * the end of the constructor.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    private transient SupplierModelTableRowHelper tableRowHelper;

    public SupplierModelTableModelForSearch() {
        // The position of each column here matches the position of its value in a row list, and ID
        // and supplierID sit at 0 and 3 among the named columns.
        addColumn("COLUMN_0",  "ID", Long.class,  false ,null);//0
        addColumn("COLUMN_1",  res.getString("Code"), String.class, true,"SUPPLIERMODELCODE");//1
        addColumn("COLUMN_2",  res.getString("Description"), String.class, true, "SUPPLIERMODELDESCRIPTION");//2
        addColumn("COLUMN_3",  "supplierID", Long.class, false, null);//3
        addColumn("COLUMN_4",  res.getString("colSupplierNumber"), String.class, true, "SUPPLIERNUMBER");//4
        addColumn("COLUMN_5",  res.getString("colSupplierName"), String.class, true, "SUPPLIERNAME");//5
        addColumn("COLUMN_6",  res.getString("colStartDate"), String.class, true, "DATEACTIVE");//6
        addColumn("COLUMN_7",  res.getString("colEndDate"), String.class, true, "DATEINACTIVE");//7
        addColumn("COLUMN_8",  res.getString("colSystemUser"), String.class, true, "SYSTEMUSER");//8
        addColumn("COLUMN_9",  res.getString("colTimestamp"), String.class, true, "TIMESTAMP");//9
        tableRowHelper = new SupplierModelTableRowHelper();
    }
    
    /**
     * All columns are shown
     * @param columnIndex index of the column
     * @return always true
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
        return true;
    }

    /**
     * Return table row helper
     * @return table row helper
     */
    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }

    /**
     * Read from object all data to put them in table's row
     */
    protected ArrayList mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }

    /**
     * Map data from row to object
     */
    public Object getObjectAt(int row) {
        // Null when the base model has no row list at this index.
        ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
        if(arrayOnRow == null) {
            return null;
        }
        // i moves one slot per read: 0 ID, 1 code, 2 description, 3 supplier ID, 4 supplier
        // number, 5 name, 6 start, 7 end, 8 user, 9 timestamp, 10 remark, the last having no
        // column.
        int i = 0;
        SupplierModel supplierModel = new SupplierModel();
        supplierModel.setID( ((Long)arrayOnRow.get(i++)).longValue() );
        supplierModel.setCode( (String) arrayOnRow.get(i++) );
        supplierModel.setDescription( (String) arrayOnRow.get(i++) );
        Supplier supplier = new Supplier(((Long)arrayOnRow.get(i++)).longValue());
        supplier.setSupplierNumber( ((Integer)arrayOnRow.get(i++)).intValue() );
        supplier.setName( (String)arrayOnRow.get(i++) );
        supplierModel.setSupplier(supplier);
        supplierModel.setDateActive( (java.sql.Date) arrayOnRow.get(i++));
        java.sql.Date dateInactive = (java.sql.Date) arrayOnRow.get(i++);
        // A null end date in the row means open-ended, so it is restored to the maximum date that
        // mapObjectToRow turned into null.
        if(dateInactive != null)
            supplierModel.setDateInactive(dateInactive);
        else
            supplierModel.setDateInactive(ABSUtil.getABSMaxDate());
        supplierModel.setSystemUserName( (String)arrayOnRow.get(i++) );
        supplierModel.setTimestamp( (Timestamp) arrayOnRow.get(i++) );
        supplierModel.setRemark( (String) arrayOnRow.get(i++) );

        return supplierModel;
    }


    /**
     * Static, so it can map rows without an enclosing model; getRowHelper hands the same instance
     * out.
     */
    public static class SupplierModelTableRowHelper extends TableRowHelper implements ITableRowHelper{
        public SupplierModelTableRowHelper(){
            super();
        }
        /**
         * Read from object all data to put them in the row
         */
        public ArrayList mapObjectToRow(Object obj) {
            SupplierModel sm = (SupplierModel)obj;
            ArrayList row = new ArrayList();
            row.add(new Long(sm.getID()));
            // Code, description and remark are stored as they are, null included.
            row.add(sm.getCode());
            row.add(sm.getDescription());
            row.add(new Long(sm.getSupplier().getID()));
            row.add(new Integer(sm.getSupplier().getSupplierNumber()));
            row.add(sm.getSupplier().getName());
            row.add(sm.getDateActive());
            // Converted to java.sql.Date so compareSQLDates compares it with the maximum date; a
            // match is stored as null so the end-date cell stays empty.
            java.sql.Date dateInactive = sm.getDateInactive() == null ? null : new java.sql.Date(sm.getDateInactive().getTime());
            if(ABSUtil.compareSQLDates(dateInactive, ABSUtil.getABSMaxDate())==0)
                row.add(null);
            else
                row.add(sm.getDateInactive());
            // The user name is fetched from the application server once for each mapped row.
            row.add(ProxyAppServer.getInstance().getSysUserName(sm.getSystemUserID()));
            row.add(sm.getTimestamp());
            row.add(sm.getRemark());
            return row;
        }
    }
}
