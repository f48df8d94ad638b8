package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.VisitingMonth;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * External field that lets the user select the months in which a customer is visited
 */
public class VisitingMonthsField extends JABSExternalField
{

  /**
   * Parent data entry form, which call the current dialog.
   * User to refer to specific controls if needed
   */
  private JABSPresentationObject parentPresentation;

  /**
   * Title label and collection of months to make selection
   */
  private JABSFaddingLabel lblVisitingMonthsTitle;
  /**
   * One check box per month, index 0 for January through 11 for December.
   */
  private JABSCheckBox[] cbMonth;
  private String[] monthText;

  /**
   * Define the panel we are going to layout
   */
  JPanel panel;

  /**
   * Resource bundle pointer
   */
  static ABSResourceBundle res;

  /**
   * prevValue is the list given by setVisitingMonths; selectedValue is the list built on OK and
   * returned by getVisitingMonths.
   */
  private ArrayList prevValue;
  private ArrayList selectedValue;
  private Customer customer;

  /**
   * Define the buttons to display on the toolbar
   */
  JABSSaveAndExitButton btnOk;
  JABSCancelButton btnCancel;

  /**
   * Creates the field, passing the parent presentation object so the dialog can be built and closed later
   */
  public VisitingMonthsField(JABSPresentationObject jABSPresentationObject)
  {

    // initialize object context to variable specific to this class
    parentPresentation = jABSPresentationObject;

    res = ABSResourceBundle.getBundle("Customer_Res");


    lblVisitingMonthsTitle = new JABSFaddingLabel();

    lblVisitingMonthsTitle.setFont(UIManager.getFont("ABSTitleLabel.font"));
    lblVisitingMonthsTitle.setText(res.getString("lblVisitingMonthsTitle"));

    // getMonths returns 13 entries, the last one empty, so only the first 12 are used.
    monthText = new DateFormatSymbols().getMonths();
    cbMonth = new JABSCheckBox[12];
    for (int i = 0; i <= 11; i++)
    {
      cbMonth[i] = new JABSCheckBox();
      cbMonth[i].setText(monthText[i]);
      cbMonth[i].setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    }


    // create buttons panel
    //Create the action on 'Ok' command button
    btnOk = new JABSSaveAndExitButton(true);
    btnOk.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        actionOk();
      }
    });

    //Create the shortcut key on F10 and assign it to 'Ok' command button
    AbstractAction saveAction = new AbstractAction("save")
    {

      public void actionPerformed(ActionEvent e)
      {
        actionOk();
      }
    };

    btnOk.setTABTraverseable(false);
    // Bound on key release and for the whole window, so F10 triggers OK wherever focus is inside
    // the dialog.
    btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");



    btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

    //Create the action on CLOSE command button
    btnCancel = new JABSCancelButton(true);

    //Create the shortcut key on ESCAPE and assign it to 'Cancel' command button
    AbstractAction cancelAction = new AbstractAction("cancel")
    {

      public void actionPerformed(ActionEvent e)
      {
        actionClose();
      }
    };

    btnCancel.setTABTraverseable(false);
    // Escape closes without mapping the check boxes, so selectedValue keeps its previous value.
    btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
    btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
    btnCancel.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        actionClose();
      }
    });


    ArrayList listToolBar = new ArrayList();
    listToolBar.add(btnOk);
    listToolBar.add(btnCancel);

    JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

    // create dialog view to layout all objects
    // initialize the panel and its content and events to handle
    //Set layout
    panel = new JPanel(new BorderLayout());

    JPanel toolBar2 = new JPanel(new BorderLayout());
    toolBar2.add(lblVisitingMonthsTitle, BorderLayout.NORTH);
    toolBar2.add(toolBar, BorderLayout.SOUTH);

    panel.add(toolBar2 , BorderLayout.NORTH);

    ABSGridBagPanel panel2 = new ABSGridBagPanel();

    // months are laid out in columns of three
    int line = 1;
    int col = 1;
    for (int i = 0; i <= 11; i++)
    {
      // Fills downward in rows 1 to 3 and moves one column right after each third month, e.g. i=4
      // (May) goes to row 2, column 2; this gives 3 rows by 4 columns.
      line = (i % 3) + 1;
      panel2.addComponent(cbMonth[i], line, col, 1, 1);
      if (line == 3)
      {
        col++;
      }
    }
    panel.add(panel2, BorderLayout.CENTER);
  }


  @Override
  public void openDialog()
  {
    // The dialog is built once and reused, so check box states remain between openings.
    if (dialog == null)
    {
      dialog = new JDialog(parentPresentation.getParentFrame());
      ((JDialog) dialog).setModal(true);

      ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
      ((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);

      ((JDialog) dialog).pack();
      ((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));


      ((JDialog) dialog).setTitle(res.getString("lblVisitingMonthsTitle"));

    }


    super.openDialog();

  }

  /**
   * Getter and setter +
   *
   */
  public ArrayList getVisitingMonths()
  {
    return selectedValue;
  }


  /**
   * Both prevValue and selectedValue point to the same list, so nothing counts as changed until OK
   * builds a new list.
   */
  public void setVisitingMonths(Customer customer, ArrayList value)
  {
    this.customer = customer;
    mapArrayOnCheckBoxes(value);

    prevValue = value;
    selectedValue = value;

    String str = getTextForMonths();
    // update the text on the field
    setText(str);
  }

  /**
   * Joins the names of the checked months with ", "; gives an empty string when none are checked.
   */
  private String getTextForMonths()
  {
    String str = "";

    ArrayList monthStrFound = new ArrayList();
    for (int i = 0; i <= 11; i++)
    {
      if (cbMonth[i].isSelected())
        monthStrFound.add(monthText[i]);
    }
    StringBuffer sb = new StringBuffer(str);
    for (int i = 0; i < monthStrFound.size(); i++)
    {
      sb.append((String)monthStrFound.get(i) + ((i == monthStrFound.size() - 1) ? "" : ", "));
    }
    return sb.toString();
  }

  public  void actionBeforeSettingVisible()
  {
    ((JDialog) dialog).pack();
  }

  /**
   * Utility functions
   */

  // set checkd the months from specific array list
  private void mapArrayOnCheckBoxes(ArrayList data)
  {
    for (int i = 0; i <= 11; i++)
    {
      cbMonth[i].setSelected(false);
    }
    if (data == null || data.size() == 0)
    {
      // nothing to do - return function
      return;
    }
    Iterator it = data.iterator();
    VisitingMonth vm = null;
    while (it.hasNext())
    {
      vm = (VisitingMonth)it.next();
      // getMonth is 1-based; a value outside 1 to 12 throws ArrayIndexOutOfBoundsException.
      cbMonth[vm.getMonth() - 1].setSelected(true);
    }
  }

  // produces array depending on selected checkboxes
  private ArrayList mapCheckBoxesToObject()
  {
    ArrayList ret = null;
    VisitingMonth vm = null;
    int month = 0;
    boolean exists = false;
    for (int i = 0; i <= 11; i++)
    {
      month = i + 1;
      exists = existsInArray(prevValue, month);
      if (cbMonth[i].isSelected())
      {
        vm = new VisitingMonth();
        vm.setCustomer(customer);
        vm.setMonth(month);
        if (exists)
        {
          vm.setDbFlag('U');
        }
        else
        {
          vm.setDbFlag('I');
        }
        if (ret == null)
        {
          ret = new ArrayList();
        }
        ret.add(vm);
      }
      else
      {
        // exists in prevValue
        if (exists)
        {
          // delete it
          vm = new VisitingMonth();
          vm.setCustomer(customer);
          vm.setMonth(month);
          vm.setDbFlag('D');
          if (ret == null)
          {
            ret = new ArrayList();
          }
          ret.add(vm);
        }
      }
    }
    return ret;
  }


  // checks if the month is contained in specific array with visiting months
  private boolean existsInArray(ArrayList arrayToCheck, int monthNr)
  {
    // 'W' acts as a wildcard and matches an entry whatever its db flag is.
    return existsInArray(arrayToCheck, monthNr, 'W');
  }

  // checks if the month is contained in specific array with visiting months and specific db flag ('W' matches any flag)
  private boolean existsInArray(ArrayList arrayToCheck, int monthNr, char dbFlagToCheck)
  {

    if (arrayToCheck == null || arrayToCheck.size() == 0)
    {
      return false;
    }
    Iterator it = arrayToCheck.iterator();
    boolean found = false;
    VisitingMonth vm = null;
    // Null entries in the list are skipped.
    while (!found && it.hasNext())
    {
      vm = (VisitingMonth)it.next();

      if (vm!=null && vm.getMonth() == monthNr)
      {
        if (dbFlagToCheck=='W' || dbFlagToCheck == vm.getDbFlag())
        {
          // month nr was found
          found = true;
        }
      }
    }
    return found;
  }

  // compare prevValue and selectedValue to check if something changed
  private boolean checkChanged()
  {
    if (prevValue == null && selectedValue == null)
    {
      return false;
    }
    if (prevValue == null && selectedValue != null
        || prevValue != null && selectedValue == null
        )
    {
      return true;
    }
    if (prevValue != null && selectedValue != null)
    {
      if (prevValue.size() != selectedValue.size())
      {
        return true;
      }
      boolean found = false;
      VisitingMonth vm = null;
      Iterator it = prevValue.iterator();
      while (!found && it.hasNext())
      {
        vm = (VisitingMonth)it.next();
        // Comparing flags too means a stored month flagged 'I' now returned as 'U' also counts as
        // a change.
        if (!existsInArray(selectedValue, vm.getMonth(), vm.getDbFlag()))
        {
          found = true;
        }
      }

      return found;
    }
    // should never come here
    return false;
  }


  /**
   * Button action handlers +
   *
   */
  /**
   * takes the values of check same from dialog and maps them to array again
   */
  public void actionOk()
  {
    // Must run before getTextForMonths and checkChanged, which read the check boxes and
    // selectedValue.
    selectedValue = mapCheckBoxesToObject();

    String str = getTextForMonths();

    // update the text on the field
    setText(str);


    if (checkChanged())
    {
      parentPresentation.setSomethingChanged(true);
    }

    actionClose();
  }


  /**
   * implements action when click on 'close' from the tool bar panel
   */
  public void actionClose()
  {
    // show the last confirmed selection again, so unconfirmed check box changes are not kept
    for (int i = 0; i <= 11; i++)
    {
      cbMonth[i].setSelected(existsInArray(selectedValue, i + 1) && !existsInArray(selectedValue, i + 1, 'D'));
    }
    super.closeDialog();

  }
}
