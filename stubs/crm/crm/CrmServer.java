/*
 * Stand-in for the provider's CRM web service, which can't be had here. It answers the actions
 * that the app's WebServiceEngine classes post (form fields action, data, auth) from customers,
 * services for sale, orders, tickets and messages kept in memory and loaded from crm-data.json.
 * It also serves a payment page that takes no payment and, at the two update links, bytes that
 * are not a signed APK. The payment gateway is not rebuilt: orders stay unpaid unless a test
 * calls markPaid. Its one port takes plain HTTP (the web service) and HTTPS (the payment and
 * update links), the latter with the self-signed certificate for 127.0.0.1 in crm-tls.p12.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=crm.CrmServer -Dexec.classpathScope=test
 *        [-Dexec.arguments=PORT,DATA_FILE]   (defaults 18765 and stubs/crm/crm-data.json)
 */
package crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmServer implements HttpHandler {

    private static final char[] TLS_PASSWORD = "crm-stand-in".toCharArray();

    private final HttpServer server;
    private final ServerSocket listener;
    private final SSLContext tls;
    private JSONObject data;
    private final Map<String, JSONObject> customersByToken = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private int nextOrderId;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/crm/crm-data.json");
        new CrmServer(port, dataFile);
        System.out.println("CRM stand-in listening on http(s)://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    public CrmServer(int port, File dataFile) throws Exception {
        reset(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream keyFile = Files.newInputStream(
                new File(dataFile.getAbsoluteFile().getParentFile(), "crm-tls.p12").toPath());
        keys.load(keyFile, TLS_PASSWORD);
        keyFile.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, TLS_PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        relay(listener.accept());
                    }
                } catch (IOException closed) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Hands one connection on to the HTTP server. A connection whose first byte opens a TLS
     * handshake (0x16) is decrypted on the way.
     */
    private void relay(final Socket client) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream input = client.getInputStream();
                    int first = input.read();
                    InputStream consumed = new ByteArrayInputStream(new byte[] { (byte) first });
                    Socket front = client;
                    if (first == 0x16) {
                        front = tls.getSocketFactory().createSocket(client, consumed, true);
                        input = front.getInputStream();
                    } else {
                        input = new SequenceInputStream(consumed, input);
                    }
                    Socket back = new Socket("127.0.0.1", server.getAddress().getPort());
                    pipe(input, back, front);
                    pipe(back.getInputStream(), front, back);
                } catch (IOException e) {
                    close(client);
                }
            }
        }).start();
    }

    /** Copies from input to the socket to until either end closes, then closes both sockets. */
    private static void pipe(final InputStream input, final Socket to, final Socket from) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    OutputStream output = to.getOutputStream();
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        output.flush();
                    }
                } catch (IOException ended) {
                }
                close(to);
                close(from);
            }
        }).start();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Loads the data file (again) and forgets tokens and orders. */
    public synchronized void reset(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        customersByToken.clear();
        orders.clear();
        nextOrderId = data.getInt("firstOrderId");
    }

    /** What the payment gateway would do once an order is paid; only tests call it. */
    public synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("paid", true);
    }

    public void stop() throws IOException {
        listener.close();
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/plain; charset=UTF-8";
        int status = 200;
        try {
            if (path.equals("/api/webservice/") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                body = answer(form.get("action"), form.get("data"), form.get("auth")).toString()
                        .getBytes("UTF-8");
                type = "application/json; charset=UTF-8";
            } else if (path.equals("/beginpayment.php")) {
                body = ("<html><body dir=\"rtl\"><p>درگاه پرداخت در این محیط وجود ندارد؛"
                        + " هیچ مبلغی دریافت نمی‌شود.</p><p>" + exchange.getRequestURI().getQuery()
                        + "</p></body></html>").getBytes("UTF-8");
                type = "text/html; charset=UTF-8";
            } else if (path.equals("/downloads/PartakApp-5.0.1.apk")
                    || path.equals("/androidservice/update/partakApp.apk")) {
                body = "These bytes stand in for an update; they are not a signed APK.\n"
                        .getBytes("UTF-8");
                type = "application/vnd.android.package-archive";
            } else {
                status = 404;
                body = "not found\n".getBytes("UTF-8");
            }
        } catch (JSONException e) {
            status = 400;
            body = ("bad request: " + e.getMessage() + "\n").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    private synchronized JSONObject answer(String action, String dataText, String auth)
            throws JSONException {
        JSONObject request = dataText == null ? new JSONObject() : new JSONObject(dataText);
        if ("Login".equals(action)) {
            JSONObject customer = findCustomer("user", request.optString("user"));
            if (customer == null || !customer.getString("pass").equals(request.optString("pass"))) {
                return new JSONObject().put("ok", false).put("message", "نام کاربری و یا کلمه عبور اشتباه است!");
            }
            String token = UUID.randomUUID().toString();
            customersByToken.put(token, customer);
            return ok(new JSONObject().put("token", token));
        }
        if ("GetLatestVersion".equals(action)) {
            return ok(new JSONObject().put("version", data.getString("version")));
        }
        if ("ResetPanelPassword".equals(action)) {
            JSONObject customer = findCustomer("mobile", request.optString("mobile"));
            if (customer == null) {
                return new JSONObject().put("code", 0).put("message", "این شماره همراه برای هیچ مشترکی ثبت نشده است.");
            }
            return new JSONObject().put("code", 1).put("message",
                    "کلمه عبور پنل به شماره " + customer.getString("mobile") + " پیامک شد.");
        }

        JSONObject customer = auth == null ? null : customersByToken.get(auth);
        if (customer == null) {
            return fail("ابتدا وارد پنل شوید.");
        }
        if ("GetCustomerInfo".equals(action)) {
            JSONObject service = customer.getJSONObject("service");
            return ok(new JSONObject()
                    .put("userInfo", new JSONObject().put("name", customer.getString("name"))
                            .put("tel", customer.getString("tel")).put("type", customer.getString("type")))
                    .put("accounting", new JSONObject().put("online", customer.getBoolean("online"))
                            .put("deposit", customer.getString("deposit"))
                            .put("expireDate", customer.getString("expireDate"))
                            .put("netPass", customer.getString("netPass"))
                            .put("credit", customer.getString("credit"))
                            .put("remainDays", customer.getString("remainDays")))
                    .put("services", new JSONObject().put("Service_1", new JSONObject()
                            .put("name", service.getString("name")).put("credit", service.getString("credit"))
                            .put("days", service.getString("days")))));
        }
        if ("GetServiceHistory".equals(action)) {
            return ok(new JSONObject().put("history", customer.getJSONArray("history")));
        }
        if ("GetInbox".equals(action)) {
            return ok(new JSONObject().put("inbox", customer.getJSONArray("inbox")));
        }
        if ("GetCreditUsage".equals(action)) {
            return ok(new JSONObject().put("usage", usage(customer, request.optInt("days", 7))));
        }
        if ("GetBillingHistory".equals(action)) {
            return ok(new JSONObject().put("bill", bill(customer)));
        }
        if ("GetReserveInfo".equals(action)) {
            if (customer.isNull("reserved")) {
                return fail("سرویس رزروی ندارید.");
            }
            return ok(customer.getJSONObject("reserved"));
        }
        if ("ActiveReservedService".equals(action)) {
            if (customer.isNull("reserved")) {
                return fail("سرویس رزروی برای فعالسازی ندارید.");
            }
            JSONObject reserved = customer.getJSONObject("reserved");
            customer.put("service", reserved).put("credit", reserved.getString("credit"))
                    .put("remainDays", reserved.getString("days")).put("reserved", JSONObject.NULL);
            return ok(null).put("msg", "سرویس " + reserved.getString("name") + " فعال شد.");
        }
        if ("GetTrafficListForSales".equals(action)) {
            return ok(new JSONObject().put("services", forSale("traffic")));
        }
        if ("GetTimeTrafficListForSales".equals(action)) {
            return ok(new JSONObject().put("services", forSale("timeTraffic")));
        }
        if ("GetServiceListForSales".equals(action)) {
            return ok(new JSONObject().put("services", forSale("service")));
        }
        if ("CalcServicePayPrice".equals(action)) {
            return calcServicePayPrice(customer, request.optString("service"));
        }
        if ("GetPaymentResult".equals(action)) {
            JSONObject order = orders.get(request.optString("order"));
            if (order == null || !order.getString("customerId").equals(customer.getString("id"))) {
                return fail("سفارش یافت نشد.");
            }
            if (!order.getBoolean("paid")) {
                return fail("سفارش " + order.getString("orderId") + " پرداخت نشده است.");
            }
            return ok(null).put("msg", "سفارش " + order.getString("orderId") + " با موفقیت پرداخت شد.");
        }
        if ("ChangeNetPass".equals(action)) {
            if (!customer.getString("netPass").equals(request.optString("oldpass"))) {
                return fail("کلمه عبور فعلی اشتباه است.");
            }
            if (request.optString("newpass").isEmpty()) {
                return fail("کلمه عبور جدید خالی است.");
            }
            customer.put("netPass", request.getString("newpass"));
            return ok(null).put("msg", "کلمه عبور اینترنت تغییر کرد.");
        }
        if ("RegisterTicket".equals(action)) {
            if (request.optString("subject").isEmpty() || request.optString("body").isEmpty()) {
                return fail("موضوع و متن تیکت لازم است.");
            }
            JSONArray tickets = customer.getJSONArray("tickets");
            tickets.put(new JSONObject().put("subject", request.getString("subject"))
                    .put("body", request.getString("body")));
            return ok(null).put("msg", "تیکت شماره " + tickets.length() + " ثبت شد.");
        }
        return fail("عملیات ناشناخته: " + action);
    }

    private JSONObject calcServicePayPrice(JSONObject customer, String serviceId) throws JSONException {
        JSONArray services = data.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (service.getString("id").equals(serviceId)) {
                long price = service.getLong("price");
                long abonman = service.getLong("abonman");
                long tax = (price + abonman) * data.getLong("taxPercent") / 100;
                String orderId = String.valueOf(nextOrderId++);
                JSONObject order = new JSONObject().put("orderId", orderId)
                        .put("customerId", customer.getString("id"))
                        .put("serviceName", service.getString("name"))
                        .put("price", String.valueOf(price)).put("abonman", String.valueOf(abonman))
                        .put("tax", String.valueOf(tax)).put("total", String.valueOf(price + abonman + tax));
                orders.put(orderId, new JSONObject(order.toString()).put("paid", false));
                return ok(order);
            }
        }
        return fail("سرویس یافت نشد.");
    }

    /** The last days of the customer's daily usage, the newest being today. */
    private JSONArray usage(JSONObject customer, int days) throws JSONException {
        JSONArray daily = customer.getJSONArray("usage");
        int count = Math.min(days, daily.length());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray usage = new JSONArray();
        for (int i = count - 1; i >= 0; i--) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -i);
            usage.put(new JSONObject().put("date", format.format(day.getTime()))
                    .put("usage", daily.getInt(daily.length() - 1 - i)));
        }
        return usage;
    }

    /** Payments and paid orders against the prices of the services in the history. */
    private JSONObject bill(JSONObject customer) throws JSONException {
        long totalPay = 0;
        JSONArray payments = customer.getJSONArray("payments");
        for (int i = 0; i < payments.length(); i++) {
            totalPay += payments.getLong(i);
        }
        for (JSONObject order : orders.values()) {
            if (order.getBoolean("paid") && order.getString("customerId").equals(customer.getString("id"))) {
                totalPay += order.getLong("total");
            }
        }
        long totalSales = 0;
        JSONArray history = customer.getJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            totalSales += history.getJSONObject(i).getLong("price");
        }
        return new JSONObject().put("name", customer.getString("name")).put("adsltel", customer.getString("tel"))
                .put("total_pay", String.valueOf(totalPay)).put("total_sales", String.valueOf(totalSales))
                .put("remain_etebar", String.valueOf(totalPay - totalSales));
    }

    private JSONArray forSale(String kind) throws JSONException {
        JSONArray services = data.getJSONArray("services");
        JSONArray result = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("kind").equals(kind)) {
                result.put(services.getJSONObject(i));
            }
        }
        return result;
    }

    private JSONObject findCustomer(String key, String value) throws JSONException {
        JSONArray customers = data.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).getString(key).equals(value)) {
                return customers.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        JSONObject reply = new JSONObject().put("ok", true);
        return result == null ? reply : reply.put("result", result);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("ok", false).put("msg", msg);
    }

    private static String readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
