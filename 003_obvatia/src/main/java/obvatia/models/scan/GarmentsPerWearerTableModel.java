package obvatia.models.scan;

import obvatia.bl.scan.NonUniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of NonUniqueItem rows: selected, customer name, flag code, sequence number, cust id,
 * flag start date, issue date, loss charge invoice line code, reason code code, start rent date,
 * substitute product code, substitute size definition code, charged for loss, system user,
 * timestamp.
 */
public class GarmentsPerWearerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");

	@Override
	public int getColumnCount() {
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSelected");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colFlagCode");
		case 3:
			return res.getString("colSequenceNumber");
		case 4:
			return res.getString("colCustID");
		case 5:
			return res.getString("colFlagStartDate");
		case 6:
			return res.getString("colIssueDate");
		case 7:
			return res.getString("colLossChargeInvoiceLineCode");
		case 8:
			return res.getString("colReasonCodeCode");
		case 9:
			return res.getString("colStartRentDate");
		case 10:
			return res.getString("colSubstituteProductCode");
		case 11:
			return res.getString("colSubstituteSizeDefinitionCode");
		case 12:
			return res.getString("colChargedForLoss");
		case 13:
			return res.getString("colSystemUser");
		case 14:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Long.class;
		case 5:
			return Date.class;
		case 6:
			return Date.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return Date.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return Boolean.class;
		case 13:
			return String.class;
		case 14:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof NonUniqueItem)) {
			return null;
		}
		NonUniqueItem nonUniqueItem = (NonUniqueItem) getObjectAt(row);
		switch (col) {
		case 0:
			return nonUniqueItem.isSelected();
		case 1:
			return nonUniqueItem.getCustomer() == null ? null : nonUniqueItem.getCustomer().getName();
		case 2:
			return nonUniqueItem.getFlag() == null ? null : nonUniqueItem.getFlag().getCode();
		case 3:
			return nonUniqueItem.getSequenceNumber();
		case 4:
			return nonUniqueItem.getCustID();
		case 5:
			return nonUniqueItem.getFlagStartDate();
		case 6:
			return nonUniqueItem.getIssueDate();
		case 7:
			return nonUniqueItem.getLossChargeInvoiceLine() == null
					? null : nonUniqueItem.getLossChargeInvoiceLine().getCode();
		case 8:
			return nonUniqueItem.getReasonCode() == null ? null : nonUniqueItem.getReasonCode().getCode();
		case 9:
			return nonUniqueItem.getStartRentDate();
		case 10:
			return nonUniqueItem.getSubstituteProduct() == null
					? null : nonUniqueItem.getSubstituteProduct().getCode();
		case 11:
			return nonUniqueItem.getSubstituteSizeDefinition() == null
					? null : nonUniqueItem.getSubstituteSizeDefinition().getCode();
		case 12:
			return nonUniqueItem.isChargedForLoss();
		case 13:
			return ProxyAppServer.getInstance().getSysUserName(nonUniqueItem.getSystemUserID());
		case 14:
			return nonUniqueItem.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "selected";
		case 1:
			return "customer.name";
		case 2:
			return "flag.code";
		case 3:
			return "sequenceNumber";
		case 4:
			return "custID";
		case 5:
			return "flagStartDate";
		case 6:
			return "issueDate";
		case 7:
			return "lossChargeInvoiceLine.code";
		case 8:
			return "reasonCode.code";
		case 9:
			return "startRentDate";
		case 10:
			return "substituteProduct.code";
		case 11:
			return "substituteSizeDefinition.code";
		case 12:
			return "chargedForLoss";
		default:
			return null;
		}
	}
}
