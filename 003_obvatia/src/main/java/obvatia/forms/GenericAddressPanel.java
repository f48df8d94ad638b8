/*
 * The constructor takes the label texts from the GenericAddressPanel_Res bundle, links each label
 * to its field and gives the zip code, city, county and state fields their preferred widths. A
 * form then calls setComponentsOnPanel to place the lines on its grid, using the returned row for
 * whatever follows. The map methods copy between the six text fields and an Address. The mandatory
 * flags that setNotNull sets are what checkNotNullFields reads later, so the two work as a pair.
 */
package obvatia.forms;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The fields of a postal address (two street lines, zip code and city, county, state), laid out
 * on a form's panel, with their mapping to and from an {@link Address}.
 */
public class GenericAddressPanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("GenericAddressPanel_Res");

	public JLabel lblAddress1 = new JLabel();
	public JLabel lblAddress2 = new JLabel();
	public JLabel lblZipCodeCity = new JLabel();
	public JLabel lblCounty = new JLabel();
	public JLabel lblState = new JLabel();
	public JABSStringTextField txtAddress1 = new JABSStringTextField();
	public JABSStringTextField txtAddress2 = new JABSStringTextField();
	public JABSStringTextField txtZipCode = new JABSStringTextField();
	public JABSStringTextField txtCity = new JABSStringTextField();
	public JABSStringTextField txtCounty = new JABSStringTextField();
	public JABSStringTextField txtState = new JABSStringTextField();

	/**
	 * @param country the country of the addresses
	 */
	public GenericAddressPanel(Country country) {
		lblAddress1.setText(res.getString("lblAddress1"));
		lblAddress2.setText(res.getString("lblAddress2"));
		lblZipCodeCity.setText(res.getString("lblZipCodeCity"));
		lblCounty.setText(res.getString("lblCounty"));
		lblState.setText(res.getString("lblState"));
		lblAddress1.setLabelFor(txtAddress1);
		lblAddress2.setLabelFor(txtAddress2);
		lblZipCodeCity.setLabelFor(txtZipCode);
		lblCounty.setLabelFor(txtCounty);
		lblState.setLabelFor(txtState);
		txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCounty.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtState.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	}

	/**
	 * Lays the lines out from the row on: labels in column col, fields from col + 1 over width - 1
	 * columns.
	 *
	 * @return the first row after the address
	 */
	public int setComponentsOnPanel(ABSGridBagPanel panel, int row, int col, int width) {
		// The fields always keep at least one column, even when width is 1 or less; with width 4
		// the fields span 3 columns.
		int fieldWidth = Math.max(1, width - 1);
		panel.addComponent(lblAddress1, row, col);
		// The field goes on the current row, and the post-increment then moves the next label to
		// the row below.
		panel.addFilledComponent(txtAddress1, row++, col + 1, fieldWidth, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblAddress2, row, col);
		panel.addFilledComponent(txtAddress2, row++, col + 1, fieldWidth, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblZipCodeCity, row, col);
		panel.addComponent(txtZipCode, row, col + 1);
		// The zip code takes column col + 1 alone, and the city starts at col + 2 over one column
		// fewer, so the two together cover the same span as the other lines; with width 4 that is
		// 1 + 2 = 3 columns.
		panel.addFilledComponent(txtCity, row++, col + 2, Math.max(1, fieldWidth - 1), 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblCounty, row, col);
		panel.addFilledComponent(txtCounty, row++, col + 1, fieldWidth, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblState, row, col);
		panel.addFilledComponent(txtState, row++, col + 1, fieldWidth, 1, GridBagConstraints.HORIZONTAL);
		// Five lines were laid out, so starting at row 2 this returns 7.
		return row;
	}

	public void mapObjectToPanel(Address address) {
		// A null address empties every field, and a null value in the address shows as "".
		txtAddress1.setText(address == null ? "" : nvl(address.getStreet()));
		txtAddress2.setText(address == null ? "" : nvl(address.getStreet2()));
		txtZipCode.setText(address == null ? "" : nvl(address.getZipCode()));
		txtCity.setText(address == null ? "" : nvl(address.getCity()));
		txtCounty.setText(address == null ? "" : nvl(address.getCounty()));
		txtState.setText(address == null ? "" : nvl(address.getState()));
	}

	public void mapPanelToObject(Address address) {
		// A field that isFilled reports as empty is stored as null; otherwise its text is stored
		// trimmed.
		address.setStreet(value(txtAddress1));
		address.setStreet2(value(txtAddress2));
		address.setZipCode(value(txtZipCode));
		address.setCity(value(txtCity));
		address.setCounty(value(txtCounty));
		address.setState(value(txtState));
	}

	/** the street, zip code and city must be entered when the address is mandatory */
	public void setNotNull(boolean notNull) {
		// Only these three fields are made mandatory here; checkNotNullFields still honours a flag
		// set directly on any of the six fields.
		txtAddress1.setNotNull(notNull);
		txtZipCode.setNotNull(notNull);
		txtCity.setNotNull(notNull);
	}

	public void setEnabled(boolean enabled) {
		txtAddress1.setEnabled(enabled);
		txtAddress2.setEnabled(enabled);
		txtZipCode.setEnabled(enabled);
		txtCity.setEnabled(enabled);
		txtCounty.setEnabled(enabled);
		txtState.setEnabled(enabled);
	}

	/**
	 * @return whether each mandatory field is filled; if not, the user is told which
	 */
	public boolean checkNotNullFields() {
		JABSTextField[] fields = {txtAddress1, txtAddress2, txtZipCode, txtCity, txtCounty, txtState};
		// The labels run parallel to the fields by index, and the zip code and city share one
		// label, so a missing value in either is reported under that label's text.
		JLabel[] labels = {lblAddress1, lblAddress2, lblZipCodeCity, lblZipCodeCity, lblCounty, lblState};
		for (int i = 0; i < fields.length; i++) {
			// The check stops at the first unfilled mandatory field in layout order, shows the
			// error over it and moves the focus there, so later fields are not checked.
			if (fields[i].isNotNull() && !fields[i].isFilled()) {
				JOptionPane.showMessageDialog(fields[i], labels[i].getText() + " " + res.getString("msgShould_be_filled"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				fields[i].requestFocus();
				return false;
			}
		}
		return true;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private static String value(JABSTextField field) {
		return field.isFilled() ? field.getText().trim() : null;
	}
}
