package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.IPOTableRowHelper;

/**
 * The cells of an out-of-circulation restocking row in the restocking grid; column 16 shows the
 * user's name instead of the stored user ID.
 */
public class OutOfCircRestockingDTOTableRowHelper implements IPOTableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	private final transient ProxyAppServer proxyAppServer;

	public OutOfCircRestockingDTOTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		this.proxyAppServer = proxyAppServer;
	}

	public Object getValueAtColumn(Object rowObject, int column) {
		OutOfCirculationRestockingHistoryDTO row = (OutOfCirculationRestockingHistoryDTO) rowObject;
		if (row == null) {
			return null;
		}
		if (column == 16 && proxyAppServer != null && row.getCell(16) != null) {
			return proxyAppServer.getSysUserName(Long.parseLong((String) row.getCell(16)));
		}
		return row.getCell(column);
	}
}
