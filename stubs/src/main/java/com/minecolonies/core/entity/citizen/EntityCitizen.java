// Stand-in for MineColonies' citizen entity: runs its job's AI each tick and walks with the
// colony's path navigator.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntityCitizen extends AbstractFastMinecoloniesEntity {
    private final ICitizenData citizenData;
    private final InventoryCitizen inventory = new InventoryCitizen();

    public EntityCitizen(final Level level, final ICitizenData citizenData) {
        super(level, "citizen", 20.0F);
        this.citizenData = citizenData;
        this.navigation = new MinecoloniesAdvancedPathNavigate(this);
        citizenData.setEntity(this);
    }

    public ICitizenData getCitizenData() {
        return citizenData;
    }

    public InventoryCitizen getInventoryCitizen() {
        return inventory;
    }

    public MinecoloniesAdvancedPathNavigate getNavigation() {
        return (MinecoloniesAdvancedPathNavigate) navigation;
    }

    public JobHandler getCitizenJobHandler() {
        return () -> citizenData.getJob();
    }

    public ColonyHandler getCitizenColonyHandler() {
        return new ColonyHandler() {
            @Override
            public IBuilding getWorkBuilding() {
                return citizenData.getWorkBuilding();
            }

            @Override
            public IColony getColonyOrRegister() {
                return citizenData.getColony();
            }
        };
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(citizenData.getName());
    }

    @Override
    protected void serverAiStep() {
        if (citizenData.getJob() != null) {
            citizenData.getJob().tickAI();
        }
    }

    /** Stand-in for MineColonies' citizen job handler. */
    public interface JobHandler {
        IJob<?> getColonyJob();
    }

    /** Stand-in for MineColonies' citizen colony handler. */
    public interface ColonyHandler {
        IBuilding getWorkBuilding();

        IColony getColonyOrRegister();
    }
}
