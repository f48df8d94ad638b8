/*
 * Supplies the two lists of a selection dialog for the sizes of the supplier product in the parent
 * grid: the candidate size definitions, and those the grid already holds. Candidates come from the
 * product's size type, which is loaded again from the product manager. Chosen ones are read from
 * the parent table panel's rows. A picked size definition becomes a grid row again, either by
 * reusing the row that already holds it or by building a new row tied to the parent product.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the sizes of a supplier product from the size definitions of its size type;
 * sizes already there keep their settings, new ones are flagged for insert.
 */
public class AvailableSupplierProductSizes extends JABSAvailableOptions {

    /**
     * Texts come from the same bundle as the supplier product screen.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    public AvailableSupplierProductSizes(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("lblSupplierProductSize"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        AggSupplierProduct sp = (AggSupplierProduct) getParentObject();
        try {
            // Falls back to every size definition when there is no parent product or it has no
            // size type, or when the loaded type or its definition list is null; a type with an
            // empty list yields no candidates at all.
            if (sp != null && sp.getSizeType() != null) {
                SizeType st = ProxyAppServer.getInstance().getProductMgr()
                        .genericLoad(sp.getSizeType().getID(), SizeType.class);
                if (st != null && st.getSizeDefinitions() != null) {
                    return new ArrayList(st.getSizeDefinitions());
                }
            }
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, SizeDefinition.class);
        } catch (Exception ex) {
            // A failed load is reported and leaves the dialog with no candidates.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<SizeDefinition> selected = new ArrayList<SizeDefinition>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            AggSupplierProductSize size = (AggSupplierProductSize) row;
            // Rows flagged 'D' stay in the grid until stored but no longer count as chosen; rows
            // without a size are skipped as well.
            if (size.getDbFlag() != 'D' && size.getSize() != null) {
                selected.add(size.getSize());
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            AggSupplierProductSize size = (AggSupplierProductSize) row;
            // Matching uses equals on the size definition, so an existing row comes back unchanged
            // with its own settings and flag.
            if (po.equals(size.getSize())) {
                return size;
            }
        }
        AggSupplierProductSize size = new AggSupplierProductSize();
        size.setAggSupplierProduct((AggSupplierProduct) getParentObject());
        size.setSize((SizeDefinition) po);
        size.setDbFlag('I');
        return size;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the supplier product is shown on the screen that holds the grid
    }
}
