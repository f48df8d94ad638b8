/*
 * Shows the contracts of the master agreement held by the parent presentation object in a
 * six-column grid, and opens them in an inner edit dialog. Rows come from the parent's
 * getContracts, through getCollection and actionRefreshGrid. readOnlyMode is the shared rule,
 * checking status codes and the current user's group. That rule drives the toolbar in
 * refreshButtons, the choice between a normal or read-only dialog in openDialog, and the access
 * level and mode the dialog sets for each record. Because the panel listens to its own table's
 * selection, the buttons are re-evaluated on every selection change.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.MasterAgreement;
import obvatia.models.customer.ContractMasterAgreementTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * MasterAgreement's contracts - grid panel
 *
 */

public class ContractMasterAgreementTable extends JABSTablePanel implements ListSelectionListener {

    private static final long serialVersionUID = 1L;

    private ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");
    protected JCheckBox cbOnlyShowActive;

	/**
	 * Takes its access level and parent from the given presentation object. With
	 * setDelFromDatabase(false), removing a row is not left to the default database delete.
	 */
	public ContractMasterAgreementTable(JABSPresentationObject parentPresentationObject) {
		super(false, 103);
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		setDelFromDatabase(false);
		// Registers this panel as the selection listener, so valueChanged calls refreshButtons
		// whenever the selected row changes.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
    public Collection<Contract> getCollection(SelectionCriteria sc) throws Exception {
        MasterAgreement ma = (MasterAgreement) getParentObject();
        if (ma == null) return null;
        return ma.getContracts();
    }

    @Override
    public void deleteRecord(long id) throws Exception {
       ProxyAppServer.getInstance().getContractMgr().genericDelete(id, MasterAgreement.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        ContractDialog dlg = new ContractDialog(getAccessLevel(),tableModel);
        return dlg;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractMasterAgreementTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Six columns bound to model indices 0 to 5, with preferred widths in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 50));
        tcm.addColumn(new TableColumn(4, 50));
        tcm.addColumn(new TableColumn(5, 100));
        return tcm;
    }

    public void populate(ArrayList<Contract> data){
        ContractMasterAgreementTableModel model =
                (ContractMasterAgreementTableModel) tableModel ;
        model.populate(data);
    }


