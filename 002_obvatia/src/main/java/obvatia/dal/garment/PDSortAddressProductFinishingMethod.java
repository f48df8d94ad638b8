/*
 * Gives PDSortAddress the SQL for the foldingprogramdefinition table, one folding program per
 * plant, finishing method and product, and turns the three per-object hooks into no-ops. create
 * returns -1 without running its statement, and loadInfo and store have empty bodies, so none of
 * these methods executes the SQL set here.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortAddressProductFinishingMethod<T extends PersistentObject> extends PDSortAddress<T> {

    public PDSortAddressProductFinishingMethod () {
        super(5);

        // Seven placeholders: the three key columns, the folding program, user and timestamp, with
        // the row's own foldingprogramdefinition_id last.
        CREATE = "insert into foldingprogramdefinition (plant_id, finishingmethod_id, product_id, foldingprogram, systemuser_id, timestamp, foldingprogramdefinition_id) values (" + super.getParams(7) + ")";
        // Updates by the three-column key rather than by foldingprogramdefinition_id, binding the
        // value columns first and the key last.
        STORE  = "update foldingprogramdefinition set foldingprogram=?, systemuser_id=?, timestamp=? where plant_id=? and finishingmethod_id=? and product_id=? ";
        // Reads the folding program, user and timestamp by the same three-column key.
        LOAD   = "select foldingprogram, systemuser_id, timestamp from foldingprogramdefinition where plant_id=? and finishingmethod_id=? and product_id = ? ";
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
