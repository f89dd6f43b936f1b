/*
 * A chat screen that keeps a list of ChatMessage objects, shows it through ChatAdapter, and fills
 * it at start from the CHAT_TABLE rows whose mobile number matches the signed-in number. Text from
 * the input is added to the list as an OTHER message, stored in the table, and posted to the
 * server through the WhatsAppRequest call, whose reply is appended as a SELF message. A Handler
 * runs refreshRunnable, which calls GetWhatsAppMessages, appends each returned item as a SELF
 * message and reposts itself after refreshDelay. onPause, onStop and onDestroy remove that
 * runnable, and onResume posts it again. A local "drawer_menu" broadcast, registered between
 * onResume and onPause, triggers logout.
 */
package com.dalsavio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.ChatMessagesListener;
import com.norvalia.chat.ChatMessage;
import com.norvalia.chat.MessageSender;
import com.norvalia.chat.MessageStatus;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.MessageItem;
import com.norvalia.request.ChatMessagesRequest;
import com.norvalia.request.SendChatMessageRequest;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.widget.SizeNotifierRelativeLayout;

import common.util.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;

public class Chat_main_Activity extends AppCompatActivity implements SizeNotifierRelativeLayout.SizeChangeListener {

    /**
     * Backing list shared by the adapter, the history loader, sendMessage and both network
     * callbacks; onCreate creates it before loadChatHistory fills it and before the adapter is
     * built on it, so the adapter holds this same list object.
     */
    private ArrayList<ChatMessage> messages;
    private ListView chatListView;
    private EditText messageInput;
    private ImageView sendButton;
    DatabaseHelper dbHelper;
    /**
     * Poll interval in milliseconds, as postDelayed takes it, parsed once when the activity object
     * is constructed; an interval string that is not a whole number makes Long.parseLong throw
     * NumberFormatException at that point.
     */
    long refreshDelay = Long.parseLong(ApiResponse.getChatRefreshInterval());
    /**
     * The no-argument Handler binds to the looper of the constructing thread, the main thread for
     * an activity, so refreshRunnable runs there.
     */
    Handler handler = new Handler();

