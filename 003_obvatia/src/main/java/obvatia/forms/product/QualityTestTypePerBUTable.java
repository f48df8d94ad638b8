/*
 * Table panel listing the quality test types assigned to the business unit chosen in a combo box
 * above the table. Choosing a unit runs the combo listener, which sets the parent object and calls
 * setBusinessUnit; that either clears the rows or calls populate, which reaches getCollection to
 * fetch only the rows whose businessUnit_ID matches. Add is enabled only while a unit is chosen
 * and the access level is 0; the other cases leave it off. Rows are edited in the nested
 * QualityTestTypePerBUDialog, and deletes go to the product manager, after which the table is
 * reloaded.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.QualityTestTypePerBU;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.product.QualityTestTypePerBUTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QualityTestTypePerBUTable
	extends JABSTablePanel
{
	/**
	 * createHeaderPanel loads the bundle again when this is still null, as it is whenever that
	 * method runs before this initializer, for instance from the superclass constructor.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");

	//Declaration of the Group box elements
	protected JLabel lblBusinessUnit;
	protected BusinessUnitComboBox cmbBusinessUnit;	
	/**
	 * The chosen unit; null until the user picks one, and used both as the parent object and as
	 * the filter for getCollection.
	 */
	private BusinessUnit bu;
	
	public QualityTestTypePerBUTable(Frame f)
	{
		super(true, 39, false, true, true, true);
		this.setTitle(res.getString("titleQualityTestTypePerBU"));
		
		// The business unit is selected in the combo box above the table
		this.btnAdd.setEnabled(false);	
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog()
			throws Exception
	{
		return new QualityTestTypePerBUDialog( getAccessLevel(), tableModel );
	}

	@Override
	public JFrame getParentFrame()
	{
		// Callers always get a frame: a fresh, unshown JFrame stands in when the panel has none.
		JFrame frame = super.getParentFrame();
		
		if ( frame == null)
			return new JFrame();
		else
			return frame;
	}

	@Override
	protected IABSTableModel initTableModel() 
	{
		return new QualityTestTypePerBUTableModel();
	}

	@Override
	public void deleteRecord(long id)
		throws Exception
	{
		// Deletes by primary key through the generic product manager call; actionsAfterDelete then
		// reloads the rows.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, QualityTestTypePerBU.class);
	}

	@Override
	protected void actionsAfterDelete()
	{
		this.populate();
	}
	
	@Override
	public PersistentObject getParentObject()
	{
		return bu;
	}	
	
	@Override
	public Collection getCollection(SelectionCriteria sc)
	{
		if ( bu == null)
		{
			// no business unit has been selected in the combo box above the table
			if (btnAdd != null)
				// this can be called with btnAdd == null from the constructor
				this.btnAdd.setEnabled(false);
			
			// With no unit the table is emptied here and null is returned in place of a
			// collection.
			getTableModel().removeAllRows();
			return null;
		}
		
		setParentObject(bu);
		
		try
		{
			SelectionCriteria sc1 = new SelectionCriteria();
			sc1.addCondition("businessUnit_ID", 1, bu.getID() + "", 9);
			if (btnAdd != null)
				// can be called with btnAdd == null from constructor
				this.btnAdd.setEnabled(this.getAccessLevel() == 0);
			return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc1, QualityTestTypePerBU.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			// A failed load is handled and null is returned, leaving the caller with no
			// collection.
			return null;
		}
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{	
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three columns for model indices 0, 1 and 2, each starting 75 pixels wide.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		return tcm;
	}
	
	/** A quality test type is the business unit's: without one chosen above the table the combo box gets the focus, as Add is off then. */
	@Override
	protected boolean actionsBeforeAdd() throws Exception
	{
		if (bu == null)
			cmbBusinessUnit.requestFocus();
		return bu != null;
	}

	@Override
	protected void createHeaderPanel()
	{
		if(res == null)
			res = ABSResourceBundle.getBundle("QualityTestType_Res");
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.setABSToolTipText(res.getString("lblBusinessUnit"));
		// The combo is filled with the units of the current system user before the listener is
		// attached.
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		lblBusinessUnit.setLabelFor(cmbBusinessUnit);
		cmbBusinessUnit.addActionListener(new BusinessUnitComboActionListener());

		gridBagPanel.addComponent(lblBusinessUnit,1,1);
		gridBagPanel.addComponent(cmbBusinessUnit,1,2,2,1);
		
		this.headerPanel = new JPanel();
		this.headerPanel.setLayout(new BorderLayout());
		// Placed WEST so the grid keeps its preferred width instead of stretching across the
		// header.
		this.headerPanel.add(gridBagPanel, BorderLayout.WEST);
	}

	// the table is populated only after choosing a business unit
	public void setBusinessUnit(BusinessUnit bu)
	{
		this.bu = bu;
		
		// A null unit only clears the rows; a real one reloads through populate, which reaches
		// getCollection with the new unit.
		if (bu == null)
			tableModel.removeAllRows();
		else
			this.populate();
	}

	private class BusinessUnitComboActionListener
		implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The selected item may be null, which flows through setBusinessUnit and empties the
			// table.
			BusinessUnit bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
			setParentObject(bu);
			setBusinessUnit(bu);
		}
	}
	
    @Override
    public ArrayList getHeaderForPrint()
    {
	    ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<>();
	    
	    BusinessUnit bu = (BusinessUnit) getParentObject();
	    // Gives one header row for printing: the business unit label with the parent unit's code
	    // and description.
	    header.add(new ABSPrintGridHeaderRow(res.getString("lblBusinessUnit"), bu.getCode(), bu.getDescription()));
        return header;
    }
    
    protected BusinessUnit getSelectedBusiessUnit()
	{
		return (BusinessUnit) getParentObject();	
	}
    
	/**
	 * An inner class, not static, so its constructor can read the outer table's res for the title.
	 */
	public class QualityTestTypePerBUDialog
		extends JDataEntryDialog
	{
		public QualityTestTypePerBUDialog(int accessLevel, IABSTableModel myModel)
			throws Exception
		{
			super( accessLevel, myModel, true );
			this.setTitleForm(QualityTestTypePerBUTable.this.res.getString("titleQualityTestTypePerBU"));
		}
		
		@Override
	    protected JABSPresentationObject createPresentationObject()
		{
	        return new JQualityTestTypePerBU();
	    }
		
		@Override
		public boolean saveCurrentRecord()
		{
			// The row is captured before saving since populate on the outer table reloads its
			// rows, and the selection is then restored to that index.
			int row = this.table.getSelectedRow();
			boolean ret = super.saveCurrentRecord();
			
			if (ret)
				this.tablePanel.populate();
			
			// after data saving remain on the same entry, do not skip to the next one
			this.table.setRowSelectionInterval(row, row);

			return ret;
		}	
	}
}
