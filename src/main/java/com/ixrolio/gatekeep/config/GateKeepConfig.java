/*
 * Holds the dimension gate settings in static state read from a JSON file, and answers whether a
 * dimension id may be entered. loadConfig fills the disabled-dimension set, the per-dimension
 * TimeRestriction map and three message templates, and the query methods read them afterwards, so
 * loadConfig has to run before any check gives configured results. The message methods pick a
 * template, replace its %dimension% and %time% placeholders through applyVariables, then turn '&'
 * codes into styled text through formatText and applyFormatCode.
 */
package com.ixrolio.gatekeep.config;

import com.ixrolio.gatekeep.GateKeep;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * All settings live in static fields filled by loadConfig. A missing or unreadable file leaves the
 * built-in defaults, which are written to disk only where the file is missing or empty.
 */
public class GateKeepConfig {
    /**
     * The path is relative, so it resolves against the process working directory.
     */
    private static final String CONFIG_FILE = "config/gatekeep.json";
    /**
     * Pretty printing keeps the saved file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Dimension ids blocked outright, such as "minecraft:the_nether"; isDimensionDisabled matches
     * them by exact, case-sensitive string equality.
     */
    private static final Set<String> DISABLED_DIMENSIONS = new HashSet<>();
    /**
     * Keyed by dimension id; loadConfig clears it and builds new TimeRestriction objects on every
     * load.
     */
    private static final Map<String, TimeRestriction> TIME_RESTRICTIONS = new HashMap<>();
    /**
     * These initial values match the ones createDefaultConfig assigns, so a change to a default
     * has to be made in both places.
     */
    private static boolean ANNOUNCE_UNLOCKS = true;
    /**
     * Only %dimension% and %time% are filled by the message methods; any other %name% stays in the
     * text literally.
     */
    private static String RESTRICTED_DIMENSION_MESSAGE = "&c%dimension% dimension is restricted";
    private static String TIMED_DIMENSION_RESTRICTED_MESSAGE = "&eRestricted till &6%time%";
    private static String UNRESTRICTED_ANNOUNCEMENT_MESSAGE = "&a%dimension% dimension is now open!";

    // Matches '&' followed by a color or formatting code character
    private static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("&([0-9a-fk-or])");

    /**
     * Unlock time for one dimension. The text is parsed once, here; if parsing fails,
     * parsedDateTime stays null and isUnlocked then reports the dimension as open.
     */
    public static class TimeRestriction {
        private final boolean enabled;
        private final String timeZone;
        private final String unlockDateTime;
        private ZonedDateTime parsedDateTime;
        /**
         * Kept only in memory and never saved, so it starts false again after each reload creates
         * new objects.
         */
        private boolean hasBeenAnnounced = false;

        public TimeRestriction(boolean enabled, String timeZone, String unlockDateTime) {
            this.enabled = enabled;
            this.timeZone = timeZone;
            this.unlockDateTime = unlockDateTime;

            // Disabled entries are never parsed, so bad text in a disabled entry logs nothing.
            if (enabled) {
                try {
                    DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
                    // ISO_LOCAL_DATE_TIME takes text like "2024-12-31T23:59:59" with no offset;
                    // the zone is attached on the next line.
                    LocalDateTime localDateTime = LocalDateTime.parse(unlockDateTime, formatter);
                    // An unknown zone id makes ZoneId.of throw an exception that is not a
                    // DateTimeParseException, so the second catch handles it.
                    parsedDateTime = localDateTime.atZone(ZoneId.of(timeZone));
                } catch (DateTimeParseException e) {
                    GateKeep.LOGGER.error("Failed to parse date-time: " + unlockDateTime, e);
                    this.parsedDateTime = null;
                } catch (Exception e) {
                    GateKeep.LOGGER.error("Invalid timezone: " + timeZone, e);
                    this.parsedDateTime = null;
                }
            } else {
                this.parsedDateTime = null;
            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Compares instants with a strict isAfter: for an unlock at 2024-12-31T23:59:59 UTC, the
         * dimension is still locked at exactly 23:59:59.000 and open just after it.
         */
        public boolean isUnlocked() {
            if (!enabled || parsedDateTime == null) {
                return true;
            }

            // The zone was already accepted when parsedDateTime was set, so this ZoneId.of call
            // does not fail once that value is non-null.
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(timeZone));
            return now.isAfter(parsedDateTime);
        }

        public ZonedDateTime getUnlockTime() {
            return parsedDateTime;
        }

        /**
         * The pattern gives text like "31-12-2024 23:59:59 UTC"; the trailing z prints the zone's
         * short name.
         */
        public String getFormattedUnlockTime() {
            if (parsedDateTime == null) {
                // The timed restriction message is only built while the time is parsed and still
                // ahead, so this text can appear only through the unlock announcement.
                return "unknown time";
            }

            return parsedDateTime.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss z"));
        }

        public boolean hasBeenAnnounced() {
            return hasBeenAnnounced;
        }

        /**
         * A one-way switch; nothing in this class sets it back to false.
         */
        public void setAnnounced() {
            this.hasBeenAnnounced = true;
        }
    }

