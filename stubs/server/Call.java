package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: one request as a handler sees it (its MRREQ tags and the state), with the
 * checks every handler shares (credentials, amounts, dates) and the MRRESP reply builders.
 */
final class Call {
    final String method;
    final Map<String, String> in;
    final State st;
    /** "http://host:port" as the app addressed this server, for image URLs in replies. */
    final String origin;

    Call(String method, Map<String, String> in, State st, String origin) {
        this.method = method;
        this.in = in;
        this.st = st;
        this.origin = origin;
    }

    /** A tag's value, trimmed; "" when absent. */
    String s(String tag) {
        String v = in.get(tag);
        return v == null ? "" : v.trim();
    }

    /** The caller, from MOBILENO and SMSPWD (the SMS PIN the login reply gave as SMSPWD), once its login OTP is verified. */
    State.Member member() {
        State.Member m = credentials();
        if (m.otpPending) throw new Fail("Please verify the OTP sent to your mobile number");
        return m;
    }

    /** The caller, from MOBILENO and SMSPWD, while its login OTP may still be pending. */
    State.Member credentials() {
        State.Member m = st.find(s("MOBILENO"));
        if (m == null || !m.mobile.equals(s("MOBILENO")) || !m.pin.equals(s("SMSPWD")))
            throw new Fail("Invalid Mobile No or SMS Password");
        return m;
    }

    /** A positive amount in paise. */
    long amount(String tag) {
        long p = State.paise(s(tag));
        if (p <= 0) throw new Fail("Please enter a valid amount");
        return p;
    }

    /** Wallet 1 (main) or 2 (DMR). */
    int wallet(String tag) {
        return s(tag).equals("2") ? 2 : 1;
    }

    /** A date sent as d/m/yyyy (also d-m-yyyy or yyyy-mm-dd); today when empty. */
    LocalDate date(String tag) {
        String v = s(tag);
        if (v.isEmpty()) return LocalDate.now();
        try {
            String[] p = v.split(" ")[0].split("[/-]");
            if (p[0].length() == 4) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (Exception e) {
            throw new Fail("Invalid date " + v);
        }
    }

    /** Whether t falls within the FDT..TDT days. */
    boolean inRange(LocalDateTime t) {
        LocalDate d = t.toLocalDate();
        return !d.isBefore(date("FDT")) && !d.isAfter(date("TDT"));
    }

    static Map<String, Object> ok(Object stmsg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("STCODE", "0");
        r.put("STMSG", stmsg);
        return r;
    }

    static Map<String, Object> error(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("STCODE", code);
        r.put("STMSG", msg);
        return r;
    }

    /** A list reply; an empty list is answered with the given "not found" message. */
    static Map<String, Object> list(List<?> rows, String notFound) {
        if (rows.isEmpty()) throw new Fail(notFound);
        return ok(rows);
    }

    /** A reply after a wallet change: BALANCE, DISCOUNT and OS beside STMSG. */
    Map<String, Object> money(State.Member m, String msg) {
        Map<String, Object> r = ok(msg);
        r.put("BALANCE", m.balanceText());
        r.put("DISCOUNT", State.rs(m.disc));
        r.put("OS", State.rs(st.outstanding(m, 0)));
        return r;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(String.valueOf(kv[i]), kv[i + 1]);
        return r;
    }

    static <T> List<T> newest(List<T> in) {
        List<T> out = new ArrayList<>(in);
        java.util.Collections.reverse(out);
        return out;
    }
}
