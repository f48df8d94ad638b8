/*
 * Data-entry panel for plant cost price definitions that hands most actions to
 * `PlantCostPriceDefinitionFormPresentationObject`. Saving runs in a fixed order: `prepare4Save`,
 * then `updateCostSettingPerPlant`, then the presentation's `save`, and finally the superclass
 * save. After each load the presentation object is set to access level 1 and the Modify button is
 * enabled.
 */
package obvatia.forms.plant;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class PlantCostPriceDefinitionForm extends JDataEntryPanel {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");
    private PlantCostPriceDefinitionFormPresentationObject presentation;
        
    public PlantCostPriceDefinitionForm(Frame f){
        // Access type 0 is used when none is given.
        this(0,f);
    }
    
    public PlantCostPriceDefinitionForm(int accessType, Frame f) {
        super(accessType,f,"",2);               
        setTitle(res.getString("Title"));
    }

    @Override
    protected void actionEnterPressed() { }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        // Kept in a field so that key-field, cancel and save actions can reach it. It is null
        // until the superclass calls this factory.
        presentation = new PlantCostPriceDefinitionFormPresentationObject();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    @Override
    public void firstKeyFieldGetFocus() {
        presentation.firstKeyFieldGetFocus();
    }

    @Override
    public void enableKeyFields() {
        presentation.enableKeyFields();
    }
    
    @Override
    public void firstModifiableFieldGetFocus() { }
    
    @Override
    public void clearAllFields(){             
        super.clearAllFields();        
    }
    
    @Override
    public void actionModify() {
        super.actionModify();    
        
        // At any access level other than 1, the plant selection is locked while modifying.
        if (getAccessLevel() != 1){
            presentation.disablePlant();
        }
    }
    
    @Override
    public void actionCancel(){
        
        presentation.cancel();
        
        super.actionCancel();
    }
    
    @Override
    public boolean actionSave(){
        
        // If preparation fails, nothing is saved and the superclass save is skipped.
        if (!presentation.prepare4Save()){
            return false;
        }        
        
        presentation.updateCostSettingPerPlant();
        
        // Cost settings per plant are updated before the presentation saves, and the superclass
        // save runs last.
        presentation.save();
        
        return super.actionSave();
    }
    
    @Override
    public void actionAfterLoad(){
        super.actionAfterLoad();
        // Access level 1 is applied after every load, and Modify is enabled at the same time.
        absPresentationObject.setAccessLevel(1);
        btnModify.setEnabled(true);
    }
        
}
