/*
 * Turns on tracing for manual-ack consumer fluxes and records each error under one fixed error
 * code.
 */
package reactor.rabbitmq;

import reactor.core.publisher.Flux;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.stat.StatError;

@Weaving
public class Receiver {

	
	// Enables tracing on the consumed flux and records its errors
	public Flux<AcknowledgableDelivery> consumeManualAck(String queue, ConsumeOptions options) {
		Flux<AcknowledgableDelivery> seq = (Flux<AcknowledgableDelivery>) OriginMethod.call();
		
		seq.traceOn = true;
        // Reassigned so the returned sequence is the one doOnError produced.
        seq = seq.doOnError((err)-> {
			// The message is the queue name, a space, then the error's string form.
			StatError.getInstance().addError("REACTOR_RABBITMQ_ERROR", queue+" "+err, err);
        });
        return seq;
	}
}
