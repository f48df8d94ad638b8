package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkflowStep objects.
 */
public interface IPDWorkflowStep extends IPDPOChild<WorkflowStep> {
}
