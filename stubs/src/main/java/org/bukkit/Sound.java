// Stand-in for the Bukkit server API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT,
    ENTITY_GENERIC_EXPLODE, ENTITY_LIGHTNING_BOLT_THUNDER, ENTITY_PLAYER_LEVELUP
}
