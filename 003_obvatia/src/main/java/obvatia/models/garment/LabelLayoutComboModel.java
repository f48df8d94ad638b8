/*
 * Supplies two columns, code and description, for a label layout combo list; each row object is
 * cast to LabelLayout, and a row equal to the inherited nullValue shows no values.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class LabelLayoutComboModel extends ABSPOTableModel {

	ABSResourceBundle res;

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {

		return 2;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {

		// Headers come from the LabelLayout_Res bundle, which is fetched again on every call and
		// kept in res.
		res = ABSResourceBundle.getBundle("LabelLayout_Res");
		switch (col) {
		case 0:
			return res.getString("lblCode_Text");
		case 1:
			return res.getString("lblDescription_Text");
		default:
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {

		if (getObjectAt(row).equals(this.nullValue))
			return null;

		switch (col) {
		case 0:
			return ((LabelLayout) getObjectAt(row)).getCode();
		case 1:
			return ((LabelLayout) getObjectAt(row)).getDescription();

		}
		// Column indexes other than 0 and 1 also give null.
		return null;
	}
}
