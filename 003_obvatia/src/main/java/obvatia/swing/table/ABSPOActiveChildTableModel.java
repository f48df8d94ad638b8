/*
 * Table model over PO objects that can hide inactive rows. objectList holds every object, and
 * visibleIndexes maps each visible row to a position in objectList. updateVisibleRows rebuilds
 * that map from scratch, while addObject appends one object and extends the map. setShowOnlyActive
 * and populate both trigger a rebuild, and subclasses add duplicate checks and extra activity
 * tests through checkDuplicate and checkAllActive.
 */
package obvatia.swing.table;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.PickListLineOrigin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class ABSPOActiveChildTableModel extends ABSPOChildTableModel {
    protected boolean showOnlyActive = false;
    /**
     * When set, a PickListLineOrigin counts as active while it is not completed, instead of by
     * isActive; the setter does not refresh rows, so this applies from the next rebuild.
     */
    private boolean fromPickListBasedIssue = false;

    public ABSPOActiveChildTableModel() {
        this(null);
    }

    public ABSPOActiveChildTableModel(ArrayList objectList) {
        super(objectList);
    }

    public void setShowOnlyActive(boolean showOnlyActive) {
        this.setShowOnlyActive(showOnlyActive, true);
    }

    /**
     * Rebuilds only when the flag actually changes; with fireEvent false, no table event is sent.
     */
    public void setShowOnlyActive(boolean showOnlyActive, boolean fireEvent) {
        if (this.showOnlyActive != showOnlyActive) {
            this.showOnlyActive = showOnlyActive;
            this.updateVisibleRows(fireEvent);
        }
    }

    /**
     * checkDuplicate runs first, so a rejected object is never added. If the new object is
     * visible, its index becomes the last visible row; for example, an object at index 4 added
     * while two rows are visible becomes row 2.
     */
    public void addObject(Object obj) throws TableModelConstraintException {
        IPOActive poActive = (IPOActive) obj;
        this.checkDuplicate(obj);
        if (obj instanceof IPOChild) {
            ((IPOChild) poActive).setDbFlag('I');
        }

        this.objectList.add(poActive);
        int vIndex = this.objectList.size() - 1;
        if (this.showOnlyActive && poActive.isActive() && this.checkAllActive(poActive) || !this.showOnlyActive) {
            this.visibleIndexes.add(Integer.valueOf(vIndex));
            int row = this.visibleIndexes.size() - 1;
            this.fireTableRowsInserted(row, row);
        }

    }

    public void updateVisibleRows() {
        this.updateVisibleRows(true);
    }

    /**
     * Every object must be both IPOChild and IPOActive. Objects flagged 'D' are always hidden.
     * With showOnlyActive off, all other rows show. With it on, a GenericPrice shows only if it is
     * the last active defined price, and any other object must be active and pass checkAllActive.
     */
    public void updateVisibleRows(boolean fireEvent) {
        this.visibleIndexes = new ArrayList();
        Iterator it = this.objectList.iterator();

        int index;
        for (index = 0; it.hasNext(); ++index) {
            IPOChild poChild = (IPOChild) it.next();
            IPOActive poActive = (IPOActive) poChild;
            if (poChild.getDbFlag() != 'D') {
                if (!(poChild instanceof GenericPrice)) {
                    boolean isActive = poActive.isActive();
                    if (this.fromPickListBasedIssue && poActive instanceof PickListLineOrigin) {
                        isActive = !((PickListLineOrigin) poActive).isCompleted();
                    }

                    if (this.showOnlyActive && isActive && this.checkAllActive(poActive) || !this.showOnlyActive) {
                        this.visibleIndexes.add(Integer.valueOf(index));
                    }
                } else if (this.showOnlyActive && ((GenericPrice) poChild).isLastActiveDefinedPrice() || !this.showOnlyActive) {
                    this.visibleIndexes.add(Integer.valueOf(index));
                }
            }
        }

        if (fireEvent) {
            this.fireTableDataChanged();
        }

    }

    public void populate(Collection c) {
        super.populate(c);
        this.updateVisibleRows();
    }

    /**
     * Hook for subclasses; this version accepts every object.
     */
    public void checkDuplicate(Object obj) throws TableModelConstraintException {
    }

    /**
     * Hook for extra activity rules; this version adds none.
     */
    public boolean checkAllActive(Object obj) {
        return true;
    }

    public void setFromPickListBasedIssue(boolean b) {
        this.fromPickListBasedIssue = b;
    }
}
