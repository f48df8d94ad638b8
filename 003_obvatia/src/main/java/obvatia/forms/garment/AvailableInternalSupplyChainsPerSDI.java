/*
 * Narrows the supplier selection to one stock definition per item (SDI). The header adds product
 * and size rows under the stockroom row. The available-supplier query passes the SDI's ID in place
 * of the base class's -1. The SDI is read from the parent InternalSupplyChainTable whenever the
 * header controls are filled.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;

import java.util.ArrayList;

import javax.swing.JLabel;

public class AvailableInternalSupplyChainsPerSDI extends AvailableInternalSupplyChains{


    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblSize;
    private JABSRedisplayField txtSize;
    /**
     * Distinct from the superclass's private field of the same name; this class's getter, setter
     * and query use this one.
     */
    private StockDefinitionPerItem stockDefinitionPerItem;

    public AvailableInternalSupplyChainsPerSDI(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
    }

    protected void createHeaderPanel() {

        // Product and size fields must exist before super.createHeaderPanel runs, because it calls
        // the overridden fillHeaderPanelControls, which writes to them.
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct.setLabelFor(txtProduct);

        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSize.setLabelFor(txtSize);

        super.createHeaderPanel();

        ((ABSGridBagPanel) headerPanel).addComponent(lblProduct, 2, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtProduct, 2, 2);
        ((ABSGridBagPanel) headerPanel).addComponent(lblSize, 3, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtSize, 3, 2);
    }

    public void fillHeaderPanelControls() {
        // The superclass sets the stockroom first, which the query below also needs.
        super.fillHeaderPanelControls();
        stockDefinitionPerItem = ((InternalSupplyChainTable) getParentTablePanel()).getSdi();
        if (stockDefinitionPerItem != null){
            // Product and size each show their code with the description in the current language.
            txtProduct.setText(stockDefinitionPerItem.getProduct().getCode(), stockDefinitionPerItem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            txtSize.setText(stockDefinitionPerItem.getSizeDefinition().getCode(), getStockDefinitionPerItem().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtProduct.setText("");
            txtSize.setText("");
        }
    }

    protected ArrayList getInternalSupplyChainCollection() throws Exception{
        // Needs both a stockroom and an SDI, both loaded by fillHeaderPanelControls; the query
        // fails if either is null.
        return ProxyAppServer.getInstance().getGarmentMgr().getAllInternalSuppliersForSupplyChains(getStockroom().getID(), stockDefinitionPerItem.getID(), getGradeCategoryDefinition());
    }

    public StockDefinitionPerItem getStockDefinitionPerItem() {
        return stockDefinitionPerItem;
    }

    public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
        this.stockDefinitionPerItem = stockDefinitionPerItem;
    }
}
