/*
 * Presents ClientInvoiceCategoryProduct objects in a child table of four text columns. The first
 * is the product code, followed by descriptions of the product, size definition and finishing
 * method in the current language from ABSSettings. The private text helper turns each language
 * description object into its plain string. Labels come from the lbl keys of the
 * ClientCategories_Res bundle.
 */
package obvatia.models.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ClientInvoiceCategoryProduct rows: product code and description, size, finishing method.
 */
public class ClientInvoiceCategoryProductTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblProductCode");
		case 1:
			return res.getString("lblProductDesc");
		case 2:
			return res.getString("lblSize");
		case 3:
			return res.getString("lblFinishingMethod");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ClientInvoiceCategoryProduct)) {
			return null;
		}
		ClientInvoiceCategoryProduct clientInvoiceCategoryProduct = (ClientInvoiceCategoryProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return clientInvoiceCategoryProduct.getProduct().getCode();
		case 1:
			// The language is read from ABSSettings.getCurrentLanguage on each call, so a change
			// of language shows on the next read of the cell.
			return text(clientInvoiceCategoryProduct.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
		case 2:
			return text(clientInvoiceCategoryProduct.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
		case 3:
			return text(clientInvoiceCategoryProduct.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
		default:
			return null;
		}
	}

	/**
	 * Returns null when there is no description object for the language, so the cell shows empty
	 * instead of failing on getDescription.
	 */
	private static String text(DescriptionObject description) {
		return description != null ? description.getDescription() : null;
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the product code has a property path; the three description columns return null.
		switch (col) {
		case 0:
			return "product.code";
		default:
			return null;
		}
	}
}
