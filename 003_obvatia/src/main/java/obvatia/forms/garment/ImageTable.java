/*
 * Lists garment images filtered by image type, with a header combo box choosing the type. Picking
 * an entry rebuilds the shared conditions, sets a new Image of that type as parent object and
 * repopulates. getCollection then fetches with those stored conditions, so the combo box must have
 * fired once before any load. Records are edited in ImageDialog, which shows a JImage form, and
 * deleted through the garment manager's generic delete.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Image;
import obvatia.models.garment.ImageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ImageTable
  extends JABSTablePanel
{
  /**
   * Assigned only in createHeaderPanel, yet the constructor's setTitle call reads it, so that
   * method must already have run by then.
   */
  ABSResourceBundle res;
  private JLabel lblImageType;
  private JComboBox cmbImageType;
  private ComboBoxModel cmbImageTypeModel;
  private Image image;
  /**
   * Built and refilled by actionPopulateTable and read by getCollection; it stays null until the
   * first type selection.
   */
  SelectionCriteria conditions;
  
  public ImageTable(Frame f)
  {
    super(true, 111);
    setTitle(this.res.getString("titleImages"));
    populate();
  }
  
  @Override
  public Collection getCollection(SelectionCriteria sc)
    throws Exception
  {
    // The sc argument is not used here; the filter comes from the conditions field.
    return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(this.conditions, Image.class);
  }
  
  @Override
  public void deleteRecord(long id)
    throws Exception
  {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, Image.class);
  }
  
  @Override
  protected DataEntryFormIC createDataEntryDialog()
    throws Exception
  {
    return new ImageDialog(getAccessLevel(), this.tableModel);
  }
  
  @Override
  protected IABSTableModel initTableModel()
  {
    return new ImageTableModel();
  }
  
  @Override
  protected TableColumnModel initTableColumnModel()
  {
    // Widths for model columns 0, 1 and 2.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 268));
    tcm.addColumn(new TableColumn(2, 193));
    return tcm;
  }
  
  @Override
  protected void createHeaderPanel()
  {
    this.res = ABSResourceBundle.getBundle("Image_Res");
    this.headerPanel = new JPanel(new FlowLayout(0));
    this.lblImageType = new JLabel();
    this.lblImageType.setText(this.res.getString("lblImageType_Text"));
    ImageTypeComboModel cmbImageTypeModel = new ImageTypeComboModel("");
    this.cmbImageType = new JComboBox(cmbImageTypeModel);
    this.cmbImageType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    this.cmbImageType.setToolTipText(this.res.getString("cmbImageType_ToolTipText"));
    this.lblImageType.setLabelFor(this.cmbImageType);
    this.cmbImageType.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ImageTable.this.actionPopulateTable();
      }
    });
    // Selecting index 0 after the listener is attached fires an action event, so the table is
    // first loaded with image type 1.
    this.cmbImageType.setSelectedIndex(0);
    this.headerPanel.add(this.lblImageType);
    this.headerPanel.add(this.cmbImageType);
  }
  
  private void actionPopulateTable()
  {
    if (this.conditions == null) {
      this.conditions = new SelectionCriteria();
    } else {
      // Clearing instead of adding keeps a single imageType condition per selection.
      this.conditions.resetConditions();
    }
    // The first two entries map to image types 1 and 2, later entries are shifted by 3
    this.conditions.addCondition("imageType", 1, Integer.valueOf(this.cmbImageType.getSelectedIndex() < 2 ? this.cmbImageType.getSelectedIndex() + 1 : this.cmbImageType.getSelectedIndex() + 3), 9);
    this.image = new Image();
    // Uses the same index-to-type mapping as the condition, e.g. index 2 gives type 5, so the
    // parent object matches the listed records.
    this.image.setImageType(this.cmbImageType.getSelectedIndex() < 2 ? this.cmbImageType.getSelectedIndex() + 1 : this.cmbImageType.getSelectedIndex() + 3);
    setParentObject(this.image);
    populate(this.conditions);
  }
  
  private class ImageDialog
    extends JDataEntryDialog
  {
    public ImageDialog(int accessLevel, IABSTableModel myModel)
      throws Exception
    {
      super(accessLevel, myModel);
      setTitleForm(ImageTable.this.res.getString("titleImage"));
    }
    
    @Override
    protected JABSPresentationObject createPresentationObject()
    {
      return new JImage();
    }
  }
  
  private class ImageTypeComboModel
    extends DefaultComboBoxModel
  {
    public ImageTypeComboModel() {}
    
    /**
     * The string argument is ignored; it only separates this constructor, which fills the three
     * entries, from the empty one. Their order fixes the indices 0, 1 and 2 that
     * actionPopulateTable turns into types 1, 2 and 5.
     */
    public ImageTypeComboModel(String dummy)
    {
      addElement(ImageTable.this.res.getString("lblProduct"));
      addElement(ImageTable.this.res.getString("lblPlacement"));
      addElement(ImageTable.this.res.getString("lblCompanyStamp"));
    }
  }
}
