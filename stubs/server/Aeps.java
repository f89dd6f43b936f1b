/*
 * accessKey stores a session row with a random key, and every later AEPS call finds its member
 * only through that session's id and key. A withdrawal or Aadhaar Pay lowers the balance of the
 * linked "aadhaar" row and credits the member through State.move: the fee is added for a
 * withdrawal and taken off for Aadhaar Pay. Every transaction, enquiries included, is kept in
 * aepsTxns, where statements and receipts look it up.
 */
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: AEPS and Aadhaar Pay. NWLA_GetAccessKey opens an AEPS session for the
 * member; AEPS1Service.ashx takes the Base64 JSON transactions of that session against the
 * Aadhaar-linked bank accounts of the data file and credits the member's main wallet;
 * NPWA_AEPSTrnRecData (AppService.asmx) gives a transaction's receipt record.
 */
final class Aeps {
    private Aeps() {
    }

    /** NWLA_GetAccessKey (inline, NWGAK): DID. Reply: STMSG text, SESSIONID, ACCESSKEY, ACCESSTO (valid until). */
    static Map<String, Object> accessKey(Call c) {
        State.Member m = c.member();
        State.Row s = new State.Row();
        s.put("id", "S" + c.st.id());
        s.put("key", Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase());
        s.put("member", m.id);
        s.put("did", c.s("DID"));
        c.st.aepsSessions.add(s);
        Map<String, Object> r = Call.ok("Access granted");
        r.put("SESSIONID", s.s("id"));
        r.put("ACCESSKEY", s.s("key"));
        r.put("ACCESSTO", State.stamp(LocalDateTime.now().plusHours(1)));
        return r;
    }

