/*
 * Runs an Aadhaar-based cash transaction screen where the agent enters an Aadhaar number, customer
 * mobile, device package, bank and amount, and the activity talks to an RD service app and to the
 * backend. The bank list is downloaded once when the screen opens. Control passes through two RD
 * discovery rounds started by the two buttons: while firstStep is true a discovery only reveals
 * the bank section and swaps the buttons, and after that it launches fingerprint capture. The
 * captured PID block is checked, confirmed in a dialog, wrapped in JSON, Base64 encoded and
 * posted, and the reply drives a result dialog whose buttons reset the form. On a success where
 * the user asks for a receipt, a transaction record is fetched and printed as an HTML page, and
 * the fields below carry the shared state between these callbacks.
 */
package com.nornenix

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
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog

import com.nornenix.adapter.BankAdapter
import com.nornenix.adapter.ServiceAdapter
import com.nornenix.model.AepsSession
import com.nornenix.model.Bank
import com.nornenix.network.ResponseCallback
import com.norvalia.model.UserSession

import org.json.JSONArray
import org.json.JSONObject

/**
 * Overrides showProgress and hideProgress so the two direct network calls in this class,
 * fetchBankList and submitAepsRequest, use its own non-cancelable progress dialog.
 */
class NPAdharpay : MainActivity() {

    /**
     * Sent both as the Method query parameter and as the Method JSON field by
     * sendTransactionRequest; nothing in this class assigns it a value other than "5".
     */
    var method: String = "5"
    /**
     * IIN of the chosen bank, replaced when the user picks a bank suggestion and set to 0 by every
     * form reset; sent as BIN.
     */
    var bankIin: Long = 608112
    var bankName: String = ""
    /**
     * True until a discovery result has revealed the bank section; provideDeviceInfo uses it to
     * decide whether a discovery only shows the bank fields or starts a fingerprint capture, and
     * every reset sets it back to true.
     */
    var firstStep: Boolean = true
    /**
     * PID XML returned by the capture app; setPidData stores it and then replaces it with its
     * HTML-escaped form, which sendTransactionRequest sends as RDCI.
     */
    var pidData: String = ""
    /**
     * Parsed from the amount field only when the confirm button is pressed and the field is not
     * empty, so an empty field leaves the previous value; starts at 0 and is cleared by each
     * reset.
     */
    var amount: Int = 0
    /**
     * Created only when fetchBankList receives at least one bank; the bank suggestion listener
     * dereferences it, and suggestions can only be picked once it is attached.
     */
    var bankAdapter: BankAdapter? = null
    private var serviceTypes: ArrayList<String> = ArrayList()
    /**
     * Filled by fetchBankList, which appends without clearing; the add money button refuses to
     * start discovery while it is empty.
     */
    val banks: ArrayList<Bank> = ArrayList()
    lateinit var amountEditText: EditText
    lateinit var progressDialog: ProgressDialog
    /**
     * Package name of the RD service app, looked up from the spinner's display name and set as the
     * target package of both the discovery and the capture intents.
     */
    var selectedPackage: String = ""
    /**
     * Holds the off-screen receipt WebView from its creation until its page has loaded and been
     * handed to printing.
     */
    private var receiptWebView: WebView? = null
    /**
     * onActivityResult uses these two request codes (7006 and 7000) to tell a discovery result
     * from a capture result.
     */
    private val fingerprintRequestCode = 7006
    private val pidRequestCode = 7000

