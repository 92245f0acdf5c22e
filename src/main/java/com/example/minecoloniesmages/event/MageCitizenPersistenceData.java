package com.example.minecoloniesmages.event;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SavedData that persists mage citizen data (colonyKey + citizenId).
 *
 * Stored in the overworld's data storage.
 *
 * Keys are stored as "colonyKey|citizenId".
 */
final class MageCitizenPersistenceData extends SavedData {

    private static final Logger LOGGER = LoggerFactory.getLogger("MinecoloniesMages");
    private static final String DATA_NAME = "minecolonies_mages_citizens";
    private static final String KEY_ENTRIES = "entries";

    // Format: "colonyKey|citizenId"
    private final Set<String> entries = new HashSet<>();

    /**
     * Returns null only when level is null; every caller must check. Data always comes from the
     * overworld's storage, so calls from any dimension share one instance.
     */
    static MageCitizenPersistenceData get(final ServerLevel level) {
        if (level == null) {
            LOGGER.info("===== PERSISTENCE DATA GET: Level is null!");
            return null;
        }
        // Get overworld to ensure consistent storage across dimensions
        final ServerLevel overworld = level.m_7654_().m_129783_();
        LOGGER.info("===== PERSISTENCE DATA GET: Getting data from overworld, level={}", level.m_46472_().m_135782_());
        final MageCitizenPersistenceData result = overworld.m_8895_()
                .m_164861_(MageCitizenPersistenceData::load, MageCitizenPersistenceData::new, DATA_NAME);
        if (result != null) {
            LOGGER.info("===== PERSISTENCE DATA GET: Result has {} entries", result.entries.size());
            if (!result.entries.isEmpty()) {
                LOGGER.info("===== PERSISTENCE DATA GET: Loaded entries:");
                for (String entry : result.entries) {
                    LOGGER.info("===== PERSISTENCE DATA GET:   - {}", entry);
                }
            }
        } else {
            LOGGER.info("===== PERSISTENCE DATA GET: Result is NULL");
        }
        return result;
    }

    /**
     * Rebuilds the set from the "entries" list. A missing key or a list of another type yields an
     * empty list, so the result is empty data rather than a failure.
     */
    private static MageCitizenPersistenceData load(final CompoundTag tag) {
        LOGGER.info("===== PERSISTENCE DATA LOAD: Loading from NBT, tag has {} entries", tag.m_128431_().size());
        final MageCitizenPersistenceData data = new MageCitizenPersistenceData();
        // 8 is the NBT string tag type
        final ListTag list = tag.m_128437_(KEY_ENTRIES, 8);
        for (int i = 0; i < list.size(); i++) {
            // Duplicate strings in the saved list collapse into one set entry.
            data.entries.add(list.m_128778_(i));
        }
        LOGGER.info("===== PERSISTENCE DATA LOAD: Loaded {} mage entries from NBT", data.entries.size());
        for (String entry : data.entries) {
            LOGGER.info("===== PERSISTENCE DATA LOAD:   Entry: {}", entry);
        }
        return data;
    }

    /**
     * Records that a citizen is a mage in a specific colony.
     *
     * @param colonyKey the colony key
     * @param citizenId the citizen ID
     */
    void addMageCitizen(final String colonyKey, final int citizenId) {
        // Negative ids and blank or null keys are dropped silently and leave the data clean of
        // invalid keys.
        if (citizenId < 0 || colonyKey == null || colonyKey.isBlank()) {
            LOGGER.info("===== PERSISTENCE DATA ADD: Invalid parameters: colonyKey={}, citizenId={}", colonyKey, citizenId);
            return;
        }
        final String key = makeKey(colonyKey, citizenId);
        LOGGER.info("===== PERSISTENCE DATA ADD: Adding mage citizen: key={}", key);
        // Only a new key marks the data dirty, so repeated adds of the same citizen cause no extra
        // save.
        if (entries.add(key)) {
            LOGGER.info("===== PERSISTENCE DATA ADD: Entry was new, calling setDirty(). Total entries now: {}", entries.size());
            m_77762_();
        } else {
            LOGGER.info("===== PERSISTENCE DATA ADD: Entry already existed");
        }
    }

    /**
     * Checks if a citizen is recorded as a mage in a specific colony.
     *
     * @param colonyKey the colony key
     * @param citizenId the citizen ID
     * @return true if the citizen is recorded as a mage
     */
    boolean containsMageCitizen(final String colonyKey, final int citizenId) {
        if (citizenId < 0 || colonyKey == null || colonyKey.isBlank()) {
            return false;
        }
        return entries.contains(makeKey(colonyKey, citizenId));
    }

    /**
     * Returns true if there are any entries in this data.
     */
    boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * Returns all citizen IDs for the given colony that are recorded as mages.
     *
     * @param colonyKey the colony key
     * @return a set of citizen IDs
     */
    Set<Integer> getCitizenIdsForColony(final String colonyKey) {
        // LinkedHashSet keeps the order ids were found, but that order follows HashSet iteration
        // and is not stable between runs.
        final Set<Integer> result = new LinkedHashSet<>();
        if (colonyKey == null || colonyKey.isBlank()) {
            return result;
        }
        // The trailing "|" stops colony "a" from matching entries of colony "ab". A colony key
        // that itself holds "|" can still match another colony's entries, e.g. "a" against
        // "a|b|3", whose rest "b|3" then fails to parse and is skipped.
        final String prefix = colonyKey + "|";
        for (final String entry : entries) {
            if (entry.startsWith(prefix)) {
                final String idPart = entry.substring(prefix.length());
                try {
                    result.add(Integer.parseInt(idPart));
                } catch (NumberFormatException ignored) {
                    // Skip malformed entries
                }
            }
        }
        LOGGER.info("===== PERSISTENCE DATA GET COLONY IDS: colonyKey={}, found {} ids, total entries={}", colonyKey, result.size(), entries.size());
        return result;
    }

    /**
     * Creates the composite key.
     */
    private static String makeKey(final String colonyKey, final int citizenId) {
        // Example: colony "overworld:1" and citizen 7 give "overworld:1|7".
        return colonyKey + "|" + citizenId;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        LOGGER.info("===== PERSISTENCE DATA SAVE: Saving {} entries to NBT", entries.size());
        for (String entry : entries) {
            LOGGER.info("===== PERSISTENCE DATA SAVE:   Saving entry: {}", entry);
        }
        final ListTag list = new ListTag();
        for (final String entry : entries) {
            list.add(StringTag.m_129297_(entry));
        }
        tag.m_128365_(KEY_ENTRIES, list);
        LOGGER.info("===== PERSISTENCE DATA SAVE: Save complete");
        return tag;
    }
}
