/*
 * When the plugin's fallback option is on, every kick from a backend server is cancelled and the
 * player is redirected to the server named in the config. The move is then reported on the
 * console.
 */
package dev.eldetro.uarbp.listeners;

import dev.eldetro.uarbp.UARBP;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class UARFallbackServer implements Listener {
    @EventHandler
    public void onServerKick(ServerKickEvent e) {
        if (!UARBP.getInstance().getFallbackServerEnabled())
            return;

        String fallbackServerName = UARBP.getInstance().getFallbackServerName();

        e.setCancelled(true);
        e.setCancelServer(ProxyServer.getInstance().getServerInfo(fallbackServerName));

        ProxyServer.getInstance().getConsole().sendMessage("§dUAR (Bungee): §d[FALLBACK] §7Sent §a" + e.getPlayer().getName() + "§7 to the fallback server §a" + fallbackServerName);
    }
}
