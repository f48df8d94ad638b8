/*
 * Base dual-list dialog for picking the contract customers attached to a child object of a
 * contract. It is built from the child's id, the contract ID and the child's current selected
 * list. Records flagged 'D' are shown on the available side. getCollectionSelected returns copies
 * of the unflagged ones, and getInitialCollectionAvailable appends copies of the flagged ones to
 * the list from getAvailableList. Subclasses supply the title and the server list, and may veto a
 * selection through isOkToSelect.
 */
package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.ContractCustomersTableModel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class AvailableContractCustomersForChildGeneric<U extends ContractCustomer & IPOChild> extends JABSAvailableOptions {

	/**
	 * Child object's ID and its contract's ID, passed on to getAvailableList in subclasses.
	 */
	protected long id, contractID;

	ArrayList<U> selected;

	public AvailableContractCustomersForChildGeneric(int accessLevel, JABSTablePanel tablePanel, long id, long contractID, ArrayList<U> selected) {
		super(accessLevel, tablePanel);
		
		// getDlgTitle is called here, before subclass field initializers run, so subclass
		// implementations must not depend on their own fields being set.
		this.setTitleForm(getDlgTitle());
		this.setSize(new Dimension(900, 300));
		this.id = id;
		this.contractID = contractID;

		this.selected = selected;
		this.initialSettings();
		this.refreshArrowToolbar();
	}

	abstract protected String getDlgTitle();



	/* (non-Javadoc)
	 * @see obvatia.swing.JABSAvailableOptions#initTableModel()
	 */
	protected IABSTableModel initTableModel() {
		return new ContractCustomersTableModel();
	}


	/* (non-Javadoc)
	 * @see obvatia.swing.JABSAvailableOptions#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Shows model columns 0 to 3 and 6; model columns 4 and 5 are not displayed.
		tcm.addColumn(new TableColumn(0,130));
		tcm.addColumn(new TableColumn(1,130));
		tcm.addColumn(new TableColumn(2,80));
		tcm.addColumn(new TableColumn(3,80));
		tcm.addColumn(new TableColumn(6,180));
		return tcm;
	}

	/*
	 * (non-Javadoc)
	 * @see obvatia.swing.JABSAvailableOptions#fillHeaderPanelControls()
	 */
	@Override
	public void fillHeaderPanelControls() {
		// nu exista control in zona de header
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList getCollectionSelected() {

		// Returns makeCopy copies of the records not flagged 'D'; e.g. selected [A flagged 'D', B]
		// gives [copy of B]. A null list is returned as null.
		if(selected != null) {
			//intoarce toti cu exceptia celor sters anterior
			return new ArrayList<ContractCustomer>( 
					selected.stream() 
							.filter(cc-> (cc.getDbFlag() != 'D') )
							.map(cc-> (ContractCustomer)cc.makeCopy() )
							.collect(Collectors.toList() ));
		}else
			return this.selected;
	}


	//intoarce toti actualii
	@SuppressWarnings("unchecked")
	public ArrayList<U> getInitialCollectionAvailable() {

		ArrayList<U> availableList = null;
		
		try {
			
			availableList = getAvailableList();
			
			// The flagged records are appended only when both lists exist; a null server list, or
			// an exception (reported first), makes this return null.
			if(availableList!=null && selected !=null) {
				//adaug alionii care au fost stersi si sunt afisati in available
				availableList.addAll((Collection<? extends U>) 
									selected.stream() 
										.filter(cc-> (cc.getDbFlag() == 'D') )
										.map(cc-> (ContractCustomer)cc.makeCopy() )
										.collect(Collectors.toList() ));
			}
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		return availableList;
	}

	

	protected abstract  ArrayList<U> getAvailableList() throws Exception;


	@Override
	protected void createHeaderPanel() {
		// nu creem panel header
		headerPanel = new JPanel();
	}

	
	@Override
	protected boolean isOkToSelect(PersistentObject obj) {
		return true;
	}


}
