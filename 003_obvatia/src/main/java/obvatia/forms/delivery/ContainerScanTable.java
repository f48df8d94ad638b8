/*
 * Shows a read-only list of scans for the container held by the parent presentation object.
 * getCollection copies any criteria it is given, adds a condition on the container's ID and
 * fetches ContainerScan objects from the delivery manager. There is no data entry dialog and
 * deletion does nothing. The print header holds one row with the container's primary ID.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.models.delivery.ContainerScanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table that lists all scans of a container
 */
public class ContainerScanTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");

	/**
	 * Recorded by populate(boolean) just before the reload.
	 */
	boolean calledFromInquiry;
	
	public ContainerScanTable(JABSPresentationObject parentPresentationObject) {
		super(false, 112, true, true, true, false);
		setParentPresentationObject(parentPresentationObject);
		setTitle(res.getString("titleScans"));
	}
	
	public void populate(boolean calledFromInquiry) {
		this.calledFromInquiry = calledFromInquiry;
		populate();
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		/* not used, scans cannot be deleted */
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no parent, or a parent showing no object, null is returned and no query runs.
		if (getParentPresentationObject()==null) return null;
		PersistentObject container = getParentPresentationObject().getObject();
		if (container==null) return null;

		SelectionCriteria sc;
		if (conditions!=null) {
			// The caller's criteria are copied so that adding the container condition leaves them
			// unchanged.
			sc = (SelectionCriteria)conditions.makeCopy();
		} else {
			sc = new SelectionCriteria();
		}
		// Adds a condition on container_ID with the parent object's ID, so only that container's
		// scans are fetched.
		sc.addCondition("container_ID", 1,
				Long.valueOf(container.getID()), 9);
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, ContainerScan.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}


	protected IABSTableModel initTableModel() {
		return new ContainerScanTableModel();
	}
	
	
	public ArrayList getHeaderForPrint() {
		
		// The cast requires the parent's object to be a Container.
		Container container= (Container) getParentPresentationObject().getObject();
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPrimaryID_Text"), container.getPrimaryID()));
		return header;		
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 20, 11, 16, 15, 14 and 21 are shown in that order, with widths of 100,
		// 100, 150, 150, 120 and 100.
		tcm.addColumn(new TableColumn(20, 100));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(16, 150));
		tcm.addColumn(new TableColumn(15, 150));
		tcm.addColumn(new TableColumn(14, 120));
		tcm.addColumn(new TableColumn(21, 100));
		return tcm;
	}
}
