/*
 * Maps a residential item label queue entry and a column index to the value that cell of the label
 * queue grid shows. A null entry, or any column outside 0 to 19, gives null. Raw values are
 * converted for their columns. The creation date appears twice, as a Timestamp in column 2 and as
 * a java.sql.Date in column 14. The station number string becomes an Integer, and primitive
 * numbers are boxed.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.proxy.ProxyAppServer;

/**
 * The cells of a residential item label in the label queue grid, by column: printer, creation
 * time, station, layout, customer, ID code, client, quantity, user and time, date, invoicing
 * business unit, amount, price and invoice.
 */
public class LabelQueueResidentialItemTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization this field is null and column 12 gives null.
	 */
	private final transient ProxyAppServer proxyAppServer;

	public LabelQueueResidentialItemTableRowHelper(ProxyAppServer proxyAppServer) {
		this.proxyAppServer = proxyAppServer;
	}

	public Object getValueAtColumn(DTOPrintQueueResidentialItem pq, int column) {
		if (pq == null) {
			return null;
		}
		switch (column) {
		case 0:
			return pq.getLabelPrinterCode();
		case 1:
			return pq.getLabelPrinterDesc();
		case 2:
			return pq.getCreationDate() != null ? new Timestamp(pq.getCreationDate().getTime()) : null;
		case 3:
			// The value is trimmed first, so " 12 " gives 12. A station number that is not numeric
			// throws NumberFormatException.
			return pq.getStationNr() != null ? Integer.valueOf(pq.getStationNr().trim()) : null;
		case 4:
			return pq.getLabelLayoutCode();
		case 5:
			return pq.getLabelLayoutDesc();
		case 6:
			return Long.valueOf(pq.getCustNr());
		case 7:
			return pq.getCustName();
		case 8:
			return pq.getUniqueItemPrimaryID();
		case 9:
			return Long.valueOf(pq.getClientNr());
		case 10:
			return pq.getClientName();
		case 11:
			return Integer.valueOf(pq.getQuantity());
		case 12:
			return proxyAppServer != null ? proxyAppServer.getSysUserName(pq.getSystemUserID()) : null;
		case 13:
			return pq.getTimestamp();
		case 14:
			// Same creation date as column 2, but as a date without the time.
			return pq.getCreationDate() != null ? new java.sql.Date(pq.getCreationDate().getTime()) : null;
		case 15:
			return pq.getInvoicedBUCode();
		case 16:
			return pq.getInvoicedBUDesc();
		case 17:
			return Double.valueOf(pq.getAmount());
		case 18:
			return pq.getPrice();
		case 19:
			return Long.valueOf(pq.getInvoiceNr());
		default:
			return null;
		}
	}
}
