package obvatia.models.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of CustomerInterface rows, the new customers of the CRM interface, in the columns of
 * NewCustomerTable: customer name, national account, address, zip code, city, country.
 */
public class NewCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ChangeNatAccChain_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colNationalAccountDesc");
		case 2:
			return res.getString("colAddress");
		case 3:
			return res.getString("colZipcode");
		case 4:
			return res.getString("colCity");
		case 5:
			return res.getString("colCountrycode");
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
		if (!(getObjectAt(row) instanceof CustomerInterface)) {
			return null;
		}
		CustomerInterface customerInterface = (CustomerInterface) getObjectAt(row);
		switch (col) {
		case 0:
			return customerInterface.getCustomerName();
		case 1:
			return customerInterface.getNationalAccountDesc();
		case 2:
			return customerInterface.getAddress();
		case 3:
			return customerInterface.getZipcode();
		case 4:
			return customerInterface.getCity();
		case 5:
			return customerInterface.getCountrycode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerName";
		case 1:
			return "nationalAccountDesc";
		case 2:
			return "address";
		case 3:
			return "zipcode";
		case 4:
			return "city";
		case 5:
			return "countrycode";
		default:
			return null;
		}
	}
}
