/*
 * Decides at install time whether RDi may proceed. When a job installs, modifies or updates the
 * RDi offering, it looks in the target profile for RAD, RSA, WID or RBD and passes only if the web
 * tools and server development features they provide are present. evaluate treats the context as
 * an IAdaptable to reach the agent, the session's jobs, the current offering and the current
 * profile, and returns OK early for each case it does not check. Three local flags are shared
 * across the four product checks, so features found under one product count toward the next. When
 * no product brings both flags to true, it builds an ERROR status whose text depends on which
 * flags stayed false.
 */
package com.ibm.rdi.checkjavawebdependency;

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
import java.util.Random;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks that the web tools and WebSphere development features of RAD, RSA,
 * WID or RBD are installed in the profile RDi is being installed into.
 * 
 */
public class RBDInstalled implements ISelectionExpression {
    
    /**
     * Tracing switch; while false, every traceOut call is skipped and traceOut stays null, and
     * when true each evaluate call opens a fresh trace file.
     */
    private static boolean TRACEON = false;

    /**
     * One stream shared by all calls: evaluate reassigns it at its start when tracing is on and
     * closes it before each of its returns.
     */
    private static PrintStream traceOut = null;

    /**
     * Prefix of the trace file name; evaluate appends a random number directly after it, after the
     * extension.
     */
    private static String traceFile = "c:/tracewebtool.txt";

    private static final String PLUGIN_ID = "com.ibm.rdi.checkjavawebdependency"; //$NON-NLS-1$

    /**
     * Offering id of the product whose install triggers the check; any other current offering
     * passes without any profile being read.
     */
    private static final String RDi_OFFERING_ID = "com.ibm.offering.rdi75"; //$NON-NLS-1$

    /**
     * The next ids name the products that can satisfy the check, either by being installed in the
     * target profile or, for RAD, RSA and RBD, by being installed in the same session.
     */
    private static final String RBD_OFFERING_ID = "com.ibm.rational.business.developer.v75"; //$NON-NLS-1$
       
    private static final String RAD_OFFERING_ID = "com.ibm.rational.application.developer.v75"; //$NON-NLS-1$

    private static final String RSA_OFFERING_ID = "com.ibm.rational.software.architect.ws"; //$NON-NLS-1$
   
    private static final String WID_OFFERING_ID = "com.ibm.websphere.integration.developer.v62"; //$NON-NLS-1$

