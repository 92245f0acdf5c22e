// Stand-in for MineColonies' colony manager: the colonies, and their save in the world folder
// (buildings, research, citizens with their work building, job and inventory).
package com.minecolonies.api.colony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class IColonyManager {
    private static final IColonyManager INSTANCE = new IColonyManager();
    private final List<IColony> colonies = new ArrayList<>();

    public static IColonyManager getInstance() {
        return INSTANCE;
    }

    public List<IColony> getColonies() {
        return colonies;
    }

    public IColony createColony(final ServerLevel level, final BlockPos center, final String name) {
        final IColony colony = new IColony(colonies.size() + 1, name, level, center);
        colonies.add(colony);
        return colony;
    }

    public IColony getColonyByWorld(final int id, final Level level) {
        return colonies.stream().filter(colony -> colony.getID() == id && colony.getWorld() == level).findFirst().orElse(null);
    }

    public IColony getClosestColony(final Level level, final BlockPos pos) {
        return colonies.stream().filter(colony -> colony.getWorld() == level)
            .min(Comparator.comparingLong(colony -> com.minecolonies.api.util.BlockPosUtil.getDistanceSquared(colony.getCenter(), pos))).orElse(null);
    }

    public IBuilding addBuilding(final IColony colony, final ResourceLocation type, final BlockPos pos, final int level) {
        final IBuilding building = IMinecoloniesAPI.getInstance().getBuildingRegistry().getValue(type).produceBuilding(colony, pos, level);
        colony.getBuildingManager().getBuildings().put(pos, building);
        return building;
    }

    public ICitizenData addCitizen(final IColony colony, final int id, final String name, final double x, final double y, final double z) {
        final ICitizenData data = new ICitizenData(id, name, colony);
        colony.citizens.add(data);
        final EntityCitizen entity = new EntityCitizen(colony.getWorld(), data);
        entity.m_6034_(x, y, z);
        colony.getWorld().m_7967_(entity);
        return data;
    }

    public CompoundTag save() {
        final ListTag list = new ListTag();
        for (final IColony colony : colonies) {
            // Colony ids are not written. Load rebuilds each colony through createColony, which
            // numbers by list size, so ids come from save order plus any colonies already present.
            // MineColonies, by contrast, keeps each colony's id in its saved data.
            final CompoundTag tag = new CompoundTag();
            tag.m_128359_("name", colony.getName());
            tag.m_128365_("center", pos(colony.getCenter()));
            final ListTag buildings = new ListTag();
            for (final IBuilding building : colony.getBuildingManager().getBuildings().values()) {
                final CompoundTag buildingTag = new CompoundTag();
                buildingTag.m_128359_("type", building.getBuildingType().getRegistryName().toString());
                buildingTag.m_128405_("level", building.getBuildingLevel());
                buildingTag.m_128365_("pos", pos(building.getPosition()));
                final ListTag ignored = new ListTag();
                building.modules.stream().filter(EntityListModule.class::isInstance)
                    .forEach(module -> ((EntityListModule) module).getList().forEach(id -> ignored.add(StringTag.m_129297_(id.toString()))));
                buildingTag.m_128365_("hostiles", ignored);
                buildings.add(buildingTag);
            }
            tag.m_128365_("buildings", buildings);
            final ListTag research = new ListTag();
            colony.getResearchManager().getResearchTree().completed.forEach(id -> research.add(StringTag.m_129297_(id.toString())));
            tag.m_128365_("research", research);
            final ListTag citizens = new ListTag();
            for (final ICitizenData citizen : colony.citizens) {
                // Only id, name, position, health, work building, job class and inventory are
                // written. Skill levels and job status are not, so after a load every skill reads
                // 1 and status is IDLE, whereas MineColonies saves a citizen's skills.
                final CompoundTag citizenTag = new CompoundTag();
                citizenTag.m_128405_("id", citizen.getId());
                citizenTag.m_128359_("name", citizen.getName());
                final EntityCitizen entity = citizen.getEntity();
                citizenTag.m_128365_("pos", pos(entity.m_20183_()));
                citizenTag.m_128405_("health", (int) Math.ceil(entity.m_21223_()));
                if (citizen.getWorkBuilding() != null) {
                    citizenTag.m_128365_("work", pos(citizen.getWorkBuilding().getPosition()));
                }
                if (citizen.getJob() != null) {
                    citizenTag.m_128359_("job", citizen.getJob().getClass().getName());
                }
                final ListTag inventory = new ListTag();
                for (int slot = 0; slot < entity.getInventoryCitizen().getSlots(); slot++) {
                    final ItemStack stack = entity.getInventoryCitizen().getStackInSlot(slot);
                    if (!stack.m_41619_()) {
                        final CompoundTag stackTag = new CompoundTag();
                        stackTag.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
                        stackTag.m_128365_("tag", stack.m_41784_());
                        inventory.add(stackTag);
                    }
                }
                citizenTag.m_128365_("inventory", inventory);
                citizens.add(citizenTag);
            }
            tag.m_128365_("citizens", citizens);
            list.add(tag);
        }
        final CompoundTag root = new CompoundTag();
        root.m_128365_("colonies", list);
        return root;
    }

    public void load(final CompoundTag root, final ServerLevel level) {
        final ListTag list = root.m_128437_("colonies", 10);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag tag = list.m_128728_(i);
            final IColony colony = createColony(level, pos(tag.m_128469_("center")), tag.m_128461_("name"));
            final ListTag buildings = tag.m_128437_("buildings", 10);
            for (int b = 0; b < buildings.size(); b++) {
                final CompoundTag buildingTag = buildings.m_128728_(b);
                final IBuilding building = addBuilding(colony, new ResourceLocation(buildingTag.m_128461_("type")),
                    pos(buildingTag.m_128469_("pos")), buildingTag.m_128451_("level"));
                final ListTag ignored = buildingTag.m_128437_("hostiles", 8);
                final EntityListModule hostiles = building.getModuleMatching(EntityListModule.class, module -> true);
                for (int h = 0; h < ignored.size() && hostiles != null; h++) {
                    hostiles.addEntity(new ResourceLocation(ignored.m_128778_(h)));
                }
            }
            final ListTag research = tag.m_128437_("research", 8);
            for (int r = 0; r < research.size(); r++) {
                colony.getResearchManager().getResearchTree().completed.add(new ResourceLocation(research.m_128778_(r)));
            }
            final ListTag citizens = tag.m_128437_("citizens", 10);
            for (int c = 0; c < citizens.size(); c++) {
                final CompoundTag citizenTag = citizens.m_128728_(c);
                final BlockPos pos = pos(citizenTag.m_128469_("pos"));
                final ICitizenData citizen = new ICitizenData(citizenTag.m_128451_("id"), citizenTag.m_128461_("name"), colony);
                colony.citizens.add(citizen);
                if (citizenTag.m_128431_().contains("work")) {
                    citizen.setWorkBuilding(colony.getBuildingManager().getBuildings().get(pos(citizenTag.m_128469_("work"))));
                }
                // A saved job comes back only while a registered job entry still makes that job class.
                for (final JobEntry entry : IMinecoloniesAPI.getInstance().getJobRegistry().getValues()) {
                    final IJob<?> job = entry.produceJob(citizen);
                    if (citizen.getJob() == null && job.getClass().getName().equals(citizenTag.m_128461_("job"))) {
                        citizen.setJob(job);
                    }
                }
                final EntityCitizen entity = new EntityCitizen(level, citizen);
                entity.m_6034_(pos.x() + 0.5, pos.y(), pos.z() + 0.5);
                entity.m_21153_(citizenTag.m_128451_("health"));
                final ListTag inventory = citizenTag.m_128437_("inventory", 10);
                for (int slot = 0; slot < inventory.size(); slot++) {
                    final ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(inventory.m_128728_(slot).m_128461_("id"))));
                    stack.m_41751_(inventory.m_128728_(slot).m_128469_("tag"));
                    entity.getInventoryCitizen().insert(stack);
                }
                level.m_7967_(entity);
            }
        }
    }

    private static CompoundTag pos(final BlockPos pos) {
        final CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.x());
        tag.m_128405_("y", pos.y());
        tag.m_128405_("z", pos.z());
        return tag;
    }

    private static BlockPos pos(final CompoundTag tag) {
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }
}
