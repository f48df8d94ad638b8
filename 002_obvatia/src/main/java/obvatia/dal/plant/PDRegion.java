package obvatia.dal.plant;

import obvatia.bl.plant.Region;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDSimpleTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the regions (REGION), with their descriptions per language in REGION_DESC.
 */
@Repository
public class PDRegion extends PDSimpleTable<Region> implements IPDRegion {

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDRegion(DescriptionObjectPDHelper pdDescriptionObject) {
		super("REGION", "REGION_ID,CODE,SYSTEMUSER_ID,TIMESTAMP", "CODE", Region::new);
		this.pdDescr = pdDescriptionObject;
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("REGION_DESC");
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, Region o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, Region o, int idx) throws SQLException {
		o.setCode(rs.getString(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, Region o, long sysUserID) throws Exception {
		long id = super.create(stmt, o, sysUserID);
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Region o, long sysUserID) throws Exception {
		super.store(stmt, o, sysUserID);
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Region o) throws Exception {
		super.loadInfo(stmt, o);
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
	}

	/** the regions that the criteria select, by code, with their descriptions */
	@Override
	public ArrayList<Region> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Region> regions = super.getCollection(sc);
		try {
			for (Region o : regions)
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return regions;
	}
}
