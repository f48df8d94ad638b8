package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The work order lines that reserve stock of one stock definition (stockroom, product, size), with
 * the reserved new and used quantities; opened from the purchase order receipt.
 */
public class StockRoomWorkorderReservationsForm extends JDialog {
  private final ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomWorkorderReservations_Res");
  private final WorkOrderReservationsStockTable reservationsTable = new WorkOrderReservationsStockTable();

  public StockRoomWorkorderReservationsForm(StockDefinitionPerItem sdi, long reservedNew, long reservedUsed, long poNumber) {
    setTitle(res.getString("titleWorkOrderReservations"));
    JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
    header.add(new JLabel(res.getString("lblReservedNew") + " " + reservedNew));
    header.add(new JLabel(res.getString("lblReservedUsed") + " " + reservedUsed));
    JButton btnClose = new JButton(res.getString("btnClose_Text"));
    btnClose.addActionListener(e -> actionClose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnClose);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(header, BorderLayout.NORTH);
    getContentPane().add(reservationsTable, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(900, 400);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        actionClose();
      }
    });
    reservationsTable.populate(sdi, poNumber);
  }

  /** Releases the scanner ports of the issuer and the table before the form goes. */
  public void actionClose() {
    reservationsTable.closeComports();
    reservationsTable.actionDestroy(false);
    dispose();
  }
}
