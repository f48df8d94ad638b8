package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the fabric charges of unique items (UNIQUEITEMFABRICCHARGE): a row per item (its link
 * ID) and fabric charge; the ID of the object is the ID of its fabric charge.
 */
@Repository
public class PDUniqueItemFabricCharge extends PersistenceDelegate<UniqueItemFabricCharge> implements IPDUniqueItemFabricCharge {

	public PDUniqueItemFabricCharge() {
		CREATE = "insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEM_LINK_ID, FABRICCHARGE_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
		TABLENAME = "UNIQUEITEMFABRICCHARGE";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemFabricCharge o, long sysUserID) throws Exception {
		stmt.setLong(1, uniqueItemLinkID(o));
		stmt.setLong(2, o.getID());
		stmt.setShort(3, o.getSequenceNumber());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	/** the item of the fabric charge */
	private static long uniqueItemLinkID(UniqueItemFabricCharge o) {
		return o.getUniqueItemLink().getID();
	}

	/** the rows are only created (StockRoomService) and read by the unique item delegate */
	@Override
	public void store(PreparedStatement stmt, UniqueItemFabricCharge o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("UNIQUEITEMFABRICCHARGE rows are not changed");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemFabricCharge o) throws Exception {
		throw new UnsupportedOperationException("UNIQUEITEMFABRICCHARGE rows are read by PDUniqueItem.getUniqueItemsPerFabricCharge");
	}

	@Override
	public ArrayList<UniqueItemFabricCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("UNIQUEITEMFABRICCHARGE rows are read by PDUniqueItem.getUniqueItemsPerFabricCharge");
	}
}
