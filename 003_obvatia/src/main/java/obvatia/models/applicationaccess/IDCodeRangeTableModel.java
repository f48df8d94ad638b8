package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of the ID code ranges, a row of cell values per UniqueIdConfiguration as IDCodeRangeTable reads them:
 * the ID (hidden, element 0), the business unit code (element 1), type, length, minimum and maximum range, primary ID,
 * ID code generation, format, supplier, currency, purchase price (view column 10, which the table formats as an
 * amount), system user and timestamp.
 */
public class IDCodeRangeTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IDCodeRange_Res");

	/** the texts of the types 1 to 3 and of the formats 1 to 4, as the range's form names them */
	private static final String[] TYPES = { "lblBar_Code", "lblChip_Code_RF_Tag_", "lblData_Matrix_Code" };
	private static final String[] FORMATS = { "lblNumeric_only", "lblHexadecimal", "lblAlpha_Numeric", "lblTypeAscii" };

	public IDCodeRangeTableModel() {
		addColumn(null, "ID", Long.class, false, "ID");
		addColumn(null, res.getString("lblBusinessUnit_Text"), String.class, true, "businessUnit.code");
		addColumn(null, res.getString("lblType_Text"), String.class, true, "type");
		addColumn(null, res.getString("lblLength_Text"), Integer.class, true, "length");
		addColumn(null, res.getString("lblMinimumRange_Text"), String.class, true, "minimumRange");
		addColumn(null, res.getString("lblMaximumRange_Text"), String.class, true, "maximumRange");
		addColumn(null, res.getString("lblPrimaryID_Text"), Boolean.class, true, "primaryID");
		addColumn(null, res.getString("titleIDCodeGeneration_Text"), Boolean.class, true, "generateIDCodes");
		addColumn(null, res.getString("lblFormat_Text"), String.class, true, "format");
		addColumn(null, res.getString("lblSupplier_Text"), String.class, true, "supplier.name");
		addColumn(null, res.getString("lblCurrency_Text"), String.class, true, "currency.code");
		addColumn(null, res.getString("lblPurchasePrice_Text"), Double.class, true, "purchasePrice");
		addColumn(null, res.getString("colSystemUser"), String.class, true, null);
		addColumn(null, res.getString("colTimestamp"), Timestamp.class, true, "timestamp");
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		UniqueIdConfiguration o = (UniqueIdConfiguration) obj;
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(Long.valueOf(o.getID()));
		row.add(o.getBusinessUnit() == null ? null : o.getBusinessUnit().getCode());
		row.add(text(TYPES, o.getType()));
		row.add(Integer.valueOf(o.getLength()));
		row.add(o.getMinimumRange());
		row.add(o.getMaximumRange());
		row.add(Boolean.valueOf(o.isPrimaryID()));
		row.add(Boolean.valueOf(o.isGenerateIDCodes()));
		row.add(text(FORMATS, o.getFormat()));
		row.add(o.getSupplier() == null ? null : o.getSupplier().getName());
		row.add(o.getCurrency() == null ? null : o.getCurrency().getCode());
		row.add(Double.valueOf(o.getPurchasePrice()));
		row.add(ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID()));
		row.add(o.getTimestamp());
		return row;
	}

	private String text(String[] keys, int option) {
		return option >= 1 && option <= keys.length ? res.getString(keys[option - 1]) : null;
	}
}