    /**
     * A missing file is first written with defaults, then read back. Any failure resets every
     * setting to defaults, and keeps a non-empty file as the admin wrote it. Failures include an
     * empty file, which parses to null and is then filled, and a value of the wrong type.
     */
    public static void loadConfig() {
        File configFile = new File(CONFIG_FILE);
        if (!configFile.exists()) {
            createDefaultConfig();
        }

        try (FileReader reader = new FileReader(configFile)) {
            // An empty file parses to null, so the config.has call below throws and control goes
            // to the catch.
            JsonObject config = GSON.fromJson(reader, JsonObject.class);

            // Cleared before reading, so entries from an earlier load do not linger.
            DISABLED_DIMENSIONS.clear();

            if (config.has("disabledDimensions")) {
                JsonArray disabledArray = config.getAsJsonArray("disabledDimensions");
                for (JsonElement dimensionElement : disabledArray) {
                    // A non-string element makes getAsString throw, and the catch then resets
                    // every setting.
                    DISABLED_DIMENSIONS.add(dimensionElement.getAsString());
                }
            }

            // A missing key keeps whatever value the field already has: the initial default on the
            // first load, or the previous load's value on a reload.
            if (config.has("announce")) {
                ANNOUNCE_UNLOCKS = config.get("announce").getAsBoolean();
            }

            if (config.has("restrictedDimensionMessage")) {
                RESTRICTED_DIMENSION_MESSAGE = config.get("restrictedDimensionMessage").getAsString();
            }

            if (config.has("timedDimensionRestrictedMessage")) {
                TIMED_DIMENSION_RESTRICTED_MESSAGE = config.get("timedDimensionRestrictedMessage").getAsString();
            }

            if (config.has("unrestrictedAnnouncementMessage")) {
                UNRESTRICTED_ANNOUNCEMENT_MESSAGE = config.get("unrestrictedAnnouncementMessage").getAsString();
            }

            TIME_RESTRICTIONS.clear();

            if (config.has("timeRestrictions")) {
                JsonObject restrictionsObj = config.getAsJsonObject("timeRestrictions");
                for (Map.Entry<String, JsonElement> entry : restrictionsObj.entrySet()) {
                    String dimension = entry.getKey();
                    // Each value must be a JSON object; anything else throws and resets all
                    // settings through the catch.
                    JsonObject timeObj = entry.getValue().getAsJsonObject();

                    // Defaults to false when the key is missing, so an entry without "enabled"
                    // restricts nothing.
                    boolean enabled = timeObj.has("enabled") && timeObj.get("enabled").getAsBoolean();
                    // Missing keys fall back to "UTC" and a fixed date-time, so the
                    // TimeRestriction constructor always gets non-null strings.
                    String timeZone = timeObj.has("timeZone") ? timeObj.get("timeZone").getAsString() : "UTC";
                    String unlockDateTime = timeObj.has("unlockDateTime") ?
                            timeObj.get("unlockDateTime").getAsString() : "2023-01-01T00:00:00";

                    TIME_RESTRICTIONS.put(dimension, new TimeRestriction(enabled, timeZone, unlockDateTime));
                }
            }

            GateKeep.LOGGER.info("Loaded GateKeep config: {} disabled dimensions, {} time restrictions, announcements: {}",
                    DISABLED_DIMENSIONS.size(), TIME_RESTRICTIONS.size(), ANNOUNCE_UNLOCKS);

        } catch (Exception e) {
            GateKeep.LOGGER.error("Failed to load GateKeep config", e);
            createDefaultConfig();
        }
    }

    /**
     * Puts every setting back to its built-in value. It is also reached from the catch in
     * loadConfig, which is why it clears the collections first.
     */
    private static void createDefaultConfig() {
        GateKeep.LOGGER.info("Creating default GateKeep config");

        DISABLED_DIMENSIONS.clear();

        TIME_RESTRICTIONS.clear();
        // The default entry is disabled, so it shows the format in the written file without
        // blocking the End.
        TIME_RESTRICTIONS.put("minecraft:the_end", new TimeRestriction(false, "UTC", "2024-12-31T23:59:59"));

        ANNOUNCE_UNLOCKS = true;

        RESTRICTED_DIMENSION_MESSAGE = "&c%dimension% dimension is restricted";
        TIMED_DIMENSION_RESTRICTED_MESSAGE = "&eRestricted till &6%time%";
        UNRESTRICTED_ANNOUNCEMENT_MESSAGE = "&a%dimension% dimension is now open!";

        // A file with content that failed to load is not overwritten, so no hand edit is lost.
        if (new File(CONFIG_FILE).length() == 0) {
            saveConfig();
        }
    }

