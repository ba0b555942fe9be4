/*
 * Stand-in for the installer's agent: an in-memory agent that knows its profiles, the offerings
 * installed in each with their feature ids, and whether it is in its prerequisite pass.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;

public class Agent implements IAgent {

	/** Profile id, then the id of each offering installed in that profile, then its feature ids. */
	private final Map<String, Map<String, List<String>>> profiles = new LinkedHashMap<>();

	private boolean checkingPrerequisites;

	/**
	 * The profile with this id, created empty if the agent does not have it yet.
	 */
	public IProfile profile(String profileId) {
		profiles.putIfAbsent(profileId, new LinkedHashMap<>());
		return () -> profileId;
	}

	/**
	 * Records the offering as installed in the profile with these features, in place of any
	 * earlier record of it there.
	 */
	public void install(String profileId, String offeringId, String... featureIds) {
		profile(profileId);
		profiles.get(profileId).put(offeringId, List.of(featureIds));
	}

	public void setCheckingPrerequisites(boolean checkingPrerequisites) {
		this.checkingPrerequisites = checkingPrerequisites;
	}

	public boolean isCheckingPrerequisites() {
		return checkingPrerequisites;
	}

	public IProfile[] getAllProfiles() {
		return profiles.keySet().stream().map(id -> (IProfile) () -> id).toArray(IProfile[]::new);
	}

	public IOffering findInstalledOffering(IProfile profile, SimpleIdentity identity) {
		return installedFeatureIds(profile, identity.getId()) == null ? null : offering(identity.getId());
	}

	public IFeature[] getInstalledFeatures(IProfile profile, IOffering offering) {
		List<String> featureIds = installedFeatureIds(profile, offering.getIdentity().getId());
		if (featureIds == null) {
			return null;
		}
		return featureIds.stream().map(id -> (IFeature) () -> new SimpleIdentity(id)).toArray(IFeature[]::new);
	}

	static IOffering offering(String offeringId) {
		SimpleIdentity identity = new SimpleIdentity(offeringId);
		return () -> identity;
	}

	private List<String> installedFeatureIds(IProfile profile, String offeringId) {
		Map<String, List<String>> offerings = profiles.get(profile.getProfileId());
		return offerings == null ? null : offerings.get(offeringId);
	}
}
