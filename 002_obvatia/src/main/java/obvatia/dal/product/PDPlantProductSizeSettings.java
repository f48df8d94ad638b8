/*
 * Reads the per-plant packing settings of one product size from PLANTPRODUCTSIZESETTINGS into a
 * PlantProductSizeSettings, whose plant, product and size are objects that carry only the IDs
 * passed in. getUnique is the only working entry point. The generic methods of PersistenceDelegate
 * (create, store, loadInfo, getCollection) each throw UnsupportedOperationException, so a caller
 * that goes through the base class's generic flow fails at once.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The settings of a size of a product in a plant (PLANTPRODUCTSIZESETTINGS).
 */
@Repository
public class PDPlantProductSizeSettings extends PersistenceDelegate<PersistentObject> implements IPDPlantProductSizeSettings {

	/** the settings of the product size in the plant, or null when the plant has none */
	@Override
	public PlantProductSizeSettings getUnique(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PACKINGAMOUNT, MAXCARTQTY from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ?"
					+ " and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
			stmt.setLong(1, plantID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			rs = stmt.executeQuery();
			// Only the first matching row is read; if several rows matched plant, product and
			// size, the others would be ignored.
			if (!rs.next())
				return null;
			PlantProductSizeSettings settings = new PlantProductSizeSettings();
			// getInt gives 0 for a SQL NULL, so wasNull is what tells an unset packing amount
			// (null) from a stored 0. MAXCARTQTY has no such check and reads NULL as 0.
			int packingAmount = rs.getInt(1);
			settings.setPackingAmount(rs.wasNull() ? null : Integer.valueOf(packingAmount));
			settings.setMaxCartQty(rs.getInt(2));
			// Plant, size and product are built from the parameters with only their IDs set;
			// nothing else of them is loaded here.
			settings.setPlant(new Plant(plantID));
			ProductSize productSize = new ProductSize(sizeDefinitionID);
			productSize.setProduct(new Product(productID));
			settings.setProductSize(productSize);
			return settings;
		} catch (Exception ex) {
			// Every failure, SQL or other, goes to the server exception handler; when handle
			// returns, the caller gets null, the same as for a missing row.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			// Result set and statement are closed on every path, including the early return for a
			// missing row.
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantProductSizeSettings reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantProductSizeSettings reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPlantProductSizeSettings reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProductSizeSettings reads and writes with its own queries");
	}
}
