/*
 * METHODS maps each method name to its handler, and handle routes every exchange by request method
 * and path. A GET returns a one-colour PNG, with the colour taken from the path's hash, for image
 * paths, and plain text for anything else. AEPS posts go to Aeps.ashx with the Method query field.
 * A form post takes its method from the last path segment and its request from sRequest, or from
 * the first form field when there is no sRequest. A SOAP post reads the method and sRequest from
 * the envelope. dispatch parses the tags and adds _RAW, _HDRUSER and _HDRPWD. It runs the handler
 * while synchronized on the shared State, turns a Fail into an error reply carrying its code and
 * any other runtime error into code "1", and wraps the result under MRRESP. A runtime error that
 * escapes handle gives a 500 reply with the exception text.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Server replacement for the app's back-end, which can't be had: a small working server on the
 * JDK's HTTP server. It answers the SOAP methods posted to paths ending in service.asmx,
 * OtherService.asmx, DMRService.asmx and AppService.asmx, the form posts ".../service.asmx/DoLogout"
 * and ".../ValidateOTP", AEPS posts to paths ending in AEPS1Service.ashx, and GETs of images with
 * a placeholder PNG. State lives in memory, seeded from stubs/server/seed.txt.
 * Run by hand: java -cp target/classes server.Server 8080 [seed file]
 */
public final class Server {
    /** Every method the app calls, by its SOAP (or form-post) method name. */
    private static final Map<String, Function<Call, Map<String, Object>>> METHODS = new HashMap<>();

