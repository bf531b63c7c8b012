// Stands in for the agent's mark of a weaving class.
package valvadex.agent.api.weaving;

public @interface Weaving {
}
