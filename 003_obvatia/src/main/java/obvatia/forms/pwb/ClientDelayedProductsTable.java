/*
 * Read-only grid of a client's items, loaded through the PWB manager's getGarmentsPerClient with
 * the client id, a true flag and the id of the current language. setClientID stores the client and
 * clears the rows, so the grid stays empty until it is populated again, and while the id is 0 or
 * less getCollection returns null. The model reads eight columns from DTOUniqueResidentialItemWeb,
 * the last two as dates.
 */
package obvatia.forms.pwb;

import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.Date;

/**
 * Read-only grid of the client's residential items that are delayed (not delivered back yet).
 */
public class ClientDelayedProductsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no client chosen; any value of 0 or less stops getCollection from asking the
	 * server.
	 */
	private long clientID = -1;

	public ClientDelayedProductsTable(JABSPresentationObject parent) {
		super(false, CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
		// The rows of the old client are cleared at once; the new client's rows come only with the
		// next populate.
		getTableModel().removeAllRows();
	}

	protected IABSTableModel initTableModel() {
		return new DelayedProductsTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Returns null instead of an entry dialog.
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (clientID <= 0) {
			return null;
		}
		return ProxyAppServer.getInstance().getPWBMgr().getGarmentsPerClient(clientID, true,
				ABSSettings.getCurrentLanguage().getID());
	}

	/** Item, product, size, finishing method, status and the last in and out scans. */
	private static class DelayedProductsTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

		public int getColumnCount() {
			return 8;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colPrimaryID");
			case 1: return res.getString("colProductCode");
			case 2: return res.getString("colProductDesc");
			case 3: return res.getString("colSizeDesc");
			case 4: return res.getString("colFinishingMethodDesc");
			case 5: return res.getString("colStatusDesc");
			case 6: return res.getString("colLastInScanDate");
			case 7: return res.getString("colLastOutScanDate");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			// Columns 6 and 7, the scan dates, are declared as Date so the table can render them
			// as dates; the others are strings.
			return col >= 6 ? Date.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			// Every row must be a DTOUniqueResidentialItemWeb, or the cast throws
			// ClassCastException.
			DTOUniqueResidentialItemWeb item = (DTOUniqueResidentialItemWeb) getObjectAt(row);
			switch (col) {
			case 0: return item.getPrimaryID();
			case 1: return item.getProductCode();
			case 2: return item.getProductDesc();
			case 3: return item.getSizeDefinitionDesc();
			case 4: return item.getFinishingMethodDesc();
			case 5: return item.getStatusDesc();
			case 6: return item.getLastInScanDate();
			case 7: return item.getLastOutScanDate();
			default: return null;
			}
		}
	}
}