    /**
     * Writes the current in-memory settings, not the file's old contents; it is only called when
     * the file is missing or empty.
     */
    private static void saveConfig() {
        File configFile = new File(CONFIG_FILE);

        // On a first run the config folder may not exist, and FileWriter would fail without it;
        // the result of mkdirs is not checked, so a failure surfaces as the IOException below.
        if (!configFile.getParentFile().exists()) {
            configFile.getParentFile().mkdirs();
        }

        JsonObject config = new JsonObject();
        JsonArray disabledArray = new JsonArray();

        for (String dimension : DISABLED_DIMENSIONS) {
            disabledArray.add(dimension);
        }

        config.add("disabledDimensions", disabledArray);
        config.addProperty("announce", ANNOUNCE_UNLOCKS);

        config.addProperty("restrictedDimensionMessage", RESTRICTED_DIMENSION_MESSAGE);
        config.addProperty("timedDimensionRestrictedMessage", TIMED_DIMENSION_RESTRICTED_MESSAGE);
        config.addProperty("unrestrictedAnnouncementMessage", UNRESTRICTED_ANNOUNCEMENT_MESSAGE);

        JsonObject restrictionsObj = new JsonObject();
        for (Map.Entry<String, TimeRestriction> entry : TIME_RESTRICTIONS.entrySet()) {
            JsonObject timeObj = new JsonObject();
            TimeRestriction restriction = entry.getValue();

            timeObj.addProperty("enabled", restriction.isEnabled());
            // The raw strings are written back rather than the parsed time, so a value that failed
            // to parse is saved exactly as it was given.
            timeObj.addProperty("timeZone", restriction.timeZone);
            timeObj.addProperty("unlockDateTime", restriction.unlockDateTime);

            restrictionsObj.add(entry.getKey(), timeObj);
        }
        config.add("timeRestrictions", restrictionsObj);

        // A write error is only logged, and the in-memory defaults stay in use.
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            GateKeep.LOGGER.error("Failed to save GateKeep config", e);
        }
    }

    public static boolean isDimensionDisabled(String dimensionId) {
        return DISABLED_DIMENSIONS.contains(dimensionId);
    }

    public static boolean isDimensionTimeRestricted(String dimensionId) {
        TimeRestriction restriction = TIME_RESTRICTIONS.get(dimensionId);
        // True only for an enabled entry whose parsed time has not passed; a missing entry or an
        // unparsed time counts as open.
        return restriction != null && restriction.isEnabled() && !restriction.isUnlocked();
    }

    /**
     * Plain literal replacement, repeated once per variable: "&c%dimension% dimension is
     * restricted" with dimension "The End" becomes "&cThe End dimension is restricted".
     */
    private static String applyVariables(String template, Map<String, String> variables) {
        String result = template;
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            result = result.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return result;
    }

    // Builds a text component from a string using '&' formatting codes
    private static class_2561 formatText(String text) {
        // Text segments are added as children of an empty root, each with the style in force at
        // its position.
        class_5250 component = class_2561.method_43470("");
        Matcher matcher = FORMATTING_CODE_PATTERN.matcher(text);

        // lastEnd marks where the last code ended, and currentStyle builds up as codes are read.
        // For "&eRestricted till &6…", "&e" at 0 has empty text before it; "Restricted till " is
        // then added with the 'e' style, and the rest with the style after '6'.
        int lastEnd = 0;
        class_2583 currentStyle = class_2583.field_24360;

        // The pattern accepts only lowercase code letters, so "&C" stays in the output as plain
        // text.
        while (matcher.find()) {
            String beforeText = text.substring(lastEnd, matcher.start());
            if (!beforeText.isEmpty()) {
                component.method_10852(class_2561.method_43470(beforeText).method_10862(currentStyle));
            }

            char formatChar = matcher.group(1).charAt(0);
            currentStyle = applyFormatCode(currentStyle, formatChar);

            lastEnd = matcher.end();
        }

        // This covers text after the last code, or the whole string when it contains no code.
        if (lastEnd < text.length()) {
            String remainingText = text.substring(lastEnd);
            component.method_10852(class_2561.method_43470(remainingText).method_10862(currentStyle));
        }

        return component;
    }

