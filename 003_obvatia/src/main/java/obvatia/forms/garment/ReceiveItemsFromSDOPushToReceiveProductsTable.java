/*
 * Shows, in a sortable table panel, the stock transfer lines still to be received from a push
 * delivery. Rows arrive as a list through populate, which hands them to the inner table model;
 * that model casts every row to StockTransferLine and builds each of its 17 cells from the line
 * and its transfer header. The column model shows only model columns 0 to 9, so columns 10 to 16
 * exist in the model but are not displayed. The constructor sorts once by model column 9, the work
 * order's needed date. Data entry, loading by selection criteria and deleting are left empty here.
 */
package obvatia.forms.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.StockTransferLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReceiveItemsFromSDOPushToReceiveProductsTable extends JABSTablePanel {

   
   /**
    * Bundle for the panel title; the inner model keeps its own copy of the same bundle for column
    * names.
    */
   ABSResourceBundle res = ABSResourceBundle.getBundle ("ReceiveItemsFromSDOPush_Res");
   JCheckBox cbHideFullfilledLines;
   
   private JDialog parentDialog;
    
    /**
     * The sort below uses table, so the superclass must already have created it when this body
     * runs.
     */
    public ReceiveItemsFromSDOPushToReceiveProductsTable() {
        super (true, 112);
        setTitle(res.getString("titleItemsToReceive"));
        
        // by default sort by DATE
        int viewIndex = table.convertColumnIndexToView(9);
        if (viewIndex > -1) {
            table.updateSortCriterias(viewIndex, false);
            table.sort();
        }
   }
   
    /**
     * Each element of data must be a StockTransferLine, since getValueAt casts every row to that
     * type; the cast of tableModel holds because initTableModel supplies an ABSPOTableModel
     * subclass.
     */
    public void populate(ArrayList data) {
        ABSPOTableModel tableModelPush = (ABSPOTableModel)tableModel;
        tableModelPush.populate(data);
    }
            
    /**
     * No data entry dialog is offered for these rows.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }      // end createDataEntryDialog



    /**
     * Creates the inner model, whose getValueAt and getColumnName define all 17 model columns.
     */
    protected IABSTableModel initTableModel() {
        return (new ReceiveItemsFromSDOPushToReceiveProductsTableModel());
    }   // end initTableModel



    /**
     * Each TableColumn pairs a model index with an initial width, and the order of the addColumn
     * calls is the on-screen order; only model indexes 0 to 9 are added.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn (0, 75));   //IDCode
        tcm.addColumn(new TableColumn (1, 120));  // Product
        tcm.addColumn(new TableColumn (2, 75));  // ProductDesc
        tcm.addColumn(new TableColumn (3, 75));  // SizeDefCode
        tcm.addColumn(new TableColumn (4, 75));  // GradeCode
        tcm.addColumn(new TableColumn (5, 75));  // QTY
        
        tcm.addColumn(new TableColumn (6, 75));  // PushOrderNo
        tcm.addColumn(new TableColumn (7, 75));  // BU
        tcm.addColumn(new TableColumn (8, 75));  // Stock
        tcm.addColumn(new TableColumn (9, 75));  // DeliveryDate
        
        return tcm;
    }   // end initTableColumnModel



    /**
     * Returns null instead of reading rows for the criteria; rows are supplied through populate.
     */
    public Collection getCollection (SelectionCriteria sc) throws Exception {
        return null;
    }   // end getCollection



    /**
     * Deleting a row has no effect here.
     */
    public void deleteRecord(long id) {
    }
    
    
    
    /**
     * Inner model for StockTransferLine rows; as a non-static inner class it is created through
     * the enclosing panel instance in initTableModel.
     */
    public class ReceiveItemsFromSDOPushToReceiveProductsTableModel extends ABSPOTableModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle ("ReceiveItemsFromSDOPush_Res");
        private boolean editable;

        /**
         * Builds the cell for one model column; any index outside 0 to 16 gives null.
         */
        public Object getValueAt(int row, int col) {

            StockTransferLine line = (StockTransferLine)getObjectAt(row);

            switch (col) {
                case 0:
                    return line.getIdCode(); // IDCode

                case 1:
                    return line.getProductLink().getCode(); // Product

                // Null when the line has no product, or the product has no description in the
                // current language.
                case 2: {
                    if (line.getProductLink() == null)
                        return null;

                    DescriptionObject d = line.getProductLink().getDescription(ABSSettings.getCurrentLanguage());
                    if (d == null)
                        return null;

                    return d.getDescription();
                }

                case 3:
                    return line.getSizeDefinitionLink().getCode(); // SizeDefCode

                case 4:
                    return line.getQualityGrade().getCode(); // GradeCode

                // Example: shipped 10, accepted 6, rejected 1 gives 10 - 6 - 1 = 3. The result is
                // cast to int so the cell matches the Integer type that getColumnClass gives
                // column 5.
                case 5:
                    // quantity still to receive
                    return (int)(line.getQtyShipped() - line.getQtyAccepted() - line.getQtyRejected());

                // Columns 6, 7 and 8 fall back to an empty string when the header has no work
                // order, source business unit or source stockroom.
                case 6:
                    return (line.getStockTransferHeader().getStockDeliveryWorkOrder() != null ?
                        line.getStockTransferHeader().getStockDeliveryWorkOrder().getWorkOrderNumber() : "");

                case 7:
                    return (line.getStockTransferHeader().getSourceBusinessUnit() != null ?
                        line.getStockTransferHeader().getSourceBusinessUnit().getCode () : "");

                case 8:
                    return (line.getStockTransferHeader().getSourceStockroom() != null ?
                        line.getStockTransferHeader().getSourceStockroom().getCode () : "");

                case 9:
                    // This needed date is the value the constructor sorts by. Without a work order
                    // the cell holds null.
                    return (line.getStockTransferHeader().getStockDeliveryWorkOrder() != null ?
                        line.getStockTransferHeader().getStockDeliveryWorkOrder().getNeededDate() : null);

                // Empty string when the header has no internal purchase order.
                case 10:
                    return (line.getStockTransferHeader().getInternalPurchaseOrderHeader() != null ?
                        line.getStockTransferHeader().getInternalPurchaseOrderHeader().getPurchaseOrderNumber() : "");

                // Columns 11 to 13 are the raw quantities behind the still-to-receive value of
                // column 5, each cast to int.
                case 11:
                    return (int)line.getQtyShipped();

                case 12:
                    return (int)line.getQtyAccepted();

                case 13:
                    return (int)line.getQtyRejected();

                // True only when getUniquelyCoded returns 2; any other value gives false.
                case 14:
                    return (line.getUniquelyCoded() == 2 ? true : false);

                // Asks the application server for the user name each time this cell is read.
                case 15:
                    return ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());

                case 16:
                    return line.getTimestamp();

                default:
                    return null;
            }
        }   // end getValueAt



        /**
         * Must stay in step with the case labels of getValueAt, getColumnName and getColumnClass,
         * which cover indexes 0 to 16.
         */
        public int getColumnCount() {
            return 17;
        }



        /**
         * Header text comes from the resource bundle; indexes outside 0 to 16 give null.
         */
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("colIDCode");
                case 1:
                    return res.getString("colProduct");
                case 2:
                    return res.getString("colProductDesc1");
                case 3:
                    return res.getString("colSizeCode");
                case 4:
                    return res.getString("colGradeCode");
                case 5:
                    return res.getString("colQuantity");
                case 6:
                    return res.getString("colPushOrderNo");
                case 7:
                    return res.getString("colFromBU");
                case 8:
                    return res.getString("colFromStock");
                case 9:
                    return res.getString("colDeliveryDate");
                case 10:
                    return res.getString("colPurchaseOrderNo");
                case 11:
                    return res.getString("colQtyShipped");
                case 12:
                    return res.getString("colQtyAccepted");
                case 13:
                    return res.getString("colQtyRejected");
                case 14:
                    return res.getString("colUnique");
                case 15:
                    return res.getString("colSystemUser");
                case 16:
                    return res.getString("colTimestamp");
                default:
                    return null;
            }
        }


        /**
         * Swing picks a cell renderer by this class; every column not listed, including the code
         * columns, is treated as String.
         */
        public Class getColumnClass(int col) {
            switch (col) {
                case 5:
                    return Integer.class; // Quantity

                case 6:
                    return Integer.class; // WO.Number

                case 9:
                    return Date.class; // WoNeededDate

                case 10:
                    return Integer.class; // PO.Number

                case 11:
                    return Integer.class; // QtyShipped

                case 12:
                    return Integer.class; // QtyAccepted

                case 13:
                    return Integer.class; // QtyRejected

                case 14:
                    return Boolean.class; // Unique.Y/N

                case 16:
                    return Timestamp.class;
                default:
                    return String.class;
            }
        }



        /**
         * Gives bundle text for columns 0, 1 and 3 to 9, and an empty string for every other
         * index, column 2 included.
         */
        public String getColumnProperty(int col) {
            switch (col) {
                case 0:
                    return res.getString("colIDCode");
                case 1:
                    return res.getString("colProduct");
                case 3:
                    return res.getString("colSizeCode");
                case 4:
                    return res.getString("colGradeCode");
                case 5:
                    return res.getString("colQuantity");
                case 6:
                    return res.getString("colPushOrderNo");
                case 7:
                    return res.getString("colFromBU");
                case 8:
                    return res.getString("colFromStock");
                case 9:
                    return res.getString("colDeliveryDate");
                default:
                    return "";
            }
        }
    }
    
    
    

}   // end class ReceiveItemsFromSDOPushToReceiveProductsTable
