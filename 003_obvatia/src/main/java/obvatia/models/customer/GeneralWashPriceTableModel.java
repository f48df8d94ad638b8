/*
 * Shows GeneralWashPrice rows in eleven columns and supplies the radio-button group for choosing a
 * wash price's type. The table side works like the other price models. Headers come from
 * GeneralWashPrice_Res, cells from the row object, and linked codes are read behind null checks.
 * Property paths cover columns 0 to 8. The nested group and its factory method build the four
 * price type options, with labels from the same bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralWashPrice rows: start date, product code, size definition code, finishing
 * method code, price, ratification start date, price type, creation timestamp, creation user id,
 * system user, timestamp.
 */
public class GeneralWashPriceTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so the bundle is skipped when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralWashPrice_Res");

	@Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colPrice");
		case 5:
			return res.getString("colRatificationStartDate");
		case 6:
			return res.getString("colPriceType");
		case 7:
			return res.getString("colCreationTimestamp");
		case 8:
			return res.getString("colCreationUserID");
		case 9:
			return res.getString("colSystemUser");
		case 10:
			return res.getString("colTimestamp");
		default:
			// An index outside 0 to 10 gets an empty header.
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
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Double.class;
		case 5:
			return Date.class;
		case 6:
			return Integer.class;
		case 7:
			return Timestamp.class;
		case 8:
			return Long.class;
		case 9:
			return String.class;
		case 10:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any other row object, or null, makes every column null before the cast.
		if (!(getObjectAt(row) instanceof GeneralWashPrice)) {
			return null;
		}
		GeneralWashPrice generalWashPrice = (GeneralWashPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return generalWashPrice.getStartDate();
		case 1:
			// Product, size definition and finishing method are each optional here. A price
			// without a finishing method shows codes in columns 1 and 2 and an empty cell in
			// column 3.
			return generalWashPrice.getProduct() == null ? null : generalWashPrice.getProduct().getCode();
		case 2:
			return generalWashPrice.getSizeDefinition() == null
					? null : generalWashPrice.getSizeDefinition().getCode();
		case 3:
			return generalWashPrice.getFinishingMethod() == null
					? null : generalWashPrice.getFinishingMethod().getCode();
		case 4:
			return generalWashPrice.getPrice();
		case 5:
			// Column 5 carries a second date, separate from the start date in column 0.
			return generalWashPrice.getRatificationStartDate();
		case 6:
			// The stored type number is shown as it is, with column class Integer, not as the
			// option text of the group below.
			return generalWashPrice.getPriceType();
		case 7:
			return generalWashPrice.getCreationTimestamp();
		case 8:
			// The creation user stays a raw Long id, while column 9 shows the last user's name.
			return generalWashPrice.getCreationUserID();
		case 9:
			// The name is looked up through the app server proxy on each read; nothing is cached
			// here.
			return ProxyAppServer.getInstance().getSysUserName(generalWashPrice.getSystemUserID());
		case 10:
			return generalWashPrice.getTimestamp();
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
			return "product.code";
		case 2:
			return "sizeDefinition.code";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "price";
		case 5:
			return "ratificationStartDate";
		case 6:
			return "priceType";
		case 7:
			return "creationTimestamp";
		case 8:
			return "creationUserID";
		// The system user and timestamp columns, 9 and 10, have no property path.
		default:
			return null;
		}
	}

	/**
	 * Price types of a wash price: 1 wash, 2 change of garment (COG) only, 4 the third billing price
	 * type (setting BILL3PRICETYPE), 5 heavy soil (module HEAVYSOIL).
	 */
	public static class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * The bundle is loaded here because a static nested class cannot reach the outer model's
		 * instance field res. The two arrays are filled in the same order: position 0 is value 1
		 * with priceTypeWash, and position 2 is value 4 with priceTypeBill3. Value 3 has no
		 * option.
		 */
		public PriceTypeRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralWashPrice_Res");
			optionValues = new int[] { 1, 2, 4, 5 };
			optionText = new String[] { res.getString("priceTypeWash"), res.getString("priceTypeCOGOnly"),
					res.getString("priceTypeBill3"), res.getString("priceTypeHeavySoil") };
		}
	}

	/** the price type group of the wash price form; the form shows button 4 only for a non-zero setting */
	public static ABSRBBtnGroupModel createPriceTypeRBBtnGroupModel(int bill3PriceType) {
		// Each call builds a new group whose four options are set by its constructor.
		return new PriceTypeRBBtnGroup();
	}
}
