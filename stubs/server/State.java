/*
 * Holds the whole server state in memory. The constructor reads the seed file once and sorts each
 * line by kind. Setting lines go into the settings map, member and sender lines become typed
 * records, and a beneficiary line is attached to a sender read earlier in the file (with no such
 * sender, the beneficiary is dropped). Every other kind goes into seed lists, which rows and row
 * read later. Request handlers look members up with find and change balances only through debit
 * and move, so each change also writes a ledger line. Money is held as long paise, converted by
 * paise and rs. Every new record takes its id from one shared counter that starts at 100001 and
 * rises by one on each call to id.
 */
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Server replacement: the back-end's state, kept in memory. Seeded at start from a plain data
 * file (seed.txt beside this file: one record a line, "kind|key=value|key=value"), then changed
 * by the requests: balances, ledgers, recharges, bills, top-ups, vouchers, senders, AEPS.
 * Money is held in paise.
 */
final class State {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A seed record (service, field, bank, news, ...): its key=value pairs. */
    static final class Row extends LinkedHashMap<String, String> {
        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }
    }

    static final class Member {
        String mobile, password, pin, id, code, first, last, firm, parent, pattern, email, address, city, pincode, dob;
        String device = "", token = "";
        int level, wallets;
        boolean otp, pinRequired, otpPending;
        double commission;
        long main, dmr, credit, disc;

        String name() {
            return first + " " + last;
        }

        long bal(int wt) {
            return wt == 2 ? dmr : main;
        }

        String balanceText() {
            return wallets == 2 ? rs(main) + "|" + rs(dmr) : rs(main);
        }
    }

    /** A recharge, bill or utility payment. */
    static final class Txn {
        String id, member, service, number, cname = "-", oprRef, status = "Success";
        long amount, disc;
        double discPer;
        LocalDateTime at = LocalDateTime.now();
    }

    /** A top-up: a member's request to its parent/admin, or a transfer straight from the parent. */
    static final class Topup {
        String id, giver, taker, paymode = "Direct", bankId = "", bankName = "", acno = "", refno = "", remarks = "";
        String fileName = "", fileExt = "", fileData = "";
        int wt = 1, status; // 0 pending, 1 accepted, 9 rejected, 5 reversed
        boolean request;
        long amount, topup, discRs;
        double discPer;
        LocalDateTime orderAt = LocalDateTime.now(), topupAt;
    }

    /** A voucher (payment received from a member) or a member debit. */
    static final class Voucher {
        String id, by, member, refno = "", remarks = "";
        boolean debit;
        int wt = 1;
        long amount;
        LocalDate date = LocalDate.now();
        LocalDateTime at = LocalDateTime.now();
    }

    /** One line of a wallet ledger. */
    static final class Entry {
        String member, text;
        int wt;
        long cr, dr, bal;
        LocalDateTime at = LocalDateTime.now();
    }

    /** A message to a member: help-desk reply or event notice (chat poll and notification list). */
    static final class Msg {
        String id, member, text;
        boolean delivered;
        LocalDateTime at = LocalDateTime.now();
    }

    static final class Sender {
        String mobile, first, last, pincode;
        final List<Row> beneficiaries = new ArrayList<>();
    }

    final Map<String, List<Row>> seed = new HashMap<>();
    final Map<String, String> settings = new HashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final List<Topup> topups = new ArrayList<>();
    final List<Voucher> vouchers = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Sender> senders = new ArrayList<>();
    /** Money transfers, AEPS transactions, orders, complaints, enquiries, call-backs, redemptions, SMS sent. */
    final List<Row> dmrTxns = new ArrayList<>(), aepsTxns = new ArrayList<>(), orders = new ArrayList<>(),
            complaints = new ArrayList<>(), enquiries = new ArrayList<>(), callbacks = new ArrayList<>(),
            redemptions = new ArrayList<>(), aepsSessions = new ArrayList<>();
    final List<String> smsOutbox = new ArrayList<>();
    private long nextId = 100001;

    State(Path seedFile) throws IOException {
        for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Row row = new Row();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            String kind = parts[0].trim();
            if (kind.equals("setting")) settings.putAll(row);
            else if (kind.equals("member")) members.add(member(row));
            else if (kind.equals("sender")) {
                Sender s = new Sender();
                s.mobile = row.s("mobile");
                s.first = row.s("first");
                s.last = row.s("last");
                s.pincode = row.s("pincode");
                senders.add(s);
            } else if (kind.equals("beneficiary")) {
                Sender s = sender(row.s("sender"));
                row.put("id", id());
                if (s != null) s.beneficiaries.add(row);
            } else seed.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
        }
    }

    private Member member(Row r) {
        Member m = new Member();
        m.mobile = r.s("mobile");
        m.password = r.s("password");
        m.pin = r.s("pin");
        m.id = r.s("id");
        m.code = r.s("code");
        m.first = r.s("first");
        m.last = r.s("last");
        m.firm = r.s("firm");
        m.parent = r.s("parent");
        m.pattern = r.s("pattern");
        m.email = r.s("email");
        m.address = r.s("address");
        m.city = r.s("city");
        m.pincode = r.s("pincode");
        m.dob = r.s("dob");
        m.level = Integer.parseInt(r.s("level"));
        m.wallets = r.s("wallets").equals("2") ? 2 : 1;
        m.otp = r.s("otp").equals("1");
        m.pinRequired = !r.s("pinreq").equals("0");
        m.commission = r.s("commission").isEmpty() ? 0 : Double.parseDouble(r.s("commission"));
        m.main = paise(r.s("main"));
        m.dmr = paise(r.s("dmr"));
        m.credit = paise(r.s("credit"));
        return m;
    }

    List<Row> rows(String kind) {
        return seed.getOrDefault(kind, new ArrayList<>());
    }

    Row row(String kind, String key, String value) {
        for (Row r : rows(kind)) if (r.s(key).equalsIgnoreCase(value.trim())) return r;
        return null;
    }

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    double settingNum(String key) {
        String v = setting(key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    String id() {
        return String.valueOf(nextId++);
    }

    /** A member by login id (mobile number), member code or member id. */
    Member find(String key) {
        String k = key == null ? "" : key.trim();
        if (k.isEmpty()) return null;
        for (Member m : members)
            if (m.mobile.equals(k) || m.code.equalsIgnoreCase(k) || m.id.equals(k)) return m;
        return null;
    }

    Member parentOf(Member m) {
        return find(m.parent);
    }

    Member root() {
        for (Member m : members) if (m.parent.isEmpty()) return m;
        return members.get(0);
    }

    List<Member> children(Member m) {
        List<Member> out = new ArrayList<>();
        for (Member c : members) if (c.parent.equals(m.id)) out.add(c);
        return out;
    }

    /** A service by id, SMS code or operator id. */
    Row service(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        for (Row r : rows("service"))
            if (r.s("id").equals(key.trim()) || r.s("sms").equalsIgnoreCase(key.trim())) return r;
        return row("service", "opr", key);
    }

    Sender sender(String mobile) {
        for (Sender s : senders) if (s.mobile.equals(mobile)) return s;
        return null;
    }

    /** Credits (positive) or debits (negative) a wallet and writes the ledger line. */
    void move(Member m, int wt, long delta, String text) {
        if (wt == 2) m.dmr += delta;
        else m.main += delta;
        Entry e = new Entry();
        e.member = m.id;
        e.wt = wt == 2 ? 2 : 1;
        e.text = text;
        e.cr = Math.max(delta, 0);
        e.dr = Math.max(-delta, 0);
        e.bal = m.bal(wt);
        ledger.add(e);
    }

    /** Debits a wallet after checking the balance (the main wallet may use the credit limit). */
    void debit(Member m, int wt, long amount, String text) {
        long available = m.bal(wt) + (wt == 2 ? 0 : m.credit);
        if (amount > available)
            throw new Fail("Insufficient balance. Available balance is Rs " + rs(m.bal(wt)));
        move(m, wt, -amount, text);
    }

    /** What a member owes its parent in one wallet (0 = both): top-ups received less vouchers and debits. */
    long outstanding(Member m, int wt) {
        long os = 0;
        for (Topup t : topups)
            if (t.taker.equals(m.id) && t.status == 1 && (wt == 0 || t.wt == wt)) os += t.topup;
        for (Voucher v : vouchers)
            if (v.member.equals(m.id) && (wt == 0 || v.wt == wt)) os -= v.amount;
        return os;
    }

    void notify(Member m, String text) {
        Msg msg = new Msg();
        msg.id = id();
        msg.member = m.id;
        msg.text = text;
        messages.add(msg);
    }

    /** Rates of a discount pattern for a service: [value, 1 if percent]. */
    double[] rate(String pattern, String serviceId) {
        for (Row r : rows("rate"))
            if (r.s("pattern").equals(pattern) && r.s("service").equals(serviceId))
                return new double[]{Double.parseDouble(r.s("dp")), r.s("dt").equals("Rs") ? 0 : 1};
        return new double[]{0, 1};
    }

    static long paise(String text) {
        try {
            return new BigDecimal(text.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (Exception e) {
            return text == null || text.trim().isEmpty() ? 0 : Long.MIN_VALUE;
        }
    }

    static String rs(long paise) {
        return String.format(Locale.ROOT, "%.2f", paise / 100.0);
    }

    static String stamp(LocalDateTime t) {
        return t == null ? "" : t.format(STAMP);
    }

    static String mask(String uid) {
        return uid.length() > 4 ? "XXXXXXXX" + uid.substring(uid.length() - 4) : uid;
    }
}
