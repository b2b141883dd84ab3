/*
 * Turns a binary glTF container read from game resources into a GltfModel. get looks in a static
 * map keyed by resource location; on a miss, load fetches the bytes and parseGlb splits them into
 * header, JSON chunk and optional binary chunk. buildModel then walks the JSON arrays in a fixed
 * order: scene, nodes, meshes, skins, animations. The read methods resolve accessor indices
 * through bufferViews into byte offsets in the single binary chunk and decode them with
 * readComponent. Any exception on the way is caught in load, logged and turned into a null result.
 */
package com.welbevo.shukakureborn.client.gltf;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads binary .glb files from the resource manager into GltfModel.
 * Ignores all materials/textures—only geometry, skeleton and animations are kept.
 */
public class GltfLoader {

    /**
     * Holds one parsed model per location. HashMap.computeIfAbsent records nothing when the
     * function yields null, so a location that failed to load is not cached and is attempted again
     * on every get.
     */
    private static final Map<ResourceLocation, GltfModel> CACHE = new HashMap<>();

    /**
     * Returns the cached model or parses it on first request, and returns null when loading
     * failed.
     */
    public static GltfModel get(ResourceLocation loc) {
        return CACHE.computeIfAbsent(loc, GltfLoader::load);
    }

    /**
     * Drops every cached model so each later get reloads and reparses its file.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    private static GltfModel load(ResourceLocation loc) {
        try {
            Optional<Resource> opt = Minecraft.m_91087_().m_91098_().m_213713_(loc);
            // An empty Optional means the lookup found nothing, and the caller gets the same null
            // as on a parse failure.
            if (opt.isEmpty()) {
                System.err.println("[GltfLoader] Resource not found: " + loc);
                return null;
            }
            // try-with-resources closes the stream even if parseGlb throws. The whole file is read
            // into memory because the parser jumps to absolute offsets.
            try (InputStream in = opt.get().m_215507_()) {
                byte[] bytes = in.readAllBytes();
                return parseGlb(bytes);
            }
        } catch (Exception e) {
            // Every exception ends up here, including malformed JSON, out-of-range indices and
            // buffer underflow, so a bad file yields null instead of propagating.
            System.err.println("[GltfLoader] Failed to load " + loc + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    // ── GLB parser ──────────────────────────────────────────────────────────────

    private static GltfModel parseGlb(byte[] data) throws IOException {
        // GLB fields are little-endian: a header of three 32-bit ints (magic, version, total
        // length), then chunks that each start with a length and a type.
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Header
        int magic = buf.getInt();
        // Input whose first four bytes differ from the expected magic value is rejected before
        // anything else is read.
        if (magic != 0x46546C67) throw new IOException("Not a GLB file (wrong magic)");
        int version = buf.getInt();
        if (version != 2) throw new IOException("Unsupported GLB version: " + version);
        // The declared total length is skipped and never compared with the array size.
        buf.getInt();       // total length

        // JSON chunk
        int jsonLen  = buf.getInt();
        int jsonType = buf.getInt();
        if (jsonType != 0x4E4F534A) throw new IOException("First GLB chunk must be JSON");
        // jsonLen comes straight from the file. If it exceeds the remaining bytes, get throws
        // BufferUnderflowException, which load catches.
        byte[] jsonBytes = new byte[jsonLen];
        buf.get(jsonBytes);

        // Binary chunk (optional)
        byte[] binBytes = null;
        // A second chunk needs at least its 8-byte header. With fewer bytes left, or a chunk of
        // another type or of zero length, binBytes stays null, and any accessor read later throws
        // a NullPointerException from ByteBuffer.wrap, so load returns null.
        if (buf.remaining() >= 8) {
            int binLen  = buf.getInt();
            int binType = buf.getInt();
            if (binType == 0x004E4942 && binLen > 0) {
                binBytes = new byte[binLen];
                buf.get(binBytes);
            }
        }

        // The JSON root must be an object for the cast to JsonObject.
        JsonObject root = new Gson().fromJson(new String(jsonBytes, StandardCharsets.UTF_8), JsonObject.class);
        return buildModel(root, binBytes);
    }

    // ── Model builder ───────────────────────────────────────────────────────────

    private static GltfModel buildModel(JsonObject root, byte[] bin) {
        GltfModel model = new GltfModel();
        // accessors and bufferViews are looked up once and passed down to every read method. A
        // missing array becomes empty, so any reference into it throws.
        JsonArray accessors   = arrayOrEmpty(root, "accessors");
        JsonArray bufferViews = arrayOrEmpty(root, "bufferViews");

        // Scene root nodes
        if (root.has("scene") && root.has("scenes")) {
            int sceneIdx = root.get("scene").getAsInt();
            JsonArray scenes = root.getAsJsonArray("scenes");
            // An out-of-range scene index is ignored and sceneNodes keeps its empty default.
            if (sceneIdx < scenes.size()) {
                JsonObject scene = scenes.get(sceneIdx).getAsJsonObject();
                model.sceneNodes = toIntArray(scene, "nodes");
            }
        }

        // Nodes
        for (JsonElement el : arrayOrEmpty(root, "nodes")) {
            // Each list is appended in file order, so list positions equal the glTF indices that
            // nodes, skins and channels use to refer to one another.
            model.nodes.add(readNode(el.getAsJsonObject()));
        }

        // Meshes
        for (JsonElement el : arrayOrEmpty(root, "meshes")) {
            model.meshes.add(readMesh(el.getAsJsonObject(), accessors, bufferViews, bin));
        }

        // Skins
        for (JsonElement el : arrayOrEmpty(root, "skins")) {
            model.skins.add(readSkin(el.getAsJsonObject(), accessors, bufferViews, bin));
        }

        // Animations
        for (JsonElement el : arrayOrEmpty(root, "animations")) {
            model.animations.add(readAnimation(el.getAsJsonObject(), accessors, bufferViews, bin));
        }

        return model;
    }

    /**
     * Missing properties keep the Node defaults: empty name, mesh and skin -1, zero translation,
     * identity rotation and unit scale.
     */
    private static GltfModel.Node readNode(JsonObject json) {
        GltfModel.Node node = new GltfModel.Node();
        if (json.has("name"))      node.name = json.get("name").getAsString();
        if (json.has("mesh"))      node.mesh = json.get("mesh").getAsInt();
        if (json.has("skin"))      node.skin = json.get("skin").getAsInt();
        node.children = toIntArray(json, "children");

        if (json.has("translation")) {
            JsonArray a = json.getAsJsonArray("translation");
            node.translation.set(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
        }
        if (json.has("rotation")) {
            JsonArray a = json.getAsJsonArray("rotation");
            // Components are taken in x, y, z, w order, matching the argument order of
            // Quaternionf.set.
            node.rotation.set(a.get(0).getAsFloat(), a.get(1).getAsFloat(),
                              a.get(2).getAsFloat(), a.get(3).getAsFloat());
        }
        if (json.has("scale")) {
            JsonArray a = json.getAsJsonArray("scale");
            node.scale.set(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
        }
        return node;
    }

    /**
     * Every mesh is added, even one whose primitives are all dropped, so mesh indices stay aligned
     * with the file.
     */
    private static GltfModel.Mesh readMesh(JsonObject json, JsonArray accessors,
                                            JsonArray bufferViews, byte[] bin) {
        GltfModel.Mesh mesh = new GltfModel.Mesh();
        JsonArray prims = json.getAsJsonArray("primitives");
        for (JsonElement pe : prims) {
            JsonObject pj = pe.getAsJsonObject();
            GltfModel.Primitive prim = new GltfModel.Primitive();

            JsonObject attrs = pj.getAsJsonObject("attributes");
            if (attrs.has("POSITION"))
                prim.positions = readFloats(accessors, bufferViews, bin, attrs.get("POSITION").getAsInt());
            if (attrs.has("NORMAL"))
                prim.normals   = readFloats(accessors, bufferViews, bin, attrs.get("NORMAL").getAsInt());
            if (attrs.has("TEXCOORD_0"))
                prim.texcoords = readFloats(accessors, bufferViews, bin, attrs.get("TEXCOORD_0").getAsInt());
            // Joints go through readJoints to stay integers, while weights use readFloats, which
            // normalises byte or short weights into 0..1.
            if (attrs.has("JOINTS_0"))
                prim.joints    = readJoints(accessors, bufferViews, bin, attrs.get("JOINTS_0").getAsInt());
            if (attrs.has("WEIGHTS_0"))
                prim.weights   = readFloats(accessors, bufferViews, bin, attrs.get("WEIGHTS_0").getAsInt());
            if (pj.has("indices"))
                prim.indices   = readIndices(accessors, bufferViews, bin, pj.get("indices").getAsInt());

            // Primitives without positions are discarded. vertexCount assumes three floats per
            // position, so 24 floats give 8 vertices.
            if (prim.positions != null) {
                prim.vertexCount = prim.positions.length / 3;
                mesh.primitives.add(prim);
            }
        }
        return mesh;
    }

    private static GltfModel.Skin readSkin(JsonObject json, JsonArray accessors,
                                            JsonArray bufferViews, byte[] bin) {
        GltfModel.Skin skin = new GltfModel.Skin();
        skin.joints = toIntArray(json, "joints");
        if (json.has("inverseBindMatrices")) {
            skin.inverseBindMatrices = readFloats(accessors, bufferViews, bin,
                                                  json.get("inverseBindMatrices").getAsInt());
        } else {
            // Without an inverseBindMatrices accessor, each joint gets an identity matrix; a skin
            // with 3 joints gets 48 floats.
            skin.inverseBindMatrices = identityMatrices(skin.joints.length);
        }
        return skin;
    }

    private static GltfModel.Animation readAnimation(JsonObject json, JsonArray accessors,
                                                      JsonArray bufferViews, byte[] bin) {
        // Each channel is flattened together with its sampler, so a sampler shared by two channels
        // is decoded twice. Skipped channels leave no gap in the list.
        GltfModel.Animation anim = new GltfModel.Animation();
        if (json.has("name")) anim.name = json.get("name").getAsString();

        JsonArray samplers = json.getAsJsonArray("samplers");
        JsonArray channels = json.getAsJsonArray("channels");
        for (JsonElement ce : channels) {
            JsonObject cj     = ce.getAsJsonObject();
            JsonObject target = cj.getAsJsonObject("target");
            if (!target.has("node")) continue; // skip channels without a target node

            // The sampler index must lie within samplers, otherwise get throws and the whole load
            // fails.
            JsonObject sampler = samplers.get(cj.get("sampler").getAsInt()).getAsJsonObject();
            GltfModel.AnimChannel ch = new GltfModel.AnimChannel();
            ch.targetNode = target.get("node").getAsInt();
            ch.targetPath = target.get("path").getAsString();
            ch.times   = readFloats(accessors, bufferViews, bin, sampler.get("input").getAsInt());
            ch.values  = readFloats(accessors, bufferViews, bin, sampler.get("output").getAsInt());
            // The sampler has no interpolation entry here, so LINEAR is used, the default in the
            // glTF format.
            ch.interpolation = sampler.has("interpolation") ? sampler.get("interpolation").getAsString() : "LINEAR";
            anim.channels.add(ch);
        }
        return anim;
    }

    // ── Accessor reading ────────────────────────────────────────────────────────

    private static float[] readFloats(JsonArray accessors, JsonArray bufferViews, byte[] bin, int accessorIdx) {
        // Element i starts at bvOffset + accOffset + i * stride, and its numComps components are
        // read back to back. For VEC3 floats without byteStride, stride is 12, so element 2 starts
        // 24 bytes past the combined offsets.
        JsonObject acc   = accessors.get(accessorIdx).getAsJsonObject();
        int count        = acc.get("count").getAsInt();
        int compType     = acc.get("componentType").getAsInt();
        int numComps     = typeComponents(acc.get("type").getAsString());
        int accOffset    = acc.has("byteOffset") ? acc.get("byteOffset").getAsInt() : 0;

        // An accessor without a bufferView throws here, because get returns null.
        JsonObject bv    = bufferViews.get(acc.get("bufferView").getAsInt()).getAsJsonObject();
        int bvOffset     = bv.has("byteOffset")  ? bv.get("byteOffset").getAsInt()  : 0;
        int cbytes       = componentBytes(compType);
        int stride       = bv.has("byteStride")  ? bv.get("byteStride").getAsInt()   : numComps * cbytes;

        float[] result   = new float[count * numComps];
        // Each call wraps its own buffer over the binary chunk, so positions set here never affect
        // other reads.
        ByteBuffer buf   = ByteBuffer.wrap(bin).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < count; i++) {
            buf.position(bvOffset + accOffset + i * stride);
            for (int j = 0; j < numComps; j++) {
                result[i * numComps + j] = readComponent(buf, compType);
            }
        }
        return result;
    }

    private static int[] readJoints(JsonArray accessors, JsonArray bufferViews, byte[] bin, int accessorIdx) {
        // Each element always has four components, kept as integers. Bytes and shorts are masked
        // to their unsigned value, so 0xFF becomes 255 rather than -1, and any other component
        // type is read as a 32-bit int.
        JsonObject acc  = accessors.get(accessorIdx).getAsJsonObject();
        int count       = acc.get("count").getAsInt();
        int compType    = acc.get("componentType").getAsInt();
        int accOffset   = acc.has("byteOffset") ? acc.get("byteOffset").getAsInt() : 0;

        JsonObject bv   = bufferViews.get(acc.get("bufferView").getAsInt()).getAsJsonObject();
        int bvOffset    = bv.has("byteOffset")  ? bv.get("byteOffset").getAsInt()  : 0;
        int cbytes      = componentBytes(compType);
        // The default stride assumes four components: 4 bytes for byte joints, 8 for short joints.
        int stride      = bv.has("byteStride")  ? bv.get("byteStride").getAsInt()   : 4 * cbytes;

        int[] result    = new int[count * 4];
        ByteBuffer buf  = ByteBuffer.wrap(bin).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            buf.position(bvOffset + accOffset + i * stride);
            for (int j = 0; j < 4; j++) {
                result[i * 4 + j] = switch (compType) {
                    case 5121 -> buf.get() & 0xFF;
                    case 5123 -> buf.getShort() & 0xFFFF;
                    default   -> buf.getInt();
                };
            }
        }
        return result;
    }

