/*
 * Keeps a mage guard citizen supplied, through the MineColonies request system, with a spellbook
 * that actually holds spells. Both entry points check the hands and inventory with
 * hasUsableSpellbook. If a book is found, open spellbook StackList requests are cancelled.
 * Otherwise, open Tool requests for the spellbook equipment type are cancelled, and a StackList
 * request is created unless one is already open. StackList requests are recognised only by
 * REQUEST_DESCRIPTION_KEY as their description. The stacks offered are every registered item that
 * ModEquipmentTypesMages accepts, cached after the first non-empty scan, and spell contents are
 * read reflectively through the ISpellContainer API.
 */
package com.example.minecoloniesmages.request;

import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MageSpellbookRequestHelper {

    /**
     * Serves both as the description of created requests and as the filter that finds or cancels
     * them, so changing it orphans requests made under the old value.
     */
    public static final String REQUEST_DESCRIPTION_KEY = "minecoloniesmages.request.spellbook";

    /**
     * Volatile so the unlocked fast path sees a list published by the locked rebuild; it starts
     * empty, which counts as not built.
     */
    private static volatile List<ItemStack> cachedDisplayStacks = List.of();
    /** Version stamp of the display cache; a cache with another version is rebuilt. */
    private static final int DISPLAY_CACHE_VERSION = 2;
    /**
     * -1 never equals DISPLAY_CACHE_VERSION, which forces a rebuild on first use.
     */
    private static volatile int cachedDisplayStacksVersion = -1;

    private MageSpellbookRequestHelper() {
    }

    /**
     * Returns false when the citizen already holds a usable book, after cancelling leftover
     * spellbook StackList requests and marking the citizen WORKING. Otherwise it returns true once
     * a StackList request is open, creating one only if none exists.
     */
    public static boolean ensureSpellbookRequested(final @NotNull EntityCitizen citizen,
                                                   final @NotNull AbstractBuildingGuards building) {
        if (hasUsableSpellbook(citizen)) {
            cancelSpellbookStackListRequests(citizen, building);
            citizen.getCitizenData().setJobStatus(JobStatus.WORKING);
            return false;
        }

        // Tool requests for the spellbook type are cancelled because the need is expressed as a
        // StackList request instead; without this step, both kinds could stay open at once.
        cancelSpellbookToolRequests(citizen, building);

        if (hasOpenSpellbookStackListRequest(citizen, building)) {
            return true;
        }

        final StackList request = buildSpellbookStackListRequest();
        citizen.getCitizenData().createRequestAsync(request);
        return true;
    }

    /**
     * Follows the same flow as ensureSpellbookRequested for any living entity, but returns false
     * early for non-citizens and for citizens not working at a guard building, and leaves the job
     * status unchanged.
     */
    public static boolean requestSpellbookIfNeeded(final @NotNull LivingEntity entity) {
        if (!(entity instanceof EntityCitizen citizen)) {
            return false;
        }

        if (!(citizen.getCitizenColonyHandler().getWorkBuilding() instanceof AbstractBuildingGuards building)) {
            return false;
        }

        if (hasUsableSpellbook(citizen)) {
            cancelSpellbookStackListRequests(citizen, building);
            return false;
        }

        cancelSpellbookToolRequests(citizen, building);

        if (hasOpenSpellbookStackListRequest(citizen, building)) {
            return true;
        }

        citizen.getCitizenData().createRequestAsync(buildSpellbookStackListRequest());
        return true;
    }

    /**
     * Checks the main hand, the off hand, then, for citizens only, every inventory slot, stopping
     * at the first usable book; a book without any readable spell id does not count.
     */
    public static boolean hasUsableSpellbook(final @NotNull LivingEntity entity) {
        final ItemStack mainHand = entity.m_21120_(InteractionHand.MAIN_HAND);
        if (isUsableSpellbook(mainHand)) {
            return true;
        }

        final ItemStack offHand = entity.m_21120_(InteractionHand.OFF_HAND);
        if (isUsableSpellbook(offHand)) {
            return true;
        }

        if (entity instanceof EntityCitizen citizen) {
            final InventoryCitizen inventory = citizen.getInventoryCitizen();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                if (isUsableSpellbook(inventory.getStackInSlot(slot))) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void cancelSpellbookToolRequests(final @NotNull EntityCitizen citizen,
                                                   final @NotNull AbstractBuildingGuards building) {
        final EquipmentTypeEntry spellbookType = ModEquipmentTypesMages.SPELLBOOK.get();
        // The filter compares each Tool request's equipment type with the registered spellbook
        // entry, so SPELLBOOK.get() relies on the equipment register having fired.
        final ImmutableList<IRequest<? extends Tool>> openRequests = building.getOpenRequestsOfTypeFiltered(
            citizen.getCitizenData(),
            TypeToken.of(Tool.class),
            request -> request.getRequest().getEquipmentType().equals(spellbookType));

        for (final IRequest<? extends Tool> request : openRequests) {
            // Each match is set to CANCELLED, one request at a time, through the colony's request
            // manager.
            citizen.getCitizenColonyHandler().getColonyOrRegister()
                .getRequestManager()
                .updateRequestState(request.getId(), RequestState.CANCELLED);
        }
    }

    public static void cancelSpellbookStackListRequests(final @NotNull EntityCitizen citizen,
                                                        final @NotNull AbstractBuildingGuards building) {
        final ImmutableList<IRequest<? extends StackList>> openRequests = building.getOpenRequestsOfTypeFiltered(
            citizen.getCitizenData(),
            TypeToken.of(StackList.class),
            request -> REQUEST_DESCRIPTION_KEY.equals(request.getRequest().getDescription()));

        for (final IRequest<? extends StackList> request : openRequests) {
            citizen.getCitizenColonyHandler().getColonyOrRegister()
                .getRequestManager()
                .updateRequestState(request.getId(), RequestState.CANCELLED);
        }
    }

    private static boolean hasOpenSpellbookStackListRequest(final @NotNull EntityCitizen citizen,
                                                            final @NotNull AbstractBuildingGuards building) {
        final ImmutableList<IRequest<? extends StackList>> openRequests = building.getOpenRequestsOfTypeFiltered(
            citizen.getCitizenData(),
            TypeToken.of(StackList.class),
            request -> REQUEST_DESCRIPTION_KEY.equals(request.getRequest().getDescription()));
        return !openRequests.isEmpty();
    }

    @NotNull
    private static StackList buildSpellbookStackListRequest() {
        // Offers every accepted spellbook stack; the description key set here is what
        // hasOpenSpellbookStackListRequest and cancelSpellbookStackListRequests match on later.
        return new StackList(
            getDisplaySpellbookStacks(),
            false,
            false,
            false,
            ItemStackUtils.EMPTY,
            REQUEST_DESCRIPTION_KEY,
            1,
            1,
            0);
    }

    @NotNull
    public static List<ItemStack> getDisplaySpellbookStacks() {
        // Fast path: version matches and cache is populated
        final List<ItemStack> cached = cachedDisplayStacks;
        // An empty cache is treated as unbuilt, so if no registered item is accepted, the full
        // registry scan repeats on every call.
        if (!cached.isEmpty() && cachedDisplayStacksVersion == DISPLAY_CACHE_VERSION) {
            return cached;
        }

        // The lock plus the re-check below mean that concurrent callers who miss the fast path
        // rebuild the list only once.
        synchronized (MageSpellbookRequestHelper.class) {
            // Double-checked locking
            if (!cachedDisplayStacks.isEmpty() && cachedDisplayStacksVersion == DISPLAY_CACHE_VERSION) {
                return cachedDisplayStacks;
            }

            // Rebuild: collect every registered item that isSpellbookStack() accepts.
            final List<ItemStack> stacks = new ArrayList<>();
            for (final Item item : BuiltInRegistries.f_257033_) {
                // A default stack is tested for each item, so the result depends on the item and
                // its registry path, not on stack contents.
                final ItemStack stack = new ItemStack(item);
                if (ModEquipmentTypesMages.isSpellbookStack(stack)) {
                    stacks.add(stack);
                }
            }

            // Sort by registry id for a stable order.
            stacks.sort((left, right) -> {
                final String leftId = BuiltInRegistries.f_257033_.m_7981_(left.m_41720_()).toString();
                final String rightId = BuiltInRegistries.f_257033_.m_7981_(right.m_41720_()).toString();
                return leftId.compareTo(rightId);
            });

            // An unmodifiable snapshot, so callers sharing the cached list cannot alter it.
            cachedDisplayStacks = List.copyOf(stacks);
            cachedDisplayStacksVersion = DISPLAY_CACHE_VERSION;
            return cachedDisplayStacks;
        }
    }

    private static boolean isUsableSpellbook(final @Nullable ItemStack stack) {
        // Both conditions must hold: the stack type is accepted and at least one spell id is
        // readable, so an empty spellbook is not usable.
        return ModEquipmentTypesMages.isSpellbookStack(stack)
            && !extractSpellIdsFromItem(stack).isEmpty();
    }

    private static List<String> extractSpellIdsFromItem(final ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return List.of();
        }

        try {
            // The class is looked up on every call; when it is absent, the catch below returns an
            // empty list and no book counts as usable.
            final Class<?> containerClass = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            final Method getMethod = containerClass.getMethod("get", ItemStack.class);
            final Object container = getMethod.invoke(null, stack);
            if (container == null) {
                return List.of();
            }

            final Object spellCount = invokeNoArg(container, "getActiveSpellCount");
            // A zero or negative active count alone is not trusted: the book is treated as empty
            // only when isEmpty also returns true; otherwise the slots are still read.
            if (spellCount instanceof Number count && count.intValue() <= 0) {
                final Object isEmpty = invokeNoArg(container, "isEmpty");
                if (isEmpty instanceof Boolean empty && empty) {
                    return List.of();
                }
            }

            final List<String> spellIds = new ArrayList<>();
            // The result comes from the slots rather than from the count, so a non-zero count with
            // unreadable slots still yields no ids.
            collectSpellIdsFromContainer(container, spellIds);
            return spellIds;
        } catch (final Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Reads the ids from the active spell slots, falling back to all slots
     * when the active ones yield none.
     */
    private static void collectSpellIdsFromContainer(final Object container, final List<String> spellIds) {
        appendSpellIdsFromSlots(spellIds, invokeNoArg(container, "getActiveSpells"));
        if (spellIds.isEmpty()) {
            // getAllSpells is consulted only when the active slots gave no id.
            appendSpellIdsFromSlots(spellIds, invokeNoArg(container, "getAllSpells"));
        }
    }

    private static void appendSpellIdsFromSlots(final List<String> spellIds, final Object rawSlots) {
        if (rawSlots == null) {
            return;
        }

        // Slots may come back as an Iterable or as an array; any other type contributes nothing.
        if (rawSlots instanceof Iterable<?> slots) {
            for (final Object slot : slots) {
                addSpellIdFromSlot(spellIds, slot);
            }
            return;
        }

        if (rawSlots.getClass().isArray()) {
            final int length = Array.getLength(rawSlots);
            for (int index = 0; index < length; index++) {
                addSpellIdFromSlot(spellIds, Array.get(rawSlots, index));
            }
        }
    }

    private static void addSpellIdFromSlot(final List<String> spellIds, final Object slot) {
        if (slot == null) {
            return;
        }
        // Blank ids are dropped as well as null ones.
        final String spellId = readSpellIdFromSlot(slot);
        if (spellId != null && !spellId.isBlank()) {
            spellIds.add(spellId);
        }
    }

    @Nullable
    private static String readSpellIdFromSlot(final Object slot) {
        // Two slot shapes are supported: one exposing getSpell().getSpellId(), and one exposing
        // spellData(), which readSpellId handles.
        final Object spell = invokeNoArg(slot, "getSpell");
        if (spell != null) {
            final Object spellId = invokeNoArg(spell, "getSpellId");
            if (spellId != null) {
                return spellId.toString();
            }
        }

        final Object spellData = invokeNoArg(slot, "spellData");
        return readSpellId(spellData);
    }

    @Nullable
    private static Object invokeNoArg(final Object target, final String methodName) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, and setAccessible helps when the declaring
            // class is not public. Null comes back both for a missing method and for a method that
            // returns null, so callers cannot tell these apart.
            final Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static String readSpellId(final Object spellData) {
        if (spellData == null) {
            return null;
        }

        // Tries spellData.getSpell().getSpellId() first, then getSpellId, getId and spellId
        // directly on spellData, returning the string form of the first non-null value.
        final Object spell = invokeNoArg(spellData, "getSpell");
        if (spell != null) {
            final Object spellId = invokeNoArg(spell, "getSpellId");
            if (spellId != null) {
                return spellId.toString();
            }
        }

        for (final String methodName : new String[] {"getSpellId", "getId", "spellId"}) {
            try {
                final Method method = spellData.getClass().getMethod(methodName);
                final Object value = method.invoke(spellData);
                if (value != null) {
                    return value.toString();
                }
            } catch (final Throwable ignored) {
                // try next
            }
        }
        return null;
    }
}
