/*
 * Data entry panel for non-unique stock corrections that hosts a JStockCorrectionNonUnique and
 * leaves most data entry hooks empty. It exposes no persistent or parent object, so the base panel
 * has nothing to load or save through them. Key focus goes to the stockroom combo once the
 * presentation exists.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class StockCorrectionNonUniqueForm extends JDataEntryPanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionNonUnique_Res");
    private JStockCorrectionNonUnique presentation;
    
    public StockCorrectionNonUniqueForm(Frame f) {
        this(0, f);
    }

    public StockCorrectionNonUniqueForm(int accessType, Frame f) {
        super(accessType, f, "", false);
    }
      
    @Override
    public void firstModifiableFieldGetFocus() {      
    }

    @Override
    public PersistentObject getParentObject() {
        return null;
    }

    @Override
    public void firstKeyFieldGetFocus() {
        // Both checks avoid a NullPointerException when focus is requested before
        // createPresentationObject has run or before the combo exists.
        if (presentation!=null && presentation.cmbStockroom != null) {
            presentation.cmbStockroom.grabFocus();
        }
    }

    @Override
    public void actionEnterPressed() {
          
    }

    @Override
    public void enableKeyFields() {
        
    }
    
    @Override
    public void enableAllFields() {
       super.enableAllFields();
    }
    

    @Override
    protected JABSPresentationObject createPresentationObject() {
         // Kept so firstKeyFieldGetFocus can reach the combo.
         presentation = new JStockCorrectionNonUnique();
         return presentation;
    }

    @Override
    protected PersistentObject getPersistentObject() {
        return null;
    }

    @Override
    public void actionModify() {
    }

   
}
