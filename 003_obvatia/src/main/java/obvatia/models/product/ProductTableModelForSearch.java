package obvatia.models.product;

import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Search table of Product rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the Product itself, which getObjectAt hands back.
 */
public class ProductTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	public ProductTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colCode"), String.class, true, "code");
		addColumn("COLUMN_2", res.getString("colDescription"), String.class, true, "description");
		addColumn("COLUMN_3", res.getString("colActive"), Boolean.class, true, "active");
		addColumn("COLUMN_4", res.getString("colProductGroupCode"), String.class, true, "productGroup.code");
		addColumn("COLUMN_5", res.getString("colABCCode"), String.class, true, "aBCCode");
		addColumn("COLUMN_6", res.getString("colAdvanceTurnoverGroupCode"), String.class, true, "advanceTurnoverGroup.code");
		addColumn("COLUMN_7", res.getString("colColorCode"), String.class, true, "color.code");
		addColumn("COLUMN_8", res.getString("colCorrectionsTurnoverGroupCode"), String.class, true, "correctionsTurnoverGroup.code");
		addColumn("COLUMN_9", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_10", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_11", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		Product product = (Product) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(product.getID()));
		row.add(product.getCode());
		row.add(product.getDescription(ABSSettings.getCurrentLanguage()) == null
				? null : product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		row.add(product.isActive());
		row.add(product.getProductGroup() == null ? null : product.getProductGroup().getCode());
		row.add(product.getABCCode());
		row.add(product.getAdvanceTurnoverGroup() == null
				? null : product.getAdvanceTurnoverGroup().getCode());
		row.add(product.getColor() == null ? null : product.getColor().getCode());
		row.add(product.getCorrectionsTurnoverGroup() == null
				? null : product.getCorrectionsTurnoverGroup().getCode());
		row.add(ProxyAppServer.getInstance().getSysUserName(product.getSystemUserID()));
		row.add(product.getTimestamp());
		row.add(product);
		return row;
	}

	/**
	 * @return the helper that turns a found Product into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the Product of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
