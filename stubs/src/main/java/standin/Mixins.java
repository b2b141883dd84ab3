// Stand-in host (see README): applies the mod's mixins of the kind it uses, @Inject at HEAD, cancellable.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.refmap.ReferenceMapper;
import org.spongepowered.asm.mixin.throwables.MixinApplyError;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mixin class is copied with its instance methods made static, taking the target object first (so
 * {@code (Target) (Object) this} is the target); each handler is then called by {@link #head} from the
 * stand-in method it names, which returns early when the handler cancelled.
 */
public final class Mixins {
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    private record Handler(Class<?> target, MethodHandle method) {
    }

    private Mixins() {
    }

    /**
     * Applies every mixin (common, client and server: single-player) named in the config resource; the names in
     * their annotations are those of the code, mapped to the runtime's by the config's refmap (none read: unmapped).
     */
    public static void apply(ClassLoader loader, String config) throws Exception {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        ReferenceMapper refmap = ReferenceMapper.DEFAULT_MAPPER;
        InputStream refmapIn = json.has("refmap") ? loader.getResourceAsStream(json.get("refmap").getAsString()) : null;
        if (refmapIn != null) try (Reader in = new InputStreamReader(refmapIn, StandardCharsets.UTF_8)) {
            refmap = ReferenceMapper.read(in, json.get("refmap").getAsString());
        }
        String pkg = json.get("package").getAsString();
        // All three lists are applied because client and server share one process here; in the
        // game the server list applies only on a dedicated server, so a single-player client never
        // applies it.
        for (String side : List.of("mixins", "client", "server")) {
            if (json.has(side)) for (JsonElement name : json.getAsJsonArray(side)) load(loader, pkg + "." + name.getAsString(), refmap);
        }
    }

    private static void load(ClassLoader loader, String name, ReferenceMapper refmap) throws Exception {
        ClassNode mixin = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(mixin, ClassReader.SKIP_FRAMES);
        }
        Type target = (Type) ((List<?>) value(mixin.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;", "value")).get(0);
        String copy = mixin.name + "$Applied";
        ClassNode out = new ClassNode();
        mixin.accept(new ClassRemapper(out, new SimpleRemapper(mixin.name, copy)));
        out.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER;
        out.methods.removeIf(m -> m.name.equals("<init>"));
        for (MethodNode m : out.methods) {
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(copy) && call.getOpcode() != Opcodes.INVOKESTATIC) {
                    call.setOpcode(Opcodes.INVOKESTATIC);
                    call.desc = "(" + target.getDescriptor() + call.desc.substring(1);
                }
            }
            if ((m.access & Opcodes.ACC_STATIC) == 0) m.desc = "(" + target.getDescriptor() + m.desc.substring(1);
            m.access = (m.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED | Opcodes.ACC_ABSTRACT)) | Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected ClassLoader getClassLoader() {
                return loader;
            }
        };
        out.accept(writer);
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(Class.forName(name, false, loader), MethodHandles.lookup());
        Class<?> applied = lookup.defineClass(writer.toByteArray());
        Class<?> targetClass = Class.forName(target.getClassName(), false, loader);
        // Only @Inject methods become handlers, and their @At is not read, so every handler runs
        // at the head of its target; Mixin honours the injection point and also applies other
        // members such as @Redirect, @Overwrite or @Shadow.
        for (MethodNode m : mixin.methods) {
            List<?> methods = (List<?>) value(m.visibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;", "method");
            if (methods == null) methods = (List<?>) value(m.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;", "method");
            if (methods == null) continue;
            MethodHandle handle = lookup.findStatic(applied, m.name, MethodType.fromMethodDescriptorString("(" + target.getDescriptor() + m.desc.substring(1), loader));
            for (Object method : methods) {
                // A mapped reference is "Lowner;name(descriptor)"; its method name is the target's.
                String ref = refmap.remap(mixin.name, (String) method);
                // A target is matched by its method name alone, so a handler runs for every
                // overload of that name; Mixin also checks the descriptor when the reference gives
                // one.
                String runtime = ref.substring(ref.indexOf(';') + 1, ref.indexOf('(') < 0 ? ref.length() : ref.indexOf('('));
                if (Arrays.stream(targetClass.getDeclaredMethods()).noneMatch(d -> d.getName().equals(runtime))) {
                    throw new MixinApplyError("Critical injection failure: @Inject annotation on " + m.name + " could not find any targets matching '"
                            + method + "' in " + target.getInternalName() + ". " + refmap.getStatus());
                }
                HANDLERS.computeIfAbsent(runtime, k -> new ArrayList<>()).add(new Handler(targetClass, handle));
            }
        }
    }

    private static Object value(List<AnnotationNode> annotations, String desc, String key) {
        if (annotations != null) for (AnnotationNode a : annotations) {
            if (a.desc.equals(desc) && a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        }
        return null;
    }

    /** Called at the head of a stand-in method: runs the handlers injected there; cancelled = return its value at once. */
    public static <R> CallbackInfoReturnable<R> head(Object self, String srgName) {
        // The callback is always cancellable here; Mixin makes it cancellable only when the
        // @Inject sets cancellable = true, and otherwise cancel() throws.
        CallbackInfoReturnable<R> info = new CallbackInfoReturnable<>(srgName, true);
        for (Handler h : HANDLERS.getOrDefault(srgName, List.of())) {
            if (!h.target.isInstance(self)) continue;
            try {
                h.method.invoke(self, info);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
            if (info.isCancelled()) break;
        }
        return info;
    }
}
