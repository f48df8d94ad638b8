/*
 * Combo box of colours whose contents depend on which refresh method was called. Each
 * purpose-specific method builds a SelectionCriteria, may set mode flags, calls refresh(sc) and
 * then clears isLoaded so that the next refresh fetches again. refresh(sc) fetches only while
 * isLoaded is false. It uses the lighter combo query when onlySmallInfo is set and the generic
 * Color fetch otherwise, and it de-duplicates the result for contract embroidery.
 */
package obvatia.forms.product;

import obvatia.bl.product.Color;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ColorComboBox extends JABSComboBox {

    private POCodeMLDescriptionTableModel model;
    /**
     * Type codes accepted by refreshForEmblemTypeAndCustomer.
     */
    public final static int EMBLEMBACKGROUND = 0;
    public final static int EMBLEMTEXT = 1;
    public final static int EMBLEMBORDER = 2; 
    /**
     * When true, refresh uses getAllColorsForCombo instead of the generic fetch; the emblem
     * methods set it, and only the contract embroidery path clears it again.
     */
    private boolean onlySmallInfo;
    /**
     * Guards refresh(sc): once true, further direct calls do nothing until a wrapper method resets
     * it.
     */
    private boolean isLoaded = false; 
    private boolean isContractEmbroidery = false; 
    
    private ColorComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }
    
    public static ColorComboBox createComboBox() {
        return createComboBox(false);
    }

    public static ColorComboBox createComboBox(boolean onlySmallInfo) {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        ColorComboBox cmb = new ColorComboBox(model);
        cmb.onlySmallInfo = onlySmallInfo;
        return cmb;
    }
    
    public void refreshForEmblemTypeAndCustomer(int type, long customer_id) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("usedForEmblem", 1, "Y", 9);
        // Any type other than 0 or 1 falls through to the border filter; for example, type 5 adds
        // emblemborder.
        if (type == EMBLEMBACKGROUND) {
            sc.addCondition("emblembackground", 1, "Y", 9);
        } else if (type == EMBLEMTEXT) {
            sc.addCondition("emblemtext", 1, "Y", 9);
        } else {
            sc.addCondition("emblemborder", 1, "Y", 9);
        }
        // A customer_id of zero or less adds no customer conditions, so the list is limited only
        // by emblem type.
        if (customer_id > 0) {
            sc.addCondition("customer_id", 1, Long.valueOf(customer_id), 9);
            sc.addCondition("isForEmblem", 1, Boolean.valueOf(true), 9);
        }
        onlySmallInfo = true;
        refresh(sc);
        // Reset after loading so the next call to any refresh method fetches again instead of
        // keeping this list.
        isLoaded = false;
    }

    public void refreshForEmbroidery() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("usedforembroidery", 1, "Y", 9);
        refresh(sc);
        isLoaded = false;
    }

    public void refreshForEmbroideryAndCustomerId(long customerID) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("usedforembroidery", 1, "Y", 9);
        sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
        refresh(sc);
        isLoaded = false;
    }

    public void refreshForContractEmbroideryColor() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("usedforembroidery", 1, "Y", 9);
        // Set before refresh so the result passes through the HashSet; refresh clears this flag
        // and onlySmallInfo again after this one load.
        isContractEmbroidery = true;
        onlySmallInfo = true;
        refresh(sc);
        isLoaded = false;
    }
    
    public void refreshForEmblem() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("usedForEmblem", 1, "Y", 9);
        onlySmallInfo = true;
        refresh(sc);
        isLoaded = false;
    } 

    public void refresh() {
        refresh(null);
        isLoaded = false;
    }

    public void refresh(SelectionCriteria sc) {     
        // For example, after refreshForEmbroidery leaves isLoaded false, a later refresh(sc)
        // fetches and sets it true, and a second refresh(sc) then returns without fetching.
        if (!isLoaded) {
            ArrayList<Color> lines = null;
            Set<Color> set = null;
            try {
                if (onlySmallInfo) {
                    lines = ProxyAppServer.getInstance().getProductMgr().getAllColorsForCombo(sc);
                } else {
                     lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Color.class);
                }
                // contract embroidery colors are de-duplicated
                if (isContractEmbroidery) {
                    // HashSet drops entries that Color's equality treats as duplicates, and the
                    // fetched order is lost.
                    set = new HashSet<Color>(lines);
                }                
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            } finally {
                if (isContractEmbroidery) {
                    // If the fetch threw, set is still null here and the model receives null.
                    model.setDataArray(set == null ? null : new ArrayList<Color>(set));
                    // Both flags are cleared, so the next load uses the generic fetch without
                    // de-duplication unless a method sets them again.
                    isContractEmbroidery = false;
                    onlySmallInfo = false;
                } else {
                    // If the fetch failed, lines is still null and the model receives null.
                    model.setDataArray(lines);
                }              
                isLoaded = true;
            }
        }
    }
    
    public void refreshForResidential() {
        SelectionCriteria sc = new SelectionCriteria();
        // The condition value here is the byte 1, not the "Y" used by the other filters.
        sc.addCondition("useForResidentialServices", 1, Byte.valueOf((byte) 1), 9);
        refresh(sc);
        isLoaded = false;
    }
}
