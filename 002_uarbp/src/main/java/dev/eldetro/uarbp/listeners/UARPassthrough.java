package dev.eldetro.uarbp.listeners;

import dev.eldetro.uarbp.UARBP;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Runs console commands sent by backend servers on the bukkit:uar channel, with full console
 * permissions.
 */
public class UARPassthrough implements Listener {

    UARBP plugin;
    public UARPassthrough(UARBP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCommandReceive(PluginMessageEvent e) {
        // Only backend servers may request console commands; player clients can send on any channel
        if(e.getTag().equalsIgnoreCase("bukkit:uar") && e.getSender() instanceof Server) {
            ProxyServer.getInstance().getConsole().sendMessage("UltimateAutoRestart (BungeePassthrough): Received passthrough request to execute a command...");

            // The payload must begin with a Java modified-UTF string: a two-byte length followed
            // by the bytes, as written by DataOutputStream.writeUTF.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.getData()));
            String command;


            try {
                // Only the first string is read; any bytes after it are ignored. A short or
                // malformed payload throws and nothing is dispatched.
                command = in.readUTF();
                ProxyServer.getInstance().getConsole().sendMessage("UltimateAutoRestart (BungeePassthrough): Executing the following command '" + command + "'");

                ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), command);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

    }
}
