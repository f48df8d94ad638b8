/*
 * Lists delivery containers in a table panel, but only after a caller has supplied extra selection
 * criteria; until then every populate call loads nothing. getCollection merges the table's own
 * conditions with those extra criteria, fetches container DTOs from the delivery manager and
 * converts each one to a container in the current language. The modify button is relabelled with
 * the resource text for viewing, and deleting does nothing. Five model columns are shown, opened
 * through ContainerDialog.
 */
package obvatia.forms.delivery;

import obvatia.dto.delivery.DTOContainer;
import obvatia.models.delivery.ContainerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContainerInqTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
	
	private SelectionCriteria extraSelectionCriteria;
	
	public ContainerInqTable(JABSPresentationObject parentDataEntryForm) {

		super(false, 114, false, true, true, true);
		
		setParentPresentationObject(parentDataEntryForm);
		
		setTitle(res.getString("titleContainer"));
	
		btnModify.setText(res.getString("btnView"));
		btnModify.setABSText();
		
		restoreLastSelectionCriteriaFromDB();
	}
	
	public void setExtraSelectionCriteria(SelectionCriteria extraSelectionCriteria) {
		this.extraSelectionCriteria = extraSelectionCriteria;
	}
	
	/**
	 * Overridden this method so that when no extraSelectionCriteria specified, no table
	 * rows are populated
	 */
	@Override
	public void populate(SelectionCriteria sc) {
		// Until setExtraSelectionCriteria receives a non-null value, every reload does nothing,
		// including the one from actionsAfterShowColumns.
		if (extraSelectionCriteria==null) return;
		super.populate(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// not used, deletion not allowed
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (extraSelectionCriteria!=null) {
			// A null argument is replaced by empty criteria so concatWithSC has an object to work
			// on; the result holds both the caller's and the extra conditions.
			if (conditions==null) conditions = new SelectionCriteria();
			conditions = conditions.concatWithSC(extraSelectionCriteria,true);

			ArrayList<DTOContainer> containerDTOs = ProxyAppServer.getInstance().getDeliveryMgr().getAllDTOContainers(conditions);

            ArrayList containers = new ArrayList();
			for (Iterator<DTOContainer> it = containerDTOs.iterator(); it.hasNext();) {
                Object o = it.next();
                // Elements that are not DTOContainer are passed through unchanged; DTOs are
                // converted using the current language setting.
                if (!(o instanceof DTOContainer)) {
                    containers.add(o);
                } else {
                    DTOContainer dto = (DTOContainer) o;
                    containers.add(DTOContainer.fromDTOToContainer(dto, ABSSettings.getCurrentLanguage()));
                }
            }
			return containers;		
			} else {
			// Without extra criteria no server call is made and null is returned.
			return null;
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContainerDialog(getAccessLevel(),tableModel);
	}


	protected IABSTableModel initTableModel() {
		return new ContainerTableModel();
	}


	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each TableColumn takes a model index and a width, so the view shows model columns 0, 4,
		// 16, 17 and 18 at 75, 100, 100, 150 and 150 pixels.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(16, 100));
		tcm.addColumn(new TableColumn(17, 150));
		tcm.addColumn(new TableColumn(18, 150));
		return tcm;
	}

    @Override
    public void actionsAfterShowColumns() {
        // Passing null makes getCollection start from empty conditions, so only the extra criteria
        // filter the reload.
        populate(null);
    }
}
