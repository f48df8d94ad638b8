/*
 * Combo box of turnover groups, loaded from the billing manager into a TurnoverGroupComboModel.
 * Factory methods fill it with active groups, optionally excluding those defined for taxes, and
 * the refresh methods reload it by tax group ID or code, by plant, or with groups that are not
 * allocatable. The last tax group ID is cached so that, with optimiseCombo on, repeating an ID
 * skips the server call; removeAllItems resets that cache. Load failures go to ExceptionHandler
 * and leave the model with null data.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.models.billing.TurnoverGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class TurnoverGroupComboBox extends JABSComboBox {

    /**
     * The same object as getModel() in both constructors.
     */
    private TurnoverGroupComboModel turnoverGroupTableModel;
    /**
     * -1 means no tax group filter; refresh leaves out the taxGroup_id condition for any negative
     * ID.
     */
    private long taxGroupID = -1;

    private TurnoverGroupComboBox(TurnoverGroupComboModel turnoverGroupTableModel) {
        super(turnoverGroupTableModel);
        this.turnoverGroupTableModel = turnoverGroupTableModel;
        // Combos built by the factories turn off the cache check, so every refresh reloads.
        optimiseCombo = false;
    }

    public TurnoverGroupComboBox() {
        super(new TurnoverGroupComboModel());
        // This constructor keeps the inherited optimiseCombo value.
        turnoverGroupTableModel = (TurnoverGroupComboModel) getModel();
    }

    public static TurnoverGroupComboBox createComboBox() {
        return createComboBox(true);
    }

    public static TurnoverGroupComboBox createComboBox(boolean withPopulate) {
        // Stays null when withPopulate is false or the load fails, and is handed to the model as
        // it is.
        ArrayList data = null;
        if (withPopulate)
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("active", 1, "Y", 9);
                data = ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsCombo(sc);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        TurnoverGroupComboModel turnoverGroupTM = new TurnoverGroupComboModel(data);
        return new TurnoverGroupComboBox(turnoverGroupTM);
    }

    public static TurnoverGroupComboBox createComboBoxExcludingDefinedForTaxes() {
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            sc.addCondition("excludeDefinedForTaxes", 1, "Y", 9);
            data = ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsCombo(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        TurnoverGroupComboModel turnoverGroupTM = new TurnoverGroupComboModel(data);
        return new TurnoverGroupComboBox(turnoverGroupTM);
    }

    public void refresh(long taxGroupID) {
        // With optimiseCombo on, calling refresh(5) twice reaches the server only once.
        if (optimiseCombo && this.taxGroupID == taxGroupID) return;
        this.taxGroupID = taxGroupID;
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            if (taxGroupID >= 0)
                sc.addCondition("taxGroup_id", 1, new Long(taxGroupID), 9);
            data = ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsCombo(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Runs even after a failure, replacing the old items with null data.
            turnoverGroupTableModel.setDataArray(data);
        }
    }

    /**
     * Has no cache check and leaves taxGroupID unchanged; the code condition is always added.
     */
    public void refresh(String taxGroupCode) {
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            sc.addCondition("taxgroup_code", 1, taxGroupCode, 9);
            data = ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsCombo(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            turnoverGroupTableModel.setDataArray(data);
        }
    }

    public void refreshExcludingDefinedForTaxes(long taxGroupID) {
        // Shares the cached ID with refresh(long), so under optimiseCombo switching between the
        // two variants with the same ID skips the reload.
        if (optimiseCombo && this.taxGroupID == taxGroupID) return;
        this.taxGroupID = taxGroupID;
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            if (taxGroupID >= 0)
                sc.addCondition("taxGroup_id", 1, new Long(taxGroupID), 9);
            sc.addCondition("excludeDefinedForTaxes", 1, "Y", 9);
            data = ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsCombo(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            turnoverGroupTableModel.setDataArray(data);
        }
    }



    /**
     * No active filter is applied here; the plant's list comes straight from the billing manager.
     */
    public void refreshForPlant(long plantID) {
    	ArrayList data = null;
    	try {
    		data = ProxyAppServer.getInstance().getBillingMgr().getTurnoverGroupsForPlant(plantID);
    	} catch (Exception e) {
    		ExceptionHandler.handle(e);
    	} finally {
    		((TurnoverGroupComboModel)this.getModel()).setDataArray(data);
    	}
    }

    public void refreshForNotAllocatable() {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getBillingMgr().getTurnoverGroupsNotAllocatable();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } finally {
            ((TurnoverGroupComboModel) this.getModel()).setDataArray(data);
        }
    }

    public void removeAllItems() {
        // Resets the cache so the next refresh with any non-negative ID reloads.
        taxGroupID = -1;
        super.removeAllItems();
    }

    /**
     * Asks the server on every call and returns null after a handled failure.
     */
    public TurnoverGroup getDefaultMiscTurnoverGroup() {
        try {
            TurnoverGroup tg = ProxyAppServer.getInstance().getBillingMgr().getDefaultMiscTurnoverGroup();
            return tg;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }

    }
}
