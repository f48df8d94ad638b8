/*
 * Shows the user groups allowed for a general price list: a read-only field with the price list
 * code and description sits above a UserGroupsPerPriceListTable. The constructor stores the parent
 * form, code and description, builds the layout in jbInit, then packs, centers and shows the
 * dialog, so constructing it also opens it. On each window activation the table's access level is
 * re-applied from the parent form. When focus arrives from the main frame or from no window, the
 * table gets focus and its first row is selected. Closing the dialog is handed to the table.
 */
package obvatia.forms.customer;

import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class UserGroupsPerPriceListDialog extends ABSSimpleDialog
{

  private ABSResourceBundle res;
  private JLabel lblGeneralPriceList;
  private JABSRedisplayField txtGeneralPriceList;
  private JABSPresentationObject parentDataEntryForm;
  private String gplCode;
  private String gplDescription;

  UserGroupsPerPriceListTable userGroupsPerPriceListTable;

  public UserGroupsPerPriceListDialog()
  {
    // With no parent form, processWindowEvent never changes the table's access level, and the
    // price list field shows empty code and description.
    this(MainFrame.getInstance(), null, "", "");
  }

  public UserGroupsPerPriceListDialog(Frame frame, JABSPresentationObject parentDataEntryForm, String gplCode, String gplDescription)
  {
    super(frame);
    // These fields must be set before jbInit runs, because jbInit reads the parent form, code and
    // description.
    this.parentDataEntryForm = parentDataEntryForm;
    this.gplCode = gplCode;
    this.gplDescription = gplDescription;

    try
    {
      // A layout failure is only printed, so the dialog is still packed and shown, possibly
      // incomplete.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (ABSSettings.isShowToolbarText())
    {
      this.btnExit.setABSText();
    }
    this.pack();

    this.centerDialog();

    setVisible(true);

  }

  public void jbInit() throws Exception
  {
    super.jbInit();

    res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    this.setTitleDialog(res.getString("titleAllowedUserGroups"));

    userGroupsPerPriceListTable = new UserGroupsPerPriceListTable(parentDataEntryForm);
    userGroupsPerPriceListTable.populate();
    userGroupsPerPriceListTable.setPreferredSize(new Dimension(500, 200));

    userGroupsPerPriceListTable.getTableModel().addTableModelListener(new TableModelListener()
    {

      @Override
      public void tableChanged(TableModelEvent e)
      {
      }

    });


    ABSGridBagPanel northPanel = new ABSGridBagPanel();

    lblGeneralPriceList = new JLabel();
    lblGeneralPriceList.setText(res.getString("lblPriceList"));
    txtGeneralPriceList = new JABSRedisplayField();
    txtGeneralPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
    txtGeneralPriceList.setText(gplCode, gplDescription);

    northPanel.addComponent(lblGeneralPriceList, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0));
    northPanel.addComponent(txtGeneralPriceList, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0));

    JPanel panel = new JPanel(new BorderLayout());
    // Placing the north panel at WEST keeps the label and field at their preferred widths instead
    // of stretching them across the dialog.
    panel.add(northPanel, BorderLayout.WEST);

    JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(panel, BorderLayout.NORTH);
    panel2.add(userGroupsPerPriceListTable, BorderLayout.CENTER);

    getContentPane().add(panel2, BorderLayout.CENTER);

  }

  @Override
  public boolean actionsBeforeClosing()
  {
    userGroupsPerPriceListTable.actionCloseDataEntryDialog();

    // Always returns true, so closing is never vetoed.
    return true;
  }

  protected void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
    {
      if (parentDataEntryForm != null)
      {
        if (parentDataEntryForm.getMode() != 1)
        {
        }


      }

      // When the parent form's mode is 3, the table is held at access level 1 and focus is left
      // alone. Otherwise the table's access level mirrors the parent's.
      if ((parentDataEntryForm != null) && (parentDataEntryForm.getMode() == 3))
      {
        userGroupsPerPriceListTable.setAccessLevel(1);
      }
      else
      {
        if (parentDataEntryForm != null)
        {
          userGroupsPerPriceListTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
        }
        if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame)
        {
          userGroupsPerPriceListTable.getTable().requestFocus();
          // The row check is needed because JTable.setRowSelectionInterval(0, 0) throws
          // IllegalArgumentException on an empty table.
          if (userGroupsPerPriceListTable.getTable().getRowCount() > 0)
          {
            userGroupsPerPriceListTable.getTable().setRowSelectionInterval(0, 0);
          }
        }
      }

    }

    // Runs after the focus handling so the default window event processing still happens for every
    // event.
    super.processWindowEvent(e);
  }

  public void populate(ArrayList data)
  {
    // The table ignores a null or empty list, so clearing the rows needs removeAllRows instead.
    userGroupsPerPriceListTable.populate(data);
  }

  public void removeAllRows()
  {
    userGroupsPerPriceListTable.getTableModel().removeAllRows();
  }

}
