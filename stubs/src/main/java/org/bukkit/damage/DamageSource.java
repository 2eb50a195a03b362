// Stand-in (stubs/) of Bukkit's DamageSource and its builder.
package org.bukkit.damage;

public final class DamageSource {

    private final DamageType damageType;

    private DamageSource(DamageType damageType) {
        this.damageType = damageType;
    }

    public static Builder builder(DamageType damageType) {
        return new Builder(damageType);
    }

    /**
     * The builder here keeps only the damage type; Bukkit's can also set causing and direct
     * entities and a damage location.
     */
    public static final class Builder {

        private final DamageType damageType;

        private Builder(DamageType damageType) {
            this.damageType = damageType;
        }

        public DamageSource build() {
            return new DamageSource(damageType);
        }
    }
}
