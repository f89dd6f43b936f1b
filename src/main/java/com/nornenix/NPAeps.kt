/*
 * Runs an Aadhaar-enabled payment screen: the user enters an Aadhaar number and a mobile number,
 * picks a fingerprint device, a bank and a transaction type, and gives a fingerprint through a
 * UIDAI registered-device app, and the screen then posts the transaction to the server. The flow
 * goes through the RD service INFO intent twice. The first call comes from the add-money button
 * while confirmStep is true, and its reply reveals the bank and action section. The second comes
 * from the confirm button, and its reply starts a CAPTURE intent whose result opens a confirmation
 * dialog and then submitTransaction. postTransaction reads the server reply, shows a dialog and
 * resets the form along with the fields method, bankIin, bankName, amount, pidData and
 * confirmStep. Receipts and mini statements are rendered as HTML in an off-screen WebView and
 * passed to the print framework once the page has loaded.
 */
package com.nornenix

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog

import com.nornenix.adapter.BankListAdapter
import com.nornenix.adapter.CustomSpinnerAdapter
import com.nornenix.interfaces.WebServiceCallback
import com.nornenix.model.AepsSession
import com.nornenix.model.Bank
import com.norvalia.model.UserSession

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Extends MainActivity, which supplies showMessage and callWebService, and overrides its
 * showProgressDialog and dismissProgressDialog.
 */
class NPAeps : MainActivity() {
    /**
     * Bound in onCreate. It holds the cash-withdrawal amount, and dispatchTrnTypeSelected hides
     * and clears it for balance enquiry and mini statement.
     */
    lateinit var amountText: EditText
    /**
     * Replaced by each showProgressDialog call, so dismissProgressDialog closes only the most
     * recent dialog. Being lateinit, it must not be dismissed before the first show.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Parsed from amountText only in onConfirmClick, sent as AMT by submitTransaction, and set
     * back to 0 by every reset block.
     */
    var amount = 0
    /**
     * Position of cash withdrawal in the sp_trntype adapter. Together with balanceEnquiryIndex and
     * miniStatementIndex, it maps spinner positions 0, 1 and 2 to actions in the order of
     * np_statusttOption once "All Type" is removed.
     */
    private var cashWithdrawIndex = 0
    /**
     * Holds the WebView being loaded for printing until onPageFinished has created the print job,
     * then is cleared.
     */
    private var webView: WebView? = null
    /**
     * Package of the chosen RD service app, taken from devicePackages when the device spinner
     * moves to a position above 0. Both the INFO and CAPTURE intents are limited to it with
     * setPackage.
     */
    var rdServicePackage: String = ""
    /**
     * onActivityResult uses this code and captureRequestCode to tell INFO replies from CAPTURE
     * replies, so the two must differ.
     */
    private val infoRequestCode = 7006
    private val captureRequestCode = 7000
    /**
     * Sent as Method both in the query string and in the JSON body. dispatchTrnTypeSelected sets
     * "2" for cash withdraw, "3" for balance enquiry and "4" for mini statement, and "4" also
     * turns on the HTML reply path in postTransaction.
     */
    var method = ""
    /**
     * IIN of the chosen bank, set in onBankSelected. Resets assign 0, and onConfirmClick treats 0
     * (or an empty bankName) as "no bank chosen" for cash withdrawal.
     */
    var bankIin: Long = 608112
    var bankName = ""
    /**
     * PID_DATA from the capture reply. handleFingerprintResult HTML-encodes it once before
     * submitTransaction sends it trimmed as RDCI.
     */
    var pidData = ""
    private var balanceEnquiryIndex = 1
    private var miniStatementIndex = 2
    /**
     * When true, the next INFO reply reveals the transaction section instead of starting a
     * capture. handleRdServiceInfo sets it to false after the reveal, and every reset sets it back
     * to true.
     */
    var confirmStep = true
    /**
     * Display names for the npserviceOption spinner. Position 0 is treated as "no device" by
     * onConfirmClick, onAddMoneyClick and the spinner listener.
     */
    private var deviceTypes = ArrayList<String>()
    /**
     * Filled only by fetchBankList, which appends to it and never clears it. While it is empty,
     * onAddMoneyClick refuses to continue and handleRdServiceInfo does not reveal the section.
     */
    val banks = ArrayList<Bank>()


    /**
     * Sends the WebView's loaded content to the Android print framework as a job named "Document"
     * with default print attributes. PrintManager is requested from API 19 (KITKAT) and the
     * adapter from API 21 (LOLLIPOP), and below KITKAT no job is created.
     */
    private fun createWebPrintJob(webView: WebView) {

        // Get a PrintManager instance
        var printManager: PrintManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = this
                .getSystemService(Context.PRINT_SERVICE) as PrintManager
        }


