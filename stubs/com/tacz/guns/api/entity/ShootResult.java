// Stand-in for TaCZ's ShootResult: the outcome of IGunOperator.shoot.
package com.tacz.guns.api.entity;

public enum ShootResult {
    SUCCESS,
    NOT_DRAW,
    IS_DRAWING,
    NO_AMMO,
    NEED_BOLT
}
