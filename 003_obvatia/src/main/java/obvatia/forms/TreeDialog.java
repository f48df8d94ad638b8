/*
 * Base class for data-entry panels in a tree view, each editing the one record that belongs to a
 * parent object. setParentObject stores the parent and calls populate, which loads the record by
 * the parent's ID. If no record exists and the panel is in mode 2, it switches to mode 1 with
 * default values and gives the new record the parent's ID. actionSave saves, then switches to mode
 * 2 and reloads, except for a new JContractProductGeneral record. Subclasses supply the
 * presentation object and updateTreeComponent.
 */
package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.contract.JContractProductGeneral;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;

public abstract class TreeDialog<T extends PersistentObject> extends JDataEntryPanel<T>{
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");
	private PersistentObject parentPO;
	boolean hasSaveButton;
	private boolean hasSpecialEnablementFlag;
	
	public TreeDialog(int accessLevel, String title){
		super(accessLevel, null, title, 2);
		// The save button is relabelled with the "Apply" text from Dialog_Res.
		btnSave.setText(res.getString("btnApply"));
		btnSave.setABSText();
		absPresentationObject.setParentPresentationObject(this);
		panel.setPreferredSize(new Dimension(550,450));
	}
	
	@Override
	public void populate() {
			T po = null;
			try{
				absPresentationObject.clearAllFields();
				if (absPresentationObject.getObject() != null) {
					// In mode 1 the object is filled with default values before it is taken as the
					// current object.
					if (getMode() == 1) {
						absPresentationObject.getObject().fillDefaultValues();
					}
					po = (T) absPresentationObject.getCurrentObject();
				}
				// With a parent set, the record loaded by the parent's ID replaces the current
				// object taken above.
				if (absPresentationObject.getObject() != null && parentPO != null) {
					po = (T) absPresentationObject.load(parentPO.getID(),false); 
				}
			}catch (NoDataFoundException e) {
				// No record for this parent: mode 2 falls back to mode 1 with a fresh default
				// object, so the user creates the record instead of editing it.
				if(getMode() == 2){
					setMode(1);
					absPresentationObject.setMode(1);
					absPresentationObject.setCurrentObject(null);
					absPresentationObject.fillDefaultValues();
					po = (T) absPresentationObject.getObject();
				}
				po.setID(parentPO.getID());
			}
			catch (Exception e) {
				// Other errors are only reported; the current object is then set to whatever po
				// held at that point.
				ExceptionHandler.handle(e);
			}
			absPresentationObject.setCurrentObject(po);
			applyToolbarSettings();
	}
	
	public boolean actionSave(){
		// Saving is refused while any child dialog cannot be closed.
		if (!absPresentationObject.canCloseChildDialogs())
			return false;
		if (saveCurrentRecord()) { 
			// A new JContractProductGeneral record stays in mode 1 and is not reloaded; every
			// other successful save switches both panel and presentation to mode 2 and
			// repopulates.
			if(getMode() == 1 && (absPresentationObject instanceof JContractProductGeneral)){}
			else{
				absPresentationObject.setMode(2);
				setMode(2);
				populate();
			}
			return true;
		}
		else
		 return false;
	}
	
	public void applyToolbarSettings() {
		btnCancel.setVisible(false);
		btnModify.setVisible(false);
		// Clears the changed flag so that loading or saving is not treated as an unsaved edit.
		getPresentationObject().setSomethingChanged(false);
		btnSave.setVisible(hasSaveButton);
	}

	public void setHasSaveButton(boolean hasSaveButton) {
		this.hasSaveButton = hasSaveButton;
	}

	public boolean isHasSaveButton() {
		return hasSaveButton;
	}

	@Override
	protected abstract JABSPresentationObjectGeneric<T> createPresentationObject();

	@Override
	public void enableKeyFields() {
		
	}

	@Override
	public void firstKeyFieldGetFocus() {
		
	}

	@Override
	public void firstModifiableFieldGetFocus() {
		
	}
	
	@Override
	protected void actionEnterPressed() {
		
	}
	
	@Override
	public void setParentObject(PersistentObject parentObject){
		this.parentPO = parentObject;
		// The presentation is linked to this panel again before populate loads the record for the
		// new parent.
		absPresentationObject.setParentPresentationObject(this);
		populate();
	}
	
	protected boolean validatePresentationObject() {
		boolean answer = super.validatePresentationObject();
		return answer;
	}
	
	public abstract void updateTreeComponent();


	@Override
	public PersistentObject getParentObject(){
		return parentPO;
	}

	public boolean isHasSpecialEnablementFlag() {
		return hasSpecialEnablementFlag;
	}

	public void setHasSpecialEnablementFlag(boolean hasSpecialEnablementFlag) {
		this.hasSpecialEnablementFlag = hasSpecialEnablementFlag;
	}
	
	
}
