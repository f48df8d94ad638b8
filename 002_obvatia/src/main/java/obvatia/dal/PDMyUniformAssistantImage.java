/*
 * Persists assistant images split between a metadata row (owner user ID and timestamp) and a blob
 * handled by BlobPDHelper. Subclasses supply the SQL, and the constructor copies the update and
 * single-row select into the inherited STORE and LOAD fields used by store and loadInfo.
 * getCollection reads only metadata, while loadDetails and getImage fetch the bytes.
 */
package obvatia.dal;

import obvatia.bl.MyUniformAssistantImage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public abstract class PDMyUniformAssistantImage
        extends PersistenceDelegate<MyUniformAssistantImage>
        implements IPDMyUniformAssistantImage {

    protected abstract String getSQLSelectAll();

    protected abstract String getSQLSelectOneRecord();

    protected abstract String getSQLUpdate();

    protected final BlobPDHelper blobHelper;

    /**
     * The abstract SQL getters run while the superclass part is being built, so overrides must not
     * rely on subclass fields that are not yet initialized.
     */
    public PDMyUniformAssistantImage() {
        STORE = getSQLUpdate();
        LOAD = getSQLSelectOneRecord();
        blobHelper = new BlobPDHelper();
    }

    @Override
    public ArrayList<MyUniformAssistantImage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<MyUniformAssistantImage> al = null;
        try {
            // The criteria clause is appended with AND, so the select-all SQL must already contain
            // a WHERE clause; parameters are bound only when a clause exists.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // Fetch size is only a sizing hint for the list; each row is read as ID, user ID and
            // timestamp from columns 1 to 3.
            al = new ArrayList<MyUniformAssistantImage>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                long id = rs.getLong(index++);

                MyUniformAssistantImage muaImage = new MyUniformAssistantImage(id);
                muaImage.setSystemUserID(rs.getLong(index++));
                muaImage.setTimestamp(rs.getTimestamp(index++));

                al.add(muaImage);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, MyUniformAssistantImage obj) throws SQLException {
        ResultSet rs = null;
        try {
            int index = 1;
            // After the ID is bound, index is 2, so the user ID and timestamp are read from the
            // second and third columns of the single-row select.
            stmt.setLong(index++, obj.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            obj.setSystemUserID(rs.getLong(index++));
            obj.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }
    @Override
    public void loadDetails(MyUniformAssistantImage obj) throws ServerArchipelException {
        byte[] buffer = blobHelper.loadInfo(obj.getID());
        if (buffer != null)
            obj.setImage(buffer);
    }
    @Override
    public long create(PreparedStatement stmt, MyUniformAssistantImage obj, long sysUserID) throws Exception {
        //Non creo blob in questo caso, il blob e' gestito dalla store

        return 0;
    }
    @Override
    public void store(PreparedStatement stmt, MyUniformAssistantImage obj, long sysUserID) throws Exception {
        long objId = obj.getID();
        int index = 1;

        // The update SQL must take the user ID, the current time and the object ID as its
        // parameters, in this order.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, objId);

        int rows = stmt.executeUpdate();
        // Zero updated rows means there is no metadata row for this ID yet, so the blob is
        // created; otherwise the existing blob is overwritten.
        if (rows == 0) {
            //Create
            blobHelper.createBlob(obj.getID(), obj.getData(), sysUserID);
        } else {
            //Update
            blobHelper.storeBlob(obj.getID(), obj.getData());
        }
    }

    @Override
    public InternalImage getImage(long objID) throws ServerArchipelException{
        InternalImage image = new InternalImage();
        // When no blob is found, the returned image is left empty rather than null.
        byte[] buffer = blobHelper.loadInfo(objID);
        if (buffer != null)
            image.setImage(buffer);
        return image;
    }

}
