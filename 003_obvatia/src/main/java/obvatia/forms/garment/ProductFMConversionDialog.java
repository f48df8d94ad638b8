package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Asks whether a wearer may be moved to another customer although some of the wearer's inventories
 * (product / size / finishing method) are not in the new customer's product list.
 */
public class ProductFMConversionDialog extends JDialog {
  private final ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
  private boolean moveActionOK = false;
  private boolean answered = false;

  /**
   * @param inventories the WearerInventory rows that do not match the new customer
   * @param customerID the customer the wearer moves to
   */
  public ProductFMConversionDialog(Frame owner, ArrayList inventories, long customerID, boolean modal) {
    super(owner, modal);
    setTitle(res.getString("titleProductFMConversion"));
    StringBuilder list = new StringBuilder();
    for (Object o : inventories) {
      WearerInventory wi = (WearerInventory) o;
      list.append(wi.getProduct().getCode()).append(" / ").append(wi.getSizeDefinition().getCode());
      if (wi.getFinishingMethod() != null)
        list.append(" / ").append(wi.getFinishingMethod().getCode());
      list.append('\n');
    }
    JTextArea txt = new JTextArea(list.toString(), 10, 40);
    txt.setEditable(false);
    JButton btnYes = new JButton(res.getString("btnYes"));
    btnYes.addActionListener(e -> close(true));
    JButton btnNo = new JButton(res.getString("btnNo"));
    btnNo.addActionListener(e -> close(false));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnYes);
    buttons.add(btnNo);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JLabel(res.getString("msgProductFMConversion")), BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(txt), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  private void close(boolean ok) {
    moveActionOK = ok;
    answered = true;
    setVisible(false);
  }

  /** Shows the question the first time it is asked; true when the user agreed to the move. */
  public boolean isMoveActionOK() {
    if (!answered)
      setVisible(true);
    return moveActionOK;
  }
}
