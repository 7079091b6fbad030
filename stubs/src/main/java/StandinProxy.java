// Stand-in for the BungeeCord proxy, which no registry serves: it loads the plug-in jars of a plugins folder
// with the API's own PluginManager, as the proxy does, and plays the proxy's part from lines read on standard input.
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.*;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.*;

/**
 * getName gives null in this stub, unlike BungeeCord, which gives the proxy's name.
 */
public class StandinProxy extends ProxyServer {
    private File pluginsFolder;
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Set<String> channels = new HashSet<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final PluginManager pluginManager = new PluginManager(this);

    public static void main(String[] args) throws Exception {
        StandinProxy proxy = new StandinProxy();
        proxy.pluginsFolder = new File(args[0]);
        for (int i = 1; i < args.length; i++)
            proxy.servers.put(args[i], stand(ServerInfo.class, args[i]));
        ProxyServer.setInstance(proxy);

        proxy.pluginManager.registerCommand(null, new Command("alert") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                proxy.broadcast("[Alert] " + String.join(" ", args));
            }
        });
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
            proxy.play(line);

        proxy.timer.shutdown();
        proxy.timer.awaitTermination(1, TimeUnit.HOURS);
        System.exit(0);
    }

    // One line of the proxy's part: a backend server's or a player's plugin message, a kick, or a console command.
    private void play(String line) throws Exception {
        String[] words = line.split(" ", 2);
        switch (words[0]) {
            case "server", "player" -> {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (words.length > 1)
                    new DataOutputStream(data).writeUTF(words[1]);
                Server server = stand(Server.class, "server");
                ProxiedPlayer player = stand(ProxiedPlayer.class, "player");
                pluginManager.callEvent(words[0].equals("server")
                        ? new PluginMessageEvent(server, player, "bukkit:uar", data.toByteArray())
                        : new PluginMessageEvent(player, server, "bukkit:uar", data.toByteArray()));
            }
            case "kick" -> {
                String[] kick = words[1].split(" ");
                ServerKickEvent event = pluginManager.callEvent(new ServerKickEvent(stand(ProxiedPlayer.class, kick[0]), servers.get(kick[1]),
                        new BaseComponent[]{new TextComponent("Kicked")}, null, ServerKickEvent.State.CONNECTED));
                System.out.println(kick[0] + (event.isCancelled() && event.getCancelServer() != null ? " moved to " + event.getCancelServer().getName() : " disconnected"));
            }
            default -> {
                if (!pluginManager.dispatchCommand(getConsole(), line))
                    System.out.println("Unknown command");
            }
        }
    }

    // A named instance of one of the API's interfaces: it prints messages, has every permission and
    // schedules on the timer; it logs no commands, and members that nothing here calls answer null.
    private static <T> T stand(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(StandinProxy.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "getName", "toString" -> name;
            case "hasPermission" -> true;
            case "isLogCommands" -> false;
            case "sendMessage" -> {
                System.out.println(args[0]);
                yield null;
            }
            case "schedule" -> {
                ((StandinProxy) getInstance()).timer.schedule((Runnable) args[1], (long) args[2], (TimeUnit) args[3]);
                yield null;
            }
            default -> null;
        }));
    }

    public String getName() { return null; }
    public String getVersion() { return null; }
    public String getTranslation(String name, Object... args) { return null; }
    public Logger getLogger() { return Logger.getLogger("StandinProxy"); }
    /**
     * getPlayers gives null here, unlike BungeeCord, which gives the collection of connected
     * players, empty when there are none.
     */
    public Collection<ProxiedPlayer> getPlayers() { return null; }
    public ProxiedPlayer getPlayer(String name) { return null; }
    public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    public Map<String, ServerInfo> getServers() { return servers; }
    public ServerInfo getServerInfo(String name) { return servers.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Both stop methods do nothing in this stub, while BungeeCord shuts the proxy down.
     */
    public void stop() { }
    public void stop(String reason) { }
    public void registerChannel(String channel) { channels.add(channel); }
    /**
     * unregisterChannel ignores its argument, so the channel stays in getChannels, unlike
     * BungeeCord, which removes it.
     */
    public void unregisterChannel(String channel) { }
    public Collection<String> getChannels() { return channels; }
    public String getGameVersion() { return null; }
    public int getProtocolVersion() { return 0; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    public CommandSender getConsole() { return stand(CommandSender.class, "CONSOLE"); }
    public File getPluginsFolder() { return pluginsFolder; }
    public TaskScheduler getScheduler() { return stand(TaskScheduler.class, "scheduler"); }
    public int getOnlineCount() { return 0; }
    /**
     * Broadcasts reach only standard output here. The component forms print nothing at all, while
     * BungeeCord sends broadcasts to the connected players.
     */
    public void broadcast(String message) { System.out.println(message); }
    public void broadcast(BaseComponent... message) { }
    public void broadcast(BaseComponent message) { }
    public Collection<String> getDisabledCommands() { return null; }
    public ProxyConfig getConfig() { return stand(ProxyConfig.class, "config"); }
    public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    public Title createTitle() { return null; }
    public Unsafe unsafe() { return null; }
}
