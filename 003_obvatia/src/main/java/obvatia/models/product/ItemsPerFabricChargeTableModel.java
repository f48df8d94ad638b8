/*
 * Shows UniqueItemPool objects in 21 columns, with headers from Fabric_Res. Several columns read
 * through a nested object (code label layout, DTOFM, DTOProd, DTOSize, distribution point, last
 * distribution point and its link) and show null when that object is absent. getColumnProperty
 * mirrors these columns with dotted paths such as codeLabelLayout.code. The system user column is
 * resolved by a proxy call and, like the timestamp, has no property name.
 */
package obvatia.models.product;

import obvatia.bl.scan.UniqueItemPool;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of UniqueItemPool rows: active stock delivery id, batch number, code label layout
 * code, dtofm code, dto prod code, dto size code, debt or master accnt related cust id, debt or
 * master accnt related cust number, distribution point description, distribution point id,
 * expiration date, expiration days, last delivery note number, last distribution point
 * description, last distribution point link description, last in scan date, last out scan date,
 * last scan date, lease weeks, system user, timestamp.
 */
public class ItemsPerFabricChargeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Fabric_Res");

	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 20 in getColumnName, getColumnClass and getValueAt;
		// getColumnProperty covers 0 to 18 and returns null for the rest.
		return 21;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActiveStockDeliveryID");
		case 1:
			return res.getString("colBatchNumber");
		case 2:
			return res.getString("colCodeLabelLayoutCode");
		case 3:
			return res.getString("colDTOFMCode");
		case 4:
			return res.getString("colDTOProdCode");
		case 5:
			return res.getString("colDTOSizeCode");
		case 6:
			return res.getString("colDebtOrMasterAccntRelatedCustID");
		case 7:
			return res.getString("colDebtOrMasterAccntRelatedCustNumber");
		case 8:
			return res.getString("colDistributionPointDescription");
		case 9:
			return res.getString("colDistributionPointID");
		case 10:
			return res.getString("colExpirationDate");
		case 11:
			return res.getString("colExpirationDays");
		case 12:
			return res.getString("colLastDeliveryNoteNumber");
		case 13:
			return res.getString("colLastDistributionPointDescription");
		case 14:
			return res.getString("colLastDistributionPointLinkDescription");
		case 15:
			return res.getString("colLastInScanDate");
		case 16:
			return res.getString("colLastOutScanDate");
		case 17:
			return res.getString("colLastScanDate");
		case 18:
			return res.getString("colLeaseWeeks");
		case 19:
			return res.getString("colSystemUser");
		case 20:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Id and delivery note columns are Long. Expiration days, lease weeks and the customer
		// number are Integer. Scan dates and the timestamp are Timestamp, and the expiration date
		// is Date.
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Long.class;
		case 7:
			return Integer.class;
		case 8:
			return String.class;
		case 9:
			return Long.class;
		case 10:
			return Date.class;
		case 11:
			return Integer.class;
		case 12:
			return Long.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Timestamp.class;
		case 16:
			return Timestamp.class;
		case 17:
			return Timestamp.class;
		case 18:
			return Integer.class;
		case 19:
			return String.class;
		case 20:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and objects of other types give an empty cell in all 21 columns.
		if (!(getObjectAt(row) instanceof UniqueItemPool)) {
			return null;
		}
		UniqueItemPool uniqueItemPool = (UniqueItemPool) getObjectAt(row);
		switch (col) {
		case 0:
			return uniqueItemPool.getActiveStockDeliveryID();
		case 1:
			return uniqueItemPool.getBatchNumber();
		case 2:
			// Each nested-object column checks the object before reading it, so an item without a
			// code label layout shows an empty cell instead of throwing NullPointerException.
			return uniqueItemPool.getCodeLabelLayout() == null
					? null : uniqueItemPool.getCodeLabelLayout().getCode();
		case 3:
			return uniqueItemPool.getDTOFM() == null ? null : uniqueItemPool.getDTOFM().getCode();
		case 4:
			return uniqueItemPool.getDTOProd() == null ? null : uniqueItemPool.getDTOProd().getCode();
		case 5:
			return uniqueItemPool.getDTOSize() == null ? null : uniqueItemPool.getDTOSize().getCode();
		case 6:
			// The related customer id and number come straight from the item, with no nested
			// lookup.
			return uniqueItemPool.getDebtOrMasterAccntRelatedCustID();
		case 7:
			return uniqueItemPool.getDebtOrMasterAccntRelatedCustNumber();
		case 8:
			// The description needs the distribution point object, while column 9 reads the point
			// id directly from the item.
			return uniqueItemPool.getDistributionPoint() == null
					? null : uniqueItemPool.getDistributionPoint().getDescription();
		case 9:
			return uniqueItemPool.getDistributionPointID();
		case 10:
			return uniqueItemPool.getExpirationDate();
		case 11:
			return uniqueItemPool.getExpirationDays();
		case 12:
			return uniqueItemPool.getLastDeliveryNoteNumber();
		case 13:
			return uniqueItemPool.getLastDistributionPoint() == null
					? null : uniqueItemPool.getLastDistributionPoint().getDescription();
		case 14:
			return uniqueItemPool.getLastDistributionPointLink() == null
					? null : uniqueItemPool.getLastDistributionPointLink().getDescription();
		case 15:
			return uniqueItemPool.getLastInScanDate();
		case 16:
			return uniqueItemPool.getLastOutScanDate();
		case 17:
			return uniqueItemPool.getLastScanDate();
		case 18:
			return uniqueItemPool.getLeaseWeeks();
		case 19:
			// One proxy call per read turns the stored user id into a name.
			return ProxyAppServer.getInstance().getSysUserName(uniqueItemPool.getSystemUserID());
		case 20:
			return uniqueItemPool.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "activeStockDeliveryID";
		case 1:
			return "batchNumber";
		case 2:
			// Each dotted path names the nested field read in getValueAt; for example,
			// codeLabelLayout.code matches getCodeLabelLayout().getCode() for column 2.
			return "codeLabelLayout.code";
		case 3:
			// Columns 3 to 5 start their paths with a lower-case d followed by the rest of the
			// getter name, e.g. dTOFM.code for getDTOFM().getCode().
			return "dTOFM.code";
		case 4:
			return "dTOProd.code";
		case 5:
			return "dTOSize.code";
		case 6:
			return "debtOrMasterAccntRelatedCustID";
		case 7:
			return "debtOrMasterAccntRelatedCustNumber";
		case 8:
			return "distributionPoint.description";
		case 9:
			return "distributionPointID";
		case 10:
			return "expirationDate";
		case 11:
			return "expirationDays";
		case 12:
			return "lastDeliveryNoteNumber";
		case 13:
			return "lastDistributionPoint.description";
		case 14:
			return "lastDistributionPointLink.description";
		case 15:
			return "lastInScanDate";
		case 16:
			return "lastOutScanDate";
		case 17:
			return "lastScanDate";
		case 18:
			return "leaseWeeks";
		// System user (19) and timestamp (20) reach this default and have no property.
		default:
			return null;
		}
	}
}
