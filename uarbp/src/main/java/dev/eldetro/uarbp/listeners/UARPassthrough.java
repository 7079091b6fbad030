/*
 * Handles messages on the bukkit:uar channel and runs their payload as a proxy console command.
 * Every such message is cancelled, and only those from a backend server are read. The payload is
 * one modified-UTF string. A string beginning with TIME is split as TIME:seconds:command, and its
 * command is handed to the proxy scheduler to run after that many seconds. Any other string is
 * dispatched at once.
 */
package dev.eldetro.uarbp.listeners;

import dev.eldetro.uarbp.UARBP;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class UARPassthrough implements Listener {

    UARBP plugin;
    public UARPassthrough(UARBP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCommandReceive(PluginMessageEvent e) {
        if (e.getTag().equalsIgnoreCase("bukkit:uar")) {
            // The message is cancelled before the sender check, so it is not forwarded whichever
            // side sent it.
            e.setCancelled(true);

            // Only backend servers may request console commands; player clients can send on any channel
            if (!(e.getSender() instanceof Server))
                return;

            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.getData()));

            try {
                // readUTF expects the two byte length prefix that DataOutputStream.writeUTF
                // produces; a payload too short for it throws an IOException, which is caught
                // below.
                String command = in.readUTF();

                if (command.startsWith("TIME")) {
                    // The limit of 3 keeps colons inside the command intact, for example
                    // TIME:10:say a:b gives a delay of 10 and the command 'say a:b'.
                    String[] splitCommand = command.split(":", 3);
                    String commandToExecute = splitCommand[2];
                    String timeToExecute = splitCommand[1];

                    ProxyServer.getInstance().getConsole().sendMessage("§dUAR (Bungee): §d[PROXYDELAY] §7Scheduled the following command '§a" + commandToExecute + "§7' w/ time §a" + timeToExecute + "s");

                    // The task is owned by this plugin, and the second field gives whole seconds,
                    // so TIME:30:alert hi runs the command 30 seconds later.
                    ProxyServer.getInstance().getScheduler().schedule(UARBP.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            ProxyServer.getInstance().getConsole().sendMessage("§dUAR (Bungee): §d[PROXYDELAY] §7Executing the following scheduled command '§a" + commandToExecute + "§7'");
                            ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), commandToExecute);
                        }
                    }, Integer.valueOf(timeToExecute), TimeUnit.SECONDS);
                } else {
                    ProxyServer.getInstance().getConsole().sendMessage("§dUAR (Bungee): §d[PROXY] §7Executing the following command '§a" + command + "§7'");
                    // Commands dispatched here and in the scheduled task run with the proxy
                    // console as sender.
                    ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), command);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
