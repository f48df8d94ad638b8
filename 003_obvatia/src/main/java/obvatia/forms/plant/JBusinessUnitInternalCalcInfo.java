/*
 * Edits one BUInternalCalcInfo record that belongs to the BusinessUnit held as the form's parent
 * object. jbInit builds labelled fields in headed sections on a grid-bag panel. mapObjectToScreen
 * copies the record's values into those fields, and mapScreenToObject copies them back and sets
 * the parent unit as owner. validateObject runs the inherited checks first, then caps each
 * percentage at 100 and the rent price factor at 9.9, stopping at the first value that is too
 * large. The fields are created only in jbInit, so it must run before either mapping method or
 * validateObject.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This forms is used to define specific internal calculation for a Business Unit
 */
public final class JBusinessUnitInternalCalcInfo extends JABSPresentationObject {

    /**
     * Loaded in jbInit; supplies every label text and the messages validateObject shows, so it
     * must be set before validation runs.
     */
    ABSResourceBundle res;

    // Panel
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    // Labels
    JABSFaddingLabel lblInternalCalculationSpecification;
    /**
     * Section headings, each added with addFilledComponent on a row of its own rather than beside
     * a field.
     */
    JABSFaddingLabel lblWash;
    JABSFaddingLabel lblAllInRent;
    JABSFaddingLabel lblSplitting;
    JABSFaddingLabel lblWashResidential;

    /**
     * Column-1 labels, each tied by setLabelFor to the field placed beside it in column 2.
     */
    JLabel lblBusinessUnit;
    JLabel lblInternalProcessBU;
    JLabel lblWashInternalCalcLOG;
    JLabel lblWashInternalCalcCOG;
    JLabel lblWashInternalCalcRes;
    JLabel lblInvoiceBU;
    JLabel lblSplitInternalCalcLOG;
    JLabel lblSplitInternalCalcCOG;
    JLabel lblPriceListWash;
    JLabel lblPriceListRent;
    JLabel lblRentPriceFactor;
    JLabel lblInternalCalcAllIn;

    // Combo Boxes
    JABSRedisplayField txtBusinessUnit;
    /**
     * The BusinessUnit combo is loaded once in jbInit, while both price-list combos start empty
     * and are reloaded on every mapObjectToScreen.
     */
    BusinessUnitComboBox cmbInternalProcessBU;
    CostPriceListComboBox cmbCostPriceListRent;
    CostPriceListComboBox cmbCostPriceListWash;

    // Text Fields
    JABSRealTextField txtWashInternalCalcLOG;
    /**
     * Each numeric field is built as JABSRealTextField(5,1) and marked positive and not null;
     * validateObject adds the upper bounds.
     */
    JABSRealTextField txtWashInternalCalcCOG;
    JABSRealTextField txtSplitInternalCalcLOG;
    JABSRealTextField txtSplitInternalCalcCOG;
    JABSRealTextField txtRentPriceFactor;
    JABSRealTextField txtInternalCalcAllIn;
    JABSRealTextField txtWashInternalCalcRes;
    /**
     * A BusinessUnit combo declared among the text fields; jbInit places it directly under
     * cmbInternalProcessBU.
     */
    BusinessUnitComboBox cmbInvoiceBU;

