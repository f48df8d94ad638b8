/*
 * Shows DTOContractProductPLPC rows in ten columns: product and size codes with descriptions, the
 * finishing method description and code, then the product list entry id, customer number, customer
 * id and customer name. Headings come from the ContractComponents_Res bundle, and each row's id is
 * taken from its product list entry.
 */
package obvatia.models.customer;

import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only rows of the customers' product lists whose products are not on the contract
 * (model columns 6 and 8 hold the ids).
 */
public class NonContractProductsOnCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colProductCode");
		case 1: return res.getString("colProductDesc");
		case 2: return res.getString("colSizeCode");
		case 3: return res.getString("colSizeDesc");
		case 4: return res.getString("colFinishingMethodDesc");
		case 5: return res.getString("colFinishingMethodCode");
		case 6: return res.getString("colPLPCID");
		case 7: return res.getString("colCustomerNumber");
		case 8: return res.getString("colCustomerID");
		case 9: return res.getString("colCustomerName");
		default: return "";
		}
	}

	/**
	 * Only the two id columns and the customer number are Long; the rest, codes included, are
	 * String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 6:
		case 7:
		case 8:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// There is no type check here: every row must be a DTOContractProductPLPC, or the cast
		// throws.
		DTOContractProductPLPC dto = (DTOContractProductPLPC) getObjectAt(row);
		switch (col) {
		case 0: return dto.getProductCode();
		case 1: return dto.getProductDescription();
		case 2: return dto.getSizeCode();
		case 3: return dto.getSizeDescription();
		case 4: return dto.getFinishingMethodDescription();
		case 5: return dto.getFinishingMethodCode();
		// Boxed with Long.valueOf to match the Long column class.
		case 6: return Long.valueOf(dto.getProductListPerCustomerID());
		case 7: return Long.valueOf(dto.getCustomerNumber());
		case 8: return Long.valueOf(dto.getCustomerID());
		case 9: return dto.getCustomerName();
		default: return null;
		}
	}

	/** The rows have no id of their own: the product list entry's id stands for the row. */
	@Override
	public long getRowID(int row) {
		return ((DTOContractProductPLPC) getObjectAt(row)).getProductListPerCustomerID();
	}
}
