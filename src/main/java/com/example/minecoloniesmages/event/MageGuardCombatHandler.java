/*
 * Runs combat for MineColonies citizens whose job looks like a mage. Each server tick it strips
 * potion items, keeps a spellbook in the main hand and requests one when no book holds a valid
 * spell. It also kites around threats and casts Iron's Spells spells through
 * IronsSpellsNativeAdapter, with a local damage attack as a fallback. All state lives in static
 * maps keyed by entity UUID: cooldowns, last casts, threat memory, strafe direction, book requests
 * and claimed summons. Other listeners use the summon maps to keep summons and mages off players,
 * colonists, guards and each other, and cancel potion use by mage guards.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; none of the event logic runs until register() has attached the
 * listeners, and the public methods at the end share the same per-UUID maps as the tick handler.
 */
public final class MageGuardCombatHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Matches lowercase namespace:path tokens such as irons_spellbooks:fireball in a stack's text
     * form; read only by extractSpellIdsFromSerializedStack.
     */
    private static final Pattern RESOURCE_LOCATION_PATTERN = Pattern.compile("[a-z0-9_\\-.]+:[a-z0-9_\\-./]+");
    /**
     * Earliest game tick at which the tick loop or tryCastAtTarget may start another cast for a
     * caster; every write sets it to the cast tick plus MIN_INTERCAST_DELAY_TICKS, and a caster
     * with no entry may cast at once.
     */
    private static final Map<UUID, Long> NEXT_CAST_TICK = new ConcurrentHashMap<>();
    /**
     * Per caster and spell id, the tick at which that spell leaves cooldown; a spell with no entry
     * counts as ready.
     */
    private static final Map<UUID, Map<String, Long>> SPELL_READY_AT_TICK = new ConcurrentHashMap<>();
    /**
     * Per caster and spell id, the tick of its latest cast; drives least-recent rotation in
     * chooseVariedSpellId, the summon rotation and the recency penalty in scoreSpellOption.
     */
    private static final Map<UUID, Map<String, Long>> SPELL_LAST_CAST_AT_TICK = new ConcurrentHashMap<>();
    /**
     * Earliest tick at which requestSpellbookIfNeeded may try another request for a caster.
     */
    private static final Map<UUID, Long> NEXT_BOOK_REQUEST_TICK = new ConcurrentHashMap<>();
    /**
     * Together with LAST_SPELL_CAST_ID, holds the single latest cast per caster, written as a pair
     * by rememberSpellCast; the pair feeds the same-spell lock and lets onEntityJoinLevel tie a
     * fresh summon to the mage that just cast.
     */
    private static final Map<UUID, Long> LAST_SPELL_CAST_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_SPELL_CAST_ID = new ConcurrentHashMap<>();
    /**
     * Last tick a threat was seen for the caster; hasRecentThreat keeps the mage in combat for
     * THREAT_MEMORY_TICKS after it.
     */
    private static final Map<UUID, Long> LAST_THREAT_TICK = new ConcurrentHashMap<>();
    /**
     * With STRAFE_RIGHT, the orbit state of applyMageKitingMovement: the tick at which the
     * circling side flips, and the current side, where true means the right-hand perpendicular.
     */
    private static final Map<UUID, Long> NEXT_STRAFE_SWITCH_TICK = new ConcurrentHashMap<>();
    /**
     * Throttles path requests for MineColonies fast entities to one per
     * KITING_MOVE_INTERVAL_TICKS; other mobs do not read it.
     */
    private static final Map<UUID, Long> NEXT_KITING_MOVE_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> STRAFE_RIGHT = new ConcurrentHashMap<>();
    /**
     * Wall-clock milliseconds, not game ticks, of the last successful main-hand spellbook copy.
     */
    private static final Map<UUID, Long> LAST_HAND_SYNC_MILLIS = new ConcurrentHashMap<>();
    /**
     * A caster stays in this set from a successful request until it holds a usable spellbook or
     * PENDING_REQUEST_TIMEOUT_TICKS pass after the tick kept in PENDING_REQUEST_START_TICK.
     */
    private static final Set<UUID> PENDING_BOOK_REQUESTS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> PENDING_REQUEST_START_TICK = new ConcurrentHashMap<>();
    
    // Summon tracking
    private static final Map<UUID, Map<String, List<UUID>>> ACTIVE_SUMMONS_BY_MAGE = new ConcurrentHashMap<>();
    /**
     * Spawn tick of each claimed summon, used to drop it from the per-spell limit after
     * SUMMON_LIFETIME_TICKS; ACTIVE_SUMMONS_BY_MAGE above maps mage UUID to spell id to the
     * summons that spell produced.
     */
    private static final Map<UUID, Long> SUMMON_SPAWN_TICK = new ConcurrentHashMap<>();
    private static final long SUMMON_LIFETIME_TICKS = 12000; // 10 minutes
    
    /**
     * Fallback damage is BASE_DAMAGE plus 1.2 per tier; computeCooldown starts from BASE_COOLDOWN
     * ticks before type and tier adjustments.
     */
    private static final float BASE_DAMAGE = 4.0F;
    private static final long BASE_COOLDOWN = 56;
    private static final long CAST_REEVALUATION_TICKS = 5;
    /**
     * Every cast attempt pushes the next allowed cast this many ticks ahead, whatever the spell's
     * own cooldown.
     */
    private static final long MIN_INTERCAST_DELAY_TICKS = 20;
    /**
     * Ticks during which the spell cast last may not be chosen again, even when its own cooldown
     * has ended.
     */
    private static final long SAME_SPELL_RECAST_LOCK = 60;
    /**
     * Threat memory window; scoreSpellOption also uses it as the span of its recency penalty.
     */
    private static final long THREAT_MEMORY_TICKS = 160;
    private static final long BOOK_REQUEST_COOLDOWN = 600;  // 30 seconds
    /**
     * A pending request older than this, 6000 ticks or 300 seconds at 20 ticks per second, is
     * dropped so a new one can be made.
     */
    private static final long PENDING_REQUEST_TIMEOUT_TICKS = 6000;
    /**
     * Kiting bands in blocks, compared as squares: closer than RETREAT_RANGE backs off, farther
     * than IDEAL_MAGE_RANGE_MAX closes in, and anything between circles the target, with a wider
     * step inside IDEAL_MAGE_RANGE_MIN.
     */
    private static final double IDEAL_MAGE_RANGE_MIN = 8.0;
    private static final double IDEAL_MAGE_RANGE_MAX = 12.0;
    private static final double RETREAT_RANGE = 5.0;
    private static final long KITING_MOVE_INTERVAL_TICKS = 12;
    /**
     * Exact item key that isMinecoloniesMagicPotion compares against.
     */
    private static final ResourceLocation MINECOLONIES_MAGIC_POTION = ResourceLocation.m_135820_("minecolonies:magicpotion");

    private MageGuardCombatHandler() {
    }

    /**
     * Attaches each handler by method reference; the bus infers the event type from each method's
     * parameter, so each of the six handlers receives only its own event class.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onLivingTick);
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onEntityJoinLevel);
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onProjectileImpact);
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onUseItemStart);
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onEntityDeath);
        MinecraftForge.EVENT_BUS.addListener(MageGuardCombatHandler::onLivingAttack);
    }

    /**
     * Drops a dead entity from summon tracking so the per-spell summon limit frees up at once,
     * rather than only after the lifetime expiry in canCastSummoningSpell; every mage's lists are
     * scanned on every death.
     */
    private static void onEntityDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        UUID deadEntityUUID = event.getEntity().m_20148_();
        SUMMON_SPAWN_TICK.remove(deadEntityUUID);
        ACTIVE_SUMMONS_BY_MAGE.values().forEach(spellMap ->
            spellMap.values().forEach(summonList -> summonList.remove(deadEntityUUID))
        );
    }

    /**
     * Cancels an attack when the attacker is a summon claimed by some mage and the victim is a
     * player, a colonist or MineColonies unit by class name, another claimed summon, or a mob the
     * owning mage's building hostile list rules out. Attacks by entities no mage claimed pass
     * untouched.
     */
    private static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        LivingEntity target = event.getEntity();
        LivingEntity summon = event.getSource().m_7639_() instanceof LivingEntity livingSource ? livingSource : null;
        if (summon == null) {
            return;
        }

        UUID summonUUID = summon.m_20148_();
        
        // Check if it's an allied summon
        UUID mageUUID = null;
        // Finds the owning mage; the break leaves only the inner loop, so the outer null check
        // stops the scan after the first match.
        for (Map.Entry<UUID, Map<String, List<UUID>>> entry : ACTIVE_SUMMONS_BY_MAGE.entrySet()) {
            for (List<UUID> summonList : entry.getValue().values()) {
                if (summonList.contains(summonUUID)) {
                    mageUUID = entry.getKey();
                    break;
                }
            }
            if (mageUUID != null) break;
        }
        if (mageUUID == null) {
            return; // Not an allied summon
        }

        // Class names are matched by substring, so any class whose name contains Citizen, Knight,
        // Merchant or MineColonies is spared, and Guard is spared unless the name also contains
        // Guardian.
        String targetClass = target.getClass().getName();

        if (target instanceof Player) {
            LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking player");
            event.setCanceled(true);
            return;
        }

        // Check if target is a colonist
        if (targetClass.contains("EntityCitizen") || targetClass.contains("Citizen")) {
            LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking colonist");
            event.setCanceled(true);
            return;
        }

        // Check if target is guard
        if ((targetClass.contains("Guard") && !targetClass.contains("Guardian")) || targetClass.contains("Knight") ||
            targetClass.contains("Merchant") || targetClass.contains("MineColonies")) {
            LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking MineColonies unit: {}", targetClass);
            event.setCanceled(true);
            return;
        }

        // Check if target is another allied summon
        UUID targetUUID = target.m_20148_();
        // Summons claimed by any mage are spared here, not only those of this summon's owner.
        for (Map<String, List<UUID>> spellMap : ACTIVE_SUMMONS_BY_MAGE.values()) {
            for (List<UUID> summonList : spellMap.values()) {
                if (summonList.contains(targetUUID)) {
                    LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking allied summon");
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // Check the building hostile list via the owning mage
        if (summon.m_9236_() instanceof ServerLevel serverLevel) {
            // The owner is looked up by UUID in the summon's own level; when that gives no living
            // entity, the hostile-list check is skipped and the attack goes ahead.
            LivingEntity mageEntity = serverLevel.m_8791_(mageUUID) instanceof LivingEntity mageLiving ? mageLiving : null;
            if (mageEntity != null) {
                Boolean inHostilesList = MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mageEntity, targetClass);
                // The adapter answers true, false or null; only a definite false cancels, so an
                // unknown list lets the attack through.
                if (inHostilesList != null && !inHostilesList) {
                    LOGGER.debug("[SUMMON-HOSTILE-CONFIG] Summon blocked from attacking {} (not in building's hostile list)", targetClass);
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    /**
     * Does two jobs as entities enter a server level: it claims likely summons for a mage that
     * just cast a summon spell, and it cancels potion-like thrown projectiles owned by a mage
     * guard.
     */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Detect if freshly spawned entity is a summon from recent spell cast
        LivingEntity entity = event.getEntity() instanceof LivingEntity living ? living : null;
        if (entity != null) {
            // Summons are guessed by class-name substrings (Vex, PolarBear, Horse, Sword, Summon,
            // or a lowercase simple name containing summon); any other entity goes straight to the
            // projectile check.
            String entityClass = entity.getClass().getName();
            // Detect summons by common class patterns or properties
            if (entityClass.contains("Vex") || entityClass.contains("PolarBear") || entityClass.contains("Horse") 
                || entityClass.contains("Sword") || entityClass.contains("Summon") 
                || entity.getClass().getSimpleName().toLowerCase().contains("summon")) {
                // Mark as ally by checking recent mage casts
                for (Map.Entry<UUID, Long> entry : LAST_SPELL_CAST_TICK.entrySet()) {
                    // The entity goes to the first mage, in map iteration order, whose last cast
                    // was under 20 ticks ago and whose last spell id contains summon; with two
                    // such mages the claim follows that order. Example: a cast at tick 1000 claims
                    // spawns up to tick 1019.
                    UUID mageUUID = entry.getKey();
                    Long lastCastTick = entry.getValue();
                    long now = entity.m_9236_().m_46467_();
                    if (now - lastCastTick < 20) { // Within 1 second of cast
                        String lastSpellId = LAST_SPELL_CAST_ID.get(mageUUID);
                        if (lastSpellId != null && lastSpellId.toLowerCase().contains("summon")) {
                            try {
                                if (entity instanceof Mob mob) {
                                    mob.m_21530_();
                                }
                                LOGGER.debug("[SUMMON-AGGRO-FIX] Marked {} as summon of mage {}", entityClass, mageUUID);
                                ACTIVE_SUMMONS_BY_MAGE.computeIfAbsent(mageUUID, k -> new ConcurrentHashMap<>())
                                    .computeIfAbsent(lastSpellId, k -> new ArrayList<>())
                                    .add(entity.m_20148_());
                                SUMMON_SPAWN_TICK.put(entity.m_20148_(), now);
                            } catch (Throwable t) {
                                // Failed to set as ally
                                LOGGER.debug("[SUMMON-AGGRO-FIX] Error marking summon as allied: {}", t.getMessage());
                            }
                            // Returns after the first claim attempt, even one that threw, so the
                            // projectile check below is skipped for this entity.
                            return;
                        }
                    }
                }
            }
        }

        // Suppress mage potion throws
        if (event.getEntity() instanceof ThrowableItemProjectile projectile) {
            // Only potion-like items are considered, and only throws whose owner is a mage guard
            // are cancelled and have m_146870_ called; potions thrown by anyone else pass.
            if (!isPotionLikeCombatItem(projectile.m_7846_())) {
                return;
            }

            if (projectile.m_19749_() instanceof LivingEntity owner && isMinecoloniesMageGuard(owner)) {
                event.setCanceled(true);
                projectile.m_146870_();
            }
        }
    }

    /**
     * Applies the same potion rule when a projectile hits: a potion-like throwable owned by a mage
     * guard has its impact cancelled and m_146870_ called on it.
     */
    private static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile == null || projectile.m_9236_().m_5776_()) {
            return;
        }

        if (projectile instanceof ThrowableItemProjectile throwable) {
            if (!isPotionLikeCombatItem(throwable.m_7846_())) {
                return;
            }

            if (throwable.m_19749_() instanceof LivingEntity owner && isMinecoloniesMageGuard(owner)) {
                event.setCanceled(true);
                projectile.m_146870_();
            }
        }
    }

    /**
     * Stops a mage guard from starting to use a potion-like item by cancelling the start with a
     * zero duration; other items start normally.
     */
    private static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        if (!isMinecoloniesMageGuard(entity)) {
            return;
        }

        if (isPotionLikeCombatItem(event.getItem())) {
            event.setCanceled(true);
            event.setDuration(0);
        }
    }

    /**
     * Per-tick driver for mage guards. Potion cleanup and main-hand sync run before the spellbook
     * check, so a book in the inventory is held first. Without a valid book the tick only manages
     * the request, and the mage neither moves nor casts. After that it refreshes threat memory and
     * kites. It casts only while the threat memory is fresh, no native cast is running, the job is
     * not the native mage job and the global cast gate has passed.
     */
    private static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        Level level = caster.m_9236_();
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel) || !caster.m_6084_()) {
            return;
        }

        if (!isMinecoloniesMageGuard(caster)) {
            return;
        }

        // These run on every tick for every mage guard, with or without a book or a threat.
        suppressPotionLikeUseState(caster);
        scrubMinecoloniesMagicPotion(caster);
        ensureSpellbookInMainHand(caster);
        // Always clear any stale iron's spells isCasting flag.
        IronsSpellsNativeAdapter.clearStuckNpcCastState(caster);
        if (!hasSpellbookWithValidSpell(caster)) {
            requestSpellbookIfNeeded(caster, nowTick(level));
            return;
        }
        // Holding a valid book clears the pending flag, so a later loss of the book can request
        // again once the request cooldown allows.
        PENDING_BOOK_REQUESTS.remove(caster.m_20148_());

        long now = nowTick(level);
        // The mob's own target, else a reflected getTarget, else the last attacker; it refreshes
        // threat memory only if it passes isValidThreatTarget.
        LivingEntity threatTarget = resolveCombatTarget(caster);
        if (isValidThreatTarget(caster, threatTarget)) {
            LAST_THREAT_TICK.put(caster.m_20148_(), now);
        }

        // Keep using threat memory for follow-up movement/casts; don't hard-stop at first movement alert.
        LivingEntity nearbyHostile = findClosestEnemy(caster, 20.0);
        if (nearbyHostile != null) {
            LAST_THREAT_TICK.put(caster.m_20148_(), now);
        }

        // Kiting target, in order: the hostile within 20 blocks, then one within 28 while memory
        // is fresh, then the combat or mob target. Example: an enemy at 25 blocks is kited only if
        // a threat was seen in the last 160 ticks.
        LivingEntity kitingTarget = nearbyHostile;
        if (kitingTarget == null && hasRecentThreat(caster, now)) {
            kitingTarget = findClosestEnemy(caster, 28.0);
        }
        if (kitingTarget == null) {
            kitingTarget = resolveKitingTarget(caster);
        }
        if (kitingTarget != null && isValidThreatTarget(caster, kitingTarget)) {
            applyMageKitingMovement(caster, kitingTarget, now);
        }

        // Casting needs fresh threat memory; with no threat in the last THREAT_MEMORY_TICKS ticks
        // the mage only moves.
        if (!hasRecentThreat(caster, now)) {
            return;
        }

        // If iron's spells is mid-cast (cast time > 0), let it tick; skip new casts.
        if (IronsSpellsNativeAdapter.tickActiveCast(serverLevel, caster)) {
            return;
        }

        // Mages with the native mage job cast through their job AI instead.
        if (usesNativeMageJob(caster)) {
            return;
        }

        // Global gate across all spells: no new cast starts before NEXT_CAST_TICK.
        long nextCast = NEXT_CAST_TICK.getOrDefault(caster.m_20148_(), 0L);
        if (now < nextCast) {
            return;
        }

        // Try smart spell selection first (iron's spells integration)
        SpellCastDecision decision = findSmartSpellAndTarget(caster);
        // When smart selection yields a live target, this branch ends the tick whether or not it
        // casts; a spell on cooldown or under the same-spell lock waits for a later tick instead
        // of falling through to the loadout path.
        if (decision != null && decision.target() != null && decision.target().m_6084_()) {
            if (!isSpellOnCooldown(caster, decision.spellId(), now) && !isRecastLocked(caster, decision.spellId(), now)) {
                // Aim turns to the target before the summon check, so a mage at its summon limit
                // still faces the target this tick.
                lockCasterAimForCast(caster, decision.target());
                
                // Check summon limit before casting summon-type spells
                if (decision.metadata().getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING) {
                    if (!canCastSummoningSpell(caster, decision.spellId())) {
                        LOGGER.debug("[SUMMON-LIMIT-FIX] Mage {} hit summon limit for spell {}", 
                            caster.m_7755_().getString(), decision.spellId());
                        return; // Skip this cast, try again next tick
                    }
                }
                
                // Recorded before the cast, so a summon that an instant spell spawns during the
                // native call is claimed by this cast.
                rememberSpellCast(caster, decision.spellId(), now);
                // Try to cast via iron's spells native API first
                boolean nativeCastSmart = IronsSpellsNativeAdapter.tryCastSpellNatively(serverLevel, caster, decision.spellId(), decision.spellTier(), true);
                
                // When the native cast fails, non-offensive spells do nothing and offensive ones
                // deal the local attack; either way the cooldown and intercast delay below are
                // set, so a failed attempt still costs a cooldown.
                if (!nativeCastSmart) {
                    // Fallback: built-in magic attack, but only for offensive spells
                    if (decision.metadata().isOffensive()) {
                        performMagicAttack(serverLevel, caster, decision.target(), decision.spellId(), decision.spellTier());
                    }
                }
                
                LOGGER.debug("Mage {} cast {} ({}) at {}", caster.m_7755_().getString(), decision.metadata().getDisplayName(), decision.metadata().getType(), decision.target().m_7755_().getString());
                // Example when the adapter reports no cooldown: a tier 2 DAMAGE_OFFENSIVE spell
                // gets 56 + 16 - 6 = 66 ticks.
                long cooldownSmart = resolveCooldownForSpell(caster, decision.spellId(), decision.spellTier(), decision.metadata().getType());
                markSpellOnCooldown(caster, decision.spellId(), now + cooldownSmart);
                NEXT_CAST_TICK.put(caster.m_20148_(), now + MIN_INTERCAST_DELAY_TICKS);
            }
            return;
        }

        // Fallback to original magic attack system
        LivingEntity target = resolveCombatTarget(caster);
        if (!isValidThreatTarget(caster, target)) {
            return;
        }

        SpellLoadout loadout = findSpellLoadout(caster, now);
        if (loadout == null) {
            return;
        }

        if (isSpellOnCooldown(caster, loadout.spellId(), now) || isRecastLocked(caster, loadout.spellId(), now)) {
            return;
        }

        lockCasterAimForCast(caster, target);
        
        // Check summon limit in fallback path
        if (isSummoningSpell(loadout.spellId())) {
            // This path has no metadata, so summon spells are recognised by id substrings in
            // isSummoningSpell.
            if (!canCastSummoningSpell(caster, loadout.spellId())) {
                LOGGER.debug("[SUMMON-LIMIT-FIX] Mage {} hit summon limit for spell {}", 
                    caster.m_7755_().getString(), loadout.spellId());
                return; // Skip this cast, try again next tick
            }
        }
        
        rememberSpellCast(caster, loadout.spellId(), now);
        // Try native API first
        boolean nativeCastFallback = IronsSpellsNativeAdapter.tryCastSpellNatively(serverLevel, caster, loadout.spellId(), loadout.spellTier(), true);
        // Unlike the smart path, a failed native cast here falls back to the local attack for any
        // spell, summon or not.
        if (!nativeCastFallback) {
            performMagicAttack(serverLevel, caster, target, loadout.spellId(), loadout.spellTier());
        }
        // The loadout carries no type, so when the adapter gives no exact value the cooldown is
        // computed as for DAMAGE_OFFENSIVE.
        long cooldownFallback = resolveCooldownForSpell(
                caster,
            loadout.spellId(),
            loadout.spellTier(),
            IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE
        );
        markSpellOnCooldown(caster, loadout.spellId(), now + cooldownFallback);
        NEXT_CAST_TICK.put(caster.m_20148_(), now + MIN_INTERCAST_DELAY_TICKS);
    }

    /**
     * Prefers the adapter's exact cooldown for this spell, tier and caster; a result of zero or
     * less falls back to the estimate from computeCooldown.
     */
    private static long resolveCooldownForSpell(LivingEntity caster, String spellId, int spellTier, IronsSpellsNativeAdapter.SpellMetadata.SpellType type) {
        long exactCooldown = IronsSpellsNativeAdapter.resolveSpellCooldownTicks(spellId, spellTier, caster);
        if (exactCooldown > 0) {
            return exactCooldown;
        }
        return computeCooldown(spellTier, type);
    }

    /**
     * A blank id is never on cooldown; otherwise the spell is blocked until the current tick
     * reaches its stored ready tick. Example: a ready tick of 1066 blocks at 1065 and frees at
     * 1066.
     */
    private static boolean isSpellOnCooldown(LivingEntity caster, String spellId, long now) {
        if (spellId == null || spellId.isBlank()) {
            return false;
        }
        Map<String, Long> bySpell = SPELL_READY_AT_TICK.get(caster.m_20148_());
        if (bySpell == null) {
            return false;
        }
        Long readyAt = bySpell.get(spellId);
        return readyAt != null && now < readyAt;
    }

    /**
     * Overwrites any earlier ready tick for the spell; blank ids are skipped so they never enter
     * the map.
     */
    private static void markSpellOnCooldown(LivingEntity caster, String spellId, long readyAtTick) {
        if (spellId == null || spellId.isBlank()) {
            return;
        }
        SPELL_READY_AT_TICK
                .computeIfAbsent(caster.m_20148_(), ignored -> new ConcurrentHashMap<>())
                .put(spellId, readyAtTick);
    }

    /**
     * Blocks only the spell cast last, and only for SAME_SPELL_RECAST_LOCK ticks after that cast.
     * Example: cast at 1000, the same id is locked through 1059 and free at 1060, while any other
     * id passes at once.
     */
    private static boolean isRecastLocked(LivingEntity caster, String spellId, long now) {
        if (spellId == null || spellId.isBlank()) {
            return false;
        }
        UUID id = caster.m_20148_();
        String lastSpell = LAST_SPELL_CAST_ID.get(id);
        if (!spellId.equals(lastSpell)) {
            return false;
        }

        long lastTick = LAST_SPELL_CAST_TICK.getOrDefault(id, Long.MIN_VALUE);
        return now - lastTick < SAME_SPELL_RECAST_LOCK;
    }

    /**
     * Runs before the native call. The id and tick pair feeds the recast lock and summon claiming,
     * and the per-spell map feeds rotation; a blank id updates the pair but not the per-spell map.
     */
    private static void rememberSpellCast(LivingEntity caster, String spellId, long now) {
        UUID id = caster.m_20148_();
        LAST_SPELL_CAST_ID.put(id, spellId);
        LAST_SPELL_CAST_TICK.put(id, now);
        if (spellId != null && !spellId.isBlank()) {
            SPELL_LAST_CAST_AT_TICK.computeIfAbsent(id, ignored -> new ConcurrentHashMap<>()).put(spellId, now);
        }
    }

    /**
     * Each tier shortens the cooldown by 3 ticks; damage and crowd-control spells start 16 above
     * BASE_COOLDOWN, healing and buffs 10 below, and others at base, with a floor of 28. Examples:
     * tier 3 damage gives 56 + 16 - 9 = 63; tier 10 healing gives 46 - 30 = 16, raised to 28; a
     * negative tier gives no reduction.
     */
    private static long computeCooldown(int spellTier, IronsSpellsNativeAdapter.SpellMetadata.SpellType type) {
        long tierReduction = Math.max(0L, spellTier * 3L);
        long base = BASE_COOLDOWN;
        if (type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE || type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.CROWD_CONTROL) {
            base += 16L;
        } else if (type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING || type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.BUFF_ENHANCEMENT) {
            base -= 10L;
        }
        return Math.max(28L, base - tierReduction);
    }

    private static long nowTick(Level level) {
        return level.m_46467_();
    }

    /**
     * Decides by reflection whether an entity is a MineColonies citizen with a mage-like job. The
     * class name must contain both minecolonies and EntityCitizen. The job's class name, its name
     * getters, its registry entry's name and then the entry's translation keys are searched for
     * mage. Any absent method reads as null, so a citizen without data or job does not count.
     */
    private static boolean isMinecoloniesMageGuard(LivingEntity entity) {
        String className = entity.getClass().getName();
        if (!className.contains("minecolonies") || !className.contains("EntityCitizen")) {
            return false;
        }

        Object citizenData = invokeNoArg(entity, "getCitizenData");
        if (citizenData == null) {
            return false;
        }

        Object job = invokeNoArg(citizenData, "getJob");
        if (job == null) {
            return false;
        }

        String jobClassName = job.getClass().getName().toLowerCase();
        if (jobClassName.contains("jobmage") || jobClassName.contains("mage")) {
            return true;
        }

        if (containsMageHint(invokeNoArg(job, "getTranslationKey"), invokeNoArg(job, "getName"), invokeNoArg(job, "getJobName"))) {
            return true;
        }

        // Two getter names are tried for the registry entry; if neither answers, the search ends
        // as not a mage.
        Object jobEntry = invokeNoArg(job, "getJobRegistryEntry");
        if (jobEntry == null) {
            jobEntry = invokeNoArg(job, "getJobEntry");
        }
        if (jobEntry == null) {
            return false;
        }

        Object registryName = invokeNoArg(jobEntry, "getRegistryName");
        String id = registryName == null ? "" : registryName.toString().toLowerCase();
        if (id.contains("mage")) {
            return true;
        }

        return containsMageHint(invokeNoArg(jobEntry, "getTranslationKey"), invokeNoArg(jobEntry, "getJobTranslationKey"), invokeNoArg(jobEntry, "getButtonTranslationKey"));
    }

    /**
     * True when any non-null value's lowercase string form contains mage; nulls from absent
     * methods are skipped.
     */
    private static boolean containsMageHint(Object... values) {
        for (Object value : values) {
            if (value == null) {
                continue;
            }
            String normalized = String.valueOf(value).toLowerCase();
            if (normalized.contains("mage")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first of the combat target and the mob's m_5448_ target that passes
     * isValidThreatTarget, or null when neither does.
     */
    private static LivingEntity resolveKitingTarget(LivingEntity caster) {
        LivingEntity combatTarget = resolveCombatTarget(caster);
        if (isValidThreatTarget(caster, combatTarget)) {
            return combatTarget;
        }

        if (caster instanceof Mob mob) {
            LivingEntity mobTarget = mob.m_5448_();
            if (isValidThreatTarget(caster, mobTarget)) {
                return mobTarget;
            }
        }
        return null;
    }

    /**
     * Returns the first non-null of the mob's m_5448_ target, a public getTarget found by
     * reflection, or a public getLastHurtByMob; nothing is validated here, so callers filter the
     * result.
     */
    private static LivingEntity resolveCombatTarget(LivingEntity caster) {
        if (caster instanceof Mob mob && mob.m_5448_() != null) {
            return mob.m_5448_();
        }

        Object target = invokeNoArg(caster, "getTarget");
        if (target instanceof LivingEntity livingTarget) {
            return livingTarget;
        }

        target = invokeNoArg(caster, "getLastHurtByMob");
        if (target instanceof LivingEntity lastHurtAttacker) {
            return lastHurtAttacker;
        }

        return null;
    }

    /**
     * Builds a loadout from carried items. Spellbooks are tried before any other magic item, and
     * within that group the first stack with at least one spell off cooldown wins. Its spell comes
     * from chooseVariedSpellId, which avoids the last cast and then prefers the least recently
     * cast. The tier is the highest seen for that id, with a floor of 1.
     */
    private static SpellLoadout findSpellLoadout(LivingEntity caster, long now) {
        List<ItemStack> stacks = collectCandidateMagicItems(caster);
        if (stacks.isEmpty()) {
            return null;
        }

        List<ItemStack> prioritized = new ArrayList<>();
        List<ItemStack> secondary = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (isSpellbookItem(stack)) {
                prioritized.add(stack);
            } else {
                secondary.add(stack);
            }
        }
        // Other carriers are used only when the caster holds no spellbook at all, not even an
        // empty one.
        if (!prioritized.isEmpty()) {
            stacks = prioritized;
        } else {
            stacks = secondary;
        }

        for (ItemStack stack : stacks) {
            List<SpellItemEntry> spellEntries = extractSpellEntriesFromItem(stack);
            if (spellEntries.isEmpty()) {
                continue;
            }

            Map<String, Integer> tierBySpell = new HashMap<>();
            List<String> spellIds = new ArrayList<>(spellEntries.size());
            for (SpellItemEntry entry : spellEntries) {
                spellIds.add(entry.spellId());
                // When an id appears more than once on a stack, its highest tier is kept. Example:
                // tiers 2 and 4 give 4.
                tierBySpell.merge(entry.spellId(), entry.spellTier(), Math::max);
            }

            List<String> readySpellIds = spellIds.stream()
                    .filter(candidateId -> !isSpellOnCooldown(caster, candidateId, now))
                    .toList();
            if (readySpellIds.isEmpty()) {
                continue;
            }

            String spellId = chooseVariedSpellId(caster, readySpellIds, now, true);
            int spellTier = Math.max(1, tierBySpell.getOrDefault(spellId, IronsSpellsNativeAdapter.resolveSpellTier(spellId)));
            return new SpellLoadout(spellId, spellTier);
        }

        return null;
    }

    /**
     * Gathers Iron's Spells carrier items from both hands, any Container exposed through a public
     * getInventory, and the MineColonies citizen inventory read through getSlots and
     * getStackInSlot. The same stack can appear twice when a held item is also in an inventory;
     * chooseBestSpellOption later merges repeated spell ids.
     */
    private static List<ItemStack> collectCandidateMagicItems(LivingEntity caster) {
        List<ItemStack> candidates = new ArrayList<>();

        ItemStack mainHand = caster.m_21120_(InteractionHand.MAIN_HAND);
        if (isMagicCarrierItem(mainHand)) {
            candidates.add(mainHand);
        }

        ItemStack offHand = caster.m_21120_(InteractionHand.OFF_HAND);
        if (isMagicCarrierItem(offHand)) {
            candidates.add(offHand);
        }

        // Check a generic container inventory, if the entity exposes one
        Object inv = invokeNoArg(caster, "getInventory");
        if (inv instanceof Container container) {
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                if (isMagicCarrierItem(stack)) {
                    candidates.add(stack);
                }
            }
        }

        // Check colonist inventory (MineColonies)
        Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
        if (citizenInv == null) {
            return candidates;
        }

        Integer slots = invokeIntNoArg(citizenInv, "getSlots");
        if (slots == null || slots <= 0) {
            return candidates;
        }

        for (int i = 0; i < slots; i++) {
            // getStackInSlot is looked up with an exact int parameter on each slot; a slot whose
            // call fails reads as null and is skipped.
            Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
            if (stackObj instanceof ItemStack stack && isMagicCarrierItem(stack)) {
                candidates.add(stack);
            }
        }

        return candidates;
    }

    /**
     * True once any carried spellbook holds at least one recognised spell; books without valid
     * spells and carriers that are not books do not count.
     */
    private static boolean hasSpellbookWithValidSpell(LivingEntity caster) {
        for (ItemStack stack : collectCandidateMagicItems(caster)) {
            if (!isSpellbookItem(stack)) {
                continue;
            }
            if (!extractSpellIdsFromItem(stack).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a spellbook with spells in the main hand. It returns if one is already there;
     * otherwise it takes the first citizen-inventory spellbook holding a spell, or failing that
     * the first spellbook of any kind. It asks the inventory to hold that slot, then also writes
     * the slot's stack into the main hand directly. The 5 ms gate counts only successful writes.
     */
    private static void ensureSpellbookInMainHand(LivingEntity caster) {
        UUID uuid = caster.m_20148_();
        long now = System.currentTimeMillis() % Integer.MAX_VALUE;
        long lastSync = LAST_HAND_SYNC_MILLIS.getOrDefault(uuid, 0L);
        if (now - lastSync < 5) {
            return;
        }

        ItemStack mainHand = caster.m_21120_(InteractionHand.MAIN_HAND);
        if (isSpellbookItem(mainHand) && !extractSpellIdsFromItem(mainHand).isEmpty()) {
            return;
        }

        Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
        if (citizenInv == null) {
            return;
        }

        Integer slots = invokeIntNoArg(citizenInv, "getSlots");
        if (slots == null || slots <= 0) {
            return;
        }

        int bestSlot = -1;
        int fallbackSlot = -1;
        for (int i = 0; i < slots; i++) {
            Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
            if (!(stackObj instanceof ItemStack stack) || stack.m_41619_() || !isSpellbookItem(stack)) {
                continue;
            }

            if (fallbackSlot < 0) {
                fallbackSlot = i;
            }
            if (!extractSpellIdsFromItem(stack).isEmpty()) {
                bestSlot = i;
                break;
            }
        }

        int slotToEquip = bestSlot >= 0 ? bestSlot : fallbackSlot;
        if (slotToEquip < 0) {
            return;
        }

        try {
            // getMethod finds only public methods; if setHeldItem is absent or throws, the direct
            // write below still equips the book.
            Method setHeldItem = citizenInv.getClass().getMethod("setHeldItem", InteractionHand.class, int.class);
            setHeldItem.setAccessible(true);
            setHeldItem.invoke(citizenInv, InteractionHand.MAIN_HAND, slotToEquip);
        } catch (Throwable ignored) {
            // setHeldItem invocation failed, fall through to direct item set
        }

        Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, slotToEquip);
        if (stackObj instanceof ItemStack stack && !stack.m_41619_()) {
            caster.m_21008_(InteractionHand.MAIN_HAND, stack.m_41777_());
            LAST_HAND_SYNC_MILLIS.put(uuid, now);
        }
    }

    /**
     * An item qualifies only if its registry key contains irons_spellbooks and also one of the
     * carrier words such as book, scroll, staff or wand. Example: a key ending in spell_book
     * passes, while a key without irons_spellbooks anywhere fails.
     */
    private static boolean isMagicCarrierItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (key == null) {
            return false;
        }

        String id = key.toString().toLowerCase();
        if (!id.contains("irons_spellbooks")) {
            return false;
        }

        return id.contains("spellbook")
                || id.contains("spell_book")
                || id.contains("journal")
                || id.contains("book")
                || id.contains("scroll")
                || id.contains("staff")
                || id.contains("wand");
    }

    private static boolean isSpellbookItem(ItemStack stack) {
        return ModEquipmentTypesMages.isSpellbookStack(stack);
    }

    /**
     * The container API is tried first; only when it yields nothing is the stack's text form
     * scanned.
     */
    private static List<String> extractSpellIdsFromItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return List.of();
        }
        List<String> fromContainer = extractSpellIdsFromContainerApi(stack);
        if (!fromContainer.isEmpty()) {
            return fromContainer;
        }
        return extractSpellIdsFromSerializedStack(stack);
    }

    private static List<String> extractSpellIdsFromContainerApi(ItemStack stack) {
        List<SpellItemEntry> entries = extractSpellEntriesFromItem(stack);
        if (entries.isEmpty()) {
            return List.of();
        }
        List<String> ids = new ArrayList<>(entries.size());
        for (SpellItemEntry entry : entries) {
            ids.add(entry.spellId());
        }
        return ids;
    }

    /**
     * Reads spells through ISpellContainer.get, called reflectively as a static method, and merges
     * active and all-spell slots by id, keeping the highest tier. If the lookup throws, the
     * container is null or no slot resolves, it falls back to scanning the serialized stack with
     * default tiers. Result order follows HashMap iteration, not slot order.
     */
    private static List<SpellItemEntry> extractSpellEntriesFromItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return List.of();
        }
        try {
            Class<?> containerInterface = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            Method getMethod = containerInterface.getMethod("get", ItemStack.class);
            Object container = getMethod.invoke(null, stack);
            if (container == null) {
                return fallbackSpellEntriesFromItem(stack);
            }

            Map<String, Integer> tiers = new HashMap<>();
            for (Object slot : collectSpellSlotsFromContainer(container)) {
                SpellItemEntry entry = resolveSpellEntryFromSlot(slot);
                if (entry != null) {
                    tiers.merge(entry.spellId(), entry.spellTier(), Math::max);
                }
            }

            if (tiers.isEmpty()) {
                return fallbackSpellEntriesFromItem(stack);
            }

            List<SpellItemEntry> entries = new ArrayList<>(tiers.size());
            for (Map.Entry<String, Integer> entry : tiers.entrySet()) {
                entries.add(new SpellItemEntry(entry.getKey(), entry.getValue()));
            }
            return entries;
        } catch (Throwable ignored) {
            // Fallback if iron's spells API is unavailable or schema changed.
            return fallbackSpellEntriesFromItem(stack);
        }
    }

    /**
     * Turns text-scanned ids into entries, taking each tier from the adapter with a floor of 1,
     * since the text scan yields no levels.
     */
    private static List<SpellItemEntry> fallbackSpellEntriesFromItem(ItemStack stack) {
        List<String> ids = extractSpellIdsFromSerializedStack(stack);
        if (ids.isEmpty()) {
            return List.of();
        }
        List<SpellItemEntry> entries = new ArrayList<>(ids.size());
        for (String id : ids) {
            entries.add(new SpellItemEntry(id, Math.max(1, IronsSpellsNativeAdapter.resolveSpellTier(id))));
        }
        return entries;
    }

    /**
     * Both getActiveSpells and getAllSpells are read, so a spell can appear twice; the caller
     * merges entries by id.
     */
    private static List<Object> collectSpellSlotsFromContainer(Object container) {
        List<Object> slots = new ArrayList<>();
        if (container == null) {
            return slots;
        }

        appendSpellSlots(slots, invokeNoArg(container, "getActiveSpells"));
        appendSpellSlots(slots, invokeNoArg(container, "getAllSpells"));

        return slots;
    }

    /**
     * Accepts an Iterable or an object array, drops nulls inside it, and ignores any other type.
     */
    private static void appendSpellSlots(List<Object> slots, Object rawSlots) {
        if (rawSlots == null) {
            return;
        }
        if (rawSlots instanceof Iterable<?> iterable) {
            for (Object slot : iterable) {
                if (slot != null) {
                    slots.add(slot);
                }
            }
            return;
        }
        if (rawSlots.getClass().isArray()) {
            for (Object slot : (Object[]) rawSlots) {
                if (slot != null) {
                    slots.add(slot);
                }
            }
        }
    }

    /**
     * Pulls an id and tier from one slot by reflection: spellData, then getSpellData, then
     * getSpell on that data or on the slot itself. The id must be a String in the irons_spellbooks
     * namespace that the adapter accepts. The tier is the first positive value of four getter
     * names on the data, then on the slot, then the adapter's default, never below 1.
     */
    private static SpellItemEntry resolveSpellEntryFromSlot(Object slot) {
        if (slot == null) {
            return null;
        }

        Object spellData = invokeNoArg(slot, "spellData");
        if (spellData == null) {
            spellData = invokeNoArg(slot, "getSpellData");
        }

        Object spell = spellData == null ? null : invokeNoArg(spellData, "getSpell");
        if (spell == null) {
            spell = invokeNoArg(slot, "getSpell");
        }
        if (spell == null) {
            return null;
        }

        Object spellId = invokeNoArg(spell, "getSpellId");
        if (!(spellId instanceof String id) || !id.startsWith("irons_spellbooks:") || !IronsSpellsNativeAdapter.isSpellIdValid(id)) {
            return null;
        }

        int tier = readPositiveInt(spellData != null ? spellData : slot,
                "getLevel",
                "getSpellLevel",
                "getTier",
                "getSpellTier");
        if (tier <= 0) {
            tier = readPositiveInt(slot,
                    "getLevel",
                    "getSpellLevel",
                    "getTier",
                    "getSpellTier");
        }
        if (tier <= 0) {
            tier = IronsSpellsNativeAdapter.resolveSpellTier(id);
        }

        return new SpellItemEntry(id, Math.max(1, tier));
    }

    /**
     * A stack whose text holds no valid id yields an empty list, which callers read as no spells.
     */
    private static List<String> extractSpellIdsFromSerializedStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return List.of();
        }

        // Scans the stack's text form and its tag, which holds the spell ids, for namespace:path
        // tokens. A LinkedHashSet keeps first-seen order and drops repeats.
        String serialized = (stack + " " + stack.m_41783_()).toLowerCase();
        Matcher matcher = RESOURCE_LOCATION_PATTERN.matcher(serialized);

        Set<String> validSpellIds = new LinkedHashSet<>();
        while (matcher.find()) {
            String candidate = matcher.group();
            if (candidate.startsWith("irons_spellbooks:") && IronsSpellsNativeAdapter.isSpellIdValid(candidate)) {
                validSpellIds.add(candidate);
            }
        }
        if (validSpellIds.isEmpty()) {
            return List.of();
        }

        return new ArrayList<>(validSpellIds);
    }

    /**
     * Local attack used when a native cast fails. It deals BASE_DAMAGE plus 1.2 per tier through
     * the damage source from m_269425_. An element is then picked by id substring in the order
     * fire, ice, lightning, and each adds its own effect, particles and sound. Example: tier 3
     * deals 7.6, and a lightning id adds a second hit of 1.0 + 1.8 = 2.8.
     */
    private static void performMagicAttack(ServerLevel level, LivingEntity caster, LivingEntity target, String spellId, int spellTier) {
        float damage = BASE_DAMAGE + spellTier * 1.2F;
        target.m_6469_(target.m_269291_().m_269425_(), damage);

        String id = spellId == null ? "" : spellId;
        if (id.contains("fire") || id.contains("flame")) {
            // The argument grows with tier but caps at 6: tier 1 gives 3, tier 3 gives 5, and tier
            // 4 and up give 6.
            target.m_20254_(Math.min(6, 2 + spellTier));
            level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 8 + spellTier * 3, 0.25, 0.35, 0.25, 0.02);
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 0.8F, 1.0F + spellTier * 0.04F);
            return;
        }

        if (id.contains("ice") || id.contains("frost") || id.contains("cold")) {
            // Adds 30 plus 8 per tier to the current m_146888_ value, capped at 140. Example: from
            // 0 at tier 2 it becomes 46.
            target.m_146917_(Math.min(140, target.m_146888_() + 30 + spellTier * 8));
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10 + spellTier * 2, 0.3, 0.4, 0.3, 0.02);
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.45F, 1.35F);
            return;
        }

        if (id.contains("lightning") || id.contains("thunder") || id.contains("elect")) {
            target.m_6469_(target.m_269291_().m_269425_(), 1.0F + spellTier * 0.6F);
            level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10 + spellTier * 3, 0.25, 0.45, 0.25, 0.03);
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.35F, 1.6F);
            return;
        }

        // Ids that match no element get only generic particles and sound after the base damage.
        level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10 + spellTier * 2, 0.3, 0.5, 0.3, 0.05);
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11862_, SoundSource.HOSTILE, 0.7F, 0.95F + spellTier * 0.03F);
    }

    /**
     * Finds a public method by exact parameter type through getMethod; any failure, including an
     * exception thrown by the method itself, returns null, so null cannot tell an absent method
     * from one that returned null.
     */
    private static Object invokeOneArg(Object target, String methodName, Class<?> argType, Object arg) {
        try {
            Method method = target.getClass().getMethod(methodName, argType);
            method.setAccessible(true);
            return method.invoke(target, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same contract as invokeOneArg for methods without arguments; most reflective probes here go
     * through these helpers, so absent MineColonies or Iron's Spells methods simply read as null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Converts any Number result with intValue, so a long is truncated; non-numeric or null
     * results give null.
     */
    private static Integer invokeIntNoArg(Object target, String methodName) {
        Object result = invokeNoArg(target, methodName);
        if (result instanceof Number number) {
            return number.intValue();
        }
        return null;
    }

    /**
     * Three independent best-effort steps, each in its own try so a failure does not skip the
     * rest: the m_6117_ and m_5810_ pair, a public clearActiveItem, and a public
     * setDrinkingPotion(false).
     */
    private static void suppressPotionLikeUseState(LivingEntity caster) {
        try {
            if (caster.m_6117_()) {
                caster.m_5810_();
            }
        } catch (Throwable ignored) {
            // Best effort
        }

        try {
            Method clearUsingItem = caster.getClass().getMethod("clearActiveItem");
            clearUsingItem.setAccessible(true);
            clearUsingItem.invoke(caster);
        } catch (Throwable ignored) {
            // Method not available on this entity
        }

        try {
            Method setDrinkingPotion = caster.getClass().getMethod("setDrinkingPotion", boolean.class);
            setDrinkingPotion.setAccessible(true);
            setDrinkingPotion.invoke(caster, false);
        } catch (Throwable ignored) {
            // Method not available on this entity
        }
    }

    /**
     * On each tick, overwrites every potion-like stack in both hands, in any public getInventory
     * Container and in the citizen inventory with ItemStack.f_41583_; the items are replaced in
     * place, not moved elsewhere.
     */
    private static void scrubMinecoloniesMagicPotion(LivingEntity caster) {
        if (isPotionLikeCombatItem(caster.m_21120_(InteractionHand.MAIN_HAND))) {
            caster.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        if (isPotionLikeCombatItem(caster.m_21120_(InteractionHand.OFF_HAND))) {
            caster.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }

        Object inv = invokeNoArg(caster, "getInventory");
        if (inv instanceof Container container) {
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                if (isPotionLikeCombatItem(stack)) {
                    container.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }

        Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
        if (citizenInv == null) {
            return;
        }

        Integer slots = invokeIntNoArg(citizenInv, "getSlots");
        if (slots == null || slots <= 0) {
            return;
        }

        for (int i = 0; i < slots; i++) {
            Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
            if (!(stackObj instanceof ItemStack stack) || !isPotionLikeCombatItem(stack)) {
                continue;
            }

            // Citizen slots are written by reflection; if setStackInSlot is absent the slot keeps
            // its item and is tried again next tick.
            invokeSetStackInSlot(citizenInv, i, ItemStack.f_41583_);
        }
    }

    /**
     * Potion-like means the MineColonies magic potion, or any item whose registry path, in any
     * namespace, contains potion, splash or lingering. Example: a path of splash_potion matches,
     * and a path ending in bottle does not.
     */
    private static boolean isPotionLikeCombatItem(ItemStack stack) {
        if (isMinecoloniesMagicPotion(stack)) {
            return true;
        }
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (key == null) {
            return false;
        }

        String path = key.m_135815_().toLowerCase();
        return path.contains("potion") || path.contains("splash") || path.contains("lingering");
    }

    /**
     * Exact key equality, unlike the substring test in isPotionLikeCombatItem.
     */
    private static boolean isMinecoloniesMagicPotion(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (key == null || MINECOLONIES_MAGIC_POTION == null) {
            return false;
        }

        return MINECOLONIES_MAGIC_POTION.equals(key);
    }

    private static void invokeSetStackInSlot(Object inventory, int slot, ItemStack stack) {
        try {
            Method setStackInSlot = inventory.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            setStackInSlot.setAccessible(true);
            setStackInSlot.invoke(inventory, slot, stack);
        } catch (Throwable ignored) {
            // Best effort; the slot stays as it was
        }
    }

    /**
     * Manages one spellbook request at a time per mage. It clears the record once a usable book is
     * held and waits while a request is pending until it is older than
     * PENDING_REQUEST_TIMEOUT_TICKS. It also respects NEXT_BOOK_REQUEST_TICK and waits out
     * BOOK_REQUEST_COOLDOWN when the helper lists no spellbook stacks. A successful request is
     * marked pending with its start tick.
     */
    private static void requestSpellbookIfNeeded(LivingEntity caster, long now) {
        UUID uuid = caster.m_20148_();
        
        // Check if mage already has a valid spellbook before making request
        if (MageSpellbookRequestHelper.hasUsableSpellbook(caster)) {
            PENDING_BOOK_REQUESTS.remove(uuid);
            PENDING_REQUEST_START_TICK.remove(uuid);
            LOGGER.debug("[REQUEST-SPAM-FIX] Mage {} received spellbook, request complete", uuid.toString().substring(0, 8));
            return;
        }
        
        // While a request is pending with a stored start tick, nothing happens until the timeout
        // passes; then the record is cleared, and a new request may follow in this same call if
        // the next-request tick allows it.
        if (PENDING_BOOK_REQUESTS.contains(uuid)) {
            Long startTick = PENDING_REQUEST_START_TICK.get(uuid);
            if (startTick == null) {
                return;
            }
            // Example: a request started at tick 1000 is kept through 7000 and cleared at 7001,
            // logged with an age of 300 seconds.
            if (now - startTick <= PENDING_REQUEST_TIMEOUT_TICKS) {
                return;
            }
            LOGGER.info("[REQUEST-SPAM-FIX] Clearing old book request for mage {} (age: {}s)", 
                uuid.toString().substring(0, 8), (now - startTick) / 20);
            PENDING_BOOK_REQUESTS.remove(uuid);
            PENDING_REQUEST_START_TICK.remove(uuid);
        }

        long next = NEXT_BOOK_REQUEST_TICK.getOrDefault(uuid, 0L);
        if (now < next) {
            return;
        }

        // Don't queue requests if no spellbooks are available in the registry
        if (MageSpellbookRequestHelper.getDisplaySpellbookStacks().isEmpty()) {
            // Set cooldown and give up for now
            NEXT_BOOK_REQUEST_TICK.put(uuid, now + BOOK_REQUEST_COOLDOWN);
            return;
        }

        // Try to make a request with proper error handling
        try {
            // The helper reports whether a request was made; only a true result marks the mage as
            // pending.
            boolean requested = MageSpellbookRequestHelper.requestSpellbookIfNeeded(caster);
            if (requested) {
                PENDING_BOOK_REQUESTS.add(uuid);
                PENDING_REQUEST_START_TICK.put(uuid, now);
                LOGGER.debug("[REQUEST-SPAM-FIX] Mage {} requested spellbook", uuid.toString().substring(0, 8));
                // Set successful cooldown
                NEXT_BOOK_REQUEST_TICK.put(uuid, now + BOOK_REQUEST_COOLDOWN);
            } else {
                // Request failed
                LOGGER.debug("[REQUEST-SPAM-FIX] Failed to invoke MineColonies spellbook request");
                NEXT_BOOK_REQUEST_TICK.put(uuid, now + 400);  // 20 seconds
            }
        } catch (Throwable t) {
            LOGGER.debug("[REQUEST-SPAM-FIX] Unexpected error creating spellbook request: {}", t.getMessage());
            NEXT_BOOK_REQUEST_TICK.put(uuid, now + 400);
        }
        
        if (!PENDING_BOOK_REQUESTS.contains(uuid)) {
            // No request pending: use the standard cooldown
            NEXT_BOOK_REQUEST_TICK.put(uuid, now + BOOK_REQUEST_COOLDOWN);
        }
    }

    /**
     * Walks up the superclasses with getDeclaredMethod, so it also finds non-public methods
     * declared on a parent, unlike the getMethod helpers; returns null when no class in the chain
     * declares the method.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Class<?> current = type;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Returns the first getter value that is a positive number; -1 means no getter gave one or the
     * target was null.
     */
    private static int readPositiveInt(Object target, String... methodNames) {
        if (target == null || methodNames == null) {
            return -1;
        }
        for (String methodName : methodNames) {
            Integer value = invokeIntNoArg(target, methodName);
            if (value != null && value > 0) {
                return value;
            }
        }
        return -1;
    }

    /**
     * Spell and tier chosen by the loadout path.
     */
    private record SpellLoadout(String spellId, int spellTier) {
    }

    /**
     * One spell on an item together with the highest tier found for it.
     */
    private record SpellItemEntry(String spellId, int spellTier) {
    }

    /**
     * Smart selection, in priority order. First, a healing spell on the caster itself when it is
     * below half health with a recent threat. Next, an offensive spell at the closest valid enemy
     * within 30 blocks, then a healing spell on the closest wounded ally within 15. Otherwise, the
     * best of all ready spells at that enemy. Returns null when nothing is ready or no branch
     * finds a target. Example: at 8 of 20 health with a threat seen, a ready heal targets the
     * caster.
     */
    private static SpellCastDecision findSmartSpellAndTarget(LivingEntity caster) {
        long now = caster.m_9236_().m_46467_();
        List<ItemStack> candidates = collectCandidateMagicItems(caster);
        if (candidates.isEmpty()) {
            return null;
        }

        // Every ready spell on every carried item becomes an option, duplicates included;
        // chooseBestSpellOption keeps the highest tier per id.
        List<SpellOption> availableSpells = new ArrayList<>();
        for (ItemStack stack : candidates) {
            List<SpellItemEntry> spellEntries = extractSpellEntriesFromItem(stack);
            for (SpellItemEntry entry : spellEntries) {
                if (!isSpellOnCooldown(caster, entry.spellId(), now)) {
                    IronsSpellsNativeAdapter.SpellMetadata meta = IronsSpellsNativeAdapter.extractSpellMetadata(entry.spellId());
                    availableSpells.add(new SpellOption(entry.spellId(), Math.max(1, entry.spellTier()), meta));
                }
            }
        }

        if (availableSpells.isEmpty()) {
            return null;
        }

        // Find target based on spell type and threat
        float casterHealth = caster.m_21223_();
        float casterMaxHealth = caster.m_21233_();
        boolean hasRecentThreat = hasRecentThreat(caster, caster.m_9236_().m_46467_());

        // If low health and recent threat, prioritize healing
        if (casterHealth < casterMaxHealth * 0.5f && hasRecentThreat) {
            SpellOption healSpell = chooseBestSpellOption(
                    caster,
                    availableSpells.stream().filter(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING).toList(),
                    now,
                    false
            );
            if (healSpell != null) {
                return new SpellCastDecision(healSpell.spellId, healSpell.tier, healSpell.metadata, caster);
            }
        }

        // Find closest threat for damage spells
        LivingEntity closestEnemy = findClosestEnemy(caster, 30.0);
        if (closestEnemy != null && closestEnemy.m_6084_()) {
            // Prefer offensive spells against threats
            SpellOption damageSpell = chooseBestSpellOption(
                    caster,
                    availableSpells.stream().filter(s -> s.metadata.isOffensive()).toList(),
                    now,
                    true
            );
            if (damageSpell != null) {
                return new SpellCastDecision(damageSpell.spellId, damageSpell.tier, damageSpell.metadata, closestEnemy);
            }
        }

        // Cast healing on nearby wounded allies
        LivingEntity woundedAlly = findWoundedAlly(caster, 15.0);
        if (woundedAlly != null) {
            SpellOption healSpell = chooseBestSpellOption(
                    caster,
                    availableSpells.stream().filter(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING).toList(),
                    now,
                    false
            );
            if (healSpell != null) {
                return new SpellCastDecision(healSpell.spellId, healSpell.tier, healSpell.metadata, woundedAlly);
            }
        }

        // Default: use best available spell on closest enemy
        SpellOption bestSpell = chooseBestSpellOption(caster, availableSpells, now, true);
        // When no offensive spell was picked, this last branch can aim a non-offensive spell at
        // the enemy; the tick handler then skips the local attack for it if the native cast fails.
        if (bestSpell != null && closestEnemy != null) {
            return new SpellCastDecision(bestSpell.spellId, bestSpell.tier, bestSpell.metadata, closestEnemy);
        }

        return null;
    }

    /**
     * Keeps the highest-tier option per spell id, then either rotates strictly through summons or
     * takes the highest score; a lone summon goes through scoring like any other spell.
     */
    private static SpellOption chooseBestSpellOption(LivingEntity caster, List<SpellOption> options, long now, boolean offensiveContext) {
        if (options == null || options.isEmpty()) {
            return null;
        }

        String lastSpellId = LAST_SPELL_CAST_ID.get(caster.m_20148_());

        Map<String, SpellOption> dedup = new HashMap<>();
        for (SpellOption option : options) {
            SpellOption previous = dedup.get(option.spellId);
            if (previous == null || option.tier > previous.tier) {
                dedup.put(option.spellId, option);
            }
        }

        List<SpellOption> unique = new ArrayList<>(dedup.values());
        
        // Special handling: if all options are summoning spells, rotate through them strictly
        boolean allSummons = unique.stream().allMatch(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING);
        // Rotation applies only when every option is a summon and there are at least two: they are
        // ordered by last-cast tick, with never-cast spells first since they read as
        // Long.MIN_VALUE, and ties broken at random.
        if (allSummons && unique.size() > 1) {
            // Pick whichever summon spell was cast longest ago
            return unique.stream()
                    .sorted(Comparator
                            .comparingLong((SpellOption s) -> getLastCastTickForSpell(caster, s.spellId))
                            .thenComparingInt((SpellOption s) -> caster.m_217043_().m_188503_(1000)))
                    .findFirst()
                    .orElse(unique.get(0));
        }

        // Otherwise use scoring logic
        return unique.stream()
                .max(Comparator.comparingInt(s -> scoreSpellOption(caster, s, now, offensiveContext, Objects.equals(lastSpellId, s.spellId))))
                .orElse(unique.get(0));
    }

    /**
     * Score is 12 per tier, plus a type bonus in offensive context (damage 40, summon 35, crowd
     * control 30). A spell cast in the last 160 ticks loses (160 - elapsed) / 4, the spell cast
     * last loses 35 more, and the value of m_188503_(8) is added. Example: a tier 2 damage spell
     * that was the last cast, 40 ticks ago, scores 24 + 40 - 30 - 35 = -1 before jitter.
     */
    private static int scoreSpellOption(LivingEntity caster, SpellOption option, long now, boolean offensiveContext, boolean isLastSpell) {
        int score = option.tier * 12;

        // Prefer appropriate spell types for context
        if (offensiveContext) {
            if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE) {
                score += 40;
            } else if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.CROWD_CONTROL) {
                score += 30;
            } else if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING) {
                score += 35;
            }
        }

        // Recency penalty: strongly demote recently used spell IDs to avoid singleton lock-in.
        long lastUsed = getLastCastTickForSpell(caster, option.spellId);
        // Long.MIN_VALUE marks a spell never cast; the half-range test skips it, so now - lastUsed
        // is never computed against the sentinel.
        if (lastUsed > Long.MIN_VALUE / 2L) {
            long elapsed = now - lastUsed;
            if (elapsed < THREAT_MEMORY_TICKS) {
                score -= (int) ((THREAT_MEMORY_TICKS - elapsed) / 4L);
            }
        }
        if (isLastSpell) {
            score -= 35;
        }

        // Small random jitter so repeated equal scores can still rotate.
        score += caster.m_217043_().m_188503_(8);

        return score;
    }

    /**
     * Gives Long.MIN_VALUE when the caster or spell has no record, which sorts unseen spells
     * first.
     */
    private static long getLastCastTickForSpell(LivingEntity caster, String spellId) {
        Map<String, Long> bySpell = SPELL_LAST_CAST_AT_TICK.get(caster.m_20148_());
        if (bySpell == null) {
            return Long.MIN_VALUE;
        }
        Long castAt = bySpell.get(spellId);
        return castAt == null ? Long.MIN_VALUE : castAt;
    }

    /**
     * A single id is returned as is. Otherwise the last-cast id leaves the pool when others
     * remain, and the least recently cast id wins, with ties going to the earliest in list order.
     * Example: with A cast last at tick 900 and B never cast, the pool is B alone.
     */
    private static String chooseVariedSpellId(LivingEntity caster, List<String> readySpellIds, long now, boolean avoidImmediateRepeat) {
        if (readySpellIds.size() == 1) {
            return readySpellIds.get(0);
        }

        String lastSpellId = LAST_SPELL_CAST_ID.get(caster.m_20148_());
        List<String> pool = readySpellIds;
        if (avoidImmediateRepeat && lastSpellId != null) {
            List<String> filtered = readySpellIds.stream().filter(id -> !id.equals(lastSpellId)).toList();
            if (!filtered.isEmpty()) {
                pool = filtered;
            }
        }

        // Prefer the spell with the oldest last-cast time; unseen spells win immediately.
        String chosen = null;
        long oldestTick = Long.MAX_VALUE;
        for (String spellId : pool) {
            long tick = getLastCastTickForSpell(caster, spellId);
            if (tick < oldestTick) {
                oldestTick = tick;
                chosen = spellId;
            }
        }

        if (chosen != null) {
            return chosen;
        }

        int index = (int) (Math.abs(now) % pool.size());
        return pool.get(index);
    }

    /**
     * Searches the bounding box grown by range, whose corners reach past range, and keeps
     * non-allies that pass isValidThreatTarget, which also caps distance at 32 blocks and needs
     * line of sight. The nearest by squared distance wins; outside a ServerLevel it returns null.
     */
    private static LivingEntity findClosestEnemy(LivingEntity source, double range) {
        if (source.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_45976_(LivingEntity.class, source.m_20191_().m_82400_(range)).stream()
                    .filter(e -> e != source && !isAllyOfMage(source, e) && e.m_6084_() && isValidThreatTarget(source, e))
                    .min(Comparator.comparingDouble(e -> source.m_20280_(e)))
                    .orElse(null);
        }
        return null;
    }

    /**
     * Same search as findClosestEnemy, but keeps living allies whose m_21223_ is below m_21233_,
     * nearest first.
     */
    private static LivingEntity findWoundedAlly(LivingEntity source, double range) {
        if (source.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_45976_(LivingEntity.class, source.m_20191_().m_82400_(range)).stream()
                    .filter(e -> e != source && isAllyOfMage(source, e) && e.m_6084_() && e.m_21223_() < e.m_21233_())
                    .min(Comparator.comparingDouble(e -> source.m_20280_(e)))
                    .orElse(null);
        }
        return null;
    }

    /**
     * Any class whose name contains EntityCitizen counts as an ally; otherwise the mage's m_7307_
     * check decides.
     */
    private static boolean isAllyOfMage(LivingEntity mage, LivingEntity target) {
        if (target.getClass().getName().contains("EntityCitizen")) {
            return true;
        }
        return mage.m_7307_(target);
    }

    private static boolean canAttack(LivingEntity mage, LivingEntity target) {
        return !target.m_20147_() && target.m_6084_();
    }

    /**
     * Id-substring guess at summon spells for paths without metadata; for example, any id
     * containing sword counts.
     */
    private static boolean isSummoningSpell(String spellId) {
        if (spellId == null || spellId.isBlank()) {
            return false;
        }
        String lower = spellId.toLowerCase();
        // Common summoning spell patterns
        return lower.contains("summon") || lower.contains("raise") || lower.contains("vex") || 
               lower.contains("polar_bear") || lower.contains("horse") || lower.contains("sword");
    }

    /**
     * Allows one active summon per spell id per mage. Summons older than SUMMON_LIFETIME_TICKS are
     * pruned first, and death removal in onEntityDeath frees a slot sooner. With no stored list, a
     * fresh empty one is used and not kept, so the answer is true. Example: for a summon spawned
     * at 1000, the limit still holds at 13000; at 13001 the entry is pruned and the cast may go.
     */
    private static boolean canCastSummoningSpell(LivingEntity mage, String spellId) {
        final int MAX_SUMMONS_PER_SPELL = 1; // Limit to 1 summon per spell
        UUID mageUUID = mage.m_20148_();
        long now = mage.m_9236_().m_46467_();
        
        Map<String, List<UUID>> spellSummons = ACTIVE_SUMMONS_BY_MAGE.getOrDefault(mageUUID, new ConcurrentHashMap<>());
        List<UUID> summonList = spellSummons.getOrDefault(spellId, new ArrayList<>());
        
        // Clean up expired summons - remove >10 min old entries
        summonList.removeIf(summonUUID -> {
            Long spawnTick = SUMMON_SPAWN_TICK.get(summonUUID);
            if (spawnTick != null && (now - spawnTick) > SUMMON_LIFETIME_TICKS) {
                SUMMON_SPAWN_TICK.remove(summonUUID);
                LOGGER.debug("[SUMMON-LIMIT-FIX] Summon {} expired after 10 min lifetime", summonUUID);
                return true;
            }
            return false;
        });
        
        int activeSummons = summonList.size();
        
        if (activeSummons >= MAX_SUMMONS_PER_SPELL) {
            LOGGER.debug("[SUMMON-LIMIT-FIX] Mage {} already has {} active '{}' summon(s)", 
                mageUUID, activeSummons, spellId);
            return false;
        }
        
        return true;
    }

    /**
     * Validates that a target is a legitimate threat worth attacking.
     * Excludes: players, allied summons, citizens, MineColonies units, allies,
     * and mobs not allowed by the building's hostile list (or non-hostile mobs when no list is known).
     * Requires line of sight and a distance of at most 32 blocks.
     */
    private static boolean isValidThreatTarget(LivingEntity mage, LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        
        // Never attack players
        if (target instanceof Player) {
            LOGGER.debug("[PLAYER-PROTECTION-FIX] Mage skipping player target");
            return false;
        }
        
        // Special summon protection: check if target is an allied summon
        UUID targetUUID = target.m_20148_();
        // Summons claimed by any mage are spared, not only this mage's own.
        for (Map<String, List<UUID>> spellMap : ACTIVE_SUMMONS_BY_MAGE.values()) {
            for (List<UUID> summonList : spellMap.values()) {
                if (summonList.contains(targetUUID)) {
                    LOGGER.debug("[SUMMON-AGGRO-FIX] Summon skipping allied summon");
                    return false;
                }
            }
        }
        
        // Skip MineColonies citizens/peaceful mobs by class name
        String targetClass = target.getClass().getName();
        // Substring match: any class whose name contains Citizen is skipped.
        if (targetClass.contains("EntityCitizen") || targetClass.contains("Citizen")) {
            LOGGER.debug("[FRIENDLY-FIRE-FIX] Skipping citizen target");
            return false;
        }
        // Skip MineColonies guards
        if ((targetClass.contains("Guard") && !targetClass.contains("Guardian")) || targetClass.contains("Knight") || 
            targetClass.contains("Merchant") || targetClass.contains("MineColonies")) {
            LOGGER.debug("[GUARD-AGGRO-FIX] Skipping MineColonies unit: {}", targetClass);
            return false;
        }

        // Check if entity is in building's hostile vanilla mobs list
        Boolean inHostilesList = MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mage, targetClass);
        if (inHostilesList != null && !inHostilesList) {
            LOGGER.debug("[BUILDING-HOSTILE-CONFIG] Target {} not in building's hostile list", targetClass);
            return false;
        }
        
        // If not in the list and it's not a generally-hostile mob, skip it
        if (inHostilesList == null && !(target instanceof Enemy)) {
            LOGGER.debug("[HOSTILE-MOB-FALLBACK] Target {} is not a hostile mob", targetClass);
            return false;
        }

        // Skip allies and targets that can't be attacked
        if (isAllyOfMage(mage, target) || !canAttack(mage, target)) {
            return false;
        }
        
        // Require line of sight
        if (!mage.m_142582_(target)) {
            return false;
        }
        
        // Compared as squares: 32 blocks is 1024, so a target at 31 blocks (961) passes and one at
        // 33 (1089) fails.
        double maxRangeSqr = 32.0 * 32.0;
        return mage.m_20280_(target) <= maxRangeSqr;
    }

    private static boolean hasRecentThreat(LivingEntity caster, long now) {
        // A caster never threatened reads as far past; Long.MIN_VALUE would overflow now - last.
        long last = LAST_THREAT_TICK.getOrDefault(caster.m_20148_(), Long.MIN_VALUE / 2L);
        // Example: a threat last seen at tick 1000 counts as recent through tick 1160.
        return now - last <= THREAT_MEMORY_TICKS;
    }

    /**
     * Turns the caster to face the target before a cast: the look control gets 180-degree limits,
     * and yaw, pitch, head and body angles plus the fields f_19859_ and f_19860_ are set directly.
     */
    private static void lockCasterAimForCast(LivingEntity caster, LivingEntity target) {
        if (caster == null || target == null || !target.m_6084_()) {
            return;
        }

        if (caster instanceof Mob mob) {
            mob.m_21563_().m_24960_(target, 180.0F, 180.0F);
        }

        // Also force the caster body/head angles directly for iron's spells cast alignment.
        double dx = target.m_20185_() - caster.m_20185_();
        double dz = target.m_20189_() - caster.m_20189_();
        double dy = target.m_20188_() - caster.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Yaw is atan2(dz, dx) in degrees minus 90. Example: a target straight along +z gives 90 -
        // 90 = 0, and along +x gives -90. Pitch is the negated elevation angle, so a target above
        // gives a negative pitch.
        float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // The horizontal distance is clamped to 0.001, so the angle stays defined when the target
        // is directly above or below.
        float targetPitch = (float) -(Math.atan2(dy, Math.max(0.001, horizontal)) * (180.0 / Math.PI));

        caster.m_146922_(targetYaw);
        caster.m_146926_(targetPitch);
        caster.m_5616_(targetYaw);
        caster.m_5618_(targetYaw);
        caster.f_19859_ = targetYaw;
        caster.f_19860_ = targetPitch;
    }

    /**
     * Keeps a Mob mage at range from its target using squared distances. Inside 5 blocks it backs
     * off, beyond 12 it closes in, and between the two it circles sideways, adding a 2-block step
     * away while under 8. MineColonies fast entities move through EntityNavigationUtils at most
     * once per KITING_MOVE_INTERVAL_TICKS; other mobs get a direct navigation call on every call.
     */
    public static void applyMageKitingMovement(LivingEntity caster, LivingEntity target, long now) {
        if (!(caster instanceof Mob mob) || target == null || !target.m_6084_()) {
            return;
        }

        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (caster instanceof AbstractFastMinecoloniesEntity) {
            long nextMove = NEXT_KITING_MOVE_TICK.getOrDefault(mob.m_20148_(), 0L);
            if (now < nextMove) {
                return;
            }
        }

        double distanceSqr = mob.m_20280_(target);
        double retreatSqr = RETREAT_RANGE * RETREAT_RANGE;
        double idealMinSqr = IDEAL_MAGE_RANGE_MIN * IDEAL_MAGE_RANGE_MIN;
        double idealMaxSqr = IDEAL_MAGE_RANGE_MAX * IDEAL_MAGE_RANGE_MAX;

        // Example: at 4 blocks, 16 < 25, so the mage retreats; a generic mob aims 4 blocks
        // straight away from the target along the horizontal line between them.
        if (distanceSqr < retreatSqr) {
            if (caster instanceof AbstractFastMinecoloniesEntity fastCaster) {
                EntityNavigationUtils.walkAwayFrom(fastCaster, target.m_20183_(), 10, 1.20);
                NEXT_KITING_MOVE_TICK.put(mob.m_20148_(), now + KITING_MOVE_INTERVAL_TICKS);
                return;
            }

            double dx = mob.m_20185_() - target.m_20185_();
            double dz = mob.m_20189_() - target.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            // When caster and target share a horizontal spot there is no direction to move in, so
            // no move is made.
            if (len < 0.001) {
                return;
            }

            double nx = dx / len;
            double nz = dz / len;
            double retreatX = mob.m_20185_() + nx * 4.0;
            double retreatZ = mob.m_20189_() + nz * 4.0;

            mob.m_21573_().m_26519_(retreatX, mob.m_20186_(), retreatZ, 1.20);
            return;
        }

        // Example: at 15 blocks, 225 > 144, so the mage walks toward the target.
        if (distanceSqr > idealMaxSqr) {
            if (caster instanceof AbstractFastMinecoloniesEntity fastCaster) {
                EntityNavigationUtils.walkToPos(fastCaster, target.m_20183_(), 10, true, 1.08);
                NEXT_KITING_MOVE_TICK.put(mob.m_20148_(), now + KITING_MOVE_INTERVAL_TICKS);
                return;
            }

            mob.m_21573_().m_5624_(target, 1.08);
            return;
        }

        if (caster instanceof AbstractFastMinecoloniesEntity fastCaster) {
            // The side flips whenever switchAt has passed, then holds for 20 ticks plus
            // m_188503_(25); the first flip turns the default false of a missing entry into true.
            long switchAt = NEXT_STRAFE_SWITCH_TICK.getOrDefault(mob.m_20148_(), 0L);
            if (now >= switchAt) {
                boolean right = !STRAFE_RIGHT.getOrDefault(mob.m_20148_(), false);
                STRAFE_RIGHT.put(mob.m_20148_(), right);
                NEXT_STRAFE_SWITCH_TICK.put(mob.m_20148_(), now + 20 + mob.m_217043_().m_188503_(25));
            }

            boolean strafeRight = STRAFE_RIGHT.getOrDefault(mob.m_20148_(), true);
            double dx = mob.m_20185_() - target.m_20185_();
            double dz = mob.m_20189_() - target.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.001) {
                return;
            }

            double nx = dx / len;
            double nz = dz / len;
            // (perpX, perpZ) is the away vector (nx, nz) turned a quarter turn, with its sign set
            // by the strafe side. Example: away vector (1, 0) with a right strafe gives (0, 1).
            double perpX = strafeRight ? -nz : nz;
            double perpZ = strafeRight ? nx : -nx;
            // Example: at 7 blocks (49 < 64) the goal is 4.5 sideways plus 2 away; at 10 blocks
            // (100) it is 3 sideways only.
            double step = distanceSqr < idealMinSqr ? 4.5 : 3.0;
            double away = distanceSqr < idealMinSqr ? 2.0 : 0.0;

            int orbitX = (int) Math.floor(mob.m_20185_() + perpX * step + nx * away);
            int orbitZ = (int) Math.floor(mob.m_20189_() + perpZ * step + nz * away);
            // The goal keeps the y of the mage's current block position, with x and z floored to
            // whole blocks.
            EntityNavigationUtils.walkToPos(fastCaster, new BlockPos(orbitX, mob.m_20183_().m_123342_(), orbitZ), 3, true, 1.05);
            NEXT_KITING_MOVE_TICK.put(mob.m_20148_(), now + KITING_MOVE_INTERVAL_TICKS);
            return;
        }

        // Generic mobs run the same orbit without the move throttle, navigating to an unrounded
        // goal on every call.
        long switchAt = NEXT_STRAFE_SWITCH_TICK.getOrDefault(mob.m_20148_(), 0L);
        if (now >= switchAt) {
            boolean right = !STRAFE_RIGHT.getOrDefault(mob.m_20148_(), false);
            STRAFE_RIGHT.put(mob.m_20148_(), right);
            NEXT_STRAFE_SWITCH_TICK.put(mob.m_20148_(), now + 20 + mob.m_217043_().m_188503_(25));
        }

        boolean strafeRight = STRAFE_RIGHT.getOrDefault(mob.m_20148_(), true);
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double dx = mob.m_20185_() - target.m_20185_();
        double dz = mob.m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) {
            return;
        }

        double nx = dx / len;
        double nz = dz / len;
        double perpX = strafeRight ? -nz : nz;
        double perpZ = strafeRight ? nx : -nx;

        double step = distanceSqr < idealMinSqr ? 4.5 : 3.0;
        double away = distanceSqr < idealMinSqr ? 2.0 : 0.0;
        double orbitX = mob.m_20185_() + perpX * step + nx * away;
        double orbitZ = mob.m_20189_() + perpZ * step + nz * away;

        mob.m_21573_().m_26519_(orbitX, mob.m_20186_(), orbitZ, 1.05);
    }

    /**
     * One ready spell with its tier and metadata; the selection code reads the fields directly.
     */
    private static class SpellOption {
        final String spellId;
        final int tier;
        final IronsSpellsNativeAdapter.SpellMetadata metadata;

        SpellOption(String spellId, int tier, IronsSpellsNativeAdapter.SpellMetadata metadata) {
            this.spellId = spellId;
            this.tier = tier;
            this.metadata = metadata;
        }
    }

    /**
     * Chosen spell, tier, metadata and target; the target is the caster itself for self-healing.
     */
    private record SpellCastDecision(String spellId, int spellTier, IronsSpellsNativeAdapter.SpellMetadata metadata, LivingEntity target) {
    }

    /**
     * Returns true if the entity is a citizen whose current job is a {@link JobMage}.
     */
    public static boolean usesNativeMageJob(LivingEntity entity) {
        // Checks the job's type directly, not name hints as isMinecoloniesMageGuard does, so a
        // citizen can count as a mage guard without using the native job.
        if (entity == null) {
            return false;
        }

        Object citizenData = invokeNoArg(entity, "getCitizenData");
        if (citizenData == null) {
            return false;
        }

        Object job = invokeNoArg(citizenData, "getJob");
        return job instanceof JobMage;
    }

    /**
     * Returns true if iron's spells reports the caster as currently casting.
     */
    public static boolean isContinuousCastActive(LivingEntity caster) {
        return IronsSpellsNativeAdapter.isEntityCasting(caster);
    }

    /**
     * Returns true if the caster is on the server side, not currently casting,
     * and its cast cooldown has expired.
     */
    public static boolean isReadyToCast(LivingEntity caster) {
        if (caster == null || caster.m_9236_().m_5776_()) {
            return false;
        }

        if (isContinuousCastActive(caster)) {
            return false;
        }

        long now = caster.m_9236_().m_46467_();
        return now >= NEXT_CAST_TICK.getOrDefault(caster.m_20148_(), 0L);
    }

    /**
     * Keeps ticking the active native Iron's Spells cast.
     */
    public static boolean tickContinuousCast(LivingEntity caster) {
        if (caster == null || !caster.m_6084_() || caster.m_9236_().m_5776_()) {
            return false;
        }

        return IronsSpellsNativeAdapter.tickActiveCast(caster.m_9236_(), caster);
    }

    /**
     * Tries to cast a spell for the mage.
     * 
     * @param caster The mage entity casting the spell
     * @param target The target to cast on (will be re-selected via findSmartSpellAndTarget)
     * @return true if spell cast succeeded, false if failed
     */
    public static boolean tryCastAtTarget(LivingEntity caster, LivingEntity target) {
        // The passed target must be valid up front, even though smart selection may then pick
        // another target.
        if (!(caster instanceof Mob) || caster.m_9236_().m_5776_() || !(caster.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Verify mage guard status
        if (!isMinecoloniesMageGuard(caster) || !isValidThreatTarget(caster, target)) {
            return false;
        }

        if (!hasSpellbookWithValidSpell(caster)) {
            return false;
        }

        // Check if a native cast is already in progress
        if (isContinuousCastActive(caster)) {
            return false;
        }

        long now = caster.m_9236_().m_46467_();

        // Check cooldown
        if (now < NEXT_CAST_TICK.getOrDefault(caster.m_20148_(), 0L)) {
            return false;
        }

        // Try smart spell selection first
        SpellCastDecision decision = findSmartSpellAndTarget(caster);
        // As in the tick handler, a live smart decision ends the call: a spell on cooldown or
        // under the same-spell lock returns false without trying the loadout path.
        if (decision != null && decision.target() != null && decision.target().m_6084_()) {
            if (!isSpellOnCooldown(caster, decision.spellId(), now) && !isRecastLocked(caster, decision.spellId(), now)) {
                // Check summon limit
                if (decision.metadata().getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING) {
                    // Unlike the tick handler, the summon limit is checked before the aim turns,
                    // so a mage at its limit is not turned.
                    if (!canCastSummoningSpell(caster, decision.spellId())) {
                        return false; // Hit summon limit
                    }
                }

                lockCasterAimForCast(caster, decision.target());

                rememberSpellCast(caster, decision.spellId(), now);
                // Try native casting
                boolean cast = IronsSpellsNativeAdapter.tryCastSpellNatively(serverLevel, caster, decision.spellId(), decision.spellTier(), true);

                // A failed native cast returns false even if the fallback attack hit. No cooldown
                // is recorded, so the next call can try another spell at once; this one waits out
                // the same-spell lock.
                if (!cast) {
                    // Fallback to built-in magic attack if not using native job
                    if (!usesNativeMageJob(caster) && decision.metadata().isOffensive()) {
                        performMagicAttack(serverLevel, caster, decision.target(), decision.spellId(), decision.spellTier());
                    }
                    return false;
                }

                // Cast succeeded
                markSpellOnCooldown(caster, decision.spellId(), now + resolveCooldownForSpell(caster, decision.spellId(), decision.spellTier(), decision.metadata().getType()));
                NEXT_CAST_TICK.put(caster.m_20148_(), now + MIN_INTERCAST_DELAY_TICKS);
                return true;
            }
            return false;
        }

        // Fallback to origin target if smart selection failed
        if (!isValidThreatTarget(caster, target)) {
            return false;
        }

        // The loadout path aims at the passed target, which was validated again just above.
        SpellLoadout loadout = findSpellLoadout(caster, now);
        if (loadout == null) {
            return false;
        }

        if (!isSpellOnCooldown(caster, loadout.spellId(), now) && !isRecastLocked(caster, loadout.spellId(), now)) {
            // Check summon limit
            if (isSummoningSpell(loadout.spellId())) {
                if (!canCastSummoningSpell(caster, loadout.spellId())) {
                    return false;
                }
            }

            lockCasterAimForCast(caster, target);

            rememberSpellCast(caster, loadout.spellId(), now);
            // Try native cast
            boolean cast = IronsSpellsNativeAdapter.tryCastSpellNatively(serverLevel, caster, loadout.spellId(), loadout.spellTier(), true);
            if (!cast) {
                // Fallback to normal magic attack
                if (!usesNativeMageJob(caster)) {
                    // The local attack here runs for any loadout spell, but not for a citizen
                    // whose job is the native mage job.
                    performMagicAttack(serverLevel, caster, target, loadout.spellId(), loadout.spellTier());
                }
                return false;
            }

            // Only a successful native cast records a cooldown and intercast delay here; loadout
            // spells are timed as DAMAGE_OFFENSIVE when the adapter gives no value.
            markSpellOnCooldown(caster, loadout.spellId(), now + resolveCooldownForSpell(caster, loadout.spellId(), loadout.spellTier(), IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE));
            NEXT_CAST_TICK.put(caster.m_20148_(), now + MIN_INTERCAST_DELAY_TICKS);
            return true;
        }

        return false;
    }
}