    /**
     * Starts with a new, empty BUInternalCalcInfo as the current object, so the form has a record
     * to fill when creating.
     */
    public JBusinessUnitInternalCalcInfo() {
        setCurrentObject(new BUInternalCalcInfo());
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        BUInternalCalcInfo buici = (BUInternalCalcInfo) po;
        // The owning unit comes from the parent object, not the record; with no parent, the
        // display is cleared so no earlier unit's text stays visible.
        BusinessUnit bu=(BusinessUnit)getParentObject();
        if ( bu!=null ){
            txtBusinessUnit.setText(bu.getCode(), bu.getDescription());
        }else{
            txtBusinessUnit.setText("");
        }
        cmbInternalProcessBU.setSelectedItem(buici.getInternalProcessingBU());
        txtWashInternalCalcLOG.setValue(buici.getWashInternCalcPercentLog());
        txtWashInternalCalcRes.setValue(buici.getWashInternCalcPercentRes());
        txtWashInternalCalcCOG.setValue(buici.getWashInternCalcPercentCog());
        // The wash list is reloaded with refresh(3,1) before selecting the record's list, so the
        // selection is made among freshly loaded entries; the rent list uses refresh(3,2) the same
        // way.
        cmbCostPriceListWash.refresh(3,1);
        cmbCostPriceListWash.setSelectedItem(buici.getWashCostPriceList());
        txtSplitInternalCalcLOG.setValue(buici.getSplitInternCalcPercentLog());
        txtSplitInternalCalcCOG.setValue(buici.getSplitInternCalcPercentCog());
        cmbCostPriceListRent.refresh(3,2);
        cmbCostPriceListRent.setSelectedItem(buici.getRentCostPriceList());
        txtRentPriceFactor.setValue(buici.getRentPriceFactor());
        txtInternalCalcAllIn.setValue(buici.getRentInternalCalcPercentage());
        cmbInvoiceBU.setSelectedItem(buici.getInvoiceBusinessUnit());

    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        BUInternalCalcInfo buici = (BUInternalCalcInfo) po;
        // The owner is always overwritten with the parent object, so the saved record belongs to
        // the unit the form was opened from.
        buici.setBusinessUnit((BusinessUnit)getParentObject());
        // The casts assume the combos hold only BusinessUnit and CostPriceList items, as jbInit
        // sets them up.
        buici.setInternalProcessingBU((BusinessUnit)cmbInternalProcessBU.getSelectedItem());
        buici.setWashInternCalcPercentLog(txtWashInternalCalcLOG.getValue());
        buici.setWashInternCalcPercentRes(txtWashInternalCalcRes.getValue());
        buici.setWashInternCalcPercentCog(txtWashInternalCalcCOG.getValue());
        buici.setWashCostPriceList((CostPriceList)cmbCostPriceListWash.getSelectedItem());
        buici.setSplitInternCalcPercentLog(txtSplitInternalCalcLOG.getValue());
        buici.setSplitInternCalcPercentCog(txtSplitInternalCalcCOG .getValue());
        buici.setRentCostPriceList((CostPriceList)cmbCostPriceListRent.getSelectedItem());
        buici.setRentPriceFactor(txtRentPriceFactor.getValue());
        buici.setRentInternalCalcPercentage(txtInternalCalcAllIn.getValue());
        buici.setInvoiceBusinessUnit((BusinessUnit)cmbInvoiceBU.getSelectedItem());
    }

