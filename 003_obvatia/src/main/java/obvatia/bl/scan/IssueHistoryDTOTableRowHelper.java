/*
 * Fills the same 19 issue history columns as its parent, 0 to 18, from an IssueHistoryDTO whose
 * values are already flat, so most cells are plain getters with no navigation. The user name in
 * column 12 still goes through the parent's proxyAppServer, and reason code, quantity, status and
 * amount are unwrapped or boxed.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;

/**
 * The issue history grid's cells for issues loaded as IssueHistoryDTO rows (same columns as
 * IssueHistoryTableRowHelper).
 */
public class IssueHistoryDTOTableRowHelper extends IssueHistoryTableRowHelper {

	private static final long serialVersionUID = 1L;

	public IssueHistoryDTOTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		super(proxyAppServer, language);
	}

	@Override
	public Object getValueAtColumn(Object rowObject, int column) {
		// Any row that is not an IssueHistoryDTO fails this cast with a ClassCastException; a null
		// row passes the cast and returns null.
		IssueHistoryDTO ih = (IssueHistoryDTO) rowObject;
		if (ih == null) {
			return null;
		}
		switch (column) {
		case 0:
			return ih.getCircDate();
		case 1:
			return ih.getCustNo();
		case 2:
			return ih.getCustName();
		case 3:
			return ih.getWearerNo();
		case 4:
			return ih.getWearerName();
		case 5:
			return ih.getPrimaryID();
		case 6:
			return ih.getProdCode();
		case 7:
			return ih.getProdDesc();
		case 8:
			return ih.getReasonCode() != null ? ih.getReasonCode().getCode() : null;
		case 9:
			return ih.getReasonDesc();
		case 10:
			return Integer.valueOf(ih.getQty());
		case 11:
			return String.valueOf(ih.getIssueStatus());
		case 12:
			return proxyAppServer != null ? proxyAppServer.getSysUserName(ih.getSystemUserID()) : null;
		case 13:
			return ih.getTimestamp();
		case 14:
			return ih.getBuCode();
		case 15:
			return ih.getBuDesc();
		case 16:
			return Double.valueOf(ih.getAmount());
		case 17:
			return ih.getCostCenterCode();
		case 18:
			return ih.getCostCenterDesc();
		default:
			return null;
		}
	}
}
