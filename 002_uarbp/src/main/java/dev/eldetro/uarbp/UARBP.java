package dev.eldetro.uarbp;

import dev.eldetro.uarbp.listeners.UARPassthrough;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class UARBP extends Plugin {

    @Override
    public void onEnable() {
        // The channel must be registered before backend servers can send on it; unregistered tags
        // are not raised as plugin message events here.
        getProxy().registerChannel("bukkit:uar");
        ProxyServer.getInstance().getConsole().sendMessage("UltimateAutoRestart (BungeePassthrough): Registered messaging channel.");

        getProxy().getPluginManager().registerListener(this, new UARPassthrough(this));
    }


}
