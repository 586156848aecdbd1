package uk.co.pririlix.dead_air.client;

public final class SurvivorGunLodHandLayer {
    private SurvivorGunLodHandLayer() {}
}
