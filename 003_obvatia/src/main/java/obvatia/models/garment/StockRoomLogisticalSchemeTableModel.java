package obvatia.models.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of StockRoomServicingBU rows: code, name, allow link preq to replenishment po, allow
 * preq alternative supplier, back orders in available calc, business unit code, checkin area cust,
 * checkin area spec, customs employee name, system user, timestamp.
 */
public class StockRoomLogisticalSchemeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	@Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colName");
		case 2:
			return res.getString("colAllowLinkPreqToReplenishmentPO");
		case 3:
			return res.getString("colAllowPreqAlternativeSupplier");
		case 4:
			return res.getString("colBackOrdersInAvailableCalc");
		case 5:
			return res.getString("colBusinessUnitCode");
		case 6:
			return res.getString("colCheckinAreaCust");
		case 7:
			return res.getString("colCheckinAreaSpec");
		case 8:
			return res.getString("colCustomsEmployeeName");
		case 9:
			return res.getString("colSystemUser");
		case 10:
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
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof StockRoomServicingBU)) {
			return null;
		}
		StockRoomServicingBU stockRoomServicingBU = (StockRoomServicingBU) getObjectAt(row);
		switch (col) {
		case 0:
			return stockRoomServicingBU.getCode();
		case 1:
			return stockRoomServicingBU.getName();
		case 2:
			return stockRoomServicingBU.getAllowLinkPreqToReplenishmentPO();
		case 3:
			return stockRoomServicingBU.getAllowPreqAlternativeSupplier();
		case 4:
			return stockRoomServicingBU.getBackOrdersInAvailableCalc();
		case 5:
			return stockRoomServicingBU.getBusinessUnit() == null
					? null : stockRoomServicingBU.getBusinessUnit().getCode();
		case 6:
			return stockRoomServicingBU.getCheckinAreaCust();
		case 7:
			return stockRoomServicingBU.getCheckinAreaSpec();
		case 8:
			return stockRoomServicingBU.getCustomsEmployee() == null
					? null : stockRoomServicingBU.getCustomsEmployee().getName();
		case 9:
			return ProxyAppServer.getInstance().getSysUserName(stockRoomServicingBU.getSystemUserID());
		case 10:
			return stockRoomServicingBU.getTimestamp();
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
			return "allowLinkPreqToReplenishmentPO";
		case 3:
			return "allowPreqAlternativeSupplier";
		case 4:
			return "backOrdersInAvailableCalc";
		case 5:
			return "businessUnit.code";
		case 6:
			return "checkinAreaCust";
		case 7:
			return "checkinAreaSpec";
		case 8:
			return "customsEmployee.name";
		default:
			return null;
		}
	}
}
