package obvatia.dal.garment;

import obvatia.bl.PersistentObject;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Changes to parameters values are not permitted for this table.
 * @param <T>
 */
@Repository
public class PDSortAddressFlag<T extends PersistentObject> extends PDSortAddress<T> {

    /**
     * Delegate for sortaddressperflag, keyed by plant and flag; the superclass receives 2.
     */
    public PDSortAddressFlag () {
        super(2);

        // The insert binds five values: the two keys first, then the address, user and timestamp.
        CREATE = "insert into sortaddressperflag (plant_id, flag_id, sortaddress, systemuser_id, timestamp) values (" + super.getParams(5) + ")";
        // The set values are bound before the key columns of the where clause.
        STORE  = "update sortaddressperflag set sortaddress=?, systemuser_id=?, timestamp=? where plant_id=? and flag_id=? ";
        LOAD   = "select sortaddress, systemuser_id, timestamp from sortaddressperflag where plant_id=? and flag_id=? ";
    }

    /*************************************************************************
     *
     * Insert operation is not permitted in this table.
     *
     *************************************************************************/
    @Override
    @Deprecated
    public long create (PreparedStatement stmt, T obj, long sysUserID) throws Exception {
        // Always returns -1 and writes nothing.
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
    public void store (PreparedStatement stmt, T obj, long sysUserID) throws Exception {
    }
}
