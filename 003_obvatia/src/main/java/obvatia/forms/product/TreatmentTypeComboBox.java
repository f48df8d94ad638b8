/*
 * Swing combo box of treatment types whose items live in a TreatmentTypeComboModel held in
 * cmbModel. Each refresh method fetches a list from the application server and replaces the
 * model's data array. Instances come only from the static factories, because the constructor is
 * private. The refresh variants differ in the SelectionCriteria they build, except
 * refreshForSterilizer, which asks the ORS manager for the types linked to one sterilizer. Server
 * errors go to ExceptionHandler rather than to the caller.
 */
package obvatia.forms.product;

import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.models.product.TreatmentTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class TreatmentTypeComboBox extends JABSComboBox {
    /**
     * Kept alongside the superclass's model so the refresh methods can replace its data array
     * directly.
     */
    private TreatmentTypeComboModel cmbModel;
    private TreatmentTypeComboBox(TreatmentTypeComboModel tm) {
        super(tm);
        cmbModel = tm;
    }

    public static TreatmentTypeComboBox createComboBox() {
        TreatmentTypeComboModel tm = new TreatmentTypeComboModel();
        return new TreatmentTypeComboBox(tm);
    }
    
    public static TreatmentTypeComboBox createComboBox(SelectionCriteria sc) {
        if(sc == null) sc = null;

        Collection qtt = null;

        try {
            // This fetch runs once, when the box is built; later reloads go through the refresh
            // methods.
            qtt = ProxyAppServer.getInstance().getProductMgr().getAllTreatmentTypesForCombo(sc);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
        TreatmentTypeComboModel atm = new TreatmentTypeComboModel();
        atm.setDataArray((ArrayList) qtt);
        return new TreatmentTypeComboBox(atm);
    }

    @Override
    protected void backgroundColorForTextEditor() {
    //it's empty on purpose since it gives prefered background color itself
    //could be overriden if necessary
    }

    public void refresh(SelectionCriteria sc) {
        Collection qtt = null;

        try {
            qtt = ProxyAppServer.getInstance().getProductMgr().getAllTreatmentTypesForCombo(sc);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // The model is updated in the finally block, so this runs on both paths, including
            // after the return in the catch block.
            cmbModel.setDataArray((ArrayList) qtt);
        }
    }

    public void refreshAllActive() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("active", 1, "Y", 9);
        this.refresh(sc);
    }

    public void refreshAllActiveTreatmentTypes()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("active", 1, "Y", 9);
        // This is the active filter plus a condition on treatmenttypetype equal to 1. The second
        // argument is 2 here but 1 in refreshAllSterilizationProcesses.
        sc.addCondition("treatmenttypetype", 2, Integer.valueOf(1), 9);
        this.refresh(sc);
    }

       public void refreshAllSterilizationProcesses()
    {
        SelectionCriteria sc = new SelectionCriteria();
        // No condition on active is added here, unlike the two methods above.
        sc.addCondition("treatmenttypetype", 1, Integer.valueOf(1), 9);
        this.refresh(sc);
    }

    public void setSelectedItemWithBGCOlor(Object anObject) {
        super.setSelectedItem(anObject);
        // The editor background follows the item's hex colour string, converted by ABSUtil. Items
        // that are not TreatmentType, or that have no colour, fall back to bgColor.
        if(anObject instanceof TreatmentType && ((TreatmentType) anObject).getColor() != null) {
            comboBoxEditor.txtEditor.setBackground(ABSUtil.getColorFromHexaValue(((TreatmentType) anObject).getColor()));
        } else {
            comboBoxEditor.txtEditor.setBackground(bgColor);
        }
    }

    public void refreshForSterilizer(Sterilizer sterilizer) {
        List<TreatmentType> qtt = null;
        try {
            qtt = ProxyAppServer.getInstance().getOrsMgr().getTreatmentTypesForSterilizer(sterilizer);
            // The List is copied into a new ArrayList for the model. Because this line is inside
            // the try, a failed fetch leaves the previous items in place.
            cmbModel.setDataArray(qtt.stream().collect(Collectors.toCollection(ArrayList::new)));
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

}
