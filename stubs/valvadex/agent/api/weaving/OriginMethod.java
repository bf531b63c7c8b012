// Stands in for the agent, weaving @Weaving classes as they load; main is the example.
package valvadex.agent.api.weaving;

import java.lang.instrument.ClassFileTransformer;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;

import net.bytebuddy.agent.ByteBuddyAgent;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import reactor.rabbitmq.*;

import static org.objectweb.asm.Opcodes.*;

public class OriginMethod implements ClassFileTransformer {

	public static Object call() {
		return null;
	}

	public static void main(String[] queues) {
		// Installed before anything loads reactor's Flux.
		ByteBuddyAgent.install().addTransformer(new OriginMethod());
		for (String queue : queues)
			RabbitFlux.createReceiver().consumeManualAck(queue, new ConsumeOptions()).subscribe(d -> d.ack());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> c, ProtectionDomain d, byte[] bytes) {
		try {
			// target/classes comes first; the original is the second.
			List<URL> urls = Collections.list(loader.getResources(name + ".class"));
			if (urls.size() < 2)
				return null;
			ClassNode weaving = new ClassNode(), cls = new ClassNode();
			new ClassReader(bytes).accept(weaving, 0);
			new ClassReader(urls.get(1).openStream()).accept(cls, 0);
			cls.fields.addAll(weaving.fields);
			for (MethodNode m : weaving.methods) {
				MethodNode o = null;
				for (MethodNode n : cls.methods)
					if (n.name.equals(m.name) && n.desc.equals(m.desc))
						o = n;
				if (o != null && m.name.equals("<init>")) {
					// The body after super(), before the original's return
					AbstractInsnNode i = m.instructions.getFirst(), end = o.instructions.getLast();
					while (i.getOpcode() != INVOKESPECIAL)
						i = i.getNext();
					while (end.getOpcode() != RETURN)
						end = end.getPrevious();
					while ((i = i.getNext()).getOpcode() != RETURN)
						if (i.getOpcode() >= 0)
							o.instructions.insertBefore(end, i.clone(null));
				}
				else if (o == null || (m.access & ACC_ABSTRACT) == 0) {
					for (AbstractInsnNode i : m.instructions.toArray())
						if (i instanceof MethodInsnNode && ((MethodInsnNode)i).name.equals("call")) {
							// the parameters' values as they are at the call
							boolean isStatic = (m.access & ACC_STATIC) != 0;
							for (int slot = 0; slot < Type.getArgumentTypes(m.desc).length + (isStatic ? 0 : 1); slot++)
								m.instructions.insertBefore(i, new VarInsnNode(ALOAD, slot));
							m.instructions.set(i, new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKEVIRTUAL, cls.name, o.name = m.name + "$origin", m.desc));
						}
					cls.methods.add(m);
				}
			}
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			cls.accept(writer);
			return writer.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}
}
