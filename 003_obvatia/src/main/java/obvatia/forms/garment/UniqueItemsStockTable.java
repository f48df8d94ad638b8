/*
 * Lists the unique items held in stock for one stock definition, which ties a stockroom to a
 * product and a size. The caller passes that definition to populate, which keeps it in a field.
 * getCollection later uses its ID to fetch rows from the stockroom manager, and getHeaderForPrint
 * reads its stockroom, product and size. Both of those methods therefore need populate to have run
 * first. A server setting decides whether one extra column joins the eight fixed ones.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.models.garment.UniqueItemsStockTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UniqueItemsStockTable extends JABSTablePanel {

    /**
     * Supplies the panel title and the labels of the print header rows.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

    /**
     * Only populate assigns this field. getCollection and getHeaderForPrint dereference it without
     * a null check.
     */
    StockDefinitionPerItem stockdefinition;

    /**
     * Holds the setting read in initTableColumnModel. Only the value 1 adds the extra column.
     */
    int useStockRoomLocationArea;

    public UniqueItemsStockTable() {
        super(false, 96);
        setTitle(res.getString("titleUnique_Items_in_Stock"));
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No data-entry dialog is supplied, and deleteRecord below does nothing, so rows can't be
        // edited or removed from this panel.
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new UniqueItemsStockTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        try {
            // The setting is read each time the column model is built. Any failure to read it
            // falls back to 0, which leaves the optional column out.
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex) {
            useStockRoomLocationArea = 0;
        }
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 7 are always shown, each with a width of 100.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 100));
        // A setting of 1 appends model column 17 as the ninth visible column. A value of 0, 2 or
        // any other number leaves eight columns.
        if (useStockRoomLocationArea == 1) {
            tcm.addColumn(new TableColumn(17, 100));
        }
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getStockRoomMgr().getUniqueItemsPerStock(stockdefinition.getID());
    }

    public void populate(StockDefinitionPerItem stockdefinition) {
        this.stockdefinition = stockdefinition;
        // The definition is stored before the base populate runs, so any later getCollection or
        // print-header call works on this definition.
        super.populate();
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The print header has two rows: the stockroom code and name, then the product code and
        // the size code.
        header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),
                stockdefinition.getStockRoom().getCode(),
                stockdefinition.getStockRoom().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Product_Size1"),
                stockdefinition.getProduct().getCode(),
                stockdefinition.getSizeDefinition().getCode()));
        return header;
    }
}
