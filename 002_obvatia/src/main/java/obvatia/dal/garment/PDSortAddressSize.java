/*
 * Persistence delegate for sort addresses kept per plant and size definition in
 * sortaddresspersize. The constructor passes modification id 8 to PDSortAddress and sets the
 * CREATE, STORE and LOAD statements. The statement-level create, loadInfo and store overrides are
 * deprecated and do nothing, and create returns -1.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Persistance Delegate for SortAddressSize
 * 
 */

@Repository
public class PDSortAddressSize<T extends PersistentObject> extends PDSortAddress<T> {

	/**
	 * default Constructor
	 * 
	 */
	public PDSortAddressSize() {

		super(8); // modification id of the sort address per size

		CREATE = "insert into sortaddresspersize (plant_id, sizedefinition_id, sortaddress, systemuser_id, timestamp) values (" + getParams(5) + ")";
		// Unlike CREATE, the values come first and the plant and size key come last, so parameters
		// bind as sortaddress, user, timestamp, plant, size.
		STORE = "update sortaddresspersize set sortaddress=?, systemuser_id=?, timestamp=? where plant_id=? and sizedefinition_id=? ";
		LOAD = "select sortaddress, systemuser_id, timestamp from sortaddresspersize where plant_id=? and sizedefinition_id =? ";
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public long create(PreparedStatement stmt, T obj, long sysUserID) throws Exception { return -1; }

	/**
	 * @deprecated
	 */
	@Deprecated
	public void loadInfo(PreparedStatement stmt, T obj) throws Exception {}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void store(PreparedStatement stmt, T obj, long sysUserID) throws Exception {}
}
