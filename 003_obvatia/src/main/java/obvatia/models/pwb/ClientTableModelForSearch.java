/*
 * Backs the client search table. The constructor declares ten localized columns and gives a
 * ClientSRCTableRowHelper the job of turning search results into row lists. getObjectAt turns a
 * row list back into a lightweight Client that holds only the searched fields. Residents and
 * private persons share the table and are told apart by the sign of the ID in the first entry.
 */
package obvatia.models.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.ClientSRCTableRowHelper;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;

public class ClientTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
	private transient ClientSRCTableRowHelper tableRowHelper;
	
	public ClientTableModelForSearch(boolean fromDesktop) {
		super();
		// Only the ID column passes false as the fourth argument, column 7 passes fromDesktop, and
		// only the number and name columns name a property.
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("Number1"), Long.class, true, "clientNumber");
		addColumn("COLUMN_2", res.getString("Search_Name"), String.class, true, null);
		addColumn("COLUMN_3", res.getString("Full_Name1"), String.class, true, "name");
		addColumn("COLUMN_4", res.getString("FirstName"), String.class, true, null);
		addColumn("COLUMN_5", res.getString("Admin_"), String.class, true, null);
		addColumn("COLUMN_6", res.getString("Room"), String.class, true, null);
		addColumn("COLUMN_7", res.getString("Department_Number"), Integer.class, fromDesktop, null);
		addColumn("COLUMN_8", res.getString("Department2"), String.class, true, null);
        addColumn("COLUMN_9", res.getString("Customer"), Long.class, true, null);
        tableRowHelper = new ClientSRCTableRowHelper();
	}

    /**
     * The helper alone defines the row layout, and getObjectAt below depends on its entry order.
     */
    protected ArrayList<?> mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }

	
	public Object getObjectAt(int row) {
        ArrayList<?> arrayOnRow = (ArrayList<?>) super.getObjectAt(row);

        if (arrayOnRow == null) {
            return null;
        }

		// positive IDs are residents, negative IDs are private persons
		long ID = (Long)arrayOnRow.get(0);
        Client client = null; 

        // A zero ID falls into the private-person branch. For example, -42 builds a
        // ClientPrivatePerson with ID 42.
        if (ID > 0) {
            client = new ClientResident(ID);
        } else {
            client = new ClientPrivatePerson(-ID);
        }
		
        client.setClientNumber((Long)arrayOnRow.get(1));
        client.setSearchName((String)arrayOnRow.get(2));
        client.setName((String)arrayOnRow.get(3));
        client.setFirstName((String)arrayOnRow.get(4));
        client.setAdminNumber((String)arrayOnRow.get(5));
        
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident)client;
            // Resident rows always get a new room and department, filled from entries 6 to 8.
            cr.setDepartmentRoom(new DepartmentRoom());
            cr.getDepartmentRoom().setRoomNumber((String)arrayOnRow.get(6));
            cr.getDepartmentRoom().setDepartment(new Department());
            cr.getDepartmentRoom().getDepartment().setNumber((Long)arrayOnRow.get(7));
            cr.getDepartmentRoom().getDepartment().setDescription((String)arrayOnRow.get(8));
        } else {
            ClientPrivatePerson cpp = (ClientPrivatePerson)client;
            cpp.setDistributionPoint(new DistributionPoint());
            
            // Private persons always get a distribution point, but they get a department only when
            // entry 7 is present.
            if (arrayOnRow.get(7) != null) {
                cpp.getDistributionPoint().setDepartment(new Department());
                cpp.getDistributionPoint().getDepartment().setNumber((Long)arrayOnRow.get(7));
                cpp.getDistributionPoint().getDepartment().setDescription((String)arrayOnRow.get(8));
            }
        }

		client.setCustomer(new Customer());
        client.getCustomer().setNumber((Long)arrayOnRow.get(9));
        
        // Entries 10 and 11 lie past the ten declared columns and hold dates as long values, which
        // ABSUtil.fromLongToDate converts; only residents receive the deceased date.
        if (client instanceof ClientResident) {
        	((ClientResident)client).setDeceseadDate(ABSUtil.fromLongToDate((Long)arrayOnRow.get(10)));
        }
        
        client.setDateInactive(ABSUtil.fromLongToDate((Long)arrayOnRow.get(11)));
                
		return client;
	}

    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }
}
