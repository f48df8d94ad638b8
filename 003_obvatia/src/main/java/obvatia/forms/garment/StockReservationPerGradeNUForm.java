package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Chooses the stock (per grade and location) from which the non unique items of a work order
 * line are issued. show() loads the stock and spreads the quantity over it in the server's order;
 * displayForm() lets the user change the choice.
 */
public class StockReservationPerGradeNUForm extends JDialog {
  private final ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
  private final StockReservationPerGradeNUTable stockTable = new StockReservationPerGradeNUTable();
  private ArrayList stock = new ArrayList();
  private long qtyToIssue;
  private long workOrderLineID = -1;
  private int woOrigin;
  private boolean cancel = false;

  public StockReservationPerGradeNUForm(Frame owner) {
    super(owner, true);
    setTitle(res.getString("titleActualStock"));
    JButton btnOk = new JButton(res.getString("btnOk_Text"));
    btnOk.addActionListener(e -> close(false));
    JButton btnCancel = new JButton(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(e -> close(true));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnOk);
    buttons.add(btnCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(stockTable, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(900, 400);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(true);
      }
    });
  }

  public void setWoOrigin(int woOrigin) {
    this.woOrigin = woOrigin;
  }

  public void show(Product product, SizeDefinition size, long qty, Customer customer, boolean customerRelated,
      QualityGrade grade, boolean existsWOLRForUnfSize, Boolean existsWOLRForAlternativeSize,
      StockRoom defaultStockRoom, long workOrderLineID) {
    show(product, size, qty, customer, customerRelated, grade, existsWOLRForUnfSize, existsWOLRForAlternativeSize,
        defaultStockRoom, workOrderLineID, true);
  }

  /** @param display whether the form is displayed at once; otherwise displayForm() shows it */
  public void show(Product product, SizeDefinition size, long qty, Customer customer, boolean customerRelated,
      QualityGrade grade, boolean existsWOLRForUnfSize, Boolean existsWOLRForAlternativeSize,
      StockRoom defaultStockRoom, long workOrderLineID, boolean display) {
    show(product, size, qty, customer, customerRelated, grade, existsWOLRForUnfSize, existsWOLRForAlternativeSize,
        defaultStockRoom, workOrderLineID, false, false, display);
  }

  /**
   * @param flag1 passed on to the stock query
   * @param flag2 passed on to the stock query
   * @param display whether the form is displayed at once; otherwise displayForm() shows it
   */
  public void show(Product product, SizeDefinition size, long qty, Customer customer, boolean customerRelated,
      QualityGrade grade, boolean existsWOLRForUnfSize, Boolean existsWOLRForAlternativeSize,
      StockRoom defaultStockRoom, long workOrderLineID, boolean flag1, boolean flag2, boolean display) {
    this.qtyToIssue = qty;
    this.workOrderLineID = workOrderLineID;
    cancel = false;
    try {
      stock = ProxyAppServer.getInstance().getStockRoomMgr().getStockReservationsPerGradeNU(product.getID(),
          size.getID(), customer == null ? -1 : customer.getID(), customerRelated, grade == null ? -1 : grade.getID(),
          defaultStockRoom == null ? -1 : defaultStockRoom.getID(), existsWOLRForUnfSize, existsWOLRForAlternativeSize,
          workOrderLineID, woOrigin, flag1, flag2);
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("Error"));
      stock = new ArrayList();
    }
    if (stock == null)
      stock = new ArrayList();
    long left = qty;
    for (Object o : stock) {
      StockReservationPerGrade srg = (StockReservationPerGrade) o;
      long take = Math.min(left, Math.max(0, srg.getQtyNonUnique() - srg.getQtyNonUniqueReserved()));
      srg.setQtyNonUniqueOrdered(take);
      left -= take;
    }
    stockTable.populate(stock);
    if (display)
      displayForm();
  }

  public void displayForm() {
    setLocationRelativeTo(getOwner());
    setVisible(true);
  }

  private void close(boolean cancelled) {
    if (stockTable.getTable().isEditing())
      stockTable.getTable().getCellEditor().stopCellEditing();
    cancel = cancelled;
    setVisible(false);
  }

  public boolean isCancel() {
    return cancel;
  }

  public long getWorkOrderLineID() {
    return workOrderLineID;
  }

  /** True when the chosen quantities together make up the quantity to issue. */
  public boolean isQtyOkForIssue() {
    long sum = getIssueDirectQty();
    for (Object o : stock)
      sum += ((StockReservationPerGrade) o).getQtyNonUniqueOrdered();
    return sum == qtyToIssue;
  }

  /** The stock rows with a quantity to issue. */
  public ArrayList getStockReservations() {
    ArrayList chosen = new ArrayList();
    for (Object o : stock) {
      if (((StockReservationPerGrade) o).getQtyNonUniqueOrdered() > 0)
        chosen.add(o);
    }
    return chosen;
  }

  /** The quantity issued directly, not from stock. */
  public int getIssueDirectQty() {
    long sum = 0;
    for (Object o : stock)
      sum += ((StockReservationPerGrade) o).getQtyNonUniqueOrderedDirectIssue();
    return (int) sum;
  }
}
