/*
 * Stand-in for the recharge API, the operator-lookup service and the plans service, none of which can
 * be reached from here. One HTTP server on 127.0.0.1 and a free port keeps its state in memory. It is
 * seeded at start from the data file /rechargeapi.json (stubs/data). The tests and the start command
 * start it and point AppController.domainName, operatorLookupUrl and plansUrl at apiUrl(), lookupUrl()
 * and plansUrl(). History calls and plans come PAGE_SIZE rows at a time. NoOfRecord and PageID are
 * page indexes, and the first page is 0. The recharge API names a circle by its CircleID, the operator
 * lookup and the plans service by its CircleCode; GetCircles gives both.
 */
package com.mivovia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RechargeApiServer {
    public static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy"); // padded or not
    private static final String RECHARGES = "GetRechargeSummarry", LEDGER = "GetTransactionSummarry",
            FUNDS = "GetFundRequestHistory", DISPUTES = "MyDisputeSummarry";

    /** A history row: its time, an insertion number for rows of the same second, and its response fields. */
    private static final class Row {
        final LocalDateTime at;
        final long seq;
        final JSONObject fields;

        Row(LocalDateTime at, long seq, JSONObject fields) {
            this.at = at;
            this.seq = seq;
            this.fields = fields;
        }
    }

    private static final Comparator<Row> NEWEST_FIRST = new Comparator<Row>() {
        @Override
        public int compare(Row a, Row b) {
            int c = b.at.compareTo(a.at);
            return c != 0 ? c : Long.compare(b.seq, a.seq);
        }
    };

    private static final class Member {
        final JSONObject profile = new JSONObject();
        final Map<String, List<Row>> history = new HashMap<>();
        String password, pin;
        BigDecimal balance = BigDecimal.ZERO;
    }

    private interface Handler {
        Object answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final JSONObject company, numberSeries;
    private final List<String> serviceTypes = new ArrayList<>(), circles = new ArrayList<>(), circleCodes = new ArrayList<>(),
            banks = new ArrayList<>();
    private final Map<Integer, JSONObject> operators = new LinkedHashMap<>();
    private final Map<String, JSONObject> promoCodes = new HashMap<>();
    private final List<JSONObject> plans = new ArrayList<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Set<String> usedGuids = new HashSet<>();
    private long nextTransId = 1000001, nextSeq;

    /** Starts a server seeded from the data file /rechargeapi.json. */
    public static RechargeApiServer start() {
        try (InputStream in = RechargeApiServer.class.getResourceAsStream("/rechargeapi.json")) {
            if (in == null) {
                throw new IllegalStateException("rechargeapi.json is not on the class path");
            }
            return new RechargeApiServer(new JSONObject(read(in)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("rechargeapi.json: " + e.getMessage(), e);
        }
    }

    private RechargeApiServer(JSONObject data) throws IOException, JSONException {
        company = data.getJSONObject("company");
        numberSeries = data.getJSONObject("numberSeries");
        addStrings(serviceTypes, data.getJSONArray("serviceTypes"));
        addStrings(circles, data.getJSONArray("circles"));
        addStrings(circleCodes, data.getJSONArray("circleCodes"));
        addStrings(banks, data.getJSONArray("banks"));
        for (JSONObject op : objects(data.getJSONArray("operators"))) {
            operators.put(op.getInt("id"), op);
        }
        for (JSONObject promo : objects(data.getJSONArray("promoCodes"))) {
            promoCodes.put(promo.getString("code").toUpperCase(Locale.ROOT), promo);
        }
        for (JSONObject group : objects(data.getJSONArray("plans"))) {
            addPlans(group);
        }
        LocalDateTime now = now();
        for (JSONObject member : objects(data.getJSONArray("members"))) {
            seed(member, now);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        serve("/api/AndroidServices.aspx", new Handler() {
            public Object answer(Map<String, String> p) throws Exception {
                return api(p);
            }
        });
        serve("/API/CyrusOperatorFatchAPI.aspx", new Handler() {
            public Object answer(Map<String, String> p) throws Exception {
                return lookup(p);
            }
        });
        serve("/API/PlanFatchAPI.aspx", new Handler() {
            public Object answer(Map<String, String> p) throws Exception {
                return plans(p);
            }
        });
        http.start();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The value for AppController.domainName. */
    public String apiUrl() {
        return baseUrl() + "api/AndroidServices.aspx?";
    }

    /** The value for AppController.operatorLookupUrl. */
    public String lookupUrl() {
        return baseUrl() + "API/CyrusOperatorFatchAPI.aspx?";
    }

    /** The value for AppController.plansUrl. */
    public String plansUrl() {
        return baseUrl() + "API/PlanFatchAPI.aspx?";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- the recharge API: form field "Request" holds a JSON object with "MethodName"

    private JSONArray api(Map<String, String> form) throws JSONException {
        JSONObject req;
        try {
            req = new JSONObject(form.get("Request"));
        } catch (Exception e) {
            return error("Invalid Request");
        }
        String method = req.optString("MethodName");
        if (method.equals("GetCompanyLogo")) {
            return one(pick(company, "CompanyName", "CompanyLogo", "CopyRight"));
        }
        Member m = members.get(req.optString("UserID"));
        if (m == null || !m.password.equals(req.optString("Password"))) {
            return error("Invalid User ID or Password");
        }
        JSONArray rows = new JSONArray();
        switch (method) {
            case "Login":
                return one(withStatus(m.profile));
            case "GetCompanyDetails":
                return one(pick(company, "Address", "CompanyName", "Mobile", "Email", "Fax", "Website"));
            case "GetServiceTypes":
                for (int i = 0; i < serviceTypes.size(); i++) {
                    rows.put(ok("ServiceTypeID", String.valueOf(i + 1), "ServiceTypeName", serviceTypes.get(i)));
                }
                return rows;
            case "GetCircles":
                for (int i = 0; i < circles.size(); i++) {
                    rows.put(ok("CircleID", i + 1, "CircleName", circles.get(i), "CircleCode", circleCodes.get(i)));
                }
                return rows;
            case "GetBalance":
                return one(ok("Balance", plain(m.balance)));
            case "GetOperators":
                int service = req.optInt("ServiceTypeID");
                for (JSONObject op : operators.values()) {
                    if (op.getInt("service") == service) {
                        rows.put(ok("OperatorID", op.getInt("id"), "OperatorCode", op.getString("code"),
                                "OperatorName", op.getString("name"), "Description", op.getString("desc")));
                    }
                }
                return rows.length() > 0 ? rows : error("No Operator Found");
            case "GetPromoCode":
                JSONObject promo = promoCodes.get(req.optString("PromoCode").trim().toUpperCase(Locale.ROOT));
                return promo != null ? one(ok("Description", promo.getString("description"))) : error("Invalid Promo Code");
            case "RechargeRequest":
                return recharge(m, req);
            case "GetBankNames":
                for (int i = 0; i < banks.size(); i++) {
                    rows.put(ok("BankerMasterID", i + 1, "BankerMasterName", banks.get(i)));
                }
                return rows;
            case "AddFundRequest":
                return addFundRequest(m, req);
            case RECHARGES:
            case LEDGER:
            case FUNDS:
            case DISPUTES:
                return history(m.history.get(method), req);
            case "RaiseDispute":
                return raiseDispute(m, req);
            case "ChangeMyPassword":
                if (!m.password.equals(req.optString("OldPassword"))) {
                    return error("Old Password does not match");
                }
                if (req.optString("NewPassword").trim().isEmpty()) {
                    return error("New Password can't be blank");
                }
                m.password = req.optString("NewPassword");
                return one(ok("Description", "Password changed successfully"));
            case "ChangeMyPIN":
                if (!m.pin.equals(req.optString("OldPIN"))) {
                    return error("Old PIN does not match");
                }
                if (req.optString("NewPIN").trim().isEmpty()) {
                    return error("New PIN can't be blank");
                }
                m.pin = req.optString("NewPIN");
                return one(ok("Description", "PIN changed successfully"));
            default:
                return error("Unknown MethodName " + method);
        }
    }

    /** Checks everything first, so that a refused request changes nothing. */
    private JSONArray recharge(Member m, JSONObject req) throws JSONException {
        JSONObject op = operators.get(req.optInt("Operator", -1));
        if (op == null || op.getInt("service") < 1 || op.getInt("service") > serviceTypes.size()) {
            return error("Invalid Operator");
        }
        int circle = req.optInt("Circle", -1);
        if (circle < 1 || circle > circles.size()) {
            return error("Invalid Circle");
        }
        String number = req.optString("Number").trim();
        if (number.isEmpty()) {
            return error("Invalid Number");
        }
        BigDecimal amount = positive(req.optString("Amount"));
        if (amount == null) {
            return error("Invalid Amount");
        }
        String code = req.optString("PromoCode").trim();
        JSONObject promo = promoCodes.get(code.toUpperCase(Locale.ROOT));
        if (!code.isEmpty() && promo == null) {
            return error("Invalid Promo Code");
        }
        String guid = req.optString("GUID");
        if (!guid.isEmpty() && usedGuids.contains(guid)) {
            return error("Duplicate Request");
        }
        if (m.balance.compareTo(amount.add(surcharge(op))) < 0) {
            return error("Insufficient Balance");
        }
        LocalDateTime now = now();
        usedGuids.add(guid);
        String transId = recordRecharge(m, now, number, amount, op, circle, "Success");
        if (promo != null) {
            BigDecimal cashback = promo.has("flat") ? money(promo.getString("flat"))
                    : amount.multiply(new BigDecimal(promo.getString("percent"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            if (promo.has("max")) {
                cashback = cashback.min(money(promo.getString("max")));
            }
            ledger(m, now, cashback.min(amount), transId, "Cashback for promo code " + promo.getString("code"));
        }
        return one(ok("Description", "Recharge of Rs " + plain(amount) + " for " + number + " is successful. Transaction ID "
                + transId + ", balance Rs " + plain(m.balance)));
    }

    /** Records a recharge and, unless it failed, its debit (amount plus the operator's surcharge); returns its id. */
    private String recordRecharge(Member m, LocalDateTime at, String number, BigDecimal amount, JSONObject op, int circle,
                                  String status) throws JSONException {
        String transId = String.valueOf(nextTransId++);
        add(m, RECHARGES, at, "Number", number, "Amount", plain(amount), "OperatorName", op.getString("name"),
                "CircleName", circles.get(circle - 1), "TransID", transId, "APITransID", "API" + transId,
                "OperatorReference", status.equals("Success") ? "OPR" + transId : "", "RechargeStatus", status,
                "OperatorID", String.valueOf(op.getInt("id")), "CircleID", String.valueOf(circle),
                "ServiceTypeID", String.valueOf(op.getInt("service")));
        if (!status.equals("Failed")) {
            BigDecimal surcharge = surcharge(op);
            ledger(m, at, amount.add(surcharge).negate(), transId, "Recharge of " + number + " on " + op.getString("name")
                    + (surcharge.signum() > 0 ? " incl. surcharge Rs " + plain(surcharge) : ""));
        }
        return transId;
    }

    /** Adds a signed amount to the balance and records it with the balance after it. */
    private void ledger(Member m, LocalDateTime at, BigDecimal signed, String transId, String narration) throws JSONException {
        m.balance = m.balance.add(signed);
        add(m, LEDGER, at, "Amount", plain(signed.abs()), "Balance", plain(m.balance),
                "TransactionType", signed.signum() < 0 ? "Debit" : "Credit", "Narration", narration, "TransactionID", transId);
    }

    private JSONArray addFundRequest(Member m, JSONObject req) throws JSONException {
        BigDecimal amount = positive(req.optString("Amount"));
        if (amount == null) {
            return error("Invalid Amount");
        }
        if (!banks.contains(req.optString("FromBankName")) || !banks.contains(req.optString("ToBankName"))) {
            return error("Invalid Bank Name");
        }
        if (req.optString("PaymentMode").trim().isEmpty()) {
            return error("Select Payment Mode");
        }
        add(m, FUNDS, now(), "FromBankName", req.optString("FromBankName"), "ToBankName", req.optString("ToBankName"),
                "Amount", plain(amount), "PaymentMode", req.optString("PaymentMode"), "PaymentProof", req.optString("PaymentProof"),
                "ChequeOrDDNumber", req.optString("ChequeOrDDNumber"), "ChequeDate", req.optString("ChequeDate"),
                "Remark", req.optString("Remark"), "RequestStatus", "Pending");
        return one(ok("Description", "Fund request of Rs " + plain(amount) + " submitted, pending approval"));
    }

    private JSONArray raiseDispute(Member m, JSONObject req) throws JSONException {
        String transId = req.optString("TransactionID").trim();
        String comment = req.optString("Comment").trim();
        boolean own = false;
        for (Row r : m.history.get(RECHARGES)) {
            own |= r.fields.getString("TransID").equals(transId);
        }
        if (!own) {
            return error("Invalid Transaction ID");
        }
        for (Row d : m.history.get(DISPUTES)) {
            if (d.fields.getString("TransactionID").equals(transId) && d.fields.getString("DisputeStatus").equals("Open")) {
                return error("A dispute is already open for Transaction ID " + transId);
            }
        }
        if (comment.isEmpty()) {
            return error("Comment can't be blank");
        }
        add(m, DISPUTES, now(), "Message", comment, "Remark", "Under review", "TransactionID", transId, "DisputeStatus", "Open");
        return one(ok("Description", "Dispute raised for Transaction ID " + transId));
    }

    /** The member's rows dated DateFrom..DateTo (inclusive), newest first, page NoOfRecord (0 first). */
    private JSONArray history(List<Row> rows, JSONObject req) throws JSONException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(req.optString("DateFrom").trim(), DAY);
            to = LocalDate.parse(req.optString("DateTo").trim(), DAY);
        } catch (DateTimeParseException e) {
            return error("Invalid Date");
        }
        List<Row> hits = new ArrayList<>();
        for (Row r : rows) {
            LocalDate day = r.at.toLocalDate();
            if (!day.isBefore(from) && !day.isAfter(to)) {
                hits.add(r);
            }
        }
        Collections.sort(hits, NEWEST_FIRST);
        int page = req.optInt("NoOfRecord", 0);
        JSONArray out = new JSONArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < hits.size() && i < (page + 1) * PAGE_SIZE; i++) {
            out.put(withStatus(hits.get(i).fields));
        }
        return out.length() > 0 ? out : error("No Record Found");
    }

    // ---- the operator lookup and the plans service: GET, JSON object answers

    private JSONObject lookup(Map<String, String> query) throws JSONException {
        String number = value(query, "MOBILENUMBER");
        for (int len = 5; len >= 4 && number.matches("[0-9]{10}"); len--) {
            JSONArray series = numberSeries.optJSONArray(number.substring(0, len));
            if (series != null) {
                return new JSONObject().put("Status", "0").put("OperatorCode", series.getString(0))
                        .put("CircleCode", Integer.parseInt(circleCodes.get(series.getInt(1) - 1)));
            }
        }
        return new JSONObject().put("Status", "1").put("ErrorDescription", "Operator not found for " + number);
    }

    private JSONObject plans(Map<String, String> query) throws JSONException {
        String operator = value(query, "Operator_Code"), circle = value(query, "Circle_Code"), rctype = value(query, "rctype");
        int page;
        try {
            page = Integer.parseInt(value(query, "PageID"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        JSONArray rows = new JSONArray();
        int found = 0;
        for (JSONObject plan : plans) {
            if (plan.getString("operator_id").equals(operator) && plan.getString("circle_id").equals(circle)
                    && plan.getString("recharge_type").equalsIgnoreCase(rctype)) {
                if (found++ / PAGE_SIZE == page) {
                    rows.put(plan);
                }
            }
        }
        if (rows.length() > 0) {
            return new JSONObject().put("Status", "0").put("PlanDescription", rows);
        }
        return new JSONObject().put("Status", "1").put("ErrorDescription", found == 0 ? "No Plan Found" : "No More Plans");
    }

    // ---- seeding

    /** One plan row per operator, circle (all when the group names none) and plan of the group. */
    private void addPlans(JSONObject group) throws JSONException {
        JSONArray groupCircles = group.optJSONArray("circles");
        for (int o = 0; o < group.getJSONArray("operators").length(); o++) {
            String code = group.getJSONArray("operators").getString(o);
            String opName = code;
            for (JSONObject op : operators.values()) {
                opName = op.getString("code").equals(code) ? op.getString("name") : opName;
            }
            int count = groupCircles != null ? groupCircles.length() : circles.size();
            for (int c = 0; c < count; c++) {
                int circle = groupCircles != null ? groupCircles.getInt(c) : c + 1;
                for (int p = 0; p < group.getJSONArray("plans").length(); p++) {
                    JSONArray plan = group.getJSONArray("plans").getJSONArray(p);
                    plans.add(new JSONObject().put("id", plans.size() + 1).put("operator_id", code)
                            .put("circle_id", circleCodes.get(circle - 1)).put("recharge_amount", plan.getString(0))
                            .put("recharge_talktime", plan.getString(1)).put("recharge_validity", plan.getString(2))
                            .put("recharge_short_desc", plan.getString(3))
                            .put("recharge_long_desc", plan.getString(3) + " (" + opName + ", " + circles.get(circle - 1) + ")")
                            .put("recharge_type", group.getString("rctype")));
                }
            }
        }
    }

    /** A member and their seeded history; ledger balances are then worked back from the member's current balance. */
    private void seed(JSONObject data, LocalDateTime now) throws JSONException {
        Member m = new Member();
        for (String key : new String[] {"UserID", "FirstName", "LastName", "Mobile", "Email", "Address", "DOB", "PackageID", "MemberID"}) {
            m.profile.put(key, data.getString(key));
        }
        m.password = data.getString("Password");
        m.pin = data.getString("PIN");
        for (String list : new String[] {RECHARGES, LEDGER, FUNDS, DISPUTES}) {
            m.history.put(list, new ArrayList<Row>());
        }
        members.put(data.getString("UserID"), m);

        final List<JSONObject> recharges = objects(data.getJSONArray("recharges"));
        final List<LocalDateTime> times = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < recharges.size(); i++) {
            times.add(at(recharges.get(i), now));
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() { // so that transaction ids grow with time
            public int compare(Integer a, Integer b) {
                return times.get(a).compareTo(times.get(b));
            }
        });
        String[] transIds = new String[recharges.size()];
        for (int i : order) {
            JSONObject r = recharges.get(i);
            transIds[i] = recordRecharge(m, times.get(i), r.getString("number"), money(r.getString("amount")),
                    operators.get(r.getInt("operator")), r.getInt("circle"), r.optString("status", "Success"));
        }
        for (JSONObject f : objects(data.getJSONArray("fundRequests"))) {
            LocalDateTime at = at(f, now);
            add(m, FUNDS, at, "FromBankName", f.getString("from"), "ToBankName", f.getString("to"), "Amount", plain(money(f.getString("amount"))),
                    "PaymentMode", f.getString("mode"), "PaymentProof", f.getString("proof"), "ChequeOrDDNumber", f.getString("chequeNo"),
                    "ChequeDate", f.getString("chequeDate"), "Remark", f.getString("remark"), "RequestStatus", f.getString("status"));
            if (f.getString("status").equals("Approved")) {
                ledger(m, at, money(f.getString("amount")), String.valueOf(nextTransId++), "Fund request approved: "
                        + f.getString("from") + " to " + f.getString("to") + ", " + f.getString("mode"));
            }
        }
        for (JSONObject d : objects(data.getJSONArray("disputes"))) {
            add(m, DISPUTES, at(d, now), "Message", d.getString("message"), "Remark", d.getString("remark"),
                    "TransactionID", transIds[d.getInt("recharge")], "DisputeStatus", d.getString("status"));
        }
        List<Row> ledger = new ArrayList<>(m.history.get(LEDGER));
        Collections.sort(ledger, Collections.reverseOrder(NEWEST_FIRST));
        BigDecimal balance = money(data.getString("Balance"));
        BigDecimal running = balance.subtract(m.balance); // m.balance holds the sum of the seeded rows
        for (Row r : ledger) {
            BigDecimal amount = money(r.fields.getString("Amount"));
            running = running.add(r.fields.getString("TransactionType").equals("Debit") ? amount.negate() : amount);
            r.fields.put("Balance", plain(running));
        }
        m.balance = balance;
    }

    /** A seeded row's time: daysAgo days before today at its time of day, but never after now. */
    private static LocalDateTime at(JSONObject row, LocalDateTime now) throws JSONException {
        LocalDateTime at = now.toLocalDate().minusDays(row.getInt("daysAgo")).atTime(LocalTime.parse(row.getString("time")));
        return at.isAfter(now) ? now : at;
    }

    // ---- helpers

    private void add(Member m, String list, LocalDateTime at, Object... keyValues) throws JSONException {
        JSONObject fields = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            fields.put((String) keyValues[i], keyValues[i + 1]);
        }
        fields.put("DateTime", at.format(DATE_TIME));
        m.history.get(list).add(new Row(at, nextSeq++, fields));
    }

    private static BigDecimal surcharge(JSONObject op) {
        return money(op.optString("surcharge", "0"));
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    /** A positive amount, or null. */
    private static BigDecimal positive(String s) {
        try {
            BigDecimal amount = money(s);
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject ok(Object... keyValues) throws JSONException {
        JSONObject row = new JSONObject().put("Status", "0");
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static JSONObject withStatus(JSONObject fields) throws JSONException {
        JSONObject row = ok();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, fields.get(key));
        }
        return row;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject row = ok();
        for (String key : keys) {
            row.put(key, from.getString(key));
        }
        return row;
    }

    private static JSONArray one(JSONObject row) {
        return new JSONArray().put(row);
    }

    private static JSONArray error(String description) throws JSONException {
        return one(new JSONObject().put("Status", "1").put("Error Description", description));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static void addStrings(List<String> to, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            to.add(array.getString(i));
        }
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    // ---- HTTP

    /** Answers a context from the query string and the form body together, one request at a time. */
    private void serve(String path, final Handler handler) {
        http.createContext(path, exchange -> {
            try {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                params.putAll(params(read(exchange.getRequestBody())));
                Object answer;
                synchronized (RechargeApiServer.this) {
                    answer = handler.answer(params);
                }
                send(exchange, 200, answer.toString());
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** "a=1&b=x%20y" (or "x+y") to a map, URL-decoded as UTF-8. */
    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
