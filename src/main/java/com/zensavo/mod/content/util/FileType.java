package com.zensavo.mod.content.util;

import java.util.Locale;

/**
 * Kinds of file a content can link to, told by the file name's extension.
 */
public enum FileType {
    PDF;

    /**
     * The type whose extension ends the name, whatever its case, or null for another name.
     */
    public static FileType getValueFromFileName(String fileName) {
        for (FileType fileType : values()) {
            if (fileName.toLowerCase(Locale.ROOT).endsWith("." + fileType.name().toLowerCase(Locale.ROOT))) {
                return fileType;
            }
        }
        return null;
    }
}
