// Stand-in for MineColonies' citizen skills.
package com.minecolonies.api.entity.citizen;

public enum Skill {
    Agility,
    Adaptability,
    Mana,
    Focus
}
