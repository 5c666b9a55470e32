package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Backend stand-in: a small working replacement of the ticketing backend, which cannot be had
 * here. Plain JDK HTTP server on 127.0.0.1:PORT (the port the app's region file names), state in
 * memory, seeded from stubs/server/backend-data.json (region and shop, products and rules, one
 * registered consumer). It answers the requests api.AppSession sends: POST /<command> with
 * {"shop_id", "shop_password", "session", "params"}, answered with {"status", "data", "error"}
 * (status 1 accepted, 64 refused). Sign-in checks email and password (a Google sign-in is
 * refused: there is no Google here). Started in-process by the tests and the start example.
 *
 * To add a request kind: write one handler method and put it into the routes in the constructor.
 */
public class BackendStandIn {
    public static final int PORT = 8737;
    public static final String DATA_FILE = "stubs/server/backend-data.json";

    private static BackendStandIn running;

    /** Answers one command: params and the caller's consumer (null without a valid session). */
    protected interface Route {
        JSONObject handle(JSONObject params, String session, Consumer consumer) throws JSONException;
    }

    /** A registered consumer: its password and its fields as the backend keeps them. */
    public static class Consumer {
        String password;
        final JSONObject fields;

        Consumer(String password, JSONObject fields) {
            this.password = password;
            this.fields = fields;
        }

        public JSONObject getFields() {
            return fields;
        }
    }

    protected final Map<String, Route> routes = new LinkedHashMap<>();
    protected final JSONObject data;
    private final Map<String, Consumer> consumers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer server;
    private final File images;
    private int nextConsumerNumber = 100001;

    /**
     * Starts the stand-in once for this process (later calls return the running one) and
     * returns it.
     */
    public static synchronized BackendStandIn start() throws IOException {
        if (running == null) {
            running = new BackendStandIn(new File(DATA_FILE), PORT);
        }
        return running;
    }

    public BackendStandIn(File dataFile, int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONArray seed = data.getJSONArray("consumers");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject fields = new JSONObject(seed.getJSONObject(i).toString());
                String password = (String) fields.remove("password");
                consumers.put(fields.getString("consumer_str_email"), new Consumer(password, fields));
                nextConsumerNumber = Math.max(nextConsumerNumber, fields.optInt("consumer_number") + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Unreadable " + dataFile, e);
        }
        routes.put("consumerregister", this::register);
        routes.put("consumerlogin", this::login);
        routes.put("consumerlogout", this::logout);
        routes.put("sessioncheck", this::checkSession);
        routes.put("consumerget", this::getConsumer);
        routes.put("consumerset", this::setConsumer);
        routes.put("lostpassword", this::lostPassword);
        routes.put("productrules", this::productRules);
        routes.put("ticketstamp", this::stampTicket);
        routes.put("consumerdelete", this::deleteConsumer);
        // Web pages, terms, about, files and messages
        routes.put("consumergetfile", this::getFile);
        // Maps and ride orders
        routes.put("productget", this::getProduct);
        routes.put("productsearch", this::searchRide);
        // Service info
        routes.put("alerts", this::alerts);
        // Front page, shop and purchases
        routes.put("emailcheck", this::checkEmail);
        routes.put("disputesend", this::sendDispute);
        // Purchase and payment
        routes.put("productlist", this::listProducts);
        routes.put("paymentstart", this::startPayment);
        routes.put("paymentstatus", this::paymentStatus);
        routes.put("paymentcancel", this::cancelPayment);
        routes.put("partialcancel", this::cancelPartial);
        routes.put("purchaseprepare", this::preparePurchase);
        // Start: phone number and its SMS code
        routes.put("consumerphone", this::phone);
        // Travel cards, gift card, ticket and share codes
        routes.put("travelcardlist", this::listTravelcards);
        routes.put("travelcardadd", this::addTravelcard);
        routes.put("travelcarddelete", this::deleteTravelcard);
        routes.put("travelcardtopup", this::chooseTopUpCard);
        routes.put("sharecodereceive", this::receiveShareCode);
        routes.put("couponredeem", this::redeemCoupon);
        routes.put("giftcardadd", this::addGiftcard);
        // Payment methods
        routes.put("accountlicense", this::accountLicense);
        routes.put("accountadd", this::addAccount);
        routes.put("identification", this::identification);
        // Settings and account
        routes.put("consumeremail", this::setEmail);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        server.createContext("/images/", this::serveImage);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The registered consumer with this email, or null. */
    public synchronized Consumer consumer(String email) {
        return consumers.get(email);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath().substring(1), request);
        } catch (JSONException e) {
            reply = error(400, "Bad request");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET images/<name>.png: the region's background images, placeholder PNGs in images/ beside the data file. */
    private void serveImage(HttpExchange exchange) throws IOException {
        File file = new File(images, new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String command, JSONObject request) throws JSONException {
        JSONObject shop = data.getJSONObject("region");
        if (!shop.getString("shop_id").equals(request.optString("shop_id"))
                || !shop.getString("shop_password").equals(request.optString("shop_password"))) {
            return error(2, "Unknown shop");
        }
        Route route = routes.get(command);
        if (route == null) {
            return error(404, "Unknown command " + command);
        }
        String session = request.optString("session", "");
        String email = sessions.get(session);
        JSONObject params = request.optJSONObject("params");
        return route.handle(params != null ? params : new JSONObject(), session, email != null ? consumers.get(email) : null);
    }

    // ---- routes ----

    private JSONObject register(JSONObject params, String session, Consumer caller) throws JSONException {
        String email = params.optString("consumer_str_email");
        String password = params.optString("consumer_str_password");
        if (email.isEmpty() || password.isEmpty()) {
            JSONObject reply = error(27, "Missing fields");
            reply.getJSONObject("error").put("fields", new JSONArray()
                    .put(email.isEmpty() ? "consumer_str_email" : "consumer_str_password"));
            return reply;
        }
        if (consumers.containsKey(email)) {
            // A refused registration is reported as an error report (status 0), not an API error.
            return error(7, "Consumer exists").put("status", 0);
        }
        JSONObject fields = new JSONObject();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("consumer_str_") && !key.equals("consumer_str_password") && !key.equals("consumer_str_telephone")) {
                fields.put(key, params.getString(key));
            }
        }
        fields.put("consumer_number", String.valueOf(nextConsumerNumber++));
        fields.put("consumer_registration", "email");
        Consumer consumer = new Consumer(password, fields);
        consumers.put(email, consumer);
        String phone = params.optString("consumer_str_telephone");
        if (phone.isEmpty()) {
            return ok(new JSONObject().put("session", newSession(email)));
        }
        // The number waits for its SMS code as after consumerphone; the registration screen reads
        // the activation it needs from activation_required, actions and consumer_pending.
        JSONObject reply = awaitSmsCode(consumer, phone).put("session", newSession(email)).put("consumer_str_telephone", phone);
        JSONArray needed = reply.getJSONArray("requested");
        return ok(reply.put("activation_required", true).put("actions", needed).put("consumer_pending", needed));
    }

    private JSONObject login(JSONObject params, String session, Consumer caller) throws JSONException {
        if ("google".equals(params.optString("method"))) {
            return error(8193, "Google sign-in is not available");
        }
        Consumer consumer = consumers.get(params.optString("login"));
        if (consumer == null || !consumer.password.equals(params.optString("password"))) {
            return error(5, "Wrong email or password");
        }
        return ok(new JSONObject().put("session", newSession(params.optString("login"))));
    }

    private JSONObject logout(JSONObject params, String session, Consumer caller) throws JSONException {
        sessions.remove(session);
        return ok(new JSONObject());
    }

    private JSONObject checkSession(JSONObject params, String session, Consumer caller) throws JSONException {
        return caller != null ? ok(new JSONObject()) : error(5, "No valid session");
    }

    private JSONObject getConsumer(JSONObject params, String session, Consumer caller) throws JSONException {
        return caller != null ? ok(consumerJson(caller)) : error(5, "No valid session");
    }

    /** consumer_str_password replaces the password, consumer_str_* and consumer_bool_* set fields;
     *  any other key is a keystore entry, where "{timestamp}" stands for the current time. */
    private JSONObject setConsumer(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = params.getString(key);
            if (key.equals("consumer_str_password")) {
                caller.password = value;
            } else if (key.startsWith("consumer_str_")) {
                caller.fields.put(key, value);
            } else if (key.startsWith("consumer_bool_")) {
                caller.fields.put(key, Boolean.parseBoolean(value) || "1".equals(value));
            } else {
                JSONObject keystore = caller.fields.optJSONObject("consumer_dict_keystore");
                if (keystore == null) {
                    keystore = new JSONObject();
                    caller.fields.put("consumer_dict_keystore", keystore);
                }
                keystore.put(key, value.replace("{timestamp}", String.valueOf(System.currentTimeMillis())));
            }
        }
        return ok(consumerJson(caller));
    }

    private JSONObject lostPassword(JSONObject params, String session, Consumer caller) throws JSONException {
        Consumer consumer = consumers.get(params.optString("email"));
        if (consumer == null) {
            return error(5, "Unknown email");
        }
        consumer.fields.put("lostpassword_used", true);
        return ok(new JSONObject());
    }

    private JSONObject productRules(JSONObject params, String session, Consumer caller) throws JSONException {
        return ok(data.getJSONObject("rules"));
    }

    /** Stamps one of the caller's tickets at the validator whose pattern was drawn. */
    private JSONObject stampTicket(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONObject ticket = null;
        JSONArray purchases = caller.fields.optJSONArray("purchases");
        for (int i = 0; purchases != null && i < purchases.length(); i++) {
            JSONObject item = purchases.getJSONObject(i);
            if (item.getJSONObject("ticket_data").optString("id").equals(params.optString("ticket_id"))) {
                ticket = item;
            }
        }
        if (ticket == null) {
            return error(30, "Unknown ticket");
        }
        String validator = data.getJSONObject("validators").optString(params.optString("pattern"), "");
        if (validator.isEmpty()) {
            return error(30, "The pattern matches no validator");
        }
        long now = System.currentTimeMillis();
        if (ticket.optLong("valid_to") > 0 && ticket.optLong("valid_to") < now) {
            return error(30, "The ticket has expired");
        }
        ticket.getJSONObject("ticket_data").put("stamped", now).put("validator", validator)
                .put("stamp_type", params.optString("stamp_type"));
        return ok(new JSONObject(ticket.toString()));
    }

    /** Deletes the caller's account and ends its sessions. */
    private JSONObject deleteConsumer(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String email = caller.fields.getString("consumer_str_email");
        consumers.remove(email);
        sessions.values().removeIf(email::equals);
        return ok(new JSONObject());
    }

    // ---- helpers ----

    private String newSession(String email) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        return token;
    }

    private static JSONObject consumerJson(Consumer consumer) throws JSONException {
        JSONObject json = new JSONObject(consumer.fields.toString());
        json.put("login_identity", consumer.fields.getString("consumer_str_email"));
        return json;
    }

    protected static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    protected static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("status", 64)
                    .put("error", new JSONObject().put("code", code).put("message", message).put("fields", new JSONArray()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Web pages, terms, about, files and messages

    /**
     * A file of the caller: "receipt:<id>" is the receipt of the purchase with that receipt_id
     * (or token), made as HTML from the purchase. An id the caller has no file under answers the
     * file without content.
     */
    private JSONObject getFile(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String fileId = params.optString("file_id");
        String[] kind = fileId.split(":", 2);
        String html = "";
        JSONArray purchases = caller.fields.optJSONArray("purchases");
        for (int i = 0; kind.length == 2 && kind[0].equals("receipt") && purchases != null && i < purchases.length(); i++) {
            JSONObject item = purchases.getJSONObject(i);
            if (item.optString("receipt_id", item.optString("token")).equals(kind[1])) {
                html = "<html><body><h1>Receipt " + kind[1] + "</h1><p>" + item.optString("name") + "</p><p>"
                        + item.optString("ticket_code") + "</p><p>" + caller.fields.optString("consumer_str_email")
                        + "</p></body></html>";
            }
        }
        JSONObject file = new JSONObject().put("type", kind[0]).put("mime_type", "text/html").put("timestamp", "")
                .put("content", java.util.Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
        return ok(new JSONObject().put("files", new JSONArray().put(file)));
    }

    // Maps and ride orders

    private JSONObject product(String productId) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(productId)) {
                return new JSONObject(products.getJSONObject(i).toString());
            }
        }
        return null;
    }

    /** The product with the id, as {"product": [product]}. */
    private JSONObject getProduct(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONObject product = product(params.optString("product_id"));
        if (product == null) {
            return error(30, "Unknown product");
        }
        return ok(new JSONObject().put("product", new JSONArray().put(product)));
    }

    /**
     * Pickup times of a ride from its trip_from entry (with the wished time) to its trip_to entry:
     * three times ten minutes apart from the wished time (not before now), rounded up to five
     * minutes; a reason instead when a point lies outside the product's area or both are one.
     */
    private JSONObject searchRide(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONObject product = product(params.optString("product_id"));
        if (product == null) {
            return error(30, "Unknown product");
        }
        JSONObject from = null;
        JSONObject to = null;
        JSONArray locations = params.optJSONArray("location");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            if ("trip_from".equals(location.optString("type"))) {
                from = location;
            } else if ("trip_to".equals(location.optString("type"))) {
                to = location;
            }
        }
        if (from == null || to == null) {
            return error(31, "Start and destination are needed");
        }
        String reason = "";
        if (!inArea(product, from) || !inArea(product, to)) {
            reason = "The route is outside the service area";
        } else if (from.optDouble("latitude") == to.optDouble("latitude") && from.optDouble("longitude") == to.optDouble("longitude")) {
            reason = "Start and destination are the same";
        }
        JSONArray times = new JSONArray();
        if (reason.isEmpty()) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
            long wished;
            try {
                wished = format.parse(from.optString("timestamp")).getTime();
            } catch (java.text.ParseException e) {
                wished = 0;
            }
            long step = 5 * 60 * 1000L;
            long first = (Math.max(wished, System.currentTimeMillis()) + step - 1) / step * step;
            for (int i = 0; i < 3; i++) {
                times.put(new JSONObject().put("timestamp", format.format(new java.util.Date(first + i * 2 * step))));
            }
        }
        product.put("available_times_reason", reason).put("available_times", times);
        return ok(new JSONObject().put("product", new JSONArray().put(product)));
    }

    private static boolean inArea(JSONObject product, JSONObject point) {
        JSONArray area = product.optJSONArray("area");
        if (area == null) {
            return true;
        }
        double lat = point.optDouble("latitude");
        double lon = point.optDouble("longitude");
        double south = 90, north = -90, west = 180, east = -180;
        for (int i = 0; i < area.length(); i++) {
            JSONObject corner = area.optJSONObject(i);
            south = Math.min(south, corner.optDouble("latitude"));
            north = Math.max(north, corner.optDouble("latitude"));
            west = Math.min(west, corner.optDouble("longitude"));
            east = Math.max(east, corner.optDouble("longitude"));
        }
        return lat >= south && lat <= north && lon >= west && lon <= east;
    }

    // Service info

    /**
     * The alerts in force now (valid_from..valid_to) and the tag groups, each text (a
     * {language: text} object) given in the requested language, else in the first one it has.
     */
    private JSONObject alerts(JSONObject params, String session, Consumer caller) throws JSONException {
        String language = params.optString("language");
        JSONObject source = data.getJSONObject("service_alerts");
        long now = System.currentTimeMillis();
        JSONArray alerts = new JSONArray();
        JSONArray all = source.getJSONArray("alerts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject alert = new JSONObject(all.getJSONObject(i).toString());
            if (alert.optLong("valid_from") <= now && now <= alert.optLong("valid_to", Long.MAX_VALUE)) {
                alert.put("title", text(alert.getJSONObject("title"), language));
                alert.put("description", text(alert.getJSONObject("description"), language));
                alerts.put(alert);
            }
        }
        JSONObject groups = new JSONObject(source.getJSONObject("tag_groups").toString());
        Iterator<String> names = groups.keys();
        while (names.hasNext()) {
            JSONObject tags = groups.getJSONObject(names.next()).getJSONObject("tags");
            Iterator<String> ids = tags.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                tags.put(id, text(tags.getJSONObject(id), language));
            }
        }
        return ok(new JSONObject().put("alerts", alerts).put("tag_groups", groups));
    }

    private static String text(JSONObject texts, String language) throws JSONException {
        return texts.has(language) ? texts.getString(language) : texts.getString(texts.keys().next());
    }

    // Front page, shop and purchases

    private final java.util.List<JSONObject> disputes = new java.util.ArrayList<>();

    /** The disputes received, oldest first. */
    public synchronized java.util.List<JSONObject> disputes() {
        return new java.util.ArrayList<>(disputes);
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JSONObject checkEmail(JSONObject params, String session, Consumer caller) throws JSONException {
        return isEmail(params.optString("email")) ? ok(new JSONObject()) : error(27, "Invalid email address");
    }

    /** A dispute needs its text, and from a caller without a session a valid email. */
    private JSONObject sendDispute(JSONObject params, String session, Consumer caller) throws JSONException {
        if (params.optString("text").trim().isEmpty()) {
            return error(27, "The dispute has no text");
        }
        String email = caller != null ? caller.fields.optString("consumer_str_email") : params.optString("email");
        if (!isEmail(email)) {
            return error(27, "An email address is needed");
        }
        JSONObject dispute = new JSONObject().put("id", params.optString("id")).put("text", params.optString("text"))
                .put("category", params.optString("category")).put("email", email);
        synchronized (this) {
            disputes.add(dispute);
        }
        return ok(new JSONObject().put("dispute", dispute));
    }

    // Purchase and payment: the payment provider is a billing service, not rebuilt. A started
    // payment stays unpaid until a test's own call settles it (settlePayment).

    private final Map<String, JSONObject> payments = new LinkedHashMap<>();
    private final Map<String, Consumer> payers = new HashMap<>();
    private final Map<String, JSONObject> partials = new HashMap<>();
    private String lastPaymentCode;
    private int nextTicketNumber = 3001;

    /** The queryCode of the payment started last, null before any. */
    public synchronized String lastPaymentCode() {
        return lastPaymentCode;
    }

    /**
     * Test-only: settles a started payment that is still pending. "paid" pays it, "failed"
     * refuses it with the error code, "partial" pays the amount and leaves the rest pending on a
     * partial transaction. A paid payment (or the paid rest of a partial one) gives the consumer
     * who started it the purchase of its product; paid with an IQ_BONUS account, it lowers that
     * account's balance by the amount paid.
     */
    public synchronized void settlePayment(String queryCode, String outcome, int errorCode, double amount) {
        JSONObject payment = payments.get(queryCode);
        if (!"pending".equals(payment.optString("state"))) {
            return;
        }
        try {
            payment.put("state", outcome).put("error_code", errorCode).put("paid_amount", amount);
            if ("paid".equals(outcome)) {
                addPurchase(payers.get(queryCode), payment);
                JSONArray accounts = accounts(payers.get(queryCode));
                for (int i = 0; "IQ_BONUS".equals(payment.getString("account_type")) && i < accounts.length(); i++) {
                    JSONObject account = accounts.getJSONObject(i);
                    if (account.optString("account_id").equals(payment.getString("account_id"))) {
                        account.put("account_balance", account.optDouble("account_balance") - payment.getDouble("amount"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The purchase of the payment's product, as the tickets list, buy again and the receipt read
     * it: a new ticket valid from now for the product's validity_minutes, at the price paid in
     * all, with the product's merchant (the data file's "merchants" by merchant_name).
     */
    private void addPurchase(Consumer payer, JSONObject payment) throws JSONException {
        JSONObject product = shopProduct(payment.getString("product_id"));
        int number = nextTicketNumber++;
        long now = System.currentTimeMillis();
        long minutes = product.optLong("validity_minutes");
        JSONObject merchant = data.getJSONObject("merchants").optJSONObject(product.optString("merchant_name"));
        JSONObject purchase = new JSONObject().put("token", "T-" + number).put("order_id", "O-" + number)
                .put("receipt_id", "R-" + number).put("product_id", product.getString("product_id"))
                .put("name", product.getString("name")).put("ticket_code", "KP-" + number + "-" + product.getString("product_id"))
                .put("valid_from", now).put("valid_to", minutes > 0 ? now + minutes * 60000 : 0)
                .put("price", payment.getDouble("total")).put("vat", product.opt("vat")).put("currency", product.opt("currency"))
                .put("info_html", "<b>" + product.getString("name") + "</b>")
                .put("ticket_data", new JSONObject().put("id", String.valueOf(number)))
                .put("merchant", merchant != null ? new JSONObject(merchant.toString()) : null);
        if (!payer.fields.has("purchases")) {
            payer.fields.put("purchases", new JSONArray());
        }
        payer.fields.getJSONArray("purchases").put(purchase);
    }

    /** True while the partial transaction is open (not cancelled). */
    public synchronized boolean hasPartial(String transactionId) {
        return partials.containsKey(transactionId);
    }

    private JSONObject listProducts(JSONObject params, String session, Consumer caller) throws JSONException {
        return ok(new JSONObject().put("product", data.getJSONArray("shop_products")).put("category", data.optJSONArray("shop_categories")));
    }

    private JSONObject shopProduct(String productId) throws JSONException {
        JSONArray products = data.getJSONArray("shop_products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** The price of a product for an account type: its "prices" entry, else its "price". */
    private static double priceFor(JSONObject product, String accountType) {
        JSONObject prices = product.optJSONObject("prices");
        return prices != null && prices.has(accountType) ? prices.optDouble(accountType) : product.optDouble("price");
    }

    private JSONObject startPayment(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONObject product = shopProduct(params.optString("product_id"));
        if (product == null) {
            return error(15, "Unknown product");
        }
        JSONArray locations = params.optJSONArray("location");
        if (product.optString("product_type").contains("VINKA") && (locations == null || locations.length() < 2)) {
            return error(31, "Start and destination are needed");
        }
        double amount = priceFor(product, params.optString("account_type"));
        double total = amount;
        String partialId = params.optString("partial_id", "");
        if (!partialId.isEmpty()) {
            JSONObject partial = partials.get(partialId);
            if (partial == null) {
                return error(15, "Unknown partial transaction");
            }
            amount = partial.getDouble("pending");
            total = partial.getDouble("total");
        }
        String code = UUID.randomUUID().toString();
        JSONObject payment = new JSONObject().put("state", "pending").put("amount", amount).put("total", total)
                .put("product_id", product.getString("product_id")).put("partial_id", partialId)
                .put("account_type", params.optString("account_type"))
                .put("account_id", params.optString("account_id"));
        payments.put(code, payment);
        payers.put(code, caller);
        lastPaymentCode = code;
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/" + code
                + "?return=" + params.optString("return_url");
        return ok(new JSONObject().put("queryCode", code).put("url", url));
    }

    private JSONObject paymentStatus(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONObject payment = payments.get(params.optString("queryCode"));
        if (payment == null) {
            return error(30, "Unknown payment");
        }
        switch (payment.getString("state")) {
            case "failed":
                return error(payment.optInt("error_code", 14), "The payment was refused");
            case "cancelled":
                return error(27, "The payment was cancelled");
            case "partial": {
                double pending = payment.getDouble("amount") - payment.getDouble("paid_amount");
                String id = payment.optString("partial_id", "");
                if (id.isEmpty()) {
                    id = UUID.randomUUID().toString();
                    payment.put("partial_id", id);
                }
                partials.put(id, new JSONObject().put("pending", pending).put("total", payment.getDouble("total")));
                JSONObject perType = new JSONObject();
                JSONObject prices = shopProduct(payment.getString("product_id")).optJSONObject("prices");
                for (Iterator<String> types = prices != null ? prices.keys() : null; types != null && types.hasNext(); ) {
                    String type = types.next();
                    perType.put(type, String.valueOf(prices.getDouble(type) - payment.getDouble("paid_amount")));
                }
                return ok(new JSONObject().put("state", "partial").put("id", id)
                        .put("account_amount_pending", String.valueOf(pending))
                        .put("account_amount_pending_surplus", perType)
                        .put("account_type", payment.getString("account_type"))
                        .put("account_number", payment.getString("account_id")));
            }
            case "paid":
                partials.remove(payment.optString("partial_id"));
                return ok(new JSONObject().put("state", "paid").put("product_id", payment.getString("product_id")));
            default:
                return ok(new JSONObject().put("state", "pending"));
        }
    }

    private JSONObject cancelPayment(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONObject payment = payments.get(params.optString("queryCode"));
        if (payment == null || !"pending".equals(payment.getString("state"))) {
            return error(30, "The payment is settled already");
        }
        payment.put("state", "cancelled");
        return ok(new JSONObject());
    }

    private JSONObject cancelPartial(JSONObject params, String session, Consumer caller) throws JSONException {
        return partials.remove(params.optString("id")) != null ? ok(new JSONObject()) : error(30, "Unknown partial transaction");
    }

    /**
     * The offer for the products: each product asked for, with the products of its variants (a
     * variant's id is a product's sku), to be asked again in a minute, proposing the caller's
     * first account as the payment method. With the identification_id of an accepted
     * identification a product that requires one is buyable.
     */
    private JSONObject preparePurchase(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONArray offer = new JSONArray();
        boolean identified = "accept".equals(identifications.get(params.optString("identification_id")));
        for (String id : params.optString("product_ids").split(",")) {
            JSONObject product = shopProduct(id);
            if (product == null) {
                continue;
            }
            if (identified && "require_identification".equals(product.optString("buyable_reason"))) {
                product = new JSONObject(product.toString()).put("buyable", true).put("buyable_reason", "");
            }
            offer.put(product);
            JSONArray variants = product.optJSONArray("variants");
            for (int i = 0; variants != null && i < variants.length(); i++) {
                JSONObject variant = shopProduct(variants.getJSONObject(i).getString("id"));
                if (variant != null) {
                    offer.put(variant);
                }
            }
        }
        if (offer.length() == 0) {
            return error(15, "Unknown product");
        }
        JSONObject reply = new JSONObject().put("product", offer).put("refresh_time", System.currentTimeMillis() + 60000);
        JSONArray accounts = caller != null ? caller.fields.optJSONArray("consumer_account") : null;
        if (accounts != null && accounts.length() > 0) {
            reply.put("payment_method", accounts.getJSONObject(0));
        }
        return ok(reply);
    }

    // Start: phone number and its SMS code
    private final Map<String, String> smsCodes = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /**
     * consumer_str_telephone asks for a new number: it waits on the consumer (telephone_pending),
     * with a new SMS code, until verifyid brings the right code. The answer names the waiting
     * number and what is still needed (requested); an empty answer means the number is in use.
     */
    private JSONObject phone(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String email = caller.fields.getString("consumer_str_email");
        if (params.has("consumer_str_telephone")) {
            String number = params.getString("consumer_str_telephone");
            if (!number.matches("\\+[0-9]{7,15}")) {
                JSONObject reply = error(27, "Invalid phone number");
                reply.getJSONObject("error").put("fields", new JSONArray().put("consumer_str_telephone"));
                reply.put("data", new JSONObject().put("consumer_str_telephone", caller.fields.optString("consumer_str_telephone")));
                return reply;
            }
            if (number.equals(caller.fields.optString("consumer_str_telephone"))) {
                return ok(new JSONObject());
            }
            return ok(awaitSmsCode(caller, number));
        }
        String pending = caller.fields.optString("telephone_pending");
        if (pending.isEmpty()) {
            return error(27, "No number waits for verification");
        }
        if (!params.optString("verifyid").equals(smsCodes.get(email))) {
            return ok(new JSONObject().put("telephone_pending", pending).put("requested", new JSONArray().put("smsverify")));
        }
        smsCodes.remove(email);
        caller.fields.remove("telephone_pending");
        caller.fields.put("consumer_str_telephone", pending);
        return ok(new JSONObject());
    }

    /** Makes the number wait on the consumer with a new SMS code; the answer names it and what is needed. */
    private JSONObject awaitSmsCode(Consumer consumer, String number) throws JSONException {
        consumer.fields.put("telephone_pending", number);
        smsCodes.put(consumer.fields.getString("consumer_str_email"), String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("telephone_pending", number).put("requested", new JSONArray().put("smsverify"));
    }

    /** The code of the SMS the stand-in would send to this consumer's waiting number, or null. */
    public synchronized String smsCode(String email) {
        return smsCodes.get(email);
    }

    // Travel cards, gift card, ticket and share codes

    /** The caller's cards (the data file's "travelcards" by email, kept in memory from there). */
    private JSONArray cardsOf(Consumer caller) throws JSONException {
        JSONObject all = data.getJSONObject("travelcards");
        String email = caller.fields.getString("consumer_str_email");
        if (!all.has(email)) {
            all.put(email, new JSONArray());
        }
        return all.getJSONArray(email);
    }

    private JSONObject cardType(String type) throws JSONException {
        JSONArray types = data.getJSONArray("travelcard_types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("type").equals(type)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject listTravelcards(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        return ok(new JSONObject().put("cards", cardsOf(caller)).put("types", data.getJSONArray("travelcard_types")));
    }

    /**
     * Adds a card of a listed type whose number is hex digits of one of the type's
     * "number_lengths" and not yet the caller's; a new card has no products yet.
     */
    private JSONObject addTravelcard(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String number = params.optString("number").trim().toUpperCase(java.util.Locale.ROOT);
        JSONObject type = cardType(params.optString("type"));
        if (type == null || !number.matches("[0-9A-F]+")
                || !type.getJSONArray("number_lengths").toString().matches(".*\\b" + number.length() + "\\b.*")) {
            return error(27, "Invalid card number");
        }
        JSONArray cards = cardsOf(caller);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("number").equals(number)) {
                return error(27, "The card has already been added");
            }
        }
        JSONObject card = new JSONObject().put("id", "TC-" + number).put("number", number)
                .put("type", type.getString("type")).put("description", "").put("product", new JSONArray());
        cards.put(card);
        return ok(card);
    }

    private JSONObject deleteTravelcard(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONArray cards = cardsOf(caller);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("id").equals(params.optString("id"))) {
                cards.remove(i);
                return ok(new JSONObject());
            }
        }
        return error(27, "Unknown card");
    }

    /** Chooses one of the caller's cards for the next travel-card purchase to load. */
    private JSONObject chooseTopUpCard(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONArray cards = cardsOf(caller);
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("number").equals(params.optString("number"))) {
                caller.fields.put("topup_card", card.getString("id"));
                return ok(new JSONObject().put("card", card));
            }
        }
        return error(27, "Unknown card");
    }

    /**
     * Gives the caller the ticket a share code stands for (the data file's "share_codes"); a code
     * works once. Unknown and used codes are refused with 2118 and their reason.
     */
    private JSONObject receiveShareCode(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONArray codes = data.getJSONArray("share_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            if (code.getString("code").equalsIgnoreCase(params.optString("sharecode"))) {
                if (code.optBoolean("used")) {
                    return error(2118, "The code has already been used");
                }
                code.put("used", true);
                JSONObject ticket = new JSONObject(code.getJSONObject("ticket").toString());
                if (!caller.fields.has("purchases")) {
                    caller.fields.put("purchases", new JSONArray());
                }
                caller.fields.getJSONArray("purchases").put(ticket);
                return ok(new JSONObject().put("purchase", ticket));
            }
        }
        return error(2118, "Unknown code");
    }

    /**
     * Credits a coupon (the data file's "coupons") to the caller as a bonus account, once per
     * consumer.
     */
    private JSONObject redeemCoupon(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        JSONArray coupons = data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (coupon.getString("code").equalsIgnoreCase(params.optString("code"))) {
                JSONArray users = coupon.getJSONArray("redeemed_by");
                String email = caller.fields.getString("consumer_str_email");
                if (users.toString().contains("\"" + email + "\"")) {
                    return error(2118, "The coupon has already been used");
                }
                users.put(email);
                JSONObject account = new JSONObject().put("account_id", "COUPON-" + coupon.getString("code"))
                        .put("account_type", "IQ_BONUS").put("product_id", "IQ_BONUS").put("category", "")
                        .put("account_balance", coupon.getDouble("value"));
                accounts(caller).put(account);
                return ok(new JSONObject().put("account", account));
            }
        }
        return error(2118, "Unknown coupon");
    }

    /** The consumer's payment accounts, an empty list made for one who has none yet. */
    private static JSONArray accounts(Consumer consumer) throws JSONException {
        if (!consumer.fields.has("consumer_account")) {
            consumer.fields.put("consumer_account", new JSONArray());
        }
        return consumer.fields.getJSONArray("consumer_account");
    }

    // Payment methods: a licence is granted only by the consumer's own keystore entry
    // ("_<TYPE>_license", written by consumerset after the user's consent). Identification is a
    // sign-in service and is not rebuilt: it stays "pending" until a test's own call settles it.

    private final Map<String, String> identifications = new LinkedHashMap<>();
    private String lastIdentificationId;

    /** The id of the identification started last, null before any. */
    public synchronized String lastIdentificationId() {
        return lastIdentificationId;
    }

    /** Test-only: settles an identification ("accept" or "reject"). */
    public synchronized void settleIdentification(String identificationId, String state) {
        identifications.put(identificationId, state);
    }

    private boolean needsLicense(Consumer caller, String accountType) throws JSONException {
        JSONObject licenses = data.optJSONObject("account_licenses");
        JSONObject keystore = caller.fields.optJSONObject("consumer_dict_keystore");
        return licenses != null && licenses.has(accountType)
                && (keystore == null || !keystore.has("_" + accountType + "_license"));
    }

    /** The licence text of an account type whose licence the caller has not accepted yet, else no file. */
    private JSONObject accountLicense(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String type = params.optString("account_type");
        JSONArray files = new JSONArray();
        if (needsLicense(caller, type)) {
            String html = data.getJSONObject("account_licenses").getString(type);
            files.put(new JSONObject().put("type", "license").put("mime_type", "text/html").put("timestamp", "")
                    .put("content", java.util.Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
        }
        return ok(new JSONObject().put("files", files));
    }

    /** Adds an account of a type the rules list; a type with a licence needs it accepted first. */
    private JSONObject addAccount(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String type = params.optString("account_type");
        JSONArray types = data.getJSONObject("rules").getJSONObject("product_rules").getJSONArray("account_types");
        boolean listed = false;
        for (int i = 0; i < types.length(); i++) {
            listed |= types.getString(i).equals(type);
        }
        if (!listed) {
            return error(27, "Unknown account type");
        }
        if (needsLicense(caller, type)) {
            return error(35, "Licence not accepted");
        }
        JSONArray accounts = accounts(caller);
        accounts.put(new JSONObject().put("account_id", String.valueOf(accounts.length() + 1)).put("account_type", type)
                .put("product_id", type).put("category", "").put("account_status", "0").put("account_active", true));
        return ok(consumerJson(caller));
    }

    /** Without an id starts an identification (its page url); with one answers its state. */
    private JSONObject identification(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String id = params.optString("identification_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            identifications.put(id, "pending");
            lastIdentificationId = id;
        }
        String state = identifications.get(id);
        if (state == null) {
            return error(36, "Unknown identification");
        }
        return ok(new JSONObject().put("status", state).put("identificationId", id)
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/identify/" + id));
    }

    // Settings and account

    /**
     * Gives the caller the email address in "email": a well-formed address no other consumer has
     * becomes its consumer_str_email (and its login from then on).
     */
    private JSONObject setEmail(JSONObject params, String session, Consumer caller) throws JSONException {
        if (caller == null) {
            return error(5, "No valid session");
        }
        String email = params.optString("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            JSONObject reply = error(27, "Invalid email");
            reply.getJSONObject("error").put("fields", new JSONArray().put("email"));
            return reply;
        }
        String old = caller.fields.optString("consumer_str_email");
        if (!email.equals(old) && consumers.containsKey(email)) {
            return error(7, "Consumer exists");
        }
        consumers.remove(old);
        consumers.put(email, caller);
        sessions.replaceAll((token, login) -> login.equals(old) ? email : login);
        caller.fields.put("consumer_str_email", email);
        return ok(consumerJson(caller));
    }

    /**
     * Adds a gift card as a payment account (type GIFTCARD_FOLI) when its number and PIN are
     * those of one of the data file's "gift_cards"; the account carries the card's value.
     */
    private JSONObject addGiftcard(JSONObject params, String session, Consumer caller) throws JSONException {
        JSONArray cards = data.getJSONArray("gift_cards");
        for (int i = 0; caller != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("number").equals(params.optString("card_number")) && card.getString("pin").equals(params.optString("pin"))) {
                accounts(caller).put(new JSONObject().put("account_id", "GIFT-" + card.getString("number"))
                        .put("account_type", "GIFTCARD_FOLI").put("product_id", "GIFTCARD_FOLI").put("category", "")
                        .put("account_status", "0").put("account_active", true).put("account_balance", card.getDouble("value")));
                return ok(consumerJson(caller));
            }
        }
        return caller == null ? error(5, "No valid session") : error(27, "Unknown gift card or wrong PIN");
    }

}
