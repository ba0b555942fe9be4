/*
 * Tests RBDInstalled: each test records offerings and their feature ids in a profile of an
 * in-memory Agent, builds a job with AgentJob.inBatch and checks the IStatus returned. An RDI job
 * fails with error code 1 until the profile holds both a webtools core feature and a WAS
 * development feature, and the message lists only the missing groups from the messages bundle. WID
 * instead needs portal tools. JUnit makes a new instance per test, so each test starts with an
 * empty agent.
 */
package com.ibm.rdi.checkjavawebdependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import com.ibm.cic.agent.core.api.IProfile;

import standin.Agent;
import standin.AgentJob;
import standin.AgentJob.Kind;

class RBDInstalledTest {

	private static final String RDI = "com.ibm.offering.rdi75";
	private static final String RAD = "com.ibm.rational.application.developer.v75";
	private static final String RSA = "com.ibm.rational.software.architect.ws";
	private static final String RBD = "com.ibm.rational.business.developer.v75";
	private static final String WID = "com.ibm.websphere.integration.developer.v62";

	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.ibm.rdi.checkjavawebdependency.messages");

	private final Agent agent = new Agent();
	private final IProfile profile = agent.profile("profile");

	/** Evaluates a job of this kind for the offering, in one batch with installs of the others. */
	private IStatus evaluate(String offeringId, Kind kind, String... alsoInstalled) {
		// A fresh RBDInstalled for each call; the evaluated job is first in its batch, and the
		// others are installs into the same profile.
		return new RBDInstalled().evaluate(AgentJob.inBatch(agent, profile, offeringId, kind, alsoInstalled));
	}

	private static String text(String key) {
		// Prefixed the way the Messages fields are named, so text("Text2") reads
		// Shellsharing_Install_Text2.
		return TEXTS.getString("Shellsharing_Install_" + key);
	}

	@Test
	void passesWithWebToolsAndWasDevelopmentAndNamesBothWhenNothingIsThere() {
		IStatus status = evaluate(RDI, Kind.INSTALL);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("com.ibm.rdi.checkjavawebdependency", status.getPlugin());
		assertEquals(1, status.getCode());
		// Text1, a space, the missing names joined by ", ", then ". " and Text2.
		assertEquals(text("Text1") + " " + text("Text_WEBTOOLS_CORE") + ", " + text("Text_WAS_DEVELOPMENT") + ". "
				+ text("Text2"), status.getMessage());

		// The next evaluation reads this same agent, so it sees these features.
		agent.install("profile", RAD, "com.ibm.rad.webtools_core", "com.ibm.rad.was70_devtools");
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}

	@Test
	void radRsaOrRbdInTheSameBatchPasses() {
		for (String offering : new String[] { RAD, RSA, RBD }) {
			assertTrue(evaluate(RDI, Kind.UPDATE, offering).isOK(), offering);
		}
		// WID in the batch does not count, and a modify job is still checked.
		assertEquals(IStatus.ERROR, evaluate(RDI, Kind.MODIFY, WID).getSeverity());
	}

	@Test
	void featuresAddUpAcrossOfferingsOfTheProfileOnly() {
		agent.install("profile", RSA, "com.ibm.rsa4ws.webtools_core");
		agent.install("other", RBD, "com.ibm.rad.was61_devtools");
		assertEquals(IStatus.ERROR, evaluate(RDI, Kind.INSTALL).getSeverity());

		// Features in the "other" profile were ignored; RSA's webtools plus RBD's was61 tools in
		// this profile suffice.
		agent.install("profile", RBD, "com.ibm.rad.was61_devtools");
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}

	@Test
	void onlyWebToolsLeavesWasDevelopmentAloneInTheList() {
		agent.install("profile", RAD, "com.ibm.rad.webtools_core");
		assertEquals(text("Text1") + " " + text("Text_WAS_DEVELOPMENT") + ". " + text("Text2"),
				evaluate(RDI, Kind.INSTALL).getMessage());
	}

	@Test
	void widNeedsItsPortalToolsAndElseGivesTheWidText() {
		// WID with no features gives the WID text alone, not the Text1 list.
		agent.install("profile", WID);
		assertEquals(text("Text_WID"), evaluate(RDI, Kind.INSTALL).getMessage());

		agent.install("profile", WID, "com.ibm.rad.portal.tools");
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}

	@Test
	void prerequisitePassOtherOfferingsAndUninstallPass() {
		assertTrue(evaluate("com.ibm.offering.other", Kind.INSTALL).isOK());
		assertTrue(evaluate(RDI, Kind.UNINSTALL).isOK());
		// During the agent's prerequisite pass the check passes with nothing installed.
		agent.setCheckingPrerequisites(true);
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}
}
