/*
 * Feeds a ListView with chat messages, picking one of two row layouts by the message's sender and
 * filling each row's text and formatted time. The list and context are held by reference, so the
 * caller changes the shown messages by editing that same list and then notifying the adapter.
 * getItemViewType and getView both key off the sender, and row reuse depends on the two agreeing.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvalia.chat.ChatMessage;
import com.norvalia.chat.MessageSender;
import com.dalsavio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChatMessage> messages;
    
    public ChatAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }
    
    @Override
    public int getCount() {
        return messages.size();
    }
    
    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever messages are inserted or
        // removed before it.
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // ListView needs each type to be below getViewTypeCount, so sender ordinals must stay 0 or
        // 1. Because ListView hands back a convertView only from a row of the same type, the tag
        // cast in getView always finds the holder kind that view was built with.
        return messages.get(position).getSender().ordinal();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        if(message.getSender() == MessageSender.SELF) {
            SelfHolder selfHolder;
            // A null convertView means there is no recycled row, so the layout is inflated and its
            // two text views are looked up once and kept in the tag. Later binds then skip
            // findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.chat_user1_item, null, false);
                selfHolder = new SelfHolder();
                selfHolder.messageText = (TextView)convertView.findViewById(R.id.message_text);
                selfHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
                convertView.setTag(selfHolder);
            }
            else {
                selfHolder = (SelfHolder)convertView.getTag();
            }
            selfHolder.messageText.setText(message.getMessage());
            selfHolder.timeText.setText(timeFormat.format(message.getTime()));
            return convertView;
        }
        else if(message.getSender() == MessageSender.OTHER) {
            OtherHolder otherHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.chat_user2_item, null, false);
                otherHolder = new OtherHolder();
                otherHolder.messageText = (TextView)convertView.findViewById(R.id.message_text);
                otherHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
                convertView.setTag(otherHolder);
            }
            else {
                otherHolder = (OtherHolder)convertView.getTag();
            }
            otherHolder.messageText.setText(message.getMessage());
            otherHolder.timeText.setText(timeFormat.format(message.getTime()));
            return convertView;
        }
        return null;
    }
    
    private class SelfHolder {
        public TextView messageText;
        public TextView timeText;
    }
    
    private class OtherHolder {
        public TextView messageText;
        public TextView timeText;
    }
    
    /**
     * Shared by every row, it renders day-month-year followed by 24-hour time with seconds, in the
     * device's default locale.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
}
