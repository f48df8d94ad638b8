/*
 * Lists customer billing log records in a nine-column table panel that loads its rows as soon as
 * it is built. getCollection is the data source. It adds a default gridrestriction condition when
 * the caller gave none, then asks the billing manager for all CustomerBillingLog objects that
 * match the criteria. No entry dialog is supplied, and deleteRecord does nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CustomerBillingLog;
import obvatia.models.billing.CustomerBillingLogTableModel;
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

public final class CustomerBillingLogTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBillingLogTable_Res");

    public CustomerBillingLogTable(Frame parent) {
        // populate runs in the constructor, so the server query happens while the panel is being
        // created.
        super(true, 112);
        setTitle(res.getString("titleCustomerBillingLog"));
        populate();

    }

    protected IABSTableModel initTableModel() {
        return new CustomerBillingLogTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Column indices 0 to 8 follow the model's columns. All are 80 wide except index 4, which
        // is 50.
        TableColumn column = new TableColumn(0, 80);
        tcm.addColumn(column);
        column = new TableColumn(1, 80);
        tcm.addColumn(column);
        column = new TableColumn(2, 80);
        tcm.addColumn(column);
        column = new TableColumn(3, 80);
        tcm.addColumn(column);
        column = new TableColumn(4, 50);
        tcm.addColumn(column);
        column = new TableColumn(5, 80);
        tcm.addColumn(column);
        column = new TableColumn(6, 80);
        tcm.addColumn(column);
        column = new TableColumn(7, 80);
        tcm.addColumn(column);
        column = new TableColumn(8, 80);
        tcm.addColumn(column);
        return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long iID) throws Exception {

    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // A null criteria is replaced by an empty one so that the default condition can still be
        // added.
        if (sc == null) sc = new SelectionCriteria();
        SelectionCriteria.ConditionObject condition = sc.getConditionForField("gridrestriction");
        // Added only when absent, so a gridrestriction condition set by the caller is kept as it
        // is.
        if (condition == null) sc.addCondition("gridrestriction", 1, "", 9);
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, CustomerBillingLog.class);

    }

}
