/*
 * Runs a 1:1 chat with the user given as target_user_id, reading messages by page through
 * getChatMessages and sending through sendChat. Page 1 is read in onResume and whenever an
 * org.welterex.m.chat_refresh broadcast arrives, and it replaces the list with the newest
 * messages. EndlessScrollListener asks for higher pages, whose older rows go above. While the
 * screen is in front, the IsChatting preference is "Y" and the receiver is registered; onPause
 * undoes both, so onResume and onPause stay paired.
 */
package org.welterex.m.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.data.ReceiveChatData;
import org.welterex.m.data.ReceiveDataMessage;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatAdapter;
import app.chat.EndlessScrollListener;
import app.chat.Utils;
import app.util.AlertHelper;
import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.DeviceIdentifier;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The 1:1 chat between this device's profile and target_user_id: newest message at the bottom,
 * older pages loaded when scrolled to the top, a reload when a chat push arrives while it is shown.
 */
public class NoticeChatting extends AppCompatActivity {
    /**
     * The number of rows asked for per page, sent to the server with each read.
     */
    private static final int PAGE_SIZE = 20;
    private ChatAdapter adapter;
    /**
     * The same list is given to ChatAdapter, so page-1 reloads change it in place and then notify
     * the adapter.
     */
    private final List<app.chat.ChatMessage> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private EditText input;
    private String targetUserId;
    /**
     * Reloads page 1 when a refresh broadcast arrives. It is registered only between onResume and
     * onPause.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readMessages(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chatting);
        Utils.setSystemBarColorInt(this, getResources().getColor(R.color.status_bar_bgcolor));
        targetUserId = getIntent().getStringExtra("target_user_id");
        ((TextView) findViewById(R.id.tvTitle)).setText(targetUserId == null ? "" : targetUserId.replace("\u203B", ""));
        findViewById(R.id.ibPrev).setOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest message at the bottom, and a short list stays
        // pinned there.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // The listener counts pages itself. init() resets it after each page-1 reload, so paging
        // starts again from the newest messages.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readMessages(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        input = findViewById(R.id.et_content);
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, and sendMessage ignores an empty result, so blank or
                // all-space input sends nothing.
                sendMessage(input.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.SetSharedPreferences(this, "IsChatting", "Y");
        // Page 1 is read on each return, so messages that arrived while the chat was away are shown.
        readMessages(1);
        IntentFilter filter = new IntentFilter("org.welterex.m.chat_refresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the flagged form is used, and RECEIVER_NOT_EXPORTED keeps other apps
            // from delivering this refresh.
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.SetSharedPreferences(this, "IsChatting", "N");
        // This must match the register call in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(refreshReceiver);
    }

    private ServiceAPI service() {
        return new ApiClientFactory(this).createService(ServiceAPI.class);
    }

    /**
     * Turns a value into a form part and sends an empty string for null, so a missing target id
     * still makes a request.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value == null ? "" : value);
    }

    /** Page 1 replaces the conversation with its newest messages; a later page puts older ones above. */
    public void readMessages(final int page) {
        // Sends the app number, device UUID, target id, page and PAGE_SIZE as form parts.
        service().getChatMessages(part(getString(R.string.app_number)), part(new DeviceIdentifier(this).getDeviceUuid().toString()),
                part(targetUserId), part(String.valueOf(page)), part(String.valueOf(PAGE_SIZE))).enqueue(new Callback<ReceiveChatData>() {
            @Override
            public void onResponse(Call<ReceiveChatData> call, Response<ReceiveChatData> response) {
                ReceiveChatData data = response.body();
                // An empty body, a result other than "Y" or no rows leaves the conversation
                // untouched.
                if (data == null || !"Y".equals(data.getResult()) || data.getInfo() == null) return;
                List<app.chat.ChatMessage> rows = new ArrayList<>();
                for (ChatMessage row : data.getInfo()) rows.add(toMessage(row));
                if (page == 1) {
                    items.clear();
                    items.addAll(rows);
                    adapter.notifyDataSetChanged();
                    scrollListener.init();
                    // Jumps to the newest message after a reload. It is skipped when the list is
                    // empty, where size()-1 would be -1.
                    if (!items.isEmpty()) recyclerView.scrollToPosition(items.size() - 1);
                } else if (!rows.isEmpty()) {
                    // An empty page is skipped, so paging past the oldest message changes nothing.
                    adapter.insertItemAll(rows);
                }
            }

            @Override
            public void onFailure(Call<ReceiveChatData> call, Throwable t) {
                AppUtils.PrintLogInfo("getChatMessages error:" + t.getMessage());
            }
        });
    }

    public void sendMessage(final String contents) {
        if ("".equals(contents)) return;
        service().sendChat(part(getString(R.string.app_number)), part(new DeviceIdentifier(this).getDeviceUuid().toString()),
                part(targetUserId), part(contents)).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                ReceiveDataMessage result = response.body();
                if (result != null && "Y".equals(result.getResult())) {
                    input.setText("");
                    // On success, the reply's message holds the new row's id. The row is stamped
                    // with the device's current time rather than a server time.
                    adapter.insertItem(new app.chat.ChatMessage(Long.parseLong(result.getMessage()), contents, true,
                            Utils.getFormattedTimeEvent(System.currentTimeMillis())));
                    recyclerView.scrollToPosition(items.size() - 1);
                } else if (result != null) {
                    new AlertHelper(NoticeChatting.this).alertMessage(getString(R.string.regist_profile));
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("sendChat error:" + t.getMessage());
            }
        });
    }

    /**
     * Converts a server row: MSG_SRNO becomes the id, IS_SENDER "Y" marks the message as this
     * device's, and SEND_DTTM is read as a number in the same unit as System.currentTimeMillis()
     * and formatted.
     */
    private static app.chat.ChatMessage toMessage(ChatMessage row) {
        return new app.chat.ChatMessage(Long.parseLong(row.getMSG_SRNO()), row.getCONTENTS(), "Y".equals(row.getIS_SENDER()),
                Utils.getFormattedTimeEvent(Long.parseLong(row.getSEND_DTTM())));
    }
}
