package com.welbevo.shukakureborn.common.security;

import com.welbevo.shukakureborn.common.ShukakuReborn;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Runtime-visible integrity markers for distributions of ShukakuReborn.
 *
 * <p>Logs the packaged fingerprint and the hash of the running artifact, and
 * checks the JVM for debugger/agent arguments or decompiler tools on the class
 * path. With strict protection enabled such an environment is refused.</p>
 */
public final class ModProtection {
    /**
     * Boolean.getBoolean reads this as a JVM system property set with -D, so refusal is enabled
     * only when its value equals true, ignoring case.
     */
    private static final String STRICT_PROPERTY = "shukakureborn.strictProtection";

    private ModProtection() {
    }

    public static void verifyRuntime() {
        Properties metadata = readMetadata();
        // Falls back to "missing" when the resource is absent or unreadable, because readMetadata
        // then returns an empty Properties.
        String fingerprint = metadata.getProperty("fingerprint", "missing");
        String jarHash = currentJarHash();

        ShukakuReborn.LOGGER.info("ShukakuReborn protection fingerprint: {}", fingerprint);
        // An empty hash means the code source was not a regular local file, for example a
        // directory of classes, or hashing failed, so the line is skipped.
        if (!jarHash.isBlank()) {
            ShukakuReborn.LOGGER.info("ShukakuReborn artifact hash: {}", jarHash);
        }

        // Only the first matching marker is reported; the search returns as soon as one hits.
        String suspicious = findSuspiciousRuntimeMarker();
        if (!suspicious.isBlank()) {
            String message = "Suspicious runtime marker detected: " + suspicious;
            if (Boolean.getBoolean(STRICT_PROPERTY)) {
                throw new IllegalStateException(message);
            }
            ShukakuReborn.LOGGER.warn("{}. Set -D{}=true to refuse this environment.", message, STRICT_PROPERTY);
        }
    }

    private static Properties readMetadata() {
        Properties properties = new Properties();
        // The leading slash makes the lookup absolute from the class-path root rather than
        // relative to this package; a null stream means the resource is not packaged and leaves
        // the Properties empty.
        try (InputStream input = ModProtection.class.getResourceAsStream("/shukakureborn/protection.properties")) {
            if (input != null) {
                properties.load(input);
            }
        } catch (IOException ex) {
            ShukakuReborn.LOGGER.warn("Failed to read protection metadata", ex);
        }
        return properties;
    }

    private static String findSuspiciousRuntimeMarker() {
        // Input arguments are the options given to the JVM itself, not program arguments; matching
        // is a lowercase substring test, so any argument merely containing one of these words also
        // counts.
        List<String> args = ManagementFactory.getRuntimeMXBean().getInputArguments();
        for (String arg : args) {
            String lower = arg.toLowerCase(Locale.ROOT);
            if (lower.contains("jdwp") || lower.contains("javaagent") || lower.contains("xdebug")) {
                return arg;
            }
        }

        // Class path entries are matched as lowercase substrings as well, so a short marker such
        // as cfr hits any path that contains those letters.
        String classPath = System.getProperty("java.class.path", "").toLowerCase(Locale.ROOT);
        String[] markers = {"cfr", "fernflower", "vineflower", "procyon", "recaf", "jd-gui", "bytecode-viewer"};
        for (String marker : markers) {
            if (classPath.contains(marker)) {
                return marker;
            }
        }
        return "";
    }

    private static String currentJarHash() {
        try {
            // The code source points at the jar or directory this class was loaded from; it can be
            // null or not a file URL, and then no hash is produced.
            CodeSource codeSource = ModProtection.class.getProtectionDomain().getCodeSource();
            if (codeSource == null) {
                return "";
            }
            URL location = codeSource.getLocation();
            // Only file URLs can be turned into a Path here; any other protocol yields an empty
            // hash.
            if (location == null || !"file".equalsIgnoreCase(location.getProtocol())) {
                return "";
            }
            Path path = Path.of(location.toURI());
            if (!Files.isRegularFile(path)) {
                return "";
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(path)) {
                // Streams the file through SHA-256 in 8 KiB chunks so a large jar need not fit in
                // memory; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    digest.update(buffer, 0, read);
                }
            }
            // Produces 64 lowercase hex characters for the 32-byte digest.
            return HexFormat.of().formatHex(digest.digest());
        } catch (Exception ignored) {
            return "";
        }
    }
}
