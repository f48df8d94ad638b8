package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Search table of ClientDeliveryNote rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the ClientDeliveryNote itself, which getObjectAt hands back.
 */
public class ClientDelNoteTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	public ClientDelNoteTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colNoteNumber"), Long.class, true, "noteNumber");
		addColumn("COLUMN_2", res.getString("colName"), String.class, true, "name");
		addColumn("COLUMN_3", res.getString("colAdditionalToNoteName"), String.class, true, "additionalToNote.name");
		addColumn("COLUMN_4", res.getString("colBoxNumber"), Integer.class, true, "boxNumber");
		addColumn("COLUMN_5", res.getString("colCity"), String.class, true, "city");
		addColumn("COLUMN_6", res.getString("colClientName"), String.class, true, "client.name");
		addColumn("COLUMN_7", res.getString("colClosingDate"), Timestamp.class, true, "closingDate");
		addColumn("COLUMN_8", res.getString("colClosingUserID"), Long.class, true, "closingUserID");
		addColumn("COLUMN_9", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_10", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_11", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		ClientDeliveryNote clientDeliveryNote = (ClientDeliveryNote) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(clientDeliveryNote.getID()));
		row.add(clientDeliveryNote.getNoteNumber());
		row.add(clientDeliveryNote.getName());
		row.add(clientDeliveryNote.getAdditionalToNote() == null
				? null : clientDeliveryNote.getAdditionalToNote().getName());
		row.add(clientDeliveryNote.getBoxNumber());
		row.add(clientDeliveryNote.getCity());
		row.add(clientDeliveryNote.getClient() == null ? null : clientDeliveryNote.getClient().getName());
		row.add(clientDeliveryNote.getClosingDate());
		row.add(clientDeliveryNote.getClosingUserID());
		row.add(ProxyAppServer.getInstance().getSysUserName(clientDeliveryNote.getSystemUserID()));
		row.add(clientDeliveryNote.getTimestamp());
		row.add(clientDeliveryNote);
		return row;
	}

	/**
	 * @return the helper that turns a found ClientDeliveryNote into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the ClientDeliveryNote of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