    /**
     * Builds the form, wires all listeners and starts the bank list download; nothing
     * transactional is sent until the user presses a button and confirms.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.np_aeps)
        // Color.parseColor throws IllegalArgumentException unless the session theme color is a
        // form such as "#RRGGBB", and the next lines require the theme to provide an action bar.
        val actionbarColor = Color.parseColor(AepsSession.themeColor)
        val colorDrawable = ColorDrawable(actionbarColor)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        val walletMobile = findViewById<EditText>(ViewIds.npet_walletmobile)
        amountEditText = findViewById(ViewIds.npet_walletamount)
        // services maps each display name from NPRDserviceType to the package at the same index of
        // NPRDservicePackage, e.g. element 2 of one array to element 2 of the other; the loop
        // below needs the package array to be at least as long as the name array.
        val services = HashMap<String, String>()
        val serviceValue = resources.getStringArray(ArrayIds.NPRDserviceType)
        val serviceKey =
            resources.getStringArray(ArrayIds.NPRDservicePackage)
        serviceTypes = ArrayList(serviceValue.toList())
        var dropdownList = resources.getStringArray(ArrayIds.np_statusttOption)
        var listStrings: ArrayList<String> = ArrayList(dropdownList.toList())
        listStrings.remove("All Type")
        for (i in serviceValue.indices) {
            services[serviceValue[i]] = serviceKey[i]
        }
        // Position 0 of this spinner is treated as "no device chosen" by both button validations
        // and by the selection listener.
        val serviceAdapter = ServiceAdapter(this, LayoutIds.np_listview_raw, ViewIds.desc, serviceTypes)
        val npserviceOption: Spinner = findViewById(ViewIds.npserviceOption)
        npserviceOption.adapter = serviceAdapter
        // The transaction-type spinner and cardTable2 are not used on this screen and are hidden.
        findViewById<Spinner>(ViewIds.sp_trntype).visibility = View.GONE
        findViewById<TableLayout>(ViewIds.cardTable2).visibility = View.GONE

        // Restore the device package saved by the spinner listener below
        for (i in serviceKey.indices) {
            // Compares the saved package with each key and selects every matching index, so with
            // duplicate keys the last one wins; with nothing saved getString returns null, nothing
            // matches and the spinner stays at 0.
            if (getPreferences(MODE_PRIVATE).getString(
                    getString(StringIds.np_selectedservies),
                    null
                ) == serviceKey[i].toString()
            ) {
                findViewById<Spinner>(ViewIds.npserviceOption).setSelection(i)
            }
        }
        // Picking a suggestion copies its IIN and name into the fields used by the request and
        // mirrors the name into txnbank; a suggestion without a name clears both texts but leaves
        // bankIin and bankName as they were.
        findViewById<AutoCompleteTextView>(ViewIds.bankList).setOnItemClickListener { parent, view, position, id ->
            if (bankAdapter!!.count > 0 && bankAdapter!!.getItem(position)!!.bankName != null) {
                val selectedBank = bankAdapter!!.getItem(position)
                bankIin = selectedBank!!.iin
                bankName = selectedBank.bankName
                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText(
                    bankName
                )
                findViewById<TextView>(ViewIds.txnbank).text = bankName
            } else {
                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                findViewById<TextView>(ViewIds.txnbank).text = ""
            }

        }

        findViewById<Spinner>(ViewIds.npserviceOption).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Index 0 clears the txnbank label and leaves selectedPackage unchanged; any other
            // index looks up the package and stores it in activity preferences under
            // np_selectedservies, which the loop above reads on the next onCreate.
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position > 0) {
                    val str: String =
                        findViewById<Spinner>(ViewIds.npserviceOption).selectedItem.toString()
                    // The !! throws if the label is not a key of services, which holds only while
                    // the two resource arrays stay aligned.
                    selectedPackage = services[str]!!
                    val pref = this@NPAdharpay.getPreferences(Context.MODE_PRIVATE) ?: return
                    with(pref.edit()) {
                        putString(
                            getString(StringIds.np_selectedservies),
                            selectedPackage
                        )
                        // apply() writes the preference in the background, so the in-memory value
                        // is updated at once but the disk write may finish later.
                        apply()
                    }
                } else {
                    findViewById<TextView>(ViewIds.txnbank).text = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Second-stage button, visible once the bank section has been revealed: it reads the
        // amount, checks Aadhaar, device, mobile and both consents in that order, stopping at the
        // first failure, then starts discovery again; with firstStep now false that discovery
        // leads to capture.
        findViewById<Button>(ViewIds.buttonConfirm).setOnClickListener { view ->
            val amountLength = this.amountEditText.text.toString().length
            // Only non-empty text is parsed; toInt accepts a plain integer such as "1500" and
            // throws NumberFormatException for anything else, including values beyond Int range.
            if (amountLength > 0) {
                amount = this.amountEditText.text.toString().toInt()
            }
            // An Aadhaar field of any non-zero length passes; its content is not checked further
            // here.
            if (findViewById<EditText>(ViewIds.npet_uid).text.toString().length == 0) {
                showMessage(
                    this,
                    resources.getString(StringIds.plsenteraaharno),
                    DrawableIds.nperror
                )
                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                return@setOnClickListener

            }
            if (findViewById<Spinner>(ViewIds.npserviceOption).selectedItemPosition == 0) {
                showMessage(this, "Please Select Device Type", DrawableIds.nperror)
                findViewById<Spinner>(ViewIds.npserviceOption).requestFocus()
                return@setOnClickListener
            }

            // The mobile number must be exactly 10 characters long, e.g. "98765" fails and
            // "9876543210" passes; characters are counted, not digits.
            if (findViewById<EditText>(ViewIds.npet_mobile).text.toString().length == 0 || findViewById<EditText>(
                    ViewIds.npet_mobile
                ).text.toString().length != 10
            ) {
                showMessage(
                    this,
                    resources.getString(StringIds.plsentermobileno),
                    DrawableIds.nperror
                )
                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                return@setOnClickListener

            }

            // Both consent boxes must be ticked before capture can start; success resets tick them
            // again, error resets leave them as they are.
            if (!findViewById<AppCompatCheckBox>(ViewIds.chkAgentConsent).isChecked) {
                showMessage(this, "Please Accept Agent Consent.", DrawableIds.nperror)
                return@setOnClickListener
            }
            if (!findViewById<AppCompatCheckBox>(ViewIds.chkCustomerConsent).isChecked) {
                showMessage(this, "Please Accept Customer Consent.", DrawableIds.nperror)
                return@setOnClickListener
            }

            try {
                // Discovery uses the RD service INFO action limited to selectedPackage, and its
                // result returns to onActivityResult under fingerprintRequestCode; exceptions are
                // only printed, leaving the screen unchanged.
                val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                intent.setPackage(selectedPackage)
                startActivityForResult(
                    Intent.createChooser(intent, "Select app for fingerprint capture"),
                    fingerprintRequestCode
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // Preset buttons only fill the amount field from string resources; the amount itself is
        // read from the field later, when confirm is pressed.
        findViewById<TextView>(ViewIds.fivehundred).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._500))

        }
        findViewById<TextView>(ViewIds.thousand).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._1500))

        }
        findViewById<TextView>(ViewIds.hundred).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._1000))

        }
        findViewById<TextView>(ViewIds.txt_twothousand).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._2000))

        }
        findViewById<TextView>(ViewIds.txt_threethousand).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._3000))

        }
        findViewById<TextView>(ViewIds.txt_fivethousand).setOnClickListener { view ->
            amountEditText.setText(resources.getString(StringIds._5000))

        }
        // Loads the bank list once; the URL ends in "AEPS1Service.ashx?&Method=1" and the body is
        // empty.
        fetchBankList("&Method=1", "")
        // First-stage button, visible at start: it checks Aadhaar, mobile, device and that the
        // bank list has loaded, then starts discovery; with firstStep true the result only reveals
        // the bank section, and this button neither reads the amount nor checks the consents.
        findViewById<Button>(ViewIds.npaepsaddmoney_btn).setOnClickListener { view ->

            if (findViewById<EditText>(ViewIds.npet_uid).text.toString().length == 0
            ) {
                showMessage(
                    this,
                    resources.getString(StringIds.plsenteraaharno),
                    DrawableIds.nperror
                )
                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                return@setOnClickListener

            }

            if (findViewById<EditText>(ViewIds.npet_mobile).text.toString().length == 0 || findViewById<EditText>(
                    ViewIds.npet_mobile
                ).text.toString().length != 10
            ) {
                showMessage(
                    this,
                    resources.getString(StringIds.plsentermobileno),
                    DrawableIds.nperror
                )
                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                return@setOnClickListener

            }

            if (findViewById<Spinner>(ViewIds.npserviceOption).selectedItemPosition == 0) {
                showMessage(this, "Please Select Device Type", DrawableIds.nperror)
                findViewById<Spinner>(ViewIds.npserviceOption).requestFocus()
                return@setOnClickListener
            }

            // Blocks discovery until fetchBankList has filled banks, because provideDeviceInfo
            // reveals the bank section only when banks is not empty.
            if (banks.size == 0) {
                showMessage(this, "Bank List is Not Found Please Try After Some time", DrawableIds.nperror)
                findViewById<Spinner>(ViewIds.npserviceOption).requestFocus()
                return@setOnClickListener
            }
            try {
                val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                intent.setPackage(selectedPackage)
                startActivityForResult(
                    Intent.createChooser(intent, "Select app for fingerprint capture"),
                    fingerprintRequestCode
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Hands the loaded WebView to the system print framework as a job named "Document" with
     * default attributes, where the system print screen takes over; below API 19 the method does
     * nothing.
     */
    private fun printWebView(webView: WebView) {
        var printManager: PrintManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = this.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        var printAdapter: PrintDocumentAdapter? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Builds a receipt table from thirteen values and loads it into an off-screen WebView;
     * printing starts from onPageFinished, so it runs only after the page has loaded.
     */
    private fun loadReceiptHtml(
        nm: String,
        trnid: String,
        trt: String,
        tdt: String,
        bknm: String,
        cmobno: String,
        aadharno: String,
        brno: String,
        sts: String,
        amt: String,
        ccf: String,
        tamt: String,
        abl: String
    ) {
        val webView =
            WebView(this)
        receiptWebView = webView
        webView.webViewClient = object : WebViewClient() {
            // Prints the finished page from the view passed in and then drops the field's
            // reference to it.
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                receiptWebView = null
            }

            // Returning false lets this WebView load any navigation itself instead of handing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        // Values are placed into the markup exactly as passed; e.g. a member name "A&B" arrives
        // from showTransactionStatus already as "A&amp;B".
        val receiptHtml = "<!DOCTYPE html><html " +
                "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS" +
                "</title>" +
                "<style type=\"text/css\">body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}" +
                ".auto-style2 {text-align: justify;}" +
                ".auto-style4 {text-align: right;height: 2px;margin-top: 0px;}" +
                "tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200B.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}.newStyle2 {border-collapse: collapse;}</style>" +
                "</head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\"><tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;" +
                "</td>" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                "<img alt=\"logo\" longdesc=\"logo comp\" " +
                "src=\"file:///android_asset/images/aeps_logo.png\" " +
                "style=\"height:70px;width:auto;\" /></td></tr></table></td></tr>" +
                "<tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">" +
                "<tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtMember\" colspan=\"1\">" + nm + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">" + trnid + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnType\">" + trt + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">" + tdt + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">" + bknm + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td>" +
                "<td class=\"auto-style2\">:</td >" +
                "<td id=\"txtMobileNo\" colspan=\"1\">" + cmobno + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtAadhaarNo\" colspan=\"1\">" + aadharno + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" + brno + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" + abl + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtStatus\">" + sts + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtAmount\">" + amt + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td>" +
                "<td class=\"auto-style2\">:</td><td id=\"txtSCharge\">" + ccf + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtTotalAmount\">" + tamt + "</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "</table></td></tr>" +
                "<tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\">" +
                " <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"
        // With a null base URL the page is treated as about:blank; the markup is declared as
        // UTF-8.
        webView.loadDataWithBaseURL(null, receiptHtml, "text/HTML", "UTF-8", null)
    }

    /**
     * Turns a transaction-record reply into a receipt when STCODE is 0 and STMSG is an object; any
     * other STCODE, or a text STMSG, is shown as an error message. Missing keys or non-numeric
     * amounts throw, and the catch only prints, so then neither a receipt nor a message appears.
     */
    private fun showTransactionStatus(trnObj: JSONObject) {
        try {
            if (trnObj.getInt("STCODE") == 0) {
                // trnObj["STMSG"] returns the raw value, so this type check tells a detail object
                // from a plain text message.
                if (trnObj["STMSG"] is JSONObject) {
                    val trnData = trnObj.getJSONObject("STMSG")
                    val amt = trnData.getString("AMT").toDouble()
                    val ccf = trnData.getString("CCF").toDouble()
                    // The total is computed locally as a Double: AMT "1000" and CCF "10" give
                    // 1010.0, printed as "1010.0", while the Amount and Fees rows keep the
                    // server's original text.
                    val tamt = amt + ccf
                    val nm = trnData.getString("FRNM").trim()
                    val trnid = trnData.getString("TRNID").trim()
                    val arno = trnData.getString("ARNO").trim()
                    // The transaction ID and ARNO share one receipt row, e.g. TRNID "T1" and ARNO
                    // "A9" become "T1 | A9".
                    val trnidarno = "$trnid | $arno"
                    val trt = trnData.getString("TRNTYP").trim()
                    val tdt = trnData.getString("TRNDATE").trim()
                    val bknm = trnData.getString("BKNM").trim()
                    val cmobno = trnData.getString("CMOBNO").trim()
                    val aadharno = trnData.getString("UIDVID").trim()
                    val brno = trnData.getString("BRNO").trim()
                    val sts = trnData.getString("STATUS").trim()
                    val amtt = trnData.getString("AMT").trim()
                    val ccff = trnData.getString("CCF").trim()
                    val tamtt = tamt.toString()
                    val abl = trnData.getString("ABL").trim()
                    // Every value is HTML-escaped here because loadReceiptHtml concatenates them
                    // into markup without escaping them itself.
                    loadReceiptHtml(
                        TextUtils.htmlEncode(nm),
                        TextUtils.htmlEncode(trnidarno),
                        TextUtils.htmlEncode(trt),
                        TextUtils.htmlEncode(tdt),
                        TextUtils.htmlEncode(bknm),
                        TextUtils.htmlEncode(cmobno),
                        TextUtils.htmlEncode(aadharno),
                        TextUtils.htmlEncode(brno),
                        TextUtils.htmlEncode(sts),
                        TextUtils.htmlEncode(amtt),
                        TextUtils.htmlEncode(ccff),
                        TextUtils.htmlEncode(tamtt),
                        TextUtils.htmlEncode(abl)
                    )
                } else {
                    showMessage(this, trnObj.getString("STMSG"), DrawableIds.nperror)
                }
            } else {
                showMessage(this, trnObj.getString("STMSG"), DrawableIds.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * trnId is the server's TrnID. The reply goes to showTransactionStatus, which prints a receipt
     * on success.
     */
    private fun fetchTransactionRecord(trnId: String) {
        // The request is a tag string carrying REQTYPE and the transaction id, addressed to the
        // NPWA_AEPSTrnRecData operation of AppService.asmx; super.onResponse runs before the reply
        // is handed on.
        callWebService(
            "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$trnId</TID>",
            "NPWA_AEPSTrnRecData",
            "AppService.asmx",
            this@NPAdharpay,
            object : ResponseCallback {
                override fun onResponse(res_data: JSONObject) {
                    super.onResponse(res_data)
                    showTransactionStatus(res_data)
                }
            })
    }

    /**
     * Posts trn as the body to NPWAPI/AEPS1Service.ashx with method placed after "?". A reply
     * starting with "[" is read as an array of objects with IIN and BankName, and any other reply
     * text is shown as a message; a network error hides the progress dialog and shows the error's
     * text.
     */
    private fun fetchBankList(method: String, trn: String) {
        showProgress(this)
        val url = UserSession.getBaseUrl() + "NPWAPI/AEPS1Service.ashx?$method"
        val apiReq =
            AndroidNetworking.post(url)
        apiReq.setPriority(Priority.MEDIUM)
        apiReq.addStringBody(trn)
        apiReq.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                hideProgress()
                showMessage(this@NPAdharpay, anError.toString(), DrawableIds.nperror)
            }

            override fun onResponse(data: String) {
                // Only the first character chooses the branch, e.g. [{"IIN":1,"BankName":"X"}]
                // adds one bank while "No data" is displayed as it is.
                if (data.startsWith("[")) {
                    val jsonArray = JSONArray(data)

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val bank = Bank()
                        bank.iin = jsonObject.getLong("IIN")
                        bank.bankName = jsonObject.getString("BankName")
                        banks.add(bank)
                    }

                    // The adapter is attached only when at least one bank exists, so otherwise
                    // bankAdapter stays null and the field offers no suggestions.
                    if (banks.size > 0) {
                        bankAdapter =
                            BankAdapter(this@NPAdharpay, LayoutIds.np_listview_raw, banks)
                        findViewById<AutoCompleteTextView>(ViewIds.bankList).setAdapter(bankAdapter)

                    }
                } else
                    showMessage(this@NPAdharpay, data, DrawableIds.nperror)
                // Runs after either branch, so the progress dialog closes whether banks were
                // loaded or a message was shown.
                hideProgress()
            }
        })
    }

    /**
     * UTF-8 bytes encoded with Base64.DEFAULT, which inserts a line break after every 76 output
     * characters and one at the end; e.g. "ab" becomes "YWI=\n".
     */
    fun base64Encode(encodeMe: String): String {
        val stringBytes = encodeMe.toByteArray(charset("UTF-8"))
        return Base64.encodeToString(stringBytes, Base64.DEFAULT)
    }

    /**
     * Posts the encoded transaction as application/text to NPWAPIWH/AEPS1Service.ashx and turns
     * the reply into a dialog. A JSON object with a Success value other than the text "null"
     * offers a receipt; otherwise an Error value other than "null" is shown, and with neither
     * usable the reply is dropped, except an object lacking both keys, which is shown as text, as
     * is any reply not starting with "{".
     */
    private fun submitAepsRequest(trnUrl: String, trn: String) {
        var url = ""
        showProgress(this)
        url = UserSession.getBaseUrl() + "NPWAPIWH/AEPS1Service.ashx?$trnUrl"
        val apiReq =
            AndroidNetworking.post(url)
        apiReq.setPriority(Priority.MEDIUM)
        apiReq.setContentType("application/text")
        apiReq.addStringBody(trn)
        apiReq.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                hideProgress()
                showMessage(this@NPAdharpay, "Anerror" + anError.getErrorDetail(), DrawableIds.nperror)
            }

            override fun onResponse(data: String) {
                if (data.startsWith("{")) {
                    // The progress dialog is hidden before parsing, so the silent return further
                    // down still leaves the screen usable.
                    hideProgress()
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("Success")) {
                        // getString renders a JSON null as the text "null", so the comparison is
                        // made against that string.
                        if (jsonObject.getString("Success") != "null") {
                            val dialog = AwesomeInfoDialog(this@NPAdharpay)
                            dialog.setTitle(AepsSession.dialogTitle)
                            // The server's Success text is followed by the receipt question,
                            // answered by the Yes and No buttons below.
                            dialog.setMessage("${jsonObject.getString("Success")}\n DO you want reciept ?")
                            dialog.setColoredCircle(ColorIds.dialogSuccessBackgroundColor)
                            dialog.setDialogIconAndColor(
                                DrawableIds.ic_success,
                                ColorIds.white
                            )
                            dialog.setCancelable(true)
                            dialog.setPositiveButtonText(getString(StringIds.dialog_yes_button))
                           dialog.setNegativeButtonText(getString(StringIds.dialog_no_button))
                            dialog.setNegativeButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                            dialog.setPositiveButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                            dialog.setPositiveButtonTextColor(ColorIds.white)
                            dialog.setNegativeButtonTextColor(ColorIds.white)
                           // Yes fetches the record only when the reply carries TrnID, then clears
                           // every field and state value and swaps the buttons back so the next
                           // transaction starts at the first stage with both consents ticked.
                           dialog.setPositiveButtonClick {
                                if (jsonObject.has("TrnID")) {
                                    fetchTransactionRecord(jsonObject.getString("TrnID"))
                                }
                                method = "5"
                                amountEditText.setText("")
                                findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                    View.VISIBLE
                                findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<AppCompatCheckBox>(ViewIds.chkAgentConsent).isChecked =
                                    true
                                findViewById<AppCompatCheckBox>(ViewIds.chkCustomerConsent).isChecked =
                                    true
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                                firstStep = true
                            }
                            // No performs the same reset as Yes, apart from setting method,
                            // without fetching a receipt.
                            dialog.setNegativeButtonClick {
                                amountEditText.setText("")
                                findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                    View.VISIBLE
                                findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<AppCompatCheckBox>(ViewIds.chkAgentConsent).isChecked =
                                    true
                                findViewById<AppCompatCheckBox>(ViewIds.chkCustomerConsent).isChecked =
                                    true
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                                firstStep = true
                            }
                            dialog.show()
                        } else {
                            // Reached when Success is "null": with a missing or "null" Error the
                            // method returns without any dialog, leaving the form as it was
                            // filled.
                            if (!jsonObject.has("Error") || jsonObject.getString("Error") == "null") {
                                return
                            }
                            val dialog = AwesomeInfoDialog(this@NPAdharpay)
                            dialog.setTitle(AepsSession.dialogTitle)
                            dialog.setMessage(jsonObject.getString("Error"))
                            dialog.setColoredCircle(ColorIds.dialogErrorBackgroundColor)
                            dialog.setDialogIconAndColor(
                                DrawableIds.ic_dialog_error,
                                ColorIds.white
                            )
                            dialog.setCancelable(true)
                            dialog.setPositiveButtonText(getString(StringIds.dialog_ok_button))
                            dialog.setPositiveButtonbackgroundColor(ColorIds.dialogErrorBackgroundColor)
                            dialog.setPositiveButtonTextColor(ColorIds.white)
                            // This reset clears the fields and returns to the first stage but,
                            // unlike the success dialog, leaves the consent checkboxes as they
                            // are.
                            dialog.setPositiveButtonClick {
                                method = "5"
                                amountEditText.setText("")
                                findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                    View.VISIBLE
                                findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).setText("")
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                                firstStep = true
                            }
                            dialog.show()
                        }
                    } else if (jsonObject.has("Error")) {
                        if (jsonObject.getString("Error") != "null") {
                            val dialog = AwesomeInfoDialog(this@NPAdharpay)
                            dialog.setTitle(AepsSession.dialogTitle)
                            dialog.setMessage(jsonObject.getString("Error"))
                            dialog.setColoredCircle(ColorIds.dialogErrorBackgroundColor)
                            dialog.setDialogIconAndColor(
                                DrawableIds.ic_dialog_error,
                                ColorIds.white
                            )
                            dialog.setCancelable(true)
                            dialog.setPositiveButtonText(getString(StringIds.dialog_ok_button))
                            dialog.setPositiveButtonbackgroundColor(ColorIds.dialogErrorBackgroundColor)
                            dialog.setPositiveButtonTextColor(ColorIds.white)
                            dialog.setPositiveButtonClick {
                                amountEditText.setText("")
                                findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                    View.VISIBLE
                                findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).setText("")
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<EditText>(ViewIds.npet_mobile).setText("")
                                findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                                findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                                firstStep = true
                            }
                            dialog.show()
                        }
                    } else {
                        // An object with neither key is shown with its braces stripped and quotes
                        // kept, e.g. {"Msg":"Pending"} is displayed as "Msg":"Pending".
                        val msg = data.replace("{", "").replace("}", "")
                        val dialog = AwesomeInfoDialog(this@NPAdharpay)
                        dialog.setTitle(AepsSession.dialogTitle)
                        dialog.setMessage(msg)
                        dialog.setColoredCircle(ColorIds.dialogInfoBackgroundColor)
                        dialog.setDialogIconAndColor(
                            DrawableIds.ic_dialog_info,
                            ColorIds.white
                        )
                        dialog.setCancelable(true)
                        dialog.setPositiveButtonText(getString(StringIds.dialog_ok_button))
                        dialog.setPositiveButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                        dialog.setPositiveButtonTextColor(ColorIds.white)
                        dialog.setPositiveButtonClick {
                            amountEditText.setText("")
                            findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                View.VISIBLE
                            findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(ViewIds.npet_uid).setText("")
                            findViewById<EditText>(ViewIds.npet_mobile).setText("")
                            findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                            bankName = ""
                            bankIin = 0
                            amount = 0
                            pidData = ""
                            findViewById<EditText>(ViewIds.npet_mobile).setText("")
                            findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                            findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                            findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                            firstStep = true
                        }
                        dialog.show()

                    }
                } else {
                    // Any reply not starting with "{" is shown verbatim, and its OK button
                    // performs the same reset as the error dialogs.
                    hideProgress()
                    val dialog = AwesomeInfoDialog(this@NPAdharpay)
                    dialog.setTitle(AepsSession.dialogTitle)
                    dialog.setMessage(data)
                    dialog.setColoredCircle(ColorIds.dialogInfoBackgroundColor)
                    dialog.setDialogIconAndColor(
                        DrawableIds.ic_dialog_info,
                        ColorIds.white
                    )
                    dialog.setCancelable(true)
                    dialog.setPositiveButtonText(getString(StringIds.dialog_ok_button))
                    dialog.setPositiveButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                    dialog.setPositiveButtonTextColor(ColorIds.white)
                    dialog.setPositiveButtonClick {
                        amountEditText.setText("")
                        findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<Button>(ViewIds.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(ViewIds.npet_uid).setText("")
                        findViewById<EditText>(ViewIds.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(ViewIds.bankList).setText("")
                        bankName = ""
                        bankIin = 0
                        amount = 0
                        pidData = ""
                        findViewById<EditText>(ViewIds.npet_mobile).setText("")
                        findViewById<Spinner>(ViewIds.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(ViewIds.llbank).visibility = View.GONE
                        findViewById<EditText>(ViewIds.npet_uid).requestFocus()
                        firstStep = true
                    }
                    dialog.show()

                }
            }
        })
    }

    /**
     * Creates a new dialog on every call and keeps it in progressDialog; the custom layout is set
     * after show(), with a transparent window and no way to cancel it by back or by touching
     * outside.
     */
    override fun showProgress(context: Context) {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            if (progressDialog.window != null) {
                progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog.setContentView(LayoutIds.npprogress_dialog)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(context, context.resources.getString(StringIds.nperror_occured), DrawableIds.nperror)
        }

    }

    /**
     * Precondition: showProgress must have run at least once, because progressDialog is lateinit
     * and reading it earlier throws UninitializedPropertyAccessException; only the most recently
     * created dialog is dismissed.
     */
    override fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }


    /**
     * Routes results by request code: a successful discovery goes to provideDeviceInfo and a
     * successful capture to setPidData, with a null data intent ignored. Any other result code,
     * such as the cancel code returned when the user backs out of the chooser, shows a message
     * naming the step that failed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == pidRequestCode) {
                if (data != null) {
                    setPidData(data)
                }
            } else if (requestCode == fingerprintRequestCode) {
                if (data != null) {
                    provideDeviceInfo(data)
                }
            }
        } else {
            var msg = "Something went wrong! , please try again"
            val errorIcon = DrawableIds.nperror

            if (requestCode == pidRequestCode) {
                msg = "Fingerprint capture failed! , please try again"
            } else if (requestCode == fingerprintRequestCode) {
                msg = "Service Discovery Failed! , please try again"
            }

            showMessage(this, msg, errorIcon)
        }
    }

    /**
     * Runs the default back handling and then opens NPHomePage with a slide animation, so back
     * from this screen lands on the home page.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, NPHomePage::class.java))
        overridePendingTransition(AnimIds.pull_in_left, AnimIds.push_out_right)
    }

    /**
     * Checks the PID block from the capture app: a lowercase search for resp errcode="0" counts as
     * success, so <Resp errCode="0" ...> matches while errCode="1" does not. On success the block
     * is escaped and a confirmation dialog appears whose OK button sends the transaction;
     * otherwise a failure message is shown.
     */
    private fun setPidData(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            var message = ""
            // With a default given, getString returns "" when the extra is missing or null, so the
            // emptiness check below covers both cases.
            pidData = bundle.getString("PID_DATA", "")
            if (pidData != "" && pidData.isNotEmpty()) {
                // Lowercasing makes the match independent of how the app capitalizes Resp and
                // errCode; the search still needs exactly one space between the two words.
                val small_pidData = pidData.lowercase()
                if (small_pidData.contains("resp errcode=\"0\"")) {
                    try {
                        // The confirmation shows the amount field's current text and the chosen
                        // bank name, not the parsed amount field.
                        message = "Please Confirm Transaction \n                Amount : ${amountEditText.text}" +
                                "\n                Bank : $bankName" +
                                "\n                 "
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        showMessage(
                            this,
                            resources.getString(StringIds.nperror_occured),
                            DrawableIds.nperror
                        )
                    }

                    // The escaped form is what goes into the RDCI field, e.g. every < becomes &lt;
                    // and every " becomes &quot;.
                    pidData = TextUtils.htmlEncode(pidData)
                    val dialog = AwesomeInfoDialog(this)
                    dialog.setTitle(AepsSession.dialogTitle)
                    dialog.setMessage(message)
                    dialog.setColoredCircle(ColorIds.dialogInfoBackgroundColor)
                    dialog.setDialogIconAndColor(
                        DrawableIds.ic_dialog_info,
                        ColorIds.white
                    )
                    // Dismissing the dialog without OK sends nothing; the next capture overwrites
                    // pidData.
                    dialog.setCancelable(true)
                    dialog.setPositiveButtonText(getString(StringIds.dialog_ok_button))
                    dialog.setPositiveButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                    dialog.setPositiveButtonTextColor(ColorIds.white)
                    dialog.setPositiveButtonClick {
                        sendTransactionRequest()
                    }
                    dialog.show()

                } else {
                    showMessage(
                        this,
                        "Capture Failed",
                        DrawableIds.nperror
                    )
                }
            } else {
                showMessage(
                    this,
                    "Empty data capture , please try again",
                    DrawableIds.nperror
                )
            }

        }
    }

    /**
     * Builds the request JSON from form and session values, Base64 encodes it with base64Encode
     * and posts it through submitAepsRequest with the same Method in the query string.
     */
    private fun sendTransactionRequest() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("SSNID", AepsSession.sessionId)
            jsonObject.put("ASKEY", AepsSession.apiKey)
            jsonObject.put("Method", method)
            // UID and CNO are put as the fields' Editable objects; JSONObject serializes such
            // values as their text.
            jsonObject.put("UID", findViewById<EditText>(ViewIds.npet_uid).text)
            jsonObject.put(
                "CNO",
                findViewById<EditText>(ViewIds.npet_mobile).text
            )
            // BIN and BNM come from the last bank suggestion picked and AMT from the last confirm
            // press, as they stand when OK is tapped.
            jsonObject.put("BIN", bankIin)
            jsonObject.put("BNM", bankName)
            jsonObject.put("AMT", amount)
            jsonObject.put("TMD", "31")
            jsonObject.put("LAT", AepsSession.latitude)
            jsonObject.put("LNG", AepsSession.longitude)
            // RDCI carries the escaped PID block with outer whitespace trimmed.
            jsonObject.put("RDCI", pidData.trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var data = jsonObject.toString()
        data = base64Encode(data)
        submitAepsRequest("&Method=$method", data)
    }

    /**
     * Handles a discovery reply: NOTREADY anywhere in RD_SERVICE_INFO shows the not-ready message
     * and an empty value shows the other status message. A ready device either reveals the bank
     * section, while firstStep is true, or starts a fingerprint capture with PID options; a
     * missing extras bundle shows a short toast.
     */
    private fun provideDeviceInfo(data: Intent) {

        val bundle = data.extras
        if (bundle != null) {

            // With a non-null default, getString never returns null here, so the null check below
            // always passes.
            var rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "")
            val status: String
            if (rdServiceInfo != null) {
                if (rdServiceInfo.contains("NOTREADY")) {
                    status = getString(StringIds.nprdservicestatus)
                } else {
                    rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "")
                    if (rdServiceInfo != null && rdServiceInfo != "" && !rdServiceInfo.isEmpty()) {

                        // The first discovery only reveals the bank selection; the next one starts the capture
                        if (firstStep) {
                            // The bank section is revealed only while it is hidden and the bank
                            // list has loaded; otherwise firstStep stays true and the next
                            // discovery repeats this check, and in both cases the method returns
                            // without capturing.
                            if (findViewById<LinearLayout>(ViewIds.llbank).visibility == View.GONE) {
                                if(banks.size>0) {
                                    findViewById<Button>(ViewIds.npaepsaddmoney_btn).visibility =
                                        View.GONE
                                    findViewById<Button>(ViewIds.buttonConfirm).visibility =
                                        View.VISIBLE
                                    findViewById<LinearLayout>(ViewIds.llbank).visibility =
                                        View.VISIBLE
                                    firstStep = false
                                }
                            }
                            return

                        }
                        try {
                            // Capture goes to the same package chosen for discovery, and its
                            // result returns under pidRequestCode to setPidData.
                            val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                            intent.setPackage(selectedPackage)

                            // The device's <additional_info> block is passed on as custom capture options
                            var additionalInfo = ""
                            try {
                                // For DEVICE_INFO containing <additional_info><Param
                                // a="1"/></additional_info>, additionalInfo becomes <Param
                                // a="1"/>; without the opening tag it stays empty.
                                val deviceData: String = bundle.getString("DEVICE_INFO", "")
                                if (deviceData.contains("<additional_info>")) {
                                    additionalInfo = deviceData
                                    additionalInfo =
                                        deviceData.substring(deviceData.indexOf("<additional_info>") + "<additional_info>".length)
                                    // If the closing tag is missing, indexOf returns -1 and
                                    // substring throws. The catch below then leaves additionalInfo
                                    // holding everything after the opening tag.
                                    additionalInfo = additionalInfo.substring(0, additionalInfo.indexOf("</additional_info>"))
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            // The extracted block is wrapped in CustOpts, so an empty block gives
                            // "<CustOpts></CustOpts>".
                            val customNSData =
                                "<CustOpts>" +
                                        additionalInfo +
                                        "</CustOpts>"
                            // All PidOptions attributes are fixed; only the CustOpts content taken
                            // from this device's DEVICE_INFO changes between calls.
                            intent.putExtra(
                                "PID_OPTIONS",
                                "<PidOptions ver=\"1.0\">" +
                                        "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" " +
                                        "pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" " +
                                        "timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>" +
                                        customNSData + "</PidOptions>"
                            )
                            startActivityForResult(
                                Intent.createChooser(intent, "Select app for fingerprint capture"),
                                pidRequestCode
                            )
                            // Both exits of this block return, so the status message below is
                            // skipped whenever a capture was attempted.
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }

                    } else {
                        status = getString(StringIds.nprdservicestatusother)
                    }
                }
                // Reached only for the NOTREADY and empty cases, since both ready paths return
                // earlier.
                showMessage(this, status, DrawableIds.nperror)
            }
        } else {
            // Without an extras bundle nothing else happens and the form stays at its current
            // stage.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

}
