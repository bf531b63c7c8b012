/*
 * Publishes one message to a declared queue, starts consumers for it and for a queue the test
 * never declares, then checks captured standard output for a transaction start, an error-free end
 * and an error line.
 */
package reactor.rabbitmq;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import valvadex.agent.api.weaving.OriginMethod;

public class ReceiverTest {

	@Test
	public void tracesDeliveriesAndRecordsErrors() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		Channel channel = new ConnectionFactory().newConnection().createChannel();
		channel.queueDeclare("orders", false, false, true, null);
		channel.basicPublish("", "orders", null, "1".getBytes());
		OriginMethod.main(new String[] {"orders", "missing"});
		// Consuming runs asynchronously, so a fixed wait lets deliveries and errors print before
		// output is read.
		Thread.sleep(3000);
		String printed = out.toString();
		assertTrue(printed, printed.contains("tx orders") && printed.contains("end null") && printed.contains("REACTOR_RABBITMQ_ERROR missing "));
	}
}
