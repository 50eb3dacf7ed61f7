/*
 * handle serves each request while holding the object's lock. The config path answers with no key
 * check, while other paths need the /v1/ prefix, the X-API-Key header and a fresh AES-encrypted
 * API-KEY; a reply queued by answerNext then wins once over answer's own. From answer, null
 * becomes 401 and "" becomes 404, while failed calls reply status "false" with HTTP 200. Sign-in
 * runs send or resend, which stores the code lastCode reads, then verify, which consumes it and
 * creates any missing account; send from a known device, verify and refresh replace both tokens,
 * voiding older bearers. start must precede port, apiDomain and stop.
 */
package calsatra.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own REST backend (not part of the app; the real server can't be had here).
 * A small HTTP server on 127.0.0.1 that serves the start-up config file and answers every
 * /{stage}/... call of calsatra.calls.data.networks.APIService from in-memory state: accounts by
 * mobile number, one-time codes, balances, vouchers, a rates table by number prefix
 * (rates.properties) and credit packs. Card payments are billing: they answer unpaid unless a
 * test has called acceptPayments(true).
 */
public class BackendStandIn {

    public static final String STAGE = "v1";

    // the shared AES strings of calsatra.calls.Service.EncryptionAES (key = MD5(AES_KEY), IV = MD5(AES_IV))
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String AES_IV = "AES_IV_PLACEHOLDER";
    // API-KEY text: <user>_HEADER_SECRET_<country code>_android_<yyyy-MM-dd HH:mm:ss UTC>
    private static final Pattern API_KEY_TEXT = Pattern.compile(
            ".+_HEADER_SECRET_.*_android_(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)");
    private static final long API_KEY_MAX_AGE_MS = 10 * 60 * 1000;

    // credit packs for /stripe_credits: credits, price in cents, 1 = offer
    private static final int[][] PACKS = {{100, 500, 0}, {250, 1000, 0}, {600, 2000, 1}, {1500, 4500, 0}};

    /**
     * One customer (or operator) account, keyed by its mobile number or user name.
     */
    public static class Account {
        public final String mobile;
        public final String id;
        public String password;
        public String accessToken;
        public String refreshToken;
        public double balance;
        public String deviceId;
        public String fcmKey;
        public boolean cardSaved;

        Account(String mobile, String id) {
            this.mobile = mobile;
            this.id = id;
        }
    }

    private final String xApiKey;
    private final String configPath;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> codeDevices = new HashMap<>();
    private final Map<String, Double> vouchers = new HashMap<>();
    private final Properties rates = new Properties();
    private final Map<String, Map.Entry<Integer, String>> nextAnswers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean paymentsAccepted;
    private int nextAccountId = 1001;
    private int nextChargeId = 1;
    private HttpServer server;

    /**
     * @param xApiKey    the value the X-API-Key header must carry (HDSupport.HEADER_X_API_KEY)
     * @param configPath the config file's name under the storage base (HDSupport.googleStorageInitial)
     */
    public BackendStandIn(String xApiKey, String configPath) throws IOException {
        this.xApiKey = xApiKey;
        this.configPath = configPath;
        try (InputStream in = BackendStandIn.class.getResourceAsStream("rates.properties")) {
            rates.load(in);
        }
    }

    public BackendStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * host:port, the form of the app's API domain preference
     */
    public String apiDomain() {
        return "127.0.0.1:" + port();
    }

    /**
     * the code last sent by /send or /resend to this number and not yet used (what the phone would get by SMS)
     */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized Account addAccount(String mobile, double balance) {
        Account account = new Account(mobile, String.valueOf(nextAccountId++));
        account.password = token(6);
        account.balance = balance;
        newTokens(account);
        accounts.put(mobile, account);
        return account;
    }

    public synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    public synchronized void addVoucher(String code, double credit) {
        vouchers.put(code, credit);
    }

    public synchronized void acceptPayments(boolean accept) {
        paymentsAccepted = accept;
    }

    /**
     * the next call of this name gets this HTTP status and body instead of its own answer; a null body closes the
     * connection unanswered
     */
    public synchronized void answerNext(String call, int status, String body) {
        nextAnswers.put(call, new AbstractMap.SimpleEntry<>(status, body));
    }

    /**
     * whether the answer given to answerNext is still to be sent
     */
    public synchronized boolean answerPending(String call) {
        return nextAnswers.containsKey(call);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        int code = HttpURLConnection.HTTP_OK;
        if (path.equals("/" + configPath)) {
            body = json("apiDomain", apiDomain(), "stage", STAGE);
        } else if (!path.startsWith("/" + STAGE + "/")) {
            code = HttpURLConnection.HTTP_NOT_FOUND;
            body = fail("Not found");
        } else if (!xApiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))
                || !validApiKey(exchange.getRequestHeaders().getFirst("API-KEY"))) {
            code = HttpURLConnection.HTTP_FORBIDDEN;
            body = fail("Invalid API key");
        } else if (nextAnswers.containsKey(path.substring(STAGE.length() + 2))) {
            Map.Entry<Integer, String> next = nextAnswers.remove(path.substring(STAGE.length() + 2));
            if (next.getValue() == null) {
                exchange.close();
                return;
            }
            code = next.getKey();
            body = next.getValue();
        } else {
            body = answer(path.substring(STAGE.length() + 2), query(exchange.getRequestURI()),
                    exchange.getRequestHeaders().getFirst("Authorization"));
            if (body == null) {
                code = HttpURLConnection.HTTP_UNAUTHORIZED;
                body = fail("Unauthorized");
            } else if (body.isEmpty()) {
                code = HttpURLConnection.HTTP_NOT_FOUND;
                body = fail("Not found");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * @return the JSON answer, null for a missing or stale access token (401), "" for an unknown call (404)
     */
    private String answer(String call, Map<String, String> query, String bearer) {
        String mobile = param(query, "mobile");
        switch (call) {
            case "send":
            case "resend":
                if (!mobile.matches("\\d{8,15}")) {
                    return fail("Invalid number");
                }
                Account known = accounts.get(mobile);
                String deviceId = query.get("deviceID");
                if (known != null && deviceId != null && deviceId.equals(known.deviceId)) {
                    newTokens(known);
                    return credentials(known);
                }
                if (deviceId != null) {
                    codeDevices.put(mobile, deviceId);
                }
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": code " + code);
                return json("status", "true", "error", "", "imei", "fail");
            case "verify":
                if (codes.get(mobile) == null || !codes.get(mobile).equals(query.get("otp"))) {
                    return fail("Wrong code");
                }
                codes.remove(mobile);
                Account verified = accounts.containsKey(mobile) ? accounts.get(mobile) : addAccount(mobile, 0);
                verified.deviceId = codeDevices.get(mobile);
                newTokens(verified);
                return credentials(verified);
            case "profile":
                Account profile = accounts.get(mobile);
                if (!signedIn(profile, bearer)) {
                    return null;
                }
                if (!profile.password.equals(query.get("password"))) {
                    return fail("Wrong password");
                }
                profile.fcmKey = query.get("fcm_key");
                return json("status", "true", "error", "");
            case "service_code_row":
                return serviceCodeRow(accounts.get(param(query, "mobileNumber")));
            case "refresh":
                Account refreshed = accounts.get(mobile);
                if (refreshed == null || !refreshed.password.equals(query.get("password"))
                        || !refreshed.refreshToken.equals(query.get("refresh"))) {
                    return fail("Invalid refresh token");
                }
                newTokens(refreshed);
                return json("status", "true", "error", "", "access_token", refreshed.accessToken,
                        "refresh_token", refreshed.refreshToken);
            case "balance":
                return balance(accounts.get(mobile));
            case "call_duration":
                return balance(byId(param(query, "account_id")));
            case "rates":
            case "call_duration_rates":
                Account caller = byId(param(query, "account_id"));
                if (!signedIn(caller, bearer)) {
                    return null;
                }
                String rate = rate(mobile.replaceAll("\\D", ""));
                if (rate == null) {
                    return fail("No rate for this number");
                }
                long minutes = (long) (Math.abs(caller.balance) / Double.parseDouble(rate));
                return json("status", "true", "error", "", "rate", rate, "balance", money(caller.balance),
                        "message", minutes + " minutes left");
            case "voucher_recharge":
                return redeem(accounts.get(mobile), param(query, "voucher"));
            case "credit_transfer":
                Account sender = byId(param(query, "account_id"));
                if (!signedIn(sender, bearer)) {
                    return null;
                }
                return transfer(sender, accounts.get(mobile), param(query, "amount"));
            case "stripe_credits":
                if (!signedIn(accounts.get(param(query, "mobileNumber")), bearer)) {
                    return null;
                }
                return creditPacks();
            case "stripe_new_account":
            case "stripe_customer_pay":
            case "savecard":
                return pay(call, accounts.get(param(query, "mobileNumber")), query);
            case "stripe_delete_card":
                Account cardHolder = accounts.get(param(query, "mobileNumber"));
                if (cardHolder == null || !cardHolder.cardSaved) {
                    return fail("No saved card");
                }
                cardHolder.cardSaved = false;
                return json("status", "true", "error", "Card deleted");
            default:
                return "";
        }
    }

    private String credentials(Account account) {
        return json("status", "true", "error", "", "imei", "pass", "account_id", account.id,
                "password", account.password, "access_token", account.accessToken,
                "refresh_token", account.refreshToken);
    }

    /**
     * SIP and API settings for the account; the payload is AES-encrypted the way EncryptionAES.decryptString reads it
     */
    private String serviceCodeRow(Account account) {
        String settings = account == null ? fail("Unknown user") : json("status", "true", "error", "",
                "domain", "127.0.0.1", "proxy", "sip:127.0.0.1:5060", "transport", "udp",
                "api_domain", apiDomain(), "stage", STAGE, "mediaEncryption", "None",
                "tunnelPort", "443", "tunnelHostPrimary", "127.0.0.1", "tunnelHostSecondary", "127.0.0.1",
                "tunnelMode", "disable", "tunnelDualMode", "false", "tunnelSip", "false");
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(settings.getBytes(StandardCharsets.UTF_8));
            return json("status", "true", "error", "", "data", Base64.getEncoder().encodeToString(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String balance(Account account) {
        return account == null ? fail("Unknown account")
                : json("status", "true", "error", "", "balance", money(account.balance));
    }

    /**
     * longest matching prefix of the number in the rates table
     */
    private String rate(String number) {
        for (int length = number.length(); length > 0; length--) {
            String rate = rates.getProperty(number.substring(0, length));
            if (rate != null) {
                return rate;
            }
        }
        return null;
    }

    private String redeem(Account account, String voucher) {
        if (account == null) {
            return fail("Unknown account");
        }
        Double credit = vouchers.remove(voucher);
        if (credit == null) {
            return fail("Invalid or used voucher");
        }
        account.balance += credit;
        return json("status", "true", "error", money(credit) + " credits added", "balance", money(account.balance));
    }

    private String transfer(Account sender, Account recipient, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (recipient == null) {
            return fail("Unknown recipient");
        } else if (recipient == sender) {
            return fail("You cannot transfer credit to yourself");
        } else if (amount <= 0) {
            return fail("Invalid amount");
        } else if (sender.balance < amount) {
            return fail("Insufficient balance");
        }
        sender.balance -= amount;
        recipient.balance += amount;
        return json("status", "true", "error", money(amount) + " credits sent to " + recipient.mobile);
    }

    private String creditPacks() {
        List<String> packs = new ArrayList<>();
        for (int i = 0; i < PACKS.length; i++) {
            int cents = PACKS[i][1];
            int fee = Math.round(cents * 0.029f) + 30;
            packs.add(json("credit", String.valueOf(PACKS[i][0]), "product_id", String.valueOf(i + 1),
                    "credit_price", String.valueOf(cents / 100), "credit_price_cent", String.valueOf(cents % 100),
                    "type", PACKS[i][2] == 1 ? "OFFER" : "STANDARD", "currency", "USD",
                    "credit_with_currency", "$" + money(cents / 100.0), "description", PACKS[i][0] + " credits",
                    "processing_fee", money(fee / 100.0), "total_price", money((cents + fee) / 100.0)));
        }
        return "{\"status\":\"true\",\"error\":\"\",\"data\":[" + String.join(",", packs) + "]}";
    }

    /**
     * stripe_new_account and stripe_customer_pay buy credits, savecard stores a card; all answer unpaid unless accepted
     */
    private String pay(String call, Account account, Map<String, String> query) {
        if (account == null) {
            return fail("Unknown account");
        } else if (call.equals("stripe_customer_pay") && !account.cardSaved) {
            return fail("No saved card");
        } else if (!paymentsAccepted) {
            return json("status", "false", "error", "Payment declined", "accountCredit", "false");
        } else if (call.equals("savecard")) {
            account.cardSaved = true;
            return json("status", "true", "error", "Card saved");
        }
        double credits;
        try {
            credits = Double.parseDouble(param(query, "credits"));
        } catch (NumberFormatException e) {
            return fail("Invalid credits");
        }
        account.balance += credits;
        if ("true".equalsIgnoreCase(query.get("stripeSaveCard"))) {
            account.cardSaved = true;
        }
        return json("status", "true", "error", "Payment successful", "accountCredit", "true",
                "charge_id", "ch_" + nextChargeId++);
    }

    private Account byId(String id) {
        for (Account account : accounts.values()) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    private static boolean signedIn(Account account, String bearer) {
        return account != null && ("Bearer " + account.accessToken).equals(bearer);
    }

    private void newTokens(Account account) {
        account.accessToken = token(16);
        account.refreshToken = token(16);
    }

    private String token(int bytes) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    /**
     * API-KEY = Base64(NO_WRAP) of the Base64 AES text of "<user>_HEADER_SECRET_<cc>_android_<UTC time>";
     * the time must be recent
     */
    private static boolean validApiKey(String header) {
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(Base64.getDecoder().decode(header));
            String text = new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
            Matcher matcher = API_KEY_TEXT.matcher(text);
            if (!matcher.matches()) {
                return false;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long age = System.currentTimeMillis() - format.parse(matcher.group(1)).getTime();
            return Math.abs(age) < API_KEY_MAX_AGE_MS;
        } catch (Exception e) {
            return false;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5(AES_KEY), "AES"), new IvParameterSpec(md5(AES_IV)));
        return cipher;
    }

    private static byte[] md5(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(URI uri) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String param(Map<String, String> query, String name) {
        return query.containsKey(name) ? query.get(name) : "";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String fail(String error) {
        return json("status", "false", "error", error);
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':')
                    .append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
