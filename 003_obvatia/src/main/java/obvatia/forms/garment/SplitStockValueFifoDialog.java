/*
 * Splits part of one FIFO stock value record into a new record with its own quantity and piece
 * value. The constructor loads the record by id from the stock room manager. When a parent
 * JStockroomValueFifo is given, fillControls copies read-only context from that parent's fields
 * and from the record into the display fields. The user enters a new quantity, a new piece value
 * and a remark. actionOk checks the quantity, sends the values to splitStockValueFifo and then
 * asks the parent to repopulate its table. The fields and res that fillControls and actionOk use
 * are created in initializeMainPanel.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SplitStockValueFifoDialog extends ABSSelectionDialog {

    ABSResourceBundle res;
    JLabel lblStockroom;
    JABSRedisplayField txtStockroom;
    JLabel lblTransactionDate;
    JABSRedisplayDate txtTransactionDate;
    JLabel lblProduct;
    JABSRedisplayField txtProduct;
    JLabel lblSize;
    JABSRedisplayField txtSize;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JLabel lblTransactionType;
    JABSRedisplayField txtTransactionType;
    JLabel lblOrigin;
    JABSRedisplayField txtOrigin;
    JLabel lblPurchaseOrder;
    JABSRedisplayField txtPurchaseOrder;
    JABSFaddingLabel titleValue;
    JLabel lblActualQuantity;
    JABSRedisplayField txtActualQuantity;
    JLabel lblPieceValue;
    JABSRealTextField txtPieceValue;
    JLabel lblNewQuantity;
    JABSSpinField txtNewQuantity;
    JLabel lblNewPieceValue;
    JABSRealTextField txtNewPieceValue;
    JLabel lblRemark;
    JABSStringTextField txtRemark;
    JABSRedisplayField txtCurrency;
    JABSRedisplayField txtCurrency2;

    /**
     * Parent presentation that supplies the stockroom, product, size, customer and currency texts,
     * and whose table is refreshed after a split. It is null when the dialog is built by the
     * no-argument constructor.
     */
    JStockroomValueFifo parentPres;
    StockValueFifo svf;
    /**
     * Number of fraction digits used by both piece value fields.
     */
    int decimals;


    /**
     * Passes no parent, 2 decimals and id -1, so no record is loaded and fillControls is not
     * called.
     */
    public SplitStockValueFifoDialog() {
        this(MainFrame.getInstance(), null, 2, -1);


    }

    public SplitStockValueFifoDialog(Frame f, JStockroomValueFifo parentPres, int decimals, long id) {
        super(f);
        setTitle(res.getString("TitleSplitStockValue"));
        this.parentPres = parentPres;
        try {
            // An id of zero or less skips the server lookup and leaves svf null. A lookup failure
            // is handled and also leaves svf null, so in both cases the controls stay empty.
            svf = (id <= 0) ? null : ProxyAppServer.getInstance().getStockRoomMgr().getStockValueFifo(id);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        this.decimals = decimals;

        // Controls are filled only when there is a parent presentation and a record. That parent supplies the
        // stockroom, product, size, customer and currency texts.
        if (parentPres != null && svf != null) {
            fillControls();

        }

    }

    protected void fillControls() {
        txtStockroom.setText(parentPres.txtStockroom.getText());
        txtProduct.setText(parentPres.txtProduct.getText());
        // The size shown is the one currently selected in the parent's size combo. Its description
        // in the current language is used when present; otherwise an empty string is shown.
        SizeDefinition size = (SizeDefinition) parentPres.cmbSize.getSelectedItem();
        txtSize.setText(size.getCode(), (size.getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : size.getDescription(ABSSettings.getCurrentLanguage()).getDescription()));
        Customer customer = parentPres.srfCustomer.getSelectedCustomer();

        if (customer != null) {
            // The customer number and name fill the two parts of the redisplay field. With no
            // selected customer, the field is blanked.
            txtCustomer.setText(customer.getNumber() + "", customer.getName());
        } else {
            txtCustomer.setText("");
        }
        txtTransactionDate.setDate(svf.getTransactionDate());
        txtActualQuantity.setText(svf.getQtyActualStock() + "");
        // Both descriptions come from JStockValueFifoDetail. The origin text depends on the
        // transaction type as well as on the origin value.
        txtTransactionType.setText(JStockValueFifoDetail.getTransactionTypeDescr(svf.getTransactionType()));
        txtOrigin.setText(JStockValueFifoDetail.getOriginDescr(svf.getTransactionType(), svf.getOrigin()));
        if (svf.getPurchaseOrderNumber() != null) {
            txtPurchaseOrder.setText(svf.getPurchaseOrderNumber() + "");
        } else {
            txtPurchaseOrder.setText("");
        }

        // The existing piece value is shown with the chosen decimals but disabled, since only the
        // new piece value is entered here. The same currency text is shown next to both value
        // fields.
        txtPieceValue.setFractionDigits(decimals);
        txtPieceValue.setValue(svf.getPieceValue());
        txtPieceValue.setEnabled(false);
        txtCurrency.setText(parentPres.txtCurrency.getText());
        txtCurrency2.setText(parentPres.txtCurrency.getText());
        txtNewPieceValue.setFractionDigits(decimals);
        // The new quantity may range from 1 to the record's current stock quantity, truncated to
        // int, and starts at 1. For example, an actual stock of 12 gives a spinner from 1 to 12.
        txtNewQuantity.setMinMaxValues(1, (int) svf.getQtyActualStock());
        txtNewQuantity.setIntValue(1);
    }

    /**
     * Builds every field from the StockValueFifo_Res bundle, then lays them out in a grid. Rows 1
     * to 5 hold the record context in two blocks, columns 1 to 3 and columns 4 to 6. Row 6 holds
     * the titleValue heading spanning six columns. Rows 7 to 9 take the new quantity, the new
     * piece value and the remark, and row 10 holds an info text.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("StockValueFifo_Res");
        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text"));
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTransactionDate = new JLabel();
        lblTransactionDate.setText(res.getString("lblTransactionDate_Text1"));
        txtTransactionDate = new JABSRedisplayDate(4);
        txtTransactionDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text1"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize_Text1"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text1"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTransactionType = new JLabel();
        lblTransactionType.setText(res.getString("lblTransactionType_Text1"));
        txtTransactionType = new JABSRedisplayField();
        txtTransactionType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblOrigin = new JLabel();
        lblOrigin.setText(res.getString("lblOrigin_Text1"));
        txtOrigin = new JABSRedisplayField();
        txtOrigin.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblPurchaseOrder = new JLabel();
        lblPurchaseOrder.setText(res.getString("lblPurchaseOrder_Text1"));
        txtPurchaseOrder = new JABSRedisplayField();
        txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);



        titleValue = new JABSFaddingLabel();
        titleValue.setText(res.getString("titleValue_Text1"));
        lblActualQuantity = new JLabel();
        lblActualQuantity.setText(res.getString("lblActualQuantity_Text"));
        txtActualQuantity = new JABSRedisplayField();
        txtActualQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPieceValue = new JLabel();
        lblPieceValue.setText(res.getString("lblPieceValue_Text1"));
        txtPieceValue = new JABSRealTextField();
        txtPieceValue.setNoOfChars(10);
        txtPieceValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblNewQuantity = new JLabel();
        lblNewQuantity.setText(res.getString("lblNewQuantity_Text"));
        txtNewQuantity = new JABSSpinField();
        // Required field; actionOk checks it with isFilled before any server call.
        txtNewQuantity.setNotNull(true);


        lblNewPieceValue = new JLabel();
        lblNewPieceValue.setText(res.getString("lblNewPieceValue_Text"));
        txtNewPieceValue = new JABSRealTextField();
        txtNewPieceValue.setNoOfChars(10);
        txtNewPieceValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The new piece value field is set to accept only positive values.
        txtNewPieceValue.setPositive(true);

        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text1"));
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(20);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        txtCurrency = new JABSRedisplayField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtCurrency2 = new JABSRedisplayField();
        txtCurrency2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblStockroom, 1, 1);
        mainPanel.addComponent(txtStockroom, 1, 2, 2, 1);
        mainPanel.addComponent(lblTransactionDate, 2, 1);
        mainPanel.addComponent(txtTransactionDate, 2, 2, 2, 1);
        mainPanel.addComponent(lblProduct, 3, 1);
        mainPanel.addComponent(txtProduct, 3, 2, 2, 1);
        mainPanel.addComponent(lblSize, 4, 1);
        mainPanel.addComponent(txtSize, 4, 2, 2, 1);
        mainPanel.addComponent(lblCustomer, 5, 1);
        mainPanel.addComponent(txtCustomer, 5, 2, 2, 1);
        mainPanel.addComponent(lblActualQuantity, 1, 4);
        mainPanel.addComponent(txtActualQuantity, 1, 5);
        mainPanel.addComponent(lblTransactionType, 2, 4);
        mainPanel.addComponent(txtTransactionType, 2, 5, 2, 1);
        mainPanel.addComponent(lblOrigin, 3, 4);
        mainPanel.addComponent(txtOrigin, 3, 5, 2, 1);
        mainPanel.addComponent(lblPurchaseOrder, 4, 4);
        mainPanel.addComponent(txtPurchaseOrder, 4, 5, 2, 1);
        mainPanel.addComponent(lblPieceValue, 5, 4);
        mainPanel.addComponent(txtPieceValue, 5, 5);
        mainPanel.addComponent(txtCurrency, 5, 6);
        mainPanel.addFilledComponent(titleValue, 6, 1, 6, 1, 2);
        mainPanel.addComponent(lblNewQuantity, 7, 1);
        mainPanel.addComponent(txtNewQuantity, 7, 2);
        mainPanel.addComponent(lblNewPieceValue, 8, 1);
        mainPanel.addComponent(txtNewPieceValue, 8, 2);
        mainPanel.addComponent(txtCurrency2, 8, 3);

        mainPanel.addComponent(lblRemark, 9, 1);
        mainPanel.addComponent(txtRemark, 9, 2, 2, 1);


        JLabel infoLabel = new JLabel();
        infoLabel.setText(res.getString("infoLabel_Text"));
        mainPanel.addComponent(infoLabel, 10, 2, 6, 1);
    }


    /**
     * An unfilled new quantity shows a message and returns false without contacting the server.
     */
    public boolean actionOk() {


        if (!txtNewQuantity.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgNew_quantity_should"));
            return false;
        }

      try{
      // The server splits the record using the new quantity, the new piece value and the remark.
      // The parent table is repopulated only after that call returns. Any exception from either
      // step is reported in a dialog, and false is returned.
      ProxyAppServer.getInstance().getStockRoomMgr().splitStockValueFifo(
              (StockValueFifo)svf,
              txtNewQuantity.getIntValue(),txtNewPieceValue.getValue(),
              txtRemark.getText());
        parentPres.populateTable();
      } catch (Exception e) {
    	  ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_split_stock"));
          return false;

      }


        return true;
    }
}
