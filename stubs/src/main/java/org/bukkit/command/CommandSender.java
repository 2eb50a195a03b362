// Stand-in (stubs/) of Bukkit's CommandSender; getMessages() is the stand-in's own, to read what was sent.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(Component message);

    List<String> getMessages();
}
