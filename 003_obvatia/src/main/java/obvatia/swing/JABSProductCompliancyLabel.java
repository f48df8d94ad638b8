/*
 * A compliancy label for one contract product group. Clicking it while compliancy is set opens a
 * new edit dialog and disposes any earlier one. Saving copies the edited rule onto the product
 * group and stores the group on the application server. It then hands the compliancy to the
 * delegate and refreshes the label. contractProductGroup and mode must be set before a save.
 */
package obvatia.swing;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProductGroup;
import obvatia.bl.contract.IContractFields;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class JABSProductCompliancyLabel extends JABSCompliancyLabel
{
	protected ModifyCompliancyTemplateLineDialog modifyDlg;
	protected ContractProductGroup contractProductGroup;
	protected int mode;

	protected class ModifyCompliancyTemplateLineDialog extends JABSCompliancyLabel.ModifyCompliancyTemplateLineDialog
	{
		public ModifyCompliancyTemplateLineDialog(int accessLevel, List<ICompliancyField> labelForList) throws Exception
		{
			super(accessLevel, labelForList);
		}

		/**
		 * The pricing-group attribute updates the pricing rule, and any other attribute updates
		 * the general rule. On a server error the error is handled and false is returned, so the
		 * dialog stays open while the group already holds the new rule in memory.
		 */
		public boolean actionSave()
		{
			ContractCompliancy cc = (ContractCompliancy) contractCompliancyRuleDlg.getCurrentObject();
			if (cc.getContractAttribute().getInternalName().equals(IContractFields.FIELDS.pricingGroup.getName()))
				JABSProductCompliancyLabel.this.contractProductGroup.setCompliancyRulePricing(cc.getCompliancyRule());
			else
				JABSProductCompliancyLabel.this.contractProductGroup.setCompliancyRule(cc.getCompliancyRule());

			try
			{
				// a new line left at compliancy rule 999 is not created
				if (JABSProductCompliancyLabel.this.getMode() == 1 && JABSProductCompliancyLabel.this.contractProductGroup.getCompliancyRule()!=999)
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(JABSProductCompliancyLabel.this.contractProductGroup);
				else
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(JABSProductCompliancyLabel.this.contractProductGroup);

				List<ContractCompliancy> contractCompliancyList = new ArrayList<ContractCompliancy>();
				contractCompliancyList.add(cc);
				JABSProductCompliancyLabel.this.delegate.setContractCompliancyList(contractCompliancyList);
			}
			catch (ServerArchipelException e)
			{
				ExceptionHandler.handle(e);
				return false;
			}

			// The label is refreshed only after the server call succeeds, and only then is the
			// dialog hidden and destroyed.
			JABSProductCompliancyLabel.this.refreshCompliancy();

			setVisible(false);
			actionDestroy();
			return true;
		}
	}

	protected void addClickListener()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (compliancy != null)
				{
					try
					{
						// Disposing the previous dialog keeps at most one edit dialog alive.
						if (modifyDlg != null)
						{
							modifyDlg.dispose();
							modifyDlg = null;
						}

						modifyDlg = new ModifyCompliancyTemplateLineDialog(
								delegate.getAccessLevel(),
								getLabelForList()
								);

						modifyDlg.refreshHeaderValues();
						modifyDlg.setVisible(true);
					}
					catch (Exception ex)
					{
						ExceptionHandler.handle(ex);
					}
				}
			}
		});
	}

	public void setContractProductGroup(ContractProductGroup contractProductGroup)
	{
		this.contractProductGroup = contractProductGroup;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

}
