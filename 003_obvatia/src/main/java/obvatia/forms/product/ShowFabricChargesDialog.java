/*
 * Shows a read-only summary of fabric charges for one item. The constructor builds the form
 * through jbInit and initialize, then packs and positions the dialog. initialize lays out an ID
 * field and three fixed rows on a grid panel, each row pairing a fabric field with a charge field.
 * setPersistentObject then fills these fields, so it must run after construction, once the field
 * arrays exist.
 */
package obvatia.forms.product;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.forms.ABSSimpleDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.List;

import javax.swing.JLabel;

public class ShowFabricChargesDialog extends
		ABSSimpleDialog {

	/**
	 * Bundle supplying every label and title text in this dialog, including the one-based keys
	 * lblFabric1 to lblFabric3.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("Fabric_Res");

	private JLabel lblIDCode;
	private JABSRedisplayField txtIDCode;
	private JABSFaddingLabel titleFabricChargeDetails;
	private JLabel [] lblFabric;
	private JABSRedisplayField [] txtFabric;
	private JLabel [] lblChargeNumber;
	private JABSRedisplayField [] txtFabricCharge;
	

	public ShowFabricChargesDialog(Frame frame){
		super(frame);
		try {
			// Exceptions from building the form are printed and swallowed, so the dialog still
			// packs and positions itself with whatever components were created.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pack();
		centerDialog();
		// Runs after centerDialog, so the final position is taken relative to the owning frame.
		setLocationRelativeTo(frame);
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		setTitleDialog(res.getString("titleShowFabricCharges"));
		initialize();
	}

	private void initialize() {
		
		lblIDCode = new JLabel(res.getString("lblIDCode"));
		txtIDCode = new JABSRedisplayField();
		txtIDCode.setName("txtIDCode");
		txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblIDCode.setLabelFor(txtIDCode);
		
		titleFabricChargeDetails = new JABSFaddingLabel();
		titleFabricChargeDetails.setText(res.getString("titleFabricChargeDetails"));
		
		
		//Prepare a max of 3 fabrics
		lblFabric = new JLabel[3];
		txtFabric = new JABSRedisplayField[3];
		lblChargeNumber= new JLabel[3];
		txtFabricCharge = new JABSRedisplayField[3];
	
		for(int i=0; i<3; i++){
		
			// Label keys are one-based while component names stay zero-based: i = 0 reads
			// lblFabric1 and names txtFabric0; i = 2 reads lblFabric3 and names txtFabric2.
			lblFabric[i] = new JLabel(res.getString("lblFabric" + (i+1)));
		
			txtFabric[i] = new JABSRedisplayField();
			txtFabric[i].setName("txtFabric" + i);
			txtFabric[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblFabric[i].setLabelFor(txtFabric[i]);
		
			lblChargeNumber[i] = new JLabel(res.getString("lblChargeNumber"));
			
			txtFabricCharge[i] = new JABSRedisplayField();
			txtFabricCharge[i].setName("txtFabricCharge" + i);
			txtFabricCharge[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblChargeNumber[i].setLabelFor(txtFabricCharge[i]);
		}
	
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		// The post-increment puts the ID pair on row 1 and the title on row 2, and fills the three
		// fabric rows on rows 3 to 5 across columns 1 to 4.
		int row = 1;
		mainPanel.addComponent(lblIDCode, row, 1);
		mainPanel.addComponent(txtIDCode, row++, 2);
		mainPanel.addFilledComponent(titleFabricChargeDetails, row++, 1, 4,  1, 2);
		for(int i=0; i<3; i++){
			mainPanel.addComponent(lblFabric[i], row, 1);
			mainPanel.addComponent(txtFabric[i], row, 2);
			mainPanel.addComponent(lblChargeNumber[i], row, 3);
			mainPanel.addComponent(txtFabricCharge[i], row++, 4);			
		}
		
		add(mainPanel, BorderLayout.CENTER);
	}
	/**
	 * Shows primaryID, then loads the charges for poID, passing the rag flag through. Each charge
	 * goes to the row matching its list index. The fabric field gets the fabric code and its
	 * description in the current language. The charge field gets the charge and its date in the
	 * default date format. Rows past the end of the list keep their earlier text. Any failure goes
	 * to ExceptionHandler, and rows already written stay filled.
	 */
	public void setPersistentObject(long poID, String primaryID, boolean rag){
		txtIDCode.setText(primaryID);
		try{
			List<UniqueItemFabricCharge> uifcs  = ProxyAppServer.getInstance().getProductMgr().getUniqueItemFabricCharge(poID,rag);
			for(int i=0; i<uifcs.size(); i++){
				UniqueItemFabricCharge uifc = uifcs.get(i);
				txtFabric[i].setText(uifc.getFabric().getCode(),uifc.getFabric().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				txtFabricCharge[i].setText(uifc.getCharge(),DateFormat.getDateInstance().format(uifc.getChargeDate()));
			}
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
	}
}
