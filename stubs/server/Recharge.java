package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: prepaid, DTH and postpaid recharges, utility bills (UB_*), operator checks,
 * DTH and postpaid bill information, last recharges and transaction status. A recharge debits
 * the main wallet, earns the discount of the member's pattern and is recorded as a transaction.
 */
final class Recharge {
    private Recharge() {
    }

    /** MobileRecharge: REQTYPE MR, CUSTNO, AMT, RTYPE (not checked), OPRCODE (service SMS code or id). Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> mobile(Call c) {
        return recharge(c, "1", "[6-9]\\d{9}", "Please enter a valid 10 digit mobile number");
    }

    /** DTHRecharge: REQTYPE DR, CUSTNO (customer id), AMT, RTYPE, OPRCODE. Reply as MobileRecharge. */
    static Map<String, Object> dth(Call c) {
        return recharge(c, "2", "\\d{6,15}", "Please enter a valid customer id");
    }

    /** PostPaidBillPay: REQTYPE PBP, CUSTNO, AMT, OPRCODE. Pays the number's bill. Reply as MobileRecharge. */
    static Map<String, Object> postpaid(Call c) {
        return recharge(c, "3", "[6-9]\\d{9}", "Please enter a valid 10 digit mobile number");
    }

    private static Map<String, Object> recharge(Call c, String type, String numberRule, String numberMsg) {
        State.Member m = c.member();
        State.Row svc = c.st.service(c.s("OPRCODE"));
        if (svc == null || !svc.s("type").equals(type)) throw new Fail("Please select a valid operator");
        String number = c.s("CUSTNO");
        if (!number.matches(numberRule)) throw new Fail(numberMsg);
        State.Txn t = pay(c, m, svc, number, c.amount("AMT"));
        return c.money(m, (type.equals("3") ? "Bill payment" : "Recharge") + " of Rs " + State.rs(t.amount) + " for " + number + " on "
                + svc.s("name") + " is successful. Trn No " + t.id + ", Operator Ref " + t.oprRef);
    }

    /** Debits, earns the discount, settles a known bill and records the transaction. */
    static State.Txn pay(Call c, State.Member m, State.Row svc, String number, long amount) {
        if (svc.s("mode").equals("0")) throw new Fail(svc.s("name") + " is down at the moment. Please try later.");
        State.Txn t = new State.Txn();
        t.id = c.st.id();
        t.member = m.id;
        t.service = svc.s("id");
        t.number = number;
        t.amount = amount;
        // The operator reference is made up from the transaction id here, not returned by an
        // operator.
        t.oprRef = "OP" + t.id;
        double[] rate = c.st.rate(m.pattern, svc.s("id"));
        t.discPer = rate[1] == 1 ? rate[0] : 0;
        t.disc = rate[1] == 1 ? Math.round(amount * rate[0] / 100) : Math.round(rate[0] * 100);
        c.st.debit(m, 1, amount, svc.s("name") + " " + number + " Trn " + t.id);
        m.disc += t.disc;
        State.Row bill = account(c.st, svc.s("id"), number);
        if (bill != null) {
            t.cname = bill.s("name");
            bill.put("due", State.rs(Math.max(0, State.paise(bill.s("due")) - amount)));
            bill.put("last", State.rs(amount) + " on " + State.stamp(t.at));
        }
        c.st.txns.add(t);
        return t;
    }

    static State.Row account(State st, String serviceId, String number) {
        for (State.Row r : st.rows("account"))
            if (r.s("service").equals(serviceId) && r.s("number").equalsIgnoreCase(number.trim())) return r;
        return null;
    }

    /**
     * MobileOperatorCheck (inline, MOPRCH: any number, as CheckOperator sends DTH customer ids) and
     * DTHOperatorCheck (inline, DOPRCH: DTH operators only): MOBNO. Reply: STMSG {OPER}, the service's name.
     */
    static Map<String, Object> operatorCheck(Call c) {
        c.member();
        String type = c.method.equals("DTHOperatorCheck") ? "2" : null;
        String number = c.s("MOBNO");
        State.Row best = null;
        for (State.Row r : c.st.rows("series")) {
            State.Row svc = c.st.service(r.s("service"));
            if (svc != null && (type == null || svc.s("type").equals(type)) && number.startsWith(r.s("prefix"))
                    && (best == null || r.s("prefix").length() > best.s("prefix").length())) best = r;
        }
        if (number.isEmpty() || best == null) throw new Fail("Operator not found for " + number);
        return Call.ok(Call.obj("OPER", c.st.service(best.s("service")).s("name")));
    }

