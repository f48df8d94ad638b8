/*
 * Edits one plant's assignment of a cost price list: the price type it applies to, the chosen
 * list, its priority and its validity dates. jbInit first runs initialize, which asks the app
 * server for three module flags, loads the texts and builds the widgets, and then lays them out.
 * mapObjectToScreen and mapScreenToObject copy a CostPriceListPerPlant to and from the widgets,
 * with the parent Plant as owner. validateObject checks the date range and asks the plant manager
 * about conflicting records, and load, store and create talk to the server. Choosing a price type
 * in the radio group decides which lists the combo box offers.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <p>Title: JCostpricelistperplant</p>
 */
public class JCostPriceListPerPlant
        extends JABSPresentationObject {

    /**
     * Fallback end date used by validateObject when the end field is empty. Calendar months are
     * zero-based, so 11 is December and the date is 31 December 2099. Only year, month and day are
     * set, so the time of day stays that of class loading.
     */
    private static Date defaultEndDate;
    static {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2099);
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DATE, 31);
        defaultEndDate = new Date(cal.getTimeInMillis());
    }

    //res
    private ABSResourceBundle res;

    //Plant
    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;

    //Price Type
    private JLabel lblPriceType;
    private ABSRBBtnGroup priceTypeGroup;

    //lblPriceList
    private JLabel lblPriceList;
    private CostPriceListComboBox cmbCostPriceList;

    //lblPriority
    private JLabel lblPriority;
    private JABSSpinField spPriority;

    //lblStartDate
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;

    //lblEndDate
    private JLabel lblEndDate;
    private JABSDateField dfEndDate;

    /**
     * Module flags set in initialize; each stays false if its lookup throws. mapObjectToScreen
     * uses them to show, hide or enable price type buttons.
     */
    private boolean hasCIWmodule;
    boolean usePBA;
    boolean hasInternalCalc;

    /**
     * Radio button model for four price types. Its texts come from res, so it can only be built
     * after initialize has loaded the bundle.
     */
    private class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
        PriceTypeRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            // option values are 1-based
            for (int i = 0; i < optionValues.length;) {
                // The array index is read before i++ and the right side after it, so slot 0 gets
                // 1, slot 1 gets 2, up to slot 3 getting 4. This matches the 1-based
                // getRBButton(1..4) calls in jbInit.
                optionValues[i++] = i;
            }
            optionText[0] = res.getString("merchPriceList");
            optionText[1] = res.getString("procePriceList");
            optionText[2] = res.getString("standardPriceList");
            optionText[3] = res.getString("standardPriceListCIW");
        }
    }

    public JCostPriceListPerPlant() {
        super();
        setCurrentObject(new CostPriceListPerPlant());
    }

    /**
     * Returns without touching any field when there is no parent plant.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant) po;
        Plant plant = (Plant)getParentObject();
        if (plant == null) {
            return;
        }
        txtPlant.setText(plant.getCode());
        priceTypeGroup.setSelectedValue(costpricelistperplant.getPriceType());
        // The combo is reloaded for the object's price type before its list is selected, otherwise
        // the stored list may not be among the items.
        cmbCostPriceList.refresh(priceTypeGroup.getSelectedValue());
        cmbCostPriceList.setSelectedItem(costpricelistperplant.getCostPriceList());
        spPriority.setIntValue(costpricelistperplant.getPriority());
        dfStartDate.setDate(costpricelistperplant.getStartDate());
        dfEndDate.setDate(costpricelistperplant.getEndDate());

// if unique item then current modified
        if (1 == cmbCostPriceList.getItemCount() &&
            1 == getMode()) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        setSomethingChanged(true);
                    }
                });
        }
        // Button 2 is enabled only when the PBA module is present and the mode is neither 3 nor 1.
        // Buttons 3 and 4 are shown or hidden by their module flags.
        priceTypeGroup.getRBButton(2).setEnabled(usePBA && getMode() != 3 && getMode() != 1);
        priceTypeGroup.getRBButton(3).setVisible(hasInternalCalc);
        priceTypeGroup.getRBButton(4).setVisible(hasCIWmodule);

    }

    /**
     * The plant comes from the parent object, not from a widget, and the end date is whatever
     * validateObject may have filled in.
     */
    protected void mapScreenToObject(PersistentObject po) {
        CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant) po;
        Plant plant = (Plant)getParentObject();
        costpricelistperplant.setPlant(plant);
        costpricelistperplant.setPriceType(priceTypeGroup.getSelectedValue());
        costpricelistperplant.setCostPriceList((CostPriceList) cmbCostPriceList.getSelectedItem());
        costpricelistperplant.setPriority(spPriority.getIntValue());
        costpricelistperplant.setStartDate(dfStartDate.getSQLDate());
        costpricelistperplant.setEndDate(dfEndDate.getSQLDate());
    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(oID,
                CostPriceListPerPlant.class);

    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());

    }

    public void create() throws Exception {

        PersistentObject po = getCurrentObject();
        // The ID returned by the server is stored on the current object, so the object carries its
        // new key.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));

    }

    public void remove() throws Exception {


    }
    protected void initialize() {
        // Each module lookup has its own try, so a failure in one still lets the others run. The
        // plant code is that of the current business unit, not the parent plant being edited.
        try {
            usePBA = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PBA");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            hasCIWmodule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CIWINTEGRATION");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Must be loaded before PriceTypeRBBtnGroup is built below, because its constructor reads
        // texts from res.
        res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_txt"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblPriceType = new JLabel();
        lblPriceType.setText(res.getString("Price_Type"));
        priceTypeGroup = new PriceTypeRBBtnGroup().createABSRBBtnGroup();
        // Changing the price type reloads the combo with the lists for the newly selected type.
        priceTypeGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbCostPriceList.refresh(priceTypeGroup.getSelectedValue());
            }
        });

        lblPriceList = new JLabel();
        lblPriceList.setText(res.getString("Price_List"));


        cmbCostPriceList = CostPriceListComboBox.createEmptyComboBox();
        cmbCostPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbCostPriceList.setNotNull(true);
        lblPriceList.setLabelFor(cmbCostPriceList);

        lblPriority = new JLabel();
        lblPriority.setText(res.getString("Priority"));


        spPriority = new JABSSpinField();
        // Priority is limited to 1..9, and validateObject also checks it against the plant
        // manager.
        spPriority.setMinMaxValues(1, 9);
        spPriority.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblPriority.setLabelFor(spPriority);

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("Start_Date"));

        dfStartDate = new JABSDateField();
        dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);

        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("End_Date"));

        dfEndDate = new JABSDateField();
        dfEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // The end date may be left empty; validateObject then fills in the fallback date.
        dfEndDate.setNotNull(false);
        lblEndDate.setLabelFor(dfEndDate);

    }

    protected void jbInit() {
        this.initialize();

        ABSGridBagPanel jFixed = new ABSGridBagPanel();

        //labels
        jFixed.addComponent(lblPlant,1,1);
        // Rows 2 to 5 hold the four price type buttons, so the list label starts at row 6.
        jFixed.addComponent(lblPriceType,2,1);
        jFixed.addComponent(lblPriceList,6,1);
        jFixed.addComponent(lblPriority,7,1);
        jFixed.addComponent(lblStartDate,8,1);
        jFixed.addComponent(lblEndDate,9,1);
        //fields
        jFixed.addComponent(txtPlant,1,2);
        jFixed.addComponent(priceTypeGroup.getRBButton(1),2,2);
        jFixed.addComponent(priceTypeGroup.getRBButton(2),3,2);
        jFixed.addComponent(priceTypeGroup.getRBButton(3),4,2);
        jFixed.addComponent(priceTypeGroup.getRBButton(4),5,2);
        jFixed.addComponent(cmbCostPriceList,6,2);

        jFixed.addComponent(spPriority,7,2);
        jFixed.addComponent(dfStartDate,8,2);
        jFixed.addComponent(dfEndDate,9,2);

        setLayout(new BorderLayout());
        add(jFixed, BorderLayout.WEST);

    }

    /**
     * Shows a message and returns false on the first failed check. The order is date range,
     * missing list, list conflict, priority conflict.
     */
    protected boolean validateObject() {

        // check if date are valid
        Date startDate = dfStartDate.getSQLDate();
        Date endDate = null;
        // An empty end date is replaced by defaultEndDate and written back into the field, so
        // mapScreenToObject stores it too.
        if (dfEndDate.isFilled()) {
             endDate = dfEndDate.getSQLDate();
        }else {
            endDate = defaultEndDate;
            dfEndDate.setDate(defaultEndDate);
        }
        // Only an end date strictly before the start fails; equal dates pass. For example, start
        // 10 March and end 9 March shows invalidDate.
        if (endDate.before(startDate)) {
            JOptionPane.showMessageDialog(this, res.getString("invalidDate"));
            return false;
        }

        try {
            // check if plant, pricetype, costpricelist not duplicate
            PlantCostPriceDefinitionFormPresentationObject p =
                (PlantCostPriceDefinitionFormPresentationObject)
                getParentPresObj();
            long costpricelistperplant_ID = getCurrentObject().getID();
            // The plant ID comes from the parent form's current plant rather than from
            // getParentObject.
            Plant plant = p.getCurrentPlant();
            long plant_ID = plant.getID();
            int priceType = priceTypeGroup.getSelectedValue();
            // check not null
            CostPriceList cpl = (CostPriceList)cmbCostPriceList.getSelectedItem() ;
            if (null == cpl){
                JOptionPane.showMessageDialog(this, res.getString("null_cpl"));
                return false;
            }
            long costPriceList_ID = cpl.getID();
            int priority = spPriority.getIntValue();
            // Passes the edited record's ID together with plant, price type and list ID. A true
            // answer shows the plant/price type/list message and blocks saving.
            boolean anotherRec = ProxyAppServer.getInstance().getPlantMgr().
                isThereAnotherCostPriceListPerPlantCount(costpricelistperplant_ID,
                                                         plant_ID,
                                                         priceType,
                                                         costPriceList_ID);

            if (anotherRec) {
                JOptionPane.showMessageDialog(this, res.getString("plant_pricetype_costpricelist"));
                return false;
            }
            // check priority
            anotherRec = ProxyAppServer.getInstance().getPlantMgr().
                isThereAnotherCostPriceListPerPlantCount(costpricelistperplant_ID,
                                                         plant_ID,
                                                         priceType,
                                                         priority);
            if (anotherRec) {
                JOptionPane.showMessageDialog(this, res.getString("plant_pricetype_priority"));
                return false;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }
}
