// Stand-in for the game's servers (login lookup, TCP node server, account centre, pay and the
// others that the area files add): one plain program that speaks the client's own protocol on this
// machine. It keeps what it is sent (accounts, tickets, identities, sessions...) in memory and
// computes every answer from that. HTTP answers on 18080; the TCP node server on the ports that its
// /check_login reply names; the rooms' UDP relay (UdpRelay) on 18092; the voice node (VoiceArea) on
// 18093; the log server (LogArea) on
// 40002, the monitor's profile service (HTTPS) and report service (MonitorArea) on 38433 and 39989.
// Each area's requests are answered by its own file (LoginArea, PayArea, RoomArea...). Start: see
// README ("Servers").
package zmserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ZmServer {
    public static final int HTTP_PORT = 18080;
    /** The node named by /check_login, and the backup node that /backup_ns names. */
    public static final int NODE_PORT = 18090;
    public static final int BACKUP_NODE_PORT = 18091;

    final String host;
    final Accounts accounts = new Accounts();
    final HttpChannel http;
    /** The other ports' services (log upload, monitor), started and stopped with the server. */
    final List<HttpChannel> services = new ArrayList<>();
    final NodeChannel node;
    final NodeChannel backupNode;
    public final LoginArea login;
    public final PayArea pay;
    public final RoomArea rooms;
    public final ArchiveArea archives;
    public final WebArea web;
    public final StatsArea stats;
    public final LogArea logs;
    public final MonitorArea monitor;
    final UdpRelay udp;
    public final VoiceArea voice;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    final Map<Integer, NodeChannel.Command> commands = new ConcurrentHashMap<>();
    /** The live link of each logged-in uid. */
    final Map<Integer, NodeChannel.Link> online = new HashMap<>();
    /** Told when a link closes, after it has left online. */
    final List<Consumer<NodeChannel.Link>> closeListeners = new ArrayList<>();
    /** Told when a login has finished, after the login-finished push (0x230). */
    final List<Consumer<NodeChannel.Link>> loginListeners = new ArrayList<>();
    public final FriendArea friends;

    public ZmServer(String host) {
        this.host = host;
        http = new HttpChannel(this);
        node = new NodeChannel(this, NODE_PORT);
        backupNode = new NodeChannel(this, BACKUP_NODE_PORT);
        login = new LoginArea(this);
        new AccountArea(this);
        pay = new PayArea(this);
        new AchievementArea(this);
        new RaffleArea(this);
        rooms = new RoomArea(this);
        archives = new ArchiveArea(this);
        web = new WebArea(this);
        new WordArea(this);
        stats = new StatsArea(this);
        logs = new LogArea(this);
        monitor = new MonitorArea(this);
        udp = new UdpRelay(this);
        voice = new VoiceArea(this);
        friends = new FriendArea(this);
        new ChatArea(this);
        new ShellArea(this);
    }

    public static void main(String[] args) throws Exception {
        new ZmServer(System.getProperty("zm.server.host", "127.0.0.1")).start();
        say("listening on " + System.getProperty("zm.server.host", "127.0.0.1") + ", HTTP " + HTTP_PORT
                + ", node " + NODE_PORT + " and " + BACKUP_NODE_PORT + ", UDP relay " + UdpRelay.PORT + ", voice " + VoiceArea.PORT
                + ", logs " + LogArea.PORT
                + ", monitor " + MonitorArea.PROFILE_PORT + " (HTTPS) and " + MonitorArea.REPORT_PORT);
    }

    public ZmServer start() throws Exception {
        http.start();
        node.start();
        backupNode.start();
        udp.start();
        voice.start();
        for (HttpChannel service : services) {
            service.start();
        }
        return this;
    }

    public void stop() {
        http.stop();
        node.stop();
        backupNode.stop();
        udp.stop();
        voice.stop();
        services.forEach(HttpChannel::stop);
        timer.shutdownNow();
    }

    /** The node the /check_login reply names; a closed one makes the client fail over to the backup. */
    public NodeChannel node() {
        return node;
    }

    /** The backup node that /backup_ns names. */
    public NodeChannel backupNode() {
        return backupNode;
    }

    /** A test's own call: the account with this uid owns the product type (1 activation, 2 DLC). */
    public synchronized void markOwned(int uid, int type) {
        accounts.byUid(uid).owned.add(type);
    }

    /** A test's own call: the account with this uid gets the reservation gift (0x11's reservation_gift). */
    public synchronized void markReserved(int uid) {
        accounts.byUid(uid).reservationGift = true;
    }

    /** A test's own call: the player with this uid has received the gift with this code (/gift_status). */
    public synchronized void markGiftReceived(int uid, String giftCode) {
        accounts.byUid(uid).gifts.add(giftCode);
    }

    /** A test's own call: the account with this uid plays the trial (0x11's test_play_flag), or no longer. */
    public synchronized void markTrial(int uid, boolean trial) {
        accounts.byUid(uid).trial = trial;
    }

    /** A test's own call: the account with this uid is punished; its live link hears 0x402 code 4. */
    public synchronized void punish(int uid, String reason) {
        NodeChannel.Link link = online.get(uid);
        if (link != null) {
            link.send(new NodeChannel.Frame(0x402).i32(4).str(reason));
        }
    }

    /** The uid of an account by the name its player logs in with, or -1. */
    public synchronized int uidOf(String name) {
        Accounts.Account account = accounts.find(name);
        return account == null ? -1 : account.uid;
    }

    /** This server's HTTP address, for the URLs its answers name. */
    String httpBase() {
        return "http://" + host + ":" + HTTP_PORT;
    }

    void on(int cmd, NodeChannel.Command command) {
        commands.put(cmd, command);
    }

    void closed(NodeChannel.Link link) {
        if (link.account != null && online.get(link.account.uid) == link) {
            online.remove(link.account.uid);
        }
        for (Consumer<NodeChannel.Link> listener : closeListeners) {
            listener.accept(link);
        }
    }

    void later(long delayMs, Runnable task) {
        timer.schedule(() -> {
            synchronized (this) {
                task.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** The server's console, where the player reads what the server tells a phone or mailbox. */
    static void say(String line) {
        System.out.println("[server] " + line);
    }
}
