/*
 * Feeds a table of legal entities with fourteen columns: text values for identification, contact,
 * bank and invoicing data, plus a Boolean active column. The same column index selects the header
 * text from LegalEntity_Res, the column class, the cell value and the property name. Changing a
 * column therefore means changing all four switches together.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LegalEntity;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of legal entities: code, names, registration numbers, contact data, country, bank and active flag.
 */
public class LegalEntityTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LegalEntity_Res");

	@Override
	public int getColumnCount() {
		// Must match cases 0 to 13 of the switches below; any index past them falls to the
		// defaults.
		return 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colName");
		case 2:
			return res.getString("colLegalName");
		case 3:
			return res.getString("colVatNumber");
		case 4:
			return res.getString("colCocNumber");
		case 5:
			return res.getString("colPhone");
		case 6:
			return res.getString("colFax");
		case 7:
			return res.getString("colEmail");
		case 8:
			return res.getString("colWebSite");
		case 9:
			return res.getString("colCountry");
		case 10:
			return res.getString("colBankInstitution");
		case 11:
			return res.getString("colSendInvoiceToName");
		case 12:
			return res.getString("colSendInvoiceToCountry");
		case 13:
			return res.getString("colActive");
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
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return String.class;
		case 13:
			// Boolean lets a standard JTable render the active column as a check box.
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row holding anything other than a LegalEntity, null included, shows an empty cell in
		// every column.
		if (!(getObjectAt(row) instanceof LegalEntity)) {
			return null;
		}
		LegalEntity o = (LegalEntity) getObjectAt(row);
		switch (col) {
		case 0:
			return o.getCode();
		case 1:
			return o.getName();
		case 2:
			return o.getLegalName();
		case 3:
			return o.getVatNumber();
		case 4:
			return o.getCocNumber();
		case 5:
			return o.getPhone();
		case 6:
			return o.getFax();
		case 7:
			return o.getEmail();
		case 8:
			return o.getWebSite();
		case 9:
			// Linked objects show one attribute each, the country code here and the bank
			// description and invoice country code below; a missing link gives an empty cell
			// instead of a NullPointerException.
			return o.getCountry() == null ? null : o.getCountry().getCode();
		case 10:
			return o.getBankInstitution() == null ? null : o.getBankInstitution().getDescription();
		case 11:
			return o.getSendInvoiceToName();
		case 12:
			return o.getSendInvoiceToCountry() == null ? null : o.getSendInvoiceToCountry().getCode();
		case 13:
			return Boolean.valueOf(o.isActive());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "name";
		case 2:
			return "legalName";
		case 3:
			return "vatNumber";
		case 4:
			return "cocNumber";
		case 5:
			return "phone";
		case 6:
			return "fax";
		case 7:
			return "email";
		case 8:
			return "webSite";
		// Columns 9, 10 and 12 show values taken from linked objects and have no property name, so
		// they return null through the default.
		case 11:
			return "sendInvoiceToName";
		case 13:
			return "active";
		default:
			return null;
		}
	}
}
