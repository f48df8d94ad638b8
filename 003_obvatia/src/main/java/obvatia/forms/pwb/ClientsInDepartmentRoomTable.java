/*
 * Lists the client residents of one department room in a two-column table. populate(long) builds a
 * SelectionCriteria with one departmentRoom condition for the given room ID and hands it to the
 * inherited populate. getCollection passes that criteria to the PWB manager's
 * getAllClientResidents.
 */
package obvatia.forms.pwb;

import obvatia.models.pwb.ClientResidentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This table panel presents a collection of all the clients that are in a specific DepartmentRoom
 */
public class ClientsInDepartmentRoomTable extends JABSTablePanel{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

    public ClientsInDepartmentRoomTable() {
        super(false, 96);
        setTitle(res.getString("titleClients"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws java.lang.Exception {

    }

    protected IABSTableModel initTableModel() {
        return new ClientResidentTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,300));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The criteria come from populate(long) and go to the server with the flag false.
        return ProxyAppServer.getInstance().getPWBMgr().getAllClientResidents(sc,false);
    }

    public void populate(long departmentRoomID){
        SelectionCriteria sc = new SelectionCriteria();
        // The room ID is boxed as a Long and is the only condition in the criteria.
        sc.addCondition("departmentRoom",1,Long.valueOf(departmentRoomID), 9);
        populate(sc);
    }
}
