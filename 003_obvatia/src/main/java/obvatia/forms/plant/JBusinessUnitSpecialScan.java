/*
 * Edits one BusinessUnitSpecialScan record that links the parent BusinessUnit to a special scan
 * and a product. mapObjectToScreen fills the product search field with a filter for the parent
 * unit, reloads the special-scan combo for that unit and remembers the product shown.
 * mapScreenToObject writes back the parent unit and product, and writes the special scan only in
 * mode 1. In mode 2, validateObject asks for confirmation when the remembered product was changed
 * and existPLPCForProductAndBU reports true for it with this unit.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitSpecialScan;
import obvatia.bl.product.Product;
import obvatia.bl.scan.SpecialScan;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.scan.SpecialScanComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class JBusinessUnitSpecialScan extends JABSPresentationObject {

    ABSResourceBundle res;

    // Panel
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    // Labels
    JLabel lblBusinessUnit;
    JLabel lblSpecialScan;
    JLabel lblProduct;

    // Combo Boxes
    JABSRedisplayField txtBusinessUnit;
    SpecialScanComboBox cmbSpecialScan;

    private JABSProductSearchField srfProduct;

    /**
     * The product shown when the record was last mapped to the screen; validateObject compares the
     * current selection with it.
     */
    Product initialProduct;

    /**
     * Starts with a new, empty BusinessUnitSpecialScan as the current object.
     */
    public JBusinessUnitSpecialScan() {
        setCurrentObject(new BusinessUnitSpecialScan());
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        BusinessUnitSpecialScan buss = (BusinessUnitSpecialScan) po;
        BusinessUnit bu=(BusinessUnit)getParentObject();
        // With no parent unit, nothing is mapped, so fields keep their previous content and
        // initialProduct is not reset.
        if ( bu==null ){
            return;
        }
        txtBusinessUnit.setText(bu.getCode(), bu.getDescription());
        // The unit filter and allowed type 5 are set before the record's product is placed in the
        // field.
        srfProduct.setFilterForBusinessUnitSpecialScan(bu.getID());
        srfProduct.setAllowedTypesOfMerchandize(5);
        srfProduct.setPersistentObject(buss.getProduct());
        // The scan can be chosen only when the access level is not 1 and the mode is 1; otherwise
        // the combo only shows the stored scan.
        cmbSpecialScan.setEnabled(getAccessLevel()!=1 && getMode()==1);
        cmbSpecialScan.refresh(bu.getID());
        // In modes other than 1, the record's own scan is selected through
        // refreshExtraObjectAndSelect after the per-unit refresh.
        if ( getMode()!=1 ){
            cmbSpecialScan.refreshExtraObjectAndSelect(buss.getSpecialScan());
        }
        // Read back after setPersistentObject, so it holds what the field actually shows.
        initialProduct = srfProduct.getSelectedProduct();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        BusinessUnitSpecialScan buss = (BusinessUnitSpecialScan) po;
        buss.setBusinessUnit((BusinessUnit)getParentObject());
        buss.setProduct(srfProduct.getSelectedProduct());
        // The scan is written only in mode 1, where the combo is editable; in other modes the
        // record keeps the scan it had.
        if ( getMode()==1 ){
            buss.setSpecialScan((SpecialScan)cmbSpecialScan.getSelectedItem());
        }
    }
    /**
     * This method is used to set the status of the form to enabled/disabled
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Calling this after super keeps the business-unit display disabled, whatever the
        // inherited call did.
        super.setEnabled(enabled);
        txtBusinessUnit.setEnabled(false);
    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(
            oID, BusinessUnitSpecialScan.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(
            getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // Stores the ID returned by the plant manager on the current object.
        po.setID( ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public void remove() throws Exception {
    }

    @Override
    protected void jbInit()  {
        res=ABSResourceBundle.getBundle("BusinessUnit_Res");
        lblBusinessUnit=new JLabel(res.getString("lblBussines_Unit"));
        txtBusinessUnit=new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblBusinessUnit.setLabelFor(txtBusinessUnit);
        lblSpecialScan=new JLabel(res.getString("lblSpecialScan"));
        cmbSpecialScan=SpecialScanComboBox.createComboBox();
        cmbSpecialScan.setNotNull(true);
        cmbSpecialScan.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSpecialScan.setLabelFor(cmbSpecialScan);
        lblProduct=new JLabel(res.getString("lblProduct"));
        srfProduct=new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct.setLabelFor(srfProduct);
        srfProduct.setNotNull(true);

        // Layout the fields
        gridBagPanel = new ABSGridBagPanel();
        // One label and field pair per row: the unit on row 1, the scan on row 2, the product on
        // row 3.
        int index=1;
        gridBagPanel.addComponent(lblBusinessUnit, index, 1);
        gridBagPanel.addComponent(txtBusinessUnit, index++, 2);
        gridBagPanel.addComponent(lblSpecialScan, index, 1);
        gridBagPanel.addComponent(cmbSpecialScan, index++, 2);
        gridBagPanel.addComponent(lblProduct, index, 1);
        gridBagPanel.addComponent(srfProduct, index++, 2);

        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);
    }

    @Override
      protected boolean validateObject(){
          if ( !super.validateObject() ){
              return false;
          }
          // Only mode 2 checks for a product change, which counts only when both products are
          // non-null and differ by equals.
          if (getMode()==2 ){
              Product currentProduct = srfProduct.getSelectedProduct();
              if ( currentProduct != null && !currentProduct.equals(initialProduct) && initialProduct!=null ){
                  try {
                      // The server is asked about the initial product, not the new one, for the
                      // parent unit.
                      boolean existsPLPC = ProxyAppServer.getInstance().getPlantMgr().existPLPCForProductAndBU(initialProduct.getID(),getParentObject().getID());
                      if ( !existsPLPC){
                          return true;
                      }else{
                          int op = JOptionPane.showConfirmDialog(this, res.getString("msgModifyProduct"), res.getString("msgWarning"),
                                                             JOptionPane.YES_NO_OPTION);
                          // Yes lets validation pass, while No or closing the dialog returns
                          // false.
                          return (op== JOptionPane.YES_OPTION);
                      }
                  } catch (Exception ex) {
                      // A failed server call is reported through ExceptionHandler, and validation
                      // still passes.
                      ExceptionHandler.handle(ex);
                      return true;
                  }
              }
          }
          return true;
      }

}
