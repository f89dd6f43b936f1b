/*
 * Each handler reads its request fields through the Call, finds the caller with c.member() or
 * c.credentials() unless it checks the login itself, changes members and lists in the shared
 * State, and returns a reply built by Call.ok or Call.list. A refused request throws Fail with the
 * message the app shows, or with a status code as well, such as "2" for an APPVER below the
 * minimum. Login sets otpPending from the member's otp flag, and validateOtp clears it once the
 * OTP matches the "otp" setting.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server replacement: members and their session (login, OTP, logout, device), profile changes,
 * registration, enquiry, the lists the home screens load (services, members, news,
 * notifications, states, logos), chat, click-to-call and complaints.
 * Every request but DoLogin, ValidateOTP, ForgotPassword, Enquiry and GetSMSLoginList carries
 * MOBILENO and SMSPWD (the SMS PIN, given by the login reply as SMSPWD).
 */
final class Accounts {
    private Accounts() {
    }

    /**
     * DoLogin: REQTYPE LOGIN, USERID (mobile number), PASSWORD, DEVICE, OSVER, APPVER (47), NEWDEVICE (1|0);
     * without USERID/PASSWORD the NRSoapHeader's UserID/Password are used.
     * Reply: STCODE 0 with the profile below; "2" when APPVER is below the minimum version.
     */
    static Map<String, Object> login(Call c) {
        String user = c.s("USERID").isEmpty() ? c.s("_HDRUSER") : c.s("USERID");
        String password = c.s("PASSWORD").isEmpty() ? c.s("_HDRPWD") : c.s("PASSWORD");
        State.Member m = c.st.find(user);
        if (m == null || !m.mobile.equals(user) || !m.password.equals(password)) throw new Fail("Invalid User ID or Password");
        int version;
        try {
            version = Integer.parseInt(c.s("APPVER"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version < c.st.settingNum("minversion"))
            throw new Fail("2", "A new version of the app is available. Please update to continue.");
        m.otpPending = m.otp;
        return profile(c.st, m, m.otp ? "OTP sent to your registered mobile number" : "Login Successful");
    }

    /** The login reply's fields (MRRESP level), named after the app's ApiResponse getters. */
    static Map<String, Object> profile(State st, State.Member m, String msg) {
        State.Member parent = st.parentOf(m);
        String retailer = st.setting("retailerlevel");
        Map<String, Object> r = Call.ok(msg);
        r.put("MOBILENO", m.mobile);
        r.put("SMSPWD", m.pin);
        r.put("NAME", m.name());
        r.put("FNAME", m.first);
        r.put("LNAME", m.last);
        r.put("FIRMNAME", m.firm);
        r.put("MEMBERID", m.id);
        r.put("MEMBERCODE", m.code);
        r.put("DOB", m.dob);
        r.put("EMAIL", m.email);
        r.put("ADDRESS", m.address);
        r.put("CITY", m.city);
        r.put("PINCODE", m.pincode);
        State.Row pattern = st.row("pattern", "id", m.pattern);
        r.put("PATTERN", pattern == null ? "" : pattern.s("name"));
        r.put("COMMISSION", String.valueOf(m.commission));
        r.put("PARENTNAME", parent == null ? "" : parent.firm);
        r.put("USERTYPE", String.valueOf(m.level));
        r.put("MEMBERLEVEL", String.valueOf(m.level));
        r.put("REPORTSINCLUDE", retailer);
        r.put("FROM", String.valueOf(m.level));
        r.put("TO", retailer);
        r.put("BALANCE", m.balanceText());
        r.put("WALLETBAL", String.valueOf(m.main / 100));
        r.put("CREDITLIMIT", String.valueOf(m.credit / 100));
        r.put("DISCOUNT", State.rs(m.disc));
        r.put("OS", State.rs(st.outstanding(m, 0)));
        r.put("WALLETCOUNT", String.valueOf(m.wallets));
        r.put("SMSPINREQ", m.pinRequired ? "1" : "0");
        r.put("OTPSTATUS", m.otpPending ? "1" : "0");
        r.put("DID", m.device);
        r.put("REGTOKEN", m.token);
        Set<String> types = new LinkedHashSet<>();
        for (State.Row s : st.rows("service")) types.add(s.s("type"));
        r.put("SERVICEIDS", String.join(",", types));
        r.put("CURRENTID", "");
        r.put("GATEWAYSTATUS", st.setting("gatewaystatus"));
        r.put("GATEWAYLEVEL", st.setting("gatewaylevel"));
        r.put("WALLETLEVEL", st.setting("walletlevel"));
        r.put("WALLETFLAG", st.setting("gatewaystatus"));
        r.put("PRIMARYLIMIT", st.setting("primarylimit"));
        r.put("SECONDARYLIMIT", st.setting("secondarylimit"));
        r.put("LATESTVER", st.setting("latestversion"));
        r.put("MINVER", st.setting("minversion"));
        r.put("UPDATEURL", st.setting("updateurl"));
        r.put("CHATREFRESH", st.setting("chatrefresh"));
        r.put("APPTITLE", st.setting("appname"));
        for (String k : new String[]{"SUPMOBILE", "SUPEMAIL", "SUPWEBSITE", "SUPPHONE", "SUPFAX", "SUPADDR1", "SUPADDR2", "SUPADDR3"})
            r.put(k, st.setting(k.toLowerCase()));
        List<Object> banks = new ArrayList<>();
        for (State.Row b : st.rows("bank"))
            if (b.s("owner").equals(st.root().id))
                banks.add(Call.obj("BNAME", b.s("name"), "ANAME", b.s("holder"), "ANO", b.s("acno"),
                        "BRNAME", b.s("branch"), "IFSC", b.s("ifsc"), "ACTYPE", b.s("type")));
        r.put("BDETAILS", banks);
        return r;
    }

    /**
     * ValidateOTP (form post, field sRequest): REQTYPE VOTP, MOBILENO, OTP. A bare OTP is taken
     * for the latest login still waiting for one. Reply: STMSG text.
     */
    static Map<String, Object> validateOtp(Call c) {
        String otp = c.s("OTP");
        State.Member m = c.st.find(c.s("MOBILENO"));
        if (otp.isEmpty()) otp = c.s("_RAW");
        if (m == null)
            for (State.Member x : c.st.members) if (x.otpPending) m = x;
        if (m == null || !m.otpPending) throw new Fail("No login is waiting for an OTP");
        if (!otp.equals(c.st.setting("otp"))) throw new Fail("Invalid OTP");
        m.otpPending = false;
        return Call.ok("OTP verified successfully");
    }

    /** DoLogout (form post, field sRequest): REQTYPE LOGOUT, MOBILENO, SMSPWD. Drops the push token. Reply: STMSG text. */
    static Map<String, Object> logout(Call c) {
        State.Member m = c.member();
        m.token = "";
        return Call.ok("Logged out successfully");
    }

    /**
     * MapDeviceID: REQTYPE MDID, DID (device id), TOKEN (push token), MAP (1 map, 0 unmap). Taken before the
     * login OTP is verified, as the app sends it as soon as DoLogin answers. Reply: STMSG text.
     */
    static Map<String, Object> mapDevice(Call c) {
        State.Member m = c.credentials();
        if (c.s("MAP").equals("0")) {
            m.device = "";
            m.token = "";
            return Call.ok("Device unmapped");
        }
        if (c.s("DID").isEmpty()) throw new Fail("Device id missing");
        m.device = c.s("DID");
        if (!c.s("TOKEN").isEmpty()) m.token = c.s("TOKEN");
        return Call.ok("Device mapped successfully");
    }

    /** GetBalance: REQTYPE BAL. Reply: STMSG {BALANCE, DISCOUNT, OS}. */
    static Map<String, Object> balance(Call c) {
        State.Member m = c.member();
        return Call.ok(Call.obj("BALANCE", m.balanceText(), "DISCOUNT", State.rs(m.disc), "OS", State.rs(c.st.outstanding(m, 0))));
    }

    /**
     * GetServiceList: REQTYPE GSL. Reply: STMSG [{SERVICEID, SERVICENAME, SMSCODE, SERVICETYPE
     * (group: 1 prepaid, 2 DTH, 3 postpaid, 4.. utilities), SERVICEMODE, OPERATORID, UBSERVICES, PLANSLINK, REMARKS, CUSTCARE}].
     */
    static Map<String, Object> serviceList(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row s : c.st.rows("service"))
            out.add(Call.obj("SERVICEID", s.s("id"), "SERVICENAME", s.s("name"), "SMSCODE", s.s("sms"), "SERVICETYPE", s.s("type"),
                    "SERVICEMODE", s.s("mode"), "OPERATORID", s.s("opr"), "UBSERVICES", s.s("ub").isEmpty() ? "0" : s.s("ub"),
                    "PLANSLINK", s.s("plans"), "REMARKS", s.s("remarks"), "CUSTCARE", s.s("care")));
        return Call.list(out, "Service Not Found");
    }

    /**
     * GetMemberList: REQTYPE GML. The caller's direct members.
     * Reply: STMSG [{FIRMNAME, MEMBERNAME, MOBILENO, COMMISSION, BALANCE, MEMBERID, MEMBERCODE, DMRBAL}].
     */
    static Map<String, Object> memberList(Call c) {
        State.Member me = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Member m : c.st.children(me))
            out.add(Call.obj("FIRMNAME", m.firm, "MEMBERNAME", m.name(), "MOBILENO", m.mobile, "COMMISSION", String.valueOf(m.commission),
                    "BALANCE", State.rs(m.main), "MEMBERID", m.id, "MEMBERCODE", m.code, "DMRBAL", State.rs(m.dmr)));
        return Call.list(out, "Member Not Found");
    }

