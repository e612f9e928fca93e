// Part of the game-server stand-in (see ZmServer): the account centre (/acct/...). Verification
// codes are made here and printed on the server's console, where the player reads them.
package zmserver;

import static zmserver.HttpChannel.obj;

public class AccountArea {
    static final long CODE_INTERVAL_MS = 60_000;
    static final long CODE_LIFETIME_MS = 10 * 60_000;

    AccountArea(ZmServer server) {
        Accounts accounts = server.accounts;
        HttpChannel http = server.http;
        http.route("/acct/check_account", request -> {
            Accounts.Account account = accounts.find(request.get("account"));
            if (account == null || !account.zm) {
                HttpChannel.acct(request.exchange, 10300, "", null);
            } else {
                HttpChannel.acct(request.exchange, 0, "", obj("active", true));
            }
        });
        http.route("/acct/verify_code", request -> {
            String phone = request.get("phone");
            Accounts.Code last = accounts.codes.get(phone);
            if (!phone.matches("^1[3-9]\\d{9}$")) {
                HttpChannel.acct(request.exchange, 10205, "", null);
            } else if (last != null && System.currentTimeMillis() - last.sentAt < CODE_INTERVAL_MS) {
                HttpChannel.acct(request.exchange, 10232, "", null);
            } else {
                Accounts.Code code = new Accounts.Code(Accounts.digits(6), System.currentTimeMillis());
                accounts.codes.put(phone, code);
                ZmServer.say(("voice".equals(request.get("type")) ? "voice call" : "SMS") + " to " + phone
                        + ": your verification code is " + code.value);
                HttpChannel.acct(request.exchange, 0, "", null);
            }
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
}
