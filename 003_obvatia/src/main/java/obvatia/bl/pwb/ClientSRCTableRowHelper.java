package obvatia.bl.pwb;

import obvatia.util.ABSUtil;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import java.io.Serializable;
import java.util.ArrayList;
import obvatia.util.ITableRowHelper;

/**
 * Turns a client into a row of the client search table.
 */
public class ClientSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	public ClientSRCTableRowHelper() {
	}

	/**
	 * @return the row of the client search table: the ID (negative for a private person), number,
	 *         search name, name, first name, admin number, room, department number and
	 *         description, customer number, deceased date and inactive date (as longs)
	 */
	public ArrayList mapObjectToRow(Object object) {
		Client client = (Client) object;
		ArrayList<Object> row = new ArrayList<Object>();
		boolean resident = client instanceof ClientResident;
		row.add(resident ? client.getID() : -client.getID());
		row.add(client.getClientNumber());
		row.add(client.getSearchName());
		row.add(client.getName());
		row.add(client.getFirstName());
		row.add(client.getAdminNumber());
		Department department = null;
		if (resident) {
			DepartmentRoom room = ((ClientResident) client).getDepartmentRoom();
			row.add(room == null ? null : room.getRoomNumber());
			department = room == null ? null : room.getDepartment();
		} else {
			row.add(null);
			DistributionPoint point = ((ClientPrivatePerson) client).getDistributionPoint();
			department = point == null ? null : point.getDepartment();
		}
		row.add(department == null ? null : department.getNumber());
		row.add(department == null ? null : department.getDescription());
		row.add(client.getCustomer() == null ? null : client.getCustomer().getNumber());
		row.add(resident ? ABSUtil.fromDateToLong(((ClientResident) client).getDeceseadDate()) : 0L);
		row.add(ABSUtil.fromDateToLong(client.getDateInactive()));
		return row;
	}
}