    /** GetDTHInfo_Dynamic (inline, GDID): SERID, MOBILE (customer id). Reply: STMSG {F1..F6} lines of text. */
    static Map<String, Object> dthInfo(Call c) {
        c.member();
        State.Row svc = c.st.service(c.s("SERID"));
        State.Row a = svc == null ? null : account(c.st, svc.s("id"), c.s("MOBILE"));
        if (a == null) throw new Fail("Customer details not found for " + c.s("MOBILE"));
        return Call.ok(Call.obj("F1", "Customer Name : " + a.s("name"), "F2", "Customer ID : " + a.s("number"),
                "F3", "Operator : " + svc.s("name"), "F4", "Monthly Recharge : Rs " + a.s("monthly"),
                "F5", "Last Recharge : " + (a.s("last").isEmpty() ? "-" : "Rs " + a.s("last")), "F6", "Status : " + a.s("status")));
    }

    /** GetPostpaidBillInfo (inline, GPBI): SERID, MOBILE. Reply: STMSG {BILLNO, CNM, BILLDATE, DUEDATE, AMT}. */
    static Map<String, Object> postpaidInfo(Call c) {
        c.member();
        State.Row svc = c.st.service(c.s("SERID"));
        State.Row a = svc == null ? null : account(c.st, svc.s("id"), c.s("MOBILE"));
        if (a == null) throw new Fail("Bill details not found for " + c.s("MOBILE"));
        return Call.ok(Call.obj("BILLNO", a.s("billno"), "CNM", a.s("name"), "BILLDATE", a.s("billdate"), "DUEDATE", a.s("duedate"), "AMT", a.s("due")));
    }

    private static State.Row ubService(Call c) {
        State.Row svc = c.st.service(c.s("SERID"));
        if (svc == null || !svc.s("ub").equals("1")) throw new Fail("Biller not found");
        return svc;
    }

    private static List<State.Row> fields(Call c, State.Row svc) {
        List<State.Row> out = new ArrayList<>();
        for (State.Row f : c.st.rows("field")) if (f.s("service").equals(svc.s("id"))) out.add(f);
        return out;
    }

    /**
     * UB_GetFieldList: REQTYPE UBGFL, SERID.
     * Reply: STMSG [{FLDID, FLDNAME, FLDTYPE (Numeric|Text|master|choice), MAXLEN, ISPF, ISAF, ISMND}], ISVBE (1 = bill can be verified).
     */
    static Map<String, Object> ubFields(Call c) {
        c.member();
        State.Row svc = ubService(c);
        List<Object> out = new ArrayList<>();
        for (State.Row f : fields(c, svc))
            out.add(Call.obj("FLDID", f.s("id"), "FLDNAME", f.s("name"), "FLDTYPE", f.s("type"), "MAXLEN", Integer.parseInt(f.s("max")),
                    "ISPF", Integer.parseInt(f.s("pf")), "ISAF", Integer.parseInt(f.s("af")), "ISMND", Integer.parseInt(f.s("mnd"))));
        Map<String, Object> r = Call.list(out, "Biller fields not found");
        r.put("ISVBE", svc.s("vbe").equals("1") ? 1 : 0);
        return r;
    }

