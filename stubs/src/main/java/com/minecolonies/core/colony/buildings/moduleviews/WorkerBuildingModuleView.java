// Stand-in for MineColonies' hiring view of a worker module (nothing renders it here).
package com.minecolonies.core.colony.buildings.moduleviews;

public class WorkerBuildingModuleView {
}
