/*
 * Maintains the colour master list in a table panel. Rows come from the product manager's generic
 * Color fetch, deletes go by ID, and edits open a ColorDialog bound to the same table model. The
 * constructor titles the panel and fills it at once.
 */
package obvatia.forms.product;

import obvatia.bl.product.Color;
import obvatia.models.product.ColorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColorTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Color_Res");

    public ColorTable(Frame parent) {
        super(true, 111);
        setTitle(res.getString("titleColors"));
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ColorDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, Color.class);
    }
    
    @Override
    protected IABSTableModel initTableModel() {
        return new ColorTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Display order differs from model order: columns 0, 1 and 2, then 7, 5 and 6; model
        // columns 3 and 4 are not shown.
        TableColumn col;
        col = new TableColumn(0, 75);
        tcm.addColumn(col);
        
        // The widest column, 200, holds model column 1.
        col = new TableColumn(1, 200);
        tcm.addColumn(col);
        
        col = new TableColumn(2, 100);
        tcm.addColumn(col);

        // Model column 7 is placed fourth, ahead of columns 5 and 6.
        col = new TableColumn(7, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(5, 80);
        tcm.addColumn(col);
        
        col = new TableColumn(6, 100);
        tcm.addColumn(col);
        
        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Color.class);
    }

}
