/*
 * Stand-in for the installer's agent API: only the members that the selection expressions call.
 */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;

public interface IAgent {

	/**
	 * True while the agent runs its own prerequisite pass over the selected offerings.
	 */
	boolean isCheckingPrerequisites();

	IProfile[] getAllProfiles();

	/**
	 * The offering with that identity's id installed in the profile, or null.
	 */
	IOffering findInstalledOffering(IProfile profile, SimpleIdentity identity);

	/**
	 * The features of the offering installed in the profile, or null when it is not installed there.
	 */
	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);
}
