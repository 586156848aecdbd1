// Stand-in for Minecraft's LookControl: turns the mob's head and body toward a point at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        setLookAt(pos.x, pos.y, pos.z);
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, mob.getMaxHeadXRot());
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        double dx = x - mob.getX();
        double dy = y - mob.getEyeY();
        double dz = z - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0e-6 && Math.abs(dy) < 1.0e-6) {
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
        // The turn is applied at once and yMaxRotSpeed is ignored; Minecraft's LookControl only
        // stores the point and turns the head step by step in its own tick.
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        mob.setXRot(Mth.clamp(pitch, -xMaxRotAngle, xMaxRotAngle));
    }
}
