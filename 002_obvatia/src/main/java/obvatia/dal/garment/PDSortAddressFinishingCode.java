/*
 * Gives PDSortAddress the SQL for the sortaddressperfinishingcode table, one sort address per
 * plant and finishing code, and turns the three per-object hooks into no-ops. create returns -1
 * without running its statement, and loadInfo and store have empty bodies, so none of these
 * methods executes the SQL set here.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortAddressFinishingCode<T extends PersistentObject> extends PDSortAddress<T> {

    public PDSortAddressFinishingCode () {
        super(1);

        // Five placeholders in key-first order: plant_id and finishingcode_id, then sortaddress,
        // user and timestamp.
        CREATE = "insert into sortaddressperfinishingcode (plant_id, finishingcode_id, sortaddress, systemuser_id, timestamp) values (" + super.getParams(5) + ")";
        // Binds the value columns first and the two key columns last, the reverse of the insert
        // order.
        STORE  = "update sortaddressperfinishingcode set sortaddress=?, systemuser_id=?, timestamp=? where plant_id=? and finishingcode_id=? ";
        // Reads back the same three value columns by the plant and finishing code key.
        LOAD   = "select sortaddress, systemuser_id, timestamp from sortaddressperfinishingcode where plant_id=? and finishingcode_id=? ";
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
