/*
 * Sets up the proxy side of the plugin: on enable it registers the bukkit:uar messaging channel
 * and two listeners, then loads config.yml and caches the fallback settings. A missing config.yml
 * in the data folder is first filled from the copy bundled in the plugin jar. A static instance,
 * set in the constructor, lets other code reach the plugin. loadConfig must run before cache,
 * because cache reads cfg.
 */
package dev.eldetro.uarbp;

import dev.eldetro.uarbp.listeners.UARFallbackServer;
import dev.eldetro.uarbp.listeners.UARPassthrough;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class UARBP extends Plugin {
    private File file;
    private Configuration cfg;
    private static UARBP instance;
    private String fallbackServerName;
    private Boolean fallbackServerEnabled;

    /**
     * The static instance is set at construction, so getInstance already works during onEnable,
     * and loadConfig goes through it.
     */
    public UARBP() {
        instance = this;
    }

    public static UARBP getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        getProxy().registerChannel("bukkit:uar");
        ProxyServer.getInstance().getConsole().sendMessage("§dUAR (Bungee): §aRegistered messaging channel and waiting for requests...");

        getProxy().getPluginManager().registerListener(this, new UARPassthrough(this));
        getProxy().getPluginManager().registerListener(this, new UARFallbackServer());

        // loadConfig comes first because cache reads cfg, which stays null until a load or its
        // fallback sets it.
        loadConfig();
        cache();
    }

    public void loadConfig() {
        try {
            // The mkdir result is not checked; if it fails, the copy or load below throws and the
            // catch handles it.
            if (!getInstance().getDataFolder().exists())
                getInstance().getDataFolder().mkdir();

            file = new File(getInstance().getDataFolder(), "config.yml");

            if (!file.exists()) {
                // The bundled default is copied only when no file exists, so an edited config is
                // never overwritten.
                try (InputStream in = getInstance().getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }

            cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a missing bundled resource, leaves an empty Configuration, so
            // cache reads an object instead of null.
            cfg = new Configuration();
        }
    }

    public void cache() {
        fallbackServerEnabled = cfg.getBoolean("fallback.enabled");
        fallbackServerName = cfg.getString("fallback.server");
    }

    public void reloadConfig() {
        try {
            // Only cfg is replaced; the cached fallback values keep their old values until cache
            // runs again, and on an IOException cfg keeps its previous contents.
            cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        return file;
    }

    public Configuration getCfg() {
        return cfg;
    }

    public String getFallbackServerName() {
        return fallbackServerName;
    }

    public Boolean getFallbackServerEnabled() {
        return fallbackServerEnabled;
    }
}
