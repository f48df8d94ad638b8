/*
 * Shows GeneralWeightDiscount rows in five columns: start date, weighing category code, soil flag,
 * system user and timestamp. Its headers come from the GeneralPriceList_Res bundle rather than a
 * bundle named after the row type. Cells are read from the row object. Only the first three
 * columns have a property path.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralWeightDiscount rows: start date, weighing category code, soil, system
 * user, timestamp.
 */
public class GeneralWeightDiscountTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so the bundle stays out of the serialized model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colWeighingCategoryCode");
		case 2:
			return res.getString("colSoil");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return String.class;
		case 2:
			// The soil column is declared Boolean, so it holds the flag rather than text.
			return Boolean.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or a row of another type shows null in all columns.
		if (!(getObjectAt(row) instanceof GeneralWeightDiscount)) {
			return null;
		}
		GeneralWeightDiscount generalWeightDiscount = (GeneralWeightDiscount) getObjectAt(row);
		switch (col) {
		case 0:
			return generalWeightDiscount.getStartDate();
		case 1:
			// A discount with no weighing category shows an empty code.
			return generalWeightDiscount.getWeighingCategory() == null
					? null : generalWeightDiscount.getWeighingCategory().getCode();
		case 2:
			// The flag comes from an is-getter, unlike the get-getters of the other columns.
			return generalWeightDiscount.isSoil();
		case 3:
			// The user name is resolved through the app server proxy every time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(generalWeightDiscount.getSystemUserID());
		case 4:
			return generalWeightDiscount.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "weighingCategory.code";
		case 2:
			return "soil";
		// The system user and timestamp columns have no property path.
		default:
			return null;
		}
	}
}
