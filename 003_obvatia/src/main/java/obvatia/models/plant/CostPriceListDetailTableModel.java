/*
 * Gives a child table eight columns of CostPriceListDetail rows: product code, product, size and
 * finishing method descriptions, price, start date, system user and timestamp. Columns are chosen
 * by the named int constants inherited from ICostPriceListDetailsColumns, not by literal indexes.
 * Cells are produced by getValueAtColumn, which receives the row's child object directly.
 * Descriptions go through one helper, which picks the current language and gives null for a
 * missing object or translation.
 */
package obvatia.models.plant;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.ICostPriceListDetailsColumns;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Table model of the details (CostPriceListDetail rows) of a cost price list; the column indexes
 * are those of ICostPriceListDetailsColumns, the columns the server loads.
 */
public class CostPriceListDetailTableModel extends ABSPOChildTableModel implements ICostPriceListDetailsColumns {

	/**
	 * Headers come from CostPriceList_Res. Most keys here are plain words instead of col keys. The
	 * field is transient.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CostPriceList_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of column constants handled in the switches below, which is eight.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		// The case labels are constants inherited from ICostPriceListDetailsColumns. Java requires
		// them to be compile-time int constants with distinct values.
		case PRODUCT_CODE:
			return res.getString("colProductCode");
		case PRODUCT_DESCRIPTION:
			return res.getString("Product");
		case SIZEDEFINITION_DESCRIPTION:
			return res.getString("Size");
		case FINISHINGMETHOD_DESCRIPTION:
			return res.getString("Finishing_Method");
		case PRICE:
			return res.getString("Price");
		case STARTDATE:
			return res.getString("Start_Date");
		case SYSTEMUSER:
			return res.getString("colSystemUser");
		case TIMESTAMP:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		// Price is Double and the start date is java.sql.Date. Every other constant, and any
		// unknown index, falls back to String.
		case PRICE:
			return Double.class;
		case STARTDATE:
			return Date.class;
		case TIMESTAMP:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		// The cast has no type check, so every child handed in must be a CostPriceListDetail or
		// this throws.
		CostPriceListDetail detail = (CostPriceListDetail) poChild;
		switch (col) {
		case PRODUCT_CODE:
			// A detail with no product gives a null code instead of failing.
			return detail.getProduct() == null ? null : detail.getProduct().getCode();
		case PRODUCT_DESCRIPTION:
			// The three description columns share getDescription, so a missing object or a missing
			// translation gives null in each.
			return getDescription(detail.getProduct());
		case SIZEDEFINITION_DESCRIPTION:
			return getDescription(detail.getSizeDefinition());
		case FINISHINGMETHOD_DESCRIPTION:
			return getDescription(detail.getFinishingMethod());
		case PRICE:
			// The price is boxed with Double.valueOf, so this cell is never null.
			return Double.valueOf(detail.getPrice());
		case STARTDATE:
			return detail.getStartDate();
		case SYSTEMUSER:
			// The name is resolved from the stored user ID through the application server proxy on
			// every call.
			return ProxyAppServer.getInstance().getSysUserName(detail.getSystemUserID());
		case TIMESTAMP:
			return detail.getTimestamp();
		default:
			return null;
		}
	}

	/** @return the description of the object in the user's language, null when it has none */
	private static String getDescription(PersistentObjectDesc po) {
		// A detail may lack the referenced object, for example no size definition. That case gives
		// an empty cell.
		if (po == null) {
			return null;
		}
		// The description is chosen by ABSSettings' current language. An object with no text in
		// that language yields null below.
		DescriptionObject desc = po.getDescription(ABSSettings.getCurrentLanguage());
		return desc == null ? null : desc.getDescription();
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case PRODUCT_CODE:
			// Only product code, price and start date name a property. The description, system
			// user and timestamp columns return null.
			return "product.code";
		case PRICE:
			return "price";
		case STARTDATE:
			return "startDate";
		default:
			return null;
		}
	}
}
