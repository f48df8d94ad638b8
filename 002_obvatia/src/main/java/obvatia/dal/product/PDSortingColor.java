package obvatia.dal.product;

import obvatia.bl.product.SortingColor;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SortingColor.
 */
@Repository
public class PDSortingColor extends PersistenceDelegate<SortingColor> implements IPDSortingColor {


	@Override
	public ArrayList<SortingColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, SortingColor obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSortingColor reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, SortingColor obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSortingColor reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortingColor obj) throws Exception {
		throw new UnsupportedOperationException("PDSortingColor reads and writes with its own queries");
	}
}
