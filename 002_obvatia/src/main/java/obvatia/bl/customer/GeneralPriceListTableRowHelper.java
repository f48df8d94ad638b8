package obvatia.bl.customer;

import java.io.Serializable;

import obvatia.dto.customer.DTOGeneralPriceList;
import obvatia.proxy.ProxyAppServer;

/**
 * The cells of the general price list table (GeneralPriceListTableModel).
 */
public class GeneralPriceListTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	public GeneralPriceListTableRowHelper() {
	}

	/**
	 * @return the value of the column: code, description, currency, automatic update, active,
	 *         price index, system user, timestamp, general, chain, price update lock date, contract
	 *         code and description, agreed, start date, maintained by one user group and that
	 *         group, authorised and by whom, default price list; null for another column
	 */
	public Object getValueAtColumn(DTOGeneralPriceList gpl, int column) {
		switch (column) {
			case 0: return gpl.getCode();
			case 1: return gpl.getDescription();
			case 2: return gpl.getCurrencyCode();
			case 3: return Boolean.valueOf(gpl.isAutoPriceUpdate());
			case 4: return Boolean.valueOf(gpl.isActive());
			case 5: return gpl.getPriceIndexCode();
			case 6: return ProxyAppServer.getInstance().getSysUserName(gpl.getSystemUserID());
			case 7: return gpl.getTimestamp();
			case 8: return Boolean.valueOf(gpl.isGeneral());
			case 9: return gpl.getChainName();
			case 10: return gpl.getPriceUpdateLockDate();
			case 11: return gpl.getContractCode();
			case 12: return gpl.getContractDescription();
			case 13: return Boolean.valueOf(gpl.isAgreed());
			case 14: return gpl.getStartDate();
			case 15: return Boolean.valueOf(gpl.getUserGroupDescription() != null);
			case 16: return gpl.getUserGroupDescription();
			case 17: return Boolean.valueOf(gpl.getAuthorisedUserID() > 0);
			case 18: return gpl.getAuthorisedUserID() > 0 ? ProxyAppServer.getInstance().getSysUserName(gpl.getAuthorisedUserID()) : null;
			case 19: return Boolean.valueOf(gpl.isDefaultPriceList());
			default: return null;
		}
	}
}
