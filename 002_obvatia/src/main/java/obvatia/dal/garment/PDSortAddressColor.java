/*
 * Gives PDSortAddress the SQL for the repairaddresspercolor table, one row per plant and color,
 * and turns the three per-object hooks into no-ops. create returns -1 without running its
 * statement, and loadInfo and store have empty bodies, so none of these methods executes the SQL
 * set here.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortAddressColor<T extends PersistentObject> extends PDSortAddress<T> {

    public PDSortAddressColor () {
        super(3);

        // Five placeholders in key-first order: plant_id and color_id, then repairaddress, user
        // and timestamp.
        CREATE = "insert into repairaddresspercolor (plant_id, color_id, repairaddress, systemuser_id, timestamp) values (" + super.getParams(5) + ")";
        // Binds the three value columns first and the two key columns last, the reverse of the
        // insert order.
        STORE  = "update repairaddresspercolor set repairaddress=?, systemuser_id=?, timestamp=? where plant_id=? and color_id=? ";
        // Reads back the same three value columns by the plant and color key.
        LOAD   = "select repairaddress, systemuser_id, timestamp from repairaddresspercolor where plant_id=? and color_id=? ";
    }

    /*************************************************************************
     *
     * Insert operation is not permitted in this table.
     *
     *************************************************************************/
    @Override
    public long create (PreparedStatement stmt, T obj, long sysUserID) throws Exception {
        // Returns -1 without executing stmt, so no row is inserted and no ID comes back.
        return -1;
    }

    /*************************************************************************
     *
     * Load operation is not permitted in this table.
     *
     *************************************************************************/
    @Override
    @Deprecated
    public void loadInfo (PreparedStatement stmt, T obj) throws Exception {
    }

    /*************************************************************************
     *
     * Store operation is not permitted in this table.
     *
     *************************************************************************/
    @Override
    @Deprecated
    public void store (PreparedStatement stmt, T obj, long sysUserID) throws Exception {
    }
}
