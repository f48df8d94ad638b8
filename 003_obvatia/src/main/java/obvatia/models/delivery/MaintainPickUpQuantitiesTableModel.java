/*
 * Shows StraightEvenReturn rows as nine columns, most of them the code or description of a linked
 * object. The links are the status, delivery scheme, distribution point, finishing method, process
 * business unit and product; the pick up date, the system user's name and the timestamp complete
 * the row. Every linked object is null-checked, so a missing link leaves its cell empty. The
 * column index ties getColumnName, getColumnClass, getValueAt and getColumnProperty together.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of StraightEvenReturn rows: status code, delivery scheme code, distribution point
 * description, finishing method code, pick up date, process business unit code, product code,
 * system user, timestamp.
 */
public class MaintainPickUpQuantitiesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainPickUpQuantities_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStatusCode");
		case 1:
			return res.getString("colDeliverySchemeCode");
		case 2:
			return res.getString("colDistributionPointDescription");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colPickUpDate");
		case 5:
			return res.getString("colProcessBusinessUnitCode");
		case 6:
			return res.getString("colProductCode");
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
		// Only the pick up date (4) and the timestamp (8) are not text.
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
			return Date.class;
		case 5:
			return String.class;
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
		// Rows that are not StraightEvenReturn instances, null included, show null in every
		// column.
		if (!(getObjectAt(row) instanceof StraightEvenReturn)) {
			return null;
		}
		StraightEvenReturn straightEvenReturn = (StraightEvenReturn) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked-object column returns null when its link is null instead of throwing.
			return straightEvenReturn.getStatus() == null ? null : straightEvenReturn.getStatus().getCode();
		case 1:
			return straightEvenReturn.getDeliveryScheme() == null
					? null : straightEvenReturn.getDeliveryScheme().getCode();
		case 2:
			return straightEvenReturn.getDistributionPoint() == null
					? null : straightEvenReturn.getDistributionPoint().getDescription();
		case 3:
			return straightEvenReturn.getFinishingMethod() == null
					? null : straightEvenReturn.getFinishingMethod().getCode();
		case 4:
			return straightEvenReturn.getPickUpDate();
		case 5:
			return straightEvenReturn.getProcessBusinessUnit() == null
					? null : straightEvenReturn.getProcessBusinessUnit().getCode();
		case 6:
			return straightEvenReturn.getProduct() == null ? null : straightEvenReturn.getProduct().getCode();
		case 7:
			// The system user's name is fetched through ProxyAppServer on each read, from the id
			// stored on the row.
			return ProxyAppServer.getInstance().getSysUserName(straightEvenReturn.getSystemUserID());
		case 8:
			return straightEvenReturn.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Properties are dotted paths that mirror the getter chain getValueAt uses: column 2 reads
		// getDistributionPoint().getDescription() and maps to "distributionPoint.description". The
		// system user and timestamp columns have none.
		switch (col) {
		case 0:
			return "status.code";
		case 1:
			return "deliveryScheme.code";
		case 2:
			return "distributionPoint.description";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "pickUpDate";
		case 5:
			return "processBusinessUnit.code";
		case 6:
			return "product.code";
		default:
			return null;
		}
	}
}
