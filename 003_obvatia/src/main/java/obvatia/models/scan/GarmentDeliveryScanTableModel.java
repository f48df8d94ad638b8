package obvatia.models.scan;

import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of DTODeliveryScan rows: customer name, department description, distribution point
 * description, delivery point code, route description, next del date, customer from customer link
 * name, system user, timestamp.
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
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colDepartmentDescription");
		case 2:
			return res.getString("colDistributionPointDescription");
		case 3:
			return res.getString("colDeliveryPointCode");
		case 4:
			return res.getString("colRouteDescription");
		case 5:
			return res.getString("colNextDelDate");
		case 6:
			return res.getString("colCustomerFromCustomerLinkName");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Date.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTODeliveryScan)) {
			return null;
		}
		DTODeliveryScan dtoDeliveryScan = (DTODeliveryScan) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoDeliveryScan.getCustomer() == null ? null : dtoDeliveryScan.getCustomer().getName();
		case 1:
			return dtoDeliveryScan.getDepartment() == null
					? null : dtoDeliveryScan.getDepartment().getDescription();
		case 2:
			return dtoDeliveryScan.getDistributionPoint() == null
					? null : dtoDeliveryScan.getDistributionPoint().getDescription();
		case 3:
			return dtoDeliveryScan.getDeliveryPoint() == null
					? null : dtoDeliveryScan.getDeliveryPoint().getCode();
		case 4:
			return dtoDeliveryScan.getRoute() == null ? null : dtoDeliveryScan.getRoute().getDescription();
		case 5:
			return dtoDeliveryScan.getNextDelDate();
		case 6:
			return dtoDeliveryScan.getCustomerFromCustomerLink() == null
					? null : dtoDeliveryScan.getCustomerFromCustomerLink().getName();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(dtoDeliveryScan.getSystemUserID());
		case 8:
			return dtoDeliveryScan.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "department.description";
		case 2:
			return "distributionPoint.description";
		case 3:
			return "deliveryPoint.code";
		case 4:
			return "route.description";
		case 5:
			return "nextDelDate";
		case 6:
			return "customerFromCustomerLink.name";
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
