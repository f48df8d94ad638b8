/*
 * Edits a FirstDeliveryScheme: the code and description handled by JPOCodeMLDescription, plus a
 * delivery basis radio group, an active flag and a table of delivery splits. The mapping overrides
 * call the superclass first and then handle these extra controls, and the splits travel as the
 * table model's data array. Before the superclass result is accepted, validateObject allows at
 * most ten splits and requires their percentages to add up to exactly 100. load, create and store
 * use the customer manager's generic calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class JFirstDeliveryScheme
	extends JPOCodeMLDescription
{
	private ABSResourceBundle res;

	private JLabel lblBasis;
	private ABSRBBtnGroup rbBasis;
	private JCheckBox cbActive;
	private FirstDeliverySchemeSplitTable deliverySplitsTable;

	public JFirstDeliveryScheme()
	{
		setCurrentObject(new FirstDeliveryScheme());
	}

	@Override
	protected void initialize()
	{
		// The superclass creates txtCode and txtDescription, so it must run before their limits
		// are changed here: 10 characters for the code and 40 for the description.
		super.initialize();
		res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");

		txtCode.setNoOfChars(10);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);

		txtDescription.setNoOfChars(40);

		// Delivery basis
		lblBasis = new JLabel();
		lblBasis.setText(res.getString("lblBasis"));
		// The group and its buttons come from DeliveryBasisRBGroupModel; getSelectedValue and
		// setSelectedValue convert between the buttons and the basis value.
		rbBasis = new DeliveryBasisRBGroupModel().createABSRBBtnGroup();
		rbBasis.setName("rbBasis");
		lblBasis.setLabelFor(rbBasis);

		// Active flag
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive"));
		cbActive.setName("cbActive");

		// The splits table is given this form as its owner.
		deliverySplitsTable = new FirstDeliverySchemeSplitTable(this);
	}

	@Override
	protected void jbInit()
	{
		initialize();

		int line = 1;

		ABSGridBagPanel headerPanel = new ABSGridBagPanel();

		headerPanel.addComponent(lblCode, line, 1);
		headerPanel.addComponent(txtCode, line, 2);
		// The active checkbox shares row 1 with the code in column 4, and its post-increment is
		// what moves the description to row 2.
		headerPanel.addComponent(cbActive, line++, 4);
		headerPanel.addComponent(lblDescription, line, 1);
		headerPanel.addFilledComponent(txtDescription, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		headerPanel.addComponent(lblBasis, line, 1);
		// Button 1 is placed in column 2, before button 0 in column 3.
		headerPanel.addFilledComponent(rbBasis.getRBButton(1), line, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		headerPanel.addFilledComponent(rbBasis.getRBButton(0), line, 3, 1, 1, GridBagConstraints.HORIZONTAL);

		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab(res.getString("titleSplits"), deliverySplitsTable);
		// The foreign-descriptions tab, using the superclass's descriptionsGrid, is added only
		// when more than one language is configured.
		if (ABSSettings.getAllConfiguredLanguages().size() > 1)
		{
			tabbedPanel.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);
		}

		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(tabbedPanel, BorderLayout.CENTER);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		super.mapObjectToScreen(po);
		FirstDeliveryScheme firstDelScheme = (FirstDeliveryScheme) po;
		rbBasis.setSelectedValue(firstDelScheme.getBasis());
		cbActive.setSelected(firstDelScheme.isActive());

		// A constraint failure while filling the table is passed to ExceptionHandler instead of
		// escaping, so the header fields set above stay filled.
		populateDeliverySplits(firstDelScheme);
	}

	private void populateDeliverySplits(FirstDeliveryScheme firstDelScheme)
	{
		try
		{
			deliverySplitsTable.populate(firstDelScheme.getAllDeliverySplits());
		}
		catch (TableModelConstraintException e)
		{
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		super.mapScreenToObject(po);
		FirstDeliveryScheme firstDelScheme = (FirstDeliveryScheme) po;
		firstDelScheme.setCode(txtCode.getText());
		firstDelScheme.setBasis(rbBasis.getSelectedValue());
		firstDelScheme.setActive(cbActive.isSelected());

		// The scheme's split list is replaced by whatever rows the table model holds.
		firstDelScheme.setAllDeliverySplits(deliverySplitsTable.getTableModel().getDataArray());
	}

	@Override
	public PersistentObject load(long oID)
		throws Exception
	{
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, FirstDeliveryScheme.class);
	}

	@Override
	public void create()
		throws Exception
	{
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	@Override
	public void store()
		throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	@Override
	protected boolean validateObject()
	{
		// The split checks run only when the superclass checks pass, and each failure shows its
		// own error dialog.
		boolean valid = super.validateObject();
		if(valid)
		{
			FirstDeliveryScheme firstDelScheme = (FirstDeliveryScheme) getCurrentObject();
			// Max 10 delivery splits can be added on a first delivery scheme
			if(firstDelScheme.getAllDeliverySplits() != null && firstDelScheme.getAllDeliverySplits().size() > 10)
			{
				JOptionPane.showMessageDialog(this,
											  res.getString("msgIncorrectNoDeliverySplits"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The total percentage of the delivery splits should always be equal to 100%
			int totalPercentage = firstDelScheme.getAllDeliverySplits() == null ? 0 :
				firstDelScheme.getAllDeliverySplits().stream().mapToInt(ds -> ds.getPercentage()).sum();
			if(totalPercentage != 100)
			{
				JOptionPane.showMessageDialog(this,
											  res.getString("msgIncorrectTotalPercentage"),
											  res.getString("msgError"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return valid;
	}

}
