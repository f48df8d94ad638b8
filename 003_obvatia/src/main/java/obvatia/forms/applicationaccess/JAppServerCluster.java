package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * The clusters of application servers, listed in one grid.
 */
public class JAppServerCluster extends JABSPresentationObject {

    protected AppServerClusterTable appServerClusterTable;

    public JAppServerCluster(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    protected void mapScreenToObject(PersistentObject po) {
        // the clusters are kept by the grid
    }

    protected void mapObjectToScreen(PersistentObject po) {
        appServerClusterTable.populate();
    }

    /** The grid starts on its default cluster type. */
    public void fillDefaults() {
        appServerClusterTable.setDefaults();
    }

    public void firstKeyFieldGetFocus() {
        appServerClusterTable.setFocusFields();
    }

    public JComponent getFocusedComponent(int mode) {
        return appServerClusterTable;
    }

    protected void jbInit() {
        appServerClusterTable = new AppServerClusterTable(this);
        setLayout(new BorderLayout());
        add(appServerClusterTable, BorderLayout.CENTER);
    }
}
