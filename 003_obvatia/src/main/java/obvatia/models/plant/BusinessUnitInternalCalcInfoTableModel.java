package obvatia.models.plant;

import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of BUInternalCalcInfo rows: internal processing bu code, wash intern calc percent
 * log, wash intern calc percent res, wash intern calc percent cog, wash cost price list code,
 * split intern calc percent log, split intern calc percent cog, rent cost price list code, rent
 * price factor, rent internal calc percentage, invoice business unit code, system user, timestamp.
 */
public class BusinessUnitInternalCalcInfoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInternalProcessingBUCode");
		case 1:
			return res.getString("colWashInternCalcPercentLog");
		case 2:
			return res.getString("colWashInternCalcPercentRes");
		case 3:
			return res.getString("colWashInternCalcPercentCog");
		case 4:
			return res.getString("colWashCostPriceListCode");
		case 5:
			return res.getString("colSplitInternCalcPercentLog");
		case 6:
			return res.getString("colSplitInternCalcPercentCog");
		case 7:
			return res.getString("colRentCostPriceListCode");
		case 8:
			return res.getString("colRentPriceFactor");
		case 9:
			return res.getString("colRentInternalCalcPercentage");
		case 10:
			return res.getString("colInvoiceBusinessUnitCode");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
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
			return Double.class;
		case 2:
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
			return String.class;
		case 8:
			return Double.class;
		case 9:
			return Double.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof BUInternalCalcInfo)) {
			return null;
		}
		BUInternalCalcInfo buInternalCalcInfo = (BUInternalCalcInfo) getObjectAt(row);
		switch (col) {
		case 0:
			return buInternalCalcInfo.getInternalProcessingBU() == null
					? null : buInternalCalcInfo.getInternalProcessingBU().getCode();
		case 1:
			return buInternalCalcInfo.getWashInternCalcPercentLog();
		case 2:
			return buInternalCalcInfo.getWashInternCalcPercentRes();
		case 3:
			return buInternalCalcInfo.getWashInternCalcPercentCog();
		case 4:
			return buInternalCalcInfo.getWashCostPriceList() == null
					? null : buInternalCalcInfo.getWashCostPriceList().getCode();
		case 5:
			return buInternalCalcInfo.getSplitInternCalcPercentLog();
		case 6:
			return buInternalCalcInfo.getSplitInternCalcPercentCog();
		case 7:
			return buInternalCalcInfo.getRentCostPriceList() == null
					? null : buInternalCalcInfo.getRentCostPriceList().getCode();
		case 8:
			return buInternalCalcInfo.getRentPriceFactor();
		case 9:
			return buInternalCalcInfo.getRentInternalCalcPercentage();
		case 10:
			return buInternalCalcInfo.getInvoiceBusinessUnit() == null
					? null : buInternalCalcInfo.getInvoiceBusinessUnit().getCode();
		case 11:
			return ProxyAppServer.getInstance().getSysUserName(buInternalCalcInfo.getSystemUserID());
		case 12:
			return buInternalCalcInfo.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "internalProcessingBU.code";
		case 1:
			return "washInternCalcPercentLog";
		case 2:
			return "washInternCalcPercentRes";
		case 3:
			return "washInternCalcPercentCog";
		case 4:
			return "washCostPriceList.code";
		case 5:
			return "splitInternCalcPercentLog";
		case 6:
			return "splitInternCalcPercentCog";
		case 7:
			return "rentCostPriceList.code";
		case 8:
			return "rentPriceFactor";
		case 9:
			return "rentInternalCalcPercentage";
		case 10:
			return "invoiceBusinessUnit.code";
		default:
			return null;
		}
	}
}