    /**
     * Each color character swaps in a fixed value through the same style method, and k to o each
     * set a flag to true. The pattern can only produce handled characters, so the default case
     * does not occur from formatText.
     */
    private static class_2583 applyFormatCode(class_2583 style, char formatChar) {
        return switch (formatChar) {
            case '0' -> style.method_10977(class_124.field_1074);
            case '1' -> style.method_10977(class_124.field_1058);
            case '2' -> style.method_10977(class_124.field_1077);
            case '3' -> style.method_10977(class_124.field_1062);
            case '4' -> style.method_10977(class_124.field_1079);
            case '5' -> style.method_10977(class_124.field_1064);
            case '6' -> style.method_10977(class_124.field_1065);
            case '7' -> style.method_10977(class_124.field_1080);
            case '8' -> style.method_10977(class_124.field_1063);
            case '9' -> style.method_10977(class_124.field_1078);
            case 'a' -> style.method_10977(class_124.field_1060);
            case 'b' -> style.method_10977(class_124.field_1075);
            case 'c' -> style.method_10977(class_124.field_1061);
            case 'd' -> style.method_10977(class_124.field_1076);
            case 'e' -> style.method_10977(class_124.field_1054);
            case 'f' -> style.method_10977(class_124.field_1068);
            case 'k' -> style.method_36141(true);
            case 'l' -> style.method_10982(true);
            case 'm' -> style.method_36140(true);
            case 'n' -> style.method_30938(true);
            case 'o' -> style.method_10978(true);
            // Returns the same starting style formatText begins with, dropping the color and flags
            // gathered so far.
            case 'r' -> class_2583.field_24360;
            default -> style;
        };
    }

    /**
     * Uses the timed template only while a time lock is active, even if the id is also in the
     * disabled set; otherwise, including after the time has passed, it uses the general restricted
     * template.
     */
    public static class_2561 getRestrictionMessage(String dimensionId) {
        String dimensionName = getFormattedDimensionName(dimensionId);
        Map<String, String> variables = new HashMap<>();
        variables.put("dimension", dimensionName);

        TimeRestriction restriction = TIME_RESTRICTIONS.get(dimensionId);

        if (restriction != null && restriction.isEnabled() && !restriction.isUnlocked()) {
            // Only reached when the parsed time is non-null, so this is always a real date.
            variables.put("time", restriction.getFormattedUnlockTime());
            String message = applyVariables(TIMED_DIMENSION_RESTRICTED_MESSAGE, variables);
            return formatText(message);
        }

        String message = applyVariables(RESTRICTED_DIMENSION_MESSAGE, variables);
        return formatText(message);
    }

    public static class_2561 getUnlockAnnouncementMessage(String dimensionId) {
        String dimensionName = getFormattedDimensionName(dimensionId);
        Map<String, String> variables = new HashMap<>();
        variables.put("dimension", dimensionName);

        TimeRestriction restriction = TIME_RESTRICTIONS.get(dimensionId);
        // %time% is filled for any enabled entry, even one whose time failed to parse ("unknown
        // time"); without an enabled entry, a %time% in a custom template stays literal.
        if (restriction != null && restriction.isEnabled()) {
            variables.put("time", restriction.getFormattedUnlockTime());
        }

        String message = applyVariables(UNRESTRICTED_ANNOUNCEMENT_MESSAGE, variables);
        return formatText(message);
    }

    public static boolean isDimensionAvailable(String dimensionId) {
        // A dimension is open only when it clears both gates: the disabled set and the time lock.
        return !isDimensionDisabled(dimensionId) && !isDimensionTimeRestricted(dimensionId);
    }

    public static boolean shouldAnnounceUnlocks() {
        return ANNOUNCE_UNLOCKS;
    }

    // Turns an id like "minecraft:the_end" into "The End"
    public static String getFormattedDimensionName(String dimensionId) {
        class_2960 dimLocation = class_2960.method_60654(dimensionId);
        // Only the path is kept, so ids with different namespaces but the same path give the same
        // name.
        String path = dimLocation.method_12832();

        // Each underscore-separated part gets its first letter capitalized and the rest kept as
        // is; empty parts from "__" are skipped, and trim removes the trailing space, so
        // "the_nether" becomes "The Nether".
        String[] parts = path.split("_");
        StringBuilder formattedName = new StringBuilder();

        for (String part : parts) {
            if (!part.isEmpty()) {
                formattedName.append(part.substring(0, 1).toUpperCase())
                        .append(part.substring(1))
                        .append(" ");
            }
        }

        return formattedName.toString().trim();
    }

    public static Map<String, TimeRestriction> getTimeRestrictions() {
        // The map is a copy, but the TimeRestriction objects are shared, so setAnnounced on a
        // returned entry marks the live entry too, until a reload replaces those objects.
        return new HashMap<>(TIME_RESTRICTIONS);
    }
}
