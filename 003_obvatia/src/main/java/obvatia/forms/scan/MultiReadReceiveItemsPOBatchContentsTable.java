package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MultiReadReceiveItemsPOBatchContentsTable extends MultiReadDirectIssuePoolBatchContentsTable {
	private JLabel lblPurchaseOrder;
	private JABSRedisplayField txtPurchaseOrder;
	
	public MultiReadReceiveItemsPOBatchContentsTable(Frame f) {
		super(f);
	}

	@Override
	protected void createHeaderPanel() {
		ABSGridBagPanel headerPanelLocal = new ABSGridBagPanel();

		// A bundle already set elsewhere is reused; it is only loaded here when still null.
		if (res == null) {
			res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		}

		lblPurchaseOrder = new JLabel(res.getString("lblPurchaseOrder"));
		lblPurchaseOrder.setFont(new Font("Arial", Font.PLAIN, 13));
		txtPurchaseOrder = new JABSRedisplayField();
		txtPurchaseOrder.setFont(new Font("Arial", Font.PLAIN, 13));
		txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblToDo = new JLabel(res.getString("lblToDo"));
		lblToDo.setFont(new Font("Arial", Font.PLAIN, 13));
		txtToDo = new JABSRedisplayDate();
		txtToDo.setFont(new Font("Arial", Font.PLAIN, 13));
		txtToDo.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtToDo.setHorizontalAlignment(JTextField.RIGHT);
		
		lblCustomer = new JLabel(res.getString("lblCustomer"));
		lblCustomer.setFont(new Font("Arial", Font.PLAIN, 13));
		txtCustomer = new JABSRedisplayCustomer();
		txtCustomer.setFont(new Font("Arial", Font.PLAIN, 13));
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblProductSize = new JLabel(res.getString("lblProductSize"));
		lblProductSize.setFont(new Font("Arial", Font.PLAIN, 13));
		txtProductSize = new JABSRedisplayField();
		txtProductSize.setFont(new Font("Arial", Font.PLAIN, 13));
		txtProductSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblGrade = new JLabel(res.getString("lblGrade"));
		lblGrade.setFont(new Font("Arial", Font.PLAIN, 13));
		txtGrade = new JABSRedisplayField();
		txtGrade.setFont(new Font("Arial", Font.PLAIN, 13));
		txtGrade.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblShort = new JLabel(res.getString("lblShort"));
		lblShort.setFont(new Font("Arial", Font.PLAIN, 13));
		txtShort = new JABSRedisplayField();
		txtShort.setFont(new Font("Arial", Font.PLAIN, 13));
		txtShort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtShort.setHorizontalAlignment(JTextField.RIGHT);
		
		// The label sits in the centre of its own BorderLayout panel with the field at the east
		// edge, so the pair fills one grid cell with the field right-aligned; the empty border
		// adds 5 pixels on each side of the label text.
		JPanel panelTodo = new JPanel(new BorderLayout());
		panelTodo.add(lblToDo, BorderLayout.CENTER);
		panelTodo.add(txtToDo, BorderLayout.EAST);
		lblToDo.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		JPanel panelShort= new JPanel(new BorderLayout());
		panelShort.add(lblShort, BorderLayout.CENTER);
		panelShort.add(txtShort, BorderLayout.EAST);
		lblShort.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		// Entries are grouped by a first index from 1 to 4, one group per label and field pair;
		// the customer and product size fields span two cells with horizontal fill so they
		// stretch.
		headerPanelLocal.addComponent(lblPurchaseOrder, 1, 1);
		headerPanelLocal.addComponent(txtPurchaseOrder, 1, 2);
		headerPanelLocal.addAnchoredComponent(panelTodo, 1, 3, 1, 1, GridBagConstraints.EAST);

		headerPanelLocal.addComponent(lblCustomer, 2, 1);
		headerPanelLocal.addFilledComponent(txtCustomer, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanelLocal.addComponent(lblProductSize, 3, 1);
		headerPanelLocal.addFilledComponent(txtProductSize, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		headerPanelLocal.addComponent(lblGrade, 4, 1);
		headerPanelLocal.addComponent(txtGrade, 4, 2);
		headerPanelLocal.addAnchoredComponent(panelShort, 4, 3, GridBagConstraints.EAST);

		// Putting the grid at NORTH of a BorderLayout keeps it at its preferred height at the top
		// instead of stretching it to the panel's full height.
		headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(headerPanelLocal, BorderLayout.NORTH);

		// Must run after every field above is created, since fillHeaderInfo writes straight into
		// them.
		fillHeaderInfo();
	}
	
	private void fillHeaderInfo() {
		Map<String, Object> info = MultiReadFixedParametersManager.getInstance().getParams();
		
		// String.valueOf accepts a missing entry without throwing, and it is shown as the text
		// null.
		txtPurchaseOrder.setText(String.valueOf(info.get(HeaderInfoKeys.PO_NUMBER.name())));
		
		toDoQTY = info.get(HeaderInfoKeys.TO_DO_QTY.name()) != null ? (Long)info.get(HeaderInfoKeys.TO_DO_QTY.name()) : 0; 
		txtCustomer.setCustomer((Customer) info.get(HeaderInfoKeys.CUSTOMER.name()));
		txtProductSize.setText(String.valueOf(info.get(HeaderInfoKeys.PRODUCT_SIZE_DESC.name())));
		txtGrade.setText(String.valueOf(info.get(HeaderInfoKeys.GRADE.name())));
		shortQTY = info.get(HeaderInfoKeys.SHORT_QTY.name()) != null ? (Long)info.get(HeaderInfoKeys.SHORT_QTY.name()) : 0;
		
		// Called last so both quantities are already assigned; only the short quantity is passed.
		refreshQuantities(shortQTY);	
	}
}
