package obvatia.bl.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.applicationaccess.IPDPlantProcess;

/**
 * The export to business intelligence (process 87): the revenue growth of the plant up to today
 * is exported by the database's export procedure, logged in the process's log job.
 */
@Service
@Scope("prototype")
public class BusinessIntelligenceProcessing {

	private IPDPlantProcess pdPlantProcess;

	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws Exception {
		pdPlantProcess.runRevenueGrowthProcess(plantProcess);
	}
}
