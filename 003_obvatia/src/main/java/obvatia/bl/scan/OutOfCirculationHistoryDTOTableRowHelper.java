package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.IPOTableRowHelper;

/**
 * The cells of an out-of-circulation history row in the history grid; column 15 shows the user's
 * name instead of the stored user ID.
 */
public class OutOfCirculationHistoryDTOTableRowHelper implements IPOTableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	private final transient ProxyAppServer proxyAppServer;

	public OutOfCirculationHistoryDTOTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		this.proxyAppServer = proxyAppServer;
	}

	public Object getValueAtColumn(Object rowObject, int column) {
		OutOfCirculationHistoryDTO row = (OutOfCirculationHistoryDTO) rowObject;
		if (row == null) {
			return null;
		}
		if (column == 15 && proxyAppServer != null && row.getCell(15) != null) {
			return proxyAppServer.getSysUserName(Long.parseLong((String) row.getCell(15)));
		}
		return row.getCell(column);
	}
}
