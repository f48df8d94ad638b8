/*
 * Lists all quality grades in an editable table. Rows are read, and deleted by ID, through the
 * garment manager's generic calls, and the table is filled once when it is built. Editing goes
 * through an inner dialog. After a successful save the dialog reloads the table and selects the
 * row that was selected before.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.models.garment.QualitygradeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Quality grades table.
 */       
public final class QualityGradeTable extends JABSTablePanel
{
	/**
	 * Supplies the panel title and, through the outer instance, the dialog title.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("QualityGrade_Res");

  public QualityGradeTable(Frame parent)
  {
	super(true, 111);
	setTitle(res.getString("titleQuality_grades"));
	
	populate();
  }

  protected IABSTableModel initTableModel()
  {
	return new QualitygradeTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
	// Eight columns for model indexes 0 to 7, all narrow except the widths of 150 and 200 for
	// indexes 2 and 7.
	TableColumnModel tcm = new DefaultTableColumnModel();

	tcm.addColumn(new TableColumn(0, 60));
	tcm.addColumn(new TableColumn(1, 60));
	tcm.addColumn(new TableColumn(2, 150));
	tcm.addColumn(new TableColumn(3, 70));
	tcm.addColumn(new TableColumn(4, 70));
	tcm.addColumn(new TableColumn(5, 70));
	tcm.addColumn(new TableColumn(6, 70));
	tcm.addColumn(new TableColumn(7, 200));
	
	return tcm;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
	return new QualitygradeDialog(getAccessLevel(),tableModel);
  }

  @Override
  public void deleteRecord(long id) throws Exception
  {
	ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,QualityGrade.class);
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
	return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,QualityGrade.class);
  }

  public class QualitygradeDialog extends JDataEntryDialog
  {
	public QualitygradeDialog(int accessLevel,IABSTableModel myModel) throws Exception
	{
	  super(accessLevel,myModel);
      setTitleForm(QualityGradeTable.this.res.getString("titleQuality_grade")) ;
	}
	
	protected JABSPresentationObject createPresentationObject()
	{
	  return new JQualitygrade();
	}

	@Override
	public boolean saveCurrentRecord()
	{
	  // The selected row is captured before saving because a successful save refills the table. It
	  // is selected again afterwards, and the dialog's iterator is rebuilt from the table's
	  // current model index order.
	  int row = table.getSelectedRow();
	  boolean ret = super.saveCurrentRecord();
	  if(ret)
	  {
		tablePanel.populate();
	  }
	  table.setRowSelectionInterval(row, row);
	  updateIterator(table.getModelIndexIterator());
	  return ret;
	}
  }

}
