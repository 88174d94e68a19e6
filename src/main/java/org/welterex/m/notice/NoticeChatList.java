/*
 * Shows this device's chat conversations as a list and opens NoticeChatting for the one picked.
 * The list is fetched from getChatList in onResume, so it refreshes every time the screen comes
 * back. The reply replaces the contents of the shared items list before the adapter is told to
 * redraw. Tapping a row works out the other party from the row's IS_SENDER flag and passes it on
 * as target_user_id.
 */
package org.welterex.m.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.data.ReceiveChatData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.DeviceIdentifier;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The admin's conversations: one row per other user with the last message; a row opens that chat. */
public class NoticeChatList extends AppCompatActivity {
    /**
     * This list is owned here and handed to the adapter, which reads the same list, so it is
     * cleared and refilled rather than replaced.
     */
    private final List<ChatMessage> items = new ArrayList<>();
    private ChatListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chat_list);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.notice_title4));
        findViewById(R.id.ibPrev).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatListAdapter(this, items, 300);
        adapter.setOnItemClickListener(new ChatListAdapter.ChatItemClickListener() {
            @Override
            public void onItemClick(View view, ChatMessage obj, int pos) {
                Intent intent = new Intent(NoticeChatList.this, NoticeChatting.class);
                // If this device sent the last message, the other party is its receiver; otherwise
                // it is its sender.
                intent.putExtra("target_user_id", "Y".equals(obj.getIS_SENDER()) ? obj.getRECEIVE_USER_ID() : obj.getSEND_USER_ID());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        readList();
    }

    public void readList() {
        ServiceAPI service = new ApiClientFactory(this).createService(ServiceAPI.class);
        // The two form parts are the app number string and this device's UUID. The call runs in
        // the background, and Retrofit delivers the callbacks on the main thread.
        service.getChatList(RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number)),
                RequestBody.create(MediaType.parse("multipart/form-data"), new DeviceIdentifier(this).getDeviceUuid().toString()))
                .enqueue(new Callback<ReceiveChatData>() {
                    @Override
                    public void onResponse(Call<ReceiveChatData> call, Response<ReceiveChatData> response) {
                        ReceiveChatData data = response.body();
                        // A missing body, a result other than "Y" or no rows leaves the current
                        // list as it is, so a failed refresh never empties the screen.
                        if (data == null || !"Y".equals(data.getResult()) || data.getInfo() == null) return;
                        items.clear();
                        items.addAll(Arrays.asList(data.getInfo()));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ReceiveChatData> call, Throwable t) {
                        // Failures are only logged, and the list keeps what it last showed.
                        AppUtils.PrintLogInfo("getChatList error:" + t.getMessage());
                    }
                });
    }
}
