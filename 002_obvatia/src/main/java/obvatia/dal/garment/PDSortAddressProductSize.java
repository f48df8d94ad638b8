/*
 * Gives PDSortAddress the SQL for the sortaddressperproductsize table, one sort address per plant,
 * size definition and product, and turns the three per-object hooks into no-ops. create returns -1
 * without running its statement, and loadInfo and store have empty bodies, so none of these
 * methods executes the SQL set here.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortAddressProductSize<T extends PersistentObject> extends PDSortAddress<T> {

    public PDSortAddressProductSize () {
        super(7);

        // Six placeholders in key-first order: plant_id, SIZEDEFINITION_ID and product_id, then
        // sortaddress, user and timestamp.
        CREATE = "insert into sortaddressperproductsize (plant_id, SIZEDEFINITION_ID, product_id, sortaddress, systemuser_id, timestamp) values (" + super.getParams(6) + ")";
        // Binds the three value columns first and the three key columns last, in the same key
        // order as the insert.
        STORE  = "update sortaddressperproductsize set sortaddress=?, systemuser_id=?, timestamp=? where plant_id = ? and SIZEDEFINITION_ID = ? and product_id=? ";
        // Reads back the same three value columns by the plant, size definition and product key.
        LOAD   = "select sortaddress, systemuser_id, timestamp from sortaddressperproductsize where plant_id=? AND SIZEDEFINITION_ID = ? and product_id=? ";
    }

    /*************************************************************************
     *
     * Insert operation is not permitted in this table.
     *
     *************************************************************************/
    @Override
    @Deprecated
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
