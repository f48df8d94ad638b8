/*
 * Purchase requisitions table for one stock room that fetches its rows with the garment manager's
 * getAllPurchaseRequisitionsForLinkToReplenishmentPO call instead of the parent's source. A check
 * box in the toolbar adds a replenishment condition to the selection criteria when ticked. It uses
 * its own table model and column layout, and returns null while no stock room is set.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.PurchaseRequisitionsReplenishmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseRequisitionsReplenishmentTable extends PurchaseRequisitionsTable {
    protected JCheckBox cbReplenishment;

    public PurchaseRequisitionsReplenishmentTable(JABSPresentationObject presObj, boolean optionModify) {
        super(presObj, optionModify);
    }

    protected void createAddToolPanel() {
        super.createAddToolPanel();
        // create checkBox to switch on and off the filter for showing only replenishment purchase requisitions
        cbReplenishment = new JCheckBox(res.getString("cbReplenishment"));
        cbReplenishment.addItemListener(new MyItemListener());
        addToolPanel.add(cbReplenishment);
        // Starts unticked, so the first selection carries no replenishment condition.
        cbReplenishment.setSelected(false);
    }

    protected SelectionCriteria getSelectionCriteria(StockRoom stockRoom) {
        SelectionCriteria sc = super.getSelectionCriteria(stockRoom);
        // cbReplenishment is created in createAddToolPanel, so that must have run before criteria
        // are built.
        if (cbReplenishment.isSelected()) {
            sc.addCondition("replenishment", 1, Boolean.TRUE, 9);
        }
        return sc;
    }

    public List<PurchaseRequisition> getCollection(SelectionCriteria conditions) throws Exception {
        if (stockRoom == null) {
            return null;
        }
        // The criteria are passed on unchanged, so the stock room and replenishment conditions
        // come from getSelectionCriteria.
        return ProxyAppServer.getInstance().getGarmentMgr().getAllPurchaseRequisitionsForLinkToReplenishmentPO(conditions);
    }

    protected IABSTableModel initTableModel() {
        return new PurchaseRequisitionsReplenishmentTableModel();
    }

    protected TableColumnModel initTableColumnModel() {

        // 19 columns: model indices 0 to 17 in order, the first 200 wide and the rest 100, then
        // model index 53 at 150.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(8, 100));
        tcm.addColumn(new TableColumn(9, 100));
        tcm.addColumn(new TableColumn(10, 100));
        tcm.addColumn(new TableColumn(11, 100));
        tcm.addColumn(new TableColumn(12, 100));
        tcm.addColumn(new TableColumn(13, 100));
        tcm.addColumn(new TableColumn(14, 100));
        tcm.addColumn(new TableColumn(15, 100));
        tcm.addColumn(new TableColumn(16, 100));
        tcm.addColumn(new TableColumn(17, 100));
        tcm.addColumn(new TableColumn(53, 150));

        return tcm;
    }
}
