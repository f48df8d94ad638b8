package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the scans of a client delivery note line's delayed (or delivered delayed) items, as
 * PWBMgr.getClientDeliveryNoteLineDelItems hands them: the item's primary ID and the product code, size
 * definition code and finishing method code of its product.
 */
public class ClientDeliveryNoteLineDelItemsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

	/**
	 * @param type the items shown: 0 delayed items, 1 delivered delayed items; both have the same
	 *            columns
	 */
	public ClientDeliveryNoteLineDelItemsTableModel(int type) {
		super();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrimaryID");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ClientDeliveryNoteLineScan)
				|| !(((ClientDeliveryNoteLineScan) getObjectAt(row)).getUniqueResidentialItem() instanceof UniqueResidentialItemProduct)) {
			return null;
		}
		UniqueResidentialItemProduct item = (UniqueResidentialItemProduct) ((ClientDeliveryNoteLineScan) getObjectAt(row)).getUniqueResidentialItem();
		switch (col) {
		case 0:
			return item.getPrimaryid();
		case 1:
			return item.getProduct() == null ? null : item.getProduct().getCode();
		case 2:
			return item.getSizeDefinition() == null ? null : item.getSizeDefinition().getCode();
		case 3:
			return item.getFinishingMethod() == null ? null : item.getFinishingMethod().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		return null;
	}
}
