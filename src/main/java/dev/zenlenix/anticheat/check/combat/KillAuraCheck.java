/*
 * Judges whether each melee hit is aimed plausibly. It runs three independent tests per hit: the
 * angle between the attacker's view and the target, whether different entities were hit within a
 * short window, and whether an opaque block lies between the eye and the target. Afterwards it
 * records the hit in PlayerData, so the multi-target test on later hits can see it.
 */
package dev.zenlenix.anticheat.check.combat;

import dev.zenlenix.anticheat.check.Check;
import dev.zenlenix.anticheat.check.CheckCategory;
import dev.zenlenix.anticheat.config.ConfigManager;
import dev.zenlenix.anticheat.data.PlayerData;
import dev.zenlenix.anticheat.util.MathUtil;
import dev.zenlenix.anticheat.violation.ViolationManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class KillAuraCheck extends Check {

    /**
     * Hits more than this many degrees off the view direction are flagged; 75 degrees is the
     * default until the config is read.
     */
    private double maxAngleDegrees = 75.0;
    /**
     * Two hits on different entities within this many milliseconds are treated as target
     * switching.
     */
    private long multiTargetWindowMs = 100;

    public KillAuraCheck() {
        super("killaura", CheckCategory.COMBAT);
    }

    @Override
    public void refreshSettings(ConfigManager config) {
        maxAngleDegrees = config.getDouble("checks.combat.killaura.max-angle-degrees", 75.0);
        multiTargetWindowMs = config.getLong("checks.combat.killaura.multi-target-window-ms", 100L);
    }

    /**
     * Judges how and at whom a hit was directed (aim angle, multi-target switching,
     * hits through walls), not its distance.
     */
    public boolean evaluate(
            Player attacker,
            PlayerData data,
            ViolationManager violationManager,
            LivingEntity victim
    ) {
        if (!shouldRun(attacker)) {
            return false;
        }

        // One timestamp serves both the multi-target window and the stored attack record, so they
        // agree.
        long now = System.currentTimeMillis();
        boolean flagged = false;

        // The non-short-circuiting |= makes all three tests run, so a single hit can raise up to
        // three flags.
        flagged |= checkRotation(attacker, data, violationManager, victim);
        flagged |= checkMultiTarget(attacker, data, violationManager, victim, now);
        flagged |= checkLineOfSight(attacker, data, violationManager, victim);

        // Recorded only after the tests, so the stored history holds only earlier hits; 10 caps
        // how many records are kept.
        data.recordAttack(now, victim.getUniqueId(), 10);
        return flagged;
    }

    private boolean checkRotation(
            Player attacker, PlayerData data, ViolationManager violationManager, LivingEntity victim
    ) {
        Location eye = attacker.getEyeLocation();
        Vector facing = eye.getDirection();
        // Aims at the centre of the victim's bounding box, measured from the attacker's eye.
        Vector toTarget = victim.getBoundingBox().getCenter().subtract(eye.toVector());
        double angle = MathUtil.angleBetween(facing, toTarget);

        // The angle from MathUtil.angleBetween is compared against the degree limit, and the flag
        // message shows it in degrees.
        if (angle > maxAngleDegrees) {
            String details = String.format(
                    "hit %s at %.0f\u00b0 from view direction (limit %.0f\u00b0)",
                    victim.getType().name(), angle, maxAngleDegrees
            );
            violationManager.flag(attacker, this, data, details);
            return true;
        }
        return false;
    }

    private boolean checkMultiTarget(
            Player attacker, PlayerData data, ViolationManager violationManager, LivingEntity victim, long now
    ) {
        // The current victim is added first, so one earlier hit on a different entity within the
        // window already gives a size of 2. For example, hitting A at t=0 and B at t=60 ms flags
        // with the 100 ms default, while repeated hits on the same entity never do.
        Set<UUID> recentDistinctTargets = new HashSet<>();
        recentDistinctTargets.add(victim.getUniqueId());
        for (PlayerData.AttackRecord record : data.getRecentAttacks()) {
            if (now - record.timestamp() <= multiTargetWindowMs) {
                recentDistinctTargets.add(record.targetId());
            }
        }

        if (recentDistinctTargets.size() >= 2) {
            String details = String.format(
                    "hit %d distinct entities within %dms", recentDistinctTargets.size(), multiTargetWindowMs
            );
            violationManager.flag(attacker, this, data, details);
            return true;
        }
        return false;
    }

    private boolean checkLineOfSight(
            Player attacker, PlayerData data, ViolationManager violationManager, LivingEntity victim
    ) {
        Location eye = attacker.getEyeLocation();
        Vector toTarget = victim.getBoundingBox().getCenter().subtract(eye.toVector());
        double distance = toTarget.length();
        // Skips targets whose centre is almost at the eye, which also avoids normalizing a
        // near-zero vector.
        if (distance < 0.2) {
            return false;
        }

        Vector direction = toTarget.normalize();
        // The ray is cut 0.05 blocks short of the box centre, so it stops just before the target's
        // centre.
        RayTraceResult result = attacker.getWorld().rayTraceBlocks(eye, direction, distance - 0.05);
        if (result != null && result.getHitBlock() != null) {
            Material hitType = result.getHitBlock().getType();
            // Only non-air blocks that occlude count, so blocks that do not occlude never produce
            // a flag.
            if (!hitType.isAir() && hitType.isOccluding()) {
                String details = String.format(
                        "hit %s with no line of sight (blocked by %s)",
                        victim.getType().name(), hitType.name()
                );
                violationManager.flag(attacker, this, data, details);
                return true;
            }
        }
        return false;
    }
}
