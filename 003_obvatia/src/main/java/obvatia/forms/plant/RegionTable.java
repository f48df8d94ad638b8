/*
 * Lists Region records fetched through the plant manager, deletes them by id, and opens a nested
 * data entry dialog that shows a JRegion form. The table and its dialog each load their own
 * Region_Res bundle for their titles.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Region;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

public final class RegionTable extends POCodeMLDescriptionTable {

	/**
	 * Field initializers run right after the super call, so this bundle is ready when the
	 * constructor sets the title.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Region_Res");

	public RegionTable(Frame parent) {
		// The empty title given to the superclass is replaced straight after with the one from the
		// bundle.
		super(parent,"");
		setTitle(res.getString("titleRegions"));
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RegionDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, Region.class);
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, Region.class);
	}

	
	private class RegionDialog extends JDataEntryDialog {
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("Region_Res");

		public RegionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleRegion"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JRegion();
		}

	}
}
