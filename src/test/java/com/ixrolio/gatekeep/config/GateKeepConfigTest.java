/*
 * Unit tests of GateKeepConfig's static settings: each case writes JSON to config/gatekeep.json,
 * calls loadConfig, then asks which dimensions are open, whether unlocks are announced and what
 * the messages render to. The settings outlive a test. Cases that check a reset first load
 * non-default values, so that a return to the defaults shows up as a change.
 */
package com.ixrolio.gatekeep.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Runs in the surefire working directory under target/, where config/gatekeep.json is relative.
 */
class GateKeepConfigTest {
    private static final Path CONFIG = Path.of("config/gatekeep.json");

    /**
     * Writes over any earlier file, creating config/ on first use, then reloads the static
     * settings from it.
     */
    private static void load(String json) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        GateKeepConfig.loadConfig();
    }

    private static String timed(String dimension, boolean enabled, String zone, String dateTime) {
        return "\"" + dimension + "\": {\"enabled\": " + enabled + ", \"timeZone\": \"" + zone
                + "\", \"unlockDateTime\": \"" + dateTime + "\"}";
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndReadBack() throws IOException {
        load("{\"disabledDimensions\": [\"minecraft:the_nether\"], \"announce\": false}");
        // Deleting the file after a non-default load shows that a missing file resets the settings
        // instead of keeping the last ones.
        Files.delete(CONFIG);

        GateKeepConfig.loadConfig();

        String written = Files.readString(CONFIG);
        assertTrue(written.contains("\"minecraft:the_end\""), written);
        assertTrue(written.contains("\"enabled\": false"), written);
        assertTrue(GateKeepConfig.shouldAnnounceUnlocks());
        assertTrue(GateKeepConfig.isDimensionAvailable("minecraft:the_nether"));
        assertTrue(GateKeepConfig.isDimensionAvailable("minecraft:the_end"));
    }

    @Test
    void emptyBrokenOrWrongTypedFileResetsToDefaultsAndOnlyAnEmptyOneIsRewritten() throws IOException {
        // Four failures: an empty file, JSON cut off mid-array, a string where a list belongs, and
        // a boolean where an entry object belongs.
        String[] broken = {
                "",
                "{\"disabledDimensions\": [",
                "{\"disabledDimensions\": \"minecraft:the_nether\"}",
                "{\"timeRestrictions\": {\"minecraft:the_end\": true}}"
        };
        for (String json : broken) {
            // Each round first closes the nether and turns announcements off, so the return of the
            // defaults is visible.
            load("{\"disabledDimensions\": [\"minecraft:the_nether\"], \"announce\": false}");
            assertFalse(GateKeepConfig.isDimensionAvailable("minecraft:the_nether"));

            load(json);

            assertTrue(GateKeepConfig.isDimensionAvailable("minecraft:the_nether"), json);
            assertTrue(GateKeepConfig.shouldAnnounceUnlocks(), json);
            // The admin's broken edit stays on disk; only an empty file is filled with defaults.
            String onDisk = Files.readString(CONFIG);
            assertTrue(json.isEmpty() ? onDisk.contains("\"unrestrictedAnnouncementMessage\"") : onDisk.equals(json), json);
        }
    }

    @Test
    void onlyAnEnabledValidUnlockTimeStillAheadRestricts() throws IOException {
        // Only test:ahead stays locked; an entry that is past, disabled, dated in a non-ISO form
        // or given an unknown zone id is open, as is any unlisted id.
        load("{\"timeRestrictions\": {"
                + timed("test:ahead", true, "Europe/Amsterdam", "2999-01-01T00:00:00") + ", "
                + timed("test:past", true, "UTC", "2020-01-01T00:00:00") + ", "
                + timed("test:disabled", false, "UTC", "2999-01-01T00:00:00") + ", "
                + timed("test:bad_date", true, "UTC", "01-01-2999") + ", "
                + timed("test:bad_zone", true, "Mars/Olympus", "2999-01-01T00:00:00") + "}}");

        assertFalse(GateKeepConfig.isDimensionAvailable("test:ahead"));
        assertTrue(GateKeepConfig.isDimensionAvailable("test:past"));
        assertTrue(GateKeepConfig.isDimensionAvailable("test:disabled"));
        assertTrue(GateKeepConfig.isDimensionAvailable("test:bad_date"));
        assertTrue(GateKeepConfig.isDimensionAvailable("test:bad_zone"));
        assertTrue(GateKeepConfig.isDimensionAvailable("test:unlisted"));
    }

    @Test
    void messagesFillTheirVariablesAndStackCodesUntilReset() throws IOException {
        load("{\"disabledDimensions\": [\"minecraft:the_nether\", \"minecraft:the_end\"],"
                + " \"restrictedDimensionMessage\": \"&c%dimension% &lis&r shut &C%time%\","
                + " \"timeRestrictions\": {" + timed("minecraft:the_end", true, "UTC", "2999-01-01T00:00:00") + "}}");

        assertEquals("The End", GateKeepConfig.getFormattedDimensionName("minecraft:the_end"));
        // Traced: "&c%dimension% &lis&r shut &C%time%" renders as "§cThe Nether ", then "§c§lis"
        // since &l keeps the colour from &c, then " shut &C%time%" with no codes after &r; the
        // upper-case &C and %time% stay as typed for this disabled-only dimension.
        assertEquals("\u00a7cThe Nether \u00a7c\u00a7lis shut &C%time%",
                GateKeepConfig.getRestrictionMessage("minecraft:the_nether").toString());
        // A pending timer wins over the disabled list.
        assertEquals("\u00a7eRestricted till \u00a7601-01-2999 00:00:00 UTC",
                GateKeepConfig.getRestrictionMessage("minecraft:the_end").toString());
        // No announcement message is set in this JSON, so this is the default one: the green code,
        // then the dimension's display name.
        assertEquals("\u00a7aThe End dimension is now open!",
                GateKeepConfig.getUnlockAnnouncementMessage("minecraft:the_end").toString());
    }
}
