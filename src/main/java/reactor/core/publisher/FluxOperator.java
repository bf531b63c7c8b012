/*
 * Makes each operator inherit its source flux's trace flag when constructed.
 */
package reactor.core.publisher;

import valvadex.agent.api.weaving.Weaving;

@Weaving
public abstract class FluxOperator<I, O> extends Flux<O> {

	protected FluxOperator(Flux<? extends I> source) {
		
		this.traceOn = source.traceOn;
		
	}
}
