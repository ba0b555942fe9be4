/*
 * Stand-in for the installer's agent: a job of a batch, and the evaluation context the agent
 * hands to a selection expression for it.
 */
package standin;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

public class AgentJob implements IAgentJob, IAdaptable, ISelectionExpression.EvaluationContext {

	public enum Kind {
		INSTALL, MODIFY, UPDATE, UNINSTALL
	}

	private final Agent agent;

	private final IProfile profile;

	private final IOffering offering;

	private final Kind kind;

	private IAgentJob[] batch;

	private AgentJob(Agent agent, IProfile profile, String offeringId, Kind kind) {
		this.agent = agent;
		this.profile = profile;
		this.offering = Agent.offering(offeringId);
		this.kind = kind;
	}

	/**
	 * The job of this kind for the offering, in one batch with installs of the others into the
	 * same profile: each job's context answers all of them.
	 */
	public static AgentJob inBatch(Agent agent, IProfile profile, String offeringId, Kind kind, String... alsoInstalled) {
		AgentJob[] jobs = new AgentJob[alsoInstalled.length + 1];
		jobs[0] = new AgentJob(agent, profile, offeringId, kind);
		for (int i = 0; i < alsoInstalled.length; i++) {
			jobs[i + 1] = new AgentJob(agent, profile, alsoInstalled[i], Kind.INSTALL);
		}
		for (AgentJob job : jobs) {
			job.batch = jobs;
		}
		return jobs[0];
	}

	public IOffering getOffering() {
		return offering;
	}

	public boolean isInstall() {
		return kind == Kind.INSTALL;
	}

	public boolean isModify() {
		return kind == Kind.MODIFY;
	}

	public boolean isUpdate() {
		return kind == Kind.UPDATE;
	}

	/**
	 * Answers the agent, the jobs of the batch, this job's offering and the profile it goes into.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		Object answer = null;
		if (adapter == IAgent.class) {
			answer = agent;
		} else if (adapter == IAgentJob[].class) {
			answer = batch;
		} else if (adapter == IOffering.class) {
			answer = offering;
		} else if (adapter == IProfile.class) {
			answer = profile;
		}
		return adapter.cast(answer);
	}
}
