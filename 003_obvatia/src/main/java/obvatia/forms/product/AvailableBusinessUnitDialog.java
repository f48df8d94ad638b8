/*
 * Wraps an AvailableBusinessUnitTable in a simple dialog titled from the AvailableBusinessUnit_Res
 * bundle. The constructor builds the content, then packs, centers and shows the dialog. Callers
 * then fill or clear the table through populate and removeAllRows, and closing hands control to
 * the table's close action.
 */
package obvatia.forms.product;

import obvatia.bl.product.Color;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class AvailableBusinessUnitDialog extends ABSSimpleDialog {
	
	AvailableBusinessUnitTable availableBusinessUnitTable;	
	JABSPresentationObject parentDataEntryForm;
	ABSResourceBundle res;
	public AvailableBusinessUnitDialog() {
		// Without a parent form no color is set on the table, and its access level is not taken
		// from a parent.
		this(MainFrame.getInstance(), null);
	}
	
	public AvailableBusinessUnitDialog(Frame frame,JABSPresentationObject parentDataEntryForm) {
		super(frame);
		
		this.parentDataEntryForm=parentDataEntryForm;
		try {
			jbInit();
		} catch (Exception e) {
			// A failure while building the content is only printed; the dialog is still packed and
			// shown.
			e.printStackTrace();
		}
		if (ABSSettings.isShowToolbarText())
			btnExit.setABSText();
			
		pack();
		centerDialog();
		setVisible(true);
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		res= ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");
		
		setTitleDialog(res.getString("titleAvailableBusinessUnit"));
		availableBusinessUnitTable=new AvailableBusinessUnitTable((Frame)getParent(), this.parentDataEntryForm);
		availableBusinessUnitTable.setOneFaddingLabel();
		// The parent form's object must be a Color for this cast.
		if(parentDataEntryForm!=null)
			availableBusinessUnitTable.setColor((Color)parentDataEntryForm.getObject());
		availableBusinessUnitTable.populate();
		availableBusinessUnitTable.setPreferredSize(new Dimension(550, 400));
		availableBusinessUnitTable.getTableModel().addTableModelListener(
				new TableModelListener(){
					public void tableChanged(TableModelEvent e){
					}
				});
		getContentPane().add(availableBusinessUnitTable, BorderLayout.CENTER);
		
	}

	@Override
	public boolean actionsBeforeClosing() {
		// Returns true on every path, so closing is never cancelled here.
		availableBusinessUnitTable.actionCloseDataEntryDialog();
		return true;
	}

	public void populate(ArrayList data){
		availableBusinessUnitTable.populate(data);
	}
	
	
	public void removeAllRows(){
		availableBusinessUnitTable.getTableModel().removeAllRows();
	}
	


}
