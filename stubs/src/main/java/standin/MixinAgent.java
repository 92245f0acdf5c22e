// Stand-in for the Forge/ModLauncher Mixin bootstrap: a java agent that boots the served Mixin library
// and applies the mixin configs named in each META-INF/MANIFEST.MF on the class path as classes load.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Boots Mixin, adds each MixinConfigs entry from every manifest the system class loader finds,
 * enters the DEFAULT phase, then runs each class loaded outside the bootstrap loader and the JDK,
 * Mixin, ASM and agent packages through the mixin transformer, halting with status 3 on failure.
 */
public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(final String args, final Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (final URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (var in = url.openStream()) {
                final String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) {
                    for (final String config : configs.split(",")) {
                        Mixins.addConfiguration(config.trim());
                    }
                }
            }
        }
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        final IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(final ClassLoader loader, final String name, final Class<?> redefined,
                                    final ProtectionDomain domain, final byte[] bytes) {
                if (loader == null || name == null || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/") || name.startsWith("standin/Mixin")) {
                    return null;
                }
                try {
                    final String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (final Throwable t) {
                    t.printStackTrace();
                    Runtime.getRuntime().halt(3);
                    return null;
                }
            }
        });
    }
}
