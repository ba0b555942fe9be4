/*
 * Tests PreReqIsThere in the same way: offerings and feature ids go into a profile of an in-memory
 * Agent, a job is built with AgentJob.inBatch, and the returned IStatus is checked. An RDI job
 * fails with error code 1 until the profile holds webtools core plus either was61 devtools, or
 * was70 devtools with jee5 creation. Either WID id needs portal tools instead. Only RAD or RSA in
 * the batch passes, and the punctuation in the list follows the default locale.
 */
package com.ibm.rdi.checkjaxrpcdependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import com.ibm.cic.agent.core.api.IProfile;

import standin.Agent;
import standin.AgentJob;
import standin.AgentJob.Kind;

class PreReqIsThereTest {

	private static final String RDI = "com.ibm.offering.rdpower";
	private static final String RAD = "com.ibm.rational.application.developer.v75";
	private static final String RSA = "com.ibm.rational.software.architect.ws";
	private static final String RBD = "com.ibm.rational.business.developer.v75";

	/**
	 * Loaded once, at class initialisation, with the default locale then in force. The Japanese
	 * test therefore expects these texts, and only its separators change.
	 */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.ibm.rdi.checkjaxrpcdependency.messages");

	private final Agent agent = new Agent();
	private final IProfile profile = agent.profile("profile");

	/** Evaluates a job of this kind for the offering, in one batch with installs of the others. */
	private IStatus evaluate(String offeringId, Kind kind, String... alsoInstalled) {
		// A fresh PreReqIsThere for each call; the other offerings join the batch as installs into
		// the same profile.
		return new PreReqIsThere().evaluate(AgentJob.inBatch(agent, profile, offeringId, kind, alsoInstalled));
	}

	private static String text(String key) {
		return TEXTS.getString("Shellsharing_Install_" + key);
	}

	@Test
	void passesWithWebToolsAndWas61AndNamesBothWhenNothingIsThere() {
		IStatus status = evaluate(RDI, Kind.INSTALL);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("com.ibm.rdi.checkjaxrpcdependency", status.getPlugin());
		assertEquals(1, status.getCode());
		assertEquals(text("Text1") + " " + text("Text_WEBTOOLS_CORE") + ", " + text("Text_WASDEP") + ". " + text("Text2"),
				status.getMessage());

		// Unlike was70, was61 devtools pass with webtools alone.
		agent.install("profile", RAD, "com.ibm.rad.webtools_core", "com.ibm.rad.was61_devtools");
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}

	@Test
	void was70PassesOnlyWithJee5Creation() {
		agent.install("profile", RSA, "com.ibm.rsa4ws.webtools_core", "com.ibm.rsa4ws.was70_devtools");
		// With was70 devtools but no jee5 creation, WASDEP stays in the list.
		assertEquals(text("Text1") + " " + text("Text_WASDEP") + ". " + text("Text2"), evaluate(RDI, Kind.INSTALL).getMessage());

		// Replaces the earlier RSA record with the same features plus jee5 creation.
		agent.install("profile", RSA, "com.ibm.rsa4ws.webtools_core", "com.ibm.rsa4ws.was70_devtools", "com.ibm.rsa4ws.jee5.creation");
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}

	@Test
	void wid62AndWid7NeedPortalToolsAndElseGiveTheWidText() {
		for (String wid : new String[] { "com.ibm.websphere.integration.developer.v62", "com.ibm.websphere.integration.developer.v7" }) {
			// A new agent for each id, so the first WID's record cannot satisfy the second.
			Agent widAgent = new Agent();
			widAgent.install("profile", wid);
			// The job is built once and reused; the agent is read at evaluation, so the later
			// install is seen.
			AgentJob job = AgentJob.inBatch(widAgent, widAgent.profile("profile"), RDI, Kind.INSTALL);
			assertEquals(text("Text_WID"), new PreReqIsThere().evaluate(job).getMessage(), wid);

			widAgent.install("profile", wid, "com.ibm.rad.portal.tools");
			assertTrue(new PreReqIsThere().evaluate(job).isOK(), wid);
		}
	}

	@Test
	void radOrRsaInTheSameBatchPasses() {
		assertTrue(evaluate(RDI, Kind.MODIFY, RAD).isOK());
		assertTrue(evaluate(RDI, Kind.UPDATE, RSA).isOK());
		// Unlike RBDInstalled, RBD in the batch does not satisfy this check.
		assertEquals(IStatus.ERROR, evaluate(RDI, Kind.INSTALL, RBD).getSeverity());
	}

	@Test
	void japaneseDefaultLocaleUsesIdeographicCommaAndFullStop() {
		Locale before = Locale.getDefault();
		try {
			// The default locale is read during evaluation, after the bundle above was loaded.
			Locale.setDefault(Locale.JAPAN);
			// U+3001 and U+3002 (ideographic comma and full stop) stand in for ", " and ". ", each
			// still followed by a space.
			assertEquals(text("Text1") + " " + text("Text_WEBTOOLS_CORE") + "\u3001 " + text("Text_WASDEP") + "\u3002 "
					+ text("Text2"), evaluate(RDI, Kind.INSTALL).getMessage());
		} finally {
			// Restored so that later tests in the same JVM see the original default locale.
			Locale.setDefault(before);
		}
	}

	@Test
	void prerequisitePassOtherOfferingsAndUninstallPass() {
		assertTrue(evaluate("com.ibm.offering.other", Kind.INSTALL).isOK());
		assertTrue(evaluate(RDI, Kind.UNINSTALL).isOK());
		// Even with nothing installed, the check passes during the agent's prerequisite pass.
		agent.setCheckingPrerequisites(true);
		assertTrue(evaluate(RDI, Kind.INSTALL).isOK());
	}
}
