/*
 * Shows a combo box of form layouts of one type, loaded from the plant manager, and can pick out
 * the layout flagged as default. Instances come only from createComboBox, which starts with an
 * empty model. A refresh call builds selection criteria, fetches the rows and replaces the model's
 * list. The two default-layout methods scan whatever list the model currently holds.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.models.plant.FormLayoutComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class FormLayoutComboBox extends JABSComboBox
{
    /**
     * Kept beside the superclass reference so the list can be replaced and read back directly.
     */
    private FormLayoutComboModel model;

    private FormLayoutComboBox(FormLayoutComboModel model)
    {
        super(model);
        this.model = model;
    }

    /**
     * The model is built from null, so nothing is listed until refresh or setModelData supplies
     * data.
     */
    public static FormLayoutComboBox createComboBox()
    {
        FormLayoutComboModel formTM = new FormLayoutComboModel(null);
        return new FormLayoutComboBox(formTM);
    }

    /**
     * The same as call refresh(type, false);
     * @param type
     */
    public void refresh(String type)
    {
        refresh(type, false);
    }

    public void refresh(String type, boolean loadOnlyCurrentDescription)
    {
        ArrayList data = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("type", 1, type, 9);

            if (loadOnlyCurrentDescription)  // Need only currently in use form layout descriptions
            {
                sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
            }

            data = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, FormLayout.class);
        }
        catch (Exception ex)
        {
            // After a failure data is still null and is passed to the model, so a failed load
            // replaces the previous list instead of keeping it.
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /**
     * Returns the first layout whose isDefault is true, in list order, or null when the list is
     * null, empty or has no default.
     */
    public FormLayout getDefaultFormLayout()
    {
        ArrayList data = model.getDataArray();
        if (data == null || data.size() == 0)
            return null;
        Iterator it = data.iterator();
        while (it.hasNext())
        {
            FormLayout fl = (FormLayout) it.next();
            if (fl.isDefault())
                return fl;
        }
        return null;
    }

    /**
     * Same scan as getDefaultFormLayout, but selects the first default found; with no default the
     * current selection is left as it is.
     */
    public void setDefaultFormLayout()
    {
        ArrayList data = model.getDataArray();
        if (data == null || data.size() == 0)
            return;
        Iterator it = data.iterator();
        while (it.hasNext())
        {
            FormLayout fl = (FormLayout) it.next();
            if (fl.isDefault())
            {
                setSelectedItem(fl);
                return;
            }
        }
    }

    public void setModelData(ArrayList data)
    {
        model.setDataArray(data);
    }

    public ArrayList getModelData()
    {
        return model.getDataArray();
    }
}
