/*
 * Shows cleanroom batches of the current business unit with status 7 or 8 for the packing form and
 * opens a batch's details dialog from a toolbar button or a double click. Selecting exactly one
 * row enables the button. The details dialog is opened through viewBatchContentAction, which keeps
 * at most one dialog alive. The dialog calls back into the owning form to stop scanning while open
 * and restart it on close. On close it also repopulates this table when the batch status changed.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.models.ors.CleanroomBatchPackingTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel owned by one CleanroomBatchPackingForm, which it calls back for scanner control.
 */
public class CleanroomBatchPackingTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");

	private JABSButton btnModify;
	
	private CleanroomBatchViewDetailsDialog cleanRoomBatchViewDetailsDialog;
	
	private CleanroomBatchPackingForm form;

	private ListSelectionListener listSelectionListener = null;

    private CleanroomBatchTableMouseAdapter cleanroomBatchTableMouseAdapter = null;
	
	/**
	 * Registers the selection listener that drives the button state and the double-click adapter;
	 * both rely on table already existing after the superclass constructor.
	 */
	public CleanroomBatchPackingTable(CleanroomBatchPackingForm form) {

		super(true, 112, false, true, true, false);

        setTitle(res.getString("titleCleanRoomBatchPacking"));

        this.form = form;
        
        listSelectionListener = ev -> onTableItemSelected();
        
        table.getSelectionModel().addListSelectionListener(listSelectionListener);
        
        cleanroomBatchTableMouseAdapter = new CleanroomBatchTableMouseAdapter();
        table.addMouseListener(cleanroomBatchTableMouseAdapter);
        
	}
	
	 @Override
	    protected DataEntryFormIC createDataEntryDialog() throws Exception {
	        return null;
	    }
	 
	 @Override
	    protected IABSTableModel initTableModel() {
	        return new CleanroomBatchPackingTableModel();
	    }

	@Override
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		
		List<Integer> statusList = new ArrayList<>();
		
		statusList.add(7);
		statusList.add(8); 
		
		// a grid with no stored view is loaded with no criteria
		if (conditions == null) {
			conditions = new SelectionCriteria();
		}
		conditions.addCondition("businessUnit", 1,
                Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		
		conditions.addCondition("status", 17,
                statusList, 9);
		
		return ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchPacking(conditions);
	}
	
	 @Override
	    protected TableColumnModel initTableColumnModel() {
	        // Eleven columns, model indices 0 through 10, with preferred widths of 90 or 100
	        // pixels.
	        TableColumnModel tcm = new DefaultTableColumnModel();

	        tcm.addColumn(new TableColumn(0, 90));
	        tcm.addColumn(new TableColumn(1, 100));	
	        tcm.addColumn(new TableColumn(2, 90));
	        tcm.addColumn(new TableColumn(3, 100));
	        tcm.addColumn(new TableColumn(4, 90));
	        tcm.addColumn(new TableColumn(5, 90));
	        tcm.addColumn(new TableColumn(6, 90));
	        tcm.addColumn(new TableColumn(7, 90));
	        tcm.addColumn(new TableColumn(8, 90));
	        tcm.addColumn(new TableColumn(9, 90));
	        tcm.addColumn(new TableColumn(10, 90));
	        
	        return tcm;
	    }
	 
	@Override
	public void deleteRecord(long id) throws Exception {
		
	}
	
	@Override
    protected ArrayList<JABSButton> getButtonsToolBarSpecial() {
		
		res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");

        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        btnModify = new JABSModifyButton(true);
        btnModify.setText(res.getString("btnPackBatch"));
        btnModify.setEnabled(false);

        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
        // The button, the double click and nothing else lead to viewBatchContentAction.
        btnModify.addActionListener(ev -> viewBatchContentAction());
        listToolBar.add(btnModify);

        return listToolBar;
    }
	
	/**
	 * Maps the selected view row to its model row through the table sorter so the right batch is
	 * taken even when the view is sorted. It then destroys any dialog still open before opening a
	 * new one. No ID code is passed, unlike the form's scan path.
	 */
	private void viewBatchContentAction() {
        int selected = ((ABSTableSorter) table.getModel()).getModelRow(table.getSelectedRow());
        DTOCleanroomBatch cleanroomBatchDto = (DTOCleanroomBatch) tableModel.getObjectAt(selected);
        if (cleanroomBatchDto != null) {
            if (cleanRoomBatchViewDetailsDialog != null) {
                cleanRoomBatchViewDetailsDialog.dispose();
                cleanRoomBatchViewDetailsDialog.actionDestroy();
                cleanRoomBatchViewDetailsDialog = null;
            }

            try {


                cleanRoomBatchViewDetailsDialog = new CleanroomBatchViewDetailsDialog(getParentFrame(), cleanroomBatchDto) {
                    @Override
                    protected boolean actionsBeforeClosing() {
                        // Only a status change made in the dialog triggers a reload; the form's
                        // scanner is restarted either way.
                        if (batchStatusUpdated) {
                            CleanroomBatchPackingTable.this.populate();
                        }
                        getForm().restartReading();
                        return true;
                    }

                    @Override
                    protected void stopReadingInParentFrame() {
                    	getForm().stopReading();
                    }
                };
                cleanRoomBatchViewDetailsDialog.setVisible(true);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
	
	/**
	 * Enabled only for a single selected row; zero or several rows disable packing.
	 */
	private void onTableItemSelected() {
        btnModify.setEnabled(table.getSelectedRowCount() == 1);
    }
	
	 /**
	  * Double click reuses the button's action, so both open the same dialog.
	  */
	 private class CleanroomBatchTableMouseAdapter extends MouseAdapter {
	    // Opens the batch details on a double click
	    @Override
	    public void mouseClicked(MouseEvent ev) {
	        if (ev.getClickCount() == 2) {
	        	CleanroomBatchPackingTable.this.viewBatchContentAction();
	        }
	    }
	}
	 
	 @Override
	    public boolean actionDestroy(boolean poolJPO) {
	        if (cleanRoomBatchViewDetailsDialog != null) {
	            cleanRoomBatchViewDetailsDialog.dispose();
	            cleanRoomBatchViewDetailsDialog.actionDestroy();
	            cleanRoomBatchViewDetailsDialog = null;
	        }
	        
	        return super.actionDestroy(poolJPO);
	    }

	public CleanroomBatchPackingForm getForm() {
		return form;
	}

	
	
	
}