    /**
     * AEPS1Service.ashx?Method=m. Method 1: the bank list [{IIN (number), BankName}]. Methods 2 cash
     * withdrawal, 3 balance enquiry, 4 mini statement, 5 Aadhaar Pay: the body (raw, or form field
     * CData) is Base64 of {SSNID, ASKEY, Method, UID, CNO, BIN, BNM, AMT, TMD, LAT, LNG, RDCI}.
     * Reply: {"Success": text (HTML for a mini statement), "TrnID": id} or {"Success": null, "Error": text}.
     */
    static String ashx(State st, String method, String body) {
        if (method.equals("1")) {
            List<Object> out = new ArrayList<>();
            for (State.Row b : st.rows("aepsbank")) out.add(Call.obj("IIN", Long.parseLong(b.s("iin")), "BankName", b.s("name")));
            return Soap.json(out);
        }
        try {
            Map<String, String> in = decode(body);
            if (method.isEmpty()) method = in.getOrDefault("Method", "");
            return Soap.json(transact(st, method, in));
        } catch (Fail f) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Success", null);
            r.put("Error", f.getMessage());
            return Soap.json(r);
        }
    }

    private static Map<String, String> decode(String body) {
        String data = body.trim();
        if (data.contains("CData=")) data = Soap.form(data).getOrDefault("CData", "").replace(' ', '+');
        if (data.startsWith("\"") && data.endsWith("\"")) data = Soap.jsonUnescape(data.substring(1, data.length() - 1));
        try {
            return Soap.jsonObject(new String(Base64.getMimeDecoder().decode(data), "UTF-8"));
        } catch (Exception e) {
            throw new Fail("Invalid request");
        }
    }

    private static Map<String, Object> transact(State st, String method, Map<String, String> in) {
        State.Member m = member(st, in.get("SSNID"), in.get("ASKEY"));
        String uid = in.getOrDefault("UID", ""), mobile = in.getOrDefault("CNO", "");
        if (!uid.matches("\\d{12}")) throw new Fail("Please enter a valid 12 digit Aadhaar number");
        if (!mobile.matches("\\d{10}")) throw new Fail("Please enter a valid 10 digit mobile number");
        if (in.getOrDefault("RDCI", "").isEmpty()) throw new Fail("Fingerprint data missing");
        State.Row bank = st.row("aepsbank", "iin", in.getOrDefault("BIN", ""));
        if (bank == null) throw new Fail("Please Select Bank");
        State.Row account = null;
        for (State.Row a : st.rows("aadhaar")) if (a.s("uid").equals(uid) && a.s("iin").equals(bank.s("iin"))) account = a;
        if (account == null) throw new Fail("Aadhaar number is not linked with " + bank.s("name"));
        long balance = State.paise(account.s("balance")), amount = 0, ccf = 0;
        String type;
        switch (method) {
            case "2":
            case "5":
                amount = State.paise(in.getOrDefault("AMT", "0"));
                if (amount <= 0) throw new Fail("Please enter a valid amount");
                if (amount > balance) throw new Fail("Insufficient funds in the customer's account");
                type = method.equals("2") ? "Cash Withdrawal" : "Aadhaar Pay";
                ccf = Math.round(amount * st.settingNum(method.equals("2") ? "aepscomm" : "adpcharge") / 100);
                balance -= amount;
                account.put("balance", State.rs(balance));
                break;
            case "3":
                type = "Balance Enquiry";
                break;
            case "4":
                type = "Mini Statement";
                break;
            default:
                throw new Fail("Invalid method");
        }
        State.Row t = new State.Row();
        t.put("id", st.id());
        t.put("member", m.id);
        t.put("type", type);
        t.put("uid", uid);
        t.put("bank", bank.s("name"));
        t.put("mobile", mobile);
        t.put("amt", State.rs(amount));
        t.put("ccf", State.rs(ccf));
        t.put("abl", State.rs(balance));
        t.put("rrn", "RRN" + t.s("id"));
        t.put("at", LocalDateTime.now().toString());
        st.aepsTxns.add(t);
        if (amount > 0) {
            long credit = method.equals("2") ? amount + ccf : amount - ccf;
            st.move(m, 1, credit, type + " Aadhaar " + State.mask(uid) + " Trn " + t.s("id"));
        }
        String text = method.equals("4") ? statement(st, uid, bank, balance)
                : type + " successful. " + (amount > 0 ? "Amount Rs " + State.rs(amount) + ". " : "") + "Account balance Rs " + State.rs(balance);
        return Call.obj("Success", text, "TrnID", t.s("id"));
    }

    /** The member whose AEPS session has this id and key. */
    private static State.Member member(State st, String id, String key) {
        for (State.Row s : st.aepsSessions)
            if (s.s("id").equals(id) && s.s("key").equals(key)) return st.find(s.s("member"));
        throw new Fail("Session expired. Please open AEPS again.");
    }

    private static String statement(State st, String uid, State.Row bank, long balance) {
        StringBuilder sb = new StringBuilder("<html><body><h3>Mini Statement</h3><p>" + bank.s("name") + " / " + State.mask(uid)
                + "</p><table border='1'><tr><th>Date</th><th>Type</th><th>Amount</th></tr>");
        for (State.Row t : st.aepsTxns)
            if (t.s("uid").equals(uid) && !t.s("amt").equals("0.00"))
                sb.append("<tr><td>").append(State.stamp(LocalDateTime.parse(t.s("at")))).append("</td><td>").append(t.s("type"))
                        .append("</td><td>").append(t.s("amt")).append(" Dr</td></tr>");
        return sb.append("</table><p>Balance: Rs ").append(State.rs(balance)).append("</p></body></html>").toString();
    }

    /**
     * NPWA_AEPSTrnRecData (AppService.asmx): REQTYPE NPWAAEPSTRD, TID, with the AEPS session's SSNID
     * and ASKEY (the AEPS screens hold no member credentials).
     * Reply: STMSG {AMT, CCF, FRNM, TRNID, ARNO, TRNTYP, TRNDATE, BKNM, CMOBNO, UIDVID, BRNO, STATUS, ABL}.
     */
    static Map<String, Object> receipt(Call c) {
        State.Member m = member(c.st, c.s("SSNID"), c.s("ASKEY"));
        for (State.Row t : c.st.aepsTxns)
            if (t.s("id").equals(c.s("TID")) && t.s("member").equals(m.id))
                return Call.ok(Call.obj("AMT", t.s("amt"), "CCF", t.s("ccf"), "FRNM", m.firm, "TRNID", t.s("id"), "ARNO", State.mask(t.s("uid")),
                        "TRNTYP", t.s("type"), "TRNDATE", State.stamp(LocalDateTime.parse(t.s("at"))), "BKNM", t.s("bank"),
                        "CMOBNO", t.s("mobile"), "UIDVID", State.mask(t.s("uid")), "BRNO", t.s("rrn"), "STATUS", "Success", "ABL", t.s("abl")));
        throw new Fail("Transaction " + c.s("TID") + " not found");
    }
}
