// Stand-in for Minecraft's Style, which no registry serves.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, "");

    private static final String FORMAT_CODES = "klmno";

    private final class_124 color;
    /**
     * The codes of the formats that are on, a subset of FORMAT_CODES.
     */
    private final String formats;

    private class_2583(class_124 color, String formats) {
        this.color = color;
        this.formats = formats;
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, formats);
    }

    public class_2583 method_36141(boolean obfuscated) {
        return withFormat('k', obfuscated);
    }

    public class_2583 method_10982(boolean bold) {
        return withFormat('l', bold);
    }

    public class_2583 method_36140(boolean strikethrough) {
        return withFormat('m', strikethrough);
    }

    public class_2583 method_30938(boolean underlined) {
        return withFormat('n', underlined);
    }

    public class_2583 method_10978(boolean italic) {
        return withFormat('o', italic);
    }

    private class_2583 withFormat(char code, boolean on) {
        StringBuilder kept = new StringBuilder();
        for (char format : FORMAT_CODES.toCharArray()) {
            // Off and never set are the same here; Minecraft's Style keeps an unset format apart
            // from false.
            if (format == code ? on : formats.indexOf(format) >= 0) {
                kept.append(format);
            }
        }
        return new class_2583(color, kept.toString());
    }

    /**
     * The colour's code, then each format's code, in the legacy section-sign form.
     */
    @Override
    public String toString() {
        // Minecraft's Style prints a debug form of its fields instead.
        StringBuilder codes = new StringBuilder();
        if (color != null) {
            codes.append('\u00a7').append(color.getCode());
        }
        for (char format : formats.toCharArray()) {
            codes.append('\u00a7').append(format);
        }
        return codes.toString();
    }
}