    private com.dalsavio.adapter.ChatAdapter chatAdapter;
    /**
     * Acts only on the key-down of Enter and returns true to consume it, so the EditText does not
     * handle that key itself; the field is cleared even when v is not messageInput.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) ) {
                EditText et = (EditText) v;
                if (v == messageInput) {
                    sendMessage(et.getText().toString(), MessageSender.OTHER);
                }
                messageInput.setText("");
                return true;
            }

            return false;
        }
    };
    /**
     * sendMessage ignores whitespace-only text, so a tap with nothing typed only clears the field.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == sendButton) {
                sendMessage(messageInput.getText().toString(), MessageSender.OTHER);
            }
            messageInput.setText("");
        }
    };
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                sendButton.setImageResource(R.drawable.ic_chat_send);
            } else {
                sendButton.setImageResource(R.drawable.ic_chat_send_active);
            }
        }

        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(
                CharSequence s, int start, int before,
                int count) {
            // TextWatcher calls afterTextChanged after this method for the same edit, so the icon
            // chosen there is the one left showing.
            if (!messageInput.getText().toString().equals("")) {
                sendButton.setImageResource(R.drawable.ic_chat_send);
            }
        }
    };

    /**
     * Returns at once for text that is empty after trimming, e.g. "   ". Otherwise it appends a
     * SENT message stamped with the current time, stores the untrimmed text and then posts it to
     * the server.
     */
    private void sendMessage(String message, MessageSender txtSender) {
        if (message.trim().length() == 0)
            return;

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setStatus(MessageStatus.SENT);
        chatMessage.setMessageText(message);
        chatMessage.setSender(txtSender);
        chatMessage.setMessageTime(new Date().getTime());
        messages.add(chatMessage);

        // The stored row records OTHER as the sender whatever txtSender is; loadChatHistory turns
        // that column back into an enum with MessageSender.valueOf.
        dbHelper.insertChatMessage(DatabaseHelper.CHAT_TABLE, ApiResponse.getMobileNumber(), MessageSender.OTHER.toString(), message, BasePage.currentDateTimeText());

        // An exception while building or starting the request is logged here and does not reach
        // the caller; the message stays in both the list and the table.
        try {
            sendWhatsAppRequest(message);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }



    /**
     * Posts the text to the server. The reply shown is taken from
     * ApiResponse.getStatusMessage(), not from the resp argument, and it is added as a SELF
     * message. Without a network, only the error dialog is shown.
     */
    protected void sendWhatsAppRequest(String Msgtext) {
        if (BasePage.isNetworkAvailable(this)) {

            SendChatMessageRequest recReq = new SendChatMessageRequest(this, new ApiCallback() {
                @Override
                public void onResponse(String resp) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setMessageText(ApiResponse.getStatusMessage());
                    chatMessage.setSender(MessageSender.SELF);
                    chatMessage.setMessageTime(new Date().getTime());
                    messages.add(chatMessage);
                    if (chatAdapter != null)
                        chatAdapter.notifyDataSetChanged();

                    // runOnUiThread runs the second notify at once when already on the UI thread
                    // and otherwise queues it there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }, Msgtext);
            recReq.callService("WhatsAppRequest");

        } else {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);

        }

    }

    /**
     * The list is emptied and the adapter redrawn before the table call, so the screen is already
     * blank if clearTable throws.
     */
    protected void clearChat() {
        messages.clear();
        chatAdapter.notifyDataSetChanged();
        dbHelper.clearTable(DatabaseHelper.CHAT_TABLE);
    }

    public int getStatusBarHeight() {// Height of the top status bar, or 0 if unavailable
        int result = 0;
        // getIdentifier returns 0 when the "android" package has no dimension of that name, which
        // leaves result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads all CHAT_TABLE rows in cursor order and appends, as DELIVERED messages, only those
     * whose MobileNumber equals the signed-in number, so rows saved under another number are
     * skipped. UserType must hold an exact MessageSender constant name, e.g. "OTHER" as
     * sendMessage stores it, and MsgTime is turned back into epoch milliseconds by
     * BasePage.parseDateTime.
     */
    public void loadChatHistory() {

        Cursor crChatMsg = dbHelper.getAllRows(DatabaseHelper.CHAT_TABLE);
        try {
            if (crChatMsg != null) {
                // The do-while runs only when there is at least one row, and it relies on
                // moveToFirst placing the cursor on that first row.
                if (crChatMsg.getCount() > 0) {
                    crChatMsg.moveToFirst();
                    do {
                        String MSGMOBILE = crChatMsg.getString(crChatMsg.getColumnIndex("MobileNumber"));
                        String MSGSENDER = crChatMsg.getString(crChatMsg.getColumnIndex("UserType"));
                        String MSGTEXT = crChatMsg.getString(crChatMsg.getColumnIndex("Message"));
                        String MsdgTime = crChatMsg.getString(crChatMsg.getColumnIndex("MsgTime"));

                        if (MSGMOBILE.equals(ApiResponse.getMobileNumber())) {
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setStatus(MessageStatus.DELIVERED);
                            chatMessage.setMessageText(MSGTEXT);
                            chatMessage.setSender(MessageSender.valueOf(MSGSENDER));
                            chatMessage.setMessageTime(BasePage.parseDateTime(MsdgTime).getTime());
                            messages.add(chatMessage);
                        }

                    } while (crChatMsg.moveToNext());

                    crChatMsg.close();
                }
            }
        } catch (final NumberFormatException ex) {
            System.out.println("NumberFormatException: " + ex.getMessage());

        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomePage in the task forward and removes the
     * activities above it, and the transition slides the screens to the right.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent homeIntent = new Intent(this, HomePage.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    /**
     * The views and the list must exist before loadChatHistory fills the list and before the
     * adapter is built on it, and the listeners use messageInput and sendButton, so they are
     * attached after findViewById. The crash handler is installed only when the default handler is
     * not already a CrashHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_main);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    this));
        }

        getSupportActionBar().setTitle(ApiResponse.getAppTitle());

        dbHelper = new DatabaseHelper(this);
        new BaseActivity();
        // Stores the height in the static ScreenMetrics.statusBarHeight; it is 0 when the resource
        // is absent.
        ScreenMetrics.statusBarHeight = getStatusBarHeight();
        messages = new ArrayList<ChatMessage>();
        chatListView = (ListView) findViewById(R.id.chat_list_view);
        messageInput = (EditText) findViewById(R.id.chat_edit_text1);
        sendButton = (ImageView) findViewById(R.id.enter_chat1);

        loadChatHistory();

        chatAdapter = new com.dalsavio.adapter.ChatAdapter(messages, this);
        chatListView.setAdapter(chatAdapter);
        messageInput.setOnKeyListener(enterKeyListener);
        sendButton.setOnClickListener(sendClickListener);
        messageInput.addTextChangedListener(inputWatcher);
        SizeNotifierRelativeLayout sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) findViewById(R.id.chat_layout);
        // Registers this activity for size callbacks, which onSizeChanged below ignores.
        sizeNotifierRelativeLayout.listener = this;
        // Starts the first poll at once; each run reposts itself.
        handler.post(refreshRunnable);

    }

    @Override
    public void onSizeChanged(int i) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clearchat, menu);

        return true;
    }

    /**
     * Removes any pending poll so the handler does not run it after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Returns true for every item, handled or not. Clear asks for confirmation first; help posts
     * the text "formats" to the server without adding it to the list or the table; sign-out sends
     * the "drawer_menu" broadcast that drawerMenuReceiver handles, so logout goes through that
     * receiver.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_clearchat:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Do you want to clear chat?");
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        clearChat();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();

                break;
            case R.id.action_help:
                sendWhatsAppRequest("formats");
                break;

            case R.id.action_signout:
                Intent drawermenuint = new Intent("drawer_menu");
                drawermenuint.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                LocalBroadcastManager.getInstance(Chat_main_Activity.this).sendBroadcast(drawermenuint);

                break;
        }

        return true;

    }

    /**
     * Stopping the poll and unregistering the receiver here pair with onResume, so neither runs
     * while the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
        if (handler != null) handler.removeCallbacks(refreshRunnable);
        BasePage.unregisterLocalReceiver(this, drawerMenuReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chain onCreate started is taken off first, so only one poll chain runs.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
        BasePage.registerLocalReceiver(this, drawerMenuReceiver, "drawer_menu");
    }

    /**
     * Signs out when the "drawer_menu" broadcast names the logout entry; it listens only while this
     * screen is in the foreground.
     */
    private final BroadcastReceiver drawerMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResources().getString(R.string.btn_logout).equals(intent.getStringExtra("menu_name"))) {
                new BaseActivity().logout(Chat_main_Activity.this);
            }
        }
    };

    /**
     * Each run requests messages with the field names MSGID, MSGTEXT and MSGDATE, then reposts
     * itself after refreshDelay, so polling goes on until removeCallbacks. Received items are
     * appended without any check against the list, so an item returned by two polls appears twice.
     */
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            try {
                ChatMessagesRequest cr = new ChatMessagesRequest(Chat_main_Activity.this, new ChatMessagesListener() {
                    @Override
                    public void onMessagesReceived(ArrayList<MessageItem> chat_list) {

                        try {
                            Chat_main_Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each MessageItem becomes a SELF message whose date string
                                    // goes through BasePage.parseDateTime, as history rows do.
                                    for (int j = 0; j < chat_list.size(); j++) {

                                        MessageItem msg = chat_list.get(j);
                                        ChatMessage chatMessage = new ChatMessage();
                                        chatMessage.setMessageText(msg.getMessage());
                                        chatMessage.setSender(MessageSender.SELF);
                                        chatMessage.setMessageTime(BasePage.parseDateTime(msg.getMessageDate()).getTime());
                                        messages.add(chatMessage);
                                        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();

                                    }
                                    Chat_main_Activity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    });


                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.logException(e);
                        }
                    }
                }, "MSGID", "MSGTEXT", "MSGDATE");
                cr.callService("GetWhatsAppMessages");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e);
            }
            // The repost sits outside the try, so a failed request does not end the polling chain.
            handler.postDelayed(this, refreshDelay);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Removes the poll as well; onResume posts it again when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (handler != null) handler.removeCallbacks(refreshRunnable);

    }
}
