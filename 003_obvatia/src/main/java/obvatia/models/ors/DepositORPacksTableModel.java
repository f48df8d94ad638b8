/*
 * Maps nine column indexes over inherited DTODepositORPacks rows to DepositORPacks_Res header
 * keys, declared classes, values and property paths, keeping all four switches in step index by
 * index. The ids at 0, 3 and 6 are declared Long and the codes and descriptions String, all
 * returned as the DTO gives them. Column 7 is the only derived value: the stored system user id is
 * turned into a name through ProxyAppServer. Columns 0 to 6 have property paths named after their
 * getters, while 7 and 8 have none.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTODepositORPacks;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DTODepositORPacks rows: bu id, finishing method code, finishing method desc,
 * finishing method id, prod bu code, prod bu desc, prod bu id, system user, timestamp.
 */
public class DepositORPacksTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBuID");
		case 1:
			return res.getString("colFinishingMethodCode");
		case 2:
			return res.getString("colFinishingMethodDesc");
		case 3:
			return res.getString("colFinishingMethodID");
		case 4:
			return res.getString("colProdBuCode");
		case 5:
			return res.getString("colProdBuDesc");
		case 6:
			return res.getString("colProdBuID");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Long.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof fails for null as well, so a missing or foreign row shows null in all nine
		// columns rather than throwing on the cast.
		if (!(getObjectAt(row) instanceof DTODepositORPacks)) {
			return null;
		}
		DTODepositORPacks dtoDepositORPacks = (DTODepositORPacks) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoDepositORPacks.getBuID();
		case 1:
			return dtoDepositORPacks.getFinishingMethodCode();
		case 2:
			return dtoDepositORPacks.getFinishingMethodDesc();
		case 3:
			return dtoDepositORPacks.getFinishingMethodID();
		case 4:
			return dtoDepositORPacks.getProdBuCode();
		case 5:
			return dtoDepositORPacks.getProdBuDesc();
		case 6:
			return dtoDepositORPacks.getProdBuID();
		case 7:
			// Looked up on every read of this cell, so the DTO only needs to hold the id.
			return ProxyAppServer.getInstance().getSysUserName(dtoDepositORPacks.getSystemUserID());
		case 8:
			return dtoDepositORPacks.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "buID";
		case 1:
			return "finishingMethodCode";
		case 2:
			return "finishingMethodDesc";
		case 3:
			return "finishingMethodID";
		case 4:
			return "prodBuCode";
		case 5:
			return "prodBuDesc";
		case 6:
			return "prodBuID";
		default:
			return null;
		}
	}
}
