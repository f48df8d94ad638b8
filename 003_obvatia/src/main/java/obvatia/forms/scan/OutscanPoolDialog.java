/*
 * Hosts an OutScanPoolForm in a simple dialog: the constructor stores the scan data, jbInit builds
 * the form from it, then the dialog is packed and centred. The form also acts as the window
 * listener and supplies the title and a COM devices panel, and closing asks the form for
 * permission through actionsBeforeClosing.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ScanAndCount;
import obvatia.forms.ABSSimpleDialog;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

public class OutscanPoolDialog extends ABSSimpleDialog{

    protected OutScanPoolForm outScanPoolForm;

    private ScanAndCount scanAndCount;
    private ArrayList<ScanAndCount> listScansAndCounts;
    private ProductScansAndCountsTable psacTable;
    
    public OutscanPoolDialog(Frame frame) {
        // Defaults are an empty ScanAndCount, an empty list and no table.
        this(frame, new ScanAndCount(), new ArrayList<ScanAndCount>(), null);
    }
    
    public OutscanPoolDialog(Frame frame, ScanAndCount scanAndCount,
            ArrayList<ScanAndCount> listScansAndCounts, ProductScansAndCountsTable psacTable) {
        super(frame);
        
        // These fields must be set before jbInit, which hands them to the form.
        this.scanAndCount = scanAndCount;
        this.listScansAndCounts = listScansAndCounts;
        this.psacTable = psacTable;
        
        try {
            jbInit();
        } catch (Exception e) {
        	// A failure is only logged, and the dialog is still packed and centred.
        	ExceptionHandler.handleWithLogOnly(e, ""); 
        }
        pack();
        centerDialog();
    }

    public void jbInit() throws Exception {
        super.jbInit();

        outScanPoolForm = new OutScanPoolForm((Frame) getParent(), scanAndCount, listScansAndCounts, psacTable);
        outScanPoolForm.setPreferredSize(new Dimension(756, 450));
        addWindowListener(outScanPoolForm);

        setTitleDialog(outScanPoolForm.getTitle());
        titleForm.add(outScanPoolForm.getCOMDevicesPanel(), BorderLayout.EAST);
        getContentPane().add(outScanPoolForm, BorderLayout.CENTER);
    }

    /**
     * Override action of closing dialog
     *
     */
    public boolean actionsBeforeClosing() {
        // A null form means jbInit failed before creating it, so closing is allowed.
        if (outScanPoolForm == null)
            return true;
        outScanPoolForm.closeComports();

        // Ports are closed before actionDestroy; if the form refuses, they are reopened and false
        // keeps the dialog open, even when reopening throws.
        if (!outScanPoolForm.actionDestroy()) {
            try {
                outScanPoolForm.openComports();
            } catch (Exception e) {
            	ExceptionHandler.handle(e); 
            }
            return false;
        } else
            return true;
    }
}
