package obvatia.models.scan;

import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * Table model of DTODeliveryScan rows, the garments scanned out per customer, department, distribution point and delivery
 * point that are on no packing note yet: route number and description, stop number (0 to 2, shown when scanning by
 * route), customer number and name, department number and description, distribution point number and description, next
 * delivery date, the quantities in total, for the delivery date, late, in the future and without a date (10 to 14),
 * dispatch cards, quantity to deliver, delivery address (street, zip code, city), the quantities not delivered and
 * customer owned not delivered (20, 21), delivery point code and description (22, 23) and transport article (24).
 */
public class GarmentDeliveryScanTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
	/** what the table lists: 1 all, 2 a day, 3 a route, 4 a customer */
	private int tableType;

	public GarmentDeliveryScanTableModel() {
	}

	public GarmentDeliveryScanTableModel(int tableType) {
		this.tableType = tableType;
	}

	public int getTableType() {
		return tableType;
	}

	@Override
	public int getColumnCount() {
		return 25;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colRouteNumber");
		case 1:
			return res.getString("colRouteDescription");
		case 2:
			return res.getString("colStopNumber");
		case 3:
			return res.getString("colCustomerNumber");
		case 4:
			return res.getString("colCustomerName");
		case 5:
			return res.getString("colDepartmentNumber");
		case 6:
			return res.getString("colDepartmentDescription");
		case 7:
			return res.getString("colDistributionPointNumber");
		case 8:
			return res.getString("colDistributionPointDescription");
		case 9:
			return res.getString("colNextDelDate");
		case 10:
			return res.getString("colQtyTotal");
		case 11:
			return res.getString("colQtyDelDate");
		case 12:
			return res.getString("colQtyLate");
		case 13:
			return res.getString("colQtyFuture");
		case 14:
			return res.getString("colQtyNoDate");
		case 15:
			return res.getString("colNumberDispatchCards");
		case 16:
			return res.getString("colQtyToDeliver");
		case 17:
			return res.getString("colStreet");
		case 18:
			return res.getString("colZipCode");
		case 19:
			return res.getString("colCity");
		case 20:
			return res.getString("colQtyNotDelivered");
		case 21:
			return res.getString("colQtyNotDeliveredCOG");
		case 22:
			return res.getString("colDeliveryPointCode");
		case 23:
			return res.getString("colDeliveryPointDescription");
		case 24:
			return res.getString("colTransportArticle");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 1:
		case 4:
		case 6:
		case 8:
		case 17:
		case 18:
		case 19:
		case 22:
		case 23:
		case 24:
			return String.class;
		case 3:
		case 5:
		case 7:
			return Long.class;
		case 9:
			return Date.class;
		default:
			return Integer.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTODeliveryScan)) {
			return null;
		}
		DTODeliveryScan ds = (DTODeliveryScan) getObjectAt(row);
		switch (col) {
		case 0:
			return ds.getRoute() == null ? null : Integer.valueOf(ds.getRoute().getRouteNumber());
		case 1:
			return ds.getRoute() == null ? null : ds.getRoute().getDescription();
		case 2:
			return ds.getStop() == null ? null : Integer.valueOf(ds.getStop().getStopNumber());
		case 3:
			return ds.getCustomer() == null ? null : Long.valueOf(ds.getCustomer().getCustomerNumber());
		case 4:
			return ds.getCustomer() == null ? null : ds.getCustomer().getName();
		case 5:
			return ds.getDepartment() == null ? null : Long.valueOf(ds.getDepartment().getDepartmentNumber());
		case 6:
			return ds.getDepartment() == null ? null : ds.getDepartment().getDescription();
		case 7:
			return ds.getDistributionPoint() == null ? null : Long.valueOf(ds.getDistributionPoint().getDistributionPointNumber());
		case 8:
			return ds.getDistributionPoint() == null ? null : ds.getDistributionPoint().getDescription();
		case 9:
			return ds.getNextDelDate();
		case 10:
			return ds.getQtyTotal();
		case 11:
			return ds.getQtyDelDate();
		case 12:
			return ds.getQtyLate();
		case 13:
			return ds.getQtyFuture();
		case 14:
			return ds.getQtyNoDate();
		case 15:
			return ds.getNumberDispatchCards();
		case 16:
			return ds.getQtyToDeliver();
		case 17:
			return ds.getDeliveryAddress() == null ? null : ds.getDeliveryAddress().getStreet();
		case 18:
			return ds.getDeliveryAddress() == null ? null : ds.getDeliveryAddress().getZipCode();
		case 19:
			return ds.getDeliveryAddress() == null ? null : ds.getDeliveryAddress().getCity();
		case 20:
			return ds.getQtyNotDelivered();
		case 21:
			return ds.getQtyNotDeliveredCOG();
		case 22:
			return ds.getDeliveryPoint() == null ? null : ds.getDeliveryPoint().getCode();
		case 23:
			return ds.getDeliveryPoint() == null ? null : ds.getDeliveryPoint().getDescription();
		case 24:
			return ds.getTransportArticle() == null ? null : ds.getTransportArticle().getCode();
		default:
			return null;
		}
	}

	/** whether deliveries dated after today are listed too */
	private boolean includeFuture;
	/** whether deliveries without a date are listed too */
	private boolean includeNoDate;

	public boolean isIncludeFuture() {
		return includeFuture;
	}

	public void setIncludeFuture(boolean includeFuture) {
		this.includeFuture = includeFuture;
	}

	public boolean isIncludeNoDate() {
		return includeNoDate;
	}

	public void setIncludeNoDate(boolean includeNoDate) {
		this.includeNoDate = includeNoDate;
	}
}
