/*
 * Edit form for a single delivery split: a display-only sequence number and a percentage limited
 * to 1 through 100. The parent object is the owning FirstDeliveryScheme. In mode 1 the sequence
 * shown comes from the parent, and mapScreenToObject links the split back to that parent. create,
 * store and remove do nothing, so the entered values reach the split only through
 * mapScreenToObject.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.FlowLayout;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class JFirstDeliverySchemeSplit
	extends JABSPresentationObject
{
	private ABSResourceBundle res;

	// Controls
	private JLabel lblSequence;
	private JABSRedisplayField txtSequence;
	private JLabel lblPercentage;
	private JABSNumberTextField txtPercentage;

	public JFirstDeliverySchemeSplit()
	{
		setCurrentObject(new FirstDeliverySchemeSplit());
	}

	private void initialize()
	{
		res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");

		// Sequence
		lblSequence = new JLabel();
		lblSequence.setText(res.getString("lblSequence"));
		txtSequence = new JABSRedisplayField();
		txtSequence.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtSequence.setName("txtSequence");
		lblSequence.setLabelFor(txtSequence);

		// Percentage
		lblPercentage = new JLabel();
		lblPercentage.setText(res.getString("lblPercentage"));
		txtPercentage = new JABSNumberTextField();
		// The field restricts the entry to the range 1 through 100.
		txtPercentage.setMinValue(1L);
		txtPercentage.setMaxValue(100L);
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPercentage.setName("txtPercentage");
		lblPercentage.setLabelFor(txtPercentage);
	}

	@Override
	protected void jbInit()
	{
		initialize();

		int line = 1;
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblSequence, line, 1);
		panel.addComponent(txtSequence, line++, 2);
		panel.addComponent(lblPercentage, line, 1);
		panel.addComponent(txtPercentage, line++, 2);

		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(panel);

	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		FirstDeliverySchemeSplit deliverySplit = (FirstDeliverySchemeSplit) po;
		// In mode 1 the sequence is proposed from the parent: its highest split sequence plus one,
		// so existing splits 1, 2 and 3 give 4. Without a parent, the field keeps whatever text it
		// had.
		if(getMode() == 1)
		{
			// Set sequence number incremented with 1 for the next delivery split
			FirstDeliveryScheme firstDelScheme = (FirstDeliveryScheme) getParentObject();
			if(firstDelScheme != null)
			{
				txtSequence.setText(String.valueOf(firstDelScheme.getMaxDeliverySplitSequenceNumber() + 1));
			}
		}
		else
		{
			txtSequence.setText(String.valueOf(deliverySplit.getSequenceNumber()));
		}
		txtPercentage.setText(String.valueOf(deliverySplit.getPercentage()));
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		FirstDeliverySchemeSplit deliverySplit = (FirstDeliverySchemeSplit) po;
		// The sequence is copied only when the field has text, so an empty field leaves the
		// split's own number unchanged. Text that is not a number, or that falls outside the short
		// range, makes parseShort throw NumberFormatException.
		if(!ABSUtil.isEmpty(txtSequence.getText()))
		{
			deliverySplit.setSequenceNumber(Short.parseShort(txtSequence.getText()));
		}
		// parseInt throws NumberFormatException on empty or non-numeric text, so this relies on
		// the percentage field holding a number.
		deliverySplit.setPercentage(Integer.parseInt(txtPercentage.getText()));
		// The parent link is set on every mapping, so the split always points to the scheme
		// currently open.
		deliverySplit.setFirstDeliveryScheme((FirstDeliveryScheme) getParentObject());
	}

	@Override
	public void create()
		throws Exception
	{

	}

	@Override
	public PersistentObject load(long id)
		throws Exception
	{
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, FirstDeliverySchemeSplit.class);
	}

	@Override
	public void remove()
		throws Exception
	{

	}

	@Override
	public void store()
		throws Exception
	{

	}

}
