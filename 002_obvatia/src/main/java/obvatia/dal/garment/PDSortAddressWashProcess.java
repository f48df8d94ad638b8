/*
 * Persistence delegate for sort addresses kept per plant and washing process in
 * sortaddressperwashprocess, built like PDSortAddressSize but with modification id 9. The
 * constructor sets the CREATE, STORE and LOAD statements. The deprecated statement-level create,
 * loadInfo and store overrides do nothing, and create returns -1.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Persistance Delegate for SortAddressWashProcess
 * 
 */

@Repository
public class PDSortAddressWashProcess<T extends PersistentObject> extends PDSortAddress<T>
{
  /*
   * default Constructor
   */
  public PDSortAddressWashProcess()
  {
    super(9); // modification id of the sort address per wash process

	CREATE = "insert into sortaddressperwashprocess (plant_id, washingprocess_id, sortaddress, systemuser_id, timestamp) values (" + getParams(5) + ")";
	// The key columns plant_id and washingprocess_id are bound last, after sortaddress, user and
	// timestamp, unlike the five-column CREATE where they come first.
	STORE = "update sortaddressperwashprocess set sortaddress=?, systemuser_id=?, timestamp=? where plant_id=? and washingprocess_id=? ";
	LOAD = "select sortaddress, systemuser_id, timestamp from sortaddressperwashprocess where plant_id=? and washingprocess_id =? ";
  } 

  /**
   * @deprecated
   */
  @Deprecated
  public long create(PreparedStatement stmt, T obj, long sysUserID) throws Exception{return -1;}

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
