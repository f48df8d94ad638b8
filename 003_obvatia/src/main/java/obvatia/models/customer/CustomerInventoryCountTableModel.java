package obvatia.models.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerInventoryCount rows: distribution point description, product code, size
 * definition code, finishing method code, count, processed, circulating qty, loans qty, chargeable
 * inv qty, delivery qty, shortage, action, action in combo, circ inv processed, adjustment cpl,
 * adjustment dv, system user, timestamp.
 */
public class CustomerInventoryCountTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");

	@Override
	public int getColumnCount() {
		return 18;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDistributionPointDescription");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colCount");
		case 5:
			return res.getString("colProcessed");
		case 6:
			return res.getString("colCirculatingQty");
		case 7:
			return res.getString("colLoansQty");
		case 8:
			return res.getString("colChargeableInvQty");
		case 9:
			return res.getString("colDeliveryQty");
		case 10:
			return res.getString("colShortage");
		case 11:
			return res.getString("colAction");
		case 12:
			return res.getString("colActionInCombo");
		case 13:
			return res.getString("colCircInvProcessed");
		case 14:
			return res.getString("colAdjustmentCPL");
		case 15:
			return res.getString("colAdjustmentDV");
		case 16:
			return res.getString("colSystemUser");
		case 17:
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
			return Long.class;
		case 5:
			return Boolean.class;
		case 6:
			return Long.class;
		case 7:
			return Long.class;
		case 8:
			return Long.class;
		case 9:
			return Long.class;
		case 10:
			return Long.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return Boolean.class;
		case 14:
			return Long.class;
		case 15:
			return Long.class;
		case 16:
			return String.class;
		case 17:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerInventoryCount)) {
			return null;
		}
		CustomerInventoryCount customerInventoryCount = (CustomerInventoryCount) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInventoryCount.getDistributionPoint() == null
					? null : customerInventoryCount.getDistributionPoint().getDescription();
		case 1:
			return customerInventoryCount.getProduct() == null
					? null : customerInventoryCount.getProduct().getCode();
		case 2:
			return customerInventoryCount.getSizeDefinition() == null
					? null : customerInventoryCount.getSizeDefinition().getCode();
		case 3:
			return customerInventoryCount.getFinishingMethod() == null
					? null : customerInventoryCount.getFinishingMethod().getCode();
		case 4:
			return customerInventoryCount.getCount();
		case 5:
			return customerInventoryCount.isProcessed();
		case 6:
			return customerInventoryCount.getCirculatingQty();
		case 7:
			return customerInventoryCount.getLoansQty();
		case 8:
			return customerInventoryCount.getChargeableInvQty();
		case 9:
			return customerInventoryCount.getDeliveryQty();
		case 10:
			return customerInventoryCount.getShortage();
		case 11:
			return customerInventoryCount.getAction();
		case 12:
			return customerInventoryCount.getActionInCombo();
		case 13:
			return customerInventoryCount.isCircInvProcessed();
		case 14:
			return customerInventoryCount.getAdjustmentCPL();
		case 15:
			return customerInventoryCount.getAdjustmentDV();
		case 16:
			return ProxyAppServer.getInstance().getSysUserName(customerInventoryCount.getSystemUserID());
		case 17:
			return customerInventoryCount.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "distributionPoint.description";
		case 1:
			return "product.code";
		case 2:
			return "sizeDefinition.code";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "count";
		case 5:
			return "processed";
		case 6:
			return "circulatingQty";
		case 7:
			return "loansQty";
		case 8:
			return "chargeableInvQty";
		case 9:
			return "deliveryQty";
		case 10:
			return "shortage";
		case 11:
			return "action";
		case 12:
			return "actionInCombo";
		case 13:
			return "circInvProcessed";
		case 14:
			return "adjustmentCPL";
		case 15:
			return "adjustmentDV";
		default:
			return null;
		}
	}

	/** the count line last asked about by the table; the editors of the form read it */
	protected CustomerInventoryCount currentRec;

	/**
	 * @return the signed correction of a count line: the circulating quantity (the chargeable
	 *         quantity when isChargeable) plus loans, minus the count, plus the shortage, with the
	 *         sign flipped. The form subtracts the deliveries and pick-ups its user ticks.
	 */
	public long getDifference(CustomerInventoryCount cic, boolean isChargeable) {
		long diff = (isChargeable ? cic.getChargeableInvQty() : cic.getCirculatingQty()) + cic.getLoansQty() - cic.getCount();
		diff += cic.getShortage();
		return diff * (-1);
	}
}
