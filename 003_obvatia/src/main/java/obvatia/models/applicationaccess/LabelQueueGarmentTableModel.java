package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LabelQueueORPacksTabelRowHelper;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dto.DTOPrintQueue2;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the labels in a label queue (DTOPrintQueue2 rows), in the layout that its OR packs
 * subclass keeps: printer (code, description), station, label type, layout (code, description), ID
 * code, quantity, user and time, status, invoicing business unit (code, description), amount,
 * price, invoice, cost center (code, description). The row helper gives the cells; the label tabs of the garment
 * charges form list PrintQueue rows.
 */
public class LabelQueueGarmentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");
	private LabelQueueORPacksTabelRowHelper tableRowHelper = new LabelQueueORPacksTabelRowHelper(ProxyAppServer
			.getInstance());
	/** the tab of the garment charges form the model is shown on: 1 per customer, 2 per date */
	private int tabNumber;

	public LabelQueueGarmentTableModel() {
	}

	public LabelQueueGarmentTableModel(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	public int getTabNumber() {
		return tabNumber;
	}

	@Override
	public int getColumnCount() {
		return 18;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrinter");
		case 1:
			return res.getString("colPrinter_Description");
		case 2:
			return res.getString("colStation");
		case 3:
			return res.getString("colLabel_Type");
		case 4:
			return res.getString("colLayout");
		case 5:
			return res.getString("colLayout_Description");
		case 6:
			return res.getString("colID_Code");
		case 7:
			return res.getString("colQuantity");
		case 8:
			return res.getString("colSystem_User_ID");
		case 9:
			return res.getString("colTimestamp");
		case 10:
			return res.getString("lblStatus");
		case 11:
			return res.getString("lblInvoiced_Business");
		case 12:
			return res.getString("lblInvoiced_Business1");
		case 13:
			return res.getString("lblAmount");
		case 14:
			return res.getString("lblPrice");
		case 15:
			return res.getString("lblInvoice");
		case 16:
			return res.getString("colCostCenterCode");
		case 17:
			return res.getString("colCostCenterDesc");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 7:
			return Integer.class;
		case 9:
			return Timestamp.class;
		case 13:
		case 14:
		case 15:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row) instanceof PrintQueue) {
			return getValueAtColumn((PrintQueue) getObjectAt(row), col);
		}
		if (!(getObjectAt(row) instanceof DTOPrintQueue2)) {
			return null;
		}
		return tableRowHelper.getValueAtColumn((DTOPrintQueue2) getObjectAt(row), col);
	}

	/**
	 * the cells of a label of the garment charges form (a PrintQueue row) in the columns that its label tab shows and
	 * sorts by: label type, layout description, ID code, user and time, status, invoicing business unit, amount and
	 * cost center
	 */
	private Object getValueAtColumn(PrintQueue pq, int col) {
		switch (col) {
		case 3:
			return String.valueOf(pq.getLabelType());
		case 5:
			return pq.getLabelLayout() == null ? null : pq.getLabelLayout().getDescription();
		case 6:
			return pq.getUniqueItem() == null ? null : pq.getUniqueItem().getPrimaryID();
		case 8:
			return ProxyAppServer.getInstance().getSysUserName(pq.getSystemUserID());
		case 9:
			return pq.getTimestamp();
		case 10:
			return String.valueOf(pq.getStatus());
		case 11:
			return pq.getInvoicedBusinessUnit() == null ? null : pq.getInvoicedBusinessUnit().getCode();
		case 12:
			return pq.getInvoicedBusinessUnit() == null ? null : pq.getInvoicedBusinessUnit().getDescription();
		case 13:
			return Double.valueOf(pq.getAmount());
		case 16:
			return pq.getCostCenterCode();
		case 17:
			return pq.getCostCenterDesc();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "labelPrinterCode";
		case 1:
			return "labelPrinterDescription";
		case 2:
			return "stationNumber";
		case 3:
			return "labelType";
		case 4:
			return "labelLayoutCode";
		case 5:
			return "labelLayoutDescription";
		case 7:
			return "quantity";
		default:
			return null;
		}
	}
}
