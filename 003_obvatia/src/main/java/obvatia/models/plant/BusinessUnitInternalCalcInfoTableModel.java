/*
 * Gives a table seventeen columns of BUInternalCalcInfo rows. Several columns show the code or
 * description of a referenced business unit or cost price list, and each reference is null-checked
 * so that a missing one gives an empty cell. The numeric percentages and the price factor are
 * typed Double. getColumnProperty names a property only for the columns that map to a direct or
 * dotted property. All four switches rely on the same index order, so a change to one column means
 * changing every switch.
 */
package obvatia.models.plant;

import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BUInternalCalcInfo rows, in the order of BusinessUnitInternalCalcInfoTable and of
 * its dialog: the internal processing business unit (code, description), the wash percentages LOG
 * and COG, the wash cost price list, the residential wash percentage, the split percentages LOG and
 * COG, the rent cost price list, price factor and all-in percentage, system user, timestamp, the
 * descriptions of the two price lists, the invoice business unit (code, description).
 */
public class BusinessUnitInternalCalcInfoTableModel extends ABSPOTableModel {

	/**
	 * Header texts come from BusinessUnit_Res. The transient field is skipped in any serialized
	 * form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 16. The system user and timestamp sit in the middle, at 11 and 12, with the
		// price list descriptions and invoice business unit after them.
		return 17;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInternalProcessingBUCode");
		case 1:
			return res.getString("colInternalProcessingBUDescription");
		case 2:
			return res.getString("colWashInternCalcPercentLog");
		case 3:
			return res.getString("colWashInternCalcPercentCog");
		case 4:
			return res.getString("colWashCostPriceListCode");
		case 5:
			return res.getString("colWashInternCalcPercentRes");
		case 6:
			return res.getString("colSplitInternCalcPercentLog");
		case 7:
			return res.getString("colSplitInternCalcPercentCog");
		case 8:
			return res.getString("colRentCostPriceListCode");
		case 9:
			return res.getString("colRentPriceFactor");
		case 10:
			return res.getString("colRentInternalCalcPercentage");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
		case 13:
			return res.getString("colWashCostPriceListDescription");
		case 14:
			return res.getString("colRentCostPriceListDescription");
		case 15:
			return res.getString("colInvoiceBusinessUnitCode");
		case 16:
			return res.getString("colInvoiceBusinessUnitDescription");
		default:
			// Indexes above 16 get an empty header.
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
			// The percentage and factor columns (2, 3, 5, 6, 7, 9, 10) are Double. The codes,
			// descriptions and system user are String, and column 12 is a Timestamp.
			return Double.class;
		case 3:
			return Double.class;
		case 4:
			return String.class;
		case 5:
			return Double.class;
		case 6:
			return Double.class;
		case 7:
			return Double.class;
		case 8:
			return String.class;
		case 9:
			return Double.class;
		case 10:
			return Double.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-BUInternalCalcInfo row blanks all 17 columns.
		if (!(getObjectAt(row) instanceof BUInternalCalcInfo)) {
			return null;
		}
		BUInternalCalcInfo buInternalCalcInfo = (BUInternalCalcInfo) getObjectAt(row);
		switch (col) {
		case 0:
			// Columns 0 and 1 both read the internal processing business unit. When it is not set,
			// both are null instead of throwing.
			return buInternalCalcInfo.getInternalProcessingBU() == null
					? null : buInternalCalcInfo.getInternalProcessingBU().getCode();
		case 1:
			return buInternalCalcInfo.getInternalProcessingBU() == null
					? null : buInternalCalcInfo.getInternalProcessingBU().getDescription();
		case 2:
			return buInternalCalcInfo.getWashInternCalcPercentLog();
		case 3:
			return buInternalCalcInfo.getWashInternCalcPercentCog();
		case 4:
			// The wash cost price list feeds column 4 with its code and column 13 with its
			// description. With no wash list set, both cells are null.
			return buInternalCalcInfo.getWashCostPriceList() == null
					? null : buInternalCalcInfo.getWashCostPriceList().getCode();
		case 5:
			return buInternalCalcInfo.getWashInternCalcPercentRes();
		case 6:
			return buInternalCalcInfo.getSplitInternCalcPercentLog();
		case 7:
			return buInternalCalcInfo.getSplitInternCalcPercentCog();
		case 8:
			// The rent cost price list works the same way: its code goes to column 8 and its
			// description to column 14.
			return buInternalCalcInfo.getRentCostPriceList() == null
					? null : buInternalCalcInfo.getRentCostPriceList().getCode();
		case 9:
			return buInternalCalcInfo.getRentPriceFactor();
		case 10:
			return buInternalCalcInfo.getRentInternalCalcPercentage();
		case 11:
			// The name is resolved from the stored user ID through the application server proxy on
			// every call.
			return ProxyAppServer.getInstance().getSysUserName(buInternalCalcInfo.getSystemUserID());
		case 12:
			return buInternalCalcInfo.getTimestamp();
		case 13:
			return buInternalCalcInfo.getWashCostPriceList() == null
					? null : buInternalCalcInfo.getWashCostPriceList().getDescription();
		case 14:
			return buInternalCalcInfo.getRentCostPriceList() == null
					? null : buInternalCalcInfo.getRentCostPriceList().getDescription();
		case 15:
			// Columns 15 and 16 read the invoice business unit, each guarded against a missing
			// reference.
			return buInternalCalcInfo.getInvoiceBusinessUnit() == null
					? null : buInternalCalcInfo.getInvoiceBusinessUnit().getCode();
		case 16:
			return buInternalCalcInfo.getInvoiceBusinessUnit() == null
					? null : buInternalCalcInfo.getInvoiceBusinessUnit().getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Codes of referenced objects use dotted paths. The description columns 1, 13, 14 and
			// 16, and the system user and timestamp, return null.
			return "internalProcessingBU.code";
		case 2:
			return "washInternCalcPercentLog";
		case 3:
			return "washInternCalcPercentCog";
		case 4:
			return "washCostPriceList.code";
		case 5:
			return "washInternCalcPercentRes";
		case 6:
			return "splitInternCalcPercentLog";
		case 7:
			return "splitInternCalcPercentCog";
		case 8:
			return "rentCostPriceList.code";
		case 9:
			return "rentPriceFactor";
		case 10:
			return "rentInternalCalcPercentage";
		case 15:
			return "invoiceBusinessUnit.code";
		default:
			return null;
		}
	}
}
