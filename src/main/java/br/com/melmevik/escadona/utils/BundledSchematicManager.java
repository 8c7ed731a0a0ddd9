/*
 * Copies each bundled .schem resource out of the JAR into the configured schematics folder, but
 * only for names not already present there or in the WorldEdit schematics folder. installMissing
 * walks the fixed name list, asks existsExternally about each name, and returns how many files it
 * wrote. A resource missing from the JAR or an I/O failure is logged and skipped, so the remaining
 * names still install.
 */
package br.com.melmevik.escadona.utils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class BundledSchematicManager {
    /**
     * Each name is used as "<name>.schem" both for the resource path inside the JAR and for the
     * file on disk.
     */
    private static final List<String> BUNDLED = List.of("vermelho", "azul", "verde", "roxo", "rosa", "lobby", "final");

    private BundledSchematicManager() {
    }

    public static int installMissing(ConfigManager configManager) {
        int installed = 0;
        for (String name : BUNDLED) {
            if (existsExternally(configManager, name)) {
                continue;
            }
            Path target = configManager.getSchematicsDir().resolve(name + ".schem");
            String resource = "/assets/escadona_utils/schematics/" + name + ".schem";
            try (InputStream input = BundledSchematicManager.class.getResourceAsStream(resource)) {
                if (input == null) {
                    EscadonaUtils.LOGGER.error("Schematic oficial ausente dentro do JAR: {}", resource);
                    continue;
                }
                Files.createDirectories(target.getParent());
                // REPLACE_EXISTING only comes into play when the target path exists but is not a
                // regular file, because regular files were already skipped by existsExternally.
                Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                installed++;
                EscadonaUtils.LOGGER.info("Schematic oficial instalado em {}", target);
            } catch (Exception e) {
                EscadonaUtils.LOGGER.error("Falha ao instalar schematic oficial {}", name, e);
            }
        }
        return installed;
    }

    /**
     * Returns true when a regular file with this name is in either folder, checking the local
     * folder first; a file found only in the WorldEdit folder is left where it is.
     */
    private static boolean existsExternally(ConfigManager configManager, String name) {
        Path local = configManager.getSchematicsDir().resolve(name + ".schem");
        if (Files.isRegularFile(local)) {
            return true;
        }
        // Também respeitamos uma pasta padrão do WorldEdit sem movê-la automaticamente.
        Path worldEdit = configManager.getWorldEditSchematicsDir().resolve(name + ".schem");
        return Files.isRegularFile(worldEdit);
    }
}
