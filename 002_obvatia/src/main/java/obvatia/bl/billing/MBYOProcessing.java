package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

@Service
public class MBYOProcessing implements Serializable {

	private static final long serialVersionUID = 1L;


	public MBYOProcessing() {
	}

	/**
	 * Marks for buy-out, from the given date, every non-unique item of the wearer inventory that is
	 * not marked yet and not struck off (inventory trigger 9); the invoice run fills in the invoice line.
	 */
	public void createMBYOPerWinv(long id, long id2, Date date, Object value, boolean flag, boolean flag2)
			throws ServerArchipelException {
		execute("insert into NONUNIQUEITEMMBYO (NONUNIQUEITEM_ID, INVOICELINE_ID, STARTDATE) select NUI.NONUNIQUEITEM_ID, null, ?"
				+ " from NONUNIQUEITEM NUI where NUI.WEARERINVENTORY_ID = ?"
				+ " and not exists (select 1 from NONUNIQUEITEMMBYO UM where UM.NONUNIQUEITEM_ID = NUI.NONUNIQUEITEM_ID)"
				+ " and not exists (select 1 from REASONCODE RC where RC.REASONCODE_ID = NUI.REASONCODE_ID and RC.INVENTORYTRIGGER = 9)",
				date, id2);
	}

	/** Marks for buy-out, from the employment's flag start date, the items of its wearer inventories. */
	public void createMBYORecordsPerWempl(WearerEmployment wearerEmployment, long id) throws ServerArchipelException {
		execute("insert into NONUNIQUEITEMMBYO (NONUNIQUEITEM_ID, INVOICELINE_ID, STARTDATE) select NUI.NONUNIQUEITEM_ID, null, ?"
				+ " from NONUNIQUEITEM NUI join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NUI.WEARERINVENTORY_ID"
				+ " where WI.WEAREREMPLOYMENT_ID = ?"
				+ " and not exists (select 1 from NONUNIQUEITEMMBYO UM where UM.NONUNIQUEITEM_ID = NUI.NONUNIQUEITEM_ID)"
				+ " and not exists (select 1 from REASONCODE RC where RC.REASONCODE_ID = NUI.REASONCODE_ID and RC.INVENTORYTRIGGER = 9)",
				wearerEmployment.getFlagStartDate(), wearerEmployment.getID());
	}

	/** Marks the replaced non-unique item for buy-out from its flag start date, once. */
	public void createNonUniqueMBYOForReplacement(long id, WearerInventory wearerInventory, NonUniqueItem nonUniqueItem)
			throws ServerArchipelException {
		execute("insert into NONUNIQUEITEMMBYO (NONUNIQUEITEM_ID, INVOICELINE_ID, STARTDATE) select NUI.NONUNIQUEITEM_ID, null, ?"
				+ " from NONUNIQUEITEM NUI where NUI.NONUNIQUEITEM_ID = ?"
				+ " and not exists (select 1 from NONUNIQUEITEMMBYO UM where UM.NONUNIQUEITEM_ID = NUI.NONUNIQUEITEM_ID)",
				nonUniqueItem.getFlagStartDate(), nonUniqueItem.getID());
	}

	/** Marks the replaced unique item for buy-out from its flag start date, once (as its non-unique sibling). */
	public void createUniqueMBYOForReplacement(long id, WearerInventory wearerInventory, UniqueItemNonPool uniqueItemNonPool,
			UniqueItemFlag uniqueItemFlag) throws ServerArchipelException {
		execute("insert into UNIQUEITEMMBYO (UNIQUEITEM_ID, INVOICELINE_ID, STARTDATE) select ?, null, ? from DUAL"
				+ " where not exists (select 1 from UNIQUEITEMMBYO UM where UM.UNIQUEITEM_ID = ?)",
				uniqueItemNonPool.getID(), uniqueItemFlag.getStartDate(), uniqueItemNonPool.getID());
	}

	/** Removes the not yet invoiced buy-outs of the items replaced by the lines of the work order. */
	public void deleteAllMBYOforReplacementWorkOrder(long id) throws ServerArchipelException {
		execute("delete from NONUNIQUEITEMMBYO where INVOICELINE_ID is null and NONUNIQUEITEM_ID in"
				+ " (select NUI.NONUNIQUEITEM_ID from NONUNIQUEITEM NUI join WORKORDERLINE WOL"
				+ " on WOL.WORKORDERLINE_ID = NUI.REPLACEMENTWORKORDERLINE_ID where WOL.WORKORDER_ID = ?)", id);
		execute("delete from UNIQUEITEMMBYO where INVOICELINE_ID is null and UNIQUEITEM_ID in"
				+ " (select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP join WORKORDERLINE WOL"
				+ " on WOL.WORKORDERLINE_ID = UINP.REPLACEMENTWORKORDERLINE_ID where WOL.WORKORDER_ID = ?)", id);
	}

	/** Moves the buy-out start date of the non-unique item along with its flag start date, while not invoiced. */
	public void updateNonUniqueMBYOStartDate(long id, Date date) throws ServerArchipelException {
		execute("update NONUNIQUEITEMMBYO set STARTDATE = ? where NONUNIQUEITEM_ID = ? and INVOICELINE_ID is null", date, id);
	}

	private static void execute(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
