/*
 * Opens a dialog that lists the credits of one wearer inventory. The constructor stores the
 * inventory before calling jbInit, because jbInit reads it to fill the table header. It then loads
 * the inventory's credits into the table model, and packs, centres and shows the dialog. Closing
 * goes ahead only if the table's actionDestroy returns true.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class WearerInventoryCreditsDialog extends ABSSimpleDialog {

    WearerInventoryCreditsTable creditsTable;
    WearerInventory wi;

    public WearerInventoryCreditsDialog() {
        this(MainFrame.getInstance(), null);
    }

    public WearerInventoryCreditsDialog(java.awt.Frame frame, WearerInventory w) {
        super(frame);
        wi = w;
        try {
            jbInit();
            if (wi != null) {
                creditsTable.getTableModel().setDataArray(w.getAllWearerInventoryCredits());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even after a failure in building or loading, since the catch only prints the
        // trace, so a partly built dialog is still shown.
        pack();
        centerDialog();
        setVisible(true);
    }

    public void jbInit() throws Exception {
        super.jbInit();


        // The table is given this dialog's owner frame, which the cast assumes is a Frame.
        creditsTable = new WearerInventoryCreditsTable((java.awt.Frame) getParent());
        creditsTable.setOneFaddingLabel();
        if (wi != null) {
            creditsTable.displayWearerInventoryInfo(wi);
        }
        creditsTable.setPreferredSize(new Dimension(500, 450));

        setTitleDialog(creditsTable.getTitle());
        getContentPane().add(creditsTable, BorderLayout.CENTER);
    }

    public boolean actionsBeforeClosing() {

        if (!creditsTable.actionDestroy()) {
            return false;
        }

        return true;
    }
}
