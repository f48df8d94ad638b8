/*
 * Hosts the data-entry tree panels of a contract product and saves them through the application
 * server. Tree dialogs created here send their Save action back to this component, which validates
 * and then either updates or creates records. Mode 2 means modify and sends changed panels as one
 * batch with the contract product ID. Any other mode creates each changed panel object on its own.
 * After a batch update, the returned objects' timestamps and system user IDs are copied onto the
 * panels whose current object has the same class, and those panels' changed flags are cleared.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProductValidationException;
import obvatia.forms.AbsTreePanelComponent;
import obvatia.forms.IABSTreeDialog;
import obvatia.forms.TreeDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.JAbsTreeDialogPresentationObject;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AbsTreePanelComponentForContractProduct extends AbsTreePanelComponent {

	/**
	 * Copy of the mode last passed to setMode, so the no-argument actionSaveAndValidate can reuse
	 * it; 2 chooses update, any other value chooses add.
	 */
	private int mode = 0;
	/**
	 * Sent with the batch update; it stays -1 until setContractProductID is called.
	 */
	private long contractProductID = -1;

	public AbsTreePanelComponentForContractProduct(IABSTreeDialog parentContainer, AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		super(parentContainer, dialogType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.forms.AbsTreePanelComponent#setMode(int)
	 */
	@Override
	public void setMode(int dialogMode) {
		this.mode = dialogMode;
		super.setMode(dialogMode);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Uses the mode last stored by setMode, not one supplied by a dialog.
	 */
	public boolean actionSaveAndValidate() throws Exception {
		return this.actionSaveAndValidate(null, this.mode);
	}

	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> boolean actionSaveAndValidate(T persistentObject, int mode) throws Exception {
		// If a child dialog refuses to close, this returns false before validation and nothing is
		// saved.
		if (!canCloseChildDialogs())
			return false;

		if (this.actionValidate()) { // Daca  s-a validat
			if (mode == 2) // pentru modificare
				this.actionStore(persistentObject); // salveaza
			else
				// pentru adaugare
				this.actionAdd(); // adauga
			return true;
		} else
			// daca validare a dat false
			return false;
	}

	@SuppressWarnings("unchecked")
	private <T extends PersistentObject> void actionStore(T po) throws Exception {
		// push local changes
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) 
			((JAbsPresentationObjectForCompliency) d.getPresentationObject()).synchronizeWithOtherComponents();		

		ArrayList<PersistentObject> savingPersistentObjects = new ArrayList<PersistentObject>();		
		// Only panels that are both changed and in mode 2 are collected; if there are none, no
		// server call is made and the loop below has nothing to apply.
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) 
			if (d.getPresentationObject().isSomethingChanged() && d.getPresentationObject().getMode() == 2) 
				savingPersistentObjects.add(d.getPresentationObject().getCurrentObject());		

		ArrayList<T> updatedPersistentObjects = new ArrayList<T>();

		if (savingPersistentObjects.size() > 0)
			updatedPersistentObjects = (ArrayList<T>) (ArrayList<?>) ProxyAppServer.getInstance().getContractMgr().genericSaveContractProduct(savingPersistentObjects, contractProductID);

		// pentru toate detaliile atasate actualizez locking_token si flagul modify in resume daca s-a modificat
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			for (T obj : updatedPersistentObjects) {
				PersistentObject currentObjectForPresObject = d.getPresentationObject().getCurrentObject();
				// Matching is by runtime class name, so a returned object updates every panel
				// whose current object has the same class, e.g. one returned ContractProduct
				// refreshes all ContractProduct panels.
				if (obj.getClass().getName().equals(currentObjectForPresObject.getClass().getName())) {
					currentObjectForPresObject.setTimestamp(obj.getTimestamp());
					currentObjectForPresObject.setSystemUserID(obj.getSystemUserID());
					d.getPresentationObject().setSomethingChanged(false);
				}
			}
		}

	}

	private void actionAdd() throws Exception {
		// Only changed panels in mode 1 are created, one server call each, and the generated ID is
		// written back onto the panel's object; changed panels in other modes are skipped here.
		long id = -1;
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList)
			if (d != null && d.getPresentationObject().isSomethingChanged()
					&& d.getPresentationObject().getMode() == 1) {
				id = ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(d.getPresentationObject().getCurrentObject());
				d.getPresentationObject().getCurrentObject().setID(id);
			}
	}

	public void setContractProductID(long id) {
		contractProductID = id;
	}
	
	@Override
	protected <T extends PersistentObject> TreeDialog<T> createTreeDialog(JAbsTreeDialogPresentationObject<T> d) {
	    // Each tree dialog's Save runs this component's actionSaveAndValidate with the dialog's
	    // own object and mode, not the component's stored mode.
	    return new TreeDialogTreePanel<T>(getParentContainer().getAccessLevel(),d.getDialogName()) {

            @Override
            protected JABSPresentationObjectGeneric<T> createPresentationObject() {
                return d.getDialog();
            }
            
            @Override
            public boolean actionSave() {

                if (!absPresentationObject.canCloseChildDialogs()) 
                    return false;
                
                try {
                    AbsTreePanelComponentForContractProduct.this.actionSaveAndValidate(absPresentationObject.getCurrentObject(), absPresentationObject.getMode());
                } catch (ContractProductValidationException e) {
                    // Validation failures show the server message below a localized heading; other
                    // exceptions go to ExceptionHandler; both return false and leave the mode
                    // unchanged.
                    JOptionPane.showMessageDialog(this, res.getString("msgValidation").concat("\n - ").concat(e.getMessage()),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e, e.getMessage(), getParentFrame());
                    return false;
                }

                // After a save the dialog switches to modify mode and reloads, except a
                // JContractProductGeneral that was in add mode (1), which keeps its mode.
                if (!(1 == super.getMode() && absPresentationObject instanceof JContractProductGeneral))
                {
                    absPresentationObject.setMode(2);
                    super.setMode(2);
                    populate();
                }

                // Passes the component's overall changed state up to the parent container.
                AbsTreePanelComponentForContractProduct.this.getParentContainer()
                        .setSomethingChanged(AbsTreePanelComponentForContractProduct.this.isSomethingChanged());
                return true;
            }
        } ;

	}

}
