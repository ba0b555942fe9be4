/*
 * Checks whether an install, modify or update of the RDi_OFFERING_ID offering may proceed,
 * returning OK or an ERROR status. evaluate first passes anything it does not check: a context
 * that cannot adapt, an agent checking prerequisites, a non-job context, a batch that also
 * installs, modifies or updates the RAD or RSA offering, and any other offering or job kind. For
 * the current profile it then scans the installed features of the RAD, RSA, WID and WID7 offerings
 * in turn, accumulating shared flags and passing as soon as one combination suffices. Otherwise
 * the flags shape the error text, with separators from getPeriodText and getCommaText. Tracing
 * happens only when TRACEON is set.
 */
package com.ibm.rdi.checkjaxrpcdependency;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Random;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PreReqIsThere implements ISelectionExpression
{
	/**
	 * Every trace write and close below is guarded by this flag, so while it is false traceOut
	 * stays null and is never touched.
	 */
	private static boolean TRACEON = false; 
	private static PrintStream traceOut = null;
	/**
	 * Prefix of the trace file path; evaluate appends a random number to it, so separate
	 * evaluations usually write to separate files.
	 */
	private static String traceFile = "c:/traceRPC.txt";
	
	private static final String PLUGIN_ID = "com.ibm.rdi.checkjaxrpcdependency"; //$NON-NLS-1$

	/**
	 * Offering ids are compared to offering identities by exact string match; RDi_OFFERING_ID is
	 * the offering this check guards, while the RAD, RSA, WID and WID7 ids name the offerings
	 * whose installed features can satisfy it.
	 */
	private static final String RDi_OFFERING_ID = "com.ibm.offering.rdpower"; //$NON-NLS-1$
	private static final String RBD_OFFERING_ID = "com.ibm.rational.business.developer.v75"; //$NON-NLS-1$
	private static final String RAD_OFFERING_ID = "com.ibm.rational.application.developer.v75"; //$NON-NLS-1$
	private static final String RSA_OFFERING_ID = "com.ibm.rational.software.architect.ws"; //$NON-NLS-1$
	private static final String WID_OFFERING_ID = "com.ibm.websphere.integration.developer.v62"; //$NON-NLS-1$
	private static final String WID7_OFFERING_ID = "com.ibm.websphere.integration.developer.v7"; //$NON-NLS-1$

	/**
	 * Returns Status.OK_STATUS on every path but the last one, which is reached only when the
	 * current job installs, modifies or updates the RDi_OFFERING_ID offering and no passing
	 * feature combination was found.
	 */
	public IStatus evaluate(EvaluationContext context)
	{
		Random rand = new Random();
		// nextInt(99999) yields 0 to 99998, appended straight after the extension: a draw of 4217
		// gives c:/traceRPC.txt4217.
		String traceFileName = traceFile + rand.nextInt(99999);
		
		// Feature ids sought in an installed RAD offering; each contains exactly one of the suffix
		// markers below, and that marker decides which flag a match sets.
		String[] RAD_features =
		{
				"com.ibm.rad.webtools_core",
				"com.ibm.rad.was61_devtools",
				"com.ibm.rad.was70_devtools",
				"com.ibm.rad.jee5.creation"
		};

		// The same four features under the RSA prefix map to the same flags, so features found
		// across the RAD and RSA offerings add up.
		String[] RSA_features =
		{
				"com.ibm.rsa4ws.webtools_core",
				"com.ibm.rsa4ws.was61_devtools",
				"com.ibm.rsa4ws.was70_devtools",
				"com.ibm.rsa4ws.jee5.creation"
		};

		// This is the only feature sought in a WID offering; finding it sets
		// wasCompileDep_installed.
		String[] WID_features =
		{
				"com.ibm.rad.portal.tools"
		};

		// These markers are matched with indexOf against the listed feature ids, not the installed
		// ones, so they only pick which flag a known match sets.
		String WEBTOOLS_CORE = ".webtools_core";
		String WAS61DEV = ".was61_devtools";
		String WAS70DEV = ".was70_devtools";
		String J2EECREATION = ".jee5.creation";
		String PORTAL = ".portal.tools";
		
		// Flags shared by all offering scans in one call: they start false and are only ever set
		// to true, and afterwards they decide both success and what the error message names.
		boolean webtoolscore_installed = false;
		boolean was61dev_installed = false;
		boolean was70dev_installed = false;
		boolean j2eecreation_installed = false;
		boolean wasCompileDep_installed = false;
		boolean WID_installed = false;
		
		// Opening the trace file is the only step in this try; if it throws, the check passes
		// rather than blocking the job.
		try
		{
			if (TRACEON)
				traceOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(traceFileName)));
			if (TRACEON)
				traceOut.println("begin installed prod check..."); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			if (TRACEON)
				traceOut.println("exception:" + e.toString()); //$NON-NLS-1$
			if (TRACEON) traceOut.close();
			return Status.OK_STATUS;
		}

        
		IAdaptable adaptable = null;
		// A null or non-IAdaptable context cannot supply the agent, jobs, offering or profile, so
		// nothing is checked and the expression passes.
		if ((context == null) || !(context instanceof IAdaptable))
		{
			if (TRACEON)
				traceOut.println("!if (context instanceof IAdaptable)"); //$NON-NLS-1$
			if (TRACEON) traceOut.close();
			return Status.OK_STATUS;
		}

		adaptable = (IAdaptable) context;
		if (adaptable == null)
		{
			if (TRACEON)
				traceOut.println("adaptable == null; return OK_STATUS"); //$NON-NLS-1$
			if (TRACEON) traceOut.close();
			return Status.OK_STATUS;
		}


		IAgent agent = adaptable.getAdapter(IAgent.class);
		if (agent.isCheckingPrerequisites())
		{
			// bail out if we are doing checkPreReq
			if (TRACEON)
				traceOut.println("agent.isCheckingPrerequisites(); don't need to do our check. return OK;"); //$NON-NLS-1$
			if (TRACEON) traceOut.close();
			return Status.OK_STATUS;
		}
		
		if (TRACEON)
			traceOut.println("!agent.isCheckingPrerequisites(); do our check..."); //$NON-NLS-1$

		// A context that is not an IAgentJob is not checked and passes.
		if ((context == null) || !(context instanceof IAgentJob))
		{
			if (TRACEON)
				traceOut.println("!(context != null && context instanceof AgentJob)"); //$NON-NLS-1$
			if (TRACEON) traceOut.close();
			return Status.OK_STATUS;
		}
		else
		{
			if (TRACEON)
				traceOut.println("context != null && context instanceof AgentJob"); //$NON-NLS-1$
			// All jobs of the current operation as the context adapts to them; a null array skips
			// this scan and falls through to the single-job check.
			IAgentJob[] jobs = adaptable.getAdapter(IAgentJob[].class);
			if (jobs != null)
			{
				if (TRACEON)
					traceOut.println("IAgentJob []jobs != null; "); //$NON-NLS-1$
				for (int jobNum = 0; jobNum < jobs.length; jobNum++)
				{
					IAgentJob job = jobs[jobNum];
					IOffering offering = job.getOffering();
					if (offering == null)
					{
						if (TRACEON)
							traceOut.println("Offering is null."); //$NON-NLS-1$
					}
					else
					{
						if (TRACEON)
							traceOut.println("Offering " + jobNum + " ID=" + offering.getIdentity().getId()); //$NON-NLS-1$ //$NON-NLS-2$
						// A job for the RAD or RSA offering that installs, modifies or updates it
						// makes the whole check pass at once; a job of another kind for these
						// offerings, or any job for another offering, lets the scan continue.
						if (RAD_OFFERING_ID.equals(offering.getIdentity().getId()) 
								|| RSA_OFFERING_ID.equals(offering.getIdentity().getId()))
						{
							if (TRACEON)
								traceOut.println("RAD or RSA or RBD is selected for install; return OK_STATUS"); //$NON-NLS-1$
							if (job.isInstall() || job.isModify() || job.isUpdate())
							{
								if (TRACEON)
									traceOut.println("job.isInstall() || job.isModify() || job.isUpdate()"); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
								return Status.OK_STATUS;
							}
						}
					}
				}
			}
			else
			{
				if (TRACEON)
					traceOut.println("IAgentJob []jobs == null; "); //$NON-NLS-1$
			}
			
			// The context itself is the job being evaluated, and its kind decides whether any
			// feature check runs.
			IAgentJob job = (IAgentJob) context;

			// do the check for either install/modify/update)
			if (job.isInstall() || job.isModify() || job.isUpdate())
			{
				if (TRACEON)
					traceOut.println("job.isInstall() || job.isModify() || job.isUpdate())"); //$NON-NLS-1$
				// The offering the context adapts to is the one this job acts on; only
				// RDi_OFFERING_ID is checked, so a null or different offering passes.
				IOffering currOffering = adaptable.getAdapter(IOffering.class);
				if (currOffering != null)
				{
					if (TRACEON)
						traceOut.println("currOffering is:" + currOffering); //$NON-NLS-1$
				}
				else
				{
					if (TRACEON)
						traceOut.println("currOffering is null!"); //$NON-NLS-1$
				}
				if (currOffering == null || !RDi_OFFERING_ID.equals(currOffering.getIdentity().getId()))
				{
					if (TRACEON) traceOut.close();
					return Status.OK_STATUS;
				}

				// The current profile only supplies an id; the lookups below run against the entry
				// with that id in agent.getAllProfiles().
				IProfile currProfile = adaptable.getAdapter(IProfile.class);
				agent = adaptable.getAdapter(IAgent.class);
				IProfile[] allProfiles = agent.getAllProfiles();

				if (TRACEON)
					traceOut.println("processing profiles..."); //$NON-NLS-1$

				// Without both the current profile and the profile list there is nothing to match,
				// so the check passes.
				if ((currProfile == null) || (allProfiles == null))
				{
					if (TRACEON)
						traceOut.println("currProfile == null || allProfiles == null; return OK_STATUS"); //$NON-NLS-1$
					if (TRACEON) traceOut.close();
					return Status.OK_STATUS;
				}

				if (TRACEON)
					traceOut.println("currProfile != null; cur prof id=" + currProfile.getProfileId()); //$NON-NLS-1$

				for (int profileNum = 0; profileNum < allProfiles.length; profileNum++)
				{
					IProfile profile = allProfiles[profileNum];

					if (TRACEON)
						traceOut.println("Processing profile = " + profile.getProfileId()); //$NON-NLS-1$

					// Profiles with other ids are skipped, so only offerings installed into the
					// current profile can satisfy the check.
					if (profile.getProfileId().equals(currProfile.getProfileId()))
					{
						if (TRACEON)
							traceOut.println("profile.getProfileId().equals(currProfile.getProfileId())! id="
								+ profile.getProfileId()); //$NON-NLS-1$

						// When this lookup returns null, the RAD feature scan and its pass test
						// are skipped.
						IOffering offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(RAD_OFFERING_ID));
						if (offering != null)
						{
							if (TRACEON)
								traceOut.println("RAD installed; check its installed features"); //$NON-NLS-1$

							try
							{
								agent = adaptable.getAdapter(IAgent.class);
								// Each installed feature id is compared for exact equality with
								// every RAD_features entry, and a match sets one flag by its
								// marker: com.ibm.rad.was70_devtools sets was70dev_installed.
								IFeature[] installedFeatures = agent.getInstalledFeatures(profile, offering);
								if (installedFeatures == null){
									if (TRACEON) traceOut.println("installedFeatures == null"); //$NON-NLS-1$
								}else{
									if (TRACEON) traceOut.println("installedFeatures != null"); //$NON-NLS-1$
								}
								for (int i = 0; i < installedFeatures.length; i++)
								{
									if (TRACEON) traceOut.println(i + "installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId()  //$NON-NLS-1$
											);
									for(int j=0; j<RAD_features.length; j++){
										if(installedFeatures[i].getIdentity().getId().equals(RAD_features[j]) ){
											if (TRACEON) traceOut.println("feature= " + RAD_features[j] +" installed" ); //$NON-NLS-1$ //$NON-NLS-2$
											if(RAD_features[j].indexOf(WEBTOOLS_CORE)>=0) webtoolscore_installed = true;
											else if(RAD_features[j].indexOf(WAS61DEV)>=0) was61dev_installed = true;
											else if(RAD_features[j].indexOf(WAS70DEV)>=0) was70dev_installed = true;
											else if(RAD_features[j].indexOf(J2EECREATION)>=0) j2eecreation_installed = true;
										}
									}
								}
							}
							catch (Exception e)
							{
								// An exception from the lookup or scan lands here; flags set
								// before it keep their values and the pass test below still runs.
								if (TRACEON)
									traceOut.println("Exception e="+e); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
							}
							// Because && binds tighter than ||, this passes on webtools_core with
							// was61_devtools, or on webtools_core with both was70_devtools and
							// jee5.creation; webtools_core with only was70_devtools fails.
							if(webtoolscore_installed && was61dev_installed ||
									webtoolscore_installed && was70dev_installed && j2eecreation_installed){
								if (TRACEON) traceOut.println("webtoolscore_installed && WASdepTool && J2ee creation installed; return OK"); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
								return Status.OK_STATUS;
							}
						}

						// if RDi selected, need to check RSA
						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(RSA_OFFERING_ID));
						// Reached when the RAD features alone did not pass; RSA matches add to the
						// same flags, so webtools_core from RAD plus was61_devtools from RSA
						// passes the test below.
						if (offering != null)
						{
							if (TRACEON)
								traceOut.println("RSA installed; check its installed features"); //$NON-NLS-1$

							try
							{
								agent = adaptable.getAdapter(IAgent.class);
								IFeature[] installedFeatures = agent.getInstalledFeatures(profile, offering);
								if (installedFeatures == null){
									if (TRACEON) traceOut.println("RSA installedFeatures == null"); //$NON-NLS-1$
								}else{
									if (TRACEON) traceOut.println("RSA installedFeatures != null"); //$NON-NLS-1$
								}
								for (int i = 0; i < installedFeatures.length; i++)
								{
									if (TRACEON) traceOut.println(i + "installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId()  //$NON-NLS-1$
											);
									for(int j=0; j<RSA_features.length; j++){
										if(installedFeatures[i].getIdentity().getId().equals(RSA_features[j]) ){
											if (TRACEON) traceOut.println("feature= " + RSA_features[j] +" installed" ); //$NON-NLS-1$ //$NON-NLS-2$
											if(RSA_features[j].indexOf(WEBTOOLS_CORE)>=0) webtoolscore_installed = true;
											else if(RSA_features[j].indexOf(WAS61DEV)>=0) was61dev_installed = true;
											else if(RSA_features[j].indexOf(WAS70DEV)>=0) was70dev_installed = true;
											else if(RSA_features[j].indexOf(J2EECREATION)>=0) j2eecreation_installed = true;
										}
									}
								}
							}
							catch (Exception e)
							{
								if (TRACEON)
									traceOut.println("Exception e="+e); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
							}
							
							
							// Same pass rule as for RAD, now applied to the flags accumulated from
							// both offerings.
							if(webtoolscore_installed && was61dev_installed ||
									webtoolscore_installed && was70dev_installed && j2eecreation_installed){
								if (TRACEON) traceOut.println("webtoolscore_installed && WASdepTool && J2ee creation installed; return OK"); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
								return Status.OK_STATUS;
							}
						}

						// check for WID 6.2
						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(WID_OFFERING_ID));
						// Finding a WID offering sets WID_installed even if its test then fails,
						// and that switches the error message to the WID text alone.
						if (offering != null)
						{
							if (TRACEON)
								traceOut.println("WID installed; check its installed features"); //$NON-NLS-1$

							WID_installed = true;
							try
							{
								agent = adaptable.getAdapter(IAgent.class);
								IFeature[] installedFeatures = agent.getInstalledFeatures(profile, offering);
								if (installedFeatures == null){
									if (TRACEON) traceOut.println("WID installedFeatures == null"); //$NON-NLS-1$
								}else{
									if (TRACEON) traceOut.println("WID installedFeatures != null"); //$NON-NLS-1$
								}
								webtoolscore_installed = true;	// if WID installed then webtoolscore automatically installed.
								// Because webtools_core is forced true just above, a WID offering
								// passes when com.ibm.rad.portal.tools is among its installed
								// features.
								for (int i = 0; i < installedFeatures.length; i++)
								{
									if (TRACEON) traceOut.println(i + "installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId()  //$NON-NLS-1$
											);
									for(int j=0; j<WID_features.length; j++){
										if(installedFeatures[i].getIdentity().getId().equals(WID_features[j]) ){
											if(WID_features[j].indexOf(PORTAL)>=0) wasCompileDep_installed = true;
										}
									}
								}
							}
							catch (Exception e)
							{
								if (TRACEON)
									traceOut.println("Exception e="+e); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
							}
							if(webtoolscore_installed && wasCompileDep_installed){
								if (TRACEON) traceOut.println("webtoolscore_installed && wasCompileDep_installed; return OK"); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
								return Status.OK_STATUS;
							}
						}
						// check for WID 7
						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(WID7_OFFERING_ID));
						// WID7 is scanned like WID 6.2 and shares WID_installed and
						// wasCompileDep_installed with it.
						if (offering != null)
						{
							if (TRACEON)
								traceOut.println("WID7 installed; check its installed features"); //$NON-NLS-1$

							WID_installed = true;
							try
							{
								agent = adaptable.getAdapter(IAgent.class);
								IFeature[] installedFeatures = agent.getInstalledFeatures(profile, offering);
								if (installedFeatures == null){
									if (TRACEON) traceOut.println("WID installedFeatures == null"); //$NON-NLS-1$
								}else{
									if (TRACEON) traceOut.println("WID installedFeatures != null"); //$NON-NLS-1$
								}
								webtoolscore_installed = true;	// if WID installed then webtoolscore automatically installed.
								for (int i = 0; i < installedFeatures.length; i++)
								{
									if (TRACEON) traceOut.println(i + "installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId()  //$NON-NLS-1$
											);
									for(int j=0; j<WID_features.length; j++){
										if(installedFeatures[i].getIdentity().getId().equals(WID_features[j]) ){
											if(WID_features[j].indexOf(PORTAL)>=0) wasCompileDep_installed = true;
										}
									}
								}
							}
							catch (Exception e)
							{
								if (TRACEON)
									traceOut.println("Exception e="+e); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
							}
							if(webtoolscore_installed && wasCompileDep_installed){
								if (TRACEON) traceOut.println("webtoolscore_installed && wasCompileDep_installed; return OK"); //$NON-NLS-1$
								if (TRACEON) traceOut.close();
								return Status.OK_STATUS;
							}
						}
					}
				}
			}
			// Any other job kind, such as an uninstall, is not checked and passes.
			else
			{
				if (TRACEON) traceOut.close();
				return Status.OK_STATUS;
			}
		}
			
		// Reached when the current RDi install, modify or update found no passing combination in
		// the current profile.
		if (TRACEON)
			traceOut.println("Required features are not installed. return ERROR"); //$NON-NLS-1$
		StringBuffer errorMsg = new StringBuffer();
		// wasCompileDep_installed is set only in the WID scans, which also set WID_installed, so
		// in this branch it is always false and the WASDEP text is always appended.
		if(!WID_installed)
		{
			errorMsg.append(Messages.Shellsharing_Install_Text1 + " "); //$NON-NLS-1$
			
			// Example in a non-CJK locale with webtools_core missing: Text1, a space,
			// WEBTOOLS_CORE, a comma and space, WASDEP, a period and space, then Text2.
			if(!webtoolscore_installed){
				if (TRACEON) traceOut.println("!webtoolscore_installed;"); //$NON-NLS-1$
				errorMsg.append(Messages.Shellsharing_Install_Text_WEBTOOLS_CORE);
			}
			if(!wasCompileDep_installed){
				if (TRACEON) traceOut.println("!wasCompileDep_installed"); //$NON-NLS-1$
				// The comma goes in only when the WEBTOOLS_CORE text comes before WASDEP.
				if(!webtoolscore_installed)
					errorMsg.append(getCommaText() + Messages.Shellsharing_Install_Text_WASDEP  );
				else errorMsg.append(Messages.Shellsharing_Install_Text_WASDEP  );
			}
			errorMsg.append(getPeriodText() + Messages.Shellsharing_Install_Text2);
		}else{
			if (TRACEON) traceOut.println("WID_installed;");
			// With a WID offering present, the WID message replaces the generic text whichever
			// flags are missing.
			errorMsg.append(Messages.Shellsharing_Install_Text_WID);
		}

		if (TRACEON) traceOut.close();
		
		// Status code 1 with this plug-in id marks the failure.
		return new Status(IStatus.ERROR, PLUGIN_ID, 1, errorMsg.toString(), null);
	}
	
	/**
	 * Compares the English name of the default locale's language with the English names of
	 * Chinese, Japanese and Korean, so any locale with one of those languages, whatever its
	 * country, gets the ideographic full stop, and all others get a period and space.
	 */
	private static String getPeriodText(){
		String currLang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
	    
		String period = ". "; //$NON-NLS-1$
		if(currLang.equals(Locale.CHINESE.getDisplayLanguage(Locale.ENGLISH)) 
				|| currLang.equals(Locale.JAPANESE.getDisplayLanguage(Locale.ENGLISH)) 
				|| currLang.equals(Locale.KOREAN.getDisplayLanguage(Locale.ENGLISH)) ){
			period = "\u3002 "; // ideographic full stop for CJK languages
		}

		return period;
	}
	/**
	 * Same language test as getPeriodText, choosing between an ASCII comma and the ideographic
	 * comma, each followed by a space.
	 */
	private static String getCommaText(){
		String currLang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
		String comma = ", "; //$NON-NLS-1$
		if(currLang.equals(Locale.CHINESE.getDisplayLanguage(Locale.ENGLISH)) 
				|| currLang.equals(Locale.JAPANESE.getDisplayLanguage(Locale.ENGLISH)) 
				|| currLang.equals(Locale.KOREAN.getDisplayLanguage(Locale.ENGLISH)) ){
			comma = "\u3001 "; // ideographic comma for CJK languages
		}

		return comma;
	}
	
}