    /** GetNewsList: REQTYPE GNL. Reply: STMSG [{NEWSID, NEWS}]. */
    static Map<String, Object> newsList(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row n : c.st.rows("news")) out.add(Call.obj("NEWSID", n.s("id"), "NEWS", n.s("text")));
        return Call.list(out, "News Not Found");
    }

    /** GetNotificationsList: REQTYPE GNTL. Notices and the member's own messages, newest first. Reply: STMSG [{NOTEID, NOTE, NOTEDATE}]. */
    static Map<String, Object> notifications(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Msg msg : Call.newest(c.st.messages))
            if (msg.member.equals(m.id)) out.add(Call.obj("NOTEID", msg.id, "NOTE", msg.text, "NOTEDATE", State.stamp(msg.at)));
        for (State.Row n : c.st.rows("notice")) out.add(Call.obj("NOTEID", n.s("id"), "NOTE", n.s("text"), "NOTEDATE", n.s("date")));
        return Call.list(out, "Notification Not Found");
    }

    /** GetStateList: REQTYPE GSTL. Reply: STMSG [{STID (number), STNM}]. */
    static Map<String, Object> stateList(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row s : c.st.rows("state")) out.add(Call.obj("STID", Integer.parseInt(s.s("id")), "STNM", s.s("name")));
        return Call.list(out, "State Not Found");
    }

    /** GetServiceLogo (inline request): SID. Reply: STMSG {LOGO: Base64 image}. */
    static Map<String, Object> serviceLogo(Call c) {
        c.member();
        State.Row s = c.st.service(c.s("SID"));
        if (s == null) throw new Fail("Service Not Found");
        return Call.ok(Call.obj("LOGO", Base64.getEncoder().encodeToString(Soap.png(s.s("name").hashCode() & 0xffffff))));
    }

    /** ChangeMobileNo: REQTYPE CMN, OLDMOB, NEWMOB. The new number is also the new login id. Reply: STMSG text. */
    static Map<String, Object> changeMobile(Call c) {
        State.Member m = c.member();
        String nw = c.s("NEWMOB");
        if (!c.s("OLDMOB").equals(m.mobile)) throw new Fail("Old mobile number is not correct");
        if (!nw.matches("[6-9]\\d{9}")) throw new Fail("Please enter a valid 10 digit mobile number");
        if (c.st.find(nw) != null) throw new Fail("Mobile number " + nw + " is already registered");
        m.mobile = nw;
        c.st.smsOutbox.add(nw + ": Your mobile number has been changed.");
        return Call.ok("Mobile number changed successfully to " + nw);
    }

    /** ChangePassword: REQTYPE CPWD, OLDPWD, NEWPWD. Reply: STMSG text. */
    static Map<String, Object> changePassword(Call c) {
        State.Member m = c.member();
        if (!m.password.equals(c.s("OLDPWD"))) throw new Fail("Old password is not correct");
        String nw = c.s("NEWPWD");
        if (nw.length() < 4 || nw.matches(".*['\" ].*")) throw new Fail("New password must have 4 or more characters without quotes or spaces");
        m.password = nw;
        return Call.ok("Password changed successfully");
    }

    /** ChangeSMSPin: REQTYPE CPIN, OLDPIN, NEWPIN (4 digits). Later requests send NEWPIN as SMSPWD. Reply: STMSG text. */
    static Map<String, Object> changePin(Call c) {
        State.Member m = c.member();
        if (!m.pin.equals(c.s("OLDPIN"))) throw new Fail("Old SMS PIN is not correct");
        if (!c.s("NEWPIN").matches("\\d{4}")) throw new Fail("SMS PIN must be 4 digits");
        m.pin = c.s("NEWPIN");
        return Call.ok("SMS PIN changed successfully");
    }

    /** UpdateProfile: REQTYPE UPF, FNAME, LNAME, FIRM, DOB, EMAIL, ADDR, CITY, PINCODE (the member's own details). Reply: STMSG text. */
    static Map<String, Object> updateProfile(Call c) {
        State.Member m = c.member();
        if (c.s("FNAME").isEmpty() || c.s("FIRM").isEmpty()) throw new Fail("Please enter name and firm name");
        m.first = c.s("FNAME");
        m.last = c.s("LNAME");
        m.firm = c.s("FIRM");
        m.dob = c.s("DOB");
        m.email = c.s("EMAIL");
        m.address = c.s("ADDR");
        m.city = c.s("CITY");
        m.pincode = c.s("PINCODE");
        return Call.ok("Profile updated successfully");
    }

    /** ForgotSMSPin (inline request): sends the SMS PIN to the member's mobile. Reply: STMSG text. */
    static Map<String, Object> forgotPin(Call c) {
        State.Member m = c.member();
        c.st.smsOutbox.add(m.mobile + ": Your SMS PIN is " + m.pin);
        return Call.ok("Your SMS PIN has been sent to " + m.mobile);
    }

    /** ForgotPassword: REQTYPE FPWD, USERID (no SMSPWD). Sends the password by SMS. Reply: STMSG text. */
    static Map<String, Object> forgotPassword(Call c) {
        State.Member m = c.st.find(c.s("USERID"));
        if (m == null || !m.mobile.equals(c.s("USERID"))) throw new Fail("User ID not registered");
        c.st.smsOutbox.add(m.mobile + ": Your password is " + m.password);
        return Call.ok("Your password has been sent to your registered mobile number " + m.mobile);
    }

    /**
     * Registration: REQTYPE REG, FNAME, LNAME, FIRM, MOB, EMAIL, ADDR, CITY, STATE, PINCODE, DOB.
     * Adds a member under the caller; its password and PIN go out by SMS. Reply: STMSG text, MEMBERCODE.
     */
    static Map<String, Object> register(Call c) {
        State.Member parent = c.member();
        if (parent.level >= Integer.parseInt(c.st.setting("retailerlevel"))) throw new Fail("You are not allowed to register members");
        String mob = c.s("MOB");
        if (c.s("FNAME").isEmpty() || c.s("FIRM").isEmpty()) throw new Fail("Please enter name and firm name");
        if (!mob.matches("[6-9]\\d{9}")) throw new Fail("Please enter a valid 10 digit mobile number");
        if (c.st.find(mob) != null) throw new Fail("Mobile number " + mob + " is already registered");
        State.Member m = new State.Member();
        m.mobile = mob;
        m.id = c.st.id();
        m.code = (parent.level + 1 >= Integer.parseInt(c.st.setting("retailerlevel")) ? "RT" : "DT") + m.id;
        m.first = c.s("FNAME");
        m.last = c.s("LNAME");
        m.firm = c.s("FIRM");
        m.email = c.s("EMAIL");
        m.address = c.s("ADDR");
        m.city = c.s("CITY");
        m.pincode = c.s("PINCODE");
        m.dob = c.s("DOB");
        m.parent = parent.id;
        m.pattern = parent.pattern;
        m.level = parent.level + 1;
        m.wallets = 1;
        m.pinRequired = true;
        m.password = "Pass@" + mob.substring(6);
        m.pin = mob.substring(6);
        c.st.members.add(m);
        c.st.smsOutbox.add(mob + ": Welcome to " + c.st.setting("appname") + ". User ID " + mob + ", password " + m.password + ", SMS PIN " + m.pin);
        Map<String, Object> r = Call.ok("Member " + m.firm + " registered with member code " + m.code + ". Login details sent to " + mob);
        r.put("MEMBERCODE", m.code);
        return r;
    }

    /** Enquiry: REQTYPE ENQ, NAME, MOB, EMAIL, CITY, MSG (no SMSPWD). Reply: STMSG text with the enquiry number. */
    static Map<String, Object> enquiry(Call c) {
        if (c.s("NAME").isEmpty() || !c.s("MOB").matches("\\d{10}")) throw new Fail("Please enter your name and 10 digit mobile number");
        State.Row r = new State.Row();
        r.put("id", c.st.id());
        for (String k : new String[]{"NAME", "MOB", "EMAIL", "CITY", "MSG"}) r.put(k, c.s(k));
        c.st.enquiries.add(r);
        return Call.ok("Thank you for your enquiry. Enquiry No " + r.s("id") + ". We will contact you soon.");
    }

    /** GetSMSLoginList: REQTYPE SLL (no credentials). SMS formats per service. Reply: STMSG [{SERVICENAME, SMSCODE, FORMAT}], LONGCODE. */
    static Map<String, Object> smsLoginList(Call c) {
        List<Object> out = new ArrayList<>();
        for (State.Row s : c.st.rows("service"))
            if (!s.s("ub").equals("1")) out.add(Call.obj("SERVICENAME", s.s("name"), "SMSCODE", s.s("sms"), "FORMAT", format(s)));
        Map<String, Object> r = Call.list(out, "Service Not Found");
        r.put("LONGCODE", c.st.setting("longcode"));
        return r;
    }

    private static String format(State.Row s) {
        return s.s("sms") + " <" + (s.s("type").equals("2") ? "Customer ID" : "Mobile No") + "> <Amount> <SMS PIN>";
    }

    /**
     * WhatsAppRequest: REQTYPE WAR, MSG. The help desk answers at once in STMSG: "formats" gives
     * the SMS formats, "bal" the balance, a transaction number its status; anything else is taken as a query.
     */
    static Map<String, Object> chatSend(Call c) {
        State.Member m = c.member();
        String msg = c.s("MSG");
        if (msg.isEmpty()) throw new Fail("Please type a message");
        String reply;
        if (msg.equalsIgnoreCase("formats")) {
            StringBuilder sb = new StringBuilder("SMS formats (send to " + c.st.setting("longcode") + "):");
            for (State.Row s : c.st.rows("service")) if (!s.s("ub").equals("1")) sb.append('\n').append(s.s("name")).append(": ").append(format(s));
            reply = sb.toString();
        } else if (msg.toLowerCase().startsWith("bal")) {
            reply = "Your balance is Rs " + m.balanceText();
        } else {
            State.Txn t = null;
            for (State.Txn x : c.st.txns) if (x.member.equals(m.id) && x.id.equals(msg)) t = x;
            reply = t != null ? "Transaction " + t.id + " of Rs " + State.rs(t.amount) + " for " + t.number + " is " + t.status
                    : "Thank you, your message has been received. Query No " + c.st.id() + ". Our team will reply shortly.";
        }
        return Call.ok(reply);
    }

    /** GetWhatsAppMessages: REQTYPE GWAM. Messages not yet delivered (top-up, complaint events). Reply: STMSG [{MSGID, MSGTEXT, MSGDATE (dd-MM-yyyy HH:mm:ss)}], possibly []. */
    static Map<String, Object> chatPoll(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Msg msg : c.st.messages)
            if (msg.member.equals(m.id) && !msg.delivered) {
                msg.delivered = true;
                out.add(Call.obj("MSGID", msg.id, "MSGTEXT", msg.text, "MSGDATE", State.stamp(msg.at)));
            }
        return Call.ok(out);
    }

    private static int callsToday(Call c, State.Member m) {
        int n = 0;
        for (State.Row r : c.st.callbacks) if (r.s("member").equals(m.id) && r.s("day").equals(LocalDate.now().toString())) n++;
        return n;
    }

    /** GetClickToCallCounter: REQTYPE GCTC. Reply: STMSG question text; refused past the daily limit. */
    static Map<String, Object> callCounter(Call c) {
        State.Member m = c.member();
        int n = callsToday(c, m), limit = (int) c.st.settingNum("calllimit");
        if (n >= limit) throw new Fail("You have already asked for " + n + " call backs today. Please try tomorrow.");
        return Call.ok("Our executive will call you on " + m.mobile + ". Call backs asked today: " + n + " of " + limit + ". Do you want a call back?");
    }

    /** ClickToCallRequest: REQTYPE CTCR. Reply: STMSG text with the request number. */
    static Map<String, Object> callRequest(Call c) {
        State.Member m = c.member();
        if (callsToday(c, m) >= (int) c.st.settingNum("calllimit")) throw new Fail("Daily call back limit reached");
        State.Row r = new State.Row();
        r.put("id", c.st.id());
        r.put("member", m.id);
        r.put("day", LocalDate.now().toString());
        c.st.callbacks.add(r);
        return Call.ok("Call back request " + r.s("id") + " registered. Our executive will call you shortly.");
    }

    /** ComplaintRegister: REQTYPE CMPR, TRNNO (optional, a transaction of the caller), SUBJECT, REM. Reply: STMSG text with the complaint number. */
    static Map<String, Object> complaint(Call c) {
        State.Member m = c.member();
        String trn = c.s("TRNNO");
        if (c.s("REM").isEmpty() && c.s("SUBJECT").isEmpty()) throw new Fail("Please enter remarks");
        if (!trn.isEmpty()) {
            boolean mine = false;
            for (State.Txn t : c.st.txns) mine |= t.id.equals(trn) && t.member.equals(m.id);
            if (!mine) throw new Fail("Transaction " + trn + " not found");
            for (State.Row r : c.st.complaints)
                if (r.s("trn").equals(trn) && r.s("status").equals("Open")) throw new Fail("A complaint for transaction " + trn + " is already open");
        }
        State.Row r = new State.Row();
        r.put("id", c.st.id());
        r.put("member", m.id);
        r.put("trn", trn);
        r.put("subject", c.s("SUBJECT").isEmpty() ? "Transaction complaint" : c.s("SUBJECT"));
        r.put("remarks", c.s("REM"));
        r.put("status", "Open");
        r.put("reply", "");
        r.put("date", State.stamp(LocalDateTime.now()));
        c.st.complaints.add(r);
        c.st.notify(m, "Complaint " + r.s("id") + " registered" + (trn.isEmpty() ? "" : " for transaction " + trn));
        return Call.ok("Complaint registered. Complaint No " + r.s("id"));
    }

    /** GetComplaintStatus: REQTYPE CMPS. Reply: STMSG [{COMPLAINTID, COMPLAINTDATE, TRNNO, SUBJECT, REMARKS, STATUS, REPLY}]. */
    static Map<String, Object> complaintStatus(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row r : Call.newest(c.st.complaints))
            if (r.s("member").equals(m.id))
                out.add(Call.obj("COMPLAINTID", r.s("id"), "COMPLAINTDATE", r.s("date"), "TRNNO", r.s("trn"), "SUBJECT", r.s("subject"),
                        "REMARKS", r.s("remarks"), "STATUS", r.s("status"), "REPLY", r.s("reply")));
        return Call.list(out, "Complaint Not Found");
    }
}
