/*
 * Shows stock quantities for the stockroom picked in a combo box: each action on that combo runs
 * actionEnterPressed, which loads the stockroom into the inquiry presentation and refreshes its
 * tables. createPresentationObject builds the presentation through the overridable newPresentation
 * and wires the combo listener. The constructor then loads once. Export picks the table on the
 * visible tab.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InquiryStockQuantitiesForm extends JDataEntryPanel
{
	JInquiryStockQuantities presentation;
	/**
	 * True until the first stockroom load; that load skips actionPopulateTables, so only later
	 * selections repopulate the tables.
	 */
	boolean firstTime = true;
	
	public InquiryStockQuantitiesForm(Frame f)
	{
		this(0, f);
	}
	public InquiryStockQuantitiesForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		this.setTitle("Inquiry Stock Quantities");
		// Loads whatever the combo holds right after construction, so the form opens with a
		// stockroom or with defaults.
		actionEnterPressed();
	}
	protected void actionEnterPressed()
	{
		try
		{
			obvatia.bl.garment.StockRoom po = (obvatia.bl.garment.StockRoom)presentation.cmbStockroom.getSelectedItem();
			if(po==null)
			{
				presentation.setCurrentObject(new obvatia.bl.garment.StockRoom());
				presentation.fillDefaultValues();
				disableModifyingButtons();
				return;
			}
			// Reselecting the stockroom already loaded skips the reload and only clears the
			// changed flag.
			if(po.equals(presentation.getObject()))
			{
				presentation.setSomethingChanged(false);
				return;
			}
			presentation.setCurrentObject(po);
			actionAfterLoad();
			if(!firstTime) presentation.actionPopulateTables(true);
			firstTime = false;
			presentation.setStockRoomSelected();
			presentation.setSomethingChanged(false);
		}
		catch(Exception e)
		{
			// Any failure while loading falls back to default values instead of leaving a
			// half-loaded stockroom.
			presentation.fillDefaultValues();
		}
	}
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = newPresentation();
    	presentation.setParentPresentationObject(this);
    	// Every combo action reruns the load, which is why the same-stockroom check above exists.
    	presentation.cmbStockroom.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) { actionEnterPressed(); }
    	});
    	return presentation;
	}
	/** @return the inquiry that the form shows, made while the form is built */
	protected JInquiryStockQuantities newPresentation()
	{
		return new JInquiryStockQuantities();
	}
	public void firstKeyFieldGetFocus()
	{
	}
	public void enableKeyFields()
	{
		presentation.cmbStockroom.setEnabled(true);
        if(presentation.cmbBusinessUnit!=null) presentation.cmbBusinessUnit.setEnabled(true);
        if(presentation.cmbPlant!=null) presentation.cmbPlant.setEnabled(true);
	}
	public void firstModifiableFieldGetFocus()
	{
	}
	public JABSTablePanel getTableToExport()
	{
		// Tab 0 shows laundry-owned stock, so that table is exported; any other tab exports
		// customer-owned stock.
		if(presentation.mainPanel.getSelectedIndex()==0) return presentation.laundryOwnedStockTable;
		else return presentation.customerOwnedStockTable;
	}
}
