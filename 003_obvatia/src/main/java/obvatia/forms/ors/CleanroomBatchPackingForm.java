/*
 * Drives a scan-based packing screen for cleanroom batches: a scanned ID code is looked up on the
 * server and decides what opens next. When exactly one ready batch matches, its details dialog
 * opens with that code. When several match, they are listed newest first in the embedded table.
 * When none match, a scan error is raised and up to ten newest non-ready batches for that code are
 * shown instead. scanPerformed stores the lookup result in the list field, and actionPerformed
 * later reads that field to choose the case. Detail dialogs stop the scanner while open and
 * restart it on close through stopReading and restartReading.
 */
package obvatia.forms.ors;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Scan panel that pairs a batch search field with a results table; the search field and the scan
 * path both end in afterSelectingBatch.
 */
public class CleanroomBatchPackingForm extends JGenericScanPanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	

	 // Form labels
    private JLabel lblBatchNumber;

    // Form SearchFields
    protected JABSCleanroomBatchSearchField srfBatch;

    // Embedded Table
    private CleanroomBatchPackingTable contentsTable;

    // Extra panels
    private ABSGridBagPanel gridBagPanel;
    
    // Detail forms
    private CleanroomBatchViewDetailsDialog cleanRoomBatchViewDetailsDialog;
    
    /**
     * Result of the last lookup in validateUniqueItem(String); null until the first scan, and read
     * and sorted in place by actionPerformed.
     */
    private List<DTOCleanroomBatch> list;

    
    /**
     * The order matters: initialize creates the label, search field and table that jbInit places,
     * and the com ports open only once the layout exists.
     */
    public CleanroomBatchPackingForm(Frame f) throws Exception {
        super(f, 2);

        initialize();
        jbInit();
        
        openComports();
    }

    /**
     * Lays out one grid row (label in column 1, search field in column 2, an empty label spanning
     * two columns as filler), with the grid above and the table filling the rest of contentPanel.
     */
    private void jbInit() {
        // Build panel 1
        gridBagPanel = new ABSGridBagPanel();

        int lineNo = 1;
        gridBagPanel.addAnchoredComponent(lblBatchNumber, lineNo, 1, 1, 1, GridBagConstraints.WEST);
        gridBagPanel.addFilledComponent(srfBatch, lineNo, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(new JLabel(), lineNo, 3, 2, 1, GridBagConstraints.HORIZONTAL);

        contentPanel.setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.NORTH);
        innerPanel.add(contentsTable, BorderLayout.CENTER);

        contentPanel.add(innerPanel, BorderLayout.CENTER);
    }
    
    /**
     * Creates the widgets; the search field is an anonymous subclass whose batch-selection
     * callback forwards to this form, so picking a batch by hand follows the same path as a scan.
     */
    private void initialize() {

        lblBatchNumber = new JLabel(res.getString("lblBatchNumber"));

        srfBatch = new JABSCleanroomBatchSearchField() {
            @Override
            protected void afterSelectingBatch(DTOCleanroomBatch cleanroomBatch) {
                CleanroomBatchPackingForm.this.afterSelectingBatch(cleanroomBatch);
            }
        };
        
        // Same status values, 7 and 8, that the table adds as its status condition in
        // getCollection.
        srfBatch.setStatuses(7, 8);
        
        srfBatch.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblBatchNumber.setLabelFor(srfBatch);

        contentsTable = new CleanroomBatchPackingTable(this);
    }
    
    /**
     * Called when a details dialog opens (stopReadingInParentFrame) so the scanner here stops
     * while that dialog is in use; restartReading undoes it on close.
     */
    public void stopReading() {
    	IDCodeField.stopReading();
    	IDCodeField.shutdown();
    }
    
    /**
     * Counterpart of stopReading, called from the dialogs' actionsBeforeClosing so scanning
     * resumes once a details dialog closes.
     */
    public void restartReading() {
    	IDCodeField.initializeAndStartReading();
    	IDCodeField.startReading();
    }
    
	@Override
	public synchronized void scanPerformed(ScanEvent se) {
		try {
            String scannedID = "";
            txtMessageArea.setText("");
            processing = true;
            scanStart();
            IDCodeField.setEditable(false);
            messageFlagPane.setVisible(false);
            boolean scanOk = se.isScanOk();
            if (scanOk) {
                scannedID = se.getIDCode();
                try {
                	
                    // Only a true result gets the OK feedback; an empty lookup already raised its
                    // own scan error inside validateUniqueItem.
                    if (validateUniqueItem(scannedID)) {
                        SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                        IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
                        txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            timer.start();
        } finally {
        	processing = false;
            // timer.start() runs at the end of the try, so the code is cleared here only when the
            // timer is not running, for example when an unchecked exception left the try before it
            // was started.
            if (!timer.isRunning()) {
            	clearIDCode();
            }
        }
		
	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
		
		
	}

	@Override
	protected boolean confirmFlags(ArrayList flags) {
		
		
		return false;
	}
	
	/**
	 * Clears the search field and queries batches for the scanned code whose statusForOutscan
	 * matches. It stores the result in list and returns true only when the list is non-null and
	 * non-empty. The second criteria object differs from the first only in the operator on
	 * statusForOutscan.
	 */
	protected boolean validateUniqueItem(String newUniqueItemScanInfo) throws Exception {
		
		srfBatch.setPersistentObject(null);
		
		SelectionCriteria sc =new SelectionCriteria();
		sc.addCondition("idcode", 1, newUniqueItemScanInfo, 9);
		sc.addCondition("statusForOutscan", 1, true, 9);
		
		SelectionCriteria sc2 =new SelectionCriteria();
		sc2.addCondition("idcode", 1, newUniqueItemScanInfo, 9);
		sc2.addCondition("statusForOutscan", 2, true, 9);
		
		list = ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchControl(sc);
		
		// A null result returns false without any error message or table change.
		if(list != null) {
			if (list.isEmpty()) {
                // 1. Error Handling - Start.
				actionsScanError(true, new ScanEvent(IDCodeField.getText(), false, res.getString("msgIdCodeNotFound")));				
                // Show the most recent batches of this ID code that are not ready for outscan
                List<DTOCleanroomBatch> listStatusNotForOutscan =  ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchControl(sc2);
                
                // Comparing b to a sorts newest first: a batch created later ends up before one
                // created earlier.
                Collections.sort(listStatusNotForOutscan, (a,b)->b.getCreationDate().compareTo(a.getCreationDate()));
                
                contentsTable.getTable().setSortingAllowed(false);
    			// Only the first ten after sorting are shown: with 15 matches, the ten newest
    			// reach the table and the five oldest are dropped.
    			contentsTable.getTableModel().setDataArray((ArrayList)listStatusNotForOutscan.stream().limit(10).collect(Collectors.toCollection(ArrayList::new)));
                
                return false;
                
	        }
			
	        return true;
		}
		
		return false;
    }
	
	@Override
	protected void scanStart() {
		
		
	}

	@Override
	protected void scanEnd() {
		
		
	}
	
	/**
	 * Entry point from the search field; it passes no ID code, so no outscan is opened after the
	 * details dialog appears.
	 */
	protected void afterSelectingBatch(DTOCleanroomBatch cleanroomBatch) {
		afterSelectingBatch(cleanroomBatch,null);
	}
	
	/**
	 * Clears the scanned code and, for a non-null batch, destroys any details dialog still open,
	 * so at most one is held, before opening the new one on the event dispatch thread. A null
	 * batch only clears the code.
	 */
	protected void afterSelectingBatch(DTOCleanroomBatch cleanroomBatch, String idCode) {
        clearIDCode();
        if (cleanroomBatch != null) {
            if (cleanRoomBatchViewDetailsDialog != null) {
                cleanRoomBatchViewDetailsDialog.dispose();
                cleanRoomBatchViewDetailsDialog.actionDestroy();
                cleanRoomBatchViewDetailsDialog = null;
            }

            ABSUtil.executeOnEventDispatchThreadSilently(() -> {
                openCleanRoomBatchDetails(cleanroomBatch,idCode);
            });
        }
    }

    /**
     * The anonymous dialog repopulates the table on close only if the batch status changed, and
     * always restarts scanning. The outscan step runs only for a non-empty ID code, which only the
     * scan path in actionPerformed supplies.
     */
    protected void openCleanRoomBatchDetails(DTOCleanroomBatch cleanroomBatch,String idCode) {
    	
        try {
            cleanRoomBatchViewDetailsDialog = new CleanroomBatchViewDetailsDialog(parentFrame, cleanroomBatch) {
                @Override
                protected boolean actionsBeforeClosing() {
                    if (batchStatusUpdated) {
                        contentsTable.populate();
                    }
                    
                    restartReading();
                    
                    return true;
                }

                @Override
                protected void stopReadingInParentFrame() {
                	stopReading();
                }
            };
            cleanRoomBatchViewDetailsDialog.setVisible(true);
            
            if(idCode!=null && !idCode.isEmpty()) {
            	cleanRoomBatchViewDetailsDialog.openOutscanAfterIdCodeScannedInPackingForm(idCode);
            }
            
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
	
	
	/**
	 * Tears down in order: the open details dialog, then the table (nulled), then the search
	 * field, before the superclass cleanup.
	 */
	@Override
	public boolean actionDestroy() {
		
		if (cleanRoomBatchViewDetailsDialog != null) {
			cleanRoomBatchViewDetailsDialog.dispose();
			cleanRoomBatchViewDetailsDialog.actionDestroy();
			cleanRoomBatchViewDetailsDialog = null;
        }
		
		// Release the resources that you have used in order the Garbage Collector
        // to be able to release entity beans as well (gced).
        if (contentsTable != null) {
            contentsTable.actionDestroy();
            contentsTable = null;
        }

        if (srfBatch != null) {
            srfBatch.actionDestroy();
        }
		
		
		return super.actionDestroy();
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
		
		return false;
	}

	@Override
	public synchronized void actionPerformed(ActionEvent e) {
    	// Read before super.actionPerformed, so the code passed on is the field text as it was
    	// when the action fired.
    	String idCode = IDCodeField.getText();
    	super.actionPerformed(e);
    	
    	if(list != null && list.size() == 1) {
    		DTOCleanroomBatch cleanroomBatch = list.get(0);
    		ABSUtil.executeOnEventDispatchThreadSilently(() -> {
                afterSelectingBatch(cleanroomBatch,idCode);
            });
    	}else if(list != null && list.size() > 1) {
    		
    		// Sorts the shared list field itself, newest creation date first, before it becomes
    		// the table data.
    		Collections.sort(list, (a,b)->b.getCreationDate().compareTo(a.getCreationDate()));
    		
    		contentsTable.getTable().setSortingAllowed(false);
			contentsTable.getTableModel().setDataArray((ArrayList)list);
    		
    	}
    }
}
