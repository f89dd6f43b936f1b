/*
 * Completes the WebView print path under Robolectric for AepsTest, which registers both shadows
 * through @Config. LoadingWebView reports the page finished right after each load, so the app's
 * WebViewClient can go on to print, and its print adapter keeps the loaded HTML and returns it
 * from toString. PrintService records the job name and that HTML in the static lists, which
 * AepsTest reads and clears before every test.
 */
package com.nornenix;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device does for the receipt print, which Robolectric leaves out: the WebView engine
 * finishes loading the page and makes a print adapter, and the print service takes the job.
 */
public final class PrintStandIns {
    /** Each print job started: its name and the page it printed. */
    public static final List<String> jobs = new ArrayList<>();
    /**
     * Index-aligned with jobs, because print appends to both together.
     */
    public static final List<String> pages = new ArrayList<>();

    private PrintStandIns() {
    }

    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // The page is reported finished at once, in the same call; this needs a WebViewClient
            // to be set before the load.
            getWebViewClient().onPageFinished(real, "about:blank");
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // Takes the HTML of the last load when the adapter is made, so later loads do not
            // change it.
            final String page = getLastLoadDataWithBaseURL().data;
            return new PrintDocumentAdapter() {
                // The layout and write callbacks are empty; PrintService only calls toString.
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                     LayoutResultCallback callback, Bundle extras) {
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                    WriteResultCallback callback) {
                }

                @Override
                public String toString() {
                    return page;
                }
            };
        }
    }

    @Implements(PrintManager.class)
    public static class PrintService {
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            pages.add(documentAdapter.toString());
            // No PrintJob is made; only the job name and the page are recorded.
            return null;
        }
    }
}
