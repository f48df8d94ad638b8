/*
 * Pops up a non-modal, always-on-top dialog that shows where a scanned item goes. It lists the
 * customer, delivery point, delivery lot and delivery date, with the sort position number in very
 * large type. Each constructor stores the customer and the delivery load detail. initialize then
 * builds the form in jbInit, fills it in populate, centres it over the main frame, shows it and
 * starts a five-second timer. The dialog disappears when that timer ends or when OK is pressed,
 * whichever comes first.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConfirmSortPositionDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private ABSResourceBundle res;
	private JLabel lblCustomer;
	private JLabel lblDeliveryPoint;
	private JLabel lblDeliveryLot;
	private JLabel lblDeliveryDate;

	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtDeliveryPoint;
	private JABSRedisplayField txtDeliveryLot;
    /**
     * Shown in a 300-point bold white font on a blue panel, so the sort position dominates the
     * dialog.
     */
    private JLabel lblSortPosition;
	private JABSDateField dfDeliveryDate;
	private Customer customer;
	private DeliveryLoadDetail deliveryLoadDetail;
	private JABSFaddingLabel titleForm;
	private JABSOKButton btnOk;

	public ConfirmSortPositionDialog(OutscanDialog parent, Customer customer, DeliveryLoadDetail deliveryLoadDetail) {
		super(parent);
		this.customer = customer;
		this.deliveryLoadDetail = deliveryLoadDetail;
		initialize();
	}
    
    public ConfirmSortPositionDialog(JDialog parent, Customer customer, DeliveryLoadDetail deliveryLoadDetail) {
      super(parent);
      this.customer = customer;
      this.deliveryLoadDetail = deliveryLoadDetail;
      initialize();
  }

	private void initialize() {
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
    populate();
    pack();
    centerDialog();
    // Non-modal, so setVisible returns at once and the constructor returns while the dialog is
    // still on screen.
    setModal(false);
    setVisible(true);
    requestFocus();
    // Applied after showing, keeping the dialog above the calling window from then on.
    setAlwaysOnTop(true);
    autoCloseDialog();
	}

    // Closes the dialog automatically after five seconds
    private void autoCloseDialog() {
      // The wait runs on its own thread so the caller is not held for five seconds; if the thread
      // is interrupted, dispose is skipped and only the stack trace is printed.
      new Thread() {
        @Override
        public void run() {
          try {
                Thread.sleep(5000);
                dispose();
          } catch (InterruptedException e) {
                e.printStackTrace();
          }
        }
      }.start();
    }

    private void populate() {
		// A null customer leaves its field blank, but the delivery load detail and its delivery
		// load are read without a check, so both must be non-null.
		if(customer != null) {
        txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
		
		// Without a delivery point the field stays empty; otherwise it shows the point's code and
		// description.
		if(deliveryLoadDetail.getDeliveryLoad().getDeliveryPoint() != null) {
			txtDeliveryPoint.setText(deliveryLoadDetail.getDeliveryLoad().getDeliveryPoint().getCode(), 
			deliveryLoadDetail.getDeliveryLoad().getDeliveryPoint().getDescription());
		}

    txtDeliveryLot.setText(deliveryLoadDetail.getDeliveryLoad().getCode());
		lblSortPosition.setText(String.valueOf(deliveryLoadDetail.getSortPosition()));
		
		
		// The delivery date is held as a long; it is converted with ABSUtil.fromLongToDate and
		// formatted in the default locale's date style.
		DateFormat df = DateFormat.getDateInstance();
		dfDeliveryDate.setText(df.format(ABSUtil.fromLongToDate(deliveryLoadDetail.getDeliveryLoad().getDeliveryDate())));
    }

	public void jbInit() throws Exception {
	  // The bundle is loaded here and not when the field is declared, so res is null until jbInit
	  // runs.
	  res = ABSResourceBundle.getBundle("OutscanForm_Res");
	  setTitle(res.getString("titleConfirmSortPosition"));

    titleForm = new JABSFaddingLabel();
    titleForm.setFont(UIManager.getFont("ABSTitleLabel.font"));
    titleForm.setText(res.getString("titleConfirmSortPosition"));
    
    btnOk = new JABSOKButton(false);
    btnOk.setTABTraverseable(false);
    btnOk.setPreferredSize(new Dimension(100, 30));
    btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        actionOk();
			}
		});
    
    JPanel headerPanel = new JPanel(new BorderLayout());
    headerPanel.add(titleForm, BorderLayout.NORTH);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(headerPanel, BorderLayout.NORTH);

	  
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        
		lblDeliveryPoint = new JLabel();
		lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
        txtDeliveryPoint = new JABSRedisplayField();
        txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDeliveryPoint.setLabelFor(txtDeliveryPoint);
        
		lblDeliveryLot = new JLabel();
		lblDeliveryLot.setText(res.getString("lblDeliveryLot_Text"));
		txtDeliveryLot = new JABSRedisplayField();
        txtDeliveryLot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDeliveryLot.setEnabled(false);
        lblDeliveryLot.setLabelFor(txtDeliveryLot);

		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        dfDeliveryDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfDeliveryDate.setFont(lblDeliveryDate.getFont());
        dfDeliveryDate.setEnabled(false);
        
        
        lblSortPosition = new JLabel();
        lblSortPosition.setFont(lblDeliveryDate.getFont().deriveFont(Font.BOLD, 300.0F));
        lblSortPosition.setForeground(Color.WHITE);
        
        JPanel sortingPanel = new JPanel();
        sortingPanel.setBackground(ABSStyleProperties.freshBlue);
        sortingPanel.setPreferredSize(new Dimension(600, 400));
        sortingPanel.add(lblSortPosition, BorderLayout.CENTER);
        
        JPanel btnOKPanel = new JPanel();
        btnOKPanel.add(btnOk, BorderLayout.CENTER);
        
        
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        // Postfix increments put each label and its field on one row: customer on row 1, delivery
        // point 2, lot 3, date 4, the sort panel on row 5 and the OK button on row 6.
        int mainPanelIdx = 1;
        mainPanel.addComponent(lblCustomer, mainPanelIdx, 1);
        mainPanel.addFilledComponent(txtCustomer, mainPanelIdx++, 2, 4, 1, 2);
        mainPanel.addComponent(lblDeliveryPoint, mainPanelIdx, 1);
        mainPanel.addFilledComponent(txtDeliveryPoint, mainPanelIdx++, 2, 4, 1, 2);
        mainPanel.addComponent(lblDeliveryLot, mainPanelIdx, 1);
        mainPanel.addFilledComponent(txtDeliveryLot, mainPanelIdx++, 2, 4, 1, 2);
        mainPanel.addComponent(lblDeliveryDate, mainPanelIdx, 1);
        mainPanel.addComponent(dfDeliveryDate, mainPanelIdx++, 2, 1, 1);
        mainPanel.addFilledComponent(sortingPanel, mainPanelIdx++, 1, 6, 1, 2);
        mainPanel.addFilledComponent(btnOKPanel, mainPanelIdx, 1, 6, 1, 2);
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns false only when dispose throws; the button listener ignores the result.
	 */
	private boolean actionOk() {
		try {
      // If the dialog is already hidden, for example after the auto-close, OK returns without
      // disposing again.
      if(!isVisible()) {
        return true;
      }
      dispose();
      return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

  private void centerDialog() {
    // Centres over the main frame, not the screen; the dialog size is clamped to the frame size
    // for this calculation only. Example: a frame at (100, 50) sized 1200×800 and a 600×500 dialog
    // gives (100 + 300, 50 + 150) = (400, 200).
    Dimension screenSize = MainFrame.getInstance().getSize();
    Point p = MainFrame.getInstance().getLocation();
    Dimension frameSize = getSize();
    if(frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if(frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    setLocation(((int)p.getX() + (screenSize.width - frameSize.width) / 2), ((int)p.getY() + ((screenSize.height - frameSize.height) / 2)));
  }
}
