/*
 * Dialog that shows the priority currently shared by a set of orders of one type and lets the user
 * replace it. On construction it builds the panel, loads the current priority from the garment
 * manager, fills the priority combo for the order type and then shows itself. The new-priority
 * combo is usable only while the overwrite check box is ticked, and OK is enabled only when a
 * priority is selected; OK sends the chosen priority ID for all object IDs in one server call.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.OrderPriority.OrderType;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

public class SetOrderPriorityDialog extends ABSSelectionDialog {

  private transient ABSResourceBundle res;
  //components
  private JLabel lblPriority;
  private JABSRedisplayField txtPriority;
  private JABSStringTextField txtPriorityColor;
  private JABSCheckBox cbOverwrite;
  private OrderPriorityComboBox cmbOrderPriority;
  private JABSStringTextField txtNewPriorityColor;  
  //parameters
  private OrderType orderType;
  /**
   * IDs of the orders to update; passed unchanged to both the lookup and the update call.
   */
  private long[] objectIds;
  private boolean updateWorkOrderStatusToPriority;
  //private
  private Color disabledColor;  
  private Frame parentFrame;
      
  public SetOrderPriorityDialog(Frame parentFrame) {
    // The one-argument form passes a null order type and null IDs.
    this(parentFrame, false, null, null);
  }

  public SetOrderPriorityDialog(Frame parentFrame, boolean modal, OrderType orderType,
                                long[] objectIds) {
    this(parentFrame, modal, orderType, objectIds, false);
  }

  public SetOrderPriorityDialog(Frame parentFrame, boolean modal, OrderType orderType, long[] objectIds,
                                boolean updateWorkOrderStatusToPriority) {
    // txtPriority must already exist when its background is read below, so initializeMainPanel has
    // to have run inside the super constructor.
    super(parentFrame, false, modal, "");
    this.parentFrame = parentFrame;
    //init parameters
    this.orderType = orderType;
    this.objectIds = objectIds;
    this.updateWorkOrderStatusToPriority = updateWorkOrderStatusToPriority;
    //init variables
    disabledColor = txtPriority.getBackground();
    //layout
    setTitle(res.getString("titleSetOrderPriority_Text"));
    populateControls();  
    // The dialog shows itself only after its controls are filled.
    setVisible(true);
  }

  public boolean actionOk() {
      
    // Without a ticked overwrite box or a selected priority nothing is saved: OK is switched off
    // and false returned.
    if (!cbOverwrite.isSelected()) {
      btnOk.setEnabled(false);
      return false;
    }
  
    if (cmbOrderPriority.getSelectedItem() == null) {
      btnOk.setEnabled(false);
      return false;
    }

    OrderPriority newOp = (OrderPriority) cmbOrderPriority.getSelectedItem();
    try {
      // One call moves all objectIds to the new priority's ID, forwarding the work-order status
      // flag as given.
      ProxyAppServer.getInstance().getGarmentMgr().updateOrderPriority(orderType, objectIds,
                                                                       newOp.getID(), updateWorkOrderStatusToPriority);
    } catch (Exception e) {
      // Errors are shown against the parent frame and false is returned.
      ExceptionHandler.handleWithDialog(e,"", parentFrame);
      return false;
    }
    return true;
  }

  public void initializeMainPanel() {
    res = ABSResourceBundle.getBundle("OrderPriority_Res");
    //components
    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority_Text"));

    txtPriority = new JABSRedisplayField();
    txtPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    txtPriorityColor = new JABSStringTextField();
    txtPriorityColor.setNoOfChars(6);
    txtPriorityColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtPriorityColor.setText("");
    txtPriorityColor.setEditable(false);

    cbOverwrite = new JABSCheckBox(res.getString("cbOverwrite_Text"));
    cbOverwrite.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            actionOverwrite();
        }
    });

    cmbOrderPriority = OrderPriorityComboBox.createComboBoxEmptyCombobox();
    cmbOrderPriority.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    cmbOrderPriority.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            // A deselect greys the new colour swatch and disables OK; a select recomputes both
            // through actionOverwritePriority.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                actionOverwritePriority();
            } else {
                btnOk.setEnabled(false);
                txtNewPriorityColor.setBackground(disabledColor);
            }
        }
    });

    txtNewPriorityColor = new JABSStringTextField();
    txtNewPriorityColor.setNoOfChars(6);
    txtNewPriorityColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtNewPriorityColor.setText("");
    txtNewPriorityColor.setEditable(false);

    //fill panel
    mainPanel = new ABSGridBagPanel();
    ABSGridBagPanel panel = mainPanel;
    // Row 1 holds the current priority and its colour, row 2 the overwrite box, the new priority
    // and its colour, with both swatches in column 4.
    int idx = 1;
    panel.addComponent(lblPriority, idx, 1, 1, 1);
    panel.addComponent(txtPriority, idx, 2, 2, 1);
    panel.addComponent(txtPriorityColor, idx, 4, 1, 1);
    idx++;
    panel.addComponent(cbOverwrite, idx, 2, 1, 1);
    panel.addComponent(cmbOrderPriority, idx, 3, 1, 1);
    panel.addComponent(txtNewPriorityColor, idx, 4, 1, 1);
    idx++;
  }

  private void populateControls() {
    OrderPriority oldOrderPriority = null;
    try {
      // A failed lookup is reported and then treated like no priority.
      oldOrderPriority = ProxyAppServer.getInstance().getGarmentMgr().
                         getOrderPriorityForOrders(orderType, objectIds);
    } catch (Exception e) {
        ExceptionHandler.handle(e);
    }

    // Three cases: an ID of 0 or more is one shared priority, shown with code, description and
    // colour; a negative ID marks orders with differing priorities and shows the "multiple" text;
    // null leaves the field empty.
    if (oldOrderPriority != null && oldOrderPriority.getID() >= 0) {
      String description = "";
      try {
        // A missing description for the current language leaves the description blank instead of
        // failing.
        description = oldOrderPriority.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
      } catch (Exception e) {
        description = "";
      }
      txtPriority.setText(oldOrderPriority.getCode(), description);
      txtPriorityColor.setBackground(ABSUtil.getColorFromHexaValue(oldOrderPriority.getPriorityColor()));
      if (!oldOrderPriority.isActive()) {
        txtPriority.setBackground(ABSSettings.COLOR_INACTIVE);
      } else {
        txtPriority.setBackground(disabledColor);
      }
    }
    else {
        txtPriority.setBackground(disabledColor);
        if (oldOrderPriority != null && oldOrderPriority.getID() < 0) {
            //multiple
            txtPriority.setText(res.getString("multiple"));
        }
        else {
            txtPriority.setText("");
        }
        txtPriorityColor.setBackground(disabledColor);
    }

    // The box starts unticked, so after actionOverwrite the combo is disabled and OK is off.
    cbOverwrite.setSelected(false);
    cmbOrderPriority.refreshForOrderType(orderType, true);

    actionOverwrite();
  }

  private void actionOverwrite() {
        // actionOverwritePriority looks only at the selection, so clearing the combo when unticked
        // is what keeps it from enabling OK again, provided clearField leaves no selection.
        btnOk.setEnabled(cbOverwrite.isSelected() && null != cmbOrderPriority.getSelectedItem());
        cmbOrderPriority.setEnabled(cbOverwrite.isSelected());
        if (!cmbOrderPriority.isEnabled()) {
            cmbOrderPriority.clearField();
        }
        actionOverwritePriority();
  }
  
  private void actionOverwritePriority() {
    // OK follows only whether an item is selected; the swatch shows the selected priority's hex
    // colour.
    OrderPriority newOrderPriority = (OrderPriority)cmbOrderPriority.getSelectedItem();
    if (newOrderPriority == null) {
        txtNewPriorityColor.setBackground(disabledColor);
        btnOk.setEnabled(false);
    }
    else {
        txtNewPriorityColor.setBackground(ABSUtil.getColorFromHexaValue(newOrderPriority.getPriorityColor()));
        btnOk.setEnabled(true);
    }
  }
}
