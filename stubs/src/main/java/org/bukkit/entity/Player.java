// Stand-in (stubs/) of Bukkit's Player: the state the checks read, set by the host; the messages
// it is sent are logged with its name and kept, so a caller can read what it was shown.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new EnumMap<>(PotionEffectType.class);
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private boolean onGround = true;
    private boolean sprinting;
    private boolean sneaking;
    private boolean swimming;
    private boolean flying;
    private boolean gliding;
    private boolean riptiding;
    private boolean sleeping;
    private boolean insideVehicle;
    private ItemStack itemInUse;
    private int ping;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions added through addPermission count here, so declared defaults such as
        // true or op are ignored, unlike in Bukkit.
        return permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        Bukkit.getServer().getLogger().info("[to " + name + "] " + text);
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    /** Moves the player after delivering the teleport event, unless a listener cancels it. */
    public boolean teleport(Location to) {
        // This event carries no from or to location, so a listener cannot redirect the player; in
        // Bukkit the teleport goes to the event's target.
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(to);
        return true;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return potionEffects.get(type);
    }

    public void addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
    }

    public boolean isInWater() {
        // Only the block at the feet is read here, whereas Bukkit's isInWater uses any water
        // touching the player's bounding box.
        return getLocation().getBlock().getType() == Material.WATER;
    }

    public boolean isInLava() {
        return getLocation().getBlock().getType() == Material.LAVA;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public boolean isRiptiding() {
        return riptiding;
    }

    public void setRiptiding(boolean riptiding) {
        this.riptiding = riptiding;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public void setInsideVehicle(boolean insideVehicle) {
        this.insideVehicle = insideVehicle;
    }

    public ItemStack getItemInUse() {
        return itemInUse;
    }

    public void setItemInUse(ItemStack itemInUse) {
        this.itemInUse = itemInUse;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }
}