    private static int[] readIndices(JsonArray accessors, JsonArray bufferViews, byte[] bin, int accessorIdx) {
        // Scalars are read back to back from one start position, and byteStride is not consulted.
        // An unlisted component type yields 0 without moving the position, giving count zeros.
        JsonObject acc  = accessors.get(accessorIdx).getAsJsonObject();
        int count       = acc.get("count").getAsInt();
        int compType    = acc.get("componentType").getAsInt();
        int accOffset   = acc.has("byteOffset") ? acc.get("byteOffset").getAsInt() : 0;

        JsonObject bv   = bufferViews.get(acc.get("bufferView").getAsInt()).getAsJsonObject();
        int bvOffset    = bv.has("byteOffset") ? bv.get("byteOffset").getAsInt() : 0;

        int[] result    = new int[count];
        ByteBuffer buf  = ByteBuffer.wrap(bin).order(ByteOrder.LITTLE_ENDIAN);
        buf.position(bvOffset + accOffset);
        for (int i = 0; i < count; i++) {
            result[i] = switch (compType) {
                case 5121 -> buf.get() & 0xFF;
                case 5123 -> buf.getShort() & 0xFFFF;
                case 5125 -> buf.getInt();
                default   -> 0;
            };
        }
        return result;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    private static float readComponent(ByteBuffer buf, int compType) {
        // Unsigned byte and short components are normalised to 0..1, signed ones to -1..1.
        // Example: 65535 → 1.0, 255 → 1.0, 128 → about 0.502.
        return switch (compType) {
            case 5126 -> buf.getFloat();
            case 5123 -> (buf.getShort() & 0xFFFF) / 65535f;
            case 5121 -> (buf.get() & 0xFF) / 255f;
            // Signed values are divided by their maximum and clamped at -1, so -32768 gives -1
            // rather than slightly less. 5126 values are returned as stored, and an unlisted type
            // gives 0 without consuming bytes.
            case 5122 -> Math.max(buf.getShort() / 32767f, -1f);
            case 5120 -> Math.max(buf.get() / 127f, -1f);
            default   -> 0f;
        };
    }

    /**
     * Byte width used for default strides; any type not listed as 1 or 2 bytes counts as 4.
     */
    private static int componentBytes(int compType) {
        return switch (compType) {
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            default         -> 4;
        };
    }

    /**
     * Components per element; any unlisted type string counts as 1.
     */
    private static int typeComponents(String type) {
        return switch (type) {
            case "SCALAR" -> 1;
            case "VEC2"   -> 2;
            case "VEC3"   -> 3;
            case "VEC4"   -> 4;
            case "MAT4"   -> 16;
            default       -> 1;
        };
    }

    private static int[] toIntArray(JsonObject json, String key) {
        // A missing key yields a new empty array, never null, so callers can use length directly,
        // as readSkin does for identityMatrices.
        if (!json.has(key)) return new int[0];
        JsonArray arr = json.getAsJsonArray(key);
        int[] result  = new int[arr.size()];
        for (int i = 0; i < arr.size(); i++) result[i] = arr.get(i).getAsInt();
        return result;
    }

    private static JsonArray arrayOrEmpty(JsonObject json, String key) {
        // A missing key gives a new empty array, so the loops in buildModel simply do nothing.
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * Writes 1 at offsets 0, 5, 10 and 15 of each 16-float block, the diagonal in either storage
     * order. A count of 0 gives an empty array.
     */
    private static float[] identityMatrices(int count) {
        float[] m = new float[count * 16];
        for (int i = 0; i < count; i++) {
            m[i * 16 + 0]  = 1f; m[i * 16 + 5]  = 1f;
            m[i * 16 + 10] = 1f; m[i * 16 + 15] = 1f;
        }
        return m;
    }
}
