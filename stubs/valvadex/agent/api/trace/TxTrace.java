// Stands in for the agent's tracer: prints where a transaction starts and ends.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;

public class TxTrace {

	public static TraceContext startTx(String name) {
		System.out.println("tx " + name);
		return new TraceContext();
	}

	public static void endTx(TraceContext ctx, Throwable error) {
		System.out.println("end " + error);
	}
}
