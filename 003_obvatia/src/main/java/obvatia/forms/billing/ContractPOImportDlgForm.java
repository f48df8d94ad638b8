/*
 * Data-entry panel that hosts a contract PO import presentation object and switches to modify mode
 * as soon as it is built. The key-field and focus hooks are left empty. enableKeyFields fills the
 * presentation's table instead, so it must only run after createPresentationObject has set that
 * presentation.
 */
package obvatia.forms.billing;

import obvatia.forms.contract.ContractPOImportDlgFormPresentationObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ContractPOImportDlgForm extends JDataEntryPanel{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
    private ContractPOImportDlgFormPresentationObject presentation;

    /**
     * Uses access type 0 when none is given.
     */
    public ContractPOImportDlgForm(Frame f){
        this(0, f);
    }

   public ContractPOImportDlgForm(int accessType, Frame f) {
     super(accessType, f, "", false);
     this.setTitle(res.getString("titleGenerate_Statements"));
     actionModify();
    }

    protected void actionEnterPressed(){ }

    protected JABSPresentationObject createPresentationObject() {
      presentation = new ContractPOImportDlgFormPresentationObject();
      presentation.setParentPresentationObject(this);
      return  presentation;
    }
    public  void firstKeyFieldGetFocus(){ }
    public void enableKeyFields(){
        presentation.populateTable();
    }
    public void firstModifiableFieldGetFocus() { }
}
