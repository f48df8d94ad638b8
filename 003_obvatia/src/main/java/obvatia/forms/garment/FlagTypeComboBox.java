/*
 * Combo box of flag types to choose from. createComboBox checks once whether the current plant has
 * the PWBBASIS module, and refresh then fills the model with type 1 and, with that module, type 4.
 */
package obvatia.forms.garment;

import obvatia.models.garment.FlagTableModel;
import obvatia.models.garment.FlagType;
import obvatia.models.garment.FlagTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class FlagTypeComboBox extends JABSComboBox {

    /**
     * Static and shared by all instances; each createComboBox call overwrites it.
     */
    private static boolean hasPwbBasis;
    FlagTypeComboModel model = null;

    FlagTypeComboBox( FlagTypeComboModel model )
    {
        super( model );
        this.model = model;
    }

    public static FlagTypeComboBox createComboBox()
    {
        try {
            hasPwbBasis = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "PWBBASIS");
        } catch(Exception ex) {
            // Any failure of the module check counts as the module being absent, so only type 1 is
            // offered.
            hasPwbBasis = false;
        }
        
        FlagTypeComboModel cbModel = new FlagTypeComboModel();
        
        return new FlagTypeComboBox( cbModel );
    }

    public void refresh()
    {
        try{
            ArrayList list = new ArrayList(2);
            // Type 1 is always listed; type 4 is added only when the module is present.
            list.add(new FlagType(1L, FlagTableModel.getTypeOfFlag(1)));
            if(hasPwbBasis) {
                list.add(new FlagType(4L, FlagTableModel.getTypeOfFlag(4)));
            }
            model.setDataArray(list);
            
        }catch(Exception ex){
            ExceptionHandler.handle( ex );
            // After an error the combo is left empty.
            model.removeAllRows();
        }
    }
}