    /** UB_GetMasterList: REQTYPE UBGML, FLDID. Reply: STMSG [{DF (label), VF (value)}]. */
    static Map<String, Object> ubMaster(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row o : c.st.rows("option")) if (o.s("field").equals(c.s("FLDID"))) out.add(Call.obj("DF", o.s("df"), "VF", o.s("vf")));
        return Call.list(out, "Options not found");
    }

    /** CONTENT "fieldId|value$fieldId|value" as a map. */
    private static Map<String, String> content(Call c) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : c.s("CONTENT").split("\\$")) {
            int bar = pair.indexOf('|');
            if (bar > 0) out.put(pair.substring(0, bar), pair.substring(bar + 1).trim());
        }
        return out;
    }

    private static String primary(Call c, State.Row svc, Map<String, String> values) {
        for (State.Row f : fields(c, svc))
            if (f.s("pf").equals("1")) {
                String v = values.getOrDefault(f.s("id"), "");
                if (v.isEmpty()) throw new Fail("Enter " + f.s("name"));
                return v;
            }
        throw new Fail("Biller fields not found");
    }

    /**
     * UB_VerifyBill: REQTYPE UBVB, SERID, CONTENT ("fieldId|value$..."), LNG, LAT, ACC.
     * Reply: STMSG {Customer-Name, Bill-No, Bill-Date, Due-Date, Due-Amount}, BAMT (due amount).
     */
    static Map<String, Object> ubVerify(Call c) {
        c.member();
        State.Row svc = ubService(c);
        String number = primary(c, svc, content(c));
        State.Row a = account(c.st, svc.s("id"), number);
        if (a == null) throw new Fail("Bill details not found for " + number);
        Map<String, Object> r = Call.ok(Call.obj("Customer-Name", a.s("name"), "Bill-No", a.s("billno"), "Bill-Date", a.s("billdate"),
                "Due-Date", a.s("duedate"), "Due-Amount", a.s("due")));
        r.put("BAMT", a.s("due"));
        return r;
    }

    /** UB_BillPayment: REQTYPE UBBP, SERID, CONTENT, LNG, LAT, ACC. Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> ubPay(Call c) {
        State.Member m = c.member();
        State.Row svc = ubService(c);
        Map<String, String> values = content(c);
        String number = primary(c, svc, values), name = "";
        long amount = 0;
        for (State.Row f : fields(c, svc)) {
            String v = values.getOrDefault(f.s("id"), "");
            if (f.s("mnd").equals("1") && v.isEmpty()) throw new Fail("Enter " + f.s("name"));
            if (f.s("af").equals("1")) amount = State.paise(v);
            if (f.s("name").contains("Customer Name")) name = v;
        }
        if (amount <= 0) throw new Fail("Please enter a valid amount");
        State.Txn t = pay(c, m, svc, number, amount);
        if (!name.isEmpty()) t.cname = name;
        return c.money(m, "Bill payment of Rs " + State.rs(amount) + " for " + number + " on " + svc.s("name") + " is successful. Trn No " + t.id);
    }

    /** The transaction row shared by the transaction report and status: TRNNO, TRNDATE, SERVICENAME, CUSTOMERMOBILE, AMOUNT, STATUSTEXT, SERVICETYPE, OPRID, OPRI, SERVICEID, RTDP, RTDR, CNAME. */
    static Map<String, Object> row(State st, State.Txn t) {
        State.Row svc = st.service(t.service);
        return Call.obj("TRNNO", t.id, "TRNDATE", State.stamp(t.at), "SERVICENAME", svc.s("name"), "CUSTOMERMOBILE", t.number,
                "AMOUNT", State.rs(t.amount), "STATUSTEXT", t.status, "SERVICETYPE", svc.s("type"), "OPRID", t.oprRef,
                "OPRI", svc.s("opr"), "SERVICEID", svc.s("id"), "RTDP", String.valueOf(t.discPer), "RTDR", State.rs(t.disc), "CNAME", t.cname);
    }

    /** GetLastRecharge: REQTYPE GLR. The last 10. Reply: STMSG [{TRNNO, SERNAME, CUSTNO, AMT, STATUS, TRNDATE, OPRID, STATUSMSG, SERID, SERTYPE}]. */
    static Map<String, Object> last(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Txn t : Call.newest(c.st.txns))
            if (t.member.equals(m.id) && out.size() < 10) {
                State.Row svc = c.st.service(t.service);
                out.add(Call.obj("TRNNO", t.id, "SERNAME", svc.s("name"), "CUSTNO", t.number, "AMT", State.rs(t.amount), "STATUS", t.status,
                        "TRNDATE", State.stamp(t.at), "OPRID", t.oprRef, "STATUSMSG", t.status.equals("Success") ? "Recharge Successful" : t.status,
                        "SERID", svc.s("id"), "SERTYPE", svc.s("type")));
            }
        return Call.list(out, "Transaction Not Found");
    }

    /** GetTransactionStatus: REQTYPE GTS, TRNNO or CUSTMOB. Reply: STMSG [transaction rows as GetTransactionReport]. */
    static Map<String, Object> status(Call c) {
        State.Member m = c.member();
        String trn = c.s("TRNNO"), mob = c.s("CUSTMOB");
        if (trn.isEmpty() == mob.isEmpty()) throw new Fail("Please enter either a transaction number or a mobile number");
        List<Object> out = new ArrayList<>();
        for (State.Txn t : Call.newest(c.st.txns))
            if (t.member.equals(m.id) && (trn.isEmpty() ? t.number.equals(mob) : t.id.equals(trn))) out.add(row(c.st, t));
        return Call.list(out, "Transaction Not Found");
    }
}
