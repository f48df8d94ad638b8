/*
 * Dialog that moves the business units of the current licence between an offered list and a chosen
 * list for one color, then writes the choice back to the color's grid.
 * getInitialCollectionAvailable loads the offer. getCollectionSelected rebuilds BusinessUnit
 * objects from the grid's rows that are not flagged 'D'. saveSelectedItems turns every chosen unit
 * into a BusinessUnitsPerColor through selectedObject2TableObject, repopulates the grid, gives the
 * grid's rows to the color and marks the parent form changed. The color is fixed at construction
 * and may be null.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the business units in which a color is available. A business unit of the
 * color carries the business unit's ID, code and description.
 */
public class AvailableBusinessUnits extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");
    /**
     * Set on every new row, and given the grid's rows on save when it is not null.
     */
    private final Color color;

    public AvailableBusinessUnits(int accessLevel, JABSTablePanel tablePanel, Color color) {
        super(accessLevel, tablePanel);
        this.color = color;
        setTitleForm(res.getString("titleAvailableBusinessUnit"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DefaultAvailableTableModel() {
            public Object getValueAt(int row, int col) {
                BusinessUnit bu = (BusinessUnit) getObjectAt(row);
                return col == 0 ? bu.getCode() : bu.getDescription();
            }
        };
    }

    /** the business units of the current licence */
    @Override
    public ArrayList getInitialCollectionAvailable() {
        try {
            return new ArrayList(ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitsPerCurrentLicense());
        } catch (Exception ex) {
            // A load failure is reported, and the dialog then offers an empty list instead of
            // failing.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<BusinessUnit> selected = new ArrayList<BusinessUnit>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            BusinessUnitsPerColor bupc = (BusinessUnitsPerColor) row;
            // Rows flagged 'D' are not reported as chosen. The others are rebuilt from the row's
            // own ID, code and description.
            if (bupc.getDbFlag() != 'D') {
                BusinessUnit bu = new BusinessUnit(bupc.getID(), bupc.getDescription());
                bu.setCode(bupc.getCode());
                selected.add(bu);
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        BusinessUnit bu = (BusinessUnit) po;
        BusinessUnitsPerColor bupc = new BusinessUnitsPerColor();
        bupc.setID(bu.getID());
        bupc.setCode(bu.getCode());
        bupc.setDescription(bu.getDescription());
        bupc.setColor(color);
        return bupc;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the color is shown in the header of the business unit grid
    }

    /** The chosen business units become the color's; the grid flags the changes for the database. */
    @Override
    protected boolean saveSelectedItems() {
        ArrayList rows = new ArrayList();
        // Every unit in model1 becomes a new BusinessUnitsPerColor row, whether or not it was on
        // the grid before, and this method sets no dbFlag on it.
        for (Object bu : model1.getDataArray()) {
            rows.add(selectedObject2TableObject((PersistentObject) bu));
        }
        ((AvailableBusinessUnitTable) parentTablePanel).populate(rows);
        // The color gets the grid's rows after the populate call, so it receives them as the grid
        // now holds them. A null color skips this step.
        if (color != null) {
            color.setAllBusinesssUnitsPerColor(parentTablePanel.getTableModel().getDataArray());
        }
        // This requires the grid to have a parent presentation object.
        parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
        return true;
    }
}
