/*
 * Opens a frame holding a completeness-check table of containers for one customer. The constructor
 * stores the parent form and customer ID and builds the content through jbInit. It then packs the
 * frame, centers it on the parent frame and shows it. jbInit creates the table and loads it only
 * for a positive customer ID.
 */
package obvatia.forms.delivery;

import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

public class CompletnessContainer extends ABSSimpleFrame {
    CompletnessContainerTable completnessContainerTable;
    JABSPresentationObject    parentDataEntryForm;
    long                      customerID;

    public CompletnessContainer() {
        // Uses the main frame, no parent form and customer ID -1, so the table starts empty.
        this(MainFrame.getInstance(), null, -1);
    }

    public CompletnessContainer(Frame parent, JABSPresentationObject parentDataEntryForm, long customerID) {
        this.parentDataEntryForm = parentDataEntryForm;
        this.customerID = customerID;
        try {
            // A failure in jbInit is shown to the user; the frame is still packed and shown,
            // possibly without its table.
            jbInit();
        }
        catch (Exception e) {ExceptionHandler.handle(e);}
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public void jbInit() throws Exception {
        super.jbInit();
        setTitleDialog("Completness Check Containers");
        completnessContainerTable = new CompletnessContainerTable(parentDataEntryForm);

        if (customerID > 0) {
            completnessContainerTable.populate(customerID);
        }

        completnessContainerTable.setPreferredSize(new Dimension(600, 400));
        getContentPane().add(completnessContainerTable, BorderLayout.CENTER);
    }

    public boolean actionsBeforeClosing() {
        // The table is null when jbInit failed before building it; returning true lets the close
        // go on either way.
        if (completnessContainerTable != null) {
            completnessContainerTable.actionCloseDataEntryDialog();
        }
        return true;
    }
}
