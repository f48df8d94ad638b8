/*
 * Table model of a customer's allowed transport articles, one child record per row: the code, the
 * description in the current language, and the default flag as a check box. The base child table
 * model calls getValueAtColumn for each cell.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.swing.table.ABSPOChildTableModel;

/**
 * Transport articles a customer is allowed (child rows of the customer): code, description,
 * default.
 */
public class CustomerTransportArticleTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		default:
			return res.getString("cbDefaultTransportArticle");
		}
	}

	public Class getColumnClass(int col) {
		// A Boolean column makes the JTable draw the default flag as a check box.
		return col == 2 ? Boolean.class : String.class;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		CustomerTransportArticle cta = (CustomerTransportArticle) poChild;
		if (col == 2) {
			return Boolean.valueOf(cta.isDefaultTransportArticle());
		}
		// With no linked transport article the code and description cells are empty, yet the
		// default flag above is still shown.
		if (cta.getTransportArticle() == null) {
			return null;
		}
		if (col == 0) {
			return cta.getTransportArticle().getCode();
		}
		// Empty when the article has no description in the current language.
		return cta.getTransportArticle().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
				: cta.getTransportArticle().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
	}
}
