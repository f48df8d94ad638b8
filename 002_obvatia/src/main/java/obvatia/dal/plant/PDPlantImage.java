/*
 * Serves plant images by passing getImage on to the plant delegate held in pdPlant. The generic
 * create, store, loadInfo and getCollection entry points throw UnsupportedOperationException, so
 * images are reached only through getImage.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantImage: the image of a plant, as the plant delegate keeps it.
 */
@Repository
public class PDPlantImage extends PersistenceDelegate<PersistentObject> implements IPDPlantImage {

	private IPDPlant pdPlant;

	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		// Neither reads a table itself nor keeps a copy; each call goes to the plant delegate.
		return pdPlant.getImage(id);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantImage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantImage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPlantImage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantImage reads and writes with its own queries");
	}
}
