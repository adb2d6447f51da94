/*
 * Every request gets 200 OK and one reply per connection, whatever its method. The request body is
 * never read, and errors come back only as a status text in the JSON. An exception thrown before
 * the reply closes the connection with nothing sent.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (PHP pages over a database), which can't be had: a small HTTP
 * server that answers the app's GET pages from state kept in memory, loaded at start from a JSON
 * data file, and changed as the app calls it. The SMS gateway is replaced by printing each OTP.
 * Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 * (arguments: port, default 8080; data file, default stubs/server/data.json).
 */
public class StubServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    final ServerSocket socket;
    public final JsonObject data;

    public StubServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        socket = new ServerSocket(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        new StubServer(port, file).start().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public Thread start() {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void stop() throws IOException {
        socket.close();
    }

    void serve(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine(), host = "127.0.0.1:" + port(), header;
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                if (header.toLowerCase().startsWith("host:")) host = header.substring(5).trim();
            }
            // The target is everything between the method and the final " HTTP/1.x": the app
            // may send raw spaces in the query.
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
            String page = target.split("\\?", 2)[0].substring(1);
            byte[] body;
            String type = "application/json";
            if (page.endsWith(".png")) {
                body = Files.readAllBytes(Paths.get("stubs/server", Paths.get(page).getFileName().toString()));
                type = "image/png";
            } else {
                body = answer(page, query(target), host).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> query(String target) {
        Map<String, String> params = new HashMap<>();
        int q = target.indexOf('?');
        if (q < 0) return params;
        for (String pair : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    synchronized String answer(String page, Map<String, String> p, String host) {
        String a = p.getOrDefault("a", "");
        JsonObject user = find("users", u -> str(u, "User_id").equals(a));
        switch (page) {
            case "getData.php": return getData(user, host);
            case "Register.php": return register(p);
            case "Login.php": return login(p);
            case "findUser.php": {
                JsonObject found = find("users", u -> str(u, "Phone").equals(a));
                if (found == null) return status("User not found");
                return status("true", "Password", str(found, "Password"), "PhoneNo", str(found, "Phone"));
            }
            case "SendOTP.php":
                System.out.println("OTP for " + a + ": " + p.get("b"));
                return status("true");
            case "verifyphone.php": {
                JsonObject me = find("users", u -> str(u, "User_id").equals(p.get("b")));
                if (me == null) return status("User not found");
                if (find("users", u -> str(u, "Phone").equals(a) && u != me) != null)
                    return status("Number exists, Please enter another number");
                me.addProperty("Phone", a);
                me.addProperty("verified", "true");
                return status("true");
            }
            case "updateBank.php": return updateBank(user, p);
            case "addHistory.php": return list(rows("buys", a), "CreateDate", "Amount", "AddedBy", "Status");
            case "playHistory.php": return list(rows("bids", a), "CreateDate", "bid_name", "Amount:amount");
            case "winHistory.php": return list(rows("wins", a), "CreateDate", "GameName", "Amount");
            case "referralHistory.php": return list(rows("referrals", a), "add_date", "add_time", "username", "referral");
            case "findBids.php":
            case "findBids2.php": {
                boolean harup = page.equals("findBids2.php");
                List<JsonObject> bids = new ArrayList<>();
                for (JsonObject bid : rows("bids", a)) {
                    if (str(bid, "Lottery_Id").equals(p.get("b")) && str(bid, "bid_subtype").isEmpty() != harup
                            && str(bid, "CreateDate").startsWith(LocalDate.now().toString())) {
                        JsonObject row = bid.deepCopy();
                        row.addProperty("time", str(bid, "CreateDate").substring(11));
                        bids.add(row);
                    }
                }
                return list(bids, "id", "number", "amount", "time", "subtype:bid_subtype");
            }
            case "makeBidNew.php":
            case "makeBidNew2.php": return makeBid(user, p);
            case "deleteBid.php": {
                if (user == null) return status("User not found");
                List<String> ids = Arrays.asList(p.getOrDefault("b", "").split(" "));
                JsonArray bids = data.getAsJsonArray("bids");
                for (int i = bids.size() - 1; i >= 0; i--) {
                    JsonObject bid = bids.get(i).getAsJsonObject();
                    if (str(bid, "User_id").equals(a) && ids.contains(str(bid, "id"))) {
                        addBalance(user, Integer.parseInt(str(bid, "amount")));
                        bids.remove(i);
                    }
                }
                return status("true", "balance", str(user, "Balance"));
            }
            case "playHistory2.php": {
                List<JsonObject> bids = new ArrayList<>();
                for (JsonObject bid : rows("bids", a)) {
                    String day = str(bid, "CreateDate").substring(0, 10);
                    if (day.compareTo(p.get("b")) >= 0 && day.compareTo(p.get("c")) <= 0) bids.add(bid);
                }
                return list(bids, "bid_name", "bid_type", "bid_subtype", "number", "amount");
            }
            case "resultslot.php": {
                String game = p.getOrDefault("d", "").toUpperCase();
                List<JsonObject> results = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("results")) {
                    JsonObject r = e.getAsJsonObject();
                    String day = str(r, "CreateDate");
                    if (day.compareTo(p.get("b")) >= 0 && day.compareTo(p.get("c")) <= 0
                            && str(r, "GameName").toUpperCase().startsWith(game)) results.add(r);
                }
                return list(results, "CreateDate", "GameName", "Value");
            }
            case "addPoints.php": {
                if (user == null) return status("User not found");
                JsonObject buy = new JsonObject();
                buy.addProperty("User_id", a);
                buy.addProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
                buy.addProperty("Amount", p.get("b"));
                buy.addProperty("Coins", p.get("c"));
                buy.addProperty("AddedBy", "UPI Ref " + p.get("d"));
                buy.addProperty("Status", "0");
                data.getAsJsonArray("buys").add(buy);
                return status("true");
            }
            default: return status("Unknown page " + page);
        }
    }

    String getData(JsonObject user, String host) {
        JsonObject out = data.getAsJsonObject("config").deepCopy();
        JsonArray banners = out.getAsJsonArray("banners");
        for (JsonElement banner : banners)
            banner.getAsJsonObject().addProperty("image", "http://" + host + "/" + str(banner.getAsJsonObject(), "image"));
        JsonArray games = new JsonArray();
        String now = LocalTime.now().format(TIME), today = LocalDate.now().toString();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject().deepCopy();
            game.addProperty("active", active(game, now));
            JsonObject result = find("results", r -> str(r, "CreateDate").equals(today) && str(r, "GameName").equals(str(game, "Lottery_Name")));
            game.addProperty("Result", result == null ? "XX" : str(result, "Value"));
            games.add(game);
        }
        out.add("gamesjson", games);
        if (user != null) {
            for (String key : new String[]{"Balance", "Name", "Username", "Phone", "ownrefcode", "verified", "accno", "accholder", "bankname", "ifsc", "upi", "gpay"})
                out.addProperty(key, str(user, key));
            String id = str(user, "User_id");
            out.addProperty("newuser", find("buys", b -> str(b, "User_id").equals(id) && str(b, "Status").equals("1")) == null ? "Y" : "N");
            int referral = 0;
            for (JsonObject r : rows("referrals", id)) referral += Integer.parseInt(str(r, "referral"));
            out.addProperty("stats_referral", String.valueOf(referral));
        }
        out.addProperty("status", "true");
        return out.toString();
    }

    /** A game's state now: its holiday when set; else "5" before it opens, "1" while open, "2" after. */
    static String active(JsonObject game, String now) {
        if (!str(game, "holiday").isEmpty()) return str(game, "holiday");
        if (now.compareTo(str(game, "startt")) < 0) return "5";
        return now.compareTo(str(game, "endt")) <= 0 ? "1" : "2";
    }

    String register(Map<String, String> p) {
        if (find("users", u -> str(u, "Phone").equals(p.get("b"))) != null) return status("Phone number already registered");
        if (find("users", u -> str(u, "Username").equalsIgnoreCase(p.get("c"))) != null) return status("Username already taken");
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("users")) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "User_id")));
        JsonObject user = new JsonObject();
        user.addProperty("User_id", String.valueOf(id + 1));
        user.addProperty("Name", p.get("a"));
        user.addProperty("Phone", p.get("b"));
        user.addProperty("Username", p.get("c"));
        user.addProperty("Password", p.get("d"));
        user.addProperty("Balance", str(data.getAsJsonObject("config"), "coinsregister"));
        user.addProperty("verified", "false");
        user.addProperty("ownrefcode", p.get("b"));
        data.getAsJsonArray("users").add(user);
        JsonObject referrer = find("users", u -> str(u, "Phone").equals(p.get("e")));
        if (referrer != null) {
            JsonObject row = new JsonObject();
            row.addProperty("User_id", str(referrer, "User_id"));
            row.addProperty("add_date", LocalDate.now().toString());
            row.addProperty("add_time", LocalTime.now().format(TIME));
            row.addProperty("username", p.get("c"));
            row.addProperty("referral", "0");
            data.getAsJsonArray("referrals").add(row);
        }
        return status("true");
    }

    String login(Map<String, String> p) {
        String a = p.getOrDefault("a", "");
        JsonObject user = find("users", u -> str(u, "Phone").equals(a) || str(u, "Username").equalsIgnoreCase(a));
        if (user == null) return status("User not found");
        if (!str(user, "Password").equals(p.get("b"))) return status("Invalid Password");
        return status("true", "User_id", str(user, "User_id"), "User_Name", str(user, "Username"), "Password", str(user, "Password"),
                "PhoneNo", str(user, "Phone"), "ownrefcode", str(user, "ownrefcode"), "Name", str(user, "Name"));
    }

    String updateBank(JsonObject user, Map<String, String> p) {
        if (user == null) return status("User not found");
        if (find("users", u -> u != user && (str(u, "Phone").equals(p.get("b")) || str(u, "Username").equalsIgnoreCase(p.get("bb")))) != null)
            return status("Phone or Username already in use");
        String[][] fields = {{"ab", "Name"}, {"bb", "Username"}, {"b", "Phone"}, {"h", "Password"}, {"c", "accno"},
                {"d", "accholder"}, {"e", "bankname"}, {"f", "ifsc"}, {"g", "upi"}, {"i", "gpay"}};
        for (String[] field : fields) user.addProperty(field[1], p.getOrDefault(field[0], ""));
        return status("true");
    }

    String makeBid(JsonObject user, Map<String, String> p) {
        JsonObject game = find("games", g -> str(g, "Lottery_Id").equals(p.get("b")));
        if (user == null || game == null) return status("User or game not found");
        if (!active(game, LocalTime.now().format(TIME)).equals("1")) return status("Game is closed");
        String[] numbers = p.getOrDefault("e", "").split(" "), amounts = p.getOrDefault("f", "").split(" ");
        String[] subtypes = p.getOrDefault("d", "").split(" ");
        int sum = 0;
        for (String amount : amounts) sum += Integer.parseInt(amount);
        if (Integer.parseInt(str(user, "Balance")) < sum) return status("Insufficient Balance");
        JsonArray bids = data.getAsJsonArray("bids");
        int id = 0;
        for (JsonElement e : bids) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        String now = LocalDateTime.now().format(DATE_TIME);
        for (int i = 0; i < numbers.length; i++) {
            JsonObject bid = new JsonObject();
            bid.addProperty("id", String.valueOf(++id));
            bid.addProperty("User_id", str(user, "User_id"));
            bid.addProperty("Lottery_Id", str(game, "Lottery_Id"));
            bid.addProperty("bid_name", str(game, "Lottery_Name"));
            bid.addProperty("bid_type", "jodi");
            bid.addProperty("bid_subtype", i < subtypes.length ? subtypes[i] : "");
            bid.addProperty("number", numbers[i]);
            bid.addProperty("amount", amounts[i]);
            bid.addProperty("CreateDate", now);
            bids.add(bid);
        }
        addBalance(user, -sum);
        return status("true", "balance", str(user, "Balance"));
    }

    static void addBalance(JsonObject user, int amount) {
        user.addProperty("Balance", String.valueOf(Integer.parseInt(str(user, "Balance")) + amount));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonObject find(String table, Predicate<JsonObject> test) {
        for (JsonElement e : data.getAsJsonArray(table)) if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> rows(String table, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table))
            if (str(e.getAsJsonObject(), "User_id").equals(userId)) rows.add(e.getAsJsonObject());
        return rows;
    }

    /**
     * A list as the app reads it: each object followed by ",", e.g. [{..},{..},]. A key "out:in"
     * answers the field "in" under the name "out".
     */
    static String list(List<JsonObject> rows, String... keys) {
        StringBuilder out = new StringBuilder("[");
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            for (String key : keys) item.addProperty(key.split(":")[0], str(row, key.substring(key.indexOf(':') + 1)));
            out.append(item).append(',');
        }
        return out.append(']').toString();
    }

    static String status(String status, String... pairs) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        out.put("status", status);
        for (int i = 0; i < pairs.length; i += 2) out.put(pairs[i], pairs[i + 1]);
        return new Gson().toJson(out);
    }
}
