// Stand-in for TaCZ's CommonGunIndex: the data of one gun id (kind, magazine size, damage per shot, manual action).
package com.tacz.guns.resource.index;

public record CommonGunIndex(String type, int ammoAmount, float damage, boolean manualAction) {
}
