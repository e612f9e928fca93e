// Part of the game-server stand-in (see ZmServer): the account centre (/acct/...), the pages for
// a verification mail's link and a forgotten password, the ZM box's gift status, and on the node
// the account commands: bind a guest (0x13), register a mail and bind (0x15, then the account
// update push 0x16), bind a phone (0x29), real name (0x27 query, 0x28 upload), the profile pushed after
// login (0x205, then 0x40F with a temporary name while the player has none), rename (0x4A1, or 0x40F). Codes sent to a phone and
// mails are printed on the server's console, where the player reads them.
package zmserver;

import static zmserver.HttpChannel.obj;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccountArea {
    static final long CODE_INTERVAL_MS = 60_000;
    static final long CODE_LIFETIME_MS = 10 * 60_000;
    static final String PHONE = "^1[3-9]\\d{9}$";
    static final String TOO_SOON = "Wait a minute before asking for another code.";

    private final ZmServer server;
    private final Accounts accounts;
    /** The key in the verification mail last sent to each unverified mail account. */
    private final Map<String, String> activations = new HashMap<>();
    /** Chosen names to the uid that has each. */
    private final Map<String, Integer> nicknames = new HashMap<>();

    AccountArea(ZmServer server) {
        this.server = server;
        this.accounts = server.accounts;
        HttpChannel http = server.http;
        http.route("/acct/check_account", request -> {
            Accounts.Account account = accounts.find(request.get("account"));
            if (account == null || !account.zm) {
                HttpChannel.acct(request.exchange, 10300, "", null);
            } else {
                HttpChannel.acct(request.exchange, 0, "", obj("active", account.active));
            }
        });
        http.route("/acct/verify_code", request -> {
            int result = sendCode(request.get("phone"), "voice".equals(request.get("type")));
            HttpChannel.acct(request.exchange, result, result == 10232 ? TOO_SOON : "", null);
        });
        http.route("/acct/register_phone", request -> {
            String phone = request.get("phone");
            int result = checkCode(accounts, phone, request.get("code"));
            if (accounts.find(phone) != null) {
                result = 10303;
            }
            if (result == 0) {
                accounts.codes.remove(phone);
                accounts.create(phone, request.get("password"), true);
                ZmServer.say("registered " + phone);
            }
            HttpChannel.acct(request.exchange, result, "", null);
        });
        // A mail account, guarded by a phone and its code; it logs in once its address is verified.
        http.route("/acct/register_mail", request -> {
            String mail = request.get("mail");
            String phone = request.get("phone");
            int result = accounts.find(mail) != null ? 10303 : checkCode(accounts, phone, request.get("code"));
            if (result == 0) {
                accounts.codes.remove(phone);
                registerMail(mail, request.get("password")).phone = phone;
            }
            HttpChannel.acct(request.exchange, result, "", null);
        });
        http.route("/acct/resend_mail", request -> {
            Accounts.Account account = accounts.find(request.get("mail"));
            int result = account == null || !account.zm ? 10300 : account.active ? 10353 : 0;
            if (result == 0) {
                sendVerification(account);
            }
            HttpChannel.acct(request.exchange, result, "", null);
        });
        http.route("/verify_mail", request -> {
            Accounts.Account account = accounts.find(request.get("mail"));
            boolean valid = account != null && request.get("key").equals(activations.get(account.name));
            if (valid) {
                account.active = true;
                activations.remove(account.name);
            }
            HttpChannel.html(request.exchange, "<html><body><p>" + (valid ? "Your address is verified: log in with it." : "This link is not valid.")
                    + "</p></body></html>");
        });
        http.route("/forget_password", request -> HttpChannel.html(request.exchange, "<html><body><h1>Forgot password</h1><p>"
                + resetPassword(request.get("account"), request.get("code"), request.get("password"))
                + "</p><form action=\"/forget_password\"><input name=\"account\" placeholder=\"Account\">"
                + "<input name=\"code\" placeholder=\"Code sent to the bound phone\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"New password\"><button>Next</button></form></body></html>"));
        http.route("/gift_status", request -> {
            Accounts.Account account = accounts.byUid(Accounts.number(request.get("uid")));
            HttpChannel.json(request.exchange, account == null ? obj("code", 2) : obj("code", 1,
                    "message", "", "data", obj("receive_flag", account.gifts.contains(request.get("gift_code")) ? 1 : 0)));
        });

        server.on(0x13, (link, body) -> {
            int seq = body.readInt();
            body.readUnsignedShort();
            String name = body.readUtf8String();
            int result = accounts.checkPassword(name, body.readUtf8String());
            if (result == 0) {
                result = bindable(link, name);
            }
            if (result == 0) {
                link.account.boundAccount = name;
            }
            link.send(bindReply(0x13, seq, result, LoginArea.refusal(result, name)));
        });
        server.on(0x15, (link, body) -> {
            int seq = body.readInt();
            body.readUtf8String();
            String mail = body.readUtf8String();
            String md5 = body.readUtf8String();
            int result = accounts.find(mail) != null ? 10303 : bindable(link, mail);
            if (result == 0) {
                registerMail(mail, md5);
                link.account.boundAccount = mail;
            }
            link.send(bindReply(0x15, seq, result, ""));
            if (result == 0) {
                link.send(new NodeChannel.Frame(0x16));
            }
        });
        server.on(0x29, (link, body) -> {
            int op = body.readByte();
            NodeChannel.Frame reply = new NodeChannel.Frame(0x29).u8(op).i32(body.readInt());
            if (link.account == null || op == 4) {
                link.send(link.account == null ? reply.u16(23).str("") : reply.u16(0).str(link.account.phone));
                return;
            }
            body.readUtf8String();
            body.readUtf8String();
            String phone = body.readUtf8String();
            int result = op == 2 ? checkCode(accounts, phone, String.format("%06d", body.readInt())) : sendCode(phone, op == 3);
            if (op == 2 && result == 0) {
                accounts.codes.remove(phone);
                link.account.phone = phone;
            }
            link.send(reply.u16(result).str(""));
        });
        server.on(0x27, (link, body) -> {
            NodeChannel.Frame reply = new NodeChannel.Frame(0x27).i32(body.readInt());
            Accounts.Account account = accounts.find(body.readUtf8String());
            // The third byte, which the client hands on as its real-name page's mainland flag: players here are on the mainland.
            link.send(account == null ? reply.u8(1).str("No such account.")
                    : reply.u8(0).u8(account.realNameState).u8(1).str(account.maskedId));
        });
        server.on(0x28, (link, body) -> {
            NodeChannel.Frame reply = new NodeChannel.Frame(0x28).i32(body.readInt());
            Accounts.Account account = accounts.find(body.readUtf8String());
            String name = body.readUtf8String();
            String id = body.readUtf8String();
            if (account == null || name.isEmpty() || id.isEmpty()) {
                link.send(reply.u8(1).str("The name and the ID number do not match."));
                return;
            }
            account.realNameState = 1;
            account.maskedId = id.replaceAll("(?<=.).(?=.)", "*");
            link.send(reply.u8(0).u8(account.realNameState));
        });
        server.on(0x4A1, (link, body) -> {
            int seq = body.readInt();
            String nick;
            try {
                nick = new JSONObject(body.readUtf8String()).optString("nick");
            } catch (JSONException e) {
                nick = "";
            }
            int result = rename(link, nick);
            link.send(new NodeChannel.Frame(0x4A1).i32(seq).u8(result).str(result == 0 ? "" : "The name " + nick + " is taken."));
        });
        server.on(0x40F, (link, body) -> {
            if (body.readByte() != 2) {
                return;
            }
            int seq = body.readInt();
            String nick = body.readUtf8String();
            int result = rename(link, nick);
            link.send(new NodeChannel.Frame(0x40F).u8(2).i32(seq).u8(result).str(result == 0 ? "" : "The name " + nick + " is taken."));
        });
        server.loginListeners.add(link -> {
            Accounts.Account self = link.account;
            link.send(new NodeChannel.Frame(0x205).str(String.valueOf(self.uid)).str(self.nick).str(self.sign).u8(0).u16(0)
                    .str(FriendArea.head(self)));
            if (!self.named) {
                link.send(new NodeChannel.Frame(0x40F).u8(1).str(self.nick));
            }
        });
    }

    /** Sends a new code to the phone: 0, or 10205 for what is no phone, 10232 for a code asked too soon after the last. */
    int sendCode(String phone, boolean voice) {
        Accounts.Code last = accounts.codes.get(phone);
        if (!phone.matches(PHONE)) {
            return 10205;
        }
        if (last != null && System.currentTimeMillis() - last.sentAt < CODE_INTERVAL_MS) {
            return 10232;
        }
        Accounts.Code code = new Accounts.Code(Accounts.digits(6), System.currentTimeMillis());
        accounts.codes.put(phone, code);
        ZmServer.say((voice ? "voice call" : "SMS") + " to " + phone + ": your verification code is " + code.value);
        return 0;
    }

    /** 0 when code is the one last sent to phone and still valid; else the account centre's code. */
    static int checkCode(Accounts accounts, String phone, String code) {
        Accounts.Code sent = accounts.codes.get(phone);
        if (code.isEmpty()) {
            return 10103;
        }
        if (sent == null || !sent.value.equals(code)) {
            return 10101;
        }
        return System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS ? 10102 : 0;
    }

    private Accounts.Account registerMail(String mail, String md5) {
        Accounts.Account account = accounts.create(mail, md5, true);
        account.active = false;
        ZmServer.say("registered " + mail);
        sendVerification(account);
        return account;
    }

    private void sendVerification(Accounts.Account account) {
        String key = Accounts.hex(8);
        activations.put(account.name, key);
        ZmServer.say("mail to " + account.name + ": to verify your address, open http://" + server.host + ":"
                + ZmServer.HTTP_PORT + "/verify_mail?mail=" + URLEncoder.encode(account.name, StandardCharsets.UTF_8) + "&key=" + key);
    }

    /**
     * The forgot-password page's steps: an account alone sends a code to its bound phone; with that
     * code and a new password, the password changes, old logins end and a live link hears 0x402 code 2.
     */
    private String resetPassword(String name, String code, String password) {
        Accounts.Account account = accounts.find(name);
        if (account == null || !account.zm || account.phone.isEmpty()) {
            return name.isEmpty() ? "Enter your account." : "No phone is bound to " + name + ".";
        }
        if (password.isEmpty()) {
            return sendCode(account.phone, false) == 0 ? "A code was sent to the phone bound to " + name + "." : TOO_SOON;
        }
        if (checkCode(accounts, account.phone, code) != 0 || !password.matches("[0-9A-Za-z]{6,16}")) {
            return "Wrong code, or a password that is not 6 to 16 letters and digits.";
        }
        accounts.codes.remove(account.phone);
        account.secret = Accounts.md5(password);
        accounts.dropTickets(name);
        NodeChannel.Link link = server.online.get(account.uid);
        if (link != null) {
            link.send(new NodeChannel.Frame(0x402).i32(2).str("The password of " + name + " was changed."));
        }
        return "The password of " + name + " is changed.";
    }

    /** 0 when the link's player is a guest not yet bound and no guest has the ZM account; else 62 or 115. */
    private int bindable(NodeChannel.Link link, String zmName) {
        if (link.account == null || link.account.zm || !link.account.boundAccount.isEmpty()) {
            return 62;
        }
        return accounts.guestOf(zmName) == null ? 0 : 115;
    }

    private static NodeChannel.Frame bindReply(int cmd, int seq, int result, String message) {
        NodeChannel.Frame reply = new NodeChannel.Frame(cmd).i32(seq).u16(result);
        return result == 0 ? reply : reply.str(message);
    }

    /** 0 when the player now has the name, which their friends are told; 1 when another player has it. */
    private int rename(NodeChannel.Link link, String nick) {
        Accounts.Account account = link.account;
        Integer owner = nicknames.get(nick);
        if (account == null || nick.isEmpty() || owner != null && owner != account.uid) {
            return 1;
        }
        nicknames.remove(account.nick, account.uid);
        nicknames.put(nick, account.uid);
        account.nick = nick;
        account.named = true;
        server.friends.renamed(link);
        return 0;
    }
}
