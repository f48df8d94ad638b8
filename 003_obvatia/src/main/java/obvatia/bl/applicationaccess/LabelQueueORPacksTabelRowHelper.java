package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.dto.DTOPrintQueue2;
import obvatia.proxy.ProxyAppServer;

/**
 * The cells of an OR pack label in the label queue grid, by column: printer, station, label type,
 * layout, ID code, quantity, user and time, status, invoicing business unit, amount, price,
 * invoice and cost center.
 */
public class LabelQueueORPacksTabelRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient ProxyAppServer proxyAppServer;

	public LabelQueueORPacksTabelRowHelper(ProxyAppServer proxyAppServer) {
		this.proxyAppServer = proxyAppServer;
	}

	public Object getValueAtColumn(DTOPrintQueue2 pq, int column) {
		if (pq == null) {
			return null;
		}
		switch (column) {
		case 0:
			return pq.getLabelPrinterCode();
		case 1:
			return pq.getLabelPrinterDesc();
		case 2:
			return pq.getStationNr();
		case 3:
			return String.valueOf(pq.getLabelType());
		case 4:
			return pq.getLabelLayoutCode();
		case 5:
			return pq.getLabelLayoutDesc();
		case 6:
			return pq.getUniqueItemPrimaryID();
		case 7:
			return Integer.valueOf(pq.getQuantity());
		case 8:
			return proxyAppServer != null ? proxyAppServer.getSysUserName(pq.getSystemUserID()) : null;
		case 9:
			return pq.getTimestamp();
		case 10:
			return String.valueOf(pq.getStatus());
		case 11:
			return pq.getInvoicedBUCode();
		case 12:
			return pq.getInvoicedBUDesc();
		case 13:
			return Double.valueOf(pq.getAmount());
		case 14:
			return Double.valueOf(pq.getPrice());
		case 15:
			return Double.valueOf(pq.getInvoiceNr());
		case 16:
			return pq.getCostCenterCode();
		case 17:
			return pq.getCostCenterDesc();
		default:
			return null;
		}
	}
}
