// Stand-in for the Bukkit API, written for this project; not the real one.
// A command that plugin.yml declares, with its usage.
package org.bukkit.command;

public class Command {
    private final String name;
    private final String usage;
    private CommandExecutor executor;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; where it returns false the sender gets the usage, as on a server. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
    }
}
