/*
 * Lists customer garment dispensers in a six-column table and supplies a settings dialog built on
 * the panel's table model. getCollection loads every CustomerGarmentDispenser that matches the
 * criteria from the garment manager. createDataEntryDialog wraps the inner dialog, which shows a
 * JGarmentDispenser form at a fixed size.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.models.garment.GarmentDispenserTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * GarmentDispenserTable is a table panel that displays table of GarmentDispensers
 *
 */

public final class GarmentDispenserTable extends JABSTablePanel {
    /**
     * Used for the panel title and, through the enclosing instance, for the inner dialog's title.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");

    public GarmentDispenserTable(Frame parent) {
        super(true, 98);
        setTitle(res.getString("titleGarment_Dispensers"));
        populate();
    }

    protected IABSTableModel initTableModel() {
        return new GarmentDispenserTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 5 are displayed in model order. Their preferred widths add up to 580
        // pixels.
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 170));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 80));

        return tcm;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog receives this panel's access level and its table model.
        return new GarmentDispenserDialog(getAccessLevel(), tableModel);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) {
        // Errors go to ExceptionHandler and the method returns null instead of throwing, so
        // callers must handle a null collection.
        try {
            return ProxyAppServer.getInstance().getGarmentMgr().
                genericGetAll(sc, CustomerGarmentDispenser.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    /**
     * This is an inner, non-static class, so it reads the outer res and can only be created
     * through an existing table instance.
     */
    public class GarmentDispenserDialog extends JDataEntryDialog {        
        public GarmentDispenserDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            // The third argument is true only when the access level is 0.
            super(accessLevel, myModel, accessLevel == 0);
            
            setTitleForm(res.getString("titleGarment_Dispenser_Settings"));
            setSize(700, 700); 
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGarmentDispenser();
        }


    }
}
