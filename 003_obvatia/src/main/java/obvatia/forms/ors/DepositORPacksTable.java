/*
 * Lists deposit packs from the ORS manager, filtered by the conditions held in the parent
 * JDepositORPacks merged into the criteria passed in. Selection is single-row, and the modify
 * button is renamed Details, opening a DepositORPackDetailsDialog over this table model.
 * displayCounter is called inside getCollection and again after each populate.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTODepositORPacks;
import obvatia.models.ors.DepositORPacksTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DepositORPacksTable extends JABSTablePanel implements ListSelectionListener {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");
	/**
	 * Replaced on each getCollection call from the parent's getConditions, so it always reflects
	 * the parent's filter at fetch time.
	 */
	private SelectionCriteria searchCriteria;
	
	public DepositORPacksTable(JABSPresentationObject parentDataEntryForm, String title) {
		super(false, 98, false, true, false);
		setTitle(title);
		setAccessLevel(1);
		setParentPresentationObject(parentDataEntryForm);
		
		// Single selection matches the Details action, which works on one pack at a time.
		getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The details dialog always uses access level 1 and shares this panel's table model to
		// look up the selected record.
		return new DepositORPackDetailsDialog(1, tableModel);
	}
	
	protected IABSTableModel initTableModel() {
		return new DepositORPacksTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 100));

		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 50));
		
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(8, 100));
    
		return tcm;
	}
	
	public void populate(SelectionCriteria sc) {
		super.populate(sc);
		displayCounter();
	}
	
	/**
	 * Retrieve a collection of objects for the table.
	 *
	 * @param sc SelectionCriteria
	 * @return Collection
	 * @throws Exception
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		ArrayList<DTODepositORPacks> list = null;
		
		// The parent must be a JDepositORPacks, otherwise this cast throws ClassCastException.
		searchCriteria = ((JDepositORPacks) getParentPresentationObject()).getConditions();
		
		if ( sc == null )
			sc = new SelectionCriteria();
		
		// The parent's conditions are appended to the criteria object passed in, so the caller's
		// criteria are extended: one caller condition plus two from the parent gives three.
		Iterator it = searchCriteria.getConditions().iterator();
		
		while (it.hasNext())
			sc.addCondition((SelectionCriteria.ConditionObject)it.next());
		
		// If the server call fails, the error goes to ExceptionHandler and null is returned.
		try {
			list = ProxyAppServer.getInstance().getOrsMgr().getDepositORPacks(sc);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		displayCounter();
		return list;
	}
    
    /**
     * Empty, so no deletion happens from this table.
     */
    public void deleteRecord (long id) throws Exception{
    }
    
    protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		
		if (res == null){
			res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		}
		
		//---- Change modify button to be called "details"
		//----- change name and icon
    	btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setText(res.getString("btnDetails"));
		btnModify.setToolTipText(res.getString("btnDetails"));   
		
		if (ABSSettings.isShowToolbarText())
			btnModify.setABSText();                   
	}
    
    public int getAccessLevel() {
        return 1;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent event) {
        // There is no check on the selection count here, because single selection mode allows at
        // most one row.
        btnModify.setEnabled(true);//---- if one item is selected, it has been found - otherwise no selection possible
    }
}
