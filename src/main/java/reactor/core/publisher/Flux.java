/*
 * Carries a trace flag from flux to flux during assembly and, when it is set, wraps the consumer
 * given to subscribe so each item runs in its own TxTrace transaction. The flag must be set before
 * subscribe is called.
 */
package reactor.core.publisher;

import com.rabbitmq.client.Delivery;

import java.util.function.Consumer;

import reactor.core.Disposable;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;

@Weaving
public abstract class Flux<T> {

	public boolean traceOn;
	
	// Carries the trace flag over to the flux produced by the original assembly hook
	protected static <T> Flux<T> onAssembly(Flux<T> source) {

		// Read from the source before OriginMethod.call() runs.
		boolean traceOn = source.traceOn;
		
		Flux<T> flux = (Flux<T>)OriginMethod.call();
		flux.traceOn = traceOn;
		return flux;
	}
	
	
    // Wraps the consumer so that every received item runs inside its own transaction
    @SuppressWarnings("unchecked")
	public final Disposable subscribe(Consumer<? super T> consumer) {

        if (this.traceOn) {
        	final Consumer<? super T> original = consumer;
        	
        	consumer = item -> {
        		TraceContext ctx = null;
        		try {
        			// A Delivery names its transaction by its routing key; any other item uses
        			// "subscribe".
        			if (item instanceof Delivery) {
        				ctx = TxTrace.startTx(((Delivery)item).getEnvelope().getRoutingKey());
        			}
        			else {
        				ctx = TxTrace.startTx("subscribe");
        			}
        			
        			original.accept(item);
        			TxTrace.endTx(ctx, null);
        		}
        		catch (Throwable t) {
        			// ctx is still null here if startTx itself threw; the throwable is rethrown so
        			// the failure still propagates.
        			TxTrace.endTx(ctx, t);
                	throw t;
        		}
        	};
        }
    	
    	return (Disposable) OriginMethod.call();
    }
    
    
    public abstract Flux<T> doOnError(Consumer<? super Throwable> err);
}