    @Override
    public void actionRefreshGrid(){
        try {
            ContractMasterAgreementTableModel model =
                    (ContractMasterAgreementTableModel) tableModel ;
            
            ArrayList<Contract> data = 
                    (ArrayList)getCollection(null);
            model.removeAllRows();
            model.populate(data);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
    }

    protected SelectionCriteria getSelectionCriteria(SelectionCriteria sc) {
        if (sc == null) sc = new SelectionCriteria();
        return sc;
    }

	@Override
	public void refreshToolbar() {
		// Calls refreshButtons after the standard refresh so the contract-specific read-only and
		// delete state overrides whatever the superclass set.
		super.refreshToolbar();
		refreshButtons();
	}

	@Override
	protected void openDialog(int mode) throws Exception {
		// In mode 2 the selected view row is converted to a model row, which keeps sorting from
		// picking the wrong contract; a read-only contract is then opened through
		// openDialogReadOnly(false, 3).
		if (mode == 2) {
			Contract contract = (Contract) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
	
			if (readOnlyMode(contract)) {
				super.openDialogReadOnly(false,3);
			} else {
				super.openDialog(mode);

			}
		} else {
			super.openDialog(mode);
		}
	}

	/**
	 * Returns true for a null contract, a status code of "40" or "50", or a user group that
	 * differs from the logged-in user's group. For example, status "10" with the same group, or
	 * with no group at all, gives false.
	 */
	private boolean readOnlyMode(Contract contract) {
		if ((contract == null)
				|| ((contract.getStatus() != null) && ("40".equals(contract.getStatus().getCode())))
				|| ((contract.getStatus() != null) && ("50".equals(contract.getStatus().getCode())))
				|| ((contract.getUserGroup() != null) && (contract.getUserGroup()
						.getID() != ProxyAppServer.getInstance()
						.getSysUserProfile().getUserGroup().getID()))) {
			return true;
		}
		return false;
	}

	public void refreshButtons() {
		// Returns early when there is no parent presentation object, leaving the buttons as they
		// are.
		if (getParentPresentationObject() == null) {
			return ;
		}
		Contract contract = ((Contract) tableModel.getObjectAt(table
				.convertViewRowToModelRow(table.getSelectedRow())));
		if (readOnlyMode(contract)) {
			adjustToolbarButtons(true);
		} else {
			adjustToolbarButtons(false);
		}
		
		// Delete is stricter than editing: it needs a contract with no status or status "10", and
		// no group or the user's own group. For example, status "20" in the same group is editable
		// but cannot be deleted.
		if ((contract != null)
				&& ((contract.getStatus() == null) || "10".equals(contract.getStatus().getCode()))
				&& ((contract.getUserGroup() == null) || (contract.getUserGroup()
						.getID() == ProxyAppServer.getInstance().getSysUserProfile()
						.getUserGroup().getID()))) {
			btnDelete.setEnabled(true);
			return ;
		} 
		btnDelete.setEnabled(false);
	}
	
	@Override
	protected void createAddToolPanel() {
	    addToolPanel = new JPanel();

	    // Reloads the bundle here rather than relying on the field initializer, which may not have
	    // run yet if this method is invoked during superclass construction.
	    res = ABSResourceBundle.getBundle("MasterAgreement_Res");
	    cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
	    // A user click fires both this action listener and the item listener below, so both
	    // populate paths run.
	    cbOnlyShowActive.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e) {
	            SelectionCriteria sc = getCurrentSelectionCriteria();
	            populate(sc);
	        }
	    });

	    // Keeps the model's show-only-active flag in step with the checkbox before repopulating.
	    // This requires tableModel to be an ABSPOActiveChildTableModel.
	    cbOnlyShowActive.addItemListener(new ItemListener() {

	        public void itemStateChanged(ItemEvent ie) {
	            ((ABSPOActiveChildTableModel) tableModel)
	                                .setShowOnlyActive(cbOnlyShowActive.isSelected());
	            populate();
	        }
	    });

	    // The box already starts unselected, so this fires no item event; the explicit
	    // setShowOnlyActive call below is what initialises the model's flag.
	    cbOnlyShowActive.setSelected(false);
	    ((ABSPOActiveChildTableModel) tableModel)
	                    .setShowOnlyActive(cbOnlyShowActive.isSelected());

	    addToolPanel.add(cbOnlyShowActive);

	}

	/**
     * Dialog for Contract editing
     */
    public class ContractDialog extends JDataEntryDialog{
        private static final long serialVersionUID = 1L;
        /**
         * Uses the contract bundle, hiding the outer panel's master agreement bundle inside the
         * dialog.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public ContractDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleContract"));
        }

        protected JABSPresentationObject createPresentationObject() {
            JContract presentation = new JContract(this);
            return presentation;
        }


		@Override
		protected void updatePresentationObject(int modelIndex) throws Exception {
			super.updatePresentationObject(modelIndex);
			Contract contract = (Contract) tableModel.getObjectAt(modelIndex);

			if ((ContractMasterAgreementTable.this.getParentPresentationObject() != null)
					&& (ContractMasterAgreementTable.this.getParentPresentationObject().getMode() != 3)) {

				if (readOnlyMode(contract)) {
					setAccessLevel(1);
					setMode(3);
				} else {
					setAccessLevel(0);
					setMode(2);
				}
			} else {
				setAccessLevel(1);
				setMode(3);
			}
			setMode(getMode());
		}
		
		@Override
        public boolean actionSave() {
		    
            // On a successful save the parent presentation object is marked as changed, which lets
            // it know a child contract was modified.
            boolean saveOk = super.actionSave();
            if (saveOk && (tablePanel.getParentPresentationObjectGeneric() != null)) {
                tablePanel.getParentPresentationObjectGeneric().setSomethingChanged(true);
            }
           return saveOk;
        }

       @Override
    	protected boolean canChangeRecord() {
    		boolean canChange = super.canChangeRecord() ;        
    		return canChange;
    	}
    }

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
}
