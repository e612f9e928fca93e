// Part of the game-server stand-in (see ZmServer): what it keeps about players, in memory.
package zmserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Accounts {

    /** One player: a ZM account (phone or mail, with its MD5 password), a guest or a channel account. */
    static final class Account {
        final int uid;
        final String name;
        /** MD5 of a ZM account's password; a guest's or channel account's token. */
        String secret;
        final boolean zm;
        /** The ZM account this player shows as bound ("" for an unbound guest). */
        String boundAccount;
        /** A mail account's address is verified (phone accounts need no mail). */
        boolean active = true;
        /** The phone bound to the account ("" when none; a phone account's own). */
        String phone;
        /** The real-name state (1 verified, 2 not yet) and the masked ID number. */
        int realNameState = 2;
        String maskedId = "";
        /** Gift codes whose gift the player has received (the ZM box). */
        final Set<String> gifts = new HashSet<>();
        boolean agreedTerms;
        final Set<Integer> owned = new HashSet<>();
        /** The best value reported for each achievement (AchievementArea). */
        final Map<String, Integer> achievements = new HashMap<>();
        /** The reservation gift and trial flags of the 0x11 reply. */
        boolean reservationGift;
        boolean trial;
        /** The uids of this player's friends. */
        final Set<Integer> friends = new HashSet<>();
        /** What other players see of this one: nick (the temporary "Player<uid>" until the player chooses one) and signature. */
        String nick;
        /** Whether the player chose the nick (else the server tells the temporary name after login, 0x40F). */
        boolean named;
        String sign = "";

        Account(int uid, String name, String secret, boolean zm) {
            this.uid = uid;
            this.name = name;
            this.secret = secret;
            this.zm = zm;
            this.nick = "Player" + uid;
            this.boundAccount = zm ? name : "";
            this.phone = zm && name.matches(AccountArea.PHONE) ? name : "";
        }
    }

    /** A verification code sent to a phone. */
    static final class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Integer, Account> byUid = new HashMap<>();
    /** Ticket of a ZM login (0x14) to the account name it was issued for. */
    private final Map<String, String> tickets = new HashMap<>();
    final Map<String, String> identities = new HashMap<>();
    /** Login token for the game's web pages (0x852) to the uid it stands for. */
    final Map<String, Integer> webTokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    /** Uids have eight digits, as the client's search by id takes them. */
    private int nextUid = 10000001;
    int nextMobileId = 1;

    Account create(String name, String secret, boolean zm) {
        Account account = new Account(nextUid++, name, secret, zm);
        byName.put(name, account);
        byUid.put(account.uid, account);
        return account;
    }

    Account find(String name) {
        return byName.get(name);
    }

    Account byUid(int uid) {
        return byUid.get(uid);
    }

    Collection<Account> all() {
        return byUid.values();
    }

    /** 0 when name is a ZM account with this MD5 password; else 23 unknown, 1 wrong password, 99 mail not verified. */
    int checkPassword(String name, String md5) {
        Account account = byName.get(name);
        if (account == null || !account.zm) {
            return 23;
        }
        if (!account.secret.equalsIgnoreCase(md5)) {
            return 1;
        }
        return account.active ? 0 : 99;
    }

    /** The guest bound to this ZM account, or null. */
    Account guestOf(String zmName) {
        for (Account account : byName.values()) {
            if (!account.zm && zmName.equals(account.boundAccount)) {
                return account;
            }
        }
        return null;
    }

    String issueTicket(Account account) {
        String ticket = hex(16);
        tickets.put(ticket, account.name);
        return ticket;
    }

    boolean isTicket(String name, String ticket) {
        return name.equals(tickets.get(ticket));
    }

    /** The tickets issued so far expire: a login with one is refused. */
    void expireTickets() {
        tickets.clear();
    }

    /** Whether a login's password is right: a ZM account's ticket, or a guest's or channel account's token. */
    boolean isLogin(Account account, String password) {
        return account.zm ? isTicket(account.name, password) : account.secret.equals(password);
    }

    /** Ends the logins of this account: its tickets are no longer valid. */
    void dropTickets(String name) {
        tickets.values().removeIf(name::equals);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number in text, or 0. */
    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static byte[] random(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String hex(int count) {
        return hex(random(count));
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(RANDOM.nextInt(10));
        }
        return text.toString();
    }
}