    static {
        // Accounts: session, profile, lists, chat, support
        METHODS.put("DoLogin", Accounts::login);
        METHODS.put("ValidateOTP", Accounts::validateOtp);
        METHODS.put("DoLogout", Accounts::logout);
        METHODS.put("MapDeviceID", Accounts::mapDevice);
        METHODS.put("GetBalance", Accounts::balance);
        METHODS.put("GetServiceList", Accounts::serviceList);
        METHODS.put("GetMemberList", Accounts::memberList);
        METHODS.put("GetNewsList", Accounts::newsList);
        METHODS.put("GetNotificationsList", Accounts::notifications);
        METHODS.put("GetStateList", Accounts::stateList);
        METHODS.put("GetServiceLogo", Accounts::serviceLogo);
        METHODS.put("ChangeMobileNo", Accounts::changeMobile);
        METHODS.put("ChangePassword", Accounts::changePassword);
        METHODS.put("ChangeSMSPin", Accounts::changePin);
        METHODS.put("UpdateProfile", Accounts::updateProfile);
        METHODS.put("ForgotSMSPin", Accounts::forgotPin);
        METHODS.put("ForgotPassword", Accounts::forgotPassword);
        METHODS.put("Registration", Accounts::register);
        METHODS.put("Enquiry", Accounts::enquiry);
        METHODS.put("GetSMSLoginList", Accounts::smsLoginList);
        METHODS.put("WhatsAppRequest", Accounts::chatSend);
        METHODS.put("GetWhatsAppMessages", Accounts::chatPoll);
        METHODS.put("GetClickToCallCounter", Accounts::callCounter);
        METHODS.put("ClickToCallRequest", Accounts::callRequest);
        METHODS.put("ComplaintRegister", Accounts::complaint);
        METHODS.put("GetComplaintStatus", Accounts::complaintStatus);
        // Recharge and bills
        METHODS.put("MobileRecharge", Recharge::mobile);
        METHODS.put("DTHRecharge", Recharge::dth);
        METHODS.put("PostPaidBillPay", Recharge::postpaid);
        METHODS.put("MobileOperatorCheck", Recharge::operatorCheck);
        METHODS.put("DTHOperatorCheck", Recharge::operatorCheck);
        METHODS.put("GetDTHInfo_Dynamic", Recharge::dthInfo);
        METHODS.put("GetPostpaidBillInfo", Recharge::postpaidInfo);
        METHODS.put("UB_GetFieldList", Recharge::ubFields);
        METHODS.put("UB_GetMasterList", Recharge::ubMaster);
        METHODS.put("UB_VerifyBill", Recharge::ubVerify);
        METHODS.put("UB_BillPayment", Recharge::ubPay);
        METHODS.put("GetLastRecharge", Recharge::last);
        METHODS.put("GetTransactionStatus", Recharge::status);
        // Wallet, top-up and vouchers
        METHODS.put("TopupRequest", Wallet::request);
        METHODS.put("GetPaymentMode", Wallet::payModes);
        METHODS.put("GetBankList", Wallet::banks);
        METHODS.put("GetTopupRequestList", Wallet::requestList);
        METHODS.put("TopupRequestAction", Wallet::action);
        METHODS.put("GetTopupRequestReceipt", Wallet::receipt);
        METHODS.put("GetOfflineTransactionReceipt", Wallet::offlineReceipt);
        METHODS.put("TopupReverse", Wallet::reverse);
        METHODS.put("TopupTransfer", Wallet::transfer);
        METHODS.put("MemberDebit", Wallet::debit);
        METHODS.put("RedeemDiscount", Wallet::redeem);
        METHODS.put("WalletTransferRequest", Wallet::walletQuote);
        METHODS.put("WalletTransferConfirmRequest", Wallet::walletConfirm);
        METHODS.put("MemberVoucherEntry", Wallet::voucherEntry);
        METHODS.put("DeleteVoucherEntry", Wallet::voucherDelete);
        METHODS.put("RZP_GetAccountList", Wallet::accounts);
        // Reports
        METHODS.put("GetTransactionReport", Reports::transactions);
        METHODS.put("GetOfflineTransactionReport", Reports::offline);
        METHODS.put("GetTopupReceiveList", Reports::topupsReceived);
        METHODS.put("GetTopupList", Reports::topupsGiven);
        METHODS.put("GetMemberLedger", Reports::ledger);
        METHODS.put("GetMemberOutstanding", Reports::outstanding);
        METHODS.put("GetPatternList", Reports::patterns);
        METHODS.put("GetDiscountMatrix", Reports::matrix);
        METHODS.put("GetMemberDiscLedger", Reports::discountLedger);
        METHODS.put("GetVoucherReport", Reports::vouchers);
        // Money transfer (DMRService.asmx)
        METHODS.put("MM_GetCustomer", Dmr::customer);
        METHODS.put("MM_AddCustomer", Dmr::addCustomer);
        METHODS.put("MM_TransferGetDtl", Dmr::quote);
        METHODS.put("MM_CnfSubmitTrns", Dmr::submit);
        METHODS.put("MM_VerifyBeneficiary", Dmr::verify);
        METHODS.put("MM_AddBeneficiary", Dmr::addBeneficiary);
        METHODS.put("MM_DeleteBeneficiary", Dmr::deleteBeneficiary);
        METHODS.put("MM_GetBankList", Dmr::banks);
        METHODS.put("MM_TransReport", Dmr::report);
        // AEPS (OtherService.asmx, AppService.asmx; the .ashx posts are handled below)
        METHODS.put("NWLA_GetAccessKey", Aeps::accessKey);
        METHODS.put("NPWA_AEPSTrnRecData", Aeps::receipt);
        // E-commerce
        METHODS.put("ECOM_GetProductList", Shop::products);
        METHODS.put("ECOM_BuyProduct", Shop::buy);
        METHODS.put("ECOM_GetOrderList", Shop::orders);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final boolean verbose;

    private Server(int port, Path seed, boolean verbose) throws IOException {
        this.state = new State(seed);
        this.verbose = verbose;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-replacement");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port (0 = any free port) with the default seed file, stubs/server/seed.txt. */
    public static Server start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "seed.txt"));
    }

    public static Server start(int port, Path seed) throws IOException {
        return new Server(port, seed, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "seed.txt");
        Server s = new Server(port, seed, true);
        System.out.println("Server replacement listening on http://127.0.0.1:" + s.port() + "/ (app base URL e.g. http://127.0.0.1:" + s.port() + "/WSA/)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String origin = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestMethod().equals("GET")) {
                if (lower.matches(".*\\.(png|jpe?g|gif)$")) send(ex, 200, "image/png", Soap.png(path.hashCode() & 0xffffff));
                else send(ex, 200, "text/plain", "Server replacement".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (lower.endsWith("aeps1service.ashx")) {
                String method = "";
                String query = ex.getRequestURI().getRawQuery();
                if (query != null) method = Soap.form(query).getOrDefault("Method", "");
                String reply;
                synchronized (state) {
                    reply = Aeps.ashx(state, method, body);
                }
                log("AEPS" + method, reply);
                send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (lower.contains(".asmx/")) {
                String method = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> form = Soap.form(body);
                String request = form.containsKey("sRequest") ? form.get("sRequest") : form.isEmpty() ? "" : form.values().iterator().next();
                String json = dispatch(method, request, origin, "", "");
                send(ex, 200, "text/xml; charset=utf-8", Soap.formReply(json).getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".asmx")) {
                String method = Soap.method(body);
                String json = dispatch(method, Soap.sRequest(body), origin, Soap.element(body, "UserID"), Soap.element(body, "Password"));
                send(ex, 200, "application/soap+xml; charset=utf-8", Soap.envelope(method, json).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("No service at " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs one method and gives the reply JSON {"MRRESP":{...}}. */
    private String dispatch(String method, String request, String origin, String headerUser, String headerPassword) {
        Map<String, String> tags = Soap.tags(request);
        if (tags.isEmpty() && request != null && !request.trim().isEmpty()) tags.put("_RAW", request.trim());
        tags.put("_HDRUSER", Soap.unescape(headerUser));
        tags.put("_HDRPWD", Soap.unescape(headerPassword));
        Map<String, Object> reply;
        Function<Call, Map<String, Object>> handler = METHODS.get(method);
        synchronized (state) {
            try {
                if (handler == null) throw new Fail("Unknown method " + method);
                reply = handler.apply(new Call(method, tags, state, origin));
            } catch (Fail f) {
                reply = Call.error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Call.error("1", "Server error: " + e);
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("MRRESP", reply);
        String json = Soap.json(root);
        log(method, json);
        return json;
    }

    private void log(String method, String reply) {
        if (verbose) System.out.println(method + " -> " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
