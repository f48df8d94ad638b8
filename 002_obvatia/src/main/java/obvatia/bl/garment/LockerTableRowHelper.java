package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.session.IAppServerCommon;
import obvatia.util.ITableRowHelper;

public class LockerTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	/** The marker that the persistence delegate sets when more than one wearer uses a locker. */
	private static final String MULTIPLE_MARKER = "<multiple>";

	/**
	 * Gives the names of the system users; not kept when the helper crosses to another side.
	 */
	private final transient IAppServerCommon appServer;

	/** The text shown in place of the marker. */
	private final String multipleText;

	public LockerTableRowHelper(IAppServerCommon appServer, String multipleText) {
		this.appServer = appServer;
		this.multipleText = multipleText;
	}

	/**
	 * @return the row of the locker table: ID, bank, locker, status, wearer number and name,
	 *         system user, timestamp, remark, sort address, wearer inactive date, key combination,
	 *         employment number, delivery point code and description, sort group number and
	 *         description, sub customer number and name and the sub customer's delivery point code
	 *         and description (for an external locker), tracking ID and whether the sort group is
	 *         active; a locker of several wearers shows the "multiple" text for the wearer
	 */
	public ArrayList mapObjectToRow(Object value) {
		Locker locker = (Locker) value;
		ArrayList row = new ArrayList(23);
		WearerEmployment employment = locker.getConnectedWearerEmp();
		Wearer wearer = employment == null ? null : employment.getWearer();
		boolean multiple = MULTIPLE_MARKER.equals(locker.getEmploymentNr())
				|| (wearer != null && MULTIPLE_MARKER.equals(wearer.getFullName()));
		row.add(Long.valueOf(locker.getID()));
		row.add(locker.getBank());
		row.add(locker.getLocker());
		row.add(Integer.valueOf(locker.getLockerStatus()));
		if (multiple) {
			row.add(multipleText);
			row.add(multipleText);
		} else {
			row.add(wearer == null ? null : String.valueOf(wearer.getWearerNumber()));
			row.add(wearer == null ? null : wearer.getFullName());
		}
		row.add(appServer != null ? appServer.getSysUserName(locker.getSystemUserID()) : null);
		row.add(locker.getTimestamp());
		row.add(locker.getRemark());
		row.add(locker.getSortAddress());
		row.add(multiple || wearer == null ? null : wearer.getDateInactive());
		row.add(locker.getKeyCombination());
		row.add(MULTIPLE_MARKER.equals(locker.getEmploymentNr()) ? multipleText : locker.getEmploymentNr());
		DeliveryPoint deliveryPoint = locker.getDeliveryPoint();
		row.add(deliveryPoint == null ? null : deliveryPoint.getCode());
		row.add(deliveryPoint == null ? null : deliveryPoint.getDescription());
		LockerSortGroup sortGroup = locker.getLockerSortGroup();
		row.add(sortGroup == null ? null : Integer.valueOf(sortGroup.getLockerSortGroupNumber()));
		row.add(sortGroup == null ? null : sortGroup.getDescription());
		// an external locker: the wearer's own locker belongs to the sub customer
		DeliveryPoint subDeliveryPoint = employment != null && employment.getLocker() != null
				&& employment.getLocker().getID() != locker.getID() ? employment.getLocker().getDeliveryPoint() : null;
		Customer subCustomer = subDeliveryPoint == null ? null : subDeliveryPoint.getCustomer();
		row.add(subCustomer == null ? null : Long.valueOf(subCustomer.getNumber()));
		row.add(subCustomer == null ? null : subCustomer.getName());
		row.add(subDeliveryPoint == null ? null : subDeliveryPoint.getCode());
		row.add(subDeliveryPoint == null ? null : subDeliveryPoint.getDescription());
		row.add(locker.getLockerTrackingIdLink() == null ? null : locker.getLockerTrackingIdLink().getLockerTrackingId());
		row.add(sortGroup == null ? null : Boolean.valueOf(sortGroup.isActive()));
		return row;
	}
}
