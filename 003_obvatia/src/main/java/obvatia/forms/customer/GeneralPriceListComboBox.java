/*
 * Combo box of general price lists that several refresh variants reload from the application
 * server. Each variant builds a SelectionCriteria or calls a dedicated server query, then hands
 * the result to the shared GeneralPriceListComboModel. Instances come only from the static
 * factories, which create the model first so the combo keeps it for later refreshes. Each refresh
 * pushes its result to the model in a finally block, so after a failure has been reported through
 * ExceptionHandler the model is handed null. While highlighting is on, selecting an inactive price
 * list tints the editor background.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.customer.GeneralPriceListComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class GeneralPriceListComboBox extends JABSComboBox {

    private GeneralPriceListComboModel cmbTableModel;
    private int prevType = 0;
    private boolean highlightInactive;

    private GeneralPriceListComboBox(GeneralPriceListComboModel cmbTableModel) {
        super(cmbTableModel);
        this.cmbTableModel = cmbTableModel;
    }

    public static GeneralPriceListComboBox createComboBox() {
        return createComboBox(false);
    }

    public static GeneralPriceListComboBox createComboBox(boolean highlightInactive) {
        GeneralPriceListComboModel cmbTableModel = new GeneralPriceListComboModel();
        GeneralPriceListComboBox combo = new GeneralPriceListComboBox(cmbTableModel);
        combo.highlightInactive = true; // presently we are always highlighting inactive
        return combo;
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // The base selection runs first and the tint then follows the new item. An inactive
        // GeneralPriceList gets COLOR_INACTIVE, and anything else, including null or a
        // non-price-list object, gets bgColor back.
        super.setSelectedItem(anObject);
        if (highlightInactive) {
            if (anObject instanceof GeneralPriceList && !((GeneralPriceList)anObject).isActive()) {
                comboBoxEditor.txtEditor.setBackground(ABSSettings.COLOR_INACTIVE);
            } else {
                comboBoxEditor.txtEditor.setBackground(bgColor);
            }
        }
    }

    public void refresh(int type, Currency currency) {
        // Passes filterChain false and -1 for both ids, so neither the chain condition nor the
        // user-group condition is added.
        refresh(type, currency, false, -1, -1);
    }

    public void refresh(int type, Currency currency, boolean filterChain, long chainId, long currentUserGrpId) {
        ArrayList generalPriceLists = null;
        try {
                SelectionCriteria sc = new SelectionCriteria();
                // Restricts the query to active lists of the given price type. A null currency
                // adds no currency condition, so lists in any currency come back.
                sc.addCondition("active", 1, "Y", 9);
                sc.addCondition("pricetype", 1, type, 9);
                if (currency != null) {
                    sc.addCondition("currency", 1, currency.getID(), 9);
                }
                if (filterChain) {
                    sc.addCondition("chainIdOrNull", 1, chainId, 9);
                }
                // currentUserGrpId only acts as a switch. When it is above zero, the value sent is
                // the logged-in user's group ID from the system user profile, not the argument
                // itself.
                if (currentUserGrpId > 0) {
                    sc.addConditionWithDeletePrevious("currentUserGroup", 1, ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID(), 9);
                }
                generalPriceLists = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class);
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // The return still runs the finally block, so the model receives null after a failure.
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }

    }
    
    public void refresh(){
    	ArrayList generalPriceLists = null;
        try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("active", 1, "Y", 9);
                // No price type or currency is given here: the query asks for active lists with
                // AUTOPRICEUPDATE set to "Y".
                sc.addCondition("AUTOPRICEUPDATE", 1, "Y", 9);
                generalPriceLists = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class);
       
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }
    }

    public void refresh(boolean onlyActive, int priceType){
        ArrayList generalPriceLists = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // With onlyActive false, inactive lists come back as well. The loadcontractpricelist
            // condition with "N" is added in both cases.
            if (onlyActive){
                sc.addCondition("active", 1, "Y", 9);
            }
            sc.addCondition("pricetype", 1, priceType, 9);
            sc.addCondition("loadcontractpricelist", 1, "N", 9);
            generalPriceLists = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class);
    	} catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }
    }
    public void refresh(int pricetype){
    	ArrayList generalPriceLists = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Combines the active and AUTOPRICEUPDATE conditions of refresh() with a price type
            // and a usage value of 0.
            sc.addCondition("active", 1, "Y", 9);
        	sc.addCondition("AUTOPRICEUPDATE", 1, "Y", 9);
            sc.addCondition("pricetype", 1, pricetype, 9);
            sc.addCondition("usage", 1, 0, 9);
            generalPriceLists = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class);
       
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }
  }

     public void refreshForMasterAccMgm(int pricetype, Customer customer) {
         // Same defaults as the two-argument refresh: no chain filter and no user-group condition.
         refreshForMasterAccMgm(pricetype, customer, false, -1, -1);
     }

     public void refreshForMasterAccMgm(int pricetype, Customer customer, boolean filterChain, long chainId, long currentUserGrpId) {

        ArrayList generalPriceLists = null;
        try {

                SelectionCriteria sc = new SelectionCriteria();

                // customer must not be null, because it is dereferenced for its currency and
                // contract usage.
                sc.addCondition("active", 1, "Y", 9);
                sc.addCondition("pricetype", 1, pricetype, 9);
                if (customer.getCurrency() != null) {
                    sc.addCondition("currency", 1, customer.getCurrency().getID(), 9);
                }

                sc.addCondition("contractUsage", 1, customer.getContractUsage(), 9);
                // The customer-specific conditions apply only for a non-zero contract usage. With
                // usage 0, only the active, type, currency and contractUsage conditions are sent.
                if (customer.getContractUsage() != 0){
                    boolean allowOtherPriceLists = customer.allowNotCustomerContractPriceLists();
                    sc.addCondition("custAllowsOtherPriceLists", 1, allowOtherPriceLists, 9);

                    sc.addCondition("customerID", 1, customer.getID(), 9);

                    // -1 means no master account. useMasterAccount 2 sends the customer's own ID,
                    // and 3 sends its master account's ID when one is set. Any other value, or 3
                    // without a master account, keeps -1. For example, useMasterAccount 3 with
                    // master account ID 42 sends 42.
                    long masterAccountID = -1;
                    if (customer.getUseMasterAccount() == 2){
                        masterAccountID = customer.getID();
                    } else if (customer.getUseMasterAccount() == 3){
                        if (customer.getMasterAccount() != null){
                            masterAccountID = customer.getMasterAccount().getID();
                        }
                    }
                    sc.addCondition("masterAccountID", 1, masterAccountID, 9);

                }
                if (filterChain) {
                    sc.addCondition("chainIdOrNull", 1, chainId, 9);
                }
                if (currentUserGrpId > 0) {
                    sc.addConditionWithDeletePrevious("currentUserGroup", 1, ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID(), 9);
                }
                // Uses the dedicated master-account query instead of genericGetAll, passing the
                // same criteria object.
                generalPriceLists = ProxyAppServer.getInstance().getContractMgr().getAllGeneralPriceListsForCombo_MA(sc);



        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }

    }

    public void refreshForContractPriceList(int priceType, long contractID) {

        ArrayList generalPriceLists = null;
        try {
                // The server query for this price type and contract does all the selection, so no
                // criteria are built.
                generalPriceLists = ProxyAppServer.getInstance().getContractMgr().getAllGeneralPriceListsForContractPriceListCombo(priceType, contractID);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }

    }

    public void refreshForContractIDAndPriceType(int priceType, long contractID) {
        ArrayList<GeneralPriceList> generalPriceLists = null;
        try {
                // This customer-manager call takes the contract ID first and the price type
                // second, the reverse of this method's parameters.
                generalPriceLists = ProxyAppServer.getInstance().getCustomerMgr().getAllGeneralPriceListForCombo(contractID, priceType);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            cmbTableModel.setDataArray(generalPriceLists);
        }
    }

    /**
     * Reports the flag that setSelectedItem checks before tinting the editor.
     */
    public boolean isHighlightInactive() {
        return highlightInactive;
    }

}
