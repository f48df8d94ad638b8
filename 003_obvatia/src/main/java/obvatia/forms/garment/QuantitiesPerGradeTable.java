/*
 * Shows stock reservations per quality grade for the stock definition held by the parent form. The
 * parent passes rows in through populate(ArrayList, boolean), which can drop defect grades and
 * stores the result in data. The no-argument populate() then reads data back through
 * getCollection, which ignores its criteria. When the plant has the PSPOOS module, configureTable
 * finds the out-of-service and grade columns by their localized header text and installs renderers
 * that mark out-of-service rows. The dialog factory returns null and deleteRecord has an empty
 * body.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.models.garment.QuantitiesPerGradeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QuantitiesPerGradeTable extends JABSTablePanel  {
	private static final long serialVersionUID = 1L;

/**
 * Set by the field initializer, which runs only after the superclass constructor returns.
 * configureTable reloads it if it is still null, and because it is transient it is also null after
 * deserialization.
 */
private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
  /**
   * Rows given to the table by getCollection. Each populate(ArrayList, boolean) call replaces it,
   * and it is null before the first call.
   */
  ArrayList data;

  /**
   * res is already set here because field initializers have run before the constructor body
   * starts; access level and parent come from the owning form.
   */
  public QuantitiesPerGradeTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 96);
    setTitle(res.getString("titleQuantities_per_Grade"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
  	return null;

  }

  public void deleteRecord(long id) throws Exception {

  }

  protected IABSTableModel initTableModel() {
    return new QuantitiesPerGradeTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Five columns that map one to one onto model columns 0 to 4, each 100 pixels wide.
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 100));
    tcm.addColumn(new TableColumn(4, 100));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // Returns whatever populate last stored, so a refresh shows the same rows until populate is
    // called again.
    return data;
  }

  /**
   * With isUseDefect false, only reservations whose quality grade is not a defect item are copied.
   * With it true, data is pointed at the caller's own list, so later changes to that list show up
   * here. A null list leaves data empty. Example: grades A, B (defect) and C with isUseDefect
   * false give rows A and C.
   */
  public void populate(ArrayList reservations, boolean isUseDefect) {
    data = new ArrayList();
    if (reservations != null) {
      Iterator it = reservations.iterator();
      StockReservationPerGrade srg;
      while (it.hasNext()) {
        srg = (StockReservationPerGrade) it.next();
        if (!isUseDefect) {
          if (!srg.getQualityGrade().isDefectItem())
            data.add(srg);
        }
        else {
          // Assigning the whole list on each pass has the same result as assigning it once,
          // because the loop walks reservations and not data.
          data = reservations;
        }
      }
    }
    // Reloads the table from data through getCollection.
    populate();
  }

  /**
   * Needs the parent object to be a StockDefinitionPerItem. Builds a stockroom row (code and name)
   * and a product/size row (product code and size code).
   */
  public ArrayList getHeaderForPrint() {
  	ArrayList header = new ArrayList();
  	StockDefinitionPerItem stockdefinition = (StockDefinitionPerItem) getParentObject();
  	header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),stockdefinition.getStockRoom().getCode(),stockdefinition.getStockRoom().getName()));
  	header.add(new ABSPrintGridHeaderRow(res.getString("Product_Size"),stockdefinition.getProduct().getCode(),stockdefinition.getSizeDefinition().getCode()));
	  return header;
  }

   protected void configureTable(){
	  boolean modulePSPOOS = false;
		try {
			// Any failure of the module lookup is treated as the module being absent.
			modulePSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		} catch (Exception ignore) {
			modulePSPOOS = false;
		}
        if(res == null)
            res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
        // Columns are found by their localized header text, so these resource keys must give
        // exactly the headers the model uses. A negative index means the column is absent.
        int colOOS = getTableModel().findColumn(res.getString("lblOutOfService_Text"));
        int colGradeCode = getTableModel().findColumn(res.getString("Grade"));
		// Nothing changes unless the module is present and the out-of-service column exists. The
		// grade renderer is added only when the grade column is also found.
		if (modulePSPOOS && colOOS >=0) {
			table.setCellRenderer(colOOS, new BooleanColorRenderer());
			if (colGradeCode >=0)
				table.setCellRenderer(colGradeCode, new MyColorCellRenderer());
		}
	}

	/**
	 * Colors a grade cell red when the out-of-service flag in the same model row is true. The row
	 * object is read as an ArrayList, and the flag is taken at the column's original model
	 * position.
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer
	{
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
        public MyColorCellRenderer()
		{
		}

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col)
		{
			JABSTable absTable = (table instanceof JABSTable)? (JABSTable)table: null;
			int colOOS = ((ABSDefaultTableModel)getTableModel()).findColumnOriginalPosition(res.getString("lblOutOfService_Text"));
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			if (absTable != null && colOOS >=0) {
				try{
					// The view row is converted to a model row so that sorting does not mix up
					// which record's flag is read.
					ArrayList objList = (ArrayList) tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));
					Boolean isOOS = (Boolean)objList.get(colOOS);
					// A null cell value gets the plain rendering, without the red check.
					if (value == null)
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					if (isOOS.booleanValue())
						comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				}catch(Exception e)	{
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				}
			}
			else
				return null;
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			}
	}

}
