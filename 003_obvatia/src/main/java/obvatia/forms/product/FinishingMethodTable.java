/*
 * Shows the finishing methods that the product manager returns for the selection criteria, in a
 * FinishingMethodTableModel. Rows are deleted by ID through the same manager and edited in a
 * FinishingMethodDialog. The panel loads its rows as the last step of construction, after the
 * title is set.
 */
package obvatia.forms.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.models.product.FinishingMethodTableModel;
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

/**
 * Table of the finishing methods; each row is opened in the finishing method's data entry dialog.
 */
public class FinishingMethodTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res");

    public FinishingMethodTable(Frame f) {
        super(true, 111);
        setTitle(res.getString("titleFinishingMethods"));
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, FinishingMethod.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, FinishingMethod.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new FinishingMethodDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new FinishingMethodTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn maps a model index to a preferred width in pixels: indexes 0 to 3, in
        // model order, get widths of 75, 250, 60 and 100; a model column left out here is not
        // displayed.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 60));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }
}
