// Stand-in (stubs/) of Bukkit's Command.
package org.bukkit.command;

public class Command {
}
