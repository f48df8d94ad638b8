/*
 * Each row is a ProductCatalogue, but every cell is read from the Catalogue it links to, so the
 * table shows catalogue data for each product link. Headers come from the ProductCatalogue_Res
 * bundle. Descriptions use the current language, and the type column shows the catalogue type's
 * code.
 */
package obvatia.models.product;

import obvatia.bl.product.Catalogue;
import obvatia.bl.product.ProductCatalogue;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the catalogues of a product (ProductCatalogue rows): the catalogue's code, description, catalogue
 * type, start and end date.
 */
public class ProductCatalogueTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductCatalogue_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCatalogueType");
		case 3:
			return res.getString("colStartDate");
		case 4:
			return res.getString("colEndDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Indexes above 2 report Date: columns 3 and 4, the start and end dates, get Date, and
		// columns 0 to 2 get String.
		return col > 2 ? Date.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row, a row of another type, or a link without a catalogue yields null in all five
		// columns.
		if (!(getObjectAt(row) instanceof ProductCatalogue) || ((ProductCatalogue) getObjectAt(row)).getCatalogue() == null) {
			return null;
		}
		Catalogue catalogue = ((ProductCatalogue) getObjectAt(row)).getCatalogue();
		switch (col) {
		case 0:
			return catalogue.getCode();
		case 1:
			return catalogue.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: catalogue.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return catalogue.getCatalogueType() == null ? null : catalogue.getCatalogueType().getCode();
		case 3:
			return catalogue.getStartDate();
		case 4:
			return catalogue.getEndDate();
		default:
			return null;
		}
	}
}
