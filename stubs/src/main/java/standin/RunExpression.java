/*
 * Stand-in for the installer's part in evaluating a selection expression: loads the expression by
 * its class name, puts the installed offerings given into one profile of an in-memory agent, hands
 * the expression the job for the offering, prints the status and exits 0 for OK, 1 otherwise.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.ISelectionExpression;

public class RunExpression {

	private static final String PROFILE_ID = "profile";

	private static final String USAGE = "usage: <expression class> <offering id> <install|modify|update|uninstall>"
			+ " [<installed offering id>=<feature id>,<feature id>...]... [+<offering id installed in the same batch>]...";

	public static void main(String[] args) throws ReflectiveOperationException {
		if (args.length < 3) {
			usage();
		}
		ISelectionExpression expression = (ISelectionExpression) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Agent agent = new Agent();
		IProfile profile = agent.profile(PROFILE_ID);
		List<String> alsoInstalled = new ArrayList<>();
		for (int i = 3; i < args.length; i++) {
			String[] offeringAndFeatures = args[i].split("=", 2);
			if (args[i].startsWith("+")) {
				alsoInstalled.add(args[i].substring(1));
			} else if (offeringAndFeatures.length == 2) {
				String features = offeringAndFeatures[1];
				agent.install(PROFILE_ID, offeringAndFeatures[0], features.isEmpty() ? new String[0] : features.split(","));
			} else {
				usage();
			}
		}
		IStatus status = expression.evaluate(AgentJob.inBatch(agent, profile, args[1], kind(args[2]), alsoInstalled.toArray(new String[0])));
		System.out.println(status);
		System.exit(status.isOK() ? 0 : 1);
	}

	private static AgentJob.Kind kind(String kind) {
		try {
			return AgentJob.Kind.valueOf(kind.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			usage();
			return null;
		}
	}

	private static void usage() {
		System.err.println(USAGE);
		System.exit(2);
	}
}