        // Get a print adapter instance
        var printAdapter: PrintDocumentAdapter? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document")
        }


        // Create a print job with name and adapter instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print("Document", printAdapter!!,
                PrintAttributes.Builder().build())
        }
    }


    /**
     * Wraps an HTML fragment from the server in a fixed document carrying the receipt styles,
     * loads it into a new off-screen WebView and prints it once loading finishes. postTransaction
     * uses it for mini-statement replies.
     */
    private fun showHtmlPage(str_html : String)
    {
        val printView = WebView(this)
        // Keeps a strong reference to the WebView so it stays alive until onPageFinished has run.
        webView = printView
        printView.webViewClient = object : WebViewClient()
        {
            override fun shouldOverrideUrlLoading(view: WebView, url: String) : Boolean
            {
                // Returning false lets the WebView load any URL it navigates to itself rather than
                // handing it to another app.
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {

                // The print adapter is created only after the page has finished loading, so the
                // job contains the rendered document rather than an empty page.
                createWebPrintJob(view)

                // Drops the reference once the print job holds the adapter.
                webView = null
            }
        }

        // Loads with a null base URL. str_html is inserted verbatim as the whole body, so a
        // fragment such as "<table>...</table>" becomes the printed content.
        printView.loadDataWithBaseURL(null,
            "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\">\n" +
                    " body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n }\n" +
                    ".auto-style2 { text-align: justify; }\n" +
                    ".auto-style4 {text-align: right;height: 2px;margin-top: 0px; }\n" +
                    "tr { border-bottom: 1px solid black;border-collapse: collapse; }\n" +
                    "\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif \n}\n" +
                    ".newStyle2 {\n" +
                    "border-collapse: collapse;\n" +
                    " }\n" +
                    "</style><script type=\"text/javascript\"></script>\n" +
                    "</head>\n" +
                    "<body onload=\"gotoHtml()\">\n"
                    + str_html
                    +"</body>\n" +
                    "</html>", "text/HTML", "UTF-8", null

        )

    }

    /**
     * Builds the printable receipt as one table row per value, inserting each value verbatim, then
     * loads and prints it the same way as showHtmlPage. Rows do not follow parameter order:
     * str_abalance, the last parameter, is shown after Bank Ref No and before Status.
     */
    private fun showTransactionReceipt(str_member : String,str_trnid : String,str_trntype : String,str_trndate: String
                             ,str_bankname: String,str_mobileno : String,str_aadhaarno: String,str_bankrefno:String,str_status: String,str_amount:String
                             ,str_sccharge: String,str_totalamount: String,str_abalance: String)
    {
        val printView = WebView(this)
        webView = printView
        printView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {

                createWebPrintJob(view)

                webView = null
            }
        }
        printView.loadDataWithBaseURL(null, "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS</title><style type=\"text/css\">"+
                "body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}"+
                ".auto-style2 {text-align: justify;}"+
                ".auto-style4 {text-align: right;height: 2px;margin-top: 0px;}"+
                "tr {border-bottom: 1px solid black;border-collapse: collapse;}"+
                "\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}"+
                ".newStyle2 {border-collapse: collapse;}"+
                "</style></head><body >"+
                "<table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">"+
                "<tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;</td>"+
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">"+
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/AEPS_Logo.png\" style=\"height:70px;width:auto;\" /></td></tr></table>"+
                "</td></tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;"+
                "margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">"+
                "<tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">"+ str_member +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">"+ str_trnid +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnType\">"+ str_trntype +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">"+ str_trndate +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">"+ str_bankname +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td>"+
                "<td class=\"auto-style2\">:</td ><td id=\"txtMobileNo\" colspan=\"1\">"+ str_mobileno +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">"+ str_aadhaarno +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">"+ str_bankrefno +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">"+ str_abalance +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtStatus\">"+ str_status +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtAmount\">"+ str_amount +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtSCharge\">"+ str_sccharge +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>"+
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td>"+
                "<td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">"+ str_totalamount +"</td>"+
                "</tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr></table></td></tr>"+
                "<tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\">"+
                " <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>",
            "text/HTML", "UTF-8", null)

    }


    /**
     * Called by the sp_trntype selection listener, which compares the position with the three
     * index fields. For a recognised action it sets the txnaction label, the visibility of the
     * amount field and of the quick-amount rows lltvamtref1/lltvamtref2, and the method code.
     */
    private fun dispatchTrnTypeSelected(position : Int) {
        if (position == cashWithdrawIndex) {
            findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
            amountText.visibility = View.VISIBLE
            findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
            method = "2"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.VISIBLE

        } else if (position == balanceEnquiryIndex) {
            findViewById<TextView>(R.id.txnaction).text = "Balance Enquiry"
            amountText.visibility = View.GONE
            findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
            method = "3"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.GONE
            // Clearing the text means that switching back to cash withdrawal leaves the amount
            // field empty, so onConfirmClick asks for a new amount.
            amountText.setText("")

        } else if (position == miniStatementIndex) {
            findViewById<TextView>(R.id.txnaction).text = "Mini Statement"
            amountText.visibility = View.GONE
            findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
            method = "4"
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.GONE
            amountText.setText("")

        } else if (position == 0) {

            method ="2"
            amountText.setText("")
            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility =View.VISIBLE;
            findViewById<Button>(R.id.buttonConfirm).visibility =View.GONE;

            findViewById<EditText>(R.id.npet_uid).setText("");
            findViewById<EditText>(R.id.npet_mobile).setText("");
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("");

            bankName = ""
            bankIin = 0
            amount = 0
            pidData = ""
            findViewById<EditText>(R.id.npet_mobile).setText("");
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0);
            findViewById<LinearLayout>(R.id.llbank).visibility  =View.GONE;
            findViewById<EditText>(R.id.npet_uid).requestFocus();
            confirmStep = true;
            return

        } else {
            // Any other position changes nothing and skips the focus move below.
            return
        }
        // Every recognised action needs a bank, so focus moves to the bank list.
        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
    }

    /**
     * Asks for the stored record of one transaction through MainActivity.callWebService, passing a
     * tagged request string, a method name and the service endpoint. For example, transid "A1" is
     * sent as "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>A1</TID>". The reply goes on to
     * showTransactionStatus.
     */
    private fun fetchTransactionRecord(transid : String)
    {
        callWebService("<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>" + transid + "</TID>", "NPWA_AEPSTrnRecData", "AppService.asmx", this,
            object : WebServiceCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    // Runs the default handling of WebServiceCallback before the receipt is built.
                    super.onResponse(jsonObject)
                    showTransactionStatus(jsonObject)
                }
            })
    }

    /**
     * When STCODE is 0 and STMSG is an object, builds and prints a receipt from it. When STMSG is
     * plain text, or STCODE is not 0, shows STMSG as an error. A missing key or an unparsable
     * amount throws, and the catch only prints the trace, so neither a receipt nor a message
     * appears.
     */
    private fun showTransactionStatus(trobj : JSONObject)
    {
        try
        {
            val istcode: Int = trobj.getInt("STCODE");

            if(istcode == 0)
            {
                // get returns the raw value, so the is-JSONObject check tells a record payload
                // from a plain message string without throwing.
                val stmessageJsonObject: Any = trobj.get("STMSG")
                if (stmessageJsonObject is JSONObject)
                {
                    val stmsg: JSONObject
                    stmsg = trobj.getJSONObject("STMSG")
                    val amt: String = stmsg.getString("AMT")
                    val double_amt = amt.toDouble();
                    val ccharge: String = stmsg.getString("CCF")
                    val double_ccharge = ccharge.toDouble();
                    // The total is the sum as doubles. AMT "1000" and CCF "10.50" give 1010.5, and
                    // "1000" with "10" gives 1010.0, which prints as "1010.0" because
                    // Double.toString keeps the decimal.
                    val double_total = double_amt + double_ccharge;
                    val frname: String = stmsg.getString("FRNM")
                    val str_frname = frname.trim()
                    val trnid: String = stmsg.getString("TRNID")
                    val str_trnid = trnid.trim()
                    val arno: String = stmsg.getString("ARNO")
                    val str_arno = arno.trim()
                    // For example, TRNID "T1" and ARNO "R9" display as "T1 | R9".
                    val str_full_trnid = str_trnid+" | "+str_arno;
                    val trnty: String = stmsg.getString("TRNTYP")
                    val str_trnty = trnty.trim()
                    val trndt: String = stmsg.getString("TRNDATE")
                    val str_trndt = trndt.trim()
                    val bnknm: String = stmsg.getString("BKNM")
                    val str_bnknm = bnknm.trim()
                    val cnno: String = stmsg.getString("CMOBNO")
                    val str_cnno = cnno.trim()
                    val aadno: String = stmsg.getString("UIDVID")
                    val str_aadno = aadno.trim()
                    val brno: String = stmsg.getString("BRNO")
                    val str_brno = brno.trim()
                    val status: String = stmsg.getString("STATUS")
                    val str_status = status.trim()
                    // AMT and CCF are read again and trimmed for the Amount and fee rows; the
                    // computed sum feeds only the Total row.
                    val totamount: String = stmsg.getString("AMT")
                    val str_totamount = totamount.trim()
                    val sccharge: String = stmsg.getString("CCF")
                    val str_sccharge = sccharge.trim()
                    val str_fullamount = double_total.toString()
                    val avblnce: String = stmsg.getString("ABL")
                    val str_avblnce = avblnce.trim()


                    showTransactionReceipt(str_frname,str_full_trnid,str_trnty,str_trndt,str_bnknm,str_cnno,str_aadno,str_brno,str_status,str_totamount,
                        str_sccharge,str_fullamount,str_avblnce);


                }
                else
                {
                    // STCODE is 0 but STMSG is a string, so that text is shown as the error.
                    showMessage(
                        this@NPAeps,
                        trobj.getString("STMSG"),
                        R.drawable.nperror
                    );
                }
            }
            else
            {
                // A nonzero STCODE shows STMSG read through getString, which turns a non-string
                // value into its text form.
                showMessage(
                    this@NPAeps,
                    trobj.getString("STMSG"),
                    R.drawable.nperror
                );
            }
        }
        catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Handles item clicks from bankList. It copies iin and bankName from the clicked Bank into the
     * fields and writes the name into the autocomplete box and the txnbank label. A null name or
     * an empty adapter clears both views but leaves bankIin and bankName as they were.
     */
    private fun onBankSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // bankList gets an adapter only in fetchBankList, so a click means bankAdapter has been
        // assigned.
        if (bankAdapter!!.count > 0)
        {
            val bank: Bank? = bankAdapter!!.getItem(position)

            if(bank!!.bankName != null)
            {
                bankIin = bank.iin
                bankName = bank.bankName
                findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName);
                findViewById<TextView>(R.id.txnbank).text = bankName;
            }
            else
            {
                findViewById<AutoCompleteTextView>(R.id.bankList).setText("");
                findViewById<TextView>(R.id.txnbank).text ="";
            }
        }
        else
        {
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("");
            findViewById<TextView>(R.id.txnbank).text = "";
        }

    }

    /**
     * POSTs body as a raw string to NPWAPI/AEPS1Service.ashx with data as the query string, so
     * "Method=1" gives ".../NPWAPI/AEPS1Service.ashx?Method=1". A progress dialog stays up until
     * the reply arrives. A JSON array becomes Bank entries built from each element's IIN (as a
     * long) and BankName.
     */
    private fun fetchBankList(data: String, body: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post(UserSession.getBaseUrl() + "NPWAPI/AEPS1Service.ashx?" + data)
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(body)
        request.build().getAsString(object : StringRequestListener {
            override fun onError(error: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAeps, error.toString(), R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                // The reply is classified by its first character. Any reply not starting with "["
                // is shown as an error, and its raw text is the message.
                if (sRresponse.startsWith("[")) {
                    val array = JSONArray(sRresponse)
                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        val bank = Bank()
                        bank.iin = jsonObject.getLong("IIN")
                        bank.bankName = jsonObject.getString("BankName")
                        // Entries are appended without clearing banks; onCreate makes the only
                        // call.
                        banks.add(bank)
                    }
                    // An empty array attaches no adapter and leaves banks empty, which blocks
                    // onAddMoneyClick.
                    if (banks.size > 0) {
                        bankAdapter = BankListAdapter(this@NPAeps, R.layout.np_listview_raw, banks)
                        findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                    }
                } else {
                    showMessage(this@NPAeps, sRresponse, R.drawable.nperror)
                }
                dismissProgressDialog()
            }
        })
    }

    /**
     * POSTs to NPWAPIWH/AEPS1Service.ashx with the Base64 payload as the CData body parameter.
     * data follows the "?" directly, so "&Method=2" gives "...ashx?&Method=2". The reply decides
     * which dialog appears and when the form is reset.
     */
    private fun postTransaction(data: String, body: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post(UserSession.getBaseUrl() + "NPWAPIWH/AEPS1Service.ashx?" + data)
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", body)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onError(error: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAeps, "Anerror" + error.getErrorDetail(), R.drawable.nperror)
            }

            override fun onResponse(sRresponse: String) {
                // A reply starting with "{" is parsed and handled by its Success and Error keys;
                // any other reply is shown raw in an info dialog. Every branch dismisses the
                // progress dialog before showing anything.
                if (sRresponse.startsWith("{")) {
                    dismissProgressDialog()
                    val response = JSONObject(sRresponse)
                    // When Success is present it takes precedence over Error, and this branch
                    // always returns.
                    if (response.has("Success")) {
                        // In the mini-statement case an HTML Success is printed and the form is
                        // reset straight away with no dialog. The consent boxes are not touched
                        // here.
                        if (method == "4") {
                            val success: String = response.getString("Success")
                            // A mini statement arrives as HTML and is printed directly
                            if (success.startsWith("<")) {
                                showHtmlPage(response.getString("Success"))
                                method = "2"
                                amountText.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                confirmStep = true
                                return
                            }
                        }
                        // JSONObject.getString returns the text "null" for a JSON null, so this
                        // comparison separates an explicit null from a real message.
                        if (response.getString("Success") != "null") {
                            // The block given to setPositiveButtonClick also fetches the receipt record when TrnID is
                            // present; the block given to setNegativeButtonClick only resets. Both re-tick the two
                            // consent boxes, which the other reset blocks leave as they are.
                            val successDialog = AwesomeInfoDialog(this@NPAeps)
                            successDialog.setTitle(AepsSession.getDialogTitle())
                            // The Success text is shown followed by the question about a receipt.
                            // Yes fetches the record when TrnID is present, and both buttons reset
                            // the form.
                            successDialog.setMessage(response.getString("Success") + "\n DO you want reciept ?")
                            successDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            successDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            successDialog.setCancelable(true)
                            successDialog.setPositiveButtonText(getString(R.string.dialog_yes_button))
                            successDialog.setNegativeButtonText(getString(R.string.dialog_no_button))
                            successDialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            successDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            successDialog.setPositiveButtonTextColor(R.color.white)
                            successDialog.setNegativeButtonTextColor(R.color.white)
                            successDialog.setPositiveButtonClick {
                                if (response.has("TrnID")) {
                                    val str_transid: String = response.getString("TrnID")
                                    // The record arrives asynchronously. The reset below runs at
                                    // once and does not touch anything the receipt uses.
                                    fetchTransactionRecord(str_transid)
                                }
                                method = "2"
                                amountText.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                confirmStep = true
                            }
                            successDialog.setNegativeButtonClick {
                                method = "2"
                                amountText.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                confirmStep = true
                            }
                            successDialog.show()
                        } else {
                            // A null Success with Error missing or null returns with no dialog and
                            // no reset, so the form keeps its entries and confirmStep stays false.
                            if (!response.has("Error") || response.getString("Error") == "null") {
                                return
                            }
                            val errorDialog = AwesomeInfoDialog(this@NPAeps)
                            errorDialog.setTitle(AepsSession.getDialogTitle())
                            errorDialog.setMessage(response.getString("Error"))
                            errorDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            errorDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            errorDialog.setCancelable(true)
                            errorDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            errorDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            errorDialog.setPositiveButtonTextColor(R.color.white)
                            errorDialog.setPositiveButtonClick {
                                method = "2"
                                amountText.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                confirmStep = true
                            }
                            errorDialog.show()
                        }
                        return
                    }
                    // A reply that has only Error follows the same rule: an Error of JSON null
                    // returns silently without a reset.
                    if (response.has("Error")) {
                        if (response.getString("Error") == "null") {
                            return
                        }
                        val errorDialog = AwesomeInfoDialog(this@NPAeps)
                        errorDialog.setTitle(AepsSession.getDialogTitle())
                        errorDialog.setMessage(response.getString("Error"))
                        errorDialog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                        errorDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                        errorDialog.setCancelable(true)
                        errorDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        errorDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                        errorDialog.setPositiveButtonTextColor(R.color.white)
                        errorDialog.setPositiveButtonClick {
                            method = "2"
                            amountText.setText("")
                            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).setText("")
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName = ""
                            bankIin = 0
                            amount = 0
                            pidData = ""
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).requestFocus()
                            confirmStep = true
                        }
                        errorDialog.show()
                        return
                    }
                    // An object with neither key is shown with every brace removed, including
                    // nested ones. For example, {"Msg":"Done"} appears as "Msg":"Done".
                    val message = sRresponse.replace("{", "").replace("}", "")
                    val infoDialog = AwesomeInfoDialog(this@NPAeps)
                    infoDialog.setTitle(AepsSession.getDialogTitle())
                    infoDialog.setMessage(message)
                    infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    infoDialog.setCancelable(true)
                    infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    infoDialog.setPositiveButtonTextColor(R.color.white)
                    infoDialog.setPositiveButtonClick {
                        method = "2"
                        amountText.setText("")
                        findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).setText("")
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        bankName = ""
                        bankIin = 0
                        amount = 0
                        pidData = ""
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).requestFocus()
                        confirmStep = true
                    }
                    infoDialog.show()
                } else {
                    // Non-JSON replies are shown exactly as received.
                    dismissProgressDialog()
                    val infoDialog = AwesomeInfoDialog(this@NPAeps)
                    infoDialog.setTitle(AepsSession.getDialogTitle())
                    infoDialog.setMessage(sRresponse)
                    infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    infoDialog.setCancelable(true)
                    infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    infoDialog.setPositiveButtonTextColor(R.color.white)
                    infoDialog.setPositiveButtonClick {
                        method = "2"
                        amountText.setText("")
                        findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).setText("")
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        bankName = ""
                        bankIin = 0
                        amount = 0
                        pidData = ""
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).requestFocus()
                        confirmStep = true
                    }
                    infoDialog.show()
                }
            }
        })
    }

    /**
     * Creates a new non-cancelable progress dialog on each call, with a transparent window and the
     * npprogress_dialog layout. Only ClassCastException is caught, and it is reported with the
     * generic error message.
     */
    override fun showProgressDialog(context: Context)
    {
        try
        {
            progressDialog = ProgressDialog(context)
            // show() runs first so that setContentView then replaces the content the dialog built
            // while showing. The window is null-checked before its background is set.
            progressDialog.show()
            if (progressDialog.window != null) {
                progressDialog.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            }
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            // Neither the back key nor an outside touch closes it; only dismissProgressDialog
            // does.
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        }
        catch (e: ClassCastException)
        {
            e.printStackTrace()
            showMessage(context, context.resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * Acts only on the dialog currently stored in progressDialog, and it requires
     * showProgressDialog to have run at least once.
     */
    override fun dismissProgressDialog() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * Encodes the string's UTF-8 bytes with Base64.DEFAULT, which wraps lines at 76 characters and
     * adds a trailing newline. For example, "{}" becomes "e30=\n".
     */
    fun encodeBase64(encodeMe: String): String? {
        val data: ByteArray = encodeMe.toByteArray()
        val base64: String? =
            Base64.encodeToString(data, Base64.DEFAULT)
        return base64
    }

    /**
     * Handler for the Confirm button, which becomes visible after the reveal. Checks run in order:
     * Aadhaar is non-empty, a device is chosen, the mobile number is exactly 10 characters, an
     * action is selected, both consents are ticked, and for cash withdrawal the amount and bank
     * are set. The first failing check shows a message and stops. If all pass, the INFO intent is
     * sent again, and because confirmStep is now false its reply starts the capture.
     */
    private fun onConfirmClick(view: View) {
        // Non-empty text must be a whole number within Int range; "1500" sets amount to 1500.
        // Empty text leaves amount as it was.
        if (amountText.text.toString().length > 0) amount = Integer.parseInt(amountText.text.toString())

        if (findViewById<EditText>(R.id.npet_uid).text.toString().length == 0) {
            showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            return
        }
        else if(findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0)
        {
            showMessage(this, "Please Select Device Type", R.drawable.nperror)
            findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            return
        }
        else if (findViewById<EditText>(R.id.npet_mobile).text.toString().length != 10) {
            showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            return
        }
        else if(findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition < 0)
        {
            showMessage(this, "Please Select Action", R.drawable.nperror)
            return
        }
        else if (!findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked) {
            showMessage(this, "Please Accept Agent Consent.", R.drawable.nperror);
            return;
        }
        else if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked) {
            showMessage(this, "Please Accept Customer Consent.", R.drawable.nperror);
            return;
        }
        else {
            if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawIndex) {
                if (amountText.text.toString().length == 0) {
                    showMessage(this, resources.getString(R.string.npplsenteramnt), R.drawable.nperror)
                    amountText.requestFocus()
                    return
                } else if (amount <= 0) {
                    showMessage(this, resources.getString(R.string.npplsentercrectamnt), R.drawable.nperror)
                    amountText.requestFocus()
                    return
                } else if (bankName == "" || bankIin == 0L) {
                    showMessage(this, "Please Select Bank", R.drawable.nperror)
                    findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
                    return
                }

            }
        }
        try {
            // Sends the UIDAI RD service INFO intent, limited to the chosen device's package and
            // wrapped in a chooser. Any exception here, such as no matching app, is only printed.
            val infoIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
            infoIntent.setPackage(rdServicePackage)
            startActivityForResult(
                Intent.createChooser(infoIntent, "Select app for fingerprint capture"),
                infoRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace(); }
    }


    /**
     * Each quick-amount handler writes a string resource into amountText; onConfirmClick parses
     * the value later.
     */
    private fun onAmount500Click(view: View) {
        amountText.setText(resources.getString(R.string._500))
    }

    private fun onAmount1500Click(view: View) {
        amountText.setText(resources.getString(R.string._1500))
    }

    private fun onAmount1000Click(view: View) {
        amountText.setText(resources.getString(R.string._1000))
    }

    private fun onAmount2000Click(view: View) {
        amountText.setText(resources.getString(R.string._2000))
    }

    private fun onAmount3000Click(view: View) {
        amountText.setText(resources.getString(R.string._3000))
    }

    private fun onAmount5000Click(view: View) {
        amountText.setText(resources.getString(R.string._5000))
    }

    /**
     * First-stage button. It requires a non-empty Aadhaar, a mobile number of exactly 10
     * characters, a chosen device and a loaded bank list, then sends the INFO intent. While
     * confirmStep is true, the reply reveals the transaction section.
     */
    private fun onAddMoneyClick(view: View) {
        if (findViewById<EditText>(R.id.npet_uid).text.toString().length == 0)
        {
            showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            return
        }
        else if(findViewById<EditText>(R.id.npet_mobile).text.toString().length != 0 && findViewById<EditText>(R.id.npet_mobile).text.toString().length == 10)
        {
            if(findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0)
            {
                showMessage(this, "Please Select Device Type", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                return
            }
            else if(banks.size == 0)
            {
                // A missing bank list stops the flow here, because the revealed section depends on
                // it.
                showMessage(this, "Bank List is Not Found Please Try After Some time", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                return
            }
            try {
                val infoIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                infoIntent.setPackage(rdServicePackage)
                startActivityForResult(
                    Intent.createChooser(infoIntent, "Select app for fingerprint capture"),
                    infoRequestCode
                )
            }
            catch (e: Exception) {e.printStackTrace(); }
        }
        else
        {
            showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            return
        }
    }


    /**
     * Handles the CAPTURE reply. PID_DATA must be non-empty. A confirmation dialog then summarises
     * type, bank and, for cash withdrawal only, the amount; the block given to setPositiveButtonClick submits the
     * transaction.
     */
    private fun handleFingerprintResult(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            // With a default given, getString returns "" when PID_DATA is absent or null, so a
            // missing capture reaches the empty check.
            pidData = bundle.getString("PID_DATA", "")
            if (pidData == "" || pidData.length == 0) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
                return
            }
            var message = ""
            try {
                // For cash withdrawal the message ends with, for example, "Amount : 1500", taken
                // from the already parsed amount field.
                message =
                    "Please Confirm Transaction \n                Type : " + findViewById<TextView>(R.id.txnaction).text + "\n" +
                            "                Bank : " + bankName + "\n" +
                            "                 "
                if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawIndex) {
                    message += "Amount : " + amount
                }
            } catch (e: NullPointerException) {
                // If a view lookup fails, message keeps whatever was assigned before the failure,
                // and the dialog still opens.
                e.printStackTrace()
                showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
            }
            // Encodes <, >, &, ' and " as entities once here; submitTransaction only trims the
            // result.
            pidData = TextUtils.htmlEncode(pidData)

            val cre = AwesomeInfoDialog(this)
            cre.setTitle(AepsSession.getDialogTitle())
            cre.setMessage(message)
            cre.setColoredCircle(R.color.dialogInfoBackgroundColor)
            cre.setDialogIconAndColor( R.drawable.ic_dialog_info, R.color.white)
            cre.setCancelable(true)
            cre.setPositiveButtonText(getString(R.string.dialog_ok_button))
            cre.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
            cre.setPositiveButtonTextColor(R.color.white)
            // Nothing is sent unless OK is tapped. Cancelling leaves confirmStep false, so
            // pressing Confirm again repeats the capture.
            cre.setPositiveButtonClick { submitTransaction() }
            cre.show()
        }
    }

    /**
     * Builds the JSON payload from the session values in AepsSession, the two input fields and the
     * fields method, bankIin, bankName, amount and pidData, then Base64-encodes it and posts it.
     * If a put fails, the error is printed and the keys after it are missing from the payload.
     */
    private fun submitTransaction() {
        val trnObject = JSONObject()
        try {
            trnObject.put("SSNID", AepsSession.getSessionId())
            trnObject.put("ASKEY", AepsSession.getAuthKey())
            trnObject.put("Method", method)
            trnObject.put("UID", findViewById<EditText>(R.id.npet_uid).text)
            trnObject.put("CNO", findViewById<EditText>(R.id.npet_mobile).text)
            trnObject.put("BIN", bankIin)
            trnObject.put("BNM", bankName)
            trnObject.put("AMT", amount)
            trnObject.put("TMD", "31")
            trnObject.put("LAT", AepsSession.getLatitude())
            trnObject.put("LNG", AepsSession.getLongitude())
            trnObject.put("RDCI",pidData.trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val Cdata: String = encodeBase64(trnObject.toString())!!
        // The method code also goes into the query; for example, "3" gives "&Method=3".
        postTransaction("&Method=" + method, Cdata)
    }

    /**
     * Handles the INFO reply. If RD_SERVICE_INFO contains NOTREADY, a status message is shown and
     * the method stops. With non-empty info, confirmStep then chooses between revealing the
     * section and starting the fingerprint capture.
     */
    private fun handleRdServiceInfo(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            var deviceInfo = ""
            val rdServiceInfo: String?
            val status: String? =
                bundle.getString("RD_SERVICE_INFO", "")
            if (status != null)
            {
                // Matches NOTREADY anywhere in the returned info text.
                if (status.contains("NOTREADY")) {
                    showMessage(this, getString(R.string.nprdservicestatus), R.drawable.nperror)
                    return
                }
            }
            else
            {
                return
            }
            rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "")
            if (rdServiceInfo != null && rdServiceInfo != "" && rdServiceInfo.length != 0) {
                if (confirmStep)
                {
                    // The reveal happens only while the section is hidden and banks have loaded.
                    // Otherwise nothing changes and confirmStep stays true, so the next INFO reply
                    // tries again.
                    if (findViewById<LinearLayout>(R.id.llbank).visibility ==
                        View.GONE && banks.size > 0
                    ) {
                        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility =View.GONE;
                        findViewById<Button>(R.id.buttonConfirm).visibility =View.VISIBLE;
                        findViewById<Spinner>(R.id.sp_trntype).visibility =View.VISIBLE;
                        findViewById<LinearLayout>(R.id.llbank).visibility =View.VISIBLE;
                        // Preselects cash withdrawal. The check below matches right after
                        // setSelection, so the label, the amount views and method "2" are set
                        // immediately.
                        findViewById<Spinner>(R.id.sp_trntype).setSelection(cashWithdrawIndex);
                        if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawIndex) {
                            findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
                            amountText.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.VISIBLE
                            method = "2"
                        }
                        // From now on an INFO reply, such as the one requested by onConfirmClick,
                        // starts the capture.
                        confirmStep = false
                    }
                } else {
                    try {
                        val captureIntent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                        captureIntent.setPackage(rdServicePackage)
                        // Pass the device's additional_info block on as custom PID options
                        try {
                            deviceInfo =
                                bundle.getString("DEVICE_INFO", "")
                            // Takes the text between the additional_info tags. idx + 17 skips the
                            // 17-character opening tag, so
                            // "<a><additional_info><P/></additional_info>" yields "<P/>". Without
                            // a closing tag, indexOf returns -1, the substring throws and is
                            // caught, and deviceInfo keeps everything after the opening tag.
                            if (deviceInfo.contains("<additional_info>")) {
                                var idx = deviceInfo.indexOf("<additional_info>", 0)
                                deviceInfo = deviceInfo.substring(idx + 17,deviceInfo.length)
                                try{
                                idx = deviceInfo.indexOf("</additional_info>", 0)
                                deviceInfo = deviceInfo.substring(0, idx)
                                } catch ( e2 : Exception  ){e2.printStackTrace()}
                            } else {
                                deviceInfo = ""
                            }
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                        // The extracted text becomes the content of CustOpts. Device info without
                        // additional_info leaves CustOpts empty.
                        captureIntent.putExtra(
                            "PID_OPTIONS",
                            "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" " +
                                    "pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" +
                                    deviceInfo +
                                    "</CustOpts></PidOptions>"
                        )
                        // The result returns with captureRequestCode and is handled by
                        // handleFingerprintResult.
                        startActivityForResult(
                            Intent.createChooser(
                                captureIntent,
                                "Select app for fingerprint capture"
                            ),
                            captureRequestCode
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                showMessage(this, getString(R.string.nprdservicestatusother), R.drawable.nperror)
            }
        }
        else {
            // A reply without extras only produces a short toast.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Routes successful results by request code and ignores a null data Intent without a message.
     * A result that is not RESULT_OK shows a message chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == captureRequestCode) {
                if (data != null) {
                    handleFingerprintResult(data);
                }
            } else if (requestCode == infoRequestCode) {
                if (data != null) {
                    handleRdServiceInfo(data);
                }
            }
        } else
        {
            if (requestCode == captureRequestCode)
            {
                showMessage(this, "Fingerprint capture failed! , please try again", R.drawable.nperror);
            }
            else if (requestCode == infoRequestCode)
            {
                showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror);
            }
            else{ showMessage(this, "Something went wrong! , please try again", R.drawable.nperror);}
        }
    }

    /**
     * After the inherited back handling, opens NPHomePage with a slide-in animation.
     */
    public override fun onBackPressed() {
        super.onBackPressed();
        startActivity(Intent(this, NPHomePage::class.java));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Created by fetchBankList only when banks is non-empty, and read by onBankSelected.
     */
    var bankAdapter: BankListAdapter? = null
    /**
     * Sets up the screen in order: theme colour, device and action spinners, restoring the saved
     * device, listeners, then the bank list request.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)

        // The theme colour must be a format Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException. The theme must also provide an action bar for the !! to
        // hold.
        val colorDrawable = ColorDrawable(Color.parseColor(AepsSession.getThemeColor()));
        supportActionBar!!.setBackgroundDrawable(colorDrawable)

        val walletMobile = findViewById<EditText>(R.id.npet_walletmobile)
        amountText = findViewById(R.id.npet_walletamount)

        // Pairs each device name with the package at the same index in NPRDservicePackage, so that
        // array must be at least as long as NPRDserviceType.
        val devicePackages = HashMap<String, String>()
        val deviceTypesArr = resources.getStringArray(R.array.NPRDserviceType)
        val deviceTypesPackage = resources.getStringArray(R.array.NPRDservicePackage)
        deviceTypes = ArrayList(listOf(*deviceTypesArr))

        val transaction_statustype = resources.getStringArray(R.array.np_statusttOption)

        val tra_start_statustype = ArrayList(listOf(*transaction_statustype))
        // With "All Type" removed, the remaining order sets the positions that cashWithdrawIndex,
        // balanceEnquiryIndex and miniStatementIndex refer to.
        tra_start_statustype.remove("All Type")

        for(i in deviceTypesArr.indices){
            devicePackages[deviceTypesArr[i]] = deviceTypesPackage[i]
        }

        val deviceTypeAdapter = CustomSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, deviceTypes)
        val deviceTypService  = findViewById<Spinner>(R.id.npserviceOption)
        deviceTypService.adapter = deviceTypeAdapter


        val tra_start_statusAdapter = CustomSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, tra_start_statustype)

        val tra_start_statusspinner = findViewById<Spinner>(R.id.sp_trntype)

        tra_start_statusspinner.adapter = tra_start_statusAdapter


        // Compares the saved package with each package and selects the device-spinner position at
        // the matching index, which works because the name and package arrays share their order.
        // rdServicePackage itself is assigned only in the device listener set below.
        for(i in deviceTypesPackage.indices) {

            // Reads the same activity-private preferences that the device listener writes.
            getPreferences(Context.MODE_PRIVATE).apply {
                if(this.getString(getString(R.string.np_selectedservies), "").equals(deviceTypesPackage[i]))
                {
                    findViewById<Spinner>(R.id.npserviceOption).setSelection(i)
                }
            }

        }

        /**
         * Assigning Item click listener to bankList
         */
        findViewById<AutoCompleteTextView>(R.id.bankList).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                onBankSelected(parent, view, i, l)
            }
        }

        /**
         * Device type
         */
        findViewById<Spinner>(R.id.npserviceOption).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long)
            {
                // Position 0 means no device, and rdServicePackage then keeps its previous value.
                // Every other name must be a key in devicePackages for the !! to hold.
                if (position > 0) {
                    val pName: String =
                        findViewById<Spinner>(R.id.npserviceOption).selectedItem.toString()
                    rdServicePackage = devicePackages.get(pName)!!

                    val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
                    val editor = sharedPref.edit()
                    // The saved package is what the restore loop above looks for the next time
                    // onCreate runs.
                    editor.putString(getString(R.string.np_selectedservies),rdServicePackage)
                    editor.apply()

                } else {
                    // Choosing position 0 clears only the bank label.
                    findViewById<TextView>(R.id.txnbank).text = ""
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        /**
         * Action type
         */
        findViewById<Spinner>(R.id.sp_trntype).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                dispatchTrnTypeSelected(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }



        // Confirm belongs to the second stage and is shown only after the reveal in
        // handleRdServiceInfo.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener { view -> onConfirmClick(view) }

        // Quick-amount views each fill amountText through their handler.
        findViewById<TextView>(R.id.fivehundred).setOnClickListener { view -> onAmount500Click(view) }

        findViewById<TextView>(R.id.thousand).setOnClickListener { view -> onAmount1500Click(view) }

        findViewById<TextView>(R.id.hundred).setOnClickListener { view -> onAmount1000Click(view)}

        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener { view -> onAmount2000Click(view) }

        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener { view -> onAmount3000Click(view) }

        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener { view -> onAmount5000Click(view) }

        // The bank list is requested once per creation with Method=1 and an empty body. Add Money
        // refuses to continue until it arrives non-empty.
        fetchBankList("Method=1", "");


        // Add Money starts the first stage, which sends the INFO intent whose reply reveals the
        // transaction section.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener { view -> onAddMoneyClick(view) }

    }


}
