package obvatia.models.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Table model of the new customers of the CRM interface, in the columns of NewCustomerTable:
 * customer name, national account, address, zip code, city, country. Each row is the list of a
 * CustomerInterface's values at the positions NewCustomerTable reads when a row is selected: 0 ID,
 * 1 name, 2 address, 3 zip code, 4 city, 5 chain code, 6 national account code, 7 chain and 8
 * national account description, 9 country, 10 phone, 11 delivery customer number, 12 record
 * number, 15 plant (13 and 14 hold nothing).
 */
public class NewCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ChangeNatAccChain_Res");

	/** the customers of the interface, each as the list of its values */
	@Override
	public void populate(Collection objects) {
		ArrayList rows = new ArrayList();
		if (objects != null)
			for (Object o : objects)
				rows.add(o instanceof CustomerInterface ? rowOf((CustomerInterface) o) : o);
		setDataArray(rows);
	}

	private static ArrayList rowOf(CustomerInterface c) {
		return new ArrayList(Arrays.asList(c.getID(), c.getCustomerName(), c.getAddress(), c.getZipcode(), c.getCity(),
				c.getChainCode(), c.getNationalAccountCode(), c.getChainDesc(), c.getNationalAccountDesc(), c.getCountrycode(),
				c.getPhonenumber(), c.getAbsDelToCustNr(), c.getRecNum(), null, null, c.getPlantNumber()));
	}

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

	/** the position in the row's list of each column */
	private static final int[] POSITIONS = { 1, 8, 2, 3, 4, 9 };

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ArrayList) || col < 0 || col >= POSITIONS.length) {
			return null;
		}
		return ((ArrayList) getObjectAt(row)).get(POSITIONS[col]);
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
