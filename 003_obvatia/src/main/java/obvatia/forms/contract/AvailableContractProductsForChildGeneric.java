/*
 * Serves as the base dialog for choosing the contract products of a child object such as a brand.
 * The constructor stores the child's ID, the contract ID and its current product list, sets the
 * size and title, then calls initialSettings and refreshArrowToolbar. The selected side gets
 * makeCopy results of entries not flagged 'D'. The available side gets the subclass's
 * getAvailableList plus makeCopy results of the flagged entries. The deselect check allows
 * everything unless a subclass overrides it.
 */
package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProduct;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * To implement this class you must provide a class that implements {@link IPOChild} and {@link ContractProduct}
 * and call its constructor in the aboved mentioned class
 * The methods {@linkplain AvailableContractProductsForChildGeneric#getAvailableList getAvailableList} and 
 * {@linkplain AvailableContractProductsForChildGeneric#getDlgTitle getDlgTitle} have to be implemented
 *
 * @param <U> the contract product type shown in the lists
 */
public abstract class AvailableContractProductsForChildGeneric<U extends ContractProduct & IPOChild> extends JABSAvailableOptions {
	
	/**
	 * The child owner's ID, for subclasses' getAvailableList calls.
	 */
	protected long id;
	protected long contractID;
	/**
	 * The caller's list, held by reference and only read here.
	 */
	protected ArrayList<U> selected;
	
	public AvailableContractProductsForChildGeneric(
			int accessLevel, JABSTablePanel tablePanel, long id, long contractID, ArrayList<U> list) {
		
		super(accessLevel,tablePanel);
		setSize(new Dimension(910, 300));
		this.id = id;
		this.contractID = contractID;
		selected = list;
		// getDlgTitle runs inside this constructor, before any subclass field initializer, so
		// overrides must not rely on subclass fields being set.
		setTitleForm(getDlgTitle());
		initialSettings();
		refreshArrowToolbar();
	}

	protected abstract String getDlgTitle();
	
	@Override
	protected IABSTableModel initTableModel() {
		return new CopyContractProductsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel(){

		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns appear in the order 4, 0, 1, 2, 3, with model column 0 the widest at 125.
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(0, 125));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		return tcm;
	}

	@Override
	public void fillHeaderPanelControls() {
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}
	
	@Override
	public ArrayList getCollectionSelected() {
		
		// A null list is passed on as null; otherwise entries flagged 'D' are left out.
		if(selected!=null)
			return new ArrayList(selected.stream().
					filter(cp -> ((IPOChild) cp).getDbFlag() != 'D').
					map(cp -> (ContractProduct) cp.makeCopy()).
					collect(Collectors.toList()));
					
		else
			return selected;
	}
	
	@Override
	public ArrayList getInitialCollectionAvailable() {
		
		ArrayList<U> availableList = null;
		
		try {
			
			availableList = getAvailableList();
			
			// Flagged entries move to the available side so they can be chosen again.
			if(availableList !=null && selected!=null)
				availableList.addAll(selected.stream().
						filter(cp -> ((IPOChild) cp).getDbFlag() == 'D').
						map(cp -> (U) cp.makeCopy()).
						collect(Collectors.toList()));
			
		} catch (Exception e) {
			// Any exception is handled here; the list is null if getAvailableList threw, or lacks
			// the flagged entries if the addition failed.
			ExceptionHandler.handle(e);
		}
		return availableList;
	}
	
	protected abstract ArrayList<U> getAvailableList() throws Exception;
	
	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
	}
	
	@Override
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		// no checks needed before deselecting
		return true;
	}
}