    /**
     * Returns OK_STATUS on every early exit and reaches the ERROR status only when the current
     * offering is RDi, the context job installs, modifies or updates, both profile values are
     * non-null, and no product check returns first.
     */
    public IStatus evaluate(EvaluationContext context) {

    	Random rand = new Random();		// random suffix for the trace file name
    	// nextInt(99999) yields 0 to 99998, so the file name ends in the extension followed by up
    	// to five digits; separate calls rarely reuse a file.
    	String traceFileName = traceFile + rand.nextInt(99999);
    	
        // Ids are matched exactly against installed feature ids; each matched id then sets a flag
        // by substring, ".webtools_core" for webtoolscore_installed and "_devtools" for
        // wasDev_installed. RAD and RBD are both checked against RAD_features.
        String[] RAD_features = { "com.ibm.rad.webtools_core", "com.ibm.rad.was60_devtools", "com.ibm.rad.was61_devtools", "com.ibm.rad.was70_devtools" };
        String[] RSA_features = { "com.ibm.rsa4ws.webtools_core", "com.ibm.rsa4ws.was60_devtools", "com.ibm.rsa4ws.was61_devtools", "com.ibm.rsa4ws.was70_devtools" };

        // WID contributes only this portal tools id, which sets wasDev_installed through PORTAL;
        // its web tools flag is set without any feature match.
        String[] WID_features = { "com.ibm.rad.portal.tools" };
        
        // indexOf runs on the matched list entry, not on the installed id; for example
        // "com.ibm.rad.was61_devtools" contains "_devtools" but not ".webtools_core", so it sets
        // only wasDev_installed.
        String WEBTOOLS_CORE = ".webtools_core";
        String WASDEV = "_devtools";
        String PORTAL = ".portal.tools";
        // The flags are never reset between products, so a web tools feature found under RAD and a
        // devtools feature found under RBD together pass at the RBD check.
        boolean webtoolscore_installed   = false;
        boolean wasDev_installed		= false;
        boolean WID_installed			= false;
        try {

            // Opening the trace file is the only work in this try; a failure there returns OK, so
            // a tracing problem does not fail the check.
            if (TRACEON) traceOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(traceFileName)));  
            if (TRACEON) traceOut.println("begin installed prod check."); //$NON-NLS-1$

        } catch (Exception e) {
        	if (TRACEON) traceOut.println("exception:" + e.toString());  //$NON-NLS-1$
        	if (TRACEON) traceOut.close();
            return Status.OK_STATUS;
        }

        IAdaptable adaptable = null;
        // The context must adapt to the agent, jobs, offering and profile; a context that is not
        // IAdaptable, null included, passes unchecked.
        if (context != null && context instanceof IAdaptable) {
            adaptable = (IAdaptable) context;
        }
        else {
        	if (TRACEON) traceOut.println("!if (context instanceof IAdaptable)"); //$NON-NLS-1$
        	if (TRACEON) traceOut.close();
            return Status.OK_STATUS;
        }

        if (adaptable == null) {
            if (TRACEON) traceOut.println("adaptable == null; return OK_STATUS"); //$NON-NLS-1$
            if (TRACEON) traceOut.close();
            return Status.OK_STATUS;
        }

   
        IAgent prereqAgent = adaptable.getAdapter(IAgent.class);
        // When the agent is running its own prerequisite checking, this check stands aside and
        // passes.
        if (prereqAgent.isCheckingPrerequisites()) {
        	if (TRACEON) traceOut.println("agent.isCheckingPrerequisites(); don't need to do our check. return OK;");
        	if (TRACEON) traceOut.close();
            return Status.OK_STATUS;
        }
        
        if (TRACEON) traceOut.println("!agent.isCheckingPrerequisites(); do our check..."); //$NON-NLS-1$

        // The same context object serves as both IAdaptable and IAgentJob; only a job context is
        // checked further.
        if (context != null && context instanceof IAgentJob) {
        	if (TRACEON) traceOut.println("context != null && context instanceof AgentJob"); //$NON-NLS-1$
            // context/job = what we are about to install
            IAgentJob[] jobs = adaptable.getAdapter(IAgentJob[].class);
            if (jobs != null) {
            	if (TRACEON) traceOut.println("IAgentJob []jobs != null; "); //$NON-NLS-1$

                // Scans every job in the session; if RAD, RSA or RBD is itself being installed,
                // modified or updated alongside RDi, the check passes without reading profiles. A
                // matching id with any other job kind just moves on to the next job.
                for (int jobNum = 0; jobNum < jobs.length; jobNum++) {
                    IAgentJob job = jobs[jobNum];
                    IOffering offering = job.getOffering();
                    if (TRACEON) traceOut.println("Offering " //$NON-NLS-1$
                            + jobNum + " ID=" + offering.getIdentity().getId()); //$NON-NLS-1$
                    if (RAD_OFFERING_ID.equals(offering.getIdentity().getId())
                    	|| RSA_OFFERING_ID.equals(offering.getIdentity().getId())
                    	|| RBD_OFFERING_ID.equals(offering.getIdentity().getId())){
                        if (TRACEON) traceOut.println("RAD or RSA or RBD is selected for install; return OK_STATUS"); //$NON-NLS-1$
                        if (job.isInstall() || job.isModify() ||	job.isUpdate()) { 
                        	if (TRACEON) traceOut.println("job.isInstall() || job.isModify() || job.isUpdate()"); //$NON-NLS-1$
                            if (TRACEON) traceOut.close();
                            return Status.OK_STATUS;
                        }
                    }
                }

            } else {
            	if (TRACEON) traceOut.println("IAgentJob []jobs == null; "); //$NON-NLS-1$
            }
           
            // After the scan, the context job itself decides: only install, modify and update jobs
            // go on to the profile checks.
            IAgentJob job = (IAgentJob) context;
            if (job.isInstall() || job.isModify() || job.isUpdate()) { 
            	if (TRACEON) traceOut.println("job.isInstall() || job.isModify()  || job.isUpdate() )"); //$NON-NLS-1$
            	IOffering currOffering = adaptable.getAdapter(IOffering.class);
                if (currOffering != null) {
                	if (TRACEON) traceOut.println("currOffering is:" + currOffering); //$NON-NLS-1$
                }
                else {
                	if (TRACEON) traceOut	.println("currOffering is null!"); //$NON-NLS-1$
                }
                // Only an RDi current offering is checked; any other offering, or none, passes at
                // the else branch below.
                if (currOffering != null && RDi_OFFERING_ID.equals(currOffering.getIdentity().getId())) {
                    IProfile currProfile = adaptable.getAdapter(IProfile.class);
                    // Profiles are matched to the current one by id, and the installed offerings
                    // and features are read from the matching entry of this list.
                    IProfile[] allProfiles = adaptable.getAdapter(IAgent.class).getAllProfiles();
                    if (TRACEON) traceOut.println("processing profiles..."); //$NON-NLS-1$
                    // Without both a current profile and the profile list there is nothing to
                    // inspect, so the check passes.
                    if (currProfile != null && allProfiles != null) {
                    	if (TRACEON) traceOut.println("currProfile != null; cur prof id=" + currProfile.getProfileId()); //$NON-NLS-1$
                        for (int profileNum = 0; profileNum < allProfiles.length; profileNum++) {
                            IProfile profile = allProfiles[profileNum];
                            if (TRACEON) traceOut.println("Processing profile = " + profile.getProfileId()); //$NON-NLS-1$
                            
                        	// Only the profile whose id equals the current profile's id is
                        	// inspected; if none matches, the loop ends with every flag false and
                        	// the error status follows with both parts listed.
                        	if (profile.getProfileId().equals(currProfile.getProfileId())) { 
                        		if (TRACEON) traceOut.println("profile.getProfileId().equals(currProfile.getProfileId())! id=" + profile.getProfileId()); //$NON-NLS-1$
                        		
                        	// RAD check: look up RAD in this profile and, if it is found, match
                        	// its installed features against RAD_features.
                        	IOffering offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(RAD_OFFERING_ID));
                        	if (offering != null) {
                                if (TRACEON) traceOut.println("RAD installed; check its installed features"); //$NON-NLS-1$
                                try {
                                IAgent agent = adaptable.getAdapter(IAgent.class);
                                IFeature[] installedFeatures = agent.getInstalledFeatures(profile, offering);
                                if (installedFeatures == null){
                                	if (TRACEON) traceOut.println("installedFeatures == null"); //$NON-NLS-1$
                                }
                                else {
                                	if (TRACEON) traceOut.println("installedFeatures != null"); //$NON-NLS-1$
                                }
                                // If getInstalledFeatures returned null, reading its length
                                // throws; the catch below absorbs that, and the flags keep
                                // whatever earlier products set.
                                for (int i=0; i < installedFeatures.length; i++){
                                	if (TRACEON) traceOut.println(i+"installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId() ); //$NON-NLS-1$
                                	for (int j=0;j < RAD_features.length; j++) {
                                		if (installedFeatures[i].getIdentity().getId().equals(RAD_features[j]) ) {
                                			if (TRACEON) traceOut.println("feature= "+RAD_features[j]+" installed"); //$NON-NLS-1$
                                			// For example an installed "com.ibm.rad.webtools_core"
                                			// sets webtoolscore_installed and
                                			// "com.ibm.rad.was70_devtools" sets wasDev_installed;
                                			// both are needed to pass.
                                			if (RAD_features[j].indexOf(WEBTOOLS_CORE) >= 0 ) 
                                				webtoolscore_installed   = true;	 
                                			if (RAD_features[j].indexOf(WASDEV) >= 0 ) 
                                				wasDev_installed   = true;	 
                                		}										                                		
                                	}
                                }
                                } catch (Exception e){
                                	if (TRACEON) traceOut.println("Exception e="+e); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                }	
                                // Tested after each product, outside the try, so even after an
                                // exception the first product that completes both flags ends the
                                // search; otherwise the next product is tried.
                                if (webtoolscore_installed && wasDev_installed) {
                                	if (TRACEON) traceOut.println("webtoolscore_installed && wasDev; return OK"); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                	return Status.OK_STATUS;
                                }	
                            } // if (offering != null).		
                        	
    						// RSA check, the same steps as RAD but matched against the
    						// RSA_features ids.
    						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(RSA_OFFERING_ID));
                        	if (offering != null) {
                                if (TRACEON) traceOut.println("RSA installed; check its installed features"); //$NON-NLS-1$
                                try {
                                IAgent agent = adaptable.getAdapter(IAgent.class);
                                IFeature[] installedFeatures = agent.getInstalledFeatures(profile,offering);
                                if (installedFeatures == null){
                                	if (TRACEON) traceOut.println("RSA installedFeatures == null"); //$NON-NLS-1$
                                }
                                else {
                                	if (TRACEON) traceOut.println("RSA installedFeatures != null"); //$NON-NLS-1$
                                }
                                for (int i=0; i < installedFeatures.length; i++){
                                	if (TRACEON) traceOut.println(i+"installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId() ); //$NON-NLS-1$
                                	for (int j=0;j < RSA_features.length; j++) {
                                		if (installedFeatures[i].getIdentity().getId().equals(RSA_features[j]) ) {
                                			if (TRACEON) traceOut.println("feature= "+RSA_features[j]+" installed"); //$NON-NLS-1$
                                			if (RSA_features[j].indexOf(WEBTOOLS_CORE) >= 0 ) 
                                				webtoolscore_installed   = true;	 
                                			if (RSA_features[j].indexOf(WASDEV) >= 0 ) 
                                				wasDev_installed   = true;	 
                                		}										                                		
                                	}
                                }
                                } catch (Exception e){
                                	if (TRACEON) traceOut.println("Exception e="+e); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                }	
                                if (webtoolscore_installed && wasDev_installed) {
                                	if (TRACEON) traceOut.println("webtoolscore_installed && wasDev_installed; return OK"); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                	return Status.OK_STATUS;
                                }	
                            } // if (offering != null).		
                        	
    						// WID check; merely finding WID sets WID_installed, which later
    						// selects the WID-specific error text instead of the list of missing
    						// parts.
    						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(WID_OFFERING_ID));	
                        	if (offering != null) {
                                if (TRACEON) traceOut.println("WID installed; check its installed features"); //$NON-NLS-1$
                                WID_installed = true;
                                try {
                                IAgent agent = adaptable.getAdapter(IAgent.class);
                                IFeature[] installedFeatures = agent.getInstalledFeatures(profile,offering);
                                if (installedFeatures == null){
                                	if (TRACEON) traceOut.println("WID installedFeatures == null"); //$NON-NLS-1$
                                }
                                else {
                                	if (TRACEON) traceOut.println("WID installedFeatures != null"); //$NON-NLS-1$
                                }
                                // Set once feature retrieval succeeds and before any match, so WID
                                // passes as soon as its portal tools feature sets
                                // wasDev_installed; if getInstalledFeatures throws, this line is
                                // not reached.
                                webtoolscore_installed = true;
                                for (int i=0; i < installedFeatures.length; i++){
                                	if (TRACEON) traceOut.println(i+"installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId() ); //$NON-NLS-1$
                                	for (int j=0;j < WID_features.length; j++) {
                                		if (installedFeatures[i].getIdentity().getId().equals(WID_features[j]) ) {
                                			if (WID_features[j].indexOf(PORTAL) >= 0 ) 
                                				wasDev_installed   = true;	 
                                		}										                                		
                                	}
                                }
                                } catch (Exception e){
                                	if (TRACEON) traceOut.println("Exception e="+e); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                }	
                                if (webtoolscore_installed && wasDev_installed) {
                                	if (TRACEON) traceOut.println("webtoolscore_installed && wasDev_installed; return OK"); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                	return Status.OK_STATUS;
                                }	
                            } // if (offering != null).		

                        	// RBD.
    						offering = adaptable.getAdapter(IAgent.class).findInstalledOffering(profile, new SimpleIdentity(RBD_OFFERING_ID));
                        	// RBD check, using the RAD_features list for matching and the same
                        	// pass test as the other products.
                        	if (offering != null) {
                                if (TRACEON) traceOut.println("RBD installed; check its installed features"); //$NON-NLS-1$
                                try {
                                IAgent agent = adaptable.getAdapter(IAgent.class);
                                IFeature[] installedFeatures = agent.getInstalledFeatures(profile,offering);
                                if (installedFeatures == null){
                                	if (TRACEON) traceOut.println("RBD installedFeatures == null"); //$NON-NLS-1$
                                }
                                else {
                                	if (TRACEON) traceOut.println("RBD installedFeatures != null"); //$NON-NLS-1$
                                }
                                for (int i=0; i < installedFeatures.length; i++){
                                	if (TRACEON) traceOut.println(i+"installedFeatures[i] id = " + installedFeatures[i].getIdentity().getId() ); //$NON-NLS-1$
                                	for (int j=0;j < RAD_features.length; j++) {
                                		if (installedFeatures[i].getIdentity().getId().equals(RAD_features[j]) ) {
                                			if (TRACEON) traceOut.println("feature= "+RAD_features[j]+" installed"); //$NON-NLS-1$
                                			if (RAD_features[j].indexOf(WEBTOOLS_CORE) >= 0 ) 
                                				webtoolscore_installed   = true;	 
                                			if (RAD_features[j].indexOf(WASDEV) >= 0 ) 
                                				wasDev_installed   = true;	 
                                		}										                                		
                                	}
                                }
                                } catch (Exception e){
                                	if (TRACEON) traceOut.println("Exception e="+e); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                }	
                                if (webtoolscore_installed && wasDev_installed) {
                                	if (TRACEON) traceOut.println("webtoolscore_installed && wasDev_installed; return OK"); //$NON-NLS-1$
                                	if (TRACEON) traceOut.close();
                                	return Status.OK_STATUS;
                                }	
                            } // if (offering != null).		
                        	
                        	} // if (profile.getProfileId().equals(currProfile.getProfileId()))
                        } // for (int profileNum = 0; ...)

                    } // if (currProfile != null && allProfiles != null)
                    else {
                    	if (TRACEON) traceOut.println("currProfile == null || allProfiles == null; return OK_STATUS"); //$NON-NLS-1$
                    	if (TRACEON) traceOut.close();
                        // Missing profile information means the check cannot run, and it passes.
                        return Status.OK_STATUS;
                    }

                } // if (currOffering != null && RDi_OFFERING_ID.equals(currOffering.getIdentity().getId()))
                else {
                	if (TRACEON) traceOut.close();
                    // A current offering other than RDi is not checked and passes.
                    return Status.OK_STATUS;
                }

            } // if (job.isInstall() || job.isModify() || job.isUpdate())
            else {
            	// Any other job kind, such as an uninstall, is not checked and passes.
            	if (TRACEON) traceOut.close();
            	return Status.OK_STATUS;
            }
            
        } // if (context != null && context instanceof IAgentJob)
        	
        else {
        	// A context that is not a job is not checked and passes.
        	if (TRACEON) traceOut.println("!(context != null && context instanceof AgentJob)"); //$NON-NLS-1$
        	if (TRACEON) traceOut.close();
        	return Status.OK_STATUS;
        }

		// Display info: some required software was not installed.
		if (TRACEON) traceOut.println("return Error, required features are not installed. return ERROR"); //$NON-NLS-1$
		// Reached only when the profile loop ends without a return, so webtoolscore_installed and
		// wasDev_installed are never both true here.
		StringBuffer errorMsg = new StringBuffer();
        // Without WID, the message names the missing parts; with both missing it reads Text1 + " "
        // + WEBTOOLS_CORE + ", " + WAS_DEVELOPMENT + ". " + Text2, and with only the server part
        // missing Text1 + " " + WAS_DEVELOPMENT + ". " + Text2.
        if (!WID_installed) {
        	errorMsg.append(Messages.Shellsharing_Install_Text1 + " "); //$NON-NLS-1$

        	if (!webtoolscore_installed) {
        		if (TRACEON) traceOut.println("!webtoolscore_installed;"); //$NON-NLS-1$
        		errorMsg.append(Messages.Shellsharing_Install_Text_WEBTOOLS_CORE);
        	} // if (!webtoolscore_installed)
        	if (!wasDev_installed) {
        		if (TRACEON) traceOut.println("!wasDev_installed"); //$NON-NLS-1$
        		// The comma goes in only when the web tools text was appended just before, so a
        		// lone server development entry has no leading separator.
        		if (!webtoolscore_installed) {
        			errorMsg.append(", "+	Messages.Shellsharing_Install_Text_WAS_DEVELOPMENT); //$NON-NLS-1$
        		}	
        		else {
        			errorMsg.append(Messages.Shellsharing_Install_Text_WAS_DEVELOPMENT); 
        		}	
        	} // if (!wasDev_installed)
        	errorMsg.append(". " + Messages.Shellsharing_Install_Text2); //$NON-NLS-1$
        }
        else {
        	// WID was found but did not pass, so a single WID text replaces the list of missing
        	// parts.
        	if (TRACEON) traceOut.println("WID_installed;"); //$NON-NLS-1$
        	// WID is installed
        	errorMsg.append(Messages.Shellsharing_Install_Text_WID); 
        }

		if (TRACEON) traceOut.close();
        // The install is blocked with an ERROR status carrying the plug-in id, code 1 and the
        // message built above.
        return new Status(IStatus.ERROR, PLUGIN_ID, 1, errorMsg.toString(), null);

    }

}
