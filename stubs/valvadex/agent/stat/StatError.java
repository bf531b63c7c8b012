// Stands in for the agent's error statistics: prints each error.
package valvadex.agent.stat;

public class StatError {

	public static StatError getInstance() {
		return new StatError();
	}

	public void addError(String type, String message, Throwable error) {
		System.out.println(type + " " + message);
	}
}
