/*
 * Combo box whose choices are the areas the stock room manager returns for a SelectionCriteria,
 * optionally followed by a localized "all" entry. The constructor is private, so instances come
 * only from the static factories, and the model is kept so refresh can replace its data later.
 * Server failures are reported through ExceptionHandler and leave a list holding at most the "all"
 * entry.
 */
package obvatia.models.product;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class AreaComboBox
 * Combo box listing the areas of stock room locations.
 * 
 */
public class AreaComboBox extends JABSComboBox {

    private AreaComboModel areaComboModel;
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("PickListStatusControl_Res");

    private AreaComboBox(AreaComboModel tm) {
        super(tm);
        this.areaComboModel = tm;
    }

    public static AreaComboBox createComboBox() {
        return createComboBox(null);
    }

    public static AreaComboBox createComboBox(SelectionCriteria sc) {
        // If the server call throws, area stays this empty list, so the box still gets the single
        // "all" entry.
        Collection area = new ArrayList();
        try {
            area = ProxyAppServer.getInstance().getStockRoomMgr().getAllAreasForStockRoomLocation(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        area.add(res.getString("msgAll"));
        AreaComboModel prModel = new AreaComboModel((ArrayList) area);
        return new AreaComboBox(prModel);
    }

    /**
     * Builds a box with an empty model, meant to be filled later through refresh.
     */
    public static AreaComboBox createComboBoxNoPopulate() {
        AreaComboModel prModel = new AreaComboModel();
        return new AreaComboBox(prModel);
    }

    //stockRoomLocation is used for data population
    public void refresh(SelectionCriteria sc) {
        refresh(sc, true);
    }

    //stockRoomLocation is used for data population
    public void refresh(SelectionCriteria sc, boolean allIncluded) {
        ArrayList area = new ArrayList();
        try {
            area = ProxyAppServer.getInstance().getStockRoomMgr().getAllAreasForStockRoomLocation(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        // With allIncluded false the list holds only the areas the server returned.
        if (allIncluded) {
            area.add(res.getString("msgAll"));
        }
        areaComboModel.setDataArray(area);
    }

    /**
     * Filters the areas by an equal condition on stockroom_id and leaves out the "all" entry.
     */
    public void refreshForStockroomLocation(long stockRoomID) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("stockroom_id", stockRoomID);
        this.refresh(sc, false);
    }
}