    /**
     * This method is used to set the status of the form to enabled/disabled
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Calling this after super keeps the business-unit display disabled, whatever the
        // inherited call did to it.
        super.setEnabled(enabled);
        txtBusinessUnit.setEnabled(false);
    }

    /**
     * Fetches the record by ID through the plant manager's generic load, typed as
     * BUInternalCalcInfo.
     */
    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(
            oID, BUInternalCalcInfo.class);
    }

    /**
     * Sends the current object as it stands; this does not call mapScreenToObject, so screen
     * values must already be copied into it.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(
            getCurrentObject());
    }

    /**
     * Stores the ID returned by the server on the current object, so that object carries its new
     * ID afterwards.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public void remove() throws Exception {
    }

    @Override
    protected void jbInit()  {
        // Every label text and message key below is looked up in the BusinessUnit_Res bundle.
        res=ABSResourceBundle.getBundle("BusinessUnit_Res");
        lblBusinessUnit=new JLabel();
        lblBusinessUnit.setText(res.getString("lblBussines_Unit"));
        txtBusinessUnit=new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblBusinessUnit.setLabelFor(txtBusinessUnit);

        lblInternalCalculationSpecification=new JABSFaddingLabel();
        lblInternalCalculationSpecification.setText(res.getString("lblInternalCalculationSpecification"));
        lblInternalProcessBU=new JLabel();
        lblInternalProcessBU.setText(res.getString("lblInternalProcessBU"));
        cmbInternalProcessBU=new BusinessUnitComboBox();
        cmbInternalProcessBU.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblInternalProcessBU.setLabelFor(cmbInternalProcessBU);
        // Loaded once here with an empty SelectionCriteria; unlike the price lists, it is not
        // refreshed when a record is shown.
        cmbInternalProcessBU.refresh(new SelectionCriteria());
        cmbInternalProcessBU.setNotNull(true);

        lblWash=new JABSFaddingLabel();
        lblWash.setText(res.getString("lblWash"));
        lblWashInternalCalcLOG=new JLabel();
        lblWashInternalCalcLOG.setText(res.getString("lblInternalCalcLOG"));
        // The same four settings (5,1 construction, short size, positive, not null) repeat for
        // every numeric field of the form.
        txtWashInternalCalcLOG=new JABSRealTextField(5,1);
        txtWashInternalCalcLOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtWashInternalCalcLOG.setPositive(true);
        txtWashInternalCalcLOG.setNotNull(true);
        lblWashInternalCalcLOG.setLabelFor(txtWashInternalCalcLOG);
        lblWashInternalCalcCOG=new JLabel();
        lblWashInternalCalcCOG.setText(res.getString("lblInternalCalcCOG"));
        txtWashInternalCalcCOG=new JABSRealTextField(5,1);
        txtWashInternalCalcCOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtWashInternalCalcCOG.setPositive(true);
        txtWashInternalCalcCOG.setNotNull(true);
        lblWashInternalCalcCOG.setLabelFor(txtWashInternalCalcCOG);
        lblPriceListWash=new JLabel();
        lblPriceListWash.setText(res.getString("lblPriceListWash"));
        // Starts empty; mapObjectToScreen fills it with refresh(3,1) each time a record is shown.
        cmbCostPriceListWash=CostPriceListComboBox.createEmptyComboBox();
        cmbCostPriceListWash.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblPriceListWash.setLabelFor(cmbCostPriceListWash);

        lblWashResidential=new JABSFaddingLabel();
        lblWashResidential.setText(res.getString("lblWashResidential"));
        lblWashInternalCalcRes=new JLabel();
        lblWashInternalCalcRes.setText(res.getString("lblInternalCalcRes"));
        txtWashInternalCalcRes=new JABSRealTextField(5,1);
        txtWashInternalCalcRes.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtWashInternalCalcRes.setPositive(true);
        txtWashInternalCalcRes.setNotNull(true);
        lblWashInternalCalcRes.setLabelFor(txtWashInternalCalcRes);

        lblSplitting=new JABSFaddingLabel();
        lblSplitting.setText(res.getString("lblSplitting"));
        lblSplitInternalCalcLOG=new JLabel();
        // The splitting rows reuse the wash section's lblInternalCalcLOG and lblInternalCalcCOG
        // texts; only the section heading above tells the two sections apart.
        lblSplitInternalCalcLOG.setText(res.getString("lblInternalCalcLOG"));
        txtSplitInternalCalcLOG=new JABSRealTextField(5,1);
        txtSplitInternalCalcLOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtSplitInternalCalcLOG.setPositive(true);
        txtSplitInternalCalcLOG.setNotNull(true);
        lblSplitInternalCalcLOG.setLabelFor(txtSplitInternalCalcLOG);
        lblSplitInternalCalcCOG=new JLabel();
        lblSplitInternalCalcCOG.setText(res.getString("lblInternalCalcCOG"));
        txtSplitInternalCalcCOG=new JABSRealTextField(5,1);
        txtSplitInternalCalcCOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtSplitInternalCalcCOG.setPositive(true);
        txtSplitInternalCalcCOG.setNotNull(true);
        lblSplitInternalCalcCOG.setLabelFor(txtSplitInternalCalcCOG);

        lblAllInRent=new JABSFaddingLabel();
        lblAllInRent.setText(res.getString("lblAllInRent"));
        lblPriceListRent=new JLabel();
        lblPriceListRent.setText(res.getString("lblPriceListRent"));
        // Starts empty like the wash list, but mapObjectToScreen reloads it with refresh(3,2).
        cmbCostPriceListRent=CostPriceListComboBox.createEmptyComboBox();
        cmbCostPriceListRent.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblPriceListRent.setLabelFor(cmbCostPriceListRent);
        lblRentPriceFactor=new JLabel();
        lblRentPriceFactor.setText(res.getString("lblPriceFactor"));
        txtRentPriceFactor=new JABSRealTextField(5,1);
        txtRentPriceFactor.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtRentPriceFactor.setPositive(true);
        txtRentPriceFactor.setNotNull(true);
        lblRentPriceFactor.setLabelFor(txtRentPriceFactor);
        lblInternalCalcAllIn=new JLabel();
        lblInternalCalcAllIn.setText(res.getString("lblInternalCalcAllIn"));
        txtInternalCalcAllIn=new JABSRealTextField(5,1);
        txtInternalCalcAllIn.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        txtInternalCalcAllIn.setPositive(true);
        txtInternalCalcAllIn.setNotNull(true);
        lblInternalCalcAllIn.setLabelFor(txtInternalCalcAllIn);
        lblInvoiceBU=new JLabel();
        lblInvoiceBU.setText(res.getString("lblInvoiceBU"));
        cmbInvoiceBU=new BusinessUnitComboBox();
        cmbInvoiceBU.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblInvoiceBU.setLabelFor(cmbInvoiceBU);
        // Loaded and marked not null exactly as cmbInternalProcessBU is.
        cmbInvoiceBU.refresh(new SelectionCriteria());
        cmbInvoiceBU.setNotNull(true);

        gridBagPanel = new ABSGridBagPanel();
        // index is the grid row: a label and its field share a row, and the post-increment on the
        // field's call moves on to the next row. For example, the unit is at row 1, the heading at
        // row 2, internal processing at row 3 and invoice at row 4.
        int index=1;
        gridBagPanel.addComponent(lblBusinessUnit, index, 1);
        gridBagPanel.addComponent(txtBusinessUnit, index++, 2);

        // A heading takes a whole row through addFilledComponent with arguments 1, 2, 1, 2, and
        // its own index++ advances past it.
        gridBagPanel.addFilledComponent(lblInternalCalculationSpecification,index++, 1, 2, 1, 2);
        gridBagPanel.addComponent(lblInternalProcessBU, index, 1);
        gridBagPanel.addComponent(cmbInternalProcessBU, index++, 2);
        gridBagPanel.addComponent(lblInvoiceBU, index, 1);
        gridBagPanel.addComponent(cmbInvoiceBU, index++, 2);

        gridBagPanel.addFilledComponent(lblWash,index++, 1, 2, 1, 2);
        gridBagPanel.addComponent(lblWashInternalCalcLOG, index, 1);
        gridBagPanel.addComponent(txtWashInternalCalcLOG, index++, 2);
        gridBagPanel.addComponent(lblWashInternalCalcCOG, index, 1);
        gridBagPanel.addComponent(txtWashInternalCalcCOG, index++, 2);
        gridBagPanel.addComponent(lblPriceListWash, index, 1);
        gridBagPanel.addComponent(cmbCostPriceListWash, index++, 2);

        // Residential wash gets its own heading, so its single field sits at row 10, after the
        // wash price list at row 8 and the heading at row 9.
        gridBagPanel.addFilledComponent(lblWashResidential,index++, 1, 2, 1, 2);
        gridBagPanel.addComponent(lblWashInternalCalcRes, index, 1);
        gridBagPanel.addComponent(txtWashInternalCalcRes, index++, 2);

        gridBagPanel.addFilledComponent(lblSplitting,index++, 1, 2, 1, 2);
        gridBagPanel.addComponent(lblSplitInternalCalcLOG, index, 1);
        gridBagPanel.addComponent(txtSplitInternalCalcLOG, index++, 2);
        gridBagPanel.addComponent(lblSplitInternalCalcCOG, index, 1);
        gridBagPanel.addComponent(txtSplitInternalCalcCOG, index++, 2);

        // The rent section is last: heading at row 14, then price list, factor and all-in at rows
        // 15 to 17.
        gridBagPanel.addFilledComponent(lblAllInRent,index++, 1, 2, 1, 2);
        gridBagPanel.addComponent(lblPriceListRent, index, 1);
        gridBagPanel.addComponent(cmbCostPriceListRent, index++, 2);
        gridBagPanel.addComponent(lblRentPriceFactor, index, 1);
        gridBagPanel.addComponent(txtRentPriceFactor, index++, 2);
        gridBagPanel.addComponent(lblInternalCalcAllIn, index, 1);
        gridBagPanel.addComponent(txtInternalCalcAllIn, index++, 2);

        // The grid panel fills the centre of a BorderLayout set on the form itself.
        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);


    }

    @Override
    protected boolean validateObject(){
        // Any failure in the inherited checks ends validation before the range checks run.
        if ( !super.validateObject() ){
            return false;
        }
        // The test is strictly greater, so exactly 100 passes and 100.01 fails; isFilled skips
        // empty fields, so getValue is read only when something was entered.
        double maxValue=100.00;
        // Checks stop at the first failing field: with wash LOG at 120 and split COG at 150, only
        // the wash LOG message is shown, and the method returns false.
        if ( txtWashInternalCalcLOG.isFilled() && txtWashInternalCalcLOG.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueLOG"));
            return false;
        }
        if ( txtWashInternalCalcRes.isFilled() && txtWashInternalCalcRes.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueCOG"));
            return false;
        }
        if ( txtWashInternalCalcCOG.isFilled() && txtWashInternalCalcCOG.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueCOG"));
            return false;
        }
        if ( txtSplitInternalCalcLOG.isFilled() && txtSplitInternalCalcLOG.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueLOG"));
            return false;
        }
        if ( txtSplitInternalCalcCOG.isFilled() && txtSplitInternalCalcCOG.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueCOG"));
            return false;
        }
        // The all-in percentage has its own message but the same bound of 100.
        if ( txtInternalCalcAllIn.isFilled() && txtInternalCalcAllIn.getValue()>maxValue){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValueInternalCalcAllIn"));
            return false;
        }
        // The rent price factor has a lower bound of its own: 9.9 passes, while 9.95 is rejected
        // with msgMaxValuePriceFactor.
        if ( txtRentPriceFactor.isFilled() && txtRentPriceFactor.getValue()>9.9){
            JOptionPane.showMessageDialog(this,res.getString("msgMaxValuePriceFactor"));
            return false;
        }

        // Reached only when every filled field is within its bound.
        return true;
    }

}
